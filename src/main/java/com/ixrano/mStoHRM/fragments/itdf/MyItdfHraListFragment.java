/*
 * Shows a list of house rent allowance entries for an income-tax declaration category and opens an
 * edit screen when one is tapped. onCreateView reads the "itdfType" and "itdfCategory" arguments
 * and wires the retry button. When the network is up and the decrypted logged-in user is not null,
 * it passes the inflated view to prepareHRAList. That method posts the session credentials through
 * the shared Volley queue behind a progress dialog; on an authenticated "success" reply it fills
 * hraItems, builds the RecyclerView and attaches RecyclerItemClickListener, whose taps replace
 * this fragment with MyItdfHraAddFragment.
 */
package com.ixrano.mStoHRM.fragments.itdf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ixrano.mStoHRM.R;
import com.ixrano.mStoHRM.activity.VolleySingleton;
import com.ixrano.mStoHRM.adapter.CustomItdfHraListAdapter;
import com.ixrano.mStoHRM.adapter.DividerItemDecoration;
import com.ixrano.mStoHRM.config.Config;
import com.ixrano.mStoHRM.objects.HRAItem;
import com.ixrano.mStoHRM.objects.ITDFCategory;
import com.ixrano.mStoHRM.objects.MySession;
import com.ixrano.mStoHRM.utils.GeneralFunctions;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MyItdfHraListFragment extends Fragment implements View.OnClickListener {
    public RecyclerView recyclerView;
    public CustomItdfHraListAdapter mAdapter;
    /**
     * Replaced on each successful response; the same list is handed to the adapter, so a tapped
     * adapter position indexes straight into it.
     */
    public ArrayList<HRAItem> hraItems = new ArrayList<HRAItem>();
    /**
     * Created in prepareHRAList and hidden by whichever Volley callback runs.
     */
    public ProgressDialog progressDialog = null;

    public ITDFCategory itdfType = null;
    /**
     * itdfGroupName starts as the group of itdfType and is then overridden by a non-empty
     * "itdfCategory" argument; taps read the final value and pass it to the add screen.
     */
    public String itdfTitle = null, itdfGroupName = null;

    /**
     * Turns single taps on RecyclerView rows into onItemClick calls carrying the tapped child view
     * and its adapter position.
     */
    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
        public OnItemClickListener mListener;

        public static interface OnItemClickListener {
            public void onItemClick(View view, int position);
        }

        public GestureDetector gestureDetector;

        public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
            mListener = listener;
            // Only onSingleTapUp returns true, so the detector reports true just for the up event
            // of a tap; drags and flings are not reported as clicks.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
            View childView = view.findChildViewUnder(e.getX(), e.getY());

            // Every intercepted event is fed to the detector, and a click fires only when a row
            // lies under the touch point, a listener exists and the event completes a tap.
            if(childView != null && mListener != null && gestureDetector.onTouchEvent(e)) {
                mListener.onItemClick(childView, view.getChildAdapterPosition(childView));
            }

            // Returning false never claims the gesture, so the RecyclerView keeps scrolling
            // normally and rows still receive their own touches.
            return false;
        }

        @Override
        public void onTouchEvent (RecyclerView view, MotionEvent motionEvent){}
        @Override
        public void onRequestDisallowInterceptTouchEvent (boolean disallow){}
    }

    private void prepareHRAList(final View view) {
        LinearLayout mainContainer = (LinearLayout) view.findViewById(R.id.ltMainContainer);
        Bundle bundle = new Bundle();

        // Lollipop (API 21) and later get the themed dialog; older versions use the default style.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        } else {
            progressDialog = new ProgressDialog(getActivity());
        }

        String preUrl = Config.BASE_URL + "smartApp/my_holidays";

        //Request a string response from the provided URL.
        MySession mySession = new MySession(getActivity().getApplicationContext());
        String userName = mySession.getUserName();
        String userId = mySession.getUniqueId();
        String password = mySession.getPassword();
        String deviceIp = GeneralFunctions.getDeviceIpAddress(getActivity());
        String deviceId = GeneralFunctions.getDeviceId(getActivity());
        // Token sent as paramN: the SHA-2 hash of the decrypted unique id.
        final String token = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(mySession.getUniqueId()));

        // POST request whose form body comes from getParams below; both listeners close over view,
        // which is the inflated fragment layout.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, preUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            String isAuthenticated = GeneralFunctions.isAuthenticated(response);

                            // Values other than "success", "failed" and "unauthorized" match no
                            // case, so the loader stays visible and nothing is shown.
                            switch (isAuthenticated.toLowerCase()) {
                                case "success":
                                    GeneralFunctions.hideLoader(progressDialog);
                                    String respStatus = GeneralFunctions.getResponseStatus(response);

                                    // A status listed in Config.EXCEPTTIONS shows the matching
                                    // error screen, keyed by the upper-cased status, instead of
                                    // the list.
                                    if (Config.EXCEPTTIONS.contains(respStatus)) {
                                        GeneralFunctions.showException(view, respStatus.toUpperCase(), getActivity());
                                    } else {
                                        // The list is built from fixed sample entries, not from the server response
                                        String dummyString = "{\"message\":\"success\",\"result\":[{\"title\":\"Rent Paid: Apr 18\",\"summary\":\"20000\"},{\"title\":\"Rent Paid: May 18\",\"summary\":\"20000\"},{\"title\":\"Rent Paid: Jun 18\",\"summary\":\"20000\"},{\"title\":\"Rent Paid: Jul 18\",\"summary\":\"20000\"},{\"title\":\"Rent Paid: Aug 18\",\"summary\":\"20000\"},{\"title\":\"Rent Paid: Sep 18\",\"summary\":\"22000\"},{\"title\":\"Rent Paid: Oct 18\",\"summary\":\"22000\"},{\"title\":\"Rent Paid: Nov 18\",\"summary\":\"22000\"},{\"title\":\"Rent Paid: Dec 18\",\"summary\":\"22000\"},{\"title\":\"Rent Paid: Jan 19\",\"summary\":\"22000\"},{\"title\":\"Rent Paid: Feb 19\",\"summary\":\"22000\"},{\"title\":\"Rent Paid: Mar 19\",\"summary\":\"22000\"}]}";
                                        JSONObject responseObject = new JSONObject(dummyString);
                                        JSONArray jsonArray = responseObject.getJSONArray("result");
                                        // Builds one HRAItem per element of the "result" array,
                                        // here twelve entries.
                                        hraItems = HRAItem.fromJson(jsonArray);

                                        recyclerView = (RecyclerView) view.findViewById(R.id.holiday_recycler);
                                        mAdapter = new CustomItdfHraListAdapter(hraItems);
                                        recyclerView.setHasFixedSize(true);

                                        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext());
                                        recyclerView.setLayoutManager(layoutManager);

                                        // Divider between rows; recyclerView.getContext() is used
                                        // for the layout manager, getActivity() for the divider.
                                        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
                                        recyclerView.setItemAnimator(new DefaultItemAnimator());
                                        recyclerView.setAdapter(mAdapter);

                                        recyclerView.addOnItemTouchListener(new MyItdfHraListFragment.RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {

                                            @Override
                                            public void onItemClick(View view1, int position) {
                                                // Position comes from getChildAdapterPosition and
                                                // indexes hraItems, which backs the adapter.
                                                final HRAItem hraItem = hraItems.get(position);
                                                FragmentManager manager = getActivity().getSupportFragmentManager();
                                                FragmentTransaction transaction = manager.beginTransaction();
                                                // Pops the current back stack entry before the
                                                // replace, so the add screen is pushed under the
                                                // name "hralist" in its place.
                                                manager.popBackStack();
                                                Fragment fragment = new MyItdfHraAddFragment();

                                                // The bundle is the one created in prepareHRAList
                                                // and shared by every tap; each tap overwrites the
                                                // "hraItem" and "itdfCategory" keys.
                                                if(hraItem != null){
                                                    bundle.putSerializable("hraItem", hraItem);
                                                    bundle.putString("itdfCategory", itdfGroupName);
                                                }

                                                fragment.setArguments(bundle);
                                                transaction.replace(R.id.container, fragment);
                                                transaction.addToBackStack("hralist");
                                                transaction.commit();
                                            }
                                        }));
                                    }

                                    // mAdapter stays null when the first successful reply carried
                                    // an exception status, so the guard skips the refresh.
                                    if (mAdapter != null) {
                                        mAdapter.notifyDataSetChanged();
                                    }
                                    // The main container is shown for any "success" reply,
                                    // including one that displayed an exception screen.
                                    mainContainer.setVisibility(View.VISIBLE);
                                    break;

                                case "failed":
                                case "unauthorized":
                                    GeneralFunctions.hideLoader(progressDialog);
                                    GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                    break;
                            }

                        } catch (Exception e) {

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // The loader is hidden first; errors without an HTTP response body show the
                    // connection error screen.
                    GeneralFunctions.hideLoader(progressDialog);
                    // Errors with no HTTP response, such as timeouts or no connection, go to the
                    // connection error screen and stop here.
                    if (error.networkResponse == null) {
                        GeneralFunctions.showException(view, "NO_INTERNET", getActivity());
                        return;
                    }
                    // The error body is decoded as UTF-8 so it can go through the same
                    // authentication and status checks as a normal reply.
                    String errorResponse = new String(error.networkResponse.data, "utf-8");
                    String isAuthenticated = GeneralFunctions.isAuthenticated(errorResponse);
                    // Execution continues after the invalid-user screen, so a listed status can
                    // then show a second error screen.
                    if (isAuthenticated.equalsIgnoreCase("failed")) {
                        GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                    }

                    errorResponse = GeneralFunctions.getResponseStatus(errorResponse);
                    if (Config.EXCEPTTIONS.contains(errorResponse)){
                        GeneralFunctions.showException(view, errorResponse.toUpperCase(), getActivity());
                    }
                } catch (Exception e) { }
            }
        }
        ) {
            @Override
            public Map<String, String> getParams() {
                // Sends the session user id, user name and password, the device IP and ID, the app
                // version twice (param3 and version) and the hashed token.
                Map<String, String> params = new HashMap<String, String>();
                params.put("userid", userId);
                params.put("username", userName);
                params.put("passwd", password);
                params.put("param1", deviceIp);
                params.put("param2", deviceId);
                params.put("param3", Config.MVERSION);
                params.put("paramN", token);
                params.put("version", Config.MVERSION);
                return params;
            }
        };

        // Allows 30 seconds for the call with zero retries, so the backoff multiplier never takes
        // effect.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                //time out
                30000,
                // number of retry
                0,
                //back off multiplier
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(stringRequest);
        // Volley delivers callbacks on the main thread after this method returns, so the loader is
        // shown before either callback can hide it.
        GeneralFunctions.showLoader(view, progressDialog, getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            //a contextWrapper(ContextThemeWrapper etc) is not an instance of Activity, so casting may caused exception
            Activity activity = (Activity) context;
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.btnRetry:
                // Detaching and reattaching destroys and rebuilds the view, which reruns
                // onCreateView and so repeats the network check and the request.
                getFragmentManager().beginTransaction().detach(this).attach(this).commit();
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        getActivity().setTitle("House Rent Allowance");
        View fragmentView = inflater.inflate(R.layout.fragment_myitdf_hra_list, container, false);
        MySession mySession = new MySession(getActivity().getApplicationContext());

        try{
            // A null result skips the request, leaving the list hidden.
            String loggedInUser = GeneralFunctions.aes_decrypt(mySession.getLoggedInUser());
            Bundle bundle = getArguments();

            // Without arguments, getArguments returns null and this line throws; the catch below
            // then skips the rest of the setup.
            itdfType = (ITDFCategory)bundle.getSerializable("itdfType");
            itdfGroupName = itdfType == null? "" : itdfType.getITDFGroup();

            Button button = (Button) fragmentView.findViewById(R.id.btnRetry);
            if (button != null){
                button.setOnClickListener(this);
            }

            fragmentView.findViewById(R.id.btnFaq).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });

            // When offline, the error screen is shown and no request is made.
            if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
                GeneralFunctions.showException(fragmentView, "NO_INTERNET", getActivity());
            } else if (loggedInUser != null){
                prepareHRAList(fragmentView);
            }

            TextView txtHeader = (TextView) fragmentView.findViewById(R.id.txtHeader);
            // A null "itdfCategory" becomes "". The header prefers it over the group: for example,
            // an argument of "" with group "X" gives a header of "X".
            itdfTitle = bundle.getString("itdfCategory") == null? "" : bundle.getString("itdfCategory");
            itdfGroupName = itdfTitle != null && !itdfTitle.isEmpty()? itdfTitle : itdfGroupName;
            txtHeader.setText(itdfGroupName);

        } catch(Exception e) {}
        // Makes the root fill its parent whatever layout params the inflate call left.
        fragmentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return fragmentView;
    }
}
