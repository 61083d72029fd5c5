/*
 * Binds TutionFee records into RecyclerView rows showing name, date, amount and status, using the
 * child-list row layout. onCreateViewHolder inflates a row and MyViewHolder caches its views;
 * onBindViewHolder reads itemList at the position and writes each cached view.
 */
package com.ixrano.mStoHRM.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrano.mStoHRM.R;
import com.ixrano.mStoHRM.objects.TutionFee;
import com.ixrano.mStoHRM.utils.GeneralFunctions;

import java.util.List;

public class CustomEpsfChildrenListAdapter extends RecyclerView.Adapter<CustomEpsfChildrenListAdapter.MyViewHolder> {

    /**
     * The constructor's list is kept as is, and its size is the item count, so edits to it show
     * only after the usual RecyclerView notify calls.
     */
    public List<TutionFee> itemList;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtStatus, txtDate, txtAmount, txtName;
        public ImageView imgHoliday;

        public MyViewHolder(View view) {
            super(view);
            try {
                txtName = (TextView) view.findViewById(R.id.txtName);
                txtAmount = (TextView) view.findViewById(R.id.txtAmount);
                txtDate = (TextView) view.findViewById(R.id.txtDate);
                txtStatus = (TextView) view.findViewById(R.id.txtStatus);
                imgHoliday = (ImageView) view.findViewById(R.id.listImage);
            } catch (Exception e) { }
        }
    }


    public CustomEpsfChildrenListAdapter(List<TutionFee> itemList) {
        this.itemList = itemList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_myepsf_80c_child_list_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // An exception anywhere in here, such as a view that was not found, is swallowed and skips
        // the remaining setters, so a recycled row keeps its old text in those fields.
        try {
            TutionFee item = itemList.get(position);
            holder.txtName.setText("Name: " + item.getName());
            String amount = item.getAmount();
            String date = item.getDate();
            // Without a date the view receives null and shows nothing; otherwise the text becomes
            // "Date: " followed by getDateString's result.
            if(date != null)
            {
                date = "Date: " +  GeneralFunctions.getDateString("yyyy-MM-dd", "dd, MMM yyyy", date);
            }
            holder.txtDate.setText(date);
            holder.txtAmount.setText("Amount: Rs " + item.getAmount());
            holder.txtStatus.setText(item.getStatus());
            holder.imgHoliday.setImageResource(R.drawable.ic_query_list);
            holder.itemView.setBackgroundResource(position % 2 == 0 ? R.color.palette_white : R.color.offWhite);
        } catch (Exception e) { }
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }
}
