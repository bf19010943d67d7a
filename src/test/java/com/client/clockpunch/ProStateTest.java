package com.client.clockpunch;

import static com.client.clockpunch.ProTest.idle;
import static com.client.clockpunch.ProTest.nav;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.NumberPicker;

import androidx.fragment.app.DialogFragment;

import com.android.billingclient.api.BillingClient;
import com.client.clockpunch.Activity.GetProActivity;
import com.client.clockpunch.Activity.ImportActivity;
import com.client.clockpunch.Activity.MainActivity;
import com.client.clockpunch.Activity.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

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
        DialogFragment picker = (DialogFragment) settings.get().getSupportFragmentManager()
                .findFragmentByTag("quick view num days dialog");
        ((NumberPicker) picker.getDialog().findViewById(R.id.numberValueNP)).setValue(9);
        picker.getDialog().findViewById(R.id.okNPB).performClick();
        idle();
        assertTrue(SharedPreferencesManager.getIsClockOutNotificationEnabledSetting());
        assertEquals(9, SharedPreferencesManager.getQuickViewNumberOfDaysSetting());
        settings.pause().stop().destroy();

        BillingClient.heldPurchases.clear();
        controller.pause().resume();
        idle();
        assertEquals(View.GONE, main.findViewById(R.id.proTitleTV).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.adsContainerFL).getVisibility());
        assertFalse(SharedPreferencesManager.getIsClockOutNotificationEnabledSetting());
        assertEquals(5, SharedPreferencesManager.getQuickViewNumberOfDaysSetting());
        assertEquals(GetProActivity.class.getName(), nav(main, R.id.nav_import).getComponent().getClassName());
    }
}
