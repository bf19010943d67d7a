/*
 * A gradient drawable that also carries the tag color it was built from, so the picker can read a
 * button's color back from its background.
 */
package com.client.clockpunch;

import android.graphics.drawable.GradientDrawable;

public class TagColorGradientDrawable extends GradientDrawable {

    private PTUtils.TagColor mTagColor;

    TagColorGradientDrawable(Orientation orientation, int[] colors) {
        super(orientation, colors);
    }

    public void setTagColor(PTUtils.TagColor tagColor) { mTagColor = tagColor; }

    public PTUtils.TagColor getTagColor() { return mTagColor; }
}
