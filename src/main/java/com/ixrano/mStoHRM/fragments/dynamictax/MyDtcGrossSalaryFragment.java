/*
 * Shows a Gross Salary form and, after the user taps Yes on a confirmation dialog, posts the
 * chosen query code, subject and remarks to the add_query web service through Volley. The dropdown
 * is filled from an inline JSON city list. onCreateView wires the buttons, the dropdown and the
 * completion-date field, then fills the dropdown. onItemSelected keeps the chosen entry's code in
 * selectedQueryType, which getParams reads when the request is sent. A success reply pops the back
 * stack and puts MyQueryFragment in the container, while Cancel returns to MyDtcFragment. The
 * completion-date field opens a date picker cut down to month and year.
 */
package com.ixrano.mStoHRM.fragments.dynamictax;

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

/**
 * One instance listens for clicks on both buttons and the date field and for selections on the
 * query-type dropdown, and each callback dispatches on the view id.
 */
public class MyDtcGrossSalaryFragment extends Fragment implements AdapterView.OnItemSelectedListener, View.OnClickListener {
    public Spinner spinner = null, spinnerSubQuery = null;
    /**
     * Sent as query_type_id. It starts as "0", the code of the "Please select" entry, so a submit
     * made before any pick sends "0".
     */
    public String selectedQueryType = "0";
    public ProgressDialog progressDialog = null;
    /**
     * Replaced by a fresh parsed list each time populateQueryType runs, not appended to.
     */
    public ArrayList<CityList> cities = new ArrayList<CityList>();
    public List<DropdownList> dropdownItems = new ArrayList<DropdownList>();
    /**
     * After populateQueryType it holds the last entry added, which is the last city when parsing
     * succeeds and the placeholder when it does not.
     */
    public DropdownList lastDropdownItem = new DropdownList();
    public TextView txtHeader;
    public String itdfCategory;
    public Housing housingItem;
    public EditText txtSubject, txtRemarks, txtCompletionDate;
    /**
     * A single bundle shared by every successful submit; its empty "category" value is written
     * again each time before it is handed to MyQueryFragment.
     */
    public final Bundle addBundle = new Bundle();
    /**
     * Static, so the endpoint is shared by all instances of this fragment.
     */
    public static String WEB_SERVICE_URL = Config.BASE_URL+ "queryApp/add_query";


    public MyDtcGrossSalaryFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        getActivity().setTitle("Gross Salary");
        final View rootView = inflater.inflate(R.layout.fragment_mydtc_gross_salary, container, false);


