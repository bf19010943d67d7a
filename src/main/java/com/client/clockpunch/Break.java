/*
 * Holds one break taken during a clock punch, with a start time, an optional end time, optional
 * total minutes and an optional link to its punch. Equality and hashing cover every field, so two
 * breaks match only when all of their values agree.
 */
package com.client.clockpunch;

public class Break {

    private long mId;
    private Long mClockPunchId;
    private long mStartTime;
    private Long mEndTime;
    private Long mTotalTimeMinutes;

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        this.mId = id;
    }

    public Long getClockPunchId() {
        return mClockPunchId;
    }

    public void setClockPunchId(Long clockPunchId) {
        this.mClockPunchId = clockPunchId;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public void setStartTime(long startTime) {
        this.mStartTime = startTime;
    }

    public Long getEndTime() {
        return mEndTime;
    }

    public void setEndTime(Long endTime) {
        this.mEndTime = endTime;
    }

    public Long getTotalTimeMinutes() {
        return mTotalTimeMinutes;
    }

    public void setTotalTimeMinutes(Long totalTimeMinutes) {
        this.mTotalTimeMinutes = totalTimeMinutes;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof Break)) return false;
        final Break other = (Break) o;
        // Ids are compared first, so breaks with different ids are never equal even when their
        // times match.
        if (other.mId != this.mId) return false;
        // Nullable fields compare equal when both are null. One null and one set means the breaks
        // differ.
        if (other.mClockPunchId != null || this.mClockPunchId != null)
            if (other.mClockPunchId == null || this.mClockPunchId == null || !other.mClockPunchId.equals(this.mClockPunchId))
                return false;
        if (other.mStartTime != this.mStartTime) return false;
        if (other.mEndTime != null || this.mEndTime != null)
            if (other.mEndTime == null || this.mEndTime == null || !other.mEndTime.equals(this.mEndTime))
                return false;
        if (other.mTotalTimeMinutes != null || this.mTotalTimeMinutes != null)
            if (other.mTotalTimeMinutes == null || this.mTotalTimeMinutes == null || !other.mTotalTimeMinutes.equals(this.mTotalTimeMinutes))
                return false;
        return true;
    }

    @Override
    public int hashCode() {

        int result = 7;
        // Each long is folded to an int by XOR-ing its high and low halves, and a null field adds
        // 0. Example: mId 1 gives (int)(1 ^ 0) = 1, so result becomes 7 * 31 + 1 = 218.
        result = result * 31 + (int) (this.mId ^ (this.mId >>> 32));
        result = result * 31 + (this.mClockPunchId == null ? 0 : (int) (this.mClockPunchId ^ (this.mClockPunchId >>> 32)));
        result = result * 31 + (int) (mStartTime ^ (mStartTime >>> 32));
        result = result * 31 + (this.mEndTime == null ? 0 : (int) (this.mEndTime ^ (this.mEndTime >>> 32)));
        result = result * 31 + (this.mTotalTimeMinutes == null ? 0 : (int) (this.mTotalTimeMinutes ^ (this.mTotalTimeMinutes >>> 32)));
        return result;
    }
}
