/*
 * Shows a titleless dialog listing FAQ queries that it fetches from the server. onCreateView wires
 * the close button and starts prepareQueryList. That method posts the session credentials and
 * device details with Volley, shows a loader, and in the response callback either reports an
 * exception status or fills the RecyclerView from the JSON "result" array. Tapping a row opens
 * MyItdfFaqDetailsFragment with the tapped Query in its arguments. The queries field is shared
 * between the response callback, which replaces it, and the click handler, which reads it by
 * position. The nested RecyclerItemClickListener turns single taps on a RecyclerView child into
 * item-click callbacks.
 */
package com.ixrano.mStoHRM.fragments.itdf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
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
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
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

public class MyItdfFaqFragment extends DialogFragment {

    /**
     * Null until a successful response; it is looked up and configured inside the response
     * callback.
     */
    public RecyclerView recyclerView;
    public CustomItdfFaqListAdapter mAdapter;
    public CustomQueryGridViewAdapter gridviewAdapter;
    /**
     * Its name is shadowed by a local JSONArray in the response callback, so that callback never
     * writes this list.
     */
    public ArrayList<TaskGroup> taskGroups = new ArrayList<TaskGroup>();
    /**
     * Replaced by the parsed list on each successful response. Row clicks index into it, so it
     * must match the list the adapter shows.
     */
    public ArrayList<Query> queries = new ArrayList<Query>();
    /**
     * Created in prepareQueryList before the request is queued, and hidden by whichever callback
     * runs.
     */
    public ProgressDialog progressDialog = null;

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The no-title feature has to be requested before the dialog's content is set, which is
        // why it is done here, before the dialog is shown.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_myitdf_faq, container, false);
        View btn = view.findViewById(R.id.button_close);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Runs on every view creation, so each new view sends a new request.
        prepareQueryList(view);

