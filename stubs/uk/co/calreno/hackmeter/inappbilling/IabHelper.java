/*
 * Stand-in for Google Play in-app billing (a billing service, not rebuilt here). It answers
 * unpaid: a purchase flow ends in failure and the inventory holds no purchase. Only a test may
 * make it report a purchase, through setTestPurchase.
 */
package uk.co.calreno.hackmeter.inappbilling;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class IabHelper {

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";

    /** the purchase a test has the store report, as its purchase JSON; null: unpaid */
    private static String testPurchase;

    private final Handler main = new Handler(Looper.getMainLooper());
    private int requestCode;
    private OnIabPurchaseFinishedListener purchaseListener;
    private final Inventory inventory = new Inventory();

    /**
     * Ignores both arguments; Google's sample keeps the key to verify purchase signatures, which
     * this stub never does.
     */
    public IabHelper(Context context, String base64PublicKey) {
    }

    /** Test only: the next purchase flows report this purchase (JSON with a productId). */
    public static void setTestPurchase(String purchaseJson) {
        testPurchase = purchaseJson;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                // Always reports success without binding to Play billing, where Google's sample
                // reports failure when billing is unavailable.
                listener.onIabSetupFinished(new IabResult(IabResult.BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    /**
     * Unpaid: the listener hears that nothing was bought. With a test purchase the store screen
     * is started for the result, which comes back through handleActivityResult.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   final OnIabPurchaseFinishedListener listener, String extraData) {
        this.requestCode = requestCode;
        this.purchaseListener = listener;
        if (testPurchase == null) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    listener.onIabPurchaseFinished(
                            new IabResult(IabResult.BILLING_RESPONSE_RESULT_USER_CANCELED, "Not purchased."), null);
                }
            });
            return;
        }
        Intent purchase = new Intent("com.android.vending.billing.PURCHASE");
        purchase.putExtra("ITEM_ID", sku);
        purchase.putExtra(RESPONSE_INAPP_PURCHASE_DATA, testPurchase);
        // Starts an activity from a plain intent carrying the test JSON, instead of the buy intent
        // Google's sample gets from the billing service.
        activity.startActivityForResult(purchase, requestCode);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != this.requestCode || purchaseListener == null) {
            return false;
        }
        String json = data == null ? null : data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        if (testPurchase == null || resultCode != Activity.RESULT_OK || json == null) {
            purchaseListener.onIabPurchaseFinished(
                    new IabResult(IabResult.BILLING_RESPONSE_RESULT_USER_CANCELED, "Not purchased."), null);
            return true;
        }
        try {
            Purchase purchase = new Purchase(new org.json.JSONObject(json).getString("productId"));
            inventory.purchases.put(purchase.getSku(), purchase);
            purchaseListener.onIabPurchaseFinished(new IabResult(IabResult.BILLING_RESPONSE_RESULT_OK, "Success"),
                    purchase);
        } catch (Exception e) {
            purchaseListener.onIabPurchaseFinished(new IabResult(6, "Bad purchase data."), null);
        }
        return true;
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                // Returns only purchases this helper recorded itself, rather than querying Play.
                listener.onQueryInventoryFinished(new IabResult(IabResult.BILLING_RESPONSE_RESULT_OK, "Inventory"),
                        inventory);
            }
        });
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (purchase != null) {
                    inventory.purchases.remove(purchase.getSku());
                }
                listener.onConsumeFinished(purchase, new IabResult(
                        purchase == null ? 8 : IabResult.BILLING_RESPONSE_RESULT_OK, "Consume"));
            }
        });
    }
}
