/*
 * Latest payslip. One fields map, with empty year and month, is used twice. It goes to
 * MY_PAY_METHOD for the lines shown in the recycler. On each Download tap it also goes to
 * MY_PAY_PDF through SessionRequest.downloadPdf, saved as payslip.pdf. The lines load only when a
 * network is available, but the download button is wired either way.
 */
package com.ixrano.mStoHRM.fragments.general;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.Response;
import com.ixrano.mStoHRM.R;
import com.ixrano.mStoHRM.adapter.CustomMyCTCAdapter;
import com.ixrano.mStoHRM.adapter.DividerItemDecoration;
import com.ixrano.mStoHRM.config.Config;
import com.ixrano.mStoHRM.objects.MyCTC;
import com.ixrano.mStoHRM.utils.GeneralFunctions;
import com.ixrano.mStoHRM.utils.SessionRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The latest payslip: its lines from the server, and the payslip PDF, saved and opened on Download.
 * Empty year and month ask the server for the latest month.
 */
public class MyPayslipFragment extends Fragment {

    public RecyclerView recyclerView;
    public CustomMyCTCAdapter mAdapter;
    public View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle("My Pay");
        rootView = inflater.inflate(R.layout.fragment_mypay, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));

        // Final so the click listener can capture it. Both requests send these same empty values.
        final Map<String, String> fields = new HashMap<>();
        fields.put("year", "");
        fields.put("month", "");

        rootView.findViewById(R.id.btnDownload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts a new download under the same file name.
                SessionRequest.downloadPdf(getActivity(), rootView, Config.MY_PAY_PDF, fields, "payslip.pdf");
            }
        });

        if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
            GeneralFunctions.showException(rootView, "NO_INTERNET", getActivity());
        } else {
            SessionRequest.post(getActivity(), rootView, Config.MY_PAY_METHOD, fields, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        mAdapter = new CustomMyCTCAdapter(getActivity(), MyCTC.fromJson(new JSONObject(response).getJSONArray("result")));
                        recyclerView.setAdapter(mAdapter);
                    } catch (Exception e) {
                        // The fragment may be detached when the reply arrives, so the toast is
                        // shown only while an activity is attached.
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), "Could not load payslip.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }
        return rootView;
    }
}
