/*
 * Shows the signed-in employee's timesheet entries in a list and lets them download a report file
 * from a link the server returns. When the view is built and the network is up, two independent
 * POST requests go out with the same session credentials. The first stores a download link in
 * fullDocumentPath, which the export tap later hands to DownloadManager. The second fills the
 * RecyclerView and wires each row's edit and detail callbacks to fragment swaps. The views must be
 * looked up before either request is queued, because both response listeners write to them. The
 * nested touch listener turns single taps on rows into item-click callbacks.
 */
package com.ixrano.mStoHRM.fragments.leave;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixrano.mStoHRM.R;
import com.ixrano.mStoHRM.activity.VolleySingleton;
import com.ixrano.mStoHRM.adapter.CustomTimesheetLogAdapter;
import com.ixrano.mStoHRM.adapter.DividerItemDecoration;
import com.ixrano.mStoHRM.config.Config;
import com.ixrano.mStoHRM.objects.MySession;
import com.ixrano.mStoHRM.objects.Timesheet;
import com.ixrano.mStoHRM.utils.GeneralFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyTimesheetDashboard extends Fragment {
    /**
     * Set in onAttach only when the context is an Activity, and left null otherwise; onCreateView
     * passes it to the network check.
     */
    public Activity activity;
    /**
     * Replaced wholesale by each successful list response rather than appended to, and the new
     * list is handed to a fresh adapter.
     */
    public ArrayList<Timesheet> timesheetArrayList = new ArrayList<>();
    /**
     * Created anew on every prepareTimeSheetList call and hidden in each branch of that request's
     * listeners, so one dialog belongs to one request.
     */
    public ProgressDialog progressDialog = null;
    public View rootView = null;
    public RecyclerView rvTimeSheet;
    public TextView txtNoTimeSheet,txtExport;
    public CustomTimesheetLogAdapter mAdapter;
    /**
     * Stays empty until the export request succeeds. The export tap ignores an empty path, so a
     * tap before that response arrives, or after a failed one, does nothing.
     */
    public String fullDocumentPath = "";

    public MyTimesheetDashboard() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_timesheet_dashboard, container,
                false);
        getActivity().setTitle("My TimeSheet");
        try {
            rvTimeSheet = (RecyclerView) rootView.findViewById(R.id.rvTimeSheet);
            txtNoTimeSheet = (TextView) rootView.findViewById(R.id.txtNoTimeSheet);
            txtExport = (TextView) rootView.findViewById(R.id.txtExport);

            // When offline, neither request is sent, so the list and the export link both keep
            // their empty state for this view.
            if (!GeneralFunctions.isNetworkAvailable(activity)) {
                GeneralFunctions.showException(rootView, "NO_INTERNET", getActivity());
            } else {
                // Both requests are queued back to back without waiting on each other, so the
                // export link may arrive before or after the list.
                getExportedLink(rootView);
                prepareTimeSheetList(rootView);
            }

            // The download starts only from this tap, and only once getExportedLink has stored a
            // non-empty link.
            txtExport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!fullDocumentPath.isEmpty()){
                        haveStoragePermission(fullDocumentPath);
                    }
                }
            });

        } catch (Exception e) {
        }

        // This button opens TimeSheetAddFragment with no arguments, while the row edit callback
        // passes TimeSheetId and BackDate. The back stack entry lets Back return here, and that
        // rebuilds this view, so onCreateView runs again and fetches both again.
        View signOutButton = rootView.findViewById(R.id.btnAddTimeSheet);
        signOutButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Fragment fragment = new TimeSheetAddFragment();
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.container, fragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });

        // Forces the inflated root to fill its parent in both directions, overriding the layout
        // params it was inflated with.
        rootView.setLayoutParams(new ViewGroup.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        return rootView;
    }

    /**
     * Asks the server for the report link and stores result.link in fullDocumentPath. No loader is
     * shown for this call, and a "failed" status leaves the path unchanged.
     */
    private void getExportedLink(final View view) {
        try {
            String TIME_SHEET_EXPORT_URL = Config.BASE_URL + "timeSheet/download_timesheet_excel_report";

            // Session values are read once and captured as finals, so the request body built later
            // uses the credentials as they were at this call.
            MySession session = new MySession(getActivity().getApplicationContext());
            final String USER_ID = session.getUserName();
            final String EMPLOYEE_ID = session.getUniqueId();
            final String PASSWORD = session.getPassword();
            // The expiry date is decrypted before it is sent. userid carries the stored unique id
            // as is, while paramN carries the getSha2Hash of its decrypted form.
            final String EXPIRY_DATE = GeneralFunctions.aes_decrypt(session.getPasswordExpiryDate());
            String paramN = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(session.getUniqueId()));


            StringRequest stringRequest = new StringRequest(Request.Method.POST, TIME_SHEET_EXPORT_URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String strResponse) {
                            try {
                                String authStatus = GeneralFunctions.isAuthenticated(strResponse);
                                JSONObject json_response = new JSONObject(strResponse);

                                // Lowercasing makes the status match case-insensitively. Any
                                // status other than these three falls through with no effect.
                                switch (authStatus.toLowerCase()) {
                                    case "success":
                                        // Expects a body shaped like {"result":{"link":"..."}}. A
                                        // missing key throws, the catch swallows it, and
                                        // fullDocumentPath keeps its previous value.
                                        JSONObject jsonObject = json_response.getJSONObject("result");
                                        fullDocumentPath = jsonObject.getString("link");
                                        break;
                                    case "failed":
                                        break;
                                    case "unauthorized":
                                        GeneralFunctions.showException(view, "INVALID_USER", getActivity());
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
                                // The error body is decoded as UTF-8 so the same status helpers
                                // used on success can read it.
                                String responseBody = new String(error.networkResponse.data, "utf-8");
                                String authStatus = GeneralFunctions.isAuthenticated(responseBody);
                                // A "failed" status shows INVALID_USER, and the body is then still
                                // checked against Config.EXCEPTTIONS, so two messages can appear
                                // for one error.
                                if (authStatus.equalsIgnoreCase("failed"))
                                    GeneralFunctions.showException(view, "INVALID_USER", getActivity());

                                String exception = GeneralFunctions.getResponseStatus(responseBody);
                                if (Config.EXCEPTTIONS.contains(exception)) {
                                    GeneralFunctions.showException(view, exception.toUpperCase(), getActivity());
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
            ) {
                @Override
                public Map<String, String> getParams() {

                    // Same fields as the list request. param3 and version both carry
                    // Config.MVERSION.
                    Map<String, String> params = new HashMap<>();
                    params.put("userid", EMPLOYEE_ID);
                    params.put("username", USER_ID);
                    params.put("passwd", PASSWORD);
                    params.put("expirydate", EXPIRY_DATE);
                    params.put("platform", "ANDROID");
                    params.put("param3", Config.MVERSION);
                    params.put("paramN", paramN);
                    params.put("version", Config.MVERSION);
                    return params;
                }
            };

            // With a 30000 ms timeout and 0 retries, a stalled POST is never resent and reaches
            // the error listener once, after about 30 seconds.
            int socketTimeout = 30000;// 30 seconds
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            stringRequest.setRetryPolicy(policy);

            // Queued on the shared Volley queue, so the response arrives asynchronously on the
            // main thread.
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(stringRequest);
        } catch (Exception ex) {
            Log.e("Exception", ex.getMessage());
        }
    }

    /**
     * Downloads the file at url when storage write permission is held. Otherwise it asks for the
     * write and read permissions with request code 400 and does not download on this call.
     */
    public void haveStoragePermission(String url) {
        // The download branch runs only when WRITE_EXTERNAL_STORAGE is already granted; any other
        // state goes to the permission request.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            DownloadManager manager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
            Uri uri = Uri.parse(url);
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setVisibleInDownloadsUi(true);
            // The system notification stays visible after the download completes, so the user can
            // open the file from it.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // The saved file is named after the URL's last path segment. For example, a path
            // ending in /files/report.xlsx saves report.xlsx into the public Downloads folder.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, uri.getLastPathSegment());
            manager.enqueue(request);
        } else {
            // Calling the fragment's requestPermissions, rather than the activity's, routes the
            // result back to this fragment under code 400.
            requestPermissions(
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                    400);
        }
    }

    /**
     * Fetches the employee's timesheet entries and binds them to the RecyclerView. The loader is
     * shown just after queuing and hidden in the response or error listener.
     */
    private void prepareTimeSheetList(final View view) {
        try {
            //Show Progress Dialog
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // On API 21 and above the dialog uses MyDialogTheme; older devices get the default
                // dialog style.
                progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
            } else {
                progressDialog = new ProgressDialog(getActivity());
            }

            String TIME_SHEET_LIST_URL = Config.BASE_URL + "timeSheet/employee_timesheet_list";

            MySession session = new MySession(getActivity().getApplicationContext());
            final String USER_ID = session.getUserName();
            final String EMPLOYEE_ID = session.getUniqueId();
            final String PASSWORD = session.getPassword();
            final String EXPIRY_DATE = GeneralFunctions.aes_decrypt(session.getPasswordExpiryDate());
            String paramN = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(session.getUniqueId()));


            StringRequest stringRequest = new StringRequest(Request.Method.POST, TIME_SHEET_LIST_URL,
                    new Response.Listener<String>() {
                        @SuppressLint("RestrictedApi")
                        @Override
                        public void onResponse(String strResponse) {
                            try {
                                String authStatus = GeneralFunctions.isAuthenticated(strResponse);
                                JSONObject json_response = new JSONObject(strResponse);

                                switch (authStatus.toLowerCase()) {
                                    case "success":
                                        // The loader is hidden before parsing, so a parse error
                                        // caught below cannot leave it on screen.
                                        GeneralFunctions.hideLoader(progressDialog);

                                        // A "success" response can still carry an error status in
                                        // its body. If that status is listed in
                                        // Config.EXCEPTTIONS, its message is shown and the list is
                                        // left untouched.
                                        String exception = GeneralFunctions.getResponseStatus(strResponse);
                                        if (Config.EXCEPTTIONS.contains(exception)) {
                                            GeneralFunctions.showException(view, exception.toUpperCase(), getActivity());
                                        } else {
                                            final JSONArray jsonArray = json_response.getJSONArray("result");
                                            // Expects "result" to be a JSON array of entries, and
                                            // Timesheet.fromJson turns it into the list.
                                            timesheetArrayList = Timesheet.fromJson(jsonArray);

                                            // An empty result hides both the list and the export
                                            // button and shows the no-timesheet text. The adapter
                                            // is still built with the empty list.
                                            if (timesheetArrayList.size() > 0) {
                                                rvTimeSheet.setVisibility(View.VISIBLE);
                                                txtExport.setVisibility(View.VISIBLE);
                                                txtNoTimeSheet.setVisibility(View.GONE);
                                            } else {
                                                txtExport.setVisibility(View.GONE);
                                                rvTimeSheet.setVisibility(View.GONE);
                                                txtNoTimeSheet.setVisibility(View.VISIBLE);
                                            }

                                            // Edit opens TimeSheetAddFragment with TimeSheetId and
                                            // BackDate. View opens
                                            // DisplayTimesheetEntryDetailsFragment with only
                                            // TimeSheetId. Both replace the container and add a
                                            // back stack entry.
                                            mAdapter = new CustomTimesheetLogAdapter(getActivity(),
                                                    timesheetArrayList,
                                                    new CustomTimesheetLogAdapter.DeleteTimeSheetRecordInterface() {
                                                        @Override
                                                        public void editTimeSheetDetails(String timeSheetId, String backDate) {
                                                            Bundle bundleObj = new Bundle();
                                                            Fragment fragment = new TimeSheetAddFragment();
                                                            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                                                            bundleObj.putString("TimeSheetId", timeSheetId);
                                                            bundleObj.putString("BackDate", backDate);
                                                            fragment.setArguments(bundleObj);
                                                            fragmentTransaction.replace(R.id.container, fragment);
                                                            fragmentTransaction.addToBackStack(null);
                                                            fragmentTransaction.commit();
                                                        }

                                                        @Override
                                                        public void showTimeSheetEntryDetails(String timeSheetId) {
                                                            Bundle bundleObj = new Bundle();
                                                            bundleObj.putString("TimeSheetId", timeSheetId);
                                                            Fragment fragment = new DisplayTimesheetEntryDetailsFragment();
                                                            fragment.setArguments(bundleObj);
                                                            getFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
                                                        }
                                                    });

                                            // The RecyclerView is set up only after data arrives,
                                            // so before the first success it has no layout manager
                                            // or adapter.
                                            rvTimeSheet.setHasFixedSize(true);
                                            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(rvTimeSheet.getContext());
                                            rvTimeSheet.setLayoutManager(mLayoutManager);
                                            rvTimeSheet.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
                                            rvTimeSheet.setItemAnimator(new DefaultItemAnimator());
                                            rvTimeSheet.setAdapter(mAdapter);
                                        }
                                        break;
                                    // On "failed", the loader is hidden and the views keep
                                    // whatever visibility the layout gave them.
                                    case "failed":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        break;
                                    case "unauthorized":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        GeneralFunctions.showException(view, "INVALID_USER", getActivity());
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
                                // The loader is hidden first. An error without a response, such as
                                // a timeout, shows the no-connection screen.
                                GeneralFunctions.hideLoader(progressDialog);
                                if (error.networkResponse == null) {
                                    GeneralFunctions.showException(view, "NO_INTERNET", getActivity());
                                    return;
                                }
                                String responseBody = new String(error.networkResponse.data, "utf-8");
                                String authStatus = GeneralFunctions.isAuthenticated(responseBody);
                                // Same handling as the export request's error path, run after the
                                // null-response guard above.
                                if (authStatus.equalsIgnoreCase("failed"))
                                    GeneralFunctions.showException(view, "INVALID_USER", getActivity());

                                String exception = GeneralFunctions.getResponseStatus(responseBody);
                                if (Config.EXCEPTTIONS.contains(exception)) {
                                    GeneralFunctions.showException(view, exception.toUpperCase(), getActivity());
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
            ) {
                @Override
                public Map<String, String> getParams() {

                    Map<String, String> params = new HashMap<>();
                    params.put("userid", EMPLOYEE_ID);
                    params.put("username", USER_ID);
                    params.put("passwd", PASSWORD);
                    params.put("expirydate", EXPIRY_DATE);
                    params.put("platform", "ANDROID");
                    params.put("param3", Config.MVERSION);
                    params.put("paramN", paramN);
                    params.put("version", Config.MVERSION);
                    return params;
                }
            };

            int socketTimeout = 30000;// 30 seconds
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            stringRequest.setRetryPolicy(policy);

            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(stringRequest);
            // The loader is shown after the request is queued. Volley posts responses to the main
            // thread, so no listener can run before this call finishes, and the hide cannot come
            // before the show.
            GeneralFunctions.showLoader(view, progressDialog, getActivity());
        } catch (Exception ex) {
            Log.e("Exception", ex.getMessage());
        }
    }

    /**
     * Reports single taps on RecyclerView rows as onItemClick with the row view and its adapter
     * position. It never consumes touches, so rows and scrolling still get every event.
     */
    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
        public OnItemClickListener mListener;

        public interface OnItemClickListener {
            public void onItemClick(View view, int position);
        }

        public GestureDetector gestureDetector;

        public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
            mListener = listener;
            // The detector returns true only from onSingleTapUp, so onTouchEvent is true just for
            // the up event that completes a tap. Down, move and fling events return false.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
            View childView = view.findChildViewUnder(e.getX(), e.getY());
            if (childView != null && mListener != null && gestureDetector.onTouchEvent(e)) {
                // getChildAdapterPosition can return RecyclerView.NO_POSITION (-1) for a row that
                // is being removed or laid out, and that value is passed to the listener
                // unchanged.
                mListener.onItemClick(childView, view.getChildAdapterPosition(childView));
            }
            // Returning false never claims the gesture, so the RecyclerView keeps scrolling and
            // child clicks keep working.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean b) {

        }
    }
}
