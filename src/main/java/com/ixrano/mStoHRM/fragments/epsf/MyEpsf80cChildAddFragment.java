/*
 * Shows a fee-details entry form for one 80C item. It reads the item from the fragment arguments,
 * fills a dropdown from a fixed JSON list, and opens a date picker for the paid date. After the
 * user confirms, it posts the subject, remarks and selected dropdown code to the add_query
 * endpoint through Volley. The spinner listener saves the chosen code in selectedQueryType, and
 * getParams reads that field when the request body is built. A saved record moves the container to
 * MyQueryFragment, and Cancel moves it back to MyEpsf80CChildListFragment with the same item; most
 * steps run in try blocks that discard exceptions.
 */
package com.ixrano.mStoHRM.fragments.epsf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.android.volley.NetworkResponse;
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

/**
 * Acts as the listener for its own spinner and for the Submit, Cancel and paid-date views, so
 * onItemSelected and onClick switch on the view id to tell the sources apart.
 */
public class MyEpsf80cChildAddFragment extends Fragment implements AdapterView.OnItemSelectedListener, View.OnClickListener {

    public Spinner spinner = null;

    public Spinner spinnerSubQuery = null;
    public TextView txtHeader;
    /**
     * Holds the code of the selected dropdown entry. It starts at "0", the same code as the
     * "Please select" placeholder, so a request sent without a selection carries "0".
     */
    public String selectedQueryType = "0";
    public ProgressDialog progressDialog = null;

    /**
     * Lets the anonymous Volley callbacks reach the fragment's dialog through the outer instance.
     */
    public static ProgressDialog getProgressDialog(MyEpsf80cChildAddFragment fragment) {
        return fragment.progressDialog;
    }

    /**
     * Combines the shared base URL with the add_query path once, when the class loads.
     */
    public static String WEB_SERVICE_URL = Config.BASE_URL + "queryApp/add_query";

    public ArrayList<GeneralList> items = new ArrayList<>();
    /**
     * Always has the placeholder at position 0, followed by one entry per parsed JSON item in
     * source order.
     */
    public List<DropdownList> dropdownItems = new ArrayList<DropdownList>();
    /**
     * After populateDependents finishes, this holds the last entry added, or the placeholder when
     * the list is empty.
     */
    public DropdownList lastDropdown = new DropdownList();

    public EditText txtSubject, txtRemarks, txtPaidDate;
    public EightyCItem eightyCItem;
    public String itdfCategory;

    public MyEpsf80cChildAddFragment() {
        // Required empty public constructor
    }

    /**
     * Reused as the arguments of the MyQueryFragment opened after a successful save; it is final,
     * so each save writes into the same Bundle.
     */
    public final Bundle addBundle = new Bundle();

    public static Bundle getAddBundle(MyEpsf80cChildAddFragment fragment) {
        return fragment.addBundle;
    }

