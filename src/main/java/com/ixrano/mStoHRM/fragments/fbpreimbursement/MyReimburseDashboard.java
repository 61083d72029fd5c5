/*
 * Reimbursement figures, reused by subclasses that set code and title in their constructors before
 * onCreateView reads them. MY_REIMBURSE_GRID is always requested, and each category becomes a
 * multi-line TextView; when code is set, categories with another code are skipped. With code null,
 * MY_REIMBURSE_TYPES is also requested and its claims feed a RecyclerView; otherwise the
 * latest-claims section is hidden. The two requests are independent, and categories and items hold
 * the last parsed lists.
 */
package com.ixrano.mStoHRM.fragments.fbpreimbursement;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.ixrano.mStoHRM.R;
import com.ixrano.mStoHRM.adapter.CustomReimbursementListAdapter;
import com.ixrano.mStoHRM.adapter.DividerItemDecoration;
import com.ixrano.mStoHRM.config.Config;
import com.ixrano.mStoHRM.objects.ReimburseCategory;
import com.ixrano.mStoHRM.objects.ReimbursementItem;
import com.ixrano.mStoHRM.utils.GeneralFunctions;
import com.ixrano.mStoHRM.utils.SessionRequest;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reimbursement dashboard: the reimbursement types with their figures (MY_REIMBURSE_GRID) and the
 * latest claims with their status (MY_REIMBURSE_TYPES). The NPS, VPF and FBP screens extend it with
 * a category code and show that category alone.
 */
public class MyReimburseDashboard extends Fragment {

    /**
     * The category code shown alone, or null for every category and the latest claims.
     */
    public String code = null;
    /**
     * Activity title, replaced by subclasses before onCreateView runs.
     */
    public String title = "Reimbursement";
    /**
     * Replaced on each grid reply, not appended to.
     */
    public ArrayList<ReimburseCategory> categories = new ArrayList<>();
    /**
     * Filled only on the full dashboard, where code is null.
     */
    public ArrayList<ReimbursementItem> items = new ArrayList<>();

    public MyReimburseDashboard() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(title);
        final View view = inflater.inflate(R.layout.fragment_myreimburse_dashboard, container, false);
        SessionRequest.post(getActivity(), view, Config.MY_REIMBURSE_GRID, new HashMap<String, String>(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // optJSONArray gives null when result is missing or not an array. That yields
                    // an empty list and then the no-records snackbar instead of an exception.
                    JSONArray result = new JSONObject(response).optJSONArray("result");
                    categories = result == null ? new ArrayList<ReimburseCategory>() : ReimburseCategory.fromJson(result);
                    LinearLayout ltCategories = (LinearLayout) view.findViewById(R.id.ltCategories);
                    for (ReimburseCategory category : categories) {
                        // With code "NPS", a category whose getCode returns "VPF" is skipped.
                        // code.equals treats a null category code as a mismatch.
                        if (code != null && !code.equals(category.getCode())) {
                            continue;
                        }
                        TextView row = new TextView(getActivity());
                        row.setPadding(0, 12, 0, 12);
                        row.setText(category.getReimburseGroupTitle() + " - " + category.getDescription()
                                + "\nEligibility: Rs. " + category.getEligibility()
                                + "\nClaimed: Rs. " + category.getApplied() + "  Approved: Rs. " + category.getApproved()
                                + "  Paid: Rs. " + category.getPaid() + "  Rejected: Rs. " + category.getRejected()
                                + "\nBalance: Rs. " + category.getBalance());
                        ltCategories.addView(row);
                    }
                    // Counts the rows actually added, so the snackbar covers both an empty result
                    // and a filter that matched nothing.
                    if (ltCategories.getChildCount() == 0) {
                        GeneralFunctions.showSnackbar("No records found!", view);
                    }
                } catch (Exception e) {
                }
            }
        });
        // The claims list is fetched only for the full dashboard.
        if (code == null) {
            SessionRequest.post(getActivity(), view, Config.MY_REIMBURSE_TYPES, new HashMap<String, String>(), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        items = ReimbursementItem.fromJson(new JSONObject(response).getJSONArray("result"));
                        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
                        // The layout manager, divider, animator and adapter are set only once the
                        // claims arrive. Until then the RecyclerView has no adapter.
                        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
                        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
                        recyclerView.setItemAnimator(new DefaultItemAnimator());
                        recyclerView.setAdapter(new CustomReimbursementListAdapter(items));
                    } catch (Exception e) {
                    }
                }
            });
        } else {
            // Category screens hide the whole latest-claims section instead of leaving it empty.
            view.findViewById(R.id.ltLatestClaims).setVisibility(View.GONE);
        }
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }
}
