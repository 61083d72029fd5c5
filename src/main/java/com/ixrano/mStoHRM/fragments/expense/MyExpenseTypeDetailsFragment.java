/*
 * Form for claiming one expense type, passed in the arguments under "expenseType". onCreateView
 * shows the type's name and balance and prepares the date, amount and remarks fields. A single
 * onClick serves both the date field, which opens a picker, and the submit button. Submitting
 * chains two POSTs: EXPENSE_APPLY returns the group_id of the new expense, and only then is that
 * group sent to EXPENSE_APPROVAL. Its reply shows a toast and pops the back stack.
 */
package com.ixrano.mStoHRM.fragments.expense;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.ixrano.mStoHRM.R;
import com.ixrano.mStoHRM.config.Config;
import com.ixrano.mStoHRM.objects.ExpenseTypeBalance;
import com.ixrano.mStoHRM.utils.GeneralFunctions;
import com.ixrano.mStoHRM.utils.SessionRequest;

import java.text.SimpleDateFormat;
import java.util.Calendar;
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

    /**
     * Set in onCreateView and read in onClick, so submitting relies on onCreateView having run
     * first.
     */
    public ExpenseTypeBalance expenseType;
    /**
     * Kept as fields so the click handler and the date picker callback can read and write them.
     */
    public EditText txtExpenseDate, txtAmount, txtRemarks;

    public MyExpenseTypeDetailsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle("My Expense");
        View view = inflater.inflate(R.layout.fragment_expense_type_details, container, false);
        expenseType = (ExpenseTypeBalance) getArguments().getSerializable("expenseType");
        ((TextView) view.findViewById(R.id.txtExpenseType)).setText(expenseType.getName());
        // NA and LE are shown as they are. Any other balance gets a ₹ prefix, and a literal "null"
        // inside it becomes "0": "null" shows ₹0, and "1200" shows ₹1200.
        String amount = expenseType.getBalanceAmount();
        if (!amount.equals("NA") && !amount.equals("LE")) {
            amount = "\u20B9" + amount.replace("null", "0");
        }
        ((TextView) view.findViewById(R.id.txtBalance)).setText("Balance: " + amount);
        txtExpenseDate = (EditText) view.findViewById(R.id.txtExpenseDate);
        // Defaults to today in dd/MM/yyyy, the same day/month/year order the picker writes back.
        // getDbDate therefore sees one format either way.
        txtExpenseDate.setText(new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
        txtExpenseDate.setOnClickListener(this);
        txtAmount = (EditText) view.findViewById(R.id.txtAmount);
        txtRemarks = (EditText) view.findViewById(R.id.txtRemarks);
        view.findViewById(R.id.btnSubmit).setOnClickListener(this);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    @Override
    public void onClick(View view) {
        // Any other click counts as submit, because only the date field and btnSubmit are wired to
        // this listener.
        if (view.getId() == R.id.txtExpenseDate) {
            // The picker opens on today, not on the date already in the field.
            Calendar cal = Calendar.getInstance();
            new DatePickerDialog(getActivity(), R.style.MyDialogTheme, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker picker, int year, int monthOfYear, int dayOfMonth) {
                    // DatePicker months are zero-based, hence the +1. Day 5 of month index 0 in
                    // year Y becomes "05/01/Y".
                    txtExpenseDate.setText(String.format("%02d/%02d/%d", dayOfMonth, monthOfYear + 1, year));
                }
            }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
            return;
        }
        // Converts the on-screen dd/MM/yyyy text with getDbDate before the request is built.
        final String expenseDate = GeneralFunctions.getDbDate(txtExpenseDate.getText().toString().trim());
        String amount = txtAmount.getText().toString().trim();
        // Only an empty amount is rejected here. Any other text is sent as typed.
        if (amount.length() == 0) {
            GeneralFunctions.showAlert(getActivity(), "Please enter the amount");
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("expense_type_id", expenseType.getExpenseTypeId());
            params.put("expense_date", expenseDate);
            params.put("amount", amount);
            params.put("remarks", txtRemarks.getText().toString().trim());
            SessionRequest.post(getActivity(), getView(), Config.EXPENSE_APPLY, params, new Response.Listener<String>() {
                @Override
                public void onResponse(String applied) {
                    Map<String, String> group = new HashMap<>();
                    try {
                        // The approval step needs result.group_id from the apply reply. Without it
                        // an alert is shown, and the applied expense is not sent for approval.
                        group.put("group_id", new JSONObject(applied).getJSONObject("result").getString("group_id"));
                    } catch (Exception e) {
                        GeneralFunctions.showAlert(getActivity(), "Expense could not be sent for approval.");
                        return;
                    }
                    SessionRequest.post(getActivity(), getView(), Config.EXPENSE_APPROVAL, group, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String sent) {
                            Toast.makeText(getActivity(), "Expense submitted for approval.", Toast.LENGTH_LONG).show();
                            // Returns to the screen that opened this form once approval has been
                            // requested.
                            getFragmentManager().popBackStack();
                        }
                    });
                }
            });
        }
    }
}
