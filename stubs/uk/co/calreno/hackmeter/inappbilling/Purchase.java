/*
 * Stand-in for Google Play in-app billing (a billing service, not rebuilt here). It answers
 * unpaid: a purchase flow ends in failure and the inventory holds no purchase. Only a test may
 * make it report a purchase, through setTestPurchase.
 */
package uk.co.calreno.hackmeter.inappbilling;

public class Purchase {

    private final String sku;

    /**
     * Keeps the SKU alone, no signature data.
     */
    public Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
