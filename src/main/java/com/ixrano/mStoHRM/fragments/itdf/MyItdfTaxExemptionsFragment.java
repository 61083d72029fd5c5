/*
 * Shows a form for "Other Permitted Exemptions", submits it to the query service, and leaves the
 * screen on Cancel or after a successful save. onCreateView inflates the layout and wires the
 * buttons, the query-type spinner and the completion-date field to this fragment's listeners, then
 * populateQueryType fills the spinner from a JSON string embedded in the code. onItemSelected
 * copies the chosen item's code into selectedQueryType, which submitQuery later sends. Submit
 * opens a confirmation dialog, and its Yes button calls submitQuery, which posts session
 * credentials and the form text with Volley. A successful save replaces this screen with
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

public class MyItdfTaxExemptionsFragment extends Fragment implements AdapterView.OnItemSelectedListener, View.OnClickListener {
    public Spinner spinner = null;
    public Spinner spinnerSubQuery = null;
    /**
     * Starts as "0", the code of the "Please select" entry, so a submit made with no type chosen
     * sends "0" as query_type_id.
     */
    public String selectedQueryType = "0";
    public EditText txtCompletionDate, txtSubject, txtRemarks;
    public ProgressDialog progressDialog=null;
    public TextView txtHeader;
    public ArrayList<CityList> cities = new ArrayList<CityList>();
    /**
     * Position 0 always holds the placeholder, and the parsed entries follow in the order of the
     * JSON array.
     */
    public List<DropdownList> dropdownItems = new ArrayList<DropdownList>();
    /**
     * populateQueryType reassigns this for each entry it builds, so afterwards it refers to the
     * last entry added.
     */
    public DropdownList currentDropdownItem = new DropdownList();
    public Housing housingItem;
    public String itdfCategory;

    /**
     * Static and built once when the class loads, so a later change to Config.BASE_URL does not
     * affect it.
     */
    public static String WEB_SERVICE_URL = Config.BASE_URL + "queryApp/add_query";
    /**
     * Final and shared by every successful submit, each of which writes "category" into this same
     * bundle before handing it to MyQueryFragment.
     */
    public final Bundle addBundle = new Bundle();

    public MyItdfTaxExemptionsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle("Permitted Exemptions");

        MySession mySession = new MySession(getActivity().getApplicationContext());
        View rootView = inflater.inflate(R.layout.fragment_myepsf_exemptions, container, false);
        try {

            // If the fragment was created without arguments, getArguments returns null and the
            // exception jumps to the empty catch, so none of the listeners below are attached.
            housingItem = (Housing) getArguments().getSerializable("housingItem");

            View objSubmitButton = rootView.findViewById(R.id.btnSubmit);
            objSubmitButton.setOnClickListener(this);

            View objCancelButton = rootView.findViewById(R.id.btnCancel);
            objCancelButton.setOnClickListener(this);
            spinner = (Spinner) rootView.findViewById(R.id.ddlQueryType);
            spinner.setOnItemSelectedListener(this);
            // Must run after spinner is assigned, because populateQueryType sets its adapter on
            // that field rather than looking the view up again.
            populateQueryType(rootView);
            // Clicks on the date field are routed to onClick, which opens a month-and-year picker.
            rootView.findViewById(R.id.txtCompletionDate).setOnClickListener(this);

            txtRemarks = (EditText) rootView.findViewById(R.id.txtRemarks);
            txtSubject = (EditText) rootView.findViewById(R.id.txtSubject);
            txtHeader=(TextView)rootView.findViewById(R.id.txtHeader);
            txtHeader.setText("Other Permitted Exemptions (Section 80D to 80U)");

            GeneralFunctions.aes_decrypt(mySession.getLoggedInUser());
            // Being offline only shows a message; the form stays usable and submit still tries to
            // send.
            boolean haveInternet = GeneralFunctions.isNetworkAvailable(getActivity());
            if (!haveInternet) {
                GeneralFunctions.showException(rootView, "NO_INTERNET", getActivity());
            }
        }
        catch (Exception ex){

        }
        // Overrides the inflated view's layout params so the form fills its parent in both
        // directions.
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return rootView;
    }

    private void populateQueryType(View view) {
        try {
            // Fixed JSON with a "message" field and a "result" array of id/name pairs; if parsing
            // fails, the catch leaves the spinner without an adapter.
            String response ="{\"message\":\"s" +
                    "uccess\",\"result\":[{\"id\":\"1\",\"name\":\"Delhi\"},{\"id\":\"2\",\"name\":\"Mumbai\"},{\"id\":\"3\",\"name\":\"Chennai\"},{\"id\":\"4\",\"name\":\"Kolkata\"}]}";
            final JSONObject jsonObject = new JSONObject(response);
            dropdownItems = new ArrayList<DropdownList>();
            // Placeholder with position 0 and code "0", added before any parsed entry.
            currentDropdownItem = new DropdownList(0, "Please select", "0"); //setting first value to DDl default select
            dropdownItems.add(currentDropdownItem);
            JSONArray jsonArray = jsonObject.getJSONArray("result");
            cities = CityList.fromJson(jsonArray);
            // Gives each parsed entry a 1-based position: with the four entries here they get 1 to
            // 4, after the placeholder at 0.
            Integer counter = 0;
            for (int iCounter = 0; iCounter < cities.size(); iCounter++) {
                counter++;
                CityList currentItem = cities.get(iCounter);
                String value = currentItem.getId();
                String textvalue = currentItem.getName();
                // The JSON id becomes the entry's code, so the entry at position 2 carries code
                // "2", and that code is what gets submitted.
                currentDropdownItem = new DropdownList(counter, textvalue, value);
                dropdownItems.add(currentDropdownItem);
            }
            // The adapter is built over dropdownItems, so the spinner shows the placeholder
            // followed by the parsed names.
            ArrayAdapter<DropdownList> queryDataAdapter = new ArrayAdapter<DropdownList>(getActivity()
                    .getBaseContext(), R.layout.dropdown_item, dropdownItems);
            queryDataAdapter.setDropDownViewResource(R.layout.dropdown_item);
            spinner.setAdapter(queryDataAdapter);
        } catch (Exception ex) {

        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // On selecting a spinner item
        try {
            // Only the query-type spinner updates state; a selection from any other spinner is
            // ignored.
            if (parent.getId() == R.id.ddlQueryType) {
                // Reads the item from the spinner rather than from position, so choosing the
                // placeholder sets selectedQueryType back to "0".
                DropdownList selectedVal = (DropdownList) spinner.getSelectedItem();
                String selectedQueryTypeValue = selectedVal.code;
                selectedQueryType=selectedQueryTypeValue;
                selectedQueryTypeValue.split("#");
            }

        } catch (Exception ex) {

        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }

    /**
     * saving the queries
     */
    private void submitQuery( final View view) {
        try {
            // Reads the text at the moment Yes is pressed; the values are final so the request's
            // getParams can capture them.
            final EditText txtRemarks = (EditText) getView().findViewById(R.id.txtRemarks);
            final String remarks = txtRemarks.getText().toString();
            final EditText txtSubject = (EditText) getView().findViewById(R.id.txtSubject);
            final String subject = txtSubject.getText().toString();
            // Volley calls one of the two listeners below with the result of the POST.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, WEB_SERVICE_URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        GeneralFunctions.hideLoader(progressDialog);
                        // Only "success", "failed" and "unauthorized" are handled; any other
                        // status falls through after the loader has been hidden.
                        String status = GeneralFunctions.isAuthenticated(response);
                        switch (status.toLowerCase()) {
                            case "success":
                                JSONObject jObject = new JSONObject(response);
                                // The cast fails for a non-string "message", and that exception
                                // ends in the empty catch without a snackbar.
                                String verifyStatus = (String)jObject.get("message");
                                if (verifyStatus.equalsIgnoreCase("success")) {
                                    FragmentManager fm = getActivity().getSupportFragmentManager();
                                    FragmentTransaction fragmentTransaction = fm.beginTransaction();
                                    // Pops the top back-stack entry, then replaces the container
                                    // with MyQueryFragment under the "myquery" back-stack name.
                                    fm.popBackStack();
                                    Fragment fragment = new MyQueryFragment();
                                    addBundle.putString("category", "");
                                    fragment.setArguments(addBundle);
                                    fragmentTransaction.replace(R.id.container, fragment);
                                    fragmentTransaction.addToBackStack("myquery");
                                    fragmentTransaction.commit();
                                    GeneralFunctions.showSnackbar("Record saved successfully.",
                                            getView());
                                } else {
                                    GeneralFunctions.showSnackbar("Problem while saving the record. Try again",
                                            getView());
                                }
                                break;
                            case "failed":
                            case "unauthorized":
                                GeneralFunctions.hideLoader(progressDialog);
                                // A failed or unauthorized status is reported as INVALID_USER on
                                // the view passed to submitQuery.
                                GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                break;
                        }
                    } catch (Exception ex) {

                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        GeneralFunctions.hideLoader(progressDialog);
                        // The body can only be decoded when an HTTP response arrived; without
                        // one, as on a timeout, a retry message is shown.
                        if (error.networkResponse == null) {
                            GeneralFunctions.showSnackbar("Problem while saving the record. Try again", getView());
                            return;
                        }
                        // Decodes the error body as UTF-8 so the same status helpers used for
                        // normal responses can read it.
                        String responseBody = new String(error.networkResponse.data, "utf-8");
                        String status = GeneralFunctions.isAuthenticated(responseBody);
                        // After reporting INVALID_USER this does not return, so the message-code
                        // check below can show a second message.
                        if (status.equalsIgnoreCase("failed")) {
                            GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                        }
                        String responseMessageCode = GeneralFunctions.getResponseStatus(responseBody);
                        // Only message codes listed in Config.EXCEPTTIONS are shown; any other
                        // code leaves the user with no message.
                        if (Config.EXCEPTTIONS.contains(responseMessageCode)) {
                            GeneralFunctions.showException(view, responseMessageCode.toUpperCase(), getActivity());
                        }
                    } catch (Exception ex) {

                    }
                }
            }) {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    MySession mySession = new MySession(getActivity().getApplicationContext());
                    params.put("userid", mySession.getUniqueId());
                    params.put("username", mySession.getUserName());
                    params.put("passwd", mySession.getPassword());
                    // paramN is a SHA-2 hash of the decrypted unique id, whereas userid is sent
                    // exactly as the session stores it.
                    String sha2Hash = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(mySession.getUniqueId()));
                    // Sends whatever onItemSelected last stored, so it is "0" if the placeholder
                    // is still selected.
                    params.put("query_type_id", selectedQueryType);
                    params.put("subject", subject);
                    params.put("message", remarks);
                    params.put("paramN", sha2Hash);
                    params.put("version", Config.MVERSION);
                    return params;
                }
            };
            // A 30000 ms timeout with 0 retries gives one attempt; a timeout reaches
            // onErrorResponse with no networkResponse.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                    0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Uses the app-wide queue from VolleySingleton instead of creating a new queue for
            // each request.
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(stringRequest);
        } catch (Exception ex) {

        }
    }

    private boolean validateFields() {
        // Returns true without checking any field, so Submit always opens the confirmation dialog.
        boolean result = Boolean.TRUE;
        return result;
    }

    @Override
    public void onClick(View v) {
        // Empty bundle that becomes the dashboard's arguments on Cancel.
        Bundle bundle = new Bundle();
        // Today's year, month and day are the picker's starting values.
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        try {
            switch (v.getId()) {
                case R.id.btnCancel:
                    // Cancel pops the top entry, then replaces the container with MyItdfDashboard
                    // under the "itdflist" back-stack name.
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fm.beginTransaction();
                    fm.popBackStack();
                    Fragment fragment = new MyItdfDashboard();
                    fragment.setArguments(bundle);
                    fragmentTransaction.replace(R.id.container, fragment);
                    fragmentTransaction.addToBackStack("itdflist");
                    fragmentTransaction.commit();
                    break;
                case R.id.btnSubmit:
                    boolean res = validateFields();
                    if (res) {
                        AlertDialog.Builder builder;
                        // On Lollipop and later the dialog uses MyDialogTheme; older versions get
                        // the default theme.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                        } else {
                            builder = new AlertDialog.Builder(getActivity());
                        }
                        builder.setIcon(R.drawable.ic_checkbox_checked).setTitle("Confirmation")
                                .setMessage("Are you sure you want to submit?")
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Passes the fragment's root view, which submitQuery's
                                        // callbacks use when showing INVALID_USER and other mapped
                                        // messages.
                                        submitQuery(getView());

                                    }
                                }).setNegativeButton("No",null).show();

                    }
                    break;
                case R.id.txtCompletionDate:
                    // View.findViewById returns the view itself when its id matches, so this is
                    // the clicked completion-date field.
                    final EditText txtFromDate = (EditText) v.findViewById(R.id.txtCompletionDate);
                    DatePickerDialog datePickerDialog;
                    // Level 21 is Lollipop, the same cutoff the Submit dialog uses for its themed
                    // builder.
                    if (Build.VERSION.SDK_INT >= 21) {
                        datePickerDialog = new DatePickerDialog(getActivity(),R.style.DatePickerTransparent, new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                // monthOfYear is zero-based, so picking the third month writes
                                // "3/" followed by the year; the day is dropped.
                                txtFromDate.setText((monthOfYear + 1) + "/" + year);
                            }
                        }, year, month, day);
                    } else {
                        datePickerDialog= new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
                                txtFromDate.setText((monthOfYear + 1) + "/" + year);
                            }
                        }, year, month, day);
                    }

                    // Clears the dialog title so the picker appears without a heading.
                    datePickerDialog.setTitle(null);
                    // hide the day column so only month and year can be picked
                    View dayView = datePickerDialog.getDatePicker()
                            .findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
                    // The id is looked up by name in the platform's resources; if the picker's
                    // layout has no "day" view, dayView is null and the day column stays visible.
                    if (dayView != null) dayView.setVisibility(View.GONE);
                    datePickerDialog.show();
                    break;
            }
        } catch (Exception ex) {
        }
    }
}
