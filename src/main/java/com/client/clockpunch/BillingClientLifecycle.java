/*
 * Keeps one process-wide billing helper that owns a Play Billing client, connects it, and turns
 * Play responses into app state. The create and resume lifecycle callbacks open the connection and
 * refresh ownership, and onBillingSetupFinished then queries product details and existing
 * purchases. Query, update and acknowledge results all lead into processPurchases or
 * acknowledgePurchase, which post to LiveData and grant or revoke pro access through AppSettings,
 * ProManager and SharedPreferencesManager. Two static flags stop a second acknowledgement from
 * starting while one is in flight. destroy must end the connection so that create can build a
 * fresh client.
 */
package com.client.clockpunch;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Maintains the single instance of [BillingClient] and connects it to Google Play.
 *
 * The [BillingClient] must be closed when destroyed.
 *
 * [BillingClient.startConnection] starts the BillingClient and sets a [BillingClientStateListener]
 * which triggers when the setup of the BillingClient is completed.
 */

public class BillingClientLifecycle implements LifecycleObserver, PurchasesUpdatedListener, BillingClientStateListener {
    private final static String TAG = "BillingLifecycle";

    /**
     * Purchase-state events for the subscription and the one-time product. Values are set with
     * postValue so they can be written from billing callbacks and from the reconnect thread, and
     * observers see only the latest state.
     */
    public MutableLiveData<BillingUtils.PurchaseState> subsPurchaseChangedEvent = new MutableLiveData<>();
    public MutableLiveData<BillingUtils.PurchaseState> oneTimePurchaseChangedEvent = new MutableLiveData<>();

    private BillingClient billingClient;

    /**
     * Static, so shared by every instance. Each flag is set when an acknowledgement request starts
     * for an unacknowledged purchase and cleared in acknowledgePurchase's callback on an OK
     * response. While a flag is set, the purchase handlers neither start another acknowledgement
     * nor grant access directly.
     */
    private static boolean subsPurchaseAcknowledgeProcessStarted = false;
    private static boolean inAppPurchaseAcknowledgeProcessStarted = false;

    /**
     * The purchase lists are kept so that a UI Component can be updated in case another
     * Activity purchases an item.
     */
    public MutableLiveData<List<Purchase>> subsPurchases = new MutableLiveData<>();
    /**
     * Receives the one-time purchase list. processPurchases may post null here when a query
     * returns OK without a list.
     */
    public MutableLiveData<List<Purchase>> inAppPurchases = new MutableLiveData<>();

    /**
     * Application context handed to the billing client builder and to ProManager. It is the one
     * given to the first getInstance call.
     */
    private Application app;

    /**
     * The product details maps are updated when the details of the cp pro products are queried,
     * keyed by product ID.
     */
    public MutableLiveData<Map<String, ProductDetails>> subsProductsWithProductDetails = new MutableLiveData<>();
    public MutableLiveData<Map<String, ProductDetails>> inAppProductsWithProductDetails = new MutableLiveData<>();

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private volatile static BillingClientLifecycle INSTANCE = null;

    private BillingClientLifecycle(Application app) {
        super();
        this.app = app;
    }

