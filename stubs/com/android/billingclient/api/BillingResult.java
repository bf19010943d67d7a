// Stand-in for Google Play Billing (not served here): only the members the app calls. It answers unpaid.
package com.android.billingclient.api;

public class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }

    /**
     * Gives no message whatever the code.
     */
    public String getDebugMessage() {
        return "";
    }
}
