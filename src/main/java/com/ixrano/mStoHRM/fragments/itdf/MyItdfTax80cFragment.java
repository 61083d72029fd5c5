/*
 * Shows a "Tax Savings (80C)" form with a query-type spinner, subject, remarks and a month/year
 * field, and posts the entry as a query to the web service. onCreateView inflates the layout,
 * wires this fragment as click and selection listener, and fills the spinner. The selection
 * handler stores the chosen item's code in selectedQueryType. The Submit button asks for
 * confirmation and then runs submitQuery, whose Volley request reads that code and the session
 * credentials when it builds its form body. On a successful reply the fragment is replaced by
 * MyQueryFragment, and Cancel replaces it with MyItdfDashboard.
 */
package com.ixrano.mStoHRM.fragments.itdf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ixrano.mStoHRM.R;
import com.ixrano.mStoHRM.activity.VolleySingleton;
import com.ixrano.mStoHRM.config.Config;
import com.ixrano.mStoHRM.fragments.general.MyQueryFragment;
import com.ixrano.mStoHRM.objects.CityList;
import com.ixrano.mStoHRM.objects.DropdownList;
import com.ixrano.mStoHRM.objects.Housing;
import com.ixrano.mStoHRM.objects.MySession;
import com.ixrano.mStoHRM.utils.GeneralFunctions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyItdfTax80cFragment extends Fragment implements AdapterView.OnItemSelectedListener, View.OnClickListener
{
    /**
     * Endpoint for the POST in submitQuery; it is built once from Config.BASE_URL when the class
     * loads.
     */
    public static String WEB_SERVICE_URL = Config.BASE_URL + "queryApp/add_query";

    public Spinner     spinner = null;
    public Spinner     spinnerSubQuery = null;
    public EditText    txtRemarks;
    public EditText    txtCompletionDate;
    public EditText    txtSubject;
    public TextView    txtHeader;
    public Housing     housingItem;
    public String       itdfCategory;

    /**
     * Code of the selected spinner entry, sent as query_type_id. It starts as "0", the same code
     * the "Please select" placeholder carries.
     */
    public String       selectedQueryType = "0";

    public ProgressDialog progressDialog = null;

    /**
     * Filled by populateQueryType from the parsed JSON and then copied, entry by entry, into
     * dropdownItems.
     */
    public ArrayList<CityList> cities = new ArrayList<CityList>();
    public List<DropdownList>  dropdownItems = new ArrayList<DropdownList>();
    public DropdownList        currentDropdownItem = new DropdownList();

    /**
     * One bundle for the fragment's lifetime. Each successful submit sets "category" to an empty
     * string in it and passes it as MyQueryFragment's arguments.
     */
    public final Bundle addBundle = new Bundle();

    /**
     * Rebuilds the spinner's entries: a placeholder at position 0, then one entry per city in the
     * JSON. The view argument is not read. Any exception is swallowed, which leaves the spinner
     * without an adapter.
     */
    private void populateQueryType(View view)
    {
        try
        {
            dropdownItems = new ArrayList<DropdownList>();
            // The placeholder goes first with code "0", so leaving it selected submits "0" as the
            // query type.
            currentDropdownItem = new DropdownList(0, "Please select", "0");
            dropdownItems.add(currentDropdownItem);
            // The entries come from a JSON literal in the code, not from the network, so the
            // spinner is filled at once with the four "result" objects.
            JSONObject obj      = new JSONObject("{\"message\":\"success\",\"result\":[{\"id\":\"1\",\"name\":\"Delhi\"},{\"id\":\"2\",\"name\":\"Mumbai\"},{\"id\":\"3\",\"name\":\"Chennai\"},{\"id\":\"4\",\"name\":\"Kolkata\"}]}");
            JSONArray array     = obj.getJSONArray("result");
            cities              = CityList.fromJson(array);
            Integer count       = 0;
            // Each city gets a running position from 1 upward. The first object becomes
            // DropdownList(1, "Delhi", "1"), keeping the id string as the code that onItemSelected
            // later reads.
            for(int i = 0; i < cities.size(); i++)
            {
                count = count + 1;
                CityList aCity  = cities.get(i);
                String code     = aCity.getId();
                String desc     = aCity.getName();
                currentDropdownItem = new DropdownList(count, desc, code);
                dropdownItems.add(currentDropdownItem);
            }

            // The spinner is set to show the list through R.layout.dropdown_item, both closed and
            // open. It relies on the spinner field being assigned first, which onCreateView does
            // before calling here.
            ArrayAdapter<DropdownList> adapter = new ArrayAdapter<DropdownList>(this.getActivity().getBaseContext(), R.layout.dropdown_item, dropdownItems);
            adapter.setDropDownViewResource(R.layout.dropdown_item);
            spinner.setAdapter(adapter);
        }
        catch (Exception e) {
        }
    }

    /**
     * Static accessors take the fragment explicitly. The anonymous Volley listeners and getParams
     * reach the fragment's state through them.
     */
    public static ProgressDialog getProgressDialog(MyItdfTax80cFragment myquery) {
        return myquery.progressDialog;
    }

    public static Bundle getAddBundle(MyItdfTax80cFragment myquery) {
        return myquery.addBundle;
    }

    public static String getSelectedQueryType(MyItdfTax80cFragment myquery) {
        return myquery.selectedQueryType;
    }

    /**
     * Shows the success/failed status of the transaction
     * @param message
     * @param status
     */
    private void showStatusMessage(String message, String status)
    {
        // Only the exact string "error" picks the delete icon; any other status picks the checked
        // box. A null status throws at equals.
        Integer icon = android.R.drawable.ic_delete;
        if(status.equals("error")) {
            icon = android.R.drawable.ic_delete;
        }
        else {
            icon = R.drawable.ic_checkbox_checked;
        }
        AlertDialog.Builder builder;
        // From API 21 the dialog uses R.style.MyDialogTheme; older devices get the default theme.
        if (Build.VERSION.SDK_INT >= 21) {
            builder = new AlertDialog.Builder(this.getActivity(), R.style.MyDialogTheme);
        } else {
            builder = new AlertDialog.Builder(this.getActivity());
        }

        builder.setIcon(icon)
                .setTitle("Status")
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener()
                {
                    // OK only closes the dialog; no further action runs.
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // nothing
                    }
                })
                .show();
    }


    /**
     * Reads subject and remarks from the current view, then queues a single POST whose reply is
     * handled asynchronously by the two listeners below. It is called from the confirmation
     * dialog, so getView() is the fragment's inflated layout.
     */
    private void submitQuery(View view)
    {
        try
        {
            final View thisview = view;
            // Both texts are captured as finals here, at click time, because getParams runs later
            // on Volley's side and needs fixed values.
            final String remarks = ((EditText) getView().findViewById(R.id.txtRemarks)).getText().toString();
            final String subject = ((EditText) getView().findViewById(R.id.txtSubject)).getText().toString();

            StringRequest stringRequest = new StringRequest(Request.Method.POST, WEB_SERVICE_URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try{
                                GeneralFunctions.hideLoader(MyItdfTax80cFragment.getProgressDialog(MyItdfTax80cFragment.this));
                                // isAuthenticated classifies the raw body, and the result is
                                // lowercased before the switch. Values other than "success",
                                // "failed" and "unauthorized" fall through with no visible
                                // reaction.
                                String auth = GeneralFunctions.isAuthenticated(response);
                                auth = auth.toLowerCase();
                                switch (auth)
                                {
                                    case "success":
                                        JSONObject json = new JSONObject(response);
                                        // A JSON "message" of "success", in any letter case, is
                                        // the only path that leaves the screen; any other message
                                        // shows a retry snackbar.
                                        String result = (String) json.get("message");
                                        if(result.equalsIgnoreCase("success"))
                                        {
                                            // Replace the current fragment with the MyQuery fragment
                                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                            // popBackStack is only queued. The replace transaction
                                            // begun above is committed afterwards, so the back
                                            // stack ends with "myquery" in place of this entry.
                                            fragmentManager.popBackStack();

                                            Fragment mnyitdfList = new MyQueryFragment();
                                            MyItdfTax80cFragment.getAddBundle(MyItdfTax80cFragment.this).putString("category", "");
                                            mnyitdfList.setArguments(MyItdfTax80cFragment.getAddBundle(MyItdfTax80cFragment.this));
                                            fragmentTransaction.replace(R.id.container, mnyitdfList);
                                            fragmentTransaction.addToBackStack("myquery");
                                            fragmentTransaction.commit();
                                            // The snackbar is attached to this fragment's view,
                                            // which the replace committed just above is about to
                                            // remove.
                                            GeneralFunctions.showSnackbar("Record saved successfully.", getView());
                                        }
                                        else
                                        {
                                            GeneralFunctions.showSnackbar("Problem while saving the record. Try again", getView());
                                        }
                                        break;

                                    case "failed":
                                    case "unauthorized":
                                        GeneralFunctions.hideLoader(MyItdfTax80cFragment.getProgressDialog(MyItdfTax80cFragment.this));
                                        GeneralFunctions.showException(thisview, "INVALID_USER", MyItdfTax80cFragment.this.getActivity());
                                        break;
                                }

                            }
                            catch (Exception e)
                            {
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            try
                            {
                                // The error body is decoded as UTF-8 before hideLoader. Without
                                // error.networkResponse the loader is hidden and a message shown.
                                if (error.networkResponse == null)
                                {
                                    GeneralFunctions.hideLoader(MyItdfTax80cFragment.getProgressDialog(MyItdfTax80cFragment.this));
                                    GeneralFunctions.showSnackbar("Problem while saving the record. Try again", thisview);
                                    return;
                                }
                                // The raw error body is decoded as UTF-8 so the same string
                                // helpers used for normal replies can read it.
                                String json = new String(error.networkResponse.data,"utf-8");
                                GeneralFunctions.hideLoader(MyItdfTax80cFragment.getProgressDialog(MyItdfTax80cFragment.this));
                                String auth = GeneralFunctions.isAuthenticated(json);
                                // This check does not return. A "failed" body still reaches the
                                // status lookup below, so two exception screens may be shown for
                                // one error.
                                if(auth.equalsIgnoreCase("failed"))
                                {
                                    GeneralFunctions.showException(thisview, "INVALID_USER", MyItdfTax80cFragment.this.getActivity());
                                }

                                String responseStatus = GeneralFunctions.getResponseStatus(json);
                                // Only statuses listed in Config.EXCEPTTIONS get a screen, keyed
                                // by the uppercased status. Any other error body is silently
                                // ignored.
                                if (Config.EXCEPTTIONS.contains(responseStatus)) {
                                    GeneralFunctions.showException(thisview, responseStatus.toUpperCase(), MyItdfTax80cFragment.this.getActivity());
                                }
                            }
                            catch (Exception e)
                            {
                            }
                        }
                    })
            {
                @Override
                public Map<String, String> getParams()
                { Map<String, String>  params = new HashMap<String, String> ();

                    MySession mySession     = new MySession(MyItdfTax80cFragment.this.getActivity().getApplicationContext());
                    params.put("userid", mySession.getUniqueId());
                    params.put("username", mySession.getUserName());
                    params.put("passwd", mySession.getPassword());
                    // paramN is the SHA-2 hash of the decrypted unique id. It is sent alongside
                    // the plain session fields.
                    String s_parmN= GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(mySession.getUniqueId()));

                    params.put("query_type_id", MyItdfTax80cFragment.getSelectedQueryType(MyItdfTax80cFragment.this));
                    params.put("subject", subject);
                    params.put("message", remarks);

                    params.put("paramN",s_parmN);
                    params.put("version",  Config.MVERSION);

                    return params;
                }
            }
                    ;

            // 30000 ms timeout with 0 retries, so the POST is tried exactly once before the error
            // listener fires.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // The request goes on the app-wide queue held by VolleySingleton, built from the
            // activity's base context.
            VolleySingleton.getInstance(this.getActivity().getBaseContext()).addToRequestQueue(stringRequest);

        }
        catch (Exception e)
        {
        }
    }


    @Override
    public void onClick(View v)
    {
        Bundle bundle   = new Bundle();
        final Calendar c = Calendar.getInstance();
        final int year = c.get(Calendar.YEAR);
        final int month = c.get(Calendar.MONTH);
        final int day = c.get(Calendar.DAY_OF_MONTH);
        try {
            switch (v.getId()) {
                case R.id.txtCompletionDate:
                {
                    // v is the clicked field itself, and findViewById on a view matches its own id
                    // first, so edittext is that same field.
                    final EditText edittext = (EditText) v.findViewById(R.id.txtCompletionDate);
                    DatePickerDialog datepicker;
                    if (Build.VERSION.SDK_INT >= 21) {
                        datepicker = new DatePickerDialog(MyItdfTax80cFragment.this.getActivity(), R.style.DatePickerTransparent, new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                // Only month and year are kept, and the month is shifted from
                                // 0-based. January, passed as monthOfYear 0, is written as "1/"
                                // followed by the year.
                                String dateStr = (monthOfYear + 1) + "/" + year;
                                edittext.setText(dateStr);
                            }
                        }, year, month, day);
                    } else {
                        datepicker = new DatePickerDialog(MyItdfTax80cFragment.this.getActivity(), new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                String dateStr = (monthOfYear + 1) + "/" + year;
                                edittext.setText(dateStr);
                            }
                        }, year, month, day);
                    }

                    // A null title removes the dialog's date header, leaving only the picker body.
                    datepicker.setTitle(null);
                    // Hide the day field so only month and year can be picked
                    DatePicker dp = datepicker.getDatePicker();
                    // The platform date picker's "day" child, where it has one, is hidden.
                    int pickerFormatDateId = Resources.getSystem().getIdentifier("day", "id", "android");
                    View dayView = dp.findViewById(pickerFormatDateId);
                    if (dayView != null) dayView.setVisibility(View.GONE);
                    datepicker.show();
                }
                break;

                case R.id.btnSubmit:
                    // The confirmation dialog is shown only when validateFields passes, and the
                    // request is sent only when the user picks Yes.
                    if (validateFields())
                    {
                        AlertDialog.Builder builder;
                        if (Build.VERSION.SDK_INT >= 21) {
                            builder = new AlertDialog.Builder(this.getActivity(), R.style.MyDialogTheme);
                        } else {
                            builder = new AlertDialog.Builder(this.getActivity());
                        }

                        builder.setIcon(R.drawable.ic_checkbox_checked)
                                .setTitle("Confirmation")
                                .setMessage("Are you sure you want to submit?")
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        submitQuery(getView());
                                    }
                                })
                                .setNegativeButton("No", null)
                                .show();
                    }
                    break;
                case R.id.btnCancel:
                {
                    // Replace the current fragment with the ITDF dashboard fragment
                    FragmentManager fragmentManager = this.getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    // The same pattern as after a successful submit: the queued pop runs, then the
                    // dashboard replaces the container under the "itdflist" back-stack name. The
                    // bundle passed to it is empty.
                    fragmentManager.popBackStack();

                    Fragment mnyitdfList = new MyItdfDashboard();
                    mnyitdfList.setArguments(bundle);
                    fragmentTransaction.replace(R.id.container, mnyitdfList);
                    fragmentTransaction.addToBackStack("itdflist");
                    fragmentTransaction.commit();
                }
                break;
            }
        }
        catch (Exception e)
        {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        this.getActivity().setTitle("Tax Savings(80C)");
        MySession session = new MySession(this.getActivity().getApplicationContext());
        View rootView = inflater.inflate(R.layout.fragment_myitdf_tax80c_investment, container, false);
        try
        {
            housingItem = (Housing) getArguments().getSerializable("housingItem");

            rootView.findViewById(R.id.btnSubmit).setOnClickListener(this);
            rootView.findViewById(R.id.btnCancel).setOnClickListener(this);
            // The spinner field must be assigned before populateQueryType, which calls
            // spinner.setAdapter on it.
            spinner = (Spinner) rootView.findViewById(R.id.ddlQueryType);
            spinner.setOnItemSelectedListener(this);
            populateQueryType(rootView);
            rootView.findViewById(R.id.txtCompletionDate).setOnClickListener(this);

            txtRemarks = (EditText) rootView.findViewById(R.id.txtRemarks);
            txtSubject = (EditText) rootView.findViewById(R.id.txtSubject);
            txtHeader = (TextView) rootView.findViewById(R.id.txtHeader);
            txtHeader.setText("Tax saving investments under Section 80C");

            GeneralFunctions.aes_decrypt(session.getLoggedInUser());
            // Without a network, the NO_INTERNET screen is shown at once, but the form is still
            // returned.
            if(!GeneralFunctions.isNetworkAvailable(this.getActivity()))
            {
                GeneralFunctions.showException(rootView, "NO_INTERNET", this.getActivity());
            }
        }
        catch (Exception e)
        {
        }
        // Applied outside the try, so the root always fills its parent even when setup above
        // failed.
        rootView.setLayoutParams(new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT ));
        return rootView;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        try
        {
            if(parent.getId() == R.id.ddlQueryType)
            {
                DropdownList aDropdownItem = (DropdownList) spinner.getSelectedItem();
                String qtList = aDropdownItem.code;
                selectedQueryType = qtList;
                qtList.split("#");
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parentView) {
    }


    private boolean validateFields()
    {
        boolean flag = true;

        return flag;
    }

}
