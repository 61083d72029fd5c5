/*
 * Binds DTC items to list rows, each showing the title and the summary amount prefixed with "Rs.",
 * with a fixed icon and striped background. A right arrow is shown only on items whose editable
 * flag is "Y". Exceptions while binding are caught, so a bad item leaves its row partly bound.
 */
package com.ixrano.mStoHRM.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrano.mStoHRM.R;
import com.ixrano.mStoHRM.objects.DTCItem;

import java.util.List;

public class CustomDtcListAdapter extends RecyclerView.Adapter<CustomDtcListAdapter.MyViewHolder> {

    public List<DTCItem> itemList;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtName, txtDate;
        public ImageView imgHoliday, imgRightArrow;

        public MyViewHolder(View view) {
            super(view);
            try {
                txtName         = (TextView) view.findViewById(R.id.txtName);
                txtDate         = (TextView) view.findViewById(R.id.txtDate);
                imgHoliday      = (ImageView) view.findViewById(R.id.listImage);
                imgRightArrow   = (ImageView)view.findViewById(R.id.imageRightArrow);

            } catch (Exception ex) {
            }
        }
    }

    public CustomDtcListAdapter(List<DTCItem> moviesList) {
        this.itemList = moviesList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_mydtc_list_recycler_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        try {
            DTCItem item    = itemList.get(position);
            holder.txtName.setText(item.getTitle());
            String summary = item.getSummary();
            // "Y" or "y" shows the arrow and any other value hides it. Both branches set the
            // visibility, because a recycled holder may still carry the state of its previous
            // item.
            if(item.getIsEditable().toUpperCase().equals("Y"))
                holder.imgRightArrow.setVisibility(View.VISIBLE);
            else
                holder.imgRightArrow.setVisibility(View.GONE);
            // A summary of "1500" is shown as "Rs. 1500".
            holder.txtDate.setText("Rs. " + summary);

            holder.imgHoliday.setImageResource(R.drawable.ic_applied);

            // Even positions are white and odd positions off-white.
            holder.itemView.setBackgroundResource((position % 2 == 0) ? R.color.palette_white : R.color.offWhite);
        } catch (Exception ex) {
        }
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }
}
