/*
 * Opens Play Store pages and loads ads with the Google Mobile Ads SDK. Store links try the market:
 * scheme first and fall back to a web URL when no activity handles it. Both ad loaders first call
 * initializeGoogleAdsIfNeeded, which calls MobileAds.initialize and then clears a static flag so
 * later loads skip it. Banners are sized to the screen width in dp. Interstitial load outcomes all
 * go to one listener, with null meaning no ad. getFullScreenContentCallbackForInterstitialAd
 * adapts the SDK's show and dismiss events to a boolean closed listener.
 */
package com.client.clockpunch;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class GoogleUtils {

    public static final String CLOCK_PUNCH_PAID_PACKAGE_NAME = "com.client.clockpunch.paid";
    /**
     * Cleared only after MobileAds.initialize returns without throwing, so a failed attempt is
     * tried again on the next ad load.
     */
    private static boolean isAppFirstAdsInit = true;

    private static void openGooglePlayAppPage(Context ctx, String packageName) {
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            ctx.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            // Reached when no installed app handles the market: URI, so the same page opens in a
            // browser instead.
            ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    public static void rateOnGoogle(Context ctx) {
        openGooglePlayAppPage(ctx, ctx.getPackageName());
    }

    public static void getProVersion(Context ctx) {
        openGooglePlayAppPage(ctx, CLOCK_PUNCH_PAID_PACKAGE_NAME);
    }

    public static void openGooglePlayAppManageSubscriptionsPage(Context ctx) {
        // Opens Play's subscription management page for the sku fixed in the URL, scoped to this
        // app's package name.
        String url = "https://play.google.com/store/account/subscriptions?sku=clockpunch_monthly_pro&package="
                + ctx.getPackageName();
        ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void initializeGoogleAdsIfNeeded(final Activity ctx) {
        try {
            if (isAppFirstAdsInit) {
                MobileAds.initialize(ctx, new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                    }
                });
                // initialize runs asynchronously and its completion callback is empty, so the flag
                // flips when the call is made, not when initialization finishes.
                isAppFirstAdsInit = false;
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    public static void loadGoogleBannerAds(final Activity ctx, final FrameLayout adContainer, final int bannerAdUnitId) {
        try {
            initializeGoogleAdsIfNeeded(ctx);
            AdView adView = new AdView(ctx);
            // The AdView is attached to the container before its unit id is set and loading
            // starts. Any exception in these steps is printed and swallowed, and the caller gets
            // no signal.
            adContainer.addView(adView);
            adView.setAdUnitId(ctx.getString(bannerAdUnitId));
            loadBanner(ctx, adView);
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    private static void loadBanner(final Activity ctx, AdView mAdView) {
        // Create an ad request.
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

        // Start loading the ad now.
        mAdView.setAdSize(getAdSize(ctx));
        mAdView.loadAd(adRequestBuilder.build());
    }

    private static AdSize getAdSize(Activity ctx) {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = ctx.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        // Pixels divided by density gives dp, and the cast truncates. For example, 1080 px at
        // density 3.0 gives 360 dp, and 1080 px at 2.625 gives 411.43, which becomes 411.
        int adWidth = (int) (outMetrics.widthPixels / outMetrics.density);

        // Call the function to return an adaptive banner with the fetched width.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(ctx, adWidth);
    }

    public static void loadGoogleInterstitialAds(final Activity ctx, final int interstitialAdUnitId, final IOnInterstitialAdLoadedListener onInterstitialAdLoadedListener) {
        try {
            initializeGoogleAdsIfNeeded(ctx);
            AdRequest adRequest = new AdRequest.Builder().build();
            // The load completes later through the callback. Success passes the ad, and failure
            // passes null to the same listener method, so listeners must check for null.
            InterstitialAd.load(ctx,ctx.getString(interstitialAdUnitId), adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd interstitialAd) {
                            onInterstitialAdLoadedListener.onInterstitialAdLoaded(interstitialAd);
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            onInterstitialAdLoadedListener.onInterstitialAdLoaded(null);
                        }
                    });
        } catch (Exception exp) {
            exp.printStackTrace();
            // A synchronous exception also reports null, so the listener learns of this failure
            // just as it does of a load error.
            onInterstitialAdLoadedListener.onInterstitialAdLoaded(null);
        }
    }

    /**
     * A show failure maps to onInterstitialAdClosed(false) and a dismissal to
     * onInterstitialAdClosed(true). The shown, impression and click events do nothing.
     */
    public static FullScreenContentCallback getFullScreenContentCallbackForInterstitialAd(final IOnInterstitialAdClosedListener onInterstitialAdClosedListener) {
        return new FullScreenContentCallback() {
            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // Called when fullscreen content failed to show.
                onInterstitialAdClosedListener.onInterstitialAdClosed(false);
            }

            @Override
            public void onAdShowedFullScreenContent() {
                // Called when fullscreen content is shown.
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // Called when fullscreen content is dismissed.
                onInterstitialAdClosedListener.onInterstitialAdClosed(true);
            }

            @Override
            public void onAdImpression() {
                // Called when an impression is recorded for an ad.
            }

            @Override
            public void onAdClicked() {
                // Called when ad is clicked.
            }
        };
    }

    /**
     * Receives the loaded interstitial, or null when loading failed or threw.
     */
    public interface IOnInterstitialAdLoadedListener {
        void onInterstitialAdLoaded(InterstitialAd mInterstitialAd);
    }

    /**
     * Receives true after the ad is dismissed and false when it failed to show.
     */
    public interface IOnInterstitialAdClosedListener {
        void onInterstitialAdClosed(boolean shouldRefresh);
    }
}
