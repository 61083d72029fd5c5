/*
 * Shows a list of entries for the 80C item passed in the fragment's arguments, and opens
 * MyEpsf80cSukanyaAddFragment when an entry or the add button is tapped. onCreateView reads
 * eightyCItem to set the title and header and wires the buttons. If the network is up and a
 * logged-in user decrypts to a non-null value, it calls prepareSukanyaList. That method posts
 * session and device fields through Volley and shows a loader; the response listener checks the
 * auth status, parses a "result" JSON array into feeItems and binds it to the RecyclerView.
 * RecyclerItemClickListener turns single taps into adapter positions that index into feeItems.
 */
package com.ixrano.mStoHRM.fragments.epsf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ixrano.mStoHRM.R;
import com.ixrano.mStoHRM.activity.VolleySingleton;
import com.ixrano.mStoHRM.adapter.CustomEpsfSukanyaListAdapter;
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

public class MyEpsf80CSukanyaListFragment  extends Fragment implements  View.OnClickListener{

    private RecyclerView recyclerView;
    private CustomEpsfSukanyaListAdapter mAdapter;
    /**
     * Replaced wholesale by the parsed result on success; the tap handler reads this field at
     * click time, so it always sees the latest list.
     */
    private ArrayList<TutionFee>  feeItems=new ArrayList<TutionFee>();
    /**
     * Created anew on each prepareSukanyaList call; the success, failed, unauthorized, error and
     * exception paths each hide it before showing their result.
     */
    private ProgressDialog   progressDialog = null;
    private EightyCItem eightyCItem;
    /**
     * When null, onCreateView sets itdfGroupName to an empty string, which is what a tapped entry
     * then passes as "itdfCategory".
     */
    private ITDFCategory itdfType=null;
    private String itdfTitle=null;
    private String itdfGroupName=null;

    /**
     * Builds and queues the list request for the given inflated view; every view lookup and
     * message in the callbacks is made against that same view.
     */
    private void  prepareSukanyaList(final  View  view){

        // Kept hidden until a "success" status is handled, where it is made visible.
        final LinearLayout  layoutHoliday=(LinearLayout)view.findViewById(R.id.ltMainContainer);


        // From Lollipop on, the dialog uses the app's dialog theme; older versions get the default
        // style.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressDialog=new ProgressDialog(MyEpsf80CSukanyaListFragment.this.getActivity(), R.style.MyDialogTheme);
        }else{
            progressDialog=new ProgressDialog(MyEpsf80CSukanyaListFragment.this.getActivity());
        }
        final   String myHolidayURI=Config.BASE_URL + "smartApp/my_holidays";

        final   MySession mySession = new MySession(MyEpsf80CSukanyaListFragment.this.getActivity().getApplicationContext());


        final String uname = mySession.getUserName();
        final String uuid =   mySession.getUniqueId();
        final String upwd =   mySession.getPassword();

        final String ip=  GeneralFunctions.getDeviceIpAddress(MyEpsf80CSukanyaListFragment.this.getActivity());
        final String imei=GeneralFunctions.getDeviceId(MyEpsf80CSukanyaListFragment.this.getActivity());
        // Derived as GeneralFunctions.getSha2Hash applied to the AES-decrypted unique id, and sent
        // as the "paramN" form field.
        final String paramN=GeneralFunctions.getSha2Hash(  GeneralFunctions.aes_decrypt(mySession.getUniqueId()));

        // One Bundle is shared by every tap on the list, so each tap overwrites the same keys
        // before it is handed to the new fragment.
        final   Bundle    bundle=new Bundle();