    /**
     * Called from getParams so that the request reads the selection current at the time the body
     * is built.
     */
    public static String getSelectedQueryType(MyEpsf80cChildAddFragment fragment) {
        return fragment.selectedQueryType;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        MySession session = new MySession(getActivity().getApplicationContext());
        View rootView = inflater.inflate(R.layout.fragment_myepsf_80c_child_add, container, false);

        try {


            // Needs an "eightyCItem" argument. If the arguments are missing, the exception is
            // caught and the remaining setup is skipped, but the inflated view is still returned
            // without listeners.
            eightyCItem = (EightyCItem) getArguments().getSerializable("eightyCItem");
            getActivity().setTitle(eightyCItem.getTitle());

            rootView.findViewById(R.id.btnSubmit).setOnClickListener(this);
            rootView.findViewById(R.id.btnCancel).setOnClickListener(this);

            txtRemarks = rootView.findViewById(R.id.txtRemarks);
            txtSubject = rootView.findViewById(R.id.txtSubject);
            txtPaidDate=rootView.findViewById(R.id.txtPaidDate);
            txtPaidDate.setOnClickListener(this);
            txtHeader = rootView.findViewById(R.id.txtHeader);

            spinner = rootView.findViewById(R.id.ddlQueryType);
            spinner.setOnItemSelectedListener(this);

            txtHeader.setText("Fee Details");

            // The dropdown is filled only when the decrypted logged-in user is non-null and a
            // network is available; otherwise the spinner keeps no adapter.
            String sessionUserName = GeneralFunctions.aes_decrypt(session.getLoggedInUser());


            if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
                GeneralFunctions.showException(rootView, "NO_INTERNET", getActivity());
            } else {
                if (sessionUserName != null) {
                    populateDependents(rootView);
                }
            }

        } catch (Exception ignore) {

        }
        // Runs outside the try block, so the root view fills its parent even when setup failed
        // part way.
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return rootView;
    }

    /**
     * Builds the spinner entries: first the placeholder, then one DropdownList per JSON item,
     * whose label is the item name and whose code is the item id.
     */
    private void populateDependents(View rootView) {

        try {
            dropdownItems = new ArrayList<DropdownList>();

            DropdownList dl = new DropdownList(0, "Please select", "0");

            lastDropdown = dl;

            dropdownItems.add(dl);
            // Parses a fixed JSON string held in the code, not a server response, and takes its
            // "result" array.
            String responseData = "{\"message\":\"success\",\"result\":[{\"id\":\"1\",\"name\":\"Arun Mehta\"},{\"id\":\"2\",\"name\":\"Priya Nair\"}]}";
            JSONObject jObj = new JSONObject(responseData);
            JSONArray jsonArray = jObj.getJSONArray("result");

            items = GeneralList.fromJson(jsonArray);

            Integer indexId = 0;
            // indexId counts from 1 so that the placeholder keeps index 0. With two parsed items
            // the list holds three entries with indices 0, 1 and 2 and codes "0", "1" and "2".
            for (int i = 0; i < items.size(); i++) {
                indexId = indexId + 1;
                GeneralList f1 = items.get(i);
                String _id = f1.getId();
                String _name = f1.getName();

                DropdownList item = new DropdownList(indexId, _name, _id);

                lastDropdown = item;

                dropdownItems.add(item);
            }

            // The same dropdown_item layout serves for both the closed spinner and its drop-down
            // rows.
            ArrayAdapter<DropdownList> adapter = new ArrayAdapter<DropdownList>(getActivity().getBaseContext(), R.layout.dropdown_item, dropdownItems);

            adapter.setDropDownViewResource(R.layout.dropdown_item);

            spinner.setAdapter(adapter);

        } catch (Exception ignore) {
        }

    }

    /**
     * Shows an OK-only status dialog. The icon argument "error" selects the platform delete icon,
     * and any other value keeps the checked-checkbox icon.
     */
    private void showStatusMessage(String status, String icon) {

        Integer drawable = R.drawable.ic_checkbox_checked;

        if (icon.equals("error"))
            drawable = android.R.drawable.ic_delete;


        AlertDialog.Builder builder = null;
        // The themed builder constructor is used only on Lollipop and later; older devices get the
        // default dialog theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
        } else {
            builder = new AlertDialog.Builder(getActivity());
        }

        builder.setIcon(drawable)
                .setTitle("Status")
                .setMessage(status)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                }).show();

    }

    private boolean validateFields() {
        boolean validate = true;


        return validate;
    }
    /**
     * Sends the form as a POST. The reply goes to onResponse for a success status, or to
     * onErrorResponse when the request fails or the reply has an error status.
     */
    private void submitQuery(final View view) {

        try {

            // Reads the two text fields when the request is created, not through the txtRemarks
            // and txtSubject fields, and captures them as finals for getParams.
            final String descText = ((EditText) getView().findViewById(R.id.txtRemarks)).getText().toString();
            final String subjectText = ((EditText) getView().findViewById(R.id.txtSubject)).getText().toString();


            Request stringRequest = new StringRequest(Request.Method.POST, WEB_SERVICE_URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                GeneralFunctions.hideLoader(getProgressDialog(MyEpsf80cChildAddFragment.this));
                                // isAuthenticated reduces the reply to a code, which is
                                // lower-cased before the switch. Any code other than failed,
                                // unauthorized or success falls through, and only the loader is
                                // hidden.
                                String authCode = GeneralFunctions.isAuthenticated(response);

                                switch (authCode.toLowerCase()) {
                                    case "failed":
                                    case "unauthorized":
                                        GeneralFunctions.hideLoader(getProgressDialog(MyEpsf80cChildAddFragment.this));
                                        GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                        break;
                                    case "success":

                                        JSONObject jObj = new JSONObject(response);
                                        Object responseData = jObj.get("message");

                                        // The "message" value is cast to String, so a non-string
                                        // message throws and is swallowed, leaving no snackbar.
                                        if (((String) responseData).equalsIgnoreCase("success")) {

                                            android.support.v4.app.FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                            android.support.v4.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                            // Pops the current back-stack entry and then replaces
                                            // the container, so the form is not left beneath the
                                            // query list.
                                            fragmentManager.popBackStack();
                                            Fragment fragment = new MyQueryFragment();
                                            // The list opens with an empty category.
                                            addBundle.putString("category", "");
                                            fragment.setArguments(addBundle);
                                            fragmentTransaction.replace(R.id.container, fragment);
                                            fragmentTransaction.addToBackStack("myquery");
                                            fragmentTransaction.commit();
                                            // getView() is read after the transaction is
                                            // committed. The commit runs asynchronously, so the
                                            // form's view is normally still attached at this
                                            // point.
                                            GeneralFunctions.showSnackbar("Record saved successfully.", getView());
                                        } else {
                                            GeneralFunctions.showSnackbar("Problem while saving the record. Try again", getView());
                                        }

                                        break;

                                }


                            } catch (Exception ignore) {

                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            try {
                                // networkResponse is null when no HTTP response arrived. In that
                                // case a generic save failure message is shown.
                                NetworkResponse response = error.networkResponse;
                                if (response == null) {
                                    GeneralFunctions.hideLoader(getProgressDialog(MyEpsf80cChildAddFragment.this));
                                    GeneralFunctions.showSnackbar("Problem while saving the record. Try again", view);
                                    return;
                                }
                                // Decodes the error body as UTF-8 so that the same status helpers
                                // used for successful replies can read it.
                                String jsonString = new String(response.data, "utf-8");

                                GeneralFunctions.hideLoader(getProgressDialog(MyEpsf80cChildAddFragment.this));
                                String authCode = GeneralFunctions.isAuthenticated(jsonString);
                                // A "failed" auth code shows the invalid-user screen. Processing
                                // continues, so a status listed in Config.EXCEPTTIONS can show a
                                // second exception screen.
                                if (authCode.equalsIgnoreCase("failed")) {
                                    GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                }

                                final String status = GeneralFunctions.getResponseStatus(jsonString);

                                // Only statuses listed in Config.EXCEPTTIONS are shown,
                                // upper-cased; any other error status leaves only the hidden
                                // loader.
                                if (Config.EXCEPTTIONS.contains(status)) {
                                    GeneralFunctions.showException(view, status.toUpperCase(), getActivity());
                                }

                            } catch (Exception ignore) {
                            }

                        }
                    }
            ) {

                // Volley calls this when it builds the form-encoded POST body, so session values
                // and the selection are read at send time.
                @Override
                public Map<String, String> getParams() {

                    Map<String, String> params = new HashMap<>();
                    MySession session = new MySession(getActivity().getApplicationContext());

                    // userid carries the stored unique id unchanged, while paramN carries the
                    // SHA-2 hash of the decrypted unique id.
                    String userId = session.getUniqueId();
                    String username = session.getUserName();
                    String passwd = session.getPassword();
                    // Only the expiry date is decrypted before sending; username and passwd go out
                    // as stored in the session.
                    String expirydate = GeneralFunctions.aes_decrypt(session.getPasswordExpiryDate());
                    String userparam = GeneralFunctions.aes_decrypt(session.getUniqueId());
                    String paramN = GeneralFunctions.getSha2Hash(userparam);


                    params.put("userid", userId);
                    params.put("username", username);
                    params.put("passwd", passwd);
                    params.put("expirydate", expirydate);

                    String query_type_id = getSelectedQueryType(MyEpsf80cChildAddFragment.this);
                    params.put("query_type_id", query_type_id);

                    params.put("subject", subjectText);
                    params.put("message", descText);
                    params.put("paramN", paramN);
                    params.put("version", Config.MVERSION);
                    return params;
                }

            };


            // Waits 30 seconds at most and makes no retries, so a timeout goes straight to
            // onErrorResponse and the record is never posted twice.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));


            // Queues the request on the app-wide Volley queue; the callbacks run later on the main
            // thread.
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(stringRequest);
        } catch (Exception ignore) {

        }

    }


    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        try {
            switch (adapterView.getId()) {


                case R.id.ddlQueryType:
                    // Reads the selection from the spinner field rather than from the position
                    // argument, then stores its code.
                    DropdownList myObj = (DropdownList) spinner.getSelectedItem();
                    selectedQueryType = myObj.code;
                    selectedQueryType.split("#");
                    break;

            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public void onClick(View view) {

        final Bundle myBundle = new Bundle();

        // Today's date is read on every click, and the date picker opens on it.
        final Calendar calendar = Calendar.getInstance();
        int mYear = calendar.get(Calendar.YEAR);
        int mMonth = calendar.get(Calendar.MONTH);
        int mDay = calendar.get(Calendar.DAY_OF_MONTH);
        try {

            switch (view.getId())

            {


                // Pops this form, then opens the child list again with the same itdfCategory and
                // eightyCItem so that the list shows the same item.
                case R.id.btnCancel: {
                    android.support.v4.app.FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    android.support.v4.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentManager.popBackStack();
                    Fragment fragment = new MyEpsf80CChildListFragment();
                    myBundle.putString("itdfCategory", itdfCategory);
                    myBundle.putSerializable("eightyCItem", eightyCItem);
                    fragment.setArguments(myBundle);
                    fragmentTransaction.replace(R.id.container, fragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                    break;
                }
                case R.id.btnSubmit: {
                    // The confirmation dialog opens only when validateFields returns true; the
                    // request is sent only when the user taps Yes.
                    if (validateFields()) {
                        AlertDialog.Builder builder = null;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                        } else {
                            builder = new AlertDialog.Builder(getActivity());
                        }
                        builder.setIcon(R.drawable.ic_checkbox_checked)
                                .setTitle("Confirmation")
                                .setMessage("Are you sure you want to submit?")
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // getView() is read at the moment Yes is tapped and
                                        // becomes the anchor for the snackbars and exception
                                        // screens.
                                        submitQuery(getView());
                                    }
                                })
                                .setNegativeButton("No", null)
                                .show();
                    }
                    break;
                }
                case R.id.txtPaidDate:{
                    DatePickerDialog datePickerDialog = null;
                    // The clicked view is txtPaidDate itself, and View.findViewById returns the
                    // view when its own id matches, so txtFromDate is that field.
                    final EditText txtFromDate = (EditText) view.findViewById(R.id.txtPaidDate);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        datePickerDialog = new DatePickerDialog(
                                getActivity(), R.style.MyDialogTheme,
                                new DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                        // DatePicker months run from 0, so one is added. Day 5
                                        // with monthOfYear 2 is written as "5/3/" followed by the
                                        // year, with no zero padding.
                                        txtFromDate.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                                    }
                                }, mYear, mMonth, mDay);
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        datePickerDialog = new DatePickerDialog(
                                getActivity(), R.style.MyDialogTheme,
                                new DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                        txtFromDate.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                                    }
                                }, mYear, mMonth, mDay);
                    } else {
                        datePickerDialog = new DatePickerDialog(
                                getActivity(),
                                new DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                        txtFromDate.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                                    }
                                }, mYear, mMonth, mDay);
                    }

                    // The title is set after whichever constructor branch ran, so every device
                    // shows the same heading.
                    datePickerDialog.setTitle("Select date");
                    datePickerDialog.show();
                    break;
                }

            }

        } catch (Exception e) {
        }
    }
}
