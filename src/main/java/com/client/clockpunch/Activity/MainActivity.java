/*
 * Drives the main punch-clock screen: the user picks a tag in a spinner, clocks in and out, starts
 * and ends breaks, adds tags, and opens the other screens from a navigation drawer. onCreate wires
 * the views and the billing observers, and onResume reopens the database and rebuilds the spinner
 * and the punch state, which onPause closes again. Clicks go through ActionManager and
 * SharedPreferencesManager, then update the widgets. setEnabledDisabledButton and
 * updateBreakDisplayState share one java.util.Timer that adds a second to mTimerValue each tick
 * while clocked in and off break. mIsProActive decides whether ads, the break button and the
 * pro-only menu entries are enabled; it is changed only through updateRelevantContentIfNeeded,
 * which redraws the affected views.
 */
package com.client.clockpunch.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.Observer;

import com.client.clockpunch.ActionManager;
import com.client.clockpunch.ActivityOriginEnum;
import com.client.clockpunch.AddTagDialog;
import com.client.clockpunch.AppSettings;
import com.client.clockpunch.BillingClientLifecycle;
import com.client.clockpunch.BillingUtils;
import com.client.clockpunch.ClockPunch;
import com.client.clockpunch.ClockPunchDataSource;
import com.client.clockpunch.ClockTimeUtils;
import com.client.clockpunch.CustomActionButton;
import com.client.clockpunch.CustomIconButton;
import com.client.clockpunch.CustomToast;
import com.client.clockpunch.CustomToolbar;
import com.client.clockpunch.DialogsManager;
import com.client.clockpunch.EmailManager;
import com.client.clockpunch.GoogleUtils;
import com.client.clockpunch.OnboardingManager;
import com.client.clockpunch.PTApplication;
import com.client.clockpunch.PTUtils;
import com.client.clockpunch.ProManager;
import com.client.clockpunch.R;
import com.client.clockpunch.ScheduledNotificationManager;
import com.client.clockpunch.SharedPreferencesManager;
import com.client.clockpunch.Tag;
import com.client.clockpunch.TagDataSource;
import com.client.clockpunch.TagSpinner;
import com.client.clockpunch.TagsAdapter;
import com.client.clockpunch.VibrationManager;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Handles both the on-screen button clicks and the drawer item selections itself, so every button
 * and drawer item is routed through the switch statements below.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, NavigationView.OnNavigationItemSelectedListener {
    CustomToolbar mToolbar;
    Button mClockInOutB;
    Button mAddSickB, mAddVacationB;
    /**
     * Task scheduled on mTimer; it is rebuilt by initTimerTask each time a new Timer is created,
     * because a cancelled Timer cannot be reused.
     */
    TimerTask mPunchTimerT;
    Timer mTimer;
    TagSpinner mChooseTagASP;
    TagsAdapter tagsApt;
    ArrayList<Tag> tagsArrayList;
    int mDisabledTextColor;
    TextView mLastClockInTV, mLastClockInTitleTV, mBreakBtnTitleTV, mTimerTV;
    LinearLayout mBreakStartEndBtnLL;
    ImageView mBreakBtnIconIV;
    DrawerLayout mDrawerL;
    CustomActionButton mAddTagCAB;
    CustomActionButton mQuickViewSettingsCAB;
    NavigationView mNavView;
    CustomIconButton mQuickViewCIB;
    RelativeLayout mBottomSectionRL;
    /**
     * Id of the tag chosen in the spinner, mirrored to SharedPreferencesManager on every change;
     * boxed, so it can be null before the first read from preferences.
     */
    Long mCurrentTagId;
    /**
     * Break method of the current tag; displayRelevantContent and setEnabledDisabledButton
     * dereference it, so it must be set by fillChooseTagSpinnerFromDB or the spinner callback
     * before they run.
     */
    PTUtils.BreakMethod mCurrentTagBreakMethod;
    CustomToast mClockOutReminderToastCT;
    FrameLayout mAdsContainerFL;

    /**
     * mLastPunchingInTime is the start of the open clock punch in millis, taken from the last
     * partial punch; mTimerValue is the elapsed time in millis shown in mTimerTV, which each timer
     * tick raises by 1000.
     */
    long mLastPunchingInTime = 0, mTimerValue = 0;
    /**
     * Starts clocked out; onResume replaces it with the stored state, and the clock button flips
     * it on each punch.
     */
    SharedPreferencesManager.PunchState mPunchState = SharedPreferencesManager.PunchState.PUNCH_OUT_MODE;

    // Ads
    // --
    boolean mAdsLoaded = false;

    /**
     * Interstitial shown before opening the tag manager for free users; it is null until an ad
     * loads and is cleared again once the ad closes, so each ad is shown at most once.
     */
    InterstitialAd mManageTagsInterstitialAd;

    // Subscription and IAP
    // --
    // Has the user purchased expected product?
    boolean mIsProActive = ProManager.isProActive();
    // Handles purchases and subscription lifetime.
    BillingClientLifecycle billingClientLifecycle;

    /**
     * Setup order matters: views are bound first, then fillChooseTagSpinnerFromDB sets
     * mCurrentTagBreakMethod, and only then does displayRelevantContent read it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Show Onboarding if needed
        OnboardingManager.showOnboardingIfNeeded(this);

        mToolbar = new CustomToolbar(this, getString(R.string.app_title), false);

        //Navigation Drawer
        mDrawerL = findViewById(R.id.drawer_layout);

        // Ties the toolbar's navigation icon to the drawer; syncState makes the icon match the
        // drawer's current open or closed state.
        ActionBarDrawerToggle toggle =
                new ActionBarDrawerToggle(this, mDrawerL, mToolbar.getToolbar(), R.string.nav_drawer_open, R.string.nav_drawer_close);
        mDrawerL.addDrawerListener(toggle);
        toggle.syncState();

        mNavView = findViewById(R.id.navView);
        mNavView.setNavigationItemSelectedListener(this);
        // Called here with the value that ProManager reported when the field was created;
        // displayRelevantContent calls it again when the pro status changes.
        loadSuitableNavigationMenuItems();

        // Init views
        // --
        mClockInOutB = findViewById(R.id.clockInOutB);

        mBreakStartEndBtnLL = findViewById(R.id.breakStartEndBtnLL);
        mBreakBtnTitleTV = findViewById(R.id.breakBtnTitleTV);
        mBreakBtnIconIV = findViewById(R.id.breakBtnIconIV);

        mAddTagCAB = findViewById(R.id.addTagCAB);
        mQuickViewSettingsCAB = findViewById(R.id.quickViewSettingsCAB);

        mLastClockInTV = findViewById(R.id.lastClockInTV);
        mLastClockInTitleTV = findViewById(R.id.lastClockInTitleTV);
        mTimerTV = findViewById(R.id.timerTV);

        mChooseTagASP = findViewById(R.id.chooseTagASP);
        mQuickViewCIB = findViewById(R.id.quickViewCIB);

        mBottomSectionRL = findViewById(R.id.bottomSectionRL);

        mClockOutReminderToastCT = findViewById(R.id.clockOutReminderToastCT);

        mAdsContainerFL = findViewById(R.id.adsContainerFL);

        // Set onClick listeners
        mClockInOutB.setOnClickListener(this);
        mBreakStartEndBtnLL.setOnClickListener(this);
        mAddTagCAB.setOnClickListener(this);
        mQuickViewSettingsCAB.setOnClickListener(this);
        mQuickViewCIB.setOnClickListener(this);

        // Runs whenever the user or code changes the spinner selection, keeping the stored tag id,
        // the button colors and the home-screen widgets in step with the chosen tag.
        mChooseTagASP.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Tag tag = (Tag) mChooseTagASP.getSelectedItem();
                // Get the selected Tag's ID
                mCurrentTagId = tag.getId();
                mCurrentTagBreakMethod = tag.getBreakMethod();

                SharedPreferencesManager.saveCurrentTagId(mCurrentTagId);
                setRelatedBtnsGradientColorByTag(tag.getColor());

                PTUtils.updateWidgets(MainActivity.this);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                Log.d("CLOCK PUNCH", "Nothing Pressed!");
            }
        });

        // Color for disabled text
        // --
        mDisabledTextColor = getColor(R.color.textColorLightC);

        // Reads the saved tag id before filling the spinner, so the fill can find that tag's
        // position and break method.
        mCurrentTagId = SharedPreferencesManager.getCurrentTagId();
        fillChooseTagSpinnerFromDB(false);

        // Increment app use counter (and show rate dialog when needed)
        incAppUseCounterAndShowRateDialogIfNeeded();

        // Init the Scheduled notification manager
        ScheduledNotificationManager.init(this);

        // Reset the clock out reminder flag
        ScheduledNotificationManager.clearClockOutReminderShownNotification();


        // Subscriptions and IAP
        // --
        // Initiate the billing client
        billingClientLifecycle = BillingClientLifecycle.getInstance(getApplication());
        // Registering the billing client as a lifecycle observer lets it react to this activity's
        // lifecycle events itself.
        getLifecycle().addObserver(billingClientLifecycle);

        // Subscribe to a subscription changes event
        billingClientLifecycle.subsPurchaseChangedEvent.observe(MainActivity.this, new Observer<BillingUtils.PurchaseState>() {
            @Override
            public void onChanged(BillingUtils.PurchaseState purchaseState) {
                // Display if needed the message and complete actions
                ProManager.displayPurchaseStatusChangedDialogIfNeeded(MainActivity.this,
                        purchaseState,
                        null,
                        "clockpunch_monthly_pro");

                // And update the related views if needed
                updateRelevantContentIfNeeded(purchaseState);
            }
        });

        // Subscribe to a one-time purchase changes event
        billingClientLifecycle.oneTimePurchaseChangedEvent.observe(MainActivity.this, new Observer<BillingUtils.PurchaseState>() {
            @Override
            public void onChanged(BillingUtils.PurchaseState purchaseState) {
                // Display if needed the message and complete actions
                ProManager.displayPurchaseStatusChangedDialogIfNeeded(MainActivity.this,
                        purchaseState,
                        null,
                        "clockpunch_one_time_pro");

                // And update the related views if needed
                updateRelevantContentIfNeeded(purchaseState);
            }
        });

        // Display relevant content
        displayRelevantContent();
    }

    /**
     * Treats the user as pro if this event reports PURCHASED or ProManager still says pro, so a
     * non-purchased event for one product does not cancel pro gained through the other. For
     * example, a free user completing a purchase gives true versus the stored false, so the ads
     * disappear; a repeated PURCHASED event gives true versus true and does nothing.
     */
    private void updateRelevantContentIfNeeded(BillingUtils.PurchaseState purchaseState) {
        boolean newIsProActiveValue = purchaseState.equals(BillingUtils.PurchaseState.PURCHASED) || ProManager.isProActive();

        // If there is a change in the pro active status then update all the relevant content
        if(mIsProActive != newIsProActiveValue) {
            mIsProActive = newIsProActiveValue;
            displayRelevantContent();
        }
    }

    /**
     * Applies mIsProActive to the toolbar badge, the ads area, the bottom padding, the break
     * button styling, the drawer menu and the options menu. The bottom padding switches between
     * two dimensions so the content does not sit under the banner when ads are shown.
     */
    private void displayRelevantContent() {
        mToolbar.setPROTitleVisibility(mIsProActive);
        if(mIsProActive) {
            // Hide the ads container
            mAdsContainerFL.setVisibility(View.GONE);

            // Adjust bottom padding
            mBottomSectionRL.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.main_container_padding));

            // Update break button
            mBreakBtnIconIV.setBackgroundTintList(null);
            mBreakBtnTitleTV.setTextColor(getColor(R.color.textColorPrimary));

            // For pro users the break button is hidden unless the current tag uses manual breaks;
            // this throws if mCurrentTagBreakMethod is still null.
            if(!mCurrentTagBreakMethod.equals(PTUtils.BreakMethod.MANUAL))
                mBreakStartEndBtnLL.setVisibility(View.INVISIBLE);
        }
        else {
            // Show the ads container
            mAdsContainerFL.setVisibility(View.VISIBLE);

            // Adjust bottom padding to match ads
            mBottomSectionRL.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.main_activity_bottom_section_ads_padding));

            // Load ads if needed
            if(!mAdsLoaded) {
                // mAdsLoaded keeps the banner from being loaded into the container again when the
                // status is redrawn more than once in one activity lifetime.
                GoogleUtils.loadGoogleBannerAds(this, mAdsContainerFL, R.string.banner1_main_ad_unit_id);
                mAdsLoaded = true;
            }

            // The interstitial is requested on every free-mode redraw; its listener replaces
            // mManageTagsInterstitialAd when the load finishes.
            GoogleUtils.loadGoogleInterstitialAds(this, R.string.interstitial2_main_to_manage_tags_ad_unit_id, onManageTagsInterstitialAdLoadedListener);

            // Update break button
            mBreakBtnIconIV.setBackgroundTintList(getColorStateList(R.color.textColorLightC));
            mBreakBtnTitleTV.setTextColor(mDisabledTextColor);

            // Update quick view button
            mQuickViewCIB.setSecondaryTitle(getString(
                    R.string.quick_view_secondary_title,
                    AppSettings.getInstance().getQuickViewNumberOfDays()));
        }

        // Both menus depend on mIsProActive, so they are refreshed here rather than only at
        // creation; invalidateOptionsMenu makes onPrepareOptionsMenu run again to pick the
        // reminder icon.
        loadSuitableNavigationMenuItems();
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.main_menu, menu);

        return true;
    }


    /**
     * Chooses one of three icons for the reminder toggle: disabled for free users, and on or off
     * for pro users according to AppSettings. It relies on the reminder toggle being the first
     * item in main_menu.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Choose the proper icon
        if(!mIsProActive)
            menu.getItem(0).setIcon(R.drawable.ic_reminder_notification_disabled);
        else if(AppSettings.getInstance().getIsClockOutNotificationEnabled())
            menu.getItem(0).setIcon(R.drawable.ic_reminder_notification_on);
        else
            menu.getItem(0).setIcon(R.drawable.ic_reminder_notification_off);

        return true;
    }

    /**
     * Only the reminder toggle is handled; returning true for every item marks any selection as
     * consumed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.menu_reminder_notification_toggle)
            onClockOutReminderNotificationButtonClick();

        return true;
    }

    /**
     * Free users are sent to the pro screen. The first pro tap opens settings instead of toggling,
     * and the flag is saved before starting the activity so that every later tap toggles directly.
     * The confirmation toast appears only when the reminder is being switched on, that is, when it
     * was disabled before the toggle.
     */
    private void onClockOutReminderNotificationButtonClick() {
        if(!mIsProActive)
            PTUtils.openGetProActivity(this);
        else {
            // Check if it is the first tap
            if(SharedPreferencesManager.getIsFirstClockOutReminderNotificationClick()) {
                // Mark it
                SharedPreferencesManager.saveIsFirstClockOutReminderNotificationClick(false);

                // Open settings
                Intent intent = new Intent(this, SettingsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt(ActivityOriginEnum.ACTIVITY_ORIGIN, ActivityOriginEnum.MAIN_ACT_FIRST_CLOCK_OUT_REMINDER_BTN_CLICKED);
                intent.putExtras(bundle);
                startActivity(intent);
            }
            else {
                // These values are read before the toggle, so isClockOutReminderEnabled holds the
                // old state and is negated when passed to ActionManager.
                boolean isClockOutReminderEnabled = AppSettings.getInstance().getIsClockOutNotificationEnabled();
                int clockOutTimingValue = AppSettings.getInstance().getClockOutNotificationTiming();
                boolean isClockOutReminderSpecificTime = SharedPreferencesManager.getIsClockOutNotificationSpecificTimeSetting();

                // Toggle status
                ActionManager.toggleClockOutReminderNotificationOnOrOff(!isClockOutReminderEnabled, clockOutTimingValue, isClockOutReminderSpecificTime);

                if(!isClockOutReminderEnabled) {
                    int resId = isClockOutReminderSpecificTime? R.string.specific_clock_out_reminder_toast_text :
                            R.string.delta_clock_out_reminder_toast_text;

                    // For a specific time the value is minutes since midnight, split into hours
                    // and minutes: 1050 gives hour 17 and minute 30. Otherwise the value is a
                    // duration in minutes, passed as is to the hours formatter.
                    String timingValueDisplayText = isClockOutReminderSpecificTime?
                            ClockTimeUtils.displayAsTimeString(clockOutTimingValue / 60, clockOutTimingValue % 60) :
                            ClockTimeUtils.convertMinutesToHoursDisplayText(clockOutTimingValue);

                    // Show an appropriate message
                    String message = getString(resId, timingValueDisplayText);
                    mClockOutReminderToastCT.showToast(message);
                }

                // Update icon
                invalidateOptionsMenu();
            }
        }
    }

    /**
     * Adjusts the drawer for the pro status. Pro users get the header's pro label, lose the pro
     * badges on the absence and import items, and see either a manage-subscription entry
     * (subscribers) or no get-pro entry (one-time buyers). Free users get the badges and a get-pro
     * entry, retitled to manage-subscription while a subscription is pending.
     */
    public void loadSuitableNavigationMenuItems() {
        Menu navMenu = mNavView.getMenu();
        mNavView.setItemIconTintList(null);

        // The header may be absent, so the pro label lookup is guarded and later skipped when
        // null.
        View header = mNavView.getHeaderView(0);
        TextView proVersionTV = null;
        if(header != null)
            proVersionTV = header.findViewById(R.id.navHeaderProVersionTV);

        if(mIsProActive) {
            // Show
            if(proVersionTV != null)
                proVersionTV.setVisibility(View.VISIBLE);

            // Hide action views
            navMenu.findItem(R.id.nav_add_absence).setActionView(null);
            navMenu.findItem(R.id.nav_import).setActionView(null);
            if(AppSettings.getInstance().isUserSubscribed()) {
                MenuItem subscriptionSettingsMI = navMenu.findItem(R.id.nav_get_pro);
                subscriptionSettingsMI.setTitle(R.string.menu_manage_pro_subscription);
            }
            else {
                MenuItem getProMI = navMenu.findItem(R.id.nav_get_pro);
                getProMI.setVisible(false);
            }
        }
        else {
            // Hide
            if(proVersionTV != null)
                proVersionTV.setVisibility(View.INVISIBLE);

            // Show action views
            navMenu.findItem(R.id.nav_add_absence).setActionView(R.layout.nav_menu_pro_item);
            navMenu.findItem(R.id.nav_import).setActionView(R.layout.nav_menu_pro_item);
            MenuItem getProMI = navMenu.findItem(R.id.nav_get_pro);
            getProMI.setVisible(true);
            if(SharedPreferencesManager.getIsSubscriptionPending())
                getProMI.setTitle(R.string.menu_manage_pro_subscription);
            else
                getProMI.setTitle(R.string.menu_get_pro_adfree_version);
        }

    }

    /**
     * Each entry either starts an activity, passing the current tag id where the target needs it,
     * or sends free users to the pro screen for the pro-only entries. Every path then closes the
     * drawer, and the method returns true so the item counts as handled.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.nav_view_punches:
                // Open ChoosePeriodActivity for punches view
                Intent choosePeriodForViewIntent = new Intent(MainActivity.this, ChoosePeriodActivity.class);
                Bundle bundleForView = new Bundle();
                // Use that bundle to open the requested activity
                bundleForView.putInt(ChoosePeriodActivity.ACTIVITY_TARGET, ChoosePeriodActivity.DISPLAY_PUNCHINGS);
                // mCurrentTagId is unboxed here, so it must be non-null when the drawer is used;
                // onCreate and onResume both set it before that can happen.
                bundleForView.putLong("TAG_ID", mCurrentTagId);
                choosePeriodForViewIntent.putExtras(bundleForView);
                startActivity(choosePeriodForViewIntent);
                break;

            case R.id.nav_add_absence:
                if(!mIsProActive)
                    PTUtils.openGetProActivity(this);
                else {
                    // Open that activity with a request for vacation
                    PTUtils.openAddNewSinglePunching(this,
                            2,
                            PTUtils.AbsenceReason.VACATION.getValue(),
                            mCurrentTagId);
                }
                break;

            case R.id.nav_add_shift:
                // Open add new shift activity
                PTUtils.openAddNewSinglePunching(this,
                        2,
                        PTUtils.AbsenceReason.NONE.getValue(),
                        mCurrentTagId);
                break;

            case R.id.nav_manage_tags:
                // Check if user doesn't have PRO, and if interstitial ad loaded
                if(!mIsProActive && mManageTagsInterstitialAd != null)
                    mManageTagsInterstitialAd.show(MainActivity.this);
                else
                    openManageTagsActivity();

                break;

            case R.id.nav_import:
                if(!mIsProActive)
                    PTUtils.openGetProActivity(this);
                else {
                    Intent importIntent = new Intent(this, ImportActivity.class);
                    startActivity(importIntent);
                }
                break;

            case R.id.nav_settings:
                openSettingsActivity();
                break;


            case R.id.nav_get_pro:
                PTUtils.openGetProActivity(this);
                break;

            case R.id.nav_share:
                // Open ChoosePeriodActivity for sharing
                Intent choosePeriodForSharingIntent = new Intent(MainActivity.this, ChoosePeriodActivity.class);
                Bundle bundleForSharing = new Bundle();
                // Use that bundle to open the requested activity
                bundleForSharing.putInt(ChoosePeriodActivity.ACTIVITY_TARGET, ChoosePeriodActivity.SHARE_AS_EXCEL);
                bundleForSharing.putLong("TAG_ID", mCurrentTagId);
                choosePeriodForSharingIntent.putExtras(bundleForSharing);

                startActivity(choosePeriodForSharingIntent);
                break;

            case R.id.nav_send_feedback:
                EmailManager.sendFeedbackEmail(this);
                break;

            case R.id.nav_rate_on_google:
                GoogleUtils.rateOnGoogle(this);
                break;

            case R.id.nav_faqs:
                Intent faqsIntent = new Intent(this, FaqsActivity.class);
                startActivity(faqsIntent);
                break;

            default:
                break;
        }

        closeNavigationDrawerIfOpen();

        return true;
    }

    /**
     * The origin extra tells ManageTagsActivity it was opened from this screen.
     */
    public void openManageTagsActivity() {
        // Open ManageTagsActivity
        Intent manageTagsIntent = new Intent(MainActivity.this, ManageTagsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(ActivityOriginEnum.ACTIVITY_ORIGIN, ActivityOriginEnum.MAIN_ACT);
        manageTagsIntent.putExtras(bundle);
        startActivity(manageTagsIntent);
    }

    public void openSettingsActivity() {
        // Open SettingsActivity
        Intent settingsIntent = new Intent(MainActivity.this, SettingsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(ActivityOriginEnum.ACTIVITY_ORIGIN, ActivityOriginEnum.MAIN_ACT);
        settingsIntent.putExtras(bundle);
        startActivity(settingsIntent);
    }

    public void closeNavigationDrawerIfOpen() {
        if (mDrawerL.isDrawerOpen(GravityCompat.START)) {
            mDrawerL.closeDrawer(GravityCompat.START);
        }
    }

    /**
     * A back press first closes an open drawer and only leaves the activity when the drawer is
     * already closed.
     */
    @Override
    public void onBackPressed() {
        if (mDrawerL.isDrawerOpen(GravityCompat.START)) {
            mDrawerL.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Scans every spinner row and selects the row whose tag id matches. There is no early exit, so
     * a later duplicate id would win, and an unknown id leaves the selection as it was.
     */
    private void setSpinnerSelectedTagById(long tagId) {
        Adapter adapter = mChooseTagASP.getAdapter();
        int count = adapter.getCount();

        for (int i = 0; i < count; i++) {
            if (((Tag) adapter.getItem(i)).getId() == tagId) {
                mChooseTagASP.setSelection(i);
            }
        }
    }

    /**
     * Loads the tags from the database and finds the spinner position of mCurrentTagId while
     * tracking the lowest tag id. On the first fill (hasRefreshed false) it creates the list and
     * adapter. On refresh it clears and refills the same list the adapter holds, then notifies it.
     */
    private void fillChooseTagSpinnerFromDB(boolean hasRefreshed) {
        int tagPosition = 0;

        // Fill the spinner with all the current user's Tags
        List<Tag> tagsList = TagDataSource.getAllTags(true, false);

        // tagsList.get(0) requires at least one stored tag; this lowest-id search starts from the
        // first tag's id.
        long defaultTagId = tagsList.get(0).getId();

        if(!hasRefreshed)
            tagsArrayList = new ArrayList<>();
        else
            tagsArrayList.clear();

        // Check if there is a tag to be selected,
        // in addition store by that a lowest id tag in case that needed for default selection
        int selectedTagPosition = 0;

        for(Tag tag : tagsList) {
            tagsArrayList.add(tag);

            long tagId = tag.getId();
            // A match records the tag's position and break method; unboxing mCurrentTagId is
            // guarded by the null check.
            if (mCurrentTagId != null && tagId == mCurrentTagId) {
                selectedTagPosition = tagPosition;
                mCurrentTagBreakMethod = tag.getBreakMethod();
            }

            if(tagId < defaultTagId)
                defaultTagId = tagId;

            tagPosition++;
        }

        // If no tag was found at a later position, fall back to the lowest id tag, listed first
        if(selectedTagPosition == 0 && mCurrentTagId != defaultTagId) {
            mCurrentTagId = defaultTagId;
            mCurrentTagBreakMethod = tagsList.get(0).getBreakMethod();
            SharedPreferencesManager.saveCurrentTagId(mCurrentTagId);
        }

        // If activity just started, then create the adapter and set it to the spinner
        if(!hasRefreshed) {
            tagsApt = new TagsAdapter(this, tagsArrayList);
            mChooseTagASP.setAdapter(tagsApt);
        }
        else
            tagsApt.notifyDataSetChanged();

        // On the first fill, button colouring is left to the spinner's selection callback. On
        // refresh it is also applied below from the stored tag, so the colours are correct even if
        // the selection did not change.
        mChooseTagASP.setSelection(selectedTagPosition);

        Tag currTag = TagDataSource.getTagById(mCurrentTagId);
        if(hasRefreshed && currTag != null)
            setRelatedBtnsGradientColorByTag(currTag.getColor());
    }

    /**
     * Maps a tag colour to a matching pair of drawables for the punch button and the quick-view
     * icon. DEFAULT, or any colour not listed, keeps the default pair, and BROWN uses the
     * light-blue pair.
     */
    public void setRelatedBtnsGradientColorByTag(PTUtils.TagColor color) {
        int clockInOutBackgroundResource = R.drawable.circle_punch_button;
        int quickViewBgResource = R.drawable.tag_gradient_color_default;

        if(!color.equals(PTUtils.TagColor.DEFAULT)) {
            if(color.equals(PTUtils.TagColor.BLUE)) {
                clockInOutBackgroundResource = R.drawable.circle_punch_button_blue;
                quickViewBgResource = R.drawable.tag_gradient_color_blue;
            }
            else if(color.equals(PTUtils.TagColor.GREEN)) {
                clockInOutBackgroundResource = R.drawable.circle_punch_button_green;
                quickViewBgResource = R.drawable.tag_gradient_color_green;
            }
            else if(color.equals(PTUtils.TagColor.RED)) {
                clockInOutBackgroundResource = R.drawable.circle_punch_button_red;
                quickViewBgResource = R.drawable.tag_gradient_color_red;
            }
            else if(color.equals(PTUtils.TagColor.ORANGE)) {
                clockInOutBackgroundResource = R.drawable.circle_punch_button_orange;
                quickViewBgResource = R.drawable.tag_gradient_color_orange;
            }
            else if(color.equals(PTUtils.TagColor.PURPLE)) {
                clockInOutBackgroundResource = R.drawable.circle_punch_button_purple;
                quickViewBgResource = R.drawable.tag_gradient_color_purple;
            }
            else if(color.equals(PTUtils.TagColor.PINK)) {
                clockInOutBackgroundResource = R.drawable.circle_punch_button_pink;
                quickViewBgResource = R.drawable.tag_gradient_color_pink;
            }
            else if(color.equals(PTUtils.TagColor.BROWN)) {
                clockInOutBackgroundResource = R.drawable.circle_punch_button_light_blue;
                quickViewBgResource = R.drawable.tag_gradient_color_light_blue;
            }
        }

        mClockInOutB.setBackgroundResource(clockInOutBackgroundResource);
        mQuickViewCIB.setIconBackgroundResource(quickViewBgResource);
    }

    /**
     * Shows a modal terms dialog that cannot be dismissed by back or an outside tap. OK, which the
     * checkbox enables, stores the acceptance and closes the dialog; Exit finishes the activity.
     */
    public void showTermsOfUse() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.terms_of_use);

        dialog.setTitle(R.string.tou_title);

        final Button okBtn = dialog.findViewById(R.id.ok);
        Button exitBtn = dialog.findViewById(R.id.exit);
        CheckBox acceptTouCB = dialog.findViewById(R.id.acceptTOU);

        acceptTouCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    okBtn.setEnabled(true);
                } else {
                    okBtn.setEnabled(false);
                }
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferencesManager.saveTermsOfUseAccepted();
                dialog.dismiss();
            }
        });


        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Remove option to close dialog by clicking outside, and back button
        dialog.setCancelable(false);

        dialog.show();
    }

    /**
     * The task runs on the Timer's background thread, so each tick posts its work to the UI
     * thread, where views may be changed.
     */
    public void initTimerTask() {
        mPunchTimerT = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A tick already posted when the timer is cancelled can still run;
                        // checking mTimer keeps it from adding time or writing the label after the
                        // timer has stopped.
                        if (mTimer != null) {
                            mTimerValue = mTimerValue + 1000L;
                            mTimerTV.setText(ClockTimeUtils.convertMillisToFullTimeString(mTimerValue));
                        }
                    }
                });
            }
        };
    }

    /**
     * The database is closed while the screen is in the background and reopened in onResume before
     * anything reads from it.
     */
    @Override
    protected void onPause() {
        super.onPause();

        // Close database connection
        // --
        PTApplication.closeDB();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Get database connection
        // --
        PTApplication.getDB();

        // Called after getDB because the punch state and the tag list below are read from the
        // reopened database.
        mPunchState = PTApplication.checkButtonsState();

        // Re-read from preferences so the spinner rebuild selects the stored tag.
        mCurrentTagId = SharedPreferencesManager.getCurrentTagId();

        fillChooseTagSpinnerFromDB(true);
        // Restores the clocked-in or clocked-out layout, which also restarts the running timer
        // when a punch is open.
        setEnabledDisabledButton(mPunchState);

        closeNavigationDrawerIfOpen();

        // Update quick view button text
        mQuickViewCIB.setSecondaryTitle(getString(
                R.string.quick_view_secondary_title,
                AppSettings.getInstance().getQuickViewNumberOfDays()));

        // Invalidate options menu to update the icon
        invalidateOptionsMenu();
    }

    /**
     * The billing client is released, and the timer is cancelled so its background thread stops
     * with the screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Destroy the billing client
        if(billingClientLifecycle != null)
            billingClientLifecycle.destroy();

        // Stop the running timer's thread with the screen
        if(mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clockInOutB:
                // Clocking in with an automatic-break tag is blocked for free users, and the early
                // return also skips the vibration and widget update. After a successful punch,
                // setEnabledDisabledButton loads the new partial punch and starts the timer; after
                // clocking out it stops the timer and resets the labels.
                if (mPunchState == SharedPreferencesManager.PunchState.PUNCH_OUT_MODE) {
                    Tag selectedTag = (Tag) mChooseTagASP.getSelectedItem();

                    // Display a dialog if a user doesn't have PRO and trying to use a tag with automatic break
                    if(!mIsProActive && selectedTag.getBreakMethod().equals(PTUtils.BreakMethod.AUTOMATIC)) {
                        DialogsManager.showProRequiredDialog(this, getString(R.string.pro_required_message));
                        return;
                    }

                    ActionManager.punchIn(selectedTag);
                    mClockInOutB.setText(R.string.clock_out);
                    mPunchState = SharedPreferencesManager.PunchState.PUNCH_IN_MODE;
                    setEnabledDisabledButton(mPunchState);
                } else {
                    ActionManager.punchOut((Tag) mChooseTagASP.getSelectedItem());
                    mPunchState = SharedPreferencesManager.PunchState.PUNCH_OUT_MODE;
                    mClockInOutB.setText(R.string.clock_in);
                    setEnabledDisabledButton(mPunchState);
                }

                // Vibrate
                VibrationManager.clockPunchVibrate(getApplicationContext(), false);

                // Update widgets
                PTUtils.updateWidgets(this);
                break;

            case R.id.breakStartEndBtnLL:
                // Free users tapping the break button, which setEnabledDisabledButton shows to
                // them, are sent to the pro screen.
                if(mIsProActive) {
                    if (SharedPreferencesManager.getIsOnBreak()) {
                        ActionManager.endBreak();

                        // Update break button appearance
                        updateBreakDisplayState(false, mLastPunchingInTime, null);
                    } else {
                        // startBreak returns the punch's total time so far, which is frozen on the
                        // label; a return of -1 leaves the display untouched.
                        long currCPTotalTime = ActionManager.startBreak();

                        // Update break button appearance
                        if (currCPTotalTime != -1L)
                            updateBreakDisplayState(true, mLastPunchingInTime, currCPTotalTime);
                    }

                    // Vibrate
                    VibrationManager.clockPunchVibrate(getApplicationContext(), false);

                    // Update widgets accordingly
                    PTUtils.updateWidgets(this);
                }
                else
                    PTUtils.openGetProActivity(this);
                break;

            case R.id.addTagCAB:
                // Show add new tag dialog
                final AddTagDialog dialog = new AddTagDialog(MainActivity.this);
                // The listener ignores an empty name or a missing colour. The saved tag is
                // inserted into the adapter, and the adapter is then set again, which moves the
                // spinner selection back to the first row.
                dialog.setAddTagDialogListener(new AddTagDialog.IAddTagDialogListener() {
                    @Override
                    public void addTagDialogTagSet(
                            String tagName,
                            PTUtils.TagColor tagColor,
                            PTUtils.BreakMethod breakMethod,
                            int breakDuration) {
                        if(tagName.isEmpty() || tagColor == null)
                            return;

                        // Create the tag
                        Tag tag = new Tag();
                        tag.setName(tagName);
                        tag.setColor(tagColor);
                        tag.setBreakMethod(breakMethod);
                        tag.setBreakDuration(breakDuration);

                        // Save the tag and get the updated one
                        tag = TagDataSource.saveTag(tag);

                        // Add the newly created tag to the tags adapter
                        // --

                        // If we are on clocked in state
                        if(mPunchState == SharedPreferencesManager.PunchState.PUNCH_IN_MODE)
                            // Add the new tag last
                            tagsApt.add(tag);
                        else
                            // Add the new tag first
                            tagsApt.addAsFirst(tag);

                        // Set the new adapter
                        mChooseTagASP.setAdapter(tagsApt);

                        // If we are on the clock out state the tag should be selected automatically
                        if(mPunchState != SharedPreferencesManager.PunchState.PUNCH_IN_MODE) {
                            // Save the current tag's id
                            mCurrentTagId = tag.getId();
                            SharedPreferencesManager.saveCurrentTagId(mCurrentTagId);
                        }
                        else
                            setSpinnerSelectedTagById(mCurrentTagId);

                        PTUtils.updateWidgets(MainActivity.this);
                    }
                });
                dialog.show();
                break;

            case R.id.quickViewCIB:
                showQuickView();
                break;

            case R.id.quickViewSettingsCAB:
                Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt(ActivityOriginEnum.ACTIVITY_ORIGIN, ActivityOriginEnum.MAIN_ACT_QUICK_VIEW_CONFIG_BTN);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
        }
    }

    /**
     * Opens the punch list for the last N days ending at the end of today, where N comes from
     * AppSettings. A current tag equal to PTUtils.NO_TAG_ID is sent as -1.
     */
    private void showQuickView() {
        ClockTimeUtils ctu = new ClockTimeUtils();
        ctu.setTimeToEndOfDay();
        long toDateInMillis = ctu.getCurrentTimeInMillis();
        long fromDateInMillis = ctu.decreaseXDays(AppSettings.getInstance().getQuickViewNumberOfDays());
        long tagId = mCurrentTagId != PTUtils.NO_TAG_ID ? mCurrentTagId : -1;

        // Build a bundle
        Bundle bundle = new Bundle();
        bundle.putInt(ChoosePeriodActivity.ACTION_MODE, ChoosePeriodActivity.BY_DATES);
        bundle.putLong("FROM_DATE_MILLIS", fromDateInMillis);
        bundle.putLong("TO_DATE_MILLIS", toDateInMillis);
        bundle.putLong("TAG_ID", tagId);

        Intent intent = new Intent(this, DisplayPunchingsActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }


    /**
     * Seeds mTimerValue with the time since mLastPunchingInTime minus the stored break total when
     * asked. Example: punched in at 09:00, now 11:30, breaks 20 minutes, gives 7,800,000 ms
     * (2:10:00). A new Timer ticking every 1000 ms with no initial delay is created only if none
     * is running; otherwise only the value is reset.
     */
    public void startCPTimer(long punchingInTimeInMillis, boolean shouldReduceBreaksTime) {
        long nowTime = new ClockTimeUtils().getCurrentTimeInMillis();
        long reducedTime = shouldReduceBreaksTime?
                SharedPreferencesManager.getCurrentCPTotalBreaksTime() : 0;

        // CP: clock punch
        mTimerValue = nowTime - mLastPunchingInTime - reducedTime;
        if (mTimer == null) {
            mTimer = new Timer();
            initTimerTask();
            mTimer.schedule(mPunchTimerT, 0, 1000);
        }
    }

    /**
     * First styles the break button as enabled (pro) or greyed out (free). On break it shows the
     * resume icon, stops the timer and freezes the label on the given total, or the stored total
     * when null. Off break it shows the break icon and restarts the timer with breaks subtracted.
     */
    public void updateBreakDisplayState(boolean isOnBreak, long punchingInTimeInMillis, Long currCPTotalTimeInMillis) {
        if(mIsProActive) {
            mBreakBtnIconIV.setBackgroundTintList(null);
            mBreakBtnTitleTV.setTextColor(getColor(R.color.textColorPrimary));
        }
        else {
            mBreakBtnIconIV.setBackgroundTintList(getColorStateList(R.color.textColorLightC));
            mBreakBtnTitleTV.setTextColor(mDisabledTextColor);
        }

        if(isOnBreak) {
            mBreakBtnIconIV.setBackgroundResource(R.drawable.ic_end_break);
            mBreakBtnTitleTV.setText(getString(R.string.resume_title));

            // Change icon width and height
            int iconWidth = getResources().getDimensionPixelSize(R.dimen.break_end_icon_width);
            int iconHeight = getResources().getDimensionPixelSize(R.dimen.break_end_icon_height);
            mBreakBtnIconIV.setLayoutParams(new LinearLayout.LayoutParams(iconWidth, iconHeight));

            // Cancel CP, if exist
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }

            // Update CP display to show the given time, or the stored CP total time
            Long currCPTotalTime = currCPTotalTimeInMillis != null? currCPTotalTimeInMillis : SharedPreferencesManager.getCurrentCPTotalTime();
            mTimerTV.setText(ClockTimeUtils.convertMillisToFullTimeString(currCPTotalTime));
        }
        else {
            mBreakBtnIconIV.setBackgroundResource(R.drawable.ic_start_break);
            mBreakBtnTitleTV.setText(getString(R.string.break_title));

            // Change icon width and height
            int iconWidth = getResources().getDimensionPixelSize(R.dimen.break_start_icon_width);
            int iconHeight = getResources().getDimensionPixelSize(R.dimen.break_start_icon_height);
            mBreakBtnIconIV.setLayoutParams(new LinearLayout.LayoutParams(iconWidth, iconHeight));

            // Start CP
            startCPTimer(punchingInTimeInMillis, true);
        }
    }


    /**
     * Clocked in: locks the tag spinner, flattens the punch button and, if an open partial punch
     * exists, fills in its start time and starts the break display and timer. The break button is
     * visible to free users and to pro users with manual breaks. Clocked out: stops the timer and
     * restores the idle labels, colours and elevation.
     */
    public void setEnabledDisabledButton(SharedPreferencesManager.PunchState punchState) {
        if (punchState == SharedPreferencesManager.PunchState.PUNCH_IN_MODE) {
            int textPrimaryColor = getColor(R.color.textColorPrimary);
            mChooseTagASP.setEnabled(false);
            mClockInOutB.setText(R.string.clock_out);

            // Remove the elevation
            mClockInOutB.setElevation(0);
            mClockInOutB.setTranslationZ(0);

            mTimerTV.setTextColor(textPrimaryColor);

            // USE THE LAST PUNCHING IN DATA
            ClockPunch cp = ClockPunchDataSource.getLastPartialClockPunch();
            if (cp != null) {
                mLastPunchingInTime = cp.getPunchingInTime();

                if(!mIsProActive || (mIsProActive && mCurrentTagBreakMethod.equals(PTUtils.BreakMethod.MANUAL)))
                    mBreakStartEndBtnLL.setVisibility(View.VISIBLE);
                else
                    mBreakStartEndBtnLL.setVisibility(View.INVISIBLE);

                updateBreakDisplayState(
                        SharedPreferencesManager.getIsOnBreak(),
                        cp.getPunchingInTime(),
                        null);

                mLastClockInTitleTV.setText(R.string.last_clock_in_title);
                mLastClockInTitleTV.setTextColor(textPrimaryColor);

                mLastClockInTV.setVisibility(View.VISIBLE);
                mLastClockInTV.setText(ClockTimeUtils.convertMillisToTimeString(cp.getPunchingInTime()));
            }
        } else {
            // Only if timer isn't null.
            if(mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }

            mChooseTagASP.setEnabled(true);
            mClockInOutB.setText(R.string.clock_in);

            // Restore the punch button elevation
            mClockInOutB.setElevation(getResources().getDimension(R.dimen.punch_btn_elevation));
            mClockInOutB.setTranslationZ(getResources().getDimension(R.dimen.punch_btn_translation_z));

            mLastClockInTV.setText("");
            mLastClockInTV.setVisibility(View.INVISIBLE);
            mLastClockInTitleTV.setText(R.string.clocked_out_title);
            mLastClockInTitleTV.setTextColor(mDisabledTextColor);

            mTimerTV.setText(R.string.default_timer_value);
            mTimerTV.setTextColor(mDisabledTextColor);

            mBreakStartEndBtnLL.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Counts app starts only until the threshold PTUtils.SHOW_RATE_DIALOG_ON_USE_COUNTER. The
     * start that reaches it shows the rate dialog once, and after that the counter stays at the
     * threshold, so the dialog is not shown again. With a threshold N, a stored N-1 becomes N and
     * shows the dialog; a stored N does nothing.
     */
    public void incAppUseCounterAndShowRateDialogIfNeeded() {
        int appUseCounter = SharedPreferencesManager.getAppUseCounter();

        // Count up to 8 uses
        if(appUseCounter < PTUtils.SHOW_RATE_DIALOG_ON_USE_COUNTER) {
            SharedPreferencesManager.saveAppUseCounter(++appUseCounter);

            if(appUseCounter == PTUtils.SHOW_RATE_DIALOG_ON_USE_COUNTER) {
                DialogsManager.showRateRequestDialog(this);
            }
        }
    }

    /**
     * Shows the import suggestion only on the first counted use, and saves a flag so the
     * suggestion appears at most once.
     */
    private void showImportSuggestionDialogIfNeeded() {
        if(SharedPreferencesManager.getAppUseCounter() == 1 &&
            !SharedPreferencesManager.getIsImportSuggestionShown()) {
            DialogsManager.showImportSuggestionDialog(this);
            SharedPreferencesManager.saveIsImportSuggestionShown(true);
        }
    }

    // Ads helper methods
    // --
    GoogleUtils.IOnInterstitialAdLoadedListener onManageTagsInterstitialAdLoadedListener = new GoogleUtils.IOnInterstitialAdLoadedListener() {
        @Override
        public void onInterstitialAdLoaded(InterstitialAd interstitialAd) {
            mManageTagsInterstitialAd = interstitialAd;

            if(mManageTagsInterstitialAd != null) {
                mManageTagsInterstitialAd.setFullScreenContentCallback(
                        GoogleUtils.getFullScreenContentCallbackForInterstitialAd(new GoogleUtils.IOnInterstitialAdClosedListener() {
                            @Override
                            public void onInterstitialAdClosed(boolean wasAdShown) {
                                mManageTagsInterstitialAd = null;
                                openManageTagsActivity();
                            }
                        })
                );
            }
        }
    };
}
