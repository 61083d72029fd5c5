/*
 * Supplies dashboard grid tiles, each showing a Dashboard's title and bitmap. getView reuses a
 * recycled row when the grid passes one in. The looked-up views are kept in a RecordHolder stored
 * as the row's tag, so findViewById runs only when a row is first inflated.
 */
package com.ixrano.mStoHRM.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrano.mStoHRM.R;
import com.ixrano.mStoHRM.objects.Dashboard;

import java.util.ArrayList;

/**
 * ArrayAdapter for the dashboard grid: one icon and title per tile.
 */
public class CustomGridViewAdapter extends ArrayAdapter<Dashboard> {

    public Context context;
    public int layoutResourceId;
    /**
     * This is the same list handed to the ArrayAdapter super constructor, so the adapter's count
     * and get(position) here read one list.
     */
    public ArrayList<Dashboard> data = new ArrayList<>();

    public CustomGridViewAdapter(Context context, int layoutResourceId, ArrayList<Dashboard> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        RecordHolder holder;
        if (row == null) {
            // Casts the stored context to Activity to get its inflater. Any other kind of context
            // throws ClassCastException.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new RecordHolder();
            holder.txtTitle = (TextView) row.findViewById(R.id.item_text);
            holder.imageItem = (ImageView) row.findViewById(R.id.item_image);
            row.setTag(holder);
        } else {
            // A recycled row already carries its holder as the tag, so no lookups are repeated.
            holder = (RecordHolder) row.getTag();
        }
        Dashboard item = data.get(position);
        holder.txtTitle.setText(item.getTitle());
        holder.imageItem.setImageBitmap(item.getImage());
        return row;
    }

    /**
     * Caches a tile's two views. It is attached with setTag and read back with getTag.
     */
    public static class RecordHolder {
        public TextView txtTitle;
        public ImageView imageItem;
    }
}
