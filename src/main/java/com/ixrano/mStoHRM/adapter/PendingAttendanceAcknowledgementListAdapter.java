/*
 * Lists Regularization records as RecyclerView rows showing the first name, in and out times, the
 * attendance date and a placeholder photo, with striped backgrounds. The list is held by reference
 * from the caller. Unlike the try blocks in the row-filling code of the other adapters, the try
 * block here covers only filling in the views.
 */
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

public class PendingAttendanceAcknowledgementListAdapter extends RecyclerView.Adapter<PendingAttendanceAcknowledgementListAdapter.MyViewHolder> {

    /**
     * Must be non-null, because getItemCount and onBindViewHolder use it without a check.
     */
    public List<Regularization> itemList;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txtName, txtDuration, txtAttendanceDate;
        public RoundedImageView userPhoto;

        public MyViewHolder(View view) {
            super(view);
            // A failed cast, for example if userPhoto is not a RoundedImageView, is swallowed and
            // leaves the later fields null.
            try {
                txtName = (TextView) view.findViewById(R.id.txtName);
                txtDuration = (TextView) view.findViewById(R.id.txtDuration);
                txtAttendanceDate = (TextView) view.findViewById(R.id.txtAttendanceDate);
                userPhoto = (RoundedImageView) view.findViewById(R.id.userPhoto);
            } catch (Exception ex) {
            }
        }
    }

    public PendingAttendanceAcknowledgementListAdapter(List<Regularization> moviesList) {
        this.itemList = moviesList;
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int pos) {
        // Read outside the try block, so a position outside itemList throws to the caller instead
        // of being ignored.
        final Regularization item = itemList.get(pos);
        try {
            holder.txtName.setText(item.getFirst_name());
            // Joins both times into one line, so in 09:00 and out 18:00 gives "In 09:00 Out
            // 18:00". A null time appears as the text "null".
            holder.txtDuration.setText("In " + item.getIn_time() + " Out " + item.getOut_time());
            holder.txtAttendanceDate.setText(GeneralFunctions.getDateString("yyyy-MM-dd",
                    "dd, MMM yyyy", item.getAttendance_date()));
            // Every row shows the same ic_dummy drawable at full opacity (alpha 255). This is
            // reset on each bind, so a recycled row does not keep an earlier alpha.
            holder.userPhoto.setImageResource(R.drawable.ic_dummy);
            holder.userPhoto.setImageAlpha(255);
        } catch (Exception e) {
        }
        // Outside the try block, so rows get their stripe even when filling in the text failed.
        holder.itemView.setBackgroundResource(pos % 2 == 0 ? R.color.palette_white : R.color.offWhite);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = null;
        // attachToRoot is false so that RecyclerView attaches the row itself.
        itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.pending_attendance_acknowledgement_item, parent, false);
        return new MyViewHolder(itemView);
    }
}
