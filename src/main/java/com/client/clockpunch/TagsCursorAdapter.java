/*
 * Binds rows of a tag cursor, such as the one from getAllUserTagsAsCursor, into list items that
 * show a color strip and a name. newView inflates an item and caches its child views in a holder
 * stored as the view's tag. bindView fetches that holder and fills it from the cursor's current
 * row.
 */
package com.client.clockpunch;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TagsCursorAdapter extends CursorAdapter {

    public TagsCursorAdapter(Context context, Cursor tagsCursor, boolean autoRequery) {
        super(context, tagsCursor, autoRequery);
    }

    /**
     * Clears the text views of a recycled item before a new tag is bound to it
     */
    private void clearEditTexts(View convertView, TagsCursorAdapter.TagViewHolder holder) {
        // bindView sets only the name text; the id text is cleared as well, so a reused item shows
        // none.
        holder.tagNameTV.setText(null);
        holder.tagIdTV.setText(null);
    }

    @Override
    public void bindView(View convertView, Context context, Cursor cursor) {
        TagViewHolder holder = (TagViewHolder) convertView.getTag();
        clearEditTexts(convertView, holder);

        // The cursor must carry _id, name and color columns, or these lookups throw.
        Long tagId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        String tagName = cursor.getString(cursor.getColumnIndexOrThrow("name"));
        PTUtils.TagColor tagColor = PTUtils.TagColor.getTagColorByColor(cursor.
                getInt(cursor.getColumnIndexOrThrow("color")));

        holder.tagColorLL.setBackgroundResource(PTUtils.TagColor.getTagColorDrawableByColor(tagColor.getValue()));
        // The color value and row id are kept as view tags rather than text, so they can be read
        // back from the views later.
        holder.tagColorLL.setTag(tagColor.getValue());
        holder.tagNameTV.setText(tagName);
        holder.tagIdTV.setTag(tagId);

    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.tag_list_item, parent, false);
        TagsCursorAdapter.TagViewHolder holder = new TagsCursorAdapter.TagViewHolder();

        holder.tagListItemLL = (LinearLayout) convertView.findViewById(R.id.tagListItemLL);
        holder.tagIdTV = (TextView) convertView.findViewById(R.id.tagIdLsTV);
        holder.tagColorLL = (LinearLayout) convertView.findViewById(R.id.tagColorLsLL);
        holder.tagNameTV = (TextView) convertView.findViewById(R.id.tagNameLsTV);

        convertView.setTag(holder);
        return convertView;
    }

    /**
     * Child views of one list item, looked up once in newView.
     */
    static class TagViewHolder {
        public LinearLayout tagListItemLL;
        public TextView tagIdTV;
        public LinearLayout tagColorLL;
        public TextView tagNameTV;
    }
}
