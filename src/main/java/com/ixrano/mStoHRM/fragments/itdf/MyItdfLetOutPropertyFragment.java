/*
 * Collects a let-out property query on one screen and posts it to the query web service.
 * onCreateView wires the buttons, the spinner and the date field, and fills the query-type spinner
 * from a fixed JSON city list. Submit asks for confirmation and then runs submitQuery. submitQuery
 * sends a Volley POST whose form fields are built in getParams from the session, the selected
 * spinner code and the typed subject and remarks. On success it swaps in MyQueryFragment, and
 * Cancel swaps in MyEpsfHloanLetoutListFragment. Both swaps pop the current back-stack entry
 * first.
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
import com.ixrano.mStoHRM.fragments.epsf.MyEpsfHloanLetoutListFragment;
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

public class MyItdfLetOutPropertyFragment extends Fragment implements AdapterView.OnItemSelectedListener,
        View.OnClickListener {

    public TextView txtHeader;
    public Spinner spinner = null;
    public Spinner spinnerSubQuery = null;
    public EditText txtRemarks;
    public EditText txtSubject;
    public EditText txtCompletionDate;
    /**
     * Starts as "0", the same code as the "Please select" placeholder, so an untouched spinner
     * sends "0" as query_type_id.
     */
    public String selectedQueryType = "0";
    /**
     * Static, so the URL is built once from Config.BASE_URL when the class loads.
     */
    public static String WEB_SERVICE_URL = Config.BASE_URL + "queryApp/add_query";
    public ProgressDialog progressDialog = null;
    public Housing housingItem;
    public String itdfCategory;
    public ArrayList<CityList> cities = new ArrayList<>();
    public List<DropdownList> dropdownList = new ArrayList<DropdownList>();
    public DropdownList selectedDropdown = new DropdownList();
    /**
     * Final and shared by every successful submit; each success writes the same "category" key
     * again before handing the bundle to MyQueryFragment.
     */
    public final Bundle addBundle = new Bundle();
    public MyItdfLetOutPropertyFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        this.getActivity().setTitle("Let Out Property");
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_myitdf_letout_property, container, false);
        try {
            // If the fragment has no arguments, this line throws, the catch below swallows it, and
            // the rest of the wiring is skipped, yet the inflated view is still returned.
            housingItem = (Housing) getArguments().getSerializable("housingItem");
            rootView.findViewById(R.id.btnSubmit).setOnClickListener(this);
            rootView.findViewById(R.id.btnCancel).setOnClickListener(this);
            spinner = (Spinner) rootView.findViewById(R.id.ddlQueryType);
            spinner.setOnItemSelectedListener(this);
            // Must run after spinner is assigned, because populateQueryType sets its adapter on
            // that field.
            populateQueryType(rootView);
            rootView.findViewById(R.id.txtCompletionDate).setOnClickListener(this);
            txtRemarks = (EditText)rootView.findViewById(R.id.txtRemarks);
            txtSubject = (EditText)rootView.findViewById(R.id.txtSubject);
            txtHeader = (TextView)rootView.findViewById(R.id.txtHeader);

            txtHeader.setText("Property Particulars");

            // The no-internet notice is only shown once, when the view is created; nothing here
            // blocks submitting while offline.
            if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
                GeneralFunctions.showException(rootView, "NO_INTERNET", getActivity());
            }
        }catch(Exception ex) {
        }
        // Forces the root to fill its container whatever the layout file asks for.
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return rootView;
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        try {
            // Switching on the parent's id lets one listener serve several spinners; only
            // ddlQueryType is handled.
            int sid = parent.getId();
            switch (sid) {
                case R.id.ddlQueryType:
                    DropdownList dropdownItem = (DropdownList) spinner.getSelectedItem();
                    // The item's code, not its label, becomes the query_type_id later read by
                    // getParams at send time.
                    selectedQueryType = dropdownItem.code;
                    String[] parts = selectedQueryType.split("#");
                    break;

            }
        }catch(Exception ex) {
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Builds the spinner list as a placeholder at index 0 followed by one entry per city parsed
     * from the embedded JSON; any parse or adapter failure leaves the spinner without an adapter.
     */
    private void populateQueryType(View view) {
        try {
            dropdownList = new ArrayList<>();
            selectedDropdown = new DropdownList(0, "Please select", "0");
            dropdownList.add(selectedDropdown);
            // The "result" array holds the id/name pairs that CityList.fromJson turns into the
            // city list.
            JSONObject jsonObj = new JSONObject("{\"message\":\"success\",\"result\":[{\"id\":\"1\",\"name\":\"Delhi\"},{\"id\":\"2\",\"name\":\"Mumbai\"},{\"id\":\"3\",\"name\":\"Chennai\"},{\"id\":\"4\",\"name\":\"Kolkata\"}]}");
            cities = CityList.fromJson(jsonObj.getJSONArray("result"));
            // myIx is pre-incremented, so with four cities the entries get indexes 1 to 4 after
            // the placeholder's 0, giving a list of five.
            Integer myIx = 0;
            for (int i = 0; i < cities.size(); i++) {
                ++myIx;
                CityList jsonObject = cities.get(i);
                String itemId = jsonObject.getId();
                String itemText = jsonObject.getName();
                DropdownList dd = new DropdownList(myIx, itemText, itemId);
                selectedDropdown = dd;
                dropdownList.add(dd);
            }

            // Initializing an ArrayAdapter
            ArrayAdapter<DropdownList> adapter = new ArrayAdapter<DropdownList>(getActivity().getBaseContext(), R.layout.dropdown_item, dropdownList);
            adapter.setDropDownViewResource(R.layout.dropdown_item);
            spinner.setAdapter(adapter);
        }catch(Exception ex) {

        }
    }

    @Override
    public void onClick(View view) {
        // args stays empty, so the let-out list below gets no arguments.
        Bundle args = new Bundle();
        final Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog;
        try {
            switch(view.getId()) {
                case R.id.txtCompletionDate:
                    // Calling findViewById on the clicked view returns that view itself, because
                    // its id matches.
                    final EditText txtCompletionDate = (EditText)view.findViewById(R.id.txtCompletionDate);
                    if(Build.VERSION.SDK_INT >= 21)
                        datePickerDialog = new DatePickerDialog(getActivity(),R.style.DatePickerTransparent, new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // monthOfYear is zero-based and the addition runs before string
                                // joining, so monthOfYear 11 yields "12/" followed by the year;
                                // the day is dropped.
                                txtCompletionDate.setText(monthOfYear + 1 + "/" + year);
                            }
                        }, mYear, mMonth, mDay);
                    else
                        datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                txtCompletionDate.setText(monthOfYear + 1 + "/" + year);
                            }
                        }, mYear, mMonth, mDay);
                    // A null title stops the dialog showing the picked date in its header.
                    datePickerDialog.setTitle(null);
                    // Hide the day column so only month and year can be picked
                    View dayView = datePickerDialog.getDatePicker().findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
                    if (dayView != null) dayView.setVisibility(View.GONE);
                    datePickerDialog.show();
                    break;
                case R.id.btnCancel:
                    // Cancel pops the current entry and then commits a replacement that is added
                    // back under "letoutlist"; both actions are queued on the manager and run in
                    // that order.
                    final FragmentManager fmMyTimeSheet = getActivity().getSupportFragmentManager();
                    final FragmentTransaction ftMyTimeSheet = fmMyTimeSheet.beginTransaction();
                    fmMyTimeSheet.popBackStack();
                    Fragment letOutList = new MyEpsfHloanLetoutListFragment();
                    letOutList.setArguments(args);
                    ftMyTimeSheet.replace(R.id.container, letOutList);
                    ftMyTimeSheet.addToBackStack("letoutlist");
                    ftMyTimeSheet.commit();
                    break;
                case R.id.btnSubmit:
                    // validateFields gates the confirmation dialog; only the "Yes" button leads to
                    // sending.
                    if(validateFields()) {
                        AlertDialog.Builder alertDialog = null;
                        // The themed builder is used only from API 21 up; older devices get the
                        // default dialog style.
                        if(Build.VERSION.SDK_INT >= 21)
                            alertDialog = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                        else
                            alertDialog = new AlertDialog.Builder(getActivity());

                        // Setting Dialog Title
                        alertDialog.setIcon(R.drawable.ic_checkbox_checked);
                        alertDialog.setTitle("Confirmation");

                        // Setting Dialog Message
                        alertDialog.setMessage("Are you sure you want to submit?");

                        // Setting Positive "Yes" Button
                        alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // getView() is read when "Yes" is pressed, so the view passed is
                                // the one current at that moment and is later used for
                                // showException.
                                submitQuery(getView());
                            }
                        });
                        // Setting Negative "NO" Button
                        alertDialog.setNegativeButton("No", null);

                        // Showing Alert Message
                        AlertDialog alert = alertDialog.show();
                    }
                    break;
            }
        }catch(Exception ex) {

        }
    }

    private boolean validateFields()
    {
        return true;
    }

    /**
     * A from value of "error" picks the platform delete icon and any other value the checkbox
     * icon; from must be non-null because equals is called on it.
     */
    private void showStatusMessage(String message, String from) {
        Integer drawableId = (from.equals("error") ? android.R.drawable.ic_delete: R.drawable.ic_checkbox_checked);

        AlertDialog.Builder alertDialog = null;
        if(Build.VERSION.SDK_INT >= 21)
            alertDialog = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
        else
            alertDialog = new AlertDialog.Builder(getActivity());

        // Setting Dialog Title
        alertDialog.setIcon(drawableId);
        alertDialog.setTitle("Status");
        // Setting Dialog Message
        alertDialog.setMessage(message);
        // Setting Positive "OK" Button
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            // The OK handler does nothing beyond letting the button close the dialog.
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        // Showing Alert Message
        AlertDialog alert = alertDialog.show();
    }

    private void submitQuery(final View view) {
        try {
            // Subject and remarks are read once here and captured by getParams, so edits made
            // after pressing "Yes" are not sent.
            final String remarks = ((EditText)getView().findViewById(R.id.txtRemarks)).getText().toString();
            final String subject = ((EditText)getView().findViewById(R.id.txtSubject)).getText().toString();

            StringRequest request = new StringRequest(Request.Method.POST, WEB_SERVICE_URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        GeneralFunctions.hideLoader(progressDialog);
                        // isAuthenticated turns the raw reply into a status word; it is
                        // lower-cased so the cases match regardless of casing, and any other
                        // status is ignored without feedback.
                        switch (GeneralFunctions.isAuthenticated(response).toLowerCase()) {
                            case "success":
                                JSONObject jsonObj = new JSONObject(response);
                                // The cast assumes "message" is a JSON string; any other type
                                // throws and is swallowed by the catch below.
                                String msg = (String) jsonObj.get("message");
                                if (msg.equalsIgnoreCase("success")) {
                                    final FragmentManager fmMyTimeSheet = getActivity().getSupportFragmentManager();
                                    final FragmentTransaction ftMyTimeSheet = fmMyTimeSheet.beginTransaction();
                                    // As with Cancel, the current entry is popped before
                                    // MyQueryFragment is committed under "myquery".
                                    fmMyTimeSheet.popBackStack();
                                    Fragment myQuery = new MyQueryFragment();
                                    addBundle.putString("category","");
                                    myQuery.setArguments(addBundle);
                                    ftMyTimeSheet.replace(R.id.container, myQuery);
                                    ftMyTimeSheet.addToBackStack("myquery");
                                    ftMyTimeSheet.commit();
                                    // The snackbar is shown on this fragment's view, which is read
                                    // after the replacement has been committed.
                                    GeneralFunctions.showSnackbar("Record saved successfully.", getView());
                                } else {
                                    GeneralFunctions.showSnackbar("Problem while saving the record. Try again", getView());
                                }
                                break;
                            case "failed":
                            case "unauthorized":
                                // Same loader hide as above; the call is repeated before showing
                                // the invalid-user notice.
                                GeneralFunctions.hideLoader(progressDialog);
                                GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                break;
                        }
                    }catch(Exception ex) {
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    String responseBody = "";
                    try {
                        GeneralFunctions.hideLoader(progressDialog);
                        // networkResponse is null when no HTTP reply arrived, as with a timeout.
                        if (error.networkResponse == null) {
                            showStatusMessage("Problem while saving the record. Try again", "error");
                            return;
                        }
                        // The error body is decoded as UTF-8 so the same status helpers used for
                        // success replies can read it.
                        responseBody = new String(error.networkResponse.data, "utf-8");
                        String authStatus = GeneralFunctions.isAuthenticated(responseBody);
                        // A "failed" auth status shows the invalid-user notice, but the status
                        // check below still runs afterwards.
                        if (authStatus.equalsIgnoreCase("failed"))
                            GeneralFunctions.showException(view, "INVALID_USER", getActivity());

                        String status = GeneralFunctions.getResponseStatus(responseBody);
                        // Only statuses listed in Config.EXCEPTTIONS show a notice; the status is
                        // upper-cased to form the key passed to showException.
                        if (Config.EXCEPTTIONS.contains(status))
                            GeneralFunctions.showException(view, status.toUpperCase(), getActivity());
                    } catch(Exception ex) {
                    }
                }
            }){
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    MySession myRef = new MySession(getActivity().getApplicationContext());
                    params.put("userid", myRef.getUniqueId());
                    params.put("username", myRef.getUserName());
                    params.put("passwd", myRef.getPassword());
                    // paramN is the SHA-2 hash that GeneralFunctions computes from the
                    // AES-decrypted unique id; the same stored id is also sent as-is under userid.
                    String sha2Token = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(myRef.getUniqueId()));
                    params.put("query_type_id", selectedQueryType);
                    params.put("subject", subject);
                    params.put("message", remarks);
                    params.put("paramN", sha2Token);

                    params.put("version", Config.MVERSION); //Version for query submission
                    return params;
                }

            };
            // A 30-second timeout with zero retries means a slow POST is never re-sent, so a
            // timeout cannot submit the same query twice.
            request.setRetryPolicy(new DefaultRetryPolicy(30*1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // The request goes on the app-wide queue kept by VolleySingleton, which is built with
            // the base context.
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(request);
        }catch(Exception ex) {

        }
    }

}
