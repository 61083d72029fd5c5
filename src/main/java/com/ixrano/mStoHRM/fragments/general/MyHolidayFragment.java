/*
 * Holiday list. The recycler is set up at once. With a network, a HOLIDAY_LIST_METHOD request
 * hands the raw result array straight to the adapter, with no model conversion. Without a network,
 * the NO_INTERNET message is shown and nothing is requested. A reply with no result array shows a
 * toast instead.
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
import com.ixrano.mStoHRM.adapter.CustomHolidayListAdapter;
import com.ixrano.mStoHRM.adapter.DividerItemDecoration;
import com.ixrano.mStoHRM.config.Config;
import com.ixrano.mStoHRM.utils.GeneralFunctions;
import com.ixrano.mStoHRM.utils.SessionRequest;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The year's holidays from the server, one row each.
 */
public class MyHolidayFragment extends Fragment {

    public RecyclerView recyclerView;
    public CustomHolidayListAdapter customHolidayListAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle("My Holiday");
        final View rootView = inflater.inflate(R.layout.fragment_holiday, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.holiday_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The 1 is the vertical orientation, matching the layout manager.
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));

        if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
            GeneralFunctions.showException(rootView, "NO_INTERNET", getActivity());
        } else {
            SessionRequest.post(getActivity(), rootView, Config.HOLIDAY_LIST_METHOD, new HashMap<String, String>(),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // The adapter is created only from a good reply, so until then the
                                // list stays empty.
                                customHolidayListAdapter = new CustomHolidayListAdapter(new JSONObject(response).getJSONArray("result"));
                                recyclerView.setAdapter(customHolidayListAdapter);
                            } catch (Exception e) {
                                Toast.makeText(rootView.getContext(), "Unable to load holidays", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }
        // Returned before the reply arrives; the callback fills this same view later.
        return rootView;
    }
}
