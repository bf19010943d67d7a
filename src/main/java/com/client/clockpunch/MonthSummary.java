/*
 * Carries one month's row as a plain bean: its id, its month and year, and the month's running
 * totals of worked minutes and of shifts. The setters store values without any checks.
 */
package com.client.clockpunch;

public class MonthSummary {

    private long mId;
    private int mMonth;
    private int mYear;
    /**
     * Counted in minutes, not hours; ExcelTest reads it back after deleting and re-importing
     * punches to check that it was rebuilt.
     */
    private long mTotalMonthMinutes;
    private long mTotalMonthShifts;

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        this.mId = id;
    }

    public int getMonth() {
        return mMonth;
    }

    public void setMonth(int month) {
        this.mMonth = month;
    }

    public int getYear() {
        return mYear;
    }

    public void setYear(int year) {
        this.mYear = year;
    }

    public long getTotalMonthMinutes() {
        return mTotalMonthMinutes;
    }

    public void setTotalMonthMinutes(long totalMonthMinutes) {
        this.mTotalMonthMinutes = totalMonthMinutes;
    }

    public long getTotalMonthShifts() {
        return mTotalMonthShifts;
    }

    public void setTotalMonthShifts(long totalMonthShifts) {
        this.mTotalMonthShifts = totalMonthShifts;
    }
}
