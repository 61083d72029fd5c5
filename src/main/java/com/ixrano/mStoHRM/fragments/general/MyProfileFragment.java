/*
 * Shows the signed-in employee's profile screen by posting stored session values to the server's
 * profile endpoint and filling the photo, text fields and phone-update icon from the reply.
 * onCreateView wires the views and starts the first load when a network is available. The phone
 * update dialog calls updateMobileNumber, and a reply to that request reloads the screen through
 * loadProfileDetails. The mobileNumber and ivUpdateMobile fields are shared between the load
 * callback and onClick, so the dialog opens with the last loaded telephone. Retry rebuilds the
 * whole view by detaching and reattaching the fragment.
 */
package com.ixrano.mStoHRM.fragments.general;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.liveo.ui.RoundedImageView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixrano.mStoHRM.R;
import com.ixrano.mStoHRM.activity.VolleySingleton;
import com.ixrano.mStoHRM.config.Config;
import com.ixrano.mStoHRM.customviews.ProfilePhoneNumberUpdateDialog;
import com.ixrano.mStoHRM.objects.MySession;
import com.ixrano.mStoHRM.objects.User;

import java.util.HashMap;
import java.util.Map;

import static com.ixrano.mStoHRM.utils.GeneralFunctions.aes_decrypt;
import static com.ixrano.mStoHRM.utils.GeneralFunctions.getDeviceId;
import static com.ixrano.mStoHRM.utils.GeneralFunctions.getDeviceIpAddress;
import static com.ixrano.mStoHRM.utils.GeneralFunctions.getResponseStatus;
import static com.ixrano.mStoHRM.utils.GeneralFunctions.getSha2Hash;
import static com.ixrano.mStoHRM.utils.GeneralFunctions.hideLoader;
import static com.ixrano.mStoHRM.utils.GeneralFunctions.isAuthenticated;
import static com.ixrano.mStoHRM.utils.GeneralFunctions.isNetworkAvailable;
import static com.ixrano.mStoHRM.utils.GeneralFunctions.showException;
import static com.ixrano.mStoHRM.utils.GeneralFunctions.showLoader;
import static com.ixrano.mStoHRM.utils.GeneralFunctions.showSnackbar;

public class MyProfileFragment extends Fragment implements View.OnClickListener {

    /**
     * Replaced by a new dialog on every loadProfileDetails call and hidden by whichever callback
     * finishes first. It stays null until the first load, and updateMobileNumber's error path
     * hides this same dialog because that method creates none of its own.
     */
    public ProgressDialog progressDialog = null;
    /**
     * Holds the telephone from the last successful profile load and is passed to the update
     * dialog. It starts empty, so a tap on the icon before any load opens the dialog with "".
     */
    public String mobileNumber = "";
    /**
     * Looked up in onCreateView, then shown or hidden by the profile reply according to the
     * server's update flag.
     */
    public ImageView ivUpdateMobile;
    /**
     * Created once per onCreateView, so each rebuilt view gets a dialog whose callback captures
     * that view.
     */
    public ProfilePhoneNumberUpdateDialog profilePhoneNumberUpdateDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance and its fields across configuration changes such as
        // rotation, while the view is still rebuilt through onCreateView.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View rootView = inflater.inflate(R.layout.fragment_profile, container, false);

