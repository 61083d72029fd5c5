/*
 * Shows one attendance regularization request, passed in the fragment arguments under
 * "regularizationTask", and lets an approver adjust its in and out times and then approve or
 * reject it. onCreateView fills the views and stores the register id and the two time fields in
 * instance fields. onClick sends button taps to a confirmation dialog and taps on the time fields
 * to time pickers. A confirmed choice calls updateTask, which POSTs the decision through the
 * shared Volley queue; when a response arrives, the fragment removes itself and pops the back
 * stack. updateTask depends on onCreateView having already set registerId, txtIntime and
 * txtOutTime.
 */
package com.ixrano.mStoHRM.fragments.leave;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import br.liveo.ui.RoundedImageView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ixrano.mStoHRM.R;
import com.ixrano.mStoHRM.activity.VolleySingleton;
import com.ixrano.mStoHRM.config.Config;
import com.ixrano.mStoHRM.objects.MySession;
import com.ixrano.mStoHRM.objects.Regularization;
import com.ixrano.mStoHRM.utils.GeneralFunctions;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AttendanceRegularizationApproval extends Fragment implements View.OnClickListener {

    /**
     * Editable in and out times. onCreateView fills them with the task's raw times, the time
     * pickers overwrite them, and getParams reads them when the request body is built.
     */
    public EditText txtIntime, txtOutTime;
    /**
     * Endpoint for every approve or reject POST, built by appending the approval path to
     * Config.BASE_URL; it is static and not final, so it is shared by all instances.
     */
    public static String WEB_SERVICE_URL = Config.BASE_URL +
            "smartApp/regularization_approval";
    /**
     * Copied from the task in onCreateView and sent as "register_id"; it stays null if the
     * arguments were missing.
     */
    public String registerId;
    /**
     * Recreated on each updateTask call, so each response and error callback hides the loader
     * belonging to its own request.
     */
    public ProgressDialog progressDialog = null;
    public Regularization regularizationTask = null;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(getResources().getString(R.string.strAttend));
        View view = inflater.inflate(R.layout.fragment_attnedance_approval_details, container, false);
        Bundle args = getArguments();
        try {
            TextView txtName = (TextView) view.findViewById(R.id.txtName);
            TextView txtDesignation = (TextView) view.findViewById(R.id.txtDesignation);
            TextView txtAppliedMonthFrom = (TextView) view.findViewById(R.id.txtAppliedMonthFrom);
            TextView txtAppliedDayFrom = (TextView) view.findViewById(R.id.txtAppliedDayFrom);
            TextView txtAppliedMonthTo = (TextView) view.findViewById(R.id.txtAppliedMonthTo);
            TextView txtAppliedDayTo = (TextView) view.findViewById(R.id.txtAppliedDayTo);
            RoundedImageView imgProfile = (RoundedImageView) view.findViewById(R.id.userPhoto);
            TextView txtInDate = (TextView) view.findViewById(R.id.txtInDate);
            TextView txtOutDate = (TextView) view.findViewById(R.id.txtOutDate);
            txtIntime = (EditText) view.findViewById(R.id.txtInTime);
            txtOutTime = (EditText) view.findViewById(R.id.txtOutTime);
            TextView txtAppliedDate = (TextView) view.findViewById(R.id.txtAppliedDate);
            TextView txtNote = (TextView) view.findViewById(R.id.txtNote);
            regularizationTask = (Regularization) args.getSerializable("regularizationTask");
            txtName.setText(regularizationTask.getFirst_name());
            txtDesignation.setText(regularizationTask.getEcode());
            registerId = regularizationTask.getRegister_id();
            imgProfile.setImageResource(R.drawable.ic_dummy);
            txtIntime.setOnClickListener(this);
            txtOutTime.setOnClickListener(this);
            // The summary shows the in and out times through stripEndOfString with ":00", while
            // the editable fields below get the unmodified times.
            txtAppliedMonthFrom.setText(GeneralFunctions.stripEndOfString(regularizationTask.getIn_time(), ":00"));
            // Dates arrive as yyyy-MM-dd and are reformatted for display; the header uses a
            // weekday form, and txtInDate and txtOutDate use the shorter "dd, MMM yyyy" form.
            txtAppliedDayFrom.setText(GeneralFunctions.getDateString("yyyy-MM-dd", "EE, dd MMM yyyy", regularizationTask.getIn_date()));
            txtAppliedMonthTo.setText(GeneralFunctions.stripEndOfString(regularizationTask.getOut_time(), ":00"));
            txtAppliedDayTo.setText(GeneralFunctions.getDateString("yyyy-MM-dd", "EE, dd MMM yyyy", regularizationTask.getOut_date()));
            txtAppliedDate.setText("Requested on " + GeneralFunctions.getDateString("yyyy-MM-dd", "dd MMM, yyyy", regularizationTask.getApplication_date()));
            txtInDate.setText(GeneralFunctions.getDateString("yyyy-MM-dd", "dd, MMM yyyy", regularizationTask.getIn_date()));
            txtOutDate.setText(GeneralFunctions.getDateString("yyyy-MM-dd", "dd, MMM yyyy", regularizationTask.getOut_date()));
            txtIntime.setText(regularizationTask.getIn_time());
            txtOutTime.setText(regularizationTask.getOut_time());
            try {
                // The note treats an empty value and the literal text "null" the same. For
                // example, remarks "null" with other remarks "Late bus" shows "Late bus", and
                // "Traffic" with "Late bus" shows "Traffic , Late bus". If getRemarks returns a
                // Java null, the first equalsIgnoreCase throws and the inner catch leaves the note
                // unset without affecting the rest of the setup.
                if ((regularizationTask.getRemarks().equalsIgnoreCase("null") || regularizationTask.getRemarks().isEmpty())
                        && regularizationTask.getOther_remarks() != null && !regularizationTask.getOther_remarks().isEmpty()
                        && !regularizationTask.getOther_remarks().equalsIgnoreCase("null"))
                    txtNote.setText(regularizationTask.getOther_remarks());
                else if ((regularizationTask.getOther_remarks().equalsIgnoreCase("null") || regularizationTask.getOther_remarks().isEmpty())
                        && (regularizationTask.getRemarks() != null && !regularizationTask.getRemarks().isEmpty()
                        && !regularizationTask.getRemarks().equalsIgnoreCase("null")))
                    txtNote.setText(regularizationTask.getRemarks());
                else if ((!regularizationTask.getOther_remarks().equalsIgnoreCase("null") && !regularizationTask.getOther_remarks().isEmpty()) ||
                        (!regularizationTask.getRemarks().equalsIgnoreCase("null") && !regularizationTask.getRemarks().isEmpty()))
                    txtNote.setText(regularizationTask.getRemarks() + " , " + regularizationTask.getOther_remarks());
                else
                    txtNote.setText("");
            } catch (Exception ex) {

            }

            // Both buttons share this fragment as their listener, and onClick tells them apart by
            // view id.
            View btnSave = view.findViewById(R.id.btnApprove);
            btnSave.setOnClickListener(this);
            View btnReject = view.findViewById(R.id.btnReject);
            btnReject.setOnClickListener(this);
        } catch (Exception ex) {

        }
        // Replaces whatever layout params the inflater gave the root, so the view fills its parent
        // in both directions.
        final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        view.setLayoutParams(params);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
        }
    }

    @Override
    public void onClick(final View v) {
        // The current hour and minute are read on every click, but only the time-picker cases use
        // them, as the picker's starting time.
        Calendar mcurrentTime = Calendar.getInstance();
        int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        int minute = mcurrentTime.get(Calendar.MINUTE);
        switch (v.getId()) {
            case R.id.btnApprove:
                AlertDialog.Builder dialogBuilder;
                // From Lollipop on, the dialog uses the app's dialog theme; otherwise the default
                // theme is used. The dialogs do the same thing either way.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                else {
                    dialogBuilder = new AlertDialog.Builder(getActivity());
                }

                dialogBuilder
                        .setIcon(R.drawable.ic_checkbox_checked)
                        .setTitle("Confirmation")
                        .setMessage("Are you sure you want to approve?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Passes "A" as the action, along with the tapped view, which
                                // updateTask uses to anchor its loader. Choosing "No" sends
                                // nothing.
                                updateTask("A", v);
                            }
                        }).setNegativeButton("No", null)
                        .show();
                break;
            case R.id.btnReject:
                // dialogBuilder was declared in the approve case and is still in scope here,
                // because a switch forms one block; it must be assigned again because the approve
                // case's assignment does not carry over.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                else {
                    dialogBuilder = new AlertDialog.Builder(getActivity());
                }

                dialogBuilder
                        .setIcon(R.drawable.ic_checkbox_checked)
                        .setTitle("Confirmation")
                        .setMessage("Are you sure you want to reject?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Same request as approval, but with action "R".
                                updateTask("R", v);
                            }
                        }).setNegativeButton("No", null)
                        .show();
                break;
            case R.id.txtInTime:
                TimePickerDialog mTimePicker;
                // The picker opens at the current time rather than at the time already in the
                // field. The result is written without zero padding, so 9:05 is stored as "9:5".
                mTimePicker = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        txtIntime.setText(selectedHour + ":" + selectedMinute);
                    }
                }, hour, minute, true);//Yes 24 hour time
                mTimePicker.setTitle("Select Time");
                mTimePicker.show();
                break;
            case R.id.txtOutTime:
                TimePickerDialog mTimePicker1;
                // Same picker as for the in time, but it writes to the out-time field.
                mTimePicker1 = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        txtOutTime.setText(selectedHour + ":" + selectedMinute);
                    }
                }, hour, minute, true);//Yes 24 hour time
                mTimePicker1.setTitle("Select Time");
                mTimePicker1.show();
                break;
            default:
                break;
        }
    }

    /**
     * action is "A" or "R" depending on which dialog was confirmed, and v is the button whose tap
     * started the flow. Any exception while the request is being built or queued is swallowed, so
     * no request is sent and no loader is shown.
     */
    private void updateTask(final String action, final View v) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        else {
            progressDialog = new ProgressDialog(getActivity());
        }
        try {
            // Remarks are read once, when the choice is confirmed, and captured for getParams. The
            // two times, in contrast, are read later, when Volley builds the body.
            final String remarks = ((EditText) getView().findViewById(R.id.txtRemarks)).getText().toString().trim();
            StringRequest request = new StringRequest(Request.Method.POST, WEB_SERVICE_URL, new Response.Listener<String>() {
                @Override
                public void onResponse(final String response) {
                    try {
                        // The lowercased status selects the branch. A value other than success,
                        // failed or unauthorized matches no case and leaves the loader showing. A
                        // null status throws, and the catch skips straight to closing the screen.
                        String authStatus = GeneralFunctions.isAuthenticated(response);
                        Bundle resp = new Bundle();
                        switch (authStatus.toLowerCase()) {
                            case "success":
                                GeneralFunctions.hideLoader(progressDialog);
                                JSONObject jsonObject = new JSONObject(response);
                                // The "message" field is cast to String; a missing or non-string
                                // value throws into the catch, so no snackbar is shown.
                                String message = (String) jsonObject.get("message");
                                if (message.equalsIgnoreCase("success"))
                                    GeneralFunctions.showSnackbar("Record updated successfully.", getView());
                                else
                                    GeneralFunctions.showSnackbar("Problem while saving the record. Try again", getView());
                                break;
                            case "failed":
                                GeneralFunctions.hideLoader(progressDialog);
                                break;
                            case "unauthorized":
                                GeneralFunctions.hideLoader(progressDialog);
                                GeneralFunctions.showException(AttendanceRegularizationApproval.this.getView(),
                                        "INVALID_USER", getActivity());
                                break;
                        }
                    } catch (Exception ex) {
                    }
                    // Runs after every parsed or failed-to-parse success response, including
                    // "failed". The check returns early if the fragment was detached before the
                    // response arrived, because there would be no activity to take a fragment
                    // manager from.
                    if (getActivity() == null)
                        return;
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    // Removing this fragment and then popping the back stack returns the user to
                    // the previous screen once any response arrives.
                    fragmentTransaction.remove(AttendanceRegularizationApproval.this);
                    fragmentTransaction.commit();
                    fragmentManager.popBackStack();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        GeneralFunctions.hideLoader(progressDialog);
                        // Volley leaves networkResponse null when no HTTP response came back, for
                        // example after the 30-second timeout. The dereference then throws, and
                        // the catch shows the retry snackbar instead. The fragment is not removed
                        // on this path.
                        String responseString = new String(error.networkResponse.data, "utf-8");
                        String authStatus = GeneralFunctions.isAuthenticated(responseString);
                        // On the error path, a "failed" status is reported as INVALID_USER,
                        // whereas on the success path only "unauthorized" is.
                        if (authStatus.equalsIgnoreCase("failed")) {
                            GeneralFunctions.showException(AttendanceRegularizationApproval.this.getView(),
                                    "INVALID_USER", getActivity());
                        }
                        String result = GeneralFunctions.getResponseStatus(responseString);
                        // Only statuses listed in Config.EXCEPTTIONS produce a message, shown with
                        // the status in upper case; other statuses just hide the loader.
                        if (Config.EXCEPTTIONS.contains(result)) {
                            GeneralFunctions.showException(AttendanceRegularizationApproval.this.getView(),
                                    result.toUpperCase(), getActivity());

                        }
                    } catch (Exception ex) {
                        GeneralFunctions.showSnackbar("Problem while saving the record. Try again", getView());
                    }
                }
            }) {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    // Set parameters for post fetching and sending back to the server
                    final MySession mySession = new MySession(getActivity().getApplicationContext());
                    // paramN is getSha2Hash applied to aes_decrypt of the stored unique id, while
                    // "userid" sends the stored unique id itself.
                    String sha2pwd = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(mySession.getUniqueId()));
                    params.put("userid", mySession.getUniqueId());
                    params.put("username", mySession.getUserName());
                    params.put("passwd", mySession.getPassword());
                    // The expiry date is decrypted before it is sent, whereas the user name and
                    // password are sent as they are stored in the session.
                    params.put("expirydate", GeneralFunctions.aes_decrypt(mySession.getPasswordExpiryDate()));
                    params.put("register_id", registerId);
                    params.put("action", action);
                    // The time fields start with the task's times and hold any the approver picked.
                    params.put("in_time", txtIntime.getText().toString().trim());
                    params.put("out_time", txtOutTime.getText().toString().trim());
                    params.put("remarks", remarks);
                    params.put("paramN", sha2pwd);
                    params.put("version", Config.MVERSION);
                    return params;
                }
            };
            // A 30-second timeout with zero retries means each confirmation makes exactly one
            // attempt; a timeout goes to onErrorResponse.
            request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Access the RequestQueue through your singleton class.
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(request);
            // The loader is shown after the request is queued, anchored on the tapped button. It
            // is hidden only by the callbacks that call hideLoader.
            GeneralFunctions.showLoader(v, progressDialog, getActivity());
        } catch (Exception ex) {
        }
    }
}