    /**
     * Creates the singleton lazily and locks only while it is still null. The Application from the
     * first call is kept, and later arguments are ignored.
     */
    public static BillingClientLifecycle getInstance(Application app) {
        if(INSTANCE == null) { //if there is no instance available... create new one
            synchronized (BillingClientLifecycle.class) {
                if(INSTANCE == null) {
                    INSTANCE = new BillingClientLifecycle(app);
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Builds a new client and starts connecting unless a ready client already exists, so a client
     * that is null, ended by destroy or not yet connected is replaced. The reconnect thread also
     * calls this, so it can run off the main thread. Setup completes asynchronously in
     * onBillingSetupFinished.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void create() {
        Log.d(TAG, "ON_CREATE");
        // Create a new BillingClient in onCreate().
        // Since the BillingClient can only be used once, we need to create a new instance
        // after ending the previous connection to the Google Play Store in onDestroy().
        if(billingClient == null || !billingClient.isReady()) {
            billingClient = BillingClient.newBuilder(app)
                    .setListener(this)
                    .enablePendingPurchases()
                    .build();
            Log.d(TAG, "BillingClient: Start connection...");
            // Passing this as the state listener routes the setup result to onBillingSetupFinished
            // and a later drop to onBillingServiceDisconnected.
            billingClient.startConnection(this);
        }
    }

    /**
     * Refreshes ownership on every resume so that purchase changes made while the app was away are
     * seen. It is skipped until the client is ready, because onBillingSetupFinished runs the first
     * query.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void resume() {
        Log.d(TAG, "ON_RESUME");
        if (billingClient != null && billingClient.isReady()) {
            queryPurchases();
        }
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Log.d(TAG, "onBillingSetupFinished: " + responseCode + " " + debugMessage);
        // Only OK goes on to the queries. Any other setup code is just logged, and no retry starts
        // from here.
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            // The billing client is ready.
            // Query for item information.
            queryAllProProductsDetails();
            // Check if user owns pro product.
            queryPurchases();
        }
    }

    /**
     * Called when the Google Play Store disconnects from this application. We'll try to
     * connect again.
     */
    @Override
    public void onBillingServiceDisconnected() {
        Log.d(TAG, "onBillingServiceDisconnected");
        // true makes the retry thread wait 5000 ms before it calls create.
        reconnect(true);
    }

    /**
     * Counts every reconnect call. The shown code only increments it, so at most five retry
     * threads are ever started for this instance.
     */
    private int reconnectionRetries = 0;
    /**
     * Retries the connection on a new thread so that the optional sleep does not block the caller.
     * Here it is called with true after a disconnect and with false when a query or update reports
     * SERVICE_DISCONNECTED. Example: the sixth call raises the counter to 6, fails the <= 5 test
     * and returns without doing anything.
     */
    public void reconnect(final boolean shouldSleepBefore) {
        reconnectionRetries++;
        if (reconnectionRetries <= 5) {
            Thread billingServiceConnectionThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (shouldSleepBefore)
                            Thread.sleep(5000);
                        // create replaces the client only when it is not ready, so a retry that
                        // runs after the connection has come back does nothing.
                        create();
                    } catch (InterruptedException e) {
                        Log.d(TAG, "Exception while sleeping between billing reconnect retries" + e.getMessage());
                    } catch (Exception e) {
                        Log.d(TAG, "General Exception while sleeping between billing reconnect retries" + e.getMessage());
                    }
                }
            });
            billingServiceConnectionThread.start();
        }
    }

