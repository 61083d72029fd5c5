/*
 * Shows a leave dashboard with three parts: a one-row grid of leave balances by type, a list of
 * leave history entries, and a twelve-month bar chart of applied leave counts. onCreateView checks
 * the network and the decrypted session user, then sends three independent Volley POST requests,
 * each with the same session and device values. Their responses can arrive in any order, and each
 * one fills only its own view and fields. Taps on the grid or the list read the lists those
 * responses stored and open a detail fragment on the back stack. The floating button shows the
 * graph response's month counts in a dialog, and the retry button rebuilds the fragment so every
 * request is sent again.
 */
package com.ixrano.mStoHRM.fragments.leave;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ixrano.mStoHRM.R;
import com.ixrano.mStoHRM.activity.VolleySingleton;
import com.ixrano.mStoHRM.adapter.CustomLeaveGridViewAdapter;
import com.ixrano.mStoHRM.adapter.CustomLeaveListAdapter;
import com.ixrano.mStoHRM.adapter.DividerItemDecoration;
import com.ixrano.mStoHRM.config.Config;
import com.ixrano.mStoHRM.customviews.LeaveDashboardGraphDialog;
import com.ixrano.mStoHRM.objects.LeaveHistory;
import com.ixrano.mStoHRM.objects.LeaveTypeBalance;
import com.ixrano.mStoHRM.objects.MySession;
import com.ixrano.mStoHRM.utils.GeneralFunctions;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click listener for both the balance grid (onItemClick) and the retry button
 * (onClick), so both routes land in this fragment's own methods.
 */
public class MyLeaveDashboard extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener{

    private CustomLeaveListAdapter mAdapter;
    /**
     * Replaced by each successful balance response and read by onItemClick, which uses the grid
     * position as an index into it; until the response arrives it is empty, so a tap would throw
     * on get.
     */
    private ArrayList<LeaveTypeBalance> leaveTypes = new ArrayList<LeaveTypeBalance>();
    /**
     * Replaced by each successful history response; the list's touch listener reads the tapped row
     * from here by adapter position.
     */
    private ArrayList<LeaveHistory> leaveHistories = new ArrayList<LeaveHistory>();
    /**
     * Loader for the history request; it is kept apart from progressDialogDash because each
     * request hides its own loader when it finishes.
     */
    ProgressDialog progressDialog = null;
    /**
     * Loader for the balance-grid request; this is the only loader that is shown, in
     * prepareLeaveBalanceGrid right after that request is queued.
     */
    ProgressDialog progressDialogDash = null;
    private RecyclerView recyclerView;
    private CustomLeaveGridViewAdapter gridviewAdapter;
    private BarChart barChart;
    GridView gridView;
    private TextView txtApprovedLeaves;

    /**
     * Applied counts in the order the graph response lists them; the month mapping loop uses it as
     * a queue and removes from the front.
     */
    List<String> appliedLeaveCountList = new ArrayList<>();
    /**
     * Month names taken from the graph response; a calendar month gets a count only if its full
     * name appears here exactly as spelled in monthsList.
     */
    List<String> monthLeaveCountList = new ArrayList<>();
    /**
     * Calendar order of full month names; the mapping loop walks it to build one slot per month,
     * so the chart always has twelve bars once any data exists.
     */
    List<String> monthsList = Arrays.asList("January","February","March","April","May","June","July","August",
            "September","October","November","December");
    /**
     * Twelve count strings, one per calendar month, built by the graph response; the floating
     * button hands this same list object to the dialog, so the dialog sees whatever the latest
     * response has filled, or an empty list if none has arrived yet.
     */
    List<String> finalLeaveCountList = new ArrayList<>();
    private FloatingActionButton fabShowGraph;
    LeaveDashboardGraphDialog leaveDashboardGraphDialog;

    public MyLeaveDashboard() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Sets the host activity's title each time the view is built, including after a retry
        // rebuild.
        getActivity().setTitle("My Leave");

