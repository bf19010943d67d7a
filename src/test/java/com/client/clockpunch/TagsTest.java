/*
 * Robolectric tests for tags: listing, adding through the floating button's dialog, editing in
 * EditSingleTagActivity, and deleting from the list's long-press menu or the edit screen. Tags and
 * punches are seeded straight through TagDataSource and ClockPunchDataSource, and results are
 * checked there too. Screens are reached by selecting nav_manage_tags in a MainActivity held in
 * the field main; openManageTagsAgain resumes that same activity, so it only works after
 * openManageTags. TagDataSource.getAllTags(false, false) returns one more tag than the list shows,
 * placed ahead of the user's tags. Punches of a tag deleted alone move to tag id 1.
 */
package com.client.clockpunch;

import static com.client.clockpunch.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.client.clockpunch.Activity.EditSingleTagActivity;
import com.client.clockpunch.Activity.GetProActivity;
import com.client.clockpunch.Activity.MainActivity;
import com.client.clockpunch.Activity.ManageTagsActivity;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TagsTest {
    /**
     * Set by openManageTags and reused by openManageTagsAgain and by tests that resume the main
     * screen.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
    }

    // ---- list ----

    @Test
    public void listShowsUserTagsWithTheirColours() {
        // Rows appear in save order, and each colour maps to its gradient drawable.
        saveTag("Work", PTUtils.TagColor.BLUE, PTUtils.BreakMethod.MANUAL, 0);
        saveTag("Home", PTUtils.TagColor.GREEN, PTUtils.BreakMethod.MANUAL, 0);
        ManageTagsActivity tags = openManageTags();

        ListView list = tags.findViewById(R.id.tagsList);
        assertEquals(2, list.getChildCount());
        assertRow(list.getChildAt(0), "Work", R.drawable.tag_gradient_color_blue);
        assertRow(list.getChildAt(1), "Home", R.drawable.tag_gradient_color_green);
        // The empty label is INVISIBLE rather than GONE when tags exist.
        assertEquals(View.INVISIBLE, tags.findViewById(R.id.noTagsLabel).getVisibility());
    }

    @Test
    public void listWithoutUserTagsShowsEmptyLabel() {
        ManageTagsActivity tags = openManageTags();
        assertTrue(tags.findViewById(R.id.noTagsLabel).isShown());
        assertFalse(tags.findViewById(R.id.tagsList).isShown());
    }

    // ---- add ----

    @Test
    public void freeUserAddsManualTagWithNameAndColour() {
        ManageTagsActivity tags = openManageTags();
        Dialog dialog = openAddTagDialog(tags);
        // For a free user the automatic-break option is disabled and the pro hint is shown.
        assertFalse(dialog.findViewById(R.id.automaticBreakR).isEnabled());
        assertTrue(dialog.findViewById(R.id.breakMethodProLL).isShown());

        typeName(dialog, R.id.tagNameCET, "Work 1");
        // The colour cell is picked by the enum's ordinal, so the grid order must follow
        // TagColor's order.
        pickColour(dialog.findViewById(R.id.chooseColorsGV), PTUtils.TagColor.ORANGE);
        dialog.findViewById(R.id.addTagB).performClick();
        idle();

        // A valid add closes the dialog.
        assertFalse(dialog.isShowing());
        Tag saved = findTag("Work 1");
        assertEquals(PTUtils.TagColor.ORANGE, saved.getColor());
        assertEquals(PTUtils.BreakMethod.MANUAL, saved.getBreakMethod());
        // A manual-break tag is stored with duration 0.
        assertEquals(0, saved.getBreakDuration());
        ListView list = tags.findViewById(R.id.tagsList);
        assertRow(list.getChildAt(0), "Work 1", R.drawable.tag_gradient_color_orange);
    }

    @Test
    public void proUserAddsTagWithAutomaticBreak() {
        TestSupport.holdProPurchase();
        ManageTagsActivity tags = openManageTags();
        Dialog dialog = openAddTagDialog(tags);

        typeName(dialog, R.id.tagNameCET, "Shift");
        dialog.findViewById(R.id.automaticBreakR).performClick();
        assertTrue(dialog.findViewById(R.id.addTagAutoBreakSectionLL).isShown());
        // 0 h 45 min is stored as a break duration of 45 minutes.
        setPicker(dialog.findViewById(R.id.breakDurationCTPAT), 0, 45);
        dialog.findViewById(R.id.addTagB).performClick();

        Tag saved = findTag("Shift");
        assertEquals(PTUtils.BreakMethod.AUTOMATIC, saved.getBreakMethod());
        assertEquals(45, saved.getBreakDuration());
    }

    @Test
    public void addTagRefusesBadNamesWithTheirErrors() {
        saveTag("Work", PTUtils.TagColor.DEFAULT, PTUtils.BreakMethod.MANUAL, 0);
        ManageTagsActivity tags = openManageTags();
        Dialog dialog = openAddTagDialog(tags);

        // The same dialog is reused; each refused name keeps it open with its own error.
        assertNameError(dialog, "   ", R.string.tag_name_empty);
        assertNameError(dialog, "Work-1", R.string.add_tag_not_valid_error);
        assertNameError(dialog, "Work", R.string.add_tag_exist_error);
        // This name is 21 characters, one over what the 20-character name below is allowed.
        assertNameError(dialog, "A name of 21 lettersX", R.string.add_tag_len_error);
        // Still only the built-in tag and "Work": none of the refused names was saved.
        assertEquals(2, TagDataSource.getAllTags(false, false).size());
        // A null error means the add must succeed and close the dialog.
        assertNameError(dialog, "A name of 20 letters", null);
        assertEquals("A name of 20 letters", findTag("A name of 20 letters").getName());
    }

    // ---- edit ----

    @Test
    public void editSavesNameColourAndHideFlagsAndMainSpinnerFollows() {
        saveTag("Work", PTUtils.TagColor.DEFAULT, PTUtils.BreakMethod.MANUAL, 0);
        Tag other = saveTag("Other", PTUtils.TagColor.DEFAULT, PTUtils.BreakMethod.MANUAL, 0);
        EditSingleTagActivity edit = openEditFromRow(openManageTags(), 0);

        // The edit screen has no dialog, so the decor view is passed as the root.
        typeName(edit.getWindow().getDecorView(), R.id.editTagNameCET, "Office");
        pickColour(edit.findViewById(R.id.editChooseColorsGV), PTUtils.TagColor.RED);
        edit.findViewById(R.id.hideFromSearchSW).performClick();
        edit.findViewById(R.id.saveSingleTagB).performClick();
        assertTrue(edit.isFinishing());
        Tag saved = findTag("Office");
        assertEquals(PTUtils.TagColor.RED, saved.getColor());
        // Only hide-from-search was switched, so hide-from-main stays false.
        assertTrue(saved.getHideFromSearch());
        assertFalse(saved.getHideFromMain());

        EditSingleTagActivity editOther = openEditFromRow(openManageTagsAgain(), 1);
        editOther.findViewById(R.id.hideFromMainSW).performClick();
        // The toolbar save item saves just as the save button does.
        shadowOf(editOther).clickMenuItem(R.id.tag_menu_save);
        assertTrue(TagDataSource.getTagById(other.getId()).getHideFromMain());

        main.resume();
        idle();
        TagSpinner spinner = main.get().findViewById(R.id.chooseTagASP);
        // "Other" is hidden from main, so the spinner holds one entry before "Office" at position
        // 1 and nothing more.
        assertEquals(2, spinner.getCount());
        assertEquals("Office", ((Tag) spinner.getItemAtPosition(1)).getName());
    }

    @Test
    public void editRefusesTooLongNewName() {
        saveTag("Work", PTUtils.TagColor.DEFAULT, PTUtils.BreakMethod.MANUAL, 0);
        EditSingleTagActivity edit = openEditFromRow(openManageTags(), 0);

        typeName(edit.getWindow().getDecorView(), R.id.editTagNameCET, "A name of 21 lettersX");
        edit.findViewById(R.id.saveSingleTagB).performClick();

        // The error is set on the TextInputLayout inside the custom edit box.
        TextInputLayout wrapper = edit.findViewById(R.id.editTagNameCET).findViewById(R.id.wrapperCETTIL);
        assertEquals(edit.getString(R.string.add_tag_len_error), String.valueOf(wrapper.getError()));
        assertFalse(edit.isFinishing());
        // Index 1 because getAllTags puts another tag before the user's; the name is unchanged.
        assertEquals("Work", TagDataSource.getAllTags(false, false).get(1).getName());
    }

    @Test
    public void hidingTheTagOfTheOpenPunchIsRefused() {
        Tag work = saveTag("Work", PTUtils.TagColor.DEFAULT, PTUtils.BreakMethod.MANUAL, 0);
        // An open punch on Work makes hiding Work from main refused with an error dialog.
        savePunch(work);
        EditSingleTagActivity edit = openEditFromRow(openManageTags(), 0);

        edit.findViewById(R.id.hideFromMainSW).performClick();
        edit.findViewById(R.id.saveSingleTagB).performClick();

        assertDialogText(edit.getString(R.string.save_tag_hide_from_main_error_dialog_text));
        assertFalse(edit.isFinishing());
        assertFalse(TagDataSource.getTagById(work.getId()).getHideFromMain());
    }

    @Test
    public void proUserChangesAutomaticBreakDurationAfterConfirming() {
        TestSupport.holdProPurchase();
        Tag shift = saveTag("Shift", PTUtils.TagColor.DEFAULT, PTUtils.BreakMethod.AUTOMATIC, 30);
        EditSingleTagActivity edit = openEditFromRow(openManageTags(), 0);

        CustomTimePicker picker = edit.findViewById(R.id.breakDurationCustomTimePicker);
        assertTrue(picker.isShown());
        // 1 h 0 min is 60 minutes. Saving first asks for confirmation, and the stored 30 changes
        // only when the positive button is pressed.
        setPicker(picker, 1, 0);
        edit.findViewById(R.id.saveSingleTagB).performClick();
        assertDialogText(edit.getString(R.string.save_auto_break_tag_dialog_text));
        assertEquals(30, TagDataSource.getTagById(shift.getId()).getBreakDuration());

        ShadowDialog.getLatestDialog().findViewById(R.id.dialogPositiveB).performClick();
        assertEquals(60, TagDataSource.getTagById(shift.getId()).getBreakDuration());
        assertTrue(edit.isFinishing());
    }

    @Test
    public void freeUserCannotChangeBreakDurationAndIsOfferedPro() {
        saveTag("Shift", PTUtils.TagColor.DEFAULT, PTUtils.BreakMethod.AUTOMATIC, 30);
        EditSingleTagActivity edit = openEditFromRow(openManageTags(), 0);

        TimePicker picker = edit.findViewById(R.id.timePickerCTP);
        // A free user's break picker is disabled, and tapping its section offers GetProActivity.
        assertFalse(picker.isEnabled());
        edit.findViewById(R.id.breaksContentSectionLL).performClick();
        assertEquals(GetProActivity.class.getName(),
                shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backAsksFirstOnlyWhenThereAreUnsavedChanges() {
        saveTag("Work", PTUtils.TagColor.DEFAULT, PTUtils.BreakMethod.MANUAL, 0);
        EditSingleTagActivity edit = openEditFromRow(openManageTags(), 0);
        edit.findViewById(R.id.hideFromSearchSW).performClick();

        // With an unsaved change, back shows a warning instead of finishing; confirming leaves
        // without saving.
        edit.onBackPressed();
        assertFalse(edit.isFinishing());
        assertDialogText(edit.getString(R.string.unsaved_changes_warning));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogPositiveB).performClick();
        assertTrue(edit.isFinishing());
        assertFalse(findTag("Work").getHideFromSearch());

        EditSingleTagActivity unchanged = openEditFromRow(openManageTagsAgain(), 0);
        Dialog before = ShadowDialog.getLatestDialog();
        unchanged.onBackPressed();
        assertTrue(unchanged.isFinishing());
        // Same dialog object as before back: no new dialog was shown for an unchanged tag.
        assertTrue(before == ShadowDialog.getLatestDialog());
    }

    // ---- delete ----

    @Test
    public void deleteFromListContextMenuMovesPunchesToDefaultTag() {
        Tag work = saveTag("Work", PTUtils.TagColor.DEFAULT, PTUtils.BreakMethod.MANUAL, 0);
        ClockPunch punch = savePunch(work);
        ManageTagsActivity tags = openManageTags();

        // "Delete tag only" keeps the punches and moves them to tag id 1.
        chooseContextItem(tags, R.string.tag_layouts_delete_tag_only);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(tags.getString(R.string.delete_tag_only_confirmation_text),
                ((TextView) confirm.findViewById(R.id.dialogBodyTV)).getText().toString());
        confirm.findViewById(R.id.dialogPositiveB).performClick();
        idle();

        assertNull(TagDataSource.getTagById(work.getId()));
        // The expected id is boxed as a Long to match the boxed id returned.
        assertEquals(Long.valueOf(1), ClockPunchDataSource.getClockPunchById(punch.getId()).getTagId());
        // Work was the only user tag, so the empty label returns.
        assertTrue(tags.findViewById(R.id.noTagsLabel).isShown());
    }

    @Test
    public void deleteWithPunchesFromListAndEditScreenAfterConfirmation() {
        Tag work = saveTag("Work", PTUtils.TagColor.DEFAULT, PTUtils.BreakMethod.MANUAL, 0);
        Tag home = saveTag("Home", PTUtils.TagColor.DEFAULT, PTUtils.BreakMethod.MANUAL, 0);
        Tag shift = saveTag("Shift", PTUtils.TagColor.DEFAULT, PTUtils.BreakMethod.AUTOMATIC, 30);
        ClockPunch workPunch = savePunch(work);
        ClockPunch homePunch = savePunch(home);
        ManageTagsActivity tags = openManageTags();

        chooseContextItem(tags, R.string.tag_layouts_delete_tag_with_punches);
        // Cancelling leaves the tag in place; the same item is then chosen again and confirmed.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogNegativeB).performClick();
        assertEquals("Work", TagDataSource.getTagById(work.getId()).getName());
        chooseContextItem(tags, R.string.tag_layouts_delete_tag_with_punches);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogPositiveB).performClick();
        assertNull(TagDataSource.getTagById(work.getId()));
        assertNull(ClockPunchDataSource.getClockPunchById(workPunch.getId()));

        // With Work gone, row 0 is now Home.
        EditSingleTagActivity edit = openEditFromRow(tags, 0);
        edit.findViewById(R.id.deleteSingleTagWPunchB).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogPositiveB).performClick();
        assertTrue(edit.isFinishing());
        assertNull(TagDataSource.getTagById(home.getId()));
        assertNull(ClockPunchDataSource.getClockPunchById(homePunch.getId()));

        EditSingleTagActivity editShift = openEditFromRow(openManageTagsAgain(), 0);
        shadowOf(editShift).clickMenuItem(R.id.tag_menu_delete_only);
        // For an automatic-break tag, the delete-only text is the usual confirmation followed by
        // the auto-break warning.
        assertDialogText(editShift.getString(R.string.delete_tag_only_confirmation_text)
                + editShift.getString(R.string.delete_auto_break_tag_warning));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogPositiveB).performClick();
        assertNull(TagDataSource.getTagById(shift.getId()));
    }

    // ---- helpers ----

    private ManageTagsActivity openManageTags() {
        // A fresh MainActivity, kept in main for later reopening.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return chooseManageTags();
    }

    /** Opens the list again, as after coming back from the edit screen. */
    private ManageTagsActivity openManageTagsAgain() {
        main.resume();
        return chooseManageTags();
    }

    private ManageTagsActivity chooseManageTags() {
        // The navigation item is selected directly rather than through the drawer view.
        main.get().onNavigationItemSelected(new RoboMenuItem(R.id.nav_manage_tags));
        Intent intent = nextStarted(main.get(), ManageTagsActivity.class);
        // main is paused so a later main.resume() is a valid lifecycle step, as when returning
        // from the list.
        main.pause();
        ManageTagsActivity tags = Robolectric.buildActivity(ManageTagsActivity.class, intent).setup().get();
        idle();
        return tags;
    }

    private EditSingleTagActivity openEditFromRow(ManageTagsActivity tags, int position) {
        idle();
        ListView list = tags.findViewById(R.id.tagsList);
        // Clicking a row with its view, position and id opens the edit screen for that tag.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        Intent intent = nextStarted(tags, EditSingleTagActivity.class);
        EditSingleTagActivity edit = Robolectric.buildActivity(EditSingleTagActivity.class, intent).setup().get();
        idle();
        return edit;
    }

    private static Intent nextStarted(Activity from, Class<?> target) {
        Intent intent;
        do {
            intent = shadowOf(from).getNextStartedActivity();
        } while (intent != null && !intent.getComponent().getClassName().equals(target.getName()));
        return intent;
    }

    private static Dialog openAddTagDialog(ManageTagsActivity tags) {
        tags.findViewById(R.id.addTagFab).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static void chooseContextItem(ManageTagsActivity tags, int titleRes) {
        ListView list = tags.findViewById(R.id.tagsList);
        // A long press on the first row opens an AlertDialog whose list items are the context menu
        // titles.
        assertTrue(list.getChildAt(0).performLongClick());
        idle();
        android.app.AlertDialog menu = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = menu.getListView();
        String title = tags.getString(titleRes);
        for (int i = 0; i < items.getCount(); i++) {
            // Items are matched by their title text; the error below is thrown if none matches.
            if (title.equals(String.valueOf(items.getItemAtPosition(i)))) {
                items.performItemClick(items.getChildAt(i), i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no context item " + title);
    }

    private static void typeName(Object root, int cetId, String name) {
        // Callers pass either a Dialog or a View, and both search for the custom edit box by id.
        View cet = root instanceof Dialog ? ((Dialog) root).findViewById(cetId) : ((View) root).findViewById(cetId);
        ((EditText) cet.findViewById(R.id.textBoxCETET)).setText(name);
    }

    private static void assertNameError(Dialog dialog, String name, Integer errorRes) {
        typeName(dialog, R.id.tagNameCET, name);
        dialog.findViewById(R.id.addTagB).performClick();
        TextInputLayout wrapper = dialog.findViewById(R.id.tagNameCET).findViewById(R.id.wrapperCETTIL);
        // A null error resource means the add should have succeeded, so the dialog must be closed.
        if (errorRes == null) {
            assertFalse(dialog.isShowing());
            return;
        }
        assertTrue(dialog.isShowing());
        assertEquals(dialog.getContext().getString(errorRes), String.valueOf(wrapper.getError()));
    }

    private static void pickColour(GridView grid, PTUtils.TagColor colour) {
        // Grid cells follow the enum order, so the ordinal is the cell index.
        grid.getChildAt(colour.ordinal()).findViewById(R.id.tagColorB).performClick();
    }

    private static void setPicker(View customTimePicker, int hours, int minutes) {
        TimePicker picker = customTimePicker.findViewById(R.id.timePickerCTP);
        picker.setHour(hours);
        picker.setMinute(minutes);
    }

    private static void assertRow(View row, String name, int colourDrawable) {
        assertEquals(name, ((TextView) row.findViewById(R.id.tagNameLsTV)).getText().toString());
        // The row's colour strip is checked by the drawable resource its background was created
        // from.
        assertEquals(colourDrawable,
                shadowOf(row.findViewById(R.id.tagColorLsLL).getBackground()).getCreatedFromResId());
    }

    private static void assertDialogText(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(text, ((TextView) dialog.findViewById(R.id.dialogBodyTV)).getText().toString());
    }

    private static Tag findTag(String name) {
        for (Tag tag : TagDataSource.getAllTags(false, false)) {
            if (tag.getName().equals(name)) return tag;
        }
        throw new AssertionError("no tag " + name);
    }

    private static Tag saveTag(String name, PTUtils.TagColor colour, PTUtils.BreakMethod method, int duration) {
        Tag tag = new Tag();
        tag.setName(name);
        tag.setColor(colour);
        tag.setBreakMethod(method);
        tag.setBreakDuration(duration);
        return TagDataSource.saveTag(tag);
    }

    /** An open punch (clocked in now) on the given tag. */
    private static ClockPunch savePunch(Tag tag) {
        long now = System.currentTimeMillis();
        // The punch starts now under the month summary for now and is never clocked out, so it
        // stays open.
        return ClockPunchDataSource.savePunchingIn(now, MonthSummaryDataSource.getSuitableMonthSummaryId(now),
                tag, null, null);
    }
}
