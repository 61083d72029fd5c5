/*
 * Builds the "My Task" screen, which sends two POST requests with Volley when the view is created.
 * One request fetches task groups for a single-row grid, and the other fetches pending leave
 * approvals for a vertical list. Both read the same session values and device details and make one
 * attempt with a 30 second timeout. On reply they check authentication, then a status against
 * Config.EXCEPTTIONS, before parsing the "result" array. Tapping a grid cell opens a screen chosen
 * by the group's task code, tapping a list row opens MyLeaveApprovalFragment with that task, and
 * the retry button rebuilds the fragment so the whole sequence runs again.
 */
package com.ixrano.mStoHRM.fragments.leave;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixrano.mStoHRM.R;
import com.ixrano.mStoHRM.activity.VolleySingleton;
import com.ixrano.mStoHRM.adapter.CustomLeaveApprovalAdapter;
import com.ixrano.mStoHRM.adapter.CustomTaskGridViewAdapter;
import com.ixrano.mStoHRM.adapter.DividerItemDecoration;
import com.ixrano.mStoHRM.config.Config;
import com.ixrano.mStoHRM.objects.LeaveTask;
import com.ixrano.mStoHRM.objects.MySession;
import com.ixrano.mStoHRM.objects.TaskGroup;
import com.ixrano.mStoHRM.utils.GeneralFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as both the grid's item listener and the retry button's click listener, so both callbacks
 * arrive in this instance and read its fields.
 */
public class MyTaskFragment extends Fragment implements AdapterView.OnItemClickListener,View.OnClickListener {

    /**
     * Set when the pending-approval response arrives; the list is bound inside that callback, not
     * in onCreateView.
     */
    public RecyclerView recyclerView;
    public CustomLeaveApprovalAdapter mAdapter;
    /**
     * Filled from the pending-approval response; a row tap uses its reported adapter position to
     * index this list.
     */
    public ArrayList<LeaveTask> tasks;
    /**
     * Starts empty and is replaced by the task group response, so a grid tap's position indexes
     * the same list the adapter was built from.
     */
    public ArrayList<TaskGroup> taskGroups = new ArrayList<>();
    public CustomTaskGridViewAdapter gridviewAdapter;
    public GridView gridView;
    /**
     * Loader for the pending-leave request; progressDialogDash below is the one the task group
     * callbacks hide.
     */
    public ProgressDialog progressDialog = null;
    public ProgressDialog progressDialogDash = null;


    public MyTaskFragment() {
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        this.getActivity().setTitle("My Task");

        View dashBoardView=null;

        dashBoardView = inflater.inflate(R.layout.fragment_mytask, container, false);

        MySession session = new MySession(getActivity().getApplicationContext());

        // The user name stored in the session is encrypted. A null after decrypting means no one
        // is logged in, and then neither request is sent and the view stays as inflated.
        String loggedInUser = GeneralFunctions.aes_decrypt(session.getLoggedInUser());

        Button btnRetry = (Button) dashBoardView.findViewById(R.id.btnRetry);

        // The retry button may be absent from the inflated layout, hence the null check.
        if (btnRetry != null) {
            btnRetry.setOnClickListener(this);
        }

        if (!GeneralFunctions.isNetworkAvailable(getActivity())) {

            // With no network only the exception screen is shown and no request is queued.
            GeneralFunctions.showException(dashBoardView,"NO_INTERNET",getActivity());

        }else if(loggedInUser!=null){
            //Get both parts on creation
            prepareTaskGroup(dashBoardView);
            // The two requests are independent, each with its own dialog and callbacks, so they
            // may finish in either order.
            preparePendingLeaveList(dashBoardView);
        }

        // Makes the returned view fill its container in both directions.
        dashBoardView.setLayoutParams(new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        return dashBoardView;

    }


    //User element click handling from pending approval list
    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener{

        public interface OnItemClickListener  {
            public void onItemClick(View view, int position);
        }
        public OnItemClickListener mListener;
        public GestureDetector gestureDetector;

        /**
         * The detector's listener returns true only from onSingleTapUp, so
         * gestureDetector.onTouchEvent reports true for the up event of a tap and not for a
         * scroll.
         */
        public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
            mListener = listener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }

            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {

                View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
                // A click is reported only when a child lies under the touch point, a listener is
                // set and the detector sees a single tap up.
                if (childView != null && mListener != null && gestureDetector.onTouchEvent(e)) {
                    // getChildAdapterPosition returns RecyclerView.NO_POSITION (-1) for a child
                    // that no longer has an adapter position.
                    mListener.onItemClick(childView, recyclerView.getChildAdapterPosition(childView));
                }
            // Returning false never takes the gesture from the RecyclerView, so scrolling still
            // works while taps are observed.
            return false;
        }

        @Override public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {}
        @Override public void onRequestDisallowInterceptTouchEvent(boolean c) {}

    }

