/*
 * Shows a list of house-property income items for the logged-in user and opens a detail screen for
 * the tapped item. onCreateView reads the fragment arguments and wires the retry button. When the
 * network is up and a user is logged in, it calls prepareHRAList, which posts session and device
 * fields with Volley and shows a loader. On an authenticated reply, the list rows come from a JSON
 * string fixed in the code; the reply only chooses between the list, a status exception screen or
 * an invalid-user screen. RecyclerItemClickListener turns single taps into positions, and the tap
 * handler picks the next fragment from the item's code.
 */
package com.ixrano.mStoHRM.fragments.epsf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.ixrano.mStoHRM.adapter.CustomItdfHloanListAdapter;
import com.ixrano.mStoHRM.adapter.DividerItemDecoration;
import com.ixrano.mStoHRM.config.Config;
import com.ixrano.mStoHRM.fragments.general.Fragment404;
import com.ixrano.mStoHRM.objects.Housing;
import com.ixrano.mStoHRM.objects.ITDFCategory;
import com.ixrano.mStoHRM.objects.MySession;
import com.ixrano.mStoHRM.utils.GeneralFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * housingItems, recyclerView and mAdapter keep their defaults until an authenticated,
 * non-exception reply arrives. progressDialog is created anew on each prepareHRAList call.
 */
