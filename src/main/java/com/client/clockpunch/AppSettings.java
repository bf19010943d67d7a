/*
 * Keeps one shared copy of the app's settings, read from SharedPreferencesManager when that copy
 * is first built. Getters return only the cached fields and do not read storage again. Each setter
 * saves the new value through SharedPreferencesManager first and then updates its cached field, so
 * the cache and the store stay in step. The time-format setter also refreshes the app's widgets.
 */
package com.client.clockpunch;

import android.content.Context;

/**
 * Singleton class for accessing and setting application settings
 */
public class AppSettings {
    /**
     * Created lazily by getInstance, so stored settings are loaded only when the first caller asks
     * for them.
     */
    private static AppSettings mInstance = null;
    /**
     * Monitor held only while the single instance is being constructed.
     */
    private static Object lock = new Object();
    private String mDateFormat;
    private String mTimeFormat;
    private int mQuickViewNumOfDays;
    private int mClockOutNotificationTiming;
    private boolean mIsClockOutNotificationEnabled;
    private boolean mIsUserSubscribed;
    private boolean mIsUserPurchasedOneTime;

    /**
     * Private, so getInstance is the only way to obtain an instance; every field is filled from
     * its stored value here.
     */
    private AppSettings() {
        mDateFormat = SharedPreferencesManager.getDateFormatSetting();
        mTimeFormat = SharedPreferencesManager.getTimeFormatSetting();
        mQuickViewNumOfDays = SharedPreferencesManager.getQuickViewNumberOfDaysSetting();
        mClockOutNotificationTiming = SharedPreferencesManager.getClockOutNotificationTimingSetting();
        mIsClockOutNotificationEnabled = SharedPreferencesManager.getIsClockOutNotificationEnabledSetting();
        mIsUserSubscribed = SharedPreferencesManager.getIsUserSubscribed();
        mIsUserPurchasedOneTime = SharedPreferencesManager.getIsUserPurchasedOneTime();
    }

    public static AppSettings getInstance() {
        if (mInstance == null) {
            synchronized (lock) {
                // Checked again inside the lock so that, if two threads both passed the outer
                // check, only the first to acquire the lock builds the instance.
                if (mInstance == null) {
                    mInstance = new AppSettings();
                }
            }
        }

        return mInstance;
    }

    public String getDateFormat() {
        return mDateFormat;
    }

    /**
     * True selects MDY and false DMY; the cached string is that enum's getValue, the form
     * getDateFormat returns.
     */
    public void setDateFormat(boolean useMdy) {
        PTUtils.DateFormat dateFormatSetting =
                useMdy ? PTUtils.DateFormat.MDY : PTUtils.DateFormat.DMY;

        SharedPreferencesManager.saveDateFormatSetting(dateFormatSetting);
        mDateFormat = dateFormatSetting.getValue();
    }

    public String getTimeFormat() {
        return mTimeFormat;
    }

    public void setTimeFormat(Context context, boolean use12HourClock) {
        PTUtils.TimeFormat timeFormatSetting =
                use12HourClock ? PTUtils.TimeFormat.CLOCK_12_HOUR : PTUtils.TimeFormat.CLOCK_24_HOUR;

        SharedPreferencesManager.saveTimeFormatSetting(timeFormatSetting);
        mTimeFormat = timeFormatSetting.getValue();

        // Runs after both the store and the cached field hold the new format.
        PTUtils.updateWidgets(context);
    }

    public int getQuickViewNumberOfDays() {
        return mQuickViewNumOfDays;
    }

    /**
     * No range check is made; any int is saved and cached as given.
     */
    public void setQuickViewNumberOfDays(final int newValue) {
        SharedPreferencesManager.saveQuickViewNumberOfDaysSetting(newValue);
        mQuickViewNumOfDays = newValue;
    }

    public int getClockOutNotificationTiming() {
        return mClockOutNotificationTiming;
    }

    public void setClockOutNotificationTiming(final int notificationTiming) {
        SharedPreferencesManager.saveClockOutNotificationTimingSetting(notificationTiming);
        mClockOutNotificationTiming = notificationTiming;
    }

    public boolean getIsClockOutNotificationEnabled() {
        return mIsClockOutNotificationEnabled;
    }

    public void setIsClockOutNotificationEnabled(final boolean isEnabled) {
        SharedPreferencesManager.saveIsClockOutNotificationEnabledSetting(isEnabled);
        mIsClockOutNotificationEnabled = isEnabled;
    }

    public boolean isUserSubscribed() {
        return mIsUserSubscribed;
    }

    public void setIsUserSubscribed(final boolean isSubscribed) {
        SharedPreferencesManager.saveIsUserSubscribed(isSubscribed);
        mIsUserSubscribed = isSubscribed;
    }

    public boolean isUserPurchasedOneTime() {
        return mIsUserPurchasedOneTime;
    }

    public void setIsUserPurchasedOneTime(final boolean isPurchased) {
        SharedPreferencesManager.saveIsUserPurchasedOneTime(isPurchased);
        mIsUserPurchasedOneTime = isPurchased;
    }
}
