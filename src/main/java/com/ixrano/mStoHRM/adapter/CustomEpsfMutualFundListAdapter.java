/*
 * Turns a list of TutionFee records into RecyclerView rows for the mutual-fund layout, each
 * showing name, date, amount and status. MyViewHolder finds the views once per inflated row.
 * onBindViewHolder rewrites all of them on every bind and clears the text when something in the
 * bind throws.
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

public class CustomEpsfMutualFundListAdapter extends RecyclerView.Adapter<CustomEpsfMutualFundListAdapter.MyViewHolder> {

    /**
     * Kept by reference; getItemCount returns its current size.
     */
    public List<TutionFee> itemList;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtStatus, txtDate, txtAmount, txtName;
        public ImageView imgHoliday;

        public MyViewHolder(View view) {
            super(view);
            // Lookup errors are ignored, and a view that is not found stays null.
            try {
                txtName = (TextView) view.findViewById(R.id.txtName);
                txtAmount = (TextView) view.findViewById(R.id.txtAmount);
                txtDate = (TextView) view.findViewById(R.id.txtDate);
                txtStatus = (TextView) view.findViewById(R.id.txtStatus);
                imgHoliday = (ImageView) view.findViewById(R.id.listImage);
            } catch (Exception e) { }
        }
    }


    public CustomEpsfMutualFundListAdapter(List<TutionFee> itemList) {
        this.itemList = itemList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_myepsf_80c_mutual_list_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Errors are swallowed here, and the row's text is cleared so no earlier values remain.
        try {
            TutionFee item = itemList.get(position);
            holder.txtName.setText("Name: " + item.getName());
            String amount = item.getAmount();
            String date = item.getDate();
            // When the date is null the view is handed null and appears empty; otherwise "Date: "
            // is put in front of getDateString's output.
            if(date != null)
            {
                date = "Date: " +  GeneralFunctions.getDateString("yyyy-MM-dd", "dd, MMM yyyy", date);
            }
            holder.txtDate.setText(date);
            // String concatenation turns a null amount into "Amount: Rs null".
            holder.txtAmount.setText("Amount: Rs " + item.getAmount());
            holder.txtStatus.setText(item.getStatus());
            holder.imgHoliday.setImageResource(R.drawable.ic_query_list);
            // The background is chosen by parity: position 4 gets palette_white, position 5
            // offWhite.
            holder.itemView.setBackgroundResource(position % 2 == 0 ? R.color.palette_white : R.color.offWhite);
        } catch (Exception e) {
            holder.txtName.setText("");
            holder.txtDate.setText("");
            holder.txtAmount.setText("");
            holder.txtStatus.setText("");
        }
    }

    @Override
    public int getItemCount() {
        // A null itemList throws here, since this method has no catch.
        return itemList.size();
    }
}
