/*
 * Holds one clock punch: its in time, an optional out time, remark, location strings, tag, absence
 * reason, break duration, totals and an optional list of manual breaks. equals compares id, times,
 * remark, tag, absence reason, break duration and manual breaks. It skips the month summary id,
 * the location and both totals. hashCode uses the same fields except the manual breaks. Comparing
 * manual breaks sorts both lists by start time in place, so calling equals can reorder the lists
 * held by either punch.
 */
package com.client.clockpunch;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@SuppressWarnings("Convert2Diamond")
public class ClockPunch {
    private long mId;
    private long mMonth_Summary_Id;
    private long mPunching_In_Time;
    /**
     * Boxed so it can be null; equals treats null as a value of its own, so two nulls match and a
     * null and a number do not.
     */
    private Long mPunching_Out_Time;
    private String mRemark;
    private String mLatitude;
    private String mLongitude;
    private Long mTagId;
    private PTUtils.AbsenceReason mAbsenceReason = PTUtils.AbsenceReason.NONE;
    /**
     * Defaults to PTUtils.USE_TOP_LEVEL_BREAK_DURATION_VALUE rather than 0, and is compared in
     * equals and hashCode like any other value.
     */
    private int mBreakDuration = PTUtils.USE_TOP_LEVEL_BREAK_DURATION_VALUE;
    private Long mTotal_Day_Minutes;
    private Long mTotal_Breaks_Minutes = null;
    /**
     * Null and an empty list differ here: isManualBreaksEqual treats null against an empty list as
     * unequal.
     */
    private List<Break> mManualBreaks = null;

    /**
     * getters and setters for punch object
     */
    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public long getMonthSummaryId() {
        return mMonth_Summary_Id;
    }

    public void setMonthSummaryId(long month_summary_id) {
        mMonth_Summary_Id = month_summary_id;
    }

    public long getPunchingInTime() {
        return mPunching_In_Time;
    }

    public void setPunchingInTime(long punching_in_time) {
        mPunching_In_Time = punching_in_time;
    }

    public Long getPunchingOutTime() {
        return mPunching_Out_Time;
    }

    public void setPunchingOutTime(Long punching_out_time) {
        mPunching_Out_Time = punching_out_time;
    }

    public Long getTotalDayMinutes() {
        return mTotal_Day_Minutes;
    }

    public void setTotalDayMinutes(Long total_day_minutes) {
        mTotal_Day_Minutes = total_day_minutes;
    }

    public String getLatitude() {
        return mLatitude;
    }

    public void setLatitude(String latitude) {
        mLatitude = latitude;
    }

    public String getLongitude() {
        return mLongitude;
    }

    public void setLongitude(String longitude) {
        mLongitude = longitude;
    }

    public String getRemark() {
        return mRemark;
    }

    public void setRemark(String remark) {
        mRemark = remark;
    }

    public Long getTagId() {
        return mTagId;
    }

    public void setTagId(Long tagId) {
        mTagId = tagId;
    }

    public PTUtils.AbsenceReason getAbsenceReason() {
        return mAbsenceReason;
    }

    public void setAbsenceReason(PTUtils.AbsenceReason absenceReason) {
        mAbsenceReason = absenceReason;
    }

    public int getBreakDuration() {
        return mBreakDuration;
    }

    public void setBreakDuration(int breakDuration) {
        mBreakDuration = breakDuration;
    }

    public Long getTotalBreaksMinutes() {
        return mTotal_Breaks_Minutes;
    }

    public void setTotalBreaksMinutes(Long total_breaks_minutes) {
        mTotal_Breaks_Minutes = total_breaks_minutes;
    }

    public List<Break> getManualBreaks() {
        return mManualBreaks;
    }

    public void setManualBreaks( List<Break> manualBreaksList) {
        mManualBreaks = manualBreaksList;
    }


    private void sortBreaksListByStartTime(List<Break> breaks){
        Collections.sort(breaks, new Comparator<Break>() {
            @Override
            public int compare(final Break object1, final Break object2) {
                // Returns only the sign of the long difference instead of casting it to int, since
                // a cast could drop high bits and flip the sign for times far apart. Breaks with
                // equal start times keep their relative order because Collections.sort is stable.
                long diff = object1.getStartTime() - object2.getStartTime();
                if (diff > 0){
                    return 1;
                }
                else if (diff < 0){
                    return -1;
                }
                else{
                    return 0;
                }
            }
        });
    }

