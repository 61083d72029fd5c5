package com.ixrano.mStoHRM.fragments.leave;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.os.Build;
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

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixrano.mStoHRM.R;
import com.ixrano.mStoHRM.activity.VolleySingleton;
import com.ixrano.mStoHRM.config.Config;
import com.ixrano.mStoHRM.objects.MySession;
import com.ixrano.mStoHRM.objects.Onduty;
import com.ixrano.mStoHRM.objects.OndutyCaption;
import com.ixrano.mStoHRM.utils.GeneralFunctions;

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

    /** Handles a reply whose message is "success" and whose status is no exception. */
    public interface OnSuccess {
        void onSuccess(JSONObject response, String status) throws Exception;
    }

    public EditText txtClient, txtFromDate, txtToDate, txtInTime, txtOutTime, txtPurpose;
    public ArrayList<Onduty> ondutyList = new ArrayList<Onduty>();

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
        if (GeneralFunctions.isNetworkAvailable(getActivity())) {
            prepareOndutyList(view);
        } else {
            GeneralFunctions.showException(view, "NO_INTERNET", getActivity());
        }
        return view;
    }

    private void prepareOndutyList(final View view) {
        post(this, view, Config.ONDUTY_DASH, new HashMap<String, String>(), new OnSuccess() {
            @Override
            public void onSuccess(JSONObject response, String status) throws Exception {
                ondutyList = Onduty.fromJson(response.getJSONArray("result"));
                OndutyCaption caption = OndutyCaption.fromJson(response.getJSONObject("caption"));
                txtClient.setHint(caption.getClientCaption());
                txtFromDate.setHint(caption.getfromCaption());
                txtToDate.setHint(caption.gettoCaption());
                txtInTime.setHint(caption.getinCaption());
                txtOutTime.setHint(caption.getoutCaption());
                txtPurpose.setHint(caption.getpurposeCaption());
                ArrayList<String> rows = new ArrayList<String>();
                for (Onduty onduty : ondutyList) {
                    rows.add(onduty.getStartDate() + " - " + onduty.getEndDate() + "  " + onduty.getInTime() + " - "
                            + onduty.getOutTime() + "\n" + onduty.getClient() + ": " + onduty.getPurpose() + "\nStatus: " + onduty.getStatus());
                }
                ((ListView) view.findViewById(R.id.lvOnduty)).setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.dropdown_item, rows));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtFromDate:
            case R.id.txtToDate:
                final EditText txtDate = (EditText) v;
                Calendar cal = Calendar.getInstance();
                new DatePickerDialog(getActivity(), R.style.MyDialogTheme, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        txtDate.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                    }
                }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
                break;
            case R.id.txtInTime:
            case R.id.txtOutTime:
                final EditText txtTime = (EditText) v;
                new TimePickerDialog(getActivity(), R.style.MyDialogTheme, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                        txtTime.setText(String.format("%02d:%02d", hour, minute));
                    }
                }, 9, 0, true).show();
                break;
            case R.id.btnSubmit:
                if (txtClient.getText().length() == 0 || txtFromDate.getText().length() == 0 || txtToDate.getText().length() == 0
                        || txtInTime.getText().length() == 0 || txtOutTime.getText().length() == 0 || txtPurpose.getText().length() == 0) {
                    GeneralFunctions.showAlert(getActivity(), "Please fill in all the fields");
                } else if (!GeneralFunctions.compareDates(txtFromDate.getText().toString(), txtToDate.getText().toString())) {
                    GeneralFunctions.showAlert(getActivity(), "To date cannot be before the from date");
                } else {
                    applyOnduty(getView());
                }
                break;
            case R.id.btnRetry:
                getFragmentManager().beginTransaction().detach(this).attach(this).commit();
                break;
        }
    }

    private void applyOnduty(final View view) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("client", txtClient.getText().toString().trim());
        params.put("from", txtFromDate.getText().toString());
        params.put("to", txtToDate.getText().toString());
        params.put("in", txtInTime.getText().toString());
        params.put("out", txtOutTime.getText().toString());
        params.put("purpose", txtPurpose.getText().toString().trim());
        post(this, view, Config.ONDUTY_ADD, params, new OnSuccess() {
            @Override
            public void onSuccess(JSONObject response, String status) {
                GeneralFunctions.showSnackbar(status, view);
                for (EditText field : new EditText[]{txtClient, txtFromDate, txtToDate, txtInTime, txtOutTime, txtPurpose}) {
                    field.setText("");
                }
                prepareOndutyList(view);
            }
        });
    }

    /**
     * Posts the session fields and params to path, with the loader up. A "failed" reply shows its
     * records in an alert; an exception status or "unauthorized" shows the exception screen.
     */
    static void post(final Fragment fragment, final View view, String path, final Map<String, String> params, final OnSuccess onSuccess) {
        final ProgressDialog progressDialog;
        if (Build.VERSION.SDK_INT >= 21) {
            progressDialog = new ProgressDialog(fragment.getActivity(), R.style.MyDialogTheme);
        } else progressDialog = new ProgressDialog(fragment.getActivity());
        MySession session = new MySession(fragment.getActivity().getApplicationContext());
        params.put("userid", session.getUniqueId());
        params.put("username", session.getUserName());
        params.put("passwd", session.getPassword());
        params.put("expirydate", GeneralFunctions.aes_decrypt(session.getPasswordExpiryDate()));
        params.put("paramN", GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(session.getUniqueId())));
        params.put("version", "5");
        StringRequest request = new StringRequest(Request.Method.POST, Config.BASE_URL + path, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                GeneralFunctions.hideLoader(progressDialog);
                try {
                    String status = GeneralFunctions.getResponseStatus(response);
                    switch (GeneralFunctions.isAuthenticated(response).toLowerCase()) {
                        case "success":
                            if (Config.EXCEPTTIONS.contains(status)) {
                                GeneralFunctions.showException(view, status.toUpperCase(), fragment.getActivity());
                            } else {
                                onSuccess.onSuccess(new JSONObject(response), status);
                            }
                            break;
                        case "failed":
                            GeneralFunctions.showAlert(fragment.getActivity(), status);
                            break;
                        case "unauthorized":
                            GeneralFunctions.showException(view, "INVALID_USER", fragment.getActivity());
                            break;
                    }
                } catch (Exception ex) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GeneralFunctions.hideLoader(progressDialog);
                try {
                    String response = new String(error.networkResponse.data, "utf-8");
                    GeneralFunctions.showAlert(fragment.getActivity(), GeneralFunctions.getResponseStatus(response));
                } catch (Exception ex) {
                }
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(fragment.getActivity().getBaseContext()).addToRequestQueue(request);
        GeneralFunctions.showLoader(view, progressDialog, fragment.getActivity());
    }
}
