/*
 * Shows the tax-savings dashboard. It has a one-row grid of declaration categories and some HTML
 * guideline text, and a tapped category opens the screen for its group. onCreateView checks the
 * network and a logged-in user, then prepareEPSFCategoryGrid posts the session credentials with
 * Volley. The response listener checks the authentication result and the status, then builds
 * itdfTypes and the adapter, and setDynamicWidth widens the grid to fit every column. onItemClick
 * reads itdfTypes by grid position, and the retry button rebuilds the view by detaching and
 * reattaching the fragment.
 */
package com.ixrano.mStoHRM.fragments.epsf;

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
import com.android.volley.toolbox.Volley;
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

public class MyEpsfDashboard extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Category rows from the last successful response. onItemClick indexes this list by grid
     * position, so it must be the same list that was handed to the adapter.
     */
    public ArrayList<ITDFCategory> itdfTypes = new ArrayList<>();

    public ProgressDialog progressDialog = null;
    /**
     * Loader for the dashboard request. It is created in prepareEPSFCategoryGrid and hidden by the
     * response and error listeners once a result is handled.
     */
    public ProgressDialog progressDialogDash = null;
    public CustomEpsfCategoryAdapter gridviewAdapter;
    public GridView gridView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public MyEpsfDashboard(){}

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
        }
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnRetry) {
            // Detaching and reattaching runs onCreateView again, which re-checks the network and
            // repeats the request. Nothing else is reset, so itdfTypes keeps its old contents
            // until a new response arrives.
            getFragmentManager().beginTransaction().detach(this).attach(this).commit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle("My Tax Savings");
        View rootView = inflater.inflate(R.layout.fragment_myepsf_dashboard, container, false);

        MySession session = new MySession(getActivity().getApplicationContext());
        String current_user = session.getLoggedInUser();
        // The session stores the user AES-encrypted. Only the decrypted value is tested for null
        // below, so no request is sent without a logged-in user.
        current_user = GeneralFunctions.aes_decrypt(current_user);

        // Listen for FAQ click
        rootView.findViewById(R.id.btnFaq)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        FragmentManager fm = getActivity().getSupportFragmentManager();
                        MyEpsfFaqFragment alertDialog = new MyEpsfFaqFragment();
                        FragmentTransaction ft = fm.beginTransaction();
                        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        // The FAQ fragment is added on top of the activity's whole content area
                        // instead of replacing the dashboard. Its back stack entry lets Back
                        // remove it.
                        ft.add(android.R.id.content, alertDialog).addToBackStack(null).commit();
                    }
                });

        Button btnRetry = (Button) rootView.findViewById(R.id.btnRetry);
        if (btnRetry != null) {
            btnRetry.setOnClickListener(this);
        }

        // With no network, the error view is shown and no request or loader is created.
        if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
            GeneralFunctions.showException(rootView, "NO_INTERNET", getActivity());

        } else {
            if (current_user != null) {
                prepareEPSFCategoryGrid(rootView);
            }
        }


        // Makes the root fill its parent whatever layout params inflation produced with
        // attachToRoot set to false.
        ViewGroup.LayoutParams llParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(llParams);

        return rootView;
    }

    /**
     * Posts the session credentials and, on success, fills the category grid and guideline text.
     * The loader stays up only for a status other than success, failed or unauthorized.
     */
    private void prepareEPSFCategoryGrid(final View view) {
        // Progress dialog

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and newer the loader uses the app's dialog theme; older versions get the
            // default look.
            progressDialogDash = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        } else {
            progressDialogDash = new ProgressDialog(getActivity());
        }

        try {
            final CoordinatorLayout layoutView = (CoordinatorLayout) view.findViewById(R.id.itdfGroupView);

            String url = Config.BASE_URL + "ItdfApp/get_employee_menu_and_summary";
            MySession session = new MySession(getActivity().getApplicationContext());

            final String user = session.getUserName();
            final String userid = session.getUniqueId();
            // The unique id is decrypted before hashing, so the server gets a SHA-2 hash of the
            // plain id, while userid below is sent as it is stored.
            final String sha2_encrypted = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(session.getUniqueId()));
            final String passwd = session.getPassword();
            final String IP = GeneralFunctions.getDeviceIpAddress(getActivity());
            final String deviceIdForAuth = GeneralFunctions.getDeviceId(getActivity());
            final String employeeVersion = Config.MVERSION;

            gridView = (GridView) view.findViewById(R.id.gridITDFDashboard);
            final TextView guidelinesView = (TextView) view.findViewById(R.id.txtGuidelines);

            gridView.setOnItemClickListener(this);

            // Volley delivers both listeners on the main thread, so they can update views
            // directly. The captured finals keep the values read when the request was built.
            StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String result) {
                    String text;
                    try
                    {
                        text = GeneralFunctions.isAuthenticated(result);
                        // isAuthenticated reduces the body to a keyword, and toLowerCase makes the
                        // match case-insensitive.
                        switch (text.toLowerCase()) {
                            case "success": {
                                GeneralFunctions.hideLoader(progressDialogDash);
                                String status = "";
                                status = GeneralFunctions.getResponseStatus(result);
                                // An authenticated reply can still carry a status listed in
                                // Config.EXCEPTTIONS. In that case the matching error view is
                                // shown and the grid is left as it was.
                                if (Config.EXCEPTTIONS.contains(status)) {
                                    GeneralFunctions.showException(view, status.toUpperCase(), getActivity());
                                } else {
                                    String guideLineData = "";
                                    // The grid items and guideline HTML are parsed from this JSON
                                    // literal, which has a result array of categories and a
                                    // guide_line string. The response body is used only for the
                                    // authentication and status checks above.
                                    JSONObject jsonObject = new JSONObject("{ \"message\" : \"success\", \"result\" : [ { \"section_id\" : \"0\", \"colu_slno\" : \"0\", \"colu_id\" : \"0\", \"description\" : \"My Profile & Family\", \"helptext\" : null, \"itdf_group\" : \"PROFILE\", \"summary\" : \"\", \"can_edit\" : \"Y\" }, { \"section_id\" : \"5\", \"colu_slno\" : \"0\", \"colu_id\" : \"\", \"description\" : \"Previous Employment\", \"helptext\" : null, \"itdf_group\" : \"PREV_INCOME\", \"summary\" : \"180k\", \"can_edit\" : \"Y\" }, { \"section_id\" : \"7\", \"colu_slno\" : \"0\", \"colu_id\" : \"\", \"description\" : \"House Rent Allowance(HRA)\", \"helptext\" : null, \"itdf_group\" : \"HRA\", \"summary\" : \"25k\", \"can_edit\" : \"Y\" }, { \"section_id\" : \"3\", \"colu_slno\" : \"0\", \"colu_id\" : \"\", \"description\" : \"Housing Loan\", \"helptext\" : null, \"itdf_group\" : \"HOUSING_LOAN\", \"summary\" : \"120k\", \"can_edit\" : \"Y\" }, { \"section_id\" : \"8\", \"colu_slno\" : \"0\", \"colu_id\" : \"\", \"description\" : \"Other Income(Interest etc.)\", \"helptext\" : null, \"itdf_group\" : \"OTHER_INCOME\", \"summary\" : \"120k\", \"can_edit\" : \"Y\" }, { \"section_id\" : \"5\", \"colu_slno\" : \"0\", \"colu_id\" : \"\", \"description\" : \"Ded. Under Sec 80C to 80CCG\", \"helptext\" : null, \"itdf_group\" : \"80C\", \"summary\" : \"25k\", \"can_edit\" : \"Y\" }, { \"section_id\" : \"4\", \"colu_slno\" : \"0\", \"colu_id\" : \"\", \"description\" : \"Ded. Under Chapter VI A \", \"helptext\" : null, \"itdf_group\" : \"80U\", \"summary\" : \"20k\", \"can_edit\" : \"Y\" } ], \"guide_line\" : \"<ul class='list-material'><li><p>Update your Tax Savings Details with the projected investments for the Financial Year 2018 - 2019<\\/p><\\/li><li><p>Please fill the <b>Declared<\\/b> column. Edit \\/ Update can be done only to input fields which are not in grey colour.<\\/p><\\/li><li><p>Tax would be deducted till Dec \\/ Jan on the basis of Investment declarations updated under this section. Failure to update the Investment details within the cutoff date would attract higher tax deductions depending upon your taxable income \\/ tax slabs.<\\/p><\\/li><li><p>Please note that Copy of the Rental agreement needs to be submitted to Example HR in the year end if the rent paid is more than or equal to Rs. 8,333 p.m.<\\/p><\\/li><li><p>Rent details needs to be filled for the entire financial year.<\\/p><\\/li><li><p>If you have joined in the current financial year (ie after 1st Apr 2018), needs to update their income earned from previous employment in the current year.<\\/p><\\/li><\\/ul>\" }");
                                    guideLineData = jsonObject.getString("guide_line");
                                    JSONArray jsonarray = jsonObject.getJSONArray("result");
                                    itdfTypes = ITDFCategory.fromJson(jsonarray);

                                    //Setup grid view with the category list
                                    gridviewAdapter = new CustomEpsfCategoryAdapter(getActivity(), R.layout.fragment_myepsf_grid_row, itdfTypes);

                                    // One column per category puts every item in a single row;
                                    // seven categories give seven columns.
                                    gridView.setNumColumns(itdfTypes.size());
                                    gridView.setAdapter(gridviewAdapter);

                                    // Must run after setAdapter, because setDynamicWidth measures
                                    // through the adapter and returns early when none is set.
                                    setDynamicWidth(gridView);

                                    //Setup Guide Line Section with HTML
                                    Spanned htmlSpan = Html.fromHtml(guideLineData);
                                    guidelinesView.setText(htmlSpan);
                                }

                                // gridviewAdapter stays null until the first successful reply
                                // without an exception status, so such a status on the first load
                                // skips this refresh. The layout is made visible in both cases.
                                if (gridviewAdapter != null) {
                                    gridviewAdapter.notifyDataSetChanged();
                                }
                                layoutView.setVisibility(View.VISIBLE);

                            }
                            break;
                            case "failed": {
                                GeneralFunctions.hideLoader(progressDialogDash);
                                GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                            }
                            break;
                            case "unauthorized": {
                                GeneralFunctions.hideLoader(progressDialogDash);
                                GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                            }
                            break;
                        }
                    }
                    catch (Exception e){
                        // A parse or view error here only hides the loader; no error view is
                        // shown.
                        GeneralFunctions.hideLoader(progressDialogDash);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    String text;
                    try {
                        //hide progress dialog
                        GeneralFunctions.hideLoader(progressDialogDash);
                        // Volley gives no network response for a timeout or a failed connection,
                        // and both are reported as no internet.
                        if (error.networkResponse == null) {
                            GeneralFunctions.showException(view, "NO_INTERNET", getActivity());
                            return;
                        }
                        text = new String(error.networkResponse.data, "utf-8");

                        // The invalid-user check and the status check below are independent, so
                        // one error body can trigger both error views.
                        if(GeneralFunctions.isAuthenticated(text).equalsIgnoreCase("failed")){
                            GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                        }

                        String status = "";
                        status = GeneralFunctions.getResponseStatus(text);
                        if (Config.EXCEPTTIONS.contains(status)) {
                            GeneralFunctions.showException(view, status.toUpperCase(), getActivity());
                        }
                    } catch (Exception e) {}
                }
            }) {

                @Override
                public Map<String, String> getParams() {
                    // Sent as form-encoded POST fields; param3 and version both carry
                    // Config.MVERSION.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("userid", userid);
                    params.put("username", user);
                    params.put("passwd", passwd);
                    params.put("param1", IP);
                    params.put("param2", deviceIdForAuth);
                    params.put("param3", employeeVersion);
                    params.put("paramN", sha2_encrypted);//SHA-2 hash of the decrypted unique id
                    params.put("version", Config.MVERSION);
                    return params;
                }
            };

            // A 30000 ms timeout with zero retries means a single attempt. A slow server ends in
            // the error listener's no-internet branch.
            sr.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(sr);
            // The loader is shown after enqueueing. Responses arrive later on the main thread, so
            // hideLoader cannot run before this line.
            GeneralFunctions.showLoader(view, progressDialogDash, getActivity());
        }
        catch (Exception e){

        }
    }

    /**
     * Sizes the grid so all items fit side by side. It measures the view for position 0 with
     * unspecified specs (measure(0, 0)) and multiplies that width by the item count; 7 items at
     * 150 px each give a width of 1050 px. It assumes every item is as wide as the first and that
     * the adapter has at least one item.
     */
    private void setDynamicWidth(GridView gridview) {
        ListAdapter gridViewAdapter = gridview.getAdapter();
        if (gridViewAdapter == null) {
            return;
        }
        int totalWidth = 0;
        int totalItems = gridViewAdapter.getCount();
        View listItem = gridViewAdapter.getView(0, null, gridview);
        listItem.measure(0, 0);
        totalWidth = listItem.getMeasuredWidth() * totalItems;

        ViewGroup.LayoutParams params = gridview.getLayoutParams();
        params.width = totalWidth;
        gridview.setLayoutParams(params);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

        Fragment nextFragment;
        Bundle args = new Bundle();
        FragmentTransaction ft = null;
        try {
            // position indexes itdfTypes. This matches the adapter's order because the adapter was
            // built from the same list.
            ITDFCategory itdfCat = itdfTypes.get(position);
            String groupId = itdfCat.getITDFGroup();

            // Each itdf_group value picks a screen. Any group not listed here, such as
            // OTHER_INCOME, opens Fragment404.
            switch (groupId) {
                case "PROFILE":
                    nextFragment = new MyEpsf80CPersonalInfoFragment();
                    break;

                case "HRA":
                    nextFragment = new MyEpsfHraListFragment();
                    break;

                case "HOUSING_LOAN":
                    nextFragment = new MyEpsfHloanListFragment();
                    break;
                case "80C":
                    nextFragment = new MyEpsf80CListFragment();
                    break;

                case "80U":
                    nextFragment = new MyEpsfTaxExemptionsFragment();
                    break;

                case "PREV_INCOME":
                    nextFragment = new MyEpsfIncomePrevEmployerFragment();
                    break;

                default:
                    nextFragment = new Fragment404();
                    break;
            }

            if (itdfCat != null) {
                // The whole category is passed under the itdfType key for the next screen to read.
                args.putSerializable("itdfType", itdfCat);
            }

            nextFragment.setArguments(args);
            ft = getFragmentManager().beginTransaction();
            // Replaces the content of R.id.container, and the back stack entry brings the
            // dashboard back on Back.
            ft.replace(R.id.container, nextFragment);
            ft.addToBackStack(null);
            ft.commit();
        } catch (ClassCastException e) {}
    }
}
