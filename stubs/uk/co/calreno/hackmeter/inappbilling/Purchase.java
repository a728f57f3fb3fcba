/*
 * Stand-in for Google Play in-app billing (a billing service, not rebuilt here). It answers
 * unpaid: a purchase flow ends in failure and the inventory holds no purchase. Only a test may
 * make it report a purchase, through setTestPurchase.
 */
package uk.co.calreno.hackmeter.inappbilling;

public class Purchase {

    private final String sku;
    private final String originalJson;

    public Purchase(String sku, String originalJson) {
        this.sku = sku;
        this.originalJson = originalJson;
    }

    public String getSku() {
        return sku;
    }

    public String getOriginalJson() {
        return originalJson;
    }
}
