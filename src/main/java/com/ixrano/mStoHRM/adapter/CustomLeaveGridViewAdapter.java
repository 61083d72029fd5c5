/*
 * Feeds grid cells from LeaveTypeBalance objects, putting the count in one text and the type in
 * another, with the count drawn over a leave background drawable. Rows passed back by the grid are
 * reused, and their view references come from a RecordHolder kept in the row's tag.
 */
package com.ixrano.mStoHRM.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixrano.mStoHRM.R;
import com.ixrano.mStoHRM.objects.LeaveTypeBalance;

import java.util.ArrayList;

/**
 * ArrayAdapter for the one-row grid of leave types: each cell shows the closing balance over the
 * leave code.
 */
public class CustomLeaveGridViewAdapter extends ArrayAdapter<LeaveTypeBalance> {

    public Context context;
    public int layoutResourceId;
    /**
     * The constructor replaces this with the caller's list, which is the same list the
     * ArrayAdapter counts.
     */
    public ArrayList<LeaveTypeBalance> leaveTypes = new ArrayList<>();

    /**
     * Constructor
     */
    public CustomLeaveGridViewAdapter(Context mContext, int layoutResourceId, ArrayList<LeaveTypeBalance> leaveTypes) {
        super(mContext, layoutResourceId, leaveTypes);
        this.layoutResourceId = layoutResourceId;
        this.context = mContext;
        this.leaveTypes = leaveTypes;
    }

    /**
     * Overridden method: getView
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        RecordHolder holder = null;
        // Every step sits inside one try whose catch does nothing. A failure at any point returns
        // row as it stood at that moment, which may be only partly filled.
        try {
            if (row == null) {
                // Needs an Activity context. Any other kind makes this cast throw, and the
                // exception is caught below.
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                row = inflater.inflate(layoutResourceId, parent, false);
                holder = new RecordHolder();
                holder.countText = (TextView) row.findViewById(R.id.txtTypeCount);
                holder.typeText = (TextView) row.findViewById(R.id.txtType);
                row.setTag(holder);
            } else {
                // A recycled row brings its holder back through the tag.
                holder = (RecordHolder) row.getTag();
            }

            LeaveTypeBalance leaveType = leaveTypes.get(position);
            holder.countText.setText(leaveType.getCount());
            holder.typeText.setText(leaveType.getType());
            // The background is reapplied on every call, including for recycled rows.
            holder.countText.setBackgroundResource(R.drawable.ic_leave_bg);
        } catch (Exception ex) {
        }
        return row;
    }

    /**
     * View holder class
     */
    public static class RecordHolder {
        /**
         * Holds the two text views of a grid cell.
         */
        public TextView typeText, countText;
    }
}
