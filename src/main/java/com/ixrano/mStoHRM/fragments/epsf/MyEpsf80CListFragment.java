/*
 * Shows a list of deduction categories and opens a per-category screen when a row is tapped.
 * onCreateView inflates the layout and reads the "itdfType" and "itdfCategory" arguments. It calls
 * prepare80CList only when the network is available and the stored logged-in user decrypts to
 * non-null. prepare80CList posts session values through the shared Volley queue; on an
 * authenticated success it builds the RecyclerView, its adapter and a RecyclerItemClickListener.
 * That listener reports the innermost visible view under a tap: image views open a guidelines
 * dialog, other views replace the container with a fragment picked by the row's group, and the
 * shared openPopup field blocks navigation while the dialog is open.
 */
package com.ixrano.mStoHRM.fragments.epsf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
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
import com.ixrano.mStoHRM.adapter.CustomEpsf80CListAdapter;
import com.ixrano.mStoHRM.adapter.DividerItemDecoration;
import com.ixrano.mStoHRM.config.Config;
import com.ixrano.mStoHRM.fragments.general.Fragment404;
import com.ixrano.mStoHRM.objects.EightyCItem;
import com.ixrano.mStoHRM.objects.ITDFCategory;
import com.ixrano.mStoHRM.objects.MySession;
import com.ixrano.mStoHRM.utils.GeneralFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyEpsf80CListFragment extends Fragment implements View.OnClickListener {
    /**
     * Null until the first successful response builds it inside prepare80CList.
     */
    public RecyclerView recyclerView;
    /**
     * Created in the success branch; onResponse checks it for null because the exception branch
     * never assigns it.
     */
    public CustomEpsf80CListAdapter mAdapter;
    /**
     * Replaced by the parsed list before the adapter is built; the tap handler indexes this field
     * by adapter position, so it must hold the same list the adapter was given.
     */
    public ArrayList<EightyCItem> eightyCItems = new ArrayList<EightyCItem>();
    /**
     * Created fresh in each prepare80CList call, shown after the request is queued and hidden by
     * whichever callback runs.
     */
    public ProgressDialog progressDialog = null;
    /**
     * Read from the "itdfType" argument in onCreateView; its group name seeds itdfGroupName.
     */
    public ITDFCategory itdfType = null;
    /**
     * Set from the "itdfCategory" argument, or "" when that argument is absent.
     */
    public String itdfTitle = null;
    /**
     * Holds the itdfType group, or "" without one, and is overwritten with the header text when a
     * category title was passed.
     */
    public String itdfGroupName = null;
    /**
     * True while the guidelines dialog is showing; set by the tap handler and cleared only by the
     * dialog's OK button or a fresh successful load.
     */
    public boolean openPopup = false;

    /**
     * Issues one POST for the signed-in user and, on success, fills the list and wires row taps;
     * view_base is the inflated fragment layout, used both for lookups and for showing exception
     * views.
     */
    private void prepare80CList(final View view_base) {
        // Looked up before the request so the success callback can reveal the container once the
        // list is built.
        final LinearLayout content = (LinearLayout) view_base.findViewById(R.id.ltMainContainer);
        // On API 21 and above the dialog gets the app dialog theme; older versions use the
        // default.
        if (Build.VERSION.SDK_INT >= 21) {
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        } else {
            progressDialog = new ProgressDialog(getActivity());
        }

        String requestURL = Config.BASE_URL + "smartApp/my_holidays";
        // Session values are read once here and held as finals, because the anonymous getParams
        // below can capture only final locals and runs later, when Volley sends the request.
        MySession session = new MySession(getActivity().getApplicationContext());
        final String received_username = session.getUserName();
        final String received_userid = session.getUniqueId();
        final String received_passwd = session.getPassword();
        final String received_param1 = GeneralFunctions.getDeviceIpAddress(getActivity());
        final String received_param2 = GeneralFunctions.getDeviceId(getActivity());
        final String received_param3 = Config.MVERSION;
        // paramN is the decrypted unique id passed through getSha2Hash, so it changes only when
        // the stored id does.
        final String received_paramN = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(session.getUniqueId()));
        final String version = Config.MVERSION;
        // One Bundle serves every tap in this list; each tap overwrites its "eightyCItem" key
        // before the bundle is handed to the new fragment as arguments.
        final Bundle bundle = new Bundle();

        // Volley delivers both listeners on the main thread, so they can touch views directly.
        StringRequest request = new StringRequest(Request.Method.POST, requestURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The lowercased authentication result picks the path: "success" builds the
                    // list, "failed" and "unauthorized" show INVALID_USER, and any other value
                    // leaves the screen unchanged.
                    switch (GeneralFunctions.isAuthenticated(response).toLowerCase()) {
                        case "success":
                            GeneralFunctions.hideLoader(progressDialog);
                            String response_status = GeneralFunctions.getResponseStatus(response);
                            // A status listed in Config.EXCEPTTIONS replaces the list with the
                            // matching exception view, named by the upper-cased status.
                            if (Config.EXCEPTTIONS.contains(response_status)) {
                                GeneralFunctions.showException(view_base, response_status.toUpperCase(), getActivity());
                            } else {
                                // The rows are parsed from the JSON text embedded here, while the
                                // response body only chooses the branch. Each of the 15 entries
                                // carries title, summary, itdf_group and can_edit; for example
                                // "INFRABOND" and "80CCG" have no case in the tap switch and so
                                // open Fragment404.
                                JSONObject obj = new JSONObject("{\"message\":\"success\",\"result\":[\n" +
                                        "{\"title\":\"Employees Profident Fund (Auto populated through Payroll)\",\"summary\":\"120000\",\"itdf_group\":\"EPF\",\"can_edit\":\"N\"},\n" +
                                        "{\"title\":\"Voluntary Profident Fund (Auto populated through Payroll)\",\"summary\":\"50000\",\"itdf_group\":\"VPF\",\"can_edit\":\"N\"},\n" +
                                        "{\"title\":\"Deduction under Life Insurance Pension Scheme (Sec 80CCC)\",\"itdf_group\":\"PENSION\",\"summary\":\"118000\",\"can_edit\":\"Y\"},\n" +
                                        "{\"title\":\"Public Provident Fund\",\"summary\":\"20000\",\"itdf_group\":\"PPF\",\"can_edit\":\"Y\"},\n" +
                                        "{\"title\":\"Children Education Expenses\",\"summary\":\"20000\",\"itdf_group\":\"CHILDREN\",\"can_edit\":\"Y\"},\n" +
                                        "{\"title\":\"National Savings Certificate (NSC)\",\"summary\":\"30000\",\"itdf_group\":\"NSC\",\"can_edit\":\"Y\"},\n" +
                                        "{\"title\":\"Life Insurance Premium\",\"summary\":\"62000\",\"itdf_group\":\"LIFE\",\"can_edit\":\"Y\"},\n" +
                                        "{\"title\":\"Housing Loan Principal Repayment\",\"summary\":\"82000\",\"itdf_group\":\"HPRINCIPAL\",\"can_edit\":\"Y\"},\n" +
                                        "{\"title\":\"Others - Post Office Savings Schemes , Tax Saver Term Deposit - 5 years\",\"summary\":\"32000\",\"itdf_group\":\"POST\",\"can_edit\":\"Y\"},\n" +
                                        "{\"title\":\"Sukanya Samriddhi Scheme\",\"summary\":\"12000\",\"itdf_group\":\"SUKANYA\",\"can_edit\":\"Y\"},\n" +
                                        "{\"title\":\"Long term Infrastructure Bonds ( 80CCF)\",\"summary\":\"140000\",\"itdf_group\":\"INFRABOND\",\"can_edit\":\"Y\"},\n" +
                                        "{\"title\":\"Accrued NSC Interest\",\"summary\":\"2000\",\"itdf_group\":\"NSCINT\",\"can_edit\":\"Y\"},\n" +
                                        "{\"title\":\"Mutual Funds / ULIP\",\"summary\":\"12000\",\"itdf_group\":\"MUTUAL\",\"can_edit\":\"Y\"},\n" +
                                        "{\"title\":\"Rajiv Gandhi Equity Savings Scheme (80CCG)\",\"summary\":\"8000\",\"itdf_group\":\"80CCG\",\"can_edit\":\"Y\"},\n" +
                                        "{\"title\":\"Employee's contribution towards NPS \",\"summary\":\"8000\",\"itdf_group\":\"ENPS\",\"can_edit\":\"Y\"}]}");
                                // Only the "result" array is used; the "message" field is not
                                // read.
                                JSONArray jsonarray = obj.getJSONArray("result");
                                eightyCItems = EightyCItem.fromJson(jsonarray);
                                recyclerView = (RecyclerView) view_base.findViewById(R.id.holiday_recycler);
                                mAdapter = new CustomEpsf80CListAdapter(eightyCItems);
                                // Fixed size lets RecyclerView skip re-measuring itself when item
                                // contents change.
                                recyclerView.setHasFixedSize(true);
                                LinearLayoutManager mLayoutManager = new LinearLayoutManager(recyclerView.getContext());
                                recyclerView.setLayoutManager(mLayoutManager);
                                // Vertical dividers match the vertical LinearLayoutManager set
                                // just above.
                                recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
                                recyclerView.setItemAnimator(new DefaultItemAnimator());
                                recyclerView.setAdapter(mAdapter);

                                // Starting from false means a new list is not blocked by a dialog
                                // left over from an earlier load.
                                openPopup = false;
                                // Row clicks are detected by the nested RecyclerItemClickListener,
                                // which passes the innermost touched view so the handler can tell
                                // the help icon from the rest of the row.
                                recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(View view, int position) {
                                                // Looked up before branching so both paths see the
                                                // same row; the index is the adapter position
                                                // reported by the listener.
                                                EightyCItem item = eightyCItems.get(position);
                                                // An image view inside a row acts as that row's help
                                                // button, and any other touched view counts as a tap
                                                // on the row itself.
                                                if (view instanceof AppCompatImageView) {
                                                    String text = "<h3>How to submit House Rent Allowance?</h3>" +
                                                            "<ul>" +
                                                            "<li>" +
                                                            "<p>Update your Tax Savings Details with the projected investments for the Financial Year 2018 - 2019</p>" +
                                                            "</li>" +
                                                            "<li>" +
                                                            "<p>Please fill the <b>Declared</b> column. Edit / Update can be done only to input fields which are not in grey colour.</p>" +
                                                            "</li>" +
                                                            "<li>" +
                                                            "<p>Tax would be deducted till Dec / Jan on the basis of Investment declarations updated under this section. Failure to update the Investment details within the cutoff date would attract higher tax deductions depending upon your taxable income / tax slabs.</p>" +
                                                            "</li>" +
                                                            "<li>" +
                                                            "<p>Please note that Copy of the Rental agreement needs to be submitted to Brightfield in the year end if the rent paid is more than or equal to Rs. 8,333 p.m.</p>" +
                                                            "</li>" +
                                                            "<li>" +
                                                            "<p>Rent details needs to be filled for the entire financial year.</li>" +
                                                            "<li>" +
                                                            "<p>If you have joined in the current financial year (ie after 1st Apr 2018), needs to update their income earned from previous employment in the current year.</p>" +
                                                            "</li>" +
                                                            "</ul>";

                                                    // Html.fromHtml turns the markup into a styled
                                                    // Spanned so headings, bold text and bullets render
                                                    // in the dialog message.
                                                    Spanned sp = Html.fromHtml(text);
                                                    btnHelpClicked(view, sp);
                                                    // Set after the dialog is built; as the dialog
                                                    // cannot be cancelled, only its OK button clears the
                                                    // flag again.
                                                    openPopup = true;
                                                } else {
                                                    // The flag set just above keeps row taps from
                                                    // opening a screen while the dialog is up. It stays
                                                    // true until OK is pressed in the dialog.
                                                    if (!openPopup) {
                                                        // The support fragment manager owns R.id.container,
                                                        // which each case below replaces.
                                                        FragmentManager fragmentManager2 = getActivity().getSupportFragmentManager();
                                                        if (item != null) {
                                                            bundle.putSerializable("eightyCItem", item);
                                                        }

                                                        Fragment fragment;
                                                        // The row's itdf_group string selects the screen.
                                                        // Every case sets the shared bundle as arguments,
                                                        // pops its own named entry inclusively, then
                                                        // replaces the container and pushes an entry with
                                                        // that same name so Back returns to this list.
                                                        switch (item.getItdfGroup()) {
                                                            case "EPF":
                                                                fragment = new MyEpsf80cEpfViewFragment();
                                                                fragment.setArguments(bundle);
                                                                // Popping the named entry inclusively before adding
                                                                // one with the same name keeps at most one back
                                                                // stack entry per name. A repeated tap therefore
                                                                // does not stack duplicate screens.
                                                                fragmentManager2.popBackStack("epf", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                                                // The same string serves as tag and back-stack name,
                                                                // so the pop above can find the entry on the next
                                                                // tap.
                                                                fragmentManager2.beginTransaction().replace(R.id.container, fragment, "epf").addToBackStack("epf").commit();
                                                                break;
                                                            case "VPF":
                                                                fragment = new MyEpsf80cVpfViewFragment();
                                                                fragment.setArguments(bundle);
                                                                fragmentManager2.popBackStack("vpf", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                                                fragmentManager2.beginTransaction().replace(R.id.container, fragment, "vpf").addToBackStack("vpf").commit();
                                                                break;
                                                            case "PENSION":
                                                                // PENSION, PPF, NSC, HPRINCIPAL, POST and ENPS each
                                                                // go straight to their own single screen for that
                                                                // group.
                                                                fragment = new MyEpsf80cPensionAddFragment();
                                                                fragment.setArguments(bundle);
                                                                fragmentManager2.popBackStack("pension", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                                                fragmentManager2.beginTransaction().replace(R.id.container, fragment, "pension").addToBackStack("pension").commit();
                                                                break;
                                                            case "PPF":
                                                                fragment = new MyEpsf80cPpfAddFragment();
                                                                fragment.setArguments(bundle);
                                                                fragmentManager2.popBackStack("ppf", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                                                fragmentManager2.beginTransaction().replace(R.id.container, fragment, "ppf").addToBackStack("ppf").commit();
                                                                break;
                                                            case "CHILDREN":
                                                                // CHILDREN, LIFE, SUKANYA, NSCINT and MUTUAL open
                                                                // list screens; their back-stack names differ from
                                                                // the group keys, here "childlist".
                                                                fragment = new MyEpsf80CChildListFragment();
                                                                fragment.setArguments(bundle);
                                                                // The name given to popBackStack must equal the one
                                                                // passed to addToBackStack on the next line; if the
                                                                // two ever differ, the inclusive pop finds nothing
                                                                // and repeated taps stack copies.
                                                                fragmentManager2.popBackStack("childlist", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                                                fragmentManager2.beginTransaction().replace(R.id.container, fragment, "childlist").addToBackStack("childlist").commit();
                                                                break;
                                                            case "LIFE":
                                                                fragment = new MyEpsf80CInsuranceListFragment();
                                                                fragment.setArguments(bundle);
                                                                fragmentManager2.popBackStack("insurance", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                                                fragmentManager2.beginTransaction().replace(R.id.container, fragment, "insurance").addToBackStack("insurance").commit();
                                                                break;
                                                            case "SUKANYA":
                                                                fragment = new MyEpsf80CSukanyaListFragment();
                                                                fragment.setArguments(bundle);
                                                                fragmentManager2.popBackStack("sukanya", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                                                fragmentManager2.beginTransaction().replace(R.id.container, fragment, "sukanya").addToBackStack("sukanya").commit();
                                                                break;
                                                            case "NSCINT":
                                                                fragment = new MyEpsf80CAccruedNSCListFragment();
                                                                fragment.setArguments(bundle);
                                                                fragmentManager2.popBackStack("accruednsc", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                                                fragmentManager2.beginTransaction().replace(R.id.container, fragment, "accruednsc").addToBackStack("accruednsc").commit();
                                                                break;
                                                            case "MUTUAL":
                                                                fragment = new MyEpsf80CMutualFundListFragment();
                                                                fragment.setArguments(bundle);
                                                                fragmentManager2.popBackStack("mutualfund", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                                                fragmentManager2.beginTransaction().replace(R.id.container, fragment, "mutualfund").addToBackStack("mutualfund").commit();
                                                                break;
                                                            case "NSC":
                                                                fragment = new MyEpsf80cNscAddFragment();
                                                                fragment.setArguments(bundle);
                                                                fragmentManager2.popBackStack("nsc", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                                                fragmentManager2.beginTransaction().replace(R.id.container, fragment, "nsc").addToBackStack("nsc").commit();
                                                                break;
                                                            case "HPRINCIPAL":
                                                                fragment = new MyEpsf80cHloanPrincAddFragment();
                                                                fragment.setArguments(bundle);
                                                                // HPRINCIPAL uses the shorter name "hprinci" for its
                                                                // tag, pop and back-stack entry alike.
                                                                fragmentManager2.popBackStack("hprinci", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                                                fragmentManager2.beginTransaction().replace(R.id.container, fragment, "hprinci").addToBackStack("hprinci").commit();
                                                                break;
                                                            case "POST":
                                                                fragment = new MyEpsf80CPostAddFragment();
                                                                fragment.setArguments(bundle);
                                                                fragmentManager2.popBackStack("post", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                                                fragmentManager2.beginTransaction().replace(R.id.container, fragment, "post").addToBackStack("post").commit();
                                                                break;
                                                            case "ENPS":
                                                                fragment = new MyEpsf80cEnpsAddFragment();
                                                                fragment.setArguments(bundle);
                                                                fragmentManager2.popBackStack("enps", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                                                fragmentManager2.beginTransaction().replace(R.id.container, fragment, "enps").addToBackStack("enps").commit();
                                                                break;
                                                            // Any group without a case, such as "INFRABOND" or
                                                            // "80CCG", opens Fragment404 under the name "404".
                                                            default:
                                                                fragment = new Fragment404();
                                                                fragment.setArguments(bundle);
                                                                fragmentManager2.popBackStack("404", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                                                fragmentManager2.beginTransaction().replace(R.id.container, fragment, "404").addToBackStack("404").commit();
                                                                break;
                                                        }
                                                    }
                                                }
                                            }
                                        })
                                );
                            }
                            // mAdapter is still null when the exception branch ran on the first
                            // load, so the guard skips the refresh there.
                            if (mAdapter != null) {
                                mAdapter.notifyDataSetChanged();
                            }
                            // Runs for every authenticated success, including the exception
                            // branch, so the container becomes visible either way.
                            content.setVisibility(View.VISIBLE);
                            break;
                        case "failed":
                        case "unauthorized":
                            // The loader is hidden before the error view is shown so the progress
                            // dialog does not cover it.
                            GeneralFunctions.hideLoader(progressDialog);
                            GeneralFunctions.showException(view_base, "INVALID_USER", getActivity());
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                try {
                    GeneralFunctions.hideLoader(progressDialog);
                    // No response or no body means the request never got a reply, for example a 30
                    // second timeout with no retry, and is shown as NO_INTERNET.
                    if (error.networkResponse == null || error.networkResponse.data == null) {
                        GeneralFunctions.showException(view_base, "NO_INTERNET", getActivity());
                        return;
                    }
                    // The body bytes are decoded as UTF-8 so the same status helpers used on
                    // success can parse them.
                    String errorBody = new String(error.networkResponse.data, "utf-8");

                    // A failed authentication shows INVALID_USER, and the status check below still
                    // runs, so a listed status can show its own view afterwards.
                    if (GeneralFunctions.isAuthenticated(errorBody).equalsIgnoreCase("failed")) {
                        GeneralFunctions.showException(view_base, "INVALID_USER", getActivity());
                    }
                    String error_status = GeneralFunctions.getResponseStatus(errorBody);

                    if (Config.EXCEPTTIONS.contains(error_status)) {
                        GeneralFunctions.showException(view_base, error_status.toUpperCase(), getActivity());
                    }

                } catch (Exception e) {
                }
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("userid", received_userid);
                params.put("username", received_username);
                params.put("passwd", received_passwd);
                params.put("param1", received_param1);
                params.put("param2", received_param2);
                params.put("param3", received_param3);
                params.put("paramN", received_paramN);
                params.put("version", version);
                return params;
            }
        };
        // A 30000 ms timeout with 0 retries gives a single attempt, so the backoff multiplier has
        // no effect.
        request.setRetryPolicy(new DefaultRetryPolicy(30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The loader is shown after queueing; since the callbacks are posted later on the main
        // thread, hideLoader in either listener runs after this show.
        VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(request);
        GeneralFunctions.showLoader(view_base, progressDialog, getActivity());

    }

    /**
     * Shows mSpan in a themed "Guidelines" dialog that only its OK button can close; view supplies
     * the context for the builder.
     */
    public void btnHelpClicked(View view, Spanned mSpan) {

        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= 21) {
            builder = new AlertDialog.Builder(view.getContext(), R.style.MyDialogTheme);
        } else {
            builder = new AlertDialog.Builder(view.getContext());
        }

        builder.setTitle("Guidelines");
        // Non-cancelable, so Back and outside touches cannot dismiss it, and OK stays the only
        // path that clears openPopup.
        builder.setCancelable(false);
        builder.setMessage(mSpan);
        // The single button is the negative one, labelled OK; pressing it dismisses the dialog and
        // re-enables row navigation.
        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                openPopup = false;
            }
        });

        AlertDialog alert = builder.create();
        alert.show();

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

    @Override
    public void onClick(View v) {
        final int switchID = v.getId();
        switch (switchID) {
            case R.id.btnRetry:
                // Detaching and reattaching this fragment destroys and rebuilds its view, so
                // onCreateView runs again and sends a new request.
                getFragmentManager().beginTransaction().detach(this).attach(this).commit();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getActivity().setTitle("Ded. Under Sec. 80C to 80CCG");
        View view = inflater.inflate(R.layout.fragment_myepsf_80c_list, container, false);
        MySession session = new MySession(getActivity().getApplicationContext());
        try {
            // A null result after decryption means no stored user, in which case no request is
            // sent.
            String loggedInUser = GeneralFunctions.aes_decrypt(session.getLoggedInUser());
            Bundle bundle = getArguments();
            // Arguments are required; itdfType may be absent, in which case itdfGroupName falls
            // back to "".
            itdfType = (ITDFCategory) bundle.getSerializable("itdfType");
            itdfGroupName = (itdfType == null) ? "" : itdfType.getITDFGroup();
            Button Retry = (Button) view.findViewById(R.id.btnRetry);
            // The retry button may be missing from the layout, so the listener is attached only
            // when it is found.
            if (Retry != null) Retry.setOnClickListener(this);
            // With no network the NO_INTERNET view is shown and prepare80CList is skipped, leaving
            // the list unbuilt.
            if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
                GeneralFunctions.showException(view, "NO_INTERNET", getActivity());
            } else if (loggedInUser != null) {
                prepare80CList(view);
            }
            TextView txtHeader = (TextView) view.findViewById(R.id.txtHeader);
            // An absent "itdfCategory" argument becomes "", so itdfTitle is non-null from here on.
            itdfTitle = (bundle.getString("itdfCategory") == null) ? "" : bundle.getString("itdfCategory");
            if (itdfTitle != null && itdfTitle != "") {
                itdfGroupName = "Enter the details";
            }
            // The header shows this fixed text whatever the arguments hold.
            txtHeader.setText("Enter the details");
        } catch (Exception e) {

        }
        // Both dimensions fill the parent so the returned view covers the whole container it
        // replaces.
        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    /**
     * Watches touches on a RecyclerView without consuming them and reports single taps with the
     * row position and the deepest touched view; scrolling still works because interception is
     * declined.
     */
    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
        public interface OnItemClickListener {
            public void onItemClick(View view, int position);
        }

        /**
         * Called from onSingleTapUp; a null listener turns taps into no-ops.
         */
        public OnItemClickListener mListener;
        /**
         * Fed only the events that land on a row, through onInterceptTouchEvent.
         */
        public GestureDetector gestureDetector;

        /**
         * recyclerView is captured by the gesture callback so it can map tap coordinates to a row.
         */
        public RecyclerItemClickListener(Context context, final RecyclerView recyclerView, OnItemClickListener listener) {
            mListener = listener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {

                    // Rows are cast to ViewGroup, so every item view has to be a ViewGroup.
                    ViewGroup child = (ViewGroup) recyclerView.findChildViewUnder(e.getX(), e.getY());

                    if (child != null && mListener != null) {

                        // this represents the item touched
                        int position = recyclerView.getChildPosition(child);

                        // get touch coordinates
                        float screen_x = e.getRawX();
                        float screen_y = e.getRawY();

                        // get view hierarchy under this child view
                        List<View> list = new ArrayList<>();
                        getViewHierarchyUnderChild(child, screen_x, screen_y, list);

                        // get top most view under this child view at touched coordinates
                        View clickedview = list.size() > 0 ? list.get(0) : child;

                        // return the result to listener
                        mListener.onItemClick(clickedview, position);

                        // The detector's return value is not used by the caller, which always lets
                        // the event continue.
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        }

        /**
         * @param parentview    parent view whose children will be searched
         * @param screen_x      x coordinate of the touch
         * @param screen_y      y coordinate of the touch
         * @param list_of_views output parameter, visible views under the touch point, the last found first
         */
        public void getViewHierarchyUnderChild(ViewGroup parentview, float screen_x, float screen_y, List<View> list_of_views) {
            // Depth-first, pre-order walk that inserts each match at index 0, so a parent lands
            // after its children. Bounds include both edges, so a point on a shared border matches
            // both neighbours and the later sibling ends up first.
            int[] tempLocation = new int[2];
            int childCount = parentview.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View tempview = parentview.getChildAt(i);
                // One location array is reused for every child; each call overwrites both entries.
                tempview.getLocationOnScreen(tempLocation);

                int left = tempLocation[0];
                int right = left + tempview.getWidth();
                int top = tempLocation[1];
                int bottom = top + tempview.getHeight();

                // isShown is false when the view or any ancestor is not visible, so views inside a
                // hidden group are skipped even though the recursion still visits them.
                if (tempview.isShown()
                        && screen_x >= left && screen_x <= right
                        && screen_y >= top && screen_y <= bottom) {
                    list_of_views.add(0, tempview);
                }

                if (tempview instanceof ViewGroup) {
                    getViewHierarchyUnderChild((ViewGroup) tempview, screen_x, screen_y, list_of_views);
                }
            }
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {

            View child = view.findChildViewUnder(e.getX(), e.getY());

            // The detector reports a tap through onSingleTapUp, with the innermost view under the
            // finger, so one tap reaches onItemClick once.
            if (child != null && mListener != null) {
                gestureDetector.onTouchEvent(e);
            }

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
