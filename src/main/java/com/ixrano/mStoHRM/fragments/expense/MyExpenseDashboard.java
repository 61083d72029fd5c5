/*
 * Shows the signed-in employee's expense dashboard, which has two parts: a one-row grid of expense
 * types with their balances, and a list of past expense groups. Each part is filled by its own
 * POST request to the server. onCreateView checks connectivity and the decrypted logged-in user,
 * then starts both requests. They run independently, and each response callback builds its adapter
 * from the parsed "result" array and wires it into the view it was given. The expenseTypes and
 * expenseHistories lists are replaced on each successful response, and the click handlers index
 * them by position to open a detail fragment for the tapped item.
 */
package com.ixrano.mStoHRM.fragments.expense;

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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ixrano.mStoHRM.R;
import com.ixrano.mStoHRM.activity.VolleySingleton;
import com.ixrano.mStoHRM.adapter.CustomExpenseGridViewAdapter;
import com.ixrano.mStoHRM.adapter.CustomExpenseGroupListAdapter;
import com.ixrano.mStoHRM.adapter.DividerItemDecoration;
import com.ixrano.mStoHRM.config.Config;
import com.ixrano.mStoHRM.fragments.leave.MyLeaveDashboard;
import com.ixrano.mStoHRM.objects.ExpenseHistory;
import com.ixrano.mStoHRM.objects.ExpenseTypeBalance;
import com.ixrano.mStoHRM.objects.MySession;
import com.ixrano.mStoHRM.utils.GeneralFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own listener for two things: onItemClick serves the balance grid and onClick serves
 * the retry button.
 */
public class MyExpenseDashboard extends Fragment implements AdapterView.OnItemClickListener,View.OnClickListener {

