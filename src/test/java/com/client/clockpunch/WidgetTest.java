/*
 * Robolectric tests for the clock-in/out home-screen widget. The widget runs against an
 * AppWidgetManager shadow that redraws like a live launcher. Each test resets statics, places the
 * widget and, for Pro cases, holds a purchase and opens MainActivity so the app sees it. Tests
 * then click views in the host's drawn widget and check both the widget and the stored punches,
 * breaks and preferences. Every click and broadcast is followed by idling the main looper, so the
 * widget's handling has run before anything is asserted.
 */
package com.client.clockpunch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.client.clockpunch.Activity.ClockInOutWidget;
import com.client.clockpunch.Activity.GetProActivity;
import com.client.clockpunch.Activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.List;

/** The home-screen widget, placed, updated and clicked as a launcher host does. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTest.LiveHostAppWidgetManager.class)
public class WidgetTest {
    /**
     * The application context; tests send broadcasts and read strings through it.
     */
    private Context ctx;
    /**
     * Set by placeWidget or directly in the configure test; every view lookup reads the widget
     * with this id.
     */
    private int widgetId;

    /**
     * As a live host: a full update, also by provider, shows the new views in place of the old ones;
     * a partial update applies the views on top of what each widget shows. Robolectric drops both of
     * the provider and partial forms.
     */
    @Implements(AppWidgetManager.class)
    public static class LiveHostAppWidgetManager extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Resolves the provider to its widget ids and reuses the by-id update. With views
            // always recreated, this replaces each widget's views outright.
            updateAppWidget(getAppWidgetIds(provider), views);
        }

        @Implementation
        protected void partiallyUpdateAppWidget(int[] appWidgetIds, RemoteViews views) {
            for (int id : appWidgetIds) {
                // reapply runs the update's actions on the view already shown, so anything the
                // partial update leaves alone keeps its earlier state.
                views.reapply(RuntimeEnvironment.getApplication(), getViewFor(id));
            }
        }
    }

    @Before
    public void setUp() throws Exception {
        // Runs first, so singletons and widget tag state from an earlier test cannot leak into
        // this one.
        TestSupport.resetStatics();
        ctx = RuntimeEnvironment.getApplication();
        // Each full update rebuilds the views from scratch, so nothing drawn by an earlier update
        // survives one. Partial updates go through the reapply above instead.
        host().setAlwaysRecreateViewsDuringUpdate(true);
    }

    private ShadowAppWidgetManager host() {
        return shadowOf(AppWidgetManager.getInstance(ctx));
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pro only through the billing stand-in, made active by opening the app once. */
    private void openAppAsPro() {
        // The purchase must be held before MainActivity is set up, because that is when the app
        // queries purchases. The assert stops a test from running silently as a free user.
        TestSupport.holdProPurchase();
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        assertTrue(ProManager.isProActive());
    }

    private void placeWidget() {
        // createWidget returns the new id, which later view lookups read.
        widgetId = host().createWidget(ClockInOutWidget.class, R.layout.clock_in_out_widget);
    }

    /** The system's update broadcast for the placed widget. */
    private void systemUpdate() {
        // Addressed to the provider with only the placed id, so the provider handles it as it
        // would the system's update.
        ctx.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setComponent(new ComponentName(ctx, ClockInOutWidget.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widgetId}));
        idle();
    }

    private View view(int id) {
        // Looked up anew on each call, because a full update recreates the views and an earlier
        // reference would be stale.
        return host().getViewFor(widgetId).findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void click(int id) {
        // Fires whatever the RemoteViews attached to the view. The idle then lets the resulting
        // broadcast or activity start be handled.
        view(id).performClick();
        idle();
    }

    private Tag addTag(String name, PTUtils.TagColor color, PTUtils.BreakMethod method) {
        // The id passed is 0; callers use the id on the tag that saveTag returns.
        Tag tag = new Tag(0, name, color, false, false, 0);
        tag.setBreakMethod(method);
        return TagDataSource.saveTag(tag);
    }

    // ---- Place and configure ----

    private Activity configure(Intent intent) {
        // Finds the configure screen through the manifest by its ACTION_APPWIDGET_CONFIGURE filter
        // and takes the first match. If none is declared, get(0) fails the test.
        List<android.content.pm.ResolveInfo> found = ctx.getPackageManager().queryIntentActivities(
                new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setPackage(ctx.getPackageName()), 0);
        try {
            // The action is set on the given intent so the activity sees the same intent the host
            // would send.
            return Robolectric.buildActivity(Class.forName(found.get(0).activityInfo.name)
                    .asSubclass(Activity.class), intent.setAction(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE))
                    .setup().get();
        } catch (ClassNotFoundException e) {
            // Only reached if the manifest names a class that does not exist; the test fails.
            throw new AssertionError(e);
        }
    }

    @Test
    public void configureConfirmReturnsOkForWidgetAndDrawsIt() {
        // With a configure screen the host binds the id and sends no first update.
        widgetId = 7;
        host().bindAppWidgetId(widgetId, new ComponentName(ctx, ClockInOutWidget.class));
        Activity config = configure(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        // Confirming should both draw the widget and finish with RESULT_OK carrying the same id,
        // as the host expects.
        config.findViewById(R.id.confirmConfigurationB).performClick();
        idle();

        assertTrue(config.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        assertEquals(widgetId, shadowOf(config).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertNotNull(host().getViewFor(widgetId));
        assertEquals(ctx.getString(R.string.no_tag_title), text(R.id.tagNameTVW));
    }

    @Test
    public void configureWithoutWidgetIdCancels() {
        // Without EXTRA_APPWIDGET_ID the screen finishes at once with RESULT_CANCELED.
        Activity config = configure(new Intent());

        assertTrue(config.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(config).getResultCode());
    }

    // ---- Free user: draw, overlay, Get Pro ----

    @Test
    public void freeWidgetIsCoveredByProOverlayWhoseButtonOpensGetPro() {
        placeWidget();
        // The system update draws the widget as a free user sees it.
        systemUpdate();

        assertEquals(ctx.getString(R.string.no_tag_title), text(R.id.tagNameTVW));
        assertEquals(View.VISIBLE, view(R.id.loadingContainerLLW).getVisibility());
        // The overlay is visible and clickable, so taps land on it and not on the widget controls
        // beneath. Its spinner is gone and the Pro message shows.
        assertTrue(view(R.id.loadingContainerLLW).isClickable());
        assertEquals(View.GONE, view(R.id.loadingPBW).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.proFeatureMessageTVW).getVisibility());
        click(R.id.getProBW);
        // The Get Pro button starts GetProActivity.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GetProActivity.class.getName(), started.getComponent().getClassName());
    }

    // ---- Pro: draw after a punch on the main screen ----

    @Test
    public void punchOnMainScreenRedrawsProWidgetWithTagStateAndLastClockIn() {
        // The tag is saved and made current before the widget exists. The punch is then made on
        // MainActivity, never on the widget, so the redraw checked below has to come from the app.
        Tag blue = addTag("Site B", PTUtils.TagColor.BLUE, PTUtils.BreakMethod.MANUAL);
        SharedPreferencesManager.saveCurrentTagId(blue.getId());
        placeWidget();
        openAppAsPro();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.findViewById(R.id.clockInOutB).performClick();
        idle();

        // The widget shows this open punch's in time, formatted the same way.
        ClockPunch open = ClockPunchDataSource.getLastPartialClockPunch();
        assertEquals(View.GONE, view(R.id.loadingContainerLLW).getVisibility());
        assertEquals("Site B", text(R.id.tagNameTVW));
        assertEquals(ctx.getString(R.string.clock_out), text(R.id.clockInOutTitleTVW));
        assertEquals(ClockTimeUtils.convertMillisToTimeString(open.getPunchingInTime()), text(R.id.lastClockInTVW));
        assertEquals(View.VISIBLE, view(R.id.passedTimeRefreshBW).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.clockedInEffectVFW).getVisibility());
    }

    // ---- Pro: clicks on the widget ----

    @Test
    public void widgetPunchInThenOutStoresAndClosesPunch() {
        openAppAsPro();
        placeWidget();
        // With no tag added, the current tag is the one whose id is 1 (see
        // arrowsIgnoredWhileClockedIn), and its name shows as the no-tag title.
        click(R.id.clockInOutBW);

        ClockPunch open = ClockPunchDataSource.getLastPartialClockPunch();
        assertEquals(SharedPreferencesManager.getCurrentTagId(), open.getTagId());
        assertEquals(ctx.getString(R.string.clock_out), text(R.id.clockInOutTitleTVW));
        assertEquals(ctx.getString(R.string.no_tag_title), text(R.id.tagNameTVW));
        click(R.id.clockInOutBW);

        assertNull(ClockPunchDataSource.getLastPartialClockPunch());
        ClockPunch closed = ClockPunchDataSource.getClockPunchById(open.getId());
        assertNotNull(closed.getPunchingOutTime());
        // Closing the punch counts one shift in the month summary the punch belongs to.
        assertEquals(1, MonthSummaryDataSource.getMonthSummaryById(closed.getMonthSummaryId()).getTotalMonthShifts());
        assertEquals(ctx.getString(R.string.clock_in), text(R.id.clockInOutTitleTVW));
    }

    @Test
    public void widgetBreakStartsAndEnds() {
        openAppAsPro();
        placeWidget();
        click(R.id.clockInOutBW);
        click(R.id.breakStartEndBW);

        assertTrue(SharedPreferencesManager.getIsOnBreak());
        assertNull(BreakDataSource.getLastPartialBreak().getEndTime());
        // During a break the clocked-in effect is hidden, not gone.
        assertEquals(View.INVISIBLE, view(R.id.clockedInEffectVFW).getVisibility());
        click(R.id.breakStartEndBW);

        assertTrue(!SharedPreferencesManager.getIsOnBreak());
        // After the break ends, no open break remains and exactly one break is stored for the
        // still-open punch.
        assertNull(BreakDataSource.getLastPartialBreak());
        assertEquals(1, BreakDataSource.getBreaksByClockPunchId(ClockPunchDataSource.getLastPartialClockPunch().getId()).size());
        assertEquals(View.VISIBLE, view(R.id.clockedInEffectVFW).getVisibility());
    }

    @Test
    public void widgetArrowsChangeTagWithWrapAround() {
        Tag second = addTag("Second", PTUtils.TagColor.GREEN, PTUtils.BreakMethod.MANUAL);
        Tag third = addTag("Third", PTUtils.TagColor.RED, PTUtils.BreakMethod.MANUAL);
        openAppAsPro();
        placeWidget();
        // Tags run in order: the first tag, then Second, then Third. Right moves from the first to
        // Second. Left twice goes Second, then the first, then wraps to the last, Third.
        click(R.id.rightArrowBW);

        assertEquals(second.getId(), (long) SharedPreferencesManager.getCurrentTagId());
        assertEquals("Second", text(R.id.tagNameTVW));
        click(R.id.leftArrowBW);
        click(R.id.leftArrowBW);

        assertEquals(third.getId(), (long) SharedPreferencesManager.getCurrentTagId());
        assertEquals("Third", text(R.id.tagNameTVW));
    }

    @Test
    public void widgetRefreshShowsTimePassedMinusBreaks() {
        openAppAsPro();
        placeWidget();
        // Punched in 90 minutes ago with 30 minutes of breaks, the worked time is 60 minutes. The
        // check allows 00 to 09 seconds, for the time the test itself takes.
        punchInFromWidgetMinutesAgo(90);
        SharedPreferencesManager.saveCurrentCPTotalBreaksTime(30 * 60000L);
        click(R.id.passedTimeRefreshBW);

        assertTrue(text(R.id.passedTimeTVW), text(R.id.passedTimeTVW).startsWith("01:00:0"));
        assertEquals(ctx.getString(R.string.clock_out), text(R.id.clockInOutTitleTVW));
        // Refreshing leaves the punch open, and the next click still clocks out.
        click(R.id.clockInOutBW);

        assertNull(ClockPunchDataSource.getLastPartialClockPunch());
    }

    @Test
    public void tallWidgetShowsOpenAppButtonThatOpensMainScreen() {
        openAppAsPro();
        // Clears the start recorded when MainActivity opened, so getNextStartedActivity returns
        // only the widget's start.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        placeWidget();
        assertEquals(View.GONE, view(R.id.topOpenAppSectionLL).getVisibility());
        Bundle options = new Bundle();
        // A maximum height of 110 is enough for the widget to show the open-app section; where the
        // cutoff lies is decided in the widget.
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 110);
        // Stores the new options in the host and also sends the change broadcast that the provider
        // handles.
        AppWidgetManager.getInstance(ctx).updateAppWidgetOptions(widgetId, options);
        ctx.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)
                .setComponent(new ComponentName(ctx, ClockInOutWidget.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, options));
        idle();

        assertEquals(View.VISIBLE, view(R.id.topOpenAppSectionLL).getVisibility());
        click(R.id.openAppBW);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    }

    // ---- Rules behind the clicks ----

    private ClockPunch punchInFromWidgetMinutesAgo(long minutes) {
        // Punches in from the widget, then moves the in time back by the given minutes and saves
        // it. Later time sums then see a punch that long old; for 90 minutes, 5,400,000 ms are
        // subtracted.
        click(R.id.clockInOutBW);
        ClockPunch open = ClockPunchDataSource.getLastPartialClockPunch();
        open.setPunchingInTime(open.getPunchingInTime() - minutes * 60000L);
        return ClockPunchDataSource.updateClockPunch(open);
    }

    @Test
    public void arrowsIgnoredWhileClockedIn() {
        addTag("Second", PTUtils.TagColor.GREEN, PTUtils.BreakMethod.MANUAL);
        openAppAsPro();
        placeWidget();
        click(R.id.clockInOutBW);
        // The right arrow is ignored while clocked in: the current tag stays id 1 and the name is
        // unchanged.
        click(R.id.rightArrowBW);

        assertEquals(1L, (long) SharedPreferencesManager.getCurrentTagId());
        assertEquals(ctx.getString(R.string.no_tag_title), text(R.id.tagNameTVW));
    }

    @Test
    public void breakClickIgnoredWhenClockedOutOrTagHasAutomaticBreaks() {
        Tag auto = addTag("Auto", PTUtils.TagColor.ORANGE, PTUtils.BreakMethod.AUTOMATIC);
        openAppAsPro();
        placeWidget();
        // A break click while clocked out starts no break.
        click(R.id.breakStartEndBW);

        assertTrue(!SharedPreferencesManager.getIsOnBreak());
        SharedPreferencesManager.saveCurrentTagId(auto.getId());
        click(R.id.clockInOutBW);
        // A tag with the automatic break method ignores the manual break button, yet the punch is
        // still open on that tag.
        click(R.id.breakStartEndBW);

        assertTrue(!SharedPreferencesManager.getIsOnBreak());
        assertNull(BreakDataSource.getLastPartialBreak());
        assertEquals(auto.getId(), (long) ClockPunchDataSource.getLastPartialClockPunch().getTagId());
    }

    @Test
    public void punchOutDuringBreakEndsBreakAtPunchOutTime() {
        openAppAsPro();
        placeWidget();
        ClockPunch open = punchInFromWidgetMinutesAgo(60);
        click(R.id.breakStartEndBW);
        // Clocking out during a break closes the break with the punch's own out time, leaving one
        // break for the punch.
        click(R.id.clockInOutBW);

        assertTrue(!SharedPreferencesManager.getIsOnBreak());
        List<Break> breaks = BreakDataSource.getBreaksByClockPunchId(open.getId());
        assertEquals(1, breaks.size());
        assertEquals(ClockPunchDataSource.getClockPunchById(open.getId()).getPunchingOutTime(), breaks.get(0).getEndTime());
    }

    @Test
    public void refreshDuringBreakShowsWorkedTimeFrozenAtBreakStart() {
        openAppAsPro();
        placeWidget();
        punchInFromWidgetMinutesAgo(90);
        click(R.id.breakStartEndBW);
        ClockPunch open = ClockPunchDataSource.getLastPartialClockPunch();
        // The break began 90 minutes into the punch, and the in time is then moved 60 minutes
        // further back. A refresh that recomputed from the in time would show 02:30. The 01:30
        // shows that the worked time stays as it was at the break start.
        open.setPunchingInTime(open.getPunchingInTime() - 60 * 60000L);
        ClockPunchDataSource.updateClockPunch(open);
        click(R.id.passedTimeRefreshBW);

        assertTrue(text(R.id.passedTimeTVW), text(R.id.passedTimeTVW).startsWith("01:30:0"));
    }
}
