/*
 * Runs a staged sign-in screen. The unique id is posted first to a login-stage endpoint, and the
 * otp_flag in its reply decides whether the screen offers an OTP request or the username and
 * password fields. Those two paths then send either an OTP request or a full credential login.
 * Each of the three network calls is a Volley POST queued on VolleySingleton; its click handler
 * shows the shared progress bar and its reply handlers hide it. A successful credential login
 * stores profile fields and the menu in MySession, then opens MainActivity and finishes. onResume
 * opens MainActivity directly when the session already holds a logged-in user.
 */
package com.ixrano.mStoHRM.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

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

public class LoginActivity extends AppCompatActivity {
    public EditText txtUsername,txtPassword,txtUniqueId;
    public TextView txtPowered,txtForgotPassword,txtResetPassword;
    public LinearLayout layoutUserNamePassword;
    public Button btnLogin,btnGenerateOTP,btnNext;
    public TextInputLayout lblUsername,lblPassword;
    /**
     * Shared spinner for all three request flows: click handlers make it visible just before
     * queuing a request, and the reply and error handlers set it INVISIBLE.
     */
    public ProgressBar progressBar = null;
    public CoordinatorLayout cLayout;

    public ScrollView mainContainer;
    /**
     * Set in onResume from the decrypted session value; a non-null result means an earlier
     * successful login stored an employee name.
     */
    public String loggedInUser=null;
    /**
     * When true, onResume does not forward to MainActivity even though a logged-in user is stored.
     */
    public Boolean exit=false;
    /**
     * Replaced on a successful login by the list parsed from menu_details; also reachable through
     * the static getMenuList and setMenuList.
     */
    public ArrayList<AppMenu> menuList = new ArrayList<>();
    /**
     * Recreated on every onResume; authenticateUser declares its own local MySession, so its
     * callbacks never use this field.
     */
    public MySession mySession = null;





    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window content out of screenshots and non-secure displays while
        // credentials are on screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_login);
        txtUsername = findViewById(R.id.txtUsername);
        txtPassword = findViewById(R.id.txtPassword);
        txtUniqueId = findViewById(R.id.txtUniqueId);
        txtPowered =findViewById(R.id.txtPowered);
        layoutUserNamePassword=findViewById(R.id.layoutUserNamePassword);
        btnLogin=findViewById(R.id.btnLogin);
        lblUsername =findViewById(R.id.lblUsername);
        lblPassword = findViewById(R.id.lblPassword);
        btnGenerateOTP=findViewById(R.id.btnGenerateOTP);
        btnNext=findViewById(R.id.btnNext);
        // Makes the links in the powered-by text respond to taps; without a movement method the
        // link spans show but do nothing.
        txtPowered.setMovementMethod(LinkMovementMethod.getInstance());
        progressBar = findViewById(R.id.progressbar);
        cLayout = findViewById(R.id.snackbarlocation);
        mainContainer = findViewById(R.id.mainContainer);
        txtForgotPassword = findViewById(R.id.txtForgotPassword);
        txtResetPassword = findViewById(R.id.txtResetPassword);

