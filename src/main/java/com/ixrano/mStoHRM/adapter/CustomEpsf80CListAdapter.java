/*
 * Binds 80C deduction items to list rows with the title, the summary prefixed with "Rs.", a fixed
 * help icon and alternating white and off-white backgrounds. Each row comes from the myitdf 80C
 * row layout, and exceptions while binding are caught.
 */
package com.ixrano.mStoHRM.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrano.mStoHRM.R;
import com.ixrano.mStoHRM.objects.EightyCItem;

import java.util.List;

public class CustomEpsf80CListAdapter extends RecyclerView.Adapter<CustomEpsf80CListAdapter.MyViewHolder> {

    public List<EightyCItem> itemList;
    public ImageView imageRightArrow;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtName, txtDate;
        public ImageView imgList;

        public MyViewHolder(View view) {
            super(view);
            try {
                txtName     = (TextView) view.findViewById(R.id.txtName);
                txtDate     = (TextView) view.findViewById(R.id.txtDate);
                imgList  = (ImageView) view.findViewById(R.id.listImage);
                imageRightArrow=(ImageView)view.findViewById(R.id.imageView);

            } catch (Exception ex) {
            }
        }
    }

    public CustomEpsf80CListAdapter(List<EightyCItem> moviesList) {
        this.itemList = moviesList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_myitdf_80c_list_recycler_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        try {
            EightyCItem item    = itemList.get(position);
            holder.txtName.setText(item.getTitle());
            String summary = item.getSummary();
            // The summary is shown as is after the prefix, so "1500" reads "Rs. 1500".
            holder.txtDate.setText("Rs. " + summary);

            holder.imgList.setImageResource(R.drawable.ic_help_list);

            // The stripe depends only on position parity: even positions white, odd positions
            // off-white.
            holder.itemView.setBackgroundResource((position % 2 == 0) ? R.color.palette_white : R.color.offWhite);
        } catch (Exception ex) {
        }
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }
}
