/*
 * Shows and edits the app's settings: how many days quick view covers, the date and time formats,
 * and a clock-out reminder with its on/off switch, its method (a specific clock time or a
 * duration) and its timing. Each change is written to AppSettings or SharedPreferencesManager at
 * once. onCreate calls initControls, which binds the views, attaches the listeners, subscribes to
 * billing events and then calls displayRelevantContent to enable or lock the Pro-only controls
 * from mIsProActive. The reminder timing is held as a total in minutes and split into hours and
 * minutes for the picker and the display. onResume checks the device notification permission
 * again, but only for Pro users.
 */
package com.client.clockpunch.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;

import com.client.clockpunch.ActionManager;
import com.client.clockpunch.ActivityOriginEnum;
import com.client.clockpunch.AnimationManager;
import com.client.clockpunch.AppSettings;
import com.client.clockpunch.BillingClientLifecycle;
import com.client.clockpunch.BillingUtils;
import com.client.clockpunch.ClockTimeUtils;
import com.client.clockpunch.CustomToolbar;
import com.client.clockpunch.GoogleUtils;
import com.client.clockpunch.NumberPickerDialogFragment;
import com.client.clockpunch.PTUtils;
import com.client.clockpunch.ProManager;
import com.client.clockpunch.R;
import com.client.clockpunch.ScheduledNotificationManager;
import com.client.clockpunch.SharedPreferencesManager;
import com.client.clockpunch.TimingPickerDialogFragment;

