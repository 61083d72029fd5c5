/*
 * Shows a shift change request screen for one shift passed in through the fragment arguments,
 * pre-fills its date, and collects an attendance date, an in time and an out time. On Submit,
 * validateFields checks the three fields in order, a Yes/No dialog asks for confirmation, and
 * submitRegularization posts the fields with session values to WEB_SERVICE_URL through the shared
 * Volley queue. One ProgressDialog is created lazily and reused. It is shown right after the
 * request is queued and hidden by either response listener through the static dismissLoader
 * helper. When a record is saved, or when Cancel is tapped, the current back-stack entry is popped
 * and another fragment replaces this one in R.id.container.
 */
package com.ixrano.mStoHRM.fragments.leave;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ixrano.mStoHRM.R;
import com.ixrano.mStoHRM.activity.VolleySingleton;
import com.ixrano.mStoHRM.config.Config;
import com.ixrano.mStoHRM.objects.MySession;
import com.ixrano.mStoHRM.objects.ShiftItem;
import com.ixrano.mStoHRM.utils.GeneralFunctions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * onCreateView registers this instance as the click listener of its own Submit and Cancel buttons,
 * so both are handled in onClick.
 */
public class MyShiftChangeFragment extends Fragment implements View.OnClickListener {

    /**
     * The endpoint is public, static and not final, so it is shared by all instances and is read
     * each time a request is built.
     */
    public static String WEB_SERVICE_URL = Config.BASE_URL + "smartApp/regularize_attendance";
    /**
     * Stays null until the first showLoader call, after which the same dialog is reused for later
     * requests.
     */
    public ProgressDialog progressDialog = null;

    /**
     * These fields are assigned in onCreateView, and validateFields and submitRegularization read
     * them, so both depend on the view having been created.
     */
    public EditText txtAttendanceDate;
    public EditText txtIntime;
    public EditText txtOutTime;
    /**
     * onCreateView fills this spinner with fixed shift labels.
     */
    public Spinner spinner = null;
    public Spinner spinnerTask = null;

    public MyShiftChangeFragment() {
    }


