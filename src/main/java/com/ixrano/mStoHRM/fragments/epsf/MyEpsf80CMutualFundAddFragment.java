/*
 * Shows a form for a mutual fund entry with a query-type spinner, subject, remarks and a paid-date
 * field, and posts it to the add-query endpoint with Volley once the user confirms. The caller
 * must supply the "eightyCItem" and "itdfCategory" arguments before onCreateView runs: the item
 * sets the screen title, and both are passed back when Cancel rebuilds the mutual fund list. The
 * spinner listener writes selectedQueryType, which getParams reads later when the request body is
 * built. If the server replies with the message "success", the container is replaced by
 * MyQueryFragment. Other outcomes end in a snackbar, a toast or an exception screen.
 */
package com.ixrano.mStoHRM.fragments.epsf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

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
import com.ixrano.mStoHRM.objects.DropdownList;
import com.ixrano.mStoHRM.objects.EightyCItem;
import com.ixrano.mStoHRM.objects.GeneralList;
import com.ixrano.mStoHRM.objects.MySession;
import com.ixrano.mStoHRM.utils.GeneralFunctions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MyEpsf80CMutualFundAddFragment extends Fragment implements AdapterView.OnItemSelectedListener, View.OnClickListener {

    /**
     * Target of every submit. It is static, so all instances of this fragment share one value,
     * built from Config.BASE_URL when the class loads.
     */
    public static String WEB_SERVICE_URL = Config.BASE_URL + "queryApp/add_query";

    /**
     * Holds DropdownList items; the code of the chosen item becomes selectedQueryType.
     */
    Spinner spinner = null;
    Spinner spinnerSubQuery = null;
    private EditText txtRemarks;
    private EditText txtSubject;

    /**
     * Read from the arguments and only handed back to the list fragment when Cancel is pressed.
     */
    private String itdfCategory;
    private TextView txtHeader;
    private EditText txtPaidDate;
    /**
     * Supplies the activity title and is forwarded unchanged to the list fragment on Cancel.
     */
    private EightyCItem eightyCItem;

    public ArrayList<GeneralList> items = new ArrayList<>();

    /**
     * Sent as query_type_id; stays "0" until onItemSelected stores the code of a spinner item.
     */
    private String selectedQueryType = "0";

    private ProgressDialog progressDialog = null;
    /**
     * Last spinner item seen by onItemSelected; its code is copied into selectedQueryType.
     */
    private DropdownList selectedListItem1 = new DropdownList();
    /**
     * A single Bundle reused on every successful submit, so each success overwrites the same
     * "category" key before the bundle goes to the next fragment.
     */
    private final Bundle addBundle = new Bundle();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        MySession session = new MySession(getActivity().getApplicationContext());

        View rootview = inflater.inflate(R.layout.fragment_myepsf_80c_mutualfund_add, container, false);

        try {
            // A missing argument or item makes getTitle throw; the catch at the end then swallows
            // it, leaving the later views and listeners unwired.
            eightyCItem =  (EightyCItem)getArguments().getSerializable("eightyCItem");
            itdfCategory = getArguments().getString("itdfCategory");
            getActivity().setTitle(eightyCItem.getTitle());

            // Both buttons and the date field go through the single onClick switch on view id.
            rootview.findViewById(R.id.btnSubmit).setOnClickListener(this);
            rootview.findViewById(R.id.btnCancel).setOnClickListener(this);

            txtRemarks  = (EditText) rootview.findViewById(R.id.txtRemarks);
            txtSubject  = (EditText) rootview.findViewById(R.id.txtSubject);

            txtPaidDate = (EditText)rootview.findViewById(R.id.txtPaidDate);
            txtPaidDate.setOnClickListener(this);

            txtHeader   = (TextView)rootview.findViewById(R.id.txtHeader);

            spinner = (Spinner) rootview.findViewById(R.id.ddlQueryType);
            spinner.setOnItemSelectedListener(this);

            txtHeader.setText("Mutual Fund Investment Details");

            // Only warns when offline; the form is still built and a submit can still be
            // attempted.
            if (!GeneralFunctions.isNetworkAvailable(getActivity())){
                GeneralFunctions.showException(rootview,"NO_INTERNET",getActivity());
            }

        } catch (Exception ex) { }

        // Runs outside the try, so the root view fills its parent even if argument or view setup
        // failed.
        rootview.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        return rootview;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        try{
            // Dispatches on the spinner's id; only ddlQueryType is handled, and selections from
            // any other view are ignored.
            switch(parent.getId()){
                case R.id.ddlQueryType:
                    // A non-DropdownList item throws a ClassCastException, which is swallowed,
                    // leaving the previous selection in place.
                    selectedListItem1= (DropdownList) spinner.getSelectedItem();
                    // The code is stored whole; a value such as "3#5" is sent as-is, '#' included.
                    selectedQueryType=selectedListItem1.code;
                    String[] selQuery = selectedQueryType.split("#");
                    break;
            }

        }catch(Exception ex){

        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onClick(View v) {

        FragmentManager fm = null;
        FragmentTransaction ft = null;
        Fragment fragmentn = null;

        Bundle bundle = new Bundle();
        // Today's date seeds the picker each time the date field is clicked; Calendar.MONTH is
        // zero-based, just like the picker's month argument.
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        try {
            switch(v.getId()){
                case R.id.btnSubmit:
                    // The request is only sent from the dialog's Yes button; No just closes the
                    // dialog.
                    if (validateFields() ) {
                        AlertDialog.Builder dialog ;
                        // From API 21 the dialog uses MyDialogTheme; older devices get the default
                        // theme.
                        if (Build.VERSION.SDK_INT >= 21) {
                            dialog = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                        } else {
                            dialog = new AlertDialog.Builder(getActivity());
                        }

                        dialog.setIcon(R.drawable.ic_checkbox_checked)
                                .setTitle("Confirmation")
                                .setMessage("Are you sure you want to submit?")
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Passes the current root view; the error listener uses it
                                        // for snackbars and exception screens.
                                        submitQuery(getView());

                                    }
                                })
                                .setNegativeButton("No", null)
                                .show();
                 }
                break;
                case R.id.btnCancel:

                    // popBackStack is queued rather than run at once, and the replace then shows a
                    // fresh list fragment with the same two arguments. It is added to the back
                    // stack.
                    fm = getActivity().getSupportFragmentManager();
                    ft = fm.beginTransaction();
                    fm.popBackStack();

                    fragmentn = new MyEpsf80CMutualFundListFragment();
                    bundle.putString("itdfCategory",itdfCategory);
                    bundle.putSerializable("eightyCItem",eightyCItem);
                    fragmentn.setArguments(bundle);

                    ft.replace(R.id.container, fragmentn);
                    ft.addToBackStack(null);
                    ft.commit();
                    break;


                case R.id.txtPaidDate:
                    // v is the clicked date field itself, and findViewById on a view returns that
                    // view when the id matches, so txtDate is the same EditText.
                    final EditText txtDate = (EditText)v.findViewById(R.id.txtPaidDate);

                    DatePickerDialog datePickerDialog  ;

                    if (Build.VERSION.SDK_INT >= 21) {
                        datePickerDialog  = new DatePickerDialog(this.getActivity(), R.style.MyDialogTheme,
                                new DatePickerDialog.OnDateSetListener() {
                                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth){
                                        // The month is shifted back to one-based, and nothing is
                                        // zero-padded: day 5 with monthOfYear 2 gives "5/3/"
                                        // followed by the year.
                                        txtDate.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                                    }
                                }, year, month, day);
                    } else if (Build.VERSION.SDK_INT >= 21) {
                        datePickerDialog  = new DatePickerDialog(this.getActivity(), R.style.MyDialogTheme,
                                new DatePickerDialog.OnDateSetListener() {
                                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth){
                                        txtDate.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                                    }
                                }, year, month, day);
                    } else {
                        // Pre-21 path uses the platform's default date picker theme.
                        datePickerDialog  = new DatePickerDialog(this.getActivity(),
                                new DatePickerDialog.OnDateSetListener() {
                                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth){
                                        txtDate.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                                    }
                                }, year, month, day);
                    }

                    datePickerDialog.setTitle("Select date");
                    datePickerDialog.show();

                    break;
            }
        } catch (Exception ex){ }
    }

    /**
     * isValid starts true and is not changed, so every Submit click goes on to the confirmation
     * dialog.
     */
    private boolean validateFields() {
        boolean isValid = true;


        return isValid;
    }

    /**
     * Reads the text fields at the moment Yes is pressed. The values are kept in final locals
     * because the anonymous request subclass captures them for getParams.
     */
    private void submitQuery(final View view) {
        try {

            final String remarks    = ((EditText) getView().findViewById(R.id.txtRemarks)).getText().toString();
            final String subject    = ((EditText) getView().findViewById(R.id.txtSubject)).getText().toString();

            StringRequest stringRequest = new StringRequest(
                    Request.Method.POST,
                    WEB_SERVICE_URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                GeneralFunctions.hideLoader(progressDialog);
                                String responseMsg="";
                                // The status from GeneralFunctions.isAuthenticated is lower-cased
                                // before the switch. Any status other than the three cases only
                                // hides the loader.
                                String apiStatus = GeneralFunctions.isAuthenticated(response).toLowerCase();
                                switch (apiStatus){
                                    case "success":
                                        JSONObject jsonObj = new JSONObject(response);
                                        // A non-string "message" throws here and ends in the
                                        // catch-block toast rather than a snackbar.
                                        responseMsg= (String) jsonObj.get("message");
                                        if (responseMsg.equalsIgnoreCase("success")){

                                            FragmentManager fm = getActivity().getSupportFragmentManager();
                                            FragmentTransaction ft = fm.beginTransaction();
                                            // The queued pop runs before the replace commits, so
                                            // MyQueryFragment takes this form's place under the
                                            // back stack name "myquery".
                                            fm.popBackStack();

                                            Fragment fragment;
                                            fragment = new MyQueryFragment();
                                            addBundle.putString("category","");
                                            fragment.setArguments(addBundle);
                                            ft.replace(R.id.container, fragment);
                                            ft.addToBackStack("myquery");
                                            ft.commit();


                                            GeneralFunctions.showSnackbar("Record saved successfully.",getView());
                                        } else {
                                            GeneralFunctions.showSnackbar("Problem while saving the record. Try again",getView());
                                        }
                                        break;
                                    // Both statuses share one branch that sends the user to the
                                    // INVALID_USER exception screen.
                                    case "failed":
                                    case "unauthorized":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        GeneralFunctions.showException(view,"INVALID_USER",getActivity());
                                        break;
                                }
                            } catch (Exception ex) {
                                // Any parse or navigation error lands here. The toast avoids
                                // claiming failure because the server may already have stored the
                                // record.
                                Toast.makeText(view.getContext().getApplicationContext(),
                                        "Could not confirm whether the record was saved. Please check before trying again.",
                                        Toast.LENGTH_LONG).show();
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            try {
                                //This code is executed if there is an error.
                                if (error.networkResponse == null) {
                                    GeneralFunctions.hideLoader(progressDialog);
                                    GeneralFunctions.showSnackbar("Unable to reach the server. Try again", view);
                                    return;
                                }
                                // The error body is decoded as UTF-8 so it can be checked by the
                                // same helpers used for successful responses.
                                String volleyError =  new String(error.networkResponse.data, "utf-8");
                                GeneralFunctions.hideLoader(progressDialog);
                                // This check and the Config.EXCEPTTIONS check below both run, so
                                // one error body can trigger two exception screens.
                                if (GeneralFunctions.isAuthenticated(volleyError).equalsIgnoreCase("failed")){
                                    GeneralFunctions.showException(view,"INVALID_USER",getActivity());
                                }
                                String responseStatus = GeneralFunctions.getResponseStatus(volleyError);
                                // Only statuses listed in Config.EXCEPTTIONS are shown, passed
                                // upper-cased as the exception key.
                                if (Config.EXCEPTTIONS.contains(responseStatus)){
                                    GeneralFunctions.showException(view,responseStatus.toUpperCase(),getActivity());
                                }
                            } catch (Exception ex){ }

                        }
                    }
            ) {
                @Override
                public Map<String, String> getParams() {
                    // Volley calls this when it builds the POST body, so selectedQueryType is read
                    // at send time, not when Yes was pressed.
                    Map<String, String> MyData = new HashMap<>();

                    MySession session = new MySession(getActivity().getApplicationContext());
                    MyData.put("userid", session.getUniqueId());
                    MyData.put("username", session.getUserName());
                    MyData.put("passwd",session.getPassword());

                    // Derived from the session's unique id by running it through
                    // GeneralFunctions.aes_decrypt and then GeneralFunctions.getSha2Hash.
                    String paramN  = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(session.getUniqueId()));

                    MyData.put("query_type_id",selectedQueryType);
                    MyData.put("subject",subject);
                    MyData.put("message", remarks);
                    MyData.put("paramN", paramN);

                    MyData.put("version", Config.MVERSION);
                    return MyData;
                }
            };

            // 30-second timeout and zero retries, so each confirmed submit sends the POST at most
            // once and a slow reply cannot create a repeated record.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // Adding the StringRequest object into requestQueue.
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(stringRequest);
        } catch (Exception ex) { }

    }

    /**
     * Picks the delete icon when status is exactly "error" and the checkbox icon for anything
     * else; OK only dismisses the dialog.
     */
    private void showStatusMessage(String msg, String status){

        Integer statusIcon = status.equals("error") ? android.R.drawable.ic_delete : R.drawable.ic_checkbox_checked;

        AlertDialog.Builder dialog ;

        if (Build.VERSION.SDK_INT >= 21) {
            dialog = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
        } else {
            dialog = new AlertDialog.Builder(getActivity());
        }

        dialog.setIcon(statusIcon)
         .setTitle("Status")
         .setMessage(msg)
         .setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();
    }

}
