/*
 * Verifies a six-digit one-time code that the user types into six single-character boxes, for
 * either the login flow or the MyPay flow, chosen by which intent extra started the screen. The
 * expected code arrives in the intent and is kept in oTPValue; each resend replaces it with the
 * code from the server reply, and the typed digits are always checked against it locally before
 * anything else runs. On a match, the login flow posts encrypted credentials to the login
 * endpoint, fills the session and opens MainActivity, while the MyPay flow opens MainActivity with
 * no network call. A 30-second countdown limits how often a new code can be requested.
 */
package com.ixrano.mStoHRM.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ixrano.mStoHRM.R;
import com.ixrano.mStoHRM.config.Config;
import com.ixrano.mStoHRM.objects.AppMenu;
import com.ixrano.mStoHRM.objects.MySession;
import com.ixrano.mStoHRM.objects.User;
import com.ixrano.mStoHRM.utils.GeneralFunctions;
import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds both OTP flows. otpController picks the branch taken by verify and resend.
 */
public class VerifyOTPActivity extends AppCompatActivity {

    /**
     * One box per digit, chained together by GenericTextWatcher so that focus moves forward as
     * digits are typed and back as they are deleted.
     */
    public EditText etOTP1, etOTP2, etOTP3, etOTP4, etOTP5, etOTP6;

    public TextView txtCountDownTimer, txtResendOTP, txtMobileNumber;
    public LinearLayout layoutParent;

    /**
     * Created and started in onCreate and restarted on each resend. onDestroy cancels it, so it
     * must not be null by then.
     */
    public CountDownTimer countDownTimer = null;
    /**
     * Number of resends requested so far. The timer's onFinish reads it to decide whether the
     * resend link comes back.
     */
    public int count = 0;

    /**
     * Every value starts as an empty string, so a missing intent extra leaves "" unless
     * getStringExtra supplies null. oTPValue is the code that typed input must equal, and the
     * resend handlers overwrite it.
     */
    public String uniqueId = "", userName = "", mobileNumber = "", oTPValue = "", otpController = "";

    public ProgressBar progressBar = null;

    /**
     * Filled from the login response's "menu_details" array before a reduced copy is saved to the
     * session.
     */
    public ArrayList<AppMenu> menuList = new ArrayList<>();

    /**
     * Used only by the MyPay resend. It is created for each resend call and hidden by that
     * request's callbacks.
     */
    public ProgressDialog progressDialog = null;

    @SuppressLint("SetTextI18n")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE stops screenshots and screen recording of this window and blanks it in the
        // recent-apps view, so the code and masked number are not captured.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_verify_o_t_p);

        etOTP1 = findViewById(R.id.etOTP1);
        etOTP2 = findViewById(R.id.etOTP2);
        etOTP3 = findViewById(R.id.etOTP3);
        etOTP4 = findViewById(R.id.etOTP4);
        etOTP5 = findViewById(R.id.etOTP5);
        etOTP6 = findViewById(R.id.etOTP6);
        txtCountDownTimer = findViewById(R.id.txtCountDownTimer);
        txtResendOTP = findViewById(R.id.txtResendOTP);
        txtMobileNumber = findViewById(R.id.txtMobileNumber);
        progressBar = findViewById(R.id.progressbar);
        layoutParent = findViewById(R.id.layoutParent);

        // The login flow needs the unique id and user name for the login request. The MyPay flow
        // below carries no user fields and later reads them from the session instead.
        if (getIntent().hasExtra("Login")) {
            otpController = getIntent().getStringExtra("Login");
            uniqueId = getIntent().getStringExtra("UniqueId");
            userName = getIntent().getStringExtra("Username");
            mobileNumber = getIntent().getStringExtra("MobileNumber");
            oTPValue = getIntent().getStringExtra("OTPValue");
        }

