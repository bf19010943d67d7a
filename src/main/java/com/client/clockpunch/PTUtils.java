/*
 * Shared constants, enums and small helpers used across the app. The enums map formats, tag
 * colors, absence reasons and break methods between stored values and the resources that display
 * them. Lookups by value return null for an unknown value, while the resource lookups fall back to
 * a default. The static helpers convert dp to pixels, recolor menu titles, load fonts, open
 * screens, hide the keyboard and ask the clock-in widget to refresh. Several of them catch and
 * print their exceptions instead of passing them to the caller.
 */
package com.client.clockpunch;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.client.clockpunch.Activity.ClockInOutWidget;
import com.client.clockpunch.Activity.EditSinglePunchingActivity;
import com.client.clockpunch.Activity.GetProActivity;

public class PTUtils {

    /**
     * Date-format pattern letters: HH gives hours 0 to 23, while hh with a gives hours 1 to 12
     * plus an AM/PM marker.
     */
    public enum TimeFormat {
        CLOCK_24_HOUR("HH:mm"),
        CLOCK_12_HOUR("hh:mm a");

        private final String value;

        TimeFormat(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * For the same day, DMY puts the day first and MDY puts the month first, each with a
     * four-digit year.
     */
    public enum DateFormat {
        DMY("dd/MM/yyyy"),
        MDY("MM/dd/yyyy");

        private final String value;

       DateFormat(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Each constant stores its color as a packed ARGB int, parsed once when the enum loads. These
     * ints are what the lookups below compare against.
     */
    public enum TagColor {
        DEFAULT(Color.parseColor("#f0f0f0")),
        BLUE(Color.parseColor("#b3d9ff")),
        GREEN(Color.parseColor("#c1f0c1")),
        ORANGE(Color.parseColor("#ffe0b3")),
        RED(Color.parseColor("#ffcccc")),
        PURPLE(Color.parseColor("#e6ccff")),
        PINK(Color.parseColor("#ffccee")),
        BROWN(Color.parseColor("#e5cece"));

        private int value;

        TagColor(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Reverse lookup by exact int equality. A color that matches no constant, including one
         * that differs only in alpha, returns null.
         */
        public static TagColor getTagColorByColor(int color) {
            TagColor[] types = TagColor.values();
            for (TagColor type : types) {
                if (color == type.value) {
                    return type;
                }
            }
            return null;
        }

        /**
         * Falls back to the default drawable when the color matches no constant.
         */
        public static int getTagColorDrawableByColor(int color) {
            if (color == DEFAULT.getValue()) return R.drawable.tag_gradient_color_default;
            else if (color == BLUE.getValue()) return R.drawable.tag_gradient_color_blue;
            else if (color == GREEN.getValue()) return R.drawable.tag_gradient_color_green;
            else if (color == ORANGE.getValue()) return R.drawable.tag_gradient_color_orange;
            else if (color == RED.getValue()) return R.drawable.tag_gradient_color_red;
            else if (color == PURPLE.getValue()) return R.drawable.tag_gradient_color_purple;
            else if (color == PINK.getValue()) return R.drawable.tag_gradient_color_pink;
            else if (color == BROWN.getValue()) return R.drawable.tag_gradient_color_light_blue;

            return R.drawable.tag_gradient_color_default;
        }

        /**
         * Starts from the default color resources and replaces them when tagColor matches a
         * constant, so DEFAULT keeps the default pair. tagColor must not be null because equals is
         * called on it. Both ids are resolved through the application context into color ints and
         * returned as {start, end}.
         */
        public static int[] getTagStartEndColorsGradientByColor(TagColor tagColor) {
            int startColor = R.color.tag_default_start;
            int endColor = R.color.tag_default_end;

            if (tagColor.equals(BLUE)) {
                startColor = R.color.tag_blue_start;
                endColor = R.color.tag_blue_end;
            }

            if (tagColor.equals(GREEN)) {
                startColor = R.color.tag_green_start;
                endColor = R.color.tag_green_end;
            }

            if (tagColor.equals(ORANGE)) {
                startColor = R.color.tag_orange_start;
                endColor = R.color.tag_orange_end;
            }

            if (tagColor.equals(RED)) {
                startColor = R.color.tag_red_start;
                endColor = R.color.tag_red_end;
            }

            if (tagColor.equals(PURPLE)) {
                startColor = R.color.tag_purple_start;
                endColor = R.color.tag_purple_end;
            }

            if (tagColor.equals(PINK)) {
                startColor = R.color.tag_pink_start;
                endColor = R.color.tag_pink_end;
            }

            if (tagColor.equals(BROWN)) {
                startColor = R.color.tag_light_blue_start;
                endColor = R.color.tag_light_blue_end;
            }

            int startColorValue = ContextCompat.getColor(PTApplication.getAppContext(), startColor);
            int endColorValue = ContextCompat.getColor(PTApplication.getAppContext(), endColor);

            return new int[]{startColorValue, endColorValue};
        }
    }

    // Tags
    public static final int TAG_NAME_MAX_LEN = 20;
    /**
     * Declared long so it compares directly with long tag ids such as the one
     * openAddNewSinglePunching puts in its extras.
     */
    public final static long NO_TAG_ID = 1l;

    // Colors
    public static final int MAIN_TEXT_COLOR = Color.BLACK;
    public static final int ERROR_COLOR = Color.parseColor("#e02727");
    public static final int DISABLED_ITEM_COLOR = Color.parseColor("#BBBBBB");
    /**
     * Alpha on a 0 to 1 scale, so disabled items draw at 40% opacity.
     */
    public static final float DISABLED_ALPHA_VALUE = 0.4f;

    // Quick view
    public static final int MAX_QUICK_VIEW_DAYS_TO_SHOW = 30;
    /**
     * With the maximum of 30 above, the day count runs from 1 to 30 and defaults to 5.
     * ProManager.unsubscribeUser resets the setting to that default.
     */
    public static final int MIN_QUICK_VIEW_DAYS_TO_SHOW = 1;
    public static final int DEFAULT_QUICK_VIEW_NUMBER_OF_DAYS = 5;

    // Rate dialog settings
    public static final int SHOW_RATE_DIALOG_ON_USE_COUNTER = 8;

    // Break
    public static final int MIN_BREAK_DURATION = 0;
    public static final int DEFAULT_BREAK_DURATION = 0;
    /**
     * -1 lies below MIN_BREAK_DURATION of 0, so it can never collide with a real duration.
     */
    public static final int USE_TOP_LEVEL_BREAK_DURATION_VALUE = -1;

    // Default time picker values
    public static final int DEFAULT_MIN_HOURS_VALUE = 0;
    /**
     * Hours run from 0 to 24 inclusive, one step past the last hour on a clock, while minutes run
     * from 0 to 59.
     */
    public static final int DEFAULT_MAX_HOURS_VALUE = 24;
    public static final int DEFAULT_MIN_MINUTES_VALUE = 0;
    public static final int DEFAULT_MAX_MINUTES_VALUE = 59;

    // Clock out reminder notification settings
    public static final int CLOCK_OUT_NOTIFICATION_TIMING_DEFAULT_MINUTES = 8 * 60; // 8 hours
    /**
     * The default above is 8 * 60 = 480 minutes, and 5 minutes is the smallest timing allowed.
     */
    public static final int CLOCK_OUT_NOTIFICATION_TIMING_MIN_VALUE_MINUTES = 5; // 5 minutes

    // Pro
    public static final String CLOCKPUNCH_PRO_SUBSCRIPTION_PRODUCT_ID = "clockpunch_monthly_pro";
    /**
     * ProManager compares a purchase's product id with the subscription id and treats any other id
     * as the one-time product.
     */
    public static final String CLOCKPUNCH_PRO_ONE_TIME_PRODUCT_ID = "clockpunch_one_time_pro";

    // Vibration
    public static final long DEFAULT_NOTIFICATION_VIBRATE_PATTERN[] = { 0, 400, 500, 400 };
    /**
     * Read in Android's vibration-pattern layout of an initial delay followed by alternating on
     * and off times in milliseconds, the array above means no delay, 400 on, 500 off and 400 on.
     */
    public static final int DEFAULT_VIBRATE_DURATION_MILLIS = 100;

    // Billing
    public static final int MAX_BILLING_RECONNECT_RETRIES = 5;
    public static final long BILLING_RECONNECT_INTERVAL_MILLIS = 5000;

    /**
     * Integer codes 0 to 3 are kept in value, separate from the enum ordinal.
     */
    public enum AbsenceReason {
        NONE(0),
        VACATION(1),
        SICK(2),
        OTHER(3);

        private final int value;

        AbsenceReason(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Returns null for any code outside 0 to 3.
         */
        public static AbsenceReason getAbsenceReasonByID(int id) {
            AbsenceReason[] types = AbsenceReason.values();
            for (AbsenceReason type : types) {
                if (id == type.value) {
                    return type;
                }
            }
            return null;
        }

        /**
         * Maps a code to its label string. NONE and any unknown code both give R.string.empty.
         */
        public static int getAbsenceReasonStringID(int id) {
            if (id == NONE.getValue()) return R.string.empty;
            else if (id == VACATION.getValue()) return R.string.vacation;
            else if (id == SICK.getValue()) return R.string.sick;
            else if (id == OTHER.getValue()) return R.string.other;

            return R.string.empty;
        }
    }

    public enum BreakMethod {
        MANUAL(0),
        AUTOMATIC(1);

        private final int value;

        BreakMethod(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Returns null for any id other than 0 or 1.
         */
        public static BreakMethod getBreakMethodByID(int id) {
            BreakMethod[] types = BreakMethod.values();
            for (BreakMethod type : types) {
                if (id == type.value) {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * Multiplies by the screen density and rounds to the nearest pixel. For example, 10 dp at
     * density 1.5 gives 15 px, and 16 dp at density 2.75 gives 44 px.
     */
    public static int dpToPx(int dp, Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    /**
     * Wraps the whole title in a ForegroundColorSpan. If the id is not in the menu or anything
     * else throws, the error is printed and the title is left as it was, because setTitle is the
     * last step.
     */
    public static void setOptionsMenuItemTextColor(Menu menu, int id, int color) {
        try {
            MenuItem item = menu.findItem(id);
            SpannableString s = new SpannableString(item.getTitle());
            s.setSpan(new ForegroundColorSpan(color), 0, s.length(), 0);
            item.setTitle(s);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setDangerColorToOptionsMenuItem(Menu menu, int id) {
        setOptionsMenuItemTextColor(menu, id, PTUtils.ERROR_COLOR);
    }

    public static void setDisabledColorToOptionsMenuItem(Menu menu, int id) {
        setOptionsMenuItemTextColor(menu, id, PTUtils.DISABLED_ITEM_COLOR);
    }

    /**
     * Returns Typeface.DEFAULT if loading the font resource throws; the regular-weight loader
     * below does the same.
     */
    public static Typeface getAssistantSemiBoldFont(Context context) {
        try{
            return ResourcesCompat.getFont(context, R.font.assistant_semibold);
        }catch (Exception e){
            e.printStackTrace();
        }
        return Typeface.DEFAULT;
    }

    public static Typeface getAssistantRegularFont(Context context) {
        try{
            return ResourcesCompat.getFont(context, R.font.assistant_regular);
        }catch (Exception e){
            e.printStackTrace();
        }
        return Typeface.DEFAULT;
    }

    /**
     * Opens the system app-details settings screen for this package through a package: URI.
     * Failures, such as no activity handling the intent, are printed and ignored.
     */
    public static void openAppDeviceSettings(Context context) {
        try {
            String packageName = context.getPackageName();
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", packageName, null);
            intent.setData(uri);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openGetProActivity(Context context) {
        Intent getProActIntent = new Intent(context, GetProActivity.class);
        context.startActivity(getProActIntent);
    }

    /**
     * ACT_ORIGIN and ABSENCE_REASON are always set. TAG_ID is added only for a non-null tagId, so
     * the receiving activity finds the key missing rather than null.
     */
    public static void openAddNewSinglePunching(Context context, int actOrigin, int absenceCode, Long tagId) {
        Intent i = new Intent(context, EditSinglePunchingActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("ACT_ORIGIN", actOrigin);
        bundle.putInt("ABSENCE_REASON", absenceCode);
        if (tagId != null) bundle.putLong("TAG_ID", tagId);
        i.putExtras(bundle);
        context.startActivity(i);
    }

    /**
     * Hides the soft keyboard for the window the view belongs to. A missing input manager or any
     * other failure leaves the keyboard as it is.
     */
    public static void hideKeyboard(Context context, View view) {
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the standard widget update broadcast addressed to ClockInOutWidget, carrying the ids
     * of every placed instance so that each one redraws. With no widget placed, the id array is
     * empty.
     */
    public static void updateWidgets(Context context) {
        // This will make widget update
        final Intent intent = new Intent(context, ClockInOutWidget.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

        //Get all ids
        int widgetIds[] = AppWidgetManager.getInstance(context)
                .getAppWidgetIds(new ComponentName(context, ClockInOutWidget.class));

        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);

        context.sendBroadcast(intent);
    }
}
