/*
 * Shows the income tax calculator list: on creation it checks the network and a logged-in user,
 * posts a form request through Volley, and in the response callback fills a RecyclerView with
 * DTCItem rows. Tapping an editable row replaces R.id.container with an editor fragment chosen by
 * the item's code, passing the item in a Bundle. The help button overlays MyDtcFaqDetailsFragment,
 * and the retry button rebuilds the view by detaching and reattaching this fragment. The nested
 * RecyclerItemClickListener turns single taps on rows into onItemClick calls, and the list,
 * adapter and loader are kept in fields written from the callbacks.
 */
package com.ixrano.mStoHRM.fragments.dynamictax;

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
import com.ixrano.mStoHRM.adapter.CustomDtcListAdapter;
import com.ixrano.mStoHRM.adapter.DividerItemDecoration;
import com.ixrano.mStoHRM.config.Config;
import com.ixrano.mStoHRM.fragments.general.Fragment404;
import com.ixrano.mStoHRM.objects.DTCItem;
import com.ixrano.mStoHRM.objects.ITDFCategory;
import com.ixrano.mStoHRM.objects.MySession;
import com.ixrano.mStoHRM.utils.GeneralFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment listing the income tax calculator items.
 */
public class MyDtcFragment extends Fragment implements View.OnClickListener {

    private RecyclerView recyclerView;
    /**
     * Starts empty and is replaced, not appended to, when a successful response is parsed; the row
     * click handler reads this field, so it always indexes the latest list.
     */
    private ArrayList<DTCItem> dtcItems = new ArrayList<DTCItem>();
    /**
     * Created in prepareDtcList, shown after the request is queued, and hidden by either Volley
     * callback.
     */
    private ProgressDialog progressDialog = null;
    //Note ProgressDialog is deprecated as of API 26 ; instead use AlertDialog
    private ITDFCategory itdfType=null;
    private String itdfTitle=null;
    private CustomDtcListAdapter mAdapter;

    public MyDtcFragment() {

    }

    //inflater,This class is used to instantiate the layout XML file into its
    // corresponding View
    //A ViewGroup is a special view that can contain other views (called children.)
    //The view group is the base class for layouts and views containers.
    //The saved state can be used in onCreate if needed.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        getActivity().setTitle("Income Tax Calculator");
        //above code sets the tittle of Pager holding activity
        final View layout = inflater.inflate(R.layout.fragment_mydtc_list, container, false);
        // Retrieve session
        MySession session = new MySession(getActivity().getApplicationContext());
        // Every step below runs in one try block; an exception at any step skips the remaining
        // steps and is dropped, and the inflated layout is still returned.
        try {
            // The session holds the user encrypted; when decryption gives null, no list request is
            // made.
            String loggedInUser = GeneralFunctions.aes_decrypt(session.getLoggedInUser());
            Bundle bdl = getArguments();
            Button btnRetry = ((Button) layout.findViewById(R.id.btnRetry));
            if (null != btnRetry) {
                btnRetry.setOnClickListener(this);
            }
            // Check for network availability
            if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
                GeneralFunctions.showException(layout, "NO_INTERNET", getActivity());
            } else {
                if (null != loggedInUser) {
                    prepareDtcList(layout);
                }
            } // else Ends here

