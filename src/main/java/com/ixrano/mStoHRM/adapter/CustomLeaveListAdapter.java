/*
 * Binds LeaveHistory entries to rows showing the leave type, status, the formatted date range and
 * the day count, striped by position. The list is read directly by getItemCount and
 * onBindViewHolder, so the caller owns updates and notifications.
 */
package com.ixrano.mStoHRM.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrano.mStoHRM.R;
import com.ixrano.mStoHRM.objects.LeaveHistory;
import com.ixrano.mStoHRM.utils.GeneralFunctions;

import java.util.List;

/**
 * Binds the user's leave applications to rows of fragment_leave_recycler_row: type, dates, days
 * and status.
 */
public class CustomLeaveListAdapter extends RecyclerView.Adapter<CustomLeaveListAdapter.MyViewHolder> {

    /**
     * Shared with the caller by reference.
     */
    public List<LeaveHistory> leaveHistories;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtLeaveType, txtDate, txtNumDays, txtStatus;

        public MyViewHolder(View view) {
            super(view);
            txtLeaveType = (TextView) view.findViewById(R.id.txtLeaveType);
            txtDate = (TextView) view.findViewById(R.id.txtDate);
            txtNumDays = (TextView) view.findViewById(R.id.txtNumDays);
            txtStatus = (TextView) view.findViewById(R.id.txtStatus);
        }
    }

    public CustomLeaveListAdapter(List<LeaveHistory> leaveHistories) {
        this.leaveHistories = leaveHistories;
    }

    @Override
    public int getItemCount() {
        return leaveHistories.size();
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int pos) {
        final LeaveHistory item = leaveHistories.get(pos);
        // The date and day fields are cleared before the try, so when binding fails partway a
        // recycled row does not show another leave's dates or days. Type and status get no such
        // reset.
        holder.txtDate.setText("");
        holder.txtNumDays.setText("");
        try {
            holder.txtLeaveType.setText(item.getLeaveTypeDesc());
            holder.txtStatus.setText(item.getApplicationStatus());
            // For example, 2018-06-11 to 2018-06-12 becomes 11 Jun 2018 - 12 Jun 2018.
            holder.txtDate.setText(GeneralFunctions.getDateString("yyyy-MM-dd", "dd MMM yyyy", item.getLeaveFrom())
                    + " - " + GeneralFunctions.getDateString("yyyy-MM-dd", "dd MMM yyyy", item.getLeaveTo()));
            // Only the literal ".00" is removed, so 3.00 shows as 3 while 0.50 stays 0.50.
            holder.txtNumDays.setText(item.getNumDays().replace(".00", ""));
        } catch (Exception e) {
        }
        // Placed after the try so every row gets its stripe even if a field fails.
        holder.itemView.setBackgroundResource(pos % 2 == 0 ? R.color.palette_white : R.color.offWhite);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_leave_recycler_row, parent, false);
        return new MyViewHolder(itemView);
    }
}
