/*
 * Lists payroll reports and opens one on tap. The download button of the shared fragment_mypay
 * layout is hidden. A touch listener from MyQueryDashboardFragment maps taps to positions. When a
 * network is available, MY_GLOBAL_PAY_DASH fills reports and the adapter. A tap looks up its
 * position in reports, and openReport asks SessionRequest.downloadPdf for that report by its pay
 * type.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The payroll reports the server holds for the user (type, name and period); tapping one fetches
 * that report's PDF and opens it.
 */
public class MyGlobalPayDashboard extends Fragment {

    public RecyclerView recyclerView;
    public CustomMyCTCAdapter mAdapter;
    /**
     * The adapter and the tap handler share this list, so a row position indexes the same report
     * in both.
     */
    public ArrayList<MyCTC> reports = new ArrayList<>();
    public View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle("My Payslip");
        rootView = inflater.inflate(R.layout.fragment_mypay, container, false);
        // This screen has no single download; each report is opened from its own row instead.
        rootView.findViewById(R.id.btnDownload).setVisibility(View.GONE);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
        recyclerView.addOnItemTouchListener(new MyQueryDashboardFragment.RecyclerItemClickListener(getActivity(),
                new MyQueryDashboardFragment.RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Only non-negative positions are looked up in reports.
                        if (position >= 0) {
                            openReport(reports.get(position));
                        }
                    }
                }));

        if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
            GeneralFunctions.showException(rootView, "NO_INTERNET", getActivity());
        } else {
            SessionRequest.post(getActivity(), rootView, Config.MY_GLOBAL_PAY_DASH, new HashMap<String, String>(),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // reports is replaced before the new adapter is built from it,
                                // which keeps tap positions and adapter rows in step.
                                reports = MyCTC.fromJson(new JSONObject(response).getJSONArray("result"));
                                mAdapter = new CustomMyCTCAdapter(getActivity(), reports);
                                recyclerView.setAdapter(mAdapter);
                            } catch (Exception e) {
                                e.printStackTrace();
                                // The activity may be gone when the reply arrives, so the toast is
                                // shown only while it is attached.
                                if (getActivity() != null) {
                                    Toast.makeText(getActivity(), "Unable to load reports", Toast.LENGTH_SHORT).show();
                                }

                            }
                        }
                    });
        }
        return rootView;
    }

    private void openReport(MyCTC report) {
        Map<String, String> fields = new HashMap<>();
        // The pay type alone identifies the report and also names the file: type X is saved as
        // "X.pdf".
        fields.put("report_type", report.getPayType());
        SessionRequest.downloadPdf(getActivity(), rootView, Config.MY_GLOBAL_PAY_REPORT, fields, report.getPayType() + ".pdf");
    }
}
