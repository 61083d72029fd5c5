/*
 * Loads the PF lines with one SessionRequest.post to Config.MY_PFSLIP with no fields, parses the
 * "result" array of the reply into MyCTC rows and shows them with CustomMyCTCAdapter. Both
 * download buttons share one click handler, which picks the endpoint and file name by which button
 * was pressed. The trust button is made visible here in code.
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

import org.json.JSONObject;

/**
 * The PF contribution lines, with the PF statement and the PF trust card as PDFs to save and open.
 */
public class MyPfslipFragment extends Fragment implements View.OnClickListener {

    public RecyclerView recyclerView;
    public CustomMyCTCAdapter mAdapter;
    public View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle("PF Slip");
        rootView = inflater.inflate(R.layout.fragment_mypay, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));

        rootView.findViewById(R.id.btnDownload).setOnClickListener(this);
        rootView.findViewById(R.id.btnTrustDownload).setOnClickListener(this);
        // This button is made visible in code. The click handler treats any view other than this
        // button as the PF statement download.
        rootView.findViewById(R.id.btnTrustDownload).setVisibility(View.VISIBLE);

        // Without a network only the exception view is shown and no list request is sent, but the
        // download buttons stay wired.
        if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
            GeneralFunctions.showException(rootView, "NO_INTERNET", getActivity());
        } else {
            SessionRequest.post(getActivity(), rootView, Config.MY_PFSLIP, new HashMap<String, String>(), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // A reply that is not JSON or has no "result" array goes to the catch
                        // below, and the list then stays without an adapter.
                        mAdapter = new CustomMyCTCAdapter(getActivity(), MyCTC.fromJson(new JSONObject(response).getJSONArray("result")));
                        recyclerView.setAdapter(mAdapter);
                    } catch (Exception e) {
                        // The reply can arrive after the fragment has left its activity, so the
                        // toast is shown only while it is still attached.
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), "Could not load PF slip", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }
        return rootView;
    }

    @Override
    public void onClick(View view) {
        // Any clicked view other than the trust button, here btnDownload, gets the statement:
        // trust false picks MY_PF_PDF and pf_statement.pdf.
        boolean trust = view.getId() == R.id.btnTrustDownload;
        SessionRequest.downloadPdf(getActivity(), rootView, trust ? Config.MY_PFTRUST_PDF : Config.MY_PF_PDF, new HashMap<String, String>(),
                trust ? "pf_trust_card.pdf" : "pf_statement.pdf");
    }
}
