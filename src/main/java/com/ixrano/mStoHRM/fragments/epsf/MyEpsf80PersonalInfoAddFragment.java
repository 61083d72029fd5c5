/*
 * Shows a form for adding a family dependent, with a relation drop-down, a date field that opens a
 * date picker, and Submit and Cancel buttons. onCreateView wires the listeners and fills the
 * spinner from a fixed relation list. Spinner selection stores the chosen relation code in
 * selectedQueryType. Submit asks for confirmation, then posts that code, the subject and the
 * remarks with session credentials through Volley. A successful reply replaces this screen with
 * MyQueryFragment, while Cancel returns to MyEpsf80CPersonalInfoFragment.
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

import org.json.JSONObject;

public class MyEpsf80PersonalInfoAddFragment extends Fragment implements AdapterView.OnItemSelectedListener, View.OnClickListener {

    /**
     * Endpoint for the POST built in submitQuery; it is static and not final, so any assignment
     * elsewhere changes it for every instance.
     */
    public static String WEB_SERVICE_URL = Config.BASE_URL + "queryApp/add_query";
    public Spinner spinner = null;
    public Spinner spinnerSubQuery = null;
    /**
     * Holds the code of the selected spinner entry and is sent as query_type_id; the default "0"
     * matches the code of the "Please select" placeholder.
     */
    public String selectedQueryType = "0";
    public ProgressDialog progressDialog = null;
    /**
     * Parsed relation entries from populateDependents, in the same order as dropdownItems without
     * the placeholder.
     */
    public ArrayList<GeneralList> items = new ArrayList<GeneralList>();
    /**
     * Spinner backing list: index 0 is always the placeholder and index i holds the i-th entry of
     * items.
     */
    public List<DropdownList> dropdownItems = new ArrayList<DropdownList>();
    public DropdownList currentDropdownItem = new DropdownList();
    /**
     * Reused for every successful submit; only the "category" key is written before it is passed
     * to MyQueryFragment.
     */
    public final Bundle addBundle = new Bundle();
    /**
     * Passed back with itdfCategory when Cancel opens MyEpsf80CPersonalInfoFragment; neither is
     * assigned in this class, so they carry whatever value they already hold.
     */
    public EightyCItem eightyCItem;
    public TextView txtHeader;

    public EditText txtPaidDate;
    public EditText txtRemarks;
    public EditText txtSubject;
    public String itdfCategory;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The session supplies the encrypted logged-in user, which is decrypted below to decide
        // whether to fill the spinner.
        MySession mySession = new MySession(getActivity().getApplicationContext());
        View view = inflater.inflate(R.layout.fragment_myepsf_80c_personal_info_add, container, false);

        try {
            Bundle args = getArguments();

            getActivity().setTitle("Family Details");

            View btnSubmit = view.findViewById(R.id.btnSubmit);
            View btnCancel = view.findViewById(R.id.btnCancel);

            btnSubmit.setOnClickListener(this);
            btnCancel.setOnClickListener(this);
            // The date field is clickable so onClick can open a DatePickerDialog instead of
            // relying on typed input.
            txtPaidDate = (EditText)view.findViewById(R.id.txtPaidDate);
            txtPaidDate.setOnClickListener(this);

            txtHeader = (TextView) view.findViewById(R.id.txtHeader);
            spinner = (Spinner) view.findViewById(R.id.ddlQueryType);
            spinner.setOnItemSelectedListener(this);

            txtHeader.setText("Enter the details");

            String userName = GeneralFunctions.aes_decrypt(mySession.getLoggedInUser());

            // With no network the NO_INTERNET message is shown and the spinner stays without an
            // adapter, even though its list is built locally.
            if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
                GeneralFunctions.showException(view, "NO_INTERNET", getActivity());
            } else {

                if (userName != null) {
                    populateDependents(view);
                }
            }

        } catch (Exception ex) {

        }

        // Runs even when the block above throws, because the catch swallows the exception and
        // falls through to here.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        view.setLayoutParams(params);

        return view;
    }

    /**
     * Rebuilds the spinner from scratch each call, so repeated calls do not duplicate entries.
     */
    private void populateDependents(final View view) {

        try {
            String jsonStr = "";

            dropdownItems = new ArrayList<DropdownList>();
            // Placeholder with code "0" takes position 0 so a fresh spinner shows "Please select"
            // and selectedQueryType stays "0".
            currentDropdownItem = new DropdownList(0, "Please select", "0");
            dropdownItems.add(currentDropdownItem);

            // Fixed list of dependent relations
            jsonStr = "{\"message\":\"success\",\"result\":[{\"id\":\"1\",\"name\":\"Spouse\"},{\"id\":\"2\",\"name\":\"Daughter\"},{\"id\":\"3\",\"name\":\"Son\"},{\"id\":\"4\",\"name\":\"Father\"},{\"id\":\"5\",\"name\":\"Mother\"}]}";

            JSONObject jsonObject = new JSONObject(jsonStr);


            items = GeneralList.fromJson(jsonObject.getJSONArray("result"));

            // cnt starts at 1 for the first real entry, so each DropdownList index equals its
            // spinner position; for example "Spouse" gets index 1 and code "1", and "Mother" gets
            // index 5 and code "5".
            Integer cnt = 0;
            for (int index = 0; index < items.size(); index++) {
                cnt += 1;
                GeneralList feature = items.get(index);
                String code = feature.getId();
                String description = feature.getName();


                currentDropdownItem = new DropdownList(cnt, description, code);
                dropdownItems.add(currentDropdownItem);
            }

            // The adapter renders each DropdownList via its toString and uses the same row layout
            // for the closed and the open spinner.
            ArrayAdapter<DropdownList> adapterQuery = new ArrayAdapter<DropdownList>(getActivity().getBaseContext(), R.layout.dropdown_item, dropdownItems);
            adapterQuery.setDropDownViewResource(R.layout.dropdown_item);
            spinner.setAdapter(adapterQuery);


        } catch (Exception ex) {
        }
    }


    /**
     * Any messageType other than "error" gets the check icon; the OK listener is empty, so
     * pressing it only dismisses the dialog.
     */
    private void showStatusMessage(String message, String messageType) {

        int icon = 0;
        if (messageType.equals("error")) {
            icon = android.R.drawable.ic_delete;
        } else {
            icon = R.drawable.ic_checkbox_checked;
        }

        AlertDialog.Builder alertDialog;
        // The custom dialog theme is applied only from API 21 upward; older devices get the
        // default dialog style.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alertDialog = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
        } else {
            alertDialog = new AlertDialog.Builder(getActivity());
        }

        alertDialog.setIcon(icon)
                .setTitle("Status")
                .setMessage(message)
                .setPositiveButton("OK", new
                        DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }).show();
    }

    /**
     * Called only from the confirmation dialog's Yes button; view is used as the anchor for
     * exception messages in both callbacks.
     */
    private void submitQuery(final View view) {
        try {

            // Subject and remarks are read from the fragment's view when Submit is confirmed, not
            // from the txtSubject and txtRemarks fields.
            String remarks = ((EditText) getView().findViewById(R.id.txtRemarks)).getText().toString();
            String subject = ((EditText) getView().findViewById(R.id.txtSubject)).getText().toString();

            StringRequest postRequest = new StringRequest(Request.Method.POST, WEB_SERVICE_URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                GeneralFunctions.hideLoader(progressDialog);

                                // isAuthenticated classifies the raw reply; any status other than
                                // success, failed or unauthorized falls through the switch with no
                                // message.
                                switch (GeneralFunctions.isAuthenticated(response).toLowerCase()) {
                                    case "success":
                                        JSONObject jsonObj = new JSONObject(response);
                                        String message = (String) jsonObj.get("message");
                                        // Authentication can pass while the save fails, which is
                                        // signalled by a "message" other than "success".
                                        if (message.equalsIgnoreCase("success")) {

                                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                            // The pop of this form's back-stack entry is queued
                                            // before the replace commit, so MyQueryFragment takes
                                            // its place instead of stacking on top of it.
                                            fragmentManager.popBackStack();
                                            Fragment fragment = new MyQueryFragment();

                                            addBundle.putString("category", "");
                                            fragment.setArguments(addBundle);
                                            fragmentTransaction.replace(R.id.container, fragment);
                                            fragmentTransaction.addToBackStack("myquery");
                                            fragmentTransaction.commit();

                                            GeneralFunctions.showSnackbar("Record saved successfully.", getView());
                                        } else {
                                            GeneralFunctions.showSnackbar("Problem while saving the record. Try again", getView());
                                        }
                                        break;
                                    case "failed":
                                    case "unauthorized":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                        break;

                                }

                            } catch (Exception ex) {
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            try {
                                // A null networkResponse means no HTTP reply arrived, such as a
                                // timeout or no connection, so only a generic dialog is shown.
                                if (error.networkResponse == null) {
                                    GeneralFunctions.hideLoader(progressDialog);
                                    showStatusMessage("Unable to reach the server. Try again", "error");
                                    return;
                                }
                                // The error body is decoded as UTF-8 and then checked twice on its
                                // own terms; an INVALID_USER message and a status message from
                                // Config.EXCEPTTIONS can both appear for one reply.
                                String body = new String(error.networkResponse.data, "utf-8");

                                GeneralFunctions.hideLoader(progressDialog);

                                if (GeneralFunctions.isAuthenticated(body).equalsIgnoreCase("failed")) {
                                    GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                }
                                String status = GeneralFunctions.getResponseStatus(body);
                                if (Config.EXCEPTTIONS.contains(status)) {
                                    GeneralFunctions.showException(view, status.toUpperCase(), getActivity());

                                }

                            } catch (Exception ex) {
                            }
                        }
                    }
            ) {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    MySession mySession = new MySession(getActivity().getApplicationContext());

                    // userid is sent as stored in the session, while paramN below is the
                    // getSha2Hash result of the decrypted unique id.
                    params.put("userid", mySession.getUniqueId());
                    params.put("username", mySession.getUserName());
                    params.put("passwd", mySession.getPassword());
                    params.put("expirydate", GeneralFunctions.aes_decrypt(mySession.getPasswordExpiryDate()));

                    String paramN = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(mySession.getUniqueId()));
                    params.put("query_type_id", selectedQueryType);

                    params.put("subject", subject);
                    params.put("message", remarks);
                    params.put("paramN", paramN);
                    params.put("version", Config.MVERSION);

                    return params;
                }
            };

            // 30000 ms timeout with 0 retries, so a slow POST is reported as an error and never
            // resent, and the backoff multiplier has no effect.
            postRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // The shared queue is used so the request is not tied to a queue created by this
            // fragment.
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(postRequest);

        } catch (Exception ex) {
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        try {
            switch (parent.getId()) {
                case R.id.ddlQueryType: {
                    // Reads the item from the spinner rather than from position; the placeholder
                    // yields code "0", and "Son" yields code "3".
                    DropdownList ddlQ = (DropdownList) spinner.getSelectedItem();
                    selectedQueryType = ddlQ.code;
                    // The code is split on "#", but the pieces are not used; codes in the fixed
                    // list contain no "#", so the array holds the whole code.
                    String[] splitQueryType = selectedQueryType.split("#");

                }
                break;
                default: {
                }
                break;
            }

        } catch (Exception ex) {
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }


    @Override
    public void onClick(final View v) {

        // These locals are filled only by the Cancel branch.
        Fragment fragment = null;

        FragmentManager fragmentManager;
        FragmentTransaction fragmentTransaction;
        Bundle epsfCBundle  = new Bundle();

        // Today's year, month and day become the initial selection of the date picker.
        Calendar myCalendar = Calendar.getInstance();
        int currentYear = myCalendar.get(Calendar.YEAR);
        int currentMonth = myCalendar.get(Calendar.MONTH);
        int currentDay = myCalendar.get(Calendar.DAY_OF_MONTH);


        try {

            switch (v.getId()) {
                case R.id.btnCancel: {
                    fragmentManager = getActivity().getSupportFragmentManager();
                    fragmentTransaction = fragmentManager.beginTransaction();
                    // The pop is queued first, so the personal-info screen replaces this form
                    // instead of sitting above it.
                    fragmentManager.popBackStack();

                    fragment = new MyEpsf80CPersonalInfoFragment();
                    epsfCBundle.putString("itdfCategory", itdfCategory);
                    epsfCBundle.putSerializable("eightyCItem", eightyCItem);

                    fragment.setArguments(epsfCBundle);
                    fragmentTransaction.replace(R.id.container, fragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                    break;
                }
                case R.id.btnSubmit:

                    // validateFields currently returns true, so every Submit click reaches the
                    // confirmation dialog.
                    if (validateFields()) {
                        AlertDialog.Builder alertDialog;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            alertDialog = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                        } else {
                            alertDialog = new AlertDialog.Builder(getActivity());
                        }
                        DialogInterface.OnClickListener onPositiveClick;


                        // The request is sent only after the user confirms; No uses a null
                        // listener and just closes the dialog.
                        onPositiveClick = new
                                DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        submitQuery(getView());
                                    }

                                };

                        alertDialog.setIcon(R.drawable.ic_checkbox_checked)
                                .setTitle("Confirmation")
                                .setMessage("Are you sure you want to submit?")
                                .setPositiveButton("Yes", onPositiveClick).setNegativeButton("No", null).show();

                    }
                    break;
                case R.id.txtPaidDate:
                        // v is the date field itself, and findViewById on a view matches its own
                        // id first, so txtDate is the clicked field.
                        final EditText txtDate = (EditText) v.findViewById(R.id.txtPaidDate);
                        final DatePickerDialog datePickerDialog;

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            datePickerDialog = new DatePickerDialog(getActivity(), R.style.MyDialogTheme, new DatePickerDialog.OnDateSetListener() {

                                @Override
                                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                    // monthOfYear is zero-based, so one is added and no
                                    // zero-padding is applied; for example dayOfMonth 7 with
                                    // monthOfYear 0 displays as 7/1/ followed by the year.
                                    txtDate.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                                }
                            }, currentYear, currentMonth, currentDay);
                        } else {
                            // This check repeats the outer condition, which is already false here,
                            // so on API levels below 21 the unthemed dialog below is the one
                            // created.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                datePickerDialog = new DatePickerDialog(getActivity(), R.style.MyDialogTheme, new DatePickerDialog.OnDateSetListener() {

                                    @Override
                                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                        txtDate.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                                    }
                                }, currentYear, currentMonth, currentDay);
                            } else {
                                datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

                                    @Override
                                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                        txtDate.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
                                    }
                                }, currentYear, currentMonth, currentDay);

                            }
                        }

                        // Each click creates a new picker dialog, so a picked date is not kept as
                        // the next initial selection.
                        datePickerDialog.setTitle("Select date");
                        datePickerDialog.show();
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Decides whether Submit shows the confirmation dialog; it accepts every state of the form.
     */
    private boolean validateFields()
    {
        return true;
    }
}
