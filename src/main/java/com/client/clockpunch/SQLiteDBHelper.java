/*
 * Defines the app's SQLite schema for clock punches, month summaries, salary configuration, tags
 * and breaks, as table and column name constants plus create and alter statements, and opens the
 * database through SQLiteOpenHelper. The column constants are also used by other classes to read
 * cursors, as the punch list adapter does. onCreate builds every table for a new file, seeds the
 * initial tag through TagDataSource, then indexes breaks. onUpgrade brings an older file up to the
 * current version one step at a time. readInt and readLong keep SQL NULL apart from zero.
 */
package com.client.clockpunch;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SQLiteDBHelper extends SQLiteOpenHelper {
    // Tables
    public static final String TABLE_BREAKS = "breaks";
    public static final String TABLE_CLOCK_PUNCHES = "clock_punches";
    public static final String TABLE_MONTHS_SUMMARY = "months_summary";
    public static final String TABLE_SALARY_CONFIGURATION = "salary_configuration";
    public static final String TABLE_TAG = "tag";

    // Breaks columns
    public static final String BREAKS_COLUMN_CLOCK_PUNCH_ID = "clock_punch_id";
    public static final String BREAKS_COLUMN_END_TIME = "end_time";
    public static final String BREAKS_COLUMN_ID = "_id";
    public static final String BREAKS_COLUMN_START_TIME = "start_time";
    public static final String BREAKS_COLUMN_TOTAL_TIME = "total_time";
    /**
     * No create statement here declares this column; the punch list adapter reads it from its
     * punch cursor, so whatever query feeds that cursor must return the breaks total under exactly
     * this name.
     */
    public static final String BREAKS_PUNCHES_COLUMN_TOTAL_TIME = "total_breaks_minutes";

    // Months summary columns
    public static final String MONTHS_COLUMN_ID = "_id";
    public static final String MONTHS_COLUMN_MONTH = "month";
    public static final String MONTHS_COLUMN_TOTAL_MONTH_MINUTES = "total_month_minutes";
    public static final String MONTHS_COLUMN_TOTAL_MONTH_SHIFTS = "total_month_shifts";
    public static final String MONTHS_COLUMN_YEAR = "year";

    // Clock punches columns
    public static final String PUNCHES_COLUMN_ABSENCE_REASON_ID = "absence_reason_id";
    public static final String PUNCHES_COLUMN_BREAK_DURATION = "break_duration";
    public static final String PUNCHES_COLUMN_ID = "_id";
    public static final String PUNCHES_COLUMN_LATITUDE = "latitude";
    public static final String PUNCHES_COLUMN_LONGITUDE = "longitude";
    public static final String PUNCHES_COLUMN_MONTH_SUMMARY_ID = "month_id";
    public static final String PUNCHES_COLUMN_PUNCHING_IN_TIME = "punching_in_time";
    public static final String PUNCHES_COLUMN_PUNCHING_OUT_TIME = "punching_out_time";
    public static final String PUNCHES_COLUMN_REMARK = "remark";
    public static final String PUNCHES_COLUMN_TAG_ID = "tag_id";
    /**
     * The stored column name is exactly this string, so changing the constant would stop it
     * matching the column in existing database files.
     */
    public static final String PUNCHES_COLUMN_TOTAL_SHIFT_MINUTES = "totatl_shift_minutes";

    // Salary configuration columns
    public static final String SALARY_COLUMN_HOUR_RATE = "hour_rate";
    public static final String SALARY_COLUMN_ID = "_id";
    public static final String SALARY_COLUMN_REQUIRED_HOURS = "required_hours";

    // Tag columns
    public static final String TAG_COLUMN_BREAK_DURATION = "break_duration";
    public static final String TAG_COLUMN_BREAK_METHOD = "break_method";
    public static final String TAG_COLUMN_COLOR = "color";
    public static final String TAG_COLUMN_HIDE_FROM_MAIN = "hide_from_main";
    public static final String TAG_COLUMN_HIDE_FROM_SEARCH = "hide_from_search";
    public static final String TAG_COLUMN_ID = "_id";
    public static final String TAG_COLUMN_NAME = "name";

    // NOTE: Don't forget to change the version!
    // Add a matching section to onUpgrade() as well.
    private static final String DATABASE_NAME = "clockpunch.db";
    /**
     * SQLiteOpenHelper compares this number with the one stored in the file and calls onUpgrade
     * when it is higher, so each schema change needs a bump and a matching step in onUpgrade.
     */
    private static final int DATABASE_VERSION = 4;

    /**
     * Punching out time may be NULL, which leaves room for a punch that is still running. A break
     * duration of -1 means the tag's own break duration applies, and absence reason defaults to 0
     * for rows that set no reason.
     */
    private static final String DATABASE_CREATE_CLOCK_PUNCHES =
            "create table " + TABLE_CLOCK_PUNCHES + "("
                    + PUNCHES_COLUMN_ID + " INTEGER primary key autoincrement, "
                    + PUNCHES_COLUMN_MONTH_SUMMARY_ID + " INTEGER not null, "
                    + PUNCHES_COLUMN_PUNCHING_IN_TIME + " INTEGER not null, "
                    + PUNCHES_COLUMN_PUNCHING_OUT_TIME + " INTEGER, "
                    + PUNCHES_COLUMN_TOTAL_SHIFT_MINUTES + " INTEGER, "
                    + PUNCHES_COLUMN_LATITUDE + " TEXT, "
                    + PUNCHES_COLUMN_LONGITUDE + " TEXT, "
                    + PUNCHES_COLUMN_REMARK + " TEXT, "
                    + PUNCHES_COLUMN_TAG_ID + " INTEGER default null, "
                    + PUNCHES_COLUMN_BREAK_DURATION + " INTEGER default -1, "
                    + PUNCHES_COLUMN_ABSENCE_REASON_ID + " INTEGER not null default 0, "
                    + "FOREIGN KEY(" + PUNCHES_COLUMN_MONTH_SUMMARY_ID + ") REFERENCES " + TABLE_MONTHS_SUMMARY + "(" + MONTHS_COLUMN_ID + ")"
                    + ",  FOREIGN KEY(" + PUNCHES_COLUMN_TAG_ID + ") REFERENCES " + TABLE_TAG + "(" + TAG_COLUMN_ID + ")"
                    + ");";

    private static final String DATABASE_CREATE_MONTHS_SUMMARY =
            "create table " + TABLE_MONTHS_SUMMARY + "("
                    + MONTHS_COLUMN_ID + " INTEGER primary key autoincrement, "
                    + MONTHS_COLUMN_MONTH + " INTEGER not null, "
                    + MONTHS_COLUMN_YEAR + " INTEGER not null, "
                    + MONTHS_COLUMN_TOTAL_MONTH_MINUTES + " INTEGER not null default 0, "
                    + MONTHS_COLUMN_TOTAL_MONTH_SHIFTS + " INTEGER not null default 0"
                    + ");";

    private static final String DATABASE_CREATE_SALARY_CONFIGURATION =
            "create table " + TABLE_SALARY_CONFIGURATION + "("
                    + SALARY_COLUMN_ID + " INTEGER primary key autoincrement, "
                    + SALARY_COLUMN_REQUIRED_HOURS + " REAL, "
                    + SALARY_COLUMN_HOUR_RATE + " REAL"
                    + ");";

    /**
     * New tags get the manual break method unless another is stored; name and color must always be
     * set.
     */
    private static final String DATABASE_CREATE_TAG =
            "create table " + TABLE_TAG + "("
                    + TAG_COLUMN_ID + " INTEGER primary key autoincrement, "
                    + TAG_COLUMN_NAME + " TEXT not null, "
                    + TAG_COLUMN_COLOR + " INTEGER not null, "
                    + TAG_COLUMN_HIDE_FROM_MAIN + " INTEGER default 0, "
                    + TAG_COLUMN_HIDE_FROM_SEARCH + " INTEGER default 0, "
                    + TAG_COLUMN_BREAK_DURATION + " INTEGER default 0, "
                    + TAG_COLUMN_BREAK_METHOD + " INTEGER default " + PTUtils.BreakMethod.MANUAL.getValue()
                    + ");";

    /**
     * Each break points at its clock punch, and clock_punch_id may be NULL.
     */
    private static final String DATABASE_CREATE_BREAKS =
            "create table " + TABLE_BREAKS + "("
                    + BREAKS_COLUMN_ID + " INTEGER primary key autoincrement, "
                    + BREAKS_COLUMN_CLOCK_PUNCH_ID + " INTEGER default null, "
                    + BREAKS_COLUMN_START_TIME + " INTEGER not null, "
                    + BREAKS_COLUMN_END_TIME + " INTEGER, "
                    + BREAKS_COLUMN_TOTAL_TIME + " INTEGER default 0, "
                    + " FOREIGN KEY(" + BREAKS_COLUMN_CLOCK_PUNCH_ID + ") REFERENCES " + TABLE_CLOCK_PUNCHES + "(" + PUNCHES_COLUMN_ID + ")"
                    + ");";

    /**
     * Lets breaks be looked up by their punch without scanning the whole breaks table.
     */
    private static final String DATABASE_CREATE_BREAKS_INDEX = "create index idx_breaks_cp_id ON " + TABLE_BREAKS
            + "(" + BREAKS_COLUMN_CLOCK_PUNCH_ID + ");";

    // Upgrade statements
    private static final String DATABASE_ADD_TAG_TO_CLOCK_PUNCHES = "ALTER TABLE " + TABLE_CLOCK_PUNCHES + " ADD COLUMN " + PUNCHES_COLUMN_TAG_ID + " INTEGER default null";
    private static final String DATABASE_ADD_HIDE_FROM_MAIN_TO_TAG = "ALTER TABLE " + TABLE_TAG + " ADD COLUMN " + TAG_COLUMN_HIDE_FROM_MAIN + " INTEGER default 0";
    private static final String DATABASE_ADD_HIDE_FROM_SEARCH_TO_TAG = "ALTER TABLE " + TABLE_TAG + " ADD COLUMN " + TAG_COLUMN_HIDE_FROM_SEARCH + " INTEGER default 0";
    /**
     * SQLite only accepts a NOT NULL column in ALTER TABLE ADD COLUMN when it has a non-null
     * default, so the default 0 is required here and also fills in existing rows.
     */
    private static final String DATABASE_ADD_ABSENCE_REASON_TO_CLOCK_PUNCHES = "ALTER TABLE " + TABLE_CLOCK_PUNCHES + " ADD COLUMN " + PUNCHES_COLUMN_ABSENCE_REASON_ID + " INTEGER not null default 0";
    private static final String DATABASE_ADD_BREAK_DURATION_TO_TAG = "ALTER TABLE " + TABLE_TAG + " ADD COLUMN " + TAG_COLUMN_BREAK_DURATION + " INTEGER default 0";
    private static final String DATABASE_ADD_BREAK_DURATION_TO_CLOCK_PUNCHES = "ALTER TABLE " + TABLE_CLOCK_PUNCHES + " ADD COLUMN " + PUNCHES_COLUMN_BREAK_DURATION + " INTEGER default -1";
    private static final String DATABASE_ADD_BREAK_METHOD_TO_TAG = "ALTER TABLE " + TABLE_TAG + " ADD COLUMN " + TAG_COLUMN_BREAK_METHOD + " INTEGER default "
            + PTUtils.BreakMethod.MANUAL.getValue();

    /**
     * Passes the fixed file name and version; SQLiteOpenHelper opens the file, and runs onCreate
     * or onUpgrade, on the first request for a database.
     */
    public SQLiteDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // The punches table is created before the months and tag tables it refers to; SQLite
        // accepts this because foreign keys are only checked when rows change. The initial tag is
        // inserted only after the tag table exists, and the index only after the breaks table
        // exists.
        database.execSQL(DATABASE_CREATE_CLOCK_PUNCHES);
        // Note: When you add new tables update onCreate method and add a new section in onUpgrade method

        // Months Summary
        database.execSQL(DATABASE_CREATE_MONTHS_SUMMARY);

        // Salary configuration
        database.execSQL(DATABASE_CREATE_SALARY_CONFIGURATION);

        // Tag
        database.execSQL(DATABASE_CREATE_TAG);

        // Punching breaks.
        database.execSQL(DATABASE_CREATE_BREAKS);

        // Create default tag.
        TagDataSource.createAndSaveInitialTag(database);

        // Indexes
        database.execSQL(DATABASE_CREATE_BREAKS_INDEX);
    }

    /**
     * Steps are cumulative checks on the old version, not a switch. For example, from version 1
     * the tag table is created with every current column, tag_id is added to punches, the version
     * 2 step is skipped, and the version 4 step adds the absence reason, the punch break duration
     * and the breaks table but not the tag columns. From version 3 only the last step runs.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // WARNING: Don't forget to bump the database version!
        Log.w(SQLiteDBHelper.class.getName(), " Upgrading database from version " + oldVersion + " to " + newVersion
                + ", which will destroy all old data");
        // Every step after the old version is applied, in order.

        if (oldVersion < 2) {
            // Tag
            db.execSQL(DATABASE_CREATE_TAG);

            // Clock punches
            db.execSQL(DATABASE_ADD_TAG_TO_CLOCK_PUNCHES);

            // Create the initial tag and assign it to all existing punches.
            ClockPunchDataSource.updateInitialTagForAllCPunches(db, TagDataSource.createAndSaveInitialTag(db));
        }

        // A tag table created above already has every current column.
        if (oldVersion == 2) {
            // Only a version 2 file gets these columns here; a version 1 file already got them
            // from the tag create statement above, and adding a column that exists makes ALTER
            // TABLE fail.
            db.execSQL(DATABASE_ADD_HIDE_FROM_MAIN_TO_TAG);
            db.execSQL(DATABASE_ADD_HIDE_FROM_SEARCH_TO_TAG);
        }

        // The tag columns are guarded by oldVersion >= 2 because a version 1 file already has them
        // from the fresh tag table created in the first step.
        if (oldVersion < 4) {
            // Absence reason of the punch.
            db.execSQL(DATABASE_ADD_ABSENCE_REASON_TO_CLOCK_PUNCHES);
            // Break duration for each tag.
            if (oldVersion >= 2) db.execSQL(DATABASE_ADD_BREAK_DURATION_TO_TAG);
            // Break duration of the punch; -1 means the tag's break duration is used.
            db.execSQL(DATABASE_ADD_BREAK_DURATION_TO_CLOCK_PUNCHES);
            // Break method for the Tag.
            if (oldVersion >= 2) db.execSQL(DATABASE_ADD_BREAK_METHOD_TO_TAG);
            // Break table.
            db.execSQL(DATABASE_CREATE_BREAKS);

        }
    }
    /**
     * Returns null instead of 0 when the column holds SQL NULL, so callers can tell an unset value
     * from a stored 0.
     */
    public static Integer readInt(Cursor cursor, int columnIndex) {
        if (!cursor.isNull(columnIndex)) {
            return Integer.valueOf(cursor.getInt(columnIndex));
        } else {
            return null;
        }
    }
    /**
     * A NULL column gives null, not 0; for example, a punch whose tag_id is NULL reads as null,
     * and the punch list adapter then hides the tag section.
     */
    public static Long readLong(Cursor cursor, int columnIndex) {
        if (!cursor.isNull(columnIndex)) {
            return Long.valueOf(cursor.getLong(columnIndex));
        } else {
            return null;
        }
    }
}