    // Utility function for updating the Map of product IDs to ProductDetails
    public void handleProProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList, String productType) {

        // Null-checking PurchaseResult is done albeit the library call shouldn't be able to return
        // null, to test billing code in this app using debug builds.
        if (billingResult == null) {
            Log.wtf(TAG, "onProductDetailsResponse: null BillingResult");
            return;
        }
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        // OK updates a product map. The listed error codes are logged as errors, USER_CANCELED as
        // info, and any other code as a wtf log, and none of these non-OK branches changes the
        // LiveData.
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                Log.i(TAG, "onProductDetailsResponse: " + responseCode + " " + debugMessage);
                if (productDetailsList == null) {
                    Log.w(TAG, "onProductDetailsResponse: null ProductDetails list");
                    subsProductsWithProductDetails.postValue(Collections.emptyMap());
                } else {
                    // Picks the map by the productType the caller passed in: INAPP goes to the
                    // one-time map, and anything else goes to the subscription map.
                    MutableLiveData<Map<String, ProductDetails>> productsWithProductDetails = (productType.equals(BillingClient.ProductType.INAPP)) ?
                            inAppProductsWithProductDetails : subsProductsWithProductDetails;

                    // Merges into the current map object instead of replacing it, so entries from
                    // earlier queries stay and a product ID seen again gets its newest details.
                    // Example: a subscription map holding clockpunch_monthly_pro plus a response
                    // with that ID still has one entry, which now holds the new details.
                    Map<String, ProductDetails> newSkusDetailList = productsWithProductDetails.getValue();
                    if (newSkusDetailList == null)
                        newSkusDetailList = new HashMap<>();
                    for (ProductDetails productDetail : productDetailsList)
                        newSkusDetailList.put(productDetail.getProductId(), productDetail);
                    productsWithProductDetails.postValue(newSkusDetailList);
                }
                break;
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
            case BillingClient.BillingResponseCode.ERROR:
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                Log.e(TAG, "onProductDetailsResponse: " + responseCode + " " + debugMessage);
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Log.i(TAG, "onProductDetailsResponse: " + responseCode + " " + debugMessage);
                break;
            default:
                Log.wtf(TAG, "onProductDetailsResponse: " + responseCode + " " + debugMessage);
        }
    }

    /**
     * Query Google Play Billing for existing purchases.
     *
     * New purchases will be provided to the PurchasesUpdatedListener.
     * You still need to check the Google Play Billing API to know when purchase tokens are removed.
     */
    public void queryPurchases() {
        if (!billingClient.isReady()) {
            Log.e(TAG, "queryPurchases: BillingClient is not ready");
        }

        Log.i(TAG, "queryPurchases for " + "one time purchase" + " of cp pro");
        // One-time purchases are always queried. Both callbacks pass their product type on, so
        // processPurchases knows which LiveData and which empty-result branch to use.
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                        handleQueryPurchasesResponse(billingResult, purchases, BillingClient.ProductType.INAPP);
                    }
                }
        );

        // Subscriptions are queried only where Play reports the feature as supported. Otherwise
        // the local subscription state is left unchanged by this call.
        BillingResult billingResult = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);

        if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            Log.i(TAG, "queryPurchases for " + "subscription" + " of cp pro");
            billingClient.queryPurchasesAsync(
                    QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                    new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                            handleQueryPurchasesResponse(billingResult, purchases, BillingClient.ProductType.SUBS);
                        }
                    }
            );
        } else {
            Log.i(TAG, "subscriptions are not supported");
        }
    }

    /**
     * Shared result handler for both purchase queries. Only OK reaches processPurchases, and a
     * null list is passed through as null, which processPurchases treats like an empty result and
     * so clears local ownership of that type. SERVICE_DISCONNECTED starts an immediate reconnect,
     * and codes without a case are ignored.
     */
    public void handleQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases, String productType) {
        // Null-checking PurchaseResult is done albeit the library call shouldn't be able to return
        // null, to test billing code in this app using debug builds.
        if (billingResult == null) {
            Log.wtf(TAG, "onQueryPurchasesResponse: null BillingResult");
        } else {
            int responseCode = billingResult.getResponseCode();
            String debugMessage = billingResult.getDebugMessage();
            Log.d(TAG, "onQueryPurchasesResponse: " + responseCode + " " + debugMessage);

            switch (responseCode) {
                case BillingClient.BillingResponseCode.OK:
                    if (purchases == null) {
                        Log.d(TAG, "onQueryPurchasesResponse: null purchase list");
                        processPurchases(null, productType);
                    } else {
                        processPurchases(purchases, productType);
                    }
                    break;
                case BillingClient.BillingResponseCode.USER_CANCELED:
                    Log.i(TAG, "onQueryPurchasesResponse: User canceled the purchase");
                    break;
                case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                    Log.e(TAG, "onQueryPurchasesResponse: Developer error means that Google Play does not recognize the configuration. If you are just getting started, make sure you have configured the application correctly in the Google Play Console. The product ID must match and the APK you are using must be signed with release keys.");
                    break;
                case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                    Log.i(TAG, "onQueryPurchasesResponse: The user already owns this item");
                    break;
                case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                    reconnect(false);
                    break;
            }
        }
    }

    /**
     * Receives purchase updates from Google Play and processes them, which updates the
     * purchases LiveData and the purchase state events.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

        if (billingResult == null) {
            Log.wtf(TAG, "onPurchasesUpdated: null BillingResult");
        } else {
            int responseCode = billingResult.getResponseCode();
            String debugMessage = billingResult.getDebugMessage();
            Log.d(TAG, "onPurchasesUpdated: " + responseCode + " " + debugMessage);
            switch (responseCode) {
                case BillingClient.BillingResponseCode.OK:
                    if (purchases == null) {
                        Log.d(TAG, "onPurchasesUpdated: null purchase list");
                    } else {
                        try {
                            // The whole list is classified by the first product of the first
                            // purchase: clockpunch_monthly_pro means SUBS, and any other ID means
                            // INAPP. An empty list, or a purchase with no products, throws here;
                            // the exception is caught and nothing is processed.
                            String productId = purchases.get(0).getProducts().get(0);
                            processPurchases(purchases, "clockpunch_monthly_pro".equals(productId) ?
                                    BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP);
                        } catch (Exception e) {
                            Log.d(TAG, "onPurchasesUpdated: exception while trying to process purchase on update");
                        }
                    }
                    break;
                case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                    Log.i(TAG, "onPurchasesUpdated: The user already owns this item");
                    break;
                case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                    Log.e(TAG, "onPurchasesUpdated: Developer error means that Google Play does not recognize the configuration. If you are just getting started, make sure you have configured the application correctly in the Google Play Console. The product ID must match and the APK you are using must be signed with release keys.");
                    break;
                case BillingClient.BillingResponseCode.USER_CANCELED:
                    Log.i(TAG, "onPurchasesUpdated: User canceled the purchase");
                    break;
                case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                    // Unlike a disconnect reported to onBillingServiceDisconnected, a disconnect
                    // here retries at once without sleeping.
                    reconnect(false);
                    break;
            }
        }
    }


    /**
     * Publishes the list to the LiveData for productType. It then handles each purchase, or, when
     * the list is null or empty, revokes local ownership of that type. Example: a SUBS query with
     * no purchases while AppSettings says subscribed posts CANCELED and calls
     * ProManager.unsubscribeUser; if AppSettings did not say subscribed, NOT_PURCHASED is posted
     * instead.
     */
    private void processPurchases(List<Purchase> purchasesList, String productType) {
        if(productType.equals(BillingClient.ProductType.SUBS))
            subsPurchases.postValue(purchasesList);
        else{
            inAppPurchases.postValue(purchasesList);
        }

        if (purchasesList != null && purchasesList.size() > 0) {
            Log.d(TAG, "processPurchases: " + purchasesList.size() + " purchase(s)");
            for (Purchase purchase : purchasesList) {
                // Each purchase is routed by its first product ID only. IDs other than the two pro
                // products are skipped.
                String purchaseProductID = purchase.getProducts().get(0);
                if("clockpunch_monthly_pro".equals(purchaseProductID))
                    handleSubscriptionPurchase(purchase);
                else if ("clockpunch_one_time_pro".equals(purchaseProductID))
                    handleOneTimePurchase(purchase);
            }
        } else if(productType.equals(BillingClient.ProductType.SUBS))   {
            Log.d(TAG, "processPurchases for subscriptions " + "resulted: with no purchases");
            BillingUtils.PurchaseState purchaseState = BillingUtils.PurchaseState.NOT_PURCHASED;
            if(AppSettings.getInstance().isUserSubscribed()) // Case, user's subscription recently lapsed
            {
                purchaseState = BillingUtils.PurchaseState.CANCELED;
                ProManager.unsubscribeUser(app);
            }
            // Cleared in both cases so that the next empty result reports NOT_PURCHASED rather
            // than CANCELED again.
            AppSettings.getInstance().setIsUserSubscribed(false);
            subsPurchaseChangedEvent.postValue(purchaseState);
        } else if (productType.equals(BillingClient.ProductType.INAPP)) {
            Log.d(TAG, "processPurchases for in app one time purchase" +  " resulted: with no purchases");
            BillingUtils.PurchaseState purchaseState = BillingUtils.PurchaseState.NOT_PURCHASED;
            // Same revoke rule as for subscriptions, but using the one-time flag. Both products
            // share ProManager.unsubscribeUser.
            if(AppSettings.getInstance().isUserPurchasedOneTime()) {
                purchaseState = BillingUtils.PurchaseState.CANCELED;
                ProManager.unsubscribeUser(app);
            }
            AppSettings.getInstance().setIsUserPurchasedOneTime(false);
            oneTimePurchaseChangedEvent.postValue(purchaseState);
        }
    }

    /**
     * Maps a subscription's Play state to local state. PURCHASED either starts acknowledgement,
     * whose callback grants access, or grants access directly when the purchase is already
     * acknowledged and the local flag is still false. A repeated PURCHASED with the flag already
     * true does nothing. PENDING and UNSPECIFIED_STATE revoke access and post PENDING or UNKNOWN.
     */
    private void handleSubscriptionPurchase(Purchase purchase) {
        int purchaseState = purchase.getPurchaseState();
        switch (purchaseState) {
            case Purchase.PurchaseState.PURCHASED:
                if(!purchase.isAcknowledged() && !subsPurchaseAcknowledgeProcessStarted) {
                    // Set before the asynchronous request, so a query or update arriving before
                    // the response neither starts a second acknowledgement nor takes the
                    // direct-grant branch below.
                    subsPurchaseAcknowledgeProcessStarted = true;
                    String subsPurToken = purchase.getPurchaseToken();
                    // The token is stored before acknowledging, so it is kept whatever the
                    // acknowledgement response turns out to be.
                    SharedPreferencesManager.saveSubscriptionToken(subsPurToken);
                    acknowledgePurchase(subsPurToken, "clockpunch_monthly_pro");
                } else if (!AppSettings.getInstance().isUserSubscribed()) {
                    // Skipped while an acknowledgement is in flight, because its callback performs
                    // the same grant.
                    if(!subsPurchaseAcknowledgeProcessStarted) {
                        SharedPreferencesManager.saveIsSubscriptionPending(false);
                        AppSettings.getInstance().setIsUserSubscribed(true);
                        ProManager.subscribeUser(app);
                        subsPurchaseChangedEvent.postValue(BillingUtils.PurchaseState.PURCHASED);
                    }
                }
                break;
            case Purchase.PurchaseState.PENDING:
                // A pending payment removes any access granted earlier, until Play reports
                // PURCHASED.
                if(AppSettings.getInstance().isUserSubscribed())
                    ProManager.unsubscribeUser(PTApplication.getAppContext());
                if(!SharedPreferencesManager.getIsSubscriptionPending())
                    SharedPreferencesManager.saveIsSubscriptionPending(true);
                AppSettings.getInstance().setIsUserSubscribed(false);
                subsPurchaseChangedEvent.postValue(BillingUtils.PurchaseState.PENDING);
                break;

            case Purchase.PurchaseState.UNSPECIFIED_STATE:
                if(AppSettings.getInstance().isUserSubscribed())
                    ProManager.unsubscribeUser(PTApplication.getAppContext());
                AppSettings.getInstance().setIsUserSubscribed(false);
                subsPurchaseChangedEvent.postValue(BillingUtils.PurchaseState.UNKNOWN);
                break;
        }
    }

    /**
     * Follows handleSubscriptionPurchase for clockpunch_one_time_pro using the one-time flags. The
     * differences are that PENDING does not call ProManager.unsubscribeUser and UNSPECIFIED_STATE
     * changes nothing.
     */
    private void handleOneTimePurchase(Purchase purchase) {
        switch (purchase.getPurchaseState()) {
            case Purchase.PurchaseState.PURCHASED:
                // The static in-app flag blocks a second acknowledgement while the first is
                // waiting for Play's response.
                if(!purchase.isAcknowledged() && !inAppPurchaseAcknowledgeProcessStarted) {
                    inAppPurchaseAcknowledgeProcessStarted = true;
                    String oneTimePurToken = purchase.getPurchaseToken();
                    SharedPreferencesManager.saveOneTimePurchaseToken(oneTimePurToken);
                    acknowledgePurchase(oneTimePurToken, "clockpunch_one_time_pro");
                } else if (!AppSettings.getInstance().isUserPurchasedOneTime()) {
                    if(!inAppPurchaseAcknowledgeProcessStarted) {
                        SharedPreferencesManager.saveIsOneTimePurchasePending(false);
                        AppSettings.getInstance().setIsUserPurchasedOneTime(true);
                        ProManager.subscribeUser(app);
                        oneTimePurchaseChangedEvent.postValue(BillingUtils.PurchaseState.PURCHASED);
                    }
                }
                break;

            case Purchase.PurchaseState.PENDING:
                if(!SharedPreferencesManager.getIsOneTimePurchasePending())
                    SharedPreferencesManager.saveIsOneTimePurchasePending(true);
                AppSettings.getInstance().setIsUserPurchasedOneTime(false);
                oneTimePurchaseChangedEvent.postValue(BillingUtils.PurchaseState.PENDING);
                break;
            case Purchase.PurchaseState.UNSPECIFIED_STATE:
                // Nothing is done for an unspecified one time purchase state.
                break;
        }
    }

    /**
     * Asks Play for the details of the two pro products. Each result is merged into the map for
     * its type by handleProProductDetailsResponse. The subscription query uses the same feature
     * check as queryPurchases.
     */
    public void queryAllProProductsDetails() {
        queryProductDetails(BillingClient.ProductType.INAPP, "clockpunch_one_time_pro", new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                handleProProductDetailsResponse(billingResult, list, BillingClient.ProductType.INAPP);
            }
        });

        BillingResult billingResult = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
            queryProductDetails(BillingClient.ProductType.SUBS, "clockpunch_monthly_pro", new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                    handleProProductDetailsResponse(billingResult, list, BillingClient.ProductType.SUBS);
                }
            });
        else
            Log.i(TAG, "subscriptions are not supported");
    }


    /**
     * Creates a QueryProductDetailsParams object and queries the Play Store for the product
     * to get product-details, like the price and description.
     */
    public void queryProductDetails(String productType, String productId, ProductDetailsResponseListener listener) {
        Log.d(TAG, "queryProductDetails");

        // Each query asks for exactly one product. The result arrives later through the listener,
        // not as a return value.
        ArrayList<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        productList.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId)
                .setProductType(productType)
                .build());

        QueryProductDetailsParams productDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();

        billingClient.queryProductDetailsAsync(productDetailsParams, listener);
    }


    /**
     * Launching the billing flow.
     *
     * Launching the UI to make a purchase requires a reference to the Activity. We also need
     * the ProductDetails (from queryProductDetails) to build the BillingFlowParams.
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams params, String productID) {
        // Returns Play's response code for starting the flow. It returns -1 without launching when
        // the product is not clockpunch_one_time_pro and subscriptions are unsupported. The
        // purchase itself is reported later through onPurchasesUpdated.
        if(!billingClient.isReady())
            Log.e(TAG, "launchBillingFlow: BillingClient is not ready");

        // Products other than the one time purchase need subscription support.
        if (productID.equals("clockpunch_one_time_pro") ||
                billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).getResponseCode() == BillingClient.BillingResponseCode.OK) {
            BillingResult billingResult = billingClient.launchBillingFlow(activity, params);
            int responseCode = billingResult.getResponseCode();
            String debugMessage = billingResult.getDebugMessage();
            Log.d(TAG, "launchBillingFlow: BillingResponse " + responseCode + " " + debugMessage);
            return responseCode;
        } else
            return -1;
    }


    /**
     * Acknowledges a purchase and, once Google Play confirms it, marks the matching pro
     * product as owned.
     */
    public void acknowledgePurchase(String purchaseToken, String productID) {
        // On OK it updates the pending and owned flags, calls ProManager.subscribeUser, posts
        // PURCHASED and clears the matching in-flight flag. Other codes are only logged.
        Log.d(TAG, "acknowledgePurchase");
        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchaseToken).build();
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                String debugMessage = billingResult.getDebugMessage();
                Log.d(TAG, "acknowledgePurchase: " + responseCode + " " + debugMessage);

                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    // Any productID other than clockpunch_monthly_pro falls into the one-time
                    // branch.
                    if(productID.equals("clockpunch_monthly_pro")) {
                        SharedPreferencesManager.saveIsSubscriptionPending(false);
                        AppSettings.getInstance().setIsUserSubscribed(true);
                        ProManager.subscribeUser(app);
                        subsPurchaseChangedEvent.postValue(BillingUtils.PurchaseState.PURCHASED);
                        subsPurchaseAcknowledgeProcessStarted = false;
                    } else {
                        SharedPreferencesManager.saveIsOneTimePurchasePending(false);
                        AppSettings.getInstance().setIsUserPurchasedOneTime(true);
                        ProManager.subscribeUser(app);
                        oneTimePurchaseChangedEvent.postValue(BillingUtils.PurchaseState.PURCHASED);
                        inAppPurchaseAcknowledgeProcessStarted = false;
                    }

                }
            }
        });
    }

    // Consuming purchases for consumable one time in-app product
    private void consumeInAPPProduct(Purchase purchase)
    {
        // Consuming a purchase lets the same in-app product be bought again, following Play
        // Billing's model for consumables. The token comes from the given purchase.
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                int responseCode = billingResult.getResponseCode();
            }
        };
        billingClient.consumeAsync(consumeParams, listener);
    }


    /**
     * Not annotated as a lifecycle callback, so the owner must call it explicitly. Ending the
     * connection makes isReady false, so the next create builds a fresh client.
     */
    public void destroy() {
        Log.d(TAG, "ON_DESTROY");
        if (billingClient.isReady()) {
            Log.d(TAG, "BillingClient can only be used once -- closing connection");
            // BillingClient can only be used once.
            // After calling endConnection(), we must create a new BillingClient.
            billingClient.endConnection();
        }
    }
}
