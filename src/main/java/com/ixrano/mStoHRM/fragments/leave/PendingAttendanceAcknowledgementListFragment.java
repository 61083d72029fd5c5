/*
 * Lists the attendance records waiting for acknowledgement and opens the approval screen for a
 * tapped record. onCreateView checks the network and calls preparePendingList, which posts with no
 * parameters. From the reply it replaces pendingTasks and statusList and sets up the RecyclerView.
 * A row tap reads pendingTasks at the tapped position, so the list and the adapter must come from
 * the same response. Retry detaches and reattaches the fragment, which runs the whole sequence
 * again.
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

import com.android.volley.Response;
import com.ixrano.mStoHRM.R;
import com.ixrano.mStoHRM.adapter.DividerItemDecoration;
import com.ixrano.mStoHRM.adapter.PendingAttendanceAcknowledgementListAdapter;
import com.ixrano.mStoHRM.config.Config;
import com.ixrano.mStoHRM.objects.AttendanceAcknowledgementStatusDropdown;
import com.ixrano.mStoHRM.objects.Regularization;
import com.ixrano.mStoHRM.utils.GeneralFunctions;
import com.ixrano.mStoHRM.utils.SessionRequest;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Lists the attendance records waiting for the manager's acknowledgement. Tapping a row opens
 * PendingAttendanceAcknowledgementApprovalFragment with the record and the status choices.
 */
public class PendingAttendanceAcknowledgementListFragment extends Fragment implements View.OnClickListener {

    /**
     * Each reply replaces this list rather than adding to it; row taps index into it, so its order
     * is the adapter's order.
     */
    public ArrayList<Regularization> pendingTasks = new ArrayList<Regularization>();
    /**
     * The status choices handed to the approval screen; the list's type is Parcelable, which
     * putParcelableArrayList requires.
     */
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
        // Makes the root fill its parent in both directions.
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return v;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnRetry) {
            // Detaching and then attaching reruns onCreateView, so the network check and the
            // request happen again.
            getFragmentManager().beginTransaction().detach(this).attach(this).commit();
        }
    }

    private void preparePendingList(final View view) {
        SessionRequest.post(getActivity(), view, Config.PENDING_ATTENDANCE_ACKNOWLEDGEMENT, new HashMap<String, String>(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Any failure while parsing or building the list is caught and dropped, which
                // leaves the screen with no list and no message.
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    pendingTasks = Regularization.fromJson(jsonObj.getJSONArray("result"));
                    // Both keys are required: a missing "result" or "status_dropdown" throws, and
                    // no list is set up.
                    statusList = AttendanceAcknowledgementStatusDropdown.fromJson(jsonObj.getJSONArray("status_dropdown"));
                    RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.leave_recycler);
                    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));
                    recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                    // The listener from AttendanceRegularizationList reports the tapped position,
                    // which matches pendingTasks because the adapter below is built from that same
                    // list.
                    recyclerView.addOnItemTouchListener(new AttendanceRegularizationList.RecyclerItemClickListener(getActivity(),
                            new AttendanceRegularizationList.RecyclerItemClickListener.OnItemClickListener() {
                                @Override
                                public void onItemClick(View row, int position) {
                                    Bundle bundle = new Bundle();
                                    // The record goes into the Bundle as a Serializable and the
                                    // choices as Parcelables, the two forms a Bundle can carry for
                                    // these types.
                                    bundle.putSerializable("PendingAttendanceTask", pendingTasks.get(position));
                                    bundle.putParcelableArrayList("StatusList", statusList);
                                    Fragment fragment = new PendingAttendanceAcknowledgementApprovalFragment();
                                    fragment.setArguments(bundle);
                                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                                    ft.replace(R.id.container, fragment);
                                    // A named back stack entry, so Back returns to this list.
                                    ft.addToBackStack("task_attend_acknowledge");
                                    ft.commit();
                                }
                            }));
                    recyclerView.setAdapter(new PendingAttendanceAcknowledgementListAdapter(pendingTasks));
                } catch (Exception ex) {
                }
            }
        });
    }
}
