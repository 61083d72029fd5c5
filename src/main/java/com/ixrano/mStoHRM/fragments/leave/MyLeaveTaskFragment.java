package com.ixrano.mStoHRM.fragments.leave;

import android.app.ProgressDialog;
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
import android.widget.LinearLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixrano.mStoHRM.R;
import com.ixrano.mStoHRM.activity.VolleySingleton;
import com.ixrano.mStoHRM.adapter.CustomLeaveApprovalAdapter;
import com.ixrano.mStoHRM.adapter.DividerItemDecoration;
import com.ixrano.mStoHRM.config.Config;
import com.ixrano.mStoHRM.objects.LeaveTask;
import com.ixrano.mStoHRM.objects.MySession;
import com.ixrano.mStoHRM.utils.GeneralFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * All pending leave requests of the manager's reportees (smartApp/leave_approval without a
 * limit). Tapping a row opens MyLeaveApprovalFragment, which pops back here after a decision.
 */
public class MyLeaveTaskFragment extends Fragment implements View.OnClickListener {

    public ArrayList<LeaveTask> tasks = new ArrayList<>();
    public String leaveDocPath = "";
    public ProgressDialog progressDialog = null;

    public MyLeaveTaskFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getActivity().setTitle(getResources().getString(R.string.my_task));

        View view = inflater.inflate(R.layout.fragment_leave_task, container, false);

        Button btnRetry = (Button) view.findViewById(R.id.btnRetry);
        btnRetry.setOnClickListener(this);

        if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
            GeneralFunctions.showException(view, "NO_INTERNET", getActivity());
        } else {
            preparePendingLeaveList(view);
        }

        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnRetry) {
            getFragmentManager().beginTransaction().detach(this).attach(this).commit();
        }
    }

    private void preparePendingLeaveList(final View view) {

        progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        final MySession session = new MySession(getActivity().getApplicationContext());
        final String ip_address = GeneralFunctions.getDeviceIpAddress(getActivity());
        final String deviceId = GeneralFunctions.getDeviceId(getActivity());

        StringRequest leaveRequest = new StringRequest(Request.Method.POST, Config.BASE_URL + "smartApp/leave_approval",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            GeneralFunctions.hideLoader(progressDialog);
                            switch (GeneralFunctions.isAuthenticated(response).toLowerCase()) {
                                case "success":
                                    String status = GeneralFunctions.getResponseStatus(response);
                                    if (Config.EXCEPTTIONS.contains(status)) {
                                        GeneralFunctions.showException(view, status.toUpperCase(), getActivity());
                                    } else {
                                        JSONObject jObj = new JSONObject(response);
                                        if (jObj.has("leave_document_path")) {
                                            leaveDocPath = jObj.getString("leave_document_path");
                                        }
                                        tasks = LeaveTask.fromJson(jObj.getJSONArray("result"));
                                        bindList(view);
                                    }
                                    break;

                                case "failed":
                                    GeneralFunctions.showAlert(getActivity(), GeneralFunctions.getResponseStatus(response));
                                    break;

                                case "unauthorized":
                                    GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                    break;
                            }
                        } catch (Exception e) {
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            GeneralFunctions.hideLoader(progressDialog);
                            String errorMessage = new String(error.networkResponse.data, "utf-8");
                            if (GeneralFunctions.isAuthenticated(errorMessage).equalsIgnoreCase("failed")) {
                                GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                            }
                        } catch (Exception e) {
                        }
                    }
                }) {

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("userid", session.getUniqueId());
                params.put("username", session.getUserName());
                params.put("passwd", session.getPassword());
                params.put("expirydate", GeneralFunctions.aes_decrypt(session.getPasswordExpiryDate()));
                params.put("param1", ip_address);
                params.put("param2", deviceId);
                params.put("param3", "5");
                params.put("paramN", GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(session.getUniqueId())));
                params.put("version", "5");
                params.put("platform", "ANDROID");
                return params;
            }
        };

        leaveRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(leaveRequest);
        GeneralFunctions.showLoader(view, progressDialog, getActivity());
    }

    /**
     * Shows the requests, or the empty-list note; a tap opens the request with its document path.
     */
    private void bindList(View view) {
        view.findViewById(R.id.txtNoRecords).setVisibility(tasks.isEmpty() ? View.VISIBLE : View.GONE);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.leave_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayout.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(new CustomLeaveApprovalAdapter(tasks));
        recyclerView.addOnItemTouchListener(new MyTaskFragment.RecyclerItemClickListener(getActivity(),
                new MyTaskFragment.RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View row, int position) {
                        Bundle args = new Bundle();
                        args.putSerializable("task", tasks.get(position));
                        args.putString("DocumentPath", leaveDocPath);
                        Fragment approvalFragment = new MyLeaveApprovalFragment();
                        approvalFragment.setArguments(args);

                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        ft.replace(R.id.container, approvalFragment);
                        ft.addToBackStack("task_details");
                        ft.commit();
                    }
                }));
    }
}
