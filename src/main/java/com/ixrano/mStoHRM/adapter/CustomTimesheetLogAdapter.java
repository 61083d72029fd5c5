/*
 * Lists Timesheet entries in a RecyclerView. Each row shows the project, task, formatted date, and
 * a status icon and label. onBindViewHolder maps the current status to an action code and then to
 * a drawable and label, and sets two click listeners that report to the host through
 * DeleteTimeSheetRecordInterface. The host supplies both the list and the callback, and both are
 * held by reference. When the callback is null, taps do nothing.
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
import com.ixrano.mStoHRM.objects.Timesheet;
import com.ixrano.mStoHRM.utils.GeneralFunctions;

import java.util.ArrayList;

public class CustomTimesheetLogAdapter extends RecyclerView.Adapter<CustomTimesheetLogAdapter.MyViewHolder> {
    public Context mContext;
    /**
     * The empty initial list is replaced by the constructor argument, so the field is only as
     * non-null as that argument.
     */
    public ArrayList<Timesheet> timeSheetList = new ArrayList<>();
    /**
     * May be null; each click listener checks before calling it.
     */
    public DeleteTimeSheetRecordInterface deleteTimeSheetRecordInterface;

    public CustomTimesheetLogAdapter(Context mContext, ArrayList<Timesheet> timeSheetList,
                                     DeleteTimeSheetRecordInterface deleteTimeSheetRecordInterface) {
        this.timeSheetList = timeSheetList;
        this.mContext = mContext;
        this.deleteTimeSheetRecordInterface = deleteTimeSheetRecordInterface;
    }

    /**
     * Method to get number of items present in the list
     */
    @Override
    public int getItemCount() {
        return timeSheetList.size();
    }

    /**
     * Method to set itemView values into view holder
     */
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int pos) {
        // Any exception ends binding for this row silently. Because the listeners are set near the
        // end, a row that fails early keeps the listeners of the item it showed before.
        try {
            final Timesheet timesheet = timeSheetList.get(pos);
            // Converts the yyyy-MM-dd timesheet date using the long display pattern, which spells
            // out the weekday and month names.
            String date = GeneralFunctions.getDateString("yyyy-MM-dd",
                    "EEEE, dd, MMMM yyyy", timesheet.getTimesheet_date());
            holder.txtProject.setText("Project: " + timesheet.getProject());
            holder.txtTask.setText("Task: " + timesheet.getTask());
            holder.txtDate.setText("Date: " + date);
            int action = 0;
            // The status is upper-cased before matching. A null status is matched as an empty
            // string, so it takes the default code.
            String status = timesheet.getCurrent_status() == null ? "" : timesheet.getCurrent_status();
            // The codes are APPROVED 2, CANCELLED 1, REJECTED 0, APPLIED 3 and anything else -1.
            // For example, "approved" upper-cases and gets 2, while "Pending" gets -1.
            switch (status.toUpperCase()) {
                case "APPROVED":
                    action = 2;
                    break;
                case "CANCELLED":
                    action = 1;
                    break;
                case "REJECTED":
                    action = 0;
                    break;
                case "APPLIED":
                    action = 3;
                    break;
                default:
                    action = -1;
                    break;
            }
            // Code -1 reaches the combined case 3 and default branch, so unknown statuses display
            // as Applied with the applied icon. Rejected and cancelled share the reject icon and
            // differ only in their label. Every branch makes the arrow visible.
            switch (action) {
                case 0:
                    holder.statusImage.setImageResource(R.drawable.ic_reject);
                    holder.txtStatus.setText("Rejected");
                    holder.ivRightArrow.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    holder.statusImage.setImageResource(R.drawable.ic_reject);
                    holder.txtStatus.setText("Cancelled");
                    holder.ivRightArrow.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    holder.statusImage.setImageResource(R.drawable.ic_accept);
                    holder.txtStatus.setText("Approved");
                    holder.ivRightArrow.setVisibility(View.VISIBLE);
                    break;
                case 3:default:
                    holder.statusImage.setImageResource(R.drawable.ic_applied);
                    holder.txtStatus.setText("Applied");
                    holder.ivRightArrow.setVisibility(View.VISIBLE);
                    break;
            }
            // Listeners are replaced on each bind and capture this position's timesheet as final.
            // A recycled row therefore reports the entry it now shows, not the one it showed
            // before.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (deleteTimeSheetRecordInterface != null) {
                        deleteTimeSheetRecordInterface.editTimeSheetDetails(timesheet.getId(), timesheet.getBack_date());
                    }
                }
            });
            // The edit icon has its own listener. Setting a listener makes the icon clickable, so
            // taps on it are consumed there and do not reach the row's handler.
            holder.ivEdit.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (deleteTimeSheetRecordInterface != null) {
                        deleteTimeSheetRecordInterface.showTimeSheetEntryDetails(timesheet.getId());
                    }
                }
            });
            // Stripes rows by position: even positions are palette_white and odd ones offWhite.
            holder.itemView.setBackgroundResource(pos % 2 == 0 ? R.color.palette_white : R.color.offWhite);
        } catch (Exception e) {
        }
    }

    /**
     * Method to set layout
     */
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = null;
        // attachToRoot is false so that RecyclerView attaches the row itself.
        itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_timesheet_recycler_row, parent, false);
        return new MyViewHolder(itemView);
    }

    /**
     * Inner class: Custom view holder class
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtProject, txtTask, txtDate, txtStatus;
        public ImageView ivRightArrow, ivEdit;
        public ImageView statusImage;

        public MyViewHolder(View view) {
            super(view);
            // A failed cast is swallowed here, leaving that field and the later ones null.
            // onBindViewHolder then stops at the first null it uses.
            try {
                txtProject = (TextView) view.findViewById(R.id.txtProject);
                txtTask = (TextView) view.findViewById(R.id.txtTask);
                txtDate = (TextView) view.findViewById(R.id.txtDate);
                statusImage = (ImageView) view.findViewById(R.id.statusImage);
                ivRightArrow = (ImageView) view.findViewById(R.id.ivRightArrow);
                ivEdit = (ImageView) view.findViewById(R.id.ivEdit);
                txtStatus = (TextView) view.findViewById(R.id.txtStatus);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Interface: DeleteTimeSheetRecordInterface
     */
    public interface DeleteTimeSheetRecordInterface {
        /**
         * Callbacks for the host. A row tap calls editTimeSheetDetails with the record id and its
         * back date; a tap on ivEdit calls showTimeSheetEntryDetails with the id.
         */
        void showTimeSheetEntryDetails(String id);

        void editTimeSheetDetails(String id, String date);

    }
}
