package com.ixrano.mStoHRM.fragments.expense;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.ixrano.mStoHRM.R;
import com.ixrano.mStoHRM.activity.VolleySingleton;
import com.ixrano.mStoHRM.config.Config;
import com.ixrano.mStoHRM.objects.ExpenseTypeBalance;
import com.ixrano.mStoHRM.objects.MySession;
import com.ixrano.mStoHRM.utils.GeneralFunctions;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * An expense type with its balance and the application for it: the expense is submitted
 * (EXPENSE_APPLY), then its group is sent for approval (EXPENSE_APPROVAL), and the dashboard is shown
 * again.
 */
public class MyExpenseTypeDetailsFragment extends Fragment implements View.OnClickListener {

    public ExpenseTypeBalance expenseType;
    public EditText txtExpenseDate, txtAmount, txtRemarks;

    public MyExpenseTypeDetailsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle("My Expense");
        View view = inflater.inflate(R.layout.fragment_expense_type_details, container, false);
        expenseType = (ExpenseTypeBalance) getArguments().getSerializable("expenseType");
        ((TextView) view.findViewById(R.id.txtExpenseType)).setText(expenseType.getName());
        String amount = expenseType.getBalanceAmount();
        if (!amount.equals("NA") && !amount.equals("LE")) {
            amount = "\u20B9" + amount.replace("null", "0");
        }
        ((TextView) view.findViewById(R.id.txtBalance)).setText("Balance: " + amount);
        txtExpenseDate = (EditText) view.findViewById(R.id.txtExpenseDate);
        txtExpenseDate.setText(new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
        txtAmount = (EditText) view.findViewById(R.id.txtAmount);
        txtRemarks = (EditText) view.findViewById(R.id.txtRemarks);
        view.findViewById(R.id.btnSubmit).setOnClickListener(this);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    @Override
    public void onClick(View view) {
        final String expenseDate = GeneralFunctions.getDbDate(txtExpenseDate.getText().toString().trim());
        String amount = txtAmount.getText().toString().trim();
        if (expenseDate == null) {
            GeneralFunctions.showAlert(getActivity(), "Please enter the expense date as dd/mm/yyyy");
        } else if (amount.length() == 0) {
            GeneralFunctions.showAlert(getActivity(), "Please enter the amount");
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("expense_type_id", expenseType.getExpenseTypeId());
            params.put("expense_date", expenseDate);
            params.put("amount", amount);
            params.put("remarks", txtRemarks.getText().toString().trim());
            post(this, Config.EXPENSE_APPLY, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject applied) {
                    Map<String, String> group = new HashMap<>();
                    group.put("group_id", applied.optJSONObject("result").optString("group_id"));
                    post(MyExpenseTypeDetailsFragment.this, Config.EXPENSE_APPROVAL, group, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject sent) {
                            Toast.makeText(getActivity(), "Expense submitted for approval.", Toast.LENGTH_LONG).show();
                            getFragmentManager().popBackStack();
                        }
                    });
                }
            });
        }
    }

    /**
     * Posts path with the session fields and extra, under a loader. A "success" answer goes to
     * onSuccess; any other answer, in the body or in an error body, is shown in an alert.
     */
    public static void post(final Fragment fragment, String path, final Map<String, String> extra, final Response.Listener<JSONObject> onSuccess) {
        final Activity activity = fragment.getActivity();
        final ProgressDialog progressDialog;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressDialog = new ProgressDialog(activity, R.style.MyDialogTheme);
        } else {
            progressDialog = new ProgressDialog(activity);
        }
        final MySession session = new MySession(activity.getApplicationContext());
        final String ip = GeneralFunctions.getDeviceIpAddress(activity);
        final String deviceId = GeneralFunctions.getDeviceId(activity);
        StringRequest postReq = new StringRequest(Request.Method.POST, Config.BASE_URL + path, response -> {
            GeneralFunctions.hideLoader(progressDialog);
            answer(activity, response, onSuccess);
        }, error -> {
            GeneralFunctions.hideLoader(progressDialog);
            try {
                answer(activity, new String(error.networkResponse.data, "utf-8"), onSuccess);
            } catch (Exception ex) {
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>(extra);
                params.put("userid", session.getUniqueId());
                params.put("username", session.getUserName());
                params.put("passwd", session.getPassword());
                params.put("expirydate", GeneralFunctions.aes_decrypt(session.getPasswordExpiryDate()));
                params.put("param1", ip);
                params.put("param2", deviceId);
                params.put("param3", "5");
                params.put("paramN", GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(session.getUniqueId())));
                params.put("version", "5");
                return params;
            }
        };
        postReq.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(activity.getBaseContext()).addToRequestQueue(postReq);
        GeneralFunctions.showLoader(fragment.getView(), progressDialog, activity);
    }

    private static void answer(Activity activity, String response, Response.Listener<JSONObject> onSuccess) {
        try {
            if (GeneralFunctions.isAuthenticated(response).equalsIgnoreCase("success")) {
                onSuccess.onResponse(new JSONObject(response));
            } else {
                String records = GeneralFunctions.getResponseStatus(response);
                GeneralFunctions.showAlert(activity, records.isEmpty() ? "Invalid credentials, please try again." : records);
            }
        } catch (Exception e) {
        }
    }
}
