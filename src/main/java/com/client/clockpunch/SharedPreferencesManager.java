/*
 * Stores and reads app state in one private SharedPreferences file. This covers terms acceptance,
 * the disabled punch button, a usage counter, display settings, reminder settings, break and
 * running totals, onboarding and purchase state. Each accessor reloads the preferences from the
 * application context into the shared static field before using them, so no accessor depends on an
 * earlier call. Writes use commit, which saves synchronously on the calling thread. Each getter
 * gives a fixed default when its key has never been written.
 */
package com.client.clockpunch;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesManager {

    /**
     * Stored as its int value rather than its name, so renaming a constant keeps saved data
     * readable, but changing a value does not.
     */
    public enum PunchState {
        PUNCH_IN_MODE(0),
        PUNCH_OUT_MODE(1);

        private int value;

        PunchState(int value) {
            this.value = value;
        }
    }

    /**
     * What getAppUseCounter returns before any count is saved.
     */
    public static final int DEFAULT_APP_USE_COUNTER = 0;

    /**
     * What getCurrentTagId returns when no tag has been saved.
     */
    private static final long DEFAULT_TAG_ID = PTUtils.NO_TAG_ID;

    /**
     * Every accessor overwrites it before use, so nothing is cached between calls.
     */
    private static SharedPreferences mSavedData;
    /**
     * MODE_PRIVATE makes the file readable only by this app.
     */
    private static int mReadMode = Context.MODE_PRIVATE;

    // Shared Prefs file name
    private static String mSPFileName = "PTSharedPrefs";

    // Terms of use
    private static String mTermsOfUseAccepted = "TermsOfUseAccepted";

    // Disabled punch button
    private static String mDisabledPunchButton = "DisabledPunchButton"; // clock in / clock out

    // App use counters
    private static String mAppUseCounter = "AppUseCounter";

    // Settings
    private static String mDateFormatSetting = "DateFormatSetting";
    /**
     * These key strings are the names written to disk. Renaming one leaves any value already
     * stored under the old name unreachable.
     */
    private static String mTimeFormatSetting = "TimeFormatSetting";
    private static String mQuickViewNumberOfDaysSetting = "QuickViewNumOfDaysSetting";
    private static String mClockOutNotificationTimingSetting = "ClockOutNotificationTimingSetting";
    private static String mIsClockOutNotificationEnabledSetting = "IsClockOutNotificationEnabledSetting";
    private static String mIsClockOutNotificationSpecificTimeSetting = "IsClockOutNotificationSpecificTimeSetting";
    private static String mCurrentTagId = "CurrentTagId";

    private static String mIsOnBreak = "IsOnBreak";
    private static String mCurrentCPTotalTime = "CurrentCPTotalTime";
    private static String mCurrentCPTotalBreaksTime = "CurrentCPTotalBreaksTime";

    // Version checking
    private static String mLastOnboardingVersion = "LastOnboardingVersion";
    private static String mIsImportSuggestionShown = "IsImportSuggestionShown";

    // Subscription state
    private static String mIsUserPurchasedOneTime = "IsUserPurchasedOneTime";
    private static String mIsUserSubscribed = "IsUserSubscribed";
    private static String mIsSubscriptionPending = "IsSubscriptionPending";
    private static String mIsOneTimePurchasePending = "IsOneTimePurchasePending";
    private static String mLastSubscriptionState = "LastSubscriptionState";
    private static String mLastOneTimePurchaseState = "LastOneTimePurchaseState";

    // Last subscription token
    private static String mSubscriptionToken = "SubscriptionToken";
    private static String mOneTimePurchaseToken = "OneTimePurchaseToken";

    // Notification last click
    private static String mIsFirstClockOutReminderNotificationClick = "IsFirstClockOutReminderNotificationClick";

    /**
     * commit blocks until the value is on disk and returns a success flag, which is ignored here.
     */
    public static void saveCurrentTagId(long tagId)
    {
        mSavedData = PTApplication.getAppContext().getSharedPreferences(mSPFileName, mReadMode);
        SharedPreferences.Editor  editor = mSavedData.edit();
        editor.putLong(mCurrentTagId, tagId);
        editor.commit();
    }

    /**
     * getLong returns a primitive, so the boxed Long is never null. With no saved tag it is
     * PTUtils.NO_TAG_ID.
     */
    public static Long getCurrentTagId()
    {
        mSavedData = PTApplication.getAppContext().getSharedPreferences(mSPFileName, mReadMode);
        return mSavedData.getLong(mCurrentTagId, DEFAULT_TAG_ID);
    }

    /**
     * Writes only true; nothing in this class sets the flag back to false.
     */
    public static void saveTermsOfUseAccepted() {
        mSavedData = PTApplication.getAppContext().getSharedPreferences(mSPFileName, mReadMode);
        SharedPreferences.Editor editor = mSavedData.edit();
        editor.putBoolean(mTermsOfUseAccepted, true);
        editor.commit();
    }

    /**
     * False until saveTermsOfUseAccepted has run.
     */
    public static boolean getTermsOfUseAcceptedStatus() {
        mSavedData = PTApplication.getAppContext().getSharedPreferences(mSPFileName, mReadMode);
        return mSavedData.getBoolean(mTermsOfUseAccepted, false);
    }


    /**
     * Saves the enum's int value: 0 for punch in, 1 for punch out.
     */
    public static void saveDisabledPunchButton(PunchState punchState) {
        mSavedData = PTApplication.getAppContext().getSharedPreferences(mSPFileName, mReadMode);
        SharedPreferences.Editor  editor = mSavedData.edit();
        editor.putInt(mDisabledPunchButton, punchState.value);
        editor.commit();
    }

    /**
     * Maps the stored int back to the enum. -1 (key absent) gives null, 0 gives PUNCH_IN_MODE, and
     * any other value, such as 1 or a stray 7, gives PUNCH_OUT_MODE. Callers must handle null
     * before the first save.
     */
    public static PunchState getDisabledPunchButton() {
        mSavedData = PTApplication.getAppContext().getSharedPreferences(mSPFileName, mReadMode);
        int punchStateValue = mSavedData.getInt(mDisabledPunchButton, -1);
        if (punchStateValue != -1) {
            return (punchStateValue == PunchState.PUNCH_IN_MODE.value)? PunchState.PUNCH_IN_MODE : PunchState.PUNCH_OUT_MODE;
        }
        else
        {
            return null;
        }
    }

    /**
     * Stores the value as given. To increment it, a caller reads with getAppUseCounter and then
     * writes here.
     */
    public static void saveAppUseCounter(int counter) {
        mSavedData = PTApplication.getAppContext().getSharedPreferences(mSPFileName, mReadMode);
        SharedPreferences.Editor editor = mSavedData.edit();
        editor.putInt(mAppUseCounter, counter);
        editor.commit();
    }

    public static int getAppUseCounter()
    {
        mSavedData = PTApplication.getAppContext().getSharedPreferences(mSPFileName, mReadMode);
        return mSavedData.getInt(mAppUseCounter, DEFAULT_APP_USE_COUNTER);
    }

    /**
     * Saves the format's string value rather than the enum, so getDateFormatSetting returns that
     * string.
     */
    public static void saveDateFormatSetting(PTUtils.DateFormat dateFormat) {
        mSavedData = PTApplication.getAppContext().getSharedPreferences(mSPFileName, mReadMode);
        SharedPreferences.Editor  editor = mSavedData.edit();
        editor.putString(mDateFormatSetting, dateFormat.getValue());
        editor.commit();
    }

    public static String getDateFormatSetting()
    {
        mSavedData = PTApplication.getAppContext().getSharedPreferences(mSPFileName, mReadMode);
        // Returns the raw string; when nothing is saved it is DMY's value.
        return mSavedData.getString(mDateFormatSetting, PTUtils.DateFormat.DMY.getValue());
    }

    /**
     * Stored as the format's string value, in the same way as the date format.
     */
    public static void saveTimeFormatSetting(PTUtils.TimeFormat timeFormat) {
        mSavedData = PTApplication.getAppContext().getSharedPreferences(mSPFileName, mReadMode);
        SharedPreferences.Editor  editor = mSavedData.edit();
        editor.putString(mTimeFormatSetting, timeFormat.getValue());
        editor.commit();
    }

    public static String getTimeFormatSetting()
    {
        mSavedData = PTApplication.getAppContext().getSharedPreferences(mSPFileName, mReadMode);
        // The 24-hour clock's value when nothing is saved.
        return mSavedData.getString(mTimeFormatSetting, PTUtils.TimeFormat.CLOCK_24_HOUR.getValue());
    }

    /**
     * The day count is stored unchecked; no range is enforced here.
     */
    public static void saveQuickViewNumberOfDaysSetting(int days) {
        mSavedData = PTApplication.getAppContext().getSharedPreferences(mSPFileName, mReadMode);
        SharedPreferences.Editor editor = mSavedData.edit();
        editor.putInt(mQuickViewNumberOfDaysSetting, days);
        editor.commit();
    }

    public static int getQuickViewNumberOfDaysSetting() {
        mSavedData = PTApplication.getAppContext().getSharedPreferences(mSPFileName, mReadMode);
        return mSavedData.getInt(mQuickViewNumberOfDaysSetting, PTUtils.DEFAULT_QUICK_VIEW_NUMBER_OF_DAYS); // Default is five days
    }

    /**
     * Minutes are stored as given, with no range check.
     */
    public static void saveClockOutNotificationTimingSetting(int minutes) {
        mSavedData = PTApplication.getAppContext().getSharedPreferences(mSPFileName, mReadMode);
        SharedPreferences.Editor editor = mSavedData.edit();
        editor.putInt(mClockOutNotificationTimingSetting, minutes);
        editor.commit();
    }

    public static int getClockOutNotificationTimingSetting()
    {
        mSavedData = PTApplication.getAppContext().getSharedPreferences(mSPFileName, mReadMode);
        return mSavedData.getInt(mClockOutNotificationTimingSetting, PTUtils.CLOCK_OUT_NOTIFICATION_TIMING_DEFAULT_MINUTES); // Default is 8 hours from clock in
    }

    public static void saveIsClockOutNotificationEnabledSetting(boolean isEnabled) {
        mSavedData = PTApplication.getAppContext().getSharedPreferences(mSPFileName, mReadMode);
        SharedPreferences.Editor editor = mSavedData.edit();
        editor.putBoolean(mIsClockOutNotificationEnabledSetting, isEnabled);
        editor.commit();
    }

    public static boolean getIsClockOutNotificationEnabledSetting() {
        mSavedData = PTApplication.getAppContext().getSharedPreferences(mSPFileName, mReadMode);
        return mSavedData.getBoolean(mIsClockOutNotificationEnabledSetting, false); // Default is false
    }

    /**
     * The break flag is kept on disk, so it survives a restart of the app.
     */
    public static void saveIsOnBreak(boolean isOnBreak) {
        mSavedData = PTApplication.getAppContext().getSharedPreferences(mSPFileName, mReadMode);
        SharedPreferences.Editor editor = mSavedData.edit();
        editor.putBoolean(mIsOnBreak, isOnBreak);
        editor.commit();
    }

    public static boolean getIsOnBreak() {
        mSavedData = PTApplication.getAppContext().getSharedPreferences(mSPFileName, mReadMode);
        return mSavedData.getBoolean(mIsOnBreak, false); // Default is false
    }

    /**
     * Stored in whatever unit callers pass; this class does no conversion.
     */
    public static void saveCurrentCPTotalTime(long totalTime) {
        mSavedData = PTApplication.getAppContext().getSharedPreferences(mSPFileName, mReadMode);
        SharedPreferences.Editor editor = mSavedData.edit();
        editor.putLong(mCurrentCPTotalTime, totalTime);
        editor.commit();
    }

    /**
     * The primitive 0 default is autoboxed on return, so the result is never null.
     */
    public static Long getCurrentCPTotalTime() {
        mSavedData = PTApplication.getAppContext().getSharedPreferences(mSPFileName, mReadMode);
        return mSavedData.getLong(mCurrentCPTotalTime, 0); // Default is 0
    }

    /**
     * Stored alongside the running total and in the same unit callers pass.
     */
    public static void saveCurrentCPTotalBreaksTime(long totalTime) {
        mSavedData = PTApplication.getAppContext().getSharedPreferences(mSPFileName, mReadMode);
        SharedPreferences.Editor editor = mSavedData.edit();
        editor.putLong(mCurrentCPTotalBreaksTime, totalTime);
        editor.commit();
    }

    /**
     * Never null for the same autoboxing reason as the running total.
     */
    public static Long getCurrentCPTotalBreaksTime() {
        mSavedData = PTApplication.getAppContext().getSharedPreferences(mSPFileName, mReadMode);
        return mSavedData.getLong(mCurrentCPTotalBreaksTime, 0); // Default is 0
    }

    /**
     * Stores the version code as given.
     */
    public static void saveLastOnboardingVersion(int versionCode) {
        mSavedData = PTApplication.getAppContext().getSharedPreferences(mSPFileName, mReadMode);
        SharedPreferences.Editor editor = mSavedData.edit();
        editor.putInt(mLastOnboardingVersion, versionCode);
        editor.commit();
    }

    public static int getLastOnboardingVersion() {
        mSavedData = PTApplication.getAppContext().getSharedPreferences(mSPFileName, mReadMode);
        return mSavedData.getInt(mLastOnboardingVersion, 0); // Default is 0
    }

    /**
     * Once set to true it stays true until a caller saves false.
     */
    public static void saveIsImportSuggestionShown(boolean isShown)
    {
        mSavedData = PTApplication.getAppContext().getSharedPreferences(mSPFileName, mReadMode);
        SharedPreferences.Editor editor = mSavedData.edit();
        editor.putBoolean(mIsImportSuggestionShown, isShown);
        editor.commit();
    }

    public static boolean getIsImportSuggestionShown()
    {
        mSavedData = PTApplication.getAppContext().getSharedPreferences(mSPFileName, mReadMode);
        return mSavedData.getBoolean(mIsImportSuggestionShown, false); // Default is false
    }

    // Subscription Updates
    public static void saveIsUserPurchasedOneTime(boolean isUserPurchasedOneTime) {
        // The purchase flags default to false and the purchase states default to NOT_PURCHASED's
        // value, so a fresh install reads as nothing bought.
        mSavedData = PTApplication.getAppContext().getSharedPreferences(mSPFileName, mReadMode);
        SharedPreferences.Editor editor = mSavedData.edit();
        editor.putBoolean(mIsUserPurchasedOneTime, isUserPurchasedOneTime);
        editor.commit();
    }

    public static boolean getIsUserPurchasedOneTime() {
        mSavedData = PTApplication.getAppContext().getSharedPreferences(mSPFileName, mReadMode);
        return mSavedData.getBoolean(mIsUserPurchasedOneTime, false);
    }

    public static void saveIsUserSubscribed(boolean isUserSubscribed) {
        mSavedData = PTApplication.getAppContext().getSharedPreferences(mSPFileName, mReadMode);
        SharedPreferences.Editor editor = mSavedData.edit();
        editor.putBoolean(mIsUserSubscribed, isUserSubscribed);
        editor.commit();
    }

    public static boolean getIsUserSubscribed() {
        mSavedData = PTApplication.getAppContext().getSharedPreferences(mSPFileName, mReadMode);
        return mSavedData.getBoolean(mIsUserSubscribed, false);
    }

    public static void saveIsSubscriptionPending(boolean isSubscriptionPending) {
        mSavedData = PTApplication.getAppContext().getSharedPreferences(mSPFileName, mReadMode);
        SharedPreferences.Editor editor = mSavedData.edit();
        editor.putBoolean(mIsSubscriptionPending, isSubscriptionPending);
        editor.commit();
    }

    public static boolean getIsSubscriptionPending() {
        mSavedData = PTApplication.getAppContext().getSharedPreferences(mSPFileName, mReadMode);
        return mSavedData.getBoolean(mIsSubscriptionPending, false);
    }

    public static void saveIsOneTimePurchasePending(boolean isOneTimePurchasePending) {
        mSavedData = PTApplication.getAppContext().getSharedPreferences(mSPFileName, mReadMode);
        SharedPreferences.Editor editor = mSavedData.edit();
        editor.putBoolean(mIsOneTimePurchasePending, isOneTimePurchasePending);
        editor.commit();
    }

    public static boolean getIsOneTimePurchasePending() {
        mSavedData = PTApplication.getAppContext().getSharedPreferences(mSPFileName, mReadMode);
        return mSavedData.getBoolean(mIsOneTimePurchasePending, false);
    }

    /**
     * The state is stored as the int from BillingUtils.PurchaseState, not as the enum.
     */
    public static void saveLastSubscriptionState(int lastSubscriptionState) {
        mSavedData = PTApplication.getAppContext().getSharedPreferences(mSPFileName, mReadMode);
        SharedPreferences.Editor editor = mSavedData.edit();
        editor.putInt(mLastSubscriptionState, lastSubscriptionState);
        editor.commit();
    }

    public static int getLastSubscriptionState() {
        mSavedData = PTApplication.getAppContext().getSharedPreferences(mSPFileName, mReadMode);
        return mSavedData.getInt(mLastSubscriptionState, BillingUtils.PurchaseState.NOT_PURCHASED.getValue());
    }

    public static void saveLastOneTimePurchaseState(int lastOneTimePurchaseState) {
        mSavedData = PTApplication.getAppContext().getSharedPreferences(mSPFileName, mReadMode);
        SharedPreferences.Editor editor = mSavedData.edit();
        editor.putInt(mLastOneTimePurchaseState, lastOneTimePurchaseState);
        editor.commit();
    }

    public static int getLastOneTimePurchaseState() {
        mSavedData = PTApplication.getAppContext().getSharedPreferences(mSPFileName, mReadMode);
        return mSavedData.getInt(mLastOneTimePurchaseState, BillingUtils.PurchaseState.NOT_PURCHASED.getValue());
    }

    /**
     * putString with a null token removes the key instead of storing null.
     */
    public static void saveSubscriptionToken(String subscriptionToken) {
        mSavedData = PTApplication.getAppContext().getSharedPreferences(mSPFileName, mReadMode);
        SharedPreferences.Editor editor = mSavedData.edit();
        editor.putString(mSubscriptionToken, subscriptionToken);
        editor.commit();
    }

    /**
     * Stored under a separate key from the subscription token, so each can be replaced without
     * touching the other.
     */
    public static void saveOneTimePurchaseToken(String oneTimePurchaseToken) {
        mSavedData = PTApplication.getAppContext().getSharedPreferences(mSPFileName, mReadMode);
        SharedPreferences.Editor editor = mSavedData.edit();
        editor.putString(mOneTimePurchaseToken, oneTimePurchaseToken);
        editor.commit();
    }

    // Notification last click
    public static void saveIsFirstClockOutReminderNotificationClick(boolean isFirstClockOutReminderNotificationClick)
    {
        mSavedData = PTApplication.getAppContext().getSharedPreferences(mSPFileName, mReadMode);
        SharedPreferences.Editor editor = mSavedData.edit();
        editor.putBoolean(mIsFirstClockOutReminderNotificationClick, isFirstClockOutReminderNotificationClick);
        editor.commit();
    }

    /**
     * Defaults to true, unlike the other flags here, so it reads true until something saves false.
     */
    public static boolean getIsFirstClockOutReminderNotificationClick()
    {
        mSavedData = PTApplication.getAppContext().getSharedPreferences(mSPFileName, mReadMode);
        return mSavedData.getBoolean(mIsFirstClockOutReminderNotificationClick, true); // Default is true
    }

    // Clock out notification reminder is specific time
    public static void saveIsClockOutNotificationSpecificTimeSetting(boolean isSpecificTime) {
        // Kept under its own key, separate from the timing minutes, so switching modes leaves the
        // saved timing int unchanged.
        mSavedData = PTApplication.getAppContext().getSharedPreferences(mSPFileName, mReadMode);
        SharedPreferences.Editor editor = mSavedData.edit();
        editor.putBoolean(mIsClockOutNotificationSpecificTimeSetting, isSpecificTime);
        editor.commit();
    }

    public static boolean getIsClockOutNotificationSpecificTimeSetting()
    {
        mSavedData = PTApplication.getAppContext().getSharedPreferences(mSPFileName, mReadMode);
        return mSavedData.getBoolean(mIsClockOutNotificationSpecificTimeSetting, false); // Default is false
    }

}
