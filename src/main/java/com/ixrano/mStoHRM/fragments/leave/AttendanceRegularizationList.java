/*
 * Loads the current user's pending attendance regularization records from the server, lists them,
 * and opens an approval screen when a row is tapped. onCreateView inflates the layout and wires
 * the retry button. If a network is available it calls prepareRegularizationList, which builds a
 * POST request from session credentials and device details, queues it through VolleySingleton and
 * shows a loader. The response listener hides the loader, branches on the authentication status,
 * parses the "result" array into regularizationTasks, attaches an adapter and reveals the list
 * container. RecyclerItemClickListener turns single taps into position callbacks that index back
 * into regularizationTasks.
 */
package com.ixrano.mStoHRM.fragments.leave;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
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

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixrano.mStoHRM.R;
import com.ixrano.mStoHRM.activity.VolleySingleton;
import com.ixrano.mStoHRM.adapter.CustomRegularizationAdapter;
import com.ixrano.mStoHRM.adapter.DividerItemDecoration;
import com.ixrano.mStoHRM.config.Config;
import com.ixrano.mStoHRM.objects.MySession;
import com.ixrano.mStoHRM.objects.Regularization;
import com.ixrano.mStoHRM.utils.GeneralFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AttendanceRegularizationList extends Fragment implements View.OnClickListener {

    /**
     * Assigned in onAttach only when the attaching context is an Activity; onCreateView passes it
     * to the network availability check.
     */
    public Activity activity;

    public ViewGroup mContainerView;
    /**
     * Created anew on each call to prepareRegularizationList and shared with both Volley
     * listeners, which hide it when a reply or error arrives.
     */
    public ProgressDialog progressDialog = null;
    /**
     * Filled from the server reply; the tap handler looks rows up here by adapter position, so its
     * order must match the list given to the adapter.
     */
    public ArrayList<Regularization> regularizationTasks;
    public RecyclerView recyclerView;
    public CustomRegularizationAdapter mAdapter;

    public AttendanceRegularizationList( ) {
        // Required empty public constructor
    }

    /**
     * The session values are copied into final locals so the anonymous getParams override can read
     * them when Volley builds the request body.
     */
    private void prepareRegularizationList(final View view) {
        final LinearLayout ltLeaveApproval = (LinearLayout) view.findViewById(R.id.ltLeaveApproval);
        // Kept hidden until a successful reply has been parsed, so an empty or stale list is not
        // shown while loading or after a failure.
        ltLeaveApproval.setVisibility(LinearLayout.GONE);

        MySession mySession = new MySession(getActivity().getApplicationContext());
        final String username = mySession.getUserName();
        final String empid = mySession.getUniqueId();
        final String passwd = mySession.getPassword();

        // The stored expiry date is sent after passing through GeneralFunctions.aes_decrypt;
        // paramN is the SHA-2 hash of the unique id after the same step.
        final String expirydate = GeneralFunctions.aes_decrypt(mySession.getPasswordExpiryDate());

        final String paramN = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(mySession.getUniqueId()));

        //Get the client IP of the device
        String clientIP = GeneralFunctions.getDeviceIpAddress(getActivity());
        String simmei = GeneralFunctions.getDeviceId(getActivity());
        String version = Config.MVERSION;  //app version

        //Create the progress dialog
        if (Build.VERSION.SDK_INT >= 21) {
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        } else progressDialog = new ProgressDialog(getActivity());

        //Send the credentials to server and wait for response JSON
        String regularizationUrl = Config.BASE_URL + "smartApp/pending_regularization";
        // POST to Config.BASE_URL plus the endpoint path; the form fields come from the getParams
        // override at the end of this request.
        final StringRequest submitRequest = new StringRequest(Request.Method.POST, regularizationUrl,
                new Response.Listener<String>() {
                    public void onResponse(String response) {
                        try {
                            String auth_status = GeneralFunctions.isAuthenticated(response);
                            // One Bundle is made per reply and reused by every tap on the list,
                            // each tap putting its selected record under the same key.
                            final Bundle bundle = new Bundle();
                            // The authentication status is lowercased before matching; a value
                            // other than failed, success or unauthorized matches no case and
                            // nothing is done.
                            switch (auth_status.toLowerCase()) {
                                case "failed":
                                    GeneralFunctions.hideLoader(progressDialog);
                                    break;
                                case "success":
                                    GeneralFunctions.hideLoader(progressDialog);
                                    String status = GeneralFunctions.getResponseStatus(response);
                                    // Status codes listed in Config.EXCEPTTIONS are shown as an
                                    // uppercased exception message in place of the list.
                                    if (Config.EXCEPTTIONS.contains(status)) {
                                        GeneralFunctions.showException(view, status.toUpperCase(), getActivity());
                                    } else {

                                        JSONObject jsonObj = new JSONObject(response);
                                        // The reply must carry a "result" array; if it does not,
                                        // getJSONArray throws, the empty catch below swallows it,
                                        // and the list container stays hidden.
                                        JSONArray resultSet = jsonObj.getJSONArray("result");

                                        regularizationTasks = Regularization.fromJson(resultSet);

                                        //Recycle View
                                        //show regularization list
                                        recyclerView = (RecyclerView) view.findViewById(R.id.leave_recycler);
                                        recyclerView.setHasFixedSize(true);

                                        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity()
                                                .getApplicationContext());

                                        recyclerView.setLayoutManager(layoutManager);
                                        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(),
                                                1));
                                        recyclerView.setItemAnimator(new DefaultItemAnimator());
                                        recyclerView.setAdapter(mAdapter);

                                        // Each tap reports the tapped row's adapter position,
                                        // which selects the matching Regularization from
                                        // regularizationTasks.
                                        recyclerView.addOnItemTouchListener(
                                                new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                                                    @Override
                                                    public void onItemClick(View view, int position) {
                                                        Regularization sltRegularization = regularizationTasks.get(position);

                                                        // The approval screen replaces whatever is in
                                                        // R.id.container and is added to the back stack
                                                        // under "task_attend_regular", so Back returns to
                                                        // this list.
                                                        Fragment fragment = new AttendanceRegularizationApproval();
                                                        if (sltRegularization != null) {
                                                            bundle.putSerializable("regularizationTask", sltRegularization);
                                                        }
                                                        fragment.setArguments(bundle);
                                                        FragmentManager fragmentManager = getFragmentManager();
                                                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                                        fragmentTransaction.replace(R.id.container, fragment);
                                                        fragmentTransaction.addToBackStack("task_attend_regular");
                                                        fragmentTransaction.commit();
                                                    }
                                                })
                                        );

                                        // The adapter is built from the parsed list, attached, and
                                        // only then is the list container made visible.
                                        mAdapter = new CustomRegularizationAdapter(regularizationTasks);
                                        recyclerView.setAdapter(mAdapter);
                                        ltLeaveApproval.setVisibility(LinearLayout.VISIBLE);
                                    }
                                    mAdapter.notifyDataSetChanged();
                                    break;
                                case "unauthorized":
                                    GeneralFunctions.hideLoader(progressDialog);
                                    GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                    break;
                            }
                        } catch (Exception ex) {
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // Only HTTP error replies carry a networkResponse body. Without one, the
                    // loader is hidden and the connection message is shown.
                    if (error.networkResponse == null) {
                        GeneralFunctions.hideLoader(progressDialog);
                        GeneralFunctions.showException(view, "NO_INTERNET", getActivity());
                        return;
                    }
                    // The HTTP error body is decoded as UTF-8 and checked for both an
                    // authentication failure and a status code.
                    String response = new String(error.networkResponse.data, "utf-8");
                    String auth_status = GeneralFunctions.isAuthenticated(response);
                    // These two checks are independent, so one error body can trigger both the
                    // INVALID_USER and the NO_RECORDS messages.
                    if (auth_status.equalsIgnoreCase("failed")) {
                        GeneralFunctions.hideLoader(progressDialog);
                        GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                    }
                    String status = GeneralFunctions.getResponseStatus(response);
                    if (status.equalsIgnoreCase("NORECORDS")) {
                        GeneralFunctions.hideLoader(progressDialog);
                        GeneralFunctions.showException(view, "NO_RECORDS", getActivity());
                    }
                } catch (Exception e) {
                }
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                // Posting parameters to regularization url
                Map<String, String> params = new HashMap<String, String>();
                params.put("userid", empid);
                params.put("username", username);
                params.put("passwd", passwd);
                params.put("expirydate", expirydate);
                params.put("param1", clientIP);
                params.put("param2", simmei);
                params.put("param3", version);
                params.put("paramN", paramN);
                params.put("version", version);
                return params;
            }
        };

        // 30000 ms timeout with 0 retries, so the request is tried exactly once before
        // onErrorResponse runs.
        submitRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // The loader is shown after queueing without any race, because Volley delivers replies on
        // the main thread, and that thread is still running this method.
        VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(submitRequest);

        //show loader
        GeneralFunctions.showLoader(view, progressDialog, getActivity());

    }//end of prepareRegularizationList

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        FragmentActivity fragmentActivity = (FragmentActivity) activity;
        // The activity field is only assigned when the context really is an Activity.
        if (context instanceof Activity)
            this.activity = (Activity) context;
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.btnRetry:
                    android.support.v4.app.FragmentManager fragManager = getFragmentManager();
                    fragManager.beginTransaction().detach(AttendanceRegularizationList.this).attach(AttendanceRegularizationList.this).commit();
                    break;
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getActivity().setTitle(getResources().getString(R.string.my_task));

        MySession mySession = new MySession(getActivity().getApplicationContext());

        View v = inflater.inflate(R.layout.fragment_pending_regularization, container, false);

        // The null check allows layouts that lack a retry button.
        Button btnRetry = (Button) v.findViewById(R.id.btnRetry);
        if (btnRetry != null) {
            btnRetry.setOnClickListener(this);
        }

        //Check if the network is available or not
        if (!GeneralFunctions.isNetworkAvailable(activity)) {
            GeneralFunctions.showException(v, "NO_INTERNET", getActivity());
        } else {
            //Fetch and add the regularization list to the view
            prepareRegularizationList(v);
        }

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        v.setLayoutParams(params);

        return v;
    }

    /**
     * Reports taps on RecyclerView rows without consuming touches. The gesture detector returns
     * true only from onSingleTapUp, so scrolls, long presses and the initial down event never
     * produce a click.
     */
    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
        public OnItemClickListener mListener;

        public interface OnItemClickListener {
            public void onItemClick(View view, int position);
        }

        public GestureDetector gestureDetector;

        public RecyclerItemClickListener(Context context, OnItemClickListener listner) {
            mListener = listner;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            View childView = rv.findChildViewUnder(e.getX(), e.getY());

            // Every intercepted event is fed to the detector, but the callback runs only when a
            // row lies under the touch point, a listener is set, and the event completes a single
            // tap.
            if (childView != null && mListener != null && gestureDetector.onTouchEvent(e)) {
                mListener.onItemClick(childView, rv.getChildAdapterPosition(childView));
            }
            // Returning false leaves the touch stream with the RecyclerView, so scrolling and
            // child views keep working.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }//End of RecyclerListener
}
