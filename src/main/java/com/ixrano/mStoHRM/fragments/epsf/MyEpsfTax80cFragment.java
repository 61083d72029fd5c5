/*
 * Builds a form for raising a query: the user picks a query type from a spinner, types a subject
 * and remarks, and can pick a month and year in a date field. onCreateView wires the views, and it
 * must assign the spinner before populateQueryType fills it. Selecting a spinner item stores its
 * code in selectedQueryType, which getParams reads later. Submit asks for confirmation and then
 * POSTs the form with Volley to the add_query endpoint. On success the container is replaced with
 * MyQueryFragment. Cancel replaces it with MyEpsfDashboard instead.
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
import com.android.volley.RequestQueue;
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

public class MyEpsfTax80cFragment extends Fragment implements AdapterView.OnItemSelectedListener ,View.OnClickListener{

    /**
     * Endpoint for the POST in submitQuery, built from the shared base URL.
     */
    private static String WEB_SERVICE_URL = Config.BASE_URL + "queryApp/add_query";
    Spinner spinner = null;
    Spinner spinnerSubQuery = null;
    EditText txtRemarks, txtSubject,
            txtCompletionDate;
    private Housing housingItem;
    private String itdfCategory;
    private TextView txtHeader;
    /**
     * Starts as "0", the same code as the "Please select" placeholder, so a query submitted
     * without choosing a type sends "0".
     */
    private String selectedQueryType = "0";
    private ProgressDialog progressDialog = null;

    // --- List of cities ----
    ArrayList<CityList> cities = new ArrayList<CityList>();
    List<DropdownList> dropdownItems = new ArrayList<DropdownList>();
    /**
     * Reassigned for every item added in populateQueryType, so after filling it holds the last
     * entry.
     */
    DropdownList lastDropdownItem = new DropdownList();

    /**
     * One bundle kept for the fragment's lifetime and reused as MyQueryFragment's arguments on
     * every successful submit; "category" is overwritten each time.
     */
    final Bundle addBundle = new Bundle();


    /**
     * Fills the query type spinner from the bundled city list
     */
    private void populateQueryType(View view) {
        try {
            dropdownItems = new ArrayList<DropdownList>();
            // Position 0 is a placeholder whose code "0" matches the default of selectedQueryType.
            lastDropdownItem = new DropdownList(0, "Please select", "0");
            dropdownItems.add(lastDropdownItem);
            // The spinner entries come from this fixed JSON with four cities under "result", not
            // from the server.
            JSONObject jsonObject = new JSONObject("{\"message\":\"success\",\"result\":[{\"id\":\"1\",\"name\":\"Delhi\"},{\"id\":\"2\",\"name\":\"Mumbai\"},{\"id\":\"3\",\"name\":\"Chennai\"},{\"id\":\"4\",\"name\":\"Kolkata\"}]}");
            cities = CityList.fromJson(jsonObject.getJSONArray("result"));
            Integer index = 0;
            for (int i = 0; i < cities.size(); i++) {
                // index is incremented before each use, so cities get positions 1 to 4 after the
                // placeholder; for example, Delhi becomes DropdownList(1, "Delhi", "1").
                index = index + 1;
                CityList city = cities.get(i);


                String id = city.getId();
                String name = city.getName();
                lastDropdownItem = new DropdownList(index, name, id);
                dropdownItems.add(lastDropdownItem);
            }



            // ArrayAdapter shows each DropdownList through its toString, using the same row layout
            // for the closed spinner and its drop-down.
            ArrayAdapter<DropdownList> dropdownAdapter = new ArrayAdapter<DropdownList>(this.getActivity().getBaseContext(), R.layout.dropdown_item, dropdownItems);
            dropdownAdapter.setDropDownViewResource(R.layout.dropdown_item);
            spinner.setAdapter(dropdownAdapter);

        } catch (Exception e) {

        }
    }

    /**
     * Shows a one-button status dialog; the icon is the delete icon only when className is exactly
     * "error", and a null className throws at equals.
     */
    private void showStatusMessage(String text, String className) {
        Integer icon = android.R.drawable.ic_delete;
        if (className.equals("error")) {
            icon = android.R.drawable.ic_delete;
        } else {
            icon = R.drawable.ic_checkbox_checked;
        }
        AlertDialog.Builder mBuilder;
        // The custom dialog theme is applied only from Lollipop on; older devices get the default
        // builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            mBuilder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
        } else {
            mBuilder = new AlertDialog.Builder(getActivity());
        }

        AlertDialog dialog =
                mBuilder.setIcon(icon)
                        .setTitle("Status")
                        .setMessage(text)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            // Empty handler: pressing OK just dismisses the dialog.
                            public void onClick(DialogInterface dialog, int which) {
                            }

                        })
                        .show();
    }


    /**
     * Submits the query data
     */
    private void submitQuery(final View view) {
        try {
            // The text is read once, when the user confirms, and kept in finals so the anonymous
            // request class below can use it.
            final String remarks = ((EditText)getView().findViewById(R.id.txtRemarks)).getText().toString();
            final String subject = ((EditText)getView().findViewById(R.id.txtSubject)).getText().toString();
            StringRequest mStringRequest = new StringRequest(Request.Method.POST, WEB_SERVICE_URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String responseString) {
                    JSONObject response;
                    try {
                        GeneralFunctions.hideLoader(progressDialog);
                        // isAuthenticated reduces the raw body to a status word; statuses other
                        // than success, failed and unauthorized fall to default and show nothing.
                        String userStatus = GeneralFunctions.isAuthenticated(responseString);
                        switch (userStatus.toLowerCase()) {
                            case "success":
                            {
                                response = new JSONObject(responseString);
                                String message = (String) response.get("message");
                                // Even with an authenticated response, only a "message" of
                                // "success" counts as saved; anything else shows the retry
                                // snackbar.
                                if (message.equalsIgnoreCase("success"))
                                {
                                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                    // Pops the current entry before the replace, so the back stack
                                    // holds MyQueryFragment under "myquery" rather than this form.
                                    fragmentManager.popBackStack();
                                    Fragment fragment = new MyQueryFragment();
                                    addBundle.putString("category", "");
                                    fragment.setArguments(addBundle);
                                    fragmentTransaction.replace(R.id.container, fragment);
                                    fragmentTransaction.addToBackStack("myquery");
                                    fragmentTransaction.commit();
                                    GeneralFunctions.showSnackbar("Record saved successfully.",getView());


                                }
                                else
                                {
                                    GeneralFunctions.showSnackbar("Problem while saving the record. Try again",getView());
                                }

                            }
                            break;
                            // "failed" and "unauthorized" share one branch that reports an invalid
                            // user.
                            case "failed":
                            case "unauthorized":
                            {
                                GeneralFunctions.hideLoader(progressDialog);
                                GeneralFunctions.showException(view, "INVALID_USER",getActivity());


                            }
                            break;
                            default:
                                break;
                        }
                    } catch (Exception ex) {

                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    try {
                        String responseBody = "";
                        GeneralFunctions.hideLoader(progressDialog);
                        // With no network response (for example a timeout or no connection) there
                        // is no body to inspect, so only a generic snackbar is shown.
                        if (volleyError.networkResponse == null) {
                            GeneralFunctions.showSnackbar("Problem while saving the record. Try again", getView());
                            return;
                        }
                        // Decodes the error body as UTF-8 so it can be checked the same way as a
                        // normal response.
                        responseBody = new String(volleyError.networkResponse.data, "utf-8");
                        String respStatus = GeneralFunctions.isAuthenticated(responseBody);
                        // This check does not return, so the exception lookup below still runs and
                        // a second message may be shown.
                        if (respStatus.equalsIgnoreCase("failed")) {
                            GeneralFunctions.showException(view, "INVALID_USER",getActivity());

                        }
                        String exception = GeneralFunctions.getResponseStatus(responseBody);
                        // Only status names listed in Config.EXCEPTTIONS are shown, in upper case;
                        // any other error body is ignored.
                        if (Config.EXCEPTTIONS.contains(exception)) {
                            GeneralFunctions.showException(view, exception.toUpperCase(), getActivity());
                        }

                    } catch (Exception e) {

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
                    // paramN is the SHA-2 hash of the decrypted session unique id and is sent
                    // alongside the raw id.
                    String paramN = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(mySession.getUniqueId()));

                    params.put("query_type_id", selectedQueryType);
                    params.put("subject", subject);
                    params.put("message", remarks);
                    params.put("paramN", paramN);
                    params.put("version", Config.MVERSION);
                    return params;
                }

            };
            // A 30-second timeout with zero retries, so a slow POST is never sent a second time.
            mStringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(mStringRequest);

        } catch (Exception ex) {
        }
    }

    @Override
    public void onClick(View view) {
        // An empty bundle becomes the dashboard's arguments when Cancel is pressed.
        Bundle bundle = new Bundle();
        // Today's year, month and day become the date picker's starting values.
        Calendar c = Calendar.getInstance();
        final int year = c.get(Calendar.YEAR);
        final int month =  c.get(Calendar.MONTH);
        final int day = c.get(Calendar.DAY_OF_MONTH);
        try {
            switch (view.getId()) {
                case R.id.btnSubmit:
                    // validateFields always returns true, so every Submit press opens the
                    // confirmation dialog.
                    if(validateFields())
                    {
                        AlertDialog.Builder mBuilder;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                            mBuilder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                        } else {
                            mBuilder = new AlertDialog.Builder(getActivity());
                        }

                        AlertDialog dialog =
                                mBuilder.setIcon(R.drawable.ic_checkbox_checked)
                                        .setTitle("Confirmation")
                                        .setMessage("Are you sure you want to submit?")
                                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The network call happens only after the user
                                                // presses Yes; No has a null listener and just
                                                // closes the dialog.
                                                submitQuery(getView());
                                            }

                                        })
                                        .setNegativeButton("No", null).show();
                    }

                    break;
                case R.id.btnCancel :
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    // As with a successful submit, this entry is popped before the dashboard
                    // replaces the container under "itdflist".
                    fragmentManager.popBackStack();
                    Fragment fragment = new MyEpsfDashboard();
                    fragment.setArguments(bundle);
                    fragmentTransaction.replace(R.id.container, fragment);
                    fragmentTransaction.addToBackStack("itdflist");
                    fragmentTransaction.commit();
                    break;
                case R.id.txtCompletionDate :
                    // The clicked view is the date field itself, and findViewById returns the view
                    // when its own id matches.
                    final EditText dateField = (EditText)view.findViewById(R.id.txtCompletionDate);
                    DatePickerDialog dialog = null;
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            dialog = new DatePickerDialog(getActivity(), R.style.DatePickerTransparent, new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                // DatePicker months are zero-based, hence the +1; monthOfYear 11
                                // gives "12/" followed by the year, and the day is dropped.
                                dateField.setText((monthOfYear+1)+"/"+year);
                            }
                        }, year, month,day);
                    } else {
                        dialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                dateField.setText((monthOfYear+1)+"/"+year);
                            }
                        }, year, month,day);


                    }
                    // Clears the title the dialog would otherwise fill with the selected date.
                    dialog.setTitle(null);
                    // Hide the day field so only month and year can be picked
                    View dayView = dialog.getDatePicker().findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
                    // The "day" id is looked up among system resources; if the platform picker has
                    // no such view, the day column stays visible.
                    if (dayView != null) dayView.setVisibility(View.GONE);
                    dialog.show();

                // After show() control falls through into default, which only breaks.
                default:
                    break;
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Has no checks yet and returns true for every input.
     */
    private boolean validateFields(){
        boolean validate = true;
        return validate;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        getActivity().setTitle("Tax Savings(80C)");
        MySession mySession= new MySession(getActivity().getApplicationContext());
        final View view = inflater.inflate(R.layout.fragment_myepsf_tax80c_investment, container, false);

        try {

            // If arguments are absent, the exception jumps to the catch and the listeners and
            // spinner setup below are not attached.
            housingItem = (Housing) getArguments().getSerializable("housingItem");
            view.findViewById(R.id.btnSubmit).setOnClickListener(this);
            view.findViewById(R.id.btnCancel).setOnClickListener(this);
            view.findViewById(R.id.txtCompletionDate).setOnClickListener(this);
            // The spinner field is assigned here because populateQueryType sets its adapter
            // through the field, not through the view passed in.
            spinner = (Spinner) view.findViewById(R.id.ddlQueryType);
            spinner.setOnItemSelectedListener(this);
            populateQueryType(view);

            txtRemarks = (EditText) view.findViewById(R.id.txtRemarks);
            txtSubject = (EditText) view.findViewById(R.id.txtSubject);


            txtHeader = (TextView) view.findViewById(R.id.txtHeader);
            txtHeader.setText("Tax saving investments under Section 80C");
            GeneralFunctions.aes_decrypt(mySession.getLoggedInUser());


            // With no network the form is still built and returned; only a message is shown.
            if(!GeneralFunctions.isNetworkAvailable(this.getActivity())){
                GeneralFunctions.showException(view,"NO_INTERNET",getActivity());
            }


        } catch (Exception e) {
        }

        // Forces the root to fill its container whatever the inflated layout declares.
        view.setLayoutParams(
                new  ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));

        return view;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
        try {
            // Switching on the parent's id keeps this listener usable if more spinners are
            // attached later.
            switch (parent.getId()) {
                case R.id.ddlQueryType : {
                    // Reads the item through the spinner field rather than the position argument;
                    // both refer to the same selection.
                    DropdownList obj = (DropdownList)spinner.getSelectedItem();
                    String queryTypeDescription = obj.code;
                    // The stored value is the item's code, for example "1" for the first city or
                    // "0" for the placeholder.
                    selectedQueryType = queryTypeDescription;
                    String []userSelectedData = queryTypeDescription.split("#");
                }
                break;

                default:
                    break;
            }


        }catch (Exception ex) {
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