        // All setup runs in one try block, so an exception at any step skips the steps after it,
        // including the network check, but the inflated layout is still returned.
        try {
            Bundle extras = getArguments();
            rootView.findViewById(R.id.btnSubmit).setOnClickListener(this);
            rootView.findViewById(R.id.btnCancel).setOnClickListener(this);
            spinner = (Spinner) rootView.findViewById(R.id.ddlQueryType);
            spinner.setOnItemSelectedListener(this);
            // The spinner field must be assigned before this call, because populateQueryType sets
            // its adapter on that field.
            populateQueryType(rootView);
            rootView.findViewById(R.id.txtCompletionDate).setOnClickListener(this);

            txtHeader = (TextView) rootView.findViewById(R.id.txtHeader);
            txtHeader.setText("Income from Salary");

            // Only warns when offline; the form is still shown and nothing is retried when the
            // connection returns.
            if (!GeneralFunctions.isNetworkAvailable(getActivity()))
            {
                GeneralFunctions.showException(rootView, "NO_INTERNET", getActivity());
            }

        } catch (Exception e) {
        }
        // Makes the root fill its parent, whatever size the inflated layout declares.
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return rootView;
    }

    @Override
    public void onClick(View view) {
        // Stays empty; Cancel passes it to MyDtcFragment as is.
        Bundle args = new Bundle();
        // Today's date is read on every click and seeds the picker's first selection.
        Calendar mcurrentDate=Calendar.getInstance();
        int mYear=mcurrentDate.get(Calendar.YEAR);
        int mMonth=mcurrentDate.get(Calendar.MONTH);
        int mDay=mcurrentDate.get(Calendar.DAY_OF_MONTH);

        try {
            switch (view.getId()) {
                case R.id.btnSubmit:
                    if(validateFields()) {
                        AlertDialog.Builder alert = null;
                        // From API 21 upward the dialog uses MyDialogTheme, and below that the
                        // default theme.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            alert = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                        }
                        else{
                             alert = new AlertDialog.Builder(getActivity());
                        }
                        alert.setIcon(R.drawable.ic_checkbox_checked)
                                .setTitle("Confirmation").setMessage("Are you sure you want to submit?")
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // Only the Yes button submits; No closes the dialog
                                        // without sending anything.
                                        submitQuery(getView());
                                    }
                                }).setNegativeButton("No", null).show();
                    }
                    break;
                case R.id.btnCancel:
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    // The pop is queued before this transaction commits, so the current entry is
                    // removed first and MyDtcFragment is then pushed under the name "dtclist".
                    fm.popBackStack();
                    Fragment nextFragment = new MyDtcFragment();
                    nextFragment.setArguments(args);
                    ft.replace(R.id.container, nextFragment);
                    ft.addToBackStack("dtclist");
                    ft.commit();
                    break;
                case R.id.txtCompletionDate:
                    // The clicked view is the date field itself, and findViewById on a view
                    // returns that same view when its own id matches.
                    final EditText txtCompDate = (EditText) view.findViewById(R.id.txtCompletionDate);
                    DatePickerDialog datePickerDialog =null;
                     // Month/year picker: the day field is hidden below
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                        datePickerDialog = new DatePickerDialog(getActivity(), R.style.DatePickerTransparent, new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthIn, int day) {
                                // DatePicker months start at zero, hence the + 1: choosing
                                // December gives monthIn 11 and the text "12/" followed by the
                                // year. The day is dropped from the text.
                                txtCompDate.setText((monthIn + 1) + "/" + year);
                            }
                        }, mYear, mMonth, mDay);

                    }
                    else {
                        datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthIn, int day) {
                                txtCompDate.setText((monthIn + 1) + "/" + year);
                            }
                        }, mYear, mMonth, mDay);
                    }
                    datePickerDialog.setTitle(null);
                    // Hides the platform's "day" column so only month and year can be picked. The
                    // lookup depends on that internal id name; where it finds no view, the dialog
                    // is shown with the day column.
                    View dayView = datePickerDialog.getDatePicker().findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
                    if (dayView != null) dayView.setVisibility(View.GONE);
                    datePickerDialog.show();
                    break;

            }
        }
        catch (Exception ex) {
        }
    }

    /**
     * Rebuilds dropdownItems with a "Please select" entry at index 0 with code "0", then adds one
     * entry per parsed city, with an index counting up from 1 and the city id as code. It then
     * binds the list to the spinner, using the same layout for the closed view and the open list.
     * With the inline list, Delhi gets index 1 and code "1", and Kolkata index 4 and code "4".
     */
    private void populateQueryType(View view) {
        try {
            dropdownItems = new ArrayList<>();
            DropdownList item = new DropdownList(0, "Please select", "0");
            lastDropdownItem =item;
            dropdownItems.add(item);
            JSONObject reader = new JSONObject("{\"message\":\"success\",\"result\":[{\"id\":\"1\",\"name\":\"Delhi\"},{\"id\":\"2\",\"name\":\"Mumbai\"},{\"id\":\"3\",\"name\":\"Chennai\"},{\"id\":\"4\",\"name\":\"Kolkata\"}]}");
            JSONArray jsonArray = reader.getJSONArray("result");
            cities = CityList.fromJson(jsonArray);
            Integer index = Integer.valueOf(0);
            for (int i = 0; i < cities.size(); i++) {
                index = index + 1;
                CityList city = cities.get(i);
                String code = city.getId();
                String name = city.getName();
                item = new DropdownList(index, name, code);
                lastDropdownItem = item;
                dropdownItems.add(item);
            }
            // If parsing throws, control jumps past this point, so only the placeholder is in
            // dropdownItems and the spinner gets no adapter.
            ArrayAdapter<DropdownList> adapter = new ArrayAdapter(getActivity().getBaseContext(), R.layout.dropdown_item, dropdownItems);
            adapter.setDropDownViewResource(R.layout.dropdown_item);
            spinner.setAdapter(adapter);
        } catch (Exception e) {
        }
    }

    /**
     * Any statusType other than "error" gets the checkbox icon. A null statusType throws at the
     * equals call. The OK button does nothing beyond the dialog closing.
     */
    private void showStatusMessage(String strMessage, String statusType){
        Integer iconImage = null;
        if(statusType.equals("error"))
            iconImage = android.R.drawable.ic_delete;
        else{
            iconImage = R.drawable.ic_checkbox_checked;
        }
        AlertDialog.Builder alert = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alert = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
        }
        else{
            alert = new AlertDialog.Builder(getActivity());
        }
        alert.setIcon(iconImage).setTitle("Status").setMessage(strMessage)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }

    /**
     * Builds and queues one POST. The subject and remarks are read here, when Yes is tapped, while
     * selectedQueryType and the session values are read later, when Volley builds the body. If
     * either text field is missing from the current view, the lookup throws and nothing is sent.
     */
    private void submitQuery(final View view) {
        try {

            final String strRemarks = ((EditText) getView().findViewById(R.id.txtRemarks)).getText().toString();
            final String strSubject = ((EditText) getView().findViewById(R.id.txtSubject)).getText().toString();

            Request<String> stringRequest = new StringRequest(Request.Method.POST, WEB_SERVICE_URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                GeneralFunctions.hideLoader(progressDialog);
                                // isAuthenticated turns the raw reply into a status word. It is
                                // lowercased so that "success", "failed" and "unauthorized" match
                                // in any case, and any other word falls through with no message.
                                String strStatusMessage = GeneralFunctions.isAuthenticated(response);
                                switch (strStatusMessage.toLowerCase()) {
                                    case "success":
                                        JSONObject jObject = new JSONObject(response);
                                        // A "success" status is followed by a second check on the
                                        // reply's own message field, which chooses between leaving
                                        // the form and asking the user to retry.
                                        String strStatus = (String) jObject.get("message");
                                        if (strStatus.equalsIgnoreCase("success")) {
                                            FragmentManager fm = getActivity().getSupportFragmentManager();
                                            FragmentTransaction ft = fm.beginTransaction();
                                            // Same pop-then-replace order as Cancel, this time
                                            // landing on MyQueryFragment under the name "myquery".
                                            fm.popBackStack();
                                            Fragment nextFragment = new MyQueryFragment();
                                            addBundle.putString("category", "");
                                            nextFragment.setArguments(addBundle);
                                            ft.replace(R.id.container, nextFragment);
                                            ft.addToBackStack("myquery");
                                            ft.commit();
                                            GeneralFunctions.showSnackbar("Record saved successfully.", getView());

                                        } else {
                                            GeneralFunctions.showSnackbar("Problem while saving the record. Try again", getView());
                                        }
                                        break;
                                    case "failed":
                                        // "failed" and "unauthorized" are handled the same way:
                                        // both are reported as INVALID_USER on the view that was
                                        // passed to submitQuery.
                                        GeneralFunctions.hideLoader(progressDialog);
                                        GeneralFunctions.showException(view,"INVALID_USER",getActivity());
                                        break;
                                    case "unauthorized":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        GeneralFunctions.showException(view,"INVALID_USER",getActivity());
                                        break;

                                }
                            }
                            catch (Exception ex) {
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try{
                        GeneralFunctions.hideLoader(progressDialog);
                        // networkResponse exists only when the server actually replied. Without
                        // one, a retry message is shown.
                        if (error.networkResponse == null) {
                            GeneralFunctions.showSnackbar("Problem while saving the record. Try again", getView());
                            return;
                        }
                        // The error body is decoded as UTF-8 and checked twice, once for an
                        // authentication failure and once against Config.EXCEPTTIONS, so one reply
                        // can raise both messages.
                        String errorMessage1 = new String(error.networkResponse.data, "utf-8");
                        String strStatusMessage = GeneralFunctions.isAuthenticated(errorMessage1);
                        if (strStatusMessage.equalsIgnoreCase("failed")) {
                            GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                        }

                        String strErrorMessage = GeneralFunctions.getResponseStatus(errorMessage1);
                        if(Config.EXCEPTTIONS.contains(strErrorMessage)){
                            GeneralFunctions.showException(view, strErrorMessage.toUpperCase(), getActivity());
                        }
                    }
                    catch(Exception ex){
                    }
                }
            }



            ) {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    MySession mySession = new MySession(getActivity().getApplicationContext());


                    params.put("userid", mySession.getUniqueId());
                    params.put("username", mySession.getUserName());
                    params.put("passwd", mySession.getPassword());
                    // paramN is the SHA-2 hash of the aes_decrypt result for the stored unique id,
                    // while userid carries the stored value unchanged.
                    String uniqueId = GeneralFunctions.aes_decrypt(mySession.getUniqueId());
                    String paramN = GeneralFunctions.getSha2Hash(uniqueId);
                    params.put("query_type_id", selectedQueryType);
                    params.put("subject", strSubject);
                    params.put("message", strRemarks);
                    params.put("paramN", paramN);
                    params.put("version", Config.MVERSION);

                    return params;
                }
            };

            // A timeout of 30000 ms with 0 retries means each submit is sent once, so a timeout
            // goes to onErrorResponse instead of being posted again.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // The request goes on the shared VolleySingleton queue, which is built from the
            // activity's base context.
            VolleySingleton.getInstance(getActivity().getBaseContext()).
                    addToRequestQueue(stringRequest);

        } catch (Exception ex) {
        }
    }

    /**
     * Performs no checks, so an empty subject or the placeholder code "0" goes through to the
     * confirmation dialog and on to the server.
     */
    private boolean validateFields() {
        return true;
    }



    /**
     * Reads the selected item from the spinner field and takes its code. For example, picking
     * Mumbai sets selectedQueryType to "2".
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        try {
            switch (adapterView.getId()) {
                case R.id.ddlQueryType:
                    DropdownList dropdown = (DropdownList) spinner.getSelectedItem();
                    selectedQueryType = dropdown.code;
                    selectedQueryType.split("#");
                    break;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Leaves selectedQueryType at its last value.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
