/*
 * Renders Query items as rows of the shared 80C list row layout with a fixed query icon. The
 * subject goes in the name field and the message goes in the field whose id is txtDate. The list
 * is kept by reference and read directly on each bind and count.
 */
package com.ixrano.mStoHRM.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrano.mStoHRM.R;
import com.ixrano.mStoHRM.objects.Query;

import java.util.List;

/**
 * List of frequently asked questions, each showing its subject and message.
 */
public class CustomItdfFaqListAdapter extends RecyclerView.Adapter<CustomItdfFaqListAdapter.MyViewHolder> {

    /**
     * Shared with the caller; later changes reach the screen only after a notify call.
     */
    public List<Query> itemList;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * The field names follow the reused layout's ids. Here txtDate carries the message text,
         * not a date.
         */
        public TextView txtName, txtDate;
        public ImageView imgList;

        public MyViewHolder(View view) {
            super(view);
            txtName = (TextView) view.findViewById(R.id.txtName);
            txtDate = (TextView) view.findViewById(R.id.txtDate);
            imgList = (ImageView) view.findViewById(R.id.listImage);
        }
    }

    public CustomItdfFaqListAdapter(List<Query> itemList) {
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
        Query item = itemList.get(position);
        holder.txtName.setText(item.getSubject());
        // The message is placed in the layout's second text line.
        holder.txtDate.setText(item.getMessage());
        holder.imgList.setImageResource(R.drawable.ic_query_list);
        // White and off-white alternate by position parity so that neighbouring rows differ.
        holder.itemView.setBackgroundResource((position % 2 == 0) ? R.color.palette_white : R.color.offWhite);
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }
}
