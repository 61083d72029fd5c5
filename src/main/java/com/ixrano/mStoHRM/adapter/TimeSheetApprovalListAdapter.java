/*
 * Lists timesheet entries awaiting approval in a RecyclerView, one row per entry, and passes a
 * tapped entry to a callback. onCreateViewHolder inflates the row layout, and MyViewHolder looks
 * up the row's views once. onBindViewHolder then fills the client, project, task and date labels
 * from the entry at the given position. The constructor stores the caller's list by reference, so
 * after changing that list the caller has to call RecyclerView's notify methods for the rows to
 * refresh.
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

public class TimeSheetApprovalListAdapter extends RecyclerView.Adapter<TimeSheetApprovalListAdapter.MyViewHolder>{

    /**
     * The constructor always replaces this empty initial list with its argument, so passing null
     * makes getItemCount throw a NullPointerException.
     */
    public ArrayList<TimeSheetApproval> timeSheetList   = new ArrayList<>();
    public TimeSheetApprovalInterface timeSheetApprovalInterface;
    public Context mContext;

    public TimeSheetApprovalListAdapter(Context mContext, ArrayList<TimeSheetApproval> timeSheetList, TimeSheetApprovalInterface timeSheetApprovalInterface) {
        this.timeSheetList = timeSheetList;
        this.mContext = mContext;
        this.timeSheetApprovalInterface = timeSheetApprovalInterface;
    }

    @Override
    public int getItemCount() {
        return timeSheetList.size();
    }

    @Override
    public void onBindViewHolder(final TimeSheetApprovalListAdapter.MyViewHolder holder, final int position) {
        try {
            // The entry is captured as final for the click listener below, so a tap reports the
            // entry that was bound when the row was last bound.
            final TimeSheetApproval timeSheet = timeSheetList.get(position);
            holder.txtClient.setText("Client: "+timeSheet.getClient());
            holder.txtProject.setText("Project: "+timeSheet.getProject());
            holder.txtTask.setText("Task: "+timeSheet.getTask());
            holder.txtDate.setText("Date: "+timeSheet.getDate_for());

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // If the callback is null, tapping a row does nothing.
                    if(timeSheetApprovalInterface != null)
                        timeSheetApprovalInterface.showTimeSheetApprovalDetails(timeSheet);
                }
            });

            // The background alternates by position: rows 0, 2 and 4 get palette_white, and rows
            // 1, 3 and 5 get offWhite. It is set on every bind because a recycled view keeps the
            // background from its previous row.
            holder.itemView.setBackgroundResource(position % 2 == 0 ? R.color.palette_white : R.color.offWhite);

        } catch (Exception e) {

        }
    }

    @Override
    public TimeSheetApprovalListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.time_sheet_approval_list_item, parent, false);

        return new MyViewHolder(itemView);
    }


    /**
     * Holds the row's views so they are looked up once per inflated row. txtStatus and
     * ivRightArrow are looked up here but never set by onBindViewHolder.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtDate,txtClient,txtProject,txtTask,txtStatus;
        public ImageView ivRightArrow;

        public MyViewHolder(View view) {
            super(view);
            try {

                txtClient = (TextView) view.findViewById(R.id.txtClient);
                txtProject = (TextView) view.findViewById(R.id.txtProject);
                txtTask = (TextView) view.findViewById(R.id.txtTask);
                txtDate = (TextView) view.findViewById(R.id.txtDate);
                ivRightArrow = (ImageView) view.findViewById(R.id.ivRightArrow);
                txtStatus = (TextView) view.findViewById(R.id.txtStatus);

            } catch (Exception e) {

            }
        }

    }

    /**
     * Takes the TimeSheetApproval bound to the tapped row, exactly as it sits in the adapter's
     * list.
     */
    public interface TimeSheetApprovalInterface {

        void showTimeSheetApprovalDetails(TimeSheetApproval timeSheet);
    }
}
