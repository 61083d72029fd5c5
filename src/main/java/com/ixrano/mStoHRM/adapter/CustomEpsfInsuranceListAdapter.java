/*
 * Adapts LifeInsurance records to RecyclerView rows showing name, date, amount, policy number,
 * premium type and status. onCreateViewHolder inflates the insurance row layout, and MyViewHolder
 * resolves its six text views and image once. onBindViewHolder fills them from itemList for each
 * position, and an empty catch absorbs any failure during that bind.
 */
package com.ixrano.mStoHRM.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrano.mStoHRM.R;
import com.ixrano.mStoHRM.objects.LifeInsurance;
import com.ixrano.mStoHRM.utils.GeneralFunctions;

import java.util.List;

public class CustomEpsfInsuranceListAdapter extends RecyclerView.Adapter<CustomEpsfInsuranceListAdapter.MyViewHolder> {

    /**
     * Stored as given; a null list makes getItemCount throw, because that call has no catch.
     */
    public List<LifeInsurance> itemList;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtStatus, txtDate, txtAmount, txtName, txtPolicyNo, txtPremiumType;
        public ImageView imgHoliday;

        public MyViewHolder(View view) {
            super(view);
            try {
                txtName = (TextView) view.findViewById(R.id.txtName);
                txtAmount = (TextView) view.findViewById(R.id.txtAmount);
                txtDate = (TextView) view.findViewById(R.id.txtDate);
                txtStatus = (TextView) view.findViewById(R.id.txtStatus);
                txtPolicyNo = (TextView) view.findViewById(R.id.txtPolicyNo);
                txtPremiumType = (TextView) view.findViewById(R.id.txtPremiumType);
                imgHoliday = (ImageView) view.findViewById(R.id.listImage);
            } catch (Exception e) { }
        }
    }


    public CustomEpsfInsuranceListAdapter(List<LifeInsurance> itemList) {
        this.itemList = itemList;
    }

    @Override
    public CustomEpsfInsuranceListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_myepsf_80c_insurance_list_row, parent, false);

        return new CustomEpsfInsuranceListAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(CustomEpsfInsuranceListAdapter.MyViewHolder holder, int position) {
        // The setters run in order, so if one throws, the rest are skipped and a recycled row
        // keeps its previous values for those fields.
        try {
            LifeInsurance item = itemList.get(position);
            holder.txtName.setText("Name: " + item.getName());
            String amount = item.getAmount();
            String date = item.getDate();
            // Only a non-null date is prefixed with "Date: " and passed to getDateString with the
            // yyyy-MM-dd and dd, MMM yyyy patterns; null shows as empty.
            if(date != null)
            {
                date = "Date: " +  GeneralFunctions.getDateString("yyyy-MM-dd", "dd, MMM yyyy", date);
            }
            holder.txtDate.setText(date);
            // The getters are concatenated as is, so a null field shows as the word null, for
            // example "Policy No: null".
            holder.txtAmount.setText("Amount: Rs " + item.getAmount());
            holder.txtPolicyNo.setText("Policy No: " + item.getPolicyNumber());
            holder.txtPremiumType.setText("Type: " + item.getPremiumType());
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
