/*
 * Shows a list of ShiftItem objects as RecyclerView rows inflated from
 * fragment_myshift_list_recycler_row. Each bound row shows the shift title, a two-line day and
 * month badge, and a full date line; both dates come from the item's shift date. Rows are striped
 * by position, and the list is held by reference from the caller.
 */
package com.ixrano.mStoHRM.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrano.mStoHRM.R;
import com.ixrano.mStoHRM.objects.ShiftItem;
import com.ixrano.mStoHRM.utils.GeneralFunctions;

import java.util.List;

public class CustomShiftListAdapter extends RecyclerView.Adapter<CustomShiftListAdapter.MyViewHolder> {

    /**
     * Kept by reference and must be non-null, because getItemCount reads its size directly.
     */
    public List<ShiftItem> itemList;

    /**
     * View holder class
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtName, txtTypeCount, txtDate;
        public ImageView imgRightArrow;

        public MyViewHolder(View view) {
            super(view);
            // A failed cast is swallowed, leaving the remaining fields null for onBindViewHolder
            // to trip over.
            try {
                txtName = (TextView) view.findViewById(R.id.txtName);
                txtTypeCount = (TextView) view.findViewById(R.id.txtTypeCount);
                txtDate = (TextView) view.findViewById(R.id.txtDate);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Paramterized Constructor
     */
    public CustomShiftListAdapter(List<ShiftItem> moviesList) {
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
        // Any exception stops the rest of this row's binding without a message. Views not yet set
        // keep what the recycled row showed.
        try {
            final ShiftItem item = itemList.get(pos);
            holder.txtName.setText("Shift: " + item.getTitle());
            // The pattern "dd\nMMM" puts the day on one line and the month abbreviation on the
            // next inside the badge.
            String sDate1 = GeneralFunctions.getDateString("yyyy-MM-dd",
                    "dd\nMMM", item.getShiftDate());
            holder.txtTypeCount.setText(sDate1);
            // Formats the same shift date again, this time with the year, for the Date line.
            String date = GeneralFunctions.getDateString("yyyy-MM-dd", "dd, MMM yyyy", item.getShiftDate());
            holder.txtDate.setText("Date: "+date);

            // Applied on every bind, so every recycled row also shows the orange rounded badge.
            holder.txtTypeCount.setBackgroundResource(R.drawable.rounded_textview_orange);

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
                .inflate(R.layout.fragment_myshift_list_recycler_row, parent, false);
        return new MyViewHolder(itemView);
    }
}
