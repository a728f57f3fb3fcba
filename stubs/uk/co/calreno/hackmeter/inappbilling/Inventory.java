/*
 * Stand-in for Google Play in-app billing (a billing service, not rebuilt here). It answers
 * unpaid: a purchase flow ends in failure and the inventory holds no purchase. Only a test may
 * make it report a purchase, through setTestPurchase.
 */
package uk.co.calreno.hackmeter.inappbilling;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

    /**
     * Filled only by handleActivityResult here, not from Play.
     */
    final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