public class MyEpsfHloanListFragment extends Fragment implements View.OnClickListener {
    public RecyclerView recyclerView;
    public CustomItdfHloanListAdapter mAdapter;
    public ArrayList<Housing> housingItems = new ArrayList<Housing>();
    public ProgressDialog progressDialog = null;
    public ITDFCategory itdfType = null;
    public String itdfTitle = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
        }
    }

    @Override
    public void onClick(View view) {
        // Detaching and reattaching this fragment destroys and rebuilds its view, so onCreateView
        // runs again and, with network available, the request is posted a second time.
        if (view.getId() == R.id.btnRetry) {
            /*Reload current Fragment*/
            getFragmentManager().beginTransaction().detach(this).attach(this).commit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle("Income from house property");
        View rootView = inflater.inflate(R.layout.fragment_myepsf_hloan_list, container, false);

        MySession mySession = new MySession(getActivity().getApplicationContext());
        try {

            // A null decrypted login name skips the request below, so the list stays hidden and
            // empty.
            String userName = GeneralFunctions.aes_decrypt(mySession.getLoggedInUser());

            Bundle bundle = this.getArguments();
            // getArguments() must be non-null here; with no arguments the call throws, the catch
            // below skips the rest of setup, and the bare inflated view is returned.
            itdfType = (ITDFCategory) bundle.getSerializable("itdfType");
            if (itdfType != null) {
                itdfType.getITDFGroup();
            }

            Button btnRetry = (Button) rootView.findViewById(R.id.btnRetry);
            if (btnRetry != null) {
                btnRetry.setOnClickListener(this);
            }

            // The offline check comes first, so no request is queued without a connection and the
            // exception screen is shown in place of the list.
            if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
                GeneralFunctions.showException(rootView, "NO_INTERNET", getActivity());
            } else {
                if (userName != null) {
                    prepareHRAList(rootView);
                }
            }

            /*To set header*/
            TextView txtHeader = (TextView) rootView.findViewById(R.id.txtHeader);
            // Holds the category or an empty string; the header below is set from fixed text, not
            // from this value.
            itdfTitle = (bundle.getString("itdfCategory") != null) ? bundle.getString("itdfCategory") : "";
            String headerTitle = "Housing Loan/House Property/Other Income";

            txtHeader.setText(headerTitle);


        } catch (Exception e) {
        }


        // Forces the root view to fill its parent in both directions, whatever the inflated layout
        // asked for.
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return rootView;

    }

    private void prepareHRAList(final View rootView) {

        // Made visible only at the end of the success branch of the reply handler.
        final LinearLayout ltMainContainer = (LinearLayout) rootView.findViewById(R.id.ltMainContainer);
        // The themed dialog constructor is used from API 21 up; older devices get the default
        // dialog style.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        } else {
            progressDialog = new ProgressDialog(getActivity());
        }

        String WEB_SERVICE_URL = Config.BASE_URL + "smartApp/my_holidays";

        MySession mySession = new MySession(getActivity().getApplicationContext());
        String userName = mySession.getUserName();
        String uniqueId = mySession.getUniqueId();
        String password = mySession.getPassword();

        String IpAddress = GeneralFunctions.getDeviceIpAddress(getActivity());
        String deviceId = GeneralFunctions.getDeviceId(getActivity());
        final String param3 = Config.MVERSION;
        // paramN is the SHA-2 hash of the decrypted unique id, while userid below carries the
        // stored value as is; param3 and version both carry Config.MVERSION.
        String paramN = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(mySession.getUniqueId()));
        final String version = Config.MVERSION;

        // One Bundle is shared by every tap on the list, so each tap overwrites its housingItem
        // entry before the bundle is handed to the new fragment.
        final Bundle bundle = new Bundle();

        StringRequest request = new StringRequest(Request.Method.POST, WEB_SERVICE_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The classification is lower-cased so the switch matches regardless
                            // of case; any value other than success, failed or unauthorized
                            // matches no case, leaving the loader showing.
                            String isAuthenticated = GeneralFunctions.isAuthenticated(response);
                            switch (isAuthenticated.toLowerCase()) {
                                case "success":
                                    //Everything is OK!!!
                                    GeneralFunctions.hideLoader(progressDialog);
                                    String status = GeneralFunctions.getResponseStatus(response);
                                    // A status listed in Config.EXCEPTTIONS replaces the list with
                                    // the exception screen for that status, passed upper-cased.
                                    if (Config.EXCEPTTIONS.contains(status)) {
                                        GeneralFunctions.showException(rootView, status.toUpperCase(), getActivity());
                                    } else {

                                        // The rows come from this fixed JSON text: LET_OUT with
                                        // summary 10000 and SELF_OCCUPIED with summary 128000, so
                                        // this branch always lists those two rows.
                                        JSONObject jResponse = new JSONObject("" + "{\"message\":\"success\",\"result\":[{\"title\":\"House Property Income/(Loss) - Let Out Property (Sec 24(b))\",\"summary\":\"10000\",\"code\":\"LET_OUT\"},{\"title\":\"Interest on Housing Loan-Self Occupied Property (Sec 24(b))\",\"summary\":\"128000\",\"code\":\"SELF_OCCUPIED\"}]" + "}");
                                        JSONArray jarray = jResponse.getJSONArray("result");
                                        housingItems = Housing.fromJson(jarray);
                                        recyclerView = (RecyclerView) rootView.findViewById(R.id.holiday_recycler);
                                        mAdapter = new CustomItdfHloanListAdapter(housingItems);
                                        
                                        // Runs on every reply that reaches this branch, setting
                                        // layout manager, divider, animator, adapter and touch
                                        // listener on the same RecyclerView.
                                        recyclerView.setHasFixedSize(true);
                                        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(recyclerView.getContext());
                                        recyclerView.setLayoutManager(mLayoutManager);
                                        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
                                        recyclerView.setItemAnimator(new DefaultItemAnimator());
                                        recyclerView.setAdapter(mAdapter);

                                        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(View view, final int position) {

                                                // position is the adapter position reported by
                                                // RecyclerItemClickListener and indexes
                                                // housingItems, the same list the adapter was built
                                                // with, so rows and items line up.
                                                Housing housingItem = housingItems.get(position);
                                                Fragment fragment = null;

                                                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();

                                                /* Open the screen that belongs to the item's code */
                                                String iCode = housingItem.getCode();
                                                // For the fixed data, tapping row 0 (LET_OUT) opens
                                                // MyEpsfHloanLetoutListFragment and row 1
                                                // (SELF_OCCUPIED) opens MyEpsfHloanIncomeFragment;
                                                // any unknown code opens Fragment404.
                                                switch (iCode) {
                                                    case "LET_OUT":
                                                        fragment = new MyEpsfHloanLetoutListFragment();
                                                        break;
                                                    case "SELF_OCCUPIED":
                                                        fragment = new MyEpsfHloanIncomeFragment();
                                                        break;
                                                    case "OTHER_INCOME":
                                                        fragment = new MyEpsfOtherIncomeFragment();
                                                        break;
                                                    default:
                                                        fragment = new Fragment404();
                                                }
                                                if (housingItem != null)
                                                    bundle.putSerializable("housingItem", housingItem);

                                                fragment.setArguments(bundle);
                                                // Replacing R.id.container and adding the
                                                // transaction to the back stack under hloanlist lets
                                                // Back return to this list.
                                                ft.replace(R.id.container, fragment);
                                                ft.addToBackStack("hloanlist");
                                                ft.commit();

                                            }
                                        }));
                                    }

                                    // Runs after both branches. mAdapter is set only on the list
                                    // branch, so a fresh screen that took the exception branch has
                                    // none to notify.
                                    if (mAdapter != null) {
                                        mAdapter.notifyDataSetChanged();
                                    }
                                    ltMainContainer.setVisibility(View.VISIBLE);
                                    break;

                                case "failed":
                                case "unauthorized":
                                    //Invalid user -- ask to log in again
                                    GeneralFunctions.hideLoader(progressDialog);
                                    GeneralFunctions.showException(rootView, "INVALID_USER", getActivity());
                                    break;
                            }
                        } catch (Exception e) {

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // networkResponse is null for errors without a server reply, such as a
                    // timeout. The loader is hidden first and a connection error is shown.
                    GeneralFunctions.hideLoader(progressDialog);
                    if (error.networkResponse == null) {
                        GeneralFunctions.showException(rootView, "NO_INTERNET", getActivity());
                        return;
                    }
                    // The error body is decoded as UTF-8 and run through the same checks as a
                    // normal reply: failed shows the invalid-user screen, while success and other
                    // values do nothing here.
                    String response = new String(error.networkResponse.data, "utf-8");
                    String isAuthenticated = GeneralFunctions.isAuthenticated(response);
                    switch (isAuthenticated.toLowerCase()) {
                        case "success":
                            //Everything is OK!!!
                            break;
                        case "failed":
                            //Invalid user -- ask to log in again
                            GeneralFunctions.showException(rootView, "INVALID_USER", getActivity());
                            break;
                        default:
                            //Formality -- Do nothing
                            break;
                    }

                    // The status check runs after the switch, so a failed body whose status is
                    // also in Config.EXCEPTTIONS shows the invalid-user screen and then the
                    // exception screen.
                    String exceptionCode = GeneralFunctions.getResponseStatus(response);
                    if (!Config.EXCEPTTIONS.contains(exceptionCode)) {
                    } else {
                        GeneralFunctions.showException(rootView, exceptionCode.toUpperCase(), getActivity());
                    }
                } catch (Exception e) {

                }

            }

        }) {
            @Override
            public Map<String, String> getParams() {
                // Posting parameters to the url
                Map<String, String> params = new HashMap<String, String>();
                params.put("userid", uniqueId);
                params.put("username", userName);
                params.put("passwd", password);
                params.put("param1", IpAddress);
                params.put("param2", deviceId);
                params.put("param3", param3);
                params.put("paramN", paramN);

                params.put("version", version);

                return params;
            }
        };

        // A 30000 ms timeout with 0 retries: a request that times out fails once and goes straight
        // to onErrorResponse, where its null networkResponse gives the connection error.
        request.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // The request is queued through VolleySingleton; Volley delivers the callbacks later on
        // the main thread, after showLoader below has run.
        VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(request);

        GeneralFunctions.showLoader(rootView, progressDialog, getActivity());
    }

    /**
     * Reports single taps on RecyclerView rows to an OnItemClickListener, with the tapped child's
     * adapter position.
     */
    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
        public OnItemClickListener mListener;

        public interface OnItemClickListener {
            public void onItemClick(View view, int position);

        }

        public GestureDetector mGestureDetector;

        public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
            mListener = listener;
            // onSingleTapUp returning true makes the detector's onTouchEvent return true only on
            // the event that ends a single tap, so presses, scrolls and flings do not count as
            // clicks.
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
            // The detector is fed only while a child lies under the touch point and a listener is
            // set.
            if (childView != null && mListener != null && mGestureDetector.onTouchEvent(e)) {
                mListener.onItemClick(childView, view.getChildAdapterPosition(childView));
            }
            // Returning false means the listener never takes over the gesture, so scrolling and
            // child views still get the events.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean b) {
        }
    }

}
