/*
 * Shows one leave request taken from the fragment arguments, lets the approver download its
 * attachment, and sends an approve or reject decision to the server. onCreateView reads the
 * LeaveTask and the document base path, fills the layout, and builds fullDocumentPath only when
 * the task has an attachment. The download button goes through haveStoragePermission, which either
 * enqueues a DownloadManager request or asks for storage permissions; onRequestPermissionsResult
 * repeats the same download once permission is granted. Approve and reject open a confirmation
 * dialog whose Yes button reaches updateTask through submitApproval; updateTask posts the decision
 * with Volley, shows a progress dialog and, after a server reply, removes this fragment and pops
 * the back stack. The task, the paths and the progress dialog are instance fields shared by these
 * steps and by the anonymous callbacks.
 */
package com.ixrano.mStoHRM.fragments.leave;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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
import com.ixrano.mStoHRM.objects.LeaveTask;
import com.ixrano.mStoHRM.objects.MySession;
import com.ixrano.mStoHRM.utils.GeneralFunctions;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * <h1>Leave Approval Detail Screen</h1>
 */
public class MyLeaveApprovalFragment extends Fragment implements View.OnClickListener {

    // UI Components
    public ProgressDialog progressDialog = null;
    // Globals
    public static String WEB_SERVICE_URL = Config.BASE_URL + "smartApp/leave_approval_submit";
    /**
     * Set from the "task" argument in onCreateView and read again by getParams through getTask
     * when the decision is sent.
     */
    public LeaveTask task = null;
    /**
     * Base path from the "DocumentPath" argument; the attachment name is appended to it to form
     * fullDocumentPath.
     */
    public String documentPath = "";
    /**
     * Stays empty when the task has no attachment, in which case the download button is hidden.
     * For example, "docs/" plus "x.pdf" gives "docs/x.pdf".
     */
    public String fullDocumentPath = "";

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Activity activity;
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        getActivity().setTitle(getResources().getString(R.string.strLeave));
        Context context = getActivity().getApplicationContext();

        //Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_leave_approval_details, container, false);

