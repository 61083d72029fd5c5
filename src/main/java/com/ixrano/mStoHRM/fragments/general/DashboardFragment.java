/*
 * Shows the home dashboard: the signed-in user's name, company and photo from the session, and a
 * grid of tiles built from a menu list the session holds as JSON, with a tapped tile's title
 * passed on to the host activity. Creating the view queues two POST requests, an OTP-requirement
 * check and a menu refresh, and then builds the grid at once from the menu already stored. The
 * menu reply writes the new menu back to the session and asks for details of each interceptor it
 * lists; each one with a policy opens a dialog, accepting posts a save and asks again, and
 * declining leads to a logout prompt. Volley callbacks write through the mySession field, which
 * onActivityCreated assigns, and several requests share the progressDialog field.
 */
package com.ixrano.mStoHRM.fragments.general;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.liveo.model.HelpLiveo;
import br.liveo.ui.RoundedImageView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixrano.mStoHRM.R;
import com.ixrano.mStoHRM.activity.LoginActivity;
import com.ixrano.mStoHRM.activity.VolleySingleton;
import com.ixrano.mStoHRM.adapter.CustomGridViewAdapter;
import com.ixrano.mStoHRM.config.Config;
import com.ixrano.mStoHRM.customviews.InterceptorDialog;
import com.ixrano.mStoHRM.objects.AppMenu;
import com.ixrano.mStoHRM.objects.Dashboard;
import com.ixrano.mStoHRM.objects.MySession;
import com.ixrano.mStoHRM.utils.FingerAuthDialog;
import com.ixrano.mStoHRM.utils.GeneralFunctions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashboardFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Host activity, set in onAttach only when the context is an Activity; it themes the security
     * dialog and receives tile picks in onItemClick.
     */
    public Activity activity;
    public GridView gridView;
    public CustomGridViewAdapter gridAdapter;
    /**
     * Tiles shown in the grid, in session-menu order; the adapter is given this same list, so a
     * grid position indexes it directly.
     */
    public ArrayList<Dashboard> dashboardList = new ArrayList<>();
    /**
     * Replaced by the parsed menu_details array each time a successful menu reply arrives.
     */
    public ArrayList<AppMenu> menuList = new ArrayList<>();
    /**
     * Interceptor entries from the latest menu reply; saveInterceptorDetails walks it again after
     * an acceptance to request details for every entry.
     */
    public ArrayList<AppMenu> interceptorList = new ArrayList<>();
    /**
     * Title of the most recently tapped tile, as sent to the host.
     */
    public String selectedGridItem = "";
    public MySession mySession;
    /**
     * Set once the security tip has been shown, so a later onCreateView on the same fragment
     * instance does not show it again.
     */
    public Boolean setSecurityFlag = false;
    public AlertDialog.Builder builder;
    public boolean isGPS = false;

    public HelpLiveo mNavigationBar;
    public AlertDialog alertDialog;
    /**
     * Raw value from the menu reply; it is also stored encrypted in the session.
     */
    public String regularizationApprovalPending = "";

    /**
     * Loader shared by checkOTPRequiredOrNot and saveInterceptorDetails: each assigns a new
     * ProgressDialog here, and their callbacks hide whatever this field holds when they run.
     */
    public ProgressDialog progressDialog = null;
    public String clientCode = "";
    public String userName = "";
    public View rootView = null;
    public FingerAuthDialog fingerAuthDialog = null;
    /**
     * Built in onCreateView; its accept callback posts the acceptance, and its logout callback
     * opens the logout confirmation.
     */
    public InterceptorDialog interceptorDialog = null;
    public Dialog dialog = null;

    public static int CODE_AUTHENTICATION_VERIFICATION = 241;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Application context, used below only to load the background drawables.
        Context context = getActivity().getApplicationContext();

        getActivity().setTitle(getResources().getString(R.string.app_name));
        rootView = inflater.inflate(R.layout.fragment_dashboard, container, false);

        try {

            dialog = new Dialog(getActivity());
            MySession session = new MySession(getActivity().getApplicationContext());

            // These two calls only queue network requests, and their replies arrive later.
            // loadDashboard then builds the grid straight away from the menu already in the
            // session, so a menu that getLatestMenu saves is shown the next time this view is
            // created, not now.
            checkOTPRequiredOrNot(rootView);
            getLatestMenu();
            loadDashboard(rootView);

            // When the decrypted unique id equals this literal, ignoring case, the security tip is
            // never offered.
            if (!GeneralFunctions.aes_decrypt(session.getUniqueId()).equalsIgnoreCase("cagl")) {
                String securityFlag = session.getSecurityFlag();
                // A flag that was never stored counts as "N", meaning protection is not enabled.
                if (securityFlag == null) {
                    securityFlag = "N";
                }
                // An expiry of 0 is swapped for a time 100 ms in the past, so a reminder that was
                // never set counts as already due. Example: stored expiry 0 and flag "N" make the
                // check below true and the dialog shows; after "Remind me later" the expiry lies
                // seven days ahead, so the check stays false until then.
                Long secExpiryDate = session.getExpiryDate() != 0 ? session.getExpiryDate() : (System.currentTimeMillis() - 100L);
                // All three must hold: flag still "N", reminder time passed, and not already shown
                // by this instance.
                if (securityFlag.equals("N") && secExpiryDate < System.currentTimeMillis() && !setSecurityFlag) {
                    secureYourData();
                    setSecurityFlag = true;
                }
            }

            String fullName = GeneralFunctions.aes_decrypt(session.getLoggedInUser());
            String userPhoto = GeneralFunctions.aes_decrypt(session.getProfileImage());
            String company = GeneralFunctions.aes_decrypt(session.getCompany());
            Log.e("Company", "--" + company);

            TextView txtFullName = (TextView) rootView.findViewById(R.id.txtFullName);
            TextView txtCompany = (TextView) rootView.findViewById(R.id.txtCompany);
            TextView txtPowered = (TextView) rootView.findViewById(R.id.txtPowered);
            // Makes any links in the powered-by text respond to taps.
            txtPowered.setMovementMethod(LinkMovementMethod.getInstance());

            txtCompany.setText(company);
            txtFullName.setText(fullName);
            RoundedImageView roundedImageView = (RoundedImageView) rootView.findViewById(R.id.userPhoto);
            // An empty or missing photo string falls back to the placeholder. Otherwise the string
            // is treated as Base64 image bytes, and BitmapFactory returns null if they do not decode.
            if (userPhoto != null && userPhoto.length() > 0) {
                byte[] decodedString = Base64.decode(userPhoto.getBytes(), Base64.DEFAULT);
                Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                roundedImageView.setImageBitmap(decodedByte);
            } else {
                roundedImageView.setImageResource(R.drawable.ic_dummy);
            }

            // Setting Dashboard background image with low flovur

            LinearLayout dashboardLt = (LinearLayout) rootView.findViewById(R.id.ltDashboard);
            // Two layers, the dashboard image at full opacity and the overlay at alpha 50 of 255,
            // roughly 20 percent.
            Drawable backgrounds[] = new Drawable[2];
            backgrounds[0] = ContextCompat.getDrawable(context, R.drawable.dashboard_bg);
            backgrounds[1] = ContextCompat.getDrawable(context, R.drawable.bg_overlay_blur_image);

            backgrounds[0].setAlpha(255);
            backgrounds[1].setAlpha(50);

            // LayerDrawable draws the array in order, so the faint overlay sits on top of the base
            // image.
            LayerDrawable crossfader = new LayerDrawable(backgrounds);
            dashboardLt.setBackground(crossfader);

            // The dialog's two callbacks send an acceptance to saveInterceptorDetails with the
            // dialog to close on success, or open the logout confirmation.
            interceptorDialog = new InterceptorDialog(getActivity(), new InterceptorDialog.InterceptorPageInterface() {
                @Override
                public void acceptInterceptorCondition(String interceptorId, Dialog isDialog) {
                    saveInterceptorDetails(interceptorId, isDialog);
                }

                @Override
                public void logoutApp(Dialog isdialog) {
                    logout(isdialog);
                }

            });

        } catch (Exception e) {
        }

        // This runs outside the try, so the root view is sized to fill its parent even when the
        // setup above throws partway through and the exception is swallowed.
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sets the field that the OTP callbacks and the security dialog buttons write through;
        // onCreateView and the other methods make their own local MySession instead.
        mySession = new MySession(getActivity().getApplicationContext());
        // Being offline only shows a snackbar here; the requests from onCreateView are already in
        // the queue.
        if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
            GeneralFunctions.showSnackbar(getResources().getString(R.string.noInternet), getView());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Turns the session's stored menu into dashboard tiles. Every icon is decoded first, whether
     * or not its code appears in the menu, and then each menu entry is mapped to one tile by its
     * code.
     */
    private void loadDashboard(View view) {
        MySession mySession = new MySession(getActivity().getApplicationContext());
        Bitmap directoryIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_directory);
        Bitmap profileIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_profile);
        Bitmap payIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_pay);
        Bitmap attendanceIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_attendance);
        Bitmap leaveIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_leaves);
        Bitmap taskIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_task);
        Bitmap messageIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_message);
        Bitmap queryIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_queries);
        Bitmap holidayIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_holiday);
        Bitmap expenseIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_expense);
        Bitmap ctcIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_ctc);
        Bitmap pfIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_pf);
        Bitmap itIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_incometax);
        Bitmap epsfIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_epsf);
        Bitmap dtcIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_taxcalc);
        Bitmap rImg = BitmapFactory.decodeResource(getResources(), R.drawable.ic_reimbursement);
        Bitmap fbpIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_fbp);
        Bitmap npsIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_nps);
        Bitmap vpfIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_vpf);
        Bitmap timesheetIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_timesheet);
        Bitmap globalPayIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_globalpay);
        Bitmap myShiftIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_myshift);
        Bitmap onDutyIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_onduty);

        try {
            Gson gson = new Gson();
            Type type = new TypeToken<List<AppMenu>>() {
            }.getType();
            // Gson returns null for a null string, so with no stored menu the loop below throws,
            // the catch swallows it, and the grid is shown with the list just cleared, which means
            // no tiles.
            List<AppMenu> menu = gson.fromJson(mySession.getMenu(), type);
            // Cleared before rebuilding so that a repeated call does not add duplicate tiles.
            dashboardList.clear();
            for (int i = 0; i < menu.size(); i++) {
                // Tile order follows the stored menu, and codes with no case add nothing. Example:
                // codes MY_PAY, XYZ, MESSAGE give two tiles, "My Pay" then "Message". A null code
                // makes the string switch throw, and every later entry is then skipped.
                switch (menu.get(i).getMenuCode()) {
                    case "DIRECTORY":
                        dashboardList.add(new Dashboard(directoryIcon, "Directory"));
                        break;
                    case "MESSAGE":
                        dashboardList.add(new Dashboard(messageIcon, "Message"));
                        break;
                    case "MY_PROFILE":
                        dashboardList.add(new Dashboard(profileIcon, "My Profile"));
                        break;
                    case "MY_PAY":
                        dashboardList.add(new Dashboard(payIcon, "My Pay"));
                        break;
                    case "MY_LEAVE":
                        dashboardList.add(new Dashboard(leaveIcon, "My Leave"));
                        break;
                    case "PF_SLIP":
                        dashboardList.add(new Dashboard(pfIcon, "PF Slip"));
                        break;
                    case "QUERY":
                        dashboardList.add(new Dashboard(queryIcon, "My Query"));
                        break;
                    case "MY_TASK":
                        dashboardList.add(new Dashboard(taskIcon, "My Task"));
                        break;
                    case "MY_ATTEND":
                        dashboardList.add(new Dashboard(attendanceIcon, "Attendance"));
                        break;
                    case "MY_HOLIDAY":
                        dashboardList.add(new Dashboard(holidayIcon, "My Holiday"));
                        break;
                    case "MYEXPENSE":
                        dashboardList.add(new Dashboard(expenseIcon, "My Expense"));
                        break;
                    case "MYCTC":
                        dashboardList.add(new Dashboard(ctcIcon, "CTC Info"));
                        break;
                    case "MYITDF":
                        dashboardList.add(new Dashboard(itIcon, "My Tax"));
                        break;
                    case "MYEPSF":
                        dashboardList.add(new Dashboard(epsfIcon, "My Tax Proof"));
                        break;
                    case "MYDTC":
                        dashboardList.add(new Dashboard(dtcIcon, "My DTC"));
                        break;
                    case "CTC_REIM":
                        dashboardList.add(new Dashboard(rImg, "Reimbursement"));
                        break;
                    case "MYFBP":
                        dashboardList.add(new Dashboard(fbpIcon, "My FBP"));
                        break;
                    case "MYNPS":
                        dashboardList.add(new Dashboard(npsIcon, "My NPS"));
                        break;
                    case "MYVPF":
                        dashboardList.add(new Dashboard(vpfIcon, "My VPF"));
                        break;
                    case "TIME_SHEET":
                        dashboardList.add(new Dashboard(timesheetIcon, "My Timesheet"));
                        break;
                    case "MYSHIFT":
                        dashboardList.add(new Dashboard(myShiftIcon, "My Shift"));
                        break;
                    case "ON_DUTY":
                        dashboardList.add(new Dashboard(onDutyIcon, "On duty"));
                        break;
                    case "MY_GLOBAL_PAY":
                        dashboardList.add(new Dashboard(globalPayIcon, "My Payslip"));
                        break;
                }
            }
        } catch (Exception e) {
        }
        // Outside the try, so the grid always gets an adapter even when the menu could not be
        // parsed.
        gridView = (GridView) view.findViewById(R.id.gridDashboard);
        gridAdapter = new CustomGridViewAdapter(getActivity(), R.layout.fragment_gridview, dashboardList);
        gridView.setAdapter(gridAdapter);
        // The fragment handles taps itself and passes them on in onItemClick.
        gridView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The title, not the menu code, is what the host receives, so the labels in loadDashboard
        // are what the host must match.
        this.selectedGridItem = this.dashboardList.get(position).getTitle();
        try {
            // A host that does not implement the interface throws ClassCastException, which is
            // swallowed, so the tap does nothing.
            OnGridviewItemSelectedListener listener = (OnGridviewItemSelectedListener) this.activity;
            listener.onGridviewItemPicked(this.selectedGridItem);
        } catch (ClassCastException e) {
        }
    }

    /**
     * Implemented by the host activity to receive the title of the tapped tile.
     */
    public interface OnGridviewItemSelectedListener {
        void onGridviewItemPicked(String itemName);
    }

    /**
     * Shows the security tip dialog. Both buttons write the flag and expiry that onCreateView
     * checks, and they use the mySession field, which must be assigned by the time a button is
     * pressed.
     */
    public void secureYourData() {
        ContextThemeWrapper cw = new ContextThemeWrapper(activity, R.style.MyDialogTheme);
        builder = new AlertDialog.Builder(cw);
        builder.setTitle("Security tip");
        try {
            builder.setNegativeButton("Remind me later",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            mySession.setSecurityFlag("N");
                            // 10080 minutes is seven days, so the tip comes back on the first
                            // dashboard load after one week.
                            mySession.setExpiryDate((System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(10080)));
                            dialog.cancel();
                        }
                    });
            builder.setPositiveButton("Enable",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            mySession.setSecurityFlag("Y");
                            // Flag "Y" alone keeps the tip off, because onCreateView only shows it
                            // when the flag is "N"; an expiry of 0 would otherwise count as due.
                            mySession.setExpiryDate(0L);
                            dialog.cancel();
                        }
                    });

            LayoutInflater inflater = getActivity().getLayoutInflater();
            // Inflated with no parent because the dialog supplies the container.
            View dialogLayout = inflater.inflate(R.layout.security_enable_dialog, null);

            builder.setView(dialogLayout);

            builder.show();
        } catch (Exception e) {
        }
    }

    /**
     * Asks for both location permissions only when neither is granted, with request code 1000.
     * ActivityCompat with the activity sends the result to the activity's own callback, not to
     * this fragment's.
     */
    private void getLocation(){
        int permissionCheck;
        permissionCheck = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);
        if(permissionCheck != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(activity, new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                }, 1000);
        }
    }

    /**
     * Only logs that a permission result arrived; it reads neither the request code nor the grant
     * results.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.e("onRequestResult", "onRequestPermissionsResult");
    }

    /**
     * Fetches the current menu and interceptors for the user. On success it saves name and code
     * pairs to the session as JSON for loadDashboard, stores the encrypted regularization value,
     * and asks for details of each interceptor. Failures are swallowed, or shown as an alert when
     * the server sent an error body.
     */
    private void getLatestMenu(){
        // Holds only name and code for each entry, which is the form loadDashboard reads back from
        // the session.
        final List<AppMenu> tempMenu = new ArrayList<>();

        try {
            final MySession mySession = new MySession(getActivity().getApplicationContext());
            String urlPath = Config.BASE_URL + "smartApp/user_menu";
            MySession session = new MySession(getActivity().getApplicationContext());
            final String username = session.getUserName();
            final String uniqueId = session.getUniqueId();
            // The unique id is sent as stored, while paramN carries a SHA-2 hash of its decrypted
            // form.
            final String paramN = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(session.getUniqueId()));
            final String password = session.getPassword();
            final String expiryDate = GeneralFunctions.aes_decrypt(session.getPasswordExpiryDate());
            final String deviceIp = GeneralFunctions.getDeviceIpAddress(getActivity());
            final String deviceId = GeneralFunctions.getDeviceId(getActivity());

            StringRequest request = new StringRequest(Request.Method.POST, urlPath, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // Only "success" is handled; any other status word leaves the session and
                        // lists untouched.
                        String status = GeneralFunctions.isAuthenticated(response).toLowerCase();
                        switch (status){
                            case "success":
                                String statusMessage = GeneralFunctions.getResponseStatus(response);
                                // A status message listed in Config.EXCEPTTIONS stops processing,
                                // so the stored menu is kept as it was.
                                if(!Config.EXCEPTTIONS.contains(statusMessage)) {
                                    JSONObject jsonObject = new JSONObject(response);
                                    JSONArray result = jsonObject.getJSONArray("menu_details");
                                    menuList.clear();
                                    // The field now points at a new list from AppMenu.fromJson;
                                    // the clear above acts on the old list.
                                    menuList = AppMenu.fromJson(result);
                                    // getString throws when the key is missing, which aborts the
                                    // handler before the new menu is saved.
                                    regularizationApprovalPending = jsonObject.getString("regularization_approval_pending");
                                    mySession.setRegularizationApprovalPending(GeneralFunctions.aes_encrypt(regularizationApprovalPending));
                                    AppMenu appMenu = new AppMenu();
                                    for (int i = 0; i < menuList.size(); i++) {
                                        tempMenu.add(new AppMenu(menuList.get(i).getMenuName(), menuList.get(i).getMenuCode()));
                                    }

                                    // An empty menu reply leaves the stored menu in place, so the
                                    // grid keeps its earlier tiles.
                                    if (tempMenu.size() > 0) {
                                        Gson gson = new Gson();
                                        Type type = new TypeToken<List<AppMenu>>() {
                                        }.getType();
                                        List<AppMenu> menu = gson.fromJson(new MySession(getActivity().getApplicationContext()).getMenu(), type);
                                        String json = gson.toJson(tempMenu);
                                        // The stored menu is nulled and then set to the new JSON.
                                        mySession.setMenu(null);
                                        mySession.setMenu(json);
                                    }

                                    // The menu is already saved by now, so a reply without this
                                    // key still updates the menu but starts no interceptor
                                    // requests.
                                    JSONArray interceptors = jsonObject.getJSONArray("interceptors");
                                    interceptorList.clear();
                                    interceptorList = AppMenu.fromJson(interceptors);

                                    // One details request per interceptor, each with its own
                                    // loader, so several dialogs can open in turn.
                                    if(interceptorList.size() > 0){
                                        if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
                                            Toast.makeText(getActivity(), getResources().getString(R.string.noInternet), Toast.LENGTH_SHORT).show();
                                        } else {
                                            for (AppMenu interceptor: interceptorList) {
                                                getInterceptorDetails(interceptor.getInterceptor_id());
                                            }
                                        }
                                    }
                                }
                        }
                    } catch (Exception e){
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        // Volley leaves networkResponse null when no response arrived, such as on
                        // a timeout; the null access is then caught and no alert shows.
                        String response = new String(error.networkResponse.data, "utf-8");
                        GeneralFunctions.isAuthenticated(response);
                        String statusMessage = GeneralFunctions.getResponseStatus(response);
                        GeneralFunctions.showAlert(getActivity(), statusMessage);
                    } catch (Exception e){
                    }
                }
            }) {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    Log.e("userid", uniqueId);
                    Log.e("username", username);
                    Log.e("expirydate", expiryDate);
                    Log.e("param1", deviceIp);
                    Log.e("param2", deviceId);
                    Log.e("param3", "5");
                    Log.e("paramN", paramN);
                    params.put("userid", uniqueId);
                    params.put("username", username);
                    params.put("passwd", password);
                    params.put("expirydate", expiryDate);
                    params.put("param1", deviceIp);
                    params.put("param2", deviceId);
                    params.put("param3", Config.MVERSION);
                    params.put("paramN", paramN);
                    params.put("version", Config.MVERSION);
                    return params;
                }
            };

            // 30-second timeout with zero retries, so each request is tried once.
            request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(request);
        } catch (Exception e) {
        }
    }

    /**
     * Asks the server whether OTP is required for the pay section and records the answer in the
     * session. A success stores the mobile number and the encrypted flag and clears the failure
     * marker. An error response with a JSON body marks OTP as failed and stores its status text
     * and flag.
     */
    private void checkOTPRequiredOrNot(View view){
        MySession mySession = new MySession(getActivity().getApplicationContext());
        /*--- Progress Dialog ---*/
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        } else {
            progressDialog = new ProgressDialog(getActivity());
        }
        try {
            String username = mySession.getUserName();
            String uniqueId = mySession.getUniqueId();
            String password = mySession.getPassword();
            String deviceIp = GeneralFunctions.getDeviceIpAddress(getActivity());
            String paramN = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(mySession.getUniqueId()));
            String urlPath = Config.MY_PAY_OTP_REQUIRED;
            StringRequest stringRequest = new StringRequest(Request.Method.POST, urlPath,
                    response -> {
                        try {
                            GeneralFunctions.hideLoader(progressDialog);
                            String status = GeneralFunctions.isAuthenticated(response).toLowerCase();
                            switch (status) {

                                case "success":
                                    GeneralFunctions.hideLoader(progressDialog);
                                    String statusMessage = GeneralFunctions.getResponseStatus(response);
                                    // Listed exception messages go to showException and leave the
                                    // stored OTP values unchanged.
                                    if(Config.EXCEPTTIONS.contains(statusMessage)){
                                        GeneralFunctions.showException(view, statusMessage.toUpperCase(), getActivity());
                                    } else {
                                        JSONObject jsonObject = new JSONObject(response);
                                        JSONObject resultObject = jsonObject.getJSONObject("result");
                                        String otpRequired = resultObject.getString("otp_required");
                                        String mobileNumber = resultObject.getString("mobile_no");
                                        // Writes through the fragment field set in
                                        // onActivityCreated, not the local session made at the top
                                        // of this method.
                                        DashboardFragment.this.mySession.setOtpFailed("");
                                        DashboardFragment.this.mySession.setMyPayMobileNumber(GeneralFunctions.aes_encrypt(mobileNumber));
                                        DashboardFragment.this.mySession.setOtpRequired(GeneralFunctions.aes_encrypt(otpRequired));
                                    }

                                    break;
                                // A "failed" status hides the loader and stores nothing.
                                case "failed":
                                    GeneralFunctions.hideLoader(progressDialog);
                                    break;
                                case "unauthorized":
                                    GeneralFunctions.hideLoader(progressDialog);
                                    GeneralFunctions.showSnackbar("Invalid credentials, please try again.", view);
                                    break;
                            }
                        } catch (Exception e) {
                            Log.e("Exception", e.getMessage());
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        GeneralFunctions.hideLoader(progressDialog);
                        // An error status can still carry a JSON body; its result object supplies
                        // otp_status and otp_required, and "Failed" is recorded so later code can
                        // tell this case from a success.
                        String response = new String(error.networkResponse.data, StandardCharsets.UTF_8);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            JSONObject resultObject = jsonObject.getJSONObject("result");
                            DashboardFragment.this.mySession.setOtpMsg(resultObject.getString("otp_status"));
                            DashboardFragment.this.mySession.setOtpFailed("Failed");
                            DashboardFragment.this.mySession.setOtpRequired(GeneralFunctions.aes_encrypt(resultObject.getString("otp_required")));
                        } catch (JSONException e) {
                            Log.e("JSONException", e.getMessage());
                        }
                    } catch (Exception ex) {
                        Log.e("JSONException", ex.getMessage());
                    }
                }
            }) {
                @Override
                public Map<String, String> getParams() {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("userid", uniqueId);
                    params.put("username", username);
                    params.put("passwd", password);
                    params.put("param1", deviceIp);
                    params.put("param3", Config.MVERSION);
                    params.put("paramN", paramN);
                    params.put("platform", "ANDROID");
                    params.put("version", Config.MVERSION);
                    return params;
                }
            };
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(stringRequest);
            // The loader is shown after queuing; the callbacks run later on the main thread, so it
            // is up before they can hide it.
            GeneralFunctions.showLoader(view, progressDialog, getActivity());
        } catch (Exception e) {
        }
    }

    /**
     * Asks the user to confirm logging out. "Yes" closes this prompt and the interceptor dialog,
     * clears the session, opens the login screen in a fresh task, finishes this activity and ends
     * the process; "No" only closes the prompt.
     */
    private void logout(Dialog isdialog){
        android.app.AlertDialog.Builder alertDialog;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alertDialog = new android.app.AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
        } else {
            alertDialog = new android.app.AlertDialog.Builder(getActivity());
        }
        alertDialog.setIcon(R.drawable.ic_checkbox_checked)
                .setTitle("Log out")
                .setMessage("Are you sure you want to logout?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        isdialog.dismiss();
                        MySession session = new MySession(getActivity());
                        // The session is cleared before the login screen starts.
                        session.setMySessionNull();
                        // Start login activity
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        intent.putExtra("finish", true);
                        // use Flag to clear the activity stack
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        getActivity().finish();
                        // Ends the whole process once the login activity has been started and this
                        // activity finished.
                        System.exit(0);

                    }
                })
                .setNegativeButton("No", null)
                .show();
    }

    /**
     * Fetches one interceptor's details and, when the result carries a policy object, opens the
     * interceptor dialog with the acceptance text, the policy's code_text and the interceptor id.
     * Each call creates its own local loader, so parallel calls do not touch the shared field.
     */
    private void getInterceptorDetails(String interceptor_id) {
        try {
            final String interceptorId = interceptor_id;

            /*--- Progress Dialog ---*/
            final ProgressDialog progressDialog;
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Each call keeps its own loader, and its callbacks hide that same loader.
                progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
            } else {
                progressDialog = new ProgressDialog(getActivity());
            }

            MySession session = new MySession(getActivity().getApplicationContext());

            final String username = session.getUserName();
            final String uniqueId = session.getUniqueId();
            final String paramN = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(session.getUniqueId()));
            final String password = session.getPassword();
            final String deviceIp = GeneralFunctions.getDeviceIpAddress(getActivity());
            final String deviceId = GeneralFunctions.getDeviceId(getActivity());

            String urlPath = Config.BASE_URL + "smartApp/interceptor_details";
            StringRequest stringRequest = new StringRequest(Request.Method.POST, urlPath,
                    response -> {
                        try {
                            GeneralFunctions.hideLoader(progressDialog);
                            String status = GeneralFunctions.isAuthenticated(response).toLowerCase();
                            switch (status) {
                                case "success":
                                    JSONObject jsonObject = new JSONObject(response);
                                    JSONObject result = jsonObject.getJSONObject("result");
                                    String acceptanceText = result.getString("acceptance_text");
                                    // A JSON null policy comes back from getString as the text
                                    // "null", and then no dialog opens for this interceptor.
                                    if (result.getString("policy").equalsIgnoreCase("null")) {
                                        Log.e("dismiss", "Dismiss");
                                    } else {
                                        JSONObject object = jsonObject.getJSONObject("result");
                                        JSONObject policy = object.getJSONObject("policy");
                                        String policyMessage = policy.getString("code_text");
                                        // The id is passed through so that accepting reports the
                                        // right interceptor to saveInterceptorDetails.
                                        interceptorDialog.showInterceptorDialog(acceptanceText, policyMessage, interceptorId);
                                    }

                                    break;
                                case "failed":
                                    String statusMessage = GeneralFunctions.getResponseStatus(response);
                                    GeneralFunctions.showAlert(getActivity(), statusMessage);
                                    break;
                                case "unauthorized":
                                    String responseMessage = GeneralFunctions.getResponseStatus(response);
                                    // Listed exception messages are shown in upper case, other
                                    // messages as sent.
                                    if(Config.EXCEPTTIONS.contains(responseMessage)){
                                        GeneralFunctions.showAlert(getActivity(), responseMessage.toUpperCase());
                                    } else {
                                        GeneralFunctions.showAlert(getActivity(), responseMessage);
                                    }
                                    break;
                            }
                        } catch (Exception e) {
                            Log.e("Exception", e.getMessage());
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        GeneralFunctions.hideLoader(progressDialog);
                        String response = new String(error.networkResponse.data, "utf-8");
                        // An error body whose status is "failed" shows "INVALID_USER", and a
                        // listed exception message shows a second alert, so one error can open two
                        // alerts.
                        String statusMessage = GeneralFunctions.isAuthenticated(response);
                        if(statusMessage.equalsIgnoreCase("failed")){
                            GeneralFunctions.showAlert(getActivity(), "INVALID_USER");
                        }
                        String messageStatus = GeneralFunctions.getResponseStatus(response);
                        if(Config.EXCEPTTIONS.contains(messageStatus)){
                            GeneralFunctions.showAlert(getActivity(), messageStatus.toUpperCase());
                        }

                    } catch (Exception e) {
                    }
                }
            }) {
                @Override
                public Map<String, String> getParams() {
                    HashMap<String, String> params = new HashMap<>();
                    Log.e("interceptor_id", interceptorId);
                    params.put("userid", uniqueId);
                    params.put("username", username);
                    params.put("passwd", password);
                    params.put("param1", deviceIp);
                    params.put("param2", deviceId);
                    params.put("param3", Config.MVERSION);
                    params.put("paramN", paramN);
                    params.put("version", Config.MVERSION);
                    // Names which interceptor's details the server should return.
                    params.put("interceptor_id", interceptorId);
                    return params;
                }
            };
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(stringRequest);
            // Shown against the root view; the callbacks above hide this same local loader.
            GeneralFunctions.showLoader(rootView, progressDialog, getActivity());
        } catch (Exception ex) {
        }
    }

    /**
     * Posts the user's acceptance of one interceptor. On success, and only while a network is
     * available, it closes the given dialog and requests details for every interceptor in
     * interceptorList again, including the one just accepted; each details reply then decides
     * whether a dialog opens again.
     */
    private void saveInterceptorDetails(String interceptor_id, Dialog dialog) {
        try {
            final String interceptorId = interceptor_id;
            final Dialog interceptorDialog = dialog;

            /*--- Progress Dialog ---*/
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Assigns the shared progressDialog field, replacing any loader that
                // checkOTPRequiredOrNot left there.
                progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
            } else {
                progressDialog = new ProgressDialog(getActivity());
            }

            MySession session = new MySession(getActivity().getApplicationContext());

            final String username = session.getUserName();
            final String uniqueId = session.getUniqueId();
            final String paramN = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(session.getUniqueId()));
            final String password = session.getPassword();
            final String deviceIp = GeneralFunctions.getDeviceIpAddress(getActivity());
            final String deviceId = GeneralFunctions.getDeviceId(getActivity());

            String urlPath = Config.BASE_URL + "smartApp/save_interceptor";
            StringRequest stringRequest = new StringRequest(Request.Method.POST, urlPath,
                    response -> {
                        try {
                            GeneralFunctions.hideLoader(progressDialog);
                            String status = GeneralFunctions.isAuthenticated(response).toLowerCase();
                            switch (status) {
                                case "success":
                                    // When offline at the moment the reply arrives, the user sees
                                    // a toast and the dialog stays open, so they can accept again.
                                    if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
                                        Toast.makeText(getActivity(), getResources().getString(R.string.noInternet), Toast.LENGTH_SHORT).show();
                                    } else {
                                        interceptorDialog.dismiss();
                                        for (AppMenu interceptor: interceptorList) {
                                            getInterceptorDetails(interceptor.getInterceptor_id());
                                        }
                                    }
                                    break;
                                case "failed":
                                    String statusMessage = GeneralFunctions.getResponseStatus(response);
                                    GeneralFunctions.showAlert(getActivity(), statusMessage);
                                    break;
                                case "unauthorized":
                                    String responseMessage = GeneralFunctions.getResponseStatus(response);
                                    if(Config.EXCEPTTIONS.contains(responseMessage)){
                                        GeneralFunctions.showAlert(getActivity(), responseMessage.toUpperCase());
                                    } else {
                                        GeneralFunctions.showAlert(getActivity(), responseMessage);
                                    }
                                    break;
                            }
                        } catch (Exception e) {
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        GeneralFunctions.hideLoader(progressDialog);
                        String response = new String(error.networkResponse.data, "utf-8");
                        String statusMessage = GeneralFunctions.isAuthenticated(response);
                        if(statusMessage.equalsIgnoreCase("failed")){
                            GeneralFunctions.showAlert(getActivity(), "INVALID_USER");
                        }
                        String messageStatus = GeneralFunctions.getResponseStatus(response);
                        if(Config.EXCEPTTIONS.contains(messageStatus)){
                            GeneralFunctions.showAlert(getActivity(), messageStatus.toUpperCase());
                        }

                    } catch (Exception e) {
                    }
                }
            }) {
                @Override
                public Map<String, String> getParams() {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("userid", uniqueId);
                    params.put("username", username);
                    params.put("passwd", password);
                    params.put("param1", deviceIp);
                    params.put("param2", deviceId);
                    params.put("param3", Config.MVERSION);
                    params.put("paramN", paramN);
                    params.put("version", Config.MVERSION);
                    params.put("interceptor_id", interceptorId);
                    // Marks the request as an acceptance of the interceptor named above.
                    params.put("accept", "1");
                    return params;
                }
            };
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(stringRequest);
            // Shown after queuing, against the root view; the callbacks hide the loader through
            // the shared field.
            GeneralFunctions.showLoader(rootView, progressDialog, getActivity());
        } catch (Exception ex) {
        }
    }
}
