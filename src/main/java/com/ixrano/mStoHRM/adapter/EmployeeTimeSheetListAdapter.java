/*
 * Shows a list of TimeSheetApproval entries as RecyclerView rows, each with the employee's name on
 * a striped background. Tapping a row passes that entry's employee id to the host's
 * EmployeeApprovalListInterface. The host supplies both the callback and the list, and both are
 * held by reference.
 */
package com.ixrano.mStoHRM.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrano.mStoHRM.R;
import com.ixrano.mStoHRM.objects.TimeSheetApproval;

import java.util.ArrayList;

public class EmployeeTimeSheetListAdapter extends RecyclerView.Adapter<EmployeeTimeSheetListAdapter.MyViewHolder> {
    public Context mContext;
    /**
     * The empty initial list is replaced by the constructor argument.
     */
    public ArrayList<TimeSheetApproval> timeSheetList = new ArrayList<>();
    /**
     * May be null; the click listener checks it before each call.
     */
    public EmployeeApprovalListInterface employeeApprovalListInterface;

    public EmployeeTimeSheetListAdapter(Context mContext, ArrayList<TimeSheetApproval> timeSheetList,
                                        EmployeeApprovalListInterface employeeApprovalListInterface) {
        this.timeSheetList = timeSheetList;
        this.mContext = mContext;
        this.employeeApprovalListInterface = employeeApprovalListInterface;
    }

    /**
     * Reads the size on each call, so the list passed in must not be null.
     */
    @Override
    public int getItemCount() {
        return timeSheetList.size();
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int pos) {
        // Any exception leaves this row partly bound, with no message.
        try {
            final TimeSheetApproval timeSheetApproval = timeSheetList.get(pos);
            holder.txtEmployeeName.setText(timeSheetApproval.getEmployee_name());

            // A new listener on each bind captures this row's entry, so a recycled row reports the
            // employee it now shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (employeeApprovalListInterface != null) {
                        employeeApprovalListInterface.showEmployeeApprovalList(timeSheetApproval.getEmp_id());
                    }
                }
            });
            // Stripes rows by position: even positions are palette_white and odd ones offWhite.
            holder.itemView.setBackgroundResource(pos % 2 == 0 ? R.color.palette_white : R.color.offWhite);
        } catch (Exception e) {
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = null;
        // attachToRoot is false so that RecyclerView attaches the row itself.
        itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.employee_time_sheet_list_item, parent, false);
        return new MyViewHolder(itemView);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtEmployeeName;
        public ImageView ivRightArrow;

        public MyViewHolder(View view) {
            super(view);
            // A failed cast is swallowed, leaving the remaining fields null.
            try {
                txtEmployeeName = (TextView) view.findViewById(R.id.txtEmployeeName);
                ivRightArrow = (ImageView) view.findViewById(R.id.ivRightArrow);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Host callback that receives the employee id of the tapped row.
     */
    public interface EmployeeApprovalListInterface {
        void showEmployeeApprovalList(String id);
    }
}
