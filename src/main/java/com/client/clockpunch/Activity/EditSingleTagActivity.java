package com.client.clockpunch.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;

import com.client.clockpunch.ActionManager;
import com.client.clockpunch.BillingClientLifecycle;
import com.client.clockpunch.BillingUtils;
import com.client.clockpunch.ClockPunch;
import com.client.clockpunch.ClockPunchDataSource;
import com.client.clockpunch.CustomConfirmationDialog;
import com.client.clockpunch.CustomEditText;
import com.client.clockpunch.CustomTimePicker;
import com.client.clockpunch.CustomToolbar;
import com.client.clockpunch.DialogsManager;
import com.client.clockpunch.GoogleUtils;
import com.client.clockpunch.PTApplication;
import com.client.clockpunch.PTUtils;
import com.client.clockpunch.ProManager;
import com.client.clockpunch.R;
import com.client.clockpunch.Tag;
import com.client.clockpunch.TagColorPicker;
import com.client.clockpunch.TagDataSource;
import com.client.clockpunch.TagUtils;

/**
 * Edits one stored tag, chosen by the "TAG_ID" extra. Save and both delete actions are reachable
 * from the buttons and from the options menu, and both paths call the same methods.
 */
public class EditSingleTagActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Called only after ActionManager.deleteTag reports success, and after the dialog or activity
     * has been closed.
     */
    public interface IOnTagDeletedListener {
        void tagDeleted();
    }

    /**
     * Read once when the activity is constructed. Purchase changes compare the live pro state
     * against it to decide whether the screen must be rebuilt.
     */
    private final boolean mIsProActive = ProManager.isProActive();

    // The tag the will be edited.
    private Tag mEditedTag;
    // The  id of the tag to be edited.
    private Long mTagId;
    // True if the tag that will be edited has a PTUtils.BreakMethod.AUTOMATIC break method, false otherwise.
    // Note: This field set in the initPaidSectionControls method.
    private boolean mIsAutomaticBreakTag = false;

    // Controls.
    private CustomEditText mTagNameCET;                // The edit text for entering the new tag name.
    private TagColorPicker mTagColorPicker;            // The tag color picker instance.
    private GridView mColorsGV;                        // The grid view containing all the colors options.
    private Switch mHideFromMainSW;                    // The switch button used to hide the tag from the main screen.
    private Switch mHideFromSearchSW;                // The switch button used to hide the tag from the search screen.
    private FrameLayout mAdsContainerEditTagFL;        // The frame layout that contains the ad banner.
    private Button mSaveTagB;                        // The button used to save the edited tag.
    private Button mDeleteTagOnlyB;                  // The button used to delete the tag without deleting the clock punches associated with it.
    private Button mDeleteTagWCPB;                   // The button used to delete the tag and its related clock punches.
    private LinearLayout mAutoBreakLL;               // The layout container of the auto break section, holding the duration picker.
    private LinearLayout mManualBreaksLL;            // The layout container of the manual breaks section.
    private TextView mBreakTitleTV;                  // The title of the tag's break method in the break method section.
    private TextView mBreakMethodSetToTV;            // The text showing the break method the tag is set to.
    private LinearLayout mBreaksContentSectionLL;    // The container of the break method section.
    private CustomTimePicker mBreakDurationCustomTimePicker; // The  break duration time picker.

    private Context mContext;  // The current activity's Context object
    // The current tag's break method.
    private PTUtils.BreakMethod mEditedTagBreakMethod;
    // The current displayed break duration.
    private int mCurrentBreakDuration;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set the layout for the current activity.
        setContentView(R.layout.activity_edit_single_tag);
        // Create the custom toolbar for the current activity.
        new CustomToolbar(this, getString(R.string.edit_tag), true);
        // Initialize the controls objects of the layout.
        initControls();
        // Don't open the keyboard when the activity is created.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    private void initControls() {
        mSaveTagB = findViewById(R.id.saveSingleTagB);
        mDeleteTagOnlyB = findViewById(R.id.deleteSingleTagOnlyB);
        mDeleteTagWCPB = findViewById(R.id.deleteSingleTagWPunchB);
        mTagNameCET = findViewById(R.id.editTagNameCET);
        mColorsGV = findViewById(R.id.editChooseColorsGV);
        mHideFromMainSW = findViewById(R.id.hideFromMainSW);
        mHideFromSearchSW = findViewById(R.id.hideFromSearchSW);
        mBreakTitleTV = findViewById(R.id.breakMethodTV);
        mBreakMethodSetToTV = findViewById(R.id.breakMethodSetToTV);
        mBreaksContentSectionLL = findViewById(R.id.breaksContentSectionLL);
        mAdsContainerEditTagFL = findViewById(R.id.adsContainerEditTagFL);
        mAutoBreakLL = findViewById(R.id.autoBreakLL);
        mManualBreaksLL = findViewById(R.id.manualBreaksLL);
        mBreakDurationCustomTimePicker = findViewById(R.id.breakDurationCustomTimePicker);

        // Sets the click listener for the buttons.
        mSaveTagB.setOnClickListener(this);
        mDeleteTagWCPB.setOnClickListener(this);
        mDeleteTagOnlyB.setOnClickListener(this);

        mContext = this;

        // Get the intent's parameters.
        Bundle extras = getIntent().getExtras();
        // The activity must be started with extras. A missing "TAG_ID" key makes Bundle.getLong
        // return 0, and that id is then looked up.
        mTagId = extras.getLong("TAG_ID");

        // Get the edited tag with the give id.
        mEditedTag = TagDataSource.getTagById(mTagId);

        // Set the tag name edit text to the name of the tag.
        mTagNameCET.setText(mEditedTag.getName());
        // Set the hide from main switch according the current tag edited state.
        mHideFromMainSW.setChecked(mEditedTag.getHideFromMain());
        // Set the hide from search switch according the current tag edited state.
        mHideFromSearchSW.setChecked(mEditedTag.getHideFromSearch());

        // Initialize controls for tag break method section.
        initPaidSectionControls();

        // Initialize the color picker with the color of the edited tag.
        mTagColorPicker = new TagColorPicker(mColorsGV, this, mEditedTag.getColor());

        // Captured for the observers below, which call recreate on it when the pro state flips.
        final Activity activity = this;

        // Set up the lifecycle billing observer.
        final BillingClientLifecycle instance = BillingClientLifecycle.getInstance(
                getApplication());
        // The billing client follows this activity's lifecycle. The two LiveData subscriptions
        // below are bound to the same owner, so they stop when the activity is destroyed.
        getLifecycle().addObserver(instance);

        // Subscribe to the subscription purchase changed event to react whenever the state of the purchase changes.
        instance.subsPurchaseChangedEvent.observe(this, new Observer<BillingUtils.PurchaseState>() {
            @Override
            public void onChanged(BillingUtils.PurchaseState purchaseState) {
                onProPurchaseChanged(activity, "clockpunch_monthly_pro", purchaseState);
            }
        });

        // Subscribe to the one time purchase changed event to react whenever the state of the purchase changes.
        instance.oneTimePurchaseChangedEvent.observe(this, new Observer<BillingUtils.PurchaseState>() {
            @Override
            public void onChanged(BillingUtils.PurchaseState purchaseState) {
                onProPurchaseChanged(activity, "clockpunch_one_time_pro", purchaseState);
            }
        });
    }

    /**
     * If a status dialog is shown, the recreate waits until that dialog closes. Otherwise it
     * happens at once. In both cases it only happens when the pro state differs from mIsProActive,
     * so an unchanged purchase state never rebuilds the screen.
     */
    private void onProPurchaseChanged(Activity activity, final String proSku,
                                      BillingUtils.PurchaseState proPurchaseState) {
        // Purchase state changed. Recreate the activity if current pro mode is different of the given pro state.
        boolean displayedDialog = ProManager.displayPurchaseStatusChangedDialogIfNeeded(this, proPurchaseState, new ProManager.IOnPurchaseChangedStatusDialogCloseListener() {
            @Override
            public void purchaseChangedStatusDialogClosed() {

                // If the pro mode is different than the default one. Recreate the activity.
                if (mIsProActive != ProManager.isProActive()) {
                    activity.recreate();
                }
            }
        }, proSku);

        if (!displayedDialog) {
            // If the pro mode is different than the default one. Recreate the activity.
            if (mIsProActive != ProManager.isProActive()) {
                activity.recreate();
            }
        }
    }

    /**
     * Initialize custom controls values.
     */
    private void initPaidSectionControls() {

        // Get the current objects break method.
        mEditedTagBreakMethod = mEditedTag.getBreakMethod();

        // Set the content of the controls according to the odject's automatic break method state.
        if (mEditedTagBreakMethod.equals(PTUtils.BreakMethod.AUTOMATIC)) {
            // This is the only place the flag becomes true. The delete dialogs read it to append
            // the automatic break warning.
            mIsAutomaticBreakTag = true;
            mBreakTitleTV.setText(R.string.automatic_break_radio);
            mBreakMethodSetToTV.setText(getString(R.string.auto_break_short));
            mAutoBreakLL.setVisibility(View.VISIBLE);
            mManualBreaksLL.setVisibility(View.GONE);
            // Only automatic tags load a duration. For manual tags the field and the picker keep
            // their defaults.
            mCurrentBreakDuration = mEditedTag.getBreakDuration();
            mBreakDurationCustomTimePicker.setValue(mCurrentBreakDuration);
        } else {
            mBreakTitleTV.setText(R.string.manual_break_radio);
            mBreakMethodSetToTV.setText(getString(R.string.manual_break_short));
            mAutoBreakLL.setVisibility(View.GONE);
            mManualBreaksLL.setVisibility(View.VISIBLE);
        }

        // If pro mode is not active.
        if (!mIsProActive) {
            // Show the ads container.
            mAdsContainerEditTagFL.setVisibility(View.VISIBLE);
            GoogleUtils.loadGoogleBannerAds(this, mAdsContainerEditTagFL, R.string.banner7_edit_tag_ad_unit_id);
            // Get the app's the different pro text color.
            int proTextColor = getColor(R.color.proDisabledTextColorPrimaryDark);
            int textColorLightColor = getColor(R.color.textColorLightC);

            // Set the explanation texts to the light color.
            TextView autoBreakExplanation = findViewById(R.id.autoBreakExplanationTV);
            TextView autoBreakExtraExplanation = findViewById(R.id.autoBreakExtraExplanationTV);
            TextView manualBreaksExplanation = findViewById(R.id.manualBreaksExplanationTV);
            autoBreakExplanation.setTextColor(textColorLightColor);
            autoBreakExtraExplanation.setTextColor(textColorLightColor);
            manualBreaksExplanation.setTextColor(textColorLightColor);

            // Get and show the pro icons.
            ImageView breakMethodProIV = findViewById(R.id.breakMethodProIV);
            ImageView breakMethodSectionProIV = findViewById(R.id.breakMethodSectionProIV);
            breakMethodProIV.setVisibility(View.VISIBLE);
            breakMethodSectionProIV.setVisibility(View.VISIBLE);
            mBreakTitleTV.setTextColor(proTextColor);
            // Without pro the duration cannot be edited, so getDisplayedTag returns the stored
            // duration and no break change can reach a save. Tapping the section opens the get pro
            // screen instead.
            mBreakDurationCustomTimePicker.setEnabled(false);

            // Changing the break method section container's background color.
            mBreaksContentSectionLL.setBackgroundColor(getColor(R.color.proContainerBackgroundColor));

            // Set click listener to the break method container.
            mBreaksContentSectionLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Open get pro activity.
                    PTUtils.openGetProActivity(EditSingleTagActivity.this);
                }
            });
        }
        // Else, the user has pro mode
        else {
            mAdsContainerEditTagFL.setVisibility(View.GONE);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }

        // Home is handled before this call. Every other item falls through to the switch, and the
        // method returns true whatever was selected.
        super.onOptionsItemSelected(item);
        switch (itemId) {
            case R.id.tag_menu_delete_only:
                showDeleteTagConfirmDialog(this, mTagId, false, mIsAutomaticBreakTag, null);
                break;
            case R.id.tag_menu_delete_with_cpunches:
                showDeleteTagConfirmDialog(this, mTagId, true, mIsAutomaticBreakTag, null);
                break;

            case R.id.tag_menu_save:
                // Save the edited tag.
                saveEditedTag();
                break;
        }

        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.edit_tag_menu, menu);

        // Both delete entries get the danger colour, the same way their buttons are treated in the
        // layout.
        PTUtils.setDangerColorToOptionsMenuItem(menu, R.id.tag_menu_delete_only);
        PTUtils.setDangerColorToOptionsMenuItem(menu, R.id.tag_menu_delete_with_cpunches);
        return true;
    }

    /**
     * Checks if the state of the edited tag changes when the user try to close the edit tag activity and if so show unsaved change dialog.
     */
    @Override
    public void onBackPressed() {
        // Any difference between the screen values and the stored tag, as judged by Tag.equals,
        // blocks leaving and shows the unsaved changes dialog instead.
        Tag tagToSave = getDisplayedTag();

        if (!mEditedTag.equals(tagToSave)) {
            // Show unsaved change dialog to inform the user that the tag values has been changed without being saved.
            DialogsManager.showUnsavedChangesDialog(EditSingleTagActivity.this);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.saveSingleTagB:
                saveEditedTag();
                break;
            case R.id.deleteSingleTagOnlyB:
                showDeleteTagConfirmDialog(this, mTagId, false, mIsAutomaticBreakTag, null);
                break;
            case R.id.deleteSingleTagWPunchB:
                showDeleteTagConfirmDialog(this, mTagId, true, mIsAutomaticBreakTag, null);

                break;
            default:
                return;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Close the dbHelper of the application.
        PTApplication.closeDB();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Get an instance of the dbHelper of the application.
        PTApplication.getDB();
    }


    /**
     * Returns a tag object that represents the settings set by the use in the current displayed tag.
     *
     * @return The tag that represent the settings set by the use in the current displayed tag.
     */
    private Tag getDisplayedTag() {
        // Manual tags always carry 0 here, so only an automatic tag's picker value takes part in
        // the comparison and the save.
        int breakDuration = 0;
        if (mEditedTagBreakMethod.equals(PTUtils.BreakMethod.AUTOMATIC)) {
            breakDuration = mBreakDurationCustomTimePicker.getValue();
        }

        // Create the tag to save according to the values set by the user.
        Tag tagToSave = new Tag(mEditedTag.getId(), mTagNameCET.getText().trim(),
                mTagColorPicker.getSelectedTagColor(), mHideFromMainSW.isChecked(),
                mHideFromSearchSW.isChecked(), breakDuration);

        // The break method is not editable on this screen, so it is always copied from the stored
        // tag.
        tagToSave.setBreakMethod(mEditedTag.getBreakMethod());

        return tagToSave;
    }

    /**
     * Updates the tag with the changes made by the user.
     */
    private void performSave(Tag tagToSave) {
        // Save the edited tag.
        boolean tagUpdated = ActionManager.updateTag(tagToSave);

        // The activity only closes on success. On failure it stays open with the user's edits so
        // they can retry.
        if (tagUpdated)  // The tag was successfully updated.
        {
            // Update widgets.
            PTUtils.updateWidgets(this);
            // Close the current activity.
            finish();
        } else {
            // Show an error dialog with he given parameters.
            DialogsManager.showErrorDialog(EditSingleTagActivity.this,
                    getResources().getString(R.string.update_tag_title),
                    getResources().getString(R.string.update_tag_error));
        }
    }

    private void showSaveAutoBreakConfirmationDialog(final Tag tagToSave) {
        Resources res = getResources();
        final CustomConfirmationDialog saveAutoBreakConfirmDialog = new CustomConfirmationDialog(this,
                res.getString(R.string.save_auto_break_tag_dialog_title),
                res.getString(R.string.save_auto_break_tag_dialog_text),
                true,
                res.getString(R.string.dialog_approve), res.getString(R.string.dialog_reject),
                false, false);

        // Set a listener of the click of the positive button (approve).
        saveAutoBreakConfirmDialog.setPositiveButtonListener(new View.OnClickListener() {

            // The dialog is dismissed before saving because a successful save finishes the
            // activity.
            @Override
            public void onClick(View v) {
                // Dismiss the dialog.
                saveAutoBreakConfirmDialog.getDialog().dismiss();
                // Perform the save.
                performSave(tagToSave);
            }
        });

        // The dialog cannot be canceled by the user.
        saveAutoBreakConfirmDialog.setCancelable(false);

        // Show the dialog.
        saveAutoBreakConfirmDialog.showDialog();
    }

    /**
     * @param tagToSave The tag the user wants to set its hide from main value.
     * @return True if the given tag not the one that is currently running or all clock punches associated with it are closed, false otherwise.
     */
    public static boolean canHideFromMainMenu(Tag tagToSave) {
        // Get the last partial clock punch.
        ClockPunch partialClockPunch = ClockPunchDataSource.getLastPartialClockPunch();
        if (partialClockPunch != null) {
            Long partialClockPunchTagId = partialClockPunch.getTagId();
            if (partialClockPunchTagId != null) {
                // Check if the current tag is the current running clock punch.
                if (tagToSave.getId() == partialClockPunchTagId.longValue()) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Saves the user changes to the edited tag.
     */
    public void saveEditedTag() {
        // The name is validated only when it changed, so an unchanged stored name is never
        // re-validated.
        boolean isNameCorrect = true;

        Tag tagToSave = getDisplayedTag();
        // If user changed the name of the tag.
        if (!tagToSave.getName().equals(mEditedTag.getName())) {
            // Validate that the name entered by the user is a valid tag name.
            isNameCorrect = TagUtils.validateTagName(mTagNameCET);
        }

        if (isNameCorrect) {
            // Only save if any changes were made.
            if (!mEditedTag.equals(tagToSave)) {
                boolean shouldSave = true;
                // Get the hidden from main menu value.
                boolean hideFromMain = tagToSave.getHideFromMain();

                // If the given hide from main menu value is not equal to the original edited tag hide from main menu value and the hide from main menu value is set to true.
                if ((mEditedTag.getHideFromMain() != hideFromMain) && hideFromMain) {
                    // If it is not possible to set a tag to be hidden from main menu.
                    if (!canHideFromMainMenu(tagToSave)) {

                        // Show an alert message indicating that the user cannot hide a tag associated with an ongoing clock punch.
                        DialogsManager.showErrorDialog(this, getString(R.string.save_tag_error_dialog_title),
                                getString(R.string.save_tag_hide_from_main_error_dialog_text));
                        shouldSave = false;
                    }
                }

                // Should save the edited tag.
                if (shouldSave) {
                    // If the edited tag is an automatic breaks tag whose break duration changed.
                    if (mEditedTag.getBreakMethod().equals(PTUtils.BreakMethod.AUTOMATIC) &&
                            (mEditedTag.getBreakDuration() != tagToSave.getBreakDuration())) {

                        showSaveAutoBreakConfirmationDialog(tagToSave);
                    }
                    // Otherwise save directly.
                    else {
                        performSave(tagToSave);
                    }
                }
            }
            // Nothing changed. Close the activity without trying to save anything.
            else {
                // If nothing changed, the activity closes without touching the database.
                finish();
            }
        }
    }

    /**
     * Shows a confirmation dialog for deleting the tag who's id is the given id.
     *
     * @param activity               The activity that request the deletion of the tag.
     * @param selectedTagDBId        The id of the tag to be deleted.
     * @param deleteTagPunches       True if the tag and its clock punches should be deleted, false if on the tag should be deleted.
     * @param autoBreakTag           True if the given tag id is an automatic breaks tag, false otherwise.
     * @param tagDeletedListener     The listener that will inform the listeners that the tag was deleted.
     */
    public static void showDeleteTagConfirmDialog(final Activity activity, final long selectedTagDBId,
                                                  final boolean deleteTagPunches, boolean autoBreakTag, IOnTagDeletedListener tagDeletedListener) {
        // Static so other screens can reuse it. If the caller is exactly EditSingleTagActivity,
        // success finishes it. Any other caller only has the dialog dismissed. On failure the
        // dialog is always dismissed and an error is shown.
        Resources res = activity.getResources();
        final String approveTitle = res.getString(R.string.delete_tag_title);
        String approveMessage;
        if (deleteTagPunches) {
            // Get the appropriate message.
            approveMessage = res.getString(R.string.delete_tag_wpunches_confirmation_text);
        } else {
            // Get the appropriate message.
            approveMessage = res.getString(R.string.delete_tag_only_confirmation_text);
            //If auto break tag.
            if (autoBreakTag) {
                // The automatic break warning is appended only when the punches are kept. It is
                // concatenated with no separator, so the string must bring its own leading
                // spacing.
                approveMessage += res.getString(R.string.delete_auto_break_tag_warning);
            }
        }

        // Create the dialog.
        final CustomConfirmationDialog deleteTagConfirmDialog = new CustomConfirmationDialog(activity,
                approveTitle, approveMessage, true,
                res.getString(R.string.delete_button), res.getString(R.string.cancel_tou),
                false, true);

        // Set positive button listener.
        deleteTagConfirmDialog.setPositiveButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Delete the tag with its clock punches or one the tag according the users preference.
                boolean result = ActionManager.deleteTag(selectedTagDBId, deleteTagPunches);
                // If the deletion was successful.
                if (result) {
                    // Check if it is the caller activity.
                    if (activity.getClass().getName().equals(EditSingleTagActivity.class.getName())) {
                        // Finish the caller activity (EditSingleTagActivity).
                        activity.finish();
                    }
                    // Else, is caller dialog or activity.
                    else {
                        // Dismiss the current dialog.
                        deleteTagConfirmDialog.getDialog().dismiss();
                    }

                    // If the listener is not null.
                    if (tagDeletedListener != null) {
                        // Inform the listener that a tag was deleted.
                        tagDeletedListener.tagDeleted();
                    }
                }
                // Else, an error occurred.
                else {
                    // Dismiss the current dialog.
                    deleteTagConfirmDialog.getDialog().dismiss();
                    // Show error dialog.
                    DialogsManager.showErrorDialog(activity, res.getString(R.string.failure_save_dialog_title),
                            res.getString(R.string.delete_tag_error));
                }
            }

        });
        // Whether the dialog cane be canceled.
        deleteTagConfirmDialog.setCancelable(true);
        // Show the current dialog.
        deleteTagConfirmDialog.showDialog();
    }

}
