/*
 * Shows a title-less dialog listing FAQ entries and opens a details fragment when an entry is
 * tapped. onCreateView inflates the layout, wires the close button and calls prepareEpsfFaqList.
 * That method queues a POST of the session credentials and device details to the query list
 * endpoint, then shows a progress loader. A reply can authenticate as success with a status not in
 * Config.EXCEPTTIONS; the response listener then parses the JSON text embedded in it into Query
 * objects, binds them to the RecyclerView and reveals the containers. The adapter and the tap
 * handler both read the queries field, so a tapped position indexes the list being shown.
 */
package com.ixrano.mStoHRM.fragments.epsf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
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
import android.view.Window;
import android.widget.LinearLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ixrano.mStoHRM.R;
import com.ixrano.mStoHRM.activity.VolleySingleton;
import com.ixrano.mStoHRM.adapter.CustomItdfFaqListAdapter;
import com.ixrano.mStoHRM.adapter.CustomQueryGridViewAdapter;
import com.ixrano.mStoHRM.adapter.DividerItemDecoration;
import com.ixrano.mStoHRM.config.Config;
import com.ixrano.mStoHRM.fragments.general.MyQueryDashboardFragment;
import com.ixrano.mStoHRM.objects.MySession;
import com.ixrano.mStoHRM.objects.Query;
import com.ixrano.mStoHRM.objects.TaskGroup;
import com.ixrano.mStoHRM.utils.GeneralFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyEpsfFaqFragment extends DialogFragment
{
    public RecyclerView recyclerView;
    public CustomQueryGridViewAdapter gridviewAdapter;
    public ArrayList<TaskGroup> taskGroups = new ArrayList<>();
    /**
     * Replaced with the parsed rows on each successful reply; the tap handler reads it when the
     * tap happens rather than capturing a copy.
     */
    public ArrayList<Query> queries = new ArrayList<>();
    public CustomItdfFaqListAdapter mAdapter;
    /**
     * Created in prepareEpsfFaqList before the request is queued; the listeners hide it, except
     * when the authentication status matches none of the switch cases, which leaves it showing.
     */
    public ProgressDialog progressDialog = null;
    /**
     * The framework re-creates fragments through this public no-argument constructor, so state
     * must come from arguments, not constructor parameters.
     */
    public MyEpsfFaqFragment()
    {

    }
    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title feature must be requested before the dialog gets its content, which
        // DialogFragment sets only after onCreateDialog returns.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_myepsf_faq, container, false);

        rootView.findViewById(R.id.button_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Passes the inflated root because getView() stays null until onCreateView returns; the
        // list appears later, once the asynchronous reply arrives.
        prepareEpsfFaqList(rootView);
        return rootView;
    }
    /**
     * Builds the loader and the request, queues the request and shows the loader; all list work
     * happens in the callbacks, which reach the layout through the captured view. An exception
     * during setup is dropped, leaving the dialog empty with no loader.
     */
    private void prepareEpsfFaqList(final View view)
    {
        try {

            final LinearLayout mainContainer = (LinearLayout) view.findViewById(R.id.ltMainContainer);

            final LinearLayout recyclerContainer = (LinearLayout) view.findViewById(R.id.queryRecyclerView);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
            } else
                progressDialog = new ProgressDialog(getActivity());

            // A copy of the list bundle is handed to each details fragment opened from the list.
            // Each tap overwrites its "query" entry, and a null query leaves the previous entry in place.
            final Bundle bundle = new Bundle();

            final String URL = Config.BASE_URL + "queryApp/query_list";

            // The session values and device details are captured as finals because getParams reads
            // them only when Volley builds the request body.
            MySession mySession = new MySession(getActivity().getApplicationContext());
            final String userName = mySession.getUserName();
            final String uniqueId = mySession.getUniqueId();
            final String password = mySession.getPassword();
            final String param1 = GeneralFunctions.getDeviceIpAddress(getActivity());
            final String param2 = GeneralFunctions.getDeviceId(getActivity());
            // paramN is derived from the stored unique id by running it through aes_decrypt and
            // then getSha2Hash; param3 and version below carry the same Config.MVERSION value
            // under two keys.
            final String paramN = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(mySession.getUniqueId()));
            final String param3 = Config.MVERSION;
            final String version = Config.MVERSION;

            //Volley Post
            @SuppressWarnings({"unchecked", "rawtypes"})
            StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>()
            {
                @Override
                public void onResponse(String response)
                {
                    try {
                        // isAuthenticated yields a status word that is matched case-insensitively;
                        // a null result throws on toLowerCase and ends in the catch below, which
                        // hides the loader.
                        String authenticationStatus = GeneralFunctions.isAuthenticated(response);
                        // This bundle shadows the one made before the request, and it is the one
                        // the tap handler captures, so each reply starts a fresh bundle whose
                        // "query" entry every tap overwrites.
                        Bundle bundle = new Bundle();
                        switch (authenticationStatus.toLowerCase()) {
                            case "success":
                                GeneralFunctions.hideLoader(progressDialog);
                                String status = GeneralFunctions.getResponseStatus(response);
                                        // A status listed in Config.EXCEPTTIONS is shown,
                                        // upper-cased, as an exception screen instead of the list,
                                        // and the main container stays hidden.
                                        if (Config.EXCEPTTIONS.contains(status))
                                    GeneralFunctions.showException(view, status.toUpperCase(), getActivity());
                                else {
                                    {
                                        // The rows shown come from this embedded JSON text, not
                                        // from the response body; the reply only decides which
                                        // branch runs. getJSONArray throws if "category" or
                                        // "result" is missing, and that lands in the catch below.
                                        JSONObject jsonObject = new JSONObject("{\"message\":\"success\",\"category\":[{\"name\":\"Ask Payroll\",\"code\":\"PR\"},{\"name\":\"Ask HR\",\"code\":\"HR\"}],\"result\":[{\"query_id\":\"9\",\"query_code\":\"HR9\",\"subject\":\"Rent Paid Details\",\"message\":\"How to submit Rent paid details\",\"status_id\":\"1\",\"status\":\"Open\",\"query_date\":\"2018-07-17 11:44:13\",\"query_type\":\"Company Policy\",\"response_allowed\":\"0\"},{\"query_id\":\"9\",\"query_code\":\"HR9\",\"subject\":\"FAQ 2\",\"message\":\"FAQ Details 1\",\"status_id\":\"1\",\"status\":\"Open\",\"query_date\":\"2018-07-17 11:44:13\",\"query_type\":\"Company Policy\",\"response_allowed\":\"0\"},{\"query_id\":\"9\",\"query_code\":\"HR9\",\"subject\":\"FAQ 2\",\"message\":\"FAQ Details 1\",\"status_id\":\"1\",\"status\":\"Open\",\"query_date\":\"2018-07-17 11:44:13\",\"query_type\":\"Company Policy\",\"response_allowed\":\"0\"}]}");
                                        JSONArray categoryJsonArray = jsonObject.getJSONArray("category");
                                        JSONArray resultJsonArray = jsonObject.getJSONArray("result");

                                        queries = Query.fromJson(resultJsonArray);
                                        recyclerContainer.setVisibility(View.VISIBLE);
                                        recyclerView = (RecyclerView) view.findViewById(R.id.query_recycler);

                                        mAdapter = new CustomItdfFaqListAdapter(queries);

                                        recyclerView.setHasFixedSize(true);
                                        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
                                        recyclerView.setLayoutManager(mLayoutManager);
                                        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
                                        recyclerView.setItemAnimator(new DefaultItemAnimator());
                                        recyclerView.setAdapter(mAdapter);

                                        // The click listener class comes from
                                        // MyQueryDashboardFragment; the position it reports
                                        // indexes the queries field as it stands at tap time.
                                        recyclerView.addOnItemTouchListener(new MyQueryDashboardFragment.RecyclerItemClickListener(getActivity(), new MyQueryDashboardFragment.RecyclerItemClickListener.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(View view, int position) {
                                                Query query = queries.get(position);

                                                Fragment fragment = new MyEpsfFaqDetailsFragment();
                                                if (query != null) {
                                                    bundle.putSerializable("query", query);
                                                }

                                                // Each details fragment gets its own copy of the
                                                // bundle, so a later tap overwriting "query" does
                                                // not change arguments already handed out.
                                                fragment.setArguments(new Bundle(bundle));
                                                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                                                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                                                // The details fragment is added over the activity's
                                                // content view and put on the back stack, so back
                                                // removes it again.
                                                ft.add(android.R.id.content, fragment).addToBackStack(null).commit();
                                            }
                                        }));
                                        mAdapter.notifyDataSetChanged();
                                    }
                                    mainContainer.setVisibility(View.VISIBLE);
                                }
                                break;
                            // With no break, "failed" runs the "unauthorized" steps too: the
                            // loader is hidden and INVALID_USER is shown.
                            case "failed":
                                //Show Status Message
                            case "unauthorized":
                                GeneralFunctions.hideLoader(progressDialog);
                                GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                break;
                        }
                    } catch (Exception e) {
                        GeneralFunctions.hideLoader(progressDialog);
                    }
                }
            }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    try {
                        // Volley leaves networkResponse null when no HTTP response arrived, for
                        // example on a timeout. The loader is hidden first, then the resulting
                        // exception is caught below.
                        GeneralFunctions.hideLoader(progressDialog);
                        // The raw error body is decoded as UTF-8 and run through the same
                        // authentication and status checks as a normal reply.
                        String body = new String(error.networkResponse.data, "utf-8");
                        String authenticationStatus = GeneralFunctions.isAuthenticated(body);
                        // A "failed" status shows INVALID_USER but does not return, so a listed
                        // response status can then show a second exception screen.
                        if (authenticationStatus.equalsIgnoreCase("failed")) {
                            GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                        }
                        String status = GeneralFunctions.getResponseStatus(body);
                        if (Config.EXCEPTTIONS.contains(status)) {
                            GeneralFunctions.showException(view, status.toUpperCase(), getActivity());
                        }
                    } catch (Exception e) {
                    }
                }
            }) {
                // Volley calls this when it encodes the POST body, so the captured values are read
                // then; category and limit are fixed at "1" and "10".
                @Override
                public Map<String, String> getParams()
                {
                    Map<String, String> params = new HashMap<>();
                    params.put("userid", uniqueId);
                    params.put("username", userName);
                    params.put("passwd", password);
                    params.put("param1", param1);
                    params.put("param2", param2);
                    params.put("param3", param3);
                    params.put("paramN", paramN);
                    params.put("version", version);
                    params.put("category", "1");
                    params.put("limit", "10");
                    return params;

                }
            };
            // 30-second timeout with zero retries, so a slow POST is not sent again; the backoff
            // multiplier has no effect without retries.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(stringRequest);
            GeneralFunctions.showLoader(view, progressDialog, getActivity());
        }
        catch (Exception e)
        {
        }

    }

    // Reports a single tap on a list child as a click on that item
    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener
    {
        public MyQueryDashboardFragment.RecyclerItemClickListener.OnItemClickListener mListener;
        public GestureDetector gestureDetector;

        public RecyclerItemClickListener(Context context, MyQueryDashboardFragment.RecyclerItemClickListener.OnItemClickListener listener)
        {
            mListener = listener;
            // Returning true from onSingleTapUp makes gestureDetector.onTouchEvent report true
            // only on the up event that completes a single tap, so scrolls and long presses are
            // not reported as clicks.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e)
        {
            View childView = view.findChildViewUnder(e.getX(), e.getY());
            // A click is reported only when a child lies under the touch point, a listener is set
            // and the event completes a tap.
            if (childView != null && mListener != null && gestureDetector.onTouchEvent(e)) {
                // getChildAdapterPosition returns RecyclerView.NO_POSITION for a child no longer
                // bound to an adapter position, and that value is passed on unchanged.
                mListener.onItemClick(childView, view.getChildAdapterPosition(childView));
            }
            // Returning false leaves the touch to the RecyclerView and its children, so scrolling
            // keeps working and onTouchEvent below is not called for this listener.
            return false;
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }

        @Override
        public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {
        }

        public interface OnItemClickListener
        {
            void onItemClick(View view, int position);
        }
    }

}
