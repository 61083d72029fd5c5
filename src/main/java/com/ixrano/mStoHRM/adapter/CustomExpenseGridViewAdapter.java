/*
 * Builds grid cells for ExpenseTypeBalance records through ArrayAdapter.getView, each showing the
 * type name cut to 20 and a balance amount. Rows are recycled through a RecordHolder stored in the
 * view tag. For each position the adapter counts the runs of differing names up to that point. It
 * hides the detail view only when that count equals the item count taken at construction.
 */
package com.ixrano.mStoHRM.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixrano.mStoHRM.R;
import com.ixrano.mStoHRM.objects.ExpenseTypeBalance;
import com.ixrano.mStoHRM.utils.GeneralFunctions;

import java.util.ArrayList;

public class CustomExpenseGridViewAdapter extends ArrayAdapter<ExpenseTypeBalance> {
	
	
    public int itemCount = 0, groupCount = 0;
    public String lastName = null;
    public Context context;
    public int layoutResId;
    public ArrayList<ExpenseTypeBalance> items = new ArrayList<ExpenseTypeBalance>();

    public CustomExpenseGridViewAdapter(Context context, int layoutResId, ArrayList<ExpenseTypeBalance> items) {
        super(context, layoutResId, items);
        this.layoutResId = layoutResId;
        this.context = context;
        // Fixed at construction; the detail-view test below compares against this value.
        itemCount = items.size();
        this.items = items;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        RecordHolder holder = null;
        
        try {

            // The context must be an Activity for this cast; otherwise the catch swallows the
            // error and null is returned.
            if (row == null) {
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                row = inflater.inflate(layoutResId, parent, false);
                holder = new RecordHolder();
                holder.amountText = row.findViewById(R.id.txtTypeCount);
                holder.typeText = row.findViewById(R.id.txtType);
                holder.detailView = row.findViewById(R.id.txtView);
                row.setTag(holder);
            } else {
                holder = (RecordHolder) row.getTag();
            }

            ExpenseTypeBalance item = items.get(position);

            // groupCount is worked out again from the start of the list on every call, counting
            // each run of equal names once, so redraws and scrolling give the same result.
            groupCount = 0;
            lastName = null;
            // For example, names A, B, C give groupCount 3 at position 2, equal to itemCount 3, so
            // that cell's detail view is GONE; A, A, B never reach 3, so every cell stays VISIBLE.
            for (int i = 0; i <= position; i++) {
                String name = items.get(i).getName();
                if (name != null && !name.equals(lastName)) {
                    groupCount = groupCount + 1;
                }
                lastName = name;
            }

            lastName = item.getName();

            String amount = item.getBalanceAmount();
            // NA and LE pass through with no prefix; other values get the rupee sign, with "null"
            // replaced by 0, so "null" becomes "₹0" and "1500" becomes "₹1500". A null balance
            // throws, and the catch leaves the cell as it was recycled.
            if (!amount.equals("NA") && !amount.equals("LE")) {
                amount = "\u20B9" + amount.replace("null", "0");
            } else {
                amount = amount.replace("null", "0");
            }

            holder.amountText.setText(amount);

            holder.typeText.setText(GeneralFunctions.truncate(item.getName(), 20));

            holder.amountText.setBackgroundResource(R.drawable.ic_leave_bg);

            if (groupCount == itemCount) {
                holder.detailView.setVisibility(View.GONE);
            } else {
                holder.detailView.setVisibility(View.VISIBLE);
            }

        } catch (Exception ignored) {

        }
        return row;

    }

    public static class RecordHolder {
        public TextView typeText;
        public TextView amountText;
        public View detailView;
    }
}
