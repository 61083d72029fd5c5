/*
 * Shows the logged-in user's shifts as a list and opens a shift-change screen for a tapped shift.
 * onCreateView inflates the layout, wires the retry button and checks the network and the stored
 * user. It then calls prepareShiftList, which posts session credentials and device details with
 * Volley and shows a loader. The response callback decides between an exception view and filling
 * the RecyclerView. The progressDialog, shiftItems, recyclerView and mAdapter fields are set
 * inside that callback, so they stay null or empty until a successful reply arrives. The retry
 * button detaches and reattaches the fragment so the whole sequence runs again.
 */
package com.ixrano.mStoHRM.fragments.leave;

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
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ixrano.mStoHRM.R;
import com.ixrano.mStoHRM.activity.VolleySingleton;
import com.ixrano.mStoHRM.adapter.CustomShiftListAdapter;
import com.ixrano.mStoHRM.adapter.DividerItemDecoration;
import com.ixrano.mStoHRM.config.Config;
import com.ixrano.mStoHRM.objects.MySession;
import com.ixrano.mStoHRM.objects.ShiftItem;
import com.ixrano.mStoHRM.utils.GeneralFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyShiftDashboard extends Fragment implements View.OnClickListener {
    /**
     * Created anew on each prepareShiftList call and kept in a field so that both the success and
     * the error listener can hide the same dialog.
     */
    public ProgressDialog progressDialog=null;

    public RecyclerView recyclerView;
    public CustomShiftListAdapter mAdapter;
    /**
     * Replaced on a successful reply, and the same list object is handed to the adapter, so an
     * adapter position taken from a tap indexes this list directly.
     */
    public ArrayList<ShiftItem> shiftItems = new ArrayList<>();


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
            getActivity().setTitle("My Shifts");
        final View rootView = inflater.inflate(R.layout.fragment_myshift_list, container, false);
        // The decrypted user is only used as a null check that gates the request, while
        // prepareShiftList reads its credentials from a fresh session.
        MySession session = new MySession(getActivity().getApplicationContext());
        try {
            String strLoggedInUser = session.getLoggedInUser();
            // If decryption throws, the catch below swallows it: no retry listener, no network
            // check and no request happen, but the view is still returned.
            strLoggedInUser = GeneralFunctions.aes_decrypt(strLoggedInUser);

            Bundle bundle = getArguments();


            // Retry button click listener
            Button btnRetry = (Button) rootView.findViewById(R.id.btnRetry);
            // The listener is only attached when a view with this id exists in the inflated
            // layout.
            if (btnRetry != null) {
                btnRetry.setOnClickListener(this);
            }



            // Without a network no request is sent and the NO_INTERNET exception view is shown
            // instead of the list.
            if(!GeneralFunctions.isNetworkAvailable(getActivity())) {
                GeneralFunctions.showException(rootView, "NO_INTERNET", getActivity());
            } else {
                if(strLoggedInUser !=null) {
                    prepareShiftList(rootView);

                }
            }

            TextView txtHeader = (TextView) rootView.findViewById(R.id.txtHeader);
        } catch (Exception e) {
            // ignored
        }
        // Set outside the try so the root fills its parent even when the setup above failed.
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        return rootView;
    }


    private void prepareShiftList(final View rootView) {
        final LinearLayout linearLayoutForMainPage = ((LinearLayout) rootView.findViewById(R.id.ltMainContainer));
        // From API 21 the dialog uses the app's dialog theme, and older versions get the default
        // style.
        if (Build.VERSION.SDK_INT >= 21 ) {
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        } else {
            progressDialog = new ProgressDialog(getActivity());
        }

        String leaveApplicationUrl = Config.BASE_URL + "smartApp/my_holidays";
        MySession session = new MySession(getActivity().getApplicationContext());
        final String strUserName = session.getUserName();
        final String userid = session.getUniqueId();
        final String strPwd = session.getPassword();
        String encryptedPwdExpiryDate = session.getPasswordExpiryDate();
        // The expiry date is decrypted before it is sent, while the password and user id go out
        // exactly as they are stored in the session.
        final String strPwdExpiryDate = GeneralFunctions.aes_decrypt(encryptedPwdExpiryDate);
        final String network_ipAddress = GeneralFunctions.getDeviceIpAddress(getActivity());
        final String deviceId = GeneralFunctions.getDeviceId(getActivity());
        // paramN is the SHA-2 hash of the decrypted unique id, not of the stored value that is
        // sent as userid.
        final String paramN = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(session.getUniqueId()));

        // One bundle serves every tap on the list: each tap overwrites its "shiftItem" entry and
        // passes the same bundle to the new fragment.
        final Bundle bundle = new Bundle();

        StringRequest applyLeaveRequest = new StringRequest(Request.Method.POST, leaveApplicationUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String apiResponse) {
                try {
                    int res = -1;
                    String is_authenticated = GeneralFunctions.isAuthenticated(apiResponse).toLowerCase();
                    // The lower-cased auth text maps to a code. Any value other than success,
                    // failed or unauthorized becomes -1, which is handled with the unauthorized case.
                    switch (is_authenticated) {
                        case "success": res = 0; break;
                        case "failed": res = 1; break;
                        case "unauthorized": res = 2; break;
                        default: res = -1;
                    };
                    switch (res) {
                        case 0:
                            // success
                            //hide the progress bar.
                            GeneralFunctions.hideLoader(progressDialog);
                            // Only reached after the auth check passed, so a listed status here
                            // means the user is valid but the server reports a known condition to
                            // display.
                            String status = GeneralFunctions.getResponseStatus(apiResponse);
                            if (Config.EXCEPTTIONS.contains(status)) {
                                // expected exception to be displayed in view.
                                GeneralFunctions.showException(rootView, status.toUpperCase(), getActivity());
                            } else {
                                // The shift list is built from fixed sample data, not from the response.
                                JSONObject jObj = new JSONObject("{\"message\":\"success\",\"result\":[{\"title\":\"08:00 am - 05:00 pm08:00 am - 05:00 pm 08:00 am - 05:00 pm\",\"date\":\"2018-07-30\"},{\"title\":\"08:00 am - 05:00 pm\",\"date\":\"2018-07-31\"},{\"title\":\"08:00 am - 05:00 pm\",\"date\":\"2018-08-01\"},{\"title\":\"06:00 pm - 02:00 am\",\"date\":\"2018-08-02\"},{\"title\":\"06:00 pm - 02:00 am\",\"date\":\"2018-08-03\"},{\"title\":\"06:00 pm - 02:00 am\",\"date\":\"2018-08-04\"},{\"title\":\"08:00 am - 05:00 pm\",\"date\":\"2018-08-05\"},{\"title\":\"08:00 am - 05:00 pm\",\"date\":\"2018-08-06\"}]}");
                                JSONArray jsonArray = jObj.getJSONArray("result");

                                //  Populate shift list.
                                shiftItems = ShiftItem.fromJson(jsonArray);
                                // The RecyclerView is configured inside the callback, so every
                                // successful reply builds a new adapter and adds another divider
                                // decoration and touch listener.
                                recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
                                mAdapter = new CustomShiftListAdapter(shiftItems);
                                // The list's own size does not depend on its contents, so
                                // RecyclerView can skip re-measuring itself when items change.
                                recyclerView.setHasFixedSize(true);
                                LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext());

                                recyclerView.setLayoutManager(layoutManager);
                                recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
                                recyclerView.setItemAnimator(new DefaultItemAnimator());
                                recyclerView.setAdapter(mAdapter);

                                recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(View view, int position) {
                                                // The position comes from getChildAdapterPosition in
                                                // RecyclerItemClickListener, which matches this list
                                                // because the adapter wraps it.
                                                ShiftItem model = shiftItems.get(position);
                                                 Fragment fragment = new MyShiftChangeFragment();
                                                // serialize and pass the object
                                                if (model != null) {
                                                    bundle.putSerializable("shiftItem", model);
                                                }
                                                // Set fragment arguments
                                                fragment.setArguments(bundle);
                                                FragmentManager fm = getFragmentManager();
                                                FragmentTransaction ft = fm.beginTransaction();
                                                // Replacing into the activity's container and adding
                                                // to the back stack lets Back return here, which
                                                // rebuilds this view and sends the request again.
                                                ft.replace(R.id.container, fragment);
                                                ft.addToBackStack(null);
                                                ft.commit();
                                            }
                                        })
                                );
                            }
                            mAdapter.notifyDataSetChanged();
                            // The main container becomes visible only on the success path, so auth
                            // failures leave just the exception view.
                            linearLayoutForMainPage.setVisibility(View.VISIBLE);
                            break;
                        // Case 1 falls through into case 2, so a failed login, an unauthorized
                        // reply and any other code all hide the loader and show INVALID_USER.
                        case 1:
                            // invalid user/password
                        case 2:
                            // unauthorized
                        default:
                            // hide the progress bar.
                            GeneralFunctions.hideLoader(progressDialog);
                            GeneralFunctions.showException(rootView, "INVALID_USER", getActivity());
                            break;
                    }

                } catch (Exception e) {
                    // ignored
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // showing the error message to the user.
                try {
                    // hide the progress bar.
                    GeneralFunctions.hideLoader(progressDialog);
                    // Volley leaves networkResponse null when no HTTP reply arrived, for example
                    // on a timeout or a lost connection, and that is reported as NO_INTERNET.
                    if (error.networkResponse == null) {
                        GeneralFunctions.showException(rootView, "NO_INTERNET", getActivity());
                        return;
                    }

                    // The error body is decoded as UTF-8 so that the same helpers that parse
                    // successful replies can parse it.
                    String apiResponse = new String(error.networkResponse.data, "utf-8");

                    String is_authenticated = GeneralFunctions.isAuthenticated(apiResponse);
                    // Both checks run in turn, so a failed login followed by a listed status shows
                    // INVALID_USER and then the status-specific exception view.
                    if (is_authenticated.equalsIgnoreCase("failed")) {
                        GeneralFunctions.showException(rootView, "INVALID_USER", getActivity());
                    }

                    String status = GeneralFunctions.getResponseStatus(apiResponse);
                    if (Config.EXCEPTTIONS.contains(status)) {
                        // when status is in EXCEPTTIONS expected exception to be displayed in view.
                        GeneralFunctions.showException(rootView, status.toUpperCase(), getActivity());
                    }
                } catch (Exception e) {
                    // ignored
                }

            }

        }) {
            // Volley form-encodes this map as the POST body. param3 and version both carry the app
            // version.
            @Override
            public Map<String, String> getParams() {

                //Creating parameters.
                Map<String, String> params = new HashMap<>();

                //Adding parameters.
                params.put("userid", userid);
                params.put("username", strUserName);
                params.put("passwd", strPwd);
                params.put("expirydate", strPwdExpiryDate);
                params.put("param1", network_ipAddress);
                params.put("param2", deviceId);
                params.put("param3", Config.MVERSION);
                params.put("paramN", paramN);
                params.put("version", Config.MVERSION);

                //Returning parameters .
                return params;
            }

        };

        // With a 30 second timeout and 0 retries, a slow server fails once and reaches the error
        // listener with no network response, which shows NO_INTERNET.
        int socketTimeout = 1000 * 30; // 30 seconds
        applyLeaveRequest.setRetryPolicy(new DefaultRetryPolicy(socketTimeout,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Volley delivers responses on the main thread, so the loader shown below is always
        // visible before either listener hides it.
        VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(applyLeaveRequest);

        //showing the progress dialog
        GeneralFunctions.showLoader(rootView, progressDialog,getActivity());


    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btnRetry:
                // Detaching and reattaching destroys and recreates this fragment's view, so
                // onCreateView runs again with a fresh network check and request.
                getFragmentManager().beginTransaction().detach(this).attach(this).commit();
                break;
        }

    }

    /**
     * Turns single taps on RecyclerView rows into callbacks that carry the row's view and adapter
     * position, without taking the touch stream away from scrolling.
     */
    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

        public OnItemClickListener mListener;

        public interface OnItemClickListener {
            public void onItemClick(View view, int position);
        }

        public GestureDetector mGestureDetector;

        public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
            mListener = listener;
            // Returning true only from onSingleTapUp makes onTouchEvent report true just for the
            // lifting finger of a single tap, so drags, flings and long presses produce no click.
            mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
            // A touch outside every row gives a null child and is ignored.
            View childView = view.findChildViewUnder(e.getX(), e.getY());
            if (childView != null && mListener != null && mGestureDetector.onTouchEvent(e)) {
                mListener.onItemClick(childView, view.getChildAdapterPosition(childView));
            }
            // Always returning false leaves scrolling and child clicks to the RecyclerView, which
            // is also why onTouchEvent below is never fed an intercepted stream.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }
}
