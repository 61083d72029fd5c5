/*
 * Shows a form with a dropdown and subject and remarks fields, and posts it as a query to the
 * add_query web service. onCreateView wires the buttons and spinner to this fragment as listener
 * and fills the spinner from a fixed JSON city list. onItemSelected keeps the chosen item's code
 * in selectedQueryType, which getParams reads when the request is sent. Submit asks for
 * confirmation before submitQuery reads the text fields and queues a Volley POST; a success reply
 * replaces this screen with MyQueryFragment, while Cancel swaps in MyDtcFragment. Many steps sit
 * in try blocks with empty catches, so a failure there leaves the screen as it was.
 */
package com.ixrano.mStoHRM.fragments.dynamictax;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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

public class MyDtcIncomePrevEmployerFragment extends Fragment implements AdapterView.OnItemSelectedListener, View.OnClickListener{

    TextView txtHeader;
    /**
     * Endpoint for the POST built in submitQuery, formed once when the class loads by appending
     * the add_query path to Config.BASE_URL.
     */
    private static String WEB_SERVICE_URL = Config.BASE_URL + "queryApp/add_query";

    EditText txtSubject, txtRemarks, txtCompletionDate;
    private Spinner spinner=null, spinnerSubQuery=null;
    /**
     * Code of the spinner's current item, sent as query_type_id. It is "0" until onItemSelected
     * runs, and "0" is also the code of the leading "Please select" entry, so the server cannot
     * tell the two apart.
     */
    String selectedQueryType = "0";
    /**
     * Handed to GeneralFunctions.hideLoader by both the success and error handlers of submitQuery.
     */
    private ProgressDialog progressDialog = null;
    Housing housingItem;

    private ArrayList<CityList> cities = new ArrayList<CityList>();
    /**
     * Backing list of the spinner's adapter; populateQueryType replaces it with a new list whose
     * first entry is the placeholder.
     */
    private List<DropdownList> dropdownItems = new ArrayList<DropdownList>();
    DropdownList currentDropdownItem=new DropdownList();

    String itdfCategory;
    /**
     * Arguments given to the MyQueryFragment shown after a successful save; as a field, the same
     * Bundle object is reused if more than one save succeeds.
     */
    final Bundle addBundle = new Bundle();

    /**
     * Builds the spinner's entries: a "Please select" item numbered 0 with code "0", then one item
     * per city parsed from a fixed JSON literal, each numbered by its 1-based place and carrying
     * the city id as its code, so Delhi becomes 1 with "1" and Kolkata 4 with "4". spinner must
     * already be assigned, as onCreateView does before calling this; any exception, a null spinner
     * included, is swallowed and leaves the spinner without this adapter.
     */
    private void populateQueryType(View view){

        try
        {
            dropdownItems = new ArrayList<DropdownList>();
            currentDropdownItem = new DropdownList(0, "Please select", "0");
            dropdownItems.add(currentDropdownItem);

            String dd_result="{\"message\":\"success\",\"result\":[{\"id\":\"1\",\"name\":\"Delhi\"},{\"id\":\"2\",\"name\":\"Mumbai\"},{\"id\":\"3\",\"name\":\"Chennai\"},{\"id\":\"4\",\"name\":\"Kolkata\"}]}";
            JSONObject obj_ddl = new JSONObject(dd_result);
            JSONArray jsonArray = obj_ddl.getJSONArray("result");
            cities = CityList.fromJson(jsonArray);

            // Runs one ahead of i, so the placeholder keeps number 0 and the cities take 1 onward.
            Integer arrayCount=0;
            for(int i=0; i<cities.size(); i++)
            {
                arrayCount += 1;
                CityList cityItem = cities.get(i);

                String cityId= cityItem.getId();
                String cityName = cityItem.getName();
                currentDropdownItem = new DropdownList(arrayCount, cityName, cityId);
                dropdownItems.add(currentDropdownItem);
            }

            ArrayAdapter<DropdownList> dataAdapter = new ArrayAdapter<DropdownList>(getActivity().getBaseContext(), R.layout.dropdown_item, dropdownItems);
            // The same row layout serves both the closed spinner and its open drop-down list.
            dataAdapter.setDropDownViewResource(R.layout.dropdown_item);

            // attaching data adapter to spinner
            spinner.setAdapter(dataAdapter);

        }
        catch (Exception ex)
        {

        }

    }

