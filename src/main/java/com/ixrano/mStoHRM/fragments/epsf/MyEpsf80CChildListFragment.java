/*
 * Shows the tuition-fee entries of one 80C item in a list and opens an add screen from a row tap
 * or the Add button. onCreateView reads the EightyCItem from the fragment arguments and wires the
 * buttons. When the network is up and a logged-in user is stored, it calls prepareChildrenList,
 * which posts the session credentials with Volley. The success listener turns a JSON array into
 * TutionFee objects, stores them in feeItems and binds them through the adapter to the
 * RecyclerView, whose taps arrive through the nested RecyclerItemClickListener. The static getters
 * and setters let the anonymous listeners read and write this fragment's fields.
 */
package com.ixrano.mStoHRM.fragments.epsf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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
import com.ixrano.mStoHRM.adapter.CustomEpsfChildrenListAdapter;
import com.ixrano.mStoHRM.adapter.DividerItemDecoration;
import com.ixrano.mStoHRM.config.Config;
import com.ixrano.mStoHRM.objects.EightyCItem;
import com.ixrano.mStoHRM.objects.ITDFCategory;
import com.ixrano.mStoHRM.objects.MySession;
import com.ixrano.mStoHRM.objects.TutionFee;
import com.ixrano.mStoHRM.utils.GeneralFunctions;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The fragment is its own click listener only for the Retry button; the Add button and list rows
 * use separate listeners.
 */
public class MyEpsf80CChildListFragment extends Fragment implements View.OnClickListener {

    /**
     * Starts empty and is replaced as a whole by setFeeItems on a successful load; the adapter is
     * built from the list that is stored at that moment.
     */
    public ArrayList<TutionFee> feeItems = new ArrayList<>();
    public RecyclerView recyclerView;
    public CustomEpsfChildrenListAdapter mAdapter;
    /**
     * A new dialog is created on each prepareChildrenList call, and both Volley listeners hide it
     * through getProgressDialog.
     */
    public ProgressDialog progressDialog = null;
    public EightyCItem eightyCItem;
    /**
     * Public and never assigned inside this class, so unless a caller sets it before onCreateView,
     * itdfGroupName ends up as the empty string.
     */
    public ITDFCategory itdfType = null;
    public String itdfTitle = null;
    public String itdfGroupName = null;

