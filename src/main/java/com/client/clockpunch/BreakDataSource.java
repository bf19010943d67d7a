/*
 * Maps rows of the SQLite "breaks" table to Break objects and back, through static methods that
 * each fetch the shared database from PTApplication.getDB(). Writes go through insert, update or
 * delete. The insert paths and the end-of-break path then re-read the row by _id and convert it
 * with cursorToBreak, so callers get the stored values, including the new id. Queries by clock
 * punch id return breaks in ascending start_time order, and getLastPartialBreak finds the newest
 * break that still has no end_time. No state is kept between calls apart from the column list.
 */
package com.client.clockpunch;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * In this class we are getting the records from the SQLite database as objects and vice versa.
 *
 */

public class BreakDataSource {
    /**
     * Column list passed to every db.query in this class. cursorToBreak reads columns by name, so
     * their order here does not matter, but each column it reads must be in the list.
     */
    public static String[] mAllColumns = { "_id", "clock_punch_id", "start_time", "end_time", "total_time" };

    /**
    * insert a new break with its start time
    */
    public static Break saveBreakStart(long startTime, long clockPunchId) {

        SQLiteDatabase db = PTApplication.getDB();

        ContentValues values = new ContentValues();
        long breakId;
        // Only the start time and clock punch id are written here; saveBreakEnd sets end_time and
        // total_time later.
        values.put("start_time", startTime);
        values.put("clock_punch_id", clockPunchId);
        breakId = db.insert("breaks", null, values);
        // fetch the new break row from DB with id 'breakId' as Break
        // object
        Cursor cursor = db.query("breaks", mAllColumns,
                "_id = " + breakId, null, null, null, null);

        // The query matches the primary key, so the cursor holds at most one row, and it must be
        // moved onto that row before cursorToBreak reads it.
        cursor.moveToFirst();
        Break newBreak = cursorToBreak(cursor);
        cursor.close();
        return newBreak;
    }

    /**
     * update break end time and total time
     */
    public static Break saveBreakEnd(Break breakToSave, long endTime) {

        SQLiteDatabase db = PTApplication.getDB();
        long endTimeWithZeroSeconds;
        long totalTimeMinutes;

        if (breakToSave != null) {
            // Both ends are cut to whole minutes before the total is computed, so a break from
            // 12:00:40 to 12:30:10 is stored as 12:00:00 to 12:30:00. The rounded start is written
            // back too, replacing the stored start.
            long breakStartWithZeroSeconds = ClockTimeUtils.zeroSecondsAndMillis(breakToSave.getStartTime());
            endTimeWithZeroSeconds = ClockTimeUtils.zeroSecondsAndMillis(endTime);
            totalTimeMinutes = ClockTimeUtils.calculateTotalWorkMinutes(breakStartWithZeroSeconds, endTimeWithZeroSeconds,false);

            ContentValues values = new ContentValues();
            values.put("start_time", breakStartWithZeroSeconds);
            values.put("end_time", endTimeWithZeroSeconds);
            values.put("total_time", totalTimeMinutes);

            int result = db.update("breaks", values, "_id = "
                    + breakToSave.getId(), null);

            // Only when exactly one row changed is the object replaced by a fresh read. Otherwise
            // the caller gets back its own object, which still holds the old end and total, and a
            // null argument comes back as null.
            if (result == 1) {
                // fetch the updated break row from DB with id 'breakId' as Break
                // object
                Cursor cursor = db.query("breaks", mAllColumns, "_id"
                        + " = " + breakToSave.getId(), null, null, null, null);

                cursor.moveToFirst();
                breakToSave = cursorToBreak(cursor);
                cursor.close();
            }
        }
        return breakToSave;
    }

    /**
     * insert new break to break table
     * return the updated break object with id
     */
    public static Break saveNewBreak(Break breakToSave) {

        SQLiteDatabase db = PTApplication.getDB();
        long breakId;

        ContentValues values = new ContentValues();
        // Unlike saveBreakStart, all four values come from the given object, so a finished break
        // can be stored in one insert. The object's id is not written and the database assigns a
        // new one.
        values.put("clock_punch_id", breakToSave.getClockPunchId());
        values.put("start_time", breakToSave.getStartTime());
        values.put("end_time", breakToSave.getEndTime());
        values.put("total_time", breakToSave.getTotalTimeMinutes());
        breakId = db.insert("breaks", null, values);
        // fetch the new break row from DB with id 'breakId' as Break
        // object
        Cursor cursor = db.query("breaks", mAllColumns,
                "_id = " + breakId, null, null, null, null);

        cursor.moveToFirst();
        Break newBreak = cursorToBreak(cursor);
        cursor.close();
        return newBreak;
        }

    /**
     * update break in break table
     */
    public static Break updateBreak(Break breakToSave) {
        SQLiteDatabase db = PTApplication.getDB();


        ContentValues values = new ContentValues();
        // clock_punch_id is not written, so an update cannot move a break to another clock punch.
        values.put("start_time", breakToSave.getStartTime());
        values.put("end_time", breakToSave.getEndTime());
        values.put("total_time", breakToSave.getTotalTimeMinutes());

        try{
            int result = db.update("breaks", values, "_id = "
                    + breakToSave.getId(), null);
            // Returns the same object on success, and null both when no single row matched and
            // when the update threw, so callers cannot tell those two apart.
            if (result == 1) {
                return breakToSave;
            }
        } catch (Exception e){
            return null;
        }

        return null;
    }

