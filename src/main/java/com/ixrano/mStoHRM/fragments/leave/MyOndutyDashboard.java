/*
 * Shows the employee's on duty entries and a form to apply for a new one. onCreateView wires the
 * four date and time fields and both buttons to onClick, then prepareOndutyList posts to the
 * dashboard endpoint and fills the field hints and the ListView from the reply. onClick opens the
 * pickers, validates the form and calls applyOnduty. When the reply to applyOnduty arrives, the
 * form is cleared and prepareOndutyList runs again, so the list shows the new entry.
 */
package com.ixrano.mStoHRM.fragments.leave;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TimePicker;

import com.android.volley.Response;
import com.ixrano.mStoHRM.R;
import com.ixrano.mStoHRM.config.Config;
import com.ixrano.mStoHRM.objects.Onduty;
import com.ixrano.mStoHRM.objects.OndutyCaption;
import com.ixrano.mStoHRM.utils.GeneralFunctions;
import com.ixrano.mStoHRM.utils.SessionRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The employee's on duty applications (Config.ONDUTY_DASH) and the form to apply for one
 * (Config.ONDUTY_ADD). The form's hints are the captions the server sends.
 */
public class MyOndutyDashboard extends Fragment implements View.OnClickListener {

    /**
     * Assigned in onCreateView and read later by onClick and the network callbacks, so they always
     * refer to the most recently inflated view.
     */
    public EditText txtClient, txtFromDate, txtToDate, txtInTime, txtOutTime, txtPurpose;

