/*
 * Shows a read-only summary of one leave application, passed as a LeaveHistory under the
 * "leaveHistory" argument. When arguments are present it fills the application number, type,
 * dates, day count, status and reason. Without arguments the views keep their layout defaults. Any
 * exception while filling is logged, and the full-size view is still returned.
 */
package com.ixrano.mStoHRM.fragments.leave;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrano.mStoHRM.R;
import com.ixrano.mStoHRM.objects.LeaveHistory;
import com.ixrano.mStoHRM.utils.GeneralFunctions;

/**
 * <h1>Leave Details Screen</h1>
 */
public class MyLeaveDetailsFragment extends Fragment {

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Activity activity;
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        getActivity().setTitle(getResources().getString(R.string.strLeave));
        Context context = getActivity().getApplicationContext();

        //Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_leave_details, container, false);

        try {
            // Get the UI Element reference
            TextView txtApplicationId = (TextView) view.findViewById(R.id.txtApplicationId);
            TextView txtLeaveType = (TextView) view.findViewById(R.id.txtLeaveType);
            TextView txtFromDate = (TextView) view.findViewById(R.id.txtFromDate);
            TextView txtToDate = (TextView) view.findViewById(R.id.txtToDate);
            TextView txtNumDays = (TextView) view.findViewById(R.id.txtNumDays);
            TextView txtStatus = (TextView) view.findViewById(R.id.txtStatus);
            TextView txtNote = (TextView) view.findViewById(R.id.txtNote);

            Bundle bundle = getArguments();
            LeaveHistory leaveHistory = null;
            if (bundle != null) {
                // The caller must store the object as a Serializable under exactly this key.
                leaveHistory = (LeaveHistory) bundle.getSerializable("leaveHistory");
                txtApplicationId.setText(leaveHistory.getApplicationNumber());
                txtLeaveType.setText(leaveHistory.getLeaveTypeDesc());
                // Dates arrive as yyyy-MM-dd and are shown as "dd, MMM yyyy" (day, month
                // abbreviation, year).
                txtFromDate.setText(GeneralFunctions.getDateString("yyyy-MM-dd", "dd, MMM yyyy", leaveHistory.getLeaveFrom()));
                txtToDate.setText(GeneralFunctions.getDateString("yyyy-MM-dd", "dd, MMM yyyy", leaveHistory.getLeaveTo()));

                // Removes the exact text ".00" and picks the unit from the result: "1.00" becomes
                // "1 day", "3.00" becomes "3 days", and "0.50" stays "0.50 days".
                String numDays = leaveHistory.getNumDays().replace(".00", "");
                if(numDays.equals("1")) {
                    numDays += " day";
                } else {
                    numDays += " days";
                };
                txtNumDays.setText(numDays);
                txtStatus.setText(leaveHistory.getApplicationStatus());
                txtNote.setText(leaveHistory.getLeaveReason());
            }

        } catch (Exception ex) {
            // Logged under the class name as tag. The partly filled view is still returned below.
            Log.e("MyLeaveDetailsFragment", "Failed to show leave details", ex);
        }

        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        return view;
    }


}
