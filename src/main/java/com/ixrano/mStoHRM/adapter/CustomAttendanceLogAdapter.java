/*
 * Binds attendance records to list rows, one row per record. A row shows the formatted date, in
 * and out times in 12-hour form with hours worked, and a day status built from the two half-day
 * values. A record with no attendance date becomes a red "No Data Found!" row. Any exception while
 * binding is caught, which leaves that row only partly filled.
 */
package com.ixrano.mStoHRM.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrano.mStoHRM.R;
import com.ixrano.mStoHRM.objects.Attendance;
import com.ixrano.mStoHRM.utils.GeneralFunctions;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CustomAttendanceLogAdapter extends RecyclerView.Adapter<CustomAttendanceLogAdapter.MyViewHolder> {

    /**
     * The list is kept as passed in, so a caller that changes it must notify the adapter.
     */
    public List<Attendance> itemList;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtName, txtEcode, txtDepartment, txtWorkedHours;
        public ImageView rImage;

        public MyViewHolder(View view) {
            super(view);
            try {
                txtName = (TextView) view.findViewById(R.id.txtName);
                txtEcode = (TextView) view.findViewById(R.id.txtEcode);
                txtDepartment = (TextView) view.findViewById(R.id.txtDepartment);
                rImage  = (ImageView) view.findViewById(R.id.statusImage);
            } catch (Exception ex) {
            }
        }
    }

    public CustomAttendanceLogAdapter(java.util.List<Attendance> moviesList) {
        this.itemList = moviesList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_attendance_recycler_row, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        try {
            Attendance item    = itemList.get(position);
            // Holders are recycled, so the texts and the department color are reset first.
            // Otherwise a row last used for a red "No Data Found!" entry would keep that red
            // color.
            holder.txtName.setText("");
            holder.txtEcode.setText("");
            holder.txtDepartment.setText("");
            holder.txtDepartment.setTextColor(holder.txtEcode.getTextColors());
            if(item.getAttendance_date() != null) {
                // Converts a yyyy-MM-dd value into weekday name, day, month name and year for the
                // row title.
                String dateString = GeneralFunctions.getDateString("yyyy-MM-dd", "EEEE, dd, MMMM yyyy", item.getAttendance_date());
                holder.txtName.setText(dateString);
                SimpleDateFormat df = new SimpleDateFormat("H:mm");
                String inTime = GeneralFunctions.stripEndOfString(item.getIn_time(), ":00");
                // A value of "00:00" is kept as is rather than formatted. Any other value is
                // parsed with H:mm and printed with h:mm a, so "14:05" becomes "2:05 PM".
                if (!inTime.equals("00:00")) {
                    Date date = df.parse(inTime);
                    SimpleDateFormat twelve = new SimpleDateFormat("h:mm a");
                    inTime =twelve.format(date);
                }

                String outTime = GeneralFunctions.stripEndOfString(item.getOut_time(),":00");
                if(!outTime.equals("00:00")) {
                    Date date = df.parse(outTime);
                    SimpleDateFormat twelve = new SimpleDateFormat("h:mm a");
                    outTime = twelve.format(date);
                }
                String workedHours = item.getWork_hours();
                // Strips the fractional-seconds tail, so "08:30:00.000000" becomes "08:30" after
                // the first replace and then goes through stripEndOfString.
                workedHours = workedHours.replace(":00.000000","").replace(".000000","");
                workedHours = GeneralFunctions.stripEndOfString(workedHours,":00");
                holder.txtDepartment.setText("In: " + inTime + "   Out: "+ outTime + " ("+ workedHours +" Hrs.)");
                // When both halves carry the same status it is shown once; otherwise both are
                // shown as "first / second".
                if (item.getFirst_half().equals(item.getSecond_half()))
                    holder.txtEcode.setText("Day Status: " + item.getFirst_half());
                else
                    holder.txtEcode.setText("Day Status: " + item.getFirst_half() + " / " + item.getSecond_half());
                holder.rImage.setImageResource(R.drawable.ic_holiday_date);

                // Even positions get a white background and odd positions off-white, giving
                // striped rows.
                holder.itemView.setBackgroundResource((position % 2 == 0) ? R.color.palette_white : R.color.offWhite);
            }else {
                holder.txtDepartment.setText("No Data Found!");
                holder.txtDepartment.setTextColor(Color.RED);
                holder.rImage.setImageResource(R.drawable.ic_holiday_date);
                holder.itemView.setBackgroundResource((position % 2 == 0) ? R.color.palette_white : R.color.offWhite);
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }
}
