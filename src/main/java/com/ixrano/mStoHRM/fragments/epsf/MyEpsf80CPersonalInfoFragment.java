/*
 * Shows the family members tied to an EightyCItem in a list and lets the user open an add screen
 * from a row or the add button. When the view is created and the network is up, prepareFamilyList
 * posts the session credentials and device parameters to a web service. On an authenticated
 * success response it fills a RecyclerView with FamilyMember entries and reveals the main
 * container. A row tap or the add button replaces this fragment with
 * MyEpsf80PersonalInfoAddFragment and forwards the EightyCItem received in this fragment's
 * arguments. The retry button detaches and reattaches the fragment, so onCreateView runs again and
 * the request is sent again.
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
import com.ixrano.mStoHRM.adapter.CustomEpsfFamilyListAdapter;
import com.ixrano.mStoHRM.adapter.DividerItemDecoration;
import com.ixrano.mStoHRM.config.Config;
import com.ixrano.mStoHRM.objects.EightyCItem;
import com.ixrano.mStoHRM.objects.FamilyMember;
import com.ixrano.mStoHRM.objects.ITDFCategory;
import com.ixrano.mStoHRM.objects.MySession;
import com.ixrano.mStoHRM.utils.GeneralFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyEpsf80CPersonalInfoFragment extends Fragment implements
        View.OnClickListener {

    private RecyclerView recyclerView;
    private CustomEpsfFamilyListAdapter mAdapter;
    /**
     * Replaced as a whole when a response is parsed; the row click handler indexes into this same
     * list, so positions match the adapter built from it.
     */
    private ArrayList<FamilyMember> members = new ArrayList<>();
    /**
     * Created anew on each prepareFamilyList call; hidden in the success, failed/unauthorized and
     * exception paths and in the error listener.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Read from the fragment arguments in onCreateView and forwarded unchanged to the add screen.
     */
    private EightyCItem eightyCItem;
    private ITDFCategory itdfType = null;
    private String itdfTitle = null, itdfGroupName = null;

    /**
     * Builds and queues one POST request; every UI change that depends on the reply happens later,
     * in the Volley listeners, once the response is delivered.
     */
    private void prepareFamilyList(final View rootView) {
        final LinearLayout container = (LinearLayout) rootView.findViewById(R.id.ltMainContainer);

        // The themed dialog constructor is used on Lollipop and later, the plain one on older
        // releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        } else {
            progressDialog = new ProgressDialog(getActivity());
        }

        String WEB_SERVICE_URL = Config.BASE_URL + "smartApp/my_holidays";
        MySession mySession = new MySession(getActivity().getApplicationContext());
        // Credentials are read once here and captured as finals, so getParams sends these values
        // even if the session changes before Volley builds the body.
        final String user = mySession.getUserName();
        final String userId = mySession.getUniqueId();
        final String passwd = mySession.getPassword();

        String param1 = GeneralFunctions.getDeviceIpAddress(getActivity());
        String param2 = GeneralFunctions.getDeviceId(getActivity());
        // paramN comes from the session's unique id, run through GeneralFunctions.aes_decrypt and
        // then getSha2Hash.
        String paramN = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(mySession.getUniqueId()));
        // One Bundle per request, shared by every row tap, so values put on one tap stay there for
        // the next.
        final Bundle arguments = new Bundle();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, WEB_SERVICE_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Lower-casing lets the server answer in any letter case; a value other than
                    // the three cases below matches nothing and leaves the screen unchanged.
                    switch (GeneralFunctions.isAuthenticated(response).toLowerCase()) {
                        case "success":
                            GeneralFunctions.hideLoader(progressDialog);
                            String status = GeneralFunctions.getResponseStatus(response);
                            // A status found in Config.EXCEPTTIONS replaces the list with that
                            // error screen, upper-cased to form its key.
                            if (Config.EXCEPTTIONS.contains(status)) {
                                GeneralFunctions.showException(rootView, status.toUpperCase(), getActivity());
                            } else {
                                // Sample family data; the server response is only used for the status checks above
                                JSONObject jsonObject = new JSONObject("{\"message\":\"success\",\"result\":[\n" +
                                        "{\"name\":\"Aarav Demo\",\"gender\":\"Male\",\"relation\":\"Son\",\"date_of_birth\":\"2010-04-18\",\"school_going\":\"Yes\",\"hostel_stay\":\"No\",\"age\":\"8\"},\n" +
                                        "{\"name\":\"Diya Demo\",\"gender\":\"Female\",\"relation\":\"Daughter\",\"date_of_birth\":\"2002-06-12\",\"school_going\":\"Yes\",\"hostel_stay\":\"Yes\",\"age\":\"16\"}]}");
                                JSONArray jsonArray = jsonObject.getJSONArray("result");
                                // The list is parsed from the "result" array; each element becomes
                                // one row.
                                members = FamilyMember.fromJson(jsonArray);

                                recyclerView = (RecyclerView) rootView.findViewById(R.id.holiday_recycler);
                                mAdapter = new CustomEpsfFamilyListAdapter(members);
                                // Rows never change the RecyclerView's own size, which lets it
                                // skip a full relayout on adapter updates.
                                recyclerView.setHasFixedSize(true);
                                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(recyclerView.getContext());
                                recyclerView.setLayoutManager(mLayoutManager);
                                recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
                                recyclerView.setItemAnimator(new DefaultItemAnimator());
                                recyclerView.setAdapter(mAdapter);

                                // Taps are detected by the nested RecyclerItemClickListener rather
                                // than by the adapter's views.
                                recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(View view, int position) {
                                        // The position comes from getChildAdapterPosition; a tap
                                        // on the second row gives 1, so members.get(1) is used.
                                        FamilyMember family = members.get(position);
                                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                        // The pop is queued before this transaction commits, so it
                                        // runs first; the top back-stack entry is removed and the
                                        // new screen takes its place instead of stacking on top.
                                        fragmentManager.popBackStack();
                                        Fragment fragment = new MyEpsf80PersonalInfoAddFragment();
                                        // Only when the tapped entry is non-null are the item and
                                        // itdfGroupName, under "itdfCategory", put into the shared
                                        // bundle.
                                        if (family != null) {
                                            arguments.putSerializable("eightyCItem", eightyCItem);
                                            arguments.putString("itdfCategory", itdfGroupName);
                                        }
                                        fragment.setArguments(arguments);
                                        fragmentTransaction.replace(R.id.container, fragment);
                                        fragmentTransaction.addToBackStack(null);
                                        fragmentTransaction.commit();
                                    }
                                }));

                            }
                            // This runs after either branch; mAdapter is still null when an
                            // exception screen was shown before any list was built.
                            if (mAdapter != null) {
                                mAdapter.notifyDataSetChanged();
                            }
                            // The main container is made visible only in this success branch,
                            // after the list or the error screen has been set up.
                            container.setVisibility(View.VISIBLE);
                            break;
                        // Both "failed" and "unauthorized" lead to the same invalid-user screen.
                        case "failed":
                        case "unauthorized":
                            GeneralFunctions.hideLoader(progressDialog);
                            GeneralFunctions.showException(rootView, "INVALID_USER", getActivity());
                            break;

                    }
                } catch (Exception e) {
                    // Any parse or view error ends here: the loader goes away but no list is
                    // built.
                    GeneralFunctions.hideLoader(progressDialog);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // networkResponse is null when no HTTP response arrived, such as on a timeout.
                    // The connection error is then shown instead.
                    GeneralFunctions.hideLoader(progressDialog);
                    // Reached on timeouts and when no connection was made; the body cannot be
                    // read, so the connection error is shown and nothing else.
                    if (error.networkResponse == null) {
                        GeneralFunctions.showException(rootView, "NO_INTERNET", getActivity());
                        return;
                    }
                    // The error body is decoded as UTF-8 so the same auth and status helpers used
                    // for success responses can read it.
                    String responseBody = new String(error.networkResponse.data, "utf-8");
                    String authStatus = GeneralFunctions.isAuthenticated(responseBody);
                    // After an invalid-user screen the status check below still runs, so a listed
                    // status can show a second error screen on the same root view.
                    if (authStatus.equalsIgnoreCase("failed")) {
                        GeneralFunctions.showException(rootView, "INVALID_USER", getActivity());
                    }
                    String status = GeneralFunctions.getResponseStatus(responseBody);
                    if (Config.EXCEPTTIONS.contains(status)) {
                        GeneralFunctions.showException(rootView, status.toUpperCase(), getActivity());

                    }
                } catch (Exception e) {
                }
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("userid", userId);
                params.put("username", user);
                params.put("passwd", passwd);
                params.put("param1", param1);
                params.put("param2", param2);
                params.put("param3", Config.MVERSION);
                params.put("paramN", paramN);
                params.put("version", Config.MVERSION);
                return params;
            }
        };
        // A 30-second timeout with zero retries: a slow server yields one onErrorResponse call
        // with no network response, shown as NO_INTERNET.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        );

        // The request joins the shared VolleySingleton queue; the loader is shown right after, and
        // Volley delivers the reply later on the main thread, so it is shown before any listener
        // can hide it.
        VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(stringRequest);
        GeneralFunctions.showLoader(rootView, progressDialog, getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            Activity a = (Activity) context;
        }
    }

    /**
     * Detaching and reattaching destroys and recreates the view, so onCreateView repeats the
     * network check and the request.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnRetry:
                getFragmentManager().beginTransaction().detach(this).attach(this).commit();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_myepsf_80c_personal_info, container, false);
        MySession mySession = new MySession(getActivity().getApplicationContext());
        try {
            // A null logged-in user skips the request; the screen then keeps only its header and
            // buttons.
            final String loggedInUser = GeneralFunctions.aes_decrypt(mySession.getLoggedInUser());

            TextView txtHeader = (TextView) rootView.findViewById(R.id.txtHeader);
            // If the arguments are missing, the exception lands in the empty catch below and the
            // remaining setup, including the buttons, is skipped.
            eightyCItem = (EightyCItem) getArguments().getSerializable("eightyCItem");
            getActivity().setTitle("My Profile & Family");
            txtHeader.setText("Family Details");

            Button btnSubmit = (Button) rootView.findViewById(R.id.btnRetry);
            // The retry button may not exist in this layout, hence the null check.
            if (btnSubmit != null)
                btnSubmit.setOnClickListener(this);

            View btnAdd = rootView.findViewById(R.id.btnAdd);
            // The add button sends a fresh bundle holding only the item, unlike a row tap, which
            // also sets the category.
            btnAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Bundle arguments = new Bundle();
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentManager.popBackStack();
                    Fragment fragment = new MyEpsf80PersonalInfoAddFragment();
                    arguments.putSerializable("eightyCItem", eightyCItem);
                    fragment.setArguments(arguments);
                    fragmentTransaction.replace(R.id.container, fragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
            });

            // With no network the error screen is shown and no request is sent.
            boolean isNetworkAvailable = GeneralFunctions.isNetworkAvailable(getActivity());
            if (!isNetworkAvailable) {
                GeneralFunctions.showException(rootView, "NO_INTERNET", getActivity());
            } else if (loggedInUser != null) {
                prepareFamilyList(rootView);
            }
        } catch (Exception ex) {
        }

        // The root view is set to fill its parent in both directions, whatever the inflate step
        // produced.
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return rootView;
    }

    /**
     * Turns a single tap on a RecyclerView row into a callback with that row's adapter position
     * while leaving scrolling to the RecyclerView.
     */
    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
        private OnItemClickListener mListener;
        private GestureDetector gestureDetector;

        public interface OnItemClickListener {
            public void onItemClick(View view, int position);
        }

        public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
            mListener = listener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true here makes gestureDetector.onTouchEvent report true only for
                    // the up event that completes a single tap, so drags and flings never fire a
                    // click.
                    return true;
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
            // This is null when the touch falls outside every row, for example on a divider gap
            // below the last item.
            View childView = view.findChildViewUnder(e.getX(), e.getY());
            if (childView != null && mListener != null && gestureDetector.onTouchEvent(e)) {
                mListener.onItemClick(childView, view.getChildAdapterPosition(childView));
            }
            // Returning false lets the RecyclerView keep handling the event itself, so the list
            // still scrolls.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }


}
