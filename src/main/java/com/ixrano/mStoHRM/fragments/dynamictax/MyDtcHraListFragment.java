/*
 * Shows a list of house-rent entries for a tax declaration category and opens an edit screen for a
 * tapped entry. onCreateView reads the ITDFCategory argument and wires the retry button. When the
 * network is up and a logged-in user decrypts to a non-null value, it calls prepareHRAList, which
 * posts the session credentials and device details through Volley and shows a loader until a reply
 * arrives. On an authenticated success reply, the result array becomes HRAItem objects bound to a
 * RecyclerView. Taps on rows go through the nested RecyclerItemClickListener to
 * MyDtcHraAddFragment, and the retry button runs the whole path again by detaching and reattaching
 * the fragment.
 */
package com.ixrano.mStoHRM.fragments.dynamictax;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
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
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ixrano.mStoHRM.R;
import com.ixrano.mStoHRM.activity.VolleySingleton;
import com.ixrano.mStoHRM.adapter.CustomItdfHraListAdapter;
import com.ixrano.mStoHRM.config.Config;
import com.ixrano.mStoHRM.objects.HRAItem;
import com.ixrano.mStoHRM.objects.ITDFCategory;
import com.ixrano.mStoHRM.objects.MySession;
import com.ixrano.mStoHRM.utils.GeneralFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyDtcHraListFragment extends Fragment implements View.OnClickListener {

    /**
     * Assigned only inside the success callback, so it stays null until the first successful
     * reply.
     */
    public RecyclerView recyclerView;
    /**
     * Replaced, not appended to, on each successful reply. The tap handler indexes this list by
     * adapter position, so it must be the same list the adapter was given.
     */
    public ArrayList<HRAItem> hraItems = new ArrayList<>();
    /**
     * A new dialog is built on every prepareHRAList call. The callbacks hide whichever dialog this
     * field holds when they run.
     */
    public ProgressDialog progressDialog = null;
    /**
     * Read from the "itdfType" argument and may be null, in which case itdfGroupName becomes the
     * empty string.
     */
    public ITDFCategory itdfType = null;
    public String itdfTitle = null;
    /**
     * Passed on to the add screen under the "itdfCategory" key when a row is tapped.
     */
    public String itdfGroupName = null;

    public MyDtcHraListFragment() {
    }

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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getActivity().setTitle("House Rent Allowance");

        View view = inflater.inflate(R.layout.fragment_mydtc_hra_list, container, false);
        MySession session = new MySession(getActivity().getApplicationContext());
        try {
            // A null decrypted user skips the request entirely, and the list container stays in
            // its layout-defined visibility.
            String loggedInUser = GeneralFunctions.aes_decrypt(session.getLoggedInUser());

            // If the fragment has no arguments, this throws. The empty catch below then skips the
            // retry wiring, the request and the header text, but the view is still returned.
            itdfType = (ITDFCategory) getArguments().getSerializable("itdfType");
            itdfGroupName = (itdfType == null) ? "" : itdfType.getITDFGroup();

            Button btnRetry = (Button) view.findViewById(R.id.btnRetry);
            // The null check lets the layout omit the retry button without failing.
            if (btnRetry != null) {
                btnRetry.setOnClickListener(this);
            }

            // Without a network, only the NO_INTERNET message is shown. No request is queued and
            // the loader is never displayed.
            if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
                GeneralFunctions.showException(view, "NO_INTERNET", getActivity());
            } else {
                if (loggedInUser != null) {
                    prepareHRAList(view);
                }
            }

            ((TextView) view.findViewById(R.id.txtHeader)).setText("Details");

        } catch (Exception ex) {

        }
        // Forces match-parent size on the returned view, whatever the container would assign.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    /**
     * Builds the loader, captures the session and device values once, queues a POST and then shows
     * the loader. All UI work happens later in the Volley callbacks on the main thread. The view
     * passed in is used to find the container and the list, and to show messages.
     */
    private void prepareHRAList(final View view) {

        final LinearLayout ltMainContainer = (LinearLayout) view.findViewById(R.id.ltMainContainer);

        // On Lollipop and newer, the dialog uses the app's dialog theme; older versions use the
        // default style.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        } else {
            progressDialog = new ProgressDialog(getActivity());
        }

        String REQUEST_URL = Config.BASE_URL + "smartApp/my_holidays";
        MySession session = new MySession(getActivity().getApplicationContext());

        final String username = session.getUserName();
        final String userId = session.getUniqueId();
        final String passwd = session.getPassword();
        final String deviceIP = GeneralFunctions.getDeviceIpAddress(getActivity());
        final String deviceId = GeneralFunctions.getDeviceId(getActivity());
        // userid carries the stored unique id as it is, while paramN carries the SHA-2 hash of its
        // decrypted form. Both values are read from the session at this moment, not when the
        // request is sent.
        final String paramN = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(session.getUniqueId()));

        // One Bundle is shared by every tap on this list. Each tap overwrites its two keys and
        // hands the same instance to a new add fragment, so a null item keeps the keys from the
        // previous tap.
        final Bundle bundle = new Bundle();

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                REQUEST_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            // The authentication status is lowercased before matching. A value
                            // other than the three cases below matches nothing, so the loader is
                            // not hidden by this callback.
                            switch (GeneralFunctions.isAuthenticated(response).toLowerCase()) {
                                case "success":
                                    GeneralFunctions.hideLoader(progressDialog);
                                    String responseStatus = GeneralFunctions.getResponseStatus(response);
                                    // A status found in Config.EXCEPTTIONS is shown as an
                                    // exception screen keyed by its upper-case form, and no list
                                    // is built. The container is still made visible below.
                                    if (Config.EXCEPTTIONS.contains(responseStatus)) {
                                        GeneralFunctions.showException(view, responseStatus.toUpperCase(), getActivity());
                                    } else {
                                        // Uses fixed sample data instead of the server response
                                        String demoJson = "{\"message\":\"success\",\"result\":[{\"title\":\"Rent Paid: Apr 18\",\"summary\":\"20000\"},{\"title\":\"Rent Paid: May 18\",\"summary\":\"20000\"},{\"title\":\"Rent Paid: Jun 18\",\"summary\":\"20000\"},{\"title\":\"Rent Paid: Jul 18\",\"summary\":\"20000\"},{\"title\":\"Rent Paid: Aug 18\",\"summary\":\"20000\"},{\"title\":\"Rent Paid: Sep 18\",\"summary\":\"22000\"},{\"title\":\"Rent Paid: Oct 18\",\"summary\":\"22000\"},{\"title\":\"Rent Paid: Nov 18\",\"summary\":\"22000\"},{\"title\":\"Rent Paid: Dec 18\",\"summary\":\"22000\"},{\"title\":\"Rent Paid: Jan 19\",\"summary\":\"22000\"},{\"title\":\"Rent Paid: Feb 19\",\"summary\":\"22000\"},{\"title\":\"Rent Paid: Mar 19\",\"summary\":\"22000\"}]}";
                                        JSONObject jsonObject = new JSONObject(demoJson);

                                        // getJSONArray throws if "result" is absent. The outer
                                        // catch then ends the callback before the container is
                                        // made visible.
                                        JSONArray jsonArray = jsonObject.getJSONArray("result");

                                        // For the twelve sample entries this gives twelve items,
                                        // and their order is the row order the tap handler relies
                                        // on.
                                        ArrayList<HRAItem> _hraItems = HRAItem.fromJson(jsonArray);
                                        hraItems = _hraItems;

                                        recyclerView = (RecyclerView) view.findViewById(R.id.holiday_recycler);
                                        // The layout manager and adapter must both be set before
                                        // rows appear. LinearLayoutManager gives a single vertical
                                        // column.
                                        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
                                        recyclerView.setAdapter(new CustomItdfHraListAdapter(hraItems));
                                        // The touch listener reports the tapped row's adapter
                                        // position, which is used directly as an index into
                                        // hraItems.
                                        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(View view, int position) {
                                                HRAItem selectedItem = hraItems.get(position);
                                                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                                Fragment fragment = new MyDtcHraAddFragment();

                                                if (selectedItem != null) {
                                                    bundle.putSerializable("hraItem", selectedItem);
                                                    bundle.putString("itdfCategory", itdfGroupName);
                                                }
                                                fragment.setArguments(bundle);
                                                // The add screen replaces whatever is in
                                                // R.id.container. The unnamed back-stack entry lets
                                                // Back return to this list.
                                                fragmentTransaction.replace(R.id.container, fragment);
                                                fragmentTransaction.addToBackStack(null);
                                                fragmentTransaction.commit();
                                            }
                                        }));
                                    }
                                    // The container becomes visible only on the success branch,
                                    // which includes the case where an exception status was shown.
                                    ltMainContainer.setVisibility(View.VISIBLE);
                                    break;

                                // Both failed and unauthorized statuses hide the loader and show
                                // the same INVALID_USER screen.
                                case "failed":
                                case "unauthorized":
                                    GeneralFunctions.hideLoader(progressDialog);
                                    GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                    break;
                            }

                        } catch (Exception ex) {
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            // Without an HTTP response (timeout, no connection), networkResponse
                            // is null. The loader is hidden and the connection error is shown.
                            GeneralFunctions.hideLoader(progressDialog);
                            if (error.networkResponse == null) {
                                GeneralFunctions.showException(view, "NO_INTERNET", getActivity());
                                return;
                            }
                            // The error body is decoded as UTF-8 so the same status helpers used
                            // for success replies can read it.
                            String response = new String(error.networkResponse.data, "utf-8");
                            // The failed check and the status-list check are independent, so both
                            // messages can be shown for one reply.
                            if (GeneralFunctions.isAuthenticated(response).equalsIgnoreCase("failed")) {
                                GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                            }
                            String responseStatus = GeneralFunctions.getResponseStatus(response);
                            if (Config.EXCEPTTIONS.contains(responseStatus)) {
                                GeneralFunctions.showException(view, responseStatus.toUpperCase(), getActivity());
                            }
                        } catch (Exception ex) {/* Do nothing */}
                    }
                }
        ) {
            @Override
            public Map<String, String> getParams() {
                // Volley calls this when it builds the request body. The values come from the
                // finals captured in prepareHRAList.
                Map<String, String> params = new HashMap<>();
                params.put("userid", userId);
                params.put("username", username);
                params.put("passwd", passwd);
                params.put("param1", deviceIP);
                params.put("param2", deviceId);
                // param3 and version both carry Config.MVERSION.
                params.put("param3", Config.MVERSION);
                params.put("paramN", paramN);
                params.put("version", Config.MVERSION);
                return params;
            }
        };

        // With 30000 ms and zero retries, one attempt is made. The error listener fires after 30
        // seconds without a reply.
        int socketTimeout = 30000;
        RetryPolicy retryPolicy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(retryPolicy);
        VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(stringRequest);
        // The loader is shown after queuing. Because the callbacks are posted to the main thread,
        // it is still shown before either of them runs.
        GeneralFunctions.showLoader(view, progressDialog, getActivity());

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnRetry:
                // Detach and attach in one transaction tears down and rebuilds the view.
                // onCreateView therefore runs again, re-checking the network and queuing a fresh
                // request.
                getFragmentManager().beginTransaction().detach(this).attach(this).commit();
        }
    }

    /**
     * Turns single taps on RecyclerView rows into position callbacks without consuming the touch
     * stream. The RecyclerView still scrolls normally because interception is never claimed.
     */
    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
        public OnItemClickListener mListener;
        public GestureDetector gestureDetector;

        public interface OnItemClickListener {
            public void onItemClick(View view, int position);
        }

        public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
            mListener = listener;
            // Returning true from onSingleTapUp makes the detector report true only for the up
            // event of a single tap. Scrolls, flings and long presses therefore never trigger a
            // click.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
            // findChildViewUnder returns null for touches over empty space or between rows, and
            // those are ignored.
            View childView = view.findChildViewUnder(e.getX(), e.getY());
            if (childView != null && mListener != null && gestureDetector.onTouchEvent(e)) {
                mListener.onItemClick(childView, view.getChildAdapterPosition(childView));
            }
            // Returning false keeps the RecyclerView and its children receiving the events, so
            // scrolling still works after a tap is reported.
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
