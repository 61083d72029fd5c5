/*
 * Builds a form for income from a previous employer: a type dropdown filled from an embedded city
 * list, subject and remarks fields, and a month/year picker, then posts the entry to the query web
 * service. onItemSelected keeps selectedQueryType current, and getParams reads it only when Volley
 * builds the request body, so the last selection before sending is the one posted. Submit asks for
 * confirmation before submitQuery queues a POST; a response whose message is success replaces this
 * fragment with MyQueryFragment, while Cancel goes to MyItdfDashboard. onCreateView must run
 * first, since it assigns the spinner that populateQueryType and onItemSelected read.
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

import org.json.JSONObject;

public class MyItdfIncomePrevEmployerFragment extends Fragment implements AdapterView.OnItemSelectedListener, View.OnClickListener {

    /**
     * Endpoint built from Config.BASE_URL plus the add-query path; submitQuery posts every entry
     * here.
     */
    public static String WEB_SERVICE_URL = Config.BASE_URL + "queryApp/add_query";
    public Spinner spinner = null;
    public Spinner spinnerSubQuery = null;
    public Housing housingItem;
    public String itdfCategory;
    /**
     * Starts as "0", the same code as the placeholder item, so it reads "0" until the user picks
     * another entry.
     */
    public String selectedQueryType = "0";
    public ProgressDialog progressDialog = null;
    public EditText txtCompletionDate, txtRemarks, txtSubject;
    public TextView txtHeader;
    public ArrayList<CityList> cities = new ArrayList<>();
    public List<DropdownList> dropdownList = new ArrayList<DropdownList>();
    public DropdownList dropdownItem = new DropdownList();
    /**
     * The reference is final but its contents are not; the success path writes the category key
     * into this same instance on each save and passes it on as the next fragment's arguments.
     */
    public final Bundle addBundle = new Bundle();
    public MyItdfIncomePrevEmployerFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // action bar title
        getActivity().setTitle("Other Income");

        // Session built from the application context; it is read below for the logged-in user.
        MySession session = new MySession(getActivity().getApplicationContext());

        View rootView = inflater.inflate(R.layout.fragment_myitdf_prev_employer, container, false);
        try {
            // If the fragment was given no arguments this call throws, and the remaining wiring in
            // this block is skipped.
            housingItem = (Housing) this.getArguments().getSerializable("housingItem");
            //Button
            rootView.findViewById(R.id.btnSubmit).setOnClickListener(this);
            rootView.findViewById(R.id.btnCancel).setOnClickListener(this);
            spinner = (Spinner) rootView.findViewById(R.id.ddlQueryType);
            spinner.setOnItemSelectedListener(this);
            // Must follow the spinner assignment above, because populateQueryType attaches its
            // adapter to that field.
            populateQueryType(rootView);
            rootView.findViewById(R.id.txtCompletionDate).setOnClickListener(this);

            //Textbox
            txtRemarks = (EditText) rootView.findViewById(R.id.txtRemarks);
            txtSubject = (EditText) rootView.findViewById(R.id.txtSubject);

            txtHeader = (TextView) rootView.findViewById(R.id.txtHeader);
            txtHeader.setText("Income from Previous Employer");

            //decrypting the logged in user
            GeneralFunctions.aes_decrypt(session.getLoggedInUser());

            // The network check only shows a message; the form is still built and returned without
            // a connection.
            if(!GeneralFunctions.isNetworkAvailable(getActivity())){
                GeneralFunctions.showException(rootView, "NO_INTERNET", getActivity());
            }

        } catch (Exception exception) {
        }
        //dynamically set the width and height of the fragment at runtime
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        return rootView;
    }

    /**
     * Called by the spinner when the user picks an entry.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        try {
            // Acts only when the event comes from the query type dropdown.
            if (parent.getId() == R.id.ddlQueryType) {
                // Stores the code of the chosen item; picking the placeholder brings the value
                // back to "0".
                selectedQueryType = ((DropdownList) spinner.getSelectedItem()).code;
                selectedQueryType.split("#");
            }
        } catch (Exception e) {
        }
    }

    private void populateQueryType(View rootView){
        try{
            dropdownList = new ArrayList<DropdownList>();
            // Placeholder at position zero with code "0", so no real entry is preselected.
            dropdownItem = new DropdownList(0, "Please select", "0");
            dropdownList.add(dropdownItem);

            // Read Cities JSON //
            String strJSON = "{\"message\":\"success\",\"result\":[{\"id\":\"1\",\"name\":\"Delhi\"},{\"id\":\"2\",\"name\":\"Mumbai\"},{\"id\":\"3\",\"name\":\"Chennai\"},{\"id\":\"4\",\"name\":\"Kolkata\"}]}";
            // Parses the embedded JSON and hands its "result" array of id and name pairs to
            // CityList.fromJson.
            cities = CityList.fromJson(new JSONObject(strJSON).getJSONArray("result"));
            // Counter numbers the real entries from 1 upward, after the placeholder's 0; with four
            // cities they get 1, 2, 3 and 4, and each one keeps its city id as its code.
            Integer count = 0;
            for(int i = 0; i < cities.size(); i++){
                count += 1;
                CityList city = cities.get(i);
                String code = city.getId();
                String description = city.getName();
                dropdownItem = new DropdownList(count, description, code);
                dropdownList.add(dropdownItem);
            }

            // Creating adapter for spinner
            ArrayAdapter<DropdownList> dataAdapter = new ArrayAdapter<DropdownList>(getActivity().getBaseContext(), R.layout.dropdown_item, dropdownList);

            // Drop down layout style
            dataAdapter.setDropDownViewResource(R.layout.dropdown_item);

            // attaching data adapter to spinner
            spinner.setAdapter(dataAdapter);

        }catch (Exception e){

        }
    }

    /**
     * Shows a single-button status alert; the icon depends on the result code.
     */
    private void showStatusMessage(String strMessage, String strResultCode) {
        Integer strResultIcon = android.R.drawable.ic_delete;

        // Only the exact code "error" keeps the delete icon; any other code shows the checked box.
        if (strResultCode.equals("error"))
            strResultIcon = android.R.drawable.ic_delete;
        else
            strResultIcon = R.drawable.ic_checkbox_checked;

        AlertDialog.Builder alertDialogStatusShow;
        // On Lollipop and later the custom dialog theme is applied; older versions use the default
        // builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alertDialogStatusShow = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
        } else {
            alertDialogStatusShow = new AlertDialog.Builder(getActivity());
        }

        alertDialogStatusShow
                .setIcon(strResultIcon)
                .setTitle("Status")
                .setMessage(strMessage)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                }).show();
    }

    /**
     * Queues the POST for this form and handles the reply asynchronously on the listeners below.
     */
    private void submitQuery(View view){
        try {
            final View myView = view;
            // Subject and remarks are read once, when this method runs, and made final so the
            // request's getParams can capture them.
            final String remarks = ((EditText)getView().findViewById(R.id.txtRemarks)).getText().toString();
            final String subject = ((EditText)getView().findViewById(R.id.txtSubject)).getText().toString();
            StringRequest postRequest = new StringRequest(Request.Method.POST, WEB_SERVICE_URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                GeneralFunctions.hideLoader(getProgressDialog(MyItdfIncomePrevEmployerFragment.this));

                                // isAuthenticated yields a status word for the response;
                                // lowercasing it lets the switch match regardless of case, and any
                                // other status does nothing.
                                String status = GeneralFunctions.isAuthenticated(response).toLowerCase();
                                switch (status) {
                                    case "success":
                                        JSONObject jsonObject = new JSONObject(response);
                                        String resStatus = (String) jsonObject.get("message");
                                        // Even with an authenticated reply, the JSON "message"
                                        // field must be success before the screen moves on.
                                        if (resStatus.equalsIgnoreCase("success")) {
                                            FragmentManager fm = getActivity().getSupportFragmentManager();
                                            FragmentTransaction ft = fm.beginTransaction();
                                            // Pops the current back stack entry before replacing
                                            // the container, so this form does not stay under the
                                            // query list.
                                            fm.popBackStack();

                                            Fragment fragment = new MyQueryFragment();
                                            // The category is set to an empty string before the
                                            // shared bundle becomes MyQueryFragment's arguments.
                                            getAddBundle(MyItdfIncomePrevEmployerFragment.this).putString("category", "");
                                            fragment.setArguments(getAddBundle(MyItdfIncomePrevEmployerFragment.this));
                                            ft.replace(R.id.container, fragment);
                                            ft.addToBackStack("myquery");
                                            ft.commit();
                                            GeneralFunctions.showSnackbar("Record saved successfully.", getView());
                                        } else
                                            GeneralFunctions.showSnackbar("Problem while saving the record. Try again", getView());
                                        break;
                                    case "failed":
                                    case "unauthorized":
                                        GeneralFunctions.hideLoader(getProgressDialog(MyItdfIncomePrevEmployerFragment.this));
                                        GeneralFunctions.showException(myView, "INVALID_USER", getActivity());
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
                                GeneralFunctions.hideLoader(getProgressDialog(MyItdfIncomePrevEmployerFragment.this));
                                // A missing networkResponse means no HTTP reply came back, for
                                // example after a timeout, so only a generic retry message can be
                                // shown.
                                if (error.networkResponse == null) {
                                    GeneralFunctions.showSnackbar("Problem while saving the record. Try again", getView());
                                    return;
                                }
                                // Decodes the raw error body as UTF-8 so it can be checked for an
                                // authentication failure and an exception id.
                                String body = new String(error.networkResponse.data, "utf-8");

                                if (GeneralFunctions.isAuthenticated(body).equalsIgnoreCase("failed")) {
                                    GeneralFunctions.showException(myView, "INVALID_USER", getActivity());
                                }

                                String exceptionID = GeneralFunctions.getResponseStatus(body);
                                // Shows the exception screen only for ids listed in
                                // Config.EXCEPTTIONS; unknown ids produce no message.
                                if (Config.EXCEPTTIONS.contains(exceptionID)) {
                                    GeneralFunctions.showException(myView, exceptionID.toUpperCase(), getActivity());
                                }
                            } catch (Exception exception) {
                            }
                        }
                    }) {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String>  params = new HashMap<String, String>();
                    MySession session = new MySession(getActivity().getApplicationContext());
                    params.put("userid", session.getUniqueId());
                    params.put("username", session.getUserName());
                    params.put("passwd", session.getPassword());
                    // paramN is the SHA-2 hash of the decrypted unique id, sent beside the raw
                    // session fields.
                    String paramNSession = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(session.getUniqueId()));
                    params.put("query_type_id", getSelectedQueryType(MyItdfIncomePrevEmployerFragment.this));
                    params.put("subject", subject);
                    params.put("message", remarks);
                    params.put("paramN", paramNSession);
                    params.put("version", Config.MVERSION);
                    return params;
                }
            };
            // 30 second timeout with zero retries, so a slow submission is sent only once and not
            // resent as a duplicate.
            postRequest.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Adds the request to the shared Volley queue; responses arrive on the listeners
            // above.
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(postRequest);
        }
        catch (Exception exception) {
        }
    }
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onClick(View view) {
        // Empty bundle that is passed as the dashboard's arguments on Cancel.
        final Bundle bundle = new Bundle();
        final View myView = view;

        final EditText completionDate;
        // Today's date, taken on every click, becomes the picker's starting year, month and day.
        final Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);

        try{
            switch (view.getId()) {
                case R.id.btnSubmit:
                    // Confirmation is asked only when validateFields approves the form.
                    if (validateFields()){
                        AlertDialog.Builder alertDialog;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            alertDialog = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                        } else {
                            alertDialog = new AlertDialog.Builder(getActivity());
                        }
                        alertDialog
                                .setIcon(R.drawable.ic_checkbox_checked)
                                .setTitle("Confirmation")
                                .setMessage("Are you sure you want to submit?")
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Passes the fragment's root view, not the dialog button,
                                        // so errors can be shown on the form.
                                        submitQuery(getView());
                                    }
                                })
                                .setNegativeButton("No", null)
                                .show();
                    }
                    break;
                case R.id.btnCancel:
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    // Same pop then replace pattern as the success path, tagging the new entry
                    // "itdflist".
                    fm.popBackStack();
                    Fragment fragment = new MyItdfDashboard();
                    fragment.setArguments(bundle);
                    ft.replace(R.id.container, fragment);
                    ft.addToBackStack("itdflist");
                    ft.commit();
                    break;
                case R.id.txtCompletionDate:
                    // The clicked view is the date field itself, and findViewById on a view
                    // returns that view when its id matches.
                    completionDate = (EditText)myView.findViewById(R.id.txtCompletionDate);
                    DatePickerDialog datePickerDialog;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        datePickerDialog = new DatePickerDialog(getActivity(), R.style.DatePickerTransparent,
                                new DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(DatePicker view, int year,
                                                          int monthOfYear, int dayOfMonth) {
                                        // monthOfYear is zero-based, so index 2 is written as 3,
                                        // and the text becomes 3/ followed by the year; the day is
                                        // dropped.
                                        completionDate.setText((monthOfYear + 1) + "/"  + year);

                                    }
                                }, mYear, mMonth, mDay);
                    } else {
                        datePickerDialog = new DatePickerDialog(getActivity(),
                                new DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(DatePicker view, int year,
                                                        int monthOfYear, int dayOfMonth) {
                                        completionDate.setText((monthOfYear + 1) + "/"  + year);

                                    }
                                }, mYear, mMonth, mDay);
                    }
                    // Clears the title the dialog would otherwise fill in from the current date.
                    datePickerDialog.setTitle(null);
                    // hide the day field so only month and year can be picked
                    View dayView = datePickerDialog.getDatePicker().findViewById(Resources.getSystem().getIdentifier(
                            "day", "id", "android"
                    ));
                    // The platform "day" id is looked up at runtime; if no such view exists, the
                    // day field simply stays visible.
                    if (dayView != null) dayView.setVisibility(View.GONE);
                    datePickerDialog.show();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
        }

    }

    private boolean validateFields(){


        return true;
    }

    /**
     * Static accessors let the anonymous listeners reach instance fields through an explicit
     * fragment reference.
     */
    public static ProgressDialog getProgressDialog(MyItdfIncomePrevEmployerFragment fragment) {
        return fragment.progressDialog;
    }
    public static Bundle getAddBundle(MyItdfIncomePrevEmployerFragment fragment) {
        return fragment.addBundle;
    }
    public static String getSelectedQueryType(MyItdfIncomePrevEmployerFragment fragment) {
        return fragment.selectedQueryType;
    }
}
