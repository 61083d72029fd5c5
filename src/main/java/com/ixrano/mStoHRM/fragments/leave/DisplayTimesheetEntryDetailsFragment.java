/*
 * Shows one timesheet entry and lets the user cancel it. When the view is created, the entry id
 * from the fragment arguments drives a Volley POST whose JSON records fill the text views and
 * decide whether the bottom layout is shown. The Cancel button asks for confirmation, then posts
 * the same session credentials plus the id and the typed remarks to the delete endpoint. After a
 * successful cancel, and also from the Back button, the fragment manager pops the back stack and
 * puts MyTimesheetDashboard in the container. Both requests share the progressDialog field, which
 * is recreated before each call and hidden by the callbacks.
 */
package com.ixrano.mStoHRM.fragments.leave;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixrano.mStoHRM.R;
import com.ixrano.mStoHRM.activity.VolleySingleton;
import com.ixrano.mStoHRM.config.Config;
import com.ixrano.mStoHRM.objects.MySession;
import com.ixrano.mStoHRM.utils.GeneralFunctions;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnClickListener itself, so both buttons registered in onCreateView are routed to the
 * one onClick and told apart by view id.
 */
public class DisplayTimesheetEntryDetailsFragment extends Fragment implements View.OnClickListener {

    /**
     * Bound in onCreateView and written later from the details response callback, so they must be
     * bound before any response can arrive.
     */
    public TextView txtEmployeeName, txtEcode, txtClient, txtProject, txtTask, txtDate, txtStartTime, txtEndTime, txtTimeSpent, txtStatus;

    public EditText etRemarks;
    /**
     * Set from the "TimeSheetId" argument. If the fragment has no arguments it stays empty,
     * nothing is loaded, and a cancel would still send this empty value as key_id.
     */
    public String timeSheetId = "";

    /**
     * Only set when the attaching context is an Activity; it is used only for the network check in
     * onCreateView.
     */
    public Activity activity;

    /**
     * Shared by both requests: each request method replaces it before queuing, so a callback hides
     * whichever dialog was created last.
     */
    public ProgressDialog progressDialog = null;

    public LinearLayout layoutBottom;

    /**
     * Built once when the class loads, from Config.BASE_URL; cancelTimeSheetRecord posts here.
     */
    public static String WEB_SERVICE_URL = Config.BASE_URL + "timeSheet/delete_employee_timesheet_entry";

    public DisplayTimesheetEntryDetailsFragment() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A context that is not an Activity leaves the field unchanged, so the network check then
        // receives whatever it held before.
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle("TimeSheet Entry Details");
        View view = inflater.inflate(R.layout.fragment_display_timesheet_entry_details, container, false);

        txtEmployeeName = view.findViewById(R.id.txtEmployeeName);
        txtEcode = view.findViewById(R.id.txtEcode);
        txtClient = view.findViewById(R.id.txtClient);
        txtProject = view.findViewById(R.id.txtProject);
        txtTask = view.findViewById(R.id.txtTask);
        txtDate = view.findViewById(R.id.txtDate);
        txtStartTime = view.findViewById(R.id.txtStartTime);
        txtEndTime = view.findViewById(R.id.txtEndTime);
        txtTimeSpent = view.findViewById(R.id.txtTimeSpent);
        txtStatus = view.findViewById(R.id.txtStatus);
        etRemarks = view.findViewById(R.id.etRemarks);
        layoutBottom = view.findViewById(R.id.layoutBottom);

