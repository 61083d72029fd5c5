/*
 * Feeds a RecyclerView with one row per TutionFee record, showing account number, date, amount,
 * accrued interest and status. onCreateViewHolder inflates the accrued-NSC row layout, and
 * MyViewHolder looks up that row's views once. onBindViewHolder then fills those cached views from
 * itemList at each position, so the list given to the constructor is the only data source.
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

public class CustomEpsfAccruedNscListAdapter extends RecyclerView.Adapter<CustomEpsfAccruedNscListAdapter.MyViewHolder> {

    /**
     * Held by reference, not copied; getItemCount reads its size, so a null list fails there,
     * outside any catch.
     */
    public List<TutionFee> itemList;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtAccountNo, txtStatus, txtDate, txtAmount, txtAccrued;
        public ImageView imgHoliday;

        public MyViewHolder(View view) {
            super(view);
            // A failed lookup is swallowed and leaves the later fields null; binding then throws
            // on them, and the bind's own catch stops that row.
            try {
                txtAccountNo = (TextView) view.findViewById(R.id.txtAccountNo);
                txtAmount = (TextView) view.findViewById(R.id.txtAmount);
                txtDate = (TextView) view.findViewById(R.id.txtDate);
                txtStatus = (TextView) view.findViewById(R.id.txtStatus);
                txtAccrued = (TextView) view.findViewById(R.id.txtAccrued);
                imgHoliday = (ImageView) view.findViewById(R.id.listImage);
            } catch (Exception e) { }
        }
    }


    public CustomEpsfAccruedNscListAdapter(List<TutionFee> itemList) {
        this.itemList = itemList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_myepsf_80c_accrued_nsc_list_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        try {
            TutionFee item = itemList.get(position);
            holder.txtAccountNo.setText("Account No: " + item.getAccountNumber());
            String amount = item.getAmount();
            String date = item.getDate();
            // A null date skips formatting, and setText(null) leaves the date view empty;
            // otherwise the raw value goes to getDateString with the yyyy-MM-dd and dd, MMM yyyy
            // patterns.
            if(date != null)
            {
                date = "Date: " +  GeneralFunctions.getDateString("yyyy-MM-dd", "dd, MMM yyyy", date);
            }
            holder.txtDate.setText(date);
            holder.txtAmount.setText("Amount: Rs " + item.getAmount());
            holder.txtAccrued.setText("Accured Interest: Rs " + item.getAccruedInterest());
            holder.txtStatus.setText(item.getStatus());
            holder.imgHoliday.setImageResource(R.drawable.ic_query_list);
            // Set on every bind because rows are recycled; position 0 gets white, 1 offWhite, 2
            // white again.
            holder.itemView.setBackgroundResource(position % 2 == 0 ? R.color.palette_white : R.color.offWhite);
        } catch (Exception e) { }
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }
}
