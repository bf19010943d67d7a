/*
 * Checks what a free user sees: each screen reached from the drawer holds exactly one AdView in
 * its ad container, and a failed interstitial still lets manage tags and the Excel share go ahead.
 * Uses nav and idle from ProTest. open builds whatever activity an intent names, so the test can
 * follow drawer intents from screen to screen. addTagAndOpenIt and assertBanner are also called
 * from ProStateTest.
 */
package com.client.clockpunch;

import static com.client.clockpunch.ProTest.idle;
import static com.client.clockpunch.ProTest.nav;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.client.clockpunch.Activity.ManageTagsActivity;
import com.client.clockpunch.Activity.MainActivity;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Ads for free users: banner placeholders on every screen, failed interstitials let the user go on. */
@RunWith(RobolectricTestRunner.class)
public class ProAdsTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
    }

    /**
     * Builds the activity by class name through reflection. A class that is missing or not an
     * Activity throws; setup is followed by idle.
     */
    static Activity open(Intent intent) throws Exception {
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        idle();
        return activity;
    }

    /**
     * The container must be visible and hold exactly one child, an AdView.
     */
    static void assertBanner(Activity activity, int containerId) {
        ViewGroup container = activity.findViewById(containerId);
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(1, container.getChildCount());
        assertTrue(container.getChildAt(0) instanceof AdView);
    }

    @Test
    public void everyFreeScreenHoldsTheBannerPlaceholder() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertBanner(main, R.id.adsContainerFL);
        assertBanner(open(nav(main, R.id.nav_settings)), R.id.adsContainerSettingsFL);
        assertBanner(open(nav(main, R.id.nav_faqs)), R.id.adsContainerFaqFL);
        assertBanner(open(nav(main, R.id.nav_add_shift)), R.id.adsContainerEditPunchOrAbsenceFL);
        Activity choose = open(nav(main, R.id.nav_view_punches));
        assertBanner(choose, R.id.adsContainerChoosePeriodFL);
        // OK on the choose-period screen starts the punch list, which is opened next.
        choose.findViewById(R.id.okB).performClick();
        assertBanner(open(shadowOf(choose).getNextStartedActivity()), R.id.adsContainerDisplayPunchingsFL);

        Activity tags = open(nav(main, R.id.nav_manage_tags));
        assertBanner(tags, R.id.adsContainerManageTagsFL);
        assertBanner(open(addTagAndOpenIt(tags, false)), R.id.adsContainerEditTagFL);
    }

    /** Adds a tag through the manage-tags screen's dialog and taps its row; returns the edit intent. */
    static Intent addTagAndOpenIt(Activity tags, boolean automaticBreak) {
        // Adds a tag named "Office", optionally with the automatic break method, then clicks list
        // row 0. Callers expect that row to be the new tag, and ProStateTest reads its break
        // method back through the TAG_ID of the returned intent.
        tags.findViewById(R.id.addTagFab).performClick();
        AddTagDialog add = (AddTagDialog) ShadowDialog.getLatestDialog();
        ((CustomEditText) add.findViewById(R.id.tagNameCET)).setText("Office");
        if (automaticBreak) {
            add.findViewById(R.id.automaticBreakR).performClick();
        }
        add.findViewById(R.id.addTagB).performClick();
        idle();
        ListView list = tags.findViewById(R.id.tagsList);
        // performItemClick needs a row view, so one is built from the adapter for position 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        return shadowOf(tags).getNextStartedActivity();
    }

    @Test
    public void failedInterstitialLetsShareAndManageTagsGoOn() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // Manage tags opens straight away for a free user.
        assertEquals(ManageTagsActivity.class.getName(), nav(main, R.id.nav_manage_tags).getComponent().getClassName());

        // Clocking in and out stores a punch, so there is data for the Excel export.
        main.findViewById(R.id.clockInOutB).performClick();
        main.findViewById(R.id.clockInOutB).performClick();
        Activity share = open(nav(main, R.id.nav_share));
        share.findViewById(R.id.okB).performClick();
        assertExcelChooser(shadowOf(share).getNextStartedActivity());

        Activity choose = open(nav(main, R.id.nav_view_punches));
        choose.findViewById(R.id.okB).performClick();
        Activity list = open(shadowOf(choose).getNextStartedActivity());
        shadowOf(list).clickMenuItem(R.id.menu_share_as_excel);
        assertExcelChooser(shadowOf(list).getNextStartedActivity());
    }

    static void assertExcelChooser(Intent chooser) {
        // The share goes out as a chooser that wraps an intent with the Excel MIME type.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("application/vnd.ms-excel",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
    }
}