    /**
     * Shows a "Status" alert whose icon is a check mark unless messageType equals "error", which
     * switches it to the platform delete icon. On API 21 and up the app's dialog theme is applied;
     * the OK button only dismisses.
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
     * Reads subject and remarks from the fragment's current view when called and captures them as
     * finals for getParams, then queues a POST with a 30 second timeout and no retries. The view
     * argument is used only as the anchor for showException in the handlers. If getView() is null
     * the exception is caught and nothing is sent.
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
                        // lower-cased; only "success", "failed" and "unauthorized" are handled,
                        // and any other value falls through the switch with nothing shown.
                        switch (GeneralFunctions.isAuthenticated(response).toLowerCase()){
                            case "success":
                                JSONObject myRespObj = new JSONObject(response);
                                String respStatus = (String) myRespObj.get("message");
                                // A second check on the JSON "message" field separates a saved
                                // record from an authenticated request that the server still
                                // refused.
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
                        // The view is null once the fragment's view has been destroyed, for
                        // example when the user left before the reply came, so the snackbar is
                        // shown only while it exists.
                        if (getView() != null)
                        {
                            GeneralFunctions.showSnackbar("Problem while saving the record. Try again", getView());
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    try
                    {
                        // networkResponse exists only when the server actually answered. Without
                        // it the user is told the save failed and the handler ends.
                        if (volleyError.networkResponse == null)
                        {
                            GeneralFunctions.hideLoader(progressDialog);
                            if (getView() != null)
                            {
                                GeneralFunctions.showSnackbar("Problem while saving the record. Try again", getView());
                            }
                            return;
                        }
                        // The error body is decoded as UTF-8 so it can go through the same status
                        // helpers as a normal reply.
                        String _error_response = new String(volleyError.networkResponse.data, "utf-8");
                        GeneralFunctions.hideLoader(progressDialog);
                        // An auth failure raises INVALID_USER, and the body's status is then still
                        // checked against Config.EXCEPTTIONS, so one reply can trigger two
                        // messages.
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
                // Volley calls this while building the POST body, so session values and
                // selectedQueryType are read when the request is sent rather than when it is
                // created. paramN is the SHA-2 hash of the decrypted unique id and goes out
                // alongside the session fields, the form values and Config.MVERSION.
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
            // A 30000 ms timeout with zero retries means a slow request is not sent a second time;
            // the backoff multiplier stays at Volley's default.
            sr.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // The request goes through the app-wide VolleySingleton queue, built from the
            // activity's base context.
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(sr);
        }
        catch(Exception ex){
        }


    }

    /**
     * Sets the title, inflates the layout and, inside one try block, reads the housingItem
     * argument, wires both buttons and the spinner and fills the spinner. getArguments() must
     * return a Bundle: if it is null the exception skips every later step in the block, leaving
     * the buttons without listeners, yet the view is still returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View retView;
        getActivity().setTitle("Other Income");
        MySession mySession = new MySession(getActivity().getApplicationContext());

        retView = inflater.inflate(R.layout.fragment_mydtc_prev_employer, container, false);
        try
        {
            housingItem = (Housing) getArguments().getSerializable("housingItem");

            retView.findViewById(R.id.btnSubmit).setOnClickListener(this);

            retView.findViewById(R.id.btnCancel).setOnClickListener(this);
            spinner = (Spinner) retView.findViewById(R.id.ddlQueryType);
            spinner.setOnItemSelectedListener(this);
            populateQueryType(retView);

            txtRemarks = (EditText) retView.findViewById(R.id.txtRemarks);
            txtSubject = (EditText) retView.findViewById(R.id.txtSubject);

            txtHeader = (TextView) retView.findViewById(R.id.txtHeader);
            txtHeader.setText("Income from Previous Employer");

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

        // The returned root is forced to fill its parent in both directions.
        retView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return retView;
    }

    /**
     * Reacts only to the ddlQueryType spinner and copies the selected DropdownList's code into
     * selectedQueryType; choosing Mumbai stores "2", the placeholder stores "0".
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
     * Dispatches on the clicked view's id. Submit runs validateFields and, if it passes, asks for
     * confirmation; only the Yes button calls submitQuery, with the view current at that moment.
     * Cancel pops this entry and shows MyDtcFragment with an empty Bundle under the "itdflist"
     * name.
     */
    @Override
    public void onClick(View view) {
        Bundle bundle = new Bundle();
        Calendar calendar = Calendar.getInstance();
        calendar.get(Calendar.YEAR);
        calendar.get(Calendar.MONTH);
        calendar.get(Calendar.DAY_OF_MONTH);
        try
        {
            switch (view.getId())
            {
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
            }
        }
        catch (Exception ex)
        {

        }
    }

    /**
     * Checked by onClick before the confirmation dialog; a false result ends the submit without a
     * dialog or request.
     */
    private boolean validateFields(){
        boolean validationStatus;
        validationStatus = true;

        return validationStatus;
    }

}
