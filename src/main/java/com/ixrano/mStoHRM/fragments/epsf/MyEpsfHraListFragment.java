/*
 * Shows a House Rent Allowance list screen whose rows open an add or edit screen for the tapped
 * row. onCreateView reads the session and arguments, wires the retry button and, when a network is
 * available and a logged-in user decrypts, calls prepareHRAList. That method posts a Volley
 * request, shows a loader, and on a successful reply fills the RecyclerView from a JSON result
 * array through HRAItem.fromJson. The nested RecyclerItemClickListener turns single taps into row
 * positions, which the click callback uses to replace this fragment with MyEpsfHraAddFragment.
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

public class MyEpsfHraListFragment extends Fragment implements View.OnClickListener {
    /**
     * Rows backing the adapter; replaced by a new list on each successful reply and read again by
     * position when a row is tapped.
     */
    private ArrayList<HRAItem> hraItems = new ArrayList<HRAItem>();
    private RecyclerView recyclerView;
    private CustomItdfHraListAdapter mAdapter;
    private ProgressDialog progressDialog = null;
    /**
     * Category passed in under the "itdfType" argument; it only seeds itdfGroupName.
     */
    private ITDFCategory itdfType = null;
    private String itdfTitle = null;
    /**
     * Header text and the "itdfCategory" value handed to the add screen; starts as the category
     * group and is then set to the screen title in onCreateView.
     */
    private String itdfGroupName = null;

    public MyEpsfHraListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity){
            Activity activity = (Activity) context;

        }
    }


    @Override
    public void onClick(View v) {
        // Only the retry button is handled here; other views with this listener are ignored.
        switch (v.getId()) {
            case R.id.btnRetry:
                // Detaching and reattaching the fragment destroys and rebuilds its view, so
                // onCreateView runs again and repeats the network check and the request.
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                fragmentTransaction.detach(this).attach(this).commit();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        getActivity().setTitle("House Rent Allowance");
        // Inflated without attaching to the container, because the fragment manager adds the
        // returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_myepsf_hra_list, container, false);
        MySession session = new MySession((getActivity().getApplicationContext()));

        try {
            // The stored user is kept encrypted; if decrypting gives null, no request is sent and
            // the list stays empty.
            String loggedInUser = GeneralFunctions.aes_decrypt(session.getLoggedInUser());
            // If the arguments are missing, the exception jumps to the empty catch, skipping the
            // header and button setup, but the view is still returned.
            itdfType = (ITDFCategory)getArguments().getSerializable("itdfType");
            itdfGroupName =  itdfType == null ?  "" : itdfType.getITDFGroup();

            Button btnRetry = rootView.findViewById(R.id.btnRetry);
            if(btnRetry != null){
                btnRetry.setOnClickListener(this);
            }

            View btnFaqView = rootView.findViewById(R.id.btnFaq);
            btnFaqView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });


            // With no network, the shared error view is shown instead of starting a request.
            if (!GeneralFunctions.isNetworkAvailable(getActivity())){
                GeneralFunctions.showException(rootView, "NO_INTERNET", getActivity());
            }else{
                if(loggedInUser != null) {
                    prepareHRAList(rootView);
                }
            }

            TextView txtHeader = rootView.findViewById(R.id.txtHeader);
            itdfTitle  = "House Rent Allowance";
            // The title is a non-empty literal, so the header and the value passed to the add
            // screen become the title rather than the category group.
            if(itdfTitle != null && itdfTitle != ""){
                itdfGroupName = itdfTitle;
            }
            txtHeader.setText(itdfGroupName);

        }catch(Exception e){

        }

        // Fills the parent in both directions, replacing whatever layout params the inflater set.
        rootView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        return rootView;
    }


    /**
     * Builds and queues the list request; the view passed in is the fragment root, used to find
     * the container, the list and the error area once the reply arrives.
     */
    private void prepareHRAList(final View view) {

        // Made visible only after a successful reply has been handled, whether the list was built
        // or a status error was shown.
        final LinearLayout ltMainContainer = (LinearLayout) view.findViewById(R.id.ltMainContainer);

        // From Lollipop on, the dialog takes the app dialog theme; older versions use the default
        // style.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
            progressDialog =  new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        else
            progressDialog =  new ProgressDialog(getActivity());

        String uri = Config.BASE_URL + "smartApp/my_holidays";
        MySession session = new MySession((getActivity().getApplicationContext()));
        final String uname = session.getUserName();
        // Sent as the session returns it, while paramN below is a SHA-2 hash of the decrypted form
        // of the same id.
        final String uid = session.getUniqueId();
        final String passwd = session.getPassword();
        final String param1 = GeneralFunctions.getDeviceIpAddress(getActivity());
        final String param2 = GeneralFunctions.getDeviceId(getActivity());
        String uniqueId = GeneralFunctions.aes_decrypt(session.getUniqueId());
        final String paramN = GeneralFunctions.getSha2Hash(uniqueId);
        final String appVersion = Config.MVERSION;
        // One bundle per request, shared by every row tap, so later taps overwrite the keys set by
        // earlier ones.
        final Bundle bundle = new Bundle();

        StringRequest postRequest = new StringRequest(Request.Method.POST, uri, new Response.Listener<String>() {
            @Override
            public void onResponse(String response1) {
                try {



                                            // Authentication is checked before the status, so a
                                            // failed or unauthorized reply shows INVALID_USER and
                                            // never reaches the list code.
                                            String isAuthenticated = GeneralFunctions.isAuthenticated(response1);

                                            switch (isAuthenticated.toLowerCase()) {

                                                case "success":

                                                    // Hidden first so the loader goes away even if
                                                    // parsing below throws into the empty catch.
                                                    GeneralFunctions.hideLoader(progressDialog);
                                                    String status = GeneralFunctions.getResponseStatus(response1);
                                                    // A status listed in Config.EXCEPTTIONS is shown as
                                                    // an error in place of the list.
                                                    if (!Config.EXCEPTTIONS.contains(status)) {


                                                        // The rows are parsed from this JSON literal, not
                                                        // from response1; its "result" array holds objects
                                                        // with title, summary and submitted fields.
                                                        String response = "{\"message\":\"success\",\"result\":[{\"title\":\"Rent Paid: Apr 18\",\"summary\":\"20000\",\"submitted\":\"10000\"},{\"title\":\"Rent Paid: May 18\",\"summary\":\"20000\",\"submitted\":\"10000\"},{\"title\":\"Rent Paid: Jun 18\",\"summary\":\"20000\",\"submitted\":\"10000\"},{\"title\":\"Rent Paid: Jul 18\",\"summary\":\"20000\",\"submitted\":\"10000\"},{\"title\":\"Rent Paid: Aug 18\",\"summary\":\"20000\",\"submitted\":\"10000\"},{\"title\":\"Rent Paid: Sep 18\",\"summary\":\"22000\",\"submitted\":\"10000\"},{\"title\":\"Rent Paid: Oct 18\",\"summary\":\"22000\",\"submitted\":\"10000\"},{\"title\":\"Rent Paid: Nov 18\",\"summary\":\"22000\",\"submitted\":\"10000\"},{\"title\":\"Rent Paid: Dec 18\",\"summary\":\"22000\",\"submitted\":\"10000\"},{\"title\":\"Rent Paid: Jan 19\",\"summary\":\"22000\",\"submitted\":\"10000\"},{\"title\":\"Rent Paid: Feb 19\",\"summary\":\"22000\",\"submitted\":\"10000\"},{\"title\":\"Rent Paid: Mar 19\",\"summary\":\"22000\",\"submitted\":\"10000\"}]}";
                                                        JSONObject jsonObject = new JSONObject(response);
                                                        JSONArray objArray = jsonObject.getJSONArray("result");

                                                        // The list field is replaced, not appended to, so
                                                        // the click callback below reads from the same list
                                                        // the adapter was built with.
                                                        hraItems =  HRAItem.fromJson(objArray);
                                                        recyclerView = (RecyclerView) view.findViewById(R.id.holiday_recycler);
                                                        mAdapter = new CustomItdfHraListAdapter(hraItems);
                                                        recyclerView.setHasFixedSize(true);
                                                        // use a linear layout manager
                                                        LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext());
                                                        recyclerView.setLayoutManager(layoutManager);
                                                        // A divider is added on every successful reply; the
                                                        // list view is recreated only when the fragment view
                                                        // is rebuilt.
                                                        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
                                                        recyclerView.setItemAnimator(new DefaultItemAnimator());
                                                        recyclerView.setAdapter(mAdapter);


                                                        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                                                            @Override
                                                            public void onItemClick(View view, int position) {
                                                                // The adapter position from the touch listener
                                                                // indexes straight into hraItems, so both must
                                                                // describe the same order.
                                                                HRAItem hraItem = hraItems.get(position);
                                                                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                                                // The top back-stack entry is popped before the
                                                                // replace, so the new add screen takes that entry's
                                                                // place instead of stacking above it.
                                                                fragmentManager.popBackStack();
                                                                Fragment fragment = new MyEpsfHraAddFragment();
                                                                // With a null row the bundle still goes to the add
                                                                // screen, carrying whatever an earlier tap stored.
                                                                if (hraItem != null) {
                                                                    bundle.putSerializable("hraItem", hraItem);
                                                                    bundle.putString("itdfCategory", itdfGroupName);
                                                                }
                                                                fragment.setArguments(bundle);
                                                                fragmentTransaction.replace(R.id.container, fragment);
                                                                fragmentTransaction.addToBackStack(null);
                                                                fragmentTransaction.commit();
                                                            }
                                                        }));

                                                    } else {
                                                        GeneralFunctions.showException(view, status.toUpperCase(), getActivity());
                                                    }
                                                    // Null when the status matched an exception and no
                                                    // list was built on any earlier reply.
                                                    if (mAdapter != null) {
                                                        mAdapter.notifyDataSetChanged();
                                                    }
                                                    ltMainContainer.setVisibility(View.VISIBLE);
                                                    break;
                                                case "failed":
                                                case "unauthorized":

                                                    GeneralFunctions.hideLoader(progressDialog);
                                                    GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                                    break;

                                            }
                                        }catch (Exception ex){}

                                    }


        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // Hidden before reading the body, because a missing network response makes the
                    // next line throw into the empty catch.
                    GeneralFunctions.hideLoader(progressDialog);
                    String responseBody = new String(error.networkResponse.data, "utf-8");
                    String isAuthenticated = GeneralFunctions.isAuthenticated(responseBody);
                    // An authentication failure and an exception status can both be shown for the
                    // same error body, the status one last.
                    if (isAuthenticated.equalsIgnoreCase("failed")) {
                        GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                    }
                    String status = GeneralFunctions.getResponseStatus(responseBody);
                    if (Config.EXCEPTTIONS.contains(status)) {
                        GeneralFunctions.showException(view, status.toUpperCase(), getActivity());
                    }

                } catch (Exception e) {
                }


            }
        }) {
            @Override
            public Map<String, String> getParams() {

                final Map<String, String> apiParams = new HashMap<String, String>();
                // Both userid and paramN come from the session unique id, in stored and
                // hashed-decrypted form respectively.
                apiParams.put("userid", uid);
                apiParams.put("username", uname);
                apiParams.put("passwd", passwd);
                apiParams.put("param1", param1);
                apiParams.put("param2", param2);
                // The app version is sent twice, as param3 and as version.
                apiParams.put("param3", appVersion);
                apiParams.put("paramN", paramN);
                apiParams.put("version", appVersion);


                return apiParams;
            }
        };
        // Thirty-second timeout with zero retries, so a slow or failed call reaches the error
        // listener after one attempt.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Queued before the loader is shown; Volley delivers replies on the main thread, so the
        // loader is up before either listener can hide it.
        VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(postRequest);
        GeneralFunctions.showLoader(view, progressDialog, getActivity());

    }

    /**
     * Turns single taps on RecyclerView children into item clicks while leaving scrolling and
     * other gestures to the RecyclerView.
     */
    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener{

        public interface OnItemClickListener{
            public void onItemClick(View view, int position);
        }
        private OnItemClickListener mListener;

        public RecyclerItemClickListener(Context context, OnItemClickListener listener){

            mListener = listener;

            // The detector reports true only when a single tap finishes, so downs, moves and
            // flings never trigger a click.
            gestureDetector = new GestureDetector(context,
                    new GestureDetector.SimpleOnGestureListener(){
                        @Override public boolean onSingleTapUp(MotionEvent e){
                            return true;
                        }
                    });
        }
        private GestureDetector gestureDetector;

        @Override
        public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
            // Finds the row under the touch point; touches on empty space give null and are
            // ignored.
            View childView = view.findChildViewUnder(e.getX(), e.getY());

            if(childView != null && mListener != null && gestureDetector.onTouchEvent(e)){
                // The position comes from the adapter, so it matches the data index even when
                // views are recycled.
                mListener.onItemClick(childView, view.getChildAdapterPosition(childView));
            }
            // Returning false never claims the gesture, so the RecyclerView keeps scrolling and
            // the tapped row still gets its own touch events.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView view, MotionEvent e) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean b) {

        }
    }

}