    /**
     * Does nothing when the dialog was never created or is already hidden, so the response
     * listeners can call it more than once without harm.
     */
    private void hideLoader() {
        // Dismiss the progress dialog
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void showLoader() {

        // The dialog and its cancel listener are built only once, and later calls just show it
        // again.
        if (progressDialog == null) {
            // The themed constructor is used only on Lollipop (API 21) and later, and older
            // devices get the default dialog style.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
            } else {
                progressDialog = new ProgressDialog(getActivity());
            }
            progressDialog.setMessage("Loading ...");
            progressDialog.setIndeterminate(false);
            // The user can close the dialog with back. The cancel listener below does not cancel
            // the queued request.
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // When the dialog is cancelled and no network is available, a snackbar
                    // explains why. With a network, cancelling shows nothing.
                    boolean isCheckInternet = GeneralFunctions.isNetworkAvailable(getActivity());
                    if(!isCheckInternet){
                        GeneralFunctions.showSnackbar(getResources().getString(R.string.noInternet), getView());
                    }

                }
            });
        }
        progressDialog.show();
    }

    /**
     * The msgType check is case-sensitive, so any value other than exactly "error" gets the
     * checkbox icon. The only caller passes "error".
     */
    private void showStatusMessage(String message, String msgType){
        Integer iconId = 0;//ic_checkbox_checked, ic_delete
        if(msgType.equals("error")){
            iconId = android.R.drawable.ic_delete;
        }else{
            iconId = R.drawable.ic_checkbox_checked;
        }
        AlertDialog.Builder builder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
        } else {
            builder = new AlertDialog.Builder(getActivity());
        }
        builder.setIcon(iconId)
                .setTitle("Status")
                .setMessage(message)
                .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                    // OK only closes the dialog.
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .show();
    }

    /**
     * The three field texts are read once here. getParams captures these locals, so edits made
     * after submitting do not change the request.
     */
    private void submitRegularization() {
        try {
            String fromDate = txtAttendanceDate.getText().toString();
            // The in time and out time texts are held in these locals and later sent as in_time
            // and out_time.
            String todate = txtIntime.getText().toString();
            String reason = txtOutTime.getText().toString();

            // Request a string response from the provided URL.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, WEB_SERVICE_URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // The loader is hidden first, whatever the outcome.
                            dismissLoader(MyShiftChangeFragment.this);
                            try {
                                JSONObject jsonObject = null;
                                // The verdict is lower-cased so that the cases below match in any
                                // letter case. Any other value falls through the switch and shows
                                // nothing.
                                String isAuthenticated = GeneralFunctions.isAuthenticated(response).toLowerCase();
                                switch (isAuthenticated) {
                                    case "failed":
                                    case "unauthorized":
                                        dismissLoader(MyShiftChangeFragment.this);
                                        //Show error to the user
                                        String status = GeneralFunctions.getResponseStatus(response);
                                        // When no status text can be read, a generic credentials
                                        // message is shown instead.
                                        if(status != null){
                                            dismissLoader(MyShiftChangeFragment.this);
                                            GeneralFunctions.showSnackbar(status, getView());
                                        }else{
                                            GeneralFunctions.showSnackbar("Invalid credentials, please try again.", getView());
                                        }
                                        break;
                                    case "success":
                                        //Parse the response data
                                        jsonObject = new JSONObject(response);
                                        String message = (String) jsonObject.get("message");
                                        // The comparison ignores case, so "SUCCESS" also counts as
                                        // saved.
                                        if (message.equalsIgnoreCase("success")) {
                                            GeneralFunctions.showSnackbar("Record saved successfully.", getView());

                                            // Clear previous view and go to the attendance screen
                                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                            // The current entry is popped before the replacement
                                            // is committed, so MyAttendanceLogin takes the place
                                            // of this screen instead of stacking above it.
                                            fragmentManager.popBackStack();
                                            fragmentTransaction.replace(R.id.container, new MyAttendanceLogin());
                                            fragmentTransaction.addToBackStack("attendance");
                                            fragmentTransaction.commit();

                                        } else {
                                            GeneralFunctions.showSnackbar("Problem while saving the record. Try again", getView());
                                        }
                                        break;
                                }
                            } catch (Exception e) {
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            try {
                                dismissLoader(MyShiftChangeFragment.this);
                                // networkResponse is null when no HTTP response arrived, such as
                                // on a timeout or a dropped connection. The user is then asked to
                                // try again.
                                if (error.networkResponse == null) {
                                    GeneralFunctions.showSnackbar("Problem while saving the record. Try again", getView());
                                    return;
                                }
                                // The error body is decoded as UTF-8 so that the same helpers used
                                // on successful responses can read it.
                                String errorResponse = new String(error.networkResponse.data, "utf-8");
                                String isAuthenticated = GeneralFunctions.isAuthenticated(errorResponse);
                                // Only a "failed" verdict shows anything here. Other error bodies
                                // only close the loader.
                                if (isAuthenticated.equalsIgnoreCase("failed")) {
                                    String status = GeneralFunctions.getResponseStatus(errorResponse);
                                    if(status != null){
                                        dismissLoader(MyShiftChangeFragment.this);
                                        // Unlike the success path, which uses a snackbar, this
                                        // branch shows a modal status dialog with the error icon.
                                        showStatus(MyShiftChangeFragment.this, status, "error");
                                    }else{
                                        GeneralFunctions.showSnackbar("Invalid credentials, please try again.", getView());
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
            ) {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    MySession session = new MySession(getActivity().getApplicationContext());
                    // The session unique id is passed through aes_decrypt, hashed with getSha2Hash
                    // and sent as paramN, while userid carries the stored value unchanged.
                    String key = GeneralFunctions.aes_decrypt(session.getUniqueId());
                    String hashCode = GeneralFunctions.getSha2Hash(key);
                    params.put("userid", session.getUniqueId());
                    params.put("username", session.getUserName());
                    params.put("passwd", session.getPassword());
                    // Unlike the other session values, the expiry date is passed through
                    // aes_decrypt before it is sent.
                    params.put("expirydate", GeneralFunctions.aes_decrypt(session.getPasswordExpiryDate()));
                    params.put("attendance_date", fromDate);
                    params.put("in_time", todate);
                    params.put("out_time", reason);
                    params.put("paramN", hashCode);
                    params.put("version", Config.MVERSION);
                    return params;
                }
            };

            // 30 second timeout, no retries.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // Add the request to the RequestQueue.
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(stringRequest);
            // The loader is shown after queueing. Volley delivers responses by posting to the main
            // thread, so no listener can run before this line does.
            showLoader();

        } catch (Exception e) {

        }
    }


    /**
     * Checks run in order and stop at the first failure, which gets a red border and an alert. The
     * method returns true only when all checks pass. For example, with the date and in time filled
     * but the out time empty, the in time border turns grey, the out time border turns red, and
     * false is returned.
     */
    private boolean validateFields() {
        boolean isOnFocus = false;
        Calendar currentDate = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        // Today is formatted as zero-padded day/month/year, the same shape the date field is
        // compared against.
        String today = dateFormat.format(currentDate.getTime());

        if(txtAttendanceDate.getText().length() == 0){
            txtAttendanceDate.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Please enter the date");
        }else if(!GeneralFunctions.compareDates(txtAttendanceDate.getText().toString(), today)){
            txtAttendanceDate.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Date cannot be greater than today");
        }else if(txtIntime.getText().length() == 0){
            // Each later branch resets only the field checked just before it to grey. A red border
            // on an earlier field stays until the check that follows it fails.
            txtAttendanceDate.setBackgroundResource(R.drawable.grey_border);
            txtIntime.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Please enter the in time");
        }else if(txtOutTime.getText().length() == 0){
            txtIntime.setBackgroundResource(R.drawable.grey_border);
            txtOutTime.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(), "Please enter the out time");
        }else{
            isOnFocus=true;
        }
        return isOnFocus;
    }

    @Override
    public void onClick(View view) {
        int mYear;
        int mMonth;
        int mDay;
        int mHour;
        int mMinute;
        // The current date and time are read on every click, whichever button was tapped.
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        final Calendar time = Calendar.getInstance();
        mHour = time.get(Calendar.HOUR_OF_DAY);
        mMinute = time.get(Calendar.MINUTE);


        try {
            int id = view.getId();
            switch (id) {
                case R.id.btnCancel:
                    //Go back to previous view
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    // Cancel uses the same pop-then-replace order as a successful save, but it
                    // adds an unnamed back-stack entry for MyShiftDashboard.
                    fragmentManager.popBackStack();
                    fragmentTransaction.replace(R.id.container, new MyShiftDashboard());
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                    break;

                case R.id.btnSubmit:
                    // Nothing is sent unless validation passes and the user taps Yes. No only
                    // closes the dialog.
                    boolean isOnFocus = validateFields();
                    if (isOnFocus) {
                        // Confirm before submitting
                        AlertDialog.Builder builder = null;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                            builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                        } else {
                            builder = new AlertDialog.Builder(getActivity());
                        }
                        builder.setIcon(R.drawable.ic_checkbox_checked)
                                .setTitle("Confirmation")
                                .setMessage("Are you sure you want to submit for Regularization ?")
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        submitRegularization();
                                    }
                                })
                                .setNegativeButton("No", null)
                                .show();
                    }
                    break;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = null;
        // The activity title is set before the layout is inflated, so it changes even if filling
        // the fields fails later.
        getActivity().setTitle("Shift Change Request");

        v = inflater.inflate(R.layout.fragment_myshift_change, container, false);
        try {
            Bundle bundle = getArguments();
            // A Serializable "shiftItem" is expected in the arguments. If the arguments or the
            // item are missing, the exception is caught and the view is still returned, but the
            // fields below stay unassigned.
            ShiftItem shift = (ShiftItem) bundle.getSerializable("shiftItem");

            TextView txtSelectedDate = (TextView) v.findViewById(R.id.txtSelectedDate);
            TextView txtCurrentShift = (TextView) v.findViewById(R.id.txtCurrentShift);

            txtCurrentShift.setText(shift.getTitle());
            // The shift date is converted from yyyy-MM-dd into a "dd, MMM yyyy" display form.
            txtSelectedDate.setText(GeneralFunctions.getDateString("yyyy-MM-dd", "dd, MMM yyyy",shift.getShiftDate()));
            txtAttendanceDate = (EditText) v.findViewById(R.id.txtAttendanceDate);
            txtIntime = (EditText) v.findViewById(R.id.txtIntime);
            txtOutTime = (EditText) v.findViewById(R.id.txtOutTime);
            // The attendance date is pre-filled from the shift date through getDbDateFormat, so
            // the user starts from the selected shift's day.
            txtAttendanceDate.setText(GeneralFunctions.getDbDateFormat(shift.getShiftDate()));


            //BUTTONS
            v.findViewById(R.id.btnSubmit).setOnClickListener(this);
            v.findViewById(R.id.btnCancel).setOnClickListener(this);

            List<String> categories = new ArrayList<String>();
            // The first entry is a heading label, and the two entries after it are fixed time
            // ranges.
            categories.add("Available Shifts");
            categories.add("08:00 am - 05:00 pm");
            categories.add("06:00 pm - 02:00 am");

            spinner = (Spinner) v.findViewById(R.id.ddlProject);
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity().getBaseContext(), R.layout.dropdown_item, categories);
            dataAdapter.setDropDownViewResource(R.layout.dropdown_item);
            spinner.setAdapter(dataAdapter);
        }catch (Exception e){

        }
        // The root view is forced to fill its parent in both directions.
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity){
            Activity activity=(Activity) context;
        }
    }

    /**
     * Forwards to the private showStatusMessage on the given fragment. The error listener calls it
     * with this fragment and "error".
     */
    public static void showStatus(MyShiftChangeFragment myShiftChangeFragment, String status, String msgType) {
        myShiftChangeFragment.showStatusMessage(status, msgType);
    }

    /**
     * Both response listeners call this to hide the loader of this fragment.
     */
    public static void dismissLoader(MyShiftChangeFragment myShiftChangeFragment){
        myShiftChangeFragment.hideLoader();
    }
}
