/*
 * Loads the timesheet records the endpoint returns for one employee and shows them in a
 * RecyclerView, or shows a no-timesheet text when the list is empty. onCreateView reads employeeId
 * from the arguments and, if the network is available, calls getTimeSheetApprovalList. That method
 * posts session values and emp_id through the shared Volley queue while a progress dialog is
 * shown. On a success status the records under result.records become TimeSheetApproval objects for
 * TimeSheetApprovalListAdapter. Tapping a row opens TimeSheetApprovalFormFragment with that record
 * and the same employeeId, and after a successful update the form builds a new instance of this
 * fragment.
 */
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
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixrano.mStoHRM.R;
import com.ixrano.mStoHRM.activity.VolleySingleton;
import com.ixrano.mStoHRM.adapter.DividerItemDecoration;
import com.ixrano.mStoHRM.adapter.TimeSheetApprovalListAdapter;
import com.ixrano.mStoHRM.config.Config;
import com.ixrano.mStoHRM.objects.MySession;
import com.ixrano.mStoHRM.objects.TimeSheetApproval;
import com.ixrano.mStoHRM.utils.GeneralFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TimeSheetApprovalListFragment extends Fragment {
    public RecyclerView rvTimeSheetApprovalList;
    public TextView txtNoTimeSheet;
    /**
     * A new dialog is created for each request and hidden by the response and error callbacks once
     * they handle a reply.
     */
    public ProgressDialog progressDialog=null;
    /**
     * The list is replaced, not appended, by the one parsed from each success response, and the
     * adapter receives that new list.
     */
    public ArrayList<TimeSheetApproval> timeSheetApprovalArrayList=new ArrayList<>();
    /**
     * Set in onAttach, which runs before onCreateView, and used there for the network check.
     */
    public Activity activity;
    public String employeeId="";
    public TimeSheetApprovalListAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle("TimeSheet Approval List");
        View view = inflater.inflate(R.layout.fragment_time_sheet_approval_list, container, false);
        rvTimeSheetApprovalList=view.findViewById(R.id.rvTimeSheetApprovalList);
        txtNoTimeSheet = view.findViewById(R.id.txtNoTimeSheet);
        Bundle bundle=this.getArguments();
        // A bundle carrying employeeId is required here, and the form fragment supplies one when
        // it rebuilds this list.
        employeeId=bundle.getString("employeeId");
        // Without a network the request is never sent, and the list and empty text keep whatever
        // visibility the layout gives them.
        if(!GeneralFunctions.isNetworkAvailable(activity)) {
            GeneralFunctions.showException(view, "NO_INTERNET", getActivity());
        } else {
            getTimeSheetApprovalList(view, employeeId);
        }
        return view;
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only an Activity context is kept; otherwise activity stays null for the network check.
        if(context instanceof Activity){
            activity=(Activity) context;
        }
    }
    private void getTimeSheetApprovalList(final View views, final String employeeId) {

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
            } else {
                progressDialog = new ProgressDialog(getActivity());
            }
            final String WEB_SERVICE_URL = Config.BASE_URL + "timeSheet/timesheet_employee_approval_list";
            // Session values are read once here and captured as finals, so getParams sends what
            // the session held when the request was built.
            MySession mSession = new MySession(getActivity().getApplicationContext());
            final String userName = mSession.getUserName();
            final String webServiceToken = mSession.getUniqueId();
            final String accessPin = mSession.getPassword();
            final String expiryDate = GeneralFunctions.aes_decrypt(mSession.getPasswordExpiryDate());
            // paramN is getSha2Hash of the stored unique id after aes_decrypt, while userid sends
            // that stored id unchanged.
            final String paramN = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(mSession.getUniqueId()));
            StringRequest sendrequest = new StringRequest(Request.Method.POST, WEB_SERVICE_URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String responses) {
                            try {
                                String responseStatus = GeneralFunctions.isAuthenticated(responses);
                                JSONObject jsonObject = new JSONObject(responses);
                                // The status is matched in lower case, and statuses other than the
                                // three cases below have no branch and take no action.
                                switch (responseStatus.toLowerCase()) {
                                    case "success":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        String disp_str = GeneralFunctions.getResponseStatus(responses);
                                        // Even on success, a message listed in Config.EXCEPTTIONS
                                        // is shown through showException in place of the list.
                                        if (Config.EXCEPTTIONS.contains(disp_str)) {
                                            GeneralFunctions.showException(views, disp_str.toUpperCase(), getActivity());
                                        } else {
                                            // Records are expected at result.records. A missing
                                            // key or wrong type throws into the catch and shows
                                            // the load-failure toast.
                                            JSONObject object = jsonObject.getJSONObject("result");
                                            JSONArray json_array = object.getJSONArray("records");
                                            timeSheetApprovalArrayList = TimeSheetApproval.fromJson(json_array);
                                            // Exactly one of the list and the empty text ends up
                                            // visible. An empty records array shows the text and
                                            // still gets an empty adapter attached below.
                                            if (timeSheetApprovalArrayList.size()>0) {
                                                rvTimeSheetApprovalList.setVisibility(View.VISIBLE);
                                                txtNoTimeSheet.setVisibility(View.GONE);
                                            }
                                            else{
                                                rvTimeSheetApprovalList.setVisibility(View.GONE);
                                                txtNoTimeSheet.setVisibility(View.VISIBLE);
                                            }

                                            mAdapter = new TimeSheetApprovalListAdapter(getActivity(),
                                                    timeSheetApprovalArrayList,
                                                    new TimeSheetApprovalListAdapter.TimeSheetApprovalInterface() {
                                                        @Override
                                                        public void showTimeSheetApprovalDetails(TimeSheetApproval timeSheetApproval) {
                                                            Bundle bundle = new Bundle();
                                                            Fragment fragment = new TimeSheetApprovalFormFragment();
                                                            FragmentTransaction transaction = getFragmentManager().beginTransaction();
                                                            bundle.putSerializable("TimeSheetApproval", timeSheetApproval);
                                                            bundle.putString("employeeId",employeeId);
                                                            fragment.setArguments(bundle);
                                                            transaction.replace(R.id.container, fragment);
                                                            // The entry is added with a null name so Back
                                                            // returns here, and the form's popBackStack after a
                                                            // successful update removes it.
                                                            transaction.addToBackStack(null);
                                                            transaction.commit();
                                                        }
                                                    });
                                            // The layout manager, divider and animator are set
                                            // each time a success response arrives, just before
                                            // the adapter is attached.
                                            rvTimeSheetApprovalList.setHasFixedSize(true);
                                            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(rvTimeSheetApprovalList.getContext());
                                            rvTimeSheetApprovalList.setLayoutManager(mLayoutManager);
                                            rvTimeSheetApprovalList.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
                                            rvTimeSheetApprovalList.setItemAnimator(new DefaultItemAnimator());

                                            rvTimeSheetApprovalList.setAdapter(mAdapter);

                                        }
                                        break;
                                    case "failed":
                                        // Failed only hides the loader; no message is shown and
                                        // the views keep their current visibility.
                                        GeneralFunctions.hideLoader(progressDialog);
                                        break;
                                    case "unauthorized":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        GeneralFunctions.showException(views, "INVALID_USER", getActivity());
                                }
                            } catch (Exception e) {
                                // Parsing problems, including a body that is not JSON, end here
                                // with the loader hidden and a toast.
                                GeneralFunctions.hideLoader(progressDialog);
                                Log.e("Exception", "" + e.getMessage());
                                Toast.makeText(views.getContext(), "Unable to load the timesheet list. Please try again.", Toast.LENGTH_LONG).show();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            try {
                                // Timeouts and connection errors carry no network response
                                GeneralFunctions.hideLoader(progressDialog);
                                if (volleyError.networkResponse == null) {
                                    // Without a response body there is nothing to parse, so only a
                                    // toast is shown.
                                    Toast.makeText(views.getContext(), "Unable to reach the server. Please try again.", Toast.LENGTH_LONG).show();
                                    return;
                                }
                                String response = new String(volleyError.networkResponse.data, "utf-8");
                                String responseStatus = GeneralFunctions.isAuthenticated(response);
                                // A failed status in the error body is shown as INVALID_USER, and
                                // the message check below still runs afterwards.
                                if (responseStatus.equalsIgnoreCase("failed")) {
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
                    Log.e("EmpId","--"+employeeId);
                    params.put("userid", webServiceToken);
                    params.put("username", userName);
                    params.put("passwd", accessPin);
                    params.put("expirydate", expiryDate);
                    params.put("platform","ANDROID");
                    params.put("param3", Config.MVERSION);
                    params.put("paramN", paramN);
                    params.put("version", Config.MVERSION);
                    // emp_id carries the employeeId from the arguments.
                    params.put("emp_id", employeeId);
                    return params;
                }

            };
            // The timeout is 30000 ms with zero retries, so one attempt is made before the error
            // listener runs.
            sendrequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(sendrequest);
            // The loader is shown after the request is queued, and the callbacks run later on the
            // main thread and hide it.
            GeneralFunctions.showLoader(views, progressDialog, getActivity());
        } catch (Exception e) {
            // Any exception while building or queuing the request is only logged.
            Log.e("Exception",e.getMessage());
        }
    }

}
