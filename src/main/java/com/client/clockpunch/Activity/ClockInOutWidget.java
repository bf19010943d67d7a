/*
 * Runs a home-screen widget that clocks in and out, starts and ends breaks, cycles through tags
 * and shows the elapsed worked time. onUpdate and onAppWidgetOptionsChanged reload the punch
 * state, the stored tag id and the tag list, then rebuild each widget's whole layout. Button taps
 * come back as broadcasts to this same class, and onReceive dispatches them by action string. Each
 * tap handler acts through ActionManager and pushes a partial update to every instance. The static
 * selectedTag, allTags and currentTagIndex fields carry state between the separate provider
 * objects that handle each broadcast, and changeTag reloads them when they are unset.
 */
package com.client.clockpunch.Activity;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.TaskStackBuilder;

import com.client.clockpunch.ActionManager;
import com.client.clockpunch.ClockPunch;
import com.client.clockpunch.ClockPunchDataSource;
import com.client.clockpunch.ClockTimeUtils;
import com.client.clockpunch.PTApplication;
import com.client.clockpunch.PTUtils;
import com.client.clockpunch.PTUtils.TagColor;
import com.client.clockpunch.ProManager;
import com.client.clockpunch.R;
import com.client.clockpunch.SharedPreferencesManager;
import com.client.clockpunch.Tag;
import com.client.clockpunch.TagDataSource;
import com.client.clockpunch.VibrationManager;

import java.util.List;

/**
 * Implementation of App Widget functionality.
 */
public class ClockInOutWidget extends AppWidgetProvider {
    /**
     * These action strings are set on the self-broadcast PendingIntents in updateAppWidget and
     * matched in onReceive, so each must stay distinct from the others.
     */
    private static final String clockInOutOnClick = "ClockInOutTag";
    private static final String breakStartEndOnClick = "BreakStartEndTag";
    private static final String rightChangeTagOnClick = "RightChangeTag";
    private static final String leftChangeTagOnClick = "LeftChangeTag";
    /**
     * Every tap handler reassigns this before reading it, either from the stored current tag id
     * or, in changeTag, from allTags.
     */
    protected static Tag selectedTag;
    /**
     * -1 means no tag list has been cached yet; together with a null allTags, it makes changeTag
     * reload the cache before stepping.
     */
    protected static int currentTagIndex = -1;
    protected static List<Tag> allTags;
    private static final String refreshPassedTimeOnClick = "RefreshPassedTime";