        View view = inflater.inflate(R.layout.fragment_leave_dashboard, container, false);
        MySession mySession = new MySession(getActivity().getApplicationContext());
        // The stored user is encrypted in the session; a null result after decryption skips all
        // three requests, so the dashboard stays unfilled.
        String loggedInUser = GeneralFunctions.aes_decrypt(mySession.getLoggedInUser());
        barChart = (BarChart) view.findViewById(R.id.barChart);
        txtApprovedLeaves =(TextView)view.findViewById(R.id.txtApprovedLeaves);
        Button btnRetry = (Button) view.findViewById(R.id.btnRetry);
        // The retry button exists only in some layouts or states of this view, hence the null
        // check before wiring it to onClick.
        if(btnRetry!=null)
            btnRetry.setOnClickListener((View.OnClickListener) this);
        // Without a network no request is sent and the no-internet screen is shown; the dialog and
        // floating button below are still set up in every case.
        if(!GeneralFunctions.isNetworkAvailable(getActivity()))
        {
            GeneralFunctions.showException(view,"NO_INTERNET",getActivity());
        }
        else if (loggedInUser != null) {
            // The three requests are queued one after another but run independently; none waits
            // for or depends on another's result.
            prepareLeaveBalanceGrid(view);
            prepareUpcomingLeaveList(view);
            prepareLeaveGraph(view);
        }
        leaveDashboardGraphDialog = new LeaveDashboardGraphDialog(getActivity());
        fabShowGraph = (FloatingActionButton)view.findViewById(R.id.fabShowGraph);