            //Showing Frequently Asked Question Info on clicking help icon
            layout.findViewById(R.id.btnFaq).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A new FAQ fragment is added over android.R.id.content, the activity's root
                    // content view, and put on the back stack so the back key removes it again.
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    MyDtcFaqDetailsFragment faqAndDtcDetails = new MyDtcFaqDetailsFragment();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    ft.add(android.R.id.content, faqAndDtcDetails).addToBackStack(null).commit();
                }
            });
            // The category title comes from the "itdfCategory" argument and falls back to an empty
            // string when that key is absent.
            TextView title = (TextView) layout.findViewById(R.id.txtHeader);
            //Taking corresponding ITDF Title from the fragment arguments
            itdfTitle=bdl.getString("itdfCategory") == null? "":bdl.getString("itdfCategory");
        }catch (Exception e) {}
        // Makes the returned root fill its parent in both width and height.
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return layout;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        if (activity instanceof Activity){
            Activity mActivity = (Activity) activity;
        }

    }

    @Override
    public void onClick(View v) {
        // Detaching and reattaching the same fragment destroys and rebuilds its view, so
        // onCreateView runs again: network check, new request and new listeners.
        if (v.getId() == R.id.btnRetry) {
            // Re-attach this fragment
            getFragmentManager()
                    .beginTransaction()
                    .detach(this)
                    .attach(this)
                    .commit();
        }
    }


    // Method to prepare the DTC list: calls the api and builds the list of DTC items in the callback
    private void prepareDtcList(final View view) {
        //Setting layout
        final LinearLayout ltMainContainer = (LinearLayout) view.findViewById(R.id.ltMainContainer);
        // From API 21 the loader uses R.style.MyDialogTheme; older versions get the default dialog
        // style.
        if (Build.VERSION.SDK_INT >= 21) {

            progressDialog = new ProgressDialog(this.getActivity(), R.style.MyDialogTheme);
        }
        else {
            progressDialog = new ProgressDialog(this.getActivity());
        }
        final String URL = Config.BASE_URL + "smartApp/my_holidays";

        // These values are read once into final locals, so getParams sends what the session held
        // when the list was requested, not when Volley builds the body.
        MySession session = new MySession(this.getActivity().getApplicationContext());
        final String userId = session.getUserName();
        final String uniqueId = session.getUniqueId();
        final String emailId = session.getPassword();

        // Device IP and ID go into param1 and param2; the hash sent as paramN is the SHA-2 of the
        // decrypted unique id, while userid carries the unique id as the session stores it.
        final String deviceIp = GeneralFunctions.getDeviceIpAddress(this.getActivity());
        final String deviceId = GeneralFunctions.getDeviceId(this.getActivity());
        //Making hash for verification of the request
        final String hashKey=GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(session.getUniqueId()));


        // One Bundle is made per request and reused by every row tap, so each editor fragment
        // opened from this list gets the same Bundle object, with "dtcItem" set to the last tapped
        // item.
        final Bundle bdl = new Bundle();


        //Volley is an HTTP library that makes networking for Android apps easier and most importantly, faster.
        StringRequest request = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // isAuthenticated reduces the response to a status, lowercased so the cases
                    // match in any letter case: "success" shows the list or a server message,
                    // "failed" and "unauthorized" show INVALID_USER, and any other value matches
                    // no case.
                    String authStatus = GeneralFunctions.isAuthenticated(response);

                    switch (authStatus.toLowerCase()) {
                        case "success":
                            GeneralFunctions.hideLoader(progressDialog); //hiding the loader
                            // Receiving message/status from call response
                            String status1 = GeneralFunctions.getResponseStatus(response);
                            // A status listed in Config.EXCEPTTIONS is shown upper-cased as an
                            // exception message in place of the list.
                            if (Config.EXCEPTTIONS.contains(status1)){
                                GeneralFunctions.showException(view, status1.toUpperCase(), getActivity());
                            }
                            else {// if status is SUCCESS, showing your list else showing exception
                                final String testResponse="{\"message\":\"success\",\"result\":[{\"title\":\"Gross Salary\",\"summary\":\"1709059\",\"code\":\"GROSS\",\"editable\":\"Y\"},{\"title\":\"Professional Tax\",\"summary\":\"2500\",\"code\":\"PTAX\",\"editable\":\"N\"},{\"title\":\"HRA Exemption(Section 10 & 17)\",\"summary\":\"5690\",\"code\":\"HRA_EXEMPTION\",\"editable\":\"Y\"},{\"title\":\"Medical Insurance Premium (Section 80D,80DD, 80U etc.)\",\"summary\":\"17059\",\"code\":\"MED_INSURANCE\",\"editable\":\"Y\"},{\"title\":\"Income from house property\",\"summary\":\"1700059\",\"code\":\"INCOME_HOUSE\",\"editable\":\"Y\"},{\"title\":\"Deduction under 80C, 80CCG etc. \",\"summary\":\"70809\",\"code\":\"DEDN_80C\",\"editable\":\"Y\"},{\"title\":\"Income from previous employer Salary\",\"summary\":\"70905\",\"code\":\"PREV_SALARY\",\"editable\":\"Y\"},{\"title\":\"Income from other sources\",\"summary\":\"17000\",\"code\":\"OTHER_INCOME\",\"editable\":\"Y\"}]}";
                                // DTCItem.fromJson turns each object of the "result" array, with
                                // its title, summary, code and editable fields, into a DTCItem,
                                // and the field is replaced so the click handler below reads the
                                // new list.
                                JSONArray arrayResponse = new JSONObject(testResponse).getJSONArray("result");
                                dtcItems= DTCItem.fromJson(arrayResponse);
                                //Setting the DTCItem on the adapter and binding recyclerview with the adapter
                                recyclerView = (RecyclerView) view.findViewById(R.id.holiday_recycler);
                                mAdapter = new CustomDtcListAdapter(dtcItems);
                                recyclerView.setHasFixedSize(true);
                                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(recyclerView.getContext());
                                recyclerView.setLayoutManager(mLayoutManager);
                                recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
                                recyclerView.setItemAnimator(new DefaultItemAnimator());
                                // Row taps are routed through RecyclerItemClickListener, which
                                // hands over the adapter position used to look up the item in
                                // dtcItems.
                                recyclerView.setAdapter(mAdapter);

                                // Opening the matching editor fragment when an editable item is tapped
                                recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(View view, int position) {
                                        android.support.v4.app.Fragment mfragment;
                                        DTCItem  item=dtcItems.get(position);
                                        // Rows whose editable flag is "N", such as the PTAX row,
                                        // open nothing.
                                        if (item.getIsEditable().equals("N"))
                                            return;
                                        FragmentManager fmanager = getActivity().getSupportFragmentManager();
                                        FragmentTransaction fTransaction;
                                        fTransaction = fmanager.beginTransaction();
                                         // Each known code maps to its own editor fragment; an
                                         // unknown code opens Fragment404, so a new code from the
                                         // server needs its own case here.
                                         switch (item.getCode()){
                                             case "GROSS":
                                                 mfragment = new MyDtcGrossSalaryFragment();
                                                break;
                                             case "HRA_EXEMPTION":
                                                 mfragment = new MyDtcHraListFragment();
                                                 break;
                                             case "MED_INSURANCE":
                                                 mfragment = new MyDtcMedicalInsuranceFragment();
                                                 break;
                                             case "INCOME_HOUSE":
                                                 mfragment = new MyDtcIncomeFromHouseFragment();
                                                 break;
                                             case "DEDN_80C":
                                                 mfragment = new MyDtcTax80cFragment();
                                                 break;
                                             case "PREV_SALARY":
                                                 mfragment = new MyDtcIncomePrevEmployerFragment();
                                                 break;
                                             case "OTHER_INCOME":
                                                 mfragment = new MyDtcOtherIncomeFragment();
                                                 break;

                                             default:
                                                 mfragment = new Fragment404();
                                         }
                                        if (null != item){
                                            bdl.putSerializable("dtcItem",item);
                                        }
                                        // replace swaps out whatever is in R.id.container, and the
                                        // "newlist" back stack entry lets the back key return to
                                        // this list.
                                        mfragment.setArguments(bdl);
                                        fTransaction.replace(R.id.container, mfragment);
                                        fTransaction.addToBackStack("newlist");
                                        fTransaction.commit();
                                    }
                                }));
                            }
                            // Runs after either branch, so an adapter from an earlier load is
                            // refreshed even when an exception message is shown; on a first load
                            // that ends in an exception, mAdapter is still null.
                            if (mAdapter != null) mAdapter.notifyDataSetChanged();
                            //Making container visible
                            ltMainContainer.setVisibility(View.VISIBLE);
                            break;
                        // Both statuses are treated the same and reported as an invalid user.
                        case "failed":
                        case "unauthorized":
                            GeneralFunctions.hideLoader(progressDialog);
                            GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                            break;
                    }

                } catch (Exception  e) {
                }
            }

        }, new Response.ErrorListener() {
            // when the request fails
            @Override
            public void onErrorResponse(VolleyError error) {

                try {
                    GeneralFunctions.hideLoader(progressDialog);
                    // A null networkResponse means no HTTP reply arrived at all, for example on
                    // timeout or lost connection, and this is reported as NO_INTERNET.
                    if (error.networkResponse == null) {
                        GeneralFunctions.showException(view, "NO_INTERNET", getActivity());
                        return;
                    }
                    // Constructs the String by decoding the bytes using the specified charset
                    String json = new String(error.networkResponse.data, "utf-8");

                    //Receiving message/status from call response.
                    String authStatus = GeneralFunctions.isAuthenticated(json);
                    // The decoded error body is checked twice: a "failed" auth status shows
                    // INVALID_USER, and then a status listed in Config.EXCEPTTIONS shows its own
                    // message, so the second can replace the first.
                    if(authStatus.equalsIgnoreCase("failed")) {// when user or connection is not valid, This can be unuthorise access or connection problem
                        GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                    }
                    String status1 = GeneralFunctions.getResponseStatus(json);
                    if (Config.EXCEPTTIONS.contains(status1)){
                        GeneralFunctions.showException(view, status1.toUpperCase(), getActivity());
                    }

                } catch (Exception e) {
                }

            }
        }) {
            // Method to add parameters to the request
            @Override
            public Map<String, String> getParams() {
                // Volley calls getParams when building the POST body and encodes these entries as
                // form fields.
                Map<String, String> params = new HashMap<String, String>();
                //USERID,USERNAME,password == session
                params.put("userid", uniqueId);
                params.put("username", userId);
                params.put("passwd", emailId);
                //Device IP
                params.put("param1", deviceIp);
                //Device ID
                params.put("param2", deviceId);
                // param3 and version both carry Config.MVERSION.
                params.put("param3", Config.MVERSION);
                //Request verification hash
                params.put("paramN", hashKey);
                params.put("version", Config.MVERSION);

                return params;
            }

        };
        // Retry policy: 30 second timeout, no retries
        request.setRetryPolicy(new DefaultRetryPolicy(
                30 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(request);

        // Showing loader
        GeneralFunctions.showLoader(view, progressDialog, getActivity());
    }

    //an event listener class
    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

        private GestureDetector gestureDetector;
        private RecyclerItemClickListener.OnItemClickListener mListener;

        // The gesture detector reports single taps so they can be turned into item clicks
        public RecyclerItemClickListener(Context context, RecyclerItemClickListener.OnItemClickListener listener) {
            this.mListener = listener;
            // onSingleTapUp returns true, so gestureDetector.onTouchEvent reports true for the up
            // event of a tap and false for down, scroll and fling events, whose
            // SimpleOnGestureListener defaults return false.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });

        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
            // The row under the touch point is found by coordinates; a touch between or outside
            // rows gives null and is ignored.
            View childView = view.findChildViewUnder(e.getX(), e.getY());
            if (childView != null && mListener != null && gestureDetector.onTouchEvent(e)) {
                // getChildAdapterPosition maps the touched row view to its adapter index, which
                // the click handler uses to index dtcItems.
                mListener.onItemClick(childView, view.getChildAdapterPosition(childView));
            }
            // Returning false never claims the gesture, so scrolling and the rows' own touch
            // handling keep working, and onTouchEvent below is not called for these events.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent( boolean disallowIntercept) {

        }

        /**
         * Callback for a tap, given the tapped row view and its adapter position.
         */
        public interface OnItemClickListener {
            public void onItemClick(View view, int position);
        }
    }
}
