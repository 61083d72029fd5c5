/*
 * Shows the employees whose timesheets await approval and opens one employee's timesheets on tap.
 * onCreateView checks the network and calls getEmployeeList, which posts with "platform" set to
 * "ANDROID" and reads the records from the reply's "result" object. The RecyclerView shows when
 * there is at least one record. Otherwise, and on any parse failure, the no-timesheet text shows
 * instead. The adapter calls back with an employee id, which is passed on in a Bundle.
 */
package com.ixrano.mStoHRM.fragments.leave;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.ixrano.mStoHRM.R;
import com.ixrano.mStoHRM.adapter.DividerItemDecoration;
import com.ixrano.mStoHRM.adapter.EmployeeTimeSheetListAdapter;
import com.ixrano.mStoHRM.config.Config;
import com.ixrano.mStoHRM.objects.TimeSheetApproval;
import com.ixrano.mStoHRM.utils.GeneralFunctions;
import com.ixrano.mStoHRM.utils.SessionRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Lists the employees whose timesheets wait for the manager's approval. Tapping an employee
 * opens TimeSheetApprovalListFragment with that "employeeId".
 */
public class TimeSheetEmployeeListFragment extends Fragment {

    public TimeSheetEmployeeListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle("TimeSheet Approval");
        View view = inflater.inflate(R.layout.fragment_time_sheet_approval_list, container, false);
        if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
            GeneralFunctions.showException(view, "NO_INTERNET", getActivity());
        } else {
            getEmployeeList(view);
        }
        return view;
    }

    private void getEmployeeList(final View view) {
        Map<String, String> fields = new HashMap<>();
        fields.put("platform", "ANDROID");
        SessionRequest.post(getActivity(), view, Config.EMPLOYEE_TIME_SHEET_LIST, fields, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The records sit one level down, under "result" and then "records"; if either
                    // key is missing, the code jumps to the catch.
                    ArrayList<TimeSheetApproval> employees = TimeSheetApproval.fromJson(
                            new JSONObject(response).getJSONObject("result").getJSONArray("records"));
                    RecyclerView rvTimeSheetApprovalList = view.findViewById(R.id.rvTimeSheetApprovalList);
                    // Zero records hide the list and show the txtNoTimeSheet text; one or more
                    // records do the opposite.
                    rvTimeSheetApprovalList.setVisibility(employees.size() > 0 ? View.VISIBLE : View.GONE);
                    view.findViewById(R.id.txtNoTimeSheet).setVisibility(employees.size() > 0 ? View.GONE : View.VISIBLE);
                    rvTimeSheetApprovalList.setLayoutManager(new LinearLayoutManager(rvTimeSheetApprovalList.getContext()));
                    rvTimeSheetApprovalList.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
                    rvTimeSheetApprovalList.setItemAnimator(new DefaultItemAnimator());
                    rvTimeSheetApprovalList.setAdapter(new EmployeeTimeSheetListAdapter(getActivity(), employees,
                            new EmployeeTimeSheetListAdapter.EmployeeApprovalListInterface() {
                                @Override
                                public void showEmployeeApprovalList(String id) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("employeeId", id);
                                    Fragment fragment = new TimeSheetApprovalListFragment();
                                    fragment.setArguments(bundle);
                                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                                    transaction.replace(R.id.container, fragment);
                                    // An unnamed back stack entry, so Back returns to this
                                    // employee list.
                                    transaction.addToBackStack(null);
                                    transaction.commit();
                                }
                            }));
                } catch (Exception e) {
                    // A malformed reply shows the same empty state as zero records.
                    view.findViewById(R.id.rvTimeSheetApprovalList).setVisibility(View.GONE);
                    view.findViewById(R.id.txtNoTimeSheet).setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
