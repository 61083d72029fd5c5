/*
 * Shows each LeaveTask as a row with the employee name and ecode, the leave description, the
 * from–to date range reformatted for display, and the day count. A failure while filling the texts
 * is swallowed, and the row stripe is still set afterwards, outside the try.
 */
package com.ixrano.mStoHRM.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrano.mStoHRM.R;
import com.ixrano.mStoHRM.objects.LeaveTask;
import com.ixrano.mStoHRM.utils.GeneralFunctions;

import java.util.List;

/**
 * Binds pending leave requests to rows of fragment_leave_approval_row: employee, leave type,
 * dates and days.
 */
public class CustomLeaveApprovalAdapter extends RecyclerView.Adapter<CustomLeaveApprovalAdapter.MyViewHolder> {

    public List<LeaveTask> tasks;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtName, txtLeaveType, txtDate, txtNumDays;

        public MyViewHolder(View view) {
            super(view);
            txtName = (TextView) view.findViewById(R.id.txtName);
            txtLeaveType = (TextView) view.findViewById(R.id.txtLeaveType);
            txtDate = (TextView) view.findViewById(R.id.txtDate);
            txtNumDays = (TextView) view.findViewById(R.id.txtNumDays);
        }
    }

    public CustomLeaveApprovalAdapter(List<LeaveTask> tasks) {
        this.tasks = tasks;
    }

    @Override
    public int getItemCount() {
        return tasks.size();
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int pos) {
        final LeaveTask item = tasks.get(pos);
        // If one getter or reformat throws, the fields set before it keep their new text and the
        // later fields keep whatever the recycled row held.
        try {
            // Shown as Name (ecode).
            holder.txtName.setText(item.getEmployeeName() + " (" + item.getEcode() + ")");
            holder.txtLeaveType.setText(item.getLeaveDescription());
            // Both ends use the same pattern pair, so 2018-05-02 and 2018-05-04 show as 02 May
            // 2018 - 04 May 2018.
            holder.txtDate.setText(GeneralFunctions.getDateString("yyyy-MM-dd", "dd MMM yyyy", item.getLeaveFrom())
                    + " - " + GeneralFunctions.getDateString("yyyy-MM-dd", "dd MMM yyyy", item.getLeaveTo()));
            // Removes every ".00", so 2.00 shows as 2 while 1.50 stays 1.50.
            holder.txtNumDays.setText(item.getNoOfDays().replace(".00", ""));
        } catch (Exception e) {
        }
        // Kept outside the try so the stripes stay correct even when an item's data makes binding
        // fail.
        holder.itemView.setBackgroundResource(pos % 2 == 0 ? R.color.palette_white : R.color.offWhite);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_leave_approval_row, parent, false);
        return new MyViewHolder(itemView);
    }
}