        // This check comes after the login check, so if both extras are present the MyPay values
        // overwrite otpController, mobileNumber and oTPValue.
        if (getIntent().hasExtra("MyPay")) {
            otpController = getIntent().getStringExtra("MyPay");
            mobileNumber = getIntent().getStringExtra("MobileNumber");
            oTPValue = getIntent().getStringExtra("OTPValue");
        }

        // Mobile Number...
        if (mobileNumber.length() == 10) {
            // Keeps the first two and last four digits and masks the middle four. For example,
            // "1234567890" becomes "12****7890". Numbers of any other length leave the label
            // unchanged.
            String mobile = mobileNumber.substring(0, 2) + "****" + mobileNumber.substring(6, 10);
            txtMobileNumber.setText(getResources().getString(R.string.verification_otp_mobile_number) + " " + mobile);
        }

        // Each watcher keeps its own box so afterTextChanged can tell which box changed and move
        // focus to the right neighbour.
        etOTP1.addTextChangedListener(new GenericTextWatcher(etOTP1));
        etOTP2.addTextChangedListener(new GenericTextWatcher(etOTP2));
        etOTP3.addTextChangedListener(new GenericTextWatcher(etOTP3));
        etOTP4.addTextChangedListener(new GenericTextWatcher(etOTP4));
        etOTP5.addTextChangedListener(new GenericTextWatcher(etOTP5));
        etOTP6.addTextChangedListener(new GenericTextWatcher(etOTP6));

