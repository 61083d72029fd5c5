/*
 * Wraps the app's authenticated POST. post reads the session and device values and sends them with
 * the caller's fields to Config.BASE_URL plus the path through the shared Volley queue. It then
 * routes the answer by its authentication result and status, and only a success whose status is
 * neither NORECORDS nor listed in Config.EXCEPTTIONS reaches the caller's listener. downloadPdf
 * and addQuery call post with their own fields and listener: the first decodes a PDF and the
 * second saves a query and moves to the query list.
 */
package com.ixrano.mStoHRM.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixrano.mStoHRM.R;
import com.ixrano.mStoHRM.activity.VolleySingleton;
import com.ixrano.mStoHRM.config.Config;
import com.ixrano.mStoHRM.fragments.general.MyQueryDashboardFragment;
import com.ixrano.mStoHRM.objects.MySession;
import com.ixrano.mStoHRM.objects.Mypay;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Posts a path with the session fields and the screen's own fields, shows the loader, and hands on
 * a "success" body whose status is no exception. A NORECORDS answer says "No records found!" in a
 * snackbar; a "failed" answer shows its records in an alert; other answers show their exception
 * view in the screen's root view, as the profile and CTC screens do.
 */
public class SessionRequest {

    /**
     * Everything sent is read when post is called, not when Volley builds the body, so a session
     * change in between does not alter this request.
     */
    public static void post(final Activity activity, final View view, String path, final Map<String, String> fields,
                            final Response.Listener<String> onResult) {
        final ProgressDialog progressDialog = new ProgressDialog(activity, R.style.MyDialogTheme);
        MySession mySession = new MySession(activity.getApplicationContext());

        final String userName = mySession.getUserName();
        final String uniqueId = mySession.getUniqueId();
        final String password = mySession.getPassword();
        // The stored expiry date is sent decrypted, and the token is a SHA-2 hash of the decrypted
        // unique id, while userid itself is sent as stored.
        final String expiryDate = GeneralFunctions.aes_decrypt(mySession.getPasswordExpiryDate());
        final String ipAddress = GeneralFunctions.getDeviceIpAddress(activity);
        final String deviceId = GeneralFunctions.getDeviceId(activity);
        final String token = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(mySession.getUniqueId()));

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Config.BASE_URL + path,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Hidden first so the loader goes away on every outcome, including an
                            // authentication value the switch does not list and any exception
                            // below.
                            GeneralFunctions.hideLoader(progressDialog);
                            // Lower-cased, so "SUCCESS" and "Success" also match; any other value
                            // only hides the loader.
                            switch (GeneralFunctions.isAuthenticated(response).toLowerCase()) {
                                case "success":
                                    String responseStatus = GeneralFunctions.getResponseStatus(response);
                                    // Compared case-sensitively, unlike the authentication result;
                                    // the exception lookup also uses the raw status, and only the
                                    // key passed to showException is upper-cased.
                                    if (responseStatus.equals("NORECORDS")) {
                                        GeneralFunctions.showSnackbar("No records found!", view);
                                    } else if (Config.EXCEPTTIONS.contains(responseStatus)) {
                                        GeneralFunctions.showException(view, responseStatus.toUpperCase(), activity);
                                    } else {
                                        // A throw from the caller's listener lands in the catch
                                        // below and shows the generic snackbar.
                                        onResult.onResponse(response);
                                    }
                                    break;
                                case "failed":
                                    String records = GeneralFunctions.getResponseStatus(response);
                                    // An empty status falls back to a fixed credentials message.
                                    GeneralFunctions.showAlert(activity, records.isEmpty() ? "Invalid credentials, please try again." : records);
                                    break;
                                case "unauthorized":
                                    GeneralFunctions.showException(view, "INVALID_USER", activity);
                                    break;
                            }
                        } catch (Exception e) {
                            GeneralFunctions.showSnackbar("Something went wrong, please try again.", view);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    GeneralFunctions.hideLoader(progressDialog);
                    // No network response means nothing came back from the server, as with a
                    // timeout or no connection.
                    if (error.networkResponse == null) {
                        GeneralFunctions.showSnackbar("Unable to reach the server, please try again.", view);
                        return;
                    }
                    String errorResponse = new String(error.networkResponse.data, "utf-8");
                    // There is no return here, so a status listed in EXCEPTTIONS can still show
                    // its view right after INVALID_USER.
                    if (GeneralFunctions.isAuthenticated(errorResponse).equalsIgnoreCase("failed")) {
                        GeneralFunctions.showException(view, "INVALID_USER", activity);
                    }
                    String serverInformation = GeneralFunctions.getResponseStatus(errorResponse);
                    if (Config.EXCEPTTIONS.contains(serverInformation)) {
                        GeneralFunctions.showException(view, serverInformation.toUpperCase(), activity);
                    }
                } catch (Exception e) {

                }
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("userid", uniqueId);
                params.put("username", userName);
                params.put("passwd", password);
                params.put("expirydate", expiryDate);
                params.put("param1", ipAddress);
                params.put("param2", deviceId);
                params.put("param3", Config.MVERSION);
                params.put("paramN", token);
                params.put("version", Config.MVERSION);
                // Added last, so a screen field with the same key as a session field, such as
                // version, replaces it.
                params.putAll(fields);
                return params;
            }
        };

        // 30 second timeout, no retries
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // When post runs on the main thread, Volley's delivery to that thread means the loader
        // shown on the next line is up before either callback can hide it.
        VolleySingleton.getInstance(activity.getBaseContext()).addToRequestQueue(stringRequest);
        GeneralFunctions.showLoader(view, progressDialog, activity);
    }

    /**
     * Posts path, saves the Base64 PDF of its answer under fileName and opens it in a PDF reader.
     */
    public static void downloadPdf(final Activity activity, final View view, String path, Map<String, String> fields,
                                   final String fileName) {
        post(activity, view, path, fields, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Mypay.pdfFromJson extracts the Base64 text; null or NORECORDS stops here with
                // the same message post uses.
                String content = Mypay.pdfFromJson(response);
                if (content == null || content.equals("NORECORDS")) {
                    GeneralFunctions.showSnackbar("No records found!", view);
                    return;
                }
                // Invalid Base64 makes decode throw IllegalArgumentException, which the response
                // catch in post turns into the generic snackbar.
                byte[] pdf = android.util.Base64.decode(content, android.util.Base64.DEFAULT);
                File pdfFile = GeneralFunctions.savePdfFileNew(new ByteArrayInputStream(pdf), fileName, activity, activity, view);
                // The reader opens only when saving returned a file that exists on disk.
                if (pdfFile != null && pdfFile.exists())
                    GeneralFunctions.openPdfFileNew(fileName, activity, activity, view, pdfFile);
            }
        });
    }

    /**
     * Posts a tax form's subject and remarks (the form's txtSubject and txtRemarks) as a query of
     * queryType; once saved, the form leaves the back stack and My Query opens with all queries.
     */
    public static void addQuery(final FragmentActivity activity, final View form, String queryType) {
        // Subject and message are read from the form now, so edits made while the request runs are
        // not sent.
        Map<String, String> fields = new HashMap<>();
        fields.put("query_type_id", queryType);
        fields.put("subject", ((EditText) form.findViewById(R.id.txtSubject)).getText().toString());
        fields.put("message", ((EditText) form.findViewById(R.id.txtRemarks)).getText().toString());
        post(activity, form, Config.QUERY_ADD_METHOD, fields, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The form is popped first, so it is off the back stack before the query list
                // opens.
                activity.getSupportFragmentManager().popBackStack();
                MyQueryDashboardFragment.showQueries(activity, "");
                GeneralFunctions.showSnackbar("Record saved successfully.", form);
            }
        });
    }
}