    private boolean isManualBreaksEqual(List<Break> otherManualBreaks){
        if (mManualBreaks == null && otherManualBreaks == null){
            return true;
        }
        else if (mManualBreaks == null){
            return false;
        }
        else if (otherManualBreaks == null){
            return false;
        }
        else{
            // Lists of different sizes are unequal without any sorting.
            int numOfBreaks = mManualBreaks.size();
            if (numOfBreaks != otherManualBreaks.size()){
                return false;
            }
            else{
                //after sorting them by start time we can easily compare one by one
                sortBreaksListByStartTime(mManualBreaks);
                sortBreaksListByStartTime(otherManualBreaks);
                // Both lists are now in start order, so [b at 10:00, a at 09:00] and [a, b] line
                // up and compare equal pair by pair through Break.equals. The loop checks every
                // pair even after a mismatch.
                boolean areEqual = true;
                for (int i = 0; i < numOfBreaks; i++){
                    if (!mManualBreaks.get(i).equals(otherManualBreaks.get(i))){
                        areEqual = false;
                    }
                }

                return areEqual;
            }
        }

    }


    //compares punches by content
    @Override
    public boolean equals(Object punch)
    {
        // check for reference equality.
        if(punch == this)
            return true;

        // type check.
        if( !(punch instanceof ClockPunch) )
            return false;

        //cast objects to this type
        final ClockPunch punchObj =  (ClockPunch)punch ;

        // Each nullable field uses the same test: the clause is true, meaning the punches differ,
        // only when at least one side is non-null and either one side is null or equals fails. For
        // example, out times null and null pass, while null and 1000 fail.
        if (punchObj.mId != this.mId
                || punchObj.mPunching_In_Time != this.mPunching_In_Time
                || (punchObj.mPunching_Out_Time != null || this.mPunching_Out_Time != null) && (punchObj.mPunching_Out_Time == null || this.mPunching_Out_Time == null || !punchObj.mPunching_Out_Time.equals(this.mPunching_Out_Time))
                || (punchObj.mRemark != null || this.mRemark != null) && (punchObj.mRemark == null || this.mRemark == null || !punchObj.mRemark.equals(this.mRemark))
                || (punchObj.mTagId != null || this.mTagId != null) && (punchObj.mTagId == null || this.mTagId == null || !punchObj.mTagId.equals(this.mTagId))
                || !punchObj.mAbsenceReason.equals(this.mAbsenceReason)
                || punchObj.mBreakDuration != this.mBreakDuration
                || !(this.isManualBreaksEqual(punchObj.mManualBreaks))){
            return false;

        }

        return true;

    }

    @Override
    public int hashCode()
    {
        // Starts at 7 and, for each field, multiplies by 31 and adds that field's hash. Long
        // values are folded into an int by XORing their high 32 bits onto the low ones.
        int hashCode = 7;

        // the hash code should be calculated using all the used fields in "equals"
        hashCode = 31 * hashCode + (int) (this.mId ^ (this.mId >>> 32));
        hashCode = 31 * hashCode + (int) (this.mPunching_In_Time ^ (this.mPunching_In_Time >>> 32));
        // A null out time, remark or tag contributes 0 to the hash.
        hashCode = 31 * hashCode + (int) ((this.mPunching_Out_Time == null ?  0L : this.mPunching_Out_Time) ^ (this.mPunching_Out_Time == null ?  0L : this.mPunching_Out_Time >>> 32));
        hashCode = 31 * hashCode + (this.mRemark == null ?  0 : this.mRemark.hashCode());
        hashCode = 31 * hashCode + (this.mAbsenceReason == null ?  0 : this.mAbsenceReason.getValue() ^ this.mAbsenceReason.getValue() >>> 32);
        hashCode = 31 * hashCode + (int) (this.mTagId == null ?  0L : this.mTagId ^ this.mTagId >>> 32);
        hashCode = 31 * hashCode + (this.mBreakDuration ^  (this.mBreakDuration >>> 32));
        //not using manual breaks

        return hashCode;
    }

}
