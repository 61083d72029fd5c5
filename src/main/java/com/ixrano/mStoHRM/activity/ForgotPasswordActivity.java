/*
 * Forgot-password screen that takes the client code from the launching intent and the username
 * from the user, then POSTs both to a check endpoint. On success the server reply supplies an OTP
 * value, a mobile number and an email. A dialog shows the mobile number and email, and its OK
 * button passes the client code, username and OTP value to ResetPasswordActivity. Volley callbacks
 * hide the progress dialog and report server statuses through GeneralFunctions helpers.
 */
package com.ixrano.mStoHRM.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixrano.mStoHRM.R;
import com.ixrano.mStoHRM.config.Config;
import com.ixrano.mStoHRM.utils.GeneralFunctions;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ForgotPasswordActivity extends AppCompatActivity {

    public EditText etUniqueId, etUsername;
    public Button btnNext, btnCancel;
    public String clientCode = "";
    public ProgressDialog progressDialog = null;
    public View rootView = null;
    /**
     * Static endpoint, fixed once from Config.BASE_URL when the class loads.
     */
    public static String WEB_SERVICE_URL = Config.BASE_URL + "AscentAPI/check_userid_forgot_password";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE blocks screenshots of this screen and hides its content in the recent-apps
        // view.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_forgot_password);

        etUniqueId = (EditText) findViewById(R.id.etUniqueId);
        etUsername = (EditText) findViewById(R.id.etUsername);
        btnNext = (Button) findViewById(R.id.btnNext);
        btnCancel = (Button) findViewById(R.id.btnCancel);

        // The client code field is display-only. Its value comes from the "ClientCode" extra and
        // is the value sent as "userid".
        etUniqueId.setEnabled(false);
        etUniqueId.setFocusable(false);

        clientCode = getIntent().getStringExtra("ClientCode");
        etUniqueId.setText(clientCode);

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is sent only when the username passes validation and a network is
                // available.
                if (validateFields()) {
                    if (GeneralFunctions.isNetworkAvailable(ForgotPasswordActivity.this)) {
                        forgotPassword(clientCode, etUsername.getText().toString().trim());
                    } else {
                        Toast.makeText(ForgotPasswordActivity.this, getResources().getString(R.string.noInternet), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Sends userId as the "userid" form parameter and userName as "username". The progress dialog
     * uses the custom theme on Lollipop and above.
     */
    private void forgotPassword(final String userId, final String userName) {

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                progressDialog = new ProgressDialog(ForgotPasswordActivity.this, R.style.MyDialogTheme);
            } else {
                progressDialog = new ProgressDialog(ForgotPasswordActivity.this);
            }

            StringRequest requestObject = new StringRequest(Request.Method.POST, WEB_SERVICE_URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // The lowercased result from isAuthenticated chooses the branch. Any value
                        // other than the three listed cases matches no branch and does nothing.
                        String result = GeneralFunctions.isAuthenticated(response).toLowerCase();
                        String errorCode = "";
                        switch (result) {
                            case "success":
                                GeneralFunctions.hideLoader(progressDialog);
                                errorCode = GeneralFunctions.getResponseStatus(response);
                                // Even on success, a status found in Config.EXCEPTTIONS is shown
                                // as an exception and no OTP dialog appears.
                                if (Config.EXCEPTTIONS.contains(errorCode)) {
                                    GeneralFunctions.showException(rootView, errorCode.toUpperCase(), ForgotPasswordActivity.this);
                                } else {
                                    // Expects a "result" object holding "otp_value", "mobile" and
                                    // "email". If any key is missing, a JSONException is thrown,
                                    // caught and logged below, and no dialog is shown.
                                    JSONObject jObj = new JSONObject(response);
                                    JSONObject innerObj = jObj.getJSONObject("result");
                                    String otpValue = innerObj.getString("otp_value");
                                    String mobileNo = innerObj.getString("mobile");
                                    String email = innerObj.getString("email");
                                    otpDialog(mobileNo, email, otpValue);
                                }
                                break;
                            case "failed":
                                GeneralFunctions.hideLoader(progressDialog);
                                break;
                            case "unauthorized":
                                GeneralFunctions.hideLoader(progressDialog);
                                GeneralFunctions.showSnackbar("Invalid credentials, please try again.", rootView);
                                break;
                        }
                    } catch (Exception e) {
                        Log.e("Exception", e.getMessage());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    String responseBody;
                    try {
                        // Hide the loader first, so it also goes away when there is no network response
                        GeneralFunctions.hideLoader(progressDialog);
                        // A null networkResponse, for example on a timeout or with no connection,
                        // gives the no-internet toast and ends the handler.
                        if (error.networkResponse == null) {
                            Toast.makeText(ForgotPasswordActivity.this, getResources().getString(R.string.noInternet), Toast.LENGTH_LONG).show();
                            return;
                        }
                        // The error body is decoded as UTF-8. A "failed" result and a listed
                        // exception status each raise their own alert, so one response can show
                        // both.
                        responseBody = new String(error.networkResponse.data, "utf-8");
                        String status;
                        String result = "";
                        result = GeneralFunctions.isAuthenticated(responseBody);
                        if (result.equalsIgnoreCase("failed")) {
                            GeneralFunctions.showAlert(ForgotPasswordActivity.this, "INVALID_USER");
                        }
                        status = GeneralFunctions.getResponseStatus(responseBody);
                        if (Config.EXCEPTTIONS.contains(status)) {
                            GeneralFunctions.showAlert(ForgotPasswordActivity.this, status.toUpperCase());
                        }
                    } catch (Exception e) {

                    }
                }
            }) {
                @Override
                public Map<String, String> getParams() {

                    Map<String, String> loginCredentials = new HashMap<String, String>();
                    loginCredentials.put("userid", userId);
                    loginCredentials.put("username", userName);
                    return loginCredentials;
                }
            };

            // 30000 ms timeout with 0 retries, so the POST is sent only once.
            requestObject.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // The loader is shown after the request is queued on the shared VolleySingleton queue.
            VolleySingleton.getInstance(getBaseContext()).addToRequestQueue(requestObject);
            GeneralFunctions.showLoader(rootView, progressDialog, ForgotPasswordActivity.this);

        } catch (Exception e) {

        }
    }

    /**
     * OK dismisses the dialog and starts ResetPasswordActivity with the "ClientCode", "UserName"
     * and "OtpValue" extras.
     */
    private void otpDialog(String mobileNo, String email, final String otpValue) {
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(ForgotPasswordActivity.this, R.style.MyDialogTheme);
        } else {
            builder = new AlertDialog.Builder(ForgotPasswordActivity.this);
        }
        builder.setIcon(R.drawable.ic_checkbox_checked)
                .setTitle("OTP Sent")
                .setMessage("OTP has been sent to " + mobileNo + " and " + email)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intentResetPassword = new Intent(ForgotPasswordActivity.this, ResetPasswordActivity.class);
                        intentResetPassword.putExtra("ClientCode", clientCode);
                        // The username is read from the field again at click time rather than
                        // taken from the value sent.
                        intentResetPassword.putExtra("UserName", etUsername.getText().toString().trim());
                        intentResetPassword.putExtra("OtpValue", otpValue);
                        startActivity(intentResetPassword);
                    }

                }).show();
    }

    /**
     * Only the username is checked. Because of trim, a whitespace-only entry counts as empty and
     * sets an error on the field.
     */
    private boolean validateFields() {
        boolean valid = true;

        String username = etUsername.getText().toString().trim();

        if (username.length() == 0) {
            etUsername.setError("Please enter Username");
            valid = false;
        }
        return valid;
    }
}
