package com.ixrano.mStoHRM.fragments.leave;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixrano.mStoHRM.R;
import com.ixrano.mStoHRM.activity.VolleySingleton;
import com.ixrano.mStoHRM.adapter.DividerItemDecoration;
import com.ixrano.mStoHRM.adapter.PendingAttendanceAcknowledgementListAdapter;
import com.ixrano.mStoHRM.config.Config;
import com.ixrano.mStoHRM.objects.AttendanceAcknowledgementStatusDropdown;
import com.ixrano.mStoHRM.objects.MySession;
import com.ixrano.mStoHRM.objects.Regularization;
import com.ixrano.mStoHRM.utils.GeneralFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Lists the attendance records waiting for the manager's acknowledgement. Tapping a row opens
 * PendingAttendanceAcknowledgementApprovalFragment with the record and the status choices.
 */
public class PendingAttendanceAcknowledgementListFragment extends Fragment implements View.OnClickListener {

    public ProgressDialog progressDialog = null;
    public ArrayList<Regularization> pendingTasks = new ArrayList<Regularization>();
    public ArrayList<AttendanceAcknowledgementStatusDropdown> statusList = new ArrayList<AttendanceAcknowledgementStatusDropdown>();

    public PendingAttendanceAcknowledgementListFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(getResources().getString(R.string.pending_attendance_acknowledge));
        View v = inflater.inflate(R.layout.fragment_pending_regularization, container, false);
        Button btnRetry = (Button) v.findViewById(R.id.btnRetry);
        btnRetry.setOnClickListener(this);
        if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
            GeneralFunctions.showException(v, "NO_INTERNET", getActivity());
        } else {
            preparePendingList(v);
        }
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return v;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnRetry) {
            getFragmentManager().beginTransaction().detach(this).attach(this).commit();
        }
    }

    private void preparePendingList(final View view) {
        MySession mySession = new MySession(getActivity().getApplicationContext());
        final String username = mySession.getUserName();
        final String empid = mySession.getUniqueId();
        final String passwd = mySession.getPassword();
        final String expirydate = GeneralFunctions.aes_decrypt(mySession.getPasswordExpiryDate());
        final String paramN = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(mySession.getUniqueId()));
        final String clientIP = GeneralFunctions.getDeviceIpAddress(getActivity());
        final String simmei = GeneralFunctions.getDeviceId(getActivity());

        if (Build.VERSION.SDK_INT >= 21) {
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        } else progressDialog = new ProgressDialog(getActivity());

        String url = Config.BASE_URL + Config.PENDING_ATTENDANCE_ACKNOWLEDGEMENT;
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                GeneralFunctions.hideLoader(progressDialog);
                try {
                    switch (GeneralFunctions.isAuthenticated(response).toLowerCase()) {
                        case "success":
                            String status = GeneralFunctions.getResponseStatus(response);
                            if (Config.EXCEPTTIONS.contains(status)) {
                                GeneralFunctions.showException(view, status.toUpperCase(), getActivity());
                                break;
                            }
                            JSONObject jsonObj = new JSONObject(response);
                            pendingTasks = Regularization.fromJson(jsonObj.getJSONArray("result"));
                            statusList = AttendanceAcknowledgementStatusDropdown.fromJson(jsonObj.getJSONArray("status_dropdown"));
                            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.leave_recycler);
                            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));
                            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
                            recyclerView.setItemAnimator(new DefaultItemAnimator());
                            recyclerView.addOnItemTouchListener(new AttendanceRegularizationList.RecyclerItemClickListener(getActivity(),
                                    new AttendanceRegularizationList.RecyclerItemClickListener.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(View row, int position) {
                                            Bundle bundle = new Bundle();
                                            bundle.putSerializable("PendingAttendanceTask", pendingTasks.get(position));
                                            bundle.putParcelableArrayList("StatusList", statusList);
                                            Fragment fragment = new PendingAttendanceAcknowledgementApprovalFragment();
                                            fragment.setArguments(bundle);
                                            FragmentTransaction ft = getFragmentManager().beginTransaction();
                                            ft.replace(R.id.container, fragment);
                                            ft.addToBackStack("task_attend_acknowledge");
                                            ft.commit();
                                        }
                                    }));
                            recyclerView.setAdapter(new PendingAttendanceAcknowledgementListAdapter(pendingTasks));
                            break;
                        case "unauthorized":
                            GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                            break;
                    }
                } catch (Exception ex) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GeneralFunctions.hideLoader(progressDialog);
                try {
                    String response = new String(error.networkResponse.data, "utf-8");
                    if (GeneralFunctions.isAuthenticated(response).equalsIgnoreCase("failed")) {
                        GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                    }
                } catch (Exception e) {
                }
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("userid", empid);
                params.put("username", username);
                params.put("passwd", passwd);
                params.put("expirydate", expirydate);
                params.put("param1", clientIP);
                params.put("param2", simmei);
                params.put("param3", "5");
                params.put("paramN", paramN);
                params.put("version", "5");
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(request);
        GeneralFunctions.showLoader(view, progressDialog, getActivity());
    }
}
