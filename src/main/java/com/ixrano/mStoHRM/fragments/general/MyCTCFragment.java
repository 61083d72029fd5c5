/*
 * Shows the signed-in user's current CTC list, with an optional device check first. onCreateView
 * reads the user and the session's security flag. With flag "Y" it opens a FingerAuthDialog, and
 * fetching then waits for a fingerprint success, or for the device-credential screen to return
 * RESULT_OK to onActivityResult; otherwise it fetches at once. preparePayinfoDetails posts session
 * and device values to the my_current_ctc endpoint and turns a successful result array into MyCTC
 * items for the RecyclerView. Cancel or a fingerprint error returns to a fresh DashboardFragment,
 * and the retry button rebuilds the view to run the whole flow again.
 */
package com.ixrano.mStoHRM.fragments.general;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ixrano.mStoHRM.R;
import com.ixrano.mStoHRM.activity.VolleySingleton;
import com.ixrano.mStoHRM.adapter.CustomMyCTCAdapter;
import com.ixrano.mStoHRM.adapter.DividerItemDecoration;
import com.ixrano.mStoHRM.config.Config;
import com.ixrano.mStoHRM.objects.MyCTC;
import com.ixrano.mStoHRM.objects.MySession;
import com.ixrano.mStoHRM.utils.FingerAuthDialog;
import com.ixrano.mStoHRM.utils.FingerAuthentication;
import com.ixrano.mStoHRM.utils.GeneralFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyCTCFragment extends Fragment implements View.OnClickListener {
    //REGION: Class members

    public Activity activity;

    /**
     * Request code passed to startActivityForResult for the device-credential screen;
     * onActivityResult ignores results carrying any other code.
     */
    public static int CODE_AUTHENTICATION_VERIFICATION = 241;

    public KeyguardManager keyguardManager;
    public FingerprintManager fingerprintManager;

    public RecyclerView recyclerView;
    public CustomMyCTCAdapter mAdapter;
    public RecyclerView.LayoutManager layoutManager;
    public ProgressDialog progressDialog = null;

    /**
     * Set in onActivityCreated; onCreateView and preparePayinfoDetails each build their own
     * MySession instead of reading this field.
     */
    public MySession mySession;

    public ArrayList<MyCTC> payData = null;
    /**
     * Starts empty and is replaced by MyCTC.fromJson on each successful reply, which may also set
     * it to null.
     */
    public ArrayList<MyCTC> myCTCList = new ArrayList<>();

    public FingerAuthDialog fingerAuthDialog = null;
    /**
     * Kept so onActivityResult can pass the current root view to preparePayinfoDetails after
     * onCreateView has returned.
     */
    public View rootView = null;

    /**
     * Set in onCreateView from session.getLoggedInUser via aes_decrypt. It only gates fetching by
     * being non-null; the request sends the session's user name instead.
     */
    public String userName = "";

    //ENDREGION: Class members

    //REGION: Override methods

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The activity is kept for the showAlert call in onCreateView; it stays null when the host
        // context is not an Activity.
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnRetry) {
            // Detaching and reattaching destroys and re-creates the view, so onCreateView runs
            // again and repeats the security check and the fetch.
            getFragmentManager().beginTransaction().detach(this).attach(this).commit();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //  Call session manager to get logged in user details
        mySession = new MySession(getActivity().getApplicationContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        getActivity().setTitle("My CTC");
        rootView = inflater.inflate(R.layout.fragment_myctc, container, false);

        try {

            MySession session = new MySession(getActivity().getApplicationContext());

            userName = GeneralFunctions.aes_decrypt(session.getLoggedInUser());

            Button btnRetry = (Button) rootView.findViewById(R.id.btnRetry);
            if ( btnRetry != null ) {
                btnRetry.setOnClickListener(this);
            }

            boolean isFingerPrintEnabled = FingerAuthentication.hasFingerprintSupport(getActivity());

            String securityFlag = session.getSecurityFlag();

            // A missing flag counts as "N", so no security dialog is shown and the data is fetched
            // directly.
            securityFlag = securityFlag == null ? "N" : securityFlag;

            // There are four cases. Sensor support with flag "Y" opens the dialog with true.
            // Support without "Y" warns and fetches if online. No support with "Y" opens the
            // dialog with false. Neither fetches at once.
            if ( isFingerPrintEnabled ) {

                if (securityFlag.equals("Y")) {

                    showFingerprintDialog(userName, rootView, true);

                } else {

                    boolean isNetworkAvailable = GeneralFunctions.isNetworkAvailable(getActivity());

                    if (!isNetworkAvailable) {

                        GeneralFunctions.showException(rootView, "NO_INTERNET", getActivity());


                    } else {

                        // The warning does not block access: the alert is shown and the fetch
                        // still runs.
                        GeneralFunctions.showAlert(activity, "Please add atleast a fingerprint to secure this section.");


                        if (userName != null) {
                            String currentYear = "";
                            String currentMonth = "";

                            // Year and month are sent empty; each call of preparePayinfoDetails in
                            // this class passes empty strings.
                            preparePayinfoDetails(rootView, currentYear, currentMonth);
                        }
                    }
                }
            }

            else {

                if ( securityFlag.equals("Y") ) {

                    showFingerprintDialog(userName, rootView, false);

                } else {

                    if (userName != null) {
                        String currentYear = "";
                        String currentMonth = "";

                        // This branch has no network check, so an offline device is handled by the
                        // error listener, which shows NO_INTERNET when no response arrives.
                        preparePayinfoDetails(rootView, currentYear, currentMonth);
                    }
                }
            }

            // The list is set up after the fetch is queued. Volley delivers replies on the main
            // thread after onCreateView returns, so recyclerView is already set when onResponse
            // uses it.
            recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
            recyclerView.setHasFixedSize(true);

            layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
            recyclerView.setItemAnimator(new DefaultItemAnimator());

        } catch (Exception e) {


        }

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK return from the credential screen with this request code leads to a
        // fetch; a cancelled confirmation does nothing here.
        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == CODE_AUTHENTICATION_VERIFICATION) {
                boolean isNetworkAvailable = GeneralFunctions.isNetworkAvailable(getActivity());

                if (!isNetworkAvailable) {

                    GeneralFunctions.showException(rootView, "NO_INTERNET", getActivity());


                } else {
                    if (userName != null) {
                        String currentYear = "";
                        String currentMonth = "";

                        preparePayinfoDetails(rootView, currentYear, currentMonth);
                    }
                }
            }
        }
    }

    //ENDREGION: Override methods

    //REGION: Private methods

    private void backToDashboard() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The inclusive pop removes the "dashboard" entry and everything above it before a new
        // dashboard is added under the same name, so repeated exits do not stack dashboards.
        fm.popBackStack("dashboard", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        ft.replace(R.id.container, new DashboardFragment());
        ft.addToBackStack("dashboard");
        ft.commit();
    }

    /**
     * Helper method to fetch the current CTC details
     * and show them in the list
     */
    private void preparePayinfoDetails(final View view, final String year, final String month) {

        // This local session shadows the field, so the values come from a fresh read of the stored
        // session.
        final MySession mySession = new MySession(getActivity().getApplicationContext());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        }
        else
        {
            progressDialog = new ProgressDialog(getActivity());
        }

        try {
            // The user name, id and password are sent as stored in the session, while the expiry
            // date goes through aes_decrypt first.
            final String userName = mySession.getUserName();
            final String uniqueId = mySession.getUniqueId();
            final String password = mySession.getPassword();
            final String expiryDate = GeneralFunctions.aes_decrypt(mySession.getPasswordExpiryDate());

            final String ipAddress = GeneralFunctions.getDeviceIpAddress(getActivity());
            final String deviceId = GeneralFunctions.getDeviceId(getActivity());

            // The token is getSha2Hash of the decrypted unique id, and it is sent as paramN.
            final String token = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(mySession.getUniqueId()));

            String WEB_SERVICE_URL = Config.BASE_URL + "smartApp/my_current_ctc";

            StringRequest stringRequest = new StringRequest(Request.Method.POST, WEB_SERVICE_URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {

                                String result = GeneralFunctions.isAuthenticated(response).toLowerCase();
                                String responseStatus = null;

                                // The loader is hidden before the switch, so every result clears
                                // it, including results that have no case.
                                GeneralFunctions.hideLoader(progressDialog);

                                switch (result) {
                                    case "success":

                                        GeneralFunctions.hideLoader(progressDialog);

                                        responseStatus = GeneralFunctions.getResponseStatus(response);

                                        // A success result can still carry a status listed in
                                        // Config.EXCEPTTIONS; that status is then shown as an
                                        // exception view in place of the list.
                                        if (Config.EXCEPTTIONS.contains(responseStatus))
                                        {
                                            GeneralFunctions.showException(view, responseStatus.toUpperCase(), getActivity());
                                        }

                                        else
                                        {
                                            JSONObject myJson = new JSONObject(response);

                                            JSONArray data = myJson.getJSONArray("result");

                                            // A new adapter is built from each reply so the list
                                            // matches the latest data; a null list hides
                                            // ltMainContainer instead.
                                            myCTCList = MyCTC.fromJson(data);

                                            if (myCTCList != null) {
                                                mAdapter = new CustomMyCTCAdapter(getActivity().getApplicationContext(), myCTCList);

                                                recyclerView.setAdapter(mAdapter);
                                                mAdapter.notifyDataSetChanged();
                                                recyclerView.invalidate();

                                                view.findViewById(R.id.ltMainContainer).setVisibility(View.VISIBLE);
                                            }
                                            else{
                                                view.findViewById(R.id.ltMainContainer).setVisibility(View.GONE);
                                            }
                                        }

                                        break;

                                    case "unauthorized":

                                        // An unauthorized reply only shows a snackbar and leaves
                                        // the view as it is; results with no case do nothing
                                        // beyond the earlier hideLoader.
                                        GeneralFunctions.showSnackbar("Invalid credentials, please try again.", view);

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

                        // networkResponse is null when no HTTP response arrived; an exception
                        // view is shown in that case.
                        if (error.networkResponse == null) {
                            GeneralFunctions.showException(view, "NO_INTERNET", getActivity());
                            return;
                        }

                        // The error body is decoded as UTF-8 so isAuthenticated and
                        // getResponseStatus can parse it like a normal reply.
                        String errorResponse = new String(error.networkResponse.data, "utf-8");

                        String serverInformation;

                        if (GeneralFunctions.isAuthenticated(errorResponse).equalsIgnoreCase("failed")) {
                            // After INVALID_USER is shown, the status check below still runs and
                            // can show a second exception view.
                            GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                        }

                        serverInformation = GeneralFunctions.getResponseStatus(errorResponse);
                        if (Config.EXCEPTTIONS.contains(serverInformation))
                        {
                            GeneralFunctions.showException(view, serverInformation.toUpperCase(), getActivity());
                        }

                    } catch (Exception e) {

                    }
                }
            }) {
                @Override
                public Map<String, String> getParams() {
                    // Post this parameters in the reply
                    Map<String, String> params = new HashMap<String, String>();

                    // param3 and version both carry Config.MVERSION, and year and month are the
                    // empty strings passed in.
                    params.put("userid", uniqueId);
                    params.put("username", userName);
                    params.put("passwd", password);

                    params.put("expirydate", expiryDate);

                    params.put("year", year);
                    params.put("month", month);

                    params.put("param1", ipAddress);
                    params.put("param2", deviceId);
                    params.put("param3", Config.MVERSION);
                    params.put("paramN", token);
                    params.put("version", Config.MVERSION);

                    return params;
                }
            };

            // 30 second timeout, no retries
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // Add the request to the RequestQueue using singleton pattern.
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(stringRequest);
            // Shown after the request is queued; the response listener and the error listener each
            // hide it.
            GeneralFunctions.showLoader(view, progressDialog, getActivity());

        } catch (Exception e) {

        }
    }

    /**
     * Helper method to launch the Fingerprint authenticator
     * userName: String
     * view: Root view
     * isFingerprintEnabled: whether finger print is enabled or not
     */
    private void showFingerprintDialog(final String userName, final View view, final Boolean isFingerprintEnabled) {

        try {
            // The dialog has four exits: "Use password" opens the device-credential screen, Cancel
            // and onError return to the dashboard, and onSuccess fetches the data.
            fingerAuthDialog = new FingerAuthDialog(getActivity(), isFingerprintEnabled)
                    .setTitle("Sign in")
                    .setCancelable(false)
                    .setPositiveButton("Use password", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            KeyguardManager mKeyguardManager = (KeyguardManager) getActivity().getSystemService(Context.KEYGUARD_SERVICE);
                            // Without a secure lock screen no intent is started, so the button
                            // leads nowhere.
                            if (mKeyguardManager.isKeyguardSecure()) {
                                Intent intent = mKeyguardManager.createConfirmDeviceCredentialIntent("Authentication required", "Confirm your Pin/Pattern to continue");
                                // The result comes back to onActivityResult under
                                // CODE_AUTHENTICATION_VERIFICATION, which fetches on RESULT_OK.
                                startActivityForResult(intent, getAuthenticationCode());
                            }
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            backToDashboard();
                        }
                    })
                    .setOnFingerAuthListener(new FingerAuthentication.OnFingerAuthListener() {
                        @Override
                        public void onSuccess() {
                            // The network is checked only after a successful scan, so an offline
                            // device shows NO_INTERNET in place of the list.
                            boolean isNetworkAvailable = GeneralFunctions.isNetworkAvailable(getActivity());

                            if (!isNetworkAvailable) {

                                GeneralFunctions.showException(view, "NO_INTERNET", getActivity());

                            }

                            else  if (userName != null) {
                                String currentYear = "";
                                String currentMonth = "";

                                preparePayinfoDetails(view, currentYear, currentMonth);
                            }
                        }

                        @Override
                        public void onFailure() {

                        }

                        @Override
                        public void onError() {
                            backToDashboard();
                        }
                    });

            fingerAuthDialog.show();
        } catch (Exception e) {

        }

    }

    /**
     * Static accessor for the request code that the "Use password" button passes to
     * startActivityForResult.
     */
    public static int getAuthenticationCode() {

        return CODE_AUTHENTICATION_VERIFICATION;
    }

    //ENDREGION: Private methods
}
