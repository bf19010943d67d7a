/*
 * Robolectric tests for recording, listing, editing and deleting shifts and absences. They drive
 * the drawer, ChoosePeriodActivity, DisplayPunchingsActivity and EditSinglePunchingActivity, and
 * check both the views and the rows of clock_punches, breaks and months_summary through raw SQL.
 * Data is usually seeded through ActionManager, TagDataSource and BreakDataSource before a screen
 * opens. Each screen switch goes through next, which takes the intent the previous activity
 * started and builds the target from it. Statics are reset before each test, and idle follows each
 * UI action so posted work and dialogs exist before assertions.
 */
package com.client.clockpunch;

import static com.client.clockpunch.TestSupport.idle;
import static com.client.clockpunch.TestSupport.millis;
import static com.client.clockpunch.TestSupport.pickDate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.client.clockpunch.Activity.ChoosePeriodActivity;
import com.client.clockpunch.Activity.DisplayPunchingsActivity;
import com.client.clockpunch.Activity.EditSinglePunchingActivity;
import com.client.clockpunch.Activity.GetProActivity;
import com.client.clockpunch.Activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PunchRecordsTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
    }

    // ---------- helpers ----------

    /** Starts the app's main screen (the launcher activity). */
    private static MainActivity main() {
        // The empty loop takes every intent started during launch off the queue. This way a later
        // next sees only the intent the test causes.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        while (shadowOf(main).getNextStartedActivity() != null) { } // onboarding
        return main;
    }

    /** Starts the activity the given one asked to start last, as the system would. */
    private static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails at once when nothing was started or the wrong screen was requested, rather than
        // building an unrelated activity.
        assertNotNull(intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // visible() attaches the window, so dialogs shown from this activity and the decor-view
        // lookups in the tests work.
        T started = Robolectric.buildActivity(expected, intent).setup().visible().get();
        idle();
        return started;
    }

    private static void drawer(MainActivity main, int itemId) {
        // A RoboMenuItem carrying only the id is enough, because the listener branches on the item
        // id.
        main.onNavigationItemSelected(new RoboMenuItem(itemId));
    }

    private static void pickTime(View field, int hour, int minute) {
        field.performClick();
        idle();
        // The field is expected to open a TimePickerDialog; any other dialog makes this cast
        // throw.
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        // updateTime alone does not deliver the value. Pressing the positive button hands the
        // picked time to the screen's listener.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void pressDialog(int buttonId) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Checking isShowing stops the test from pressing a dialog left over from an earlier step.
        assertTrue(dialog.isShowing());
        dialog.findViewById(buttonId).performClick();
        idle();
    }

    /** Stores a closed shift the way the app's add path does. */
    private static long shift(long in, long out, long tagId, String remark) {
        ClockPunch cp = new ClockPunch();
        cp.setPunchingInTime(in);
        cp.setPunchingOutTime(out);
        // Integer division drops seconds. For example, 08:00 to 17:00 is 32,400,000 ms, and
        // dividing by 60000 gives 540.
        cp.setTotalDayMinutes((out - in) / 60000);
        cp.setTagId(tagId);
        cp.setRemark(remark);
        // The returned id is what tests use as a break's clockPunchId.
        return ActionManager.addNewClockPunch(cp);
    }

    private static String query(String sql, String... args) {
        // The query runs straight on the app's database, so assertions see stored values and not
        // what the screens show.
        Cursor c = PTApplication.getDB().rawQuery(sql, args);
        try {
            StringBuilder sb = new StringBuilder();
            while (c.moveToNext()) {
                // Values are joined with "," and each row ends with ";". A March row gives
                // "3,2024,540,1;" and no rows give "". A null column is written as the text null
                // by StringBuilder.
                for (int i = 0; i < c.getColumnCount(); i++) sb.append(i == 0 ? "" : ",").append(c.getString(i));
                sb.append(";");
            }
            return sb.toString();
        } finally {
            // The cursor is closed even when reading a column throws.
            c.close();
        }
    }

    /** The list for a month and all tags, as ChoosePeriodActivity sends it. */
    private static ActivityController<DisplayPunchingsActivity> listByMonth(int month, int year) {
        // MONTH is 1-based, shown for example as "3/2024". TAG_ID -1 means all tags. The
        // controller is returned so tests can pause and resume the list to make it reload.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DisplayPunchingsActivity.class)
                .putExtra("ACTION_MODE", 1).putExtra("MONTH", month).putExtra("YEAR", year).putExtra("TAG_ID", -1L);
        ActivityController<DisplayPunchingsActivity> list = Robolectric.buildActivity(DisplayPunchingsActivity.class, intent).setup().visible();
        idle();
        return list;
    }

    private static int rows(Activity list) {
        ListView lv = list.findViewById(R.id.punchingsList);
        // An empty period may leave the adapter unset, which counts as zero rows.
        return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount();
    }

    private static EditSinglePunchingActivity openRow(DisplayPunchingsActivity list, int position) {
        ListView lv = list.findViewById(R.id.punchingsList);
        // The click passes the adapter's own item id, which is what the list's item listener
        // receives.
        lv.performItemClick(row(list, position), position, lv.getAdapter().getItemId(position));
        return next(list, EditSinglePunchingActivity.class);
    }

    /** Long-presses a list row and picks an item of the context menu that opens. */
    private static void contextMenu(DisplayPunchingsActivity list, int itemIndex, int position) {
        ListView lv = list.findViewById(R.id.punchingsList);
        // getChildAt takes an on-screen index, so this matches the data position only while the
        // list is unscrolled. In these tests, menu item 0 opens the editor and item 1 asks to
        // delete.
        lv.showContextMenuForChild(lv.getChildAt(position));
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, itemIndex, 0);
        idle();
    }

    private static List<EditText> editTexts(View view, List<EditText> found) {
        if (view instanceof EditText) found.add((EditText) view);
        if (view instanceof ViewGroup) {
            // Depth-first in layout order. editWithProSavesManualBreak relies on the order
            // in-date, in-time, out-date, out-time.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) editTexts(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    private static Tag tag(String name) {
        Tag tag = new Tag();
        tag.setName(name);
        // The saved tag is returned with its id, which later shifts are filed under.
        return TagDataSource.saveTag(tag);
    }

    private static View row(Activity list, int position) {
        ListView lv = list.findViewById(R.id.punchingsList);
        // Builds a fresh row with no convertView, so it reflects the adapter's data even when the
        // row is not laid out.
        return lv.getAdapter().getView(position, null, lv);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    // ---------- jobs ----------

    @Test
    public void addShiftFromDrawerStoresPunchAndMonthSummary() {
        MainActivity main = main();
        drawer(main, R.id.nav_add_shift);
        EditSinglePunchingActivity edit = next(main, EditSinglePunchingActivity.class);

        pickDate(edit.findViewById(R.id.editPunchingInDateET), 2024, 3, 4);
        pickTime(edit.findViewById(R.id.editPunchingInTimeET), 8, 0);
        pickDate(edit.findViewById(R.id.editPunchingOutDateET), 2024, 3, 4);
        pickTime(edit.findViewById(R.id.editPunchingOutTimeET), 17, 0);
        edit.findViewById(R.id.saveSinglePunchingB).performClick();
        idle();
        // Saving asks for confirmation; nothing is stored until the positive button is pressed.
        pressDialog(R.id.dialogPositiveB);

        assertTrue(edit.isFinishing());
        // 08:00 to 17:00 gives 540 minutes, and absence_reason_id 0 marks a plain shift. The month
        // summary gains one shift of 540 minutes.
        assertEquals(millis(2024, 3, 4, 8, 0) + "," + millis(2024, 3, 4, 17, 0) + ",540,0;",
                query("select punching_in_time, punching_out_time, totatl_shift_minutes, absence_reason_id from clock_punches"));
        assertEquals("3,2024,540,1;", query("select month, year, total_month_minutes, total_month_shifts from months_summary"));
    }

    @Test
    public void addShiftFromListMenuRefusesToBeforeFrom() {
        DisplayPunchingsActivity list = listByMonth(3, 2024).get();
        shadowOf(list).clickMenuItem(R.id.menu_add_shift_manually);
        EditSinglePunchingActivity edit = next(list, EditSinglePunchingActivity.class);

        pickDate(edit.findViewById(R.id.editPunchingInDateET), 2024, 3, 4);
        pickTime(edit.findViewById(R.id.editPunchingInTimeET), 8, 0);
        pickDate(edit.findViewById(R.id.editPunchingOutDateET), 2024, 3, 4);
        pickTime(edit.findViewById(R.id.editPunchingOutTimeET), 7, 0);
        edit.findViewById(R.id.saveSinglePunchingB).performClick();
        idle();

        // An out time before the in time keeps the editor open, colours the out-time field with
        // the error colour and stores nothing.
        assertFalse(edit.isFinishing());
        assertEquals(PTUtils.ERROR_COLOR, ((EditText) edit.findViewById(R.id.editPunchingOutTimeET)).getCurrentTextColor());
        assertEquals("0;", query("select count(*) from clock_punches"));
    }

    @Test
    public void choosePeriodByMonthFromDrawerOpensThatMonthsList() {
        // The April shift must not appear in the March list chosen below.
        shift(millis(2024, 3, 5, 8, 0), millis(2024, 3, 5, 12, 0), 1, null);
        shift(millis(2024, 4, 1, 8, 0), millis(2024, 4, 1, 12, 0), 1, null);
        MainActivity main = main();
        drawer(main, R.id.nav_view_punches);
        ChoosePeriodActivity choose = next(main, ChoosePeriodActivity.class);

        ((Spinner) choose.findViewById(R.id.chooseMonthSP)).setSelection(2);
        ((Spinner) choose.findViewById(R.id.chooseYearSP)).setSelection(23);
        choose.findViewById(R.id.okB).performClick();
        DisplayPunchingsActivity list = next(choose, DisplayPunchingsActivity.class);

        assertEquals("3/2024", text(list.getWindow().getDecorView(), R.id.periodTV));
        assertEquals(1, rows(list));
        assertEquals(ClockTimeUtils.convertMillisToDateString(millis(2024, 3, 5, 8, 0)), text(row(list, 0), R.id.punchingInDateTV));
    }

    @Test
    public void choosePeriodByDatesForOneTag() {
        long work = tag("Work").getId();
        shift(millis(2024, 3, 1, 6, 0), millis(2024, 3, 1, 10, 0), work, "first day");
        // This shift starts on 10 March and ends on the 11th. It is still listed, so the date
        // range is matched on the start time.
        shift(millis(2024, 3, 10, 23, 0), millis(2024, 3, 11, 1, 0), work, "last day");
        shift(millis(2024, 3, 5, 8, 0), millis(2024, 3, 5, 12, 0), 1, "other tag");
        // The shift under tag 1 and the one on 11 March must both be left out. That leaves the two
        // Work shifts from 1 and 10 March, in start order.
        shift(millis(2024, 3, 11, 8, 0), millis(2024, 3, 11, 12, 0), work, "after");
        MainActivity main = main();
        drawer(main, R.id.nav_view_punches);
        ChoosePeriodActivity choose = next(main, ChoosePeriodActivity.class);

        choose.findViewById(R.id.byDatesCPPT).performClick();
        ((Spinner) choose.findViewById(R.id.chooseTagCSP)).setSelection(1);
        pickDate(choose.findViewById(R.id.fromDateET), 2024, 3, 1);
        pickDate(choose.findViewById(R.id.toDateET), 2024, 3, 10);
        choose.findViewById(R.id.okB).performClick();
        DisplayPunchingsActivity list = next(choose, DisplayPunchingsActivity.class);

        assertEquals("Work", text(list.getWindow().getDecorView(), R.id.periodTagTV));
        assertEquals(2, rows(list));
        assertEquals("first day", text(row(list, 0), R.id.remarkTV));
        assertEquals("last day", text(row(list, 1), R.id.remarkTV));
    }

    @Test
    public void quickViewListsPunchesWithActiveMarkAndTotals() {
        Tag work = tag("Work");
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // Calendar months are zero-based, while millis takes 1-based months, hence the +1.
        long in = millis(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH) + 1, yesterday.get(Calendar.DAY_OF_MONTH), 8, 0);
        long id = shift(in, in + 540 * 60000, work.getId(), "site A");
        Break lunch = new Break();
        lunch.setClockPunchId(id);
        lunch.setStartTime(in + 240 * 60000);
        lunch.setEndTime(in + 270 * 60000);
        lunch.setTotalTimeMinutes(30L);
        BreakDataSource.saveNewBreak(lunch);
        // Leaves an open punch, so the quick view gets a second, active row.
        ActionManager.punchIn(work);
        MainActivity main = main();
        main.findViewById(R.id.quickViewCIB).performClick();
        DisplayPunchingsActivity list = next(main, DisplayPunchingsActivity.class);

        assertEquals(2, rows(list));
        View done = row(list, 0);
        assertEquals(ClockTimeUtils.convertMillisToDateString(in), text(done, R.id.punchingInDateTV));
        assertEquals(ClockTimeUtils.convertMillisToTimeString(in), text(done, R.id.punchingInTimeTV));
        assertEquals(ClockTimeUtils.convertMillisToTimeString(in + 540 * 60000), text(done, R.id.punchingOutTimeTV));
        assertEquals("Work", text(done, R.id.tagNameTV));
        assertEquals("site A", text(done, R.id.remarkTV));
        // The 30-minute break shows in its own column, while the shift total stays 540. The list
        // total is 540 too, so the open punch adds nothing.
        assertEquals(ClockTimeUtils.convertMinutesToHoursDisplayText(30), text(done, R.id.totalBreaksTimeTV));
        assertEquals(ClockTimeUtils.convertMinutesToHoursDisplayText(540), text(done, R.id.totatlShiftTimeTV));
        assertEquals(View.GONE, done.findViewById(R.id.activeTV).getVisibility());
        View open = row(list, 1);
        assertEquals(View.VISIBLE, open.findViewById(R.id.activeTV).getVisibility());
        assertEquals(list.getString(R.string.dash), text(open, R.id.punchingOutTimeTV));
        assertEquals(ClockTimeUtils.convertMinutesToHoursDisplayText(540), text(list.getWindow().getDecorView(), R.id.totalTimeTV));
    }

    @Test
    public void openPunchWithoutTagIsListedWithoutTagName() {
        // The widget punches in with no tag when its stored tag is gone.
        ActionManager.punchIn(null);
        Calendar now = Calendar.getInstance();
        // punchIn stamps the current time, so the list is opened for the current month.
        DisplayPunchingsActivity list = listByMonth(now.get(Calendar.MONTH) + 1, now.get(Calendar.YEAR)).get();

        assertEquals(1, rows(list));
        View open = row(list, 0);
        assertEquals(View.VISIBLE, open.findViewById(R.id.activeTV).getVisibility());
        assertEquals("", text(open, R.id.tagNameTV));
    }

    @Test
    public void listRefreshOnReturnShowsPunchOfTagCreatedMeanwhile() {
        shift(millis(2024, 3, 4, 8, 0), millis(2024, 3, 4, 17, 0), 1, null);
        ActivityController<DisplayPunchingsActivity> list = listByMonth(3, 2024);
        list.pause();
        // The new tag is created while the list is paused. On resume the list must reload both
        // punches and the tag names: 540 + 240 gives a total of 780 minutes.
        shift(millis(2024, 3, 5, 8, 0), millis(2024, 3, 5, 12, 0), tag("Later").getId(), null);
        list.resume();
        idle();

        assertEquals(2, rows(list.get()));
        assertEquals("Later", text(row(list.get(), 1), R.id.tagNameTV));
        assertEquals(ClockTimeUtils.convertMinutesToHoursDisplayText(780), text(list.get().getWindow().getDecorView(), R.id.totalTimeTV));
    }

    @Test
    public void timeDialogShownAgainAfterRecreateBelongsToTheNewScreen() {
        MainActivity main = main();
        drawer(main, R.id.nav_add_shift);
        ActivityController<EditSinglePunchingActivity> edit = Robolectric.buildActivity(
                EditSinglePunchingActivity.class, shadowOf(main).getNextStartedActivity()).setup().visible();
        edit.get().findViewById(R.id.editPunchingInTimeET).performClick();
        idle();
        // After recreate the time dialog is shown again. Its base context must be the new activity
        // instance, not the destroyed one.
        edit.recreate();
        idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertSame(edit.get(), ((ContextWrapper) dialog.getContext()).getBaseContext());
    }

    @Test
    public void emptyPeriodShowsNoRows() {
        // January 2024 has no punches: no rows, the empty label is shown, and the total reads as a
        // dash.
        DisplayPunchingsActivity list = listByMonth(1, 2024).get();

        assertEquals(0, rows(list));
        assertEquals(View.VISIBLE, list.findViewById(R.id.noClockPunchesLabel).getVisibility());
        assertEquals(list.getString(R.string.dash), text(list.getWindow().getDecorView(), R.id.totalTimeTV));
    }

    @Test
    public void addAbsenceSendsFreeUserToGetPro() {
        MainActivity main = main();
        drawer(main, R.id.nav_add_absence);
        // Without Pro, both the drawer and the list menu send the user to Get Pro instead of the
        // absence editor.
        assertEquals(GetProActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        DisplayPunchingsActivity list = listByMonth(3, 2024).get();
        shadowOf(list).clickMenuItem(R.id.menu_add_absence);
        assertEquals(GetProActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void addAbsenceWithProStoresItAndListCountsIt() {
        TestSupport.holdProPurchase();
        MainActivity main = main();
        drawer(main, R.id.nav_add_absence);
        EditSinglePunchingActivity edit = next(main, EditSinglePunchingActivity.class);

        pickDate(edit.findViewById(R.id.editPunchingInDateET), 2024, 3, 11);
        pickDate(edit.findViewById(R.id.editPunchingOutDateET), 2024, 3, 12);
        ((Spinner) edit.findViewById(R.id.editAbsenceReasonSP)).setSelection(1);
        idle();
        edit.findViewById(R.id.saveSinglePunchingB).performClick();
        idle();
        pressDialog(R.id.dialogPositiveB);

        // 11 to 12 March counts as two whole days, 2 × 1440 = 2880 minutes. The list counts it as
        // 2 sick days and adds 0 to the work total.
        assertEquals("2,2880;", query("select absence_reason_id, totatl_shift_minutes from clock_punches"));
        DisplayPunchingsActivity list = listByMonth(3, 2024).get();
        assertEquals("2", text(list.getWindow().getDecorView(), R.id.totalSickTV));
        assertEquals(ClockTimeUtils.convertMinutesToHoursDisplayText(0), text(list.getWindow().getDecorView(), R.id.totalTimeTV));
    }

    @Test
    public void editFromListRowSavesChangesAndMonthTotalsFollow() {
        long work = tag("Work").getId();
        shift(millis(2024, 3, 4, 8, 0), millis(2024, 3, 4, 17, 0), 1, null);
        ActivityController<DisplayPunchingsActivity> list = listByMonth(3, 2024);
        EditSinglePunchingActivity edit = openRow(list.get(), 0);

        // Moving the out time from 17:00 to 18:00 makes 600 minutes. Tag position 1 is the Work
        // tag created above.
        pickTime(edit.findViewById(R.id.editPunchingOutTimeET), 18, 0);
        ((CustomEditText) edit.findViewById(R.id.editRemarkCET)).setText("late");
        ((Spinner) edit.findViewById(R.id.editTagCSP)).setSelection(1);
        idle();
        edit.findViewById(R.id.saveSinglePunchingB).performClick();
        idle();

        assertTrue(edit.isFinishing());
        assertEquals("600,late," + work + ";", query("select totatl_shift_minutes, remark, tag_id from clock_punches"));
        // The month row is updated in place: still one shift, now 600 minutes.
        assertEquals("600,1;", query("select total_month_minutes, total_month_shifts from months_summary"));
        // The list reloads only on resume, so it is paused and resumed before reading its total.
        list.pause().resume();
        idle();
        assertEquals(ClockTimeUtils.convertMinutesToHoursDisplayText(600), text(list.get().getWindow().getDecorView(), R.id.totalTimeTV));
    }

    @Test
    public void editBackAsksOnlyWhenChanged() {
        shift(millis(2024, 3, 4, 8, 0), millis(2024, 3, 4, 17, 0), 1, "old");
        DisplayPunchingsActivity list = listByMonth(3, 2024).get();
        contextMenu(list, 0, 0);
        EditSinglePunchingActivity edit = next(list, EditSinglePunchingActivity.class);
        // With nothing changed, back closes the editor at once.
        edit.onBackPressed();
        assertTrue(edit.isFinishing());

        edit = openRow(list, 0);
        ((CustomEditText) edit.findViewById(R.id.editRemarkCET)).setText("new");
        // After the remark changes, back asks first. The positive button leaves without saving, so
        // "old" stays stored.
        edit.onBackPressed();
        assertFalse(edit.isFinishing());
        assertEquals(edit.getString(R.string.unsaved_changes), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialogTitleTV));
        pressDialog(R.id.dialogPositiveB);
        assertTrue(edit.isFinishing());
        assertEquals("old;", query("select remark from clock_punches"));
    }

    @Test
    public void deleteFromEditScreenRemovesPunchBreaksAndMonthTotals() {
        long id = shift(millis(2024, 3, 4, 8, 0), millis(2024, 3, 4, 17, 0), 1, null);
        Break lunch = new Break();
        lunch.setClockPunchId(id);
        lunch.setStartTime(millis(2024, 3, 4, 12, 0));
        lunch.setEndTime(millis(2024, 3, 4, 12, 30));
        lunch.setTotalTimeMinutes(30L);
        BreakDataSource.saveNewBreak(lunch);
        DisplayPunchingsActivity list = listByMonth(3, 2024).get();
        EditSinglePunchingActivity edit = openRow(list, 0);

        edit.findViewById(R.id.deleteSinglePunchingB).performClick();
        idle();
        pressDialog(R.id.dialogPositiveB);

        assertTrue(edit.isFinishing());
        // The break is deleted together with its punch. The month summary row stays, with its
        // totals cut back to zero.
        assertEquals("0;0;", query("select count(*) from clock_punches union all select count(*) from breaks"));
        assertEquals("0,0;", query("select total_month_minutes, total_month_shifts from months_summary"));
    }

    @Test
    public void deleteOpenPunchFromListOrEditScreenLeavesMonthTotals() {
        shift(millis(2024, 3, 4, 8, 0), millis(2024, 3, 4, 17, 0), 1, null);
        // Creates an open punch in the current month; the March shift does not appear in that
        // month's list.
        ActionManager.punchIn(TagDataSource.getTagById(1));
        Calendar now = Calendar.getInstance();
        DisplayPunchingsActivity list = listByMonth(now.get(Calendar.MONTH) + 1, now.get(Calendar.YEAR)).get();
        assertEquals(1, rows(list));

        // Context menu item 1 asks to delete, and the positive button confirms it.
        contextMenu(list, 1, 0);
        pressDialog(R.id.dialogPositiveB);

        assertEquals("1;", query("select count(*) from clock_punches"));
        // Deleting an open punch leaves the March row at 540/1 and the current month's row at 0/0.
        assertEquals("540,1;0,0;", query("select total_month_minutes, total_month_shifts from months_summary order by _id"));
        assertEquals(View.VISIBLE, list.findViewById(R.id.noClockPunchesLabel).getVisibility());

        // The second round deletes a new open punch through the editor and must give the same
        // totals.
        ActionManager.punchIn(TagDataSource.getTagById(1));
        EditSinglePunchingActivity edit = openRow(listByMonth(now.get(Calendar.MONTH) + 1, now.get(Calendar.YEAR)).get(), 0);
        edit.findViewById(R.id.deleteSinglePunchingB).performClick();
        idle();
        pressDialog(R.id.dialogPositiveB);
        assertEquals("1;", query("select count(*) from clock_punches"));
        assertEquals("540,1;0,0;", query("select total_month_minutes, total_month_shifts from months_summary order by _id"));
    }

    @Test
    public void editWithProSavesManualBreak() {
        TestSupport.holdProPurchase();
        main();
        shift(millis(2024, 3, 4, 8, 0), millis(2024, 3, 4, 17, 0), 1, null);
        ActivityController<DisplayPunchingsActivity> list = listByMonth(3, 2024);
        EditSinglePunchingActivity edit = openRow(list.get(), 0);

        edit.findViewById(R.id.addManualBreakBtnLL).performClick();
        // Adding a break inserts its date and time fields. They are found by walking the
        // container, not by id.
        List<EditText> fields = editTexts(edit.findViewById(R.id.manualBreaksContainerLL), new ArrayList<EditText>());
        pickDate(fields.get(0), 2024, 3, 4);
        pickTime(fields.get(1), 12, 0);
        pickDate(fields.get(2), 2024, 3, 4);
        pickTime(fields.get(3), 12, 30);
        edit.findViewById(R.id.saveSinglePunchingB).performClick();
        idle();

        assertTrue(edit.isFinishing());
        // 12:00 to 12:30 is stored as 30 minutes, so the total with breaks becomes 540 − 30 = 510.
        assertEquals(millis(2024, 3, 4, 12, 0) + "," + millis(2024, 3, 4, 12, 30) + ",30;", query("select start_time, end_time, total_time from breaks"));
        list.pause().resume();
        idle();
        assertEquals(ClockTimeUtils.convertMinutesToHoursDisplayText(510), text(list.get().getWindow().getDecorView(), R.id.totalTimeWithBreaksTV));
    }

    @Test
    public void halfDayAbsenceCountsHalfADay() {
        TestSupport.holdProPurchase();
        MainActivity main = main();
        drawer(main, R.id.nav_add_absence);
        EditSinglePunchingActivity edit = next(main, EditSinglePunchingActivity.class);

        // With half day checked, only the in-date is picked. The stored absence runs from 00:00 to
        // 12:00, 720 minutes, with reason id 1.
        edit.findViewById(R.id.halfDayCB).performClick();
        pickDate(edit.findViewById(R.id.editPunchingInDateET), 2024, 3, 11);
        edit.findViewById(R.id.saveSinglePunchingB).performClick();
        idle();

        assertEquals(millis(2024, 3, 11, 0, 0) + "," + millis(2024, 3, 11, 12, 0) + ",1,720;",
                query("select punching_in_time, punching_out_time, absence_reason_id, totatl_shift_minutes from clock_punches"));
        // Half a day is shown as 0.5 vacation days.
        assertEquals("0.5", text(listByMonth(3, 2024).get().getWindow().getDecorView(), R.id.totalVacationTV));
    }

    @Test
    public void editMovingPunchToAnotherMonthMovesItsTotals() {
        shift(millis(2024, 3, 4, 8, 0), millis(2024, 3, 4, 17, 0), 1, null);
        EditSinglePunchingActivity edit = openRow(listByMonth(3, 2024).get(), 0);

        // Moving both dates to 2 April moves the totals as well: March drops to 0/0 and April
        // gains 540/1.
        pickDate(edit.findViewById(R.id.editPunchingInDateET), 2024, 4, 2);
        pickDate(edit.findViewById(R.id.editPunchingOutDateET), 2024, 4, 2);
        edit.findViewById(R.id.saveSinglePunchingB).performClick();
        idle();

        assertEquals("3,0,0;4,540,1;", query("select month, total_month_minutes, total_month_shifts from months_summary order by month"));
        assertEquals(1, rows(listByMonth(4, 2024).get()));
    }
}
