/*
 * Shows a form for an exemption query with a type dropdown, subject, remarks and a month-and-year
 * field, and posts it to the add_query web service. onCreateView makes this fragment the click
 * listener for the buttons and the date field and the selection listener for the spinner, then
 * fills the spinner from a fixed city list. Picking an item stores its code in selectedQueryType,
 * which submitQuery later sends with the subject, remarks and session credentials through the
 * shared Volley queue. A confirmed submit that the server accepts replaces this screen with
 * MyQueryFragment, while Cancel returns to MyEpsfDashboard.
 */
package com.ixrano.mStoHRM.fragments.epsf;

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

/**
 * Acts as its own OnItemSelectedListener and OnClickListener, so onItemSelected and onClick branch
 * on the id of the view that raised the event.
 */
public class MyEpsfTaxExemptionsFragment extends Fragment implements AdapterView.OnItemSelectedListener, View.OnClickListener {
    public static String WEB_SERVICE_URL = Config.BASE_URL + "queryApp/add_query";
    EditText txtRemarks;
    EditText txtSubject;
    TextView txtHeader;
    EditText txtCompletionDate;
    Spinner spinner = null;
    Spinner spinnerSubQuery = null;
    Housing housingItem;
    String itdfCategory;
    /**
     * Holds the code of the chosen dropdown item and starts as "0", the same code the "Please
     * select" placeholder carries, so an untouched spinner sends 0 as query_type_id.
     */
    private String selectedQueryType = "0";
    private ProgressDialog progressDialog = null;
    private ArrayList<CityList> cities = new ArrayList<CityList>();
    private List<DropdownList> dropdownItems = new ArrayList<DropdownList>();
    private DropdownList currentDropdownItem = new DropdownList();
    /**
     * Reused across submissions: the success handler puts category into it each time, overwriting
     * the earlier value, before handing it to MyQueryFragment.
     */
    private final Bundle addBundle = new Bundle();

    public MyEpsfTaxExemptionsFragment() {
        // Required empty public constructor
    }

    /**
     * Builds the spinner entries: a placeholder with position 0 and code "0", then one entry per
     * parsed city whose position counts from 1, whose label is the city name and whose code is the
     * city id. The embedded JSON has four cities, so the spinner ends with five items; Mumbai, for
     * example, becomes position 2 with code "2". The spinner field must already be set, as
     * onCreateView does just before calling this.
     */
    private void populateQueryType(View view) {
        try {
            dropdownItems = new ArrayList<DropdownList>();
            currentDropdownItem = new DropdownList(0, "Please select", "0");
            dropdownItems.add(currentDropdownItem);

            cities = CityList.fromJson(new JSONObject("{\"message\":\"success\",\"result\":[{\"id\":\"1\",\"name\":\"Delhi\"},{\"id\":\"2\",\"name\":\"Mumbai\"},{\"id\":\"3\",\"name\":\"Chennai\"},{\"id\":\"4\",\"name\":\"Kolkata\"}]}")
                    .getJSONArray("result"));
            // count runs one ahead of i so the placeholder keeps position 0 and the first city
            // gets 1.
            Integer count = 0;
            for (int i = 0; i < cities.size(); i++) {
                count = count + 1;
                CityList objCityList = cities.get(i);
                String code = objCityList.getId();
                String description = objCityList.getName();
                currentDropdownItem = new DropdownList(count, description, code);
                dropdownItems.add(currentDropdownItem);
            }
            // The same dropdown_item layout serves the closed spinner and its drop-down list, and
            // ArrayAdapter fills each row from the item's toString.
            ArrayAdapter<DropdownList> dialogAdapter = new ArrayAdapter<DropdownList>(getActivity().getBaseContext(), R.layout.dropdown_item, dropdownItems);
            dialogAdapter.setDropDownViewResource(R.layout.dropdown_item);
            spinner.setAdapter(dialogAdapter);
        } catch (Exception e) {
        }
    }

    /**
     * Only the query type spinner is handled; the code of its selected item becomes the
     * query_type_id sent on submit.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        try {
            switch (parent.getId()) {
                case R.id.ddlQueryType:
                    selectedQueryType = ((DropdownList) spinner.getSelectedItem()).code;
                    selectedQueryType.split("#");
                    break;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Returns true unconditionally, so pressing Submit always goes on to the confirmation dialog.
     */
    private boolean validateFields() {
        return true;
    }

