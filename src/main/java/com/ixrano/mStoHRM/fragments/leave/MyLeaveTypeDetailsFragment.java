package com.ixrano.mStoHRM.fragments.leave;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrano.mStoHRM.R;
import com.ixrano.mStoHRM.objects.LeaveApplication;
import com.ixrano.mStoHRM.objects.LeaveTypeBalance;

/**
 * <h1>Leave Type Details Screen</h1>
 * Shows the balance figures of the leave type tapped on My Leave ("leaveType" argument) and, when
 * the type can be applied for, opens the application form for it.
 */
public class MyLeaveTypeDetailsFragment extends Fragment implements View.OnClickListener {

    public LeaveTypeBalance leaveType = null;

    public MyLeaveTypeDetailsFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        getActivity().setTitle(getResources().getString(R.string.strLeave));

        View view = inflater.inflate(R.layout.fragment_leave_type_details, container, false);

        try {
            leaveType = (LeaveTypeBalance) getArguments().getSerializable("leaveType");

            ((TextView) view.findViewById(R.id.txtLeaveType)).setText(leaveType.getLeaveType() + " (" + leaveType.getType() + ")");
            ((TextView) view.findViewById(R.id.txtOb)).setText(leaveType.getOb());
            ((TextView) view.findViewById(R.id.txtAccrued)).setText(leaveType.getAccrued());
            ((TextView) view.findViewById(R.id.txtAvailed)).setText(leaveType.getAvailed());
            ((TextView) view.findViewById(R.id.txtAdjusted)).setText(leaveType.getAdjusted());
            ((TextView) view.findViewById(R.id.txtClosingBalance)).setText(leaveType.getCount());

            View btnApply = view.findViewById(R.id.btnApply);
            // A type the server marks as not open for application shows its balance only.
            btnApply.setVisibility("Y".equalsIgnoreCase(leaveType.getCanApply()) ? View.VISIBLE : View.GONE);
            btnApply.setOnClickListener(this);
        } catch (Exception ex) {
        }

        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        return view;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnApply) {
            // The form shows the leave code and sends the type id as leave_type.
            LeaveApplication leaveApplication = new LeaveApplication();
            leaveApplication.setLeaveTypeCode(leaveType.getType());
            leaveApplication.setLeaveTypeDesc(leaveType.getLeaveType());
            leaveApplication.setLeaveTypeId(leaveType.getLeaveTypeId());

            Bundle args = new Bundle();
            args.putSerializable("leaveApplication", leaveApplication);
            args.putSerializable("leaveType", leaveType);
            Fragment applicationFragment = new MyLeaveApplicationFragment();
            applicationFragment.setArguments(args);

            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(R.id.container, applicationFragment);
            ft.addToBackStack(null);
            ft.commit();
        }
    }
}
