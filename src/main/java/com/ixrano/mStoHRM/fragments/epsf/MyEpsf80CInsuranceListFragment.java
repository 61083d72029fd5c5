/*
 * Shows a fragment listing life insurance entries under one 80C item and lets the user open an add
 * screen from a row or the Add button. onCreateView reads the eightyCItem argument, wires the
 * buttons and, when the network is up and a user is logged in, calls prepareChildrenList. That
 * method sends a Volley POST with session and device parameters, then fills a RecyclerView from
 * the reply on the main thread. Rows and the Add button both swap in
 * MyEpsf80cInsuranceAddFragment. The Retry button detaches and re-attaches this fragment, which
 * runs the whole sequence again.
 */
package com.ixrano.mStoHRM.fragments.epsf;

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
import android.util.Log;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ixrano.mStoHRM.R;
import com.ixrano.mStoHRM.activity.VolleySingleton;
import com.ixrano.mStoHRM.adapter.CustomEpsfInsuranceListAdapter;
import com.ixrano.mStoHRM.adapter.DividerItemDecoration;
import com.ixrano.mStoHRM.config.Config;
import com.ixrano.mStoHRM.objects.EightyCItem;
import com.ixrano.mStoHRM.objects.ITDFCategory;
import com.ixrano.mStoHRM.objects.LifeInsurance;
import com.ixrano.mStoHRM.objects.MySession;
import com.ixrano.mStoHRM.utils.GeneralFunctions;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MyEpsf80CInsuranceListFragment extends Fragment implements View.OnClickListener {
    /**
     * Replaced wholesale by each successful reply; the row click handler reads it by adapter
     * position, so it must match what the adapter holds.
     */
    private ArrayList<LifeInsurance> items = new ArrayList<>();  //the list of insurances shown in the app
    private RecyclerView recyclerView; //the recycler view
    private CustomEpsfInsuranceListAdapter mAdapter; //the adapter
    private ProgressDialog progressDialog = null;
    /**
     * Nothing in this class assigns this field, so it stays null and itdfGroupName resolves to an
     * empty string in onCreateView.
     */
    private ITDFCategory itdfType = null;
    private String itdfTitle = null;
    private String itdfGroupName = null;
    /**
     * Set from the fragment arguments in onCreateView and passed on unchanged to the add fragment
     * by both click paths.
     */
    private EightyCItem eightyCItem;

    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);


    }

    /**
     * Builds and queues the list request; the view passed in must be the inflated root, because
     * both callbacks look up the recycler and container inside it.
     */
    private void prepareChildrenList(View view){

        final View v = view;
        final LinearLayout ltMain = (LinearLayout) view.findViewById(R.id.ltMainContainer);
        String url = "";
        String api = "smartApp/my_holidays";

        url = Config.BASE_URL+api;

        // The themed dialog constructor is used only from API 21 (Lollipop) up; older devices get
        // the default dialog style.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        } else {
            progressDialog = new ProgressDialog(getActivity());
        }

        final MySession mySession = new MySession(getActivity().getApplicationContext());
        final String userName = mySession.getUserName();
        final String unique_id = mySession.getUniqueId();
        final String password = mySession.getPassword();
        final String ip = GeneralFunctions.getDeviceIpAddress(getActivity());
        final String imei = GeneralFunctions.getDeviceId(getActivity());
        // SHA-2 hash of the decrypted unique id, sent as paramN alongside the raw session values.
        final String sha = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(mySession.getUniqueId()));

        // Created once per request and captured by the row click listener, so every row tap reuses
        // and overwrites this same Bundle.
        final Bundle bundle = new Bundle() ;

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,  new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try{
                    String isAuthenticated = GeneralFunctions.isAuthenticated(s);
                    // Only "success", "failed" and "unauthorized" are handled; any other value
                    // matches no case and nothing further happens in this callback.
                    switch (isAuthenticated.toLowerCase()){
                        case "success":
                            GeneralFunctions.hideLoader(progressDialog);
                            String strStatus = GeneralFunctions.getResponseStatus(s);
                            // A status listed in Config.EXCEPTTIONS is shown as an error screen
                            // instead of the list, with its upper-cased text as the key.
                            if (Config.EXCEPTTIONS.contains(strStatus)){
                                GeneralFunctions.showException(v,strStatus.toUpperCase() ,getActivity());
                            }else{
                                s = "{\"message\":\"success\",\"result\":[\n" +
                                        "{\"name\":\"Sam Doe\",\"policy_number\":\"1937836\",\"premium_type\":\"Quarterly\",\"relation\":\"Self\",\"amount\":\"80000\",\"date\":\"2018-04-18\",\"status\":\"Paid\"},\n" +
                                        "{\"name\":\"Pat Doe\",\"policy_number\":\"1937836\",\"premium_type\":\"Quarterly\",\"relation\":\"Spouse\",\"amount\":\"20000\",\"date\":\"2019-03-18\",\"status\":\"Pending\"}]}";

                                // Builds the list from the "result" array of the JSON text held in
                                // s at this point; a missing key throws and lands in the catch
                                // below.
                                JSONObject mainObj = new JSONObject(s);
                                JSONArray array = mainObj.getJSONArray("result");
                                items = LifeInsurance.fromJson(array);
                                recyclerView = (RecyclerView) v.findViewById(R.id.holiday_recycler);
                                mAdapter = new CustomEpsfInsuranceListAdapter(items);

                                // Set the layout of recycler
                                recyclerView.setHasFixedSize(true);
                                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(recyclerView.getContext());
                                recyclerView.setLayoutManager(mLayoutManager);

                                recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
                                recyclerView.setItemAnimator(new DefaultItemAnimator());
                                recyclerView.setAdapter(mAdapter);
                                recyclerView.addOnItemTouchListener(
                                        new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                                            @Override public void onItemClick(View view, int position) {
                                                // position comes from getChildAdapterPosition on the
                                                // tapped child, so it indexes the items list the
                                                // adapter was built from.
                                                LifeInsurance item = items.get(position);

                                                FragmentManager fm = getActivity().getSupportFragmentManager();
                                                final FragmentTransaction transaction = fm.beginTransaction();
                                                // Pops the current back-stack entry before adding a
                                                // new one, so moving between list and add screens
                                                // does not keep stacking entries.
                                                fm.popBackStack();
                                                Fragment fragment = new MyEpsf80cInsuranceAddFragment();

                                                // itdfCategory is added only for a non-null row; the
                                                // add screen always receives eightyCItem.
                                                if (item != null) {
                                                    bundle.putSerializable("eightyCItem",eightyCItem);
                                                    bundle.putString("itdfCategory", itdfGroupName);

                                                }
                                                fragment.setArguments(bundle);

                                                transaction.replace(R.id.container, fragment);
                                                transaction.addToBackStack(null);
                                                transaction.commit();
                                            }
                                        })
                                );
                            }
                            // Skipped when the status branch ran on a first reply, because no
                            // adapter exists yet.
                            if (mAdapter != null) {
                                mAdapter.notifyDataSetChanged();
                            }
                            // The main container is shown in both success branches, whether the
                            // list or an error screen was set up.
                            ltMain.setVisibility(View.VISIBLE);
                            break;
                        case "failed":
                        case "unauthorized":
                            GeneralFunctions.hideLoader(progressDialog);
                            GeneralFunctions.showException(v,"INVALID_USER" ,getActivity());
                            break;
                    }

                }catch (Exception e) {
                    GeneralFunctions.hideLoader(progressDialog);
                    Log.e("MyEpsf80CInsuranceList", "Reply could not be handled", e);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                try{

                    // The loader is hidden before any other step, so it closes even if parsing the
                    // error body throws.
                    GeneralFunctions.hideLoader(progressDialog);
                    NetworkResponse networkResponse = volleyError.networkResponse;
                    // No response or no body means the request never got an HTTP reply (for
                    // example a timeout), which is reported as NO_INTERNET.
                    if (networkResponse == null || networkResponse.data == null) {
                        GeneralFunctions.showException(v, "NO_INTERNET", getActivity());
                        return;
                    }
                    String responseBody = new String(networkResponse.data, "utf-8");
                    String isAuthenticated = GeneralFunctions.isAuthenticated(responseBody);

                    // The authentication check and the status check below run independently, so
                    // one error reply can trigger both messages.
                    if (isAuthenticated.equalsIgnoreCase("failed")){
                        GeneralFunctions.showException(v,"INVALID_USER" ,getActivity());
                    }

                    String strStatus = GeneralFunctions.getResponseStatus(responseBody);
                    if (Config.EXCEPTTIONS.contains(strStatus)){
                        GeneralFunctions.showException(v,strStatus.toUpperCase() ,getActivity());
                    }

                }catch (Exception e){
                    GeneralFunctions.hideLoader(progressDialog);
                    Log.e("MyEpsf80CInsuranceList", "Error reply could not be handled", e);
                }

            }
        }){
            //this is the part, that adds the parameters to the request
            @Override
            public Map<String, String> getParams() {
                // Volley calls this when encoding the POST body; the values are the finals
                // captured when the request was built.
                Map<String, String> params = new HashMap<String, String>();
                params.put("userid", unique_id);
                params.put("username", userName);
                params.put("passwd", password);
                params.put("param1", ip);
                params.put("param2", imei);
                params.put("param3", Config.MVERSION);
                params.put("paramN", sha);
                params.put("version", Config.MVERSION);
                return params;
            }
        };


        // 30000 ms timeout with zero retries, so the backoff multiplier never comes into play.
        int socketTimeout = 30000;//30 seconds, no retries
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);

        VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(stringRequest);

        // Shown after queueing; this is safe because Volley delivers both callbacks on the main
        // thread, which is still busy running this method.
        GeneralFunctions.showLoader(view, progressDialog, getActivity());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Activity activity;

        // Holds the context only when it is an Activity; the local is not kept after this method
        // returns.
        if (context instanceof Activity){
            activity=(Activity) context;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_myepsf_80c_insurance_list, container, false);
        //get the session information
        final MySession mySession = new MySession(getActivity().getApplicationContext());
        try{

            String loggedInUser  = GeneralFunctions.aes_decrypt(mySession.getLoggedInUser());
            TextView txtHeader = (TextView) rootView.findViewById(R.id.txtHeader);
            // The arguments must carry "eightyCItem"; if they don't, getTitle throws, the catch
            // below swallows it and no buttons are wired and no request is sent.
            eightyCItem = (EightyCItem) getArguments().getSerializable("eightyCItem");

            getActivity().setTitle(eightyCItem.getTitle());
            txtHeader.setText(eightyCItem.getTitle());
            itdfGroupName = (itdfType == null) ? "" : itdfType.getITDFGroup();

            Button btnRetry = (Button) rootView.findViewById(R.id.btnRetry);
            if (btnRetry != null) {
                btnRetry.setOnClickListener(this);
            }

            rootView.findViewById(R.id.btnFaq);

            Button btnHoliday = (Button) rootView.findViewById(R.id.btnAdd);
            // Opens an empty add screen carrying only eightyCItem, with the same pop-then-replace
            // back-stack handling as a row tap.
            btnHoliday.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Bundle bundle = new Bundle() ;
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    final FragmentTransaction transaction = fm.beginTransaction();
                    fm.popBackStack();
                    Fragment fragment = new MyEpsf80cInsuranceAddFragment();

                    bundle.putSerializable("eightyCItem",eightyCItem);
                    fragment.setArguments(bundle);

                    transaction.replace(R.id.container, fragment);
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            });

            // Checks connectivity before any request; with no network the error screen appears and
            // prepareChildrenList is never called.
            if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
                GeneralFunctions.showException(rootView, "NO_INTERNET" ,getActivity());
            }else{
                // No request is sent when the decrypted logged-in user is null.
                if (loggedInUser != null){
                    prepareChildrenList(rootView);
                }
            }
        }catch (Exception e ){
        }

        // Forces the root to fill its parent whatever the container's own layout params are.
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        return rootView;
    }

    /**
     * Detach and attach tear down and rebuild this fragment's view, so onCreateView runs again and
     * resends the list request.
     */
    public void onClick(View view) {
        if (view.getId() == R.id.btnRetry) {
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.detach(this).attach(this).commit();
        }
    }


    /**
     * Turns a single tap on a RecyclerView row into an onItemClick call carrying the tapped child
     * and its adapter position.
     */
    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
        private OnItemClickListener mListener;
        private GestureDetector gestureDetector;

        public interface OnItemClickListener {
            public void onItemClick(View view, int position);
        }

        public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
            mListener = listener;
            // The detector reports true only on onSingleTapUp, so drags, flings and long presses
            // never count as a click.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
            View childView = view.findChildViewUnder(e.getX(), e.getY());
            // A click fires only when the touch lands on a child, a listener is set and the
            // detector saw a completed single tap.
            if (childView != null && mListener != null && gestureDetector.onTouchEvent(e)) {
                mListener.onItemClick(childView, view.getChildAdapterPosition(childView));
            }
            // Always returns false so the RecyclerView keeps the touch stream for scrolling and
            // its children still get their events.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) { }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {}
    }


}
