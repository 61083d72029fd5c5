/*
 * Employee directory with live search. If a network is available, onCreateView fetches
 * DIRECTORY_METHOD once and stores the full list in employees. The adapter is built from that
 * list, filtered by whatever text is already typed. Each text change re-runs the static filter
 * over the full list and passes the result to the adapter's animateTo. employees therefore stays
 * unfiltered while the adapter shows a subset.
 */
package com.ixrano.mStoHRM.fragments.general;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Response;
import com.ixrano.mStoHRM.R;
import com.ixrano.mStoHRM.adapter.CustomDirectoryListAdapter;
import com.ixrano.mStoHRM.adapter.DividerItemDecoration;
import com.ixrano.mStoHRM.config.Config;
import com.ixrano.mStoHRM.objects.Employee;
import com.ixrano.mStoHRM.utils.GeneralFunctions;
import com.ixrano.mStoHRM.utils.SessionRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * The employee directory: every colleague from the server, narrowed as the user types a name,
 * code or department.
 */
public class MyDirectoryFragment extends Fragment {

    public RecyclerView recyclerView;
    public CustomDirectoryListAdapter mAdapter;
    /**
     * The full server list. Filtering builds new lists and never changes this one.
     */
    public ArrayList<Employee> employees = new ArrayList<>();
    public EditText etSearch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle("Directory");
        final View rootView = inflater.inflate(R.layout.fragment_directory, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.directory_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The 1 is the vertical orientation value, matching the vertical LinearLayoutManager
        // above.
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
        etSearch = (EditText) rootView.findViewById(R.id.etSearch);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // mAdapter stays null until the list arrives, so typing earlier only changes the
                // text. That text is applied when the adapter is built.
                if (mAdapter != null) {
                    mAdapter.animateTo(filter(employees, s.toString()));
                    // Scrolls back to the top so the first match is visible after the result set
                    // changes.
                    recyclerView.scrollToPosition(0);
                }
            }
        });

        if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
            GeneralFunctions.showException(rootView, "NO_INTERNET", getActivity());
        } else {
            SessionRequest.post(getActivity(), rootView, Config.DIRECTORY_METHOD, new HashMap<String, String>(),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                employees = Employee.fromJson(new JSONObject(response).getJSONArray("result"));
                                // Uses the current search text, so a query typed while the list
                                // was loading is honoured.
                                mAdapter = new CustomDirectoryListAdapter(filter(employees, etSearch.getText().toString()));
                                recyclerView.setAdapter(mAdapter);
                            } catch (Exception e) {
                                Toast.makeText(rootView.getContext(), "Could not load the directory.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }
        return rootView;
    }

    /**
     * The employees whose name, code or department holds the query, ignoring case, in their order.
     */
    public static List<Employee> filter(List<Employee> all, String query) {
        // Trimmed and lowercased once. An empty or all-space query is contained in every string,
        // so it keeps every employee.
        query = query.trim().toLowerCase();
        List<Employee> filtered = new ArrayList<>();
        for (Employee employee : all) {
            // Matches substrings of name, title and department. The query "fin" keeps an employee
            // whose department is Finance.
            if (employee.getName().toLowerCase().contains(query) || employee.getTitle().toLowerCase().contains(query)
                    || employee.getDepartment().toLowerCase().contains(query)) {
                filtered.add(employee);
            }
        }
        // Returns a new list on each call, so the adapter never holds the employees list itself.
        return filtered;
    }
}
