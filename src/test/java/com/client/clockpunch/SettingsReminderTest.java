/*
 * Robolectric tests that drive MainActivity, SettingsActivity and DisplayPunchingsActivity through
 * real clicks, then check three things: the "PTSharedPrefs" preferences, the alarms recorded by
 * the shadow AlarmManager, and the notifications posted. Each test resets statics and builds
 * MainActivity, and pro-only cases first call TestSupport.holdProPurchase. Each test then reaches
 * Settings from the drawer, a shortcut or the toolbar toggle. Navigation always goes through
 * next(), which pops the intent the screen just started, and settings(), which builds the activity
 * from that intent. So a settings screen can only be built after a click has asked for it. Alarm
 * times are compared with the punch-in time read back from ClockPunchDataSource rather than with
 * the wall clock.
 */
package com.client.clockpunch;

import static com.client.clockpunch.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.client.clockpunch.Activity.DisplayPunchingsActivity;
import com.client.clockpunch.Activity.GetProActivity;
import com.client.clockpunch.Activity.MainActivity;
import com.client.clockpunch.Activity.SettingsActivity;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsReminderTest {
    /**
     * Milliseconds in a minute. Reminder times are checked as punch-in plus minutes times MINUTE,
     * so 480 * MINUTE is 28,800,000 ms, eight hours.
     */
    private static final long MINUTE = 60 * 1000L;
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
        // Preferences, alarms and the notification manager are all reached through this
        // application context, so they see what the activities wrote.
        ctx = RuntimeEnvironment.getApplication();
    }

    // ---- jobs ----

    @Test
    public void dateAndClockFormatsChosenInSettingsShowOnMainScreenAndInList() {
        ActivityController<MainActivity> mc = startMain();
        MainActivity main = mc.get();
        punch(main);
        // The open punch's in-time is read back so the expected label and alarm times follow the
        // punch actually saved.
        long in = ClockPunchDataSource.getLastPartialClockPunch().getPunchingInTime();
        SettingsActivity s = settingsFromDrawer(main).get();
        // Each switch writes a pattern string, and the next two lines check the exact patterns
        // stored.
        s.findViewById(R.id.useMDYDateFormatSW).performClick();
        s.findViewById(R.id.use12HourClockSW).performClick();
        assertEquals("MM/dd/yyyy", prefs().getString("DateFormatSetting", null));
        assertEquals("hh:mm a", prefs().getString("TimeFormatSetting", null));

        // Pausing and resuming makes MainActivity show the new settings, as when coming back from
        // Settings.
        mc.pause().resume();
        idle();
        // The last clock-in label now uses the 12-hour pattern; for example, 14:05 shows as "02:05
        // PM".
        assertEquals(new SimpleDateFormat("hh:mm a").format(in), text(main, R.id.lastClockInTV));
        main.findViewById(R.id.quickViewCIB).performClick();
        Intent quick = next(main);
        // The list is built from the intent the quick-view button started, so its period label
        // must match the extras read below.
        DisplayPunchingsActivity list = Robolectric.buildActivity(DisplayPunchingsActivity.class, quick).setup().get();
        SimpleDateFormat mdy = new SimpleDateFormat("MM/dd/yyyy");
        // The period label is the from-date and the to-date, each in MM/dd/yyyy, joined by " - ".
        assertEquals(mdy.format(quick.getLongExtra("FROM_DATE_MILLIS", 0)) + " - "
                + mdy.format(quick.getLongExtra("TO_DATE_MILLIS", 0)), text(list, R.id.periodTV));
    }

    @Test
    public void quickViewDaysPickedInSettingsAreUsedByQuickView() {
        TestSupport.holdProPurchase();
        ActivityController<MainActivity> mc = startMain();
        MainActivity main = mc.get();
        // This shortcut opens Settings directly, and settings() asserts that the started intent
        // targets SettingsActivity.
        main.findViewById(R.id.quickViewSettingsCAB).performClick();
        SettingsActivity s = settings(main).get();
        s.findViewById(R.id.quickViewNumOfDaysET).performClick();
        idle();
        // The dialog is found by fragment tag, so this string must match the tag the settings
        // screen shows it under.
        View dialog = dialogView(s, "quick view num days dialog");
        NumberPicker picker = dialog.findViewById(R.id.numberValueNP);
        // The day picker allows 1 to 30; the test then picks 12 and confirms with OK.
        assertEquals(1, picker.getMinValue());
        assertEquals(30, picker.getMaxValue());
        picker.setValue(12);
        dialog.findViewById(R.id.okNPB).performClick();
        idle();
        assertEquals(12, prefs().getInt("QuickViewNumOfDaysSetting", 0));
        // The field shows the stored value as plain text.
        assertEquals("12", text(s, R.id.quickViewNumOfDaysET));

        mc.pause().resume();
        idle();
        // The main screen's secondary title carries the chosen day count.
        assertEquals(ctx.getString(R.string.quick_view_secondary_title, 12), text(main, R.id.secondaryTitleCIBTV));
        main.findViewById(R.id.quickViewCIB).performClick();
        Intent quick = next(main);
        long span = quick.getLongExtra("TO_DATE_MILLIS", 0) - quick.getLongExtra("FROM_DATE_MILLIS", 0);
        // The span is divided by one day in ms and rounded, so it need not be an exact multiple;
        // 12 days is 1,036,800,000 ms, giving 12.
        assertEquals(12, Math.round(span / (24 * 60 * MINUTE * 1.0)));
    }

    @Test
    public void freeUserTapOnProSettingOpensGetProAndReminderStaysOff() {
        MainActivity main = startMain().get();
        // For a free user the toolbar toggle starts GetProActivity instead of switching anything.
        tapToggle(main);
        assertEquals(GetProActivity.class.getName(), next(main).getComponent().getClassName());
        SettingsActivity s = settingsFromDrawer(main).get();
        // Both pro settings are disabled; taps on their surrounding containers open GetProActivity
        // instead.
        assertFalse(s.findViewById(R.id.clockOutReminderSW).isEnabled());
        assertFalse(s.findViewById(R.id.quickViewNumOfDaysET).isEnabled());
        s.findViewById(R.id.clockOutReminderContainerRL).performClick();
        assertEquals(GetProActivity.class.getName(), next(s).getComponent().getClassName());
        s.findViewById(R.id.quickViewContainerRL).performClick();
        assertEquals(GetProActivity.class.getName(), next(s).getComponent().getClassName());

        // Even after a punch-in, the reminder stays off and no alarm is set.
        punch(main);
        assertFalse(prefs().getBoolean("IsClockOutNotificationEnabledSetting", false));
        assertTrue(alarms().isEmpty());
    }

    @Test
    public void reminderOnThenPunchInSetsAlarmWhoseBroadcastPostsNotificationAndPunchOutCancels() throws Exception {
        TestSupport.holdProPurchase();
        ActivityController<MainActivity> mc = startMain();
        MainActivity main = mc.get();
        SettingsActivity s = settingsFromDrawer(main).get();
        s.findViewById(R.id.clockOutReminderSW).performClick();
        assertTrue(prefs().getBoolean("IsClockOutNotificationEnabledSetting", false));
        // Turning the reminder on with no open punch stores the flag but schedules nothing yet.
        assertTrue(alarms().isEmpty());

        punch(main);
        long in = ClockPunchDataSource.getLastPartialClockPunch().getPunchingInTime();
        List<ScheduledAlarm> set = alarms();
        assertEquals(1, set.size());
        // The default timing puts the one alarm 480 minutes, eight hours, after the punch-in.
        assertEquals(in + 480 * MINUTE, set.get(0).triggerAtTime);

        NotificationManager nm = ctx.getSystemService(NotificationManager.class);
        // A bare broadcast to the publisher posts nothing under id 1, whereas sending the alarm's
        // own PendingIntent below does.
        ctx.sendBroadcast(new Intent(ctx, ScheduledNotificationPublisher.class));
        idle();
        assertNull(shadowOf(nm).getNotification(1));
        // Sending the stored operation fires the alarm as the system would at its trigger time.
        set.get(0).operation.send();
        idle();
        Notification n = shadowOf(nm).getNotification(1);
        assertNotNull(n);
        // The lock that wakes the device for the reminder turns the screen on.
        int lockFlags = ReflectionHelpers.getField(ShadowPowerManager.getLatestWakeLock(), "mFlags");
        assertTrue((lockFlags & PowerManager.ACQUIRE_CAUSES_WAKEUP) != 0);
        // Masking with 0xffff drops flag bits such as ACQUIRE_CAUSES_WAKEUP, leaving the lock
        // level, which must not be a partial lock.
        assertTrue((lockFlags & 0xffff) != PowerManager.PARTIAL_WAKE_LOCK);
        // Tapping the notification opens MainActivity.
        assertEquals(MainActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals("clock_out_reminder", n.getChannelId());
        // The channel must exist, not only be named on the notification.
        assertNotNull(nm.getNotificationChannel("clock_out_reminder"));
        assertEquals(ctx.getString(R.string.clock_out_reminder_notification_title),
                n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // The second punch clocks out, which cancels the reminder.
        punch(main);
        assertTrue(alarms().isEmpty());
    }

    @Test
    public void turningReminderOffInSettingsCancelsAlarm() {
        TestSupport.holdProPurchase();
        MainActivity main = startMain().get();
        punch(main);
        long in = ClockPunchDataSource.getLastPartialClockPunch().getPunchingInTime();
        SettingsActivity s = settingsFromDrawer(main).get();
        Switch sw = s.findViewById(R.id.clockOutReminderSW);
        sw.performClick();
        assertEquals(in + 480 * MINUTE, alarms().get(0).triggerAtTime);
        // Switching off cancels the pending alarm even though the punch is still open.
        sw.performClick();
        assertFalse(prefs().getBoolean("IsClockOutNotificationEnabledSetting", true));
        assertTrue(alarms().isEmpty());
    }

    @Test
    public void specificTimeMethodSchedulesAtChosenTimeOfDay() {
        TestSupport.holdProPurchase();
        MainActivity main = startMain().get();
        punch(main);
        SettingsActivity s = settingsFromDrawer(main).get();
        s.findViewById(R.id.clockOutReminderSW).performClick();
        s.findViewById(R.id.specificTimeRB).performClick();
        assertTrue(prefs().getBoolean("IsClockOutNotificationSpecificTimeSetting", false));
        // The time is stored as minutes of the day: 17 * 60 + 30 = 1050.
        pickTiming(s, 17, 30);
        assertEquals(17 * 60 + 30, prefs().getInt("ClockOutNotificationTimingSetting", 0));
        assertEquals("17:30", text(s, R.id.clockOutReminderTimingET));
        // Turning on the 12-hour clock reformats the timing field from "17:30" to "05:30 PM".
        s.findViewById(R.id.use12HourClockSW).performClick();
        assertEquals("05:30 PM", text(s, R.id.clockOutReminderTimingET));

        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, 17);
        at.set(Calendar.MINUTE, 30);
        // The expected trigger is today at 17:30, or tomorrow if that time has passed. Seconds are
        // left as now, so the comparisons below work at minute precision.
        if (!at.after(Calendar.getInstance())) at.add(Calendar.DATE, 1);
        List<ScheduledAlarm> set = alarms();
        assertEquals(1, set.size());
        assertEquals(at.getTimeInMillis() / MINUTE, set.get(0).triggerAtTime / MINUTE);
        punch(main);
        // Clocking out and back in sets the alarm again at the same time of day, because this mode
        // does not count from the punch-in.
        punch(main);
        assertEquals(at.getTimeInMillis() / MINUTE, alarms().get(0).triggerAtTime / MINUTE);
    }

    @Test
    public void timingBelowMinimumShowsErrorAndValidTimingReschedules() {
        TestSupport.holdProPurchase();
        MainActivity main = startMain().get();
        punch(main);
        long in = ClockPunchDataSource.getLastPartialClockPunch().getPunchingInTime();
        SettingsActivity s = settingsFromDrawer(main).get();
        s.findViewById(R.id.clockOutReminderSW).performClick();
        // 0 h 03 min is below the "00:05" minimum, so the dialog shows its error and the stored
        // timing stays at the 480 default.
        View dialog = pickTiming(s, 0, 3);
        TextView error = dialog.findViewById(R.id.errorTPTV);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(ctx.getString(R.string.clock_out_reminder_min_value_error, "00:05"), error.getText().toString());
        assertEquals(480, prefs().getInt("ClockOutNotificationTimingSetting", 480));

        ((TimePicker) dialog.findViewById(R.id.timePickerCTP)).setHour(1);
        // With the hour set to 1 and the minute still 3, the timing is 1 * 60 + 3 = 63 minutes; it
        // is accepted and the alarm moves to punch-in plus 63 minutes.
        dialog.findViewById(R.id.okTPB).performClick();
        idle();
        assertEquals(63, prefs().getInt("ClockOutNotificationTimingSetting", 0));
        assertEquals(in + 63 * MINUTE, alarms().get(0).triggerAtTime);
    }

    @Test
    public void bootCompletedSetsReminderAgainWhilePunchIsOpen() {
        TestSupport.holdProPurchase();
        MainActivity main = startMain().get();
        SettingsActivity s = settingsFromDrawer(main).get();
        s.findViewById(R.id.clockOutReminderSW).performClick();
        punch(main);
        long in = ClockPunchDataSource.getLastPartialClockPunch().getPunchingInTime();
        // After the simulated restart, the boot broadcast brings the alarm back at the same time
        // while a punch is open and the reminder is on.
        reboot();
        assertEquals(1, alarms().size());
        assertEquals(in + 480 * MINUTE, alarms().get(0).triggerAtTime);

        // Settings was already visited, so this tap turns the reminder off, and the next reboot
        // restores nothing.
        tapToggle(main);
        reboot();
        assertTrue(alarms().isEmpty());
        // The reminder goes back on, but the punch is then closed; with no open punch, a reboot
        // sets no alarm.
        tapToggle(main);
        punch(main);
        reboot();
        assertTrue(alarms().isEmpty());
    }

    @Test
    public void toolbarToggleOpensSettingsFirstThenTurnsReminderOnAndOff() {
        TestSupport.holdProPurchase();
        MainActivity main = startMain().get();
        punch(main);
        long in = ClockPunchDataSource.getLastPartialClockPunch().getPunchingInTime();
        tapToggle(main);
        // The first toggle tap only opens Settings, marked with ACT_ORIGIN 5; it does not turn the
        // reminder on or set an alarm.
        Intent first = next(main);
        assertEquals(SettingsActivity.class.getName(), first.getComponent().getClassName());
        assertEquals(5, first.getIntExtra("ACT_ORIGIN", 0));
        assertTrue(alarms().isEmpty());
        assertEquals(R.drawable.ic_reminder_notification_off, toggleIcon(main));

        tapToggle(main);
        assertTrue(prefs().getBoolean("IsClockOutNotificationEnabledSetting", false));
        assertEquals(in + 480 * MINUTE, alarms().get(0).triggerAtTime);
        // The second tap turns it on, and the toast shows the 480-minute timing as "08:00".
        assertEquals(ctx.getString(R.string.delta_clock_out_reminder_toast_text, "08:00"), text(main, R.id.toastMessageTV));
        assertEquals(R.drawable.ic_reminder_notification_on, toggleIcon(main));

        tapToggle(main);
        assertFalse(prefs().getBoolean("IsClockOutNotificationEnabledSetting", true));
        assertTrue(alarms().isEmpty());
        assertEquals(R.drawable.ic_reminder_notification_off, toggleIcon(main));
    }

    @Test
    public void blockedNotificationsShowWarningWithButtonToAppSettings() {
        TestSupport.holdProPurchase();
        MainActivity main = startMain().get();
        NotificationManager nm = ctx.getSystemService(NotificationManager.class);
        // With notifications blocked for the app, the settings screen shows a warning row and
        // disables the switch.
        shadowOf(nm).setNotificationsEnabled(false);
        ActivityController<SettingsActivity> sc = settingsFromDrawer(main);
        SettingsActivity s = sc.get();
        assertEquals(View.VISIBLE, s.findViewById(R.id.clockOutReminderPermissionErrorLL).getVisibility());
        assertFalse(s.findViewById(R.id.clockOutReminderSW).isEnabled());
        s.findViewById(R.id.openDeviceSettingsB).performClick();
        Intent open = next(s);
        // The button opens this package's app-details screen in system Settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, open.getAction());
        assertEquals("package:" + ctx.getPackageName(), open.getDataString());

        shadowOf(nm).setNotificationsEnabled(true);
        // The state is read again on resume, so a change made outside the app shows after pause
        // and resume.
        sc.pause().resume();
        assertEquals(View.GONE, s.findViewById(R.id.clockOutReminderPermissionErrorLL).getVisibility());
        assertTrue(s.findViewById(R.id.clockOutReminderSW).isEnabled());
        // A clock_out_reminder channel set to IMPORTANCE_NONE also counts as blocked once the
        // screen resumes.
        nm.getNotificationChannel("clock_out_reminder").setImportance(NotificationManager.IMPORTANCE_NONE);
        sc.pause().resume();
        assertEquals(View.VISIBLE, s.findViewById(R.id.clockOutReminderPermissionErrorLL).getVisibility());
    }

    // ---- helpers ----

    private ActivityController<MainActivity> startMain() {
        // setup() takes the activity through create, start and resume before the tests click
        // anything.
        ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return mc;
    }

    private static void punch(MainActivity main) {
        main.findViewById(R.id.clockInOutB).performClick();
        idle();
    }

    /** Next activity started by the screen, skipping the first-run onboarding. */
    private static Intent next(Activity from) {
        // Started intents are queued, so onboarding launches are skipped until another screen's
        // intent appears; the assertion fails if none was started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        while (intent != null && intent.getComponent() != null
                && intent.getComponent().getClassName().endsWith("OnboardingActivity")) {
            intent = shadowOf(from).getNextStartedActivity();
        }
        assertNotNull(intent);
        return intent;
    }

    private static MenuItem toggleItem(MainActivity main) {
        return ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_reminder_notification_toggle);
    }

    private static void tapToggle(MainActivity main) {
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_reminder_notification_toggle, 0);
        idle();
    }

    private static int toggleIcon(MainActivity main) {
        // The resource id the icon was created from tells the on drawable from the off one.
        return shadowOf(toggleItem(main).getIcon()).getCreatedFromResId();
    }

    private static ActivityController<SettingsActivity> settings(Activity from) {
        Intent intent = next(from);
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        // The activity is built from the started intent so extras such as ACT_ORIGIN reach it.
        ActivityController<SettingsActivity> sc = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        idle();
        return sc;
    }

    private static ActivityController<SettingsActivity> settingsFromDrawer(MainActivity main) {
        NavigationView nav = main.findViewById(R.id.navView);
        // Selecting the drawer item only queues a start request, which settings() then consumes.
        nav.getMenu().performIdentifierAction(R.id.nav_settings, 0);
        return settings(main);
    }

    private static View dialogView(SettingsActivity s, String tag) {
        // This cast fails if no fragment has this tag, and requireView() throws if the dialog has
        // no view.
        return ((DialogFragment) s.getSupportFragmentManager().findFragmentByTag(tag)).requireView();
    }

    /**
     * Opens the timing dialog, sets the time, presses OK and returns the dialog view so callers
     * can still check its error text.
     */
    private static View pickTiming(SettingsActivity s, int hours, int minutes) {
        s.findViewById(R.id.clockOutReminderTimingET).performClick();
        idle();
        View dialog = dialogView(s, "clock out reminder timing dialog");
        TimePicker picker = dialog.findViewById(R.id.timePickerCTP);
        picker.setHour(hours);
        picker.setMinute(minutes);
        dialog.findViewById(R.id.okTPB).performClick();
        idle();
        return dialog;
    }

    /** A restart drops every alarm; then the system sends BOOT_COMPLETED. */
    private void reboot() {
        AlarmManager am = ctx.getSystemService(AlarmManager.class);
        // Cancelling every recorded alarm mimics a restart losing them, before the boot broadcast
        // is sent.
        for (ScheduledAlarm alarm : alarms()) am.cancel(alarm.operation);
        ctx.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
    }

    private List<ScheduledAlarm> alarms() {
        // Robolectric's record of the alarms currently set; a cancel removes the matching entry.
        return shadowOf(ctx.getSystemService(AlarmManager.class)).getScheduledAlarms();
    }

    private SharedPreferences prefs() {
        // The same preferences file the app writes its settings to.
        return ctx.getSharedPreferences("PTSharedPrefs", Context.MODE_PRIVATE);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
