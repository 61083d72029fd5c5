/*
 * Shows a form for adding a scheme entry under an 80C item and posts it to the query service.
 * onCreateView reads the EightyCItem from the arguments, wires the Submit, Cancel and paid-date
 * controls, and fills the dropdown through populateDependents. onItemSelected then copies the
 * chosen entry's code into selectedQueryType. Submit asks for confirmation and calls submitQuery,
 * which builds a Volley POST whose getParams sends the subject and remarks captured at submit
 * time, plus session credentials. A successful reply replaces this fragment with MyQueryFragment,
 * while Cancel returns to MyEpsf80CSukanyaListFragment carrying the same item back.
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

public class MyEpsf80cSukanyaAddFragment extends Fragment implements AdapterView.OnItemSelectedListener, View.OnClickListener {
    public Spinner spinner = null;
    public Spinner spinnerSubQuery = null;
    public String itdfCategory;
    /**
     * Holds the code of the chosen dropdown entry. It starts as "0", the same code the leading
     * "Please select" entry carries, so an untouched dropdown sends "0" as query_type_id.
     */
    public String selectedQueryType = "0";
    public ProgressDialog progressDialog = null;
    public EditText txtSubject;

    public ArrayList<GeneralList> items = new ArrayList<GeneralList>();
    /**
     * Read from the "eightyCItem" argument in onCreateView and passed back unchanged when Cancel
     * rebuilds the list fragment.
     */
    public EightyCItem eightyCItem;
    /**
     * Rebuilt from scratch on each populateDependents call, so entries never pile up across calls.
     */
    public List<DropdownList> dropdownItems = new ArrayList<DropdownList>();
    public DropdownList currentDropdown = new DropdownList();

    public EditText txtRemarks;
    public EditText txtPaidDate;
    public TextView txtHeader;
    public static String WEB_SERVICE_URL = Config.BASE_URL + "queryApp/add_query";
    /**
     * Reused for every successful submit; only the "category" key is written into it before it is
     * attached to the next fragment.
     */
    public final Bundle addBundle = new Bundle();

    @Override
    public android.view.View onCreateView(
            android.view.LayoutInflater inflater
            , android.view.ViewGroup container
            , android.os.Bundle bundle) {

        // The session is needed here only to read the logged-in user, which decides whether the
        // dropdown is loaded.
        MySession session = new MySession(getActivity().getApplicationContext());
        View v=inflater.inflate(R.layout.fragment_myepsf_80c_sukanya_add,container,false);

        try {

            Bundle getBundle = this.getArguments();
            // Throws when the fragment has no arguments or lacks this key. The catch below
            // swallows it, so the rest of the setup in this block is skipped, but the inflated
            // view is still returned.
            eightyCItem = (EightyCItem) getBundle.getSerializable("eightyCItem");
            getActivity().setTitle(eightyCItem.getTitle());

            v.findViewById(R.id.btnSubmit).setOnClickListener(this);
            v.findViewById(R.id.btnCancel).setOnClickListener(this);
            v.findViewById(R.id.txtPaidDate).setOnClickListener(this);


            txtRemarks = (EditText) v.findViewById(R.id.txtRemarks);
            txtSubject = (EditText) v.findViewById(R.id.txtSubject);
            txtHeader = (TextView) v.findViewById(R.id.txtHeader);
            spinner = (Spinner) v.findViewById(R.id.ddlQueryType);
            spinner.setOnItemSelectedListener(this);
            txtHeader.setText("Scheme  Details");

            // The dropdown is filled only when the network check passes and the decrypted user
            // name is not null; otherwise the spinner stays without an adapter.
            String currentUser = GeneralFunctions.aes_decrypt(session.getLoggedInUser());

            if(!GeneralFunctions.isNetworkAvailable(getActivity())) {
                GeneralFunctions.showException(v, "NO_INTERNET", getActivity());
            } else if (currentUser != null) {
                populateDependents(v);
            }
        } catch(Exception ex) {
        }

        // Forces the root to fill its container whatever parameters the layout itself declares.
        v.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return  v;
    }

    /**
     * Parses a JSON string fixed in the method, turns its "result" array into GeneralList rows and
     * binds them to the spinner behind a leading "Please select" entry. Any parse or binding error
     * is swallowed, leaving the spinner unchanged.
     */
    private void populateDependents(View view) {
        try
        {
            dropdownItems = new ArrayList<DropdownList>();
            String  resultJson= "{\"message\":\"success\",\"result\":[{\"id\":\"1\",\"name\":\"John Doe\"},{\"id\":\"2\",\"name\":\"Jane Roe\"}]}";

            JSONObject response = new JSONObject(resultJson);
            JSONArray list = response.getJSONArray("result");
            items = GeneralList.fromJson(list);

            // Positions start at 0 for the prompt entry and rise by one per row. With two rows the
            // entries get positions 0, 1 and 2, with code "0" for the prompt and each row's id
            // after it.
            Integer index = 0;

            currentDropdown = new DropdownList(0, "Please select", "0");
            dropdownItems.add(currentDropdown);
            for(int i=0; i < items.size(); i++) {
                index++;
                GeneralList row = items.get(i);
                String itemId = row.getId();
                String itemName = row.getName();

                currentDropdown = new DropdownList(index, itemName, itemId);
                dropdownItems.add(currentDropdown);
            }

            // The same dropdown_item layout is used for the closed spinner and for its drop-down
            // list.
            ArrayAdapter<DropdownList> dataAdapter =
                    new ArrayAdapter<DropdownList>(getActivity().getBaseContext(), R.layout.dropdown_item, dropdownItems);
            dataAdapter.setDropDownViewResource(R.layout.dropdown_item);

            spinner.setAdapter(dataAdapter);
        } catch (Exception ex) {

        }
    }

    /**
     * Picks the delete icon when statusType is exactly "error" and the checked-box icon for any
     * other value, then shows a dialog whose OK button only dismisses it. statusType must not be
     * null, since equals is called on it.
     */
    private void showStatusMessage(String msg,String statusType) {
        Integer imageResource = android.R.drawable.ic_delete;
        if(statusType.equals("error")) {
            imageResource = android.R.drawable.ic_delete;
        } else {

            imageResource=R.drawable.ic_checkbox_checked;
        }

        AlertDialog.Builder alertDialog;
        // The themed builder constructor is used only from Lollipop on; older versions get the
        // default dialog theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alertDialog = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
        } else {
            alertDialog = new AlertDialog.Builder(getActivity());
        }

        alertDialog
                .setIcon(imageResource)
                .setTitle("Status")
                .setMessage(msg)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    /**
     * Reads the subject and remarks once, into final locals, so getParams sends the text as it was
     * when the request was built, not as it is when Volley runs. The view argument is used only as
     * the anchor for showException messages. Any exception while building or queuing the request
     * is swallowed.
     */
    private void submitQuery(final View view) {

        try {

            // Looks the fields up again from the fragment's root instead of using the txtRemarks
            // and txtSubject fields set in onCreateView.
            EditText txtRemarks = (EditText) getView().findViewById(R.id.txtRemarks);
            EditText txtSubject = (EditText) getView().findViewById(R.id.txtSubject);
            final String remarks = txtRemarks.getText().toString();
            final String subject = txtSubject.getText().toString();

                StringRequest stringRequest = new StringRequest(
                        Request.Method.POST
                        , WEB_SERVICE_URL
                        , new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            GeneralFunctions.hideLoader(progressDialog);
                            // isAuthenticated classifies the reply. "failed" and "unauthorized"
                            // both show INVALID_USER, "success" goes on to check the message, and
                            // any other value does nothing beyond hiding the loader.
                            String authenticated = GeneralFunctions.isAuthenticated(response);
                            switch (authenticated.toLowerCase()) {
                                case "failed":
                                case "unauthorized":
                                    GeneralFunctions.hideLoader(progressDialog);
                                    GeneralFunctions.showException(view, "INVALID_USER",  getActivity());
                                    break;
                                case "success":

                                    JSONObject eResponse = new JSONObject(response);

                                    // Authentication can succeed while the save itself fails, so
                                    // the "message" field is checked separately. A missing field
                                    // or a non-string value throws, and the catch hides that error
                                    // silently.
                                    String status = (String) eResponse.get("message");
                                    if (status.equalsIgnoreCase("success")) {

                                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                        android.support.v4.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                        // Pops the top back-stack entry before pushing
                                        // MyQueryFragment under the "myquery" name.
                                        fragmentManager.popBackStack();

                                        Fragment nextfragment = new MyQueryFragment();
                                        addBundle.putString("category", "");
                                        nextfragment.setArguments(addBundle);
                                        fragmentTransaction.replace(R.id.container, nextfragment);
                                        fragmentTransaction.addToBackStack("myquery");
                                        fragmentTransaction.commit();
                                        // The snackbar is anchored to this fragment's view, read
                                        // after the replace has been committed.
                                        GeneralFunctions.showSnackbar("Record saved successfully.", MyEpsf80cSukanyaAddFragment.this.getView());

                                    } else {
                                        GeneralFunctions.showSnackbar("Problem while saving the record. Try again", MyEpsf80cSukanyaAddFragment.this.getView());
                                    }
                                    break;
                            }
                        } catch (Exception ex) {

                        }
                    }
                }
                        , new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        try {

                            String body;

                            // Without a server response, networkResponse is null and only a retry
                            // message is shown.
                            if (error.networkResponse == null) {
                                GeneralFunctions.hideLoader(progressDialog);
                                GeneralFunctions.showSnackbar("Problem while saving the record. Try again", MyEpsf80cSukanyaAddFragment.this.getView());
                                return;
                            }
                            // The error body is decoded as UTF-8 so it can go through the same
                            // status checks as a normal reply.
                            body = new String(error.networkResponse.data, "utf-8");

                            GeneralFunctions.hideLoader(progressDialog);

                            String authenticated = GeneralFunctions.isAuthenticated(body);
                            // This check and the exception-list check below are independent, so
                            // one error body can trigger two messages.
                            if (authenticated.equalsIgnoreCase("failed")) {
                                GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                            }

                            String responseStatus = GeneralFunctions.getResponseStatus(body);
                            if (Config.EXCEPTTIONS.contains(responseStatus)) {
                                GeneralFunctions.showException(view, responseStatus.toUpperCase(), getActivity());
                            }
                        } catch (Exception ex) {

                        }

                    }
                }) {
                    @Override
                    public Map<String, String> getParams() {

                        // Volley calls this when it builds the POST body, which happens after
                        // submitQuery has returned.
                        Map<String, String> params = new HashMap<>();

                        MySession session = new MySession(getActivity().getApplicationContext());
                        String userId = session.getUniqueId();
                        String username = session.getUserName();
                        String password = session.getPassword();

                        params.put("userid", userId);
                        params.put("username", username);
                        params.put("passwd", password);

                        // paramN is the SHA-2 hash of the decrypted unique id, while "userid"
                        // carries the session value as stored.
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

                // Sets a 30-second timeout with zero retries, so each submit sends the POST at
                // most once.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(stringRequest);
        } catch (Exception ex) {

        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Only the query-type spinner is handled. Selecting an entry stores its code in
     * selectedQueryType for getParams to send, and a cast failure or null selection is swallowed.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, android.view.View view, int pos, long id) {
        try {
            switch (parent.getId()) {

                case R.id.ddlQueryType:
                    DropdownList queryType = (DropdownList) spinner.getSelectedItem();

                    selectedQueryType = queryType.code;
                    String arrQType[] = selectedQueryType.split("#");

                    break;
            }
        } catch (Exception ex) {
        }
    }

    private boolean validateFields() {
        boolean vflag = true;

        return vflag;
    }

    @Override
    public void onClick(android.view.View v) {
        Bundle clickBundle = new Bundle();
        // The picker opens on the current date, read at the moment of the click.
        final Calendar cal = Calendar.getInstance();
        int mYear = cal.get(Calendar.YEAR);
        int mMonth = cal.get(Calendar.MONTH);
        int mDay = cal.get(Calendar.DAY_OF_MONTH);


        try {
            switch (v.getId()) {
                case R.id.btnSubmit:
                    // Nothing is sent until the user confirms with Yes; No closes the dialog
                    // without calling submitQuery.
                    if (validateFields()) {
                        AlertDialog.Builder alertDialog;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            alertDialog = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                        } else {
                            alertDialog = new AlertDialog.Builder(getActivity());
                        }
                        alertDialog
                                .setIcon(R.drawable.ic_checkbox_checked)
                                .setTitle("Confirmation")
                                .setMessage("Are you sure you want to submit?")
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // getView() is passed so that status messages attach to
                                        // this fragment's root.
                                        submitQuery(getView());
                                    }
                                })
                                .setNegativeButton("No", null)
                                .show();

                    }
                    break;
                case R.id.btnCancel:
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    android.support.v4.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    // Pops the top entry, then replaces the container with a new list fragment and
                    // adds that back-stack entry without a name.
                    fragmentManager.popBackStack();
                    Fragment backfragment = new MyEpsf80CSukanyaListFragment();
                    // Both values are forwarded so the list fragment can rebuild its screen for
                    // the same item.
                    clickBundle.putString("itdfCategory", itdfCategory);
                    clickBundle.putSerializable("eightyCItem", eightyCItem);
                    backfragment.setArguments(clickBundle);
                    fragmentTransaction.replace(R.id.container, backfragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                    break;
                case R.id.txtPaidDate:

                    // v is the clicked date field itself, so this lookup returns that same
                    // EditText.
                    final EditText paidDate = (EditText) v.findViewById(R.id.txtPaidDate);
                    DatePickerDialog datePickerDialog = null;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        datePickerDialog = new DatePickerDialog(getActivity(), R.style.MyDialogTheme,
                                new DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(DatePicker view, int year,
                                                          int monthOfYear, int dayOfMonth) {
                                        // DatePicker months are zero-based, hence the +1. Day 5
                                        // with monthOfYear 2 is written as 5/3 followed by the
                                        // year, with no zero padding.
                                        paidDate.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);

                                    }
                                }, mYear, mMonth, mDay);
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        datePickerDialog = new DatePickerDialog(getActivity(), R.style.MyDialogTheme,
                                new DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(DatePicker view, int year,
                                                          int monthOfYear, int dayOfMonth) {
                                        paidDate.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);

                                    }
                                }, mYear, mMonth, mDay);
                    } else {
                        datePickerDialog = new DatePickerDialog(getActivity(),
                                new DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(DatePicker view, int year,
                                                          int monthOfYear, int dayOfMonth) {
                                        paidDate.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);

                                    }
                                }, mYear, mMonth, mDay);
                    }
                    // The title replaces the picker's default header on every branch above.
                    datePickerDialog.setTitle("Select date");
                    datePickerDialog.show();
                    break;
            }
        } catch (Exception ex) {

        }
    }
}
