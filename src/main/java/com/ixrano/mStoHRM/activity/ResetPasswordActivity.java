/*
 * Lets a user set a new password, proving identity with either the current password or a one-time
 * code, for a client code and user name passed in by the launching Intent. onCreate fills and
 * locks the identity fields and sets the label and empty-field message of the first password box
 * from the OtpValue extra. It then wires the two buttons. Pressing change runs validateFields,
 * checks connectivity, and calls resetPassword, which posts the form through the shared Volley
 * queue and shows a progress dialog. On a success status the listener returns to the login screen;
 * on the other handled statuses it shows an alert. The static helpers give the anonymous listeners
 * access to this instance's private method and fields.
 */
package com.ixrano.mStoHRM.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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

public class ResetPasswordActivity extends AppCompatActivity {

    /**
     * Built from Config.BASE_URL when the class loads; it is static and not final, so assigning it
     * elsewhere changes the target of every later request.
     */
    public static String WEB_SERVICE_URL = Config.BASE_URL + "AscentAPI/reset_password";

    public Button btnChangePassword, btnCancel;
    public EditText etUniqueId, etUsername, etCurrentPassword , etNewPassword , etConfirmPassword;
    public TextInputLayout tilCurrentPassword;
    public LinearLayout layoutNewsPassword;
    /**
     * Start empty and are replaced in onCreate; currentPasswordValidation holds the message chosen
     * there for validateFields to show.
     */
    public String clientCode = "", userName = "", otpValue="" , currentPasswordValidation = "";
    public View rootView = null;
    public ProgressDialog progressDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE blocks screenshots and hides the window content in the recent-apps preview
        // while passwords are being typed.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_change_password);

        etUniqueId          = (EditText) findViewById(R.id.etUniqueId);
        etUsername          = (EditText) findViewById(R.id.etUsername);
        etCurrentPassword   = (EditText) findViewById(R.id.etCurrentPassword);
        etNewPassword       = (EditText) findViewById(R.id.etNewPassword);
        etConfirmPassword   = (EditText) findViewById(R.id.etConfirmPassword);
        btnChangePassword   = (Button) findViewById(R.id.btnChangePassword);
        btnCancel           = (Button) findViewById(R.id.btnCancel);
        layoutNewsPassword  = (LinearLayout)findViewById(R.id.layoutNewsPassword);
        tilCurrentPassword = (TextInputLayout)findViewById(R.id.tilCurrentPassword);

        clientCode  = getIntent().getStringExtra("ClientCode");
        userName    = getIntent().getStringExtra("UserName");
        otpValue   = getIntent().getStringExtra("OtpValue");

        // The identity boxes are display only: resetPassword sends the clientCode and userName
        // fields, not the text of these disabled, unfocusable views.
        etUniqueId.setText(clientCode);
        etUsername.setText(userName);
        etUsername.setEnabled(false);
        etUsername.setFocusable(false);
        etUniqueId.setEnabled(false);
        etUniqueId.setFocusable(false);

