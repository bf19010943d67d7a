/*
 * Fills a grid with one gradient button per tag color and tracks which color the user picked. Each
 * cell draws a black stroke when its color matches mSelectedTagColor. A click moves the stroke
 * onto the clicked button and records its color, then invalidates the grid so every cell is
 * rebuilt against the new selection. The chosen color is read back through getSelectedTagColor.
 */
package com.client.clockpunch;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;

public class TagColorPicker {
    /**
     * Stroke width in dp for the selected color, converted to pixels at each use.
     */
    private static final int SELECTED_TAG_COLOR_STROKE_DP_SIZE = 2;

    private GridView mColorsGV;
    private Context mContext;
    private PTUtils.TagColor mSelectedTagColor;
    /**
     * Button currently drawn with the stroke, set by getView on a match and by each click.
     */
    private Button mSelectedColorBtn;

    public TagColorPicker(GridView gridView, Context context, PTUtils.TagColor selectedTagColor) {
        mColorsGV = gridView;
        mContext = context;
        mSelectedTagColor = selectedTagColor;
        populateTagColorsGridView();
    }

    private void populateTagColorsGridView() {
        // Every TagColor value, in enum order, becomes one grid item.
        mColorsGV.setAdapter(new ColorsGridViewAdapter(PTUtils.TagColor.values()));
    }

    public class ColorsGridViewAdapter extends BaseAdapter {

        private final PTUtils.TagColor[] mTagColors;

        public ColorsGridViewAdapter(PTUtils.TagColor[] tagColors) {
            mTagColors = tagColors;
        }

        @Override
        public int getCount() {
            return mTagColors.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A fresh cell is inflated on every call and convertView is not reused, so no stroke
            // from an earlier binding carries over.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_tag_color_item, parent, false);
            Button tagColorBtn = view.findViewById(R.id.tagColorB);
            int[] tagColors = PTUtils.TagColor.getTagStartEndColorsGradientByColor(mTagColors[position]);
            TagColorGradientDrawable tagColorGradientDrawable = new TagColorGradientDrawable(GradientDrawable.Orientation.BL_TR,
                    tagColors);
            tagColorGradientDrawable.setShape(GradientDrawable.RECTANGLE);
            tagColorGradientDrawable.setTagColor(mTagColors[position]);
            // Colors are matched by numeric value, not by enum identity.
            if (mTagColors[position].getValue() == mSelectedTagColor.getValue()) {
                tagColorGradientDrawable.setStroke(PTUtils.dpToPx(SELECTED_TAG_COLOR_STROKE_DP_SIZE, mContext), Color.BLACK);
                mSelectedColorBtn = tagColorBtn;
            }
            else { // no stroke
                tagColorGradientDrawable.setStroke(0, Color.BLACK);
            }
            tagColorBtn.setBackground(tagColorGradientDrawable);
            tagColorBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Button selectedColorBtn = (Button) v;
                    // Stroking the clicked button first also updates mSelectedTagColor, so the
                    // invalidateViews below redraws the stroke on the right cell. Clicking the
                    // already selected button strokes it and then clears it, and the rebuild
                    // restores the stroke because its color still matches.
                    setStrokeColorBtn(selectedColorBtn, true);
                    setStrokeColorBtn(mSelectedColorBtn, false);
                    mSelectedColorBtn = selectedColorBtn;

                    // update the grid view with the new background
                    mColorsGV.invalidateViews();
                }
            });
            return view;
        }
    }

    /**
     * Swaps in a new drawable rather than editing the old one, recovering the color from the
     * current background, which must be a TagColorGradientDrawable. Only the selecting call
     * changes mSelectedTagColor.
     */
    private void setStrokeColorBtn(Button btn, boolean isSelected) {
        TagColorGradientDrawable tagColorGradientDrawable = (TagColorGradientDrawable) btn.getBackground();
        PTUtils.TagColor tagColor = tagColorGradientDrawable.getTagColor();
        int[] tagColors = PTUtils.TagColor.getTagStartEndColorsGradientByColor(tagColor);
        tagColorGradientDrawable = new TagColorGradientDrawable(GradientDrawable.Orientation.BL_TR,
                tagColors);
        tagColorGradientDrawable.setShape(GradientDrawable.RECTANGLE);
        tagColorGradientDrawable.setTagColor(tagColor);
        int strokeSizeInPx;
        if (isSelected) {
            strokeSizeInPx = PTUtils.dpToPx(SELECTED_TAG_COLOR_STROKE_DP_SIZE, mContext);
            mSelectedTagColor = tagColorGradientDrawable.getTagColor();
        }
        else { // no stroke
            strokeSizeInPx = 0;
        }
        tagColorGradientDrawable.setStroke(strokeSizeInPx, Color.BLACK);
        btn.setBackground(tagColorGradientDrawable);
    }

    public PTUtils.TagColor getSelectedTagColor() { return mSelectedTagColor; }
}
