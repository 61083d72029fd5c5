/*
 * Shows a list of housing categories and opens a detail screen for the row the user taps.
 * onCreateView inflates the layout, reads the arguments and wires the retry button. If the network
 * is up and the logged-in user decrypts to a non-null value, it calls prepareHRAList. That method
 * posts a Volley request with the session credentials and shows a loader. When authentication
 * reports success, the rows are built from an embedded JSON array and bound to a RecyclerView.
 * RecyclerItemClickListener turns single taps into a fragment replacement chosen by the row's
 * code, with the Housing item passed in a Bundle.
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
import com.ixrano.mStoHRM.R;
import com.ixrano.mStoHRM.activity.VolleySingleton;
import com.ixrano.mStoHRM.adapter.CustomItdfHloanListAdapter;
import com.ixrano.mStoHRM.adapter.DividerItemDecoration;
import com.ixrano.mStoHRM.config.Config;
import com.ixrano.mStoHRM.fragments.general.Fragment404;
import com.ixrano.mStoHRM.fragments.epsf.MyEpsfHloanLetoutListFragment;
import com.ixrano.mStoHRM.objects.Housing;
import com.ixrano.mStoHRM.objects.ITDFCategory;
import com.ixrano.mStoHRM.objects.MySession;
import com.ixrano.mStoHRM.utils.GeneralFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment to display House Property / Housing Loan List
 */

public class MyItdfHloanListFragment extends Fragment implements View.OnClickListener {