        // Any exception thrown while the view is being filled is swallowed by the empty catch
        // below. The layout is then still returned, with only the fields that were set before the
        // failure.
        try {
            Bundle bundle = getArguments();
            if (bundle != null) {
                // The caller must use the same keys: the LeaveTask as a Serializable under "task"
                // and the base path as a String under "DocumentPath".
                this.task = (LeaveTask) bundle.getSerializable("task");
                this.documentPath = bundle.getString("DocumentPath");
            }

            // Get the UI Element reference
            TextView txtName = (TextView) view.findViewById(R.id.txtName);
            TextView txtDesignation = (TextView) view.findViewById(R.id.txtDesignation);
            TextView txtFromMonth = (TextView) view.findViewById(R.id.txtAppliedMonthFrom);
            TextView txtFromDay = (TextView) view.findViewById(R.id.txtAppliedDayFrom);
            TextView txtToMonth = (TextView) view.findViewById(R.id.txtAppliedMonthTo);
            TextView txtToDay = (TextView) view.findViewById(R.id.txtAppliedDayTo);
            RoundedImageView userPhoto = (RoundedImageView) view.findViewById(R.id.userPhoto);
            TextView txtLeaveType = (TextView) view.findViewById(R.id.txtLeaveType);
            TextView txtNumDays = (TextView) view.findViewById(R.id.txtNumDays);
            TextView txtAppliedDate = (TextView) view.findViewById(R.id.txtAppliedDate);
            TextView txtNote = (TextView) view.findViewById(R.id.txtNote);
            View downloadButton = view.findViewById(R.id.btnDownload);

            // The photo view always shows a placeholder drawable, because nothing from the task is
            // loaded into it.
            userPhoto.setImageResource(R.drawable.ic_dummy);
            txtName.setText(this.task.getEmployeeName());
            txtDesignation.setText(this.task.getEcode());
            txtLeaveType.setText(this.task.getLeaveDescription());
            // Only the exact text ".00" is removed. So "1.00" becomes "1 day" and "2.00" becomes
            // "2 days", while "1.50" is shown as "1.50 days".
            String numDays = this.task.getNoOfDays().replace(".00", "");
            if (numDays.equals("1")) {
                numDays += " day";
            } else {
                numDays += " days";
            }
            ;
            txtNumDays.setText(numDays);
            txtNote.setText(this.task.getLeaveReason());

            // Each date comes in as yyyy-MM-dd and is split over two views: one formatted as "MMM
            // dd" and one as "EEEE, yyyy" (the weekday name and the year).
            txtFromMonth.setText(GeneralFunctions.getDateString("yyyy-MM-dd", "MMM dd", this.task.getLeaveFrom()));
            txtFromDay.setText(GeneralFunctions.getDateString("yyyy-MM-dd", "EEEE, yyyy", this.task.getLeaveFrom()));
            txtToMonth.setText(GeneralFunctions.getDateString("yyyy-MM-dd", "MMM dd", this.task.getLeaveTo()));
            txtToDay.setText(GeneralFunctions.getDateString("yyyy-MM-dd", "EEEE, yyyy", this.task.getLeaveTo()));
            txtAppliedDate.setText("Requested on " + GeneralFunctions.getDateString("yyyy-MM-dd", "dd MMM, yyyy", this.task.getApplicationDate()));

            // The attachment counts as absent when it is empty or is the literal text "null" in
            // any letter case. Only in the other case is fullDocumentPath built.
            if (this.task.getAttachment().isEmpty() || this.task.getAttachment().equalsIgnoreCase("null")) {
                downloadButton.setVisibility(View.GONE);
            } else {
                downloadButton.setVisibility(View.VISIBLE);
                this.fullDocumentPath = this.documentPath + this.task.getAttachment();
            }
            // The listener reads fullDocumentPath at the moment of the click, through the static
            // accessor, rather than capturing a value here.
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    haveStoragePermission(getFullDocumentPath(MyLeaveApprovalFragment.this));
                }
            });

            // Capture the UI elements event
            View btnOK = view.findViewById(R.id.btnApprove);
            // Approve and reject both go to this fragment's onClick, which tells them apart by
            // view id.
            btnOK.setOnClickListener(this);
            View btnCancel = view.findViewById(R.id.btnReject);
            btnCancel.setOnClickListener(this);

        } catch (Exception ex) {
        }

        // Forces the returned root view to fill its parent in both dimensions.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        return view;
    }

    /**
     * If write-external-storage permission is granted, this enqueues a download of the given URL
     * into the public Downloads directory. The download is listed in the downloads UI and posts a
     * notification when complete. Otherwise it requests the write and read permissions under code
     * 400, and onRequestPermissionsResult carries the download on.
     */
    public void haveStoragePermission(String fullDocumentPath) {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            DownloadManager downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
            // The last path segment becomes the saved file name, so "docs/x.pdf" is stored as
            // "x.pdf".
            Uri uri_info = Uri.parse(fullDocumentPath);
            DownloadManager.Request request = new DownloadManager.Request(uri_info);
            request.setVisibleInDownloadsUi(true);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, uri_info.getLastPathSegment());

            downloadManager.enqueue(request);
        }
        else {
            // Request code 400 must match the check in onRequestPermissionsResult, or the download
            // never starts after the user grants permission.
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE}, 400);
        }
    }

    /**
     * Handles only request code 400 and looks at the first grant result, which belongs to the
     * write permission because that permission is listed first in the request. On denial it shows
     * a toast. On grant it repeats the enqueue using the fullDocumentPath field.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if(requestCode == 400) {
            boolean isPermitted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (!isPermitted) {
                Toast.makeText(getActivity(), "Cannot use this feature without requested permission", Toast.LENGTH_SHORT).show();
            } else {
                DownloadManager downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
                Uri uri_info = Uri.parse(fullDocumentPath);
                DownloadManager.Request request = new DownloadManager.Request(uri_info);
                request.setVisibleInDownloadsUi(true);
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, uri_info.getLastPathSegment());

                downloadManager.enqueue(request);
            }
        }
    }

    public static String getFullDocumentPath(MyLeaveApprovalFragment mylist) {
        return mylist.fullDocumentPath;
    }

    /**
     * Both buttons build a yes/no confirmation, using MyDialogTheme on API 21 and above and the
     * default theme below that. Yes passes the clicked button view on, so the progress loader can
     * be attached to it. No just closes the dialog.
     */
    @Override
    public void onClick(final View view) {

        switch (view.getId()) {

            case R.id.btnApprove:
                // For Api 21 and above use the dialog theme
                AlertDialog.Builder builderApprove = (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) ?
                        new AlertDialog.Builder(getActivity()) :
                        new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);

                builderApprove.setIcon(R.drawable.ic_checkbox_checked)
                        .setTitle("Confirmation")
                        .setMessage("Are you sure you want to approve the leave?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // "A" is sent unchanged as the approval_status parameter.
                                submitApproval(MyLeaveApprovalFragment.this, "A", view);
                            }
                        }).setNegativeButton("No", null)
                        .show();
                break;

            case R.id.btnReject:
                // For Api 21 and above use the dialog theme
                AlertDialog.Builder builderReject = (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) ?
                        new AlertDialog.Builder(getActivity()) :
                        new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);

                builderReject.setIcon(R.drawable.ic_checkbox_checked)
                        .setTitle("Confirmation")
                        .setMessage("Are you sure you want to reject the leave?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // "R" is sent unchanged as the approval_status parameter.
                                submitApproval(MyLeaveApprovalFragment.this, "R", view);
                            }
                        }).setNegativeButton("No", null)
                        .show();
                break;
            default:
                break;
        }
    }

    /**
     * A static entry point, so the anonymous dialog listener can call the private updateTask on an
     * explicit fragment instance.
     */
    public static void submitApproval(MyLeaveApprovalFragment mylist, String approval_status, View view) {
        mylist.updateTask(approval_status, view);
    }

    /**
     * The progress dialog is created before the request, so the callbacks can reach it through
     * getProgressDialog to hide it. The request is queued first and the loader is shown after
     * that. If anything in the try block throws, the method ends silently.
     */
    private void updateTask(final String approvalStatus, final View view) {

        // For Api 21 and above use the dialog theme
        this.progressDialog = (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) ?
                new ProgressDialog(getActivity()) :
                new ProgressDialog(getActivity(), R.style.MyDialogTheme);

        try {
            final EditText txtRemarks = (EditText) getView().findViewById(R.id.txtRemarks);
            // The remarks are read once, when the user confirms. Edits made after that are not
            // sent.
            final String approverRemarks = txtRemarks.getText().toString();

            StringRequest stringRequest = new StringRequest(Request.Method.POST, WEB_SERVICE_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // isAuthenticated maps the reply to a status word, which is matched in
                            // lower case. Every branch below hides the loader.
                            String exception = GeneralFunctions.isAuthenticated(response);
                            Bundle args = new Bundle();
                            switch (exception.toLowerCase()) {
                                case "success":
                                    GeneralFunctions.hideLoader(getProgressDialog(MyLeaveApprovalFragment.this));
                                    // On "success" the body is parsed as JSON. A "message" other
                                    // than "success" (in any case) shows the retry snackbar. A
                                    // missing or non-string message throws and falls into the
                                    // catch.
                                    JSONObject jsonObject = new JSONObject(response);
                                    String message = (String) jsonObject.get("message");
                                    if (message.equalsIgnoreCase("success")) {
                                        GeneralFunctions.showSnackbar("Record saved successfully.", getView());
                                    } else {
                                        GeneralFunctions.showSnackbar("Problem while saving the record. Try again", getView());
                                    }
                                    break;

                                case "failed":
                                    GeneralFunctions.hideLoader(getProgressDialog(MyLeaveApprovalFragment.this));
                                    break;

                                // "unauthorized" hands INVALID_USER to showException. "failed" and
                                // any other status only hide the loader.
                                case "unauthorized":
                                    GeneralFunctions.hideLoader(getProgressDialog(MyLeaveApprovalFragment.this));
                                    GeneralFunctions.showException(getView(), "INVALID_USER", getActivity());
                                    break;

                                default:
                                    GeneralFunctions.hideLoader(getProgressDialog(MyLeaveApprovalFragment.this));
                                    break;
                            }
                        } catch (Exception ex) {
                            GeneralFunctions.hideLoader(getProgressDialog(MyLeaveApprovalFragment.this));
                        }

                        // Runs after every server reply while the screen is still attached,
                        // including when parsing above threw, so the approver returns to the
                        // previous screen.
                        if (getActivity() == null) {
                            return;
                        }
                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                        FragmentTransaction ft = fragmentManager.beginTransaction();
                        ft.remove(MyLeaveApprovalFragment.this);
                        ft.commit();
                        fragmentManager.popBackStack();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // This path does not close the screen. It hides the loader and decodes the
                        // error body as UTF-8. When no network response exists, for example on a
                        // timeout, reading its data throws, and the catch shows the retry
                        // snackbar.
                        try {
                            GeneralFunctions.hideLoader(getProgressDialog(MyLeaveApprovalFragment.this));
                            String msg = new String(error.networkResponse.data, "utf-8");

                            // Two checks run on the same body and both can fire. A "failed"
                            // authentication status shows INVALID_USER, and a status found in
                            // Config.EXCEPTTIONS is shown in upper case.
                            if (GeneralFunctions.isAuthenticated(msg).equalsIgnoreCase("failed"))
                                GeneralFunctions.showException(getView(), "INVALID_USER", getActivity());

                            String status = GeneralFunctions.getResponseStatus(msg);
                            if (Config.EXCEPTTIONS.contains(status))
                                GeneralFunctions.showException(getView(), status.toUpperCase(), getActivity());

                        } catch (Exception e) {
                            // Problem in connectivity OR Unknown error
                            GeneralFunctions.showSnackbar("Problem while saving the record. Try again", getView());
                        }
                    }
                }) {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> parms = new HashMap<>();
                    MySession session = new MySession(getActivity().getApplicationContext());
                    parms.put("userid", session.getUniqueId());
                    // paramN is the SHA-2 hash of the AES-decrypted unique id. The unique id
                    // itself is sent as the session stores it.
                    String paramN = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(session.getUniqueId()));
                    parms.put("username", session.getUserName());
                    parms.put("passwd", session.getPassword());
                    // Only the expiry date is decrypted before sending. The user name and password
                    // go out as the session returns them.
                    parms.put("expirydate", GeneralFunctions.aes_decrypt(session.getPasswordExpiryDate()));

                    parms.put("leave_register_id", getTask(MyLeaveApprovalFragment.this).getRegisterId());
                    parms.put("approval_status", approvalStatus);
                    parms.put("approver_reason", approverRemarks);
                    parms.put("paramN", paramN);
                    parms.put("version", Config.MVERSION);

                    return parms;
                }
            };

            // 30-second timeout with zero retries, so a slow POST is never sent a second time and
            // the same decision is not submitted twice.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    0, // 0 means no retry
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            ));

            // The request goes on the shared VolleySingleton queue, and the loader is then
            // anchored to the button view that started the confirmation.
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(stringRequest);
            GeneralFunctions.showLoader(view, this.progressDialog, getActivity());
        } catch (Exception e) {
        }
    }

    /**
     * Static accessors let the anonymous callbacks read fields through an explicit fragment
     * instance.
     */
    public static ProgressDialog getProgressDialog(MyLeaveApprovalFragment mylist) {
        return mylist.progressDialog;
    }

    public static LeaveTask getTask(MyLeaveApprovalFragment mylist) {
        return mylist.task;
    }
}
