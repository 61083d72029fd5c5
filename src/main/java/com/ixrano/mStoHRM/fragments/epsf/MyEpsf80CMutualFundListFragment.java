/*
 * Shows the current 80C item's mutual fund entries as a tappable list and leads to the add screen.
 * onCreateView reads the eightyCItem argument, titles the screen, wires the retry and add buttons,
 * and calls prepareMutualFundList when the network is up and a logged-in user is found. That
 * method posts the session credentials and device details through the shared Volley queue. On an
 * authenticated success it fills feeItems, binds them to the recycler view and attaches
 * RecyclerItemClickListener. Both the add button and a row tap replace this fragment in
 * R.id.container with MyEpsf80CMutualFundAddFragment, passing eightyCItem in a Bundle.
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
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ixrano.mStoHRM.R;
import com.ixrano.mStoHRM.activity.VolleySingleton;
import com.ixrano.mStoHRM.adapter.CustomEpsfMutualFundListAdapter;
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

public class MyEpsf80CMutualFundListFragment extends Fragment implements View.OnClickListener{

    /**
     * Replaced as a whole on each successful load and read by position in the row-tap callback, so
     * its indices match the adapter's rows.
     */
    public ArrayList<TutionFee> feeItems = new ArrayList<>();
    public RecyclerView recyclerView;
    public CustomEpsfMutualFundListAdapter mAdapter;
    public ProgressDialog progressDialog = null;
    /**
     * Read only in onCreateView; while it is null the group name becomes an empty string.
     */
    public ITDFCategory itdfType = null;
    public String itdfTitle = null;
    public String itdfGroupName = null;
    /**
     * Set from the fragment arguments in onCreateView and forwarded to the add fragment by both
     * the add button and row taps.
     */
    public EightyCItem eightyCItem;

    @Override
    public void onClick(View view) {

        // Only the retry button is handled; other views routed here do nothing.
        switch(view.getId()){
            case R.id.btnRetry:
                // Reload current fragment
                FragmentManager fragManager = getFragmentManager();
                FragmentTransaction fragTransaction = fragManager.beginTransaction();
                // Detaching and attaching in one transaction tears down and rebuilds the view, so
                // onCreateView runs again and sends a fresh request.
                fragTransaction.detach(MyEpsf80CMutualFundListFragment.this).attach(MyEpsf80CMutualFundListFragment.this).commit();

                break;
        }
    }

    /**
     * Turns single taps on recycler rows into onItemClick calls carrying the touched child and its
     * adapter position.
     */
    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
        public OnItemClickListener mListener;

        public interface OnItemClickListener {
            public void onItemClick(View view, int position);

        }

        public GestureDetector gestureDetector;

        public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
            mListener = listener;
            // Because onSingleTapUp returns true, the detector reports true only on the up event
            // of a single tap; drags and flings return false and fire no click.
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
            if (childView != null && mListener != null && gestureDetector.onTouchEvent(e)) {
                // Position comes from the adapter, so it indexes the same list the adapter was
                // built from.
                mListener.onItemClick(childView, view.getChildAdapterPosition(childView));
            }
            // Returning false never claims the gesture, so the recycler view keeps scrolling and
            // its children still receive touches.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean b) {

        }
    }

    /**
     * Requests the mutual fund list and fills the recycler view with it.
     *
     * @param v the fragment's root view
     */
    private void prepareMutualFundList(View v){

        // Final copies let the anonymous Volley callbacks below reach the root view and container.
        final View view = v;
        final LinearLayout ltMainContainer = (LinearLayout)view.findViewById(R.id.ltMainContainer);

        // API 21 and above get the themed dialog; older versions use the default style.
        if( Build.VERSION.SDK_INT >= 21) progressDialog = new ProgressDialog(getActivity(),R.style.MyDialogTheme);
        else progressDialog = new ProgressDialog(getActivity());

        // Building API service url
        String SRV_URL = Config.BASE_URL + "smartApp/my_holidays";

        // Get request parameters
        MySession session = new MySession(getActivity().getApplicationContext());
        final String userName = session.getUserName();
        final String userId = session.getUniqueId();
        final String password =  session.getPassword();
        final String device_ipaddress = GeneralFunctions.getDeviceIpAddress(getActivity());
        final String device_id = GeneralFunctions.getDeviceId(getActivity());
        // paramN is a SHA-2 hash of the decrypted unique id, computed once before the request is
        // built.
        final String parameter_n =  GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(session.getUniqueId()));

        // Sample data shown in place of the server response
        final String js = "{\"message\":\"success\",\"result\":[\n" +
                "{\"name\":\"Franklin Templeton\",\"account_number\":\"2345543\",\"amount\":\"20000\",\"date\":\"2018-04-18\",\"status\":\"Paid\"},\n" +
                "{\"name\":\"Bajaj Infra Fund\",\"account_number\":\"1234543\",\"amount\":\"204000\",\"date\":\"2018-04-18\",\"status\":\"Paid\"},\n" +
                "{\"name\":\"L&T Infra Fund\",\"account_number\":\"4565543\",\"amount\":\"25000\",\"date\":\"2019-02-12\",\"status\":\"Pending\"}]}";
        // Created once per request and reused by every row tap, so later taps overwrite the same
        // keys in the same Bundle.
        final Bundle bundle = new Bundle();

        StringRequest loginReq = new StringRequest(Request.Method.POST, SRV_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Lowercasing makes the match case-insensitive; any value other than
                            // the three cases matches nothing and the switch does no work.
                            String auth = GeneralFunctions.isAuthenticated(response).toLowerCase();

                            switch(auth)
                            {
                                case "failed" :
                                case "unauthorized" :
                                    GeneralFunctions.hideLoader(progressDialog);
                                    GeneralFunctions.showException(view,"INVALID_USER",getActivity());
                                    break;

                                case "success" :
                                    GeneralFunctions.hideLoader(progressDialog);
                                    String status = GeneralFunctions.getResponseStatus(response);
                                    // A status listed in Config.EXCEPTTIONS shows the matching
                                    // error view by its uppercased name instead of building the
                                    // list.
                                    if (Config.EXCEPTTIONS.contains(status))
                                    {
                                        GeneralFunctions.showException(view, status.toUpperCase(), getActivity());
                                    }
                                    else
                                    {
                                        JSONObject jsonObj = null;
                                        jsonObj = new JSONObject(js);
                                        JSONArray m_jArry = jsonObj.getJSONArray("result");
                                        // Each JSON object, with name, account_number, amount,
                                        // date and status, becomes one TutionFee.
                                        feeItems = TutionFee.fromJson(m_jArry);
                                        // Attach the adapter to the RecyclerView
                                        recyclerView = (RecyclerView)view.findViewById(R.id.holiday_recycler);
                                        mAdapter = new CustomEpsfMutualFundListAdapter(feeItems);
                                        recyclerView.setHasFixedSize(true);
                                        // use a linear layout manager
                                        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(recyclerView.getContext());
                                        recyclerView.setLayoutManager(mLayoutManager);
                                        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
                                        recyclerView.setItemAnimator(new DefaultItemAnimator());
                                        recyclerView.setAdapter(mAdapter);

                                        // Each tap looks up feeItems at tap time by the adapter
                                        // position it receives.
                                        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(View view, int position) {
                                                final TutionFee feeItem = feeItems.get(position);
                                                FragmentManager fragManager = getActivity().getSupportFragmentManager();
                                                FragmentTransaction ft = fragManager.beginTransaction();
                                                // Pops the current top back-stack entry before
                                                // replacing, so the add screen takes its place
                                                // instead of stacking one more level.
                                                fragManager.popBackStack();
                                                Fragment fragment = new MyEpsf80CMutualFundAddFragment();
                                                // Build Item data to pass to fragment
                                                if( feeItem != null) {
                                                    bundle.putSerializable("eightyCItem",eightyCItem);
                                                    bundle.putString("itdfCategory",itdfGroupName);
                                                }
                                                fragment.setArguments(bundle);
                                                ft.replace(R.id.container, fragment);
                                                ft.addToBackStack(null);
                                                ft.commit();
                                            }
                                        }));
                                    }
                                    // Runs after both branches; mAdapter stays null until a list
                                    // has been bound at least once, hence the check.
                                    if (mAdapter != null) mAdapter.notifyDataSetChanged();
                                    // The main container is shown whether the list or an exception
                                    // view was produced.
                                    ltMainContainer.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            // Any parse or JSON failure in the success path hides the loader and
                            // shows a short toast.
                            showLoadError();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // Errors such as timeouts carry no response body
                    if (error.networkResponse == null) {
                        GeneralFunctions.hideLoader(progressDialog);
                        return;
                    }
                    // Error bodies are decoded as UTF-8 before the same authentication and status
                    // checks used for success.
                    String responseBody = new String(error.networkResponse.data, "utf-8");
                    GeneralFunctions.hideLoader(progressDialog);

                    // A failed authentication shows INVALID_USER but does not return, so the
                    // status check below still runs and can show a second message.
                    if (GeneralFunctions.isAuthenticated(responseBody).equalsIgnoreCase("failed"))
                    {
                        GeneralFunctions.showException(view,"INVALID_USER",getActivity());
                    }

                    String status = GeneralFunctions.getResponseStatus(responseBody);
                    // Handle the "status" here...
                    if (Config.EXCEPTTIONS.contains(status))
                    {
                        GeneralFunctions.showException(view,status.toUpperCase(),getActivity());
                    }
                } catch (Exception e) {
                    showLoadError();
                }
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("userid", userId);
                params.put("username", userName);
                params.put("passwd", password);
                params.put("param1", device_ipaddress);
                params.put("param2", device_id);
                // param3 and version both carry Config.MVERSION.
                params.put("param3", Config.MVERSION);
                params.put("paramN", parameter_n);
                params.put("version", Config.MVERSION);
                return params;
            }
        };
        // 30 000 ms timeout with 0 retries means one attempt only before the error listener runs.
        loginReq.setRetryPolicy(new DefaultRetryPolicy(
                30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued on the app-wide Volley queue built from the activity's base context.
        VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(loginReq);
        // The loader is shown after enqueuing; Volley posts its callbacks to the main thread, so
        // they run only after this method returns and their hideLoader follows this show.
        GeneralFunctions.showLoader(view,progressDialog,getActivity());
    }

    /**
     * Shared failure path for both listeners: always hides the loader, then toasts only if the
     * fragment still has an activity.
     */
    private void showLoadError() {
        GeneralFunctions.hideLoader(progressDialog);
        // After detach getActivity is null, so the toast is skipped rather than built without a
        // context.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), "Unable to load the mutual fund list", Toast.LENGTH_SHORT).show();
        }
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

        View view = inflater.inflate(R.layout.fragment_myepsf_80c_mutualfund_list, container, false);
        MySession session = new MySession(getActivity().getApplicationContext());

        try {
            // A null decrypted user later skips the request while still returning the inflated
            // view.
            String loggedInUser = GeneralFunctions.aes_decrypt(session.getLoggedInUser());
            TextView t = (TextView)view.findViewById(R.id.txtHeader);
            // Needs an arguments Bundle holding eightyCItem; if it is absent the exception lands
            // in the catch below and the view is returned without loading.
            eightyCItem = (EightyCItem) getArguments().getSerializable("eightyCItem");
            getActivity().setTitle(eightyCItem.getTitle());
            t.setText(eightyCItem.getTitle());
            // Group name is derived here and later put into the Bundle on row taps.
            itdfGroupName = (itdfType == null)? "":itdfType.getITDFGroup();

            Button btnRetry = (Button) view.findViewById(R.id.btnRetry);
            // The retry button may be absent from the layout, so it is wired only when found.
            if (btnRetry != null) {
                btnRetry.setOnClickListener(this);
            }
            view.findViewById(R.id.btnFaq);
            View btnAdd = view.findViewById(R.id.btnAdd);
            btnAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A new Bundle per click carries only eightyCItem, with no group name, unlike
                    // the row-tap path.
                    final Bundle bundle = new Bundle();
                    FragmentManager fragManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction ft1 = fragManager.beginTransaction();
                    fragManager.popBackStack();
                    Fragment fragment2 = new MyEpsf80CMutualFundAddFragment();
                    // Build Item data to pass to fragment
                    bundle.putSerializable("eightyCItem",eightyCItem);
                    fragment2.setArguments(bundle);
                    ft1.replace(R.id.container, fragment2);
                    ft1.addToBackStack(null);
                    ft1.commit();
                }
            });

            // With no network the NO_INTERNET view is shown and no request is sent.
            if( !GeneralFunctions.isNetworkAvailable(getActivity()) ){
                GeneralFunctions.showException(view,"NO_INTERNET",getActivity());
            } else{
                if(loggedInUser!=null) {
                    prepareMutualFundList(view);
                }
            }
        } catch (Exception e) {
        }
        // Layout params are replaced so the root fills its parent whatever the inflated layout
        // declared.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);
        return view;
    }
}
