/*
 * ArrayAdapter that shows one tag name per inflated row and reuses recycled rows through a
 * ViewHolder, so findViewById runs only when a new row is inflated.
 */
package com.client.clockpunch;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class ImportedTagsArrayAdapter extends ArrayAdapter<String> {

    private ArrayList<String> tagNamesList = new ArrayList<String>();

    public ImportedTagsArrayAdapter(Context ctx, int tagLayoutId, ArrayList<String> tagNamesList) {
        super(ctx, tagLayoutId, tagNamesList);
        // Holds the same list object passed to the superclass, so the superclass getCount and this
        // getView read the same data.
        this.tagNamesList = tagNamesList;

    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View resultView;
        final ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater layoutInflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null parent means the inflater does not apply layout params from
            // the root of the item layout.
            resultView = layoutInflater.inflate(R.layout.imported_tag_list_item, null);
            holder.tagNameTV = (TextView) resultView.findViewById(R.id.tagNameTLITV);
            resultView.setTag(holder);
        } else {
            resultView = convertView;
            // Recycled rows were created by this method, so their tag is always a ViewHolder.
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tagNameTV.setText(tagNamesList.get(position));
        return resultView;
    }

    private static class ViewHolder {
        TextView tagNameTV;
    }
}
