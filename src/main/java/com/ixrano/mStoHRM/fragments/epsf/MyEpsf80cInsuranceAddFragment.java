/*
 * Shows an insurance premium form with two dropdowns filled from inline JSON lists, a paid-date
 * field that opens a date picker, and a submit path that posts a query to WEB_SERVICE_URL through
 * the shared Volley queue. onCreateView looks up the views and registers this fragment as click
 * listener for both buttons and the date field, and as selection listener for the dependents
 * spinner. It then fills both dropdowns when a network is available and the decrypted user is not
 * null. onItemSelected stores the selected dependent's code in selectedQueryType, which getParams
 * later sends as query_type_id. After a confirmed submit, a success response replaces the screen
 * with MyQueryFragment; Cancel returns to MyEpsf80CInsuranceListFragment.
 */
package com.ixrano.mStoHRM.fragments.epsf;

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
import com.ixrano.mStoHRM.objects.DropdownList;
import com.ixrano.mStoHRM.objects.EightyCItem;
import com.ixrano.mStoHRM.objects.GeneralList;
import com.ixrano.mStoHRM.objects.MySession;
import com.ixrano.mStoHRM.utils.GeneralFunctions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyEpsf80cInsuranceAddFragment extends Fragment implements AdapterView.OnItemSelectedListener, View.OnClickListener {

    public TextView txtHeader;
    public EditText txtRemarks, txtSubject, txtPaidDate;
    public static String WEB_SERVICE_URL = Config.BASE_URL + "queryApp/add_query";
    public EightyCItem eightyCItem;
    public String itdfCategory;
    public Spinner spinner = null;
    public Spinner premiumTypeSpinner = null;
    /**
     * Starts at "0" and is overwritten with the code of the row chosen in the ddlQueryType
     * spinner; changes to the premium type spinner never touch it.
     */
    public String selectedQueryType = "0";
    public ProgressDialog progressDialog = null;
    /**
     * Shared by both populate methods, so after onCreateView it holds the list parsed last, the
     * premium types. dropdownItems and currentDropdownItem are reused the same way.
     */
    public ArrayList<GeneralList> items = new ArrayList<>();
    public List<DropdownList> dropdownItems = new ArrayList<>();
    public DropdownList currentDropdownItem = new DropdownList();
    /**
     * Because this is a field, the same bundle, with category set to the empty string, is handed
     * to each MyQueryFragment created after a successful save.
     */
    public final Bundle addBundle = new Bundle();

    /**
     * Fills the spinner found in onCreateView with a "Please select" row at position 0 and one row
     * per parsed entry, numbered from 1. It relies on spinner being assigned first. Any error,
     * including a null spinner, is swallowed and leaves the spinner without this adapter.
     */
    private void populateDependents(final View v) {
        try {
            dropdownItems = new ArrayList<>();
            DropdownList dropdownItem = new DropdownList(0, "Please select", "0");
            currentDropdownItem = dropdownItem;
            dropdownItems.add(dropdownItem);
            String result = "{\"message\":\"success\",\"result\":[{\"id\":\"1\",\"name\":\"Arun Kapoor\"},{\"id\":\"2\",\"name\":\"Meera Iyer\"}]}";

            JSONObject jsonObject = new JSONObject(result);
            JSONArray jsonArray = jsonObject.getJSONArray("result");
            items = GeneralList.fromJson(jsonArray);
            Integer x = 0;
            for (int i = 0; i < items.size(); i++) {
                x++;
                GeneralList cityList = items.get(i);
                String id = cityList.getId();
                String name = cityList.getName();
                DropdownList dd = new DropdownList(x, name, id);
                currentDropdownItem = dd;
                dropdownItems.add(currentDropdownItem);
            }

            ArrayAdapter adapter = new ArrayAdapter(getActivity().getBaseContext(), R.layout.dropdown_item, dropdownItems);
            adapter.setDropDownViewResource(R.layout.dropdown_item);
            spinner.setAdapter(adapter);
        } catch (Exception e) {
        }
    }

    /**
     * Builds rows the same way as populateDependents but fills premiumTypeSpinner. Because it
     * reassigns dropdownItems to a new list, the dependents adapter keeps its own list while the
     * field now points to the premium rows.
     */
    private void populatePremiumType(final View v) {
        try {
            dropdownItems = new ArrayList<>();
            DropdownList dropdownItem = new DropdownList(0, "Please select", "0");
            currentDropdownItem = dropdownItem;
            dropdownItems.add(dropdownItem);
            String result = "{\"message\":\"success\",\"result\":[{\"id\":\"1\",\"name\":\"Monthly\"},{\"id\":\"2\",\"name\":\"Quarterly\"},{\"id\":\"3\",\"name\":\"Half Yearly\"},{\"id\":\"4\",\"name\":\"Yearly\"}]}";

            JSONObject jsonObject = new JSONObject(result);
            JSONArray jsonArray = jsonObject.getJSONArray("result");
            items = GeneralList.fromJson(jsonArray);
            Integer x = 0;
            for (int i = 0; i < items.size(); i++) {
                x++;
                GeneralList cityList = items.get(i);
                String id = cityList.getId();
                String name = cityList.getName();
                DropdownList dd = new DropdownList(x, name, id);
                currentDropdownItem = dd;
                dropdownItems.add(currentDropdownItem);
            }

            ArrayAdapter adapter = new ArrayAdapter(getActivity().getBaseContext(), R.layout.dropdown_item, dropdownItems);
            adapter.setDropDownViewResource(R.layout.dropdown_item);
            premiumTypeSpinner.setAdapter(adapter);
        } catch (Exception e) {
        }
    }

    /**
     * Chooses a checked icon unless status equals "error", then shows a titled dialog whose OK
     * button only dismisses it. A null status throws at the comparison.
     */
    private void showStatusMessage(String message, String status) {
        Integer image = R.drawable.ic_checkbox_checked;
        if (status.equals("error")) {
            image = Build.VERSION.SDK_INT >= 21 ? android.R.drawable.ic_delete : android.R.drawable.ic_delete;
        }
        android.app.AlertDialog.Builder alertDialog;
        if (Build.VERSION.SDK_INT >= 21) {
            alertDialog = new android.app.AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
        } else {
            alertDialog = new android.app.AlertDialog.Builder(getActivity());
        }
        alertDialog.setIcon(image)
                .setTitle("Status")
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        return;
                    }
                })
                .show();
    }

    /**
     * Reads subject and remarks when called, which is when Yes is tapped. They are captured as
     * finals, so getParams sends the text as it was at that moment. It then queues one POST whose
     * listeners hide the loader and report the outcome.
     */
    private void submitQuery(final View view) {
        try {
            // The fields are looked up again through getView() rather than taken from the fields
            // set in onCreateView; the view argument is used only for showException.
            EditText txtRemarks = (EditText) getView().findViewById(R.id.txtRemarks);
            EditText txtSubject = (EditText) getView().findViewById(R.id.txtSubject);

            final String remarks = txtRemarks.getText().toString();
            final String subject = txtSubject.getText().toString();
            StringRequest stringRequest = new StringRequest(Request.Method.POST, WEB_SERVICE_URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                GeneralFunctions.hideLoader(progressDialog);
                                // The status from isAuthenticated is lowercased, so "Success" and
                                // "SUCCESS" both reach the success branch. Any status other than
                                // the three listed cases does nothing.
                                String status = GeneralFunctions.isAuthenticated(response).toLowerCase();
                                switch (status) {
                                    case "success":
                                        JSONObject obj = new JSONObject(response);
                                        String message = (String) obj.get("message");
                                        // The JSON message field decides between navigating away
                                        // and a retry snackbar. A missing message field throws,
                                        // and the catch drops the response silently.
                                        if (message.equalsIgnoreCase("success")) {
                                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                            FragmentTransaction ft = fragmentManager.beginTransaction();
                                            Fragment fragment = null;
                                            // Pops the top back stack entry and replaces the
                                            // container with the query list, adding the
                                            // transaction under "myquery".
                                            fragmentManager.popBackStack();
                                            fragment = new MyQueryFragment();
                                            addBundle.putString("category", "");
                                            fragment.setArguments(addBundle);
                                            ft.replace(R.id.container, fragment);
                                            ft.addToBackStack("myquery");
                                            ft.commit();
                                            GeneralFunctions.showSnackbar("Record saved successfully.", getView());
                                        } else {
                                            GeneralFunctions.showSnackbar("Problem while saving the record. Try again", getView());
                                        }
                                        break;
                                    case "failed":
                                    case "unauthorized":
                                        // Both "failed" and "unauthorized" show the invalid-user
                                        // error against the view passed into submitQuery.
                                        GeneralFunctions.hideLoader(progressDialog);
                                        GeneralFunctions.showException(view, "INVALID_USER", getActivity());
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
                                // error.networkResponse is null when no HTTP response arrived, for
                                // example on a timeout. The loader is hidden and a retry message
                                // is shown.
                                GeneralFunctions.hideLoader(progressDialog);
                                if (error.networkResponse == null) {
                                    GeneralFunctions.showSnackbar("Problem while saving the record. Try again", getView());
                                    return;
                                }
                                // The error body is decoded as UTF-8 and checked twice. A "failed"
                                // status shows the invalid-user error, and separately a
                                // description listed in Config.EXCEPTTIONS is shown in upper case,
                                // so both can appear for one error.
                                String responseBody = new String(error.networkResponse.data, "utf-8");
                                String status = GeneralFunctions.isAuthenticated(responseBody);
                                if (status.equalsIgnoreCase("failed")) {
                                    GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                }
                                String description = GeneralFunctions.getResponseStatus(responseBody);
                                if (Config.EXCEPTTIONS.contains(description)) {
                                    GeneralFunctions.showException(view, description.toUpperCase(), getActivity());
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
            ) {
                // Volley calls this when it builds the form body, so session values are read at
                // send time. userid carries the stored unique id as is, while paramN is the SHA-2
                // hash of its decrypted form.
                @Override
                public Map<String, String> getParams() {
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
            // A 30000 ms timeout with 0 retries means a slow request reaches the error listener
            // once instead of being resent.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(stringRequest);
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View view) {
        Bundle b = new Bundle();
        // The picker opens on today's date from the device calendar; the date is read before the
        // switch, even for button clicks.
        final Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);
        try {
            int id = view.getId();
            switch (id) {
                case R.id.btnCancel:
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    fragmentManager.popBackStack();
                    // Returns to the insurance list, passing itdfCategory and the EightyCItem; the
                    // transaction is added to the back stack without a name.
                    Fragment fragment = new MyEpsf80CInsuranceListFragment();
                    b.putString("itdfCategory", itdfCategory);
                    b.putSerializable("eightyCItem", eightyCItem);
                    fragment.setArguments(b);
                    ft.replace(R.id.container, fragment);
                    ft.addToBackStack(null);
                    ft.commit();
                    break;
                case R.id.btnSubmit:
                    // validateFields returns true, so each Submit tap shows the confirmation, and
                    // only Yes calls submitQuery.
                    if (validateFields()) {
                        android.app.AlertDialog.Builder alertDialog;
                        if (Build.VERSION.SDK_INT >= 21) {
                            alertDialog = new android.app.AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                        } else {
                            alertDialog = new android.app.AlertDialog.Builder(getActivity());
                        }
                        alertDialog.setIcon(R.drawable.ic_checkbox_checked)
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
                case R.id.txtPaidDate:
                    // The clicked view is the paid-date field itself, and View.findViewById
                    // returns the view when its own id matches, so this resolves to the same
                    // field.
                    final EditText txtPaidDate = (EditText) view.findViewById(R.id.txtPaidDate);
                    DatePickerDialog datePickerDialog = null;
                    if (Build.VERSION.SDK_INT >= 21) {
                        datePickerDialog = new DatePickerDialog(getActivity(), R.style.MyDialogTheme,
                                new DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(DatePicker view, int year,
                                                          int monthOfYear, int dayOfMonth) {
                                        // monthOfYear is zero-based, so the third month with day 5
                                        // is written as "5/3/" followed by the year, with no zero
                                        // padding.
                                        txtPaidDate.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                                    }
                                }, mYear, mMonth, mDay);
                    } else if (Build.VERSION.SDK_INT >= 21) {
                        datePickerDialog = new DatePickerDialog(getActivity(), R.style.MyDialogTheme,
                                new DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(DatePicker view, int year,
                                                          int monthOfYear, int dayOfMonth) {
                                        txtPaidDate.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                                    }
                                }, mYear, mMonth, mDay);
                    } else {
                        datePickerDialog = new DatePickerDialog(getActivity(),
                                new DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(DatePicker view, int year,
                                                          int monthOfYear, int dayOfMonth) {
                                        txtPaidDate.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                                    }
                                }, mYear, mMonth, mDay);
                    }
                    // The same title and show call apply whichever constructor branch created the
                    // dialog.
                    datePickerDialog.setTitle("Select date");
                    datePickerDialog.show();
                    break;
            }
        } catch (Exception ex) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        MySession session = new MySession(getActivity().getApplicationContext());
        View rootView = inflater.inflate(
                R.layout.fragment_myepsf_80c_insurance_add, container, false);
        try {
            // A missing argument bundle or item throws here. The catch then skips all of the setup
            // below, so the buttons, date field and spinners stay unwired, yet the view is still
            // returned.
            eightyCItem = (EightyCItem) getArguments().getSerializable("eightyCItem");
            getActivity().setTitle(eightyCItem.getTitle());
            View btnSubmit = rootView.findViewById(R.id.btnSubmit);
            btnSubmit.setOnClickListener(this);
            View btnCancel = rootView.findViewById(R.id.btnCancel);
            btnCancel.setOnClickListener(this);
            txtRemarks = (EditText) rootView.findViewById(R.id.txtRemarks);
            txtSubject = (EditText) rootView.findViewById(R.id.txtSubject);
            txtPaidDate = (EditText) rootView.findViewById(R.id.txtPaidDate);
            txtPaidDate.setOnClickListener(this);
            txtHeader = (TextView) rootView.findViewById(R.id.txtHeader);
            spinner = (Spinner) rootView.findViewById(R.id.ddlQueryType);
            // Only the dependents spinner gets this listener; premiumTypeSpinner is looked up
            // without one, so its selection is not stored.
            spinner.setOnItemSelectedListener(this);
            premiumTypeSpinner = (Spinner) rootView.findViewById(R.id.ddlPremiumType);
            // The header text is fixed here, independent of the item title set above.
            txtHeader.setText("Insurance Premium Details");

            String loggedInUser = GeneralFunctions.aes_decrypt(session.getLoggedInUser());
            // Without network the error view is shown and neither dropdown is filled. With a null
            // decrypted user neither is filled and nothing is shown. populateDependents runs
            // first, so the shared list fields end up holding the premium type data.
            if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
                GeneralFunctions.showException(rootView, "NO_INTERNET", getActivity());
            } else if (loggedInUser != null) {
                populateDependents(rootView);
                populatePremiumType(rootView);
            }
        } catch (Exception ex) {
        }
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return rootView;
    }

    /**
     * Reacts only to the ddlQueryType spinner and copies the code of the selected row, read from
     * the spinner rather than from pos, into selectedQueryType.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        try {
            switch (parent.getId()) {
                case R.id.ddlQueryType:
                    DropdownList d = (DropdownList) spinner.getSelectedItem();
                    selectedQueryType = d.code;
                    String[] queryType = selectedQueryType.split("#");
                    break;
            }
        } catch (Exception ex) {

        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    private boolean validateFields() {
        return true;
    }
}