        // An empty OtpValue selects current-password mode; any other value selects OTP mode. In
        // both modes the same etCurrentPassword box is used, and its text is sent as old_password.
        if (otpValue.isEmpty()) {
            etCurrentPassword.setHint(R.string.current_password);
            tilCurrentPassword.setHint("Current Password");
            currentPasswordValidation = "Please enter current password";
        }else {
            etCurrentPassword.setHint(R.string.otp);
            tilCurrentPassword.setHint("OTP");
            currentPasswordValidation = "Please enter OTP";
        }
        btnChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation runs before the connectivity check, so field errors appear even when
                // offline, and no request is built unless every check passes.
                if(isFormValid(ResetPasswordActivity.this)){
                    if (GeneralFunctions.isNetworkAvailable(ResetPasswordActivity.this)) {
                        requestPasswordReset(ResetPasswordActivity.this,getClientCode(ResetPasswordActivity.this),getUserName(ResetPasswordActivity.this));
                    } else {
                        Toast.makeText(ResetPasswordActivity.this,getResources().getString(R.string.noInternet), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel behaves exactly like the back button.
                onBackPressed();
            }
        });
    }

    /**
     * Creates a fresh ProgressDialog on each call and stores it in progressDialog, so the response
     * callbacks can reach it through getProgressDialog and hide it.
     */
    private void resetPassword(String ClientCode,String UserName) {
        try {

            // Uses the themed dialog on API 21 and above and the default dialog on older devices.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                progressDialog = new ProgressDialog(this, R.style.MyDialogTheme);
            } else {
                progressDialog = new ProgressDialog(this);
            }

            StringRequest strReq = new StringRequest(Request.Method.POST,
                    WEB_SERVICE_URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // The status word from GeneralFunctions.isAuthenticated is lower-cased, so
                        // matching ignores case. Each handled case hides the loader first, and a
                        // reply whose status is none of the three matches no case.
                        switch (GeneralFunctions.isAuthenticated(response).toLowerCase()) {
                            case "success":
                                GeneralFunctions.hideLoader(getProgressDialog(ResetPasswordActivity.this));
                                JSONObject obj = new JSONObject(response);
                                String value = (String) obj.get("message");
                                // The text shown in the toast comes from getResponseStatus, not
                                // from the message field read just above.
                                String status = GeneralFunctions.getResponseStatus(response);
                                Toast.makeText(ResetPasswordActivity.this, status, Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(ResetPasswordActivity.this, LoginActivity.class);
                                // Opens the login screen after a successful reset, with flags
                                // asking that the activities above it and in the task be cleared
                                // so back does not return here.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                break;
                            case "unauthorized":
                                GeneralFunctions.hideLoader(getProgressDialog(ResetPasswordActivity.this));
                                String description = GeneralFunctions.getResponseStatus(response);
                                // Descriptions listed in Config.EXCEPTTIONS are shown upper-cased;
                                // any other description is shown as returned.
                                if (Config.EXCEPTTIONS.contains(description))
                                    GeneralFunctions.showAlert(ResetPasswordActivity.this, description.toUpperCase());
                                else
                                    GeneralFunctions.showAlert(ResetPasswordActivity.this, description);
                                break;
                            case "failed":
                                GeneralFunctions.hideLoader(getProgressDialog(ResetPasswordActivity.this));
                                String des = GeneralFunctions.getResponseStatus(response);
                                GeneralFunctions.showAlert(ResetPasswordActivity.this, des);
                                break;
                        }
                    } catch (Exception ex) {
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        GeneralFunctions.hideLoader(getProgressDialog(ResetPasswordActivity.this));
                        // A null networkResponse means no HTTP reply arrived, for example after a
                        // timeout or with no connection, so there is no body to parse.
                        if (error.networkResponse == null) {
                            GeneralFunctions.showAlert(ResetPasswordActivity.this, "Unable to reach the server. Please try again.");
                            return;
                        }
                        // An HTTP error body is decoded as UTF-8 and read with the same status
                        // helpers as a normal reply.
                        String response = new String(error.networkResponse.data, "utf-8");
                        if (GeneralFunctions.isAuthenticated(response).equalsIgnoreCase("failed")) {
                            GeneralFunctions.showAlert(ResetPasswordActivity.this, "INVALID_USER");
                        }
                        // This check runs even after the INVALID_USER alert, so a failed reply
                        // whose description is in EXCEPTTIONS produces a second alert.
                        String description = GeneralFunctions.getResponseStatus(response);
                        if (Config.EXCEPTTIONS.contains(description))
                            GeneralFunctions.showAlert(ResetPasswordActivity.this, description.toUpperCase());
                    } catch (Exception ex) {
                    }
                }
            }) {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("userid", ClientCode);
                    params.put("username",UserName);
                    params.put("password",getEtNewPassword(ResetPasswordActivity.this).getText().toString().trim());
                    params.put("old_password",getEtCurrentPassword(ResetPasswordActivity.this).getText().toString().trim());
                    return params;
                }
            };
            // 30-second timeout with zero retries, so the password change is posted at most once
            // per button press.
            strReq.setRetryPolicy(new DefaultRetryPolicy(30000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getBaseContext()).addToRequestQueue(strReq);
            // The loader is shown after the request is queued; rootView is never assigned in this
            // class and is passed as null.
            GeneralFunctions.showLoader(rootView, progressDialog, ResetPasswordActivity.this);
        } catch (Exception ex) {
        }
    }
    
    /**
     * Checks run in order, and only the first failing field gets an error. The current/new check
     * ignores case, so "Abc" and "abc" count as the same password there. The confirm match is
     * case-sensitive.
     */
    private boolean validateFields() {
        boolean flag = false;
        // Each value is trimmed before it is checked, so a box holding only spaces counts as
        // empty.
        if (etCurrentPassword.getText().toString().trim().length()==0){
            etCurrentPassword.setError(currentPasswordValidation);
        }else if(etNewPassword.getText().toString().trim().length()==0){
            etNewPassword.setError("Please enter new password");
        }else if(etNewPassword.getText().toString().trim().equalsIgnoreCase(etCurrentPassword.getText().toString().trim())){
            etNewPassword.setError("Current and New password should not be the same");
        }else if(etConfirmPassword.getText().toString().trim().length()==0){
            etConfirmPassword.setError("Please enter confirm password");
        }else if(!etConfirmPassword.getText().toString().trim().equals(etNewPassword.getText().toString().trim())){
            etConfirmPassword.setError("New and Confirm  password should be the same");
        }else{
            flag = true;
        }
        return flag;
    }

    /**
     * The static wrappers let the anonymous listeners reach private members through an explicit
     * instance.
     */
    public static boolean isFormValid(ResetPasswordActivity mActivity) {
        return mActivity.validateFields();
    }

    public static EditText getEtCurrentPassword(ResetPasswordActivity mActivity){
        return mActivity.etCurrentPassword;
    }

    public static ProgressDialog getProgressDialog(ResetPasswordActivity mActivity){
        return mActivity.progressDialog;
    }

    public static String getClientCode(ResetPasswordActivity mActivity){
        return mActivity.clientCode;
    }

    public static String getUserName(ResetPasswordActivity mActivity){
        return mActivity.userName;
    }

    public static EditText getEtNewPassword(ResetPasswordActivity mActivity){
        return mActivity.etNewPassword;
    }

    public static void requestPasswordReset(ResetPasswordActivity mActivity,String ClientCode,String UserName){
        mActivity.resetPassword(ClientCode,UserName);
    }
}