        return view;
    }

    private void prepareQueryList(final View view) {

        try {

            // Declared final so the response callback can make these containers visible after the
            // request completes.
            final LinearLayout ltMainContainer = (LinearLayout) view.findViewById(R.id.ltMainContainer);
            final LinearLayout queryRecyclerView = (LinearLayout) view.findViewById(R.id.queryRecyclerView);

            // From Lollipop on, the loader uses the app's dialog theme; older versions use the
            // default style.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
            } else {
                progressDialog = new ProgressDialog(getActivity());
            }

            final Bundle data = new Bundle();
            String urlJsonObj = Config.BASE_URL + "queryApp/query_list";
            final MySession session = new MySession(getActivity().getApplicationContext());
            final String username = session.getUserName();
            final String userid = session.getUniqueId();
            final String passwd = session.getPassword();
            final String ipaddress = GeneralFunctions.getDeviceIpAddress(getActivity());
            final String deviceId = GeneralFunctions.getDeviceId(getActivity());
            // The session's unique id is AES-decrypted and then SHA-2 hashed. The result is sent
            // as the paramN field.
            final String thumbprint = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(session.getUniqueId()));

            StringRequest stringRequest = new StringRequest(Request.Method.POST, urlJsonObj, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    try {

                        // The auth status is compared in lower case, so "Success" and "SUCCESS"
                        // both reach the first case. Any other value matches no case, and nothing
                        // in the switch runs.
                        String authStatus = GeneralFunctions.isAuthenticated(response);
                        // One bundle is created per response and shared by every row click, so
                        // each click overwrites its "query" entry.
                        final Bundle bundle = new Bundle();

                        switch (authStatus.toLowerCase()) {
                            case "success":
                                GeneralFunctions.hideLoader(progressDialog);
                                String status = GeneralFunctions.getResponseStatus(response);

                                // A status found in Config.EXCEPTTIONS is shown as an exception
                                // message instead of a list. The main container is still made
                                // visible afterwards.
                                if (Config.EXCEPTTIONS.contains(status)) {
                                    GeneralFunctions.showException(view, status.toUpperCase(), getActivity());
                                } else {
                                    JSONObject taskResult = new JSONObject(response);
                                    // getJSONArray throws if the key is missing, so both
                                    // "category" and "result" must be present. Otherwise the catch
                                    // below skips the rest of this branch, and the main container
                                    // stays hidden.
                                    JSONArray taskCategory = taskResult.getJSONArray("category");
                                    JSONArray taskGroups = taskResult.getJSONArray("result");

                                    ArrayList<Query> queries = Query.fromJson(taskGroups);
                                    // The field is assigned before the adapter is built, so the
                                    // adapter and the click handler both refer to the same list.
                                    MyItdfFaqFragment.this.queries = queries;

                                    queryRecyclerView.setVisibility(View.VISIBLE);
                                    recyclerView = (RecyclerView) view.findViewById(R.id.query_recycler);
                                    mAdapter = new CustomItdfFaqListAdapter(MyItdfFaqFragment.this.queries);

                                    recyclerView.setHasFixedSize(true);
                                    RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
                                    recyclerView.setLayoutManager(mLayoutManager);
                                    // The divider and the touch listener are added once for each
                                    // successful response on this view.
                                    recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
                                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                                    recyclerView.setAdapter(mAdapter);

                                    // Uses the click listener from MyQueryDashboardFragment, which
                                    // reports the adapter position of the tapped child.
                                    recyclerView.addOnItemTouchListener(new MyQueryDashboardFragment.RecyclerItemClickListener(getActivity(), new MyQueryDashboardFragment.RecyclerItemClickListener.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(View view, int position) {
                                            Query query = MyItdfFaqFragment.this.queries.get(position);
                                            Fragment fragment = new MyItdfFaqDetailsFragment();
                                            if (query != null) {
                                                // If the item at that position is null, the bundle
                                                // keeps whatever "query" an earlier click stored in
                                                // it.
                                                bundle.putSerializable("query", query);
                                            }
                                            fragment.setArguments(bundle);

                                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                            FragmentTransaction transaction = fragmentManager.beginTransaction();
                                            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                                            // The details fragment is added over
                                            // android.R.id.content and pushed onto the back stack,
                                            // so Back removes it and returns to this list.
                                            transaction.add(android.R.id.content, fragment).addToBackStack(null).commit();

                                        }

                                    }));

                                    mAdapter.notifyDataSetChanged();

                                }
                                // Runs after both the exception branch and the list branch of the
                                // success case.
                                ltMainContainer.setVisibility(View.VISIBLE);
                                break;

                            // Both "failed" and "unauthorized" hide the loader and show the same
                            // INVALID_USER message.
                            case "failed":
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
                        // networkResponse is null when no HTTP reply arrived, such as on a timeout
                        // or no connection. The loader is then hidden and a message shown.
                        if (error.networkResponse == null) {
                            GeneralFunctions.hideLoader(progressDialog);
                            Toast.makeText(getActivity(), "Unable to reach the server. Please try again.", Toast.LENGTH_LONG).show();
                            return;
                        }
                        // The HTTP error body is decoded as UTF-8 and then checked the same way as
                        // a normal reply, first for auth and then for status.
                        String errorMsg = new String(error.networkResponse.data, "utf-8");
                        GeneralFunctions.hideLoader(progressDialog);
                        String authStatus = GeneralFunctions.isAuthenticated(errorMsg);
                        // If the auth status is "failed", the status check below still runs, so a
                        // single error can show two messages.
                        if (authStatus.equalsIgnoreCase("failed")) {
                            GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                        }

                        String status = GeneralFunctions.getResponseStatus(errorMsg);

                        if (Config.EXCEPTTIONS.contains(status)) {
                            GeneralFunctions.showException(view, status.toUpperCase(), getActivity());
                        }
                    } catch (Exception ex) {

                    }

                }
            }

            ) {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("userid", userid);
                    params.put("username", username);
                    params.put("passwd", passwd);
                    params.put("param1", ipaddress);
                    params.put("param2", deviceId);
                    params.put("param3", Config.MVERSION);
                    params.put("paramN", thumbprint);
                    params.put("version", Config.MVERSION);
                    params.put("category", "1");
                    params.put("limit", "10");
                    return params;
                }

            };

            // 30000 ms timeout with 0 retries, so each request is attempted only once.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(stringRequest);
            // The loader is shown after queueing. The callbacks run later on the main thread, so
            // hiding it there cannot happen before it is shown.
            GeneralFunctions.showLoader(view, progressDialog, getActivity());
        } catch (Exception ex) {

        }

    }

    /**
     * Reports single taps on RecyclerView children without consuming touches, so the list still
     * scrolls normally.
     */
    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

        public interface OnItemClickListener {
            public void onItemClick(View view, int position);
        }

        public MyQueryDashboardFragment.RecyclerItemClickListener.OnItemClickListener mListener;
        public GestureDetector gestureDetector;

        public RecyclerItemClickListener(Context context, MyQueryDashboardFragment.RecyclerItemClickListener.OnItemClickListener listener) {
            mListener = listener;
            // onSingleTapUp returns true, so gestureDetector.onTouchEvent is true only on the up
            // event of a single tap. Drags and flings produce no click.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
            View childView = view.findChildViewUnder(e.getX(), e.getY());
            // A click fires only when the touch lands on a child, a listener is set, and the
            // detector reports a single tap.
            if (childView != null && mListener != null && gestureDetector.onTouchEvent(e)) {
                mListener.onItemClick(childView, view.getChildAdapterPosition(childView));
            }
            // Returning false means the touch is never intercepted, so the children and scrolling
            // still receive every event.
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
