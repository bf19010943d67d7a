/*
 * Creates or edits one work shift or absence record, with its tag, remark and breaks; the
 * ACT_ORIGIN extra picks the path, where 1 loads an existing record by PUNCHING_ID and 2 starts a
 * new one from ABSENCE_REASON and an optional TAG_ID. Two Calendar fields hold the start and end,
 * date and time dialogs write into them and into the text fields, and each choice runs
 * validateDates, which colors invalid inputs, checks manual breaks in order and refreshes the
 * totals. The selected tag decides whether breaks are one automatic duration or a list of manual
 * breaks, each kept as a BreakDisplayObject keyed by a display index. Saving builds a ClockPunch
 * from the screen and passes it and the break changes to ActionManager, while back in edit mode
 * rebuilds the same record and compares it with the loaded one to warn about unsaved changes.
 * Non-pro users get disabled styling, and taps on pro-only parts open the get-pro screen through
 * PTUtils.openGetProActivity.
 */
package com.client.clockpunch.Activity;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.lifecycle.Observer;

import com.client.clockpunch.ActionManager;
import com.client.clockpunch.BillingClientLifecycle;
import com.client.clockpunch.BillingUtils;
import com.client.clockpunch.Break;
import com.client.clockpunch.BreakDataSource;
import com.client.clockpunch.BreakDisplayObject;
import com.client.clockpunch.ClockPunch;
import com.client.clockpunch.ClockPunchDataSource;
import com.client.clockpunch.ClockTimeUtils;
import com.client.clockpunch.CustomConfirmationDialog;
import com.client.clockpunch.CustomEditText;
import com.client.clockpunch.CustomToolbar;
import com.client.clockpunch.DateDialogFragment;
import com.client.clockpunch.DialogsManager;
import com.client.clockpunch.GoogleUtils;
import com.client.clockpunch.PTApplication;
import com.client.clockpunch.PTUtils;
import com.client.clockpunch.ProManager;
import com.client.clockpunch.R;
import com.client.clockpunch.Tag;
import com.client.clockpunch.TagDataSource;
import com.client.clockpunch.TagSpinner;
import com.client.clockpunch.TagsAdapter;
import com.client.clockpunch.TimeDialogFragment;
import com.client.clockpunch.TimingPickerDialogFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Serves as the click listener for the save, delete, cancel and add-break views registered in
 * initControls; the break views created at runtime use the separate listener fields instead.
 */