    public MyOndutyDashboard() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(Config.MYONDUTY);
        View view = inflater.inflate(R.layout.fragment_onduty_dashboard, container, false);
        txtClient = (EditText) view.findViewById(R.id.txtClient);
        txtFromDate = (EditText) view.findViewById(R.id.txtFromDate);
        txtToDate = (EditText) view.findViewById(R.id.txtToDate);
        txtInTime = (EditText) view.findViewById(R.id.txtInTime);
        txtOutTime = (EditText) view.findViewById(R.id.txtOutTime);
        txtPurpose = (EditText) view.findViewById(R.id.txtPurpose);
        txtFromDate.setOnClickListener(this);
        txtToDate.setOnClickListener(this);
        txtInTime.setOnClickListener(this);
        txtOutTime.setOnClickListener(this);
        view.findViewById(R.id.btnSubmit).setOnClickListener(this);
        view.findViewById(R.id.btnRetry).setOnClickListener(this);
        // With no network the list is never requested, so the hints stay as the layout defines
        // them until Retry is pressed.
        if (GeneralFunctions.isNetworkAvailable(getActivity())) {
            prepareOndutyList(view);
        } else {
            GeneralFunctions.showException(view, "NO_INTERNET", getActivity());
        }
        return view;
    }

    private void prepareOndutyList(final View view) {
        // Sends an empty parameter map; the reply must hold a "result" array of entries and a
        // "caption" object.
        SessionRequest.post(getActivity(), view, Config.ONDUTY_DASH, new HashMap<String, String>(), new Response.Listener<String>() {
            @Override
            public void onResponse(String answer) {
                try {
                    JSONObject response = new JSONObject(answer);
                    ArrayList<Onduty> ondutyList = Onduty.fromJson(response.getJSONArray("result"));
                    OndutyCaption caption = OndutyCaption.fromJson(response.getJSONObject("caption"));
                    // The hints come from the reply's captions rather than from the layout.
                    txtClient.setHint(caption.getClientCaption());
                    txtFromDate.setHint(caption.getfromCaption());
                    txtToDate.setHint(caption.gettoCaption());
                    txtInTime.setHint(caption.getinCaption());
                    txtOutTime.setHint(caption.getoutCaption());
                    txtPurpose.setHint(caption.getpurposeCaption());
                    ArrayList<String> rows = new ArrayList<String>();
                    for (Onduty onduty : ondutyList) {
                        // Each entry becomes one three-line row, for example "1/3/2024 - 2/3/2024
                        // 09:00 - 18:00", then "client: purpose", then "Status: status".
                        rows.add(onduty.getStartDate() + " - " + onduty.getEndDate() + "  " + onduty.getInTime() + " - "
                                + onduty.getOutTime() + "\n" + onduty.getClient() + ": " + onduty.getPurpose() + "\nStatus: " + onduty.getStatus());
                    }
                    ((ListView) view.findViewById(R.id.lvOnduty)).setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.dropdown_item, rows));
                } catch (Exception e) {
                    // Any failure, such as a missing "result" or "caption" key, lands here and
                    // leaves the list as it was.
                    GeneralFunctions.showSnackbar("Could not load the on duty details", view);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtFromDate:
            case R.id.txtToDate:
                // The tapped field itself is captured, so one picker path fills whichever of the
                // two date fields was clicked; the picker opens on today's date.
                final EditText txtDate = (EditText) v;
                Calendar cal = Calendar.getInstance();
                new DatePickerDialog(getActivity(), R.style.MyDialogTheme, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // DatePicker months start at 0, hence the +1: picking 5 March 2024 gives
                        // month 2 and writes "5/3/2024", with no zero padding.
                        txtDate.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                    }
                }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
                break;
            case R.id.txtInTime:
            case R.id.txtOutTime:
                final EditText txtTime = (EditText) v;
                // The picker opens at 09:00 in 24-hour mode and writes into whichever of the two
                // time fields was tapped.
                new TimePickerDialog(getActivity(), R.style.MyDialogTheme, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                        // The text is zero-padded 24-hour time, so hour 9 and minute 5 give
                        // "09:05".
                        txtTime.setText(String.format("%02d:%02d", hour, minute));
                    }
                }, 9, 0, true).show();
                break;
            case R.id.btnSubmit:
                // Every field must be non-empty before the date order is checked.
                if (txtClient.getText().length() == 0 || txtFromDate.getText().length() == 0 || txtToDate.getText().length() == 0
                        || txtInTime.getText().length() == 0 || txtOutTime.getText().length() == 0 || txtPurpose.getText().length() == 0) {
                    GeneralFunctions.showAlert(getActivity(), "Please fill in all the fields");
                } else if (!GeneralFunctions.compareDates(txtFromDate.getText().toString(), txtToDate.getText().toString())) {
                    GeneralFunctions.showAlert(getActivity(), "To date cannot be before the from date");
                } else {
                    // getView() is the fragment's current root, which applyOnduty and the later
                    // list reload use to find views and show messages.
                    applyOnduty(getView());
                }
                break;
            case R.id.btnRetry:
                // Detaching and reattaching runs onCreateView again, so the view is inflated anew
                // and the network check and list request repeat.
                getFragmentManager().beginTransaction().detach(this).attach(this).commit();
                break;
        }
    }

    private void applyOnduty(final View view) {
        Map<String, String> params = new HashMap<String, String>();
        // Client and purpose are trimmed; the dates and times are sent exactly as the pickers
        // wrote them.
        params.put("client", txtClient.getText().toString().trim());
        params.put("from", txtFromDate.getText().toString());
        params.put("to", txtToDate.getText().toString());
        params.put("in", txtInTime.getText().toString());
        params.put("out", txtOutTime.getText().toString());
        params.put("purpose", txtPurpose.getText().toString().trim());
        SessionRequest.post(getActivity(), view, Config.ONDUTY_ADD, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String answer) {
                // The reply's status text is shown whatever it says, and then the form is cleared
                // and the list reloaded.
                GeneralFunctions.showSnackbar(GeneralFunctions.getResponseStatus(answer), view);
                for (EditText field : new EditText[]{txtClient, txtFromDate, txtToDate, txtInTime, txtOutTime, txtPurpose}) {
                    field.setText("");
                }
                prepareOndutyList(view);
            }
        });
    }
}
