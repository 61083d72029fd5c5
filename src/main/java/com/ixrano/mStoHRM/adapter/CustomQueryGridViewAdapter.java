/*
 * Fills grid tiles from TaskGroup objects, showing the count and the task name. A tile is inflated
 * only when the grid does not hand back a reused one. Views are looked up on every call instead of
 * being cached in a holder.
 */
package com.ixrano.mStoHRM.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixrano.mStoHRM.R;
import com.ixrano.mStoHRM.objects.TaskGroup;

import java.util.ArrayList;

/**
 * Grid of query categories: each tile shows the category's name and how many queries it holds.
 */
public class CustomQueryGridViewAdapter extends ArrayAdapter<TaskGroup> {

    public int layoutResourceId;
    public ArrayList<TaskGroup> categories;

    public CustomQueryGridViewAdapter(Context context, int layoutResourceId, ArrayList<TaskGroup> categories) {
        super(context, layoutResourceId, categories);
        this.layoutResourceId = layoutResourceId;
        this.categories = categories;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            // Inflates with the adapter's own context, so any context works here, unlike the
            // Activity cast in the other grid adapters.
            row = LayoutInflater.from(getContext()).inflate(layoutResourceId, parent, false);
        }
        // The position indexes the same list the super constructor counts.
        TaskGroup category = categories.get(position);
        ((TextView) row.findViewById(R.id.txtTypeCount)).setText(category.getCount());
        ((TextView) row.findViewById(R.id.txtType)).setText(category.getTaskName());
        return row;
    }
}