public class EditSinglePunchingActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Colors and tints read once in initControls and reused to grey out pro-only inputs while
     * mIsProActive is false.
     */
    private ColorStateList mDisabledColorStateList;
    private int mDisabledColor;
    private int mProDisabledPrimaryTitleColor;
    private int mProDisabledTitleColorHighlight;
    private int mProContainerBackgroundColor;

    private CustomToolbar mCPToolbar;

    /**
     * Start and end of the record, both starting at the current time so dialogs opened before any
     * choice begin from now. The date and time listeners mutate these same objects with set calls
     * rather than replacing them, so code holding a reference to one, such as a break dialog
     * default, sees later changes.
     */
    private Calendar mPunchingInCal = Calendar.getInstance();
    private Calendar mPunchingOutCal = Calendar.getInstance();

    private TextView cpTypeTitleTV;
    private TextView fromDateTV, toDateTV;
    private TextView totalTV, totalValueTV;

    private TextView breakMethodSetToTV;

    private Button cancelButton, saveButton, deleteButton;

    private EditText fromDateET, toDateET;
    private EditText fromTimeET, toTimeET;
    private EditText breakDurationET;
    private CustomEditText remarkCET;

    private CheckBox halfDayCB;

    private LinearLayout halfDaySectionLL;

    private TagSpinner editTagCSP;

    private Spinner absenceReasonSP;

    private Switch cpBreakSW;

    private LinearLayout totalGrossDurationSectionLL;
    private LinearLayout breaksMainSectionLL;
    private LinearLayout autoBreakLL;
    private LinearLayout absenceSectionLL;

    private TextView totalGrossDurationValueTV;
    private TextView totalBreaksDurationValueTV;

    /**
     * Static, so the value is shared by all instances of this activity; initControls sets it for
     * both origins. True when the record carries an absence reason other than NONE, which hides
     * the times and breaks and shows the half-day option.
     */
    private static boolean mIsAbsenceMode = false;
    private static PTUtils.AbsenceReason mAbsenceReason;

    /**
     * Maps an absence-reason spinner position to a reason id: position 0 gives id 1, position 1
     * gives id 2, position 2 gives id 3. loadBasicAbsenceMode reads it the other way to preselect
     * the stored reason.
     */
    private static int[] mAbsenceReasonsIDs = {1, 2, 3};

    /**
     * mIsEditMode is true only for ACT_ORIGIN 1 and decides the visible menu items and whether
     * back checks for unsaved changes. mIsPartialCPunch, reset in initControls, marks a loaded
     * record whose punching out time is null or 0 and makes save refresh the widgets.
     */
    private static boolean mIsEditMode = false;
    private static boolean mIsPartialCPunch = false;

    /**
     * Break durations in minutes. mCurrentBreakDuration is the value shown and subtracted for
     * automatic breaks; mEditedClockPunchBreakDuration is the record's own override or
     * PTUtils.USE_TOP_LEVEL_BREAK_DURATION_VALUE when the tag's default applies;
     * mTopLevelBreakDuration is the selected tag's duration, or 0 when the tag reports -1.
     */
    private int mCurrentBreakDuration;
    private int mEditedClockPunchBreakDuration;
    private int mTopLevelBreakDuration;

    /**
     * Pro status captured when the activity object is constructed. The billing observers compare
     * it with the live status and recreate the activity when they differ, so every view is rebuilt
     * with the matching styling.
     */
    private boolean mIsProActive = ProManager.isProActive();

    /**
     * Minutes saved as the record's total day minutes: loaded from the record in edit mode and
     * recomputed by validateDates whenever all dates pass.
     */
    private static long mTotalShiftTime = 0;
    /**
     * 1 means editing a stored record and 2 means adding one; initControls and save branch on
     * these two values only.
     */
    private static int mActOrigin;
    /**
     * Database id of the edited record, or -1 when adding; getCurrentDisplayedClockPunch always
     * copies it into the record it builds.
     */
    private static long mPunchingId;

    private LinearLayout breakMethodSectionLL;

    /**
     * Tag last accepted by the tag spinner listener, used to reselect it when a tag change is
     * refused in edit mode.
     */
    Long mCurrentTagId;

    private PTUtils.BreakMethod mCurrentBreakMethod;
    /**
     * Stored breaks of the record keyed by break id, filled only when editing a shift with manual
     * breaks and empty when adding; handleAndSaveEditedBreaksList diffs the screen against it.
     */
    private LinkedHashMap<Long, Break> mCurrentCpBreaksHM;
    /**
     * Record as loaded, with its manual breaks attached and a null remark replaced, kept as the
     * baseline for onBackPressed.
     */
    private ClockPunch mOriginalClockPunch;

    private LinearLayout manualBreaksLL;
    private LinearLayout addManualBreakBtnLL;
    private LinearLayout manualBreaksContainerLL;

    /**
     * One entry per break block on screen, keyed by display index; the LinkedHashMap keeps
     * insertion order, which is the screen order that validation, totals and numbering walk
     * through.
     */
    LinkedHashMap<Integer, BreakDisplayObject> mBreakDisplayObjectsHM = new LinkedHashMap<>();
    /**
     * mBreaksDisplayIdxCounter gives the next map key and only grows, so keys of deleted blocks
     * are never reused and view tags stay unique. mBreaksDisplayViewCounter is the number shown in
     * block titles, reset to the count of remaining blocks after a delete.
     */
    private int mBreaksDisplayIdxCounter = 0;
    private int mBreaksDisplayViewCounter = 0;

    private Typeface mRegularFont;
    private Typeface mSemiBoldFont;

    private String mBreakStartTitle;
    private String mBreakEndTitle;

    private FrameLayout mAdsContainerEditPunchOrAbsenceFL;

    private static final String BREAK_DURATION_DIALOG_TAG = "break duration dialog";

    /**
     * Break date and time views are tagged as prefix, separator and display index, such as
     * "start_2" or "end_2"; parseBreakTagObject splits the tag back to find the block and which
     * end was tapped.
     */
    private static final String BREAK_PAIR_TAG_SEPARATOR = "_";
    private static final String BREAK_START_PAIR_TAG_PREFIX = "start";
    private static final String BREAK_END_PAIR_TAG_PREFIX = "end";

    /**
     * Request ids handed to the date and time dialog fragments to tell apart the field being
     * edited.
     */
    static final int FROM_DATE_DIALOG_ID = 0;
    static final int TO_DATE_DIALOG_ID = 1;
    static final int FROM_TIME_DIALOG_ID = 2;
    static final int TO_TIME_DIALOG_ID = 3;
    static final int BREAK_DATE_DIALOG_ID = 4;
    static final int BREAK_TIME_DIALOG_ID = 5;

    /**
     * Callback for callers of showDeletePunchingConfirmDialog, run after a successful delete once
     * the dialog is dismissed.
     */
    public interface IOnPunchingDeletedListener {
        void punchingDeleted();
    }

    /**
     * Fonts and break titles are loaded before initControls because the break blocks it may draw
     * for an edited record read them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_single_punching);

        mCPToolbar = new CustomToolbar(this, "", true);

        mSemiBoldFont = PTUtils.getAssistantSemiBoldFont(this);
        mRegularFont = PTUtils.getAssistantRegularFont(this);

        mBreakStartTitle = getString(R.string.breakStartColumnHeader);
        mBreakEndTitle = getString(R.string.breakEndColumnHeader);

        initControls();

        // Keeps the keyboard hidden when the screen opens; the date and time fields take input
        // through dialogs.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Binds views, reads the launch extras and fills the form for one of the two origins, then
     * attaches the dialogs and billing observers. Later steps in each branch depend on fields set
     * by earlier ones, so the order of calls matters.
     */
    private void initControls() {

        mAdsContainerEditPunchOrAbsenceFL = findViewById(R.id.adsContainerEditPunchOrAbsenceFL);

        fromDateTV = findViewById(R.id.editPunchingInTV);
        toDateTV = findViewById(R.id.editPunchingOutTV);
        totalTV = findViewById(R.id.totalTV);

        saveButton = findViewById(R.id.saveSinglePunchingB);
        deleteButton = findViewById(R.id.deleteSinglePunchingB);
        cancelButton = findViewById(R.id.cancelB);

        fromDateET = findViewById(R.id.editPunchingInDateET);
        toDateET = findViewById(R.id.editPunchingOutDateET);
        fromTimeET = findViewById(R.id.editPunchingInTimeET);
        toTimeET = findViewById(R.id.editPunchingOutTimeET);
        remarkCET = findViewById(R.id.editRemarkCET);

        totalValueTV = findViewById(R.id.totalValueTV);

        editTagCSP = findViewById(R.id.editTagCSP);

        halfDayCB = findViewById(R.id.halfDayCB);
        halfDaySectionLL = findViewById(R.id.halfDaySectionLL);

        cpTypeTitleTV = findViewById(R.id.cpTypeTitleTV);

        totalGrossDurationValueTV = findViewById(R.id.totalGrossDurationValueTV);
        totalBreaksDurationValueTV = findViewById(R.id.totalBreaksDurationValueTV);

        totalGrossDurationSectionLL = findViewById(R.id.totalGrossDurationSectionLL);
        absenceSectionLL = findViewById(R.id.absenceSectionLL);
        breaksMainSectionLL = findViewById(R.id.breaksMainSectionLL);
        manualBreaksLL = findViewById(R.id.manualBreaksLL);
        autoBreakLL = findViewById(R.id.autoBreakLL);
        manualBreaksContainerLL = findViewById(R.id.manualBreaksContainerLL);
        breakMethodSectionLL = findViewById(R.id.breakMethodSectionLL);
        breakMethodSetToTV = findViewById(R.id.breakMethodSetToTV);

        absenceReasonSP = findViewById(R.id.editAbsenceReasonSP);

        cpBreakSW = findViewById(R.id.cpBreakSW);
        breakDurationET = findViewById(R.id.breakDurationET);
        addManualBreakBtnLL = findViewById(R.id.addManualBreakBtnLL);

        saveButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        addManualBreakBtnLL.setOnClickListener(this);

        mDisabledColor = getColor(R.color.textColorLightC);
        mDisabledColorStateList = getColorStateList(R.color.textColorPrimaryDisabled);
        mProDisabledPrimaryTitleColor = getColor(R.color.proDisabledTextColorPrimaryDark);
        mProDisabledTitleColorHighlight = getColor(R.color.proDisabledTextColorHighlight);
        mProContainerBackgroundColor = ContextCompat.getColor(this, R.color.proContainerBackgroundColor);

        // getExtras is read without a null check, so the activity expects to be started with
        // extras; an ACT_ORIGIN other than 1 or 2 skips both branches below.
        Bundle intentExtras = getIntent().getExtras();
        mActOrigin = intentExtras.getInt("ACT_ORIGIN");

        // Reset on each creation because the field is static and can still hold the value from an
        // earlier instance.
        mIsPartialCPunch = false;

        if (mActOrigin == 1) {

            // We have the punching id
            mIsEditMode = true;
            mPunchingId = intentExtras.getLong("PUNCHING_ID");
            ClockPunch cpunch = ClockPunchDataSource.getClockPunchById(mPunchingId);

            long punchingInTime = cpunch.getPunchingInTime();
            Long punchingOutTime = cpunch.getPunchingOutTime();

            fromDateET.setText(ClockTimeUtils.convertMillisToDateString(punchingInTime));

            // A reason other than NONE makes this an absence, which shows dates only and leaves
            // the time fields empty.
            mAbsenceReason = cpunch.getAbsenceReason();

            mIsAbsenceMode = mAbsenceReason.getValue() != PTUtils.AbsenceReason.NONE.getValue();

            if (!mIsAbsenceMode) {
                fromTimeET.setText(ClockTimeUtils.convertMillisToTimeString(punchingInTime));
            }

            remarkCET.setText(cpunch.getRemark());

            Long tagId = cpunch.getTagId();

            // A null or zero punching out time is an unfinished shift, so the out date and time
            // fields stay empty.
            if (punchingOutTime == null || punchingOutTime == 0) {
                // Punching in is currently the only one set
                mIsPartialCPunch = true;
            } else {
                toDateET.setText(ClockTimeUtils.convertMillisToDateString(punchingOutTime));

                if (!mIsAbsenceMode) {
                    toTimeET.setText(ClockTimeUtils.convertMillisToTimeString(punchingOutTime));
                }
            }

            mPunchingInCal.setTimeInMillis(punchingInTime);

            // The out calendar and total minutes are copied only when an end exists or the record
            // is an absence; for an unfinished shift mTotalShiftTime is left unchanged.
            if (!mIsPartialCPunch || mIsAbsenceMode) {
                mPunchingOutCal.setTimeInMillis(punchingOutTime);

                if (mIsAbsenceMode) {
                    totalValueTV.setText(ClockTimeUtils.convertMinutesToDaysDisplayText(cpunch.getTotalDayMinutes()));
                }

                mTotalShiftTime = cpunch.getTotalDayMinutes();
            }

            // Must run before the branches below because it sets mCurrentBreakMethod and
            // mCurrentTagId from the record's tag, or from the first tag when that id is not in
            // the list.
            fillChooseTagSpinnerFromDB(tagId);

            List<Break> manualBreaksList = null;

            if (mIsAbsenceMode) {
                loadEditAbsenceMode();
                displayTotalAbsence();
            } else {
                // Stored manual breaks are loaded and drawn before loadEditClockPunchMode, so
                // their blocks and calendars exist when the totals are first computed.
                if (mCurrentBreakMethod.equals(PTUtils.BreakMethod.MANUAL)) {
                    mCurrentCpBreaksHM = BreakDataSource.getBreaksByClockPunchIdAsHashMap(mPunchingId);

                    if (mCurrentCpBreaksHM.size() > 0) {
                        manualBreaksList = new ArrayList<>(mCurrentCpBreaksHM.values());
                    }

                    displayManualBreaks(mCurrentCpBreaksHM);
                }

                // Set before loadEditClockPunchMode, whose startup pass through
                // updateBreakDurationSection reads it to decide the switch state.
                mEditedClockPunchBreakDuration = cpunch.getBreakDuration();

                loadEditClockPunchMode();
                calculateAndDisplayTotals();

            }

            // The list stays null when there are no manual breaks, as
            // getCurrentDisplayedBreaksList also returns null for none, so both sides of the
            // onBackPressed comparison use null for no breaks.
            cpunch.setManualBreaks(manualBreaksList);

            mOriginalClockPunch = cpunch;

            // A null remark becomes an empty string in the baseline, because the rebuilt record
            // always takes the remark field's text.
            if (mOriginalClockPunch.getRemark() == null) {
                mOriginalClockPunch.setRemark("");
            }

            deleteButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.GONE);

        } else if (mActOrigin == 2) {

            // Adding: there is no database id yet, and the absence reason from the extras chooses
            // between a new absence and a new shift.
            mIsEditMode = false;
            mPunchingId = -1;

            mAbsenceReason = PTUtils.AbsenceReason.getAbsenceReasonByID(intentExtras.getInt("ABSENCE_REASON"));
            mIsAbsenceMode = mAbsenceReason.getValue() != PTUtils.AbsenceReason.NONE.getValue();

            deleteButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.VISIBLE);

            // TAG_ID defaults to -1; when no tag has that id, fillChooseTagSpinnerFromDB falls
            // back to the first tag.
            long defTagId = intentExtras.getLong("TAG_ID", -1);
            fillChooseTagSpinnerFromDB(defTagId);

            if (mIsAbsenceMode) {
                loadNewAbsenceMode();
            } else {
                // A new shift starts with no stored breaks and follows the tag's default break
                // duration through the sentinel value.
                mCurrentCpBreaksHM = new LinkedHashMap<>();
                mEditedClockPunchBreakDuration = PTUtils.USE_TOP_LEVEL_BREAK_DURATION_VALUE;

                loadNewClockPunchMode();
            }

        }

        loadAdsIfNeeded();

        // Menu item visibility depends on mIsEditMode, which is only known at this point.
        invalidateOptionsMenu();

        setDialogsToEditTexts();

        final EditSinglePunchingActivity activity = this;
        // The billing client follows this activity's lifecycle; the subscription and the one-time
        // purchase events both go to onProPurchaseChanged with their own product id.
        BillingClientLifecycle billingClient = BillingClientLifecycle.getInstance(getApplication());
        getLifecycle().addObserver(billingClient);
        billingClient.subsPurchaseChangedEvent.observe(this, new Observer<BillingUtils.PurchaseState>() {
            @Override
            public void onChanged(final BillingUtils.PurchaseState purchaseState) {
                onProPurchaseChanged(activity, "clockpunch_monthly_pro", purchaseState);
            }
        });

        billingClient.oneTimePurchaseChangedEvent.observe(this, new Observer<BillingUtils.PurchaseState>() {
            @Override
            public void onChanged(final BillingUtils.PurchaseState purchaseState) {
                onProPurchaseChanged(activity, "clockpunch_one_time_pro", purchaseState);
            }
        });
    }

    /**
     * Lets ProManager show a status dialog for the purchase change. When that call returns true,
     * the pro check waits for the dialog's close callback; when it returns false, the same check
     * runs at once. Either way the activity is recreated only if the live pro status differs from
     * mIsProActive.
     */
    private void onProPurchaseChanged(final Activity activity, String purchaseType, BillingUtils.PurchaseState purchaseState) {
        if (!ProManager.displayPurchaseStatusChangedDialogIfNeeded(this, purchaseState, new ProManager.IOnPurchaseChangedStatusDialogCloseListener() {
            @Override
            public void purchaseChangedStatusDialogClosed() {
                if (mIsProActive != ProManager.isProActive()) {
                    // Restart the activity in case the pro status have changed
                    activity.recreate();
                }
            }
        }, purchaseType)) {
            if (mIsProActive != ProManager.isProActive()) {
                // Restart the activity in case the pro status have changed
                activity.recreate();
            }
        }
    }

    /**
     * Banner ads show only for non-pro users; for pro users the ad container is hidden and no ad
     * is requested.
     */
    public void loadAdsIfNeeded() {
        if (mIsProActive) {
            mAdsContainerEditPunchOrAbsenceFL.setVisibility(View.GONE);
        } else {
            mAdsContainerEditPunchOrAbsenceFL.setVisibility(View.VISIBLE);
            GoogleUtils.loadGoogleBannerAds(this, mAdsContainerEditPunchOrAbsenceFL, R.string.banner6_edit_punch_or_absence_ad_unit_id);
        }
    }

    /**
     * The up button goes through onBackPressed so edit mode still warns about unsaved changes. The
     * other items mirror the bottom buttons: cancel finishes, delete asks for confirmation with
     * the record as currently shown, and save validates and stores.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == android.R.id.home) {
            // User clicked on the up button
            onBackPressed();
            return true;
        } else {
            super.onOptionsItemSelected(item);

            switch (itemId) {
                case R.id.punching_menu_cancel:
                    finish();
                    break;
                case R.id.punching_menu_delete:
                    showDeletePunchingConfirmDialog(this, getCurrentDisplayedClockPunch(), null);
                    break;
                case R.id.punching_menu_save:
                    save();
                    break;
            }

            // Returns true for every item, whether or not one of the cases matched.
            return true;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.add_edit_punching_menu, menu);
        PTUtils.setDangerColorToOptionsMenuItem(menu, R.id.punching_menu_delete);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Cancel shows only when adding and delete only when editing, following mIsEditMode set in
        // initControls.
        MenuItem menuCancel = menu.findItem(R.id.punching_menu_cancel);
        menuCancel.setVisible(!mIsEditMode);

        MenuItem menuDelete = menu.findItem(R.id.punching_menu_delete);
        menuDelete.setVisible(mIsEditMode);

        return true;
    }

    /**
     * In edit mode, rebuilds the record from the screen the way save does and compares it with
     * mOriginalClockPunch; any difference shows the unsaved-changes dialog instead of leaving.
     */
    @Override
    public void onBackPressed() {
        if (!mIsEditMode) {
            // Simply exit the activity as in add mode nothing was saved
            super.onBackPressed();
        } else {
            // We are in edit mode - let us check if there were changes
            ClockPunch newClockPunch = getCurrentDisplayedClockPunch();

            // Shifts also compare their manual breaks and an open end; absences compare only what
            // getCurrentDisplayedClockPunch fills.
            if (!mIsAbsenceMode) {
                // Set breaks manually
                newClockPunch.setManualBreaks(getCurrentDisplayedBreaksList(mPunchingId));

                // mPunchingOutCal always holds some time even when no end was chosen, so the end
                // is cleared here to match an unfinished shift loaded without a punching out time.
                if (toDateET.getText().length() == 0 || toTimeET.getText().length() == 0) {
                    // The punch out time is not filled
                    newClockPunch.setPunchingOutTime(null);
                }
            }

            if (!mOriginalClockPunch.equals(newClockPunch)) {
                DialogsManager.showUnsavedChangesDialog(this);
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Builds one row with a date field and a time field for a break start or end, tags both with
     * the same "start_i" or "end_i" key so the click listeners can find the block, and stores the
     * field pair and its calendar in breakDsplObj. A null breakTime leaves both fields empty and
     * the stored calendar null, which the dialog listeners treat as not chosen yet.
     */
    private LinearLayout createBreakRowPair(BreakDisplayObject breakDsplObj, int breakCounter, Long breakTime, boolean isBreakStart) {

        LinearLayout breakTimeRowLL = new LinearLayout(this);

        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The negative top margin pulls the row up toward the title above it.
        lParams.setMargins(0, -15, 0, 0);

        breakTimeRowLL.setLayoutParams(lParams);

        Resources curResources = getResources();

        String breakTimeTag;

        if (isBreakStart) {
            breakTimeTag = BREAK_START_PAIR_TAG_PREFIX + BREAK_PAIR_TAG_SEPARATOR + breakCounter;
        } else {
            breakTimeTag = BREAK_END_PAIR_TAG_PREFIX + BREAK_PAIR_TAG_SEPARATOR + breakCounter;
        }

        int alignMargin = curResources.getDimensionPixelSize(R.dimen.edit_text_align_to_start_margin);

        EditText breakDateET = new EditText(this);

        LinearLayout.LayoutParams lParamsBreakDate = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.5f);
        lParamsBreakDate.setMarginStart(alignMargin);
        lParamsBreakDate.setMarginEnd(curResources.getDimensionPixelSize(R.dimen.two_edit_text_spacing_first));

        if (breakTime != null) {
            breakDateET.setText(ClockTimeUtils.convertMillisToDateString(breakTime));
        }

        breakDateET.setLayoutParams(lParamsBreakDate);
        breakDateET.setOnClickListener(mCPBreakDateOnClickListener);
        breakDateET.setTag(breakTimeTag);

        breakDateET.setHint(isBreakStart ? R.string.choose_from_date: R.string.choose_to_date);

        // Not focusable and without a cursor, so a tap reaches the click listener that opens the
        // date dialog instead of starting text entry.
        breakDateET.setFocusable(false);
        breakDateET.setCursorVisible(false);

        breakDateET.setTypeface(mRegularFont);

        EditText breakTimeET = new EditText(this);

        LinearLayout.LayoutParams lParamsBreakTime = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.5f);
        lParamsBreakTime.setMarginStart(curResources.getDimensionPixelSize(R.dimen.two_edit_text_spacing_second));
        lParamsBreakTime.setMarginEnd(alignMargin);

        if (breakTime != null) {
            breakTimeET.setText(ClockTimeUtils.convertMillisToTimeString(breakTime));
        }

        breakTimeET.setLayoutParams(lParamsBreakTime);
        breakTimeET.setOnClickListener(mCPBreakTimeOnClickListener);
        breakTimeET.setTag(breakTimeTag);
        breakTimeET.setHint(isBreakStart ? R.string.choose_from_time: R.string.choose_to_time);

        breakTimeET.setFocusable(false);
        breakTimeET.setCursorVisible(false);

        // The time text always runs left to right, while its alignment still follows the view
        // start.
        breakTimeET.setTextAlignment(EditText.TEXT_ALIGNMENT_VIEW_START);
        breakTimeET.setTextDirection(EditText.TEXT_DIRECTION_LTR);

        breakTimeET.setTypeface(mRegularFont);

        breakTimeRowLL.addView(breakDateET);
        breakTimeRowLL.addView(breakTimeET);

        // Non-pro users see greyed rows; taps still reach the listeners, which then open the
        // get-pro screen.
        if (!mIsProActive) {
            breakDateET.setTextColor(mDisabledColor);
            breakDateET.setBackgroundTintList(mDisabledColorStateList);
            breakTimeET.setTextColor(mDisabledColor);
            breakTimeET.setBackgroundTintList(mDisabledColorStateList);
        }

        Pair<EditText, EditText> breakETPair = new Pair<>(breakDateET, breakTimeET);

        // Each break end gets its own Calendar object, so the dialog listeners can change it in
        // place without touching the shift calendars.
        Calendar breakTimeCal = Calendar.getInstance();

        if (breakTime != null) {
            breakTimeCal.setTimeInMillis(breakTime);
        } else {
            breakTimeCal = null;
        }

        if (isBreakStart) {
            breakDsplObj.setBreakStartETPair(breakETPair);
            breakDsplObj.setBreakStartCal(breakTimeCal);
        } else {
            breakDsplObj.setBreakEndETPair(breakETPair);
            breakDsplObj.setBreakEndCal(breakTimeCal);
        }

        return breakTimeRowLL;
    }

    /**
     * Clears the break container and draws one block per stored break in map order; each
     * addNewBreakContainer call also registers a new entry in mBreakDisplayObjectsHM.
     */
    private void displayManualBreaks(LinkedHashMap<Long, Break> cpBreaksHM) {
        manualBreaksContainerLL.removeAllViews();

        for (Break breakItem : cpBreaksHM.values()) {
            addNewBreakContainer(breakItem.getId(), breakItem.getStartTime(), breakItem.getEndTime(), breakItem.getTotalTimeMinutes());
        }
    }

    /**
     * Builds a numbered block with a title row holding a delete button, a start row and an end
     * row, and registers it in mBreakDisplayObjectsHM under mBreaksDisplayIdxCounter. All null
     * arguments give an empty new break with no id; a break id marks a stored break, so saving
     * updates it instead of inserting it.
     */
    private void addNewBreakContainer(Long breakId, Long breakStartTime, Long breakEndTime, Long totalBreakTimeMinutes) {

        Resources curResources = getResources();

        BreakDisplayObject breakDsplObj = new BreakDisplayObject();

        // Update break id if needed
        if (breakId != null) {
            breakDsplObj.setBreakId(breakId);
        }

        // Visible number of this block; with two blocks already shown, the next one is titled as
        // break 3.
        mBreaksDisplayViewCounter++;

        // Counter
        TextView breakCounterTITV = createManualBreakTitleTextView(true, getString(R.string.break_number, mBreaksDisplayViewCounter));
        breakDsplObj.setBreakCounterTitleTV(breakCounterTITV);

        // Start Title and Delete icon
        RelativeLayout breakTitleRL = new RelativeLayout(this);

        RelativeLayout.LayoutParams breakTitleRLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        breakTitleRL.setLayoutParams(breakTitleRLP);

        TextView breakStartTitleTV = createManualBreakTitleTextView(false, mBreakStartTitle);

        RelativeLayout.LayoutParams breakStartTitleTVP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        breakStartTitleTV.setIncludeFontPadding(false);
        breakStartTitleTVP.addRule(RelativeLayout.ALIGN_PARENT_START);
        breakStartTitleTVP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        breakStartTitleTV.setLayoutParams(breakStartTitleTVP);

        int containerTitleMargin = curResources.getDimensionPixelSize(R.dimen.punching_container_title_content_margin);
        int deleteBreakIconSize = curResources.getDimensionPixelSize(R.dimen.delete_break_icon_size);

        // Created before the index counter is incremented, so the button's tag equals this block's
        // map key.
        Button deleteBreakBtt = createManualBreakDeleteButton();
        RelativeLayout.LayoutParams deleteBreakBttP = new RelativeLayout.LayoutParams(deleteBreakIconSize, deleteBreakIconSize);
        deleteBreakBttP.addRule(RelativeLayout.ALIGN_PARENT_END);
        deleteBreakBttP.setMargins(0, 0, 0, containerTitleMargin);
        deleteBreakBtt.setLayoutParams(deleteBreakBttP);

        breakTitleRL.addView(breakStartTitleTV);
        breakTitleRL.addView(deleteBreakBtt);

        // Start date and time
        LinearLayout breakStartRowLL = createBreakRowPair(breakDsplObj, mBreaksDisplayIdxCounter, breakStartTime, true);

        TextView breakEndTitleTV = createManualBreakTitleTextView(false, mBreakEndTitle);

        LinearLayout.LayoutParams breakEndTitleTVP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        breakEndTitleTVP.setMargins(0, containerTitleMargin, 0, 0);
        breakEndTitleTV.setLayoutParams(breakEndTitleTVP);
        breakEndTitleTV.setIncludeFontPadding(false);

        LinearLayout breakEndRowLL = createBreakRowPair(breakDsplObj, mBreaksDisplayIdxCounter, breakEndTime, false);

        // This total stays until validateBreakDates recomputes it, and calculateAndDisplayTotals
        // sums these values for manual breaks.
        breakDsplObj.setTotalTimeMinutes(totalBreakTimeMinutes);

        LinearLayout breakContainerLL = new LinearLayout(this);

        breakContainerLL.setOrientation(LinearLayout.VERTICAL);

        breakContainerLL.addView(breakCounterTITV);
        breakContainerLL.addView(breakTitleRL);
        breakContainerLL.addView(breakStartRowLL);
        breakContainerLL.addView(breakEndTitleTV);
        breakContainerLL.addView(breakEndRowLL);

        // Tagged with the same key as its delete button and its map entry.
        breakContainerLL.setTag(mBreaksDisplayIdxCounter);

        LinearLayout.LayoutParams lParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lParam.setMargins(0, 0 , 0, getResources().getDimensionPixelSize(R.dimen.container_title_content_margin));
        breakContainerLL.setLayoutParams(lParam);

        breakDsplObj.setBreakContainerLL(breakContainerLL);

        mBreakDisplayObjectsHM.put(mBreaksDisplayIdxCounter, breakDsplObj);

        manualBreaksContainerLL.addView(breakContainerLL);

        // Incremented last so the map key, view tags and delete button of this block all used the
        // same index.
        mBreaksDisplayIdxCounter++;
    }

    /**
     * Semi-bold title; counter titles take the highlight color and the others the dark primary
     * color, both swapped for the pro-disabled variants when pro is inactive.
     */
    private TextView createManualBreakTitleTextView(boolean isForCounterText, String txt) {
        TextView breakTitleTV = new TextView(this);

        breakTitleTV.setText(txt);
        breakTitleTV.setTypeface(mSemiBoldFont);

        if (mIsProActive) {
            breakTitleTV.setTextColor(getColor(isForCounterText ? R.color.textColorHighlight : R.color.textColorPrimaryDark));
        } else {
            breakTitleTV.setTextColor(isForCounterText ? mProDisabledTitleColorHighlight : mProDisabledPrimaryTitleColor);
        }

        return breakTitleTV;
    }

    private Button createManualBreakDeleteButton() {
        Button deleteBreakBtt = new Button(this);

        deleteBreakBtt.setBackgroundResource(R.drawable.ic_delete);
        deleteBreakBtt.setTag(mBreaksDisplayIdxCounter);

        deleteBreakBtt.setOnClickListener(mDeleteBreakOnClickListener);

        if (!mIsProActive) {
            deleteBreakBtt.setBackgroundTintList(getColorStateList(R.color.textColorLightC));
        }

        return deleteBreakBtt;
    }

    /**
     * Renumbers the visible titles from 1 in map order after a delete while map keys and view tags
     * stay as they were; deleting the second of three blocks leaves keys 0 and 2 titled as breaks
     * 1 and 2, and the next new block becomes break 3.
     */
    private void reEnumerateManualBreakContainers() {
        int breakCounter = 0;

        for (BreakDisplayObject breakDispObject : mBreakDisplayObjectsHM.values()) {
            breakCounter++;
            breakDispObject.setBreakCounterTitle(getString(R.string.break_number, breakCounter));
        }

        mBreaksDisplayViewCounter = breakCounter;
    }

    /**
     * Runs when half day is unchecked: the total falls back to one day when a from date exists,
     * and an existing out date is rewritten through updatePunchingOutDate with half day off, which
     * for an absence moves its hour back to 00:00.
     */
    private void enableToDateSection() {
        // Use suitable default time
        if (fromDateET.getText().length() != 0) {
            totalValueTV.setText(getString(R.string.total_day, "1"));
        } else {
            totalValueTV.setText(R.string.default_absence_no_duration);
        }

        if (toDateET.getText().length() != 0) {
            // If there is text in the to date section we would like to use the day of the punching out date
            updatePunchingOutDate(mPunchingOutCal.get(Calendar.YEAR), mPunchingOutCal.get(Calendar.MONTH), mPunchingOutCal.get(Calendar.DAY_OF_MONTH), false);
        }

        // Re-enables the to date field and restores the text color that disableToDateSection
        // greyed.
        toDateET.setTextColor(Color.BLACK);
        toDateET.setEnabled(true);
    }

    /**
     * Runs when half day is checked, and at startup for a stored half-day absence. Outside
     * startup, the out date is moved onto the in date's day at the half-day hour; if only the out
     * date is filled, its day is copied into the in date, which then sets the out date the same
     * way; with neither, validateDates only flags the empty fields. At startup the dates are
     * already loaded, so only the display changes.
     */
    private void disableToDateSection(boolean isStartupLoading) {
        if (!isStartupLoading) {
            // Use suitable default time
            if (fromDateET.getText().length() != 0) {
                // If there is text in the from date section we would like to use the date of the punching in date
                updatePunchingOutDate(mPunchingInCal.get(Calendar.YEAR), mPunchingInCal.get(Calendar.MONTH), mPunchingInCal.get(Calendar.DAY_OF_MONTH), true);
            } else {
                if (toDateET.getText().length() != 0) {
                    // If there is text in the to date section we would like to use the day of the punching out date
                    updatePunchingInDate(mPunchingOutCal.get(Calendar.YEAR), mPunchingOutCal.get(Calendar.MONTH), mPunchingOutCal.get(Calendar.DAY_OF_MONTH), true);
                } else {
                    validateDates();
                }
            }
        }

        // The total shows the half-day text whatever dates are chosen.
        totalValueTV.setText(getString(R.string.total_day, ClockTimeUtils.HALF_DAY_DISPLAY_TEXT));

        toDateET.setTextColor(PTUtils.DISABLED_ITEM_COLOR);
        toDateET.setHintTextColor(PTUtils.DISABLED_ITEM_COLOR);

        toDateET.setEnabled(false);
    }

    /**
     * Any method other than AUTOMATIC shows the manual breaks list. For AUTOMATIC, the tag's
     * default duration is read first because updateBreakDurationSection may display it.
     */
    private void showSuitableBreakSection(boolean isStartupLoading) {
        if (!mCurrentBreakMethod.equals(PTUtils.BreakMethod.AUTOMATIC)) {
            autoBreakLL.setVisibility(View.GONE);
            manualBreaksLL.setVisibility(View.VISIBLE);
            breakMethodSetToTV.setText(getString(R.string.manual_break_short));
        } else {
            autoBreakLL.setVisibility(View.VISIBLE);
            manualBreaksLL.setVisibility(View.GONE);
            breakMethodSetToTV.setText(getString(R.string.auto_break_short));

            updateTopLevelBreakDurationBySelectedTag();
            updateBreakDurationSection(isStartupLoading);
        }
    }

    /**
     * Shared setup for shift mode: shows the times and gross total, hides absence parts, and
     * registers listeners for the break duration field, the override switch and the tag spinner.
     * The switch listener is registered before showSuitableBreakSection(true), so a setChecked
     * there that changes the switch state also runs it.
     */
    private void loadBasicClockPunchMode() {
        cpTypeTitleTV.setText(getString(R.string.punches));
        fromDateTV.setText(R.string.punchingInColumnHeader);
        toDateTV.setText(R.string.punchingOutColumnHeader);
        totalGrossDurationSectionLL.setVisibility(View.VISIBLE);

        fromTimeET.setVisibility(View.VISIBLE);
        toTimeET.setVisibility(View.VISIBLE);

        halfDaySectionLL.setVisibility(View.GONE);
        absenceSectionLL.setVisibility(View.GONE);

        breakDurationET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mIsProActive) {
                    PTUtils.openGetProActivity(EditSinglePunchingActivity.this);
                } else {
                    // Splits the minutes for the picker; 90 minutes opens it at 1 hour and 30
                    // minutes.
                    int breakHours = mCurrentBreakDuration / 60;
                    int breakMinutes = mCurrentBreakDuration % 60;

                    TimingPickerDialogFragment timingPicker = TimingPickerDialogFragment.newInstance(getString(R.string.break_duration_dialog_title), "", breakHours, breakMinutes, PTUtils.MIN_BREAK_DURATION, true);
                    timingPicker.setTimingPickerDialogListener(new TimingPickerDialogFragment.ITimingPickerDialogListener() {
                        @Override
                        public void timingPickerDialogTimingSet(int totalMinutes, String totalTimeStr, int hours, int minutes) {
                            breakDurationET.setText(totalTimeStr);
                            // Only mCurrentBreakDuration changes; calculateAndDisplayTotals
                            // subtracts it, and getCurrentDisplayedClockPunch stores it while the
                            // switch is on.
                            mCurrentBreakDuration = totalMinutes;
                            calculateAndDisplayTotals();
                        }
                    });
                    timingPicker.show(getSupportFragmentManager(), BREAK_DURATION_DIALOG_TAG);
                }
            }
        });

        cpBreakSW.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning the switch on keeps an existing override or starts at 0 when the record
                // used the sentinel; turning it off stores the sentinel so the tag's duration
                // applies again.
                if (isChecked) {
                    // Decide which break duration to use
                    mEditedClockPunchBreakDuration = (mEditedClockPunchBreakDuration == PTUtils.USE_TOP_LEVEL_BREAK_DURATION_VALUE ? 0: mEditedClockPunchBreakDuration);
                } else {
                    mEditedClockPunchBreakDuration = PTUtils.USE_TOP_LEVEL_BREAK_DURATION_VALUE;
                }

                updateBreakDurationSection(false);
                calculateAndDisplayTotals();
            }
        });

        showSuitableBreakSection(true);

        editTagCSP.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

                // Absences ignore tag changes here since they have no breaks.
                if (mIsAbsenceMode) {
                    return;
                }

                Tag newSelectedTag = (Tag) editTagCSP.getSelectedItem();
                PTUtils.BreakMethod newSelectedTagBreakMethod = newSelectedTag.getBreakMethod();

                // In edit mode a stored record cannot move to a tag with a different break method,
                // so the error dialog shows and the previous tag is reselected. When adding, any
                // tag is accepted and the break section switches to its method.
                if (mIsEditMode && !newSelectedTagBreakMethod.equals(mCurrentBreakMethod)) {
                    // We are in edit mode, and the new selected tag is using a different break method - not allowed

                    switchTagBreakMethodErrorDialog(EditSinglePunchingActivity.this);
                    setSpinnerSelectedTagById(mCurrentTagId);

                } else {

                    mCurrentBreakMethod = newSelectedTagBreakMethod;
                    mCurrentTagId = newSelectedTag.getId();

                    showSuitableBreakSection(false);
                    calculateAndDisplayTotals();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing, but it is required implementation
                Log.d("CLOCK PUNCH", "Nothing Pressed!");
            }
        });

        ImageView manualBreaksProLeftIV = findViewById(R.id.breaksProIV);
        ImageView autoBreaksProTitleIV = findViewById(R.id.autoBreaksProIV);
        ImageView addManualBreakBtnIV = findViewById(R.id.addManualBreakBtnIV);
        TextView addBreakTitleTV = findViewById(R.id.addBreakTitleTV);
        TextView totalBreaksDurationTitleTV = findViewById(R.id.totalBreaksDurationTitleTV);
        TextView autoBreaksTitleTV = findViewById(R.id.autoBreaksTitleTV);
        TextView breakTimeExplanationTV = findViewById(R.id.breakTimeExplanationTV);

        // For non-pro users the break section is greyed, the method label and the automatic
        // duration row are hidden, and a tap on the section opens the get-pro screen.
        if (!mIsProActive) {
            if (mCurrentBreakMethod.equals(PTUtils.BreakMethod.AUTOMATIC)) {
                autoBreaksProTitleIV.setVisibility(View.VISIBLE);
            } else {
                manualBreaksProLeftIV.setVisibility(View.VISIBLE);
            }

            autoBreaksTitleTV.setTextColor(mProDisabledTitleColorHighlight);
            breakTimeExplanationTV.setTextColor(mDisabledColor);

            addManualBreakBtnIV.setColorFilter(mDisabledColor);
            addBreakTitleTV.setTextColor(mDisabledColor);

            totalBreaksDurationTitleTV.setTextColor(mDisabledColor);
            totalBreaksDurationValueTV.setTextColor(mDisabledColor);

            breaksMainSectionLL.setBackgroundColor(mProContainerBackgroundColor);

            breakMethodSectionLL.setVisibility(View.GONE);

            autoBreakLL.setVisibility(View.GONE);

            breaksMainSectionLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PTUtils.openGetProActivity(EditSinglePunchingActivity.this);
                }
            });

        }


        // One half-width LayoutParams object is shared by both date fields; loadBasicAbsenceMode
        // sets full-width params for absences instead.
        LinearLayout.LayoutParams regularETFromToLP = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.5f);

        int alignMargin = getResources().getDimensionPixelSize(R.dimen.edit_text_align_to_start_margin);
        int twoEditTextSpaceFirst = getResources().getDimensionPixelSize(R.dimen.two_edit_text_spacing_first);

        regularETFromToLP.setMarginStart(alignMargin);
        regularETFromToLP.setMarginEnd(twoEditTextSpaceFirst);

        fromDateET.setLayoutParams(regularETFromToLP);
        toDateET.setLayoutParams(regularETFromToLP);

    }

    /**
     * At startup the switch state comes from whether the record stores an override; afterwards the
     * switch's current state decides whether the override or the tag's default is used. A stored
     * override of 45 turns the switch on and shows 45 minutes; the sentinel turns it off and shows
     * the tag's duration.
     */
    private void updateBreakDurationSection(boolean isStartupLoading) {
        if (isStartupLoading) {
            if (mEditedClockPunchBreakDuration == PTUtils.USE_TOP_LEVEL_BREAK_DURATION_VALUE) {
                // The user has not chosen any break time manually
                mCurrentBreakDuration = mTopLevelBreakDuration;
                cpBreakSW.setChecked(false);
                breakDurationET.setEnabled(false);
            } else {
                // The user has chosen a break time manually
                mCurrentBreakDuration = mEditedClockPunchBreakDuration;
                cpBreakSW.setChecked(true);
                breakDurationET.setEnabled(true);
            }
        } else {
            if (cpBreakSW.isChecked()) {
                mCurrentBreakDuration = mEditedClockPunchBreakDuration;
                breakDurationET.setEnabled(true);
            } else {
                mCurrentBreakDuration = mTopLevelBreakDuration;
                breakDurationET.setEnabled(false);
            }
        }

        breakDurationET.setText(ClockTimeUtils.convertMinutesToHoursDisplayText(mCurrentBreakDuration));

        // Non-pro: the switch is locked and the duration field styled as disabled, while the field
        // stays enabled so its click handler can open the get-pro screen.
        if (!mIsProActive) {
            cpBreakSW.setEnabled(false);
            breakDurationET.setEnabled(true);
            breakDurationET.setBackgroundTintList(mDisabledColorStateList);
            breakDurationET.setTextColor(mDisabledColor);
        }
    }

    /**
     * Reads the selected tag's break duration; -1 there means no default and becomes 0 minutes.
     */
    private void updateTopLevelBreakDurationBySelectedTag() {
        Tag selectedTag = (Tag) editTagCSP.getSelectedItem();
        int selectedTagBreakDuration = selectedTag.getBreakDuration();

        if (selectedTagBreakDuration != -1) {
            mTopLevelBreakDuration = selectedTagBreakDuration;
        } else {
            mTopLevelBreakDuration = 0;
        }
    }

    /**
     * Uses the plural string only when mTotalShiftTime exceeds ClockTimeUtils.MINUTES_IN_DAY, so
     * exactly one day still reads as singular.
     */
    private void displayTotalAbsence() {
        int stringResID = R.string.total_day;
        if (mTotalShiftTime > ClockTimeUtils.MINUTES_IN_DAY) {
            stringResID = R.string.total_days;
        }
        totalValueTV.setText(getString(stringResID, ClockTimeUtils.convertMinutesToDaysDisplayText(mTotalShiftTime)));
    }

    /**
     * Gross time is shown only when all four fields are filled and the end is not before the
     * start; otherwise the placeholder appears and no net total is computed. Net time is gross
     * minus breaks, so a gross of 540 minutes with 30 break minutes shows 510, and breaks equal to
     * or above gross show the placeholder.
     */
    private void calculateAndDisplayTotals() {
        Long totalGrossWorkMinutes = null;

        if (mPunchingInCal == null || fromDateET.getText().length() == 0 || fromTimeET.getText().length() == 0
                || mPunchingOutCal == null || toDateET.getText().length() == 0 || toTimeET.getText().length() == 0
                || mPunchingOutCal.compareTo(mPunchingInCal) < 0) {
            totalGrossDurationValueTV.setText(getString(R.string.default_no_duration));
        } else {
            totalGrossWorkMinutes = ClockTimeUtils.calculateTotalWorkMinutes(mPunchingInCal.getTimeInMillis(), mPunchingOutCal.getTimeInMillis(), true);
            totalGrossDurationValueTV.setText(ClockTimeUtils.convertMinutesToHoursDisplayText(totalGrossWorkMinutes));
        }

        long totalBreaks = 0;

        // Automatic breaks subtract the effective duration; manual breaks sum the per-block totals
        // set by validateBreakDates, skipping blocks whose total is null.
        if (mCurrentBreakMethod.equals(PTUtils.BreakMethod.AUTOMATIC)) {
            totalBreaks = mCurrentBreakDuration;
        } else {
            for (BreakDisplayObject breakDsplObj: mBreakDisplayObjectsHM.values()) {
                Long breakTotalTime = breakDsplObj.getTotalTimeMinutes();

                if (breakTotalTime != null) {
                    totalBreaks += breakTotalTime;
                }
            }
        }

        totalBreaksDurationValueTV.setText(ClockTimeUtils.convertMinutesToHoursDisplayText(totalBreaks));

        if (totalGrossWorkMinutes == null || totalGrossWorkMinutes <= totalBreaks) {
            totalValueTV.setText(getString(R.string.default_no_duration));
        } else {
            totalValueTV.setText(ClockTimeUtils.convertMinutesToHoursDisplayText(totalGrossWorkMinutes - totalBreaks));
        }

    }

    /**
     * Shared setup for absence mode: dates only, full-width date fields, half-day option and
     * reason spinner, with breaks and the break method label hidden.
     */
    private void loadBasicAbsenceMode() {
        cpTypeTitleTV.setText(getString(R.string.absenceColumnHeader));
        fromDateTV.setText(R.string.from_date);
        toDateTV.setText(R.string.to_date);
        totalTV.setText(R.string.total_absence);
        totalGrossDurationSectionLL.setVisibility(View.GONE);

        fromTimeET.setVisibility(View.GONE);
        toTimeET.setVisibility(View.GONE);

        halfDaySectionLL.setVisibility(View.VISIBLE);
        breaksMainSectionLL.setVisibility(View.GONE);
        breakMethodSectionLL.setVisibility(View.GONE);

        LinearLayout.LayoutParams regularETFromToLP = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);

        int alignMargin = getResources().getDimensionPixelSize(R.dimen.edit_text_align_to_start_margin);

        regularETFromToLP.setMarginStart(alignMargin);
        regularETFromToLP.setMarginEnd(alignMargin);

        fromDateET.setLayoutParams(regularETFromToLP);
        toDateET.setLayoutParams(regularETFromToLP);

        if (mAbsenceReason != null) {
            // Reverse of the spinner listener's mapping: a reason value of 2 reads
            // mAbsenceReasonsIDs[1], which is 2, and selects position 1.
            absenceReasonSP.setSelection(mAbsenceReasonsIDs[mAbsenceReason.getValue() - 1] - 1);
        }

        halfDayCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    disableToDateSection(false);
                } else {
                    enableToDateSection();
                }
            }
        });

        absenceReasonSP.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Position to reason: position 0 yields the reason with id 1.
                mAbsenceReason = PTUtils.AbsenceReason.getAbsenceReasonByID(mAbsenceReasonsIDs[pos]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing, but it is required implementation
                Log.d("CLOCK PUNCH", "Absence reasons spinner - Nothing Pressed!");
            }
        });

        // Non-pro users get the absence period, reason, half-day and remark inputs greyed and
        // locked, with taps on the period and remark sections opening the get-pro screen; the tag
        // spinner is disabled without its explanation.
        if (!mIsProActive) {
            LinearLayout cpPeriodSectionLL = findViewById(R.id.cpPeriodSectionLL);
            LinearLayout remarkSectionLL = findViewById(R.id.remarkSectionLL);

            TextView absenceReasonTV = findViewById(R.id.absenceReasonTV);
            TextView halfDayTV = findViewById(R.id.halfDayTV);
            TextView editRemarkTV = findViewById(R.id.editRemarkTV);

            ImageView absenceProIV = findViewById(R.id.absenceProIV);
            ImageView remarkProIV = findViewById(R.id.remarkProIV);

            View.OnClickListener onProClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PTUtils.openGetProActivity(EditSinglePunchingActivity.this);
                }
            };

            cpPeriodSectionLL.setBackgroundColor(mProContainerBackgroundColor);
            remarkSectionLL.setBackgroundColor(mProContainerBackgroundColor);

            cpPeriodSectionLL.setOnClickListener(onProClickListener);
            remarkSectionLL.setOnClickListener(onProClickListener);

            absenceReasonTV.setTextColor(mProDisabledPrimaryTitleColor);

            fromDateTV.setTextColor(mProDisabledPrimaryTitleColor);
            toDateTV.setTextColor(mProDisabledPrimaryTitleColor);

            editRemarkTV.setTextColor(mProDisabledPrimaryTitleColor);

            cpTypeTitleTV.setTextColor(mProDisabledTitleColorHighlight);

            halfDayCB.setEnabled(false);
            // The half-day label is greyed only while the box is unchecked.
            if (!halfDayCB.isChecked()) {
                halfDayTV.setTextColor(mDisabledColor);
            }
            absenceReasonSP.setEnabled(false);

            fromDateET.setBackgroundTintList(mDisabledColorStateList);
            toDateET.setBackgroundTintList(mDisabledColorStateList);

            remarkCET.setEnabled(false);

            fromDateET.setTextColor(mDisabledColor);
            toDateET.setTextColor(mDisabledColor);
            remarkCET.setTextColor(mDisabledColor);

            absenceProIV.setVisibility(View.VISIBLE);
            remarkProIV.setVisibility(View.VISIBLE);

            editTagCSP.setShouldShowDisabledExplanation(false);
            editTagCSP.setEnabled(false);
        }
    }

    /**
     * New shift: titles the toolbar and shows the placeholder total before the shared setup runs.
     */
    private void loadNewClockPunchMode() {
        mCPToolbar.setTitle(getString(R.string.add_shift));

        // Set total working hours to 0
        totalValueTV.setText(R.string.default_no_duration);

        loadBasicClockPunchMode();
    }

    private void loadEditClockPunchMode() {
        mCPToolbar.setTitle(getString(R.string.edit_shift));

        loadBasicClockPunchMode();
    }

    /**
     * New absence: shows the absence placeholder total until a date is chosen.
     */
    private void loadNewAbsenceMode() {
        mCPToolbar.setTitle(getString(R.string.add_absence));

        // Set total working hours to 0
        totalValueTV.setText(R.string.default_absence_no_duration);

        loadBasicAbsenceMode();
    }

    /**
     * An absence whose end hour equals ClockTimeUtils.HALF_DAY_HOUR_VALUE was stored as a half
     * day. The checkbox is set before loadBasicAbsenceMode registers its listener, so this does
     * not trigger it, and disableToDateSection(true) only changes the display.
     */
    private void loadEditAbsenceMode() {
        mCPToolbar.setTitle(getString(R.string.edit_absence));

        // Check if this absence belongs to half a day
        if (mPunchingOutCal.get(Calendar.HOUR_OF_DAY) == ClockTimeUtils.HALF_DAY_HOUR_VALUE) {
            halfDayCB.setChecked(true);
            disableToDateSection(true);
        }

        loadBasicAbsenceMode();
    }

    /**
     * Linear scan over the adapter; with no match the selection is left as it is, and the loop
     * does not stop at the first match.
     */
    private void setSpinnerSelectedTagById(long tagId) {
        Adapter chooseTagSpinnerAdapter = editTagCSP.getAdapter();
        int adapterItemsCount = chooseTagSpinnerAdapter.getCount();
        Tag curTag;

        for (int i = 0; i < adapterItemsCount; i++) {
            curTag = (Tag) chooseTagSpinnerAdapter.getItem(i);

            if (curTag.getId() == tagId) {
                editTagCSP.setSelection(i);
            }
        }
    }

    /**
     * Loads all tags into a TagsAdapter and selects the default tag. The first tag is read before
     * the loop, so an empty list throws IndexOutOfBoundsException. A null id or one not in the
     * list falls back to the first tag's break method and id without calling setSelection.
     */
    private void fillChooseTagSpinnerFromDB(Long defaultTagId) {

        List<Tag> tagsList = TagDataSource.getAllTags(false, false);

        ArrayList<Tag> chooseTagsList = new ArrayList<>();

        long firstTagId = tagsList.get(0).getId();
        int defaultTagIndex = -1;
        int currentIndex = 0;

        for (Tag curTag: tagsList) {
            chooseTagsList.add(curTag);

            if (defaultTagId != null && defaultTagId == curTag.getId()) {
                defaultTagIndex = currentIndex;
            }

            currentIndex++;
        }

        TagsAdapter tagSpinnerAdapter = new TagsAdapter(this, chooseTagsList);

        // Set the spinner to use our custom adapter
        editTagCSP.setAdapter(tagSpinnerAdapter);

        if (defaultTagId == null || defaultTagIndex == -1) {
            // Use first tag as default
            mCurrentBreakMethod = tagsList.get(0).getBreakMethod();
            mCurrentTagId = firstTagId;
        } else {
            editTagCSP.setSelection(defaultTagIndex);
            mCurrentBreakMethod = tagsList.get(defaultTagIndex).getBreakMethod();

            mCurrentTagId = defaultTagId;
        }
    }

    /**
     * Each dialog opens on the field's own calendar once it is set; while the field is empty it
     * opens on the opposite endpoint, so picking the out date after the in date starts on the in
     * date. Date fields of absences open the get-pro screen for non-pro users; the time fields
     * have no such check.
     */
    private void setDialogsToEditTexts() {
        fromDateET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mIsProActive && mIsAbsenceMode) {
                    PTUtils.openGetProActivity(EditSinglePunchingActivity.this);
                } else {
                    if (v == fromDateET) {
                        // Show date set dialog
                        DateDialogFragment dateDialogFragment = DateDialogFragment.newInstance(EditSinglePunchingActivity.this, FROM_DATE_DIALOG_ID,
                                (fromDateET.getText().length() == 0 ? mPunchingOutCal : mPunchingInCal));

                        dateDialogFragment.setDateDialogFragmentListener(mFromDateSetListener);
                        dateDialogFragment.show(getSupportFragmentManager(), "from date dialog");
                    }
                }
            }
        });

        toDateET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mIsProActive && mIsAbsenceMode) {
                    PTUtils.openGetProActivity(EditSinglePunchingActivity.this);
                } else {
                    if (v == toDateET) {
                        // Show date set dialog
                        DateDialogFragment dateDialogFragment = DateDialogFragment.newInstance(EditSinglePunchingActivity.this, TO_DATE_DIALOG_ID,
                                (toDateET.getText().length() == 0 ? mPunchingInCal : mPunchingOutCal));

                        dateDialogFragment.setDateDialogFragmentListener(mToDateSetListener);
                        dateDialogFragment.show(getSupportFragmentManager(), "to date dialog");
                    }
                }
            }
        });

        fromTimeET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == fromTimeET) {
                    // Show time set dialog
                    TimeDialogFragment timeDialogFragment = TimeDialogFragment.newInstance(EditSinglePunchingActivity.this, FROM_TIME_DIALOG_ID,
                            (fromTimeET.getText().length() == 0 ?  mPunchingOutCal : mPunchingInCal));
                    timeDialogFragment.setTimeDialogFragmentListener(mFromTimeSetListener);
                    timeDialogFragment.show(getSupportFragmentManager(), "from time dialog");
                }
            }
        });

        toTimeET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == toTimeET) {
                    // Show time set dialog
                    TimeDialogFragment timeDialogFragment = TimeDialogFragment.newInstance(EditSinglePunchingActivity.this, TO_TIME_DIALOG_ID,
                            (toTimeET.getText().length() == 0 ? mPunchingInCal : mPunchingOutCal));
                    timeDialogFragment.setTimeDialogFragmentListener(mToTimeSetListener);
                    timeDialogFragment.show(getSupportFragmentManager(), "to time dialog");
                }
            }
        });

    }

    /**
     * Removes the block whose key is the button's tag from the layout and from
     * mBreakDisplayObjectsHM, revalidates so the remaining breaks are rechecked against each other
     * and the totals refresh, then renumbers the titles. A removed stored break is deleted from
     * the database only on save.
     */
    private View.OnClickListener mDeleteBreakOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!mIsProActive) {
                PTUtils.openGetProActivity(EditSinglePunchingActivity.this);
            } else {
                Button deleteBreakBtt = (Button) v;

                // The tag holds the index the block was created with, which stays valid after
                // renumbering because map keys never change.
                int containerKeyId = (int) deleteBreakBtt.getTag();

                BreakDisplayObject breakDsplObjToRemove = mBreakDisplayObjectsHM.get(containerKeyId);
                LinearLayout breakContainerSectionLL = breakDsplObjToRemove.getBreakContainerLL();

                if (breakContainerSectionLL != null) {
                    manualBreaksContainerLL.removeView(breakContainerSectionLL);
                    mBreakDisplayObjectsHM.remove(containerKeyId);
                }

                validateDates();

                reEnumerateManualBreakContainers();
            }
        }
    };

    /**
     * Walks keys in insertion order and keeps the last key seen before currentBreakKey; returns
     * null when the current block is first. With keys 0, 2 and 5 and current 5, it returns the
     * block at key 2. The -1 sentinel cannot clash with a key because the counter starts at 0.
     */
    private BreakDisplayObject getPreviousBreakDisplayObject(int currentBreakKey) {
        Set<Integer> keys = mBreakDisplayObjectsHM.keySet();

        BreakDisplayObject previousBreakDsplObj = null;

        boolean currentElementFound = false;
        int lastId = -1;

        Iterator<Integer> keysIt = keys.iterator();

        while (keysIt.hasNext() && !currentElementFound) {
            int currentKey = keysIt.next();

            if (currentBreakKey == currentKey) {
                // We have found the current break display object
                // Stop looping the list
                currentElementFound = true;
            } else {
                lastId = currentKey;
            }
        }

        if (lastId != -1) {
            previousBreakDsplObj = mBreakDisplayObjectsHM.get(lastId);
        }

        return previousBreakDsplObj;
    }

    /**
     * Picks where a break dialog opens. A filled field uses defaultCal. For an empty start: the
     * previous block's end, else this block's end, else defaultCal; with no previous block, the
     * punching in time. For an empty end: this block's start, else the punching in time. The
     * returned object is the stored calendar itself, not a copy.
     */
    private Calendar getSuitableDateTimeForDialog(BreakDisplayObject currentBreakDspObj, int mapKey, boolean isBreakStart, EditText pressedBreakET, Calendar defaultCal) {
        Calendar suitableCalToUse = defaultCal;

        if (pressedBreakET.getText().length() == 0) {
            // The user has not chosen this value beforehand - check if a better default can be proposed
            BreakDisplayObject previousBreakDsplObj = null;

            if (isBreakStart) {
                previousBreakDsplObj = getPreviousBreakDisplayObject(mapKey);

                if (previousBreakDsplObj != null) {
                    Calendar prevEndBreakCal = previousBreakDsplObj.getBreakEndCal();

                    if (prevEndBreakCal != null) {
                        // If the prev break is set - use the previous break END as default
                        suitableCalToUse = prevEndBreakCal;
                    } else {
                        Calendar currentEndCal = currentBreakDspObj.getBreakEndCal();

                        if (currentEndCal != null) {
                            suitableCalToUse = currentEndCal;
                        }
                    }
                } else {
                    if (mPunchingInCal != null) {
                        suitableCalToUse = mPunchingInCal;
                    }
                }
            } else {
                Calendar currentStartCal = currentBreakDspObj.getBreakStartCal();

                if (currentStartCal != null) {
                    suitableCalToUse = currentStartCal;
                } else if (mPunchingInCal != null) {
                    suitableCalToUse = mPunchingInCal;
                }
            }
        }

        return suitableCalToUse;
    }

    /**
     * Splits a break view tag into prefix and index, so "end_4" gives "end" and "4".
     */
    private String[] parseBreakTagObject(Object tagObj) {
        String convertedTag = (String) tagObj;
        return convertedTag.split(BREAK_PAIR_TAG_SEPARATOR);
    }

    /**
     * Opens a date dialog for a break start or end. The chosen day is written into
     * defaultBreakCal: when the block already had a calendar for that end it is the same object,
     * so the block changes in place; otherwise it is a new Calendar at the current time, stored
     * into the block only here. The dialog opens on calToUse, which may differ, but only year,
     * month and day are taken from its result.
     */
    private View.OnClickListener mCPBreakDateOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!mIsProActive) {
                PTUtils.openGetProActivity(EditSinglePunchingActivity.this);
            } else {
                final EditText pressedBreakET = (EditText) v;

                // Parse the object tag: "start_i" or "end_i"
                String[] breakETKeyObjItems = parseBreakTagObject(pressedBreakET.getTag());
                // Index and end come from the tag, so "start_3" selects key 3 and the start
                // calendar.
                final int breakETKey = Integer.valueOf(breakETKeyObjItems[1]);
                final boolean isBreakStart = breakETKeyObjItems[0].equals(BREAK_START_PAIR_TAG_PREFIX);

                final BreakDisplayObject currentBreakDsplObj = mBreakDisplayObjectsHM.get(breakETKey);

                final Calendar suitableBreakCalendar = currentBreakDsplObj.getBreakCal(isBreakStart);

                Calendar defaultBreakCal = suitableBreakCalendar;

                if (defaultBreakCal == null) {
                    // Use the current time as default
                    defaultBreakCal = Calendar.getInstance();
                }

                Calendar calToUse = getSuitableDateTimeForDialog(currentBreakDsplObj, breakETKey, isBreakStart, pressedBreakET, defaultBreakCal);

                DateDialogFragment dateDialogFragment = DateDialogFragment.newInstance(EditSinglePunchingActivity.this, BREAK_DATE_DIALOG_ID, calToUse);
                // Same object as the block's stored calendar when one exists, so the set calls
                // below change the break directly.
                final Calendar currentEditedDateTime = defaultBreakCal;
                //Update the dialog listener
                dateDialogFragment.setDateDialogFragmentListener(new DateDialogFragment.DateDialogFragmentListener() {
                    @Override
                    public void dateDialogFragmentDateSet(Calendar calendar) {
                        int chosenYear = calendar.get(Calendar.YEAR);
                        int chosenMonth = calendar.get(Calendar.MONTH);
                        int chosenDay = calendar.get(Calendar.DAY_OF_MONTH);

                        currentEditedDateTime.set(Calendar.YEAR, chosenYear);
                        currentEditedDateTime.set(Calendar.MONTH, chosenMonth);
                        currentEditedDateTime.set(Calendar.DAY_OF_MONTH, chosenDay);

                        // If there is no current break set date we can change the display automatically
                        if (suitableBreakCalendar == null) {
                            if (isBreakStart) {
                                currentBreakDsplObj.setBreakStartCal(currentEditedDateTime);
                            } else {
                                currentBreakDsplObj.setBreakEndCal(currentEditedDateTime);
                            }
                        }

                        pressedBreakET.setText(ClockTimeUtils.convertDateToString(currentEditedDateTime));

                        // Clears earlier error colors on the shift fields before validateDates
                        // recolors any remaining errors.
                        setRegTextColorToAllInputs();
                        validateDates();
                    }
                });
                dateDialogFragment.show(getSupportFragmentManager(), "break date dialog");
            }
        }
    };

    /**
     * Works like the date listener but for hour and minute, clearing seconds and milliseconds. A
     * block with no calendar for that end gets one at today's date with the chosen time.
     */
    private View.OnClickListener mCPBreakTimeOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!mIsProActive) {
                PTUtils.openGetProActivity(EditSinglePunchingActivity.this);
            } else {
                final EditText pressedBreakET = (EditText) v;

                String[] breakETKeyObjItems = parseBreakTagObject(pressedBreakET.getTag());
                final int breakETKey = Integer.valueOf(breakETKeyObjItems[1]);
                final boolean isBreakStart = breakETKeyObjItems[0].equals(BREAK_START_PAIR_TAG_PREFIX);
                final BreakDisplayObject currentBreakDsplObj = mBreakDisplayObjectsHM.get(breakETKey);

                final Calendar suitableBreakCalendar = currentBreakDsplObj.getBreakCal(isBreakStart);

                Calendar defaultBreakCal = suitableBreakCalendar;

                if (defaultBreakCal == null) {
                    // Use the current time as default
                    defaultBreakCal = Calendar.getInstance();
                }

                Calendar calToUse = getSuitableDateTimeForDialog(currentBreakDsplObj, breakETKey, isBreakStart, pressedBreakET, defaultBreakCal);

                TimeDialogFragment timeDialogFragment = TimeDialogFragment.newInstance(EditSinglePunchingActivity.this, BREAK_TIME_DIALOG_ID, calToUse);
                final Calendar currentEditedDateTime = defaultBreakCal;
                timeDialogFragment.setTimeDialogFragmentListener(new TimeDialogFragment.TimeDialogFragmentListener() {
                    @Override
                    public void timeDialogFragmentTimeSet(int hour, int minute) {
                        pressedBreakET.setText(ClockTimeUtils.displayAsTimeString(hour, minute));

                        currentEditedDateTime.set(Calendar.HOUR_OF_DAY, hour);
                        currentEditedDateTime.set(Calendar.MINUTE, minute);
                        currentEditedDateTime.set(Calendar.SECOND, 0);
                        currentEditedDateTime.set(Calendar.MILLISECOND, 0);

                        // If there is no current break set date we can change the display automatically
                        if (suitableBreakCalendar == null) {
                            if (isBreakStart) {
                                currentBreakDsplObj.setBreakStartCal(currentEditedDateTime);
                            } else {
                                currentBreakDsplObj.setBreakEndCal(currentEditedDateTime);
                            }
                        }

                        validateDates();
                    }
                });
                timeDialogFragment.show(getSupportFragmentManager(), "break time dialog");
            }
        }
    };

    /**
     * Writes the chosen day into the in calendar, keeping its time for shifts, then clears error
     * colors and revalidates, which also refreshes the totals.
     */
    private DateDialogFragment.DateDialogFragmentListener mFromDateSetListener = new DateDialogFragment.DateDialogFragmentListener() {
        @Override
        public void dateDialogFragmentDateSet(Calendar calendar) {
            int chosenYear = calendar.get(Calendar.YEAR);
            int chosenMonth = calendar.get(Calendar.MONTH);
            int chosenDay = calendar.get(Calendar.DAY_OF_MONTH);

            boolean isHalfDay = halfDayCB.isChecked();
            updatePunchingInDate(chosenYear, chosenMonth, chosenDay, isHalfDay);

            setRegTextColorToAllInputs();

            validateDates();
        }
    };

    /**
     * Same as the from date listener for the out calendar, passing the half-day state so absences
     * get the matching end hour.
     */
    private DateDialogFragment.DateDialogFragmentListener mToDateSetListener = new DateDialogFragment.DateDialogFragmentListener() {
        @Override
        public void dateDialogFragmentDateSet(Calendar calendar) {
            int chosenYear = calendar.get(Calendar.YEAR);
            int chosenMonth = calendar.get(Calendar.MONTH);
            int chosenDay = calendar.get(Calendar.DAY_OF_MONTH);

            updatePunchingOutDate(chosenYear, chosenMonth, chosenDay, halfDayCB.isChecked());

            setRegTextColorToAllInputs();

            validateDates();
        }
    };

    /**
     * For shifts only the day of mPunchingOutCal changes and the chosen time stays. Absences pin
     * the time to 00:00, or to ClockTimeUtils.HALF_DAY_HOUR_VALUE for a half day, so validateDates
     * measures whole or half days.
     */
    private void updatePunchingOutDate(int chosenYear, int chosenMonth, int chosenDay, boolean isHalfDay) {
        mPunchingOutCal.set(Calendar.YEAR, chosenYear);
        mPunchingOutCal.set(Calendar.MONTH, chosenMonth);
        mPunchingOutCal.set(Calendar.DAY_OF_MONTH, chosenDay);

        if (mIsAbsenceMode) {
            // Always set time to 00:00, unless the half day is set and we need to set 12:00
            int chosenHour = isHalfDay ? ClockTimeUtils.HALF_DAY_HOUR_VALUE : 0;
            mPunchingOutCal.set(Calendar.HOUR_OF_DAY, chosenHour);
            mPunchingOutCal.set(Calendar.MINUTE, 0);
            mPunchingOutCal.set(Calendar.SECOND, 0);
            mPunchingOutCal.set(Calendar.MILLISECOND, 0);
        }

        toDateET.setText(ClockTimeUtils.convertDateToString(mPunchingOutCal));
    }

    /**
     * For absences the start is pinned to 00:00 of the chosen day, and with half day the end is
     * moved to the same day at the half-day hour, keeping both on one date.
     */
    private void updatePunchingInDate(int chosenYear, int chosenMonth, int chosenDay, boolean isHalfDay) {
        mPunchingInCal.set(Calendar.YEAR, chosenYear);
        mPunchingInCal.set(Calendar.MONTH, chosenMonth);
        mPunchingInCal.set(Calendar.DAY_OF_MONTH, chosenDay);

        if (mIsAbsenceMode) {
            // Always set time to 00:00. In case of half day we set the "to" date section to 12:00 as well
            mPunchingInCal.set(Calendar.HOUR_OF_DAY, 0);
            mPunchingInCal.set(Calendar.MINUTE, 0);
            mPunchingInCal.set(Calendar.SECOND, 0);
            mPunchingInCal.set(Calendar.MILLISECOND, 0);

            if (isHalfDay) {
                updatePunchingOutDate(chosenYear, chosenMonth, chosenDay, true);
            }
        }

        fromDateET.setText(ClockTimeUtils.convertDateToString(mPunchingInCal));
    }

    /**
     * Seconds and milliseconds are cleared so comparisons and totals depend only on the chosen
     * hour and minute.
     */
    private TimeDialogFragment.TimeDialogFragmentListener mFromTimeSetListener = new TimeDialogFragment.TimeDialogFragmentListener() {
        @Override
        public void timeDialogFragmentTimeSet(int hour, int minute) {
            fromTimeET.setText(ClockTimeUtils.displayAsTimeString(hour, minute));

            mPunchingInCal.set(Calendar.HOUR_OF_DAY, hour);
            mPunchingInCal.set(Calendar.MINUTE, minute);
            mPunchingInCal.set(Calendar.SECOND, 0);
            mPunchingInCal.set(Calendar.MILLISECOND, 0);

            validateDates();
        }
    };

    private TimeDialogFragment.TimeDialogFragmentListener mToTimeSetListener = new TimeDialogFragment.TimeDialogFragmentListener() {
        @Override
        public void timeDialogFragmentTimeSet(int hour, int minute) {
            toTimeET.setText(ClockTimeUtils.displayAsTimeString(hour, minute));

            mPunchingOutCal.set(Calendar.HOUR_OF_DAY, hour);
            mPunchingOutCal.set(Calendar.MINUTE, minute);
            mPunchingOutCal.set(Calendar.SECOND, 0);
            mPunchingOutCal.set(Calendar.MILLISECOND, 0);

            validateDates();
        }
    };

    /**
     * Returns false when either field of the pair is empty and colors that field's hint as an
     * error; filled fields are left unchanged.
     */
    private boolean validateBreakETPair(Pair<EditText, EditText> breakETPairToValidate) {
        boolean areValidDates = true;

        if (breakETPairToValidate.first.getText().length() == 0) {
            areValidDates = false;
            breakETPairToValidate.first.setHintTextColor(PTUtils.ERROR_COLOR);
        }

        if (breakETPairToValidate.second.getText().length() == 0) {
            areValidDates = false;
            breakETPairToValidate.second.setHintTextColor(PTUtils.ERROR_COLOR);
        }

        return areValidDates;
    }

    /**
     * Checks the chain punching in, first start, first end, next start and so on to punching out,
     * each not before the one before, coloring both sides of the first broken link. Empty fields
     * are flagged for every block, but once a check fails the later order checks and totals are
     * skipped. With in at 09:00, a break 12:00 to 12:30 and a second break starting 12:15, the
     * second start fails and the first end and second start turn red.
     */
    private boolean validateBreakDates() {
        if (mBreakDisplayObjectsHM.size() == 0) {
            // No break displays - nothing to validate
            return true;
        }

        // The chain starts from the shift's in date and time fields.
        Calendar previousCalToUse = mPunchingInCal;
        Pair<EditText, EditText> previousEditTextPair = new Pair<>(fromDateET, fromTimeET);

        BreakDisplayObject currentBreakDispObject;

        Calendar currentBreakStartCal;
        Calendar currentBreakEndCal;

        Pair<EditText, EditText> currentBreakStartETPair;
        Pair<EditText, EditText> currentBreakEndETPair;

        boolean areValidDates = true;

        for (Map.Entry<Integer, BreakDisplayObject> breakDsplObjEntry : mBreakDisplayObjectsHM.entrySet()) {
            currentBreakDispObject = breakDsplObjEntry.getValue();
            currentBreakStartCal = currentBreakDispObject.getBreakStartCal();
            currentBreakEndCal = currentBreakDispObject.getBreakEndCal();
            currentBreakStartETPair = currentBreakDispObject.getBreakStartETPair();
            currentBreakEndETPair = currentBreakDispObject.getBreakEndETPair();

            // Validate current break start pair
            if (!validateBreakETPair(currentBreakStartETPair)) {
                areValidDates = false;
            }

            // Validate current break start date and time
            if (areValidDates) {
                if (currentBreakStartCal != null && previousCalToUse.compareTo(currentBreakStartCal) > 0) {
                    previousEditTextPair.first.setTextColor(PTUtils.ERROR_COLOR);
                    previousEditTextPair.second.setTextColor(PTUtils.ERROR_COLOR);
                    currentBreakStartETPair.first.setTextColor(PTUtils.ERROR_COLOR);
                    currentBreakStartETPair.second.setTextColor(PTUtils.ERROR_COLOR);
                    areValidDates = false;
                } else {
                    previousEditTextPair.first.setTextColor(Color.BLACK);
                    previousEditTextPair.second.setTextColor(Color.BLACK);
                    currentBreakStartETPair.first.setTextColor(Color.BLACK);
                    currentBreakStartETPair.second.setTextColor(Color.BLACK);
                }
            }

            // Validate current break end pair
            if (!validateBreakETPair(currentBreakEndETPair)) {
                areValidDates = false;
            }

            // Validate current break end date and time
            if (areValidDates) {
                if (currentBreakEndCal != null && currentBreakStartCal.compareTo(currentBreakEndCal) > 0) {
                    currentBreakStartETPair.first.setTextColor(PTUtils.ERROR_COLOR);
                    currentBreakStartETPair.second.setTextColor(PTUtils.ERROR_COLOR);
                    currentBreakEndETPair.first.setTextColor(PTUtils.ERROR_COLOR);
                    currentBreakEndETPair.second.setTextColor(PTUtils.ERROR_COLOR);

                    // A reversed break loses its total, so calculateAndDisplayTotals leaves it
                    // out.
                    currentBreakDispObject.setTotalTimeMinutes(null);
                    areValidDates = false;
                } else {
                    currentBreakStartETPair.first.setTextColor(Color.BLACK);
                    currentBreakStartETPair.second.setTextColor(Color.BLACK);
                    currentBreakEndETPair.first.setTextColor(Color.BLACK);
                    currentBreakEndETPair.second.setTextColor(Color.BLACK);

                    // Current break is OK - we can calculate and display the total time
                    long totalCurrentBreakMinutes = ClockTimeUtils.calculateTotalWorkMinutes(currentBreakStartCal.getTimeInMillis(), currentBreakEndCal.getTimeInMillis(), true);
                    currentBreakDispObject.setTotalTimeMinutes(totalCurrentBreakMinutes);
                }
            }

            // Prepare next iteration
            previousCalToUse = currentBreakEndCal;
            previousEditTextPair = currentBreakEndETPair;
        }

        // check from last duration change to punching out time
        if (areValidDates && previousCalToUse != null && previousCalToUse.compareTo(mPunchingOutCal) > 0) {
            previousEditTextPair.first.setTextColor(PTUtils.ERROR_COLOR);
            previousEditTextPair.second.setTextColor(PTUtils.ERROR_COLOR);
            toDateET.setTextColor(PTUtils.ERROR_COLOR);
            toTimeET.setTextColor(PTUtils.ERROR_COLOR);
            areValidDates = false;
        }

        return areValidDates;
    }

    /**
     * Central check run after date, time and break changes. Requires the in date, the out date
     * unless half day, and both times for shifts; then requires the start not after the end and,
     * for manual-break shifts, valid breaks. Only when everything passes is mTotalShiftTime
     * recomputed. Shift totals are redrawn at the end even when invalid, so the display follows
     * the latest input.
     */
    private boolean validateDates() {

        boolean isHalfDay = halfDayCB.isChecked();

        boolean areDatesValid = true;

        if (fromDateET.getText().length() == 0) {
            areDatesValid = false;
            fromDateET.setHintTextColor(PTUtils.ERROR_COLOR);
        }

        if (toDateET.getText().length() == 0 && !isHalfDay) {
            areDatesValid = false;
            toDateET.setHintTextColor(PTUtils.ERROR_COLOR);
        }

        if (!mIsAbsenceMode) {
            if (fromTimeET.getText().length() == 0) {
                areDatesValid = false;
                fromTimeET.setHintTextColor(PTUtils.ERROR_COLOR);
            }

            if (toTimeET.getText().length() == 0) {
                areDatesValid = false;
                toTimeET.setHintTextColor(PTUtils.ERROR_COLOR);
            }
        }

        if (areDatesValid) {

            if (mPunchingInCal.compareTo(mPunchingOutCal) > 0) {
                areDatesValid = false;

                setErrorTextColorToAllInputs();
            } else {

                setRegTextColorToAllInputs();

                if (!mIsAbsenceMode && mCurrentBreakMethod.equals(PTUtils.BreakMethod.MANUAL)) {
                    if (!validateBreakDates()) {
                        areDatesValid = false;
                    }
                }

                if (areDatesValid) {
                    mTotalShiftTime = ClockTimeUtils.calculateTotalWorkMinutes(mPunchingInCal.getTimeInMillis(), mPunchingOutCal.getTimeInMillis(), true);

                    // Whole-day absences have both ends at 00:00, so ClockTimeUtils.MINUTES_IN_DAY
                    // is added to the computed span and the end day is counted too; a half day
                    // keeps the span from 00:00 to the half-day hour.
                    if (mIsAbsenceMode) {
                        if (!isHalfDay) {
                            // Add full day minutes
                            mTotalShiftTime = mTotalShiftTime + ClockTimeUtils.MINUTES_IN_DAY;
                        }

                        displayTotalAbsence();
                    }
                }
            }
        }

        if (!mIsAbsenceMode) {
            calculateAndDisplayTotals();
        }

        return areDatesValid;
    }

    /**
     * Restores black text on the main inputs; the to date keeps its disabled color while half day
     * is checked, and the time fields are touched only for shifts.
     */
    private void setRegTextColorToAllInputs() {
        fromDateET.setTextColor(Color.BLACK);

        if (!halfDayCB.isChecked()) {
            // Set to date text to black only if the half day is un checked
            toDateET.setTextColor(Color.BLACK);
        }

        if (!mIsAbsenceMode) {
            fromTimeET.setTextColor(Color.BLACK);
            toTimeET.setTextColor(Color.BLACK);
        }
    }

    /**
     * Marks the main inputs red when the start is after the end.
     */
    private void setErrorTextColorToAllInputs() {
        fromDateET.setTextColor(PTUtils.ERROR_COLOR);
        toDateET.setTextColor(PTUtils.ERROR_COLOR);

        if (!mIsAbsenceMode) {
            fromTimeET.setTextColor(PTUtils.ERROR_COLOR);
            toTimeET.setTextColor(PTUtils.ERROR_COLOR);
        }
    }

    /**
     * Syncs stored breaks with the display. Entries without an id are inserted, and entries with
     * an id are updated when they differ from the stored copy. Stored ids no longer shown are
     * deleted; breakIdsToDelete holds those ids. Displayed breaks without a start are skipped.
     */
    private void handleAndSaveEditedBreaksList() {
        List<Break> newBreaksToAdd = new ArrayList<>();
        List<Break> breaksToUpdate = new ArrayList<>();

        List<Long> breakIdsToDelete = new ArrayList<>();

        // Ids of stored breaks still shown with a start; every stored id missing from it is
        // deleted below, including one whose block has a null start, since
        // generateBreakFromBreakDisplayObject returns null for it.
        HashSet<Long> breakIdsHash = new HashSet<>();

        Break currentBreak;

        for (BreakDisplayObject breakDspObj: mBreakDisplayObjectsHM.values()) {
            currentBreak = generateBreakFromBreakDisplayObject(breakDspObj, mPunchingId);

            if (currentBreak != null) {
                // We have a valid break: on display. It can be a new one that we need to add or one to update
                Long breakId = breakDspObj.getBreakId();

                if (breakId == null) {
                    // This is a new break - add it to the db
                    newBreaksToAdd.add(currentBreak);
                } else {
                    // The current break is already in the db

                    breakIdsHash.add(breakId);

                    // Make sure to set the db id of the current break
                    currentBreak.setId(breakId);

                    // Check if the current break is updated
                    Break originalBreak = mCurrentCpBreaksHM.get(breakId);
                    if (originalBreak != null && !originalBreak.equals(currentBreak)) {
                        breaksToUpdate.add(currentBreak);
                    }
                }
            }
        }

        for (Long existingBreakId: mCurrentCpBreaksHM.keySet()) {
            if (!breakIdsHash.contains(existingBreakId)) {
                // If the break existed before but the user has deleted it we should make sure to delete it from the db
                breakIdsToDelete.add(existingBreakId);
            }
        }

        // Execute actions
        if (newBreaksToAdd.size() > 0) {
            ActionManager.addNewBreaks(newBreaksToAdd);
        }

        if (breaksToUpdate.size() > 0) {
            ActionManager.updateBreaks(breaksToUpdate);
        }

        if (breakIdsToDelete.size() > 0) {
            ActionManager.deleteBreaksByIds(breakIdsToDelete);
        }

    }

    /**
     * Converts a display block into a Break for clockPunchId. No start gives null; a start without
     * an end gives a break with total 0 and no end time; with both, the total comes from
     * ClockTimeUtils.calculateTotalWorkMinutes just as for the shift.
     */
    private Break generateBreakFromBreakDisplayObject(BreakDisplayObject breakDspObj, long clockPunchId) {
        Break breakToGenerate = new Break();

        Calendar currentBreakStartCal;
        Calendar currentBreakEndCal;

        Long breakId = breakDspObj.getBreakId();

        if (breakId != null) {
            breakToGenerate.setId(breakId);
        }

        breakToGenerate.setClockPunchId(clockPunchId);

        currentBreakStartCal = breakDspObj.getBreakStartCal();
        currentBreakEndCal = breakDspObj.getBreakEndCal();

        if (currentBreakStartCal == null) {
            breakToGenerate = null;
        } else {
            long breakStartTimeMillis = currentBreakStartCal.getTimeInMillis();
            breakToGenerate.setStartTime(breakStartTimeMillis);

            if (currentBreakEndCal == null) {
                breakToGenerate.setTotalTimeMinutes(0L);
            } else {
                // Calculate current break total break time
                long breakEndTimeMillis = currentBreakEndCal.getTimeInMillis();
                long currentBreakTotalTimeMinutes = ClockTimeUtils.calculateTotalWorkMinutes(breakStartTimeMillis, breakEndTimeMillis, true);

                breakToGenerate.setEndTime(breakEndTimeMillis);
                breakToGenerate.setTotalTimeMinutes(currentBreakTotalTimeMinutes);
            }
        }

        return breakToGenerate;
    }

    /**
     * Returns null instead of an empty list when no block is shown or none has a start, matching
     * how initControls stores a record without breaks.
     */
    private List<Break> getCurrentDisplayedBreaksList(long cpunchId) {
        if (mBreakDisplayObjectsHM.size() == 0) {
            return null;
        }

        List<Break> breaksList = new ArrayList<>();

        Break currentBreakDisplayed;

        for (BreakDisplayObject breakDspObj: mBreakDisplayObjectsHM.values()) {
            currentBreakDisplayed = generateBreakFromBreakDisplayObject(breakDspObj, cpunchId);

            if (currentBreakDisplayed != null) {
                breaksList.add(currentBreakDisplayed);
            }
        }

        return (breaksList.size() == 0 ? null : breaksList);
    }

    /**
     * Builds a ClockPunch from the screen for saving, deleting and the unsaved-changes check. The
     * end is always taken from mPunchingOutCal; onBackPressed clears it when the out fields are
     * empty.
     */
    public ClockPunch getCurrentDisplayedClockPunch() {
        ClockPunch newClockPunch = new ClockPunch();

        // Assign id in case this is edit mode
        newClockPunch.setId(mPunchingId);

        long punchingInTimeMillis = mPunchingInCal.getTimeInMillis();
        long punchingOutTimeMillis = mPunchingOutCal.getTimeInMillis();

        newClockPunch.setPunchingInTime(punchingInTimeMillis);

        newClockPunch.setPunchingOutTime(punchingOutTimeMillis);

        newClockPunch.setRemark(remarkCET.getText());

        Tag selectedTag = (Tag) editTagCSP.getSelectedItem();

        newClockPunch.setTagId(selectedTag.getId());

        newClockPunch.setTotalDayMinutes(mTotalShiftTime);

        newClockPunch.setAbsenceReason(mAbsenceReason);

        // An automatic-break shift with the switch on stores the shown duration; otherwise
        // absences and records without an override store the sentinel, and the rest keep the
        // loaded override, so a manual-break shift loaded with 30 saves 30 again.
        if (mCurrentBreakMethod.equals(PTUtils.BreakMethod.AUTOMATIC) && cpBreakSW.isChecked()) {
            newClockPunch.setBreakDuration(mCurrentBreakDuration);
        } else {
            if (mIsAbsenceMode || mEditedClockPunchBreakDuration == PTUtils.USE_TOP_LEVEL_BREAK_DURATION_VALUE) {
                // No break times
                newClockPunch.setBreakDuration(PTUtils.USE_TOP_LEVEL_BREAK_DURATION_VALUE);
            } else {
                newClockPunch.setBreakDuration(mEditedClockPunchBreakDuration);
            }
        }

        return newClockPunch;
    }

    /**
     * Handles the bottom buttons and the add-break row registered in initControls; adding a break
     * is pro-only and starts an empty block with no id.
     */
    @Override
    public void onClick(View v) {

        int id = v.getId();

        switch (id) {
            case R.id.saveSinglePunchingB:
                save();
                break;
            case R.id.deleteSinglePunchingB:
                showDeletePunchingConfirmDialog(this, getCurrentDisplayedClockPunch(), null);
                break;
            case R.id.cancelB:
                finish();
                break;
            case R.id.addManualBreakBtnLL:
                if (!mIsProActive) {
                    PTUtils.openGetProActivity(this);
                } else {
                    addNewBreakContainer(null, null, null, null);
                }
                break;
        }
    }

    /**
     * Non-pro users cannot add a new record whose selected tag uses automatic breaks. After
     * validation, adding inserts the record, then its manual breaks under the new id, and shows
     * the success dialog, or finishes when no id comes back. Editing updates the record, syncs
     * manual breaks and refreshes widgets when the record was unfinished. Invalid input leaves the
     * screen open with the errors colored.
     */
    private void save() {
        if (!mIsEditMode && !mIsProActive) {
            // Adding a new punching while not pro - the automatic break is a pro feature
            if (mCurrentBreakMethod.equals(PTUtils.BreakMethod.AUTOMATIC)) {
                DialogsManager.showProRequiredDialog(this, getString(R.string.pro_required_message));
                return;
            }
        }

        boolean isValidDates = validateDates();

        if (isValidDates) {

            ClockPunch newClockPunch = getCurrentDisplayedClockPunch();

            if (mActOrigin == 2) {
                Long newClockPunchId = ActionManager.addNewClockPunch(newClockPunch);

                if (newClockPunchId != null) {

                    // Check if we need to add breaks as well
                    if (!mIsAbsenceMode && mCurrentBreakMethod.equals(PTUtils.BreakMethod.MANUAL)) {
                        ActionManager.addNewBreaks(getCurrentDisplayedBreaksList(newClockPunchId));
                    }

                    showNewPunchingOrAbsenceSuccessDialog(this);
                } else {
                    finish();
                }
            } else if (mActOrigin == 1) {
                // Save punching

                ActionManager.updateClockPunch(newClockPunch);

                if (!mIsAbsenceMode &&  mCurrentBreakMethod.equals(PTUtils.BreakMethod.MANUAL)) {
                    handleAndSaveEditedBreaksList();
                }

                if (mIsPartialCPunch) {
                    // If the edited punching was a partial c punch - update the punch in widgets
                    PTUtils.updateWidgets(this);
                }

                finish();
            }
        }
    }

    /**
     * Static so other screens can reuse the confirmation; the title and text depend on whether the
     * record is an absence. On a successful delete the dialog closes, the activity finishes only
     * when it is an EditSinglePunchingActivity, and the optional listener runs; a failed delete
     * closes the dialog and shows an error.
     */
    public static void showDeletePunchingConfirmDialog(Activity activity, ClockPunch cpunchToDelete, IOnPunchingDeletedListener punchingDeletedListener) {

        Resources curResources = activity.getResources();

        final boolean isAbsence = !(cpunchToDelete.getAbsenceReason().equals(PTUtils.AbsenceReason.NONE));

        int deleteCPunchDialogTitleStringID =  isAbsence ? R.string.delete_absence_title : R.string.delete_cpunch_title;
        int deleteCPunchConfirmationStringID = isAbsence ? R.string.delete_absence_confirmation_text : R.string.delete_cpunch_confirmation_text;

        final CustomConfirmationDialog deletePunchOrAbsenceConfirmDialog = new CustomConfirmationDialog(
                activity,
                curResources.getString(deleteCPunchDialogTitleStringID),
                curResources.getString(deleteCPunchConfirmationStringID),
                true,
                curResources.getString(R.string.delete_button),
                curResources.getString(R.string.cancel_tou),
                false, true
        );

        deletePunchOrAbsenceConfirmDialog.setPositiveButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isDeleteActionSuccess = ActionManager.deleteClockPunch(activity, cpunchToDelete);

                if (!isDeleteActionSuccess) {
                    deletePunchOrAbsenceConfirmDialog.getDialog().dismiss();
                    DialogsManager.showErrorDialog(
                            activity,
                            curResources.getString(R.string.failure_save_dialog_title),
                            curResources.getString(R.string.delete_punching_error));
                } else {
                    // Compares class names, so only a caller of this activity's class is finished.
                    if (activity.getClass().getName().equals(EditSinglePunchingActivity.class.getName())) {
                        // If we are in edit punch activity
                        deletePunchOrAbsenceConfirmDialog.getDialog().dismiss();

                        activity.finish();
                    } else {
                        deletePunchOrAbsenceConfirmDialog.getDialog().dismiss();
                    }

                    if (punchingDeletedListener != null) {
                        punchingDeletedListener.punchingDeleted();
                    }
                }
            }
        });

        deletePunchOrAbsenceConfirmDialog.setCancelable(true);
        deletePunchOrAbsenceConfirmDialog.showDialog();
    }

    /**
     * Single-button notice shown when an edit tries to move the record to a tag with a different
     * break method.
     */
    public void switchTagBreakMethodErrorDialog(Activity curActivity) {

        Resources curResources = getResources();

        final CustomConfirmationDialog switchTagBreakMethodErrorDialog = new CustomConfirmationDialog(
                this,
                curResources.getString(R.string.change_tag_dialog_title),
                curResources.getString(R.string.change_tag_not_allowed2_dialog_text),
                false,
                getString(R.string.ok_tou),
                "",
                false, false
        );

        switchTagBreakMethodErrorDialog.setCancelable(true);

        switchTagBreakMethodErrorDialog.showDialog();
    }

    /**
     * Dims the form and hides the action buttons, then shows a non-cancelable success dialog whose
     * button finishes the activity.
     */
    public void showNewPunchingOrAbsenceSuccessDialog(Activity activity) {


        LinearLayout main_container_ll = findViewById(R.id.editSinglePunchingMainContainerLL);
        LinearLayout actionButtonsSectionLL = findViewById(R.id.actionButtonsSectionLL);

        main_container_ll.setAlpha(0.2f);
        actionButtonsSectionLL.setVisibility(View.GONE);

        Resources curResources = getResources();

        final CustomConfirmationDialog saveSuccessConfirmDialog = new CustomConfirmationDialog(
                this,
                curResources.getString(R.string.success_save_dialog_title),
                curResources.getString(mIsAbsenceMode ? R.string.success_save_absence_dialog_text : R.string.success_save_cp_dialog_text),
                false,
                getString(R.string.ok_tou),
                "",
                false, false
        );

        saveSuccessConfirmDialog.setPositiveButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSuccessConfirmDialog.getDialog().dismiss();
                activity.finish();
            }
        });

        saveSuccessConfirmDialog.setCancelable(false);
        saveSuccessConfirmDialog.showDialog();
    }

    /**
     * Closes the database through PTApplication whenever the screen leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();

        PTApplication.closeDB();
    }

    /**
     * Reacquires the database closed in onPause when the screen returns.
     */
    @Override
    protected void onResume() {
        super.onResume();

        PTApplication.getDB();
    }
}
