/*
 * Turns each ExpenseHistory into a row showing its title, rupee total, reformatted apply date and
 * status, with rows striped by position. RecyclerView calls onCreateViewHolder to inflate a row
 * and onBindViewHolder to fill it. getItemCount reads the caller's list directly, so changes to
 * that list appear only after the caller notifies the adapter.
 */
package com.ixrano.mStoHRM.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrano.mStoHRM.R;
import com.ixrano.mStoHRM.objects.ExpenseHistory;
import com.ixrano.mStoHRM.utils.GeneralFunctions;

import java.util.List;

/**
 * Binds expense groups to rows of fragment_expense_list_recycler_row. The caller's list is held by
 * reference.
 */
public class CustomExpenseGroupListAdapter extends RecyclerView.Adapter<CustomExpenseGroupListAdapter.MyViewHolder> {

    /**
     * Shared with the caller, not copied. A null list makes getItemCount throw.
     */
    public List<ExpenseHistory> itemList;

    /**
     * View holder class
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtName, txtSummary, txtApplyDate, txtStatus;

        public MyViewHolder(View view) {
            super(view);
            txtName = (TextView) view.findViewById(R.id.txtName);
            txtSummary = (TextView) view.findViewById(R.id.txtSummary);
            txtApplyDate = (TextView) view.findViewById(R.id.txtApplyDate);
            txtStatus = (TextView) view.findViewById(R.id.txtStatus);
        }
    }

    public CustomExpenseGroupListAdapter(List<ExpenseHistory> itemList) {
        this.itemList = itemList;
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int pos) {
        // The catch does nothing, so a failure partway through leaves any later text views showing
        // what a recycled row last held.
        try {
            final ExpenseHistory item = itemList.get(pos);
            holder.txtName.setText(item.getTitle());
            holder.txtSummary.setText("Amount: \u20B9" + item.getTotalAmount());
            // The stored date in the first pattern is shown in the second, so 2018-04-18 becomes
            // 18, Apr 2018.
            holder.txtApplyDate.setText("Applied on: " + GeneralFunctions.getDateString("yyyy-MM-dd",
                    "dd, MMM yyyy", item.getAppliedDate()));
            holder.txtStatus.setText(item.getStatus());
            // Even positions get white and odd positions off-white. The background is set on every
            // bind because holders are recycled across positions of either parity.
            holder.itemView.setBackgroundResource(pos % 2 == 0 ? R.color.palette_white : R.color.offWhite);
        } catch (Exception e) {
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_expense_list_recycler_row, parent, false);
        return new MyViewHolder(itemView);
    }
}
