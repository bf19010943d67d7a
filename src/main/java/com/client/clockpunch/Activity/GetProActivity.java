/*
 * Shows the upgrade screen, which offers a monthly subscription and a one-time purchase and starts
 * a Play Billing purchase for the option the user picks. onCreate wires the click listeners and
 * observes four LiveData streams on the shared BillingClientLifecycle instance. The product-detail
 * maps fill in prices and decide which options are visible. The purchase-state events show a
 * status dialog and switch between the offer layout and the subscription-status layout. The chosen
 * option lives in selectedProduct, which only toggleProOptionViews sets and which buy() reads to
 * pick the product for startPurchaseFlow. purchaseProcessStarted is set by buy() and decides
 * whether a PURCHASED state closes the screen and whether displayRelevantSection leaves the layout
 * alone.
 */
package com.client.clockpunch.Activity;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.client.clockpunch.AppSettings;
import com.client.clockpunch.BillingClientLifecycle;
import com.client.clockpunch.BillingUtils;
import com.client.clockpunch.CustomToolbar;
import com.client.clockpunch.DialogsManager;
import com.client.clockpunch.GoogleUtils;
import com.client.clockpunch.ProManager;
import com.client.clockpunch.R;
import com.client.clockpunch.SharedPreferencesManager;

import java.time.Period;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Holds the view references, the selected product id and the purchase flag that the billing
 * observers and the click handlers share. All of this state is touched from Activity callbacks and
 * LiveData observers, which run on the main thread.
 */
public class GetProActivity extends AppCompatActivity {
    //views
    TextView subscriptionStatusTV, subscriptionStatusExplanationTV, freeTrialPeriodTV, cancelSubscriptionTV;
    /**
     * displayRelevantSection shows notSubscribedRL or subscribedLL and hides the other, unless it
     * returns early. The two option rows are shown or hidden by the product-detail handlers.
     */
    RelativeLayout oneTimeOptionRL, subscriptionOptionRL, notSubscribedRL;
    LinearLayout subscribedLL, proSubscriptionMainContainerLL;
    ImageView subscriptionOptionBulletIV, oneTimeOptionBulletIV, subscriptionStatusIconIV;
    Button getProB;

