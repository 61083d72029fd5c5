package com.ixrano.mStoHRM.adapter;

import com.ixrano.mStoHRM.objects.Regularization;
import com.ixrano.mStoHRM.utils.GeneralFunctions;

import java.util.List;

/**
 * Binds pending regularization requests to the rows of PendingAttendanceAcknowledgementListAdapter,
 * with the ecode beside the name, the times without seconds and the requested in date.
 */
public class CustomRegularizationAdapter extends PendingAttendanceAcknowledgementListAdapter {

    public CustomRegularizationAdapter(List<Regularization> itemList) {
        super(itemList);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int pos) {
        super.onBindViewHolder(holder, pos);
        final Regularization item = itemList.get(pos);
        holder.txtName.setText(item.getFirst_name() + " (" + item.getEcode() + ")");
        holder.txtDuration.setText("In " + GeneralFunctions.stripEndOfString(item.getIn_time(), ":00")
                + " Out " + GeneralFunctions.stripEndOfString(item.getOut_time(), ":00"));
        holder.txtAttendanceDate.setText(GeneralFunctions.getDateString("yyyy-MM-dd",
                "dd, MMM yyyy", item.getIn_date()));
    }
}