    /**
     * Scans the whole list comparing ids and keeps the index of the last match. It returns 0 when
     * nothing matches or the list is empty, so cycling then starts from the first tag. The Long is
     * unboxed, so a null id throws once the list is non-empty.
     */
    private int getCurrentTagIndex(Long passedTagId, List<Tag> tags) {
        int size = tags.size();
        int tagIndex = 0;
        for (int i = 0; i < size; i++) {
            Tag tag = tags.get(i);
            if (tag.getId() == passedTagId.longValue()) {
                tagIndex = i;
            }
        }
        return tagIndex;
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }


    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);

        // Fires when the user resizes this one widget; it refreshes the tag cache and redraws only
        // that widget, so that resizeWidget sees the new maximum height.
        SharedPreferencesManager.PunchState buttonsState = PTApplication.checkButtonsState();
        Long currentTagId = SharedPreferencesManager.getCurrentTagId();

        allTags = TagDataSource.getAllTags(true, false);
        currentTagIndex = getCurrentTagIndex(currentTagId, allTags);

        updateAppWidget(context, appWidgetManager, appWidgetId, buttonsState, currentTagId);
    }

    /**
     * OPTION_APPWIDGET_MAX_HEIGHT is in dp. A height of 110 shows the top open-app section and 90
     * hides it. A missing key reads as 0, which also hides it.
     */
    private void resizeWidget(final Bundle newOptions, RemoteViews views) {
        int maxHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);

        if (maxHeight > 95) {
            views.setViewVisibility(R.id.topOpenAppSectionLL, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.topOpenAppSectionLL, View.GONE);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The state and tag id are read once and reused for every widget id in the batch.
        SharedPreferencesManager.PunchState buttonsState = PTApplication.checkButtonsState();
        Long currentTagId = SharedPreferencesManager.getCurrentTagId();

        allTags = TagDataSource.getAllTags(true, false);
        currentTagIndex = getCurrentTagIndex(currentTagId, allTags);

        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId, buttonsState, currentTagId);
        }
    }

    /**
     * A full update replaces the entire layout, so every view state the widget needs must be set
     * here. The tap handlers, by contrast, send partial updates that only touch the views they
     * change.
     */
    private void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, SharedPreferencesManager.PunchState buttonsState, Long currentTagId) {
        // Construct the RemoteViews object
        // base
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.clock_in_out_widget);

        Bundle newOptions = appWidgetManager.getAppWidgetOptions(appWidgetId);
        resizeWidget(newOptions, views);

        // get tag
        selectedTag = TagDataSource.getTagById(currentTagId);

        // interval, along with states
        boolean shouldShowRunningBackground = buttonsState == SharedPreferencesManager.PunchState.PUNCH_IN_MODE;
        // The running background is shown only in PUNCH_IN_MODE.
        updateClockInOutDisplay(context, views, selectedTag, shouldShowRunningBackground);

        // Now set up the gradient
        TagColor tagColor = selectedTag.getColor();
        setRelatedBtnsGradientColorByTag(views, tagColor);

        // tag name
        String tagName = selectedTag.getName();
        views.setTextViewText(R.id.tagNameTVW, tagName);

        // open app button
        Intent mainIntent = new Intent(context, MainActivity.class);
        // Opens MainActivity when the open-app button is tapped.
        PendingIntent mainPendingIntent = PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(R.id.openAppBW, mainPendingIntent);

        // Every one of these PendingIntents uses request code 0, but each has a different action,
        // so the system keeps them as distinct intents.
        views.setOnClickPendingIntent(R.id.clockInOutBW, getPendingSelfIntent(context, clockInOutOnClick));
        views.setOnClickPendingIntent(R.id.breakStartEndBW, getPendingSelfIntent(context, breakStartEndOnClick));
        views.setOnClickPendingIntent(R.id.rightArrowBW, getPendingSelfIntent(context, rightChangeTagOnClick));
        views.setOnClickPendingIntent(R.id.leftArrowBW, getPendingSelfIntent(context, leftChangeTagOnClick));
        views.setOnClickPendingIntent(R.id.passedTimeRefreshBW, getPendingSelfIntent(context, refreshPassedTimeOnClick));
        views.setViewVisibility(R.id.loadingPBW, View.GONE);

        // Without pro, the loading container stays visible as an overlay with a message and a
        // button to GetProActivity. addNextIntentWithParentStack places that activity's declared
        // parents beneath it, so Back leads to them.
        if (ProManager.isProActive()) {
            views.setViewVisibility(R.id.loadingContainerLLW, View.GONE);
        } else {
            views.setViewVisibility(R.id.loadingContainerLLW, View.VISIBLE);
            Intent getProIntent = new Intent(context, GetProActivity.class);
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addNextIntentWithParentStack(getProIntent);
            PendingIntent getProPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            views.setViewVisibility(R.id.proFeatureMessageTVW, View.VISIBLE);
            views.setViewVisibility(R.id.getProBW, View.VISIBLE);
            views.setOnClickPendingIntent(R.id.getProBW, getProPendingIntent);
        }

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * The defaults describe the clocked-out look: arrows enabled, break button disabled, running
     * effect hidden and refresh hidden.
     */
    protected void updateClockInOutDisplay(Context context, RemoteViews views, Tag passedTag, boolean isPunchedIn) {
        String buttonText = "";
        String lastInTime = context.getString(R.string.dash);
        String passedTimeString = context.getString(R.string.dash);
        int rightArrowBGId = R.drawable.ic_right_arrow;
        int leftArrowBGId = R.drawable.ic_left_arrow;
        int clockedInEffectVisibility = View.INVISIBLE;

        int breakButtonDrawableId = R.drawable.ic_widget_start_break_disabled;
        int passedTimeRefreshVisibilityState = View.GONE;

        // When punched in, the arrows get disabled drawables, since changeTag ignores taps in that
        // state. The refresh button appears. The break button keeps its disabled drawable for
        // AUTOMATIC break tags; otherwise it offers end-break while on break and hides the running
        // effect.
        if (isPunchedIn) {
            buttonText = context.getString(R.string.clock_out);
            lastInTime = getLastClockedInTime();
            // Blanked rather than dashed; refreshPassedTime fills in the real value when tapped.
            passedTimeString = context.getString(R.string.empty);
            leftArrowBGId = R.drawable.ic_left_arrow_disabled;
            rightArrowBGId = R.drawable.ic_right_arrow_disabled;
            clockedInEffectVisibility = View.VISIBLE;
            passedTimeRefreshVisibilityState = View.VISIBLE;
            if (!passedTag.getBreakMethod().equals(PTUtils.BreakMethod.AUTOMATIC)) {
                if (SharedPreferencesManager.getIsOnBreak()) {
                    breakButtonDrawableId = R.drawable.ic_widget_end_break;
                    clockedInEffectVisibility = View.INVISIBLE;
                } else {
                    breakButtonDrawableId = R.drawable.ic_widget_start_break;
                }
            }
        } else {
            buttonText = context.getString(R.string.clock_in);
        }

        views.setTextViewText(R.id.clockInOutTitleTVW, buttonText);
        views.setTextViewText(R.id.lastClockInTVW, lastInTime);
        views.setTextViewText(R.id.passedTimeTVW, passedTimeString);
        views.setViewVisibility(R.id.clockedInEffectVFW, clockedInEffectVisibility);
        views.setViewVisibility(R.id.passedTimeRefreshBW, passedTimeRefreshVisibilityState);

        // RemoteViews has no direct background setter, so the View method is invoked by name with
        // the drawable id.
        views.setInt(R.id.rightArrowBW, "setBackgroundResource", rightArrowBGId);
        views.setInt(R.id.leftArrowBW, "setBackgroundResource", leftArrowBGId);

        views.setImageViewResource(R.id.breakStartEndBW, breakButtonDrawableId);
    }

    /**
     * The explicit intent targets the runtime class, so the broadcast returns to this provider. It
     * is immutable, and its request code is 0.
     */
    protected PendingIntent getPendingSelfIntent(Context context, String action) {
        Intent intent = new Intent(context, getClass());
        intent.setAction(action);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass handles the standard widget broadcasts first; custom actions that match
        // none of the strings below are ignored.
        super.onReceive(context, intent);

        final String action = intent.getAction();

        if (clockInOutOnClick.equals(action)) {
            clockInOrOut(context);
        } else if (breakStartEndOnClick.equals(action)) {
            startOrEndBreak(context);
        } else if (rightChangeTagOnClick.equals(action)) {
            changeTag(context, true);
        } else if (leftChangeTagOnClick.equals(action)) {
            changeTag(context, false);
        } else if (refreshPassedTimeOnClick.equals(action)) {
            refreshPassedTime(context);
        }
    }

    /**
     * Returns an empty string when there is no open punch.
     */
    private String getLastClockedInTime() {
        ClockPunch lastPartialClockPunch = ClockPunchDataSource.getLastPartialClockPunch();
        String lastClockInTime = "";
        if (lastPartialClockPunch != null) {
            long punchingInTime = lastPartialClockPunch.getPunchingInTime();
            lastClockInTime = ClockTimeUtils.convertMillisToTimeString(punchingInTime);
        }
        return lastClockInTime;
    }

    /**
     * While working, the shown value is now minus the clock-in time minus the accumulated breaks.
     * For example, clock-in at 09:00 and now 11:30 gives 150 minutes, and 20 minutes of breaks
     * leaves 130. While on break, the stored total is shown instead, so the counter stays still.
     * With no open punch, nothing is updated.
     */
    private void refreshPassedTime(Context context) {
        long totalElapsedTime = 0l;
        ClockPunch lastPartialClockPunch = ClockPunchDataSource.getLastPartialClockPunch();
        if (lastPartialClockPunch != null) {
            if (SharedPreferencesManager.getIsOnBreak()) {
                totalElapsedTime = SharedPreferencesManager.getCurrentCPTotalTime();
            } else {
                ClockTimeUtils clockTimeUtils = new ClockTimeUtils();
                long nowInMillis = clockTimeUtils.getCurrentTimeInMillis();
                long punchingInTime = lastPartialClockPunch.getPunchingInTime();
                long totalElapsedTimeInMillis = nowInMillis - punchingInTime;
                totalElapsedTime = totalElapsedTimeInMillis - (SharedPreferencesManager.getCurrentCPTotalBreaksTime());
            }

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.clock_in_out_widget);
            String passedTimeString = ClockTimeUtils.convertMillisToFullTimeString(totalElapsedTime);
            views.setTextViewText(R.id.passedTimeTVW, passedTimeString);

            // Instruct the widget manager to update the widget
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // A partial update applies these views on top of every instance of this widget.
            ComponentName thisWidget = new ComponentName(context.getPackageName(), ClockInOutWidget.class.getName());
            appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(thisWidget), views);
        }
    }

    /**
     * Acts on the state read before the punch. PUNCH_OUT_MODE means the user is clocked out, so
     * the tap punches in. Only the clock display is redrawn; tag colors and name are left as they
     * are.
     */
    private void clockInOrOut(Context context) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.clock_in_out_widget);

        SharedPreferencesManager.PunchState buttonsState = PTApplication.checkButtonsState();
        selectedTag = TagDataSource.getTagById(SharedPreferencesManager.getCurrentTagId());
        boolean shouldShowRunningBackground;
        if (buttonsState == SharedPreferencesManager.PunchState.PUNCH_OUT_MODE) {
            ActionManager.punchIn(selectedTag);
            shouldShowRunningBackground = true;
        } else {
            shouldShowRunningBackground = false;
            ActionManager.punchOut(selectedTag);
        }
        // The vibration comes after the action, so it confirms a completed punch.
        VibrationManager.clockPunchVibrate(context, true);
        updateClockInOutDisplay(context, views, selectedTag, shouldShowRunningBackground);

        // Instruct the widget manager to update the widget
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName thisWidget = new ComponentName(context.getPackageName(), ClockInOutWidget.class.getName());
        appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(thisWidget), views);
    }

    /**
     * Does nothing when clocked out or when the tag uses automatic breaks, which matches the
     * disabled drawable set in updateClockInOutDisplay.
     */
    private void startOrEndBreak(Context context) {
        SharedPreferencesManager.PunchState buttonsState = PTApplication.checkButtonsState();

        if (buttonsState == SharedPreferencesManager.PunchState.PUNCH_OUT_MODE) {
            return;
        }

        selectedTag = TagDataSource.getTagById(SharedPreferencesManager.getCurrentTagId());

        if (selectedTag.getBreakMethod().equals(PTUtils.BreakMethod.AUTOMATIC)) {
            return;
        }

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.clock_in_out_widget);

        int clockedInEffectVisibility = View.VISIBLE;

        // The break flag is read before ActionManager changes it, so the button then shows the
        // next available action.
        if (SharedPreferencesManager.getIsOnBreak()) {
            ActionManager.endBreak();
            views.setImageViewResource(R.id.breakStartEndBW, R.drawable.ic_widget_start_break);
        } else {
            ActionManager.startBreak();
            views.setImageViewResource(R.id.breakStartEndBW, R.drawable.ic_widget_end_break);
            clockedInEffectVisibility = View.INVISIBLE;
        }
        VibrationManager.clockPunchVibrate(context, true);
        views.setViewVisibility(R.id.clockedInEffectVFW, clockedInEffectVisibility);

        // Instruct the widget manager to update the widget
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName thisWidget = new ComponentName(context.getPackageName(), ClockInOutWidget.class.getName());
        appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(thisWidget), views);
    }

    /**
     * Ignored while punched in. The index wraps around: with 3 tags, right from index 2 goes to 0,
     * and left from 0 drops to -1 and becomes 2.
     */
    private void changeTag(Context context, boolean right) {
        SharedPreferencesManager.PunchState buttonsState = PTApplication.checkButtonsState();

        if (buttonsState == SharedPreferencesManager.PunchState.PUNCH_IN_MODE) {
            return;
        }

        // Static fields start unset in a fresh process, so the list is loaded on demand.
        if (currentTagIndex == -1 || allTags == null) {
            loadCurrentStateToCache();
        }

        int allTagsSize = allTags.size();
        if (right) {
            currentTagIndex++;
            if (currentTagIndex >= allTagsSize) {
                currentTagIndex = 0;
            }
        } else {
            currentTagIndex--;
            if (currentTagIndex == -1) {
                currentTagIndex = allTagsSize - 1;
            }
        }

        // get the new selectedTag
        selectedTag = allTags.get(currentTagIndex);
        // The new tag id is saved, so later full updates and the tap handlers pick up this tag.
        SharedPreferencesManager.saveCurrentTagId(selectedTag.getId());

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.clock_in_out_widget);

        // Now set up the gradient
        TagColor tagColor = selectedTag.getColor();

        // tag name
        views.setTextViewText(R.id.tagNameTVW, selectedTag.getName());
        setRelatedBtnsGradientColorByTag(views, tagColor);

        // Instruct the widget manager to update the widget
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName thisWidget = new ComponentName(context.getPackageName(), ClockInOutWidget.class.getName());
        appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(thisWidget), views);
    }

    /**
     * Repeats the cache loading done in onUpdate. The returned punch state is discarded here.
     */
    private void loadCurrentStateToCache() {
        PTApplication.checkButtonsState();
        Long currentTagId = SharedPreferencesManager.getCurrentTagId();

        allTags = TagDataSource.getAllTags(true, false);
        currentTagIndex = getCurrentTagIndex(currentTagId, allTags);
    }

    /**
     * Maps the tag color to two drawables: the clock button image and the content section
     * background. BROWN uses the light_blue pair. Colors not listed fall back to
     * circle_punch_button for both.
     */
    public void setRelatedBtnsGradientColorByTag(RemoteViews views, TagColor tagColor) {
        int gradientBackground = R.drawable.circle_punch_button;
        int primaryColorBackground = R.drawable.circle_punch_button;

        if (tagColor.equals(TagColor.DEFAULT)) {
            gradientBackground = R.drawable.circle_punch_button_widget;
            primaryColorBackground = R.drawable.widget_content_round_tag_default;
        } else if (tagColor.equals(TagColor.BLUE)) {
            gradientBackground = R.drawable.circle_punch_button_widget_blue;
            primaryColorBackground = R.drawable.widget_content_round_tag_blue;
        } else if (tagColor.equals(TagColor.GREEN)) {
            gradientBackground = R.drawable.circle_punch_button_widget_green;
            primaryColorBackground = R.drawable.widget_content_round_tag_green;
        } else if (tagColor.equals(TagColor.RED)) {
            gradientBackground = R.drawable.circle_punch_button_widget_red;
            primaryColorBackground = R.drawable.widget_content_round_tag_red;
        } else if (tagColor.equals(TagColor.ORANGE)) {
            gradientBackground = R.drawable.circle_punch_button_widget_orange;
            primaryColorBackground = R.drawable.widget_content_round_tag_orange;
        } else if (tagColor.equals(TagColor.PURPLE)) {
            gradientBackground = R.drawable.circle_punch_button_widget_purple;
            primaryColorBackground = R.drawable.widget_content_round_tag_purple;
        } else if (tagColor.equals(TagColor.PINK)) {
            gradientBackground = R.drawable.circle_punch_button_widget_pink;
            primaryColorBackground = R.drawable.widget_content_round_tag_pink;
        } else if (tagColor.equals(TagColor.BROWN)) {
            gradientBackground = R.drawable.circle_punch_button_widget_light_blue;
            primaryColorBackground = R.drawable.widget_content_round_tag_light_blue;
        }

        views.setImageViewResource(R.id.clockInOutBW, gradientBackground);
        views.setInt(R.id.contentSectionLL,"setBackgroundResource",primaryColorBackground);
    }
}
