/*
 * Shows one row per object in a JSON holiday array: the holiday name, then its date followed by
 * the weekday, beside a fixed holiday icon. The array is read again on each bind and each count,
 * and fields are pulled with optString.
 */
package com.ixrano.mStoHRM.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrano.mStoHRM.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holiday rows: the holiday's name, and its date and weekday, from the server's result array.
 */
public class CustomHolidayListAdapter extends RecyclerView.Adapter<CustomHolidayListAdapter.MyViewHolder> {

    public JSONArray itemList;

    public CustomHolidayListAdapter(JSONArray itemList) {
        this.itemList = itemList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_holiday_row, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // optString returns an empty string for a missing key, so an absent field shows blank
        // instead of throwing.
        JSONObject item = itemList.optJSONObject(position);
        holder.txtName.setText(item.optString("holiday_name"));
        // The date and weekday are joined with one space and not reformatted, so 2018-08-15 and
        // Wednesday show as 2018-08-15 Wednesday.
        holder.txtDate.setText(item.optString("holiday_date") + " " + item.optString("day"));
        holder.imgHoliday.setImageResource(R.drawable.ic_holiday_date);
        // The stripe is set on every bind, because a recycled holder may come from a row of the
        // other parity.
        holder.itemView.setBackgroundResource(position % 2 == 0 ? R.color.palette_white : R.color.offWhite);
    }

    @Override
    public int getItemCount() {
        // The row count follows the array's length at the time of the call.
        return itemList.length();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtName, txtDate;
        public ImageView imgHoliday;

        public MyViewHolder(View view) {
            super(view);
            txtName = (TextView) view.findViewById(R.id.txtName);
            txtDate = (TextView) view.findViewById(R.id.txtDate);
            imgHoliday = (ImageView) view.findViewById(R.id.listImage);
        }
    }
}
