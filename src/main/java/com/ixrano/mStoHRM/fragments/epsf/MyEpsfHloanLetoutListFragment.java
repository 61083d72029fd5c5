/*
 * Shows a list of let-out house properties and lets the user open a detail screen for one entry or
 * add a new one. onCreateView inflates the layout and reads the "itdfType" and "itdfCategory"
 * arguments. If the network is up and a logged-in user decrypts to non-null, prepareHRAList posts
 * a Volley request carrying the session credentials and device values. Its success callback fills
 * housingItems, binds them to the RecyclerView and adds a tap listener that swaps in a fragment
 * chosen by the item's code. The Retry button detaches and reattaches the fragment so the whole
 * sequence runs again.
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

public class MyEpsfHloanLetoutListFragment extends Fragment implements View.OnClickListener{

    /**
     * Replaced as a whole on each successful response; the tap listener reads this field at click
     * time, so adapter positions index into the same list the adapter was built from.
     */
    public ArrayList<Housing> housingItems = new ArrayList<>();
    public RecyclerView recyclerView;
    public CustomItdfHloanListAdapter mAdapter;
    /**
     * Created anew on each prepareHRAList call and hidden in the success, failed/unauthorized,
     * exception and error paths of the callbacks.
     */
    public ProgressDialog progressDialog = null;
    public ITDFCategory itdfType = null;
    public String itdfTitle = null;

    private void prepareHRAList(final View view){

        // Shown only in the "success" branch of the response, after the list is bound or a known
        // exception status is displayed.
        final LinearLayout mainlayout = view.findViewById(R.id.ltMainContainer);

        // On Lollipop and later the dialog uses the app's dialog theme; older versions get the
        // default look.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        else {
            progressDialog = new ProgressDialog(getActivity());
        }

        final String URL = Config.BASE_URL + "smartApp/my_holidays";
        MySession session = new MySession(getActivity().getApplicationContext());
        final String username = session.getUserName();
        final String userid = session.getUniqueId();
        final String passwd = session.getPassword();

        final String param1 = GeneralFunctions.getDeviceIpAddress(getActivity());
        final String param2 = GeneralFunctions.getDeviceId(getActivity());
        final String param3 = Config.MVERSION;
        // Derived from the session's unique id through GeneralFunctions and sent as "paramN"
        // alongside the plain user id.
        final String paramn = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(session.getUniqueId()));
        final String version = Config.MVERSION;

        // A single Bundle is shared by every tap, so each click overwrites the "housingItem" key
        // and every opened fragment receives this same Bundle object as its arguments.
        final Bundle bundle = new Bundle();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The status is lower-cased before the switch, so "Success" and "SUCCESS" both
                    // take the success branch; a status matching none of the three cases takes no
                    // branch at all.
                    String status = GeneralFunctions.isAuthenticated(response);
                    switch (status.toLowerCase()) {
                        case "success":
                            GeneralFunctions.hideLoader(progressDialog);
                            String stat = GeneralFunctions.getResponseStatus(response);
                            // A status found in Config.EXCEPTTIONS is shown upper-cased instead of
                            // building the list, so mAdapter may still be null when the check
                            // after this block runs.
                            if (Config.EXCEPTTIONS.contains(stat)) {
                                GeneralFunctions.showException(view, stat.toUpperCase(), getActivity());
                            } else {
                                // The list is built from fixed sample data; the server response only supplies the status
                                JSONObject jsonObject11 = new JSONObject("{\"message\":\"success\",\"result\":[{\"title\":\"Let Out Property 1\",\"summary\":\"19000\",\"code\":\"LET_OUT\"},{\"title\":\"Let Out Property 2\",\"summary\":\"128000\",\"code\":\"SELF_OCCUPIED\"},{\"title\":\"Let Out Property 3\",\"summary\":\"12000\",\"code\":\"OTHER_INCOME\"}]}");
                                JSONArray results = jsonObject11.getJSONArray("result");
                                housingItems = Housing.fromJson(results);
                                recyclerView = view.findViewById(R.id.holiday_recycler);
                                mAdapter = new CustomItdfHloanListAdapter(housingItems);
                                // The fixed-size hint lets the RecyclerView skip re-measuring
                                // itself when the adapter's contents change.
                                recyclerView.setHasFixedSize(true);
                                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(recyclerView.getContext());
                                recyclerView.setLayoutManager(mLayoutManager);
                                recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
                                recyclerView.setItemAnimator(new DefaultItemAnimator());
                                recyclerView.setAdapter(mAdapter);
                                // A new touch listener is added on each successful response; taps
                                // are detected by RecyclerItemClickListener below and routed to
                                // onItemClick with the adapter position.
                                recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(View view, int position) {
                                        Housing hpropertyItem = housingItems.get(position);

                                        FragmentManager fm;
                                        FragmentTransaction ft;
                                        fm = getActivity().getSupportFragmentManager();
                                        ft = fm.beginTransaction();
                                        // Pops the current top back-stack entry before the
                                        // replacement transaction is committed.
                                        fm.popBackStack();

                                        Fragment fragment;

                                        // The item's code picks the target: "LET_OUT",
                                        // "SELF_OCCUPIED" and "OTHER_INCOME" all open
                                        // MyEpsfLetOutPropertyFragment, and any other code opens
                                        // Fragment404. For example, the second sample item with
                                        // code "SELF_OCCUPIED" opens the let-out property screen.
                                        switch(hpropertyItem.getCode()){
                                            case "LET_OUT":
                                                fragment = new MyEpsfLetOutPropertyFragment();
                                                break;
                                            case "SELF_OCCUPIED":
                                                fragment = new MyEpsfLetOutPropertyFragment();
                                                break;
                                            case "OTHER_INCOME":
                                                fragment = new MyEpsfLetOutPropertyFragment();
                                                break;
                                            default:
                                                fragment = new Fragment404();
                                                break;
                                        }

                                        if (hpropertyItem != null)
                                            bundle.putSerializable("housingItem", hpropertyItem);
                                        fragment.setArguments(bundle);
                                        ft.replace(R.id.container, fragment);
                                        // Named "hloanlist" so the back stack can return from the
                                        // detail screen to this list.
                                        ft.addToBackStack("hloanlist");
                                        ft.commit();
                                    }
                                }));
                            }

                            // Guarded because mAdapter stays null when the response carried a
                            // known exception status and this is the first load.
                            if (mAdapter != null) {
                                mAdapter.notifyDataSetChanged();
                            }
                            mainlayout.setVisibility(View.VISIBLE);

                            break;
                        case "failed":
                        case "unauthorized":
                            GeneralFunctions.hideLoader(progressDialog);
                            GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                            break;
                    }
                }catch(Exception e){
                    // Any parse or view error in the success path only hides the loader; nothing
                    // is shown to the user.
                    GeneralFunctions.hideLoader(progressDialog);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    GeneralFunctions.hideLoader(progressDialog);
                    // When no response arrived, such as on a timeout or no connection,
                    // networkResponse is null and the no-connection message is shown.
                    if (error.networkResponse == null) {
                        GeneralFunctions.showException(view, "NO_INTERNET", getActivity());
                        return;
                    }
                    // The error body is decoded as UTF-8 so it can be run through the same status
                    // checks as a normal response.
                    String responseBody = new String(error.networkResponse.data, "utf-8");
                    String status = GeneralFunctions.isAuthenticated(responseBody);
                    // Both checks run independently, so a "failed" body whose status is also in
                    // Config.EXCEPTTIONS shows two messages in turn.
                    if (status.equalsIgnoreCase("failed"))
                        GeneralFunctions.showException(view, "INVALID_USER", getActivity());

                    String stat = GeneralFunctions.getResponseStatus(responseBody);
                    if(Config.EXCEPTTIONS.contains(stat))
                        GeneralFunctions.showException(view, stat.toUpperCase(), getActivity());
                } catch (Exception e) {
                }
            }
        }) {

            @Override
            public Map<String, String> getParams() {
                // Sent as form fields of the POST body; the values were captured as final locals
                // when prepareHRAList ran.
                Map<String, String> params = new HashMap<>();
                params.put("userid", userid);
                params.put("username", username);
                params.put("passwd", passwd);

                params.put("param1", param1);
                params.put("param2", param2);
                params.put("param3", param3);
                params.put("paramN", paramn);
                params.put("version", version);
                return params;
            }
        };

        // A 30000 ms timeout with 0 retries means the request is sent once, and a timeout reaches
        // onErrorResponse with a null networkResponse.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Volley delivers both callbacks on the main thread, so they may touch views directly.
        VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(stringRequest);

        // The loader is shown after queueing; every callback path above hides it again.
        GeneralFunctions.showLoader(view, progressDialog, getActivity());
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Sets the activity title on each view creation, including after a Retry reattach.
        getActivity().setTitle("Let Out Property");

        View myFragmentView = inflater.inflate(R.layout.fragment_myitdf_letout_list, container, false);

        TextView hra_title = null;

        MySession mSession = new MySession(getActivity().getApplicationContext());

        try {
            // A null decrypted username skips the request, leaving the list empty and the main
            // container at its layout default.
            String rLoggedInUsername = GeneralFunctions.aes_decrypt(mSession.getLoggedInUser());

            Bundle args = getArguments();
            // If no arguments were supplied, args is null and the resulting exception is swallowed
            // by the catch below, so the view is returned without header text or button listeners.
            itdfType = (ITDFCategory) args.getSerializable("itdfType");

            if (itdfType != null){
                itdfType.getITDFGroup();
            }

            Button btnRetry = myFragmentView.findViewById(R.id.btnRetry);
            if (btnRetry != null) {
                btnRetry.setOnClickListener(this);
            }

            // Without a network the no-connection message is shown at once and no request is
            // queued.
            if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
                GeneralFunctions.showException(myFragmentView, "NO_INTERNET", getActivity());
            } else if (rLoggedInUsername != null) {
                prepareHRAList(myFragmentView);
            }

            hra_title = (TextView) myFragmentView.findViewById(R.id.txtHeader);

            // Stored as an empty string rather than null when the argument is absent.
            itdfTitle = args.getString("itdfCategory") == null ? "" : args.getString("itdfCategory");

            hra_title.setText("House Property Income/(Loss) - Let Out Property (Sec 24(b))");

            // The add button opens the property screen with an empty Bundle, so it starts without
            // a housing item, and adds an unnamed back-stack entry.
            myFragmentView.findViewById(R.id.btnAddProperty).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    Fragment fragment = new MyEpsfLetOutPropertyFragment();
                    fragment.setArguments(bundle);
                    FragmentManager fm = getFragmentManager();
                    FragmentTransaction transaction = fm.beginTransaction();
                    transaction.replace(R.id.container, fragment);
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            });
        } catch (Exception e) {
        }
        // Forces the root view to fill its parent whatever the inflated layout declared.
        myFragmentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        return myFragmentView;
    }

    @Override
    public void onClick(View view) {
        // Only the Retry button is routed here; other ids are ignored.
        switch(view.getId()){
            case R.id.btnRetry:
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // Detaching and reattaching destroys and recreates this fragment's view, so
                // onCreateView runs again and a fresh request is made.
                fragmentTransaction.detach(MyEpsfHloanLetoutListFragment.this).attach(MyEpsfHloanLetoutListFragment.this).commit();
                break;
        }
    }

    /**
     * Turns raw touches on the RecyclerView into item taps by pairing a GestureDetector with a
     * lookup of the child view under the touch point.
     */
    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

        public OnItemClickListener mListener;

        public interface OnItemClickListener {
            void onItemClick(View view, int position);
        }

        public GestureDetector gestureDetector;

        public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
            mListener = listener;
            // Returning true from onSingleTapUp makes gestureDetector.onTouchEvent report true
            // only on the up event of a single tap, so scrolls and long presses never count as
            // clicks.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
            // Null when the touch falls between or outside the item views, in which case no click
            // is reported.
            View childView = view.findChildViewUnder(e.getX(), e.getY());

            if (childView != null && mListener != null && gestureDetector.onTouchEvent(e)) {
                // The adapter position can be RecyclerView.NO_POSITION (-1) if the child is being
                // removed or laid out when the tap lands.
                mListener.onItemClick(childView, view.getChildAdapterPosition(childView));
            }

            // Always returns false so the RecyclerView keeps handling scrolling and never routes
            // the gesture to onTouchEvent.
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
