/*
 * Checks the first start from the launcher. A fresh install must show the clock-in button and a
 * tag list holding only the default no-tag entry. A version-one database already on disk must be
 * upgraded at start, so that its old punch gets tag 1 and no absence.
 */
package com.client.clockpunch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Before
    public void setUp() throws Exception {
        // PTApplication keeps its database helper in a static field, as other classes keep static
        // state, so each test starts from cleared statics rather than from what an earlier test
        // left.
        TestSupport.resetStatics();
    }

    /**
     * Starts whatever activity the manifest marks as launcher rather than a named class; setup()
     * takes it through create, start and resume.
     */
    private static Activity startFromLauncher() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        return Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launch)
                .setup().get();
    }

    @Test
    public void launcherShowsMainScreenWithFirstRunTag() throws Exception {
        Activity activity = startFromLauncher();

        Button punch = activity.findViewById(R.id.clockInOutB);
        assertTrue(punch.isShown());
        assertEquals(activity.getString(R.string.clock_in), punch.getText().toString());
        TagSpinner tags = activity.findViewById(R.id.chooseTagASP);
        assertEquals(1, tags.getCount());
        assertEquals(activity.getString(R.string.no_tag_title), ((Tag) tags.getSelectedItem()).getName());
    }

    @Test
    public void startUpgradesAVersionOneDatabaseAndGivesItsPunchesTheFirstTag() throws Exception {
        // Creates the file the app's data sources read, before the app starts, with the
        // version-one tables, which have no tag or absence columns.
        SQLiteDatabase old = RuntimeEnvironment.getApplication().openOrCreateDatabase("clockpunch.db", Context.MODE_PRIVATE, null);
        old.execSQL("create table clock_punches(_id INTEGER primary key autoincrement, month_id INTEGER not null,"
                + " punching_in_time INTEGER not null, punching_out_time INTEGER, totatl_shift_minutes INTEGER,"
                + " latitude TEXT, longitude TEXT, remark TEXT)");
        old.execSQL("create table months_summary(_id INTEGER primary key autoincrement, month INTEGER not null,"
                + " year INTEGER not null, total_month_minutes INTEGER not null default 0,"
                + " total_month_shifts INTEGER not null default 0)");
        old.execSQL("create table salary_configuration(_id INTEGER primary key autoincrement, required_hours REAL, hour_rate REAL)");
        // A month 3 of 2024 worth 540 minutes over one shift, matching the single punch from 08:00
        // to 17:00 (nine hours). The punch's month_id 1 points at this row, the first
        // autoincrement id.
        old.execSQL("insert into months_summary(month, year, total_month_minutes, total_month_shifts) values (3, 2024, 540, 1)");
        old.execSQL("insert into clock_punches(month_id, punching_in_time, punching_out_time, totatl_shift_minutes)"
                + " values (1, ?, ?, 540)", new Object[]{TestSupport.millis(2024, 3, 4, 8, 0), TestSupport.millis(2024, 3, 4, 17, 0)});
        // Version 1 makes SQLiteOpenHelper call onUpgrade, not onCreate, when the app opens the
        // file at its newer version.
        old.setVersion(1);
        old.close();
        Activity activity = startFromLauncher();

        assertEquals(activity.getString(R.string.no_tag_title), ((Tag) ((TagSpinner) activity.findViewById(R.id.chooseTagASP)).getSelectedItem()).getName());
        ClockPunch punch = ClockPunchDataSource.getAllClockPunches().get(0);
        assertEquals(Long.valueOf(1), punch.getTagId());
        assertEquals(PTUtils.AbsenceReason.NONE, punch.getAbsenceReason());
    }
}
