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

import com.client.clockpunch.Activity.GetProActivity;
import com.client.clockpunch.Activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.google.android.material.navigation.NavigationView;

/** Get Pro screen: opened from the app, the billing stand-in answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class ProTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent nav(MainActivity main, int itemId) {
        NavigationView navView = main.findViewById(R.id.navView);
        main.onNavigationItemSelected(navView.getMenu().findItem(itemId));
        return shadowOf(main).getNextStartedActivity();
    }

    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(R.id.dialogTitleTV)).getText() + "|"
                + ((TextView) dialog.findViewById(R.id.dialogBodyTV)).getText();
    }

    @Test
    public void getProScreenOffersNoPriceAndPurchaseEndsInErrorDialog() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        Intent intent = nav(main, R.id.nav_get_pro);
        assertEquals(GetProActivity.class.getName(), intent.getComponent().getClassName());
        Activity getPro = Robolectric.buildActivity(GetProActivity.class, intent).setup().get();
        idle();

        assertEquals("", ((TextView) getPro.findViewById(R.id.proOneTimePriceTV)).getText().toString());
        assertEquals("", ((TextView) getPro.findViewById(R.id.proSubscriptionPriceTV)).getText().toString());
        getPro.findViewById(R.id.getProB).performClick();
        assertEquals(getPro.getString(R.string.pro_unavailable_error_title) + "|"
                + getPro.getString(R.string.one_unavailable_error_message), dialogText());

        getPro.findViewById(R.id.oneTimeOptionRL).performClick();
        getPro.findViewById(R.id.getProB).performClick();
        idle();
        assertEquals(getPro.getString(R.string.one_time_purchase_error_title) + "|"
                + getPro.getString(R.string.one_time_purchase_connection_error), dialogText());
        assertFalse(ProManager.isProActive());
        assertEquals(View.VISIBLE, main.findViewById(R.id.adsContainerFL).getVisibility());
    }
}