public class SettingsActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {
    private FrameLayout mAdsContainerSettingsFL;
    private RelativeLayout mQuickViewContainerRL, mClockOutReminderContainerRL;
    private EditText mQuickViewNumOfDaysET, mClockOutReminderTimingET;
    private Switch mUse12HourClockSW, mUseMDYDateFormatSW, mClockOutReminderSW;
    private LinearLayout mClockOutReminderPermissionErrorLL;
    private ImageView mQuickViewProIV, mClockOutReminderProIV;
    /**
     * Cached so the number picker opens at the value now saved.
     */
    private int mCurrentQuickViewNumOfDays;
    private TextView mNumOfDaysToShowQuickViewTV, mNumOfDaysToShowQuickViewExplanationTV,
            mClockOutReminderTV, mClockOutReminderExplanationTV;
    private RadioGroup mClockOutReminderMethodRG;
    private RadioButton mSpecificTimeRB, mDeltaTimeRB;
    /**
     * mCurrentClockOutReminderTiming is the total in minutes, for example 510. The hours and
     * minutes parts (8 and 30) are the picker's starting values. They stay 0 until the picker
     * callback sets them or toggleClockOutReminderNotificationStatus runs with updateSwitch true.
     */
    private int mCurrentClockOutReminderTiming, mCurrentClockOutReminderTimingHours,
            mCurrentClockOutReminderTimingMinutes;
    /**
     * mIsProActive is read once when the activity is created, and after that changes only in
     * updateRelevantContentIfNeeded. mAdsLoaded keeps the banner from being loaded more than once.
     */
    private boolean mAdsLoaded = false, mIsProActive = ProManager.isProActive();
    /**
     * Fragment-manager tags for the two picker dialogs this screen can show.
     */
    private static final String CLOCK_OUT_REMINDER_TIMING_DIALOG_TAG = "clock out reminder timing dialog",
            QUICK_VIEW_NUM_DAYS_DIALOG_TAG = "quick view num days dialog";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        new CustomToolbar(this, getString(R.string.settings_action), true);
        // Must run after setContentView, because every findViewById in initControls needs the
        // inflated layout.
        initControls();
    }

    private void initControls() {
        mAdsContainerSettingsFL = findViewById(R.id.adsContainerSettingsFL);
        mQuickViewContainerRL = findViewById(R.id.quickViewContainerRL);
        mQuickViewNumOfDaysET = findViewById(R.id.quickViewNumOfDaysET);
        mClockOutReminderTimingET = findViewById(R.id.clockOutReminderTimingET);
        mUseMDYDateFormatSW = findViewById(R.id.useMDYDateFormatSW);
        mUse12HourClockSW = findViewById(R.id.use12HourClockSW);
        mClockOutReminderSW = findViewById(R.id.clockOutReminderSW);
        mClockOutReminderPermissionErrorLL = findViewById(R.id.clockOutReminderPermissionErrorLL);
        mClockOutReminderContainerRL = findViewById(R.id.clockOutReminderContainerRL);
        mQuickViewProIV = findViewById(R.id.quickViewProIV);
        mClockOutReminderProIV = findViewById(R.id.clockOutReminderProIV);
        mNumOfDaysToShowQuickViewTV = findViewById(R.id.numOfDaysToShowQuickViewTV);
        mNumOfDaysToShowQuickViewExplanationTV = findViewById(R.id.numOfDaysToShowQuickViewExplanationTV);
        mClockOutReminderTV = findViewById(R.id.clockOutReminderTV);
        mClockOutReminderExplanationTV = findViewById(R.id.clockOutReminderExplanationTV);
        mClockOutReminderMethodRG = findViewById(R.id.clockOutReminderMethodRG);
        mSpecificTimeRB = findViewById(R.id.specificTimeRB);
        mDeltaTimeRB = findViewById(R.id.deltaTimeRB);
        Intent intent = getIntent();
        // With no extras there is no origin, so no container blinks.
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // MAIN_ACT is the default when the extra is missing. Only the quick view and reminder
            // buttons of the main screen blink a container, and only for Pro users.
            int origin = bundle.getInt(ActivityOriginEnum.ACTIVITY_ORIGIN, ActivityOriginEnum.MAIN_ACT);
            if (mIsProActive) {
                if (origin == ActivityOriginEnum.MAIN_ACT_QUICK_VIEW_CONFIG_BTN) {
                    AnimationManager.showOneTimeBlinkEffect(this, mQuickViewContainerRL);
                }
                else if (origin == ActivityOriginEnum.MAIN_ACT_FIRST_CLOCK_OUT_REMINDER_BTN_CLICKED) {
                    AnimationManager.showOneTimeBlinkEffect(this, mClockOutReminderContainerRL);
                }
            }
        }
        mCurrentQuickViewNumOfDays = AppSettings.getInstance().getQuickViewNumberOfDays();
        mQuickViewNumOfDaysET.setText(String.valueOf(mCurrentQuickViewNumOfDays));
        // The picker is limited to the range PTUtils.MIN_QUICK_VIEW_DAYS_TO_SHOW to
        // PTUtils.MAX_QUICK_VIEW_DAYS_TO_SHOW and starts from the cached value.
        mQuickViewNumOfDaysET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NumberPickerDialogFragment dialogFragment = NumberPickerDialogFragment.newInstance(
                        getString(R.string.settings_quick_view_title),
                        getString(R.string.quick_view_select_num_days_message),
                        getString(R.string.days), mCurrentQuickViewNumOfDays, PTUtils.MIN_QUICK_VIEW_DAYS_TO_SHOW, PTUtils.MAX_QUICK_VIEW_DAYS_TO_SHOW);
                dialogFragment.setValueChangeListener(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                        // The setting is saved on every change rather than on dialog close.
                        mCurrentQuickViewNumOfDays = newVal;
                        mQuickViewNumOfDaysET.setText(String.valueOf(newVal));
                        AppSettings.getInstance().setQuickViewNumberOfDays(newVal);
                    }
                });
                dialogFragment.show(getSupportFragmentManager(), QUICK_VIEW_NUM_DAYS_DIALOG_TAG);
            }
        });
        // Only the stored minutes are read here. The field's text is filled later, when
        // toggleClockOutReminderNotificationStatus runs with updateSwitch true, either from
        // displayRelevantContent (free) or from onResume (Pro).
        mCurrentClockOutReminderTiming = AppSettings.getInstance().getClockOutNotificationTiming();
        // The listener is attached before any code calls setChecked on this switch. A setChecked
        // from toggleClockOutReminderNotificationStatus that changes the state therefore also
        // reaches onCheckedChanged, which calls ActionManager.
        mClockOutReminderSW.setOnCheckedChangeListener(this);
        mClockOutReminderTimingET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The method radio buttons decide both the prompt text and the lowest value the
                // picker accepts.
                boolean isSpecificTime = mSpecificTimeRB.isChecked();
                int timingPickerTitle = R.string.clock_out_reminder_select_timing_message;
                // Duration mode accepts no less than the minimum reminder timing. Specific-time
                // mode passes -1 instead.
                int minAcceptedValue = PTUtils.CLOCK_OUT_NOTIFICATION_TIMING_MIN_VALUE_MINUTES;
                if (isSpecificTime) {
                    timingPickerTitle = R.string.clock_out_reminder_select_specific_time_message;
                    minAcceptedValue = -1;
                }
                // The last flag is true when the duration method is chosen or the 12-hour switch
                // is off. It is false only for a specific time shown on a 12-hour clock.
                final TimingPickerDialogFragment dialogFragment = TimingPickerDialogFragment.newInstance(
                        getString(R.string.settings_clock_out_reminder_title), getString(timingPickerTitle),
                        mCurrentClockOutReminderTimingHours, mCurrentClockOutReminderTimingMinutes,
                        minAcceptedValue, (mDeltaTimeRB.isChecked()) || !(mUse12HourClockSW.isChecked()));
                dialogFragment.setTimingPickerDialogListener(new TimingPickerDialogFragment.ITimingPickerDialogListener() {
                    @Override
                    public void timingPickerDialogTimingSet(int timing, String timingText, int hours, int minutes) {
                        mCurrentClockOutReminderTimingHours = hours;
                        mCurrentClockOutReminderTimingMinutes = minutes;
                        mCurrentClockOutReminderTiming = timing;
                        displaySuitableClockOutReminderTimingFormat(mSpecificTimeRB.isChecked());
                        AppSettings.getInstance().setClockOutNotificationTiming(timing);
                        ActionManager.updateClockOutReminderNotificationIfNeeded(timing, false, mSpecificTimeRB.isChecked());
                    }
                });
                dialogFragment.show(getSupportFragmentManager(), CLOCK_OUT_REMINDER_TIMING_DIALOG_TAG);
            }
        });
        // Take care of the clock out reminder method radio group
        mClockOutReminderMethodRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // The reminder can be active only when Pro is active and the stored setting is on.
                // updateSwitch false applies that state through ActionManager with the newly
                // checked method. The call also runs when toggleClockOutReminderNotificationStatus
                // checks a radio button in code.
                boolean isSpecificTime = checkedId == R.id.specificTimeRB;
                toggleClockOutReminderNotificationStatus(mIsProActive &&
                        AppSettings.getInstance().getIsClockOutNotificationEnabled(), false);
                displaySuitableClockOutReminderTimingFormat(isSpecificTime);
                // Saves which method was chosen. toggleClockOutReminderNotificationStatus reads
                // this back the next time it runs with updateSwitch true, to restore the radio
                // button.
                SharedPreferencesManager.saveIsClockOutNotificationSpecificTimeSetting(isSpecificTime);
            }
        });
        // Take care of date and time formats
        if (AppSettings.getInstance().getDateFormat().equals(PTUtils.DateFormat.MDY.getValue())) {
            mUseMDYDateFormatSW.setChecked(true);
        }
        else {
            mUseMDYDateFormatSW.setChecked(false);
        }
        if (AppSettings.getInstance().getTimeFormat().equals(PTUtils.TimeFormat.CLOCK_12_HOUR.getValue())) {
            mUse12HourClockSW.setChecked(true);
        }
        else {
            mUse12HourClockSW.setChecked(false);
        }
        // Opens this app's page in the device settings. That is where the user can allow the
        // notifications that verifyNotificationIsEnabled checks.
        findViewById(R.id.openDeviceSettingsB).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PTUtils.openAppDeviceSettings(SettingsActivity.this);
            }
        });
        mUseMDYDateFormatSW.setOnCheckedChangeListener(this);
        mUse12HourClockSW.setOnCheckedChangeListener(this);
        // Billing
        BillingClientLifecycle billingClientLifecycle = BillingClientLifecycle.getInstance(getApplication());
        getLifecycle().addObserver(billingClientLifecycle);
        // Subscription and one-time purchase events are handled the same way. Only the product id
        // given to the status dialog differs.
        billingClientLifecycle.subsPurchaseChangedEvent.observe(this, new Observer<BillingUtils.PurchaseState>() {
            @Override
            public void onChanged(BillingUtils.PurchaseState purchaseState) {
                ProManager.displayPurchaseStatusChangedDialogIfNeeded(SettingsActivity.this, purchaseState,
                        null, "clockpunch_monthly_pro");
                updateRelevantContentIfNeeded(purchaseState);
            }
        });
        billingClientLifecycle.oneTimePurchaseChangedEvent.observe(this, new Observer<BillingUtils.PurchaseState>() {
            @Override
            public void onChanged(BillingUtils.PurchaseState purchaseState) {
                ProManager.displayPurchaseStatusChangedDialogIfNeeded(SettingsActivity.this, purchaseState,
                        null, "clockpunch_one_time_pro");
                updateRelevantContentIfNeeded(purchaseState);
            }
        });
        // Initial display of content
        displayRelevantContent();
    }

    /**
     * Pro counts as active if this event is PURCHASED or ProManager still reports Pro. A
     * non-PURCHASED event therefore keeps Pro while ProManager says so. The screen is redrawn only
     * when the value flips, so listeners and ads are not set up again for no change.
     */
    private void updateRelevantContentIfNeeded(BillingUtils.PurchaseState purchaseState) {
        boolean isProActive = purchaseState.equals(BillingUtils.PurchaseState.PURCHASED) || ProManager.isProActive();
        if (mIsProActive != isProActive) {
            mIsProActive = isProActive;
            displayRelevantContent();
        }
    }

    /**
     * Redraws the Pro-dependent part of the screen from mIsProActive. Pro unlocks the quick view
     * and reminder controls and hides the ads. Free locks those controls, routes taps on their
     * containers to the Get Pro screen, and switches the reminder off.
     */
    private void displayRelevantContent() {
        int disabledColor = getColor(R.color.textColorLightC), proDisabledColor = getColor(R.color.proDisabledTextColorHighlight),
            proBackgroundColor = getColor(R.color.proContainerBackgroundColor),
            separatorColor = getColor(R.color.primaryContainerBackground), disabledStartContainerColor = getColor(R.color.textColorPrimary),
            startContainerColor = getColor(R.color.textColorHighlight);
        if (mIsProActive) {
            mAdsContainerSettingsFL.setVisibility(View.GONE);
            mQuickViewContainerRL.setBackgroundColor(separatorColor);
            mClockOutReminderContainerRL.setBackgroundColor(separatorColor);
            // Remove listeners
            mQuickViewContainerRL.setOnClickListener(null);
            mClockOutReminderContainerRL.setOnClickListener(null);
            // Update text colors
            mNumOfDaysToShowQuickViewTV.setTextColor(startContainerColor);
            mClockOutReminderTV.setTextColor(startContainerColor);
            mNumOfDaysToShowQuickViewExplanationTV.setTextColor(disabledStartContainerColor);
            mClockOutReminderExplanationTV.setTextColor(disabledStartContainerColor);
            // Enable the EditText and Switch views
            mQuickViewNumOfDaysET.setEnabled(true);
            // These are enabled without checking the notification permission or the reminder's
            // on/off state. verifyNotificationIsEnabled in onResume applies those limits.
            mClockOutReminderTimingET.setEnabled(true);
            mClockOutReminderSW.setEnabled(true);
            setClockOutReminderNotificationMethodEnabled(true);
            // Hide Pro images
            mQuickViewProIV.setVisibility(View.INVISIBLE);
            mClockOutReminderProIV.setVisibility(View.GONE);
        }
        else {
            mAdsContainerSettingsFL.setVisibility(View.VISIBLE);
            // The banner is requested only on the first switch to free. If Pro is lost, regained
            // and lost again, the loaded ad is reused.
            if (!mAdsLoaded) {
                GoogleUtils.loadGoogleBannerAds(this, mAdsContainerSettingsFL, R.string.banner3_settings_ad_unit_id);
                mAdsLoaded = true;
            }
            View.OnClickListener proOnClickListener = new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    PTUtils.openGetProActivity(SettingsActivity.this);
                }
            };
            mQuickViewContainerRL.setBackgroundColor(proBackgroundColor);
            mClockOutReminderContainerRL.setBackgroundColor(proBackgroundColor);
            mQuickViewContainerRL.setOnClickListener(proOnClickListener);
            mClockOutReminderContainerRL.setOnClickListener(proOnClickListener);
            // Update text colors
            mNumOfDaysToShowQuickViewTV.setTextColor(proDisabledColor);
            mClockOutReminderTV.setTextColor(proDisabledColor);
            mNumOfDaysToShowQuickViewExplanationTV.setTextColor(disabledColor);
            mClockOutReminderExplanationTV.setTextColor(disabledColor);
            // Disable the EditText and Switch views
            mQuickViewNumOfDaysET.setEnabled(false);
            mClockOutReminderTimingET.setEnabled(false);
            mClockOutReminderSW.setEnabled(false);
            setClockOutReminderNotificationMethodEnabled(false);
            // Show Pro images
            mQuickViewProIV.setVisibility(View.VISIBLE);
            mClockOutReminderProIV.setVisibility(View.VISIBLE);
            // If in free version disable notification
            toggleClockOutReminderNotificationStatus(false, true);
            mClockOutReminderPermissionErrorLL.setVisibility(View.GONE); // Hide view
        }
    }

    /**
     * In specific-time mode the total is read as minutes after midnight, so 510 is shown as 8:30
     * in the chosen clock format. In duration mode the same 510 goes to
     * convertMinutesToHoursDisplayText.
     */
    private void displaySuitableClockOutReminderTimingFormat(boolean specificTimeMethodSetting) {
        if (specificTimeMethodSetting) {
            mClockOutReminderTimingET.setText(ClockTimeUtils.displayAsTimeString(
                    mCurrentClockOutReminderTiming / 60, mCurrentClockOutReminderTiming % 60));
        }
        else {
            mClockOutReminderTimingET.setText(ClockTimeUtils.convertMinutesToHoursDisplayText(
                    mCurrentClockOutReminderTiming));
        }
    }

    /**
     * Dims the whole radio group to PTUtils.DISABLED_ALPHA_VALUE and disables both buttons, or
     * restores full opacity and enables them.
     */
    private void setClockOutReminderNotificationMethodEnabled(boolean enabled) {
        if (enabled) {
            mClockOutReminderMethodRG.setAlpha(1.0f);
            mSpecificTimeRB.setEnabled(true);
            mDeltaTimeRB.setEnabled(true);
        }
        else {
            mClockOutReminderMethodRG.setAlpha(PTUtils.DISABLED_ALPHA_VALUE);
            mSpecificTimeRB.setEnabled(false);
            mDeltaTimeRB.setEnabled(false);
        }
    }

    /**
     * Both branches first sync the switch and fields from the stored setting with updateSwitch
     * true. When notifications are blocked, the later disable calls override whatever the sync
     * enabled, so the error row stays the only active part.
     */
    private void verifyNotificationIsEnabled() {
        // In case the user turned off the notifications in device settings, we want to know about it
        boolean isClockOutNotificationEnabled = AppSettings.getInstance().getIsClockOutNotificationEnabled();
        if (!ScheduledNotificationManager.isClockOutReminderNotificationAllowedOnSettings(this)) {
            toggleClockOutReminderNotificationStatus(isClockOutNotificationEnabled, true);
            mClockOutReminderPermissionErrorLL.setVisibility(View.VISIBLE);
            mClockOutReminderSW.setEnabled(false);
            mClockOutReminderTimingET.setEnabled(false);
            setClockOutReminderNotificationMethodEnabled(false);
        }
        else {
            // Once permission is back, the error row is hidden and the switch re-enabled. The sync
            // call below then enables or disables the timing field and the method from the stored
            // on/off setting.
            mClockOutReminderPermissionErrorLL.setVisibility(View.GONE); // Hide view
            mClockOutReminderSW.setEnabled(true);
            toggleClockOutReminderNotificationStatus(isClockOutNotificationEnabled, true);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        // This one listener serves all three switches and tells them apart by view id.
        switch(compoundButton.getId()) {
            case R.id.useMDYDateFormatSW:
                AppSettings.getInstance().setDateFormat(checked);
            break;
            case R.id.use12HourClockSW:
                // The clock format changes how a specific time is written, so the timing text is
                // rebuilt right after the format is saved.
                AppSettings.getInstance().setTimeFormat(this, checked);
                displaySuitableClockOutReminderTimingFormat(mSpecificTimeRB.isChecked());
            break;
            case R.id.clockOutReminderSW:
                // updateSwitch false, because the switch already holds the new value. Setting it
                // again here would be redundant.
                toggleClockOutReminderNotificationStatus(checked, false);
        }
    }

    /**
     * Runs in one of two modes. With updateSwitch true it rebuilds the UI from stored state: it
     * splits the minutes into parts, restores the saved method's radio button and text, and sets
     * the switch. With updateSwitch false it applies the change through ActionManager and does not
     * touch the switch. In both modes, status then enables or disables the timing field and the
     * method buttons.
     */
    private void toggleClockOutReminderNotificationStatus(boolean status, boolean updateSwitch) {
        if (updateSwitch) {
            mCurrentClockOutReminderTimingHours = mCurrentClockOutReminderTiming / 60;
            mCurrentClockOutReminderTimingMinutes = mCurrentClockOutReminderTiming % 60;
            mClockOutReminderTimingET.setText(ClockTimeUtils.convertMinutesToHoursDisplayText(
                    mCurrentClockOutReminderTiming));
            // Checking a radio button here fires the group listener, which calls this method again
            // with updateSwitch false.
            boolean specificTimeSetting = SharedPreferencesManager.getIsClockOutNotificationSpecificTimeSetting();
            if (specificTimeSetting) {
                mSpecificTimeRB.setChecked(true);
            }
            else {
                mDeltaTimeRB.setChecked(true);
            }
            // Replaces the duration-style text set above with the format that matches the restored
            // method.
            displaySuitableClockOutReminderTimingFormat(specificTimeSetting);
        }
        else {
            ActionManager.toggleClockOutReminderNotificationOnOrOff(status,
                    mCurrentClockOutReminderTiming, mSpecificTimeRB.isChecked());
        }
        if (status) {
            // Clears the first-reminder-click flag the first time the reminder is on here, and
            // leaves it cleared after that.
            if (SharedPreferencesManager.getIsFirstClockOutReminderNotificationClick()) {
                SharedPreferencesManager.saveIsFirstClockOutReminderNotificationClick(false);
            }
            if (updateSwitch) { mClockOutReminderSW.setChecked(true); }
            mClockOutReminderTimingET.setEnabled(true);
            setClockOutReminderNotificationMethodEnabled(true);
        }
        else {
            if (updateSwitch) { mClockOutReminderSW.setChecked(false); }
            mClockOutReminderTimingET.setEnabled(false);
            setClockOutReminderNotificationMethodEnabled(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The toolbar's up arrow behaves like the back button.
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Free users skip the check. displayRelevantContent has already hidden the error row and
        // switched their reminder off.
        if (mIsProActive) { verifyNotificationIsEnabled(); }
    }
}
