/*
 * Drives exporting and importing .xls punch sheets end to end through Robolectric. Each test
 * starts MainActivity and stores punches through ActionManager and the data sources. It then walks
 * drawer items to ChoosePeriodActivity, DisplayPunchingsActivity or ImportActivity by catching
 * each started Intent and building the next activity from it. Shared sheets are read back with jxl
 * from the FileProvider file. Imports answer the document picker with a file URI and wait out the
 * loading panel. The night and office fields carry tags created in a test to its later steps.
 */
package com.client.clockpunch;

import static com.client.clockpunch.TestSupport.idle;
import static com.client.clockpunch.TestSupport.millis;
import static com.client.clockpunch.TestSupport.pickDate;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.client.clockpunch.Activity.ChoosePeriodActivity;
import com.client.clockpunch.Activity.DisplayPunchingsActivity;
import com.client.clockpunch.Activity.GetProActivity;
import com.client.clockpunch.Activity.ImportActivity;
import com.client.clockpunch.Activity.MainActivity;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import jxl.Sheet;
import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/**
 * Share a period as .xls (drawer and list menu) and import an .xls (Pro), driven from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class ExcelTest {
    private Tag night;
    private Tag office;
    /**
     * Eleven column titles joined by |, the same shape that row() produces and sheetFile() splits,
     * so whole rows compare as one string.
     */
    private static final String HEADER =
            "Date|In|Out|Break start|Break end|Break duration|Tag|Remark|Total|Total with breaks|Absence";
    /**
     * A totals row with nothing in the first eight columns, both totals in columns 8 and 9, and
     * the first absence counter in column 10.
     */
    private static final String TOTALS = "||||||||16:00|14:45|Vacation (0)";

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
    }

    // ---- share ----

    @Test
    public void shareMonthFromDrawerWritesSheetAndOpensChooser() throws Exception {
        MainActivity main = startMain();
        // 09:00 to 17:30 is 510 minutes, shown as 08:30 both with and without breaks because no
        // break applies to this punch.
        addPunch(millis(2025, 3, 3, 9, 0), millis(2025, 3, 3, 17, 30), 1L, "first day");

        Intent send = shareMonth(main, 3, 2025);
        assertEquals("Clock punches - 3.2025.xls", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Attached are the clock punches for 3.2025.", send.getStringExtra(Intent.EXTRA_TEXT));
        Sheet sheet = readShared(send);
        // Row 0 is the header, row 1 the punch and row 2 the totals, whose absence column starts
        // the per-reason counters. Other lands two rows lower in column 10, so every reason is
        // listed even when its count is zero.
        assertEquals(HEADER, row(sheet, 0));
        assertEquals("03/03/2025|09:00|17:30|||||first day|08:30|08:30|", row(sheet, 1));
        assertEquals("||||||||08:30|08:30|Vacation (0)", row(sheet, 2));
        assertEquals("Other (0)", sheet.getCell(10, 4).getContents());
    }

    @Test
    public void shareDatesFromDrawerAndFromListMenuOpensChooser() throws Exception {
        MainActivity main = startMain();
        addPunch(millis(2025, 3, 3, 9, 0), millis(2025, 3, 3, 17, 0), 1L, null);
        // Falls outside the range from the 1st to the 31st of month 3, so the totals row comes
        // straight after the single punch inside it.
        addPunch(millis(2025, 4, 1, 9, 0), millis(2025, 4, 1, 10, 0), 1L, null);
        String name = "Clock punches - 01.03.2025 - 31.03.2025.xls";

        ChoosePeriodActivity share = drawer(main, R.id.nav_share, ChoosePeriodActivity.class);
        chooseMarch2025Dates(share);
        assertEquals(name, sharedIntent(share).getStringExtra(Intent.EXTRA_SUBJECT));

        ChoosePeriodActivity view = drawer(main, R.id.nav_view_punches, ChoosePeriodActivity.class);
        chooseMarch2025Dates(view);
        DisplayPunchingsActivity list = next(view, DisplayPunchingsActivity.class);
        list.onOptionsItemSelected(new RoboMenuItem(R.id.menu_share_as_excel));
        Intent send = sharedIntent(list);
        assertEquals(name, send.getStringExtra(Intent.EXTRA_SUBJECT));
        Sheet sheet = readShared(send);
        assertEquals("03/03/2025", sheet.getCell(0, 1).getContents());
        // An empty date cell marks the totals row, here 08:00 for the one nine-to-five punch.
        assertEquals("", sheet.getCell(0, 2).getContents());
        assertEquals("08:00", sheet.getCell(8, 2).getContents());
    }

    @Test
    public void excelMailIsAddressedToTheGivenRecipients() throws Exception {
        MainActivity main = startMain();
        addPunch(millis(2025, 3, 3, 9, 0), millis(2025, 3, 3, 17, 0), 1L, null);
        // Writes the month's sheet and returns the file path that the mail helper attaches.
        String file = ActionManager.exportClockPunchesByMonthToExcelFile(3, 2025, null);
        String[] to = {"boss@example.com"};
        EmailManager.sendEmailWithExcelFile(main, to, "Punches", "Attached", file);

        // The chooser wraps the mail intent in EXTRA_INTENT, and the recipients must arrive there
        // unchanged.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(to, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void monthWithoutPunchesShowsErrorAndWritesNothing() throws Exception {
        MainActivity main = startMain();
        ChoosePeriodActivity choose = drawer(main, R.id.nav_share, ChoosePeriodActivity.class);
        // Month 2 of 2025 has no punches, so OK must stop at an error dialog without starting the
        // chooser.
        selectMonth(choose, 2, 2025);
        choose.findViewById(R.id.okB).performClick();

        assertNull(shadowOf(choose).getNextStartedActivity());
        assertEquals(choose.getString(R.string.month_without_punches_error), dialogText(R.id.dialogBodyTV));
        // getFilePath creates the exports folder as a side effect, so list() returns an array here
        // and its zero length shows that no file was written.
        File dir = new File(PTApplication.getFilePath("x")).getParentFile();
        assertEquals(0, dir.list().length);
    }

    @Test
    public void sheetLaysOutEachKindOfPunchAndTheTotals() throws Exception {
        MainActivity main = startMain();
        storeMixedMonth();
        Sheet sheet = readShared(shareMonth(main, 3, 2025));
        // Worked totals: the seven closed work punches sum to 510+495+525+540+480+600+240 = 3390
        // minutes (56:30), and after breaks to 510+495+495+495+450+540+210 = 3195 (53:15).
        // Absences and the open punch on the 24th add nothing to either total. Seconds are
        // dropped, so the first punch's extra 40 s still shows 09:00.
        String[] expected = {
                "03/03/2025|09:00|17:30|||||first day|08:30|08:30|",
                "04/03/2025|22:00|||||||||",
                "05/03/2025||06:15||||Night|late|08:15|08:15|",
                "06/03/2025|08:00|16:45|||00:30|Office||08:45|08:15|",
                "07/03/2025|20:00|||||||||",
                "08/03/2025||05:00|||00:45|Office||09:00|08:15|",
                "10/03/2025|09:00|17:00|12:00|12:30|00:30|||08:00|07:30|",
                "11/03/2025|08:00||10:00|10:15|00:15|||||",
                "11/03/2025|||13:00|13:45|00:45|||||",
                "11/03/2025||18:00|||01:00|Night|two|10:00|09:00|",
                "12/03/2025|08:00|12:00|||00:30|Office||04:00|03:30|",
                "17/03/2025||||||||||",
                "18/03/2025||||||||||Vacation (2)",
                "20/03/2025||||||||||Sick (0.5)",
                "21/03/2025||||||||||Other (1)",
                "24/03/2025|09:00|||||||||",
                "||||||||56:30|53:15|Vacation (2)",
                "||||||||||Sick (0.5)",
                "||||||||||Other (1)"};
        // A punch spanning midnight takes two rows: In on its start day, then Out, tag, remark and
        // totals on its end day. A punch with two breaks takes one row per break, and the last row
        // carries Out and the 01:00 sum.
        for (int r = 0; r < expected.length; r++) {
            assertEquals("row " + (r + 1), expected[r], row(sheet, r + 1));
        }
        // Header plus the expected rows: no further row may follow the last absence counter.
        assertEquals(expected.length + 1, sheet.getRows());
        // Column 5 of row 4 holds the 00:30 break that the 6th takes from the Office tag's
        // automatic setting; it must be bolder than jxl's normal weight of 400.
        assertTrue(sheet.getCell(5, 4).getCellFormat().getFont().getBoldWeight() > 400);
    }

    // ---- import ----

    @Test
    public void importFromDrawerNeedsPro() throws Exception {
        // Without holdProPurchase, the import item opens GetProActivity instead of ImportActivity.
        MainActivity main = startMain();
        ((NavigationView) main.findViewById(R.id.navView)).getMenu().performIdentifierAction(R.id.nav_import, 0);
        assertEquals(GetProActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void exportedFileImportsBackTheSamePunchesAndSkipsThemAgain() throws Exception {
        TestSupport.holdProPurchase();
        MainActivity main = startMain();
        // The returned list holds the ten closed punches and absences. The open punch on the 24th
        // is stored but left out of the list, since the import skips it.
        List<ClockPunch> closed = storeMixedMonth();
        Uri shared = shareMonth(main, 3, 2025).getParcelableExtra(Intent.EXTRA_STREAM);
        List<String> before = describeAll();
        long monthId = MonthSummaryDataSource.getMonthSummaryId(3, 2025);
        MonthSummary month = MonthSummaryDataSource.getMonthSummaryById(monthId);
        // Deleting the punches and then both tags empties the month, so the import alone must
        // rebuild the punches, breaks, tags and month totals.
        for (ClockPunch cp : closed) ActionManager.deleteClockPunch(main, cp);
        ActionManager.deleteTag(night.getId(), false);
        ActionManager.deleteTag(office.getId(), false);

        ImportActivity importer = importFile(main, shared);
        Intent shown = shadowOf(importer).getNextStartedActivity();
        assertTrue(importer.isFinishing());
        assertEquals(4, shown.getIntExtra("ACTION_MODE", 0));
        assertEquals(closed.size(), shown.getIntExtra(ImportActivity.NUM_OF_IMPORTED_CPS, 0));
        // The open punch row, which has In but no Out, is reported as skipped rather than
        // imported.
        assertTrue(shown.getBooleanExtra(ImportActivity.PARTIAL_CP_SKIPPED, false));
        // Both deleted tags are recreated from the names in the sheet.
        assertEquals(new HashSet<>(Arrays.asList("Night", "Office")),
                new HashSet<>(shown.getStringArrayListExtra(ImportActivity.IMPORTED_NEW_TAG_NAMES)));
        // describeAll compares tag names and break settings rather than ids, so the recreated tags
        // match whatever ids they receive.
        assertEquals(before, describeAll());
        MonthSummary restored = MonthSummaryDataSource.getMonthSummaryById(monthId);
        assertEquals(month.getTotalMonthMinutes(), restored.getTotalMonthMinutes());
        assertEquals(month.getTotalMonthShifts(), restored.getTotalMonthShifts());

        DisplayPunchingsActivity list = Robolectric.buildActivity(DisplayPunchingsActivity.class, shown).setup().get();
        assertEquals(list.getString(R.string.import_new_punches),
                ((TextView) list.findViewById(R.id.periodTagTV)).getText().toString());
        // The period runs from the first to the last imported day, the 3rd to the 21st; the
        // skipped open punch on the 24th does not extend it.
        assertEquals("03/03/2025 - 21/03/2025", ((TextView) list.findViewById(R.id.periodTV)).getText().toString());
        assertEquals(String.valueOf(closed.size()), dialogText(R.id.numOfImportedCPsTV));

        // A second import of the same file finds every punch already stored. The activity stays
        // open with a dialog counting them all as skipped, and nothing is added.
        ImportActivity again = importFile(main, shared);
        assertFalse(again.isFinishing());
        assertEquals(String.valueOf(closed.size()), dialogText(R.id.numOfSkippedCPsTV));
        assertEquals(before, describeAll());
    }

    @Test
    public void filesThatAreNotTheAppsSheetShowTheirErrorAndStoreNothing() throws Exception {
        TestSupport.holdProPurchase();
        MainActivity main = startMain();
        // A valid sheet except that the first header cell reads Day, so the reader must reject it
        // on the header alone.
        File foreign = sheetFile(main.getCacheDir(), "foreign.xls", HEADER.replace("Date", "Day"),
                "03/03/2025|09:00|17:00||||||08:00|08:00|", TOTALS);
        File notExcel = new File(main.getCacheDir(), "notes.xls");
        // Plain text bytes under an .xls name, which jxl cannot parse. This gives the read error
        // rather than the format error.
        Files.write(notExcel.toPath(), "03/03/2025,09:00,17:00".getBytes());

        importFile(main, Uri.fromFile(foreign));
        assertEquals(main.getString(R.string.import_wrong_format_error), dialogText(R.id.dialogBodyTV));
        importFile(main, Uri.fromFile(notExcel));
        assertEquals(main.getString(R.string.import_file_read_error), dialogText(R.id.dialogBodyTV));
        assertEquals(0, ClockPunchDataSource.getAllClockPunches().size());
        // Only the default tag remains after both failed imports.
        assertEquals(1, TagDataSource.getAllTags(false, false).size());
    }

    @Test
    public void importMatchesKnownTagsByNameAndRefusesANewTagWithBothBreakKinds() throws Exception {
        TestSupport.holdProPurchase();
        MainActivity main = startMain();
        // Office exists beforehand with a 30-minute automatic break, so sheet rows tagged Office
        // are matched to it by name.
        Tag autoTag = new Tag(0, "Office", PTUtils.TagColor.GREEN, false, false, 30);
        autoTag.setBreakMethod(PTUtils.BreakMethod.AUTOMATIC);
        office = TagDataSource.saveTag(autoTag);
        // The unknown tag Field appears once with a 00:30 break and once without, which cannot
        // become one new tag. The whole file is refused, storing no punch and no Field tag.
        File mixed = sheetFile(main.getCacheDir(), "mixed.xls", HEADER,
                "03/03/2025|08:00|16:00|||00:30|Field||08:00|07:30|",
                "04/03/2025|08:00|16:00||||Field||08:00|08:00|", TOTALS);
        File known = sheetFile(main.getCacheDir(), "known.xls", HEADER,
                "03/03/2025|08:00|16:00|||00:30|Office||08:00|07:30|",
                "04/03/2025|08:00|16:00|||00:45|Office||08:00|07:15|", TOTALS);

        importFile(main, Uri.fromFile(mixed));
        assertEquals(main.getString(R.string.import_general_error), dialogText(R.id.dialogBodyTV));
        assertEquals(0, ClockPunchDataSource.getAllClockPunches().size());
        assertEquals(2, TagDataSource.getAllTags(false, false).size());

        Intent shown = shadowOf(importFile(main, Uri.fromFile(known))).getNextStartedActivity();
        assertEquals(0, shown.getStringArrayListExtra(ImportActivity.IMPORTED_NEW_TAG_NAMES).size());
        List<ClockPunch> stored = ClockPunchDataSource.getAllClockPunches();
        assertEquals(Long.valueOf(office.getId()), stored.get(0).getTagId());
        // 00:30 equals the tag's automatic break, so the punch stores -1, the value addPunch uses
        // for a punch with no break of its own. 00:45 differs, so it is stored as the punch's own
        // 45.
        assertEquals(-1, stored.get(0).getBreakDuration());
        assertEquals(45, stored.get(1).getBreakDuration());
        assertEquals(2, TagDataSource.getAllTags(false, false).size());
    }

    // ---- helpers ----

    private MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // The first start opens onboarding; consuming that intent here keeps
        // getNextStartedActivity pointing at the intents each test triggers.
        shadowOf(main).getNextStartedActivity(); // onboarding on first start
        return main;
    }

    private <T extends Activity> T drawer(MainActivity main, int itemId, Class<T> expected) {
        ((NavigationView) main.findViewById(R.id.navView)).getMenu().performIdentifierAction(itemId, 0);
        return next(main, expected);
    }

    /**
     * Takes the intent that the previous activity started, checks its target class, and builds
     * that activity from it, so extras pass on as they would on a device.
     */
    private <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(expected, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Month spinner positions count January as 0. Year items are compared as strings, and a year
     * that is not listed leaves the selection as it was.
     */
    private static void selectMonth(Activity choose, int month, int year) {
        ((Spinner) choose.findViewById(R.id.chooseMonthSP)).setSelection(month - 1);
        Spinner years = choose.findViewById(R.id.chooseYearSP);
        for (int i = 0; i < years.getCount(); i++) {
            if (years.getItemAtPosition(i).equals(String.valueOf(year))) years.setSelection(i);
        }
    }

    private static void chooseMarch2025Dates(Activity choose) {
        // Switches the chooser to the from and to date fields before pickDate fills them.
        choose.findViewById(R.id.byDatesCPPT).performClick();
        pickDate(choose.findViewById(R.id.fromDateET), 2025, 3, 1);
        pickDate(choose.findViewById(R.id.toDateET), 2025, 3, 31);
        choose.findViewById(R.id.okB).performClick();
    }

    private static Intent sharedIntent(Activity from) {
        Intent chooser = shadowOf(from).getNextStartedActivity();
        // The share goes through a chooser whose EXTRA_INTENT is an ACTION_SEND with the Excel
        // MIME type.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/vnd.ms-excel", send.getType());
        return send;
    }

    /** The shared URI is the FileProvider's for the file written at PTApplication.getFilePath(subject). */
    private static Sheet readShared(Intent send) throws Exception {
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.client.clockpunch.fileprovider", uri.getAuthority());
        // The file name equals the mail subject, so the subject locates the written file in the
        // exports folder.
        File file = new File(PTApplication.getFilePath(send.getStringExtra(Intent.EXTRA_SUBJECT)));
        assertEquals(FileProvider.getUriForFile(RuntimeEnvironment.getApplication(),
                "com.client.clockpunch.fileprovider", file), uri);
        return Workbook.getWorkbook(file).getSheet(0);
    }

    private static String row(Sheet sheet, int row) {
        List<String> cells = new ArrayList<>();
        // Always reads eleven columns, so empty trailing cells still add separators; for example,
        // a punch row with no absence ends in |.
        for (int c = 0; c < 11; c++) cells.add(sheet.getCell(c, row).getContents());
        return String.join("|", cells);
    }

    private static String dialogText(int viewId) {
        // Reads the most recently created dialog, which must still be showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(viewId)).getText().toString();
    }

    /** Drawer "share" -> month and year -> OK; returns the ACTION_SEND inside the chooser. */
    private Intent shareMonth(MainActivity main, int month, int year) throws Exception {
        ChoosePeriodActivity choose = drawer(main, R.id.nav_share, ChoosePeriodActivity.class);
        selectMonth(choose, month, year);
        choose.findViewById(R.id.okB).performClick();
        return sharedIntent(choose);
    }

    private static File sheetFile(File dir, String name, String... rows) throws Exception {
        File file = new File(dir, name);
        WritableWorkbook wb = Workbook.createWorkbook(file);
        WritableSheet sheet = wb.createSheet("Sheet1", 0);
        for (int r = 0; r < rows.length; r++) {
            // Limit -1 keeps trailing empty strings, so TOTALS yields eleven cells: eight empty,
            // two totals and the absence text. Every cell is written as a text Label.
            String[] cells = rows[r].split("\\|", -1);
            for (int c = 0; c < cells.length; c++) sheet.addCell(new Label(c, r, cells[c]));
        }
        wb.write();
        wb.close();
        return file;
    }

    private ImportActivity importFile(MainActivity main, Uri uri) throws Exception {
        ImportActivity importer = drawer(main, R.id.nav_import, ImportActivity.class);
        // The import button launches ACTION_OPEN_DOCUMENT; the test answers it with RESULT_OK and
        // the file URI in place of a user's pick.
        importer.findViewById(R.id.importCIB).performClick();
        Intent pick = shadowOf(importer).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        assertEquals("application/vnd.ms-excel", pick.getType());
        shadowOf(importer).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        // The import finishes asynchronously while the loading panel shows. Polling for up to 20
        // seconds, sleeping and idling the main looper each round, lets the results posted back
        // run until the panel hides.
        long end = System.currentTimeMillis() + 20000;
        while (importer.findViewById(R.id.loadingPanelRL).isShown() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            idle();
        }
        assertFalse(importer.findViewById(R.id.loadingPanelRL).isShown());
        return importer;
    }

    private static ClockPunch addPunch(long in, long out, long tagId, String remark) {
        // -1 gives the punch no break of its own.
        return addPunch(in, out, tagId, remark, -1);
    }

    private static ClockPunch addPunch(long in, long out, long tagId, String remark, int breakDuration) {
        ClockPunch cp = new ClockPunch();
        cp.setBreakDuration(breakDuration);
        cp.setPunchingInTime(in);
        cp.setPunchingOutTime(out);
        cp.setTotalDayMinutes(ClockTimeUtils.calculateTotalWorkMinutes(in, out, true));
        cp.setTagId(tagId);
        cp.setRemark(remark);
        cp.setId(ActionManager.addNewClockPunch(cp));
        return cp;
    }

    private static void addBreak(ClockPunch cp, long start, long end) {
        Break b = new Break();
        b.setClockPunchId(cp.getId());
        b.setStartTime(start);
        b.setEndTime(end);
        b.setTotalTimeMinutes(ClockTimeUtils.calculateTotalWorkMinutes(start, end, true));
        ActionManager.addNewBreaks(Arrays.asList(b));
    }

    /** Stored as the app stores absences: in D1 00:00, out Dn 00:00 (D1 12:00 for a half day). */
    private static ClockPunch addAbsence(PTUtils.AbsenceReason reason, long in, long out, long minutes) {
        ClockPunch cp = new ClockPunch();
        cp.setAbsenceReason(reason);
        cp.setPunchingInTime(in);
        cp.setPunchingOutTime(out);
        // Minutes are given rather than computed: 2880 is two full days, 720 is half a day and
        // 1440 is one; the sheet counts them as 2, 0.5 and 1.
        cp.setTotalDayMinutes(minutes);
        cp.setTagId(1L);
        cp.setId(ActionManager.addNewClockPunch(cp));
        return cp;
    }

    /** Plain, cross-midnight, automatic (tag's and own break), one and two manual breaks, absences. */
    private List<ClockPunch> storeMixedMonth() {
        // saveTag returns the stored tag, whose id the punches below use.
        night = TagDataSource.saveTag(new Tag(0, "Night", PTUtils.TagColor.BLUE, false, false, 0));
        Tag autoTag = new Tag(0, "Office", PTUtils.TagColor.GREEN, false, false, 30);
        autoTag.setBreakMethod(PTUtils.BreakMethod.AUTOMATIC);
        office = TagDataSource.saveTag(autoTag);
        List<ClockPunch> all = new ArrayList<>();
        // 40 seconds past nine, which both the sheet and describeAll cut to the minute.
        all.add(addPunch(millis(2025, 3, 3, 9, 0) + 40000, millis(2025, 3, 3, 17, 30), 1L, "first day"));
        all.add(addPunch(millis(2025, 3, 4, 22, 0), millis(2025, 3, 5, 6, 15), night.getId(), "late"));
        all.add(addPunch(millis(2025, 3, 6, 8, 0), millis(2025, 3, 6, 16, 45), office.getId(), null));
        // An own break of 45 minutes in place of the Office tag's 30, giving 09:00 worked and
        // 08:15 after breaks.
        all.add(addPunch(millis(2025, 3, 7, 20, 0), millis(2025, 3, 8, 5, 0), office.getId(), null, 45));
        ClockPunch oneBreak = addPunch(millis(2025, 3, 10, 9, 0), millis(2025, 3, 10, 17, 0), 1L, null);
        addBreak(oneBreak, millis(2025, 3, 10, 12, 0), millis(2025, 3, 10, 12, 30));
        all.add(oneBreak);
        ClockPunch twoBreaks = addPunch(millis(2025, 3, 11, 8, 0), millis(2025, 3, 11, 18, 0), night.getId(), "two");
        addBreak(twoBreaks, millis(2025, 3, 11, 10, 0), millis(2025, 3, 11, 10, 15));
        addBreak(twoBreaks, millis(2025, 3, 11, 13, 0), millis(2025, 3, 11, 13, 45));
        all.add(twoBreaks);
        all.add(addPunch(millis(2025, 3, 12, 8, 0), millis(2025, 3, 12, 12, 0), office.getId(), null));
        all.add(addAbsence(PTUtils.AbsenceReason.VACATION, millis(2025, 3, 17, 0, 0), millis(2025, 3, 18, 0, 0), 2880));
        all.add(addAbsence(PTUtils.AbsenceReason.SICK, millis(2025, 3, 20, 0, 0), millis(2025, 3, 20, 12, 0), 720));
        all.add(addAbsence(PTUtils.AbsenceReason.OTHER, millis(2025, 3, 21, 0, 0), millis(2025, 3, 21, 0, 0), 1440));
        // An open punch with no Out time, not added to the returned list.
        ClockPunchDataSource.savePunchingIn(millis(2025, 3, 24, 9, 0), MonthSummaryDataSource.getSuitableMonthSummaryId(3, 2025),
                TagDataSource.getTagById(1), null, null);
        return all;
    }

    /** Every stored punch, to the minute, with its tag name, remark, absence, break duration and breaks. */
    private static List<String> describeAll() {
        List<String> rows = new ArrayList<>();
        for (ClockPunch cp : ClockPunchDataSource.getAllClockPunches()) {
            Tag tag = TagDataSource.getTagById(cp.getTagId());
            StringBuilder sb = new StringBuilder();
            // Times are cut to whole minutes, since the sheet holds no seconds. The tag is looked
            // up by id but described by name and break settings, so recreated tags compare equal.
            sb.append(cp.getPunchingInTime() / 60000).append(' ')
                    .append(cp.getPunchingOutTime() == null ? null : cp.getPunchingOutTime() / 60000)
                    .append(' ').append(cp.getTotalDayMinutes()).append(' ')
                    .append(tag.getName()).append(' ').append(tag.getBreakMethod()).append(' ')
                    .append(tag.getBreakDuration()).append(' ').append(cp.getRemark())
                    .append(' ').append(cp.getAbsenceReason()).append(' ').append(cp.getBreakDuration());
            for (Break b : BreakDataSource.getBreaksByClockPunchId(cp.getId())) {
                sb.append(" [").append(b.getStartTime() / 60000).append('-').append(b.getEndTime() / 60000)
                        .append(' ').append(b.getTotalTimeMinutes()).append(']');
            }
            rows.add(sb.toString());
        }
        return rows;
    }
}
