/*
 * Shared billing types: the app-level purchase states posted by the billing lifecycle, and a check
 * for whether a Play purchase list contains a given product.
 */
package com.client.clockpunch;

import com.android.billingclient.api.Purchase;

import java.util.List;

public class BillingUtils {

    public enum PurchaseState {
        PURCHASED(0),
        PENDING(1),
        CANCELED(2),
        NOT_PURCHASED(3),
        UNKNOWN(4);

        private final int value;
        PurchaseState(final int newValue)
        {
            value = newValue;
        }
        public int getValue() { return value; }
    }

    /**
     * Matches only the first product ID of each purchase. A null list yields false.
     */
    public static boolean deviceHasGooglePlayProductAlready(List<Purchase> mySubscriptions, String target) {
        boolean alreadyHas = false;

        if(mySubscriptions != null) {
            for (Purchase subscription : mySubscriptions) {
                if (target.equals(subscription.getProducts().get(0))) {
                    alreadyHas = true;
                    break;
                }
            }
        }

        return alreadyHas;
    }
}
