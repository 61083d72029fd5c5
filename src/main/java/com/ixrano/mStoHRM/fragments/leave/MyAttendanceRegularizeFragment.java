/*
 * Lets a user ask for an attendance day to be regularized: they pick a date plus in and out times
 * in three text fields, may choose a remark from a spinner filled from the fragment arguments, and
 * submit. onCreateView binds the fields and routes their clicks and both buttons to onClick, which
 * opens pickers or, once validateFields passes and the user confirms, calls submitRegularization.
 * That method posts the form with session credentials through the shared Volley queue, and a
 * progress dialog stays up until a listener hides it. The spinner listener keeps the chosen remark
 * id in selectedRemarksId, which the request reads when its parameters are built.
 */
package com.ixrano.mStoHRM.fragments.leave;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixrano.mStoHRM.R;
import com.ixrano.mStoHRM.activity.VolleySingleton;
import com.ixrano.mStoHRM.config.Config;
import com.ixrano.mStoHRM.objects.AttendenceRemarks;
import com.ixrano.mStoHRM.objects.DropdownList;
import com.ixrano.mStoHRM.objects.MySession;
import com.ixrano.mStoHRM.utils.GeneralFunctions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * One instance is the click listener for the three input fields and both buttons, and the item
 * listener for the reason spinner, so onClick and onItemSelected tell sources apart by view id or
 * position.
 */
public class MyAttendanceRegularizeFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Created on the first showLoader call and reused on later calls, so its cancel listener is
     * only set up once.
     */
    public ProgressDialog progressDialog = null;
    /**
     * onCreateView binds txtIntime to the view with id txtToDate and txtOutTime to the view with
     * id txtReason; the names and ids differ, and onClick and submitRegularization rely on these
     * exact pairings.
     */
    public EditText txtAttendanceDate, txtIntime, txtOutTime;
    public LinearLayout layout_reasons;
    public LinearLayout layout_other_remarks;
    public EditText etOtherRemarks;
    public Spinner spinnerReason;
    /**
     * Position 0 holds a placeholder, and each later position holds one remark in the order of
     * remarksList.
     */
    public List<DropdownList> dropdownItems = new ArrayList<DropdownList>();
    public DropdownList lastDropdownItem = new DropdownList();
    public List<AttendenceRemarks> remarksList = new ArrayList<>();
    /**
     * Used twice: as the running position counter while the spinner is filled, then as the last
     * position handled by onItemSelected.
     */
    public Integer selectedIndex = 0;
    /**
     * Stays empty until onItemSelected stores a code; it is sent as remarks_id.
     */
    public String selectedRemarksId = "";
    /**
     * Static, so it is built from Config.BASE_URL once, when the class is loaded.
     */
    public static String WEB_SERVICE_URL = Config.BASE_URL + "smartApp/regularize_attendance";

    public MyAttendanceRegularizeFragment() { }

    /**
     * Binds the reason views and fills the spinner from the "RemarksList" argument, hiding the
     * reason rows when there are no remarks.
     */
    private void loadRemarksToSpinner(View viewContext) {

        this.layout_reasons = viewContext.findViewById(R.id.layout_reasons);
        this.layout_other_remarks = viewContext.findViewById(R.id.layout_other_remarks);
        this.etOtherRemarks = viewContext.findViewById(R.id.etOtherRemarks);
        this.spinnerReason = viewContext.findViewById(R.id.spinnerReason);
        View view_reason_bottom_line = viewContext.findViewById(R.id.view_reason);

        // If the fragment has no arguments, this throws before the try below and the exception is
        // caught by onCreateView.
        remarksList =  getArguments().getParcelableArrayList("RemarksList");

        try {
            // An empty list hides both reason rows and the divider; a null list throws here and is
            // swallowed, which leaves the spinner without an adapter.
            if(remarksList.size() == 0) {

                layout_reasons.setVisibility(View.GONE);
                layout_other_remarks.setVisibility(View.GONE);
                view_reason_bottom_line.setVisibility(View.GONE);

            } else {

                dropdownItems = new ArrayList<>();
                // The placeholder takes position 0 with an empty value, so an unchanged selection
                // sends an empty remarks_id.
                lastDropdownItem = new DropdownList(0, "Please select", "");
                dropdownItems.add(lastDropdownItem);

                for (int i = 0; i < remarksList.size(); i++) {

                    // Each remark's position counts on from the current selectedIndex, so on a
                    // fresh fragment the first remark gets 1; with three remarks they get 1, 2 and
                    // 3 and selectedIndex ends at 3.
                    selectedIndex = selectedIndex + 1;

                    AttendenceRemarks allocatedTeam = remarksList.get(i);
                    String valueD = allocatedTeam.getRemarks_id();
                    String nameD = allocatedTeam.getDescription();

                    lastDropdownItem = new DropdownList(selectedIndex, nameD, valueD);
                    dropdownItems.add(lastDropdownItem);

                }


                // ArrayAdapter shows each item's toString() in the dropdown_item layout, which
                // must be a TextView.
                ArrayAdapter<DropdownList> spinnerArrayAdapter = new ArrayAdapter<DropdownList>(getActivity().getBaseContext(), R.layout.dropdown_item, dropdownItems);
                spinnerArrayAdapter.setDropDownViewResource(R.layout.dropdown_item);
                spinnerReason.setAdapter(spinnerArrayAdapter);
            }

        } catch(Exception ex) {

        }

        // The listener is attached even when the rows are hidden or filling failed.
        spinnerReason.setOnItemSelectedListener(MyAttendanceRegularizeFragment.this);
    }

    /**
     * Shows the progress dialog, creating it on first use with the themed constructor on Lollipop
     * and later.
     */
    private void showLoader() {
        if (progressDialog == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
            }else{
                progressDialog = new ProgressDialog(getActivity());
            }
            progressDialog.setMessage("Loading ...");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(true);
            // Cancelling only dismisses the dialog; the listener adds a no-internet snackbar when
            // the network is down.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    boolean isNetworkAvailable = GeneralFunctions.isNetworkAvailable(getActivity());
                    if (!isNetworkAvailable) {
                        GeneralFunctions.showSnackbar(getResources().getString(R.string.noInternet), getView());
                    }
                }
            });
        }
        progressDialog.show();
    }

    /**
     * Safe to call repeatedly: it dismisses only a dialog that exists and is showing, which is why
     * the response listener can call it more than once.
     */
    private void hideLoader() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity){
            Activity activity = (Activity) context;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * The current date and time are read on every click, so each picker opens at now.
     */
    @Override
    public void onClick(View view) {

        Log.e("selectedRemarksId", "-" + selectedRemarksId);
        Calendar cal3 = Calendar.getInstance();
        int y3= cal3.get(Calendar.YEAR);
        int m3 = cal3.get(Calendar.MONTH);
        int d3 = cal3.get(Calendar.DAY_OF_MONTH);

        Calendar cal4 = Calendar.getInstance();
        final int xhr = cal4.get(Calendar.HOUR_OF_DAY);
        final int xmin = cal4.get(Calendar.MINUTE);

        try {

            switch (view.getId()) {

                case R.id.txtFromDate:

                    // findViewById on the clicked view returns that view itself when its id
                    // matches, so txtDate0 is the date field that was tapped.
                    final EditText txtDate0 = (EditText) view.findViewById(R.id.txtFromDate);
                    DatePickerDialog datePickerDialog0;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                        datePickerDialog0 = new DatePickerDialog(getActivity(), R.style.MyDialogTheme, new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                // monthOfYear is zero-based, hence the +1; nothing is padded, so
                                // day 5 with month index 2 becomes "5/3/" followed by the year.
                                txtDate0.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                            }
                        }, y3, m3, d3);
                    }else{
                        datePickerDialog0 = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                txtDate0.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                            }
                        }, y3, m3, d3);
                    }

                    datePickerDialog0.setTitle("Select date");
                    datePickerDialog0.show();

                    break;

                case R.id.txtToDate:

                    // The txtToDate view is the in-time field; the picker uses 24-hour mode and
                    // pads both parts, so hour 9, minute 5 gives "09:05".
                    TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(),R.style.MyDialogTheme, new TimePickerDialog.OnTimeSetListener() {
                        public void onTimeSet(TimePicker timePicker, int i, int i2)
                        {
                            txtIntime.setText(String.format("%02d:%02d",i,i2) );
                        }
                    },xhr, xmin, true);

                    timePickerDialog.setTitle("Select Time");
                    timePickerDialog.show();

                    break;

                case R.id.txtReason:

                    // The txtReason view is the out-time field, filled in the same HH:mm form as
                    // the in time.
                    TimePickerDialog timePickerDialog1 = new TimePickerDialog(getActivity(),R.style.MyDialogTheme, new TimePickerDialog.OnTimeSetListener() {
                        public void onTimeSet(TimePicker timePicker, int i, int i2)
                        {
                            txtOutTime.setText(String.format("%02d:%02d",i,i2) );
                        }
                    },xhr, xmin, true);

                    timePickerDialog1.setTitle("Select Time");
                    timePickerDialog1.show();

                    break;

                case R.id.btnSubmit:

                    // validateFields shows its own alert on failure; only a valid form reaches the
                    // confirmation dialog, whose "No" button just dismisses it.
                    if(validateFields()) {

                        AlertDialog.Builder builder;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                        } else {
                            builder = new AlertDialog.Builder(getActivity());
                        }

                        builder.setIcon(R.drawable.ic_checkbox_checked)
                                .setTitle("Confirmation")
                                .setMessage("Are you sure you want to submit for Regularization ?")
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        submitRegularization();
                                    }
                                })
                                .setNegativeButton("No", null)
                                .show();
                    }

                    break;

                case R.id.btnCancel:

                    // Cancel leaves the form without submitting anything.
                    FragmentManager fm8 = getActivity().getSupportFragmentManager();
                    FragmentTransaction ft8 = fm8.beginTransaction();
                    // The inclusive pop with a null name clears the whole back stack; it is queued
                    // before the commit, so MyAttendanceLogin ends up as the only back-stack
                    // entry.
                    fm8.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    ft8.replace(R.id.container, new MyAttendanceLogin());
                    ft8.addToBackStack(null);
                    ft8.commit();

                    break;

                default:

                    break;
            }

        } catch (Exception ex) { }

    }

    /**
     * Inflates the form, wires the listeners and fills the spinner; any exception during wiring is
     * swallowed, so a view is still returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getActivity().setTitle("Regularize Attendance");
        View view = inflater.inflate(R.layout.fragment_regularize_attendance, container, false);
        try{

            txtAttendanceDate = (EditText) view.findViewById(R.id.txtFromDate);
            txtIntime = (EditText) view.findViewById(R.id.txtToDate);
            txtOutTime = (EditText) view.findViewById(R.id.txtReason);

            txtAttendanceDate.setOnClickListener(this);
            txtIntime.setOnClickListener(this);
            txtOutTime.setOnClickListener(this);

            view.findViewById(R.id.btnSubmit).setOnClickListener(this);
            view.findViewById(R.id.btnCancel).setOnClickListener(this);

            // Runs after the click listeners are set, so a failure while loading remarks leaves
            // the date and time fields working.
            loadRemarksToSpinner(view);

        } catch(Exception ex){

        }

        // Makes the root fill the container whatever params the inflater gave it.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;

    }

    /**
     * Records the remark code for the chosen position. The spinner also calls this with position 0
     * once the adapter is set.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // With three remarks, selectedIndex is 3 after loading, so the initial call for position 0
        // goes through: it stores the placeholder's empty code and sets selectedIndex to 0. A
        // later pick of position 2 stores that remark's code, while picking the position already
        // held does nothing.
        if(selectedIndex == position) {
            return;
        }

        try {
            DropdownList dropdownItem = (DropdownList) spinnerReason.getSelectedItem();
            selectedRemarksId = dropdownItem.code;
            Log.e("selectedRemarksId", selectedRemarksId);

        } catch (Exception e) {

        }

        selectedIndex = position;
    }

    /**
     * Checks date, in time and out time in that order and stops at the first failure, so the user
     * gets one alert at a time; the remark and other remarks are not checked.
     */
    private Boolean validateFields() {

        int lengthD = 0;
        Boolean valid = true;

        Calendar cal4 = Calendar.getInstance();
        // Today is formatted dd/MM/yyyy, zero-padded, and passed with the typed date to
        // compareDates.
        String currentDate = new SimpleDateFormat("dd/MM/yyyy").format(cal4.getTime());

        lengthD = txtAttendanceDate.getText().length();

        if (lengthD == 0) {
            valid = false;

            txtAttendanceDate.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Please enter the date");
        } else if (lengthD != 0 && !GeneralFunctions.compareDates(txtAttendanceDate.getText().toString(), currentDate)) {
            valid = false;
            txtAttendanceDate.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Date cannot be greater than today");
        } else if (txtIntime.getText().length() == 0) {
            valid = false;
            // Each later check resets the earlier field to the grey border, since reaching it
            // means that field passed.
            txtAttendanceDate.setBackgroundResource(R.drawable.grey_border);
            txtIntime.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Please enter the in time");
        } else if (txtOutTime.getText().length() == 0) {
            valid = false;
            txtIntime.setBackgroundResource(R.drawable.grey_border);
            txtOutTime.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Please enter the out time");
        }

        return valid;
    }

    /**
     * Builds and queues the POST for the entered form, then shows the loader; results arrive in
     * the listeners below.
     */
    private void submitRegularization() {
        try {

            // The values are read by id from the fragment view and kept in final locals, so
            // getParams sends what was on screen when the user confirmed.
            String fromDate = ((EditText)getView().findViewById(R.id.txtFromDate)).getText().toString();
            String toDate = ((EditText)getView().findViewById(R.id.txtToDate)).getText().toString();
            String reason = ((EditText)getView().findViewById(R.id.txtReason)).getText().toString();

            StringRequest postRequest = new StringRequest(Request.Method.POST, WEB_SERVICE_URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            hideLoader();

                            try {

                                // isAuthenticated gives the status string; it is lowercased so the
                                // cases match whatever case the server uses.
                                String resStatus = GeneralFunctions.isAuthenticated(response);

                                switch (resStatus.toLowerCase()) {
                                    case "success":

                                        JSONObject jsonObject = new JSONObject(response);
                                        String resMessage = (String) jsonObject.get("message");

                                        // A "success" status still needs "success" in the message
                                        // field; anything else shows the retry snackbar.
                                        if (resMessage.equalsIgnoreCase("success")) {

                                            GeneralFunctions.showSnackbar("Record saved successfully.", getView());

                                            FragmentManager fm8 = getActivity().getSupportFragmentManager();
                                            FragmentTransaction ft8 = fm8.beginTransaction();
                                            // Unlike Cancel, this pops only the top entry before
                                            // replacing the form with MyAttendanceLogin under the
                                            // back-stack name "attendance".
                                            fm8.popBackStack();
                                            ft8.replace(R.id.container, new MyAttendanceLogin());
                                            ft8.addToBackStack("attendance");
                                            ft8.commit();

                                        } else {
                                            GeneralFunctions.showSnackbar("Problem while saving the record. Try again", getView());
                                        }

                                        break;

                                    case "failed":

                                        hideLoader();
                                        String statusMessage = GeneralFunctions.getResponseStatus(response);
                                        GeneralFunctions.showAlert(getActivity(), statusMessage);

                                        break;

                                    // A missing status message falls back to a generic credentials
                                    // snackbar.
                                    case "unauthorized":

                                        hideLoader();

                                        String statusMessage2 = GeneralFunctions.getResponseStatus(response);
                                        if (statusMessage2 != null) {

                                            hideLoader();
                                            GeneralFunctions.showAlert(getActivity(), statusMessage2);
                                        } else {
                                            GeneralFunctions.showSnackbar("Invalid credentials, please try again.", getView());
                                        }

                                        break;

                                    // Any other status leaves the screen unchanged, with no
                                    // message.
                                    default:
                                        break;
                                }

                            } catch (Exception ex) { }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            try {
                                hideLoader();
                                // networkResponse is null when no HTTP response arrived, for
                                // example on a timeout. The user is then asked to try again.
                                NetworkResponse response = error.networkResponse;
                                if (response == null) {
                                    GeneralFunctions.showSnackbar("Problem while saving the record. Try again", getView());
                                    return;
                                }
                                // The error body is decoded as UTF-8 and classified like a normal
                                // response.
                                String errorString = new String(response.data, "utf-8");
                                String status = GeneralFunctions.isAuthenticated(errorString);

                                // Only a "failed" status produces feedback here; for any other
                                // status the loader is hidden and nothing more is shown.
                                if (status.equalsIgnoreCase("failed")) {

                                    String statusMessage = GeneralFunctions.getResponseStatus(errorString);
                                    if (statusMessage != null) {

                                        hideLoader();
                                        showStatusMessage(statusMessage, "error");
                                    } else {
                                        GeneralFunctions.showSnackbar("Invalid credentials, please try again.", getView());
                                    }
                                }

                            } catch (Exception ex) { }
                        }
                    }) {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();

                    MySession ses = new MySession(getActivity().getApplicationContext());
                    String uniqueID = ses.getUniqueId();
                    // The stored unique id is decrypted and then SHA-2 hashed into paramN, while
                    // userid below sends the stored value without the decryption step.
                    uniqueID = GeneralFunctions.aes_decrypt(uniqueID);

                    String paramN = GeneralFunctions.getSha2Hash(uniqueID);
                    String userid = ses.getUniqueId();
                    String username = ses.getUserName();
                    String passwd = ses.getPassword();
                    String expirydate = ses.getPasswordExpiryDate();

                    Log.e("attendance_date", fromDate);
                    Log.e("in_time", toDate);
                    Log.e("out_time", reason);
                    Log.e("remarks_id", selectedRemarksId);

                    params.put("userid", userid);
                    params.put("username", username);
                    params.put("passwd", passwd);
                    // The expiry date is decrypted before sending, unlike the password and user
                    // name, which go out as the session returns them.
                    params.put("expirydate", GeneralFunctions.aes_decrypt(expirydate));
                    params.put("attendance_date", fromDate);
                    params.put("in_time", toDate);
                    params.put("out_time", reason);
                    params.put("paramN", paramN);
                    params.put("remarks_id", selectedRemarksId);
                    params.put("other_remarks", etOtherRemarks.getText().toString().trim());
                    params.put("version", Config.MVERSION);

                    return params;
                }
            };

            // Volley's DefaultRetryPolicy takes (timeout ms, max retries, backoff multiplier):
            // a 30 s timeout with zero retries, and a multiplier of 1 that never applies.
            postRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // Add request to the request queue
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(postRequest);
            // Volley delivers results on the main thread, so the loader is shown before any
            // listener can run hideLoader.
            showLoader();

        } catch (Exception ex) { }

    }

    /**
     * Shows a Status dialog; "error" picks the platform delete icon and any other value picks the
     * checkbox icon.
     */
    private void showStatusMessage(String message, String iconColor) {

        Integer iconType = null;
        if (iconColor.equals("error")) {
            iconType = android.R.drawable.ic_delete;
        } else {
            iconType = R.drawable.ic_checkbox_checked;
        }

        AlertDialog.Builder builder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
        } else {
            builder = new AlertDialog.Builder(getActivity());
        }


        builder.setIcon(iconType)
                .setTitle("Status")
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    // The body is empty because an AlertDialog button dismisses the dialog by
                    // itself.
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }


}