        // Forces the root view to fill its parent, whatever layout parameters inflation gave it.
        ViewGroup.LayoutParams layoutparams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT  );
        view.setLayoutParams(layoutparams);
        fabShowGraph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finalLeaveCountList is read at tap time, not copied here, so a tap before the
                // graph response arrives passes an empty list.
                leaveDashboardGraphDialog.showLeaveDashboardGraph(finalLeaveCountList);
            }
        });
        return view;
    }

    /*
    *This Methods prepares the Grid with available Leave Types and the Number of Leaves
    *in each category
     */
    private void prepareLeaveBalanceGrid(final View view) {
        // Devices at API 21 and above get the themed dialog; older ones get the default style.
        if (Build.VERSION.SDK_INT >= 21) {
            progressDialogDash = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        } else {
            progressDialogDash = new ProgressDialog(getActivity());
        }
        try {
            final CoordinatorLayout coordinatorLayoutView = (CoordinatorLayout) view.findViewById(R.id.leaveDashboardView);
            // Same base URL as the other two requests; only the path differs per endpoint.
            String url = Config.BASE_URL + "smartApp/my_leaves";

            MySession mySession = new MySession(getActivity().getApplicationContext());
            final String loggedInUser = mySession.getUserName();
            final String uniqueId = mySession.getUniqueId();
            // paramN is the SHA-2 hash of the decrypted unique id, while "userid" below sends the
            // stored value as it is.
            final String key = GeneralFunctions.aes_decrypt(mySession.getUniqueId());
            final String paramN = GeneralFunctions.getSha2Hash(key);
            final String passwd = mySession.getPassword();
            final String expirydate = GeneralFunctions.aes_decrypt(mySession.getPasswordExpiryDate());
            final String param1 = GeneralFunctions.getDeviceIpAddress(getActivity());
            final String param2 = GeneralFunctions.getDeviceId(getActivity());
            gridView = (GridView) view.findViewById(R.id.gridLeaveDashboard);
            // The grid click handler is set before any data exists; taps only become useful once
            // the response has filled leaveTypes.
            gridView.setOnItemClickListener(this);
            StringRequest getLeaves = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {

                        String stringStatus = GeneralFunctions.isAuthenticated(response);
                        // A status that matches none of the three cases falls through with nothing
                        // done, so the loader stays on screen.
                        switch (stringStatus.toLowerCase()) {

                            case "failed":
                                GeneralFunctions.hideLoader(progressDialogDash);
                                break;

                            case "success":
                                GeneralFunctions.hideLoader(progressDialogDash);
                                String errorString = GeneralFunctions.getResponseStatus(response);
                                // An error code listed in Config.EXCEPTTIONS replaces parsing; the
                                // upper-cased code selects which exception screen is shown.
                                if (Config.EXCEPTTIONS.contains(errorString)) {
                                    GeneralFunctions.showException(view,errorString.toUpperCase(),getActivity());
                                } else {
                                    JSONObject obj = new JSONObject(response);
                                    JSONArray result = obj.getJSONArray("result");
                                    // Stored in the field rather than a local so onItemClick can
                                    // map a grid position back to the same object the adapter
                                    // shows.
                                    leaveTypes = LeaveTypeBalance.fromJson(result);

                                    gridviewAdapter = new CustomLeaveGridViewAdapter(getActivity(),
                                            R.layout.fragment_leave_grid_row, leaveTypes);
                                    // One column per leave type puts every type in a single row;
                                    // setDynamicWidth then widens the grid so the row can scroll
                                    // sideways.
                                    gridView.setNumColumns(leaveTypes.size());
                                    gridView.setAdapter(gridviewAdapter);
                                    setDynamicWidth(gridView);
                                }
                                // On the error-code path gridviewAdapter may still be null or hold
                                // an earlier response's adapter, hence the null check.
                                if (gridviewAdapter != null) gridviewAdapter.notifyDataSetChanged();
                                // The dashboard container is shown on every success path,
                                // including when an error screen was just shown.
                                coordinatorLayoutView.setVisibility(View.VISIBLE);
                                break;

                            case "unauthorized":
                                GeneralFunctions.hideLoader(progressDialogDash);
                                GeneralFunctions.showException(view,"INVALID_USER",getActivity());
                                break;
                        }

                    } catch (Exception e) {
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    try {
                        // networkResponse is null when no HTTP response came back, such as on a
                        // timeout; the loader is then hidden and the no-connection screen shown.
                        if (error.networkResponse == null) {
                            GeneralFunctions.hideLoader(progressDialogDash);
                            GeneralFunctions.showException(view,"NO_INTERNET",getActivity());
                            return;
                        }
                        // The HTTP error body is decoded as UTF-8 and run through the same status
                        // checks as a normal response.
                        String responseBody = new String(error.networkResponse.data, "utf-8");
                        GeneralFunctions.hideLoader(progressDialogDash);

                        String stringStatus = GeneralFunctions.isAuthenticated(responseBody);
                        // A "failed" status and a listed error code are checked separately, so
                        // both screens can be shown one after the other.
                        if (stringStatus.equalsIgnoreCase("failed")) {
                            GeneralFunctions.showException(view,"INVALID_USER",getActivity());
                        }

                        String errorString = GeneralFunctions.getResponseStatus(responseBody);
                         if (Config.EXCEPTTIONS.contains(errorString)) {
                            GeneralFunctions.showException(view,errorString.toUpperCase(),getActivity());
                        }
                    } catch (Exception f) {

                    }

                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    // All three endpoints get the same fields; "param3" and "version" both carry
                    // Config.MVERSION.
                    params.put("userid", uniqueId);
                    params.put("username", loggedInUser);
                    params.put("passwd", passwd);
                    params.put("expirydate", expirydate);
                    params.put("param1", param1);
                    params.put("param2", param2);
                    params.put("param3", Config.MVERSION);
                    params.put("paramN", paramN);
                    params.put("version",Config.MVERSION);
                    return params;
                }
            };
            // 30000 ms timeout with zero retries, so a slow server gives exactly one attempt
            // before the error listener runs.
            getLeaves.setRetryPolicy(new DefaultRetryPolicy(30000, 0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(getLeaves);
            // The loader is shown after queuing; a response always runs later on the main thread,
            // so it cannot be hidden before it is shown.
            GeneralFunctions.showLoader(view,progressDialogDash,getActivity());
        } catch (Exception e) {

        }
    }

    /**
     * This methods prepares the Instance of Bar Graph object and renders it to the leave
     * balance dashboard screen.
     */
    private void prepareLeaveGraph(final View view){

        try{
            // This request has no loader of its own, and the chart is only made visible when the
            // response has data.
            String url = Config.BASE_URL + "smartApp/my_leave_graph";

            MySession mySession = new MySession(getActivity().getApplicationContext());
            final String loggedInUser = mySession.getUserName();
            final String uniqueId = mySession.getUniqueId();
            final String key = GeneralFunctions.aes_decrypt(mySession.getUniqueId());
            final String paramN = GeneralFunctions.getSha2Hash(key);
            final String passwd = mySession.getPassword();
            final String expirydate = GeneralFunctions.aes_decrypt(mySession.getPasswordExpiryDate());
            final String param1 = GeneralFunctions.getDeviceIpAddress(getActivity());
            final String param2 = GeneralFunctions.getDeviceId(getActivity());

            StringRequest getLeaveGraph = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        String stringStatus = GeneralFunctions.isAuthenticated(response);
                        // "failed" and unknown statuses leave the chart untouched and show
                        // nothing.
                        switch (stringStatus.toLowerCase()) {

                            case "failed":
                                break;

                            case "success":
                                String errorString = GeneralFunctions.getResponseStatus(response);
                                if (Config.EXCEPTTIONS.contains(errorString)) {
                                    GeneralFunctions.showException(view,errorString.toUpperCase(),getActivity());
                                } else {
                                    JSONObject obj = new JSONObject(response);
                                    JSONArray result = obj.getJSONArray("result");
                                    ArrayList<LeaveTypeBalance> leaveTypes = LeaveTypeBalance.fromJson(result);
                                    // The graph response is parsed with the same LeaveTypeBalance
                                    // model, and only its applied count and month are read. The
                                    // local list leaves the field that grid clicks read alone.
                                    // The counts of an earlier visit are dropped first.
                                    appliedLeaveCountList.clear();
                                    monthLeaveCountList.clear();
                                    finalLeaveCountList.clear();
                                    for(LeaveTypeBalance leaveTypeBalance : leaveTypes){
                                        appliedLeaveCountList.add(leaveTypeBalance.getApplied_leave_count());
                                        monthLeaveCountList.add(leaveTypeBalance.getMonth());
                                    }
                                    // An empty result leaves the chart and its caption hidden here
                                    // and skips the drawing block, because finalLeaveCountList
                                    // stays empty.
                                    if(appliedLeaveCountList.size() > 0){
                                        barChart.setVisibility(View.VISIBLE);
                                        txtApprovedLeaves.setVisibility(View.VISIBLE);

                                        // Counts are matched to months by position, not by the
                                        // month they came with: whenever a calendar month appears
                                        // anywhere in the response, the next unused count is
                                        // taken. For example, months ["March","June"] with counts
                                        // ["2","5"] give Jan "0.0", Feb "0.0", Mar "2", Apr and
                                        // May "0.0", Jun "5", then "0.0" through December. This is
                                        // only correct when the server lists months in calendar
                                        // order.
                                        for(int i=0; i < monthsList.size() ; i++){
                                            try {
                                                if (monthLeaveCountList.contains(monthsList.get(i))) {
                                                    String leaveCount = appliedLeaveCountList.get(0);
                                                    finalLeaveCountList.add(leaveCount);
                                                    appliedLeaveCountList.remove(0);
                                                } else {
                                                    finalLeaveCountList.add("0.0");
                                                }
                                            }
                                            catch (Exception e){Log.e("Exception",e.getMessage());}
                                        }

                                    }
                                    if(finalLeaveCountList.size() > 0) {
                                        // Six colours for up to twelve bars; the chart library
                                        // uses them by bar index modulo the list size, so the
                                        // pattern repeats (bar 7 reuses the first colour).
                                        ArrayList<Integer> colors = new ArrayList<>();
                                        colors.add(ContextCompat.getColor(getActivity(), R.color.black));
                                        colors.add(ContextCompat.getColor(getActivity(), R.color.red));
                                        colors.add(ContextCompat.getColor(getActivity(), R.color.orange));
                                        colors.add(ContextCompat.getColor(getActivity(), R.color.ERR));
                                        colors.add(ContextCompat.getColor(getActivity(), R.color.CRIT));
                                        colors.add(ContextCompat.getColor(getActivity(), R.color.fingerauth_dialog_color_accent));

                                        ArrayList<BarEntry> entries = new ArrayList<>();
                                        for (int i = 0; i < finalLeaveCountList.size(); i++) {
                                            // Uses the chart library's (value, xIndex)
                                            // constructor, so bar i sits under label i; a count
                                            // that is not a number makes parseFloat throw, the
                                            // outer catch ends the handler, and the chart is not
                                            // drawn.
                                            entries.add(new BarEntry(Float.parseFloat(finalLeaveCountList.get(i)), i));
                                        }
                                        // Short labels follow the same calendar order as
                                        // monthsList, so a label lines up with its count only when
                                        // finalLeaveCountList has all twelve entries.
                                        ArrayList<String> labels = new ArrayList<String>();
                                        labels.add("Jan");
                                        labels.add("Feb");
                                        labels.add("Mar");
                                        labels.add("Apr");
                                        labels.add("May");
                                        labels.add("Jun");
                                        labels.add("Jul");
                                        labels.add("Aug");
                                        labels.add("Sep");
                                        labels.add("Oct");
                                        labels.add("Nov");
                                        labels.add("Dec");
                                        BarDataSet dataset = new BarDataSet(entries, "No Of Employees");
                                        // Bars grow upward over 5000 ms when the data is set.
                                        barChart.animateY(5000);

                                        barChart.setDescription(null);
                                        barChart.getLegend().setEnabled(false);
                                        barChart.getAxisRight().setEnabled(false);
                                        barChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);


                                        XAxis x = barChart.getXAxis();
                                        x.setTextSize(10f);
                                        // Zero skip means every month label is drawn, even when
                                        // the axis is narrow.
                                        x.setLabelsToSkip(0);

                                        YAxis y = barChart.getAxisLeft();
                                        y.setTextSize(10f);
                                        // The Y axis starts at 0 so bars of different heights can
                                        // be compared. A granularity of 2 keeps label steps at
                                        // least 2 apart, even when a count of 12 labels is asked
                                        // for.
                                        y.setAxisMinValue(0f);
                                        y.setGranularity(2f);
                                        y.setGranularityEnabled(true);
                                        y.setLabelCount(entries.size(), false);
                                        dataset.setColors(colors);
                                        BarData data = new BarData(labels, dataset);
                                        barChart.setData(data);
                                        // Redraws the chart with the new data right away.
                                        barChart.invalidate();
                                    }
                                }
                                break;

                            case "unauthorized":
                                GeneralFunctions.showException(view,"INVALID_USER",getActivity());
                                break;

                        }

                    } catch (Exception e) {
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    try {
                        // Assumes the server sent a body; the same status checks as the grid
                        // request then choose which screen to show.
                        String responseBody = new String(error.networkResponse.data, "utf-8");

                        String stringStatus = GeneralFunctions.isAuthenticated(responseBody);
                        if (stringStatus.equalsIgnoreCase("failed")) {
                            GeneralFunctions.showException(view,"INVALID_USER",getActivity());
                        }
                        String errorString = GeneralFunctions.getResponseStatus(responseBody);
                        if (Config.EXCEPTTIONS.contains(errorString)) {
                            GeneralFunctions.showException(view,errorString.toUpperCase(),getActivity());
                        }
                    } catch (Exception f) {
                    }

                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("userid", uniqueId);
                    params.put("username", loggedInUser);
                    params.put("passwd", passwd);
                    params.put("expirydate", expirydate);
                    params.put("param1", param1);
                    params.put("param2", param2);
                    params.put("param3", Config.MVERSION);
                    params.put("paramN", paramN);
                    params.put("version",Config.MVERSION);
                    return params;
                }
            };
            getLeaveGraph.setRetryPolicy(new DefaultRetryPolicy(30000, 0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(getLeaveGraph);
        }
        catch (Exception e){

        }
    }

    /*
    *This Methods prepares the list of upcoming leaves, approval status and expected dates of leaves
     */
    private void prepareUpcomingLeaveList(final View view) {
        try {
            // Builds this request's loader, which its success handler hides; unlike the grid
            // loader it is never shown here.
            if (Build.VERSION.SDK_INT >= 21) {
                progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
            } else {
                progressDialog = new ProgressDialog(getActivity());
            }
            final CoordinatorLayout coordinatorLayoutView = (CoordinatorLayout) view.findViewById(R.id.leaveDashboardView);
            String url = Config.BASE_URL + "smartApp/my_leave_history";

            MySession mySession = new MySession(getActivity().getApplicationContext());
            final String loggedInUser = mySession.getUserName();
            final String uniqueId = mySession.getUniqueId();
            final String key = GeneralFunctions.aes_decrypt(mySession.getUniqueId());
            final String paramN = GeneralFunctions.getSha2Hash(key);
            final String passwd = mySession.getPassword();
            final String expirydate = GeneralFunctions.aes_decrypt(mySession.getPasswordExpiryDate());
            final String param1 = GeneralFunctions.getDeviceIpAddress(getActivity());
            final String param2 = GeneralFunctions.getDeviceId(getActivity());

            StringRequest getLeaveHistory = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {

                        String stringStatus = GeneralFunctions.isAuthenticated(response);
                        // A single Bundle is shared by every click on this list; each click
                        // overwrites the "leaveHistory" key before handing it to the new details
                        // fragment.
                        final Bundle args = new Bundle();
                        switch (stringStatus.toLowerCase()) {

                            case "failed":
                                break;

                            case "success":
                                GeneralFunctions.hideLoader(progressDialog);
                                String errorString = GeneralFunctions.getResponseStatus(response);
                                if (Config.EXCEPTTIONS.contains(errorString)) {
                                    GeneralFunctions.showException(view,errorString.toUpperCase(),getActivity());
                                }
                                else {
                                    GeneralFunctions.hideLoader(progressDialog);
                                    JSONObject obj = new JSONObject(response);
                                    JSONArray result = obj.getJSONArray("result");
                                    // Stored in the field so the touch listener below resolves a
                                    // tapped position against the same list the adapter shows.
                                    leaveHistories = LeaveHistory.fromJson(result);

                                    recyclerView = (RecyclerView) view.findViewById(R.id.leave_recycler);

                                    mAdapter = new CustomLeaveListAdapter(leaveHistories);

                                    // The list's size does not change with its content, which lets
                                    // RecyclerView skip relayout on content changes.
                                    recyclerView.setHasFixedSize(true);
                                    LinearLayoutManager llm = new LinearLayoutManager(recyclerView.getContext());
                                    recyclerView.setLayoutManager(llm);
                                    // The decoration and the touch listener are added inside the
                                    // response handler, so each history response that reaches this
                                    // point adds one more of each to the same view.
                                    recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
                                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                                    recyclerView.setAdapter(mAdapter);
                                    recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                                    @Override public void onItemClick(View view, int position) {
                                    // Position comes from getChildAdapterPosition; the row object
                                    // is passed on as a Serializable under "leaveHistory".
                                    LeaveHistory itemClick = leaveHistories.get(position);
                                    Fragment detailsFragment = new MyLeaveDetailsFragment();
                                    if(itemClick!=null)
                                    args.putSerializable("leaveHistory", (Serializable)itemClick);
                                    detailsFragment.setArguments(args);
                                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                                    // Replaces whatever is in R.id.container with the details and
                                    // puts the change on the back stack, so Back returns to this
                                    // dashboard.
                                    ft.replace(R.id.container, detailsFragment);
                                    ft.addToBackStack(null);
                                    ft.commit();
                                    } }));

                                    mAdapter.notifyDataSetChanged();
                                         }
                                // The container is made visible whether the list was built or an
                                // error screen was shown.
                                coordinatorLayoutView.setVisibility(View.VISIBLE);
                                break;

                            case "unauthorized":
                                GeneralFunctions.showException(view,"INVALID_USER",getActivity());
                                break;
                        }

                    } catch (Exception e) {
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    try {
                        String responseBody = new String(error.networkResponse.data, "utf-8");

                        String stringStatus = GeneralFunctions.isAuthenticated(responseBody);
                        if (stringStatus.equalsIgnoreCase("failed")) {
                            GeneralFunctions.showException(view,"INVALID_USER",getActivity());
                        }

                        String errorString = GeneralFunctions.getResponseStatus(responseBody);
                        if (Config.EXCEPTTIONS.contains(errorString)) {
                            GeneralFunctions.showException(view,errorString.toUpperCase(),getActivity());
                        }
                    } catch (Exception f) {

                    }

                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("userid", uniqueId);
                    params.put("username", loggedInUser);
                    params.put("passwd", passwd);
                    params.put("expirydate", expirydate);
                    // Only the history request sends a "filter" field; its value is sent as it
                    // stands.
                    params.put("filter", "XZ");
                    params.put("param1", param1);
                    params.put("param2", param2);
                    params.put("param3", Config.MVERSION);
                    params.put("paramN", paramN);
                    params.put("version",Config.MVERSION);
                    return params;
                }
            };
            // Same single-attempt, 30-second policy as the other two requests.
            getLeaveHistory.setRetryPolicy(new DefaultRetryPolicy(30000, 0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(getLeaveHistory);
        } catch (Exception e) {

        }
    }

    /**
     * This method is required to render the Dynamic width scrollable grid view.
     */
    private void setDynamicWidth(GridView gridView) {
        // Does nothing until an adapter is set; the grid handler calls this only after setAdapter.
        ListAdapter gridViewAdapter = gridView.getAdapter();
        if (gridViewAdapter == null) {

            return;
        }

        int totalWidth = 0;
        int items = gridViewAdapter.getCount();
        // Only the first item is measured and its width is taken for all items. This assumes
        // equal-width cells, and an empty adapter with count 0 still calls getView(0).
        View listItem = gridViewAdapter.getView(0, null, gridView);
        // measure(0, 0) passes UNSPECIFIED for both sides, so the item reports the size it wants
        // without a limit.
        listItem.measure(0, 0);
        // Total width is the item count times one cell width, e.g. 4 leave types at 90 px each
        // give a 360 px grid, wide enough for one row of all columns.
        totalWidth = items * listItem.getMeasuredWidth();

        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.width = totalWidth;
        gridView.setLayoutParams(params);
    }


    /**
     * Turns single taps on list rows into position callbacks without using RecyclerView's own
     * click support.
     */
    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
        private OnItemClickListener mListener;

        public interface OnItemClickListener {
            public void onItemClick(View view, int position);
    }
        GestureDetector mGestureDetector;

        public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
            mListener = listener;
            // onSingleTapUp returning true makes onTouchEvent report true only on the lift of a
            // tap, so drags and flings fire no click.
            mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                    }
            });
        }

        /**
         * Every touch event is fed to the detector; when it reports a tap over a child view, the
         * listener gets that child and its adapter position.
         */
        @Override public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        View childView = view.findChildViewUnder(e.getX(), e.getY());
        if (childView != null && mListener != null && mGestureDetector.onTouchEvent(e)) {
            mListener.onItemClick(childView, view.getChildAdapterPosition(childView));
        }
        // Always returns false so the RecyclerView keeps handling scrolling and the row's own
        // touch handling goes on.
        return false;
    }

        /**
         * Never called for handling, because onInterceptTouchEvent never claims the gesture.
         */
        @Override public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) { }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) { }
    }

    /**
     * This Listener is triggered to handle grid item click event.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            Bundle args = new Bundle();
            // The position from the grid indexes leaveTypes directly, which works because the
            // adapter was built from that same list.
            LeaveTypeBalance itemClick = leaveTypes.get(position);
            Fragment detailsFragment = new MyLeaveTypeDetailsFragment();
            if(itemClick!=null)
                args.putSerializable("leaveType", (Serializable)itemClick);
            detailsFragment.setArguments(args);
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            // Like the history click, this replaces R.id.container and adds to the back stack so
            // Back returns to the dashboard.
            ft.replace(R.id.container, detailsFragment);
            ft.addToBackStack(null);
            ft.commit();
        } catch (ClassCastException e) {

        }
    }

    /**
     * This Event Listener is triggered when retry button is pressed on the network exceptions
     * and invakid user exeptions.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnRetry:
                // Detaching and reattaching the same fragment destroys and rebuilds its view, so
                // onCreateView runs again and repeats the network check and all three requests.
                getFragmentManager().beginTransaction().detach(this).attach(this).commit();
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
