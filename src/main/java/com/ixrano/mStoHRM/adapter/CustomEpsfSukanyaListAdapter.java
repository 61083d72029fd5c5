/*
 * Feeds TutionFee records into RecyclerView rows of the Sukanya layout, showing name, account
 * number, amount and status but no date. onCreateViewHolder inflates a row, MyViewHolder caches
 * its views, and onBindViewHolder copies the record at each position into them.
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

import java.util.List;

public class CustomEpsfSukanyaListAdapter extends RecyclerView.Adapter<CustomEpsfSukanyaListAdapter.MyViewHolder> {

    /**
     * The list passed to the constructor; binding and getItemCount both read it directly.
     */
    public List<TutionFee> itemList;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtStatus, txtAccountNo, txtAmount, txtName;
        public ImageView imgHoliday;

        public MyViewHolder(View view) {
            super(view);
            try {
                txtName = (TextView) view.findViewById(R.id.txtName);
                txtAmount = (TextView) view.findViewById(R.id.txtAmount);
                txtAccountNo = (TextView) view.findViewById(R.id.txtAccountNo);
                txtStatus = (TextView) view.findViewById(R.id.txtStatus);
                imgHoliday = (ImageView) view.findViewById(R.id.listImage);
            } catch (Exception e) { }
        }
    }


    public CustomEpsfSukanyaListAdapter(List<TutionFee> itemList) {
        this.itemList = itemList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_myepsf_80c_sukanya_list_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // All setters share one empty catch, so a failing step leaves the later fields of a
        // recycled row with their old text.
        try {
            TutionFee item = itemList.get(position);
            holder.txtName.setText("Name: " + item.getName());
            String amount = item.getAmount();
            // Nulls from the getters are printed literally, for example "Account No: null".
            holder.txtAccountNo.setText("Account No: " + item.getAccountNumber());
            holder.txtAmount.setText("Amount: Rs " + item.getAmount());
            holder.txtStatus.setText(item.getStatus());
            holder.imgHoliday.setImageResource(R.drawable.ic_query_list);
            // Alternates white and offWhite by even or odd position, and is reset on every bind
            // because rows are reused.
            holder.itemView.setBackgroundResource(position % 2 == 0 ? R.color.palette_white : R.color.offWhite);
        } catch (Exception e) { }
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }
}
