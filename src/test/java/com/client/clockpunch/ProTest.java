/*
 * Robolectric tests that check every Pro-only entry point routes to the Get Pro screen when no
 * purchase is held, and that buying ends in an error dialog instead of unlocking Pro. The entry
 * points covered are drawer items, a menu toggle, the settings quick view, clock-in on an
 * automatic-break tag and the home-screen widget. Each test starts from statics reset in setUp. It
 * drives screens through the helpers idle, nav and dialogText, and reads started intents from the
 * shadow activity or application. idle must follow any action whose result is posted to the main
 * looper, or the assertions see the state from before the action.
 */
package com.client.clockpunch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import android.appwidget.AppWidgetManager;

import com.client.clockpunch.Activity.ClockInOutWidget;
import com.client.clockpunch.Activity.GetProActivity;
import com.client.clockpunch.Activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.google.android.material.navigation.NavigationView;

/** Get Pro screen: opened from the app, the billing stand-in answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class ProTest {
    @Before
    public void setUp() throws Exception {
        // Clears static state before each test, so a purchase or tag saved by one test cannot
        // reach the next.
        TestSupport.resetStatics();
    }

    static void idle() {
        // Runs every task queued on the main looper, so posted UI work finishes before the next
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent nav(MainActivity main, int itemId) {
        NavigationView navView = main.findViewById(R.id.navView);
        // Goes through the activity's own drawer listener instead of clicking the drawer view. The
        // resulting intent is taken off the shadow's queue, and the call returns null when the
        // item started nothing.
        main.onNavigationItemSelected(navView.getMenu().findItem(itemId));
        return shadowOf(main).getNextStartedActivity();
    }

    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Joins title and body with "|" so one assertEquals checks both. It assumes the latest
        // dialog uses the layout with these two ids, and fails with an exception otherwise.
        return ((TextView) dialog.findViewById(R.id.dialogTitleTV)).getText() + "|"
                + ((TextView) dialog.findViewById(R.id.dialogBodyTV)).getText();
    }

    @Test
    public void getProScreenOffersNoPriceAndPurchaseEndsInErrorDialog() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // The intent is kept and passed to buildActivity, so Get Pro starts as it would from the
        // drawer.
        Intent intent = nav(main, R.id.nav_get_pro);
        assertEquals(GetProActivity.class.getName(), intent.getComponent().getClassName());
        Activity getPro = Robolectric.buildActivity(GetProActivity.class, intent).setup().get();
        idle();

        // Both prices stay empty because no product details are ever delivered.
        assertEquals("", ((TextView) getPro.findViewById(R.id.proOneTimePriceTV)).getText().toString());
        assertEquals("", ((TextView) getPro.findViewById(R.id.proSubscriptionPriceTV)).getText().toString());
        // Tapping buy before choosing an option gives the generic unavailable dialog. Choosing the
        // one-time option first gives a connection error, which appears only after the looper is
        // idled.
        getPro.findViewById(R.id.getProB).performClick();
        assertEquals(getPro.getString(R.string.pro_unavailable_error_title) + "|"
                + getPro.getString(R.string.one_unavailable_error_message), dialogText());

        getPro.findViewById(R.id.oneTimeOptionRL).performClick();
        getPro.findViewById(R.id.getProB).performClick();
        idle();
        assertEquals(getPro.getString(R.string.one_time_purchase_error_title) + "|"
                + getPro.getString(R.string.one_time_purchase_connection_error), dialogText());
        // Failed purchases must leave Pro inactive and the ad container still shown on the main
        // screen.
        assertFalse(ProManager.isProActive());
        assertEquals(View.VISIBLE, main.findViewById(R.id.adsContainerFL).getVisibility());
    }

    @Test
    public void proOnlyTapsWidgetAndProRequiredDialogOpenGetPro() throws Exception {
        // The tag is saved before MainActivity is built, so the tag spinner lists it. Selecting
        // position 1 below relies on it being that entry.
        Tag auto = new Tag();
        auto.setName("Shift");
        auto.setColor(PTUtils.TagColor.DEFAULT);
        auto.setBreakMethod(PTUtils.BreakMethod.AUTOMATIC);
        auto.setBreakDuration(30);
        TagDataSource.saveTag(auto);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        idle();
        String getPro = GetProActivity.class.getName();
        assertEquals(getPro, nav(main, R.id.nav_add_absence).getComponent().getClassName());
        // The reminder toggle in the options menu is also Pro-only.
        shadowOf(main).clickMenuItem(R.id.menu_reminder_notification_toggle);
        assertEquals(getPro, shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        Activity settings = ProAdsTest.open(nav(main, R.id.nav_settings));
        settings.findViewById(R.id.quickViewContainerRL).performClick();
        assertEquals(getPro, shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        ((TagSpinner) main.findViewById(R.id.chooseTagASP)).setSelection(1);
        idle();
        main.findViewById(R.id.clockInOutB).performClick();
        // Clocking in on an automatic-break tag asks for Pro first. The positive button opens Get
        // Pro, and the button label stays on clock in because no punch was made.
        assertEquals(main.getString(R.string.pro_required) + "|" + main.getString(R.string.pro_required_message), dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogPositiveB).performClick();
        assertEquals(getPro, shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(main.getString(R.string.clock_in), ((TextView) main.findViewById(R.id.clockInOutB)).getText().toString());

        AppWidgetManager widgets = AppWidgetManager.getInstance(main);
        // createWidget inflates the widget layout through the shadow manager, and the provider
        // fills it.
        int id = shadowOf(widgets).createWidget(ClockInOutWidget.class, R.layout.clock_in_out_widget);
        View widget = shadowOf(widgets).getViewFor(id);
        assertEquals(View.VISIBLE, widget.findViewById(R.id.loadingContainerLLW).getVisibility());
        widget.findViewById(R.id.getProBW).performClick();
        // The widget starts Get Pro from the application context, so the intent is read from the
        // application shadow.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(getPro, started.getComponent().getClassName());
    }

    @Test
    public void ownedProductCannotBeBoughtAgain() {
        // With a purchase held, picking the one-time product reports that it is already owned. The
        // dialog is read without idling, so it is shown during the click.
        TestSupport.holdProPurchase();
        Activity getPro = Robolectric.buildActivity(GetProActivity.class).setup().get();
        idle();
        getPro.findViewById(R.id.oneTimeOptionRL).performClick();
        getPro.findViewById(R.id.getProB).performClick();
        assertEquals(getPro.getString(R.string.one_time_purchase_error_title) + "|"
                + getPro.getString(R.string.one_time_purchase_owned_error), dialogText());
    }
}