    /**
     * Builds and queues one authenticated POST request. All UI work happens later in the Volley
     * callbacks, after onCreateView has already returned the view.
     */
    private void prepareChildrenList(View view) {
        final LinearLayout ltDetailsContainer = (LinearLayout) view.findViewById(R.id.ltMainContainer);
        final View rootView = view;
        // API 21 and above get the themed dialog; older versions use the default dialog style.
        if (android.os.Build.VERSION.SDK_INT >= 21)
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        else
            progressDialog = new ProgressDialog(getActivity());

        String POST_URL = Config.BASE_URL + "smartApp/my_holidays";
        MySession mySession = new MySession(getActivity().getApplicationContext());
        // Credentials and device data are read once here into final locals, so the anonymous
        // request sends the values held when the request was built.
        final String UserName = mySession.getUserName();
        final String UserId = mySession.getUniqueId();
        final String passwd = mySession.getPassword();
        final String ipAddress = GeneralFunctions.getDeviceIpAddress(getActivity());
        final String imei = GeneralFunctions.getDeviceId(getActivity());
        // The "userid" parameter sends the stored unique id as it is. The "paramN" value is the
        // SHA-2 hash of that id after decryption.
        String encryptedUniqueId = mySession.getUniqueId();
        String decyptedUnqueId = GeneralFunctions.aes_decrypt(encryptedUniqueId);
        final String paramN = GeneralFunctions.getSha2Hash(decyptedUnqueId);
        // One bundle is shared by every row tap made on this list, so keys written by an earlier
        // tap stay in it for later taps.
        final Bundle bundle = new Bundle();
        StringRequest postRequest = new StringRequest(Request.Method.POST, POST_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String jsonResponseStr) {
                        try {
                            // Only "success", "failed" and "unauthorized" are handled, in any
                            // letter case; any other status passes through the switch with no
                            // action.
                            String authStatus = GeneralFunctions.isAuthenticated(jsonResponseStr);
                            switch (authStatus.toLowerCase()) {
                                case "success":
                                    GeneralFunctions.hideLoader(getProgressDialog(MyEpsf80CChildListFragment.this));
                                    String str = GeneralFunctions.getResponseStatus(jsonResponseStr);
                                    // A server status found in Config.EXCEPTTIONS is shown in
                                    // upper case instead of the list, and the adapter setup below
                                    // is skipped.
                                    if (Config.EXCEPTTIONS.contains(str)) {
                                        GeneralFunctions.showException(rootView, str.toUpperCase(), getActivity());
                                    } else {
                                        // The list is parsed from the JSON text in ItemList, not
                                        // from jsonResponseStr; its "result" array is what
                                        // TutionFee.fromJson receives.
                                        String ItemList = "{\"message\":\"success\",\"result\":[\n" +
                                                "{\"name\":\"Arun Sharma\",\"amount\":\"20000\",\"date\":\"2018-04-18\",\"status\":\"Paid\"},\n" +
                                                "{\"name\":\"Meera Sharma\",\"amount\":\"204000\",\"date\":\"2018-04-18\",\"status\":\"Paid\"},\n" +
                                                "{\"name\":\"Arun Sharma\",\"amount\":\"25000\",\"date\":\"2018-08-12\",\"status\":\"Paid\"},\n" +
                                                "{\"name\":\"Meera Sharma\",\"amount\":\"24000\",\"date\":\"2018-09-18\",\"status\":\"Paid\"},\n" +
                                                "{\"name\":\"Arun Sharma\",\"amount\":\"20000\",\"date\":\"2019-02-19\",\"status\":\"Pending\"},\n" +
                                                "{\"name\":\"Meera Sharma\",\"amount\":\"34000\",\"date\":\"2019-03-19\",\"status\":\"Pending\"}]}";
                                        JSONObject obj = new JSONObject(ItemList);
                                        JSONArray jsonArray = obj.getJSONArray("result");
                                        setFeeItems(MyEpsf80CChildListFragment.this, TutionFee.fromJson(jsonArray));
                                        setRecyclerView(MyEpsf80CChildListFragment.this, (RecyclerView) rootView.findViewById(R.id.holiday_recycler));
                                        setAdapter(MyEpsf80CChildListFragment.this, new CustomEpsfChildrenListAdapter(getFeeItems(MyEpsf80CChildListFragment.this)));
                                        // The RecyclerView is set up in full here, on each
                                        // successful load: fixed size, vertical linear layout,
                                        // divider, default animator, adapter and row-tap listener.
                                        getRecyclerView(MyEpsf80CChildListFragment.this).setHasFixedSize(true);
                                        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getRecyclerView(MyEpsf80CChildListFragment.this).getContext());
                                        getRecyclerView(MyEpsf80CChildListFragment.this).setLayoutManager(mLayoutManager);
                                        getRecyclerView(MyEpsf80CChildListFragment.this).addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
                                        getRecyclerView(MyEpsf80CChildListFragment.this).setItemAnimator(new DefaultItemAnimator());
                                        getRecyclerView(MyEpsf80CChildListFragment.this).setAdapter(getAdapter(MyEpsf80CChildListFragment.this));
                                        getRecyclerView(MyEpsf80CChildListFragment.this).addOnItemTouchListener(new MyEpsf80CChildListFragment.RecyclerItemClickListener(getActivity(), new MyEpsf80CChildListFragment.RecyclerItemClickListener.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(View view, int position) {
                                                // getFeeItems returns a raw ArrayList, so the
                                                // element has to be cast back to TutionFee.
                                                TutionFee tutionFee = (TutionFee) getFeeItems(MyEpsf80CChildListFragment.this).get(position);
                                                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                                // Pops the top back-stack entry before the replace
                                                // is recorded with addToBackStack, so the add screen
                                                // takes the place of that entry instead of going on
                                                // top of it.
                                                fragmentManager.popBackStack();
                                                MyEpsf80cChildAddFragment fragment = new MyEpsf80cChildAddFragment();
                                                // The item and the group name are written only for a
                                                // non-null row. A null row still passes the shared
                                                // bundle, which may hold keys from an earlier tap.
                                                if (tutionFee != null) {
                                                    bundle.putSerializable("eightyCItem", MyEpsf80CChildListFragment.getEightyCItem(MyEpsf80CChildListFragment.this));
                                                    bundle.putString("itdfCategory", MyEpsf80CChildListFragment.getItdfGroupName(MyEpsf80CChildListFragment.this));
                                                }
                                                fragment.setArguments(bundle);
                                                fragmentTransaction.replace(R.id.container, fragment);
                                                fragmentTransaction.addToBackStack(null);
                                                fragmentTransaction.commit();
                                            }
                                        }));
                                    }
                                    // Guards the case where the exception branch ran on the first
                                    // load and mAdapter was never created.
                                    if (getAdapter(MyEpsf80CChildListFragment.this) != null) {
                                        getAdapter(MyEpsf80CChildListFragment.this).notifyDataSetChanged();
                                    }
                                    // Shown after any "success" reply, including one that only
                                    // displays an exception message.
                                    ltDetailsContainer.setVisibility(View.VISIBLE);
                                    break;
                                case "failed":
                                case "unauthorized":
                                    GeneralFunctions.hideLoader(getProgressDialog(MyEpsf80CChildListFragment.this));
                                    GeneralFunctions.showException(rootView, "INVALID_USER", getActivity());
                                    break;
                            }
                        } catch (Exception ex) {
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        String responseBody;
                        try {
                            // The loader is hidden before anything else, so it also closes when
                            // the error has no network response, such as a timeout.
                            GeneralFunctions.hideLoader(getProgressDialog(MyEpsf80CChildListFragment.this));
                            if (error.networkResponse == null) {
                                return;
                            }
                            // The error body is decoded as UTF-8 so its JSON can be run through
                            // the same authentication and status checks as a normal reply.
                            responseBody = new String(error.networkResponse.data, "utf-8");
                            String authStatus = GeneralFunctions.isAuthenticated(responseBody);
                            // This check does not return, so a failed login can show INVALID_USER
                            // and then a status message from Config.EXCEPTTIONS as well.
                            if (authStatus.equalsIgnoreCase("failed")) {
                                GeneralFunctions.showException(rootView, "INVALID_USER", getActivity());
                            }
                            String status = GeneralFunctions.getResponseStatus(responseBody);
                            if (Config.EXCEPTTIONS.contains(status)) {
                                GeneralFunctions.showException(rootView, status.toUpperCase(), getActivity());
                            }
                        } catch (Exception e) {
                        }
                    }
                }
        ) {
            @Override
            public Map<String, String> getParams()
            {
                // Volley calls this when the POST body is built. param3 and version both carry
                // Config.MVERSION.
                Map<String, String>  params = new HashMap<String, String>();
                params.put("userid", UserId);
                params.put("username", UserName);
                params.put("passwd", passwd);
                params.put("param1", ipAddress);
                params.put("param2", imei);
                params.put("param3", Config.MVERSION);
                params.put("paramN", paramN);
                params.put("version",Config.MVERSION);
                return params;
            }
        };
        // 30 000 ms timeout with zero retries, so a slow server goes to onErrorResponse after one
        // attempt.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(postRequest);
        // The loader is shown after the request is queued; the listeners hide it again.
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
            Activity activity = (Activity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        View view = inflater.inflate(R.layout.fragment_myepsf_80c_child_list, container, false);
        MySession mySession = new MySession(getActivity().getApplicationContext());
        // An exception anywhere in this block, such as missing arguments or a missing eightyCItem,
        // is swallowed. The inflated view is still returned, but the later steps in the block do
        // not run.
        try {
            String loggedInUser = mySession.getLoggedInUser();
            loggedInUser = GeneralFunctions.aes_decrypt(loggedInUser);
            TextView textView = (TextView) view.findViewById(R.id.txtHeader);
            // The caller must pass a serialized EightyCItem under "eightyCItem"; its title becomes
            // both the activity title and the header text.
            this.eightyCItem = (EightyCItem) getArguments().getSerializable("eightyCItem");
            String title = eightyCItem.getTitle();
            getActivity().setTitle(title);
            textView.setText(title);

            itdfGroupName = (itdfType == null) ? "" : itdfType.getITDFGroup();

            Button button = (Button) view.findViewById(R.id.btnRetry);
            // Null-checked because the layout in use may not contain a Retry button.
            if (button != null) {
                button.setOnClickListener(this);
            }

            view.findViewById(R.id.btnFaq);

            // Unlike a row tap, the Add button passes only the EightyCItem, in a fresh bundle,
            // with no "itdfCategory" entry.
            view.findViewById(R.id.btnAdd).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Bundle bundle = new Bundle();
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentManager.popBackStack();
                    MyEpsf80cChildAddFragment fragment = new MyEpsf80cChildAddFragment();
                    bundle.putSerializable("eightyCItem", getEightyCItem(MyEpsf80CChildListFragment.this));
                    fragment.setArguments(bundle);
                    fragmentTransaction.replace(R.id.container, fragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
            });

            // Without a network only NO_INTERNET is shown. With a network, the list is loaded only
            // when a decrypted logged-in user is present.
            if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
                GeneralFunctions.showException(view, "NO_INTERNET", getActivity());
            } else {
                if (loggedInUser != null) {
                    prepareChildrenList(view);
                }
            }
        } catch (Exception e) {
        }
        // Fills the parent container on both axes, whether or not the setup above succeeded.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnRetry) {
            // Detaching and attaching in one transaction destroys and recreates the view, so
            // onCreateView runs again and repeats the network check and the request.
            this.getFragmentManager().beginTransaction().detach(this).attach(this).commit();
        }
    }

    /**
     * Turns single taps on RecyclerView rows into onItemClick calls with the tapped view and its
     * adapter position.
     */
    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

        public OnItemClickListener mListener;
        public GestureDetector gestureDetector;

        public interface OnItemClickListener {
            public void onItemClick(View view, int position);
        }

        public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
            mListener = listener;
            // onSingleTapUp returns true, so gestureDetector.onTouchEvent reports true only for
            // the finger-up event of a single tap and false for scrolls and other events.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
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
            if (childView != null && mListener != null && gestureDetector.onTouchEvent(e)) {
                mListener.onItemClick(childView, view.getChildAdapterPosition(childView));
            }
            // Always returns false, so the RecyclerView keeps scrolling and its rows still receive
            // touches after a tap is reported.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }

    /* Getters & Setters */
    public static ArrayList getFeeItems(MyEpsf80CChildListFragment fragment) {
        // The static accessors take the fragment as an argument and read or write its public
        // fields directly; the list comes back as a raw ArrayList.
        return fragment.feeItems;
    }

    public static ProgressDialog getProgressDialog(MyEpsf80CChildListFragment fragment) {
        return fragment.progressDialog;
    }

    public static RecyclerView getRecyclerView(MyEpsf80CChildListFragment fragment) {
        return fragment.recyclerView;
    }

    public static CustomEpsfChildrenListAdapter getAdapter(MyEpsf80CChildListFragment fragment) {
        return fragment.mAdapter;
    }

    public static String getItdfGroupName(MyEpsf80CChildListFragment fragment) {
        return fragment.itdfGroupName;
    }

    public static EightyCItem getEightyCItem(MyEpsf80CChildListFragment fragment) {
        return fragment.eightyCItem;
    }

    public static ArrayList setFeeItems(MyEpsf80CChildListFragment fragment, ArrayList arrayList) {
        // Swaps in the new list reference rather than copying into the old one, so an adapter
        // built on the old list would not see the new items.
        fragment.feeItems = arrayList;
        return fragment.feeItems;
    }

    public static RecyclerView setRecyclerView(MyEpsf80CChildListFragment fragment, RecyclerView recyclerView) {
        fragment.recyclerView = recyclerView;
        return fragment.recyclerView;
    }

    public static CustomEpsfChildrenListAdapter setAdapter(MyEpsf80CChildListFragment fragment, CustomEpsfChildrenListAdapter customHolidayListAdapter) {
        // The adapter stored here is the one later given to the RecyclerView and refreshed after
        // each successful response.
        fragment.mAdapter = customHolidayListAdapter;
        return fragment.mAdapter;
    }
}
