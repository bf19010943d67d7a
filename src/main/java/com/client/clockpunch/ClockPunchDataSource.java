/*
 * Static data-access helpers for the clock_punches table. All of them except
 * updateInitialTagForAllCPunches get the shared database from PTApplication.getDB(). A shift
 * begins with savePunchingIn, which inserts a row with no punching_out_time. It ends with
 * savePunchingOut, which finds the newest such open row, fills in the out time and the shift
 * minutes, and adds those minutes to the month totals through MonthSummaryDataSource. The insert
 * methods and savePunchingOut read the row back by _id through cursorToClockPunch, so the returned
 * object holds the stored values. The AsCursor queries return an open cursor already on its first
 * row, or null, and the caller must close it.
 */
package com.client.clockpunch;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ClockPunchDataSource {

	/**
	 * Projection passed to every db.query here. cursorToClockPunch looks these names up with
	 * getColumnIndexOrThrow, so a cursor that lacks one of them makes it throw. The spelling
	 * totatl_shift_minutes is used as written in every read and write in this class.
	 */
	public static String[] mAllColumns = { "_id",
			"latitude", "longitude",
			"month_id", "punching_in_time",
			"punching_out_time",
			"totatl_shift_minutes", "remark",
			"tag_id", "absence_reason_id",
			"break_duration" };

	/**
	 * Writes every field of cp except its id and coordinates are included, so only _id is left to
	 * the database. It then queries by the rowid that insert returned, so the result carries the
	 * generated _id. getAbsenceReason() must not be null, because its getValue() is called.
	 */
	public static ClockPunch saveNewClockPunch(ClockPunch cp) {
		SQLiteDatabase db = PTApplication.getDB();
		ContentValues values = new ContentValues();
		values.put("month_id", cp.getMonthSummaryId());
		values.put("punching_in_time", cp.getPunchingInTime());
		values.put("punching_out_time", cp.getPunchingOutTime());
		values.put("totatl_shift_minutes", cp.getTotalDayMinutes());
		values.put("latitude", cp.getLatitude());
		values.put("longitude", cp.getLongitude());
		values.put("remark", cp.getRemark());
		values.put("tag_id", cp.getTagId());
		values.put("absence_reason_id", cp.getAbsenceReason().getValue());
		values.put("break_duration", cp.getBreakDuration());
		
		long insertId = db.insert("clock_punches", null, values);
		Cursor cursor = db.query("clock_punches", mAllColumns,
				"_id = " + insertId, null, null, null, null);
		cursor.moveToFirst();
		ClockPunch newClockPunch = cursorToClockPunch(cursor);
		cursor.close();
		return newClockPunch;
	}
	
	/**
	 * Stores only the in time, month, optional tag and coordinates. punching_out_time stays unset,
	 * and that unset value is exactly what getLastPartialClockPunch searches for when the shift is
	 * later closed.
	 */
	public static ClockPunch savePunchingIn(long punchingInTime, long monthSummaryId, Tag tag, String latitude, String longitude) {
		SQLiteDatabase db = PTApplication.getDB();
		ContentValues values = new ContentValues();
		values.put("punching_in_time", punchingInTime);
		values.put("month_id", monthSummaryId);
		// A null tag leaves tag_id out of the insert, so the column takes whatever the table gives
		// it by default.
		if(tag != null) {
			values.put("tag_id", tag.getId());
		}
		values.put("latitude", latitude);
		values.put("longitude", longitude);
		
		long insertId = db.insert("clock_punches", null, values);
		Cursor cursor = db.query("clock_punches", mAllColumns,
				"_id = " + insertId, null, null, null, null);
		cursor.moveToFirst();
		ClockPunch newClockPunch = cursorToClockPunch(cursor);
		cursor.close();
		return newClockPunch;
	}

	/**
	 * Uses the caller's db and has no where clause, so every row in clock_punches gets this tag.
	 * It returns true only if at least one row changed, so an empty table gives false.
	 */
	public static boolean updateInitialTagForAllCPunches(SQLiteDatabase db,
			Tag tag) {
		ContentValues values = new ContentValues();
		values.put("tag_id", tag.getId());

		int affected = db.update("clock_punches", values, null, null);
		if (affected > 0) {
			Log.d("CLOCK PUNCH", "INIT TAG!! SUCCESS!!!");
			return true;
		}
		return false;
	}

	/**
	 * Counts the rows first, and zero returns true with no update. Otherwise success means the
	 * update changed exactly that many rows. For example, 5 counted and 5 updated gives true,
	 * while 4 updated gives false.
	 */
	public static boolean setNoTagForClockPunchesByTagId(long tagId) {
		boolean ok = false;
		SQLiteDatabase db = PTApplication.getDB();
		ContentValues values = new ContentValues();
		values.put("tag_id", PTUtils.NO_TAG_ID);

		int affected = 0;

		int numberOfPunchesToChange = getNumberOfClockPunchesByTagId(tagId);

		if (numberOfPunchesToChange == 0) {
			return true;
		}

		affected = db.update("clock_punches", values,
				"tag_id = " + tagId, null);

		if (affected == numberOfPunchesToChange) {
			ok = true;
		}

		return ok;
	}

	/**
	 * Returns null when no open punch exists. If the update does not touch exactly one row, the
	 * open punch is returned as it was read and the month totals stay as they were. The truncated
	 * in time is written back too, so the stored in and out times share the same precision.
	 */
	public static ClockPunch savePunchingOut(long punchingOutTime, Tag tag,
			String remark) {
		SQLiteDatabase db = PTApplication.getDB();
		ClockPunch cp = getLastPartialClockPunch();
		if(cp == null) {
			return cp;
		}
		
		long punchingIn = cp.getPunchingInTime();
		
		punchingOutTime = ClockTimeUtils.zeroSecondsAndMillis(punchingOutTime);
		punchingIn = ClockTimeUtils.zeroSecondsAndMillis(punchingIn);
		
		// The minutes come from the truncated pair, so the stored total agrees with the stored
		// times.
		long totalShiftMinutes = ClockTimeUtils.calculateTotalWorkMinutes(punchingIn, punchingOutTime, false);
		
		ContentValues values = new ContentValues();
		values.put("punching_in_time", punchingIn);
		values.put("punching_out_time", punchingOutTime);
		values.put("totatl_shift_minutes", totalShiftMinutes);
		values.put("remark", remark);
		if(tag != null) {
			values.put("tag_id", tag.getId());
		}
		
		int cPunchesUpdated = db.update("clock_punches", values, "_id = " + cp.getId(), null);
		if(cPunchesUpdated == 1) {
			Cursor cursor = db.query("clock_punches",
                    mAllColumns, "_id = " + cp.getId(), null,
                    null, null, null);
			cursor.moveToFirst();
			cp = cursorToClockPunch(cursor);
			cursor.close();
			
			// add shift duration to month total
			long monthId = cp.getMonthSummaryId();
			// This runs only after the row update succeeded, adding the shift's minutes and a
			// count of one shift. That keeps month totals from counting a punch that was not
			// closed.
			MonthSummaryDataSource.addToTotalMonthMinutesAndShifts(monthId, totalShiftMinutes, 1);
		}
		
		return cp;
	}

	/**
	 * Returns true when at least one row with cp's id was removed.
	 */
	public static boolean deleteClockPunch(ClockPunch cp) {
		SQLiteDatabase db = PTApplication.getDB();
		return (db.delete("clock_punches", "_id = "
				+ cp.getId(), null) != 0);
	}

	/**
	 * Uses the same count-then-compare check as setNoTagForClockPunchesByTagId: true when nothing
	 * matched or when every counted row was deleted.
	 */
	public static boolean deleteClockPunchesByTagId(long tagId) {
		boolean ok = false;
		SQLiteDatabase db = PTApplication.getDB();
		int affected = 0;
		int numberOfPunchesToDelete = getNumberOfClockPunchesByTagId(tagId);
		
		// just return true if no punches to delete
		if(numberOfPunchesToDelete == 0) {
		    return true;
		}
		
		affected = db.delete("clock_punches", "tag_id = " + tagId, null);
		if(affected == numberOfPunchesToDelete) {
			ok = true;
		}
		
		return ok;
	}

	/**
	 * Orders by punching_in_time rather than _id, so this returns the punch with the latest in
	 * time. It returns null when the table is empty.
	 */
	public static ClockPunch getLastInsertedClockPunch() {
		SQLiteDatabase db = PTApplication.getDB();
		Cursor cursor = db
				.rawQuery("SELECT * from "
						+ "clock_punches"
						+ " order by "
						+ "punching_in_time"
						+ " DESC limit 1",
						null);
		cursor.moveToFirst();
		ClockPunch cp = null;
		if (!cursor.isAfterLast()) {
			cp = cursorToClockPunch(cursor);
		}
		cursor.close();
		return cp;
	}

	/**
	 * Concatenating the Java null gives the text "null", so the query reads "where
	 * punching_out_time is null". Only open punches match, and the one with the latest in time
	 * wins.
	 */
	public static ClockPunch getLastPartialClockPunch() {
		SQLiteDatabase db = PTApplication.getDB();
		Cursor cursor = db
				.rawQuery("SELECT * from "
						+ "clock_punches"
						+ " where "
						+ "punching_out_time"
						+ " is "
						+ null
						+ " order by "
						+ "punching_in_time"
						+ " DESC limit 1",
						null);
		cursor.moveToFirst();
		ClockPunch cp = null;
		if (!cursor.isAfterLast()) {
			cp = cursorToClockPunch(cursor);
		}
		cursor.close();
		return cp;
	}

	/**
	 * Latitude and longitude are not written back. It returns the same cp object when exactly one
	 * row changed, and null when no row has cp's id or the update threw.
	 */
	public static ClockPunch updateClockPunch(ClockPunch cp) {
		SQLiteDatabase db = PTApplication.getDB();
		
		ContentValues values = new ContentValues();
		values.put("month_id", cp.getMonthSummaryId());
		values.put("punching_in_time", cp.getPunchingInTime());
		values.put("punching_out_time", cp.getPunchingOutTime());
		values.put("totatl_shift_minutes", cp.getTotalDayMinutes());
		values.put("remark", cp.getRemark());
		values.put("tag_id", cp.getTagId());
		values.put("absence_reason_id", cp.getAbsenceReason().getValue());
		values.put("break_duration", cp.getBreakDuration());

		try {
			int cPunchesUpdated = db.update("clock_punches", values,
					"_id = " + cp.getId(), null);
			if (cPunchesUpdated == 1) {
				return cp;
			}
		} catch (Exception e) {
		}

		return null;
	}
	
	/**
	 * Import duplicate test: a match needs the same tag_id and equal in and out times once the
	 * last four digits are dropped on both sides. For example, 1700000012345 and 1700000019999
	 * both become 170000001 and count as equal. A candidate with no out time is never reported as
	 * existing.
	 */
	public static boolean checkIfClockPunchExists(ClockPunch cPunch) {
		SQLiteDatabase db = PTApplication.getDB();
		
		if (cPunch.getPunchingOutTime() == null) {
			return false;
		}
		
		String punchingIn = String.valueOf(cPunch.getPunchingInTime());
		String punchingOut = String.valueOf(cPunch.getPunchingOutTime());
		// The same four-digit trim as the SQL SUBSTR, so both sides are compared at the same
		// precision.
		punchingIn = punchingIn
				.substring(0, punchingIn.length() - 4);
		punchingOut = punchingOut
				.substring(0, punchingOut.length() - 4);
		Cursor cursor = db
				.rawQuery(
						"SELECT SUBSTR(punching_in_time, 1, LENGTH(punching_in_time) - 4) AS "
								+ "trimmed_in_time, SUBSTR(punching_out_time, 1, LENGTH(punching_out_time) - 4) AS trimmed_out_time"
								+ " FROM "
								+ "clock_punches"
								+ " WHERE "
								+ "tag_id"
								+ "=? and CAST(trimmed_in_time AS INTEGER)=? and CAST(trimmed_out_time AS INTEGER)=?",
						new String[] {
								String.valueOf(cPunch.getTagId()), punchingIn, punchingOut });
		cursor.moveToFirst();
		boolean cpExists = false;
		if (!cursor.isAfterLast()) {
			cpExists = true;
		}
		cursor.close();
		return cpExists;
	}

	/**
	 * Counts by loading every matching row and taking getCount. The tagId is concatenated into the
	 * SQL, unlike the bound arguments used further down.
	 */
	public static int getNumberOfClockPunchesByTagId(long tagId) {
		int numberOfCPunchesByTag = 0;
		SQLiteDatabase db = PTApplication.getDB();
		String countQuery = "SELECT  * FROM " + "clock_punches" + " WHERE " 
				+ "tag_id" + " = " + tagId;
		Cursor cursor = db.rawQuery(countQuery, null);
		numberOfCPunchesByTag = cursor.getCount();
		cursor.close();
		return numberOfCPunchesByTag;
	}
	
	/**
	 * Returns null when no row has that id.
	 */
	public static ClockPunch getClockPunchById(long clockPunchId) {
		SQLiteDatabase db = PTApplication.getDB();
		ClockPunch cp = null;
		
		Cursor cursor = db.query("clock_punches", mAllColumns, "_id" 
				+ " = " + clockPunchId, null, null, null, null);
		cursor.moveToFirst();

		if (!cursor.isAfterLast()) {
			cp = cursorToClockPunch(cursor);
		}
		cursor.close();
		return cp;
	}

	/**
	 * Rows come back ordered by punching_in_time ascending.
	 */
	public static List<ClockPunch> getAllClockPunches() {
		SQLiteDatabase db = PTApplication.getDB();

		List<ClockPunch> clockPunches = new ArrayList<ClockPunch>();

		Cursor cursor = db.query("clock_punches", mAllColumns, null,
				null, null, null, "punching_in_time");

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			ClockPunch cp = cursorToClockPunch(cursor);
			clockPunches.add(cp);
			cursor.moveToNext();
		}
		cursor.close();
		return clockPunches;
	}

	/**
	 * Both date bounds are inclusive and compared against punching_in_time only. A null tagId
	 * means all tags.
	 */
	public static List<ClockPunch> getClockPunchesByDates(long fromDate,
			long toDate, Long tagId) {
		SQLiteDatabase db = PTApplication.getDB();

		List<ClockPunch> clockPunches = new ArrayList<ClockPunch>();
		String selection = "punching_in_time" + " >= "
				+ fromDate + " and " + "punching_in_time"
				+ " <= " + toDate;
		if (tagId != null) {
			selection = selection + " and " + "tag_id" + " = "
					+ tagId;
		}

		Cursor cursor = db.query("clock_punches", mAllColumns, selection,
				null, null, null, "punching_in_time");

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			ClockPunch cp = cursorToClockPunch(cursor);
			clockPunches.add(cp);
			cursor.moveToNext();
		}
		cursor.close();
		return clockPunches;
	}

	/**
	 * A null tagId returns the punches of every tag in the month.
	 */
	public static List<ClockPunch> getClockPunchesByMonthSummaryId(
			long monthSummaryId, Long tagId) {
		SQLiteDatabase db = PTApplication.getDB();

		List<ClockPunch> clockPunches = new ArrayList<ClockPunch>();

		String selection = "month_id" + " = " + monthSummaryId;
		if (tagId != null) {
			selection = selection + " and " + "tag_id" + " = "
					+ tagId;
		}

		Cursor cursor = db.query("clock_punches", mAllColumns, selection,
				null, null, null, "punching_in_time");

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			ClockPunch cp = cursorToClockPunch(cursor);
			clockPunches.add(cp);
			cursor.moveToNext();
		}
		cursor.close();
		return clockPunches;
	}

	/**
	 * On an empty result the cursor is closed here and null is returned. Callers must therefore
	 * test for null and close any cursor they receive.
	 */
	public static Cursor getAllClockPunchesAsCursor() {
		SQLiteDatabase db = PTApplication.getDB();

		Cursor cursor = db.query("clock_punches", mAllColumns, null,
				null, null, null, "punching_in_time");

		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			return cursor;
		}
		cursor.close();
		return null;
	}

	public static Cursor getClockPunchesByMonthAsCursor(int month, int year,
			Long tagId) {
		SQLiteDatabase db = PTApplication.getDB();

		// A result of -1 means no summary exists for that month and year, so null is returned
		// before the table is queried.
		long monthSummaryId = MonthSummaryDataSource.getMonthSummaryId(month,
				year);
		if (monthSummaryId == -1) {
			return null;
		}
		String selection = "month_id" + " = " + monthSummaryId;
		if (tagId != null) {
			selection = selection + " and " + "tag_id" + " = "
					+ tagId;
		}

		Cursor cursor = db.query("clock_punches", mAllColumns, selection,
				null, null, null, "punching_in_time");

		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			return cursor;
		}
		cursor.close();
		return null;
	}

	public static Cursor getClockPunchesByDatesAsCursor(long fromDate,
			long toDate, Long tagId) {
		SQLiteDatabase db = PTApplication.getDB();

		String selection = "punching_in_time" + " >= "
				+ fromDate + " and " + "punching_in_time"
				+ " <= " + toDate;
		if (tagId != null) {
			selection = selection + " and " + "tag_id" + " = "
					+ tagId;
		}

		Cursor cursor = db.query("clock_punches", mAllColumns, selection,
				null, null, null, "punching_in_time");

		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			return cursor;
		}
		cursor.close();
		return null;
	}

	/**
	 * The LEFT JOIN keeps punches that have no breaks, and GROUP BY gives one row per punch with
	 * the sum of its breaks. For a punch with no breaks, SUM over only NULLs yields NULL. Any
	 * exception is swallowed and treated like an empty result.
	 */
	public static Cursor getAllClockPunchesAndBreaksAsCursor() {
		SQLiteDatabase db = PTApplication.getDB();
		try {
			String selectQuery = "SELECT cps.*, SUM(brks.total_time) as total_breaks_minutes"
					+ " from clock_punches cps LEFT JOIN breaks brks ON cps._id=brks.clock_punch_id"
					+ " group by cps._id order by cps.punching_in_time";

			Cursor cursor = db.rawQuery(selectQuery, null);

			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				return cursor;
			}
			cursor.close();
		} catch (Exception e) {
		}
		return null;
	}

	public static Cursor getClockPunchesAndBreaksByMonthAsCursor(int month,
			int year, Long tagId) {
		SQLiteDatabase db = PTApplication.getDB();

		long monthSummaryId = MonthSummaryDataSource.getMonthSummaryId(month,
				year);
		if (monthSummaryId == -1) {
			return null;
		}

		// Values are bound as arguments. The array must have one entry per placeholder and in the
		// same order: month id first, then tag id.
		String[] args = null;
		String whereClause = "cps.month_id=?";

		if (tagId != null) {
			whereClause = whereClause + " and cps.tag_id=?";
			args = new String[] { String.valueOf(monthSummaryId),
					String.valueOf(tagId) };
		} else {
			args = new String[] { String.valueOf(monthSummaryId) };
		}

		try {
			String selectQuery = "SELECT cps.*, SUM(brks.total_time) as total_breaks_minutes"
					+ " from clock_punches cps LEFT JOIN breaks brks ON cps._id=brks.clock_punch_id"
					+ " WHERE " + whereClause
					+ " group by cps._id order by cps.punching_in_time";

			Cursor cursor = db.rawQuery(selectQuery, args);

			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				return cursor;
			}
			cursor.close();
		} catch (Exception e) {
		}
		return null;
	}

	public static Cursor getClockPunchesAndBreaksByDatesAsCursor(long fromDate,
			long toDate, Long tagId) {
		SQLiteDatabase db = PTApplication.getDB();

		// The argument order matches the placeholders: from, to, then the optional tag.
		String[] args = null;
		String whereClause = "cps.punching_in_time>=? and cps.punching_in_time<=?";

		if (tagId != null) {
			whereClause = whereClause + " and cps.tag_id=?";
			args = new String[] { String.valueOf(fromDate),
					String.valueOf(toDate), String.valueOf(tagId) };
		} else {
			args = new String[] { String.valueOf(fromDate),
					String.valueOf(toDate) };
		}

		try {
			String selectQuery = "SELECT cps.*, SUM(brks.total_time) as total_breaks_minutes"
					+ " from clock_punches cps LEFT JOIN breaks brks ON cps._id=brks.clock_punch_id"
					+ " WHERE " + whereClause
					+ " group by cps._id order by cps.punching_in_time";

			Cursor cursor = db.rawQuery(selectQuery, args);

			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				return cursor;
			}
			cursor.close();
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Builds one placeholder per id. For example, {4,7,9} gives "(?,?,?)" with the arguments
	 * "4","7","9". Rows come back ordered by in time, not in the order of the array.
	 */
	public static Cursor getClockPunchesAndBreaksByCPsIdsAsCursor(
			long[] cPunchesIds) {
		SQLiteDatabase db = PTApplication.getDB();

		String[] args = new String[cPunchesIds.length];
		StringBuilder strIds = new StringBuilder();
		strIds.append('(');

		try {
			int k = 0;
			for (long cpId : cPunchesIds) {
				args[k] = String.valueOf(cpId);
				if (k == 0) {
					strIds.append('?');
				} else {
					strIds.append(',').append('?');
				}
				k++;
			}

			String whereClause = "cps._id IN " + strIds.append(')').toString();

			String selectQuery = "SELECT cps.*, SUM(brks.total_time) as total_breaks_minutes"
					+ " from clock_punches cps LEFT JOIN breaks brks ON cps._id=brks.clock_punch_id"
					+ " WHERE " + whereClause
					+ " group by cps._id order by cps.punching_in_time";

			Cursor cursor = db.rawQuery(selectQuery, args);

			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				return cursor;
			}
			cursor.close();
		} catch (Exception e) {
		}
		return null;
	}
	
	/**
	 * Builds a ClockPunch from the cursor's current row without moving the cursor. The out time
	 * and the shift minutes go through SQLiteDBHelper.readLong, and the other numeric columns are
	 * read directly.
	 */
	public static ClockPunch cursorToClockPunch(Cursor cursor) {
		ClockPunch cp = new ClockPunch();
		cp.setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
		cp.setMonthSummaryId(cursor.getLong(cursor.getColumnIndexOrThrow("month_id")));
		cp.setPunchingInTime(cursor.getLong(cursor.getColumnIndexOrThrow("punching_in_time")));
		cp.setPunchingOutTime(SQLiteDBHelper.readLong(cursor, cursor.getColumnIndexOrThrow("punching_out_time")));
		cp.setTotalDayMinutes(SQLiteDBHelper.readLong(cursor, cursor.getColumnIndexOrThrow("totatl_shift_minutes")));
		cp.setLatitude(cursor.getString(cursor.getColumnIndexOrThrow("latitude")));
		cp.setLongitude(cursor.getString(cursor.getColumnIndexOrThrow("longitude")));
		cp.setRemark(cursor.getString(cursor.getColumnIndexOrThrow("remark")));
		cp.setTagId(cursor.getLong(cursor.getColumnIndexOrThrow("tag_id")));
		cp.setAbsenceReason(PTUtils.AbsenceReason.getAbsenceReasonByID(cursor.getInt(cursor.getColumnIndexOrThrow("absence_reason_id"))));
		cp.setBreakDuration(cursor.getInt(cursor.getColumnIndexOrThrow("break_duration")));
		return cp;
	}

	/**
	 * Adds the summed break minutes produced by the JOIN queries. It needs a cursor that has the
	 * total_breaks_minutes column.
	 */
	private static ClockPunch cursorToClockPunchWithBreaks(Cursor cursor) {
		ClockPunch cp = cursorToClockPunch(cursor);
		cp.setTotalBreaksMinutes(cursor.getLong(cursor
				.getColumnIndexOrThrow("total_breaks_minutes")));
		return cp;
	}

}