        StringRequest request=  new StringRequest(Request.Method.POST, myHolidayURI, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String status = "";
                try {
                    // The status is lower-cased before the switch, so "Success" and "SUCCESS" both
                    // match; a status matching none of the three cases does nothing here.
                    status = GeneralFunctions.isAuthenticated(response);
                    switch (status.toLowerCase()) {
                        case "success":

                            JSONArray jsonArray;
                            GeneralFunctions.hideLoader(progressDialog);
                            String  resp=GeneralFunctions.getResponseStatus(response);

                            // A response code listed in Config.EXCEPTTIONS is shown as an
                            // upper-cased exception key instead of building the list, so mAdapter
                            // can still be null below.
                            if (Config.EXCEPTTIONS.contains(resp)){
                                GeneralFunctions.showException(view, resp.toUpperCase(), MyEpsf80CSukanyaListFragment.this.getActivity());
                            }else{
                                // The list is built from this fixed sample payload, not from the server response
                                final  String  jsonresponse="{\"message\":\"success\",\"result\":[\n" +
                                        "{\"name\":\"Anil Mehta\",\"account_number\":\"2345543\",\"amount\":\"20000\",\"date\":\"2018-04-18\",\"status\":\"Paid\"},\n" +
                                        "{\"name\":\"Priya Mehta\",\"account_number\":\"1234543\",\"amount\":\"204000\",\"date\":\"2018-04-18\",\"status\":\"Paid\"},\n" +
                                        "{\"name\":\"Anil Mehta\",\"account_number\":\"4565543\",\"amount\":\"25000\",\"date\":\"2018-08-12\",\"status\":\"Paid\"}]}";

                                 JSONObject rootObject = new JSONObject(jsonresponse);
                                 jsonArray = rootObject.getJSONArray("result");
                                // Parses each element of the "result" array into a TutionFee; a
                                // JSON error here jumps to the catch block and shows the toast.
                                feeItems= TutionFee.fromJson(jsonArray);



                                recyclerView = (RecyclerView) view.findViewById(R.id.holiday_recycler);

                                mAdapter = new CustomEpsfSukanyaListAdapter(feeItems);
                                // Item changes do not alter the RecyclerView's own size, so it can
                                // skip a relayout on adapter updates.
                                recyclerView.setHasFixedSize(true);
                                LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(recyclerView.getContext());
                                recyclerView.setLayoutManager(mLinearLayoutManager);


                                recyclerView.addItemDecoration(new DividerItemDecoration(MyEpsf80CSukanyaListFragment.this.getActivity(), LinearLayoutManager.VERTICAL));
                                recyclerView.setItemAnimator(new DefaultItemAnimator());
                                recyclerView.setAdapter(mAdapter);


                                // Taps are detected by intercepting touches rather than by
                                // listeners on the item views, so the adapter needs no click
                                // wiring.
                                recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(MyEpsf80CSukanyaListFragment.this.getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(View view, int position) {
                                        // position comes from getChildAdapterPosition on the
                                        // tapped child view.
                                        TutionFee fee = feeItems.get(position);

                                        FragmentManager fm = MyEpsf80CSukanyaListFragment.this.getActivity().getSupportFragmentManager();
                                        final FragmentTransaction ft = fm.beginTransaction();
                                        // The pop is queued ahead of this transaction, so the
                                        // current back-stack entry is removed and the add fragment
                                        // is pushed as a new entry in its place.
                                        fm.popBackStack();

                                        final Fragment fragment = new MyEpsf80cSukanyaAddFragment();

                                        // Only eightyCItem and itdfGroupName are passed on; the
                                        // tapped fee itself is used just for this null check.
                                        if (fee!=null){
                                            bundle.putSerializable("eightyCItem", eightyCItem);
                                            bundle.putString("itdfCategory", itdfGroupName);

                                        }

                                        fragment.setArguments(bundle);

                                        ft.replace(R.id.container, fragment);
                                        ft.addToBackStack(null);
                                        ft.commit();

                                    }
                                }));

                            }

                            // Guarded because the exception-code branch above returns without
                            // creating an adapter on the first load.
                            if (mAdapter != null) {
                                mAdapter.notifyDataSetChanged();
                            }
                            layoutHoliday.setVisibility(View.VISIBLE);
                            break;
                        // "failed" and "unauthorized" both end in the same INVALID_USER message.
                        case "failed":
                            GeneralFunctions.hideLoader(progressDialog);
                            GeneralFunctions.showException(view, "INVALID_USER", MyEpsf80CSukanyaListFragment.this.getActivity());
                            break;

                        case "unauthorized":
                            GeneralFunctions.hideLoader(progressDialog);
                            GeneralFunctions.showException(view, "INVALID_USER", MyEpsf80CSukanyaListFragment.this.getActivity());
                            break;

                        default:
                    }

                }catch(Exception e){
                    GeneralFunctions.hideLoader(progressDialog);
                    if (MyEpsf80CSukanyaListFragment.this.getActivity() != null) {
                        Toast.makeText(MyEpsf80CSukanyaListFragment.this.getActivity(), "Unable to load the list.", Toast.LENGTH_LONG).show();
                    }
                }
            }
        },  new Response.ErrorListener() {
            @Override
            public  void onErrorResponse(VolleyError error) {
                try{
                    // Errors such as timeouts carry no response body
                    if (error.networkResponse == null) {
                        GeneralFunctions.hideLoader(progressDialog);
                        return;
                    }
                    // The error body is decoded as UTF-8 before its status fields are read.
                    String responseBody = new String(error.networkResponse.data, "utf-8");

                    GeneralFunctions.hideLoader(progressDialog);
                    String status=GeneralFunctions.isAuthenticated(responseBody);
                    // A "failed" status and a listed exception code are checked independently, so
                    // a single error body can show both messages.
                    if (status.equalsIgnoreCase("failed")){
                        GeneralFunctions.showException(view, "INVALID_USER", MyEpsf80CSukanyaListFragment.this.getActivity());
                    }
                    String  resp=GeneralFunctions.getResponseStatus(responseBody);

                    if (Config.EXCEPTTIONS.contains(resp)){
                        GeneralFunctions.showException(view, resp.toUpperCase(), MyEpsf80CSukanyaListFragment.this.getActivity());
                    }
                }catch(Exception e){
                    GeneralFunctions.hideLoader(progressDialog);
                    if (MyEpsf80CSukanyaListFragment.this.getActivity() != null) {
                        Toast.makeText(MyEpsf80CSukanyaListFragment.this.getActivity(), "Unable to load the list.", Toast.LENGTH_LONG).show();
                    }
                }

            }
        }){
            @Override
            public Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<String, String>();
                params.put("userid",uuid);
                params.put("username",uname);
                params.put("passwd",upwd);
                params.put("param1",ip);
                params.put("param2",imei);
                params.put("param3",Config.MVERSION);
                params.put("paramN",paramN);
                params.put("version",Config.MVERSION);
                return params;
            }
        } ;
        // Timeout of 30000 ms with zero retries, so the request is tried once; a timeout reaches
        // onErrorResponse with no networkResponse.
        request.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Volley delivers callbacks on the main thread after this method returns, so the loader is
        // always shown before any callback can hide it.
        VolleySingleton.getInstance(MyEpsf80CSukanyaListFragment.this.getActivity().getBaseContext()).addToRequestQueue(request);

        GeneralFunctions.showLoader(view, progressDialog, MyEpsf80CSukanyaListFragment.this.getActivity());

    }
    public MyEpsf80CSukanyaListFragment() {
        super();
    }

    /**
     * Reports single taps on RecyclerView rows as (child view, adapter position) without consuming
     * the touch stream.
     */
    public static class RecyclerItemClickListener implements  RecyclerView.OnItemTouchListener {
        private  GestureDetector gestureDetector;
        private  OnItemClickListener mListener;

        public interface OnItemClickListener{
            public  void  onItemClick(View view, int position);
        }

        public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
            this.mListener = listener;
            // Returning true from onSingleTapUp makes gestureDetector.onTouchEvent report true
            // only on the up event of a single tap, so scrolls and flings do not trigger clicks.
            gestureDetector = new GestureDetector(context,new GestureDetector.SimpleOnGestureListener() {
                @Override
                public  boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
            // Finds the row under the touch point; touches on empty space give null and are
            // ignored.
            View  childView=view.findChildViewUnder(e.getX(),e.getY());

            if(childView!=null && mListener!=null && gestureDetector.onTouchEvent(e)){
                mListener.onItemClick(childView,view.getChildAdapterPosition(childView));
            }
            // Returns false so the RecyclerView keeps handling scrolling; the click is reported as
            // a side effect.
            return false;
        }

        /**
         * Left empty because onInterceptTouchEvent never claims the gesture, so this is not called
         * with the stream.
         */
        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        if (activity instanceof Activity) {
            Activity hostActivity = (Activity) activity;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Detaching and reattaching rebuilds the view, which runs onCreateView again and re-issues
        // the list request.
        if (id == R.id.btnRetry) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.detach(this).attach(this).commit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Inflate the layout for this fragment
        View view= inflater.inflate(R.layout.fragment_myepsf_80c_sukanya_list, container, false);
        final MySession mySession =new MySession( MyEpsf80CSukanyaListFragment.this.getActivity().getApplicationContext());
        try {
            // A null decrypted user skips the request but still leaves the header and buttons set
            // up.
            String loggedInUser = GeneralFunctions.aes_decrypt(mySession.getLoggedInUser());
            TextView txtHeader = (TextView)view.findViewById(R.id.txtHeader);

            final  Bundle bundle = this.getArguments();
            // The arguments must hold "eightyCItem"; if they do not, the exception is caught below
            // and the rest of the setup in this block is skipped.
            eightyCItem=(EightyCItem) bundle.getSerializable("eightyCItem");
            this.getActivity().setTitle(eightyCItem.getTitle());
            txtHeader.setText(eightyCItem.getTitle());
            itdfGroupName = itdfType==null?"":itdfType.getITDFGroup();



            Button btnRetry=(Button)view.findViewById(R.id.btnRetry);
            if (btnRetry!=null){
                // The retry button is optional in the layout, unlike the add button below, which
                // is used without a null check.
                btnRetry.setOnClickListener((View.OnClickListener) this);
            }
            View    btnFaq=view.findViewById(R.id.btnFaq);

            View    btnAdd=view.findViewById(R.id.btnAdd);

            // The add button passes only eightyCItem, in a fresh Bundle, with no "itdfCategory"
            // key, and replaces this fragment the same way a list tap does.
            btnAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle=new Bundle();
                    FragmentManager fm = MyEpsf80CSukanyaListFragment.this.getActivity().getSupportFragmentManager();
                    final FragmentTransaction ft = fm.beginTransaction();
                    fm.popBackStack();

                    final Fragment fragment = new  MyEpsf80cSukanyaAddFragment();
                    bundle.putSerializable("eightyCItem", eightyCItem);
                    fragment.setArguments(bundle);
                    ft.replace(R.id.container, fragment);
                    ft.addToBackStack(null);
                    ft.commit();
                }
            });
            // Without a network connection only the NO_INTERNET message is shown and no request is
            // queued.
            boolean networkAvaliable= GeneralFunctions.isNetworkAvailable(this.getActivity());
            if (!networkAvaliable){
                String  error="NO_INTERNET";
                GeneralFunctions.showException(view, error, this.getActivity());
            }else{
                if (loggedInUser!=null){
                    prepareSukanyaList(view);
                }
            }
        }catch (Exception ex){

        }

        // Makes the returned view fill its parent in both directions.
        final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);

        return view;
    }
}
