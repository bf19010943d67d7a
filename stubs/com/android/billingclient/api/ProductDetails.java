// Stand-in for Google Play Billing (not served here): only the members the app calls. It answers unpaid.
package com.android.billingclient.api;

import java.util.List;

/** The stand-in offers no products, so nothing creates one. */
public abstract class ProductDetails {
    /**
     * Abstract here, while Play Billing's ProductDetails is a concrete class filled from Play's
     * reply.
     */
    public abstract String getProductId();

    public abstract List<SubscriptionOfferDetails> getSubscriptionOfferDetails();

    public abstract OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails();

    public interface SubscriptionOfferDetails {
        PricingPhases getPricingPhases();

        String getOfferToken();
    }

    public interface PricingPhases {
        List<PricingPhase> getPricingPhaseList();
    }

    public interface PricingPhase {
        String getFormattedPrice();

        String getBillingPeriod();
    }

    public interface OneTimePurchaseOfferDetails {
        String getFormattedPrice();
    }
}
