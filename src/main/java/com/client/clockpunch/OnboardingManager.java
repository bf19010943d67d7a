/*
 * Decides whether to show the onboarding screens and supplies their content.
 * showOnboardingIfNeeded launches OnboardingActivity while the stored last-seen version is below
 * currentVersion. markOnboardingAsViewed stores currentVersion, so onboarding keeps reappearing
 * until it is marked. Raising currentVersion shows it again to users who only saw an older
 * version.
 */
package com.client.clockpunch;

import android.content.Context;
import android.content.Intent;

import com.client.clockpunch.Activity.OnboardingActivity;

import java.util.ArrayList;
import java.util.List;

public class OnboardingManager {

    public static int currentVersion = 1;

    /**
     * List order is the slide order the pager shows.
     */
    public static List<OnboardingItem> getOnboardingItemsVersion1() {
        List<OnboardingItem> onboardingItems = new ArrayList<>();

        OnboardingItem item = new OnboardingItem(R.string.onboarding_title1, R.string.onboarding_description1, R.drawable.onboarding1_tag_it);
        OnboardingItem item1 = new OnboardingItem(R.string.onboarding_title2, R.string.onboarding_description2, R.drawable.onboarding2_clock_in_out);
        OnboardingItem item2 = new OnboardingItem(R.string.onboarding_title3, R.string.onboarding_description3, R.drawable.onboarding3_punches);
        OnboardingItem item3 = new OnboardingItem(R.string.onboarding_title4, R.string.onboarding_description4, R.drawable.onboarding4_share_excel);
        OnboardingItem item4 = new OnboardingItem(R.string.onboarding_title5, R.string.onboarding_description5, R.drawable.onboarding5_settings);

        onboardingItems.add(item);
        onboardingItems.add(item1);
        onboardingItems.add(item2);
        onboardingItems.add(item3);
        onboardingItems.add(item4);

        return onboardingItems;
    }

    public static void showOnboardingIfNeeded(Context context) {
        // Only show onboarding if the current version was not shown before
        if (SharedPreferencesManager.getLastOnboardingVersion() < currentVersion) {
            // With currentVersion at 1, a stored 0 reaches this launch and a stored 1 does not.
            Intent onBoardingAct = new Intent(context, OnboardingActivity.class);
            // The no-animation flag makes the onboarding screen appear without a transition.
            onBoardingAct.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

            context.startActivity(onBoardingAct);
        }
    }

    public static void markOnboardingAsViewed() {
        SharedPreferencesManager.saveLastOnboardingVersion(currentVersion);
    }

}
