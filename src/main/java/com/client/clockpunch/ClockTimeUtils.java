package com.client.clockpunch;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Static helpers share one Calendar, mCal, so a value read from it is only good until the next
 * static call. Each instance keeps its own calendar, fixed at the moment of construction.
 */
public class ClockTimeUtils {

    public static final String fullTimeFormat = "HH:mm:ss";
    public static final int MINUTES_IN_DAY = 1440;//24*60;
    public static final int HALF_DAY_HOUR_VALUE = 12;
    public static final String HALF_DAY_DISPLAY_TEXT = "0.5";

    private static final int startDateTimeValue = 0;
    private static final int endDateHourValue = 23;
    private static final int endDateMinuteSecondValue = 59;

    //shared by the static helpers
    private static Calendar mCal = Calendar.getInstance();
    /**
     * Holds the construction time. Later instance calls read this moment, not the live clock, and
     * decreaseXDays and setTimeToEndOfDay change it in place.
     */
    private Calendar mInstanceCal = Calendar.getInstance();

    public ClockTimeUtils() {
        mInstanceCal.setTimeInMillis(mInstanceCal.getTimeInMillis());
        // Milliseconds are dropped so getCurrentTimeInMillis returns a whole-second value.
        mInstanceCal.set(Calendar.MILLISECOND, startDateTimeValue);
    }

    public int getCurrentMonth() {
        // Calendar.MONTH is zero-based, so +1 gives 1 to 12.
        return mInstanceCal.get(Calendar.MONTH) + 1;
    }

    public int getCurrentYear() {
        return mInstanceCal.get(Calendar.YEAR);
    }

    public long getCurrentTimeInMillis() {
        return mInstanceCal.getTimeInMillis();
    }

    public void setTimeToEndOfDay() {
        //setting the time to 23:59:59.000
        mInstanceCal.set(Calendar.HOUR_OF_DAY, endDateHourValue);
        // Milliseconds stay 0, so an instant such as 23:59:59.500 falls after this bound.
        mInstanceCal.set(Calendar.MINUTE, endDateMinuteSecondValue);
        mInstanceCal.set(Calendar.SECOND, endDateMinuteSecondValue);
        mInstanceCal.set(Calendar.MILLISECOND, startDateTimeValue);
    }

    /**
     * Moves the instance calendar back and returns midnight of the first day of the window. For
     * example, 5 goes back 4 days, since today counts as day one. 0 or a negative value means
     * today only. Repeated calls keep going back from the last result.
     */
    public long decreaseXDays(int numDaysToDecrease) {//it is up to the caller to handle values of xDays such that current month does not hit future date
        //decreasing the day of the month by the number of days required
        numDaysToDecrease = numDaysToDecrease - 1;//did the -1 because will start decreasing from today for example, "last five days" from today will include today
        if (numDaysToDecrease < 0) {
            numDaysToDecrease = 0;
        }

        //changing the number to a negative value before adding so that it minus instead of adding
        int dayStep = numDaysToDecrease * -1;
        mInstanceCal.add(Calendar.DAY_OF_MONTH, dayStep);

        // The time is reset after the day shift so the result is that day's 00:00:00.000.
        mInstanceCal.set(Calendar.HOUR_OF_DAY, startDateTimeValue);
        mInstanceCal.set(Calendar.MINUTE, startDateTimeValue);
        mInstanceCal.set(Calendar.SECOND, startDateTimeValue);
        mInstanceCal.set(Calendar.MILLISECOND, startDateTimeValue);

        return mInstanceCal.getTimeInMillis();
    }

    //representation time is in minutes of the day
    public long getFutureSpecificTimingInMillis(int futureSpecificTimingInMinutes) {
        // Minutes of the day are split into hour and minute. For example, 510 gives 8 and 30.
        // Seconds and milliseconds of the new calendar keep the current clock's values.
        int hours = futureSpecificTimingInMinutes / 60;
        int minutes = futureSpecificTimingInMinutes % 60;
        Calendar dateToBeReturnedCal = Calendar.getInstance();
        dateToBeReturnedCal.set(Calendar.HOUR_OF_DAY, hours);
        dateToBeReturnedCal.set(Calendar.MINUTE, minutes);

        /**
         * compareTo will return the following values
         * A value less than 0 if this Calendar is before the Calendar specified
         * A value of 0 if this Calendar is equal tothe Calendar specified
         * A value greater than 0 if this Calendar is after the Calendar specified
         */
        if (mInstanceCal.compareTo(dateToBeReturnedCal) >= 0) {
            //passed time is equal to or before current time. add 1 day so user will choose for next day instead.
            dateToBeReturnedCal.add(Calendar.DATE, 1);
        }

        // This is compared with the construction time, not the live clock. A target at or before
        // that moment rolls to the next day.
        return dateToBeReturnedCal.getTimeInMillis();
    }

