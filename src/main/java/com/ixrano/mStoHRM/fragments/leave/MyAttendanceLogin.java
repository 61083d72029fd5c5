/*
 * Shows the signed-in user's attendance dashboard and sends login, logout and break punches to the
 * server, with the device's live location attached. prepareAttendanceLogList posts the session
 * credentials, the static latitude and longitude, and the geocoded loginLocation. Its reply fills
 * the attendance list and sets server flags (nextAction, employeeLogin, breakButton, geofencing)
 * that decide which buttons appear. Fused location updates, started by initGoogleMapLocation, move
 * the map camera, refresh loginLocation and, when geofencing is on, show the login block only
 * inside the fence radius. onAttach must run first, because onCreate and the location code all use
 * the activity field it sets.
 */
package com.ixrano.mStoHRM.fragments.leave;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixrano.mStoHRM.R;
import com.ixrano.mStoHRM.activity.VolleySingleton;
import com.ixrano.mStoHRM.adapter.CustomAttendanceLogAdapter;
import com.ixrano.mStoHRM.config.Config;
import com.ixrano.mStoHRM.fragments.leave.Geofence.GeofenceModel;
import com.ixrano.mStoHRM.fragments.leave.Geofence.GeofencingBroadcastReceiver;
import com.ixrano.mStoHRM.objects.Attendance;
import com.ixrano.mStoHRM.objects.AttendenceRemarks;
import com.ixrano.mStoHRM.objects.MySession;
import com.ixrano.mStoHRM.utils.AppConstants;
import com.ixrano.mStoHRM.utils.GeneralFunctions;
import com.ixrano.mStoHRM.utils.GpsUtils;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment is the click handler for Login, Logout, Break In, Break Out and Retry. onCreateView
 * hands getMapAsync an anonymous callback, not this class's own onMapReady.
 */
