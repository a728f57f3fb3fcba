/*
 * Stand-in for Google Play in-app billing (a billing service, not rebuilt here). It answers
 * unpaid: a purchase flow ends in failure and the inventory holds no purchase. Only a test may
 * make it report a purchase, through setTestPurchase.
 */
package uk.co.calreno.hackmeter.inappbilling;

public class IabResult {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        // Keeps the message unchanged; Google's sample appends the response code's description.
        this.message = message;
    }

    public boolean isSuccess() {
        return response == BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public String getMessage() {
        return message;
    }
}
