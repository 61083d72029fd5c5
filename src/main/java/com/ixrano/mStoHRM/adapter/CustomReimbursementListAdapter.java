/*
 * Binds a list of ReimbursementItem objects to RecyclerView rows inflated from
 * fragment_reimburse_list_recycler_row. onCreateViewHolder inflates a row, and MyViewHolder looks
 * up its views once. onBindViewHolder then fills in the title, amount, application date, status
 * text, an optional action line and a status icon for the item at that position, and stripes the
 * background by position parity. The adapter keeps the caller's list by reference, so later
 * changes to that list are seen by the next getItemCount and bind calls.
 */
package com.ixrano.mStoHRM.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrano.mStoHRM.R;
import com.ixrano.mStoHRM.objects.ReimbursementItem;
import com.ixrano.mStoHRM.utils.GeneralFunctions;

import java.util.List;

public class CustomReimbursementListAdapter extends RecyclerView.Adapter<CustomReimbursementListAdapter.MyViewHolder> {

    /**
     * Held by reference from the constructor, not copied. It must be non-null, because
     * getItemCount calls size() on it with no check.
     */
    public List<ReimbursementItem> itemList;

    /**
     * View holder class
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtName, txtSummary, txtApplyDate, txtStatus, txtAction;
        public ImageView imgStatus;

        public MyViewHolder(View view) {
            super(view);
            // A failed cast is swallowed here. That field and every field after it stay null, and
            // binding then stops at the first one it touches.
            try {
                txtName = (TextView) view.findViewById(R.id.txtName);
                txtSummary = (TextView) view.findViewById(R.id.txtSummary);
                txtApplyDate = (TextView) view.findViewById(R.id.txtApplyDate);
                imgStatus = (ImageView) view.findViewById(R.id.listImage);
                txtStatus = (TextView) view.findViewById(R.id.txtStatus);
                txtAction = (TextView) view.findViewById(R.id.txtAction);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Paramterized Constructor
     */
    public CustomReimbursementListAdapter(List<ReimbursementItem> moviesList) {
        this.itemList = moviesList;
    }

    /**
     * Method to get number of items present in the list
     */
    @Override
    public int getItemCount() {
        return itemList.size();
    }

    /**
     * Method to set itemView values into view holder
     */
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int pos) {
        // Any exception, such as a missing view, ends binding for this row
        // silently. Fields not yet set keep the values of the recycled row.
        try {
            int icon = 0;
            final ReimbursementItem item = itemList.get(pos);
            holder.txtName.setText(item.getTitle());

            // The summary gets a fixed currency prefix, so a summary of 1200 shows as "Amount: Rs.
            // 1200".
            holder.txtSummary.setText("Amount: Rs. " + item.getSummary());

            // A null status becomes an empty string so that the equals and toUpperCase calls below
            // cannot throw. An empty status then falls to the default icon code.
            String status = item.getStatus() == null ? "" : item.getStatus();
            // Passes the stored yyyy-MM-dd pattern and the "dd, MMM yyyy" display pattern,
            // together with the item's application date, to the shared date helper.
            String applyDate = GeneralFunctions.getDateString("yyyy-MM-dd",
                    "dd, MMM yyyy", item.getApplicationDate());
            applyDate = "Applied on: " + applyDate;

            // This check is case-sensitive, while the icon switch below upper-cases first. So
            // "draft" in lower case gets the draft icon but no action line.
            if(status.equals("Draft")){
                // Both branches set visibility because a recycled holder may still show the action
                // line from an earlier draft row.
                holder.txtAction.setVisibility(View.VISIBLE);
                holder.txtAction.setText("Action required: Submit for approval");
            } else {
                holder.txtAction.setVisibility(View.GONE);
            }
            holder.txtApplyDate.setText(applyDate);
            // Maps the status to an icon code: APPROVED 1, PENDING 2, REJECTED 0, DRAFT 3 and
            // anything else -1. For example, "Pending" upper-cases to PENDING and gets 2.
            switch (status.toUpperCase()) {
                case "APPROVED":
                    icon = 1;
                    break;
                case "PENDING":
                    icon = 2;
                    break;
                case "REJECTED":
                    icon = 0;
                    break;
                case "DRAFT":
                    icon = 3;
                    break;
                default:
                    icon = -1;
                    break;
            }
            // Code 0 (rejected) takes the reject drawable. Every other code goes through the inner
            // switch, where -1 shares the applied drawable with pending.
            if (icon != 0) {
                switch (icon) {
                    case 1:
                        holder.imgStatus.setImageResource(R.drawable.ic_accept);
                        break;
                    case 2:
                        holder.imgStatus.setImageResource(R.drawable.ic_applied);
                        break;
                    case 3:
                        holder.imgStatus.setImageResource(R.drawable.ic_notify);
                        break;
                    default:
                        holder.imgStatus.setImageResource(R.drawable.ic_applied);
                        break;
                }
            } else {
                holder.imgStatus.setImageResource(R.drawable.ic_reject);
            }
            // Shows the raw status from the item, not the upper-cased or null-replaced copy used
            // for matching.
            holder.txtStatus.setText(item.getStatus());
            // Even positions get palette_white and odd ones offWhite, which stripes the rows;
            // position 3, for example, is offWhite.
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
        // attachToRoot is false so that RecyclerView attaches the row itself, while the parent
        // still supplies the layout params.
        itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_reimburse_list_recycler_row, parent, false);
        return new MyViewHolder(itemView);
    }
}