        try {
            getActivity().setTitle("My Profile");
            MySession mySession = new MySession(getActivity().getApplicationContext());
            final String loggedInUser = mySession.getLoggedInUser();
            // The decrypted user is only tested for null further down, to decide whether any
            // request is sent.
            final String loggedInUser_value = aes_decrypt(loggedInUser);
            Button btnRetry = (Button) rootView.findViewById(R.id.btnRetry);

            TextView txtChangePhoto = (TextView) rootView.findViewById(R.id.txtChangePhoto);
            TextView txtChangePassword = (TextView) rootView.findViewById(R.id.txtChangePassword);
            ivUpdateMobile = (ImageView) rootView.findViewById(R.id.ivUpdateMobile);

            // The password-change link appears only when the decrypted unique id equals "cagl",
            // ignoring case, and is removed from the layout otherwise.
            if (aes_decrypt(mySession.getUniqueId()).equalsIgnoreCase("cagl")) {
                txtChangePassword.setVisibility(View.VISIBLE);
            } else {
                txtChangePassword.setVisibility(View.GONE);
            }

            txtChangePhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    MyProfileChangePhoto fragment = new MyProfileChangePhoto();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    // add rather than replace keeps this profile underneath the new screen, and
                    // the back stack entry lets Back pop the photo screen and return here.
                    fragmentTransaction.add(android.R.id.content, fragment).addToBackStack(null).commit();
                }
            });

            txtChangePassword.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    ChangePasswordFragment fragment = new ChangePasswordFragment();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    // Same pattern as the photo screen: the password fragment is laid over the
                    // activity content and popped by Back.
                    fragmentTransaction.add(android.R.id.content, fragment).addToBackStack(null).commit();

                }
            });

            // findViewById returns null when the layout has no such id, and the check then skips
            // wiring the retry button.
            if (btnRetry != null) {
                btnRetry.setOnClickListener(this);
            }

            // With no network the error view is shown and no request goes out; with a network,
            // loading also needs a non-null decrypted user.
            if (!isNetworkAvailable(getActivity())) {
                showException(rootView, "NO_INTERNET", getActivity());
            } else {
                if (loggedInUser_value != null) {
                    loadProfileDetails(rootView);
                }
            }

            // The dialog callback repeats the network and user checks before posting. It captures
            // rootView, so the reload after an update fills this same view.
            profilePhoneNumberUpdateDialog = new ProfilePhoneNumberUpdateDialog(getActivity(), new ProfilePhoneNumberUpdateDialog.UpdateMobileInterface() {
                @Override
                public void updateMobileNumberMethod(String mobileNumber) {
                    if (!isNetworkAvailable(getActivity())) {
                        showException(rootView, "NO_INTERNET", getActivity());
                    } else {
                        if (loggedInUser_value != null) {
                            updateMobileNumber(mobileNumber, rootView);
                        }

                    }
                }
            });

            // The update icon and the retry button both route to this fragment's onClick, which
            // dispatches on the view id.
            ivUpdateMobile.setOnClickListener(this);

        } catch (Exception e) {
            // A failure anywhere in setup is only logged, and the partly wired view is still
            // returned below.
            Log.e("exception", "profile screen setup failed", e);
        }

        return rootView;
    }

    /**
     * Posts the new number with the session credentials. The reply body is only logged, and any
     * success reply triggers loadProfileDetails, so the screen then shows the telephone and update
     * flag the server now holds.
     */
    private void updateMobileNumber(final String mobileNumber, final View view) {

        String url = Config.BASE_URL + "smartApp/update_mobile_number";
        MySession mySession = new MySession(getActivity().getApplicationContext());

        try {
            final String username = mySession.getUserName();
            // userid is sent as the session stores it, while paramN below carries the SHA-2 hash
            // of its decrypted form. Username and password are also sent as stored, and only the
            // expiry date is decrypted first.
            final String uniqueId = mySession.getUniqueId();
            final String password = mySession.getPassword();
            final String passwordExpDate = mySession.getPasswordExpiryDate();
            final String passwordExpDate_value = aes_decrypt(passwordExpDate);
            final String deviceIP = getDeviceIpAddress(getActivity());
            final String deviceId = getDeviceId(getActivity());

            final String uniqueId_decoded_value = aes_decrypt(mySession.getUniqueId());

            final String sha2_hashkey = getSha2Hash(uniqueId_decoded_value);

            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    try {
                        Log.e("response", response);
                        loadProfileDetails(view);
                    } catch (Exception e) {
                        Log.e("Exception", e.getMessage());
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    try {
                        String errResponse = new String(volleyError.networkResponse.data, "utf-8");
                        hideLoader(progressDialog);

                        // The authentication check and the status check run independently, so one
                        // error body can show INVALID_USER and then also a listed status view.
                        String auth_response = isAuthenticated(errResponse);
                        if (auth_response.equalsIgnoreCase("failed")) {
                            showException(view, "INVALID_USER", getActivity());
                        }

                        String errStatus = getResponseStatus(errResponse);
                        if (Config.EXCEPTTIONS.contains(errStatus)) {
                            showException(view, errStatus.toUpperCase(), getActivity());
                        }

                    } catch (Exception e) {
                        Log.e("exception", e.getMessage());
                    }
                }
            }) {
                // Volley calls getParams when it builds the form body, and the values come from
                // the finals captured when this method ran.
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("userid", uniqueId);
                    params.put("username", username);
                    params.put("passwd", password);
                    params.put("expirydate", passwordExpDate_value);
                    params.put("param1", deviceIP);
                    params.put("param2", deviceId);
                    // param3 and version below both carry the same app version constant.
                    params.put("param3", Config.MVERSION);
                    params.put("paramN", sha2_hashkey);

                    //set post fields here
                    params.put("mobile_number", mobileNumber);

                    params.put("platform", "ANDROID");
                    params.put("version", Config.MVERSION);
                    return params;
                }
            };
            // 30000 ms timeout with 0 retries means one attempt that fails after 30 s without
            // being resent, so the backoff multiplier has nothing to scale.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(stringRequest);

        } catch (Exception e) {
        }

    }

    /**
     * Creates a fresh progress dialog and draws the stored photo and header background at once. It
     * then posts the credentials, and the reply fills the text fields, sets mobileNumber, toggles
     * the update icon and reveals the profile container.
     */
    public void loadProfileDetails(final View view) {

        // API 21 and later get the dialog built with the app's dialog theme, and older versions
        // get the default style.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // Do something for Lollipop and above versions
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);

        } else {

            // do something for phones running an SDK before Lollipop
            progressDialog = new ProgressDialog(getActivity());
        }

        String url = Config.BASE_URL + "smartApp/user_profile";
        MySession mySession = new MySession(getActivity().getApplicationContext());

        final Context context = getActivity().getApplicationContext();

        try {
            final String username = mySession.getUserName();
            final String uniqueId = mySession.getUniqueId();
            final String password = mySession.getPassword();
            final String passwordExpDate = mySession.getPasswordExpiryDate();
            final String passwordExpDate_value = aes_decrypt(passwordExpDate);
            final String deviceIP = getDeviceIpAddress(getActivity());
            final String deviceId = getDeviceId(getActivity());

            final String uniqueId_decoded_value = aes_decrypt(mySession.getUniqueId());
            final String sha2_hashkey = getSha2Hash(uniqueId_decoded_value);

            // get image back from session
            String ProfileBase64Image = aes_decrypt(mySession.getProfileImage());

            final TextView txtUserName = (TextView) view.findViewById(R.id.txtUserName);
            final TextView txtUserId = (TextView) view.findViewById(R.id.txtUserId);
            final TextView txtDesignation = (TextView) view.findViewById(R.id.txtDesignation);
            final TextView txtDepartment = (TextView) view.findViewById(R.id.txtDepartment);
            final TextView txtSupervisor = (TextView) view.findViewById(R.id.txtSupervisor);
            final TextView txtDoj = (TextView) view.findViewById(R.id.txtDoj);
            final TextView txtLocation = (TextView) view.findViewById(R.id.txtLocation);
            final TextView txtDob = (TextView) view.findViewById(R.id.txtDob);
            final TextView txtEmail = (TextView) view.findViewById(R.id.txtEmail);
            final TextView txtTelephone = (TextView) view.findViewById(R.id.txtTelephone);
            final CoordinatorLayout profileView = (CoordinatorLayout) view.findViewById(R.id.profileView);
            final RoundedImageView userPhoto = (RoundedImageView) view.findViewById(R.id.userPhoto);
            // An empty or missing stored image selects the placeholder. If the decoded bytes are
            // not an image, BitmapFactory returns null, and the view ends up with no image.
            if (ProfileBase64Image != null && ProfileBase64Image.length() > 0) {
                byte[] decodedString = Base64.decode(ProfileBase64Image.getBytes(), Base64.DEFAULT);
                final Bitmap userPhotoBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                userPhoto.setImageBitmap(userPhotoBitmap);
            } else {
                userPhoto.setImageResource(R.drawable.ic_dummy);
            }

            LinearLayout ltDashboard = (LinearLayout) view.findViewById(R.id.ltDashboard);

            // Two layers are stacked so the overlay is drawn over the dashboard image in the
            // header background.
            Drawable[] drawables = new Drawable[2];
            drawables[0] = ContextCompat.getDrawable(context, R.drawable.dashboard_bg);
            drawables[1] = ContextCompat.getDrawable(context, R.drawable.bg_overlay_blur_image);

            drawables[0].setAlpha(255);
            // 255 keeps the base image fully opaque, and 50 of 255 makes the overlay about 20%
            // opaque (50 / 255 ≈ 0.196).
            drawables[1].setAlpha(50);

            LayerDrawable layerDrawable = new LayerDrawable(drawables);
            ltDashboard.setBackground(layerDrawable);

            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(final String response) {

                    try {
                        String auth_response = isAuthenticated(response);

                        // isAuthenticated is matched in lower case. On "failed" the invalid user
                        // view is shown. Any value not listed falls through without effect.
                        switch (auth_response.toLowerCase()) {
                            case "success":
                                hideLoader(progressDialog);
                                // Even an authenticated reply can carry a status listed in
                                // Config.EXCEPTTIONS, which shows that exception view instead of
                                // the profile.
                                final String errStatus = getResponseStatus(response);

                                if (Config.EXCEPTTIONS.contains(errStatus)) {
                                    showException(view, errStatus.toUpperCase(), getActivity());
                                } else {

                                    // The whole reply body is parsed into a User, and a parse
                                    // failure jumps to the catch below and shows the generic
                                    // snackbar.
                                    User user = User.fromJson(response, context);

                                    txtUserName.setText(user.getEmployeeName());
                                    txtUserId.setText(user.getEmployeeId());
                                    txtDesignation.setText(user.getDesignation());
                                    txtDepartment.setText(user.getDepartment());
                                    txtSupervisor.setText(user.getSupervisor());
                                    txtDoj.setText(user.getDateOfJoining());
                                    txtLocation.setText(user.getLocation());
                                    txtDob.setText(user.getDateOfBirth());
                                    txtEmail.setText(user.getEmailAddress());
                                    txtTelephone.setText(user.getTelephone());


                                    // Saved so the update dialog opens with the number currently
                                    // on screen.
                                    mobileNumber = user.getTelephone();

                                    // The update icon is shown when the server flag is "Y" and
                                    // hidden otherwise.
                                    if (user.getUpdate_phonenumber_required().equalsIgnoreCase("Y")) {
                                        ivUpdateMobile.setVisibility(View.VISIBLE);
                                    } else {
                                        ivUpdateMobile.setVisibility(View.GONE);
                                    }

                                    // The profile container is made visible only here, after every
                                    // field has been set from this reply.
                                    profileView.setVisibility(View.VISIBLE);
                                }
                                break;
                            // "failed" and "unauthorized" both lead to the INVALID_USER view.
                            case "failed":
                                hideLoader(progressDialog);
                                showException(view, "INVALID_USER", getActivity());
                                break;
                            case "unauthorized":
                                hideLoader(progressDialog);
                                showException(view, "INVALID_USER", getActivity());

                                break;

                        }
                    } catch (Exception e) {
                        // Any failure while parsing or filling the views hides the loader and
                        // shows a generic retry message.
                        hideLoader(progressDialog);
                        showSnackbar("Something went wrong, please try again.", view);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    try {
                        hideLoader(progressDialog);
                        // A missing networkResponse means no HTTP reply arrived at all, for
                        // example a timeout, and it is reported as NO_INTERNET. The return keeps
                        // the lines below from reading data off a null response.
                        if (volleyError.networkResponse == null) {
                            showException(view, "NO_INTERNET", getActivity());
                            return;
                        }
                        // The error body is decoded as UTF-8, then checked for authentication
                        // failure and a listed status, in that order.
                        String errResponse = new String(volleyError.networkResponse.data, "utf-8");

                        String auth_response = isAuthenticated(errResponse);
                        if (auth_response.equalsIgnoreCase("failed")) {
                            showException(view, "INVALID_USER", getActivity());
                        }

                        String errStatus = getResponseStatus(errResponse);
                        if (Config.EXCEPTTIONS.contains(errStatus)) {
                            showException(view, errStatus.toUpperCase(), getActivity());
                        }

                    } catch (Exception e) {

                    }
                }
            }) {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("userid", uniqueId);
                    params.put("username", username);
                    params.put("passwd", password);
                    params.put("expirydate", passwordExpDate_value);
                    params.put("param1", deviceIP);
                    params.put("param2", deviceId);
                    params.put("param3", Config.MVERSION);
                    params.put("paramN", sha2_hashkey);
                    params.put("version", Config.MVERSION);
                    return params;
                }
            };
            // Same single 30-second attempt as the update request.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(stringRequest);

            // The loader is shown after the request is queued. Volley delivers callbacks on the
            // main thread after this method returns, so the show call runs before any callback
            // hides the dialog.
            showLoader(view, progressDialog, getActivity());


        } catch (Exception e) {
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView and adds a snackbar on top of the no-internet view that
        // onCreateView may already have shown.
        if (!isNetworkAvailable(getActivity())) {
            showSnackbar(getResources().getString(R.string.noInternet), getView());
        }

    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            final Activity activity = (Activity) context;
        }
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();

        switch (id) {
            case R.id.btnRetry:
                // Detaching and reattaching in one transaction destroys and recreates the view, so
                // onCreateView runs again, re-checks the network and reloads the profile. The
                // retained instance keeps its fields through this.
                getFragmentManager()
                        .beginTransaction()
                        .detach(this)
                        .attach(this)
                        .commit();
                break;

            case R.id.ivUpdateMobile:
                // Passes the last loaded telephone, or "" if no profile load has succeeded yet.
                profilePhoneNumberUpdateDialog.showUpdatePhoneDialog(mobileNumber);
                break;
        }
    }

}
