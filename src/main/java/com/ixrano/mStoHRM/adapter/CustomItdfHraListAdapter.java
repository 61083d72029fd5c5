/*
 * Fills rows of the shared 80C list layout from HRAItem objects. Each row shows the title, then
 * the rent amount and, when present, the submitted amount on the same line. Rows are striped white
 * and off-white by position and show a fixed help icon.
 */
package com.ixrano.mStoHRM.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrano.mStoHRM.R;
import com.ixrano.mStoHRM.objects.HRAItem;

import java.util.List;

/**
 * List of rent paid months, each showing the month, the rent and the amount submitted.
 */
public class CustomItdfHraListAdapter extends RecyclerView.Adapter<CustomItdfHraListAdapter.MyViewHolder> {

    /**
     * Shared with the caller; changes need a notify call to reach the list on screen.
     */
    public List<HRAItem> itemList;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtName, txtDate;
        public ImageView imgList;

        public MyViewHolder(View view) {
            super(view);
            txtName = (TextView) view.findViewById(R.id.txtName);
            txtDate = (TextView) view.findViewById(R.id.txtDate);
            imgList = (ImageView) view.findViewById(R.id.listImage);
        }
    }

    public CustomItdfHraListAdapter(List<HRAItem> itemList) {
        this.itemList = itemList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_myitdf_80c_list_recycler_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        HRAItem item = itemList.get(position);
        holder.txtName.setText(item.getTitle());
        // Built in steps: the rent comes first, then the submitted part only when it is non-null.
        // For example, 12000 and 10000 give "Rs. 12000   Submitted: Rs. 10000", while a null
        // submitted value leaves "Rs. 12000".
        String amount = "Rs. " + item.getSummary();
        if (item.getSubmitted() != null) {
            amount += "   Submitted: Rs. " + item.getSubmitted();
        }
        // The text is set whether or not the suffix was added, so a recycled row never keeps an
        // older submitted value.
        holder.txtDate.setText(amount);
        holder.imgList.setImageResource(R.drawable.ic_help_list);
        // Parity striping is reapplied each bind for recycled holders.
        holder.itemView.setBackgroundResource((position % 2 == 0) ? R.color.palette_white : R.color.offWhite);
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }
}
