/*
 * Shows one pending attendance record and lets an approver pick an acknowledgement status and post
 * it to a web service. onCreateView reads the record and the status choices from the fragment
 * arguments, fills the labels, and loads the statuses into a spinner. Each spinner selection
 * stores the chosen code in selectedStatusId. Submit asks for confirmation; on Yes,
 * updateAttendanceAcknowledgement queues a Volley POST that carries the session credentials,
 * record fields and that code. Its listeners hide the loader, then either return to the previous
 * screen or report errors.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import br.liveo.ui.RoundedImageView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.ixrano.mStoHRM.R;
import com.ixrano.mStoHRM.activity.VolleySingleton;
import com.ixrano.mStoHRM.config.Config;
import com.ixrano.mStoHRM.objects.AttendanceAcknowledgementStatusDropdown;
import com.ixrano.mStoHRM.objects.DropdownList;
import com.ixrano.mStoHRM.objects.MySession;
import com.ixrano.mStoHRM.objects.Regularization;
import com.ixrano.mStoHRM.utils.GeneralFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as its own click and spinner-selection listener, so view ids and the spinner are told
 * apart inside those callbacks.
 */
public class PendingAttendanceAcknowledgementApprovalFragment extends Fragment implements View.OnClickListener,
        AdapterView.OnItemSelectedListener {


    /**
     * Built once from Config.BASE_URL when the class loads, so every instance posts to the same
     * endpoint.
     */
    public static String WEB_SERVICE_URL = Config.BASE_URL + "smartApp/approve_attendance_acknowledgement";
    /**
     * Replaced by a new dialog on each submit; the response and error listeners hide whichever
     * dialog this field holds when they run.
     */
    public ProgressDialog progressDialog = null;
    public Spinner spinnerStatus;
    /**
     * Filled from the arguments in onCreateView; getParams reads its fields again when the request
     * is built.
     */
    public Regularization regularizationTask = null;
    public ArrayList<AttendanceAcknowledgementStatusDropdown> statusList = new ArrayList<AttendanceAcknowledgementStatusDropdown>();
    public List<DropdownList> dropdownItems = new ArrayList<DropdownList>();
    /**
     * Reassigned for each status in the loop, so after loading it holds the last status added.
     */
    public DropdownList currentDropdown = new DropdownList();
    /**
     * Sent as the "status" parameter; it stays empty if no selection callback has stored a code,
     * for example when the status list was empty.
     */
    public String selectedStatusId = "";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.getActivity().setTitle(getResources().getString(R.string.acknowledgement_details));
        View view =  inflater.inflate(R.layout.fragment_pending_attendance_acknowledgement_approval, container, false);

        // The fragment must be created with arguments; getArguments returns null otherwise and the
        // next line throws.
        Bundle bundle = getArguments();
        regularizationTask = (Regularization) bundle.getSerializable("PendingAttendanceTask");
        // Replaces the field's initial empty list; a missing "StatusList" key yields null and the
        // size check below throws.
        statusList = bundle.getParcelableArrayList("StatusList");

        spinnerStatus = (Spinner) view.findViewById(R.id.spinnerStatus);
        TextView txtName = (TextView) view.findViewById(R.id.txtName),
                txtEcode = (TextView) view.findViewById(R.id.txtEcode),
                txtInTime =(TextView) view.findViewById(R.id.txtInTime),
                txtOutTime = (TextView) view.findViewById(R.id.txtOutTime),
                txtAttendanceDate = (TextView) view.findViewById(R.id.txtAttendanceDate);
        RoundedImageView riv = (RoundedImageView) view.findViewById(R.id.userPhoto);

        txtName.setText(regularizationTask.getFirst_name());
        txtEcode.setText(regularizationTask.getEcode());
        riv.setImageResource(R.drawable.ic_dummy);
        // Passes the raw in time through GeneralFunctions.stripEndOfString with the suffix ":00";
        // the raw value is still what gets posted.
        txtInTime.setText(GeneralFunctions.stripEndOfString(regularizationTask.getIn_time(),":00"));
        // Reformats the stored yyyy-MM-dd date into a weekday abbreviation, two-digit day, short
        // month name and four-digit year for display only; the raw date is what gets posted.
        txtAttendanceDate.setText(GeneralFunctions.getDateString("yyyy-MM-dd", "EE, dd MMM yyyy", regularizationTask.getAttendance_date()));
        txtOutTime.setText(GeneralFunctions.stripEndOfString(regularizationTask.getOut_time(), ":00"));

        // With no statuses, no adapter is set, so the spinner stays empty and selectedStatusId
        // keeps its empty value.
        if (statusList.size() > 0) {
            AttendanceAcknowledgementStatusDropdown attendanceAcknowledgementStatusDropdown;
            for (int i = 0; i < statusList.size(); i++) {
                attendanceAcknowledgementStatusDropdown = statusList.get(i);
                String id = attendanceAcknowledgementStatusDropdown.getId();
                String name = attendanceAcknowledgementStatusDropdown.getName();
                // Each status becomes a DropdownList built from its name and id; onItemSelected
                // later reads the selected item's code field.
                currentDropdown = new DropdownList(0, name, id);
                dropdownItems.add(currentDropdown);
            }

            // ArrayAdapter shows each item's toString, using the same dropdown_item layout for the
            // closed spinner and for its open list.
            ArrayAdapter<DropdownList> adapter = new ArrayAdapter<DropdownList>(getActivity().getBaseContext(), R.layout.dropdown_item, dropdownItems);
            adapter.setDropDownViewResource(R.layout.dropdown_item);
            spinnerStatus.setAdapter(adapter);
        }

        // Attached after the adapter, so selection callbacks only ever see the loaded status
        // items.
        spinnerStatus.setOnItemSelectedListener(this);
        view.findViewById(R.id.btnSubmit).setOnClickListener(this);
        view.findViewById(R.id.btnCancel).setOnClickListener(this);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof Activity) {
            Activity activity = (Activity) context;
        }
    }

    @Override
    public void onClick(final View view) {
        switch(view.getId())
        {
            case  R.id.btnCancel:
                // Cancel leaves through the activity's normal back handling without sending
                // anything.
                getActivity().onBackPressed();
                break;

            case R.id.btnSubmit:
                AlertDialog.Builder builder = null;
                // From API level 21 onward the dialog uses the app's custom dialog theme; older
                // devices get the default theme.
                if (Build.VERSION.SDK_INT >= 21) {
                    builder = new AlertDialog.Builder(getActivity(),R.style.MyDialogTheme);
                } else {
                    builder = new AlertDialog.Builder(getActivity());
                }
                builder.setIcon(R.drawable.ic_checkbox_checked)
                        .setTitle("Confirmation")
                        .setMessage("Are you sure you want to submit?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the Yes button sends the request; No has a null listener
                                // and just closes the dialog. The clicked button view is passed on
                                // so the loader can be shown against it.
                                updateAttendanceAcknowledgement(view);
                            }

                        })
                        .setNegativeButton("No", null)
                        .show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        try {
            // Reads the spinner's current item rather than using the position argument; any
            // exception is swallowed, which leaves the previously stored code in place.
            selectedStatusId = ((DropdownList)spinnerStatus.getSelectedItem()).code;
        } catch (Exception e) {

        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    private void updateAttendanceAcknowledgement(final View view) {
        // Creates a fresh progress dialog for each submission, themed the same way as the
        // confirmation dialog.
        if (Build.VERSION.SDK_INT >= 21) {
            progressDialog = new ProgressDialog(getActivity(),R.style.MyDialogTheme);
        } else {
            progressDialog = new ProgressDialog(getActivity());
        }

        try
        {
            StringRequest postData = new StringRequest(Request.Method.POST, WEB_SERVICE_URL,
                    new Response.Listener<String>()
                    {
                        @Override
                        public void onResponse(String result)
                        {
                            try {
                                // The status from GeneralFunctions.isAuthenticated is lower-cased
                                // first, so "Success" and "success" take the same branch; a value
                                // matching none of the three cases leaves the loader showing.
                                switch(GeneralFunctions.isAuthenticated(result).toLowerCase())
                                {
                                    case "success":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        String statusMsg = GeneralFunctions.getResponseStatus(result);
                                        Toast.makeText(getActivity(),statusMsg, Toast.LENGTH_LONG).show();
                                        // After a successful update the toast shows the server's
                                        // status message and the screen is closed by a back press.
                                        getActivity().onBackPressed();
                                        break;
                                    case "failed":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        break;
                                    case "unauthorized":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        GeneralFunctions.showException(getView(), "INVALID_USER", getActivity());
                                        break;
                                }
                            }
                            catch(Exception jex) {
                            }
                        }
                    },
                    new com.android.volley.Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(com.android.volley.VolleyError error)
                        {
                            try {
                                GeneralFunctions.hideLoader(progressDialog);
                                // A null networkResponse means no HTTP response came back, such as
                                // a timeout or no connection, so there is no body to read and a
                                // connection message is shown instead.
                                if (error.networkResponse == null) {
                                    Toast.makeText(getActivity(), "Submission failed. Please check your connection and try again.", Toast.LENGTH_LONG).show();
                                    return;
                                }
                                // Decodes the error response body as UTF-8 so the same parsing
                                // helpers used on success can read it.
                                String rawresult =  new String(error.networkResponse.data, "utf-8");
                                if(GeneralFunctions.isAuthenticated(rawresult).equalsIgnoreCase("failed"))
                                {
                                    GeneralFunctions.showException(getView(), "INVALID_USER", getActivity());
                                }
                                String statusMsg = GeneralFunctions.getResponseStatus(rawresult);
                                // Only status messages listed in Config.EXCEPTTIONS are shown,
                                // upper-cased, through showException; any other message is
                                // ignored.
                                if(Config.EXCEPTTIONS.contains(statusMsg)) {
                                    GeneralFunctions.showException(getView(),statusMsg.toUpperCase(), getActivity());
                                }
                            }
                            catch(Exception jex)
                            {}
                        }
                    }) {
                @Override
                public Map<String, String> getParams()
                {
                    String uniqueId="", loginName="", password="", paramN="", passwordExpiryDate="";
                    Map<String,String> params = new HashMap<String,String>();
                    Activity activity = getActivity();
                    MySession mysession = new MySession(activity.getApplicationContext());
                    String uid = mysession.getUniqueId();
                    // paramN is the SHA-2 hash of the decrypted unique id, while the "userid"
                    // field below sends the stored value as it is.
                    String decryptedUid = GeneralFunctions.aes_decrypt(uid);
                    paramN = GeneralFunctions.getSha2Hash(decryptedUid);
                    uniqueId = mysession.getUniqueId();
                    loginName = mysession.getUserName();
                    password = mysession.getPassword();
                    // The expiry date is decrypted before sending, unlike the user name and
                    // password, which are sent as stored.
                    passwordExpiryDate = GeneralFunctions.aes_decrypt(mysession.getPasswordExpiryDate());
                    params.put("userid", uniqueId);
                    params.put("username", loginName);
                    params.put("passwd", password);
                    params.put("expirydate", passwordExpiryDate);

                    params.put("employee_id", regularizationTask.getEmployee_id());
                    params.put("attendance_date", regularizationTask.getAttendance_date());
                    params.put("status", selectedStatusId);
                    params.put("in_time", regularizationTask.getIn_time());
                    params.put("out_time", regularizationTask.getOut_time());

                    params.put("paramN", paramN);
                    params.put("version", Config.MVERSION);
                    return params;
                }
            };
            // Sets a 30000 ms timeout with zero retries, so each submission is a single attempt
            // that fails after 30 seconds without a reply.
            postData.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Adds the request to the app-wide Volley queue; its listeners run later on the main
            // thread, after this method has returned.
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(postData);
            // The loader is shown after queuing, and it stays up until one of the listeners hides
            // it.
            GeneralFunctions.showLoader(view, progressDialog, getActivity());
        }
        catch(Exception ex) {
        }
    }
}
