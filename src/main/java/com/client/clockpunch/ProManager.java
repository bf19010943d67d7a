/*
 * Applies the app-side effects of gaining or losing pro access and tells the user when a purchase
 * changes state. displayPurchaseStatusChangedDialogIfNeeded compares the incoming state with the
 * last state saved for that product. On a change it updates the AppSettings pro flags when the
 * state is PURCHASED, shows a dialog, and saves the new state. isProActive reads those same two
 * flags, and the subscribe and unsubscribe helpers refresh the home-screen widgets.
 */
package com.client.clockpunch;

import android.content.Context;
import android.view.View;

public class ProManager {

    // Interfaces
    public interface IOnPurchaseChangedStatusDialogCloseListener {
        /**
         * Called when the purchase status dialog's positive button is tapped, after the dialog has
         * been asked to dismiss.
         */
        void purchaseChangedStatusDialogClosed();
    }

    /**
     * The reminder setting is switched off before the pending reminder is cancelled, and the
     * cancel runs only when the setting was on. The quick-view day count is reset to its default
     * of 5 in every case.
     */
    public static void unsubscribeUser(Context context) {
        // Disable the clock out notification if it was enabled
        if (AppSettings.getInstance().getIsClockOutNotificationEnabled()) {
            AppSettings.getInstance().setIsClockOutNotificationEnabled(false);

            // Cancel the scheduled notification
            ScheduledNotificationManager.cancelScheduledClockOutReminderNotification();
        }

        // Update quick view settings
        AppSettings.getInstance().setQuickViewNumberOfDays(PTUtils.DEFAULT_QUICK_VIEW_NUMBER_OF_DAYS);

        // Update widgets
        PTUtils.updateWidgets(context);
    }

    /**
     * Only refreshes the widgets; the pro flags are set by
     * displayPurchaseStatusChangedDialogIfNeeded when it receives a PURCHASED state.
     */
    public static void subscribeUser(Context context) {
        // Update widgets
        PTUtils.updateWidgets(context);
    }

    /**
     * Returns true only when a dialog was shown. For example, if the saved subscription state
     * equals the incoming state's value, it returns false without showing or saving anything.
     */
    public static boolean displayPurchaseStatusChangedDialogIfNeeded(Context context, BillingUtils.PurchaseState purchaseState,
                                                                     IOnPurchaseChangedStatusDialogCloseListener proPurchaseChangedStatusDialogClosedListener, String productId) {
        int lastPurchaseState = 0;
        String title = "";
        String message = "";
        boolean isSubscription = false;

        if (productId.equals(PTUtils.CLOCKPUNCH_PRO_SUBSCRIPTION_PRODUCT_ID)) {
            // Skip subscription state changes if the user already bought the app
            if (AppSettings.getInstance().isUserPurchasedOneTime()) return false;

            // Subscription states are handled only while no one-time purchase is recorded. Once
            // one is, the check above returns false without saving.
            lastPurchaseState = SharedPreferencesManager.getLastSubscriptionState();
            isSubscription = true;
        } else {
            lastPurchaseState = SharedPreferencesManager.getLastOneTimePurchaseState();
        }

        // Return if purchase state didn't change since it was last saved
        if (lastPurchaseState == purchaseState.getValue()) return false;

        // Check reason and show relevant message
        if (purchaseState.equals(BillingUtils.PurchaseState.PURCHASED)) {
            // Only PURCHASED changes AppSettings here, by clearing the product's pending flag and
            // setting its pro flag. CANCELED, PENDING and UNKNOWN only choose texts.
            if (isSubscription) {
                SharedPreferencesManager.saveIsSubscriptionPending(false);
                AppSettings.getInstance().setIsUserSubscribed(true);
            } else {
                SharedPreferencesManager.saveIsOneTimePurchasePending(false);
                AppSettings.getInstance().setIsUserPurchasedOneTime(true);
            }

            title = isSubscription ? context.getString(R.string.pro_subscription_purchased_title) : context.getString(R.string.pro_one_time_purchased_title);
            message = isSubscription ? context.getString(R.string.pro_subscription_purchased_message) : context.getString(R.string.pro_one_time_purchased_message);
        } else if (purchaseState.equals(BillingUtils.PurchaseState.CANCELED)) {
            title = isSubscription ? context.getString(R.string.pro_subscription_canceled_title) : context.getString(R.string.pro_one_time_purchase_canceled_title);
            message = isSubscription ? context.getString(R.string.pro_subscription_canceled_message) : context.getString(R.string.pro_one_time_purchase_canceled_message);
        } else if (purchaseState.equals(BillingUtils.PurchaseState.PENDING)) {
            title = isSubscription ? context.getString(R.string.pro_subscription_pending_title) : context.getString(R.string.pro_one_time_purchase_pending_title);
            message = isSubscription ? context.getString(R.string.pro_subscription_pending_message) : context.getString(R.string.pro_one_time_purchase_pending_message);
        } else if (purchaseState.equals(BillingUtils.PurchaseState.UNKNOWN)) {
            // UNKNOWN uses the subscription texts for either product.
            title = context.getString(R.string.pro_subscription_unknown_title);
            message = context.getString(R.string.pro_subscription_unknown_message);
        } else {
            // Any other state returns before the state is saved, so it is compared again on the
            // next call.
            return false;
        }

        CustomConfirmationDialog proPurchaseChangedStatusDialog = new CustomConfirmationDialog(context, title, message, false, context.getString(R.string.ok_tou), "", false, false);

        // On positive button, dismiss the dialog and notify the listener
        if (proPurchaseChangedStatusDialogClosedListener != null) {
            // Without a listener, no positive-button handler is set here.
            proPurchaseChangedStatusDialog.setPositiveButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismiss errors are caught so that the listener is still notified.
                    try {
                        proPurchaseChangedStatusDialog.getDialog().dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    proPurchaseChangedStatusDialogClosedListener.purchaseChangedStatusDialogClosed();
                }
            });
        }

        proPurchaseChangedStatusDialog.setCancelable(false);
        proPurchaseChangedStatusDialog.showDialog();

        // The new state is saved per product after the dialog is shown, which stops the same state
        // from being announced twice.
        if (productId.equals(PTUtils.CLOCKPUNCH_PRO_SUBSCRIPTION_PRODUCT_ID)) {
            SharedPreferencesManager.saveLastSubscriptionState(purchaseState.getValue());
        } else {
            SharedPreferencesManager.saveLastOneTimePurchaseState(purchaseState.getValue());
        }

        return true;
    }

    /**
     * Pro counts as active when either the one-time purchase flag or the subscription flag is set.
     */
    public static boolean isProActive() {
        return AppSettings.getInstance().isUserPurchasedOneTime() || AppSettings.getInstance().isUserSubscribed();
    }

}
