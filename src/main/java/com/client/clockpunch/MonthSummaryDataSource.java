/*
 * Static data access for the months_summary table, whose rows hold a month, a year and running
 * totals of minutes and shifts, through the shared database from PTApplication. Rows become
 * MonthSummary objects via cursorToMonthSummary. getSuitableMonthSummaryId looks up the row for a
 * month and year, inserting one when none exists. addToTotalMonthMinutesAndShifts increments the
 * totals with a single UPDATE and then rereads the row. WHERE clauses are built by concatenating
 * the numeric arguments.
 */
package com.client.clockpunch;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MonthSummaryDataSource {

    /**
     * cursorToMonthSummary looks columns up by name, so their order here is free, but every name
     * it reads must be listed.
     */
    public static String[] mAllColumns = {"_id", "month", "year", "total_month_minutes", "total_month_shifts"};

    public static MonthSummary saveMonthSummary(MonthSummary newMonthSummary) {
        MonthSummary monthSummary = null;
        SQLiteDatabase db = PTApplication.getDB();
        ContentValues values = new ContentValues();
        values.put("month", newMonthSummary.getMonth());
        values.put("year", newMonthSummary.getYear());
        values.put(
                "total_month_minutes",
                newMonthSummary.getTotalMonthMinutes());
        values.put(
                "total_month_shifts",
                newMonthSummary.getTotalMonthShifts());
        // insert returns the new row id, or -1 on failure. The row is then queried back so the
        // returned object carries the database-assigned _id and the values as stored.
        long insertedId = db.insert(
                "months_summary", null,
                values);

        Cursor cursor = db.query("months_summary",
                mAllColumns, "_id = " + insertedId, null,
                null, null, null);
        cursor.moveToFirst();
        monthSummary = cursorToMonthSummary(cursor);
        cursor.close();
        return monthSummary;
    }

    public static void deleteMonthSummary(MonthSummary monthSummary) {
        SQLiteDatabase db = PTApplication.getDB();
        long id = monthSummary.getId();
        // Prints the id to standard output, then deletes by _id alone; the object's other fields
        // are ignored.
        System.out.println("Month Summary deleted with id: " + id);
        db.delete("months_summary",
                "_id = " + id,
                null);
    }

    public static List<MonthSummary> getAllMonthSummaries() {
        SQLiteDatabase db = PTApplication.getDB();
        List<MonthSummary> monthsSumamries = new ArrayList<>();

        // Rows come back sorted by ascending _id.
        Cursor cursor = db.query("months_summary",
                mAllColumns, null, null, null, null,
                "_id");

        cursor.moveToFirst();
        // On an empty table moveToFirst fails, isAfterLast is already true, and an empty list is
        // returned.
        while (!cursor.isAfterLast()) {
            MonthSummary monthSummary = cursorToMonthSummary(cursor);
            monthsSumamries.add(monthSummary);
            cursor.moveToNext();
        }
        cursor.close();
        return monthsSumamries;
    }

    public static MonthSummary getMonthSummaryById(long mothSummaryId) {
        SQLiteDatabase db = PTApplication.getDB();
        MonthSummary monthSummary = null;
        Cursor cursor = db.query("months_summary", mAllColumns,
                "_id = " + mothSummaryId, null, null, null, null);
        cursor.moveToFirst();
        // Returns null when no row has that id.
        if (!cursor.isAfterLast()) {
            monthSummary = cursorToMonthSummary(cursor);
        }
        cursor.close();
        return monthSummary;
    }

    public static long getMonthSummaryId(int month, int year) {
        Cursor cursor = PTApplication.getDB().query("months_summary", new String[]{"_id"},
                "month = " + month + " and " + "year = " + year, null, null, null, null);
        // -1 is the "not found" result, and getSuitableMonthSummaryId relies on it to decide
        // whether to insert.
        long monthSummaryId = -1;
        cursor.moveToFirst();
        // If several rows match the month and year, the first row the cursor returns is used.
        if (!cursor.isAfterLast()) {
            monthSummaryId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        }
        cursor.close();
        return monthSummaryId;
    }

    public static MonthSummary getMonthSummaryByDate(int month, int year) {
        Cursor cursor = PTApplication.getDB().query("months_summary", mAllColumns,
                "month = " + month + " and " + "year = " + year, null, null, null, null);
        MonthSummary monthSummary = null;
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            monthSummary = cursorToMonthSummary(cursor);
        }
        cursor.close();
        return monthSummary;
    }

    private static MonthSummary cursorToMonthSummary(Cursor cursor) {
        MonthSummary monthSummary = new MonthSummary();
        monthSummary.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
        monthSummary.setMonth(cursor.getInt(cursor.getColumnIndexOrThrow("month")));
        monthSummary.setYear(cursor.getInt(cursor.getColumnIndexOrThrow("year")));
        monthSummary.setTotalMonthMinutes(cursor.getLong(cursor.getColumnIndexOrThrow("total_month_minutes")));
        monthSummary.setTotalMonthShifts(cursor.getLong(cursor.getColumnIndexOrThrow("total_month_shifts")));
        return monthSummary;
    }

    public static long getSuitableMonthSummaryId(int month, int year) {
        long monthSummaryId = getMonthSummaryId(month, year);
        // For example, if no row exists for month 3 of a given year, a row with that month and
        // year is inserted and its new _id, say 7, is returned. Later calls find that row and
        // return 7 without inserting.
        if (monthSummaryId == -1) {
            MonthSummary monthSummary = new MonthSummary();
            monthSummary.setMonth(month);
            monthSummary.setYear(year);
            monthSummary = saveMonthSummary(monthSummary);
            monthSummaryId = monthSummary.getId();
        }
        return monthSummaryId;
    }

    public static long getSuitableMonthSummaryId(long cpDateTimeLong) {
        Calendar cpDateTimeCal = ClockTimeUtils.convertMillisToCalendar(cpDateTimeLong);
        // Calendar.MONTH is zero-based, so 1 is added. A March timestamp gives MONTH 2, which is
        // stored and looked up as month 3.
        int month = cpDateTimeCal.get(Calendar.MONTH) + 1;
        int year = cpDateTimeCal.get(Calendar.YEAR);
        return getSuitableMonthSummaryId(month, year);
    }

    public static MonthSummary addToTotalMonthMinutesAndShifts(long msMonthSummaryId,
                                                               long msTotalCPsTimeInMinutes,
                                                               int totalMonthShifts) {
        // The additions happen inside SQL, so they build on the currently stored totals and
        // negative arguments subtract. For example, 480 minutes and 2 shifts plus 90 and 1 become
        // 570 and 3. If no row has the id, nothing changes and the reread returns null.
        PTApplication.getDB().execSQL(
                "UPDATE months_summary SET " +
                        "total_month_minutes = total_month_minutes + " + msTotalCPsTimeInMinutes +
                        ",total_month_shifts = total_month_shifts" +
                        " + " + totalMonthShifts + " WHERE _id = " + msMonthSummaryId);
        return getMonthSummaryById(msMonthSummaryId);
    }

}