    /**
     * Reads subject and remarks once, before the request is built, so the request carries the text
     * as it was when Yes was tapped. The anonymous StringRequest supplies its own form fields, and
     * Volley delivers its two listeners on the main thread.
     */
    private void submitQuery(final View view) {
        try {
            final String remarks = ((EditText) getView().findViewById(R.id.txtRemarks)).getText().toString();
            final String subject = ((EditText) getView().findViewById(R.id.txtSubject)).getText().toString();
            StringRequest request = new StringRequest(Request.Method.POST, WEB_SERVICE_URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        GeneralFunctions.hideLoader(progressDialog);
                        // The result of isAuthenticated is lower-cased before the switch, so any
                        // letter case of success, failed or unauthorized matches; any other value
                        // does nothing beyond hiding the loader.
                        switch (GeneralFunctions.isAuthenticated(response).toLowerCase()) {
                            case "success":
                                JSONObject jResponse = new JSONObject(response);
                                // A second check on the parsed message decides between moving on
                                // to the query list and asking the user to try again.
                                String responseMessage = (String) jResponse.get("message");
                                if (responseMessage.equalsIgnoreCase("success")) {
                                    FragmentManager fmanager = getActivity().getSupportFragmentManager();
                                    FragmentTransaction ftransaction = fmanager.beginTransaction();
                                    // The top back stack entry is popped and the new
                                    // MyQueryFragment is added under the name myquery, so the
                                    // stack gains one entry in place of the popped one rather than
                                    // growing.
                                    fmanager.popBackStack();
                                    Fragment myQueryFragment = new MyQueryFragment();
                                    addBundle.putString("category", "");
                                    myQueryFragment.setArguments(addBundle);
                                    ftransaction.replace(R.id.container, myQueryFragment);
                                    ftransaction.addToBackStack("myquery");
                                    ftransaction.commit();
                                    GeneralFunctions.showSnackbar("Record saved successfully.", getView());
                                } else {
                                    GeneralFunctions.showSnackbar("Problem while saving the record. Try again", getView());
                                }
                                break;
                            case "failed":
                            case "unauthorized":
                                GeneralFunctions.hideLoader(progressDialog);
                                GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                break;
                        }
                    } catch (Exception e) {
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        // networkResponse is null when no HTTP response arrived, for example on a
                        // timeout. A general error message is then shown instead.
                        GeneralFunctions.hideLoader(progressDialog);
                        if (error.networkResponse == null) {
                            GeneralFunctions.showSnackbar("Problem while saving the record. Try again", getView());
                            return;
                        }
                        // The error body is decoded as UTF-8 and checked twice: a failed
                        // authentication shows INVALID_USER, and a status found in
                        // Config.EXCEPTTIONS is shown in upper case, so both messages can appear
                        // for one error.
                        String errorMessage = new String(error.networkResponse.data, "utf-8");
                        String authenticated = GeneralFunctions.isAuthenticated(errorMessage);
                        if (authenticated.equalsIgnoreCase("failed")) {
                            GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                        }
                        String exceptionMessage = GeneralFunctions.getResponseStatus(errorMessage);
                        if (Config.EXCEPTTIONS.contains(exceptionMessage)) {
                            GeneralFunctions.showException(view, exceptionMessage.toUpperCase(), getActivity());
                        }
                    } catch (Exception e) {
                    }
                }
            }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    MySession session = new MySession(getActivity().getApplicationContext());
                    params.put("userid", session.getUniqueId());
                    params.put("username", session.getUserName());
                    params.put("passwd", session.getPassword());
                    String uniqueId = GeneralFunctions.aes_decrypt(session.getUniqueId());
                    String paramN = GeneralFunctions.getSha2Hash(uniqueId);
                    params.put("query_type_id", selectedQueryType);
                    params.put("subject", subject);
                    params.put("message", remarks);
                    params.put("paramN", paramN);
                    params.put("version", Config.MVERSION);
                    return params;
                }
            };
            // A 30-second timeout with zero retries means a slow server yields one onErrorResponse
            // with no networkResponse, rather than a second POST of the same query.
            request.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(request);
        } catch (Exception e) {
        }
    }

    /**
     * Any status other than "error" gets the checked-box icon. On API 21 and up the dialog uses
     * MyDialogTheme, and the OK button only dismisses it.
     */
    private void showStatusMessage(String msg, String status) {
        Integer iconType;
        if (status.equals("error"))
            iconType = android.R.drawable.ic_delete;
        else iconType = R.drawable.ic_checkbox_checked;
        AlertDialog.Builder builder;
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
        } else {
            builder = new AlertDialog.Builder(getActivity());
        }
        builder.setIcon(iconType)
                .setTitle("Status")
                .setMessage(msg)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    @Override
    public void onClick(View view) {
        // This local Bundle shadows the addBundle field and stays empty, so MyEpsfDashboard
        // receives an empty argument bundle on Cancel.
        Bundle addBundle = new Bundle();
        // Today's year, month and day are read up front as the date picker's starting selection;
        // the other buttons ignore them.
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        try {
            switch (view.getId()) {
                case R.id.btnSubmit:
                    // Yes runs submitQuery with the fragment's root view, and No just closes the
                    // dialog. The two branches differ only in applying MyDialogTheme on API 21 and
                    // up.
                    if (validateFields())
                        if (android.os.Build.VERSION.SDK_INT >= 21) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                            builder.setIcon(R.drawable.ic_checkbox_checked)
                                    .setTitle("Confirmation")
                                    .setMessage("Are you sure you want to submit?")
                                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            submitQuery(getView());
                                        }
                                    })
                                    .setNegativeButton("No", null)
                                    .show();
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setIcon(R.drawable.ic_checkbox_checked)
                                    .setTitle("Confirmation")
                                    .setMessage("Are you sure you want to submit?")
                                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            submitQuery(getView());
                                        }
                                    })
                                    .setNegativeButton("No", null)
                                    .show();
                        }
                    break;
                case R.id.btnCancel:
                    FragmentManager fmanager = getActivity().getSupportFragmentManager();
                    FragmentTransaction ftransaction = fmanager.beginTransaction();
                    // Pops the top entry and replaces the container with a new MyEpsfDashboard,
                    // recorded on the back stack as itdflist.
                    fmanager.popBackStack();
                    Fragment myEpsfFragment = new MyEpsfDashboard();
                    myEpsfFragment.setArguments(addBundle);
                    ftransaction.replace(R.id.container, myEpsfFragment);
                    ftransaction.addToBackStack("itdflist");
                    ftransaction.commit();
                    break;
                case R.id.txtCompletionDate:
                    // The clicked view is the date field itself, and findViewById on a view
                    // returns that view when its own id matches.
                    final EditText textCompletionDate = (EditText) view.findViewById(R.id.txtCompletionDate);
                    final DatePickerDialog mDatePicker;
                    if (android.os.Build.VERSION.SDK_INT >= 21) {
                        mDatePicker = new DatePickerDialog(getActivity(), R.style.DatePickerTransparent,
                                new DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(DatePicker view, int selectedYear,
                                                          int selectedMonth, int selectedDay) {
                                        // The month is zero-based, so one is added: picking the
                                        // third month gives index 2 and the text "3/" followed by
                                        // the year. The day is dropped.
                                        String fromDate = (selectedMonth + 1) + "/" + selectedYear;
                                        textCompletionDate.setText(fromDate);
                                    }
                                }, year, month, day);
                    } else {
                        mDatePicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
                                String fromDate = (selectedMonth + 1) + "/" + selectedYear;
                                textCompletionDate.setText(fromDate);
                            }
                        }, year, month, day);
                    }
                    mDatePicker.setTitle(null);
                    // Hide the day column so only month and year can be picked
                    int resId = Resources.getSystem().getIdentifier("day", "id", "android");
                    View spinnerView = mDatePicker.getDatePicker().findViewById(resId);
                    if (spinnerView != null) spinnerView.setVisibility(View.GONE);
                    mDatePicker.show();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Sets the activity title each time the view is created, since the previous screen may
        // have set its own.
        getActivity().setTitle("Permitted Exemptions");
        // Inflate the layout for this fragment
        MySession session = new MySession(getActivity().getApplicationContext());
        View view = inflater.inflate(R.layout.fragment_myepsf_exemptions, container, false);
        try {
            Bundle arguments = getArguments();
            // Reads the Housing object passed under the housingItem key of the fragment arguments.
            housingItem = (Housing) arguments.getSerializable("housingItem");
            View buttonSave = view.findViewById(R.id.btnSubmit);
            buttonSave.setOnClickListener(this);
            View buttonCancel = view.findViewById(R.id.btnCancel);
            buttonCancel.setOnClickListener(this);
            view.findViewById(R.id.txtCompletionDate).setOnClickListener(this);
            // spinner must be assigned before populateQueryType runs, because that method sets its
            // adapter.
            spinner = (Spinner) view.findViewById(R.id.ddlQueryType);
            spinner.setOnItemSelectedListener(this);
            populateQueryType(view);
            txtRemarks = (EditText) view.findViewById(R.id.txtRemarks);
            txtSubject = (EditText) view.findViewById(R.id.txtSubject);
            txtHeader = (TextView) view.findViewById(R.id.txtHeader);
            txtHeader.setText("Other Permitted Exemptions (Section 80D to 80U)");
            GeneralFunctions.aes_decrypt(session.getLoggedInUser());
            // Without a network connection the NO_INTERNET message is shown at once, though the
            // form still loads.
            boolean hasConnection = GeneralFunctions.isNetworkAvailable(getActivity());
            if (!hasConnection)
                GeneralFunctions.showException(view, "NO_INTERNET", getActivity());
        } catch (Exception e) {
        }
        // The root view is sized to fill its container in both directions before it is returned.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

}
