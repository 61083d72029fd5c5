/*
 * Shows a query form with a dropdown, subject and remarks fields and a month-and-year field, and
 * posts it to the add_query web service. onCreateView fills the spinner directly from a fixed JSON
 * city list and routes both buttons and the completion date field to onClick, while onItemSelected
 * keeps the chosen code that getParams later sends. Submit confirms and then queues a Volley POST;
 * a success reply replaces this screen with MyQueryFragment and Cancel returns to MyDtcFragment.
 * Tapping the date field opens a DatePickerDialog, with its day column hidden where the platform
 * exposes it, and writes the choice back as month/year.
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

import org.json.JSONObject;

public class MyDtcMedicalInsuranceFragment extends Fragment implements AdapterView.OnItemSelectedListener, View.OnClickListener{

    TextView txtHeader;
    /**
     * Endpoint for the POST built in submitQuery, formed once when the class loads by appending
     * the add_query path to Config.BASE_URL.
     */
    private static String WEB_SERVICE_URL = Config.BASE_URL + "queryApp/add_query";

    EditText txtSubject, txtRemarks, txtCompletionDate;
    private Spinner spinner=null, spinnerSubQuery=null;
    /**
     * Code of the spinner's current item, sent as query_type_id; it stays "0", the same code as
     * the placeholder entry, until onItemSelected runs.
     */
    String selectedQueryType = "0";
    /**
     * Handed to GeneralFunctions.hideLoader by both response handlers of submitQuery.
     */
    private ProgressDialog progressDialog = null;
    Housing housingItem;

    private ArrayList<CityList> cities = new ArrayList<CityList>();
    /**
     * Starts empty and gets the placeholder and city entries appended once in onCreateView; being
     * an initialised field, a second onCreateView on the same instance appends a second set.
     */
    private List<DropdownList> dropdownItems = new ArrayList<DropdownList>();
    DropdownList currentDropdownItem=new DropdownList();

    String itdfCategory;
    /**
     * Arguments for the MyQueryFragment shown after a successful save; the same Bundle object is
     * reused if more than one save succeeds.
     */
    final Bundle addBundle = new Bundle();


    /**
     * Shows a "Status" alert whose icon is a check mark unless messageType equals "error", which
     * switches it to the platform delete icon; API 21 and up gets the app's dialog theme, and OK
     * only dismisses.
     */
    private void showStatusMessage(String message, String messageType){
        Integer iconVal = R.drawable.ic_checkbox_checked;
        if (messageType.equals("error"))
        {
            iconVal = android.R.drawable.ic_delete;
        }

        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= 21)
        {
            builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
        } else
        {
            builder = new AlertDialog.Builder(getActivity());
        }

        builder.setIcon(iconVal)
                .setTitle("Status")
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {


                    }
                })
                .show();
    }

    /**
     * Reads subject and remarks from the current view when called and captures them as finals for
     * getParams, then queues a POST with a 30 second timeout and no retries. The view argument is
     * the anchor for the snackbar and showException calls in the handlers. A null getView() throws
     * inside the try, and nothing is sent.
     */
    private void submitQuery(final View view){
        try{
            final String remarks   = ((EditText)getView().findViewById(R.id.txtRemarks)).getText().toString();
            final String subject=((EditText)getView().findViewById(R.id.txtSubject)).getText().toString();
            StringRequest sr = new StringRequest(Request.Method.POST,WEB_SERVICE_URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try
                    {
                        GeneralFunctions.hideLoader(progressDialog);
                        // The reply is classified by GeneralFunctions.isAuthenticated and
                        // lower-cased; values other than "success", "failed" and "unauthorized"
                        // fall through the switch with no message.
                        switch (GeneralFunctions.isAuthenticated(response).toLowerCase()){
                            case "success":
                                JSONObject myRespObj = new JSONObject(response);
                                String respStatus = (String) myRespObj.get("message");
                                // The JSON "message" field separates a saved record from an
                                // authenticated request that the server still refused.
                                if (respStatus.equalsIgnoreCase("success"))
                                {
                                    FragmentManager fm = getActivity().getSupportFragmentManager();
                                    FragmentTransaction ft = fm.beginTransaction();
                                    // Popping the current entry in the same pass as adding the new
                                    // one under "myquery" swaps this form's back stack entry for
                                    // the query list instead of stacking on top of it.
                                    fm.popBackStack();
                                    Fragment qFragment = new MyQueryFragment();
                                    addBundle.putString("category", "");
                                    qFragment.setArguments(addBundle);
                                    ft.replace(R.id.container, qFragment);
                                    ft.addToBackStack("myquery");
                                    ft.commit();
                                    GeneralFunctions.showSnackbar("Record saved successfully.", getView());
                                }
                                else {
                                    GeneralFunctions.showSnackbar("Problem while saving the record. Try again", getView());
                                }

                                break;
                            case "failed":
                            case "unauthorized":
                                GeneralFunctions.hideLoader(progressDialog);
                                GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                break;
                        }

                    }
                    catch (Exception Ex1){

                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    try
                    {
                        // With no network response, for example on a timeout, a generic message
                        // is shown instead.
                        if (volleyError.networkResponse == null)
                        {
                            GeneralFunctions.hideLoader(progressDialog);
                            GeneralFunctions.showSnackbar("Problem while saving the record. Try again", view);
                            return;
                        }
                        // The error body is decoded as UTF-8 so the same status helpers used for
                        // normal replies can read it.
                        String _error_response = new String(volleyError.networkResponse.data, "utf-8");
                        GeneralFunctions.hideLoader(progressDialog);
                        // An auth failure raises INVALID_USER and the body's status is still
                        // checked against Config.EXCEPTTIONS afterwards, so one reply can produce
                        // two messages.
                        if (GeneralFunctions.isAuthenticated(_error_response).equalsIgnoreCase("failed"))
                        {
                            GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                        }
                        String respStatus = GeneralFunctions.getResponseStatus(_error_response);
                        if (Config.EXCEPTTIONS.contains(respStatus)){
                            GeneralFunctions.showException(view, respStatus.toUpperCase(), getActivity());
                        }
                    }
                    catch (Exception Ex2){
                    }

                }
            })
            {
                // Volley calls this while building the POST body, so the session fields and
                // selectedQueryType are read at send time. paramN is the SHA-2 hash of the
                // decrypted unique id and is sent alongside the session fields, the form values
                // and Config.MVERSION.
                @Override
                public Map<String,String> getParams(){
                    Map<String,String> params = new HashMap<String, String>();
                    MySession mySession=new MySession(getActivity().getApplicationContext());
                    params.put("userid", mySession.getUniqueId());
                    params.put("username", mySession.getUserName());
                    params.put("passwd", mySession.getPassword());
                    String pKey = GeneralFunctions.aes_decrypt(mySession.getUniqueId());
                    String paramN= GeneralFunctions.getSha2Hash(pKey);

                    params.put("query_type_id", selectedQueryType);
                    params.put("subject", subject);
                    params.put("message",remarks);

                    params.put("paramN", paramN);
                    params.put("version", Config.MVERSION);
                    return params;
                }
            };
            // A 30000 ms timeout with zero retries keeps a slow request from being sent twice; the
            // backoff multiplier stays at Volley's default.
            sr.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(sr);
        }
        catch(Exception ex){
        }


    }

    /**
     * Sets the title, inflates the layout and, in one try block, reads the housingItem argument,
     * wires the buttons, spinner and date field and fills the spinner. If getArguments() is null,
     * or the JSON parse fails, the exception skips every later step in the block, so listeners
     * after that point are never attached; the view is still returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View retView;
        getActivity().setTitle("Permitted Exemptions");
        MySession mySession = new MySession(getActivity().getApplicationContext());

        retView = inflater.inflate(R.layout.fragment_mydtc_medical_insurance, container, false);
        try
        {
            housingItem = (Housing) getArguments().getSerializable("housingItem");

            retView.findViewById(R.id.btnSubmit).setOnClickListener(this);

            retView.findViewById(R.id.btnCancel).setOnClickListener(this);
            spinner = (Spinner) retView.findViewById(R.id.ddlQueryType);
            spinner.setOnItemSelectedListener(this);
            // The sibling forms' dropdown: "Please select" (code "0"), then the cities.
            dropdownItems.add(new DropdownList(0, "Please select", "0"));
            // Each parsed city becomes entry i + 1 with its id as code, so Delhi is number 1 with
            // "1" and Kolkata number 4 with "4", matching the numbering of the placeholder at 0.
            cities = CityList.fromJson(new JSONObject("{\"message\":\"success\",\"result\":[{\"id\":\"1\",\"name\":\"Delhi\"},{\"id\":\"2\",\"name\":\"Mumbai\"},{\"id\":\"3\",\"name\":\"Chennai\"},{\"id\":\"4\",\"name\":\"Kolkata\"}]}").getJSONArray("result"));
            for (int i = 0; i < cities.size(); i++)
            {
                dropdownItems.add(new DropdownList(i + 1, cities.get(i).getName(), cities.get(i).getId()));
            }
            // This ArrayAdapter constructor uses dropdown_item both for the closed spinner and for
            // the rows of its open list.
            spinner.setAdapter(new ArrayAdapter<DropdownList>(getActivity().getBaseContext(), R.layout.dropdown_item, dropdownItems));
            // Taps on the date field go to onClick, which opens the month and year picker for it.
            retView.findViewById(R.id.txtCompletionDate).setOnClickListener(this);

            txtRemarks = (EditText) retView.findViewById(R.id.txtRemarks);
            txtSubject = (EditText) retView.findViewById(R.id.txtSubject);

            txtHeader = (TextView) retView.findViewById(R.id.txtHeader);
            txtHeader.setText("Other Permitted Exemptions (Section 80D to 80U)");

            GeneralFunctions.aes_decrypt(mySession.getLoggedInUser());
            // Without a network the NO_INTERNET message is shown, but the form is still built and
            // usable.
            if (!GeneralFunctions.isNetworkAvailable(getActivity()))
            {
                GeneralFunctions.showException(retView, "NO_INTERNET", getActivity());
            }
        }
        catch (Exception Ex){
        }

        retView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return retView;
    }

    /**
     * Reacts only to the ddlQueryType spinner and copies the selected DropdownList's code into
     * selectedQueryType; picking Chennai stores "3", the placeholder stores "0".
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        try

        {
            int checkedId=parent.getId();
            switch (checkedId)
            {
                case R.id.ddlQueryType:
                    DropdownList selectedValue = (DropdownList) spinner.getSelectedItem();
                    selectedQueryType = selectedValue.code;
                    selectedQueryType.split("#");

                    break;
            }
        }
        catch (Exception ex)
        {

        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }


    /**
     * Reads today's year, month and day first so the date picker opens on the current date, then
     * dispatches on the clicked view's id: submit, cancel or the date field.
     */
    @Override
    public void onClick(View view) {
        Bundle bundle = new Bundle();
        Calendar calendar = Calendar.getInstance();
        int mYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, which is also what DatePickerDialog expects, so it is
        // passed on unchanged.
        int mMonth = calendar.get(Calendar.MONTH);
        int mDay = calendar.get(Calendar.DAY_OF_MONTH);
        try
        {
            switch (view.getId())
            {
                // Submit runs validateFields and, if it passes, asks for confirmation; only Yes
                // calls submitQuery, with the view current at that moment.
                case R.id.btnSubmit:
                    if (!validateFields())
                    {
                        return;
                    }

                    AlertDialog.Builder builder;
                    if (Build.VERSION.SDK_INT >= 21)
                    {
                        builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                    } else
                    {
                        builder = new AlertDialog.Builder(getActivity());
                    }

                    builder.setIcon(R.drawable.ic_checkbox_checked)
                            .setTitle("Confirmation").setMessage("Are you sure you want to submit?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    submitQuery(getView());
                                }
                            })
                            .setNegativeButton("No", null)
                            .show();

                    break;

                // Cancel pops this entry and shows MyDtcFragment with an empty Bundle under the
                // "itdflist" name.
                case R.id.btnCancel:

                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    fm.popBackStack();
                    Fragment qFragment = new MyDtcFragment();
                    qFragment.setArguments(bundle);
                    ft.replace(R.id.container, qFragment);
                    ft.addToBackStack("itdflist");
                    ft.commit();


                    break;

                case R.id.txtCompletionDate:
                    // Here view is the clicked date field itself, and View.findViewById matches
                    // the view it is called on when its own id is the one searched, so dateField
                    // is that same field.
                    final EditText dateField = (EditText) view.findViewById(R.id.txtCompletionDate);
                    DatePickerDialog datePickger ;
                    if (Build.VERSION.SDK_INT >= 21)
                    {
                        datePickger = new DatePickerDialog(getActivity(), R.style.DatePickerTransparent,
                                new DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                        // monthOfYear is zero-based, so a picked index of 2
                                        // becomes 3 and the text reads "3/" followed by the year;
                                        // the day is dropped.
                                        dateField.setText( +(monthOfYear + 1) + "/" + year);
                                    }

                                }, mYear, mMonth, mDay);

                    } else
                    {
                        datePickger = new DatePickerDialog(getActivity(),
                                new DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                                        dateField.setText( +(monthOfYear + 1) + "/" + year);
                                    }

                                }, mYear, mMonth, mDay);


                    }
                    datePickger.setTitle(null);
                    // Hide the day column so that only month and year can be picked
                    Resources system = Resources.getSystem();
                    // The platform picker's view with id "day" in the android package, where it
                    // has one, is hidden. The dialog is shown either way.
                    int day = system.getIdentifier("day", "id", "android");
                    // The id is looked up in the picker's own view tree; a 0 id from getIdentifier
                    // or a layout without that view both give null, which the next check handles.
                    View dayPicker = datePickger.getDatePicker().findViewById(day);
                    if (dayPicker != null) dayPicker.setVisibility(View.GONE);
                    datePickger.show();
                    break;
            }
        }
        catch (Exception ex)
        {

        }
    }

    /**
     * Checked by onClick before the confirmation dialog; a false result ends the submit with no
     * dialog and no request.
     */
    private boolean validateFields(){
        boolean validationStatus;
        validationStatus = true;

        return validationStatus;
    }

}
