/*
 * Exercises MainActivity's clock-in/out button, tag spinner and add-tag dialog, quick-view
 * shortcut, break button and reminder menu item. Each test checks the views as well as what was
 * stored through the data sources and SharedPreferencesManager. The static helpers launch, idle
 * and next are also used by MainScreenDrawerTest: launch starts the activity as the launcher would
 * and drains the looper, and next pops the oldest intent the activity started. Elapsed time is
 * produced with raw SQL that moves stored times back on clock_punches and breaks, not by waiting,
 * so durations of minutes can be asserted at once.
 */
package com.client.clockpunch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.client.clockpunch.Activity.DisplayPunchingsActivity;
import com.client.clockpunch.Activity.GetProActivity;
import com.client.clockpunch.Activity.MainActivity;
import com.client.clockpunch.Activity.SettingsActivity;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Main screen: punching, tags, quick view, breaks and the reminder toggle. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
    }

    static MainActivity launch() {
        // Uses a MAIN/LAUNCHER intent limited to the app's package, as a home-screen start would
        // send. setup() runs create, start and resume, and idle() then runs the work those posted.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        // Runs only the main-looper tasks that are due now; tests that need the timer to tick
        // sleep first, then idle.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent next(Activity activity) {
        // Each call removes one intent from the queue and returns null once it is empty.
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Opens the database before saving and returns the stored tag, whose id tests then compare
     * against.
     */
    private static Tag saveTag(String name, PTUtils.BreakMethod method) {
        PTApplication.getDB();
        Tag tag = new Tag();
        tag.setName(name);
        tag.setColor(PTUtils.TagColor.BLUE);
        tag.setBreakMethod(method);
        return TagDataSource.saveTag(tag);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Moves only the open punch (no out time) earlier by the given minutes; for example, 90
     * subtracts 5,400,000 ms from punching_in_time.
     */
    private static void shiftOpenPunchBack(long minutes) {
        PTApplication.getDB().execSQL("UPDATE clock_punches SET punching_in_time = punching_in_time - ?"
                + " WHERE punching_out_time IS NULL", new Object[]{minutes * 60000});
    }

    @Test
    public void punchInAndOutStoresPunchesAndResetsScreen() throws Exception {
        MainActivity activity = launch();
        click(activity, R.id.clockInOutB);

        // The first tap stores an open punch under tag 1, the tag selected on a fresh start, and
        // links it to a month summary.
        ClockPunch open = ClockPunchDataSource.getLastPartialClockPunch();
        assertNotNull(open);
        assertEquals(Long.valueOf(1), open.getTagId());
        MonthSummary month = MonthSummaryDataSource.getMonthSummaryById(open.getMonthSummaryId());
        assertNotNull(month);
        assertEquals(activity.getString(R.string.clock_out), text(activity, R.id.clockInOutB));
        assertEquals(ClockTimeUtils.convertMillisToTimeString(open.getPunchingInTime()), text(activity, R.id.lastClockInTV));
        // Sleeping lets real time pass, so the timer text has moved away from its default by the
        // time the looper runs.
        Thread.sleep(100);
        idle();
        assertNotEquals(activity.getString(R.string.default_timer_value), text(activity, R.id.timerTV));

        shiftOpenPunchBack(90);
        click(activity, R.id.clockInOutB);
        ClockPunch closed = ClockPunchDataSource.getClockPunchById(open.getId());
        assertNotNull(closed.getPunchingOutTime());
        // Allows 91 as well as 90, since real seconds pass between moving the punch back and the
        // second tap.
        assertTrue(closed.getTotalDayMinutes() == 90 || closed.getTotalDayMinutes() == 91);
        assertEquals(activity.getString(R.string.clock_in), text(activity, R.id.clockInOutB));
        assertEquals(activity.getString(R.string.default_timer_value), text(activity, R.id.timerTV));
        assertNull(ClockPunchDataSource.getLastPartialClockPunch());

        // A second, nearly instant punch raises the shift count to 2 and, as asserted below,
        // leaves the month minutes equal to the first punch's.
        click(activity, R.id.clockInOutB);
        click(activity, R.id.clockInOutB);
        assertEquals(2, ClockPunchDataSource.getAllClockPunches().size());
        month = MonthSummaryDataSource.getMonthSummaryById(open.getMonthSummaryId());
        assertEquals(2, month.getTotalMonthShifts());
        assertEquals(closed.getTotalDayMinutes().longValue(), month.getTotalMonthMinutes());
    }

    @Test
    public void openPunchIsShownAgainAfterRestart() throws Exception {
        click(launch(), R.id.clockInOutB);
        MainActivity again = launch();
        assertEquals(again.getString(R.string.clock_out), text(again, R.id.clockInOutB));
        // After a restart with a punch still open, the spinner stays disabled so the tag cannot
        // change.
        assertFalse(((TagSpinner) again.findViewById(R.id.chooseTagASP)).isEnabled());
    }

    @Test
    public void chosenTagIsKeptAndLockedWhileClockedIn() throws Exception {
        Tag work = saveTag("Work", PTUtils.BreakMethod.MANUAL);
        MainActivity activity = launch();
        TagSpinner spinner = activity.findViewById(R.id.chooseTagASP);
        int position = -1;
        // Finds the new tag by id instead of assuming its position in the spinner.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (((Tag) spinner.getItemAtPosition(i)).getId() == work.getId()) position = i;
        }
        spinner.setSelection(position);
        idle();
        assertEquals(Long.valueOf(work.getId()), SharedPreferencesManager.getCurrentTagId());

        click(activity, R.id.clockInOutB);
        assertEquals(Long.valueOf(work.getId()), ClockPunchDataSource.getLastPartialClockPunch().getTagId());
        // Tapping the locked spinner shows an explanation dialog instead of the list.
        spinner.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.change_tag_not_allowed_dialog_text),
                ((TextView) dialog.findViewById(R.id.dialogBodyTV)).getText().toString());
    }

    @Test
    public void storedTagThatIsGoneFallsBackToLowestId() throws Exception {
        PTApplication.getDB();
        // Id 42 names no tag, so the launch falls back to tag 1 and stores that id.
        SharedPreferencesManager.saveCurrentTagId(42);
        MainActivity activity = launch();
        assertEquals(Long.valueOf(1), SharedPreferencesManager.getCurrentTagId());
        assertEquals(1, ((Tag) ((TagSpinner) activity.findViewById(R.id.chooseTagASP)).getSelectedItem()).getId());
    }

    @Test
    public void closedScreenStopsItsRunningTimer() throws Exception {
        // The activity is destroyed while clocked in; the timer text read after destroy must be
        // unchanged 1.5 seconds later.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        click(screen.get(), R.id.clockInOutB);
        screen.pause().stop().destroy();
        String shown = text(screen.get(), R.id.timerTV);
        Thread.sleep(1500);
        idle();

        assertEquals(shown, text(screen.get(), R.id.timerTV));
    }

    @Test
    public void freeUserWithAutomaticBreakTagGetsProRequiredDialog() throws Exception {
        Tag auto = saveTag("Auto", PTUtils.BreakMethod.AUTOMATIC);
        SharedPreferencesManager.saveCurrentTagId(auto.getId());
        MainActivity activity = launch();
        click(activity, R.id.clockInOutB);

        // For a free user, a tag with the automatic break method blocks the punch: nothing is
        // stored and the pro-required dialog opens.
        assertNull(ClockPunchDataSource.getLastPartialClockPunch());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.pro_required_message),
                ((TextView) dialog.findViewById(R.id.dialogBodyTV)).getText().toString());
        dialog.findViewById(R.id.dialogPositiveB).performClick();
        assertEquals(GetProActivity.class.getName(), next(activity).getComponent().getClassName());
    }

    /**
     * Opens the add-tag dialog, types the name and taps add. It returns the dialog so the caller
     * can read its error or dismiss it.
     */
    private static Dialog typeTagName(MainActivity activity, String name) {
        click(activity, R.id.addTagCAB);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText field = dialog.findViewById(R.id.textBoxCETET);
        field.setText(name);
        dialog.findViewById(R.id.addTagB).performClick();
        idle();
        return dialog;
    }

    @Test
    public void addTagWithValidNameAddsAndSelectsIt() throws Exception {
        MainActivity activity = launch();
        typeTagName(activity, "Night shift");
        TagSpinner spinner = activity.findViewById(R.id.chooseTagASP);
        // Two entries: the default tag plus the new one, which also becomes the selection.
        assertEquals(2, spinner.getCount());
        Tag added = (Tag) spinner.getSelectedItem();
        assertEquals("Night shift", added.getName());
        assertEquals(Long.valueOf(added.getId()), SharedPreferencesManager.getCurrentTagId());
    }

    @Test
    public void addTagWhileClockedInKeepsTheRunningTag() throws Exception {
        MainActivity activity = launch();
        click(activity, R.id.clockInOutB);
        typeTagName(activity, "Later");
        TagSpinner spinner = activity.findViewById(R.id.chooseTagASP);
        assertEquals("Later", ((Tag) spinner.getItemAtPosition(1)).getName());
        // While clocked in, the new tag is added at position 1, but both the selection and the
        // stored id stay on tag 1.
        assertEquals(1, ((Tag) spinner.getSelectedItem()).getId());
        assertEquals(Long.valueOf(1), SharedPreferencesManager.getCurrentTagId());
    }

    @Test
    public void addTagRejectsBadNamesWithTheirErrors() throws Exception {
        MainActivity activity = launch();
        String existing = activity.getString(R.string.no_tag_title);
        // Each pair is an input and the string resource name of its error: blank, a hyphenated
        // name, the default tag's own title, and 21 letters for the length check.
        String[][] cases = {{"  ", "tag_name_empty"}, {"Work-1", "add_tag_not_valid_error"},
                {existing, "add_tag_exist_error"}, {"abcdefghijklmnopqrstu", "add_tag_len_error"}};
        for (String[] c : cases) {
            Dialog dialog = typeTagName(activity, c[0]);
            TextInputLayout wrapper = dialog.findViewById(R.id.wrapperCETTIL);
            // Resolving the error by name keeps the table plain; the assert message c[0] shows
            // which input failed.
            int id = activity.getResources().getIdentifier(c[1], "string", activity.getPackageName());
            assertEquals(c[0], activity.getString(id), String.valueOf(wrapper.getError()));
            assertTrue(dialog.isShowing());
            dialog.dismiss();
        }
        // None of the rejected names was saved, so only the default tag remains.
        assertEquals(1, TagDataSource.getAllTags(false, false).size());
    }

    @Test
    public void quickViewListsLastDaysPunchesAndOpensItsSettings() throws Exception {
        MainActivity activity = launch();
        // Four taps store two closed punches, with ids 1 and 2.
        for (int i = 0; i < 4; i++) click(activity, R.id.clockInOutB);
        // Moves punch 1 six days back, outside the quick-view range, so only punch 2 should be
        // listed.
        PTApplication.getDB().execSQL("UPDATE clock_punches SET punching_in_time = punching_in_time - ?,"
                + " punching_out_time = punching_out_time - ? WHERE _id = 1", new Object[]{6 * 86400000L, 6 * 86400000L});
        click(activity, R.id.quickViewCIB);
        Intent intent = next(activity);
        assertEquals(DisplayPunchingsActivity.class.getName(), intent.getComponent().getClassName());
        // The default tag is passed as -1, while any other tag is passed by its id, as the next
        // test checks.
        assertEquals(-1, intent.getLongExtra("TAG_ID", 0));
        // The extra 1000 ms lets a range that ends up to a second short of a day boundary count as
        // the full day; 5 is the number of days the quick view covers by default.
        long days = (intent.getLongExtra("TO_DATE_MILLIS", 0) + 1000 - intent.getLongExtra("FROM_DATE_MILLIS", 0)) / 86400000L;
        assertEquals(5, days);
        Activity list = Robolectric.buildActivity(DisplayPunchingsActivity.class, intent).setup().get();
        idle();
        assertEquals(1, ((ListView) list.findViewById(R.id.punchingsList)).getAdapter().getCount());

        click(activity, R.id.quickViewSettingsCAB);
        intent = next(activity);
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        // ACT_ORIGIN 4 tells the settings screen it was opened from the quick-view shortcut.
        assertEquals(4, intent.getIntExtra("ACT_ORIGIN", 0));
    }

    @Test
    public void quickViewPassesOtherTagsById() throws Exception {
        Tag work = saveTag("Work", PTUtils.BreakMethod.MANUAL);
        SharedPreferencesManager.saveCurrentTagId(work.getId());
        MainActivity activity = launch();
        click(activity, R.id.quickViewCIB);
        assertEquals(work.getId(), next(activity).getLongExtra("TAG_ID", 0));
    }

    @Test
    public void freeUserBreakAndReminderTapsOpenGetPro() throws Exception {
        MainActivity activity = launch();
        click(activity, R.id.clockInOutB);
        // The break button shows only while clocked in; for a free user, tapping it leads to
        // GetProActivity and no break starts.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.breakStartEndBtnLL).getVisibility());
        click(activity, R.id.breakStartEndBtnLL);
        assertEquals(GetProActivity.class.getName(), next(activity).getComponent().getClassName());
        assertFalse(SharedPreferencesManager.getIsOnBreak());

        // The reminder toggle is also pro-only, so the setting stays off.
        shadowOf(activity).clickMenuItem(R.id.menu_reminder_notification_toggle);
        assertEquals(GetProActivity.class.getName(), next(activity).getComponent().getClassName());
        assertFalse(SharedPreferencesManager.getIsClockOutNotificationEnabledSetting());
    }

    @Test
    public void proBreakIsStoredAndLeftOutOfTheTimer() throws Exception {
        TestSupport.holdProPurchase();
        click(launch(), R.id.clockInOutB);
        shiftOpenPunchBack(30);
        // Relaunching after the in-time is moved back makes the new screen's timer start from the
        // earlier time.
        MainActivity activity = launch();
        click(activity, R.id.breakStartEndBtnLL);
        assertTrue(SharedPreferencesManager.getIsOnBreak());
        assertEquals(activity.getString(R.string.resume_title), text(activity, R.id.breakBtnTitleTV));
        long frozen = seconds(text(activity, R.id.timerTV));
        // 1800 seconds is the 30 minutes the punch was moved back; the timer stands still during
        // the break.
        assertTrue(frozen >= 1800);

        // The break began ten minutes earlier than the tap, so resuming shows ten minutes less.
        PTApplication.getDB().execSQL("UPDATE breaks SET start_time = start_time - 600000");
        click(activity, R.id.breakStartEndBtnLL);
        ClockPunch open = ClockPunchDataSource.getLastPartialClockPunch();
        List<Break> breaks = BreakDataSource.getBreaksByClockPunchId(open.getId());
        assertEquals(1, breaks.size());
        assertNotNull(breaks.get(0).getEndTime());
        Thread.sleep(100);
        idle();
        long shown = seconds(text(activity, R.id.timerTV));
        // Five seconds of slack covers the real time spent between the steps.
        assertTrue(shown + " vs " + frozen, Math.abs(shown - (frozen - 600)) <= 5);
    }

    /**
     * Parses "H:MM:SS" into seconds; for example, "0:31:05" gives 0 + 1860 + 5 = 1865.
     */
    private static long seconds(String hms) {
        String[] p = hms.split(":");
        return Long.parseLong(p[0]) * 3600 + Long.parseLong(p[1]) * 60 + Long.parseLong(p[2]);
    }

    @Test
    public void punchOutDuringBreakEndsTheBreakAtPunchOut() throws Exception {
        TestSupport.holdProPurchase();
        MainActivity activity = launch();
        click(activity, R.id.clockInOutB);
        click(activity, R.id.breakStartEndBtnLL);
        // Clocking out while on a break must close the break as well.
        click(activity, R.id.clockInOutB);

        assertFalse(SharedPreferencesManager.getIsOnBreak());
        ClockPunch punch = ClockPunchDataSource.getAllClockPunches().get(0);
        Break br = BreakDataSource.getBreaksByClockPunchId(punch.getId()).get(0);
        assertNotNull(br.getEndTime());
        // The break ends at the punch-out time, which is stored with its seconds and milliseconds
        // set to zero.
        assertEquals(ClockTimeUtils.zeroSecondsAndMillis(br.getEndTime()), punch.getPunchingOutTime().longValue());
    }
}