        // Counts 30 seconds in 1-second ticks and shows the seconds left. When it ends, it hides
        // the countdown and shows the resend link unless three or more resends have already been
        // made.
        countDownTimer = new CountDownTimer(30000, 1000) {
            public void onTick(long millisUntilFinished) {
                txtCountDownTimer.setText(getResources().getString(R.string.remaining_seconds) + " " + millisUntilFinished / 1000);
            }

            public void onFinish() {
                // count is raised during each resend, before this runs for that cycle. After the
                // third resend count is 3, so the link stays hidden for good once that countdown
                // ends.
                if (count >= 3) {
                    txtResendOTP.setVisibility(View.GONE);
                } else {
                    txtResendOTP.setVisibility(View.VISIBLE);
                }
                txtCountDownTimer.setVisibility(View.GONE);
            }
        }.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops pending ticks and onFinish from updating views after the activity is gone.
        countDownTimer.cancel();
    }

    public void btnCancelClick(View view) {
        onBackPressed();
    }

    public void btnVerifyClick(View view) {
        if (validateFields()) {
            if (!GeneralFunctions.isNetworkAvailable(this)) {
                GeneralFunctions.showAlert(this, getResources().getString(R.string.noInternet));
            } else {

                // MyPay proceeds without a server check. Every other controller value, including a
                // missing one, takes the login request path.
                if(otpController.equalsIgnoreCase("MyPay"))
                {
                    myPayVerifyOTP();
                } else {

                    // The login request's callbacks hide this bar again.
                    progressBar.setVisibility(View.VISIBLE);
                    // Passes the stored expected code. validateFields has just confirmed that the
                    // typed digits equal it, ignoring case.
                    verifyOTP(oTPValue);

                }
            }
        }
    }

    public void resendOTPMethod(View view) {

        // Hides the link at once so it cannot be tapped again until the restarted countdown
        // finishes.
        txtResendOTP.setVisibility(View.GONE);
        txtCountDownTimer.setVisibility(View.VISIBLE);
        // Calling start on an existing CountDownTimer restarts the full 30 seconds from now.
        countDownTimer.start();
        // The counter and the timer restart happen before the network check, so a resend tapped
        // while offline still counts toward the limit of three.
        count++;

        if (!GeneralFunctions.isNetworkAvailable(this)) {
            GeneralFunctions.showAlert(this, getResources().getString(R.string.noInternet));
        } else {

            if(otpController.equalsIgnoreCase("MyPay"))
            {
                myPayReSendOTP(view);
            } else {

                progressBar.setVisibility(View.VISIBLE);
                reSendOTP(view);

            }
        }
    }

    /**
     * Returns true only when all six boxes hold text and their joined contents equal oTPValue,
     * ignoring case. Otherwise it shows an alert and returns false.
     */
    private boolean validateFields() {

        boolean flag = false;

        String oTP = "";

        // otp...
        oTP = etOTP1.getText().toString().trim() + etOTP2.getText().toString().trim() + etOTP3.getText().toString().trim() +
                etOTP4.getText().toString().trim() + etOTP5.getText().toString().trim() + etOTP6.getText().toString().trim();

        // The emptiness check comes first, so a partly filled code gets the empty-fields message
        // rather than the invalid-code message.
        if (etOTP1.getText().toString().trim().isEmpty() || etOTP2.getText().toString().trim().isEmpty() || etOTP3.getText().toString().trim().isEmpty() ||
                etOTP4.getText().toString().trim().isEmpty() || etOTP5.getText().toString().trim().isEmpty() || etOTP6.getText().toString().trim().isEmpty()) {
            GeneralFunctions.showAlert(this, getResources().getString(R.string.empty_fields));
        } else if(!oTPValue.equalsIgnoreCase(oTP)) {
            // Handles a mismatch against the latest expected code, which may have been replaced by
            // a resend.
            GeneralFunctions.showAlert(this, getResources().getString(R.string.invalid_otp));
        } else {
            flag = true;
        }

        return flag;
    }

    /**
     * One instance per OTP box. The enclosing activity's fields give it access to the neighbouring
     * boxes.
     */
    public class GenericTextWatcher implements TextWatcher {

        public View view;

        private GenericTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

            // The box's full current text, so length 1 means a digit was entered and length 0
            // means it was cleared.
            String text = editable.toString();

            switch (view.getId()) {

                // The first box has no previous box to move back to, so clearing it only resets
                // its background. Typing into it also hides the countdown text.
                case R.id.etOTP1:
                    if (text.length() == 1) {
                        etOTP2.requestFocus();
                        etOTP1.setBackground(getDrawable(R.drawable.verify_otp_green));
                        txtCountDownTimer.setVisibility(View.GONE);
                    } else {
                        etOTP1.setBackground(getDrawable(R.drawable.verify_otp_bg));
                    }
                    break;
                case R.id.etOTP2:
                    // Boxes two to five share one pattern: a digit moves focus to the next box and
                    // turns it green, and clearing it moves focus to the previous box and restores
                    // the default background.
                    if (text.length() == 1) {
                        etOTP3.requestFocus();
                        etOTP2.setBackground(getDrawable(R.drawable.verify_otp_green));
                    } else if (text.length() == 0) {
                        etOTP1.requestFocus();
                        etOTP2.setBackground(getDrawable(R.drawable.verify_otp_bg));
                    }
                    break;
                case R.id.etOTP3:
                    if (text.length() == 1) {
                        etOTP4.requestFocus();
                        etOTP3.setBackground(getDrawable(R.drawable.verify_otp_green));
                    } else if (text.length() == 0) {
                        etOTP2.requestFocus();
                        etOTP3.setBackground(getDrawable(R.drawable.verify_otp_bg));
                    }
                    break;
                case R.id.etOTP4:
                    if (text.length() == 1) {
                        etOTP5.requestFocus();
                        etOTP4.setBackground(getDrawable(R.drawable.verify_otp_green));
                    } else if (text.length() == 0) {
                        etOTP3.requestFocus();
                        etOTP4.setBackground(getDrawable(R.drawable.verify_otp_bg));
                    }
                    break;
                case R.id.etOTP5:
                    if (text.length() == 1) {
                        etOTP6.requestFocus();
                        etOTP5.setBackground(getDrawable(R.drawable.verify_otp_green));
                    } else if (text.length() == 0) {
                        etOTP4.requestFocus();
                        etOTP5.setBackground(getDrawable(R.drawable.verify_otp_bg));
                    }
                    break;
                // The last box has no next box. Any non-empty text turns it green, and clearing it
                // sends focus back to box five.
                case R.id.etOTP6:
                    if (text.length() == 0) {
                        etOTP5.requestFocus();
                        etOTP6.setBackground(getDrawable(R.drawable.verify_otp_bg));
                    } else {
                        etOTP6.setBackground(getDrawable(R.drawable.verify_otp_green));
                    }
                    break;
            }
        }
    }

    /**
     * Logs in with the user name, unique id and code, each AES-encrypted through GeneralFunctions.
     * On success it stores the encrypted profile fields and menu in MySession, then replaces this
     * screen with MainActivity.
     */
    private void verifyOTP(final String password) {

        final MySession session = new MySession(getApplicationContext());
        final Context context = getApplicationContext();

        // The encrypted forms are both sent in the request and written to the session, so later
        // requests can reuse the session values directly.
        String encUserName = GeneralFunctions.aes_encrypt(userName);
        final String encPassword = GeneralFunctions.aes_encrypt(password);
        String encUniqueId = GeneralFunctions.aes_encrypt(uniqueId);

        final String username = encUserName;
        final String userid = encUniqueId;
        final String passwd = encPassword;

        // The unique id is hashed in plain form. The MyPay resend decrypts the stored id before
        // hashing so that it sends the same kind of value.
        String uniqueId_hashed = GeneralFunctions.getSha2Hash(uniqueId);

        String url = Config.BASE_URL + "smartApp/user_login";
        try {

            // Method 1 is Volley's POST. The fields from getParams are sent form-encoded.
            StringRequest sr = new StringRequest(1, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    try {
                        // Lower-cased so that the switch cases match regardless of how the server
                        // capitalises the result. Any other value matches no case and leaves the
                        // progress bar showing.
                        String isAuthenticated = GeneralFunctions.isAuthenticated(response).toLowerCase();

                        switch (isAuthenticated) {
                            case "success":
                                String status = GeneralFunctions.getResponseStatus(response);

                                // A "success" result can still carry an INVALIDUSER status, which
                                // is treated as a failed login.
                                if (status.equalsIgnoreCase("INVALIDUSER")) {
                                    getCurrentFocus();
                                    progressBar.setVisibility(View.INVISIBLE);

                                    GeneralFunctions.showSnackbar(getResources().getString(R.string.invalidLogin), layoutParent);
                                } else {
                                    progressBar.setVisibility(View.INVISIBLE);

                                    // A parse failure here or in the menu JSON below jumps to the
                                    // catch, which shows the invalid-login message.
                                    User user = User.fromJson(response, context);

                                    // These are the encrypted values built before the request, not
                                    // the plain intent values.
                                    session.setUserName(username);
                                    session.setUniqueId(userid);
                                    session.setPassword(passwd);
                                    session.setLoggedInUser(GeneralFunctions.aes_encrypt(user.getEmployeeName()));
                                    session.setDesignation(GeneralFunctions.aes_encrypt(user.getDesignation()));
                                    session.setCompany(GeneralFunctions.aes_encrypt(user.getCompany()));
                                    session.setEmployeeId(GeneralFunctions.aes_encrypt(user.getEmployeeId()));
                                    session.setProfileImage(GeneralFunctions.aes_encrypt(user.getProfileImage()));
                                    session.setPasswordExpiryDate(GeneralFunctions.aes_encrypt(user.getPasswordExpiryDate()));

                                    // "menu_details" must be present as an array. Its absence
                                    // throws and the login is reported as invalid.
                                    JSONObject jsonObject = new JSONObject(response);
                                    JSONArray jsonArray = jsonObject.getJSONArray("menu_details");

                                    menuList = AppMenu.fromJson(jsonArray);

                                    List<AppMenu> menuArrayList = new ArrayList<>();
                                    AppMenu menuObject = new AppMenu();
                                    // Copies only each menu's name and code into new objects, so
                                    // only those two fields are serialised.
                                    for (int i = 0; i < menuList.size(); i++) {

                                        menuArrayList.add(new AppMenu(menuList.get(i).getMenuName(), menuList.get(i).getMenuCode()));
                                    }

                                    // The session menu is written only when at least one entry
                                    // exists. With an empty array, any earlier stored menu is left
                                    // unchanged.
                                    if (menuArrayList.size() > 0) {
                                        Gson gson = new Gson();
                                        String json = gson.toJson(menuArrayList);
                                        session.setMenu(json);
                                    }

                                    GeneralFunctions.hideKeyboard(VerifyOTPActivity.this);

                                    // finish removes this screen so Back from MainActivity does
                                    // not return to code entry.
                                    Intent intent = new Intent(VerifyOTPActivity.this, MainActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                                break;
                            case "failed":
                                progressBar.setVisibility(View.INVISIBLE);
                                GeneralFunctions.showSnackbar(getResources().getString(R.string.invalidLogin), layoutParent);
                                break;
                            // For "unauthorized", the response status picks the message. An empty
                            // status or any status not listed falls back to the invalid-login
                            // text.
                            case "unauthorized":
                                progressBar.setVisibility(View.INVISIBLE);
                                String responseStatus = GeneralFunctions.getResponseStatus(response);

                                if (responseStatus.equals("")) {
                                    GeneralFunctions.showSnackbar(getResources().getString(R.string.invalidLogin), layoutParent);
                                } else {

                                    // Upper-cased so that the cases match whatever case the server
                                    // uses.
                                    switch (responseStatus.toUpperCase()) {
                                        case "FORCEUPDATE":
                                            progressBar.setVisibility(View.INVISIBLE);
                                            GeneralFunctions.showSnackbar(getResources().getString(R.string.forcedUpdate), layoutParent);
                                            break;
                                        case "BLOCKED":
                                            progressBar.setVisibility(View.INVISIBLE);
                                            GeneralFunctions.showSnackbar(getResources().getString(R.string.blockedLogin), layoutParent);
                                            break;
                                        case "PASSWDEXPIRED":
                                            progressBar.setVisibility(View.INVISIBLE);
                                            GeneralFunctions.showSnackbar(getResources().getString(R.string.blockedPassword), layoutParent);
                                            break;
                                        case "INACTIVEEMP":
                                            progressBar.setVisibility(View.INVISIBLE);
                                            GeneralFunctions.showSnackbar(getResources().getString(R.string.invalidLogin), layoutParent);
                                            break;
                                        case "FORCELOGOUT":
                                            progressBar.setVisibility(View.INVISIBLE);
                                            GeneralFunctions.showSnackbar(getResources().getString(R.string.forcedLogout), layoutParent);
                                            break;
                                        default:
                                            progressBar.setVisibility(View.INVISIBLE);
                                            GeneralFunctions.showSnackbar(getResources().getString(R.string.invalidLogin), layoutParent);
                                            break;
                                    }
                                }
                                break;
                        }
                    } catch (Exception exception) {
                        // Any exception while handling the reply, such as bad JSON or a missing
                        // field, ends as an invalid-login message.
                        progressBar.setVisibility(View.INVISIBLE);
                        GeneralFunctions.showSnackbar(getResources().getString(R.string.invalidLogin), layoutParent);
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        progressBar.setVisibility(View.INVISIBLE);
                        // When Volley reports an error with no network response, as on a timeout
                        // or lost connection, this dereference throws and the catch shows the
                        // no-internet message.
                        String response = new String(error.networkResponse.data, StandardCharsets.UTF_8);
                        String isAuthenticated = GeneralFunctions.isAuthenticated(response).toLowerCase();

                        // Only a "failed" body produces a message here. Other error bodies just
                        // hide the progress bar.
                        if (isAuthenticated.equalsIgnoreCase("failed")) {
                            progressBar.setVisibility(View.INVISIBLE);
                            GeneralFunctions.showSnackbar(getResources().getString(R.string.invalidLogin), layoutParent);
                        }
                    } catch (Exception exception) {
                        GeneralFunctions.showSnackbar(getResources().getString(R.string.noInternet), layoutParent);
                    }
                }
            }) {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> parameters = new HashMap<>();
                    parameters.put("userid", userid);
                    parameters.put("username", username);
                    parameters.put("passwd", passwd);
                    parameters.put("paramN", uniqueId_hashed);
                    parameters.put("version", Config.MVERSION);
                    parameters.put("platform", "ANDROID");
                    // The FCM token is read from the session at the moment Volley builds the body,
                    // not when the request is created.
                    parameters.put("fcm_token", session.getFcmToken());
                    return parameters;
                }
            };
            // Queued on the shared VolleySingleton queue rather than a queue belonging to this
            // activity.
            VolleySingleton.getInstance(getBaseContext()).addToRequestQueue(sr);
        } catch (Exception exception) {

        }
    }

    // Resend OTP
    private void reSendOTP(final View view) {

        // The resend sends the plain user name and unique id, unlike the login request, which
        // encrypts them.
        final String username = userName;
        final String userid = uniqueId;

        // A separate endpoint from login. Its "result.otp_value" becomes the new expected code.
        String url = Config.BASE_URL + "AscentAPI/send_OTP";
        try {

            StringRequest sr = new StringRequest(1, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    try {
                        String isAuthenticated = GeneralFunctions.isAuthenticated(response).toLowerCase();

                        switch (isAuthenticated) {
                            case "success":

                                progressBar.setVisibility(View.INVISIBLE);

                                JSONObject jsonObject = new JSONObject(response);
                                JSONObject jsonObjectResult = jsonObject.getJSONObject("result");
                                // Replaces the expected code, so codes from earlier sends no
                                // longer pass validateFields.
                                oTPValue = jsonObjectResult.getString("otp_value");

                                break;
                            // Both non-success results only hide the progress bar. The user gets
                            // no message, and the old expected code stays in place.
                            case "failed":
                            case "unauthorized":
                                progressBar.setVisibility(View.INVISIBLE);
                                break;
                        }
                    } catch (Exception exception) {
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    try {

                        // A missing network response throws here, and the catch reports no
                        // internet.
                        String response = new String(error.networkResponse.data, StandardCharsets.UTF_8);

                        String isAuthenticated = GeneralFunctions.isAuthenticated(response);

                        if(isAuthenticated.equalsIgnoreCase("failed")) {
                            progressBar.setVisibility(View.INVISIBLE);
                        }

                    } catch (Exception e) {
                        // Covers both a missing network response and an unreadable error body.
                        progressBar.setVisibility(View.INVISIBLE);
                        GeneralFunctions.showSnackbar(getResources().getString(R.string.noInternet), layoutParent);
                    }
                }
            }) {
                @Override
                public Map<String, String> getParams() {
                    // Only the two identity fields are sent. No code or credentials go with a
                    // login resend.
                    Map<String, String> parameters = new HashMap<>();
                    parameters.put("userid", userid);
                    parameters.put("username", username);
                    return parameters;
                }
            };
            VolleySingleton.getInstance(getBaseContext()).addToRequestQueue(sr);

        } catch (Exception exception) {

        }
    }

    // MyPay Resend OTP...
    private void myPayReSendOTP(final View view) {

        // Unlike the login flow, MyPay takes its identity from the session values already stored,
        // such as those saved by a previous login.
        MySession session = new MySession(getApplicationContext());

        // The themed dialog is used only on API 21 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressDialog = new ProgressDialog(this, R.style.MyDialogTheme);
        } else {
            progressDialog = new ProgressDialog(this);
        }

        try {

            // These session values are sent exactly as stored, without decrypting them first.
            String userName = session.getUserName();
            String userId = session.getUniqueId();
            String passWord = session.getPassword();

            String ipAddress = GeneralFunctions.getDeviceIpAddress(VerifyOTPActivity.this);


            final String username = userName;
            final String userid = userId;
            final String passwd = passWord;
            final String param1 = ipAddress;
            final String param3 = Config.MVERSION;
            // The stored unique id is decrypted before hashing, so paramN is the hash of the plain
            // id, matching what verifyOTP sends.
            final String paramN = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(session.getUniqueId()));

            // The full URL comes straight from Config, not from BASE_URL plus a path.
            String url = Config.MY_PAY_SEND_OTP;
            StringRequest sr = new StringRequest(1, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        GeneralFunctions.hideLoader(progressDialog);

                        String authentication = GeneralFunctions.isAuthenticated(response).toLowerCase();

                        switch (authentication) {
                            case "success":
                                GeneralFunctions.hideLoader(progressDialog);

                                String status = GeneralFunctions.getResponseStatus(response);

                                // Statuses listed in Config.EXCEPTTIONS are handed to
                                // GeneralFunctions.showException, upper-cased, instead of reading
                                // a new code.
                                if (Config.EXCEPTTIONS.contains(status)) {
                                    GeneralFunctions.showException(view, status.toUpperCase(), VerifyOTPActivity.this);
                                } else {

                                    JSONObject jsonObject = new JSONObject(response);
                                    JSONObject jsonObjectResult = jsonObject.getJSONObject("result");
                                    // MyPay replies name the code "otp", not "otp_value" as on the
                                    // login resend path.
                                    oTPValue = jsonObjectResult.getString("otp");
                                    String defaultOTP = jsonObjectResult.getString("otp_status");

                                    // Shows the server's "otp_status" text to the user as a short
                                    // toast.
                                    Toast.makeText(VerifyOTPActivity.this, defaultOTP, Toast.LENGTH_SHORT).show();
                                }

                                break;
                            case "failed":
                            case "unauthorized":
                                GeneralFunctions.hideLoader(progressDialog);
                                break;
                        }

                    } catch (Exception exception) {
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    try {
                        // The loader is hidden first, so it disappears even if reading the error
                        // body then throws.
                        GeneralFunctions.hideLoader(progressDialog);

                        // The error body is parsed, but its result does not change what the user
                        // sees.
                        String response = new String(error.networkResponse.data, StandardCharsets.UTF_8);
                        String isAuthenticated = GeneralFunctions.isAuthenticated(response);
                    } catch (Exception exception) {
                    }
                }
            }) {
                @Override
                public Map<String, String> getParams() {
                    // The "otp_send_status" value of "Y" asks the server to send a code. The app
                    // version goes out twice, as param3 and as version.
                    Map<String, String> parameters = new HashMap<>();
                    parameters.put("userid", userid);
                    parameters.put("username", username);
                    parameters.put("passwd", passwd);
                    parameters.put("param1", param1);
                    parameters.put("param3", param3);
                    parameters.put("paramN", paramN);
                    parameters.put("otp_send_status", "Y");
                    parameters.put("platform", "ANDROID");
                    parameters.put("version", Config.MVERSION);
                    return parameters;
                }
            };
            // A 30-second timeout with zero retries, so a slow send is never repeated and the user
            // cannot receive a duplicate code.
            sr.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getBaseContext()).addToRequestQueue(sr);
            // The loader is shown after enqueuing. Volley delivers callbacks on the main thread,
            // so the hide calls run after this returns.
            GeneralFunctions.showLoader(view, progressDialog, this);
        } catch (Exception exception) {

        }

    }

    /**
     * The MyPay flow relies only on the local match in validateFields. It tells MainActivity
     * through the "VerifyOTP" extra that verification passed.
     */
    private void myPayVerifyOTP() {

        Intent intent = new Intent(VerifyOTPActivity.this, MainActivity.class);
        intent.putExtra("VerifyOTP", "VerifyOTP");
        // With CLEAR_TOP, an existing MainActivity in the task is brought forward and the
        // activities above it are closed, rather than a second copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();

    }

}
