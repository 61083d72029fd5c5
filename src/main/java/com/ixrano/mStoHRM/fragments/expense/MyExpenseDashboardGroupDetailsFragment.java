/*
 * Shows one expense group whose ExpenseHistory arrives in the arguments under "expenseHistory".
 * Its group id is sent as group_id in two independent POSTs through SessionRequest. One reply
 * fills the header text views from the group's "result" object. The other appends a text row for
 * each expense in the "result" array. Each reply touches only its own views, so they may arrive in
 * either order.
 */
package com.ixrano.mStoHRM.fragments.expense;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.ixrano.mStoHRM.R;
import com.ixrano.mStoHRM.config.Config;
import com.ixrano.mStoHRM.objects.ExpenseHistory;
import com.ixrano.mStoHRM.utils.GeneralFunctions;
import com.ixrano.mStoHRM.utils.SessionRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An expense group of the history: its current status and total (EXPENSE_GROUP_DETAILS) and the
 * expenses it holds (EXPENSE_DETAILS).
 */
public class MyExpenseDashboardGroupDetailsFragment extends Fragment {

    public MyExpenseDashboardGroupDetailsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle("My Expense");
        final View view = inflater.inflate(R.layout.fragment_expense_group_details, container, false);
        // A missing argument makes expenseHistory null, and the next line then throws before any
        // request is sent.
        ExpenseHistory expenseHistory = (ExpenseHistory) getArguments().getSerializable("expenseHistory");
        Map<String, String> params = new HashMap<>();
        params.put("group_id", expenseHistory.getGroupId());
        // The header request passes the server's yyyy-MM-dd applied_date to getDateString along
        // with the display pattern dd, MMM yyyy.
        SessionRequest.post(getActivity(), view, Config.EXPENSE_GROUP_DETAILS, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // optString gives empty text for a missing field. Only a missing result object
                    // or malformed JSON reaches the catch and its toast.
                    JSONObject group = new JSONObject(response).getJSONObject("result");
                    ((TextView) view.findViewById(R.id.txtName)).setText(group.optString("title"));
                    ((TextView) view.findViewById(R.id.txtSummary)).setText("Amount: \u20B9" + group.optString("total_amount"));
                    ((TextView) view.findViewById(R.id.txtApplyDate)).setText("Applied on: " + GeneralFunctions.getDateString("yyyy-MM-dd",
                            "dd, MMM yyyy", group.optString("applied_date")));
                    ((TextView) view.findViewById(R.id.txtStatus)).setText(group.optString("status"));
                } catch (Exception e) {
                    Toast.makeText(view.getContext(), "Unable to load expense group details", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Reuses the same group_id params. Each expense becomes a plain TextView appended to
        // ltExpenses in server order, with its remarks on a second line. A parse failure stops the
        // loop and keeps the rows already added.
        SessionRequest.post(getActivity(), view, Config.EXPENSE_DETAILS, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray expenses = new JSONObject(response).getJSONArray("result");
                    LinearLayout ltExpenses = (LinearLayout) view.findViewById(R.id.ltExpenses);
                    for (int i = 0; i < expenses.length(); i++) {
                        JSONObject expense = expenses.getJSONObject(i);
                        TextView row = new TextView(getActivity());
                        row.setPadding(0, 12, 0, 12);
                        row.setText(expense.optString("expense_type") + ": \u20B9" + expense.optString("amount") + " on "
                                + GeneralFunctions.getDateString("yyyy-MM-dd", "dd, MMM yyyy", expense.optString("expense_date"))
                                + "\n" + expense.optString("remarks"));
                        ltExpenses.addView(row);
                    }
                } catch (Exception e) {
                }
            }
        });
        // Makes the root fill its parent in both directions, whatever the layout file's root size
        // says.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }
}