    //props
    boolean purchaseProcessStarted = false;
    /**
     * Obtained through getInstance with the Application rather than this activity, so the activity
     * reaches billing state through this reference instead of creating its own client.
     */
    BillingClientLifecycle billingClientLifecycle;
    /**
     * Stays null until toggleProOptionViews runs. While it is null, buy() shows an error instead
     * of purchasing, and displayInAppOneTimeDetails preselects the one-time option.
     */
    String selectedProduct = null;
    /**
     * Its title is cleared for the offer layout and set to the manage-subscription title for the
     * status layout.
     */
    CustomToolbar cpToolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_pro);

        cpToolbar = new CustomToolbar(this, "", true);

        //views
        proSubscriptionMainContainerLL = findViewById(R.id.proSubscriptionMainContainerLL);
        subscribedLL = findViewById(R.id.subscribedLL);
        notSubscribedRL = findViewById(R.id.notSubscribedRL);
        subscriptionOptionRL = findViewById(R.id.subscriptionOptionRL);
        oneTimeOptionRL = findViewById(R.id.oneTimeOptionRL);
        subscriptionOptionBulletIV = findViewById(R.id.subscriptionOptionBulletIV);
        oneTimeOptionBulletIV = findViewById(R.id.oneTimeOptionBulletIV);
        subscriptionStatusTV = findViewById(R.id.subscriptionStatusTV);
        subscriptionStatusExplanationTV = findViewById(R.id.subscriptionStatusExplanationTV);
        subscriptionStatusIconIV = findViewById(R.id.subscriptionStatusIconIV);
        // These listener fields are set by field initializers, which run during construction and
        // so before onCreate, which means they are already non-null here.
        subscriptionOptionRL.setOnClickListener(subscriptionOptionOnClickListener);
        oneTimeOptionRL.setOnClickListener(oneTimeOptionOnClickListener);
        freeTrialPeriodTV = findViewById(R.id.freeTrialPeriodTV);
        cancelSubscriptionTV = findViewById(R.id.cancelSubscriptionTV);
        getProB = findViewById(R.id.getProB);
        getProB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buy();
            }
        });

        // Captured so that the nested dialog-close listeners can finish this activity.
        final GetProActivity getProActivityCtx = this;
        billingClientLifecycle = BillingClientLifecycle.getInstance(getApplication());
        // Registering it as a lifecycle observer lets the billing object follow this activity's
        // lifecycle. Each LiveData observer below is bound to this activity as LifecycleOwner, so
        // it gets values only while the activity is started and is dropped on destroy.
        getLifecycle().addObserver(billingClientLifecycle);

        //subscription status
        billingClientLifecycle.subsPurchaseChangedEvent.observe(this, new Observer<BillingUtils.PurchaseState>() {
            @Override
            public void onChanged(final BillingUtils.PurchaseState purchaseState) {
                //display the purchase status changed dialog. If user purchased, close the screen if an order was made
                ProManager.displayPurchaseStatusChangedDialogIfNeeded(
                        GetProActivity.this, purchaseState, new ProManager.IOnPurchaseChangedStatusDialogCloseListener() {
                            @Override
                            public void purchaseChangedStatusDialogClosed() {
                                // LiveData hands its current value to a new observer, so a
                                // purchase that already exists when the screen opens still shows
                                // its dialog. Only a purchase made after buy() set the flag closes
                                // the screen.
                                if (purchaseState.equals(BillingUtils.PurchaseState.PURCHASED)
                                        //close the Screen if a new order was made
                                        && purchaseProcessStarted) {
                                    getProActivityCtx.finish();
                                }
                            }
                        }, "clockpunch_monthly_pro"
                );

                // PURCHASED or PENDING, or a pending flag stored in preferences, selects the
                // status layout. For example, a state that is neither, with no stored pending
                // flag, selects the offer layout.
                displayRelevantSection(purchaseState.equals(BillingUtils.PurchaseState.PURCHASED) ||
                        purchaseState.equals(BillingUtils.PurchaseState.PENDING)
                        || SharedPreferencesManager.getIsSubscriptionPending());
            }
        });

        // Unlike the subscription observer, this one never calls displayRelevantSection. A
        // one-time purchase change therefore only shows the dialog and may finish the screen,
        // while the layout stays as it was.
        billingClientLifecycle.oneTimePurchaseChangedEvent.observe(this, new Observer<BillingUtils.PurchaseState>() {
            @Override
            public void onChanged(final BillingUtils.PurchaseState purchaseState) {
                //display the purchase status changed dialog. If user purchased, close the screen if an order was made
                ProManager.displayPurchaseStatusChangedDialogIfNeeded(
                        GetProActivity.this, purchaseState, new ProManager.IOnPurchaseChangedStatusDialogCloseListener() {
                            @Override
                            public void purchaseChangedStatusDialogClosed() {
                                if (purchaseState.equals(BillingUtils.PurchaseState.PURCHASED)
                                        //close the Screen if a new order was made
                                        && purchaseProcessStarted) {
                                    getProActivityCtx.finish();
                                }
                            }
                        }, "clockpunch_one_time_pro"
                );
            }
        });

        //subscriptions details
        billingClientLifecycle.subsProductsWithProductDetails.observe(this, new Observer<Map<String, ProductDetails>>() {
            @Override
            public void onChanged(Map<String, ProductDetails> productsWithProductDetails) {
                displaySubscriptionDetails(productsWithProductDetails);
            }
        });

        //in-app one-time details
        billingClientLifecycle.inAppProductsWithProductDetails.observe(this, new Observer<Map<String, ProductDetails>>() {
            @Override
            public void onChanged(Map<String, ProductDetails> productsWithProductDetails) {
                displayInAppOneTimeDetails(productsWithProductDetails);
            }
        });

        //display relevant data by default (may be updated based on the state of the user)
        displayRelevantSection(AppSettings.getInstance().isUserSubscribed() || SharedPreferencesManager.getIsSubscriptionPending());
    }

    /**
     * Marks one option as chosen: a checked bullet, the highlighted color and the darker button
     * background, while the other option gets the unchecked and light styles. It also sets the
     * button label and shows the cancel note only for the subscription.
     */
    private void toggleProOptionViews(String selectedProductId) {
        // Callers pass only the two product-id literals. Any id other than the monthly one is
        // rendered and later bought as the one-time option.
        boolean shouldSubscribe = selectedProductId.equals("clockpunch_monthly_pro");
        selectedProduct = selectedProductId;
        getProB.setText(shouldSubscribe ? R.string.subscribe : R.string.purchase);
        getProB.setBackgroundResource(R.color.colorAccent);

        subscriptionOptionBulletIV.setImageResource(shouldSubscribe ?
                R.drawable.ic_circle_checked : R.drawable.ic_circle_unchecked);
        subscriptionOptionBulletIV.setColorFilter(shouldSubscribe ?
                getColor(R.color.tag_default_start) : getColor(R.color.widgetBackground));
        subscriptionOptionRL.setBackgroundResource(shouldSubscribe ?
                R.drawable.pro_product_option_button : R.drawable.pro_product_option_button_light);

        oneTimeOptionBulletIV.setImageResource(shouldSubscribe ?
                R.drawable.ic_circle_unchecked : R.drawable.ic_circle_checked);
        oneTimeOptionBulletIV.setColorFilter(shouldSubscribe ?
                getColor(R.color.widgetBackground) : getColor(R.color.tag_default_start));
        oneTimeOptionRL.setBackgroundResource(shouldSubscribe ?
                R.drawable.pro_product_option_button_light : R.drawable.pro_product_option_button);

        if (shouldSubscribe) {
            cancelSubscriptionTV.setVisibility(View.VISIBLE);
        } else {
            cancelSubscriptionTV.setVisibility(View.GONE);
        }
    }

    /**
     * Created as field initializers, so they exist before onCreate attaches them to the option
     * rows.
     */
    View.OnClickListener subscriptionOptionOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            toggleProOptionViews("clockpunch_monthly_pro");
        }
    };

    View.OnClickListener oneTimeOptionOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            toggleProOptionViews("clockpunch_one_time_pro");
        }
    };


    /**
     * Reads the first pricing phase of the first subscription offer. For example, with offers
     * [trial offer: phase "Free" over P1M, base offer: a priced phase], the trial text becomes the
     * one-month string and the price comes from the second offer's first phase. With a single
     * priced offer, its first phase is the price and the text reports that the trial was used.
     */
    private void displaySubscriptionDetails(Map<String, ProductDetails> productsWithProductDetails) {
        if (productsWithProductDetails != null && productsWithProductDetails.size() > 0) {
            ProductDetails relevantDetails = productsWithProductDetails.get("clockpunch_monthly_pro");

            if (relevantDetails != null) {
                //display details
                try {
                    //update the price and free trial period (if applicable)
                    List<ProductDetails.SubscriptionOfferDetails> subOfferDetails = relevantDetails.getSubscriptionOfferDetails();
                    ProductDetails.PricingPhase subscriptionPeriodPricing = subOfferDetails
                            .get(0).getPricingPhases().getPricingPhaseList()
                            .get(0);
                    String price = subscriptionPeriodPricing.getFormattedPrice();
                    // Only a formatted price exactly equal to "Free" counts as a trial phase. Any
                    // other text is displayed as the price, and the renewals line is hidden.
                    if (price.equals("Free")) {
                        handleAndDisplayFreeTrialText(subscriptionPeriodPricing.getBillingPeriod());
                        //get the price from the next offer
                        ProductDetails.PricingPhase pricePricingPhase = subOfferDetails
                                .get(1)
                                .getPricingPhases()
                                .getPricingPhaseList()
                                .get(0);
                        price = pricePricingPhase.getFormattedPrice();
                    } else {
                        //indicate the trial period is not available
                        freeTrialPeriodTV.setText(R.string.pro_free_trial_used);
                        findViewById(R.id.subscriptionRenewalsTV).setVisibility(View.GONE);
                    }

                    // An empty price string hides the subscription row rather than showing a blank
                    // price.
                    if (!price.equals("")) {
                        //display price
                        ((TextView) findViewById(R.id.proSubscriptionPriceTV))
                                .setText(price);
                        subscriptionOptionRL.setVisibility(View.VISIBLE);

                    } else {
                        subscriptionOptionRL.setVisibility(View.GONE);
                    }

                    // Runs whenever the details arrive, so it replaces a one-time preselection.
                    // Whichever order the two detail maps arrive in, the subscription ends up
                    // selected when its details load without error.
                    toggleProOptionViews("clockpunch_monthly_pro");
                } catch (Exception ignored) {
                    subscriptionOptionRL.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The row is made visible before the price is read. If the one-time offer details are null,
     * the call on them throws, and the catch hides the row again.
     */
    private void displayInAppOneTimeDetails(Map<String, ProductDetails> productsWithProductDetails) {
        if (productsWithProductDetails != null && productsWithProductDetails.size() > 0) {
            ProductDetails relevantDetails = productsWithProductDetails.get("clockpunch_one_time_pro");

            if (relevantDetails != null) {
                //display details
                try {
                    oneTimeOptionRL.setVisibility(View.VISIBLE);

                    ProductDetails.OneTimePurchaseOfferDetails oneTimeDetails = relevantDetails.getOneTimePurchaseOfferDetails();
                    String price = oneTimeDetails.getFormattedPrice();

                    //display price
                    ((TextView) findViewById(R.id.proOneTimePriceTV))
                            .setText(price);

                    // Preselects the one-time option only when nothing is selected yet, so it
                    // never overrides the subscription that displaySubscriptionDetails selected.
                    if (selectedProduct == null) {
                        toggleProOptionViews("clockpunch_one_time_pro");
                    }

                } catch (Exception ignored) {
                    oneTimeOptionRL.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Parses an ISO-8601 period into months and days and picks a string. "P1M" gives the
     * single-month text, "P3M" gives the months text with 3, and "P7D" or "P1W" (parsed as 7 days)
     * gives the days text with 7. "P1Y" has 0 months and 0 days, so the view is hidden, as it is
     * for an empty or unparsable period.
     */
    private void handleAndDisplayFreeTrialText(String billingPeriod) {
        if (!billingPeriod.equals("")) {
            try {
                int periodMonths = 0;
                int periodDays = 0;

                //create period; could be either a Java Period for API>=26 or a ThreeTen Backport Period
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Period period = Period.parse(billingPeriod);
                    periodMonths = period.getMonths();
                    periodDays = period.getDays();
                } else {
                    org.threeten.bp.Period period = org.threeten.bp.Period.parse(billingPeriod);
                    periodMonths = period.getMonths();
                    periodDays = period.getDays();
                }


                String periodText = "";
                // Months are checked before days, so "P1M15D" shows only the single-month text,
                // and the 15 days are ignored.
                if (periodMonths == 1) {
                    periodText = getString(R.string.pro_free_trial_month_period);
                } else if (periodMonths > 1) {
                    periodText = getString(R.string.pro_free_trial_months_period, periodMonths);
                } else if (periodDays > 0) {
                    periodText = getString(R.string.pro_free_trial_days_period, periodDays);
                }

                if (!periodText.equals("")) {
                    freeTrialPeriodTV.setText(periodText);
                    freeTrialPeriodTV.setVisibility(View.VISIBLE);
                } else {
                    freeTrialPeriodTV.setVisibility(View.GONE);
                }
            } catch (Exception ex) {
                freeTrialPeriodTV.setVisibility(View.GONE);
            }
        } else {
            freeTrialPeriodTV.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the Play subscription management page through GoogleUtils.
     */
    public void onManageSubscriptionButtonClick(View v) {
        GoogleUtils.openGooglePlayAppManageSubscriptionsPage(this);
    }

    /**
     * The argument chooses the layout, and the stored pending flag is read again to pick the
     * status text. With the argument true, an active subscription in AppSettings shows the active
     * status, otherwise a stored pending flag shows the pending status, and otherwise the error
     * status is shown. For example, a PURCHASED event with neither flag set shows the error
     * status.
     */
    private void displayRelevantSection(boolean userSubscribed) {
        boolean subscriptionIsPending = SharedPreferencesManager.getIsSubscriptionPending();

        if (userSubscribed) {
            // After buy() on this screen, a non-pending purchase leaves the layout unchanged. In
            // that case the PURCHASED dialog listener in onCreate is what finishes the activity.
            if (purchaseProcessStarted && !subscriptionIsPending) {
                return;
            }

            //different background color needed for subscribed/not-subscribed views
            proSubscriptionMainContainerLL.setBackgroundColor(getColor(R.color.activityBackground));

            subscribedLL.setVisibility(View.VISIBLE);
            notSubscribedRL.setVisibility(View.GONE);


            cpToolbar.setTitle(getString(R.string.manage_subscription_title));

            //an active subscription takes precedence over a pending one
            if (AppSettings.getInstance().isUserSubscribed()) {
                subscriptionStatusTV.setText(R.string.subscription_status_active);
                subscriptionStatusExplanationTV.setText(R.string.subscription_status_active_explanation);
                subscriptionStatusIconIV.setImageResource(R.drawable.ic_v_mark);
            } else if (subscriptionIsPending) {
                subscriptionStatusTV.setText(R.string.subscription_status_pending);
                subscriptionStatusExplanationTV.setText(R.string.subscription_status_pending_explanation);
                subscriptionStatusIconIV.setImageResource(R.drawable.ic_pending);
            } else {
                subscriptionStatusTV.setText(R.string.subscription_status_error);
                subscriptionStatusExplanationTV.setText(R.string.subscription_status_error_explanation);
                subscriptionStatusIconIV.setImageResource(R.drawable.ic_error);
            }
        } else {
            //different background color needed for subscribed/not-subscribed views
            proSubscriptionMainContainerLL.setBackgroundColor(getColor(R.color.getProActivityBackground));

            cpToolbar.setTitle("");

            subscribedLL.setVisibility(View.GONE);
            notSubscribedRL.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Needs a selected option, otherwise it shows the unavailable error and returns without
     * setting the flag. The button is disabled only for the duration of the startPurchaseFlow call
     * and is enabled again when that call returns, whatever its outcome.
     */
    private void buy() {
        if (selectedProduct == null) {
            //no product selected, show a generic error
            DialogsManager.showErrorDialog(
                    this, getString(R.string.pro_unavailable_error_title), getString(R.string.one_unavailable_error_message));
            return;
        }

        //disable the button while the purchase flow is started
        getProB.setEnabled(false);

        //indicate that user started the purchase process
        purchaseProcessStarted = true;

        if (selectedProduct.equals("clockpunch_monthly_pro")) {
            startPurchaseFlow("clockpunch_monthly_pro",
                    R.string.subscriptions_error_title,
                    R.string.subscriptions_owned_error,
                    R.string.subscriptions_general_error,
                    R.string.subscriptions_not_supported,
                    R.string.subscriptions_connection_error
            );
        } else if (selectedProduct.equals("clockpunch_one_time_pro")) {
            startPurchaseFlow("clockpunch_one_time_pro",
                    R.string.one_time_purchase_error_title,
                    R.string.one_time_purchase_owned_error,
                    R.string.one_time_purchase_general_error,
                    R.string.one_time_purchase_not_supported,
                    R.string.one_time_purchase_connection_error
            );
        }

        //(re)enable buttons
        getProB.setEnabled(true);
    }

    /**
     * Runs the purchase for one product, using the message ids the caller passed for each failure.
     * The steps are: choose the subscription or in-app LiveData, reject a product that is already
     * owned, check that details were loaded, build the flow parameters, launch the flow and map a
     * non-OK response code to a dialog.
     */
    private void startPurchaseFlow(String productId, int purchaseErrorDialogTitle,
                                   int ownedPurchaseErrorDialogMessage,
                                   int generalPurchaseErrorDialogMessage,
                                   int notSupportedErrorDialogMessage,
                                   int connectionErrorDialogMessage) {
        try {
            Map<String, ProductDetails> allProductsWithProductDetails = null;
            List<Purchase> purchases = null;
            // Any id other than the monthly one reads the in-app details and purchases.
            if (productId.equals("clockpunch_monthly_pro")) {
                allProductsWithProductDetails = billingClientLifecycle.subsProductsWithProductDetails.getValue();
                purchases = billingClientLifecycle.subsPurchases.getValue();
            } else {
                allProductsWithProductDetails = billingClientLifecycle.inAppProductsWithProductDetails.getValue();
                purchases = billingClientLifecycle.inAppPurchases.getValue();
            }

            // The ownership check runs against the purchase list cached in the chosen LiveData, so
            // an owned product stops the flow before any details are looked up.
            if (BillingUtils.deviceHasGooglePlayProductAlready(purchases, productId)) {
                Log.e("Billing", "You cannot buy a product that is already owned: "
                        + productId + "This is an error in the application trying to use Google Play Billing.");

                DialogsManager.showErrorDialog(this,
                        getString(purchaseErrorDialogTitle),
                        getString(ownedPurchaseErrorDialogMessage));
            } else {
                // A null or empty details map is reported with the connection message, while a
                // missing entry for this id gets the general message.
                if (allProductsWithProductDetails != null && allProductsWithProductDetails.size() > 0) {
                    ProductDetails productDetails =
                            allProductsWithProductDetails.get(productId);
                    if (productDetails != null) {
                        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                        BillingFlowParams.ProductDetailsParams paramsBuilder = null;
                        if (productId.equals("clockpunch_monthly_pro")) {
                            //use the first subscription offer
                            String offerToken = productDetails.getSubscriptionOfferDetails().get(0).getOfferToken();
                            paramsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder()
                                    .setProductDetails(productDetails)
                                    .setOfferToken(offerToken)
                                    .build();
                        } else {
                            // An in-app product is bought without an offer token; only its
                            // ProductDetails are set.
                            paramsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder()
                                    .setProductDetails(productDetails)
                                    .build();
                        }
                        productDetailsParamsList.add(paramsBuilder);

                        // Launch the billing flow
                        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                .setProductDetailsParamsList(productDetailsParamsList)
                                .build();
                        // Only BillingResponseCode.OK passes silently. Any other code shows a
                        // dialog.
                        int responseCode = billingClientLifecycle.launchBillingFlow(GetProActivity.this, billingFlowParams, productId);

                        if (responseCode != BillingClient.BillingResponseCode.OK) {
                            // A SERVICE_DISCONNECTED code shows the notSupportedErrorDialogMessage
                            // passed by the caller, and every other non-OK code shows the general
                            // message.
                            if (responseCode == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
                                DialogsManager.showErrorDialog(this,
                                        getString(purchaseErrorDialogTitle),
                                        getString(notSupportedErrorDialogMessage));
                            } else {
                                DialogsManager.showErrorDialog(this,
                                        getString(purchaseErrorDialogTitle),
                                        getString(generalPurchaseErrorDialogMessage));
                            }
                        }
                    } else {
                        Log.e("Billing", "Could not find ProductDetails to make purchase.");

                        DialogsManager.showErrorDialog(this,
                                getString(purchaseErrorDialogTitle),
                                getString(generalPurchaseErrorDialogMessage));
                    }
                } else {
                    DialogsManager.showErrorDialog(this,
                            getString(purchaseErrorDialogTitle),
                            getString(connectionErrorDialogMessage));
                }
            }
        } catch (Exception ignored) {
            // Any exception thrown while reading values, building the parameters or launching the
            // flow ends in the general purchase error dialog.
            DialogsManager.showErrorDialog(this,
                    getString(purchaseErrorDialogTitle),
                    getString(generalPurchaseErrorDialogMessage));
        }
    }
}
