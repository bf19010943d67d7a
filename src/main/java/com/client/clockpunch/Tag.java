/*
 * Holds one tag's stored settings: id, name, color, two hide flags, a break duration and a break
 * method, which TagDataSource fills from a database row and writes back. Equality compares every
 * field, matching both enums by their numeric values, while the hash uses only the name.
 */
package com.client.clockpunch;

public class Tag {

    /**
     * Row id, zero until set from a database row.
     */
    private long mId;
    private String mName = "Default";
    private PTUtils.TagColor mColor = PTUtils.TagColor.DEFAULT;
    private boolean mHideFromMain = false;
    private boolean mHideFromSearch = false;
    private int mBreakDuration = 0;
    private PTUtils.BreakMethod mBreakMethod = PTUtils.BreakMethod.MANUAL;

    /**
     * Leaves every field at its declared default, so a fresh tag has the default color and a
     * manual break.
     */
    public Tag() {
    }

    /**
     * Sets everything except the break method, which stays MANUAL.
     */
    public Tag(long id, String name, PTUtils.TagColor tagColor, boolean hideFromMain, boolean hideFromSearch,
               int breakDuration) {
        mId = id;
        mName = name;
        mColor = tagColor;
        mHideFromMain = hideFromMain;
        mHideFromSearch = hideFromSearch;
        mBreakDuration = breakDuration;
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public PTUtils.TagColor getColor() {
        return mColor;
    }

    public void setColor(PTUtils.TagColor tagColor) {
        mColor = tagColor;
    }

    public boolean getHideFromMain() {
        return mHideFromMain;
    }

    public void setHideFromMain(boolean hideFromMain) {
        mHideFromMain = hideFromMain;
    }

    public boolean getHideFromSearch() {
        return mHideFromSearch;
    }

    public void setHideFromSearch(boolean hideFromSearch) {
        mHideFromSearch = hideFromSearch;
    }

    public int getBreakDuration() {
        return mBreakDuration;
    }

    public void setBreakDuration(int breakDuration) {
        mBreakDuration = breakDuration;
    }

    public PTUtils.BreakMethod getBreakMethod() { return mBreakMethod; }

    public void setBreakMethod(PTUtils.BreakMethod breakMethod) {
        mBreakMethod = breakMethod;
    }

    /**
     * The other tag's name must be non-null, since equals is called on it.
     */
    @Override
    public boolean equals(Object o) {
        // Check for object reference equality
        if (o == this) {
            return true;
        }

        // Check if object is Tag
        if (!(o instanceof Tag)) {
            return false;
        }

        // Typecast object to Tag type
        Tag tag = (Tag) o;

        // Compare the data fields
        return tag.mId == mId && tag.mName.equals(mName) && tag.mColor.getValue() == mColor.getValue() &&
                tag.mHideFromMain == mHideFromMain && tag.mHideFromSearch == mHideFromSearch &&
                tag.mBreakDuration == mBreakDuration && tag.mBreakMethod.getValue() == mBreakMethod.getValue();
    }

    /**
     * Hashing by name alone stays consistent with equals, because equal tags share a name; tags
     * differing only in other fields simply collide.
     */
    @Override
    public int hashCode() {
        return mName.hashCode();
    }
}
