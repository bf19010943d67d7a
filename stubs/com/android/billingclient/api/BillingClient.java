// Stand-in for Google Play Billing (not served here): only the members the app calls. It answers unpaid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    /** The purchases the stand-in holds: none, unless a test's own call adds one. */
    public static final List<Purchase> heldPurchases = Collections.synchronizedList(new ArrayList<>());

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class FeatureType {
        public static final String SUBSCRIPTIONS = "subscriptions";
    }

    public static final class Builder {
        public Builder setListener(PurchasesUpdatedListener listener) {
            // The listener is dropped, so no purchase update ever reaches the app, unlike Play
            // Billing.
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient();
        }
    }

    private boolean ready;

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener listener) {
        // The listener is called before this returns, while Play Billing answers later,
        // asynchronously.
        ready = true;
        listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    public void endConnection() {
        ready = false;
    }

    public BillingResult isFeatureSupported(String feature) {
        return new BillingResult(BillingResponseCode.OK);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> purchases = new ArrayList<>();
        synchronized (heldPurchases) {
            for (Purchase purchase : heldPurchases) {
                if (purchase.getProductType().equals(params.productType)) {
                    purchases.add(purchase);
                }
            }
        }
        listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), purchases);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        listener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), new ArrayList<>());
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // No purchase screen opens; Play Billing would start its purchase flow.
        return new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        // Reports OK but leaves every held purchase as it was, where Play Billing marks the
        // purchase acknowledged.
        listener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        // The purchase stays in heldPurchases, unlike a real consume.
        listener.onConsumeResponse(new BillingResult(BillingResponseCode.OK), params.purchaseToken);
    }
}