public class MyAttendanceLogin extends Fragment implements View.OnClickListener,OnMapReadyCallback, LocationSource {
    /**
     * Set together with activity and context in onAttach, and only when the host is an Activity.
     */
    public Context mContext;
    public FragmentActivity myContext;
    public RecyclerView recyclerView;
    public   Button btnLogin,btnLogOut,btnBreakIn,btnBreakOut;
    public LinearLayout layoutBreakInOut,layoutLoginLogout;
    public CustomAttendanceLogAdapter mAdapter;
    public ProgressDialog progressDialog=null;
    /**
     * Rows from the reply's attendance_details array, replaced on every reply and shown through a
     * new adapter each time.
     */
    public ArrayList<Attendance> attendanceArray = new ArrayList<Attendance>();
    /**
     * Parsed from remarks_dropdown and handed to the regularize fragment as the "RemarksList"
     * argument.
     */
    public ArrayList<AttendenceRemarks> remarksArrayList = new ArrayList<AttendenceRemarks>();
    /**
     * Parsed from the reply's result array. Only its first entry is read, to set lastPunchDate and
     * lastPunchTime.
     */
    public  ArrayList<Attendance> punchArray = new ArrayList<Attendance>();
    public GoogleMap mGoogleMap;
    /**
     * Written by each location fix and read by the Login/Logout gate in onClick and by getParams
     * at send time. Being static, the values are shared by every instance of this fragment and
     * survive its view being rebuilt. They stay 0 until the first fix arrives.
     */
    public static double latitude,longitude;
    public FusedLocationProviderClient mFusedLocationClient;
    public LocationCallback locationCallback;
    public LocationRequest mLocationRequest;
    /**
     * nextAction "2" means the next punch is a logout. loginLocation stays empty until a fix has
     * been geocoded, and while it is empty Login and Logout are refused.
     */
    public String nextAction="",employeeLogin="",regularizationAttendance="",loginLocation="",lastPunchDate,lastPunchTime;
    /**
     * Despite its name, this view shows the reverse-geocoded current address written by
     * getAddressFromLatLng.
     */
    public TextView txtLastPunch = null;
    public View rootView;
    public Activity activity;
    public Context context;
    /**
     * Kept in a field so that rebuilding the view, as Retry does, reuses the same map fragment
     * instead of creating and wiring a new one.
     */
    public SupportMapFragment mapFragment=null;
    /**
     * Set from the GpsUtils callback in onCreate and set to true in onActivityResult.
     */
    public boolean isGPS = false;
    /**
     * Raw string flags copied from other_details in each reply. They are compared with "Y", "1" or
     * "2" rather than parsed.
     */
    public String breakButton="",breakInOutButton="",geofencing="",popupMessage="",geofencingLongitude="",
            geofencingLatitude="",location_radius="",location_name="";
    public static final int PERMISSION_REQUEST_CODE_LOCATION = 1;
    /**
     * Cached by createGeoFencePendingIntent so that every addGeofences call uses the same
     * broadcast intent.
     */
    public PendingIntent geoFencePendingIntent;
    /**
     * Kept in step with geofenceModelList. Both lists are cleared and rebuilt from each reply that
     * has geofencing set to "Y".
     */
    public List<Geofence> geofenceList = new ArrayList<>();
    public List<GeofenceModel> geofenceModelList = new ArrayList<>();
    /**
     * Handles to the circle and marker drawn last. mGoogleMap.clear() on each fix removes them
     * before they are drawn again.
     */
    public Circle geoFenceLimits;
    public GeofencingClient geofencingClient;
    /**
     * One options object is reused and changed for every geofence marker, so each addMarker call
     * takes the values set just before it.
     */
    public MarkerOptions markerOptions=new MarkerOptions();
    public Marker geoFenceMarker;
    public ArrayList<Marker> markersList = new ArrayList<>();
    /**
     * These flags gate the Login and Logout buttons. True means a punch request may be sent. A
     * click clears the flag, and any reply to prepareAttendanceLogList sets it back to true. A
     * request that gets no reply shows the connection screen instead, whose Retry reloads.
     */
    public boolean loginBtnClicked=false,loginBtnDoubleClicked=true,logoutBtnDoubleClicked=true;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity){
            this.activity = (Activity) context;
       this.mContext=context;
            this.context = context;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only GPS_REQUEST with RESULT_OK is handled. It marks GPS as on and starts the
        // settings check and location updates; any other result leaves isGPS unchanged.
        if (requestCode == AppConstants.GPS_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                isGPS = true;
                // initGoogleMapLocation does not read its view argument, so passing rootView here
                // has no effect on what it does.
                initGoogleMapLocation(rootView);
            }
        }
    }


    /**
     * Called at the end of onCreate. The user's answer arrives in onRequestPermissionsResult,
     * which starts location updates when permission is granted.
     */
    private void getLocation() {
        //----------------Check Location Permission Starts ---------------------------------------------
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)!= PackageManager.PERMISSION_GRANTED) {
            // The request code must match the case in onRequestPermissionsResult. The dialog is
            // requested only when both fine and coarse permission are denied; if either is held,
            // nothing is asked.
            requestPermissions(new String[] {Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, AppConstants.LOCATION_REQUEST);
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            mFusedLocationClient = LocationServices.getFusedLocationProviderClient(activity);
            geofencingClient = LocationServices.getGeofencingClient(activity);
            // The same request object is used for both the settings check and
            // requestLocationUpdates in initGoogleMapLocation. Updates come about every 10 seconds
            // and no faster than every 5.
            mLocationRequest = LocationRequest.create();
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            mLocationRequest.setInterval(10 * 1000);
            mLocationRequest.setFastestInterval(5 * 1000);

            GpsUtils gpsUtils= new GpsUtils(activity);
            // The listener only records whether GPS ended up on; nothing in this fragment waits
            // for it.
            gpsUtils.turnGPSOn(new GpsUtils.onGpsListener() {
                @Override
                public void gpsStatus(boolean isGPSEnable)
                {
                    isGPS=isGPSEnable;
                    Log.e("isGPS",String.valueOf(isGPS));
                }
            });
            getLocation();
        } catch (Exception e) {

        }
    }

    @Override
    @SuppressLint("MissingPermission")
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Matches the request code that getLocation passes to requestPermissions.
            case AppConstants.LOCATION_REQUEST:  // Location Permission
            {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initGoogleMapLocation(rootView);
                    mGoogleMap.getUiSettings().setMyLocationButtonEnabled(true);
                }
                else
                {
                    if (GeneralFunctions.isNetworkAvailable(activity)) {
                        prepareAttendanceLogList(rootView, "");
                    } else {
                        GeneralFunctions.showException(rootView, "NO_INTERNET", getActivity());
                    }
                }
                return;
            }
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
    {
          rootView = inflater.inflate(R.layout.fragment_attendance_dashboard, container, false);
          txtLastPunch = (TextView)rootView.findViewById(R.id.txtLastPunchDateTime);
        getActivity().setTitle("My Attendance");
        try {
            TextView txtAttendanceTitle = (TextView) rootView.findViewById(R.id.txtLeaveBalance);
            txtAttendanceTitle.setText(getResources().getString(R.string.attendanceHistory));
            TextView txtCurrentDateTime = (TextView) rootView.findViewById(R.id.txtCurrentDateTime);
           btnLogin = (Button) rootView.findViewById(R.id.btnLogin);
            btnLogOut = (Button) rootView.findViewById(R.id.btnLogOut);
            btnLogin.setOnClickListener(this);
            btnLogOut.setOnClickListener(this);
            btnBreakIn = (Button) rootView.findViewById(R.id.btnBreakIn);
            btnBreakOut = (Button) rootView.findViewById(R.id.btnBreakOut);
            layoutBreakInOut=(LinearLayout) rootView.findViewById(R.id.layoutBreakInOut);
            layoutLoginLogout=(LinearLayout) rootView.findViewById(R.id.layoutLoginLogout);
            btnBreakIn.setOnClickListener(this);
            btnBreakOut.setOnClickListener(this);

            // Reformats the device's current time from the "yyyy-MM-dd HH:mm:ss" string into a
            // month-name display with an AM/PM marker.
            txtCurrentDateTime.setText(GeneralFunctions.getDateString("yyyy-MM-dd HH:mm:ss","MMM dd, yyyy hh:mm aa",GeneralFunctions.getCurrentDateTime()));


            // The Retry button belongs to the connection-error screen and may be missing from this
            // layout, so it is wired only when found.
            final Button btnRetry = (Button)rootView.findViewById(R.id.btnRetry);
            if(btnRetry!=null){
                btnRetry.setOnClickListener(this);
            }
            // Without a network, the NO_INTERNET screen is shown and no request is queued, so the
            // punch buttons stay as the layout defines them.
            if(GeneralFunctions.isNetworkAvailable(activity)){
                prepareAttendanceLogList(rootView,"");
            }
            else{
                GeneralFunctions.showException(rootView,"NO_INTERNET", getActivity());
            }
            // getMapAsync runs only when the fragment is first created. A rebuilt view reattaches
            // the existing map fragment, whose map is already stored in mGoogleMap.
            if (mapFragment == null) {
                mapFragment = SupportMapFragment.newInstance();
                mapFragment.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        mGoogleMap=googleMap;
                        // Without fine location the callback stops before starting updates.
                        // onRequestPermissionsResult starts them later if permission is granted.
                        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                        mGoogleMap.setMyLocationEnabled(true);
                        initGoogleMapLocation(rootView);
                    }
                });

            }
            // Done on every onCreateView, so the map fragment is placed into the newly inflated
            // R.id.map container.
            getChildFragmentManager().beginTransaction().replace(R.id.map, mapFragment).commit();
        }
        catch (Exception e){

        }
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return rootView;

    }
    @Override
    public void activate(@NonNull OnLocationChangedListener onLocationChangedListener) {

    }

    @Override
    public void deactivate() {

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        try{
            mGoogleMap=googleMap;
            mGoogleMap.setLocationSource(this);
            mGoogleMap.setMyLocationEnabled(true);
        }
        catch (SecurityException se){

        }
    }
    /**
     * Loads the dashboard and, through the same endpoint, records punches. action "" only loads,
     * "1" is sent by Login and "2" by Logout. Each reply redraws the list and all button blocks,
     * so after a punch the screen shows the server's new state. A new ProgressDialog replaces the
     * field on each call.
     */
    private void prepareAttendanceLogList(final View view, final String action) {
        final LinearLayout animContainer = (LinearLayout) view.findViewById(R.id.ltMainContainer);
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            progressDialog = new ProgressDialog(getActivity(),R.style.MyDialogTheme);
        }
        else
        {
            progressDialog = new ProgressDialog(getActivity());
        }
        String url = Config.BASE_URL + "smartApp/my_attendance";
        final MySession session= new MySession(getActivity().getApplicationContext());
        final String userName = session.getUserName();
        final String uniqueId = session.getUniqueId();
        final String password = session.getPassword();
        // The stored expiry date is decrypted before sending, while username and password are sent
        // as the session returns them.
        final String expiryDate= GeneralFunctions.aes_decrypt(session.getPasswordExpiryDate());
        final String paramFirst = GeneralFunctions.getDeviceIpAddress(getActivity()); // as ip address
        final String paramSecond = GeneralFunctions.getDeviceId(getActivity());
        // A SHA-2 hash of the decrypted unique id, sent as paramN next to the undecrypted userid
        // value.
        final String paramN = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(session.getUniqueId()));
        final Integer param3 = 5;
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loginBtnDoubleClicked=true;
                logoutBtnDoubleClicked=true;
                try {
                    // Only "success", "unauthorized" and "failed" are handled. Any other value
                    // matches no case and nothing further happens.
                    String isAuthencated = GeneralFunctions.isAuthenticated(response);
                    // A body that is not a JSON object throws here, and the empty catch at the end
                    // ends the handler before any view changes.
                    JSONObject jsonObject = new JSONObject(response);
                    switch(isAuthencated.toLowerCase()){
                        case "success":
                            GeneralFunctions.hideLoader(progressDialog);
                            String status = GeneralFunctions.getResponseStatus(response);
                            // Statuses listed in Config.EXCEPTTIONS replace the content with the
                            // matching error screen instead of drawing the dashboard.
                            if(Config.EXCEPTTIONS.contains(status)) {
                                GeneralFunctions.showException(view, status.toUpperCase(), getActivity());
                            }
                            else
                            {
                                // When the status is "NORECORDS1" the result array is not read,
                                // and lastPunchDate and lastPunchTime keep their earlier values,
                                // which start as null.
                                if(!status.equals("NORECORDS1")) {
                                    JSONArray array_punch = jsonObject.getJSONArray("result");
                                    punchArray = Attendance.fromJson(array_punch);
                                    if(punchArray.size()>0 && punchArray!=null) {
                                        Attendance attendance = punchArray.get(0);
                                        lastPunchDate=attendance.getAtt_date();
                                        lastPunchTime=attendance.getAtt_time();
                                    }
                                }
                                final LinearLayout layoutHeading= view.findViewById(R.id.layoutHeading);
                                layoutHeading.setVisibility(View.VISIBLE);
                                JSONArray array = jsonObject.getJSONArray("attendance_details");
                                // getString and getJSONArray throw when a key is missing, so each
                                // of these keys is required for the dashboard to draw.
                                // popup_message, location_radius and location_name are optional
                                // and checked with has().
                                JSONArray array_remarksList = jsonObject.getJSONArray("remarks_dropdown");
                                remarksArrayList=AttendenceRemarks.fromJson(array_remarksList);
                                JSONObject jsonOtherDetails=jsonObject.getJSONObject("other_details");
                                nextAction=jsonOtherDetails.getString("next_action");
                                employeeLogin=jsonOtherDetails.getString("employee_login");
                                breakButton=jsonOtherDetails.getString("break_button");
                                breakInOutButton=jsonOtherDetails.getString("break_in_out");
                                geofencing=jsonOtherDetails.getString("geofencing");
                                // When the key is absent, popupMessage keeps the text from an
                                // earlier reply.
                                if(jsonOtherDetails.has("popup_message")) {
                                    popupMessage=jsonOtherDetails.getString("popup_message");
                                }
                                // Shown only after a Login or Logout click, and never when empty or
                                // the literal text "null".
                                if(loginBtnClicked && !popupMessage.isEmpty() && !popupMessage.equalsIgnoreCase("null")) {
                                    GeneralFunctions.showLoginAlert(getActivity(),popupMessage);
                                }
                                // Cleared on every reply, so a later load with action "" does not
                                // show the popup again.
                                loginBtnClicked=false;

                                regularizationAttendance=jsonOtherDetails.getString("regularization_attendance");
                                // "Y" wires the button to open the regularize screen. Any other
                                // value makes it invisible, and the button still takes up its
                                // space in the layout.
                                if(regularizationAttendance.equals("Y")){
                                    final Button btnRegularize= (Button) view.findViewById(R.id.btnRegularize);
                                    btnRegularize.setOnClickListener(new View.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(View v)
                                        {
                                            Fragment fragment;
                                            Bundle bundle = new Bundle();
                                            bundle.putParcelableArrayList("RemarksList",remarksArrayList);
                                            // Clears the whole back stack first, so the only entry
                                            // left is the one this transaction adds, and Back
                                            // returns to a screen rebuilt from that entry.
                                            getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                            fragment = new MyAttendanceRegularizeFragment();
                                            FragmentManager fragmentManager = getFragmentManager();
                                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                            fragmentTransaction.replace(R.id.container, fragment);
                                            fragment.setArguments(bundle);
                                            fragmentTransaction.addToBackStack(null);
                                            fragmentTransaction.commit();
                                        }
                                    });
                                }
                                else
                                {
                                    Button btnRegularize= (Button) view.findViewById(R.id.btnRegularize);
                                    btnRegularize.setVisibility(View.INVISIBLE);
                                }
                                attendanceArray = Attendance.fromJson(array);
                                String records = GeneralFunctions.getRecordCount(array);
                                // getRecordCount may return null. Mapping it to "" lets the
                                // "NORECORDS" comparison run without a NullPointerException.
                                records = records == null ? "" : records;
                                recyclerView = (RecyclerView) view.findViewById(R.id.attendance_recycler);
                                // Hidden first and shown again only when rows exist, so a reload
                                // that returns no rows removes the previous list.
                                recyclerView.setVisibility(View.GONE);
                                if(!records.equals("NORECORDS")) {
                                    recyclerView.setVisibility(View.VISIBLE);
                                    mAdapter = new CustomAttendanceLogAdapter(attendanceArray);
                                    recyclerView.setHasFixedSize(true);
                                    RecyclerView.LayoutManager innerLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
                                    recyclerView.setLayoutManager(innerLayoutManager);
                                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                                    recyclerView.setAdapter(mAdapter);
                                    mAdapter.notifyDataSetChanged();
                                }
                                animContainer.setVisibility(View.VISIBLE);
                                if(breakButton.equalsIgnoreCase("Y"))
                                {
                                    layoutBreakInOut.setVisibility(View.VISIBLE);
                                }
                                else
                                {
                                    layoutBreakInOut.setVisibility(View.GONE);
                                }
                                // "1" shows Break Out, which sends flag "1", and "2" shows Break
                                // In, which sends flag "2". Any other value hides both buttons.
                                if(breakInOutButton.equalsIgnoreCase("1"))
                                {
                                    btnBreakOut.setVisibility(View.VISIBLE);
                                    btnBreakIn.setVisibility(View.GONE);
                                }
                                else if(breakInOutButton.equalsIgnoreCase("2"))
                                {
                                    btnBreakIn.setVisibility(View.VISIBLE);
                                    btnBreakOut.setVisibility(View.GONE);
                                }
                                else
                                {
                                    btnBreakIn.setVisibility(View.GONE);
                                    btnBreakOut.setVisibility(View.GONE);
                                }

                                // On this path the login block is not changed here. The next
                                // location fix in initGoogleMapLocation decides it by comparing
                                // the distance with the radius, and until then the block keeps its
                                // current visibility.
                                if(geofencing.equalsIgnoreCase("Y")){
                                    geofencingLatitude=jsonOtherDetails.getString("latitude");
                                    geofencingLongitude=jsonOtherDetails.getString("longitude");
                                    if(jsonOtherDetails.has("location_radius")) {
                                        location_radius=jsonOtherDetails.getString("location_radius");
                                    }

                                    if(jsonOtherDetails.has("location_name")) {
                                        location_name=jsonOtherDetails.getString("location_name");
                                    }

                                    GeofenceModel model = new GeofenceModel();
                                    model.setGeofenceKey(location_name);
                                    // An empty or non-numeric latitude, longitude or
                                    // location_radius throws NumberFormatException. The outer
                                    // catch absorbs it, so no fence is registered and
                                    // startGeoFence is not called. location_radius keeps its
                                    // earlier value, or "", when the key is absent.
                                    model.setGeofenceLatitude(Double.parseDouble(geofencingLatitude));
                                    model.setGeofenceLongitude(Double.parseDouble(geofencingLongitude));
                                    model.setGeofenceRadius(Float.parseFloat(location_radius));
                                    // Each answer replaces the fences of the one before, so a
                                    // reload keeps one model and one fence per office.
                                    geofenceModelList.clear();
                                    geofenceList.clear();
                                    geofenceModelList.add(model);
                                    for (GeofenceModel geofenceModel : geofenceModelList) {
                                        // A loitering delay of 5000 ms means a DWELL transition
                                        // fires after the device has stayed inside for 5 seconds.
                                        // The request id is location_name, so registering the same
                                        // name again replaces the earlier fence.
                                        geofenceList.add(new Geofence.Builder()
                                                // Set the request ID, string to identify the geofence.
                                                .setRequestId(geofenceModel.getGeofenceKey())
                                                // Set the circular region of this geofence.
                                                .setCircularRegion(
                                                        geofenceModel.getGeofenceLatitude(),
                                                        geofenceModel.getGeofenceLongitude(),
                                                        geofenceModel.getGeofenceRadius()
                                                )
                                                // The geofence never expires.
                                                .setExpirationDuration(-1)
                                                .setLoiteringDelay(5000)
                                                // Track entry, exit and dwell transitions.
                                                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER |
                                                        Geofence.GEOFENCE_TRANSITION_EXIT |
                                                        Geofence.GEOFENCE_TRANSITION_DWELL)
                                                .build());
                                    }
                                    startGeoFence();
                                }
                                else if(employeeLogin.equals("Y")){
                                    layoutLoginLogout.setVisibility(View.VISIBLE);
                                    prepareLoginBlock(MyAttendanceLogin.this.getView(), nextAction, lastPunchDate, lastPunchTime);
                                }
                                else
                                {
                                    layoutLoginLogout.setVisibility(View.GONE);
                                }
                            }
                            break;
                        case "unauthorized":
                            GeneralFunctions.hideLoader(progressDialog);
                            GeneralFunctions.showException(view,"INVALID_USER",getActivity());
                            break;
                        case "failed":
                            GeneralFunctions.hideLoader(progressDialog);
                            break;
                    }
                }
                catch(Exception e){

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // networkResponse is null when no HTTP reply arrived, such as on a timeout.
                    // The resulting exception is caught here and the connection screen shown.
                    GeneralFunctions.hideLoader(progressDialog);
                    // A reply with an HTTP error status still has a body, which is decoded and
                    // checked the same way as a success body. Both the INVALID_USER screen and a
                    // status screen can be triggered by one error.
                    String errorResponse = new String(error.networkResponse.data, "utf-8");
                    if(GeneralFunctions.isAuthenticated(errorResponse).equalsIgnoreCase("failed")) {
                        GeneralFunctions.showException(view,"INVALID_USER",getActivity());
                    }
                    String status = GeneralFunctions.getResponseStatus(errorResponse);
                    if(Config.EXCEPTTIONS.contains(status)) {
                        GeneralFunctions.showException(view,status.toUpperCase(),getActivity());
                    }
                }
                catch(Exception ex){
                    GeneralFunctions.showException(view,"NO_INTERNET",getActivity());
                }

            }
        }){
            // Volley calls this when it builds the request body, so latitude, longitude and
            // loginLocation are read at send time rather than when the request object is created.
            @Override
            public Map<String, String>getParams(){
                Map<String, String> params = new HashMap<String, String>();
                params.put("userid", uniqueId);
                params.put("username", userName);
                params.put("passwd", password);
                params.put("expirydate",expiryDate);
                // Carries "" for a plain load, or "1" or "2" for a Login or Logout punch.
                params.put("action",action);
                params.put("param1", paramFirst);
                params.put("param2", paramSecond);
                params.put("param3", String.valueOf(param3));
                params.put("paramN", paramN);
                params.put("latitude",String.valueOf(latitude));
                params.put("longitude",String.valueOf(longitude));
                params.put("location",loginLocation);
                params.put("version", Config.MVERSION);
                return params;
            }
        };
        // 30-second timeout with zero retries, so each click sends at most one request and a
        // timed-out punch is not sent again automatically.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(request);
        // Volley delivers responses on the main thread, which is busy running this method, so the
        // loader is always shown before any reply handler can hide it.
        GeneralFunctions.showLoader(view,progressDialog, getActivity());

    }

    /**
     * Sends a break punch: flag "1" comes from Break Out and "2" from Break In. No flag gates
     * these clicks, so each tap queues a request. On success the dashboard is reloaded, so the
     * break buttons change to match the server's new break_in_out value.
     */
    private void breakInOutMethod(final View view, final String flag) {
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            progressDialog = new ProgressDialog(getActivity(),R.style.MyDialogTheme);
        }
        else
        {
            progressDialog = new ProgressDialog(getActivity());
        }
        String url = Config.BASE_URL + "smartApp/update_attendance_break_in_out";
        final MySession session= new MySession(getActivity().getApplicationContext());
        final String userName = session.getUserName();
        final String uniqueId = session.getUniqueId();
        final String password = session.getPassword();
        final String paramFirst = GeneralFunctions.getDeviceIpAddress(getActivity()); // as ip address
        final String paramSecond = GeneralFunctions.getDeviceId(getActivity());
        final String paramN = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(session.getUniqueId()));
        final Integer param3 = 5;
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    String isAuthencated = GeneralFunctions.isAuthenticated(response);
                    switch(isAuthencated.toLowerCase()){
                        case "success":
                            GeneralFunctions.hideLoader(progressDialog);
                            String status = GeneralFunctions.getResponseStatus(response);
                            if(Config.EXCEPTTIONS.contains(status)) {
                                GeneralFunctions.showException(view, status.toUpperCase(), getActivity());
                            }
                            else
                            {
                                // The server's status text is shown directly as the toast message.
                                Toast.makeText(getActivity(),status,Toast.LENGTH_SHORT).show();
                                // The reload creates its own ProgressDialog. The one used by this
                                // request was already hidden above.
                                prepareAttendanceLogList(view, "");
                            }
                            break;
                        case "unauthorized":
                            GeneralFunctions.hideLoader(progressDialog);
                            GeneralFunctions.showException(view,"INVALID_USER",getActivity());
                            break;
                        case "failed":
                            GeneralFunctions.hideLoader(progressDialog);
                            break;
                    }
                }
                catch(Exception e){

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    GeneralFunctions.hideLoader(progressDialog);
                    String errorResponse = new String(error.networkResponse.data, "utf-8");
                    if(GeneralFunctions.isAuthenticated(errorResponse).equalsIgnoreCase("failed")) {
                        GeneralFunctions.showException(view,"INVALID_USER",getActivity());
                    }
                    String status = GeneralFunctions.getResponseStatus(errorResponse);
                    if(Config.EXCEPTTIONS.contains(status)) {
                        GeneralFunctions.showException(view,status.toUpperCase(),getActivity());
                    }
                }
                catch(Exception ex){
                    GeneralFunctions.showException(view,"NO_INTERNET",getActivity());
                }

            }
        }){
            @Override
            public Map<String, String>getParams(){
                Map<String, String> params = new HashMap<String, String>();
                Log.e("flag",flag);
                params.put("userid", uniqueId);
                params.put("username", userName);
                params.put("passwd", password);
                params.put("param1", paramFirst);
                params.put("param2", paramSecond);
                params.put("param3", String.valueOf(param3));
                params.put("paramN", paramN);
                params.put("platform","ANDROID");
                params.put("version", Config.MVERSION);
                params.put("flag",flag);
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(request);
        GeneralFunctions.showLoader(view,progressDialog, getActivity());

    }

    /**
     * Turns single taps on RecyclerView rows into onItemClick calls carrying the row view and its
     * adapter position.
     */
    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

        public OnItemClickListener mListener;
        public GestureDetector gestureDetector;

        public interface OnItemClickListener {
            void onItemClick(View view, int position);
        }

        public RecyclerItemClickListener(Context context, OnItemClickListener listener) {

            mListener = listener;
            // Returning true from onSingleTapUp makes gestureDetector.onTouchEvent report true
            // only for the event that completes a single tap, so one tap gives one callback.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }

            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

            // Null when the touch lands on empty space between or below rows, and then no click is
            // reported.
            View childView = rv.findChildViewUnder(e.getX(), e.getY());
            if (childView != null && mListener != null && gestureDetector.onTouchEvent(e)) {
                mListener.onItemClick(childView, rv.getChildAdapterPosition(childView));
            }
            // Always returns false, so the RecyclerView and its rows still receive and handle the
            // touch.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }

    /**
     * Only the two button visibilities change: "hide_login" leaves Logout visible and "show_login"
     * leaves Login visible. Any other element value changes nothing.
     */
    private void togglePunch(View view,String element,Button btnPunchIn,Button btnPunchOut,TextView txtLastPunch,String lastPunchDate,String lastPunchTime) {
        MySession session = new MySession(getActivity().getApplicationContext());
        try{
            switch (element) {
                case "hide_login":
                    btnPunchIn.setVisibility(View.GONE);
                    btnPunchOut.setVisibility(View.VISIBLE);
                    break;
                case "show_login":
                    btnPunchOut.setVisibility(View.GONE);
                    btnPunchIn.setVisibility(View.VISIBLE);
                    break;
            }
        }
        catch(Exception e){

        }
    }

    /**
     * nextAction "2" means the user is logged in and the next punch is a logout, so Login is
     * hidden. Any other value, including "1" or "", shows Login.
     */
    private void prepareLoginBlock(View view,String nextAction,String punchDate,String punchTime){
        try {
            if(nextAction.equals("2"))
            {
                togglePunch(view,"hide_login",btnLogin,btnLogOut,txtLastPunch,punchDate,punchTime);
            }
            else
            {
                togglePunch(view,"show_login",btnLogin,btnLogOut,txtLastPunch,punchDate,punchTime);
            }
        }
        catch(Exception e){

        }
    }
    @Override
    public void onClick(View view) {
        MySession session= new MySession(getActivity().getApplicationContext());
        MyAttendanceLogin attendanceDetails = new MyAttendanceLogin();
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        String currentDate="";
        try {
            switch (view.getId()) {
                case R.id.btnLogin:
                    currentDate=GeneralFunctions.getCurrentDateTime();
                    if (latitude != 0 && longitude != 0 && !loginLocation.equals(""))
                    {
                        // Set before the double-click check, so a second tap while a request is
                        // pending still marks the reply as coming from a click and lets its popup
                        // show.
                        loginBtnClicked=true;
                        if(loginBtnDoubleClicked) {
                            loginBtnDoubleClicked=false;
                            // The matching flag blocks further Login requests until a reply
                            // arrives and prepareAttendanceLogList's handler sets it back to true.
                            prepareAttendanceLogList(getView(), "1");
                        }
                    }
                    else
                    {
                        AlertDialog.Builder builder;
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            builder = new AlertDialog.Builder(getActivity(),R.style.MyDialogTheme);
                        } else {
                            builder = new AlertDialog.Builder(getActivity());
                        }
                        builder.setIcon(R.drawable.ic_checkbox_checked).setTitle("Location Services").setMessage("Please enable location services to continue").setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();
                    }
                    break;
                case R.id.btnLogOut:
                    if (latitude != 0 && longitude != 0 && !loginLocation.equals(""))
                    {
                        loginBtnClicked=true;
                        if(logoutBtnDoubleClicked) {
                            logoutBtnDoubleClicked=false;
                            prepareAttendanceLogList(getView(), "2");
                        }
                    }
                    else
                    {
                        AlertDialog.Builder builder;
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            builder = new AlertDialog.Builder(getActivity(),R.style.MyDialogTheme);
                        } else {
                            builder = new AlertDialog.Builder(getActivity());
                        }

                        builder.setIcon(R.drawable.ic_checkbox_checked).setTitle("Location Services").setMessage("Please enable location services to continue").setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();
                    }
                    break;
                case R.id.btnBreakIn:
                    // Break In sends "2" and Break Out sends "1", the reverse of the button order
                    // but matching the break_in_out values that show each button.
                    breakInOutMethod(getView(),"2");
                    break;
                case R.id.btnBreakOut:
                    breakInOutMethod(getView(),"1");
                    break;
                case R.id.btnRetry:
                    // Detaching and reattaching destroys and rebuilds this fragment's view, so
                    // onCreateView runs again and requests the dashboard afresh.
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    ft.detach(this).attach(this).commit();
                    break;

            }
        }
        catch(Exception e){

        }
    }
    /**
     * Asks for at most one address and uses its first line. The result becomes loginLocation,
     * which gates Login and Logout and is sent as the location parameter. It is called on every
     * fix, so the address follows the device.
     */
    private void getAddressFromLatLng(double latitude,double longitude) {
        Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());
        String strAddress="";
        try{
            List<Address> addresses=geocoder.getFromLocation(latitude,longitude,1);
            if (addresses != null && !addresses.isEmpty()) {
                Address returnAddress = addresses.get(0);
                strAddress=returnAddress.getAddressLine(0);
            }
        } catch (IOException e) {
            Log.e("GeocoderIOException",e.getMessage());
        }
        loginLocation=strAddress;
        txtLastPunch.setText(strAddress);
        // The fallback text replaces the address when the lookup found nothing or getAddressLine
        // returned null.
        if(strAddress==null || strAddress=="")
        {
          txtLastPunch.setText("Location not available");
        }
        txtLastPunch.setVisibility(View.VISIBLE);
    }

    /**
     * The cached intent lets geofence registrations from each reply share one PendingIntent. With
     * request code 0 and FLAG_UPDATE_CURRENT, a matching existing PendingIntent is reused, and its
     * extras are updated.
     */
    private PendingIntent createGeoFencePendingIntent() {
        if (geoFencePendingIntent != null)
            return geoFencePendingIntent;

        Intent intent = new Intent(getActivity(), GeofencingBroadcastReceiver.class);
        return geoFencePendingIntent = PendingIntent.getBroadcast(
                getActivity(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private GeofencingRequest getGeofencingRequest() {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        // INITIAL_TRIGGER_ENTER makes the system send ENTER at once if the device is already
        // inside a fence when it is added.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
        builder.addGeofences(geofenceList);
        return builder.build();
    }
    private void startGeoFence() {
        // Without fine location permission the fences are not added, and nothing is shown. The
        // receiver then gets no transitions, but the on-screen distance check in the location
        // callback still runs.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        geofencingClient.addGeofences(getGeofencingRequest(), createGeoFencePendingIntent())
                .addOnSuccessListener(getActivity(), new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {

                    }
                })
                .addOnFailureListener(getActivity(), new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {

                    }
                });

    }
    /**
     * Removes any earlier callback before creating a new one. This method is reached from map
     * ready, a permission grant and a GPS result, and without the removal each call would add
     * another callback redrawing the map. Updates start only after the location settings check
     * succeeds.
     */
    private void initGoogleMapLocation(View view){
        if (mFusedLocationClient != null && locationCallback != null) {
            mFusedLocationClient.removeLocationUpdates(locationCallback);
        }
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(activity);
        final SettingsClient builder = LocationServices.getSettingsClient(activity);
        try {
            locationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    if (locationResult == null) {
                        return;
                    }


                    for (Location location : locationResult.getLocations()) {
                        // Clears every marker and circle on each fix. The geofence marker and
                        // circle are drawn again below when geofencing is on.
                        mGoogleMap.clear();
                        // -------------------------------------------------------
                        // --- Listen for location changes
                        // -------------------------------------------------------
                        if (location != null) {
                            // Updates the shared static coordinates that the click gate and
                            // getParams read.
                            latitude = location.getLatitude();
                            longitude = location.getLongitude();
                            LatLng currLocation = new LatLng(latitude, longitude);
                            try {
                                if (null != mGoogleMap) {
                                    mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                                    mGoogleMap.getUiSettings().setMyLocationButtonEnabled(true);

                                    mGoogleMap.getUiSettings().setZoomControlsEnabled(true);
                                    // The later animateCamera calls interrupt the earlier ones, so
                                    // the camera ends on the 17-zoom view with a bearing of 90 and
                                    // a tilt of 40.
                                    mGoogleMap.moveCamera(CameraUpdateFactory.newLatLng(currLocation));
                                    mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(currLocation, 13));

                                    CameraPosition cameraPosition = new CameraPosition.Builder()
                                            .target(new LatLng(location.getLatitude(), location.getLongitude())).zoom(17)
                                            .bearing(90).tilt(40).build();

                                    mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                                    getAddressFromLatLng(latitude,longitude);

                                    // Uses the flag from the last reply, so until a reply with
                                    // geofencing "Y" arrives, no fence is drawn and the login
                                    // block is not touched here.
                                    if(geofencing.equalsIgnoreCase("Y")){
                                        for (GeofenceModel geofenceModel : geofenceModelList) {
                                            LatLng geoFencedLatLng = new LatLng(geofenceModel.getGeofenceLatitude(),geofenceModel.getGeofenceLongitude());
                                            markerOptions.position(geoFencedLatLng);
                                            markerOptions.title(geofenceModel.getGeofenceKey());
                                            markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
                                            geoFenceMarker= mGoogleMap.addMarker(markerOptions);

                                            CircleOptions circleOptions = new CircleOptions()
                                                    .center(geoFencedLatLng)
                                                    .strokeWidth(2)
                                                    .strokeColor(Color.parseColor("#661e90ff"))
                                                    .fillColor(Color.parseColor("#0D1e90ff"))
                                                    .radius(geofenceModel.getGeofenceRadius());
                                            geoFenceLimits = mGoogleMap.addCircle(circleOptions);
                                            Location currentLocation = new Location("");
                                            currentLocation.setLatitude(latitude);
                                            currentLocation.setLongitude(longitude);

                                            Location destinationLocation = new Location("");
                                            destinationLocation.setLatitude(geofenceModel.getGeofenceLatitude());
                                            destinationLocation.setLongitude(geofenceModel.getGeofenceLongitude());
                                            // For example, with location_radius "200" the radius
                                            // is 200f. A device 150 m from the centre sees the
                                            // login block, and one 250 m away has it hidden.
                                            float distanceInMetersTo5 = currentLocation.distanceTo(destinationLocation);
                                            // Both sides are in metres. distanceTo returns metres
                                            // and the radius comes straight from the server's
                                            // location_radius. Outside the radius the login
                                            // layout is hidden.
                                            if(distanceInMetersTo5 <= geofenceModel.getGeofenceRadius()){
                                                // Inside the fence the same employee_login rule
                                                // applies as on the non-geofenced path in the reply
                                                // handler.
                                                if(employeeLogin.equals("Y")){
                                                    layoutLoginLogout.setVisibility(View.VISIBLE);
                                                    prepareLoginBlock(MyAttendanceLogin.this.getView(),nextAction,lastPunchDate,lastPunchTime);
                                                }
                                                else
                                                {
                                                    layoutLoginLogout.setVisibility(View.GONE);
                                                }
                                            }
                                            else
                                            {
                                                layoutLoginLogout.setVisibility(View.GONE);
                                            }
                                        }
                                    }

                                }

                            } catch (Exception e) {

                            }
                            }
                    }
                }
            };
            final LocationSettingsRequest.Builder builder1 = new LocationSettingsRequest.Builder();
            builder1.addLocationRequest(mLocationRequest);
            final LocationSettingsRequest locationSettingsRequest = builder1.build();
            // Checks that the device's location settings allow the high-accuracy request before
            // asking for updates.
            Task<LocationSettingsResponse> task = builder.checkLocationSettings(locationSettingsRequest);
            task.addOnSuccessListener(activity, new OnSuccessListener<LocationSettingsResponse>() {
                @Override
                public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                    // Permission is checked again because requestLocationUpdates needs it and it
                    // may have been revoked since the map became ready.
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    // The success listener is bound to the activity and runs on the main thread,
                    // so Looper.myLooper() delivers location results there, where the map and
                    // views can be touched.
                    mFusedLocationClient.requestLocationUpdates(mLocationRequest, locationCallback, Looper.myLooper());
                }
            });

            task.addOnFailureListener(activity, new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    // The status code is read but not acted on. When settings fail no updates are
                    // requested, and latitude, longitude and loginLocation keep their previous
                    // values.
                    int statusCode = ((ApiException) e).getStatusCode();
                }
            });
        }
        catch(Exception e)
        {

        }
    }
    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Stops updates so that the callback no longer moves the map or changes views after the
        // fragment is destroyed.
        if (mFusedLocationClient != null && locationCallback != null) {
            mFusedLocationClient.removeLocationUpdates(locationCallback);
        }
        super.onDestroy();
    }
}