    public static String convertMillisToDateString(long atDate){
        String dateFormat = AppSettings.getInstance().getDateFormat();
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        mCal.setTimeInMillis(atDate);
        return sdf.format(mCal.getTime());
    }

    public static String convertMillisToTimeString(long atDate){
        SimpleDateFormat sdf = new SimpleDateFormat(AppSettings.getInstance().getTimeFormat());
        mCal.setTimeInMillis(atDate);
        return sdf.format(mCal.getTime());
    }

    /**
     * Treats the value as a duration, not a clock time, with no time zone and no wrap at 24 hours.
     * For example, 90061000 ms gives "25:01:01".
     */
    public static String convertMillisToFullTimeString(long atDate) {
        return String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(atDate),
                TimeUnit.MILLISECONDS.toMinutes(atDate) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(atDate)),
                TimeUnit.MILLISECONDS.toSeconds(atDate) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(atDate)));
    }

    /**
     * Returns the shared calendar itself, so the next static call overwrites it. Copy it before
     * keeping it.
     */
    public static Calendar convertMillisToCalendar(long atDate){
        mCal.setTimeInMillis(atDate);
        return mCal;
    }

    public static String displayAsTimeString(int atHourOfDay, int atMinute) {
        SimpleDateFormat sdf = new SimpleDateFormat(AppSettings.getInstance().getTimeFormat());

        // Replaces the shared calendar. The date 5 March of year 1 (month 2 is zero-based) is
        // fixed because only the hour and minute matter in the time format.
        mCal = Calendar.getInstance();
        mCal.set(1, 2, 5, atHourOfDay, atMinute);
        return sdf.format(mCal.getTime());
    }

    public static long convertDateToMillis(Date atDate) {
        mCal.setTime(atDate);
        return mCal.getTimeInMillis();
    }

    //returns the param passed but with the seconds parts nullified - basically nullifying seconds
    public static long zeroSecondsAndMillis(long timeInMillis){
        Calendar cal = convertMillisToCalendar(timeInMillis);

        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        return cal.getTimeInMillis();
    }

    /**
     * With zeroing, the difference is taken between minute starts, so 08:59:50 to 09:00:10 counts
     * 1. Without it, whole minutes are truncated. Punch-out before punch-in gives a negative
     * result.
     */
    public static long calculateTotalWorkMinutes(long punchInTimeInMillis, long punchOutTimeInMillis, boolean doSecondsZeroing){
        long totalWorkMinutes = 0;
        long millisDiff;

        if(doSecondsZeroing){
            //1. these lines convert the passed filterData to calendar and reset the second portion to be zero.
            punchInTimeInMillis = zeroSecondsAndMillis(punchInTimeInMillis);
            punchOutTimeInMillis = zeroSecondsAndMillis(punchOutTimeInMillis);
        }

        //2. calculate difference
        millisDiff = punchOutTimeInMillis - punchInTimeInMillis;

        //3. convert the difference to minutes
        totalWorkMinutes = TimeUnit.MINUTES.convert(millisDiff, TimeUnit.MILLISECONDS);
        if(totalWorkMinutes == 0L){
            if(!doSecondsZeroing){
                //the punch in and punch out times are less than a minute apart but fall into different minutes, so it has to show 1 minute
                int punchInMinute = convertMillisToCalendar(punchInTimeInMillis).get(Calendar.MINUTE);
                int punchOutMinute = convertMillisToCalendar(punchOutTimeInMillis).get(Calendar.MINUTE);
                if(punchInMinute != punchOutMinute){
                    totalWorkMinutes = 1;
                }
            }
        }

        return totalWorkMinutes;
    }

    //formats the minutes as hh:mm
    public static String convertMinutesToHoursDisplayText(long totalMins) {
        long hours = 0;
        long minutes = 0;
        // Hours are not capped at 24. For example, 65 gives "01:05" and 1500 gives "25:00".
        hours = totalMins / 60;   // get total hours
        minutes = totalMins % 60; // get the remaining minutes to be shown as a fraction of an hour

        String hrMinuteDisplayText = "";

        String hourNumStr = String.valueOf(hours);
        String minuteNumStr = String.valueOf(minutes);

        String hourStringToUse = hourNumStr;
        if (hours < 10) {
            hourStringToUse = "0" + hourNumStr;
        }

        String minutesStringToUse = minuteNumStr;
        if (minutes < 10) {
            minutesStringToUse = "0" + minuteNumStr;
        }

        hrMinuteDisplayText = hourStringToUse + ":" + minutesStringToUse;

        return hrMinuteDisplayText;
    }

    //formats the minutes as a number of days, with a fraction when not a whole day
    public static String convertMinutesToDaysDisplayText(long totalMins) {
        String dayDisplayText = "";

        long remainderMins = 0;
        // 1440 minutes make one day. 2880 gives "2", while 720 gives "0.5" and 2160 gives "1.5"
        // through the double path.
        remainderMins = totalMins % MINUTES_IN_DAY;
        if(remainderMins != 0) {
            double workDaysWithFraction = (double)totalMins / MINUTES_IN_DAY;
            dayDisplayText = String.valueOf(workDaysWithFraction);
        }else{
            long workDays = totalMins / MINUTES_IN_DAY;
            dayDisplayText = String.valueOf(workDays);
        }

        return dayDisplayText;
    }

    public static String convertDateToString(Calendar atDate) {
        String dateFormat = AppSettings.getInstance().getDateFormat();
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        return sdf.format(atDate.getTime());
    }

    /**
     * Uses the default lenient parsing. Returns null when the text does not match the configured
     * date format.
     */
    public static Date convertStringToDate(String atDateString) {
        Date date = null;
        try {
            //inspite of lint warning, it is fine to use SimpleDateFormat here
            date = new SimpleDateFormat(AppSettings.getInstance().getDateFormat()).parse(atDateString);
        } catch (ParseException ex) {

            ex.printStackTrace();
        }

        return date;
    }

    public static Date convertStringToDateTime(String atDateString, String atTimeString) {
        // A null or empty date or time gives the current date and time. A parse failure gives
        // null.
        if(atDateString != null && atTimeString != null && (atDateString.length() != 0) && (atTimeString.length() != 0)) {
            Date date = null;

            try {
                String dateTimeString = atDateString + " " + atTimeString;

                String dateTimeFormat = AppSettings.getInstance().getDateFormat() + " " + AppSettings.getInstance().getTimeFormat();
                SimpleDateFormat sdf = new SimpleDateFormat(dateTimeFormat);

                // Non-lenient parsing, so an out-of-range field such as day 31 of February fails
                // instead of rolling into the next month.
                sdf.setLenient(false);

                date = sdf.parse(dateTimeString);
            } catch (ParseException ex) {

                ex.printStackTrace();
            }

            return date;
        }else{
            return new Date();//passing current date, with current time as default if no valid date was given
        }
    }

    //timing format is hh:mm
    //converts hh back to minutes and adds to the minutes then returns the value
    //use when timing is available in hh:mm format and a corresponding value in minutes is required for calculations or storage or any reason whatsoever.
    public static int convertTimingStringToMinutes(String timingAsString) throws Exception {
        // For example, "08:30" gives 510. There is no range check, so "25:90" gives 1590. A
        // non-numeric part throws NumberFormatException.
        String[] splitValues = null;
        int result = 0;

        splitValues = timingAsString.split(":");
        if(splitValues.length != 2){
            throw new Exception("Converting String to Timing format failed");
        }

        result += (Integer.parseInt(splitValues[0]) * 60);
        result += Integer.parseInt(splitValues[1]);

        return result;
    }

    /**
     * This method takes the year, month, day and returns the value in milliseconds
     * that would be suitable to be used for querying results where the query must
     * only filter based on the date part of the millisecond date field.
     *
     * To achieve this, the time portion of the date will be set to start from
     * 12AM of that date.
     */
    public static Long convertToStartDateMillis(int year, int month, int day) {
        // month is zero-based, as Calendar expects.
        mCal.set(year, month, day, 0,0,0);
        mCal.set(Calendar.MILLISECOND, 0);
        return mCal.getTimeInMillis();
    }

    /**
     * This method takes the year, month, day and returns the value in milliseconds
     * that would be suitable to be used for querying results where the query must
     * only filter based on the date part of the millisecond date field.
     *
     * To achieve this, the time portion of the date will be set to 23:59:59
     * of that date.
     */
    public static Long convertToEndDateMillis(int year, int month, int day) {
        mCal.set(year, month, day, 23,59, 59);
        mCal.set(Calendar.MILLISECOND, 999);
        return mCal.getTimeInMillis();
    }
}