        //Event handling on offline
        @Override
        public void onClick(View view) {
            // Retry button code
            switch (view.getId()) {
                case R.id.btnRetry:
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    // Detaching and reattaching the same fragment destroys and recreates its view,
                    // so onCreateView runs again: the network check first, then both requests.
                    ft.detach(MyTaskFragment.this).attach(MyTaskFragment.this).commit();
                    break;

            }

        }

        //Navigation to the screen of the selected task group
        @Override
        public void onItemClick(final AdapterView<?> adapterView, View view, int pos, long l) {
            try {

                // pos indexes taskGroups, which matches the grid because the adapter was built
                // from this same list.
                TaskGroup taskSelected = taskGroups.get(pos);

                if (taskSelected != null) {
                    // The task code from the server picks the screen; a code not listed here does
                    // nothing.
                    switch (taskSelected.getTaskCode()){

                        case "LEAVE_APPR":
                        // Each branch replaces the container's content and adds the move to the
                        // back stack with no name, so Back returns to this screen.
                        Fragment leaveRequestFragment = new com.ixrano.mStoHRM.fragments.leave.MyLeaveTaskFragment();
                        FragmentManager fm = getFragmentManager();
                        FragmentTransaction fragmentTransaction = fm.beginTransaction();
                        fragmentTransaction.replace(R.id.container, leaveRequestFragment);
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();

                        break;

                        case "ATT_ACKNOWLEDGE":

                        PendingAttendanceAcknowledgementListFragment processClaimTaskFragment = new PendingAttendanceAcknowledgementListFragment();
                        FragmentManager pcfm = getFragmentManager();
                        FragmentTransaction pcfragmentTransaction = pcfm.beginTransaction();
                        pcfragmentTransaction.replace(R.id.container, processClaimTaskFragment);
                        pcfragmentTransaction.addToBackStack(null);
                        pcfragmentTransaction.commit();
                        break;

                        case "TIME_SHEET_APPR":

                            TimeSheetEmployeeListFragment timesheetTaskFragment = new TimeSheetEmployeeListFragment();

                            FragmentManager fragmentManager = getFragmentManager();
                            FragmentTransaction fragTransaction = fragmentManager.beginTransaction();
                            fragTransaction.replace(R.id.container, timesheetTaskFragment);
                            fragTransaction.addToBackStack(null);
                            fragTransaction.commit();

                            break;

                        case "REGULAR":
                            AttendanceRegularizationList regularizeTaskFragment = new AttendanceRegularizationList();

                            FragmentManager regularizeManager = getFragmentManager();
                            FragmentTransaction regularizeTransaction = regularizeManager.beginTransaction();
                            regularizeTransaction.replace(R.id.container, regularizeTaskFragment);
                            regularizeTransaction.addToBackStack(null);
                            regularizeTransaction.commit();

                            break;

                        case "ON_DUTY_APR":

                            MyOndutyApprovalList ondutyAproval = new MyOndutyApprovalList();

                            FragmentManager ondutyManager = getFragmentManager();
                            FragmentTransaction ft = ondutyManager.beginTransaction();
                            ft.replace(R.id.container, ondutyAproval);
                            ft.addToBackStack(null);
                            ft.commit();

                            break;

                    }
                }
            } catch (ClassCastException e) {
            }
        }//End of method


        //Fetching the task groups for the dashboard grid
        private void prepareTaskGroup(View view) {


        // Lollipop and later get the app's dialog theme; older versions use the default look.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            progressDialogDash = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        } else {
            progressDialogDash = new ProgressDialog(getActivity());
        }

