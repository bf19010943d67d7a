/*
 * Follows pro state as the purchases in BillingClient.heldPurchases change.
 * TestSupport.holdProPurchase before a launch makes the app pro. Clearing or replacing the held
 * list and then pausing and resuming an activity makes the running screens check again. The tests
 * cover the pro badge, ad containers and drawer routes, the resetting of pro-only settings when
 * pro is lost, the purchase status dialog shown once per state, and that a pending purchase does
 * not count as pro.
 */
package com.client.clockpunch;

import static com.client.clockpunch.ProTest.idle;
import static com.client.clockpunch.ProTest.nav;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import androidx.fragment.app.DialogFragment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.client.clockpunch.Activity.EditSinglePunchingActivity;
import com.client.clockpunch.Activity.EditSingleTagActivity;
import com.client.clockpunch.Activity.GetProActivity;
import com.client.clockpunch.Activity.ImportActivity;
import com.client.clockpunch.Activity.MainActivity;
import com.client.clockpunch.Activity.ManageTagsActivity;
import com.client.clockpunch.Activity.SettingsActivity;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Pro state follows the purchases the billing stand-in holds. */
@RunWith(RobolectricTestRunner.class)
public class ProStateTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
    }

    @Test
    public void heldPurchaseMakesAppProAndItsRemovalTurnsItFree() {
        TestSupport.holdProPurchase();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        idle();
        // While pro, the badge is shown, the ad container is hidden and import opens the real
        // screen.
        assertEquals(View.VISIBLE, main.findViewById(R.id.proTitleTV).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.adsContainerFL).getVisibility());
        assertEquals(ImportActivity.class.getName(), nav(main, R.id.nav_import).getComponent().getClassName());

        // Pro-only settings: reminder on, quick view 9 days.
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class,
                nav(main, R.id.nav_settings)).setup();
        idle();
        settings.get().findViewById(R.id.clockOutReminderSW).performClick();
        settings.get().findViewById(R.id.quickViewNumOfDaysET).performClick();
        idle();
        // The number picker is a dialog fragment found by its tag, and its dialog holds the picker
        // and OK button.
        DialogFragment picker = (DialogFragment) settings.get().getSupportFragmentManager()
                .findFragmentByTag("quick view num days dialog");
        ((NumberPicker) picker.getDialog().findViewById(R.id.numberValueNP)).setValue(9);
        picker.getDialog().findViewById(R.id.okNPB).performClick();
        idle();
        assertTrue(SharedPreferencesManager.getIsClockOutNotificationEnabledSetting());
        assertEquals(9, SharedPreferencesManager.getQuickViewNumberOfDaysSetting());
        settings.pause().stop().destroy();

        BillingClient.heldPurchases.clear();
        // Pausing and resuming makes MainActivity check the held purchases again, which are now
        // empty.
        controller.pause().resume();
        idle();
        assertEquals(View.GONE, main.findViewById(R.id.proTitleTV).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.adsContainerFL).getVisibility());
        // Losing pro turns the reminder off and puts the quick-view days back to 5.
        assertFalse(SharedPreferencesManager.getIsClockOutNotificationEnabledSetting());
        assertEquals(5, SharedPreferencesManager.getQuickViewNumberOfDaysSetting());
        assertEquals(GetProActivity.class.getName(), nav(main, R.id.nav_import).getComponent().getClassName());
    }

    @Test
    public void statusDialogShowsOnceAndPendingPurchaseLeavesAppFree() {
        TestSupport.holdProPurchase();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        MainActivity main = controller.get();
        // dialogText returns the latest dialog's title and message joined by "|".
        assertEquals(main.getString(R.string.pro_one_time_purchased_title) + "|"
                + main.getString(R.string.pro_one_time_purchased_message), ProTest.dialogText());
        // A second resume with the same purchase must not show the status dialog again, so the
        // count of shown dialogs stays the same.
        int shown = ShadowDialog.getShownDialogs().size();
        controller.pause().resume();
        idle();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        // Replaces the held purchase with the same product in the PENDING state, which shows its
        // own dialog but leaves the app free.
        BillingClient.heldPurchases.set(0, new Purchase("clockpunch_one_time_pro", BillingClient.ProductType.INAPP,
                Purchase.PurchaseState.PENDING, false, "pending-token"));
        controller.pause().resume();
        idle();
        assertEquals(main.getString(R.string.pro_one_time_purchase_pending_title) + "|"
                + main.getString(R.string.pro_one_time_purchase_pending_message), ProTest.dialogText());
        assertFalse(ProManager.isProActive());
        assertEquals(View.VISIBLE, main.findViewById(R.id.adsContainerFL).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.proTitleTV).getVisibility());
    }

    @Test
    public void proScreensShowNoBannerAndProOnlyFeaturesOpen() throws Exception {
        TestSupport.holdProPurchase();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        NavigationView navView = main.findViewById(R.id.navView);
        // The Get Pro drawer item is hidden while pro.
        assertFalse(navView.getMenu().findItem(R.id.nav_get_pro).isVisible());
        assertNoBanner(ProAdsTest.open(nav(main, R.id.nav_settings)), R.id.adsContainerSettingsFL);
        assertNoBanner(ProAdsTest.open(nav(main, R.id.nav_faqs)), R.id.adsContainerFaqFL);
        Intent absence = nav(main, R.id.nav_add_absence);
        assertEquals(EditSinglePunchingActivity.class.getName(), absence.getComponent().getClassName());
        assertNoBanner(ProAdsTest.open(absence), R.id.adsContainerEditPunchOrAbsenceFL);
        Activity choose = ProAdsTest.open(nav(main, R.id.nav_view_punches));
        assertNoBanner(choose, R.id.adsContainerChoosePeriodFL);
        choose.findViewById(R.id.okB).performClick();
        assertNoBanner(ProAdsTest.open(shadowOf(choose).getNextStartedActivity()), R.id.adsContainerDisplayPunchingsFL);

        Activity tags = ProAdsTest.open(nav(main, R.id.nav_manage_tags));
        assertNoBanner(tags, R.id.adsContainerManageTagsFL);
        // For a pro user the automatic break method is accepted, and the saved tag keeps it.
        Intent edit = ProAdsTest.addTagAndOpenIt(tags, true);
        assertEquals(PTUtils.BreakMethod.AUTOMATIC,
                TagDataSource.getTagById(edit.getLongExtra(ManageTagsActivity.TAG_ID, -1)).getBreakMethod());
        assertNoBanner(ProAdsTest.open(edit), R.id.adsContainerEditTagFL);
    }

    @Test
    public void openEditTagScreenShowsBannerAfterProIsLost() throws Exception {
        TestSupport.holdProPurchase();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        Intent edit = ProAdsTest.addTagAndOpenIt(ProAdsTest.open(nav(main, R.id.nav_manage_tags)), false);
        // The edit screen stays open while pro is lost, to show that it reacts on resume.
        ActivityController<EditSingleTagActivity> controller = Robolectric.buildActivity(EditSingleTagActivity.class, edit).setup();
        idle();
        assertNoBanner(controller.get(), R.id.adsContainerEditTagFL);

        BillingClient.heldPurchases.clear();
        controller.pause().resume();
        idle();
        assertEquals(main.getString(R.string.pro_one_time_purchase_canceled_title) + "|"
                + main.getString(R.string.pro_one_time_purchase_canceled_message), ProTest.dialogText());
        // The banner is added to the open screen only after the canceled dialog's positive button
        // is tapped.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogPositiveB).performClick();
        idle();
        ProAdsTest.assertBanner(controller.get(), R.id.adsContainerEditTagFL);
    }

    /**
     * Passes when the container is GONE or INVISIBLE and holds no views.
     */
    static void assertNoBanner(Activity activity, int containerId) {
        ViewGroup container = activity.findViewById(containerId);
        assertNotEquals(View.VISIBLE, container.getVisibility());
        assertEquals(0, container.getChildCount());
    }
}
