/*
 * Holds one string key and five distinct integer codes that mark which activity or main-screen
 * button another screen was reached from.
 */
package com.client.clockpunch;

public class ActivityOriginEnum {
    public static final String ACTIVITY_ORIGIN = "ACT_ORIGIN";

    public static final int DISPLAY_PUNCHINGS_ACT = 1;
    public static final int MAIN_ACT = 2;
    public static final int SETTINGS_ACT = 3;
    public static final int MAIN_ACT_QUICK_VIEW_CONFIG_BTN = 4;
    public static final int MAIN_ACT_FIRST_CLOCK_OUT_REMINDER_BTN_CLICKED = 5;
}
