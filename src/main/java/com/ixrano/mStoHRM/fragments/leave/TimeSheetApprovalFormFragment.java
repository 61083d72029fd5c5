/*
 * Shows one timesheet record passed in the fragment arguments and lets the user approve or reject
 * it after a confirmation dialog. onCreateView fills read-only text views from the
 * TimeSheetApproval object, and onClick opens the dialog. Its Yes button calls
 * updateTimeSheetStatus with the status code A or R. That method posts the record id, the status,
 * the trimmed remarks and values from MySession to WEB_SERVICE_URL through the shared Volley queue
 * while a progress dialog is shown. On a success status the form is popped off the back stack and
 * a fresh TimeSheetApprovalListFragment for the same employeeId replaces the container, so the
 * list is fetched again.
 */
package com.ixrano.mStoHRM.fragments.leave;

import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.widget.Toast;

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
import com.ixrano.mStoHRM.objects.TimeSheetApproval;
import com.ixrano.mStoHRM.utils.GeneralFunctions;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TimeSheetApprovalFormFragment extends Fragment implements View.OnClickListener{

    /**
     * Record being shown. It is set once from the arguments under the key TimeSheetApproval and
     * read again in getParams for its id.
     */
    public TimeSheetApproval timeSheetApproval=null;
    public TextView txtEmployeeName,txtEcode,txtClient,txtProject,txtTask,txtDate,
            txtStartTime,txtEndTime,txtTimeSpent,txtStatus;
    public EditText etRemarks;
    /**
     * A new dialog is created on every submission, and both response callbacks hide whatever
     * dialog this field holds when they run.
     */
    public ProgressDialog progressDialog=null;
    /**
     * Employee whose list opened this form. It is handed back to the new list fragment after a
     * successful update so that fragment reloads the same employee's records.
     */
    public String employeeId="";
    /**
     * Approval and rejection use this same endpoint, and only the status parameter tells them
     * apart.
     */
    public static String WEB_SERVICE_URL  = Config.BASE_URL+"timeSheet/timesheet_employee_approval";

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getActivity().setTitle("TimeSheet Approval Details");
        View view=inflater.inflate(R.layout.fragment_time_sheet_approval_form, container, false);
        try {
            // The keys TimeSheetApproval and employeeId must match the ones the list fragment puts
            // into the bundle before it opens this form.
            Bundle bundle=getArguments();
            timeSheetApproval= (TimeSheetApproval) bundle.getSerializable("TimeSheetApproval");
            employeeId=bundle.getString("employeeId");
            txtEmployeeName= view.findViewById(R.id.txtEmployeeName);
            txtEcode= view.findViewById(R.id.txtEcode);
            txtClient= view.findViewById(R.id.txtClient);
            txtProject= view.findViewById(R.id.txtProject);
            txtTask= view.findViewById(R.id.txtTask);
            txtDate= view.findViewById(R.id.txtDate);
            txtStartTime= view.findViewById(R.id.txtStartTime);
            txtEndTime= view.findViewById(R.id.txtEndTime);
            txtTimeSpent= view.findViewById(R.id.txtTimeSpent);
            txtStatus= view.findViewById(R.id.txtStatus);
            etRemarks=view.findViewById(R.id.etRemarks);
            // Each value is shown as the record holds it, with no formatting or parsing here.
            txtEmployeeName.setText(timeSheetApproval.getEmployee_name());
            txtEcode.setText(timeSheetApproval.getEcode());
            txtClient.setText(timeSheetApproval.getClient());
            txtProject.setText(timeSheetApproval.getProject());
            txtTask.setText(timeSheetApproval.getTask());
            txtDate.setText(timeSheetApproval.getDate_for());
            txtStartTime.setText(timeSheetApproval.getDate_from());
            txtEndTime.setText(timeSheetApproval.getDate_to());
            txtTimeSpent.setText(timeSheetApproval.getHours());
            txtStatus.setText(timeSheetApproval.getStatus());

            // The listeners are attached last inside the same try, so they are set only when every
            // lookup and setText above completed without throwing.
            view.findViewById(R.id.btnApprove).setOnClickListener(this);
            view.findViewById(R.id.btnReject).setOnClickListener(this);

        }catch (Exception e){

        }
        return view;
    }
    @Override
    public void onClick(final View view) {
        // Both buttons lead to the same confirmation flow and differ only in the message and the
        // status letter passed on.
        switch (view.getId()){
            case R.id.btnApprove:

                AlertDialog.Builder alertDialog;
                // The custom dialog theme is used only on Lollipop (API 21) and later, and older
                // versions get the default builder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    alertDialog = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                } else{
                    alertDialog = new AlertDialog.Builder(getActivity());
                }
                alertDialog
                        .setIcon(R.drawable.ic_checkbox_checked)
                        .setTitle("Confirmation")
                        .setMessage("Are you sure you want to approve the timesheet?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The clicked button is passed along only as the anchor view for
                                // the loader. Nothing is sent until Yes is pressed, and No just
                                // closes the dialog.
                                updateTimeSheetStatus("A",view);
                            }

                        })
                        .setNegativeButton("No", null)
                        .show();
                break;

            case R.id.btnReject:
                AlertDialog.Builder alertDialog1;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    alertDialog1 = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                } else{
                    alertDialog1 = new AlertDialog.Builder(getActivity());
                }
                alertDialog1
                        .setIcon(R.drawable.ic_checkbox_checked)
                        .setTitle("Confirmation")
                        .setMessage("Are you sure you want to reject the timesheet?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // This is the same request as approval but with status R. The
                                // remarks text travels in reject_reason for both outcomes.
                                updateTimeSheetStatus("R",view);
                            }
                        })
                        .setNegativeButton("No", null)
                        .show();
                break;
        }
    }
    private void updateTimeSheetStatus(final String status, final View view) {
        // The dialog is created before the request so the callbacks below can hide it, and it is
        // shown only after the request is queued at the end of this method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        } else{
            progressDialog = new ProgressDialog(getActivity());
        }
        try{
            StringRequest sendrequest = new StringRequest(Request.Method.POST, WEB_SERVICE_URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try{
                                // The status comes from isAuthenticated and is matched in lower
                                // case, so Success and SUCCESS both take the success branch.
                                String responseStatus = GeneralFunctions.isAuthenticated(response);
                                // The body is parsed before the switch, so one that is not a JSON
                                // object throws into the catch and shows the generic alert even if
                                // isAuthenticated reported success.
                                JSONObject jsonObject= new JSONObject(response);
                                switch (responseStatus.toLowerCase()) {
                                    case "success":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        String disp_str = GeneralFunctions.getResponseStatus(response);
                                        Toast.makeText(getActivity(),disp_str,Toast.LENGTH_SHORT).show();
                                        Bundle bundle = new Bundle();
                                        // popBackStack is queued before this transaction is
                                        // committed, so the form's back-stack entry is undone
                                        // before the new list replaces the container contents.
                                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                        fragmentManager.popBackStack();
                                        Fragment fragment = new TimeSheetApprovalListFragment();
                                        bundle.putString("employeeId",employeeId);
                                        fragment.setArguments(bundle);
                                        fragmentTransaction.replace(R.id.container, fragment);
                                        fragmentTransaction.addToBackStack("timesheetapproval");
                                        fragmentTransaction.commit();
                                        break;
                                    case "failed":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        // On failed, the server's own result text becomes the
                                        // alert message.
                                        GeneralFunctions.showAlert(getActivity(),jsonObject.getString("result"));
                                        break;
                                    case "unauthorized":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        // Unauthorized passes INVALID_USER to showException, the
                                        // same key the error listener uses for a failed status.
                                        GeneralFunctions.showException(getView(), "INVALID_USER",getActivity());
                                        break;
                                    default:
                                        GeneralFunctions.hideLoader(progressDialog);
                                        // Any other status falls here. A null status throws on
                                        // toLowerCase and reaches the same alert through the
                                        // catch.
                                        GeneralFunctions.showAlert(getActivity(),"Unable to update the timesheet. Please try again.");
                                } }catch(Exception e){
                                    GeneralFunctions.hideLoader(progressDialog);
                                    GeneralFunctions.showAlert(getActivity(),"Unable to update the timesheet. Please try again.");
                                }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            try {
                                // Timeouts and connection errors carry no network response
                                GeneralFunctions.hideLoader(progressDialog);
                                if (volleyError.networkResponse == null) {
                                    GeneralFunctions.showAlert(getActivity(),"Unable to update the timesheet. Please check your connection and try again.");
                                    return;
                                }
                                // The error body is decoded as UTF-8 and run through the same
                                // status helpers as a normal response.
                                String response = new String(volleyError.networkResponse.data, "utf-8");
                                String responseStatus = GeneralFunctions.isAuthenticated(response);
                                // A failed status inside an error response is reported as an
                                // invalid user. The check below still runs afterwards, so two
                                // messages can appear for one error.
                                if (responseStatus.equalsIgnoreCase("failed")) {
                                    GeneralFunctions.showException(getView(), "INVALID_USER",getActivity());
                                }
                                String disp_str = GeneralFunctions.getResponseStatus(response);
                                // Only messages listed in Config.EXCEPTTIONS are surfaced. Any
                                // other error body ends here with the loader hidden and nothing
                                // shown.
                                if (Config.EXCEPTTIONS.contains(disp_str)) {
                                    GeneralFunctions.showException(getView(),disp_str.toUpperCase(),getActivity());
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
            ) {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    MySession mSession = new MySession(getActivity().getApplicationContext());
                    String userName = mSession.getUserName();
                    String accessPin = mSession.getPassword();
                    // The expiry date is sent after aes_decrypt. userid goes out as the stored
                    // unique id unchanged, and paramN is getSha2Hash of that same id after
                    // aes_decrypt.
                    String expiryDate = GeneralFunctions.aes_decrypt(mSession.getPasswordExpiryDate());
                    String paramN = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(mSession.getUniqueId()));

                    params.put("userid", mSession.getUniqueId());
                    params.put("username", userName);
                    params.put("passwd", accessPin);
                    params.put("expirydate", expiryDate);
                    // The single id is wrapped in square brackets, so a record with id 42 is sent
                    // as [42].
                    params.put("timesheet_id","["+timeSheetApproval.getId()+"]");
                    params.put("status",status);
                    // The remarks are trimmed, so a box holding only spaces sends an empty reason.
                    params.put("reject_reason",etRemarks.getText().toString().trim());
                    params.put("paramN", paramN);
                    params.put("version",Config.MVERSION);
                    return params;
                }

            };
            // The timeout is 30000 ms with zero retries, so the status change is posted once. A
            // timeout reaches the error listener after 30 seconds with no network response.
            sendrequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(sendrequest);
            // The loader is shown after queuing. This runs on the main thread, where Volley also
            // delivers its callbacks, so hideLoader cannot run before this call.
            GeneralFunctions.showLoader(view, progressDialog, getActivity());
        } catch (Exception e) {
        }
    }
}
