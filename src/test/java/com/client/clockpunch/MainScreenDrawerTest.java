/*
 * Drives the main screen's navigation drawer, the onboarding pager, the FAQ screen and the
 * rate-request dialog under Robolectric, reusing launch, idle and next from MainScreenTest. Each
 * test launches MainActivity and reads the intents it started from the shadow's queue, oldest
 * first, so on a fresh start the onboarding intent must be taken off before any drawer intent can
 * be seen. Drawer picks go through choose, which opens the drawer, fires one menu item, drains the
 * looper and pops the next intent. assertOpens then checks both the target class and that the
 * package manager can resolve it.
 */
package com.client.clockpunch;

import static com.client.clockpunch.MainScreenTest.idle;
import static com.client.clockpunch.MainScreenTest.launch;
import static com.client.clockpunch.MainScreenTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Menu;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.client.clockpunch.Activity.ChoosePeriodActivity;
import com.client.clockpunch.Activity.EditSinglePunchingActivity;
import com.client.clockpunch.Activity.FaqsActivity;
import com.client.clockpunch.Activity.GetProActivity;
import com.client.clockpunch.Activity.ImportActivity;
import com.client.clockpunch.Activity.MainActivity;
import com.client.clockpunch.Activity.ManageTagsActivity;
import com.client.clockpunch.Activity.OnboardingActivity;
import com.client.clockpunch.Activity.SettingsActivity;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Main screen drawer, onboarding on first start, FAQ and the rate request. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenDrawerTest {
    @Before
    public void setUp() throws Exception {
        // Runs before every test so none depends on what an earlier one stored.
        TestSupport.resetStatics();
    }

    /**
     * Opens the drawer without animation so the menu is usable at once. It returns the next queued
     * intent, or null if the item started nothing.
     */
    private static Intent choose(MainActivity activity, int itemId) {
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        Menu menu = ((NavigationView) activity.findViewById(R.id.navView)).getMenu();
        menu.performIdentifierAction(itemId, 0);
        // Drains the looper so work the item handler posted has run before the queue is read.
        idle();
        return next(activity);
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Passing the class name as the message identifies the screen whose manifest entry failed
        // to resolve.
        assertNotNull(screen.getName(), intent.resolveActivityInfo(
                org.robolectric.RuntimeEnvironment.getApplication().getPackageManager(), 0));
    }

    @Test
    public void drawerItemsOpenTheirScreens() throws Exception {
        MainActivity activity = launch();
        // Pops the onboarding intent so the first choose call returns the drawer's own intent
        // rather than this one.
        next(activity); // onboarding
        Intent view = choose(activity, R.id.nav_view_punches);
        assertOpens(ChoosePeriodActivity.class, view);
        // View punches and share go to the same screen and differ only in ACTIVITY_TARGET, 1 here
        // and 2 below; TAG_ID 1 is the tag selected on a fresh start.
        assertEquals(1, view.getIntExtra("ACTIVITY_TARGET", 0));
        assertEquals(1, view.getLongExtra("TAG_ID", 0));
        assertEquals(2, choose(activity, R.id.nav_share).getIntExtra("ACTIVITY_TARGET", 0));
        Intent shift = choose(activity, R.id.nav_add_shift);
        assertOpens(EditSinglePunchingActivity.class, shift);
        // The -1 default shows that the extra is really present with value 0.
        assertEquals(0, shift.getIntExtra("ABSENCE_REASON", -1));
        // For a free user, add absence and import both route to GetProActivity, while the pro test
        // below gets the real screens.
        assertOpens(GetProActivity.class, choose(activity, R.id.nav_add_absence));
        assertOpens(GetProActivity.class, choose(activity, R.id.nav_import));
        assertOpens(ManageTagsActivity.class, choose(activity, R.id.nav_manage_tags));
        assertOpens(SettingsActivity.class, choose(activity, R.id.nav_settings));
        assertOpens(GetProActivity.class, choose(activity, R.id.nav_get_pro));
        assertOpens(FaqsActivity.class, choose(activity, R.id.nav_faqs));

        Intent mail = choose(activity, R.id.nav_send_feedback);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(activity.getString(R.string.feedback_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        Intent rate = choose(activity, R.id.nav_rate_on_google);
        assertEquals("market://details?id=com.client.clockpunch", rate.getDataString());

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        // With the drawer open, back must close it and not finish the activity.
        activity.onBackPressed();
        // The drawer slides shut as it is drawn; Robolectric does not draw by itself.
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
        // Twenty steps of 50 ms give one second of looper time, with a draw after each step to
        // move the slide along.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            activity.getWindow().getDecorView().draw(canvas);
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void proDrawerOpensAbsenceAndImport() throws Exception {
        // The purchase must be held before launch so the drawer routes to the pro screens.
        TestSupport.holdProPurchase();
        MainActivity activity = launch();
        next(activity);
        Intent absence = choose(activity, R.id.nav_add_absence);
        assertOpens(EditSinglePunchingActivity.class, absence);
        assertEquals(PTUtils.AbsenceReason.VACATION.getValue(), absence.getIntExtra("ABSENCE_REASON", -1));
        assertOpens(ImportActivity.class, choose(activity, R.id.nav_import));
    }

    @Test
    public void onboardingPagesAndIsNotShownAgain() throws Exception {
        MainActivity main = launch();
        Intent intent = next(main);
        assertEquals(OnboardingActivity.class.getName(), intent.getComponent().getClassName());
        // visible() attaches the window so the ViewPager lays out its pages before the buttons are
        // tapped.
        OnboardingActivity onboarding = Robolectric.buildActivity(OnboardingActivity.class, intent).setup().visible().get();
        ViewPager pager = onboarding.findViewById(R.id.slideVP);
        onboarding.findViewById(R.id.nextB).performClick();
        assertEquals(1, pager.getCurrentItem());
        // Three more taps go from page 1 to page 4, the last of five pages (0 to 4), where Get
        // Started replaces Skip.
        for (int i = 0; i < 3; i++) onboarding.findViewById(R.id.nextB).performClick();
        assertEquals(4, pager.getCurrentItem());
        assertEquals(View.VISIBLE, onboarding.findViewById(R.id.getStartedB).getVisibility());
        assertEquals(View.GONE, onboarding.findViewById(R.id.skipB).getVisibility());
        // Going back from the last page hides Get Started again.
        onboarding.findViewById(R.id.backB).performClick();
        assertEquals(3, pager.getCurrentItem());
        assertEquals(View.GONE, onboarding.findViewById(R.id.getStartedB).getVisibility());
        onboarding.findViewById(R.id.nextB).performClick();
        onboarding.findViewById(R.id.getStartedB).performClick();
        assertTrue(onboarding.isFinishing());

        Intent again = next(launch());
        // A null result is allowed, because the second start may launch nothing at all.
        assertTrue(again == null || !OnboardingActivity.class.getName().equals(again.getComponent().getClassName()));
    }

    @Test
    public void skipEndsOnboarding() throws Exception {
        Intent intent = next(launch());
        OnboardingActivity onboarding = Robolectric.buildActivity(OnboardingActivity.class, intent).setup().get();
        onboarding.findViewById(R.id.skipB).performClick();
        assertTrue(onboarding.isFinishing());
        // Skipping records onboarding version 1, the same mark that stops the pager from showing
        // on a later start.
        assertEquals(1, SharedPreferencesManager.getLastOnboardingVersion());
    }

    @Test
    public void faqQuestionsExpandAndCollapseTheirAnswers() throws Exception {
        Intent intent = choose(launch(), R.id.nav_faqs);
        Activity faqs = Robolectric.buildActivity(FaqsActivity.class, intent).setup().visible().get();
        // Pass 0 taps every question and expects all 11 answers shown; pass 1 taps them again and
        // expects all hidden. The two-second idle lets the expand and collapse work finish first.
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 1; i <= 11; i++) faqs.findViewById(id(faqs, "question" + i + "RL")).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            for (int i = 1; i <= 11; i++) {
                assertEquals("answer" + i, pass == 0 ? View.VISIBLE : View.GONE,
                        faqs.findViewById(id(faqs, "answer" + i + "TV")).getVisibility());
            }
        }
    }

    /**
     * Looks up the numbered question and answer ids by name. An unknown name gives 0, so
     * findViewById returns null and the caller fails with an exception.
     */
    private static int id(Activity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    @Test
    public void rateRequestShowsOnEighthStart() throws Exception {
        PTApplication.getDB();
        // Starting from 6, the next launch makes it 7 with no dialog and the one after makes it 8,
        // which shows the request.
        SharedPreferencesManager.saveAppUseCounter(6);
        launch();
        assertNull(ShadowDialog.getLatestDialog());

        MainActivity eighth = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(8, SharedPreferencesManager.getAppUseCounter());
        dialog.findViewById(R.id.rateB).performClick();
        assertFalse(dialog.isShowing());
        // Skips intents the launches queued earlier, such as onboarding, until the market VIEW
        // intent turns up. A null ends the loop.
        Intent rate = next(eighth);
        while (rate != null && !Intent.ACTION_VIEW.equals(rate.getAction())) rate = next(eighth);
        assertEquals("market://details?id=com.client.clockpunch", rate.getDataString());

        // Clears the recorded dialogs so the ninth start can be shown to open none.
        ShadowDialog.reset();
        launch();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void rateRequestLaterStartsTheCountAgain() throws Exception {
        PTApplication.getDB();
        // Starting from 7, this launch is the eighth and shows the dialog; Later resets the
        // counter to 0 so the count starts over.
        SharedPreferencesManager.saveAppUseCounter(7);
        launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.laterB).performClick();
        assertEquals(0, SharedPreferencesManager.getAppUseCounter());
    }
}