        try {
            final View v = view ;
            // This section is made visible only after a valid response has filled the grid.
            CoordinatorLayout taskdashBoardView = (CoordinatorLayout) view.findViewById(R.id.leaveDashboardView);
            String baseUrl = Config.BASE_URL + "smartApp/my_task";
            final MySession session = new MySession(getActivity().getApplicationContext());
            final String userId = session.getUserName();
            final String unique_id= session.getUniqueId();
            final String password = session.getPassword();
            final String passwordExpiryDate = GeneralFunctions.aes_decrypt(session.getPasswordExpiryDate());
            final String ip_address = GeneralFunctions.getDeviceIpAddress(getActivity());
            final String deviceId = GeneralFunctions.getDeviceId(getActivity());
            // hashcode is the SHA-2 hash of the decrypted unique id, while userid carries the
            // unique id as stored in the session.
            final String hashcode =  GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(session.getUniqueId()));

            //Initializing Grid View
            gridView = (GridView) view.findViewById(R.id.gridLeaveDashboard);
            // Grid taps are routed to onItemClick in this fragment.
            gridView.setOnItemClickListener(this);

        //Prepare the adapter request.
        StringRequest leaveDashboardRequest = new StringRequest(Request.Method.POST, baseUrl,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        //Successful Response
                        String userLoginExpired,status;

                        try {

                            // checking whether the user is authenticated
                            userLoginExpired = GeneralFunctions.isAuthenticated(response);

                            // isAuthenticated yields a status compared in lower case. A value
                            // other than the three cases below leaves the dialog and the screen
                            // untouched.
                            switch (userLoginExpired.toLowerCase()){
                                case "success":
                                //Hide the Dialog
                                GeneralFunctions.
                                hideLoader(progressDialogDash);
                                //getting response status
                                status = GeneralFunctions.getResponseStatus(response);

                                // A status listed in Config.EXCEPTTIONS shows its exception screen
                                // instead of the grid.
                                if(Config.EXCEPTTIONS.contains(status)) {
                                    //show Exception Screen
                                    GeneralFunctions.showException(v, status.toUpperCase(),getActivity());
                                } else {

                                    final JSONObject jObj = new JSONObject(response);
                                    JSONArray tasks = jObj.getJSONArray("result");
                                    // The field is replaced, not appended to, so onItemClick reads
                                    // the same list the new adapter shows.
                                    taskGroups= TaskGroup.fromJson(tasks);

                                    gridviewAdapter  = new CustomTaskGridViewAdapter(getActivity(), R.layout.fragment_task_grid_row, taskGroups);

                                    //set the number of columns
                                    gridView.setNumColumns(taskGroups.size());
                                    gridView.setAdapter(gridviewAdapter);
                                    //Adjust the grid width
                                    setDynamicWidth(gridView);

                                    taskdashBoardView.setVisibility(View.VISIBLE);

                                }
                                break;

                                case "failed":
                                //Hide the Dialog
                                GeneralFunctions.
                                hideLoader(progressDialogDash);

                                break;

                                case "unauthorized":

                                //Hide the Dialog
                                GeneralFunctions.
                                hideLoader(progressDialogDash);
                                GeneralFunctions.showException(v, "INVALID_USER",getActivity());
                                break;
                            }

                        } catch (Exception e) {
                        }

                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        //Failed Response.

                    try {
                        // Volley leaves networkResponse null when no HTTP reply arrived, such as
                        // on a timeout or no connection. The no-connection screen is then shown.
                        if (error.networkResponse == null) {
                            GeneralFunctions.hideLoader(progressDialogDash);
                            GeneralFunctions.showException(v, "NO_INTERNET",getActivity());
                            return;
                        }
                        // The body of the HTTP error reply is decoded as UTF-8 so its status can
                        // be read the same way as a normal reply.
                        String errorMessage = new String(error.networkResponse.data, "utf-8");
                        String exception = "";
                        //Hide the Dialog
                        GeneralFunctions.
                        hideLoader(progressDialogDash);

                        // An authentication failure shows the invalid-user screen. The status
                        // check below still runs, and it may show a second exception screen.
                        if(GeneralFunctions.isAuthenticated(errorMessage).equalsIgnoreCase("failed")) {
                            //show Exception Screen
                            GeneralFunctions.showException(v, "INVALID_USER",getActivity());
                        }

                        exception = GeneralFunctions.getResponseStatus(errorMessage);

                        if (Config.EXCEPTTIONS.contains(exception)){
                            //show Exception Screen
                            GeneralFunctions.showException(v, exception.toUpperCase(),getActivity());
                        }

                    } catch (Exception e) {
                    }

                    }
                }) {

            // Volley calls this when it builds the POST body, so the final values captured above
            // are sent form-encoded.
            @Override
            public Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("userid", unique_id);
                params.put("username", userId);
                params.put("passwd", password);
                params.put("expirydate", passwordExpiryDate);
                params.put("param1", ip_address);
                params.put("param2", deviceId);
                // param3 and version both carry Config.MVERSION.
                params.put("param3", Config.MVERSION);
                params.put("paramN", hashcode);
                params.put("version", Config.MVERSION);

                return params;
            }
        };

        // Timeout in milliseconds with zero retries: there is one attempt only, and after 30
        // seconds without a reply the error listener runs with a null networkResponse.
        int socketTimeout = 30000;//30 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
            0,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            leaveDashboardRequest.setRetryPolicy(policy);
            // The request goes on the app-wide queue held by VolleySingleton.
            VolleySingleton.getInstance(this.getActivity().getBaseContext()).addToRequestQueue(leaveDashboardRequest);

    } catch (Exception ex) {
    }
}

    /**
     * Sets the grid's width to the item count times the natural width of the first item, so 3
     * items measuring 150 px each make the grid 450 px wide. With no adapter it returns at once;
     * otherwise item 0 must exist.
     */
    private void setDynamicWidth(GridView gridView) {

        ListAdapter gridViewAdapter = gridView.getAdapter();

        if (gridViewAdapter == null) {// pre-condition
            return;
        }

        int totalWidth = 0;

        int rows = gridViewAdapter.getCount();

        View listItem = gridViewAdapter.getView(0, null, gridView);
        // measure(0, 0) passes UNSPECIFIED specs, so the item reports the width its content asks
        // for.
        listItem.measure(0, 0);
        totalWidth =  rows* listItem.getMeasuredWidth();

        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.width = totalWidth;
        // Setting the params again makes the grid request a new layout at the new width.
        gridView.setLayoutParams(params);
    }


    /**
     * Requests pending leave approvals and binds them to the recycler list. Unlike the task group
     * request, this method also shows its loader after queuing the request.
     */
    private void preparePendingLeaveList(View view){


            MySession session = new MySession(this.getActivity().getApplicationContext());
            final String userId = session.getUserName();
            final String unique_id= session.getUniqueId();
            final String password = session.getPassword();
            final String passwordExpiryDate = GeneralFunctions.aes_decrypt(session.getPasswordExpiryDate());
            final String ip_address = GeneralFunctions.getDeviceIpAddress(getActivity());
            final String deviceId = GeneralFunctions.getDeviceId(getActivity());
            final String hashcode =  GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(session.getUniqueId()));

            //Loading Progress Dailog
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        } else {
            progressDialog = new ProgressDialog(getActivity());
        }
        final View v = view ;
        // Leave approvals come from their own endpoint, separate from the task group one.
        String baseUrl = Config.BASE_URL + "smartApp/leave_approval";

        //sending request
        StringRequest leaveRequest = new StringRequest(Request.Method.POST, baseUrl,
            new Response.Listener<String>() {
                // Kept on the listener object and overwritten by each response.
                String authorizedStatus;
                @Override
                public void onResponse(String response) {
                    //Successful Response
                    String exception = "";
                    try {

                        authorizedStatus = GeneralFunctions.isAuthenticated(response);

                        // One Bundle is created per response and filled only when a row is tapped.
                        Bundle args = new Bundle();

                        switch (authorizedStatus.toLowerCase()){
                            case "success":
                                //Hide the Dialog
                                GeneralFunctions.
                                hideLoader(progressDialog);
                            exception = GeneralFunctions.getResponseStatus(response);

                            //if Valid user then below logic works
                            if (!Config.EXCEPTTIONS.contains(exception)){

                                JSONObject jObj = new JSONObject(response);

                                // The document path is optional in the reply; without it an empty
                                // path is passed to the detail screen.
                                String leaveDocPath = "";
                                if (jObj.has("leave_document_path")) {
                                    leaveDocPath = jObj.getString("leave_document_path");
                                }

                                //There is no need to put in try catch block since the wrapped method is in try catch
                                JSONArray resultArray = jObj.getJSONArray("result");
                                // Replaces the field, so row taps index the list this response
                                // produced.
                                tasks= LeaveTask.fromJson(resultArray);
                                //Bind with Dashboard list
                                recyclerView = (RecyclerView) view.findViewById(R.id.leave_recycler);
                                // A fixed size lets the list skip a full relayout when its
                                // contents change.
                                recyclerView.setHasFixedSize(true);

                                // use a linear layout manager
                                LinearLayoutManager  mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
                                recyclerView.setLayoutManager(mLayoutManager);

                                recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayout.VERTICAL));

                                recyclerView.setItemAnimator(new DefaultItemAnimator());
                                recyclerView.setAdapter(mAdapter);

                                // Copied into a final local so the anonymous click listener can
                                // capture it.
                                final String finalLeaveDocPath = leaveDocPath;
                                recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity()
                                        , new RecyclerItemClickListener.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(View view, int position) {

                                        // position indexes tasks, the same list the adapter below
                                        // is built from.
                                        LeaveTask taskselected = tasks.get(position);

                                        Fragment processClaimFragment = new MyLeaveApprovalFragment();

                                        if(taskselected != null){
                                            // The detail screen reads the task as a Serializable
                                            // under "task" and the path under "DocumentPath".
                                            args.putSerializable("task",taskselected);
                                            args.putString("DocumentPath", finalLeaveDocPath);
                                        }

                                        processClaimFragment.setArguments(args);

                                        FragmentManager fm = getFragmentManager();
                                        FragmentTransaction fragmentTransaction = fm.beginTransaction();
                                        fragmentTransaction.replace(com.ixrano.mStoHRM.R.id.container, processClaimFragment);
                                        // Named back stack entry, so Back from the detail screen
                                        // returns to this list.
                                        fragmentTransaction.addToBackStack("task_details");
                                        fragmentTransaction.commit();
                                    }
                                }));

                                // The adapter is built from the parsed tasks and set after the
                                // touch listener is attached, so the list shows the new rows.
                                mAdapter = new CustomLeaveApprovalAdapter(tasks);
                                recyclerView.setAdapter(mAdapter);
                                mAdapter.notifyDataSetChanged();

                            }
                            break;

                            case "failed":
                            //Hide the Dialog
                            GeneralFunctions.
                            hideLoader(progressDialog);
                            break;

                            case "unauthorized":
                            //Hide the Dialog
                            GeneralFunctions.hideLoader(progressDialog);
                            GeneralFunctions.showException(v, "INVALID_USER",getActivity());
                            break;
                        }

                    } catch (Exception e) {
                    }
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    //Failed Response.

                    try {
                        if (error.networkResponse == null) {
                            GeneralFunctions.hideLoader(progressDialog);
                            GeneralFunctions.showException(v, "NO_INTERNET",getActivity());
                            return;
                        }
                        String errorMessage = new String(error.networkResponse.data, "utf-8");

                        // An authentication failure in the error body hides the dialog and shows
                        // the invalid-user screen.
                        if(GeneralFunctions.isAuthenticated(errorMessage).equalsIgnoreCase("failed")) {
                            //Hide the Dialog
                            GeneralFunctions.hideLoader(progressDialog);
                            //show Exception Screen
                            GeneralFunctions.showException(v, "INVALID_USER",getActivity());
                        }
                    } catch (Exception e) {
                    }
                }
            }) {

        @Override
        public Map<String, String> getParams() {


            //create parameters
            Map<String, String> params = new HashMap<>();
            params.put("userid", unique_id);
            params.put("username", userId);
            params.put("passwd", password);
            params.put("expirydate", passwordExpiryDate);
            // Sends the value "10" under "limit", which is not part of the task group request.
            params.put("limit", "10");
            params.put("param1", ip_address);
            params.put("param2", deviceId);
            params.put("param3", Config.MVERSION);
            params.put("paramN", hashcode);
            params.put("version", Config.MVERSION);
            // The platform marker is sent only with this request, not with the task group one.
            params.put("platform", "ANDROID");

            return params;

        }//End of getParams

    };// End of StringRequest

    // Same single attempt with a 30 second timeout as the task group request.
    int socketTimeout = 30000;//30 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
            0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

         leaveRequest.setRetryPolicy(policy);
    // request queue
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(leaveRequest);

        // Volley delivers replies on the main thread, where this method also runs, so the loader
        // is shown before any callback can hide it.
        GeneralFunctions.
        showLoader(view,progressDialog,getActivity());

}



}
