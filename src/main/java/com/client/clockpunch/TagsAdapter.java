/*
 * Supplies Tag rows to a spinner from a list owned by the caller, drawing a color strip and name
 * for both the closed item and the dropdown rows. A disabled flag, set by TagSpinner, tints only
 * the closed item's text section.
 */
package com.client.clockpunch;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class TagsAdapter extends BaseAdapter {

    Context context;
    int mDisabledBackgroundColor;
    /**
     * This is the list passed in, not a copy. add and addAsFirst change it in place, and callers
     * must call notifyDataSetChanged for the change to show.
     */
    ArrayList<Tag> mTags;
    LayoutInflater mInflter;
    boolean mIsEnabled;

    public TagsAdapter(Context ctx, ArrayList<Tag> tags) {
        context = ctx;
        mTags = tags;
        mInflter = LayoutInflater.from(ctx);
        mIsEnabled = true;
        mDisabledBackgroundColor = context.getColor(R.color.spinnerDisabledBackgroundColor);
    }

    public void addAsFirst(Tag tag) { mTags.add(0, tag); }

    public void add(Tag tag) {
        mTags.add(tag);
    }

    @Override
    public int getCount() {
        return mTags.size();
    }

    @Override
    public Object getItem(int position) {
        return mTags.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated on each call and convertView is overwritten, so the disabled tint
        // never lingers after re-enabling.
        convertView = mInflter.inflate(R.layout.tag_spinner_item_closed, null);
        LinearLayout tagColor = (LinearLayout) convertView.findViewById(R.id.tagColorSpLL);
        TextView tagName = (TextView) convertView.findViewById(R.id.tagNameSpTV);
        RelativeLayout tagTextSection = (RelativeLayout) convertView.findViewById(R.id.tagTextSectionSpRL);
        if (!mIsEnabled) {
            tagTextSection.setBackgroundColor(mDisabledBackgroundColor);
        }
        Tag tag = mTags.get(position);
        // Looks up the drawable by the color's numeric value.
        tagColor.setBackgroundResource(PTUtils.TagColor.getTagColorDrawableByColor(tag.getColor().getValue()));
        tagName.setText(tag.getName());
        return convertView;
    }

    /**
     * Takes effect only on the next getView, hence the refresh TagSpinner runs right after.
     */
    public void setEnabled(boolean enabled) {
        mIsEnabled = enabled;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        convertView = mInflter.inflate(R.layout.tag_spinner_item, null);
        LinearLayout tagColor = (LinearLayout) convertView.findViewById(R.id.tagColorSpOpenLL);
        TextView tagName = (TextView) convertView.findViewById(R.id.tagNameSpOpenTV);

        // END OF SPINNER VIEWS
        Tag tag = mTags.get(position);
        tagColor.setBackgroundResource(PTUtils.TagColor.getTagColorDrawableByColor(tag.getColor().getValue()));
        tagName.setText(tag.getName());

        return convertView;
    }
}
