/*
 * Loads pending on duty applications from Config.ONDUTY_APPROVALS, parses the "result" array into
 * Onduty objects kept in ondutyList, and shows each one as a three-line text row in a ListView.
 * ondutyList and the rows are built in the same loop and order, so a tapped position indexes
 * ondutyList directly. A tap opens a confirmation dialog whose buttons call decide with "A" or
 * "R". decide posts the application id and the action, and after the reply it reloads the whole
 * list by calling prepareApprovalList again.
 */
package com.ixrano.mStoHRM.fragments.leave;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.ixrano.mStoHRM.R;
import com.ixrano.mStoHRM.config.Config;
import com.ixrano.mStoHRM.objects.Onduty;
import com.ixrano.mStoHRM.utils.GeneralFunctions;
import com.ixrano.mStoHRM.utils.SessionRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The manager's pending on duty applications (Config.ONDUTY_APPROVALS). Tapping one asks to
 * approve or reject it (Config.ONDUTY_APPROVE_REQUEST).
 */
public class MyOndutyApprovalList extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Each successful reply replaces this list, and its order must match the rows given to the
     * adapter.
     */
    public ArrayList<Onduty> ondutyList = new ArrayList<Onduty>();
    public ListView lvOnduty;

    public MyOndutyApprovalList() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(getResources().getString(R.string.my_task));
        View view = inflater.inflate(R.layout.fragment_onduty_approval_list, container, false);
        lvOnduty = (ListView) view.findViewById(R.id.lvOnduty);
        lvOnduty.setOnItemClickListener(this);
        view.findViewById(R.id.btnRetry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Detaching and re-attaching rebuilds the view, so onCreateView repeats the
                // network check and the request.
                getFragmentManager().beginTransaction().detach(MyOndutyApprovalList.this).attach(MyOndutyApprovalList.this).commit();
            }
        });
        if (GeneralFunctions.isNetworkAvailable(getActivity())) {
            prepareApprovalList(view);
        } else {
            GeneralFunctions.showException(view, "NO_INTERNET", getActivity());
        }
        return view;
    }

    private void prepareApprovalList(final View view) {
        SessionRequest.post(getActivity(), view, Config.ONDUTY_APPROVALS, new HashMap<String, String>(), new Response.Listener<String>() {
            @Override
            public void onResponse(String answer) {
                try {
                    JSONObject response = new JSONObject(answer);
                    ondutyList = Onduty.fromJson(response.getJSONArray("result"));
                    ArrayList<String> rows = new ArrayList<String>();
                    for (Onduty onduty : ondutyList) {
                        // Each row shows the name with the employee code, then the date range and
                        // time range, then the client and the purpose, one part per line.
                        rows.add(onduty.getName() + " (" + onduty.getEcode() + ")\n" + onduty.getStartDate() + " - " + onduty.getEndDate()
                                + "  " + onduty.getInTime() + " - " + onduty.getOutTime() + "\n" + onduty.getClient() + ": " + onduty.getPurpose());
                    }
                    lvOnduty.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.dropdown_item, rows));
                } catch (Exception e) {
                    // On failure the snackbar appears and any earlier adapter stays in place.
                    GeneralFunctions.showSnackbar("Could not load the on duty approvals", view);
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
        // The position comes from the adapter built from ondutyList, so both have the same size
        // and order.
        final Onduty onduty = ondutyList.get(position);
        new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme)
                .setIcon(R.drawable.ic_checkbox_checked)
                .setTitle("Confirmation")
                .setMessage(onduty.getName() + ": " + onduty.getPurpose())
                .setPositiveButton("Approve", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // "A" approves and "R" rejects. Closing the dialog without pressing a
                        // button sends nothing.
                        decide(onduty, "A");
                    }
                })
                .setNegativeButton("Reject", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        decide(onduty, "R");
                    }
                })
                .show();
    }

    private void decide(Onduty onduty, String action) {
        // Takes the fragment's current root view and uses it for both the decision request and the
        // reload.
        final View view = getView();
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", onduty.getApplicationId());
        params.put("action", action);
        SessionRequest.post(getActivity(), view, Config.ONDUTY_APPROVE_REQUEST, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String answer) {
                // The toast shows whatever status text getResponseStatus takes from the reply. The
                // list is then fetched again, so it reflects what the server now lists as pending.
                Toast.makeText(getActivity(), GeneralFunctions.getResponseStatus(answer), Toast.LENGTH_SHORT).show();
                prepareApprovalList(view);
            }
        });
    }
}
