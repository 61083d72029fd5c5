/*
 * Fetches pending leave requests with one post to smartApp/leave_approval that carries only
 * platform ANDROID. It keeps the "result" array as LeaveTask objects and the optional
 * "leave_document_path" in fields, then binds them in bindList. The reply handler and the row tap
 * listener share the tasks and leaveDocPath fields, and the tap listener passes the tapped task
 * and the path to MyLeaveApprovalFragment. Retry rebuilds the view by detaching and re-attaching
 * the fragment, which runs onCreateView again and with it the network check and the request.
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
import android.widget.Button;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.ixrano.mStoHRM.R;
import com.ixrano.mStoHRM.adapter.CustomLeaveApprovalAdapter;
import com.ixrano.mStoHRM.adapter.DividerItemDecoration;
import com.ixrano.mStoHRM.objects.LeaveTask;
import com.ixrano.mStoHRM.utils.GeneralFunctions;
import com.ixrano.mStoHRM.utils.SessionRequest;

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
    /**
     * Stays "" when the reply has no leave_document_path, and that value is passed on to the
     * approval screen as it is.
     */
    public String leaveDocPath = "";

    public MyLeaveTaskFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getActivity().setTitle(getResources().getString(R.string.my_task));

        View view = inflater.inflate(R.layout.fragment_leave_task, container, false);

        // Retry is wired whether or not a network is available, since re-attaching repeats the
        // whole load.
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
            // Detaching and attaching in one transaction destroys and rebuilds this fragment's
            // view, so onCreateView runs again.
            getFragmentManager().beginTransaction().detach(this).attach(this).commit();
        }
    }

    private void preparePendingLeaveList(final View view) {
        Map<String, String> fields = new HashMap<>();
        fields.put("platform", "ANDROID");
        SessionRequest.post(getActivity(), view, "smartApp/leave_approval", fields, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    if (jObj.has("leave_document_path")) {
                        leaveDocPath = jObj.getString("leave_document_path");
                    }
                    // A missing or malformed "result" array goes to the catch, which shows the
                    // no-records note in place of the list.
                    tasks = LeaveTask.fromJson(jObj.getJSONArray("result"));
                    bindList(view);
                } catch (Exception e) {
                    view.findViewById(R.id.txtNoRecords).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Shows the requests, or the empty-list note; a tap opens the request with its document path.
     */
    private void bindList(View view) {
        // An empty but valid list also shows the note, and the empty adapter is still set.
        view.findViewById(R.id.txtNoRecords).setVisibility(tasks.isEmpty() ? View.VISIBLE : View.GONE);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.leave_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayout.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(new CustomLeaveApprovalAdapter(tasks));
        // Uses MyTaskFragment's tap listener. The reported position is used directly as an index
        // into tasks.
        recyclerView.addOnItemTouchListener(new MyTaskFragment.RecyclerItemClickListener(getActivity(),
                new MyTaskFragment.RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View row, int position) {
                        Bundle args = new Bundle();
                        args.putSerializable("task", tasks.get(position));
                        // The path goes under the "DocumentPath" key next to the tapped task.
                        args.putString("DocumentPath", leaveDocPath);
                        Fragment approvalFragment = new MyLeaveApprovalFragment();
                        approvalFragment.setArguments(args);

                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        ft.replace(R.id.container, approvalFragment);
                        // Added to the back stack under "task_details", so popping returns to this
                        // list. Its view is then rebuilt, and the list loads again.
                        ft.addToBackStack("task_details");
                        ft.commit();
                    }
                }));
    }
}
