/*
 * Lists the user's queries for one category by posting the "category" argument with an empty limit
 * to QUERY_LIST_METHOD and showing the reply's "result" array with CustomItdfFaqListAdapter. Taps
 * come through MyQueryDashboardFragment's RecyclerItemClickListener and index the queries field,
 * which holds the same list the adapter shows. A tapped query starts a second call, QUERY_DETAILS
 * with its query_id, and the "result" object of that reply is shown in an alert dialog.
 */
package com.ixrano.mStoHRM.fragments.general;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.ixrano.mStoHRM.R;
import com.ixrano.mStoHRM.adapter.CustomItdfFaqListAdapter;
import com.ixrano.mStoHRM.adapter.DividerItemDecoration;
import com.ixrano.mStoHRM.config.Config;
import com.ixrano.mStoHRM.objects.Query;
import com.ixrano.mStoHRM.objects.User;
import com.ixrano.mStoHRM.utils.GeneralFunctions;
import com.ixrano.mStoHRM.utils.SessionRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The user's queries of the "category" argument ("" for all); tapping one shows its details.
 */
public class MyQueryFragment extends Fragment {

    public RecyclerView recyclerView;
    public CustomItdfFaqListAdapter mAdapter;
    /**
     * The adapter is built on this same list, so a row position indexes it directly. Each parsed
     * reply replaces it.
     */
    public ArrayList<Query> queries = new ArrayList<>();
    public View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle("My Query");
        rootView = inflater.inflate(R.layout.fragment_myquery, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.query_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
        recyclerView.addOnItemTouchListener(new MyQueryDashboardFragment.RecyclerItemClickListener(getActivity(),
                new MyQueryDashboardFragment.RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Drops the -1 position that is reported for a row with no adapter
                        // position.
                        if (position >= 0) {
                            showDetails(queries.get(position));
                        }
                    }
                }));

        // Missing arguments or a missing key give "", the same unfiltered request the dashboard
        // sends when listing all queries.
        String category = getArguments() == null ? "" : getArguments().getString("category", "");

        if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
            GeneralFunctions.showException(rootView, "NO_INTERNET", getActivity());
        } else {
            Map<String, String> fields = new HashMap<>();
            fields.put("category", category);
            fields.put("limit", "");
            SessionRequest.post(getActivity(), rootView, Config.QUERY_LIST_METHOD, fields, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        queries = Query.fromJson(new JSONObject(response).getJSONArray("result"));
                        mAdapter = new CustomItdfFaqListAdapter(queries);
                        recyclerView.setAdapter(mAdapter);
                    } catch (Exception e) {

                    }
                }
            });
        }
        return rootView;
    }

    private void showDetails(Query query) {
        Map<String, String> fields = new HashMap<>();
        fields.put("query_id", query.getQueryId());
        SessionRequest.post(getActivity(), rootView, Config.QUERY_DETAILS, fields, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The details reply holds a single "result" object rather than an array, so
                    // the JSONObject form of Query.fromJson is used.
                    Query details = Query.fromJson(new JSONObject(response).getJSONObject("result"));
                    new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme)
                            .setTitle(details.getQueryCode() + ": " + details.getSubject())
                            .setMessage(details.getMessage() + "\n\nType: " + details.getQueryType()
                                    + "\nRaised on: " + details.getQueryDate() + "\nStatus: " + details.getStatus()
                                    + "\nResponded by: " + User.fixNull(details.getRespondedBy()))
                            .setPositiveButton("OK", null)
                            .show();
                } catch (Exception e) {

                }
            }
        });
    }
}