    public static boolean deleteBreaksByIds(List<Long> breaksIds){
        SQLiteDatabase db = PTApplication.getDB();
        int numberOfIdsToDelete = breaksIds.size();
        // strIds holds the bound arguments and where collects one placeholder per id, so ids [4,
        // 9] become "_id IN (?,?)" with arguments "4" and "9".
        String[] strIds = new String[numberOfIdsToDelete];

        //prepare where condition
        StringBuilder where = new StringBuilder();
        where.append('(');
        boolean isFirst = true;
        try{
            int index = 0;
            for (Long id : breaksIds){
                strIds[index ] = String.valueOf(id);

                if (isFirst){
                    where.append('?');
                    isFirst = false;
                }
                else{
                    where.append(",?");
                }
                index++;
            }
            where.append(')');

            int result = db.delete("breaks", "_id IN " + where.toString(), strIds);

            // Success means the deleted count equals the list size. With duplicates such as [4, 4]
            // one row is deleted but 1 != 2, so false is returned even though the row is gone. Any
            // exception from the delete also gives false.
            return result == numberOfIdsToDelete;
        }
        catch (Exception e){
            return false;
        }

    }

    /**
     * Delete all breaks with clock punch id
     * @param clockPunchId
     * @return return true if deleted successfully
     */
    public static boolean deleteBreaksByClockPunchId(long clockPunchId){
        SQLiteDatabase db = PTApplication.getDB();
        // Counting first lets the method report true when there is nothing to delete, and
        // otherwise check that every counted row was removed.
        int numberOfBreaksToDelete = getNumberOfBreaksByClockPunchId(clockPunchId);

        if (numberOfBreaksToDelete == 0){
            return true;
        }

        int result = db.delete("breaks", "clock_punch_id = " + clockPunchId, null);

        return result == numberOfBreaksToDelete;
    }

    public static int getNumberOfBreaksByClockPunchId(long clockPunchId){
        SQLiteDatabase db = PTApplication.getDB();
        // Every matching row is selected only to read the cursor's row count.
        String query = "SELECT  * FROM breaks WHERE clock_punch_id = " + clockPunchId;
        Cursor cursor = db.rawQuery(query, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * fetch last break from breaks table whose end_time is null (an on-going break)
     */
    public static Break getLastPartialBreak() {
        SQLiteDatabase db = PTApplication.getDB();

        // Concatenating null yields the text "null", so the clause reads "end_time is null".
        // Sorting by start_time descending with limit 1 picks the latest open break.
        String query = "SELECT * from breaks where end_time is " + null + " order by start_time DESC limit 1";

        Cursor cursor = db.rawQuery(query, null);
        cursor.moveToFirst();
        Break lastBreak;
        // On an empty result, moveToFirst leaves the cursor after the last row, which is how "no
        // open break" is detected.
        if (!cursor.isAfterLast()) {
            lastBreak = cursorToBreak(cursor);
        } else {
            // no break record was found in breaks table
            lastBreak = null;
        }
        cursor.close();
        return lastBreak;
    }


    /**
     * get all breaks that are related to clock punch by clock punch id
     * @param clockPunchId
     */
    public static List<Break> getBreaksByClockPunchId(long clockPunchId) {
        SQLiteDatabase db = PTApplication.getDB();
        List<Break> breaksList = new ArrayList<>();
        String where = "clock_punch_id = " + clockPunchId;
        // The last argument orders rows by start_time ascending.
        Cursor cursor = db.query("breaks", mAllColumns,where, null,null,  null, "start_time");

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Break breakToReturn = cursorToBreak(cursor);
            breaksList.add(breakToReturn);
            cursor.moveToNext();
        }

        cursor.close();
        return breaksList;
    }


    public static LinkedHashMap<Long, Break> getBreaksByClockPunchIdAsHashMap(long clockPunchId) {
        SQLiteDatabase db = PTApplication.getDB();
        // A LinkedHashMap keeps the query's start_time order while allowing lookup by break id.
        LinkedHashMap<Long, Break> breaksHM = new LinkedHashMap<>();
        String where = "clock_punch_id = " + clockPunchId;
        Cursor cursor = db.query("breaks", mAllColumns,where, null,null,  null, "start_time");

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Break breakToReturn = cursorToBreak(cursor);
            breaksHM.put(breakToReturn.getId(), breakToReturn);
            cursor.moveToNext();
        }

        cursor.close();
        return breaksHM;
    }


    /**
     * cursor to Break
     * @param cursor
     */
    public static Break cursorToBreak(Cursor cursor) {
        // Reads the row the cursor currently points at, so the caller must have moved it onto a
        // valid row. getColumnIndexOrThrow throws if a named column is missing from the result.
        Break newBreak = new Break();
            newBreak.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
            newBreak.setClockPunchId(cursor.getLong(cursor.getColumnIndexOrThrow("clock_punch_id")));
            newBreak.setStartTime(cursor.getLong(cursor.getColumnIndexOrThrow("start_time")));
            newBreak.setEndTime(SQLiteDBHelper.readLong(cursor, cursor.getColumnIndexOrThrow("end_time")));
            // total_time can be null for an open break, so it is read the same way.
            newBreak.setTotalTimeMinutes(SQLiteDBHelper.readLong(cursor, cursor.getColumnIndexOrThrow("total_time")));
        return newBreak;
    }


}
