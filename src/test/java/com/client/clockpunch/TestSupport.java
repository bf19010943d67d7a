/*
 * Test helpers that reset shared app state, grant a one-time Pro purchase, run queued main-thread
 * work, build local times and answer date pickers. resetStatics must run before a test touches
 * AppSettings, BillingClientLifecycle, the widget or FileProvider. holdProPurchase only counts if
 * it runs before the app queries its purchases.
 */
package com.client.clockpunch;

import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import androidx.core.content.FileProvider;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.client.clockpunch.Activity.ClockInOutWidget;

import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Map;

/**
 * Test helpers. Robolectric keeps static fields between tests, so each test resets the app's
 * cached singletons first.
 */
public final class TestSupport {
    private TestSupport() {
    }

    public static void resetStatics() throws Exception {
        setStatic(AppSettings.class, "mInstance", null);
        setStatic(BillingClientLifecycle.class, "INSTANCE", null);
        setStatic(BillingClientLifecycle.class, "subsPurchaseAcknowledgeProcessStarted", false);
        setStatic(BillingClientLifecycle.class, "inAppPurchaseAcknowledgeProcessStarted", false);
        setStatic(ClockInOutWidget.class, "selectedTag", null);
        setStatic(ClockInOutWidget.class, "currentTagIndex", -1);
        setStatic(ClockInOutWidget.class, "allTags", null);
        // The list is static, so a purchase held by one test would otherwise make the next test
        // Pro.
        BillingClient.heldPurchases.clear();
        // FileProvider caches its roots per authority; each test has its own files dir.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Makes the billing stand-in hold a purchased, acknowledged one-time Pro product. */
    public static void holdProPurchase() {
        // queryPurchasesAsync filters the held purchases by product type, so only INAPP queries
        // return this purchase.
        BillingClient.heldPurchases.add(new Purchase("clockpunch_one_time_pro", BillingClient.ProductType.INAPP,
                Purchase.PurchaseState.PURCHASED, true, "test-token"));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The month is 1-based here and shifted to Calendar's 0-based index. clear() zeroes seconds
     * and milliseconds, so the result is exactly that minute in the default time zone.
     */
    public static long millis(int year, int month, int day, int hour, int minute) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month - 1, day, hour, minute);
        return cal.getTimeInMillis();
    }

    /** Taps a date field and confirms the date picker with the given date. */
    public static void pickDate(View field, int year, int month, int day) {
        field.performClick();
        idle();
        // If the click opened no date picker, this fails with a cast error or null.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month - 1, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * The receiver is null because only static fields are set. setAccessible reaches private
     * fields, and a renamed field fails with NoSuchFieldException.
     */
    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
