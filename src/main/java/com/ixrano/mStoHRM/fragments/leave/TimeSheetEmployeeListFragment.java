package com.ixrano.mStoHRM.fragments.leave;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixrano.mStoHRM.R;
import com.ixrano.mStoHRM.activity.VolleySingleton;
import com.ixrano.mStoHRM.adapter.DividerItemDecoration;
import com.ixrano.mStoHRM.adapter.EmployeeTimeSheetListAdapter;
import com.ixrano.mStoHRM.config.Config;
import com.ixrano.mStoHRM.objects.MySession;
import com.ixrano.mStoHRM.objects.TimeSheetApproval;
import com.ixrano.mStoHRM.utils.GeneralFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the employees whose timesheets wait for the manager's approval. Tapping an employee
 * opens TimeSheetApprovalListFragment with that "employeeId".
 */
public class TimeSheetEmployeeListFragment extends Fragment {
    public RecyclerView rvTimeSheetApprovalList;
    public TextView txtNoTimeSheet;
    public ProgressDialog progressDialog = null;
    public ArrayList<TimeSheetApproval> employeeArrayList = new ArrayList<>();
    public Activity activity;
    public EmployeeTimeSheetListAdapter mAdapter;

    public TimeSheetEmployeeListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle("TimeSheet Approval");
        View view = inflater.inflate(R.layout.fragment_time_sheet_approval_list, container, false);
        rvTimeSheetApprovalList = view.findViewById(R.id.rvTimeSheetApprovalList);
        txtNoTimeSheet = view.findViewById(R.id.txtNoTimeSheet);
        if (!GeneralFunctions.isNetworkAvailable(activity)) {
            GeneralFunctions.showException(view, "NO_INTERNET", getActivity());
        } else {
            getEmployeeList(view);
        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    private void getEmployeeList(final View views) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
            } else {
                progressDialog = new ProgressDialog(getActivity());
            }
            final String WEB_SERVICE_URL = Config.BASE_URL + Config.EMPLOYEE_TIME_SHEET_LIST;
            MySession mSession = new MySession(getActivity().getApplicationContext());
            final String userName = mSession.getUserName();
            final String webServiceToken = mSession.getUniqueId();
            final String accessPin = mSession.getPassword();
            final String expiryDate = GeneralFunctions.aes_decrypt(mSession.getPasswordExpiryDate());
            final String paramN = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(mSession.getUniqueId()));
            StringRequest sendrequest = new StringRequest(Request.Method.POST, WEB_SERVICE_URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String responses) {
                            try {
                                String responseStatus = GeneralFunctions.isAuthenticated(responses);
                                JSONObject jsonObject = new JSONObject(responses);
                                switch (responseStatus.toLowerCase()) {
                                    case "success":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        String disp_str = GeneralFunctions.getResponseStatus(responses);
                                        if (Config.EXCEPTTIONS.contains(disp_str)) {
                                            GeneralFunctions.showException(views, disp_str.toUpperCase(), getActivity());
                                        } else {
                                            JSONArray json_array = jsonObject.getJSONObject("result").getJSONArray("records");
                                            employeeArrayList = TimeSheetApproval.fromJson(json_array);
                                            rvTimeSheetApprovalList.setVisibility(employeeArrayList.size() > 0 ? View.VISIBLE : View.GONE);
                                            txtNoTimeSheet.setVisibility(employeeArrayList.size() > 0 ? View.GONE : View.VISIBLE);

                                            mAdapter = new EmployeeTimeSheetListAdapter(getActivity(), employeeArrayList,
                                                    new EmployeeTimeSheetListAdapter.EmployeeApprovalListInterface() {
                                                        @Override
                                                        public void showEmployeeApprovalList(String id) {
                                                            Bundle bundle = new Bundle();
                                                            bundle.putString("employeeId", id);
                                                            Fragment fragment = new TimeSheetApprovalListFragment();
                                                            fragment.setArguments(bundle);
                                                            FragmentTransaction transaction = getFragmentManager().beginTransaction();
                                                            transaction.replace(R.id.container, fragment);
                                                            transaction.addToBackStack(null);
                                                            transaction.commit();
                                                        }
                                                    });
                                            rvTimeSheetApprovalList.setLayoutManager(new LinearLayoutManager(rvTimeSheetApprovalList.getContext()));
                                            rvTimeSheetApprovalList.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
                                            rvTimeSheetApprovalList.setItemAnimator(new DefaultItemAnimator());
                                            rvTimeSheetApprovalList.setAdapter(mAdapter);
                                        }
                                        break;
                                    case "failed":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        break;
                                    case "unauthorized":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        GeneralFunctions.showException(views, "INVALID_USER", getActivity());
                                }
                            } catch (Exception e) {
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            try {
                                GeneralFunctions.hideLoader(progressDialog);
                                String response = new String(volleyError.networkResponse.data, "utf-8");
                                if (GeneralFunctions.isAuthenticated(response).equalsIgnoreCase("failed")) {
                                    GeneralFunctions.showException(views, "INVALID_USER", getActivity());
                                }
                                String disp_str = GeneralFunctions.getResponseStatus(response);
                                if (Config.EXCEPTTIONS.contains(disp_str)) {
                                    GeneralFunctions.showException(views, disp_str.toUpperCase(), getActivity());
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
            ) {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("userid", webServiceToken);
                    params.put("username", userName);
                    params.put("passwd", accessPin);
                    params.put("expirydate", expiryDate);
                    params.put("platform", "ANDROID");
                    params.put("param3", "5");
                    params.put("paramN", paramN);
                    params.put("version", "5");
                    return params;
                }
            };
            sendrequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(sendrequest);
            GeneralFunctions.showLoader(views, progressDialog, getActivity());
        } catch (Exception e) {
            Log.e("Exception", e.getMessage());
        }
    }
}
