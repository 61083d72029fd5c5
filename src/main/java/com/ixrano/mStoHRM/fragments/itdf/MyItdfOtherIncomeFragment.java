/*
 * Shows an "Other Income" form with a spinner, a subject, remarks and a month/year field, and
 * sends the form to the query web service. The spinner lists a placeholder entry followed by the
 * entries of a fixed JSON literal. Picking an entry stores its code in selectedQueryType, which
 * getParams reads later when Volley builds the POST body. Submit asks for confirmation before
 * submitQuery queues the request, and a success response swaps the container for MyQueryFragment.
 * Cancel swaps the container for MyItdfHloanListFragment, and tapping the date field opens a
 * picker with the day column hidden.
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

/**
 * One instance handles both spinner selections and the clicks of submit, cancel and the date
 * field, and each callback dispatches on the view id.
 */
public class MyItdfOtherIncomeFragment extends Fragment implements
        AdapterView.OnItemSelectedListener,
        View.OnClickListener {
    public EditText txtRemarks, txtSubject, txtCompletionDate;
    /**
     * This is static, so it is built once from Config.BASE_URL when the class loads, and every
     * submitQuery posts to it.
     */
    public static String WEB_SERVICE_URL = Config.BASE_URL + "queryApp/add_query";
    public Spinner spinner = null;
    public Spinner spinnerSubQuery = null;
    /**
     * "0" equals the code of the placeholder entry, so the request sends query type "0" until the
     * user picks a real entry.
     */
    public String selectedQueryType = "0";
    public ProgressDialog progressDialog = null;

    public ArrayList<CityList> cities = new ArrayList<>();
    public List<DropdownList> dropdownItems = new ArrayList<>();
    /**
     * populateQueryType reassigns this for every entry it adds, so afterwards it holds the last
     * entry added; submission reads selectedQueryType instead.
     */
    public DropdownList selectedDropdownItem = new DropdownList();
    public Housing housingItem;

    /**
     * The same final bundle is reused on each successful submit, and putString simply overwrites
     * its "category" key.
     */
    public final Bundle addBundle = new Bundle();

    public String itdfCategory;
    public TextView txtHeader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle("Other Income");
        View v = inflater.inflate(R.layout.fragment_myitdf_other_income, container, false);
        final MySession session = new MySession(getActivity().getApplicationContext());

        try {
            Bundle bundle = getArguments();

            v.findViewById(R.id.btnSubmit).setOnClickListener(this);
            v.findViewById(R.id.btnCancel).setOnClickListener(this);
            // The spinner field must be assigned before populateQueryType runs, because that
            // method sets the adapter on this field; in the other order the call fails inside its
            // own catch and the spinner stays empty.
            spinner = (Spinner) v.findViewById(R.id.ddlQueryType);
            spinner.setOnItemSelectedListener(this);
            populateQueryType(v);
            v.findViewById(R.id.txtCompletionDate).setOnClickListener(this);

            txtHeader           = (TextView)v.findViewById(R.id.txtHeader);
            txtHeader.setText("Other Income (Bank Interest, etc.)");
            String uniqueId     = session.getLoggedInUser();
            uniqueId = GeneralFunctions.aes_decrypt(uniqueId);

            // show the internet error if not connected
            if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
                GeneralFunctions.showException(v, "NO_INTERNET", getActivity());
            }
        } catch (Exception ex) {

        }

        // The root view is forced to fill its parent whatever the inflated layout declared.
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return v;
    }


    /**
     * Builds the spinner list with the placeholder at position 0 (counter 0, code "0"), followed
     * by one entry per JSON element numbered from 1, each using its id as its code. For example,
     * the second element becomes DropdownList(2, its name, "2").
     */
    private void populateQueryType(View v)
    {
        try {
            dropdownItems = new ArrayList<DropdownList>();
            selectedDropdownItem = new DropdownList(0, "Please select", "0");
            dropdownItems.add(selectedDropdownItem);

            // The source is a fixed literal with four elements under "result", so no network is
            // involved in filling the spinner.
            String strJsonCities = "{\"message\":\"success\",\"result\":[{\"id\":\"1\",\"name\":\"Delhi\"},{\"id\":\"2\",\"name\":\"Mumbai\"},{\"id\":\"3\",\"name\":\"Chennai\"},{\"id\":\"4\",\"name\":\"Kolkata\"}]}";
            JSONObject jsonObject = new JSONObject(strJsonCities);
            cities = CityList.fromJson(jsonObject.getJSONArray("result"));

            // The counter starts at 0 and is incremented before use, so each entry's number
            // matches its position in dropdownItems, with the placeholder occupying position 0.
            Integer counter = 0;
            for (int i = 0; i < cities.size(); i++) {
                counter += 1;
                CityList cl = cities.get(i);
                String id = cl.getId();
                String name = cl.getName();
                selectedDropdownItem = new DropdownList(counter, name, id);
                dropdownItems.add(selectedDropdownItem);
            }

            ArrayAdapter<DropdownList> arrayAdapter;
            // ArrayAdapter shows each DropdownList through its toString, so the spinner text
            // depends on that method.
            arrayAdapter = new ArrayAdapter<DropdownList>(getActivity().getBaseContext(), R.layout.dropdown_item, dropdownItems);
            arrayAdapter.setDropDownViewResource(R.layout.dropdown_item);
            // attaching data adapter to spinner
            spinner.setAdapter(arrayAdapter);

        }catch (Exception ex){

        }
    }

    /**
     * A type of exactly "error" gets the system delete icon and any other value gets the checkbox
     * icon; the OK button only closes the dialog.
     */
    private void showStatusMessage(String message, String type)
    {
        Integer imageIcon;
        if(type.equals("error"))
        {
            imageIcon = android.R.drawable.ic_delete;
        }
        else
        {
            imageIcon = R.drawable.ic_checkbox_checked;
        }

        AlertDialog.Builder builder;
        // The themed builder constructor is used only from Lollipop (API 21) onward, and older
        // versions get the default theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
        } else {
            builder = new AlertDialog.Builder(getActivity());
        }
        builder.setIcon(imageIcon)
                .setTitle("Status")
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        try{
            // Only the query type spinner is handled; selections from any other AdapterView are
            // ignored.
            switch (parent.getId()) {
                case R.id.ddlQueryType:
                    DropdownList selectedItem = (DropdownList) spinner.getSelectedItem();
                    // The code of the chosen DropdownList becomes the query_type_id sent on
                    // submit, so choosing the placeholder sends "0".
                    selectedQueryType = selectedItem.code;
                    // A code with no "#" yields a one-element array holding the whole code.
                    String[] selectedParams = selectedQueryType.split("#");
                    break;
            }
        }
        catch(Exception ex)
        {}
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    private void submitQuery(final View view)
    {
        try
        {
            // Both texts are read from the fragment's root view at submit time and kept in finals,
            // because getParams runs later when Volley encodes the body.
            final String remarks = ((EditText) getView().findViewById(R.id.txtRemarks)).getText().toString();
            final String subject = ((EditText) getView().findViewById(R.id.txtSubject)).getText().toString();

            StringRequest sr = new StringRequest(Request.Method.POST, WEB_SERVICE_URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                GeneralFunctions.hideLoader(progressDialog);
                                // isAuthenticated reduces the response to a status word, which is
                                // lower-cased here so the case labels match whatever case the
                                // server uses; any other status reaches default and does nothing.
                                String status = GeneralFunctions.isAuthenticated(response);
                                switch (status.toLowerCase()) {
                                    case "success":
                                        JSONObject jsonObject = new JSONObject(response);
                                        String message = (String) jsonObject.get("message");

                                        // Besides the status, the JSON "message" field must equal
                                        // "success" (case-insensitive) before the screen changes.
                                        if (message.equalsIgnoreCase("success")) {
                                            FragmentManager fm = getActivity().getSupportFragmentManager();
                                            FragmentTransaction fragmentTransaction = fm.beginTransaction();
                                            // The top back-stack entry is popped, then the
                                            // container is replaced with MyQueryFragment and
                                            // recorded under the back-stack name "myquery".
                                            fm.popBackStack();
                                            Fragment addFragment = new MyQueryFragment();
                                            addBundle.putString("category", "");
                                            addFragment.setArguments(addBundle);

                                            fragmentTransaction.replace(R.id.container, addFragment);
                                            fragmentTransaction.addToBackStack("myquery");
                                            fragmentTransaction.commit();
                                            GeneralFunctions.showSnackbar("Record saved successfully.", getView());
                                        }
                                        else
                                        {
                                            GeneralFunctions.showSnackbar("Problem while saving the record. Try again", getView());
                                        }
                                        break;
                                    case "failed":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                        break;
                                    case "unauthorized":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                        break;
                                    default:
                                        break;
                                }
                            }
                            catch (Exception ex)
                            {

                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            try {
                                // networkResponse is null when no HTTP response arrived, for
                                // example on a timeout. The loader is then hidden and a retry
                                // message is shown.
                                if (error.networkResponse == null) {
                                    GeneralFunctions.hideLoader(progressDialog);
                                    GeneralFunctions.showSnackbar("Problem while saving the record. Try again", getView());
                                    return;
                                }
                                // The error body is decoded as UTF-8 before it is parsed for a
                                // status.
                                String responseBody = new String(error.networkResponse.data, "utf-8");
                                GeneralFunctions.hideLoader(progressDialog);
                                String status = GeneralFunctions.isAuthenticated(responseBody);
                                // After the INVALID_USER view, the generic status check below
                                // still runs, so a second exception view can follow.
                                if (status.equalsIgnoreCase("failed")) {
                                    //Session expired for invalid user
                                    GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                }
                                status = GeneralFunctions.getResponseStatus(responseBody);

                                // Only statuses listed in Config.EXCEPTTIONS produce a message;
                                // the status is upper-cased to serve as the exception key, and any
                                // other status ends silently.
                                if (Config.EXCEPTTIONS.contains(status))
                                {
                                    GeneralFunctions.showException(view, status.toUpperCase(), getActivity());
                                }
                            } catch (Exception ex) {

                            }
                        }
                    }) {

                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();

                    MySession session = new MySession(getActivity().getApplicationContext());
                    String uniqueId = session.getUniqueId();
                    String username = session.getUserName();
                    String password = session.getPassword();
                    // userid is sent as stored in the session, while paramN carries a SHA-2 hash
                    // of the decrypted value of the same id.
                    String paramN = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(uniqueId));

                    params.put("userid", uniqueId);
                    params.put("username", username);
                    params.put("passwd", password);
                    params.put("query_type_id", selectedQueryType);
                    params.put("subject", subject);
                    params.put("message", remarks);
                    params.put("paramN", paramN);
                    params.put("version", Config.MVERSION);

                    return params;
                }
            };
            // This sets a 30000 ms timeout with 0 retries, so a timeout reaches onErrorResponse
            // once without the request being resent; the backoff multiplier has no effect when
            // there are no retries.
            sr.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // The request is added to the app-wide queue held by VolleySingleton, and its
            // callbacks run when the response or error arrives.
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(sr);
        }
        catch (Exception ex)
        {

        }
    }

    @Override
    public void onClick(final View view) {
        // This empty bundle becomes the arguments of the list fragment on cancel.
        Bundle bundle = new Bundle();
        // Use the Calendar class to get the year, month, and day
        Calendar calendar = Calendar.getInstance();
        // Today's date is the picker's starting value.
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        try {

            switch (view.getId()) {
                case R.id.btnSubmit:
                    // The confirmation dialog opens only when validateFields returns true; "No"
                    // just dismisses it.
                    if (validateFields()) {
                        AlertDialog.Builder builder;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                        } else {
                            builder = new AlertDialog.Builder(getActivity());
                        }
                        builder.setIcon(R.drawable.ic_checkbox_checked)
                                .setTitle("Confirmation")
                                .setMessage("Are you sure you want to submit?")
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The fragment's root view is passed so that the error
                                        // paths in submitQuery have a view on which to show
                                        // exception screens.
                                        submitQuery(getView());
                                    }
                                })
                                .setNegativeButton("No", null)
                                .show();
                    }
                    break;
                case R.id.btnCancel:
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fm.beginTransaction();

                    // Cancel pops the top back-stack entry and shows MyItdfHloanListFragment under
                    // the back-stack name "hloanlist".
                    fm.popBackStack();
                    Fragment addFragment = new MyItdfHloanListFragment();
                    addFragment.setArguments(bundle);

                    fragmentTransaction.replace(R.id.container, addFragment);
                    fragmentTransaction.addToBackStack("hloanlist");
                    fragmentTransaction.commit();
                    break;
                case R.id.txtCompletionDate:
                    // Here view is the tapped field itself, and View.findViewById checks the
                    // view's own id first, so this returns that same EditText.
                    final EditText txtComplation = (EditText)view.findViewById(R.id.txtCompletionDate);
                    DatePickerDialog datePickerDialog;
                    if(Build.VERSION.SDK_INT >= 21)
                    {
                        datePickerDialog = new DatePickerDialog(getActivity(), R.style.DatePickerTransparent, new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int month, int day) {
                                // DatePicker months are zero-based, so month 2 (March) is written
                                // as "3/" followed by the year, and the day is dropped.
                                txtComplation.setText((month + 1) + "/" + year);
                            }
                        }, year, month, day);
                    }
                    else {
                        datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int month, int day) {
                                txtComplation.setText((month + 1) + "/" + year);
                            }
                        }, year, month, day);
                    }
                    // Clearing the title stops the dialog from showing the full date as its
                    // heading, which would expose the day.
                    datePickerDialog.setTitle(null);

                    DatePicker datePicker = datePickerDialog.getDatePicker();

                    // hide the day field so only month and year can be picked
                    int day_id = Resources.getSystem().getIdentifier("day", "id", "android");
                    View dayView = datePicker.findViewById(day_id);
                    if (dayView != null) dayView.setVisibility(View.GONE);

                    datePickerDialog.show();
                // After show, control falls through into default, which only breaks.
                default:
                    break;
            }
        }
        catch (Exception ex)
        {}
    }

    /**
     * The returned flag decides whether the submit confirmation is shown.
     */
    private boolean validateFields()
    {
        boolean flag = true;
        try
        {
        }
        catch (Exception ex)
        {

        }
        return flag;
    }
}