        // Details are requested only when arguments exist and the device has a connection;
        // otherwise the layout's default texts stay on screen.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            timeSheetId = bundle.getString("TimeSheetId");
            boolean bIsConnected = GeneralFunctions.isNetworkAvailable(activity);
            if (!bIsConnected) {
                GeneralFunctions.showException(view, "NO_INTERNET", getActivity());
            } else {
                editTimeSheetEntry(view, timeSheetId);
            }
        }

        view.findViewById(R.id.btnCancel).setOnClickListener(this);
        view.findViewById(R.id.btnBack).setOnClickListener(this);

        return view;
    }

    /**
     * Despite the name, this only reads: it posts the entry id to the
     * edit_employee_timesheet_entry endpoint and copies the returned record into the views. The
     * View parameter is captured by the callbacks as the anchor for exception messages.
     */
    private void editTimeSheetEntry(final View View, final String timeSheetEntryId) {
        try {
            // From Lollipop on, the dialog uses MyDialogTheme; older versions get the default
            // style.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
            } else {
                progressDialog = new ProgressDialog(getActivity());
            }
            String getTimesheetDetailsUrl = Config.BASE_URL + "timeSheet/edit_employee_timesheet_entry";
            MySession mySession = new MySession(getActivity().getApplicationContext());
            final String ecode = mySession.getUserName();
            final String USER_ID = mySession.getUniqueId();
            final String PASSWORD = mySession.getPassword();
            // The stored password expiry is decrypted before sending, while the password and
            // unique id are sent as stored.
            final String EXPIRY_DATE = GeneralFunctions.aes_decrypt(mySession.getPasswordExpiryDate());
            // paramN is the SHA-2 hash of the decrypted unique id, so the raw id and its hash
            // travel together in the body.
            final String paramN = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(mySession.getUniqueId()));

            StringRequest getTimesheetDetailsRequest = new StringRequest(Request.Method.POST, getTimesheetDetailsUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // The status is lower-cased before the switch, so a server value such as
                        // "SUCCESS" still matches the "success" case.
                        String status = GeneralFunctions.isAuthenticated(response);
                        JSONObject jsonResponse = new JSONObject(response);
                        switch (status.toLowerCase()) {
                            case "success":
                                GeneralFunctions.hideLoader(progressDialog);
                                String errorCode = GeneralFunctions.getResponseStatus(response);
                                // An error code listed in Config.EXCEPTTIONS is shown upper-cased
                                // and the views are left unfilled; the break keeps control from
                                // falling into the "failed" case.
                                if (Config.EXCEPTTIONS.contains(errorCode)) {
                                    GeneralFunctions.showException(View, errorCode.toUpperCase(), getActivity());
                                    break;
                                } else {
                                    // Each record overwrites the same views, so with several
                                    // records the last one is what the user sees, and with an
                                    // empty array the views keep their earlier texts.
                                    JSONArray jsonArray = jsonResponse.getJSONObject("result").getJSONArray("records");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject obj = jsonArray.getJSONObject(i);
                                        txtEmployeeName.setText(obj.getString("employee_name"));
                                        txtEcode.setText(obj.getString("ecode"));
                                        txtClient.setText(obj.getString("client_name"));
                                        txtProject.setText(obj.getString("project_name"));
                                        txtTask.setText(obj.getString("task_name"));
                                        String date = obj.getString("date_for");
                                        // Reorders the server's year-month-day date into
                                        // day/month/year for display.
                                        String changedDate = GeneralFunctions.getDateString("yyyy-MM-dd", "dd/MM/yyyy", date);
                                        txtDate.setText(changedDate);
                                        txtStartTime.setText(obj.getString("from_date"));
                                        txtEndTime.setText(obj.getString("to_date"));
                                        txtTimeSpent.setText(obj.getString("hours"));
                                        String approvalStatus = obj.getString("current_status");
                                        txtStatus.setText(approvalStatus);
                                        // The match ignores case, so "cancelled" hides the bottom
                                        // layout just as "Cancelled" does; any other status shows
                                        // it.
                                        if (approvalStatus.equalsIgnoreCase("Cancelled") || approvalStatus.equalsIgnoreCase("Rejected")) {
                                            layoutBottom.setVisibility(View.GONE);
                                        } else {
                                            layoutBottom.setVisibility(View.VISIBLE);
                                        }
                                    }
                                    break;
                                }
                            case "failed":
                                GeneralFunctions.hideLoader(progressDialog);
                                break;
                            case "unauthorized":
                                GeneralFunctions.hideLoader(progressDialog);
                                GeneralFunctions.showException(View, "INVALID_USER", getActivity());
                                break;
                        }

                    } catch (Exception e) {
                        GeneralFunctions.hideLoader(progressDialog);
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), "Unable to load the timesheet entry details", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        // Hidden first because timeouts and connection errors carry no
                        // networkResponse. Reading its data then throws, and the catch tells the
                        // user.
                        GeneralFunctions.hideLoader(progressDialog);
                        String responseBody = new String(error.networkResponse.data, "utf-8");
                        String status = GeneralFunctions.isAuthenticated(responseBody);
                        // Here a "failed" authentication body is reported as an invalid user,
                        // whereas in the success listener "failed" only hides the loader.
                        if (status.equalsIgnoreCase("failed")) {
                            GeneralFunctions.showException(View, "INVALID_USER", getActivity());
                        }
                        String errorCode = GeneralFunctions.getResponseStatus(responseBody);
                        if (Config.EXCEPTTIONS.contains(errorCode)) {
                            GeneralFunctions.showException(View, errorCode.toUpperCase(), getActivity());
                        }
                    } catch (Exception e) {
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), "Unable to reach the server. Please try again.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }) {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("userid", USER_ID);
                    params.put("username", ecode);
                    params.put("passwd", PASSWORD);
                    params.put("expirydate", EXPIRY_DATE);
                    params.put("platform", "ANDROID");
                    params.put("param3", Config.MVERSION);
                    params.put("paramN", paramN);
                    params.put("timesheet_entry_id", timeSheetEntryId);
                    params.put("version", Config.MVERSION);
                    return params;
                }
            };
            // A 30-second timeout with zero retries sends the request once; a timeout goes
            // straight to the error listener instead of being repeated.
            getTimesheetDetailsRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(getTimesheetDetailsRequest);
            // Shown after queuing; Volley delivers responses on the main thread, which this method
            // occupies, so no callback can hide the loader before this line runs.
            GeneralFunctions.showLoader(View, progressDialog, getActivity());
        } catch (Exception ex) {
            Log.e("Exception", ex.getMessage());
        }
    }

    @Override
    public void onClick(View view) {
        // Cancel only opens a confirmation dialog; the request starts from its Yes button, and No
        // dismisses without any call.
        switch (view.getId()) {
            case R.id.btnCancel:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme)
                            .setIcon(R.drawable.ic_checkbox_checked)
                            .setTitle("Confirmation")
                            .setMessage("Are you sure you want to cancel the timesheet?")
                            .setPositiveButton("Yes", (dialog1, i) -> {
                                // The clicked button is passed on only as the anchor view for the
                                // loader.
                                cancelTimeSheetRecord("C", view);
                            })
                            .setNegativeButton("No", null).show();
                } else {
                    AlertDialog dialog = new AlertDialog.Builder(getActivity())
                            .setIcon(R.drawable.ic_checkbox_checked)
                            .setTitle("Confirmation")
                            .setMessage("Are you sure you want to cancel the timesheet?")
                            .setPositiveButton("Yes", (dialog1, i) -> {
                                cancelTimeSheetRecord("C", view);
                            })
                            .setNegativeButton("No", null).show();
                }
                break;
            case R.id.btnBack:
                // popBackStack is queued before commit, so the pending pop runs first and the
                // dashboard then replaces whatever the container holds; the new transaction goes
                // on the back stack without a name.
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentManager.popBackStack();
                fragmentTransaction.replace(R.id.container, new MyTimesheetDashboard());
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
        }
    }

    /**
     * Sends the stored timeSheetId as key_id together with the remarks, using the same credential
     * fields as the details request.
     */
    private void cancelTimeSheetRecord(String status, View serialView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        } else {
            progressDialog = new ProgressDialog(getActivity());
        }
        // Showing the loader is the last step, so if reading the session or queuing throws, no
        // loader was shown and the exception is dropped without any message.
        try {
            MySession mySession = new MySession(getActivity().getApplicationContext());
            final String emp_code = mySession.getUserName();
            final String USER_ID = mySession.getUniqueId();
            final String PASSWORD = mySession.getPassword();
            final String tokenExpiryDate = GeneralFunctions.aes_decrypt(mySession.getPasswordExpiryDate());
            final String paramN = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(mySession.getUniqueId()));

            StringRequest updateAttendanceRequest = new StringRequest(Request.Method.POST, WEB_SERVICE_URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        String authenticationStatus = GeneralFunctions.isAuthenticated(response);
                        JSONObject jsonObject = new JSONObject(response);
                        switch (authenticationStatus.toLowerCase()) {
                            case "success":
                                GeneralFunctions.hideLoader(progressDialog);
                                // The server's "result" text becomes the toast, and the same
                                // pop-and-replace navigation as Back follows, this time adding the
                                // transaction under the back stack name "timesheet".
                                Toast.makeText(getActivity(), jsonObject.getString("result"), Toast.LENGTH_SHORT).show();
                                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                fragmentManager.popBackStack();
                                fragmentTransaction.replace(R.id.container, new MyTimesheetDashboard());
                                fragmentTransaction.addToBackStack("timesheet");
                                fragmentTransaction.commit();
                                break;
                            case "failed":
                                GeneralFunctions.hideLoader(progressDialog);
                                // A failed cancel keeps the user on this screen and shows the
                                // server's "result" text in an alert.
                                GeneralFunctions.showAlert(getActivity(), jsonObject.getString("result"));
                                break;
                            case "unauthorized":
                                GeneralFunctions.hideLoader(progressDialog);
                                // These callbacks fetch the fragment's current view with getView()
                                // rather than capturing one, unlike the details request.
                                GeneralFunctions.showException(getView(), "INVALID_USER", getActivity());
                                break;
                        }
                    } catch (Exception e) {
                        GeneralFunctions.hideLoader(progressDialog);
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), "Could not confirm the timesheet cancellation", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        // Hide the loader first: errors without a network response have no body
                        GeneralFunctions.hideLoader(progressDialog);
                        String responseBody = new String(error.networkResponse.data, "utf-8");
                        if (GeneralFunctions.isAuthenticated(responseBody).equalsIgnoreCase("failed")) {
                            GeneralFunctions.showException(getView(), "INVALID_USER", getActivity());
                        }
                        String errorCode = GeneralFunctions.getResponseStatus(responseBody);

                        if (Config.EXCEPTTIONS.contains(errorCode)) {
                            GeneralFunctions.showException(getView(), errorCode.toUpperCase(), getActivity());
                        }

                    } catch (Exception e) {
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), "Could not confirm the timesheet cancellation", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }) {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("userid", USER_ID);
                    params.put("username", emp_code);
                    params.put("passwd", PASSWORD);
                    params.put("expirydate", tokenExpiryDate);
                    params.put("platform", "ANDROID");
                    params.put("param3", Config.MVERSION);
                    params.put("paramN", paramN);
                    params.put("version", Config.MVERSION);
                    params.put("key_id", timeSheetId);
                    // The remarks are read when Volley builds the body, after the request has been
                    // queued, and surrounding whitespace is trimmed; an empty box sends an empty
                    // reason.
                    params.put("reason", etRemarks.getText().toString().trim());
                    return params;
                }
            };
            updateAttendanceRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(updateAttendanceRequest);
            // The loader is anchored on the button passed in from onClick rather than on the
            // fragment's root view.
            GeneralFunctions.showLoader(serialView, progressDialog, getActivity());
        } catch (Exception ignored) {
        }
    }
}