    /**
     * Replaced, not appended to, by each successful balance response. onItemClick reads it by grid
     * position, so it must be the same list the grid adapter was built from.
     */
    public ArrayList<ExpenseTypeBalance> expenseTypes = new ArrayList<>();
    /**
     * Replaced by each successful history response. It is the list the RecyclerView adapter is
     * built from, so tap positions index straight into it.
     */
    public ArrayList<ExpenseHistory> expenseHistories = new ArrayList<>();
    public CustomExpenseGridViewAdapter gridviewAdapter;
    /**
     * progressDialogDash belongs to the balance request and progressDialog to the history request,
     * so each callback hides only its own loader.
     */
    public ProgressDialog progressDialog = null,progressDialogDash = null;
    public GridView gridView;
    public RecyclerView recyclerView;
    public CustomExpenseGroupListAdapter mAdapter;
    public MyExpenseDashboard() {
        // Required empty public constructor
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getActivity().setTitle("My Expense");
        View view = inflater.inflate(R.layout.fragment_my_expense, container, false);
        // The stored user is AES-encrypted. If decrypting gives null, no request is started and
        // the inflated layout is returned unfilled.
        String loggedInusername = GeneralFunctions.aes_decrypt(new MySession(getActivity().getApplicationContext()).getLoggedInUser());
        Button retryButton = (Button) view.findViewById(R.id.btnRetry);
        if (retryButton != null) {
            retryButton.setOnClickListener(this);
        }
        // When offline, the no-internet message is shown and neither request is queued. The retry
        // button is the way to try again.
        if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
            GeneralFunctions.showException(view, "NO_INTERNET",getActivity());
        } else {
            if (loggedInusername != null) {
                prepareExpenseBalanceGrid(view);
                prepareExpenseList(view);
            }
        }
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    private void prepareExpenseBalanceGrid(final View view) {
        // From Lollipop on, the dialog uses the app's dialog theme; older versions get the default
        // style.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressDialogDash = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        } else {
            progressDialogDash = new ProgressDialog(getActivity());
        }
        try {
            String URLPath = Config.BASE_URL + "BusinessExpenseApp/expense_type_list_with_emloyee_balance";
            // Session values are read once here and captured as finals, so getParams sends what
            // the session held when the request was built, not when it is sent.
            final MySession session = new MySession(getActivity().getApplicationContext());
            final String username = session.getUserName();
            final String userid = session.getUniqueId();
            // paramN is the SHA-2 hash of the decrypted unique id, while userid is sent exactly as
            // stored in the session.
            final String paramN = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(session.getUniqueId()));
            final String passwd = session.getPassword();
            final String expirydate = GeneralFunctions.aes_decrypt(session.getPasswordExpiryDate());
            final String ip = GeneralFunctions.getDeviceIpAddress(getActivity());
            final String deviceid = GeneralFunctions.getDeviceId(getActivity());
            gridView = (GridView) view.findViewById(R.id.gridExpenseDashboard);
            // Grid taps go to onItemClick, which relies on expenseTypes being the list this grid's
            // adapter shows.
            gridView.setOnItemClickListener(this);
            StringRequest postReq = new StringRequest(Request.Method.POST, URLPath, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // Status is lower-cased so the switch matches the server's value in any
                        // case. On "failed", only the loader is hidden.
                        String status = GeneralFunctions.isAuthenticated(response).toLowerCase();
                        switch (status) {
                            case "success":
                                GeneralFunctions.hideLoader(progressDialogDash);
                                // A success authentication status can still carry a response
                                // status listed in Config.EXCEPTTIONS. In that case the grid is
                                // not filled and CONFIG_MISSING is shown instead.
                                String vehStatus = GeneralFunctions.getResponseStatus(response);
                                if (Config.EXCEPTTIONS.contains(vehStatus)) {
                                    GeneralFunctions.showException(view, "CONFIG_MISSING", getActivity());
                                } else {
                                    // Only the "result" array is read. ExpenseTypeBalance.fromJson
                                    // builds the new list that replaces expenseTypes.
                                    JSONObject jObject = new JSONObject(response);
                                    JSONArray jArray = jObject.getJSONArray("result");
                                    expenseTypes = ExpenseTypeBalance.fromJson(jArray);
                                    gridviewAdapter = new CustomExpenseGridViewAdapter(getActivity(), R.layout.fragment_expense_grid_row, expenseTypes);
                                    // One column per type puts every balance on a single row; for
                                    // example, 4 types give 4 columns. setDynamicWidth then widens
                                    // the grid to fit that row.
                                    gridView.setNumColumns(expenseTypes.size());
                                    gridView.setAdapter(gridviewAdapter);
                                    setDynamicWidth(gridView);
                                }
                                // In the exception branch this only does something if the field
                                // still holds an adapter from an earlier response.
                                if (gridviewAdapter != null) {
                                    gridviewAdapter.notifyDataSetChanged();
                                }
                                break;
                            case "failed":
                                GeneralFunctions.hideLoader(progressDialogDash);
                                break;
                            case "unauthorized":
                                GeneralFunctions.hideLoader(progressDialogDash);
                                GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                break;


                        }
                    } catch (Exception e) {

                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    String body;
                    try {
                        // Errors without a networkResponse, as on a timeout, show the
                        // no-internet message.
                        GeneralFunctions.hideLoader(progressDialogDash);
                        if (error.networkResponse == null) {
                            GeneralFunctions.showException(view, "NO_INTERNET", getActivity());
                            return;
                        }
                        // The error body is decoded as UTF-8 and checked like a normal response. A
                        // failed auth status shows INVALID_USER, and a listed response status is
                        // shown under its upper-cased key, so both messages can appear for one
                        // error.
                        body = new String(error.networkResponse.data,"utf-8");
                        String status = GeneralFunctions.isAuthenticated(body);
                        if(status.equalsIgnoreCase("failed")){
                            GeneralFunctions.showException(view,"INVALID_USER",getActivity());
                        }
                        String vehStatus = GeneralFunctions.getResponseStatus(body);
                        if (Config.EXCEPTTIONS.contains(vehStatus)) {
                            GeneralFunctions.showException(view,vehStatus.toUpperCase(),getActivity());
                        }
                    } catch (Exception ex) {
                    }
                }
            }) {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("userid", userid);
                    params.put("username", username);
                    params.put("passwd", passwd);
                    params.put("expirydate", expirydate);
                    params.put("param1", ip);
                    params.put("param2", deviceid);
                    params.put("param3", Config.MVERSION);
                    params.put("paramN", paramN);
                    params.put("version", Config.MVERSION);
                    return params;
                }

            };
            // A 30 second timeout with zero retries, so a slow server leads to onErrorResponse
            // after a single attempt instead of the POST being sent again.
            postReq.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // The queue comes from the app-wide VolleySingleton. Volley delivers the callbacks
            // later on the main thread, after this method has returned.
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(postReq);
            // The loader is shown after the request is queued. The success, failed, unauthorized
            // and error paths hide it.
            GeneralFunctions.showLoader(view, progressDialogDash, getActivity());
        } catch (Exception ex1) {
        }
    }

    /**
     * Sizes the grid to its content by measuring only the first cell with unspecified constraints
     * (measure(0, 0)) and multiplying by the item count. This assumes every cell is as wide as the
     * first; for example, a 120 px cell and 4 items give 480 px.
     */
    private void setDynamicWidth(GridView gridView) {
        ListAdapter gridViewAdapter = gridView.getAdapter();
        // Called right after setAdapter, so an adapter is normally present; without one the layout
        // is left untouched.
        if (gridViewAdapter == null) {
            return;
        }
        int totalWidth = 0;

        int items = gridViewAdapter.getCount();

        View listItem = gridViewAdapter.getView(0, null, gridView);
        listItem.measure(0, 0);
        totalWidth = listItem.getMeasuredWidth();

        totalWidth=totalWidth*items;

        // The grid's current layout params are changed in place and set again, so that the new
        // width triggers a relayout.
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.width = totalWidth;
        gridView.setLayoutParams(params);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Launch detailed page
        Bundle args = new Bundle();
        try {
            // position comes from the grid, which displays expenseTypes, so it indexes that same
            // list.
            ExpenseTypeBalance expenseTypeBalance = expenseTypes.get(position);
            Fragment nextFrag  = new MyExpenseTypeDetailsFragment();
            // Only a non-null item is stored; otherwise the detail fragment receives an empty
            // Bundle.
            if(expenseTypeBalance != null) {
                args.putSerializable("expenseType", expenseTypeBalance);
            }
            nextFrag.setArguments(args);
            FragmentTransaction transaction = this.getFragmentManager().beginTransaction();
            // Replacing the shared container and adding to the back stack lets Back return to this
            // dashboard, which rebuilds its view and sends both requests again.
            transaction.replace(R.id.container, nextFrag);
            transaction.addToBackStack(null);
            transaction.commit();
        } catch (ClassCastException e) {
        }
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
        switch (view.getId()) {
            // Detaching destroys the current view, and attaching runs onCreateView again, so the
            // network check and both requests are repeated.
            case R.id.btnRetry:
                // Reload this fragment by detaching and re-attaching it
                getFragmentManager().beginTransaction().detach(this).attach(this).commit();
                break;
        }
    }

    /**
     * Fetches the expense history and, on success, builds a vertical list inside dispLayout and
     * makes that layout visible. Unlike the balance grid, a listed response status on success gets
     * a snackbar here rather than an exception screen.
     */
    private void prepareExpenseList(final View view) {
        try {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
            } else {
                progressDialog = new ProgressDialog(getActivity());
            }
            // Made visible after any success response, whether or not records came back.
            final LinearLayout dispLayout = (LinearLayout) view.findViewById(R.id.expenseDashboardView);
            String URLPath = Config.BASE_URL + "BusinessExpenseApp/employee_expense_history";
            final MySession session = new MySession(getActivity().getApplicationContext());
            final String username = session.getUserName();
            final String userid = session.getUniqueId();
            final String expirydate = GeneralFunctions.aes_decrypt(session.getPasswordExpiryDate());
            final String paramN = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(session.getUniqueId()));
            final String passwd = session.getPassword();
            final String ip = GeneralFunctions.getDeviceIpAddress(getActivity());
            final String deviceId = GeneralFunctions.getDeviceId(getActivity());
            StringRequest postReq = new StringRequest(Request.Method.POST, URLPath, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        String status = GeneralFunctions.isAuthenticated(response);
                        // One Bundle is created per response and shared by every later tap on the
                        // list. Each tap overwrites its expenseHistory entry before the Bundle is
                        // handed to the new fragment.
                        final Bundle args = new Bundle();
                        switch (status.toLowerCase()) {
                            case "success":
                                GeneralFunctions.hideLoader(progressDialog);
                                String vehStatus = GeneralFunctions.getResponseStatus(response);
                                if (Config.EXCEPTTIONS.contains(vehStatus)) {
                                    // A listed response status here is reported as no records, so
                                    // a snackbar appears and the list is not built.
                                    GeneralFunctions.showSnackbar("No records found!", getView());
                                } else {
                                    GeneralFunctions.hideLoader(progressDialog);
                                    JSONObject jObject = new JSONObject(response);
                                    JSONArray jArray = jObject.getJSONArray("result");
                                    expenseHistories = ExpenseHistory.fromJson(jArray);
                                    recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
                                    mAdapter = new CustomExpenseGroupListAdapter(expenseHistories);
                                    // setHasFixedSize tells the RecyclerView that adapter changes
                                    // do not alter its own size, which lets it skip a relayout.
                                    recyclerView.setHasFixedSize(true);
                                    LinearLayoutManager gridLayoutManager = new LinearLayoutManager(recyclerView.getContext());
                                    recyclerView.setLayoutManager(gridLayoutManager);
                                    recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
                                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                                    recyclerView.setAdapter(mAdapter);
                                    // The click helper comes from MyLeaveDashboard. The positions
                                    // it reports index expenseHistories, the list this adapter
                                    // holds.
                                    recyclerView.addOnItemTouchListener(new MyLeaveDashboard.RecyclerItemClickListener(getActivity(), new MyLeaveDashboard.RecyclerItemClickListener.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(View view, int position) {
                                            ExpenseHistory expenseHistory = expenseHistories.get(position);
                                            Fragment nextFrag  = new MyExpenseDashboardGroupDetailsFragment();
                                            if(expenseHistory != null) {
                                                args.putSerializable("expenseHistory", expenseHistory);
                                            }
                                            nextFrag.setArguments(args);
                                            FragmentTransaction transaction = getFragmentManager().beginTransaction();
                                            transaction.replace(R.id.container, nextFrag);
                                            transaction.addToBackStack(null);
                                            transaction.commit();
                                        }
                                    }));
                                }
                                dispLayout.setVisibility(View.VISIBLE);
                                break;
                            // A failed status leaves dispLayout hidden and shows no message.
                            case "failed":
                                break;
                            case "unauthorized":
                                GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                break;


                        }
                    } catch (Exception e) {

                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    String body;
                    try {
                        body = new String(error.networkResponse.data,"utf-8");
                        String status = GeneralFunctions.isAuthenticated(body);
                        if(status.equalsIgnoreCase("failed")){
                            GeneralFunctions.showException(view,"INVALID_USER",getActivity());
                        }
                        // Mirrors the grid's error path: a failed auth shows INVALID_USER, and a
                        // listed response status shows its upper-cased key.
                        String vehStatus = GeneralFunctions.getResponseStatus(body);
                        if (Config.EXCEPTTIONS.contains(vehStatus)) {
                            GeneralFunctions.showException(view,vehStatus.toUpperCase(),getActivity());
                        }
                    } catch (Exception ex) {
                    }
                }
            }) {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("userid", userid);
                    params.put("username", username);
                    params.put("passwd", passwd);
                    params.put("expirydate", expirydate);
                    // filter is always sent as the fixed value AA; the balance request sends no
                    // filter parameter.
                    params.put("filter", "AA");
                    params.put("param1", ip);
                    params.put("param2", deviceId);
                    params.put("param3", Config.MVERSION);
                    params.put("paramN", paramN);
                    params.put("version", Config.MVERSION);
                    return params;
                }

            };
            // Same single-attempt, 30 second policy as the balance request.
            postReq.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(postReq);
        } catch (Exception ex1) {
        }
    }

    /**
     * Turns single taps on RecyclerView rows into item clicks carrying the tapped row's adapter
     * position. It never consumes the touch, so scrolling and the row views still receive every
     * event.
     */
    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
        public OnItemClickListener mListener;
        public GestureDetector gestureDetector;

        public interface OnItemClickListener {
            public void onItemClick(View view, int position);
        }

        public RecyclerItemClickListener(Context context, final OnItemClickListener listener) {
            mListener = listener;
            // Because onSingleTapUp returns true, gestureDetector.onTouchEvent reports true on the
            // up event of a plain tap, and not during scrolls or flings.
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
            // Runs for every event the RecyclerView passes in. The listener fires only when a row
            // lies under the touch point and the detector has just seen a tap complete.
            if (childView != null && mListener != null && gestureDetector.onTouchEvent(e)) {
                mListener.onItemClick(childView, view.getChildAdapterPosition(childView));
            }
            // Returning false means the gesture is never taken over, so onTouchEvent below is not
            // called for it and the list keeps its normal scrolling.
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
