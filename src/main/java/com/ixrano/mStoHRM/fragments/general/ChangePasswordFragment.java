/*
 * Lets a signed-in user change their password. The change button runs validateFields, then a
 * network check, then changePassword. changePassword reads the user id and name from MySession and
 * posts them with the new and old passwords to the change_password endpoint through the shared
 * Volley queue, showing a progress dialog kept in progressDialog. The response listener hides that
 * dialog. On success it clears the session and restarts at LoginActivity, so the user signs in
 * again with the new password; failures and errors are shown as alerts.
 */
package com.ixrano.mStoHRM.fragments.general;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixrano.mStoHRM.R;
import com.ixrano.mStoHRM.activity.LoginActivity;
import com.ixrano.mStoHRM.activity.VolleySingleton;
import com.ixrano.mStoHRM.config.Config;
import com.ixrano.mStoHRM.objects.MySession;
import com.ixrano.mStoHRM.utils.GeneralFunctions;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ChangePasswordFragment extends Fragment {

    /**
     * Built once from Config.BASE_URL when the class loads; as a public static field, reassigning
     * it changes the target of every later request from any instance.
     */
    public static String WEB_SERVICE_URL = Config.BASE_URL + "AscentAPI/change_password";
    /**
     * Recreated on each changePassword call and captured by both listeners, so whichever one runs
     * can hide it.
     */
    public ProgressDialog progressDialog = null;

    /**
     * Bound in onCreateView; validateFields and getParams read them, so both only work after the
     * view has been inflated.
     */
    public EditText etCurrentPassword, etNewPassword, etConfirmPassword;
    public Button btnChangePassword, btnCancel;

    /**
     * Fragments need a public no-argument constructor so the system can re-create them; any
     * arguments would have to go through setArguments.
     */
    public ChangePasswordFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View rootView = inflater.inflate(R.layout.fragment_change_password, container, false);

        etCurrentPassword = (EditText) rootView.findViewById(R.id.etCurrentPassword);
        etNewPassword = (EditText) rootView.findViewById(R.id.etNewPassword);
        etConfirmPassword = (EditText) rootView.findViewById(R.id.etConfirmPassword);

        btnChangePassword = (Button) rootView.findViewById(R.id.btnChangePassword);
        btnCancel = (Button) rootView.findViewById(R.id.btnCancel);

        btnChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation marks the first bad field with an error and returns false, so only a
                // fully valid form reaches the network check.
                if (validateFields()) {

                    boolean isNetworkAvailable = GeneralFunctions.isNetworkAvailable(getActivity());

                    if (!isNetworkAvailable) {

                        Toast.makeText(getActivity(), getResources().getString(R.string.noInternet), Toast.LENGTH_SHORT).show();

                    } else {

                        // rootView is handed on so changePassword can pass it to showLoader.
                        changePassword(rootView);
                    }

                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel behaves like the back key and leaves the screen without sending anything.
                getActivity().onBackPressed();
            }
        });

        return rootView;
    }

    /**
     * Helper method to change the password for the logged in user
     * Web service response should provide a result
     * "success"/"failed"/"unauthorized"
     *      View view: root view
     */
    private void changePassword(final View view) {

        MySession mySession = new MySession(getActivity().getApplicationContext());
        // The application context is captured for the success path, which shows a toast and starts
        // LoginActivity after the reply arrives, so those steps do not depend on the fragment's
        // activity at that time.
        final Context appContext = getActivity().getApplicationContext();

        // User id and name are read once, when the request is built, and captured by getParams;
        // the password fields are read only later, when Volley calls getParams.
        final String userId = GeneralFunctions.aes_decrypt(mySession.getUniqueId());
        final String userName = GeneralFunctions.aes_decrypt(mySession.getUserName());

        try {
            // Request a string response from the provided URL.
            // On success, it'll provide you with the JSON.

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                // On API 21 and above the dialog uses the app's MyDialogTheme style; older
                // versions get the default dialog theme.
                progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
            }
            else
            {
                progressDialog = new ProgressDialog(getActivity());
            }

            StringRequest stringRequest = new StringRequest(Request.Method.POST, WEB_SERVICE_URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // Lower-casing lets the switch match "success", "failed" and
                                // "unauthorized"; any other result only hides the loader.
                                String result = GeneralFunctions.isAuthenticated(response).toLowerCase();
                                String responseStatus = null;

                                switch (result) {
                                    case "success":

                                        GeneralFunctions.hideLoader(progressDialog);
                                        // A missing "message" string yields an empty message, so
                                        // the toast and the sign-out steps still run.
                                        JSONObject responseObject = new JSONObject(response);
                                        String message = responseObject.optString("message");
                                        responseStatus = GeneralFunctions.getResponseStatus(response);
                                        Toast.makeText(appContext, responseStatus, Toast.LENGTH_SHORT).show();

                                        MySession mySession;
                                        mySession = new MySession(appContext);
                                        // Clearing the session before opening LoginActivity means
                                        // the next screen starts signed out, and the user has to
                                        // sign in with the new password.
                                        mySession.setMySessionNull();

                                        Intent loginIntent = new Intent(appContext, LoginActivity.class);
                                        // LoginActivity finished after sign-in, so the task is
                                        // cleared, as on logout: back does not return to the
                                        // signed-out screens.
                                        loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        appContext.startActivity(loginIntent);

                                        break;

                                    case "failed":

                                        GeneralFunctions.hideLoader(progressDialog);
                                        responseStatus = GeneralFunctions.getResponseStatus(response);
                                        // A failed change shows the server's status text and
                                        // leaves the form as typed, so the user can correct it and
                                        // try again.
                                        GeneralFunctions.showAlert(getActivity(), responseStatus);

                                        break;

                                    case "unauthorized":

                                        GeneralFunctions.hideLoader(progressDialog);
                                        responseStatus = GeneralFunctions.getResponseStatus(response);

                                        // Statuses listed in Config.EXCEPTTIONS are shown
                                        // upper-cased; any other status is shown as given.
                                        if (Config.EXCEPTTIONS.contains(responseStatus)) {
                                            GeneralFunctions.showAlert(getActivity(), responseStatus.toUpperCase());
                                        } else {
                                            GeneralFunctions.showAlert(getActivity(), responseStatus);
                                        }

                                        break;

                                    default:

                                        // Any other result only hides the loader, so the user gets
                                        // no message.
                                        GeneralFunctions.hideLoader(progressDialog);

                                        break;
                                }

                            } catch (Exception e) {

                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    try {
                        GeneralFunctions.hideLoader(progressDialog);

                        // networkResponse is null when no HTTP response came back, e.g. on a
                        // timeout; the user is then told the change failed.
                        if (error.networkResponse == null) {
                            GeneralFunctions.showAlert(getActivity(), "Password could not be changed. Please try again.");
                            return;
                        }
                        // The error body is decoded as UTF-8 so the same helpers used on the
                        // success path can parse it.
                        String errorResponse = new String(error.networkResponse.data, "utf-8");

                        String serverInformation = null;

                        // A "failed" body shows INVALID_USER. The status check below still runs,
                        // so a second alert follows when the status is also in Config.EXCEPTTIONS.
                        if (GeneralFunctions.isAuthenticated(errorResponse).equalsIgnoreCase("failed")) {
                            GeneralFunctions.showAlert(getActivity(), "INVALID_USER");
                        }

                        serverInformation = GeneralFunctions.getResponseStatus(errorResponse);
                        if (Config.EXCEPTTIONS.contains(serverInformation)) {
                            GeneralFunctions.showAlert(getActivity(), serverInformation.toUpperCase());
                        }

                    } catch (Exception e) {

                    }
                }
            }) {
                @Override
                public Map<String, String> getParams() {
                    // Post this parameters in the reply
                    Map<String, String> params = new HashMap<String, String>();

                    // Volley calls this when it builds the body. The passwords are trimmed, as in
                    // validateFields, so the checked values are the ones that get sent.
                    params.put("userid", userId);
                    params.put("username", userName);
                    params.put("password", etNewPassword.getText().toString().trim());
                    params.put("old_password", etCurrentPassword.getText().toString().trim());

                    return params;
                }
            };

            // 30 second timeout, no retries
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // Add the request to the RequestQueue using singleton pattern.
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(stringRequest);
            // Volley delivers replies on the main thread, so this line runs before either listener
            // can hide the loader.
            GeneralFunctions.showLoader(view, progressDialog, getActivity());

        } catch (Exception e) {

        }

    }

    /**
     * Helper method to check change password form validity
     */
    private boolean validateFields(){
        // Fields are checked in the order current, new, confirm, and the first one that is empty
        // after trimming gets the error; with blank current and new passwords only the current
        // field is flagged.
        String currentPassword = etCurrentPassword.getText().toString().trim();

        if (currentPassword.length() == 0) {
            etCurrentPassword.setError("Please enter current password");
            return false;
        }

        String newPassword = etNewPassword.getText().toString().trim();

        if (newPassword.length() == 0) {
            etNewPassword.setError("Please enter new password");
            return false;
        }

        String confirmPassword = etConfirmPassword.getText().toString().trim();

        if (confirmPassword.length() == 0) {
            etConfirmPassword.setError("Please enter confirm password");
            return false;
        }

        // Both values are trimmed, so "abc " and "abc" count as equal, which matches the trimmed
        // value that getParams sends.
        boolean isSame = etConfirmPassword.getText().toString().trim().equals(etNewPassword.getText().toString().trim());

        if (!isSame) {
            etConfirmPassword.setError("New and Confirm  password should be the same");
            return false;
        }

        return true;
    }
}