        // A touch anywhere on the scroll container hides the soft keyboard; returning false leaves
        // the event unconsumed, so the ScrollView still scrolls and its children still get the
        // touch.
        mainContainer.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        INPUT_METHOD_SERVICE);
                // Acting only on ACTION_DOWN hides the keyboard once per gesture instead of on
                // every move event of a drag.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                return false;
            }
        });

        // The network check only warns with a snackbar; the screen still loads and the buttons
        // stay usable.
        if (!GeneralFunctions.isNetworkAvailable(LoginActivity.this)) {
            GeneralFunctions.showSnackbar(getResources().getString(R.string.noInternet),cLayout);

        }
         // Forgot password needs only the unique id. The value is trimmed, so an id of only spaces
         // counts as empty and gets the field error.
         txtForgotPassword.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 if (txtUniqueId.getText().toString().trim().length()==0) {
                     txtUniqueId.setError("Please enter UniqueId");
                 }
                 else {
                     Intent intent = new Intent(LoginActivity.this, ForgotPasswordActivity.class);
                     intent.putExtra("ClientCode", txtUniqueId.getText().toString().trim());
                     startActivity(intent);
                 }

             }});
         // Reset password checks the unique id first and then the username, and marks only the
         // first missing one.
         txtResetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (txtUniqueId.getText().toString().trim().length()==0) {
                    txtUniqueId.setError("Please enter UniqueId");
                }
                else if (txtUsername.getText().toString().trim().length()==0){
                    txtUsername.setError("Please enter Username");
                }
                else {
                    Intent intent = new Intent(LoginActivity.this, ResetPasswordActivity.class);
                    intent.putExtra("ClientCode",txtUniqueId.getText().toString().trim());
                    intent.putExtra("UserName", txtUsername.getText().toString().trim());
                    // OtpValue is passed as an empty string, so ResetPasswordActivity gets no OTP
                    // on this path.
                    intent.putExtra("OtpValue", "");
                    startActivity(intent);
                }

             }});
    }
    @Override
    public void onResume(){
        super.onResume();
        // Built from the application context, so the session values read here do not depend on
        // this activity instance.
        mySession=new MySession(this.getApplicationContext());
        try {
            // A stored name that decrypts to non-null means the user already logged in. If
            // decryption throws, the empty catch also skips the network warning below.
            loggedInUser=GeneralFunctions.aes_decrypt(mySession.getLoggedInUser());
            if (loggedInUser!=null  && (!exit)){
                // This activity is not finished here, so pressing back in MainActivity returns to
                // this screen.
                startActivity(new Intent(LoginActivity.this,MainActivity.class));
            }
            if (!GeneralFunctions.isNetworkAvailable(LoginActivity.this)) {
                GeneralFunctions.showSnackbar(getResources().getString(R.string.noInternet),cLayout);

            }
        }
        catch (Exception e){

        }

    }
    /**
     * Checks unique id, then username, then password, and stops at the first empty one with an
     * error on that field. Lengths are not trimmed here, unlike in the link handlers, so a
     * username of " " (length 1) passes.
     */
    private boolean validateFields() {
        boolean isValid=false;

        if (txtUniqueId.getText().length() == 0) {
            txtUniqueId.setError("Enter the Unique id");
        }
        else if (txtUsername.getText().length() == 0) {
            txtUsername.setError("Enter the Username");
        }
        else if (txtPassword.getText().length() == 0) {
            txtPassword.setError("Enter the Password");
        }
        else{
            isValid  = true;
        }
        return isValid;
    }
    /**
     * Validation and the network check both come before the spinner is shown, so a rejected click
     * leaves no spinner running and sends no request.
     */
    public void btnLoginClick(View view) {
                hideKeyboard();
                if (validateFields()) {
                    if (!GeneralFunctions.isNetworkAvailable(LoginActivity.this)) {
                        GeneralFunctions.showSnackbar(getResources().getString(R.string.noInternet), cLayout);

                    } else {
                        progressBar.setVisibility(View.VISIBLE);
                        authenticateUser();
                    }
                }

    }

    /**
     * Checks the network before the username, so offline users get the snackbar even when the
     * username is empty. The spinner is shown only when sendOTP is about to be queued.
     */
    public void btnGenerateOTPClick(View view){
        if (!GeneralFunctions.isNetworkAvailable(LoginActivity.this)) {
            GeneralFunctions.showSnackbar(getResources().getString(R.string.noInternet), cLayout);
        }
        else {
            if (txtUsername.getText().toString().trim().isEmpty()){
                txtUsername.setError("Enter the Username");
            }
            else {
                progressBar.setVisibility(View.VISIBLE);
                sendOTP(view);
            }
        }
    }

    /**
     * First stage of sign-in: only the trimmed unique id is required, and userLoginStage posts it
     * to decide which controls the screen shows next.
     */
    public void btnNextClick(View view){
        if (!GeneralFunctions.isNetworkAvailable(LoginActivity.this)) {
            GeneralFunctions.showSnackbar(getResources().getString(R.string.noInternet), cLayout);
        }
        else{
            if (txtUniqueId.getText().toString().trim().isEmpty()){
                txtUniqueId.setError("Enter the Unique id");
            }
            else {
                progressBar.setVisibility(View.VISIBLE);
                userLoginStage(view);
            }
        }
    }



    /**
     * Posts the credentials to smartApp/user_login. The reply's authentication status, lowercased,
     * selects success, failed or unauthorized handling; any other status matches no case and
     * nothing runs.
     */
    private void authenticateUser(){
        // A local final session is used because the anonymous listener and getParams must capture
        // final variables; it shadows the mySession field.
        final MySession mySession=new MySession(this.getApplicationContext());
        final  Context context = this.getApplicationContext();
        // Username, password and unique id are encrypted once. The same encrypted strings are sent
        // as request params and later written to the session on success.
        final String username = GeneralFunctions.aes_encrypt(txtUsername.getText().toString().trim());
        final String password = GeneralFunctions.aes_encrypt(txtPassword.getText().toString().trim());
        final String uniqueId = GeneralFunctions.aes_encrypt(txtUniqueId.getText().toString().trim());
        // paramN is a SHA-2 hash of the trimmed plain unique id, not of its encrypted form.
        final String paramN = GeneralFunctions.getSha2Hash(txtUniqueId.getText().toString().trim());
        String url= Config.BASE_URL+"smartApp/user_login";


            StringRequest sr = new StringRequest(com.android.volley.Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try{
                        // Lowercasing lets "SUCCESS" or "Success" match the lowercase case labels.
                        String isAuthenticated= GeneralFunctions.isAuthenticated(response).toLowerCase();
                        switch (isAuthenticated) {
                            case "success":
                                // A success reply can still carry the status INVALIDUSER, which is
                                // treated as a bad login and stores nothing.
                                if (GeneralFunctions.getResponseStatus(response).equalsIgnoreCase("INVALIDUSER")) {
                                    getCurrentFocus();
                                    progressBar.setVisibility(View.INVISIBLE);
                                    GeneralFunctions.showSnackbar(getResources().getString(R.string.invalidLogin),cLayout);
                                } else {
                                    progressBar.setVisibility(View.INVISIBLE);
                                    // The profile values parsed by User.fromJson are encrypted
                                    // here before storing. The credentials need no second call
                                    // because they were encrypted above.
                                    final User user = User.fromJson(response,context);
                                    mySession.setUserName(username);
                                    mySession.setUniqueId(uniqueId);
                                    mySession.setPassword(password);
                                    mySession.setLoggedInUser(GeneralFunctions.aes_encrypt(user.getEmployeeName()));
                                    mySession.setDesignation(GeneralFunctions.aes_encrypt(user.getDesignation()));
                                    mySession.setCompany(GeneralFunctions.aes_encrypt(user.getCompany()));
                                    mySession.setEmployeeId(GeneralFunctions.aes_encrypt(user.getEmployeeId()));
                                    mySession.setProfileImage(GeneralFunctions.aes_encrypt(user.getProfileImage()));
                                    mySession.setPasswordExpiryDate(GeneralFunctions.aes_encrypt(user.getPasswordExpiryDate()));

                                    // menu_details is read from the raw reply. If it is missing,
                                    // the JSONException reaches the catch below and shows the
                                    // invalid-login message, after the profile fields above are
                                    // already saved.
                                    JSONObject jResponse = new JSONObject(response);
                                    JSONArray jsonArray = jResponse.getJSONArray("menu_details");
                                    menuList = AppMenu.fromJson(jsonArray);
                                    List list = new ArrayList();
                                    AppMenu aMenu = new AppMenu();

                                    // Builds new AppMenu objects from only the name and code of
                                    // each parsed entry, and these objects are what Gson
                                    // serialises into the session.
                                    for (int i = 0; i < menuList.size(); i++) {
                                        list.add(new AppMenu(menuList.get(i).getMenuName(), menuList.get(i).getMenuCode()));
                                    }

                                    // With an empty menu, setMenu is not called, so the session's
                                    // menu is not overwritten on this login.
                                    if (list.size() > 0) {
                                        Gson gson = new Gson();
                                        String json = gson.toJson(list);
                                        mySession.setMenu(json);
                                    }

                                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                    startActivity(intent);
                                    // Finishing removes the login screen from the back stack, so
                                    // back from MainActivity does not return here.
                                    finish();
                                }
                                break;
                            case "failed":
                                progressBar.setVisibility(View.INVISIBLE);
                                String msg = GeneralFunctions.getResponseStatus(response);
                                GeneralFunctions.showAlert(LoginActivity.this,msg);
                                break;
                            // Maps the reply's status text to a snackbar message. Uppercasing
                            // makes the code match case-insensitive; an empty status or an unknown
                            // code both show the invalid-login message.
                            case "unauthorized":
                                progressBar.setVisibility(View.INVISIBLE);
                                String errmsg = GeneralFunctions.getResponseStatus(response);
                                if (errmsg.equals(""))
                                    GeneralFunctions.showSnackbar(getResources().getString(R.string.invalidLogin),cLayout);
                                else{
                                    switch (errmsg.toUpperCase()){
                                        case "INACTIVEEMP":
                                            progressBar.setVisibility(View.INVISIBLE);
                                            GeneralFunctions.showSnackbar(getResources().getString(R.string.invalidLogin),cLayout);
                                            break;
                                        case "FORCEUPDATE":
                                            progressBar.setVisibility(View.INVISIBLE);
                                            GeneralFunctions.showSnackbar(getResources().getString(R.string.forcedUpdate),cLayout);
                                            break;
                                        case "BLOCKED":
                                            progressBar.setVisibility(View.INVISIBLE);
                                            GeneralFunctions.showSnackbar(getResources().getString(R.string.blockedLogin), cLayout);
                                            break;
                                        case "PASSWDEXPIRED":
                                            progressBar.setVisibility(View.INVISIBLE);
                                            GeneralFunctions.showSnackbar(getResources().getString(R.string.blockedPassword), cLayout);
                                            break;
                                        case "FORCELOGOUT":
                                            progressBar.setVisibility(View.INVISIBLE);
                                            GeneralFunctions.showSnackbar(getResources().getString(R.string.forcedLogout), cLayout);
                                            break;
                                        default:
                                            progressBar.setVisibility(View.INVISIBLE);
                                            GeneralFunctions.showSnackbar(getResources().getString(R.string.invalidLogin), cLayout);
                                            break;
                                    }
                                }


                                break;
                        }
                   }
                catch (Exception e){
                    progressBar.setVisibility(View.INVISIBLE);
                    GeneralFunctions.showSnackbar(getResources().getString(R.string.invalidLogin), cLayout);
                }
                }
            }
            ,new Response.ErrorListener(){
                @Override
                public void onErrorResponse(VolleyError error) {
                    try{

                        String str = new String(error.networkResponse.data, "utf-8");
                        String isAuthenticated= GeneralFunctions.isAuthenticated(str);
                        if (isAuthenticated.equalsIgnoreCase("failed")){
                            progressBar.setVisibility(View.INVISIBLE);
                            GeneralFunctions.showSnackbar(getResources().getString(R.string.invalidLogin),cLayout);
                        }
                    }
                    catch (Exception e){
                        progressBar.setVisibility(View.INVISIBLE);
                        GeneralFunctions.showSnackbar(getResources().getString(R.string.noInternet), cLayout);
                    }
                }
            }){
                // Volley calls getParams when it builds the request body, so the values are those
                // captured when authenticateUser ran, plus the FCM token read from the session at
                // send time.
                @Override
                public Map<String,String> getParams(){

                    Map<String,String> params = new HashMap<String, String>();
                    params.put("userid", uniqueId);
                    params.put("username", username);
                    params.put("passwd", password);
                    params.put("paramN", paramN);
                    params.put("version",Config.MVERSION);
                    params.put("platform","ANDROID");
                    params.put("fcm_token", mySession.getFcmToken());
                    return params;

                }
            };
            // Queued on the shared VolleySingleton. Volley delivers the listeners above on the
            // main thread, which is why they can touch views directly.
            VolleySingleton.getInstance(getBaseContext()).addToRequestQueue(sr);



    }


    /**
     * Does nothing when no view has focus, because there is no window token to hide the keyboard
     * from.
     */
    private void hideKeyboard() {
        // Check if no view has focus:
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) this
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Focus is read before super dispatches the touch, and the result of super is returned
     * unchanged, so normal touch handling is unaffected. The only added effect is hiding the
     * keyboard on an ACTION_UP outside the focused EditText.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View view1 = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(ev);
        if (view1 instanceof EditText) {

            // Read again after dispatch, so the bounds test uses whichever view holds focus once
            // the touch is handled.
            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Converts the raw screen point into the focused view's parent coordinates. Example:
            // with left 40 and the view at screen x 100, a touch at raw x 90 gives 90 + 40 - 100 =
            // 30, which is below left 40, so the touch is outside and the keyboard is hidden.
            float x = ev.getRawX() + w.getLeft() - scrcoords[0];
            float y = ev.getRawY() + w.getTop() - scrcoords[1];
            if (ev.getAction() == MotionEvent.ACTION_UP
                    && (x < w.getLeft() || x >= w.getRight()
                    || y < w.getTop() || y > w.getBottom()) ) {
                InputMethodManager imm = (InputMethodManager) this
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus()
                        .getWindowToken(), 0);
            }
        }
        return ret;
    }

        /**
         * Posts the trimmed unique id and username to AscentAPI/send_OTP. When the reply succeeds
         * and names a usable mobile number, it opens VerifyOTPActivity with the ids, that number
         * and the returned otp_value.
         */
        private void sendOTP(View view) {
        String url= Config.BASE_URL+"AscentAPI/send_OTP";
        try {
            StringRequest sr = new StringRequest(com.android.volley.Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try{
                        String isAuthenticated= GeneralFunctions.isAuthenticated(response).toLowerCase();
                        switch (isAuthenticated) {
                            case "success":
                                progressBar.setVisibility(View.INVISIBLE);
                                JSONObject jResponse = new JSONObject(response);
                                JSONObject jResult=jResponse.getJSONObject("result");
                                String mobile=jResult.getString("mobile");
                                String otpValue=jResult.getString("otp_value");
                                // A mobile of "0" or an empty string means no number is on file,
                                // and nothing opens. The spinner is already hidden, so the user
                                // stays on this screen.
                                if ((!mobile.equalsIgnoreCase("0")) &&(!mobile.isEmpty()) ){
                                    Intent intent = new Intent(LoginActivity.this, VerifyOTPActivity.class);
                                    intent.putExtra("UniqueId",getTxtUniqueId(LoginActivity.this).getText().toString().trim());
                                    intent.putExtra("Username",getTxtUsername(LoginActivity.this).getText().toString().trim());
                                    intent.putExtra("MobileNumber",mobile);
                                    intent.putExtra("OTPValue",otpValue);
                                    // The extra "Login" marks for VerifyOTPActivity that it was
                                    // reached from the login flow.
                                    intent.putExtra("Login","Login");
                                    // CLEAR_TOP: if VerifyOTPActivity is already in the task, the
                                    // activities above it are cleared instead of stacking a second
                                    // copy.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                }
                        }
                    }
                    catch (Exception e){
                     }
                }
            }
                    ,new Response.ErrorListener(){
                @Override
                public void onErrorResponse(VolleyError error) {
                    try{

                        // Same error handling as in authenticateUser, except that a "failed" body
                        // only hides the spinner and shows no message.
                        String str = new String(error.networkResponse.data, StandardCharsets.UTF_8);
                        String isAuthenticated= GeneralFunctions.isAuthenticated(str);
                        if (isAuthenticated.equalsIgnoreCase("failed")){
                            progressBar.setVisibility(View.INVISIBLE);

                        }
                    }
                    catch (Exception e){
                        progressBar.setVisibility(View.INVISIBLE);
                        GeneralFunctions.showSnackbar(getResources().getString(R.string.noInternet), cLayout);
                    }
                }
            }){
                @Override
                public Map<String,String> getParams(){
                    Map<String,String> params = new HashMap<String, String>();
                    // The params are read from the views through the static getters when Volley
                    // builds the body, so they reflect the fields at send time.
                    params.put("userid", getTxtUniqueId(LoginActivity.this).getText().toString().trim());
                    params.put("username", getTxtUsername(LoginActivity.this).getText().toString().trim());
                    return params;

                }
            };
            VolleySingleton.getInstance(getBaseContext()).addToRequestQueue(sr);

        }
        catch (Exception e) {
        }



    }

    /**
     * Posts only the unique id to AscentAPI/user_login_stage. The returned otp_flag picks one of
     * three layouts: "1" for OTP sign-in, "2" for password sign-in with the recovery links, and
     * any other value for password sign-in without them.
     */
    private void userLoginStage(View view) {
        String url= Config.BASE_URL+"AscentAPI/user_login_stage";
        try {
            StringRequest sr = new StringRequest(com.android.volley.Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try{
                        String isAuthenticated= GeneralFunctions.isAuthenticated(response).toLowerCase();
                        switch (isAuthenticated) {
                            case "success":
                                progressBar.setVisibility(View.INVISIBLE);
                                JSONObject jResponse = new JSONObject(response);
                                JSONObject jResult=jResponse.getJSONObject("result");
                                // getString throws if result or otp_flag is missing; the empty
                                // catch then leaves the layout unchanged, with the spinner already
                                // hidden.
                                String otpFlag=jResult.getString("otp_flag");
                                if (otpFlag.equalsIgnoreCase("1"))
                                {
                                    getBtnGenerateOTP(LoginActivity.this).setVisibility(View.VISIBLE);
                                    getBtnNext(LoginActivity.this).setVisibility(View.GONE);
                                    getBtnLogin(LoginActivity.this).setVisibility(View.GONE);
                                    getLblUsername(LoginActivity.this).setVisibility(View.VISIBLE);
                                    // Locking the unique id in OTP mode keeps it equal to the id
                                    // that sendOTP later reads from the same field.
                                    getTxtUniqueId(LoginActivity.this).setFocusable(false);
                                    getTxtUniqueId(LoginActivity.this).setEnabled(false);
                                    getTxtForgotPassword(LoginActivity.this).setVisibility(View.GONE);
                                    getTxtResetPassword(LoginActivity.this).setVisibility(View.GONE);
                                }
                                else if(otpFlag.equalsIgnoreCase("2"))
                                {
                                    getTxtForgotPassword(LoginActivity.this).setVisibility(View.VISIBLE);
                                    getTxtResetPassword(LoginActivity.this).setVisibility(View.VISIBLE);
                                    getBtnGenerateOTP(LoginActivity.this).setVisibility(View.GONE);
                                    getBtnNext(LoginActivity.this).setVisibility(View.GONE);
                                    getLblUsername(LoginActivity.this).setVisibility(View.VISIBLE);
                                    getLblPassword(LoginActivity.this).setVisibility(View.VISIBLE);
                                    getBtnLogin(LoginActivity.this).setVisibility(View.VISIBLE);
                                    // Re-enables the unique id field, so the user can correct it
                                    // even after an earlier reply of "1" locked it.
                                    getTxtUniqueId(LoginActivity.this).setFocusable(true);
                                    getTxtUniqueId(LoginActivity.this).setEnabled(true);
                                }
                                else
                                {
                                    // Any flag other than "1" or "2", for example "0", lands here.
                                    // It matches the "2" layout except that the forgot and reset
                                    // links stay hidden.
                                    getTxtForgotPassword(LoginActivity.this).setVisibility(View.GONE);
                                    getTxtResetPassword(LoginActivity.this).setVisibility(View.GONE);
                                    getBtnGenerateOTP(LoginActivity.this).setVisibility(View.GONE);
                                    getBtnNext(LoginActivity.this).setVisibility(View.GONE);
                                    getLblUsername(LoginActivity.this).setVisibility(View.VISIBLE);
                                    getLblPassword(LoginActivity.this).setVisibility(View.VISIBLE);
                                    getBtnLogin(LoginActivity.this).setVisibility(View.VISIBLE);
                                    getTxtUniqueId(LoginActivity.this).setFocusable(true);
                                    getTxtUniqueId(LoginActivity.this).setEnabled(true);
                                }
                        }
                    }
                    catch (Exception e){
                    }
                }
            }
                    ,new Response.ErrorListener(){
                @Override
                public void onErrorResponse(VolleyError error) {
                    try{

                        // Same error handling as in sendOTP: a "failed" body only hides the
                        // spinner, and a missing response shows the no-internet message.
                        String str = new String(error.networkResponse.data, StandardCharsets.UTF_8);
                        String isAuthenticated= GeneralFunctions.isAuthenticated(str);
                        if (isAuthenticated.equalsIgnoreCase("failed")){
                            progressBar.setVisibility(View.INVISIBLE);

                        }
                    }
                    catch (Exception e){
                        progressBar.setVisibility(View.INVISIBLE);
                        GeneralFunctions.showSnackbar(getResources().getString(R.string.noInternet), cLayout);
                    }
                }
            }){
                @Override
                public Map<String,String> getParams(){
                    Map<String,String> params = new HashMap<String, String>();
                    // Reads the unique id when the body is built; this is the same trimmed value
                    // that btnNextClick checked for emptiness.
                    params.put("userid", getTxtUniqueId(LoginActivity.this).getText().toString().trim());
                    return params;

                }
            };
            VolleySingleton.getInstance(getBaseContext()).addToRequestQueue(sr);

        }
        catch (Exception e) {
        }


    }

    /**
     * The static accessors read fields of the given instance; the anonymous callbacks above use
     * them with LoginActivity.this to reach the views.
     */
    public static CoordinatorLayout getCLayout(LoginActivity instance) {
        return instance.cLayout;
    }

    public static EditText getTxtUniqueId(LoginActivity instance) {
        return instance.txtUniqueId;
    }

    public static EditText getTxtUsername(LoginActivity instance) {
        return instance.txtUsername;
    }

    /**
     * Returns the raw list as it stands, so callers see whatever the last successful login parsed
     * into menuList.
     */
    public static ArrayList getMenuList(LoginActivity instance) {
        return instance.menuList;
    }

    public static Button getBtnGenerateOTP(LoginActivity instance) {
        return instance.btnGenerateOTP;
    }

    public static Button getBtnNext(LoginActivity instance) {
        return instance.btnNext;
    }

    public static Button getBtnLogin(LoginActivity instance) {
        return instance.btnLogin;
    }

    public static TextInputLayout getLblUsername(LoginActivity instance) {
        return instance.lblUsername;
    }

    public static TextView getTxtForgotPassword(LoginActivity instance) {
        return instance.txtForgotPassword;
    }

    public static TextInputLayout getLblPassword(LoginActivity instance) {
        return instance.lblPassword;
    }

    public static TextView getTxtResetPassword(LoginActivity instance) {
        return instance.txtResetPassword;
    }

    /**
     * Replaces the instance's menu list and returns the same list object that was passed in.
     */
    public static ArrayList setMenuList(LoginActivity instance, ArrayList menuList) {
        instance.menuList = menuList;
        return menuList;
    }
}
