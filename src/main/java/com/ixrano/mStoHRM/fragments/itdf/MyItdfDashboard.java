/*
 * Shows the employee's tax-savings dashboard. When the view is created it checks connectivity and
 * the stored login, then posts session credentials to the menu-and-summary endpoint. On success it
 * fills a one-row grid of categories and an HTML guidelines text. Tapping a cell maps the
 * category's group name to a detail fragment shown in the activity's container. The FAQ button
 * stacks MyItdfFaqFragment over the whole content, and the retry button rebuilds this view so the
 * request runs again. The category list, adapter and loader dialog are fields shared between the
 * request callbacks and the click handlers.
 */
package com.ixrano.mStoHRM.fragments.itdf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixrano.mStoHRM.R;
import com.ixrano.mStoHRM.activity.VolleySingleton;
import com.ixrano.mStoHRM.adapter.CustomEpsfCategoryAdapter;
import com.ixrano.mStoHRM.config.Config;
import com.ixrano.mStoHRM.fragments.general.Fragment404;
import com.ixrano.mStoHRM.objects.ITDFCategory;
import com.ixrano.mStoHRM.objects.MySession;
import com.ixrano.mStoHRM.utils.GeneralFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyItdfDashboard extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    public GridView gridView;
    public CustomEpsfCategoryAdapter gridviewAdapter;
    /**
     * Holds the categories from the latest successful reply and is the same list handed to the
     * adapter, so a grid position is also an index into it for onItemClick; it stays empty until a
     * reply arrives.
     */
    public ArrayList<ITDFCategory> itdfTypes = new ArrayList<>();
    /**
     * progressDialogDash is the loader for the dashboard request; a new one is created per request
     * and hidden by whichever callback handles the reply.
     */
    public ProgressDialog progressDialog = null, progressDialogDash = null;

    public MyItdfDashboard() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getActivity().setTitle("My Tax Savings");
        View rootView = inflater.inflate(R.layout.fragment_myitdf_dashboard, container, false);

        MySession session = new MySession(getActivity().getApplicationContext());
        // The stored login is decrypted only to test it for null; when it is absent no request is
        // made and the grid stays empty.
        String loggedInUser = GeneralFunctions.aes_decrypt(session.getLoggedInUser());

        rootView.findViewById(R.id.btnFaq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                Fragment fragment = new MyItdfFaqFragment();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                // The FAQ fragment is added, not swapped in, on android.R.id.content, so it covers
                // the whole activity content while this dashboard stays underneath; the back-stack
                // entry lets Back remove it.
                transaction.add(android.R.id.content, fragment)
                        .addToBackStack(null).commit();
            }
        });
        Button btnRetry = (Button) rootView.findViewById(R.id.btnRetry);
        // The retry button may be missing from the layout, hence the null check; its clicks go to
        // onClick below.
        if (btnRetry != null)
            btnRetry.setOnClickListener(this);

        // Without a network the request is skipped and the NO_INTERNET view is shown instead.
        if (GeneralFunctions.isNetworkAvailable(getActivity())) {
            if (loggedInUser != null)
                prepareITDFCategoryGrid(rootView);
        } else {
            GeneralFunctions.showException(rootView, "NO_INTERNET", getActivity());
        }

        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        return rootView;
    }

    private void prepareITDFCategoryGrid(final View rootView) {
        // On API 21 and above the dialog uses the app's dialog theme; older versions get the
        // default style.
        if (Build.VERSION.SDK_INT >= 21)
            progressDialogDash = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        else
            progressDialogDash = new ProgressDialog(getActivity());

        try {

            final CoordinatorLayout itdfGroupView = (CoordinatorLayout) rootView.findViewById(R.id.itdfGroupView);

            String url = Config.BASE_URL + "ItdfApp/get_employee_menu_and_summary";
            MySession session = new MySession(getActivity().getApplicationContext());
            final String username = session.getUserName();
            final String uniqueId = session.getUniqueId();
            final String strExpirydate = GeneralFunctions.aes_decrypt(session.getPasswordExpiryDate());
            // paramN carries a SHA-2 hash of the decrypted unique id, while the userid parameter
            // sends the value as stored in the session.
            final String paramN = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(session.getUniqueId()));
            final String password = session.getPassword();
            final String param1 = GeneralFunctions.getDeviceIpAddress(getActivity());
            final String param2 = GeneralFunctions.getDeviceId(getActivity());
            gridView = (GridView) rootView.findViewById(R.id.gridITDFDashboard);
            final TextView txtGuideLines = (TextView) rootView.findViewById(R.id.txtGuidelines);
            gridView.setOnItemClickListener(this);
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            try {

                            // The reply is first classified by its authentication status,
                            // lower-cased; only success reaches the data path, while failed and
                            // unauthorized show the INVALID_USER view.
                            switch (GeneralFunctions.isAuthenticated(response).toLowerCase()) {
                                case "success":
                                    GeneralFunctions.hideLoader(progressDialogDash);
                                    String responseStatus = GeneralFunctions.getResponseStatus(response);

                                    // A success reply can still carry a status listed in
                                    // Config.EXCEPTTIONS; its upper-cased name then picks the
                                    // exception view and the grid is not rebuilt.
                                    if (Config.EXCEPTTIONS.contains(responseStatus)) {
                                        GeneralFunctions.showException(rootView, responseStatus.toUpperCase(), getActivity());
                                    } else {
                                        JSONObject jsonObj = new JSONObject(response);
                                        String guideLine = jsonObj.getString("guide_line");
                                        JSONArray jsonArray = jsonObj.getJSONArray("result");
                                        itdfTypes = ITDFCategory.fromJson(jsonArray);
                                        gridviewAdapter = new CustomEpsfCategoryAdapter(getActivity(),
                                                R.layout.fragment_myitdf_grid_row, itdfTypes);
                                        // One column per category makes the grid a single row, for
                                        // example 4 categories give 4 columns; setDynamicWidth
                                        // then sizes the grid so every column fits.
                                        gridView.setNumColumns(itdfTypes.size());
                                        gridView.setAdapter(gridviewAdapter);
                                        setDynamicWidth(gridView);

                                        Spanned sp = Html.fromHtml(guideLine);
                                        txtGuideLines.setText(sp);
                                    }

                                    // The adapter can still be null here when the first reply was
                                    // an exception status, so the refresh is guarded.
                                    if (gridviewAdapter != null)
                                        gridviewAdapter.notifyDataSetChanged();
                                    // The group view is made visible for every success reply,
                                    // including those shown as an exception.
                                    itdfGroupView.setVisibility(View.VISIBLE);

                                    break;
                                case "failed":
                                case "unauthorized":
                                    GeneralFunctions.hideLoader(progressDialogDash);
                                    GeneralFunctions.showException(rootView, "INVALID_USER", getActivity());
                                    break;
                            }

                            } catch (Exception e) {
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            try {
                                GeneralFunctions.hideLoader(progressDialogDash);
                                // The error body is decoded as UTF-8 and put through the same
                                // checks as a normal reply, so an authentication failure and a
                                // listed status can each show their view in turn.
                                String err = new String(error.networkResponse.data, "utf-8");
                                if (GeneralFunctions.isAuthenticated(err).equalsIgnoreCase("failed")) {
                                    GeneralFunctions.showException(rootView, "INVALID_USER", getActivity());
                                }

                                String responseStatus = GeneralFunctions.getResponseStatus(err);

                                if (Config.EXCEPTTIONS.contains(responseStatus)) {
                                    GeneralFunctions.showException(rootView, responseStatus.toUpperCase(), getActivity());
                                }


                            } catch (Exception e) {
                            }
                        }
                    }
            ) {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("userid", uniqueId);
                    params.put("username", username);
                    params.put("passwd", password);
                    params.put("expirydate", strExpirydate);
                    params.put("param1", param1);
                    params.put("param2", param2);
                    params.put("param3", Config.MVERSION);
                    params.put("paramN", paramN);
                    params.put("version", Config.MVERSION);
                    return params;
                }
            };

            // A 30-second timeout with zero retries means a slow server reaches onErrorResponse
            // after one attempt instead of the credentials being posted again.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(stringRequest);

            // The loader is shown after queuing; Volley delivers callbacks on the main thread, so
            // hideLoader cannot run before this call returns.
            GeneralFunctions.showLoader(rootView, progressDialogDash, getActivity());
        } catch (Exception e) {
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
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        Bundle bundle = new Bundle();
        try {
            // The position indexes itdfTypes directly, which matches the grid because the adapter
            // was built from this same list.
            ITDFCategory itdfCategory = itdfTypes.get(position);
            String itdfCategoryCode = itdfCategory.getITDFGroup();

            Fragment fragment ;
            // Categories are routed by the exact group text from the server; any unmatched value,
            // including a change of spelling or case, opens Fragment404.
            switch (itdfCategoryCode) {
                case "HRA":
                    fragment = new MyItdfHraListFragment();
                    break;
                case "Housing loan":
                    fragment = new MyItdfHloanListFragment();
                    break;
                case "Ded. Under Sec 80C to 80CCG":
                    fragment = new MyItdfTax80cFragment();
                    break;
                case "Ded. Under Chapter VI A":
                    fragment = new MyItdfTaxExemptionsFragment();
                    break;
                case "PREV_INCOME":
                    fragment = new MyItdfIncomePrevEmployerFragment();
                    break;
                default:
                    fragment = new Fragment404();
                    break;
            }

            if (itdfCategory != null) {
                // The chosen fragment receives the whole category as a Serializable under the key
                // itdfType.
                bundle.putSerializable("itdfType", itdfCategory);
            }

            fragment.setArguments(bundle);
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Replacing in R.id.container with a back-stack entry lets Back return to this
            // dashboard, which then recreates its view and reloads.
            transaction.replace(R.id.container, fragment);
            transaction.addToBackStack(null);
            transaction.commit();

        } catch (ClassCastException e) {

        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnRetry) {
            FragmentManager fragmentManager = getFragmentManager();
            // Detaching and reattaching destroys and recreates this fragment's view, so
            // onCreateView runs again and repeats the network check and request.
            fragmentManager.beginTransaction().detach(this).attach(this).commit();
        }
    }

    /**
     * Widens the grid to the summed width of its cells so a single row of columns is not squeezed
     * into the parent's width.
     */
    private void setDynamicWidth(GridView mGridView) {
        ListAdapter mListAdapter = mGridView.getAdapter();
        if (mListAdapter == null) {
            // pre-condition
            return;
        }

        int totalWidth = 0;
        int count = mListAdapter.getCount();
        // Only item 0 is inflated and measured with unspecified specs (0, 0), so its natural width
        // stands for every cell; for example, 5 items with the first at 120 px give a 600 px grid.
        View listItem = mListAdapter.getView(0, null, mGridView);
        listItem.measure(0, 0);
        totalWidth = listItem.getMeasuredWidth() * count;


        ViewGroup.LayoutParams params = mGridView.getLayoutParams();
        params.width = totalWidth;
        mGridView.setLayoutParams(params);
    }
}