    /**
     * Replaced by Housing.fromJson in the success callback; the tap handler indexes it with the
     * adapter position, so it must hold the same list the adapter was built with.
     */
    public ArrayList<Housing> housingItems = new ArrayList();
    /**
     * A new dialog is created on each prepareHRAList call; it is shown after the request is queued
     * and hidden in the success, failed/unauthorized and error paths.
     */
    public ProgressDialog progressDialog = null;
    public RecyclerView recyclerView;
    public CustomItdfHloanListAdapter mAdapter;
    /**
     * Filled from the "itdfType" argument in onCreateView; it stays null when that argument is
     * absent.
     */
    public ITDFCategory itdfType = null;
    /**
     * Holds the "itdfCategory" argument, or an empty string when the argument is missing.
     */
    public String itdfTitle = null;
    public MyItdfHloanListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity){
            Activity activity = (Activity) context;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /*
    This will prepare the house property / housing loan categories for the currently logged in user
     */
    private void prepareHRAList(final View view) {
        // This container is made visible only in the "success" branch, after the list is set up.
        final LinearLayout ltMainContainer = (LinearLayout) view.findViewById(R.id.ltMainContainer);
        // The themed dialog is used only on Lollipop and later; older devices get the default
        // style.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressDialog = new ProgressDialog(getActivity(),R.style.MyDialogTheme);
        } else {
            progressDialog = new ProgressDialog(getActivity());
        }

        final String url = Config.BASE_URL + "smartApp/my_holidays";

        // Credentials are read once, before queuing, and captured as finals so getParams can send
        // them later from Volley.
        final MySession session = new MySession(getActivity().getApplicationContext());
        final String  username = session.getUserName();
        final String  userid = session.getUniqueId();
        final String  passwd = session.getPassword();
        final String  ipAddress = GeneralFunctions.getDeviceIpAddress(getActivity());
        final String  deviceSource = GeneralFunctions.getDeviceId(getActivity());
        // paramN is the SHA-2 hash of the decrypted unique id, computed here rather than inside
        // getParams.
        final String  paramN = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(session.getUniqueId()));
        // One Bundle is shared by every tap in this list; each tap overwrites its "housingItem"
        // entry before handing it to the new fragment.
        final Bundle b = new Bundle();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String pResponse) {
                try {
                    // The lowercased authentication result picks the branch: "success" builds the
                    // list, "failed" or "unauthorized" shows INVALID_USER, and any other value
                    // does nothing.
                    switch (GeneralFunctions.isAuthenticated(pResponse).toLowerCase()) {
                        case "success":

                            GeneralFunctions.hideLoader(progressDialog);
                            final String responseStatus = GeneralFunctions.getResponseStatus(pResponse);

                            // A status listed in Config.EXCEPTTIONS replaces the list with the
                            // exception screen for that status.
                            if(Config.EXCEPTTIONS.contains(responseStatus)) {
                                GeneralFunctions.showException(view, responseStatus.toUpperCase(), getActivity());
                            }
                            else {


                                // The rows come from this embedded JSON with three entries, coded
                                // LET_OUT, SELF_OCCUPIED and OTHER_INCOME. The response body only
                                // decides which branch runs.
                                final JSONArray housingArray = new JSONObject("{\"message\":\"success\",\"result\":[{\"title\":\"House Property Income/(Loss) - Let Out Property (Sec 24(b))\",\"summary\":\"10000\",\"code\":\"LET_OUT\"},{\"title\":\"Interest on Housing Loan-Self Occupied Property (Sec 24(b))\",\"summary\":\"128000\",\"code\":\"SELF_OCCUPIED\"},{\"title\":\"Other Income (Bank Interest etc.)\",\"summary\":\"12000\",\"code\":\"OTHER_INCOME\"}]}").getJSONArray("result");
                                housingItems = Housing.fromJson(housingArray);

                                recyclerView = (RecyclerView) view.findViewById(R.id.holiday_recycler);
                                mAdapter = new CustomItdfHloanListAdapter(housingItems);
                                // Row size changes do not resize the RecyclerView, so layout
                                // passes can skip measuring it again.
                                recyclerView.setHasFixedSize(true);

                                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(recyclerView.getContext());
                                recyclerView.setLayoutManager(mLayoutManager);
                                recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
                                recyclerView.setItemAnimator(new DefaultItemAnimator());
                                recyclerView.setAdapter(mAdapter);

                                // Taps are detected by RecyclerItemClickListener below, which
                                // passes the child's adapter position to onItemClick.
                                recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(View pView, int position) {
                                        Housing housingItem = housingItems.get(position);
                                        FragmentManager fm = getActivity().getSupportFragmentManager();

                                        Fragment targetFragment = null;

                                        final FragmentTransaction fragmentTransaction = fm.beginTransaction();
                                        // Popping the top back-stack entry before adding
                                        // "hloanlist" means the new screen takes its place instead
                                        // of stacking on top of it.
                                        fm.popBackStack();


                                        // The row code chooses the screen. For example,
                                        // "SELF_OCCUPIED" opens MyItdfHloanIncomeFragment, and an
                                        // unknown code opens Fragment404.
                                        switch (housingItem.getCode()) {
                                            case "LET_OUT": // Let out

                                                targetFragment = new MyEpsfHloanLetoutListFragment();

                                                break;
                                            case "SELF_OCCUPIED":
                                                targetFragment = new MyItdfHloanIncomeFragment();

                                                break;
                                            case "OTHER_INCOME":
                                                targetFragment = new MyItdfOtherIncomeFragment();

                                                break;

                                            default:
                                                targetFragment = new Fragment404();
                                        }

                                        if (housingItem != null) {
                                            //pass housingItem to the next fragment that is being called
                                            b.putSerializable("housingItem", housingItem);
                                        }
                                        // The tapped Housing item reaches the target fragment
                                        // under the key "housingItem".
                                        targetFragment.setArguments(b);
                                        fragmentTransaction.replace(R.id.container, targetFragment);
                                        fragmentTransaction.addToBackStack("hloanlist");

                                        fragmentTransaction.commit();
                                    }
                                }));
                            }
                            // mAdapter is still null when the exception branch ran on a first
                            // load, so the guard skips the refresh.
                            if (mAdapter != null) {
                                mAdapter.notifyDataSetChanged();
                            }

                            // The container is shown after both branches of the status check, so
                            // an exception screen also leaves it visible.
                            ltMainContainer.setVisibility(View.VISIBLE);

                            break;

                        case "failed":
                        case "unauthorized":
                            // Both "failed" and "unauthorized" hide the loader and show the
                            // INVALID_USER screen.
                            GeneralFunctions.hideLoader(progressDialog);
                            GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                            break;
                        default:
                            break;
                    }

                } catch (Exception ex) {

                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError pError) {
                String jsonError;
                try {

                    GeneralFunctions.hideLoader(progressDialog);

                    // The body is read only when an HTTP response arrived. If networkResponse is
                    // null, as on a timeout, the connection error screen is shown.
                    if (pError.networkResponse == null) {
                        GeneralFunctions.showException(view, "NO_INTERNET", getActivity());
                        return;
                    }
                    // The HTTP error body is decoded as UTF-8 and then run through the same
                    // authentication and status checks as a normal response.
                    jsonError = new String(pError.networkResponse.data, "utf-8");

                    // INVALID_USER is shown first; if the status is also in Config.EXCEPTTIONS,
                    // the screen for that status is shown next.
                    if(GeneralFunctions.isAuthenticated(jsonError).equalsIgnoreCase("failed")) {
                        GeneralFunctions.showException(view,"INVALID_USER",getActivity());
                    }

                    final String responseStatus = GeneralFunctions.getResponseStatus(jsonError);

                    if(Config.EXCEPTTIONS.contains(responseStatus)) {
                        GeneralFunctions.showException(view, responseStatus.toUpperCase(), getActivity());
                    }

                } catch (Exception ex) {

                }
            }
        }) {

            @Override
            public Map<String, String> getParams() {
                Map<String, String> p = new HashMap<String, String>();
                // The parameters are built from the values captured before the request was queued,
                // so they do not read the session again.
                p.put("userid", userid);
                p.put("username", username);
                p.put("passwd", passwd);
                p.put("param1", ipAddress); // ip address
                p.put("param2", deviceSource); // Device source
                p.put("param3", Config.MVERSION);
                p.put("paramN", paramN);
                p.put("version", Config.MVERSION);

                return p;
            }
        };

        // A 30-second timeout with zero retries means one attempt; the backoff multiplier has no
        // effect when nothing is retried.
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                (int) TimeUnit.SECONDS.toMillis(30),
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton volleySingleton = VolleySingleton.getInstance(getActivity().getBaseContext());
        volleySingleton.addToRequestQueue(strReq);
        // The loader is shown after queuing. Volley delivers responses on the main thread once
        // this method returns, so a hide never comes before this show.
        GeneralFunctions.showLoader(view,progressDialog,getActivity());
    }

    /**
     * Reports single taps on RecyclerView items to an OnItemClickListener.
     */
    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
        /**
         * The listener is called with the tapped child view and its adapter position.
         */
        public OnItemClickListener mListener;

        public interface OnItemClickListener {
            public void onItemClick(View view, int position);
        }

        /**
         * This detector confirms only a completed single tap, so a scroll or long press does not
         * count as a click.
         */
        public GestureDetector mGestureDetector;

        public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
            mListener = listener;
            // onSingleTapUp returns true, so mGestureDetector.onTouchEvent returns true only for
            // the up event that ends a tap.
            mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
            View childView = view.findChildViewUnder(e.getX(), e.getY());
            // A tap over empty space finds no child view and is ignored.
            if (childView != null && mListener != null && mGestureDetector.onTouchEvent(e)) {
                mListener.onItemClick(childView, view.getChildAdapterPosition(childView));
            }
            // Returning false never claims the gesture, so the RecyclerView keeps scrolling
            // normally.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {}
    }

    @Override
    public void onClick(View v) {
        // Only btnRetry is handled; other view ids fall through.
        switch (v.getId()) {
            case R.id.btnRetry:
                final FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                // Detaching and then re-attaching rebuilds the view, which runs onCreateView again
                // and repeats the network check and the request.
                fragmentTransaction.detach(this).attach(this).commit();
                break;

            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final Activity activity = getActivity();
        activity.setTitle("Income from house property");
        final View view = inflater.inflate(R.layout.fragment_myitdf_hloan_list, container, false);

        final MySession session = new MySession(getActivity().getApplicationContext());

        try {

            final String userNme = GeneralFunctions.aes_decrypt(session.getLoggedInUser());
            final Bundle oBundle = getArguments();
            // A missing "itdfType" argument casts to null, and ITDFGROUP then becomes null.
            itdfType = (ITDFCategory) oBundle.getSerializable("itdfType");
            final String ITDFGROUP = itdfType != null ? itdfType.getITDFGroup() : null;

            // The retry button may not be in the layout, so the listener is set only when it is
            // found.
            final Button reTryBtn = (Button) view.findViewById(R.id.btnRetry);

            if(reTryBtn != null) {
                reTryBtn.setOnClickListener(this);
            }

            // Offline devices get the NO_INTERNET screen, and no request is sent.
            if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
                GeneralFunctions.showException(view, "NO_INTERNET", getActivity());
            } else {
                // A null decrypted user name skips the request, leaving only the header set.
                if (userNme != null) {
                    prepareHRAList(view);
                }
            }

            final TextView txtHeader = (TextView) view.findViewById(R.id.txtHeader);
            itdfTitle = oBundle.getString("itdfCategory") == null? "": oBundle.getString("itdfCategory");
            // The header text is fixed here; itdfTitle is stored but not shown on this screen.
            txtHeader.setText("Housing Loan/House Property/Other Income");
        } catch (Exception ex) {
        }

        // The inflated view is given full width and height in its parent.
        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));


        return view;
    }
}
