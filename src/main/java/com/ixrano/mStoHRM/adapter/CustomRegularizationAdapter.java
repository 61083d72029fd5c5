package com.ixrano.mStoHRM.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.liveo.ui.RoundedImageView;

import com.ixrano.mStoHRM.R;
import com.ixrano.mStoHRM.objects.Regularization;
import com.ixrano.mStoHRM.utils.GeneralFunctions;

import java.util.List;

/**
 * Binds pending regularization requests to rows of pending_attendance_acknowledgement_item.
 */
public class CustomRegularizationAdapter extends RecyclerView.Adapter<CustomRegularizationAdapter.MyViewHolder> {

    public List<Regularization> itemList;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtName, txtDuration, txtAttendanceDate;
        public RoundedImageView userPhoto;

        public MyViewHolder(View view) {
            super(view);
            txtName = (TextView) view.findViewById(R.id.txtName);
            txtDuration = (TextView) view.findViewById(R.id.txtDuration);
            txtAttendanceDate = (TextView) view.findViewById(R.id.txtAttendanceDate);
            userPhoto = (RoundedImageView) view.findViewById(R.id.userPhoto);
        }
    }

    public CustomRegularizationAdapter(List<Regularization> itemList) {
        this.itemList = itemList;
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int pos) {
        final Regularization item = itemList.get(pos);
        try {
            holder.txtName.setText(item.getFirst_name() + " (" + item.getEcode() + ")");
            holder.txtDuration.setText("In " + GeneralFunctions.stipEndOfString(item.getIn_time(), ":00")
                    + " Out " + GeneralFunctions.stipEndOfString(item.getOut_time(), ":00"));
            holder.txtAttendanceDate.setText(GeneralFunctions.getDateString("yyyy-MM-dd",
                    "dd, MMM yyyy", item.getIn_date()));
            holder.userPhoto.setImageResource(R.drawable.ic_dummy);
        } catch (Exception e) {
        }
        holder.itemView.setBackgroundResource(pos % 2 == 0 ? R.color.palette_white : R.color.offWhite);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.pending_attendance_acknowledgement_item, parent, false);
        return new MyViewHolder(itemView);
    }
}
