/*
 * Lists MyCTC lines as a description and an amount. Both texts are bold when the line's style is
 * "bold" in any letter case, and normal weight otherwise. The list is kept by reference and read
 * on each bind and count.
 */
package com.ixrano.mStoHRM.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrano.mStoHRM.R;
import com.ixrano.mStoHRM.objects.MyCTC;

import java.util.ArrayList;

/**
 * CTC, pay and PF lines (and the global payroll reports): description and amount; a line whose
 * style is "bold" (a heading or a total) is shown in bold.
 */
public class CustomMyCTCAdapter extends RecyclerView.Adapter<CustomMyCTCAdapter.MyViewHolder> {

    public Context context;
    public ArrayList<MyCTC> itemList;

    public CustomMyCTCAdapter(Context context, ArrayList<MyCTC> itemList) {
        this.context = context;
        this.itemList = itemList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_myctc_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Read from the shared list at bind time.
        MyCTC item = itemList.get(position);
        holder.txtDescription.setText(item.getPayDescription());
        holder.txtAmount.setText(item.getPayAmount());
        // Calling equalsIgnoreCase on the literal makes a null style count as normal. For example,
        // "BOLD" gives bold, while null or "normal" gives normal.
        int style = "bold".equalsIgnoreCase(item.getPayStyle()) ? Typeface.BOLD : Typeface.NORMAL;
        // Both views are reset on every bind, so a recycled bold row turns normal again when
        // reused for a plain line. A null typeface keeps the default family and applies only the
        // style.
        holder.txtDescription.setTypeface(null, style);
        holder.txtAmount.setTypeface(null, style);
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtDescription, txtAmount;

        public MyViewHolder(View view) {
            super(view);
            txtDescription = (TextView) view.findViewById(R.id.txtDescription);
            txtAmount = (TextView) view.findViewById(R.id.txtAmount);
        }
    }
}
