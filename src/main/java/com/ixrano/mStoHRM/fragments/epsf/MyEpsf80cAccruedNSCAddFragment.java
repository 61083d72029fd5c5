/*
 * Lets the user enter an investment record and send it to the server as a query. The form takes
 * the item passed in its arguments, a query type from a spinner, a subject, remarks and a paid
 * date picked from a calendar dialog. Clicks on submit, cancel and the date field all go through
 * one onClick switch. Submit asks for confirmation, and then submitQuery posts the subject,
 * remarks and query type with session credentials through the shared Volley queue. The spinner
 * listener keeps selectedQueryType current and getParams reads it when the request is built, so
 * the choice must be made before sending. A successful save or a cancel replaces the fragment in
 * the container and pushes the change onto the back stack.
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

public class MyEpsf80cAccruedNSCAddFragment extends Fragment implements AdapterView.OnItemSelectedListener, View.OnClickListener {
    /**
     * Endpoint that submitQuery posts to, built from Config.BASE_URL when the class loads.
     */
    public static String WEB_SERVICE_URL = Config.BASE_URL + "queryApp/add_query";
    public EightyCItem eightyCItem;
    public Spinner spinner = null;
    public Spinner spinnerSubQuery = null;
    public EditText txtRemarks;
    public EditText txtSubject;
    public EditText txtPaidDate;
    public TextView txtHeader;
    /**
     * Code of the chosen query type, sent as query_type_id; it stays "0" until onItemSelected
     * stores a spinner item's code.
     */
    public String selectedQueryType = "0";
    public ProgressDialog progressDialog = null;
    public ArrayList<GeneralList> items = new ArrayList<>();
    public String itdfCategory ;
    /**
     * Bundle handed to MyQueryFragment after a successful save; it is final, so every save writes
     * into the same instance.
     */
    public final Bundle addBundle = new Bundle();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final MySession mySession = new MySession(getActivity().getApplicationContext());
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_myepsf_80c_accrued_nsc_add, container, false);
        // Everything is wired inside one try: if the arguments or eightyCItem are missing, the
        // exception is swallowed, the remaining views stay unbound, and the inflated view is still
        // returned.
        try {
            eightyCItem = (EightyCItem) getArguments().getSerializable("eightyCItem");
            getActivity().setTitle(eightyCItem.getTitle());
            View btnSubmit = view.findViewById(R.id.btnSubmit);
            btnSubmit.setOnClickListener(this);
            View btnCancel = view.findViewById(R.id.btnCancel);
            btnCancel.setOnClickListener(this);
            txtRemarks = (EditText) view.findViewById(R.id.txtRemarks);
            txtSubject = (EditText) view.findViewById(R.id.txtSubject);
            txtPaidDate = (EditText) view.findViewById(R.id.txtPaidDate);
            txtPaidDate.setOnClickListener(this);
            txtHeader = (TextView) view.findViewById(R.id.txtHeader);
            spinner = (Spinner) view.findViewById(R.id.ddlQueryType);
            spinner.setOnItemSelectedListener(this);
            txtHeader.setText("Investment Details");
            // Without a network the message is shown but setup continues, so the form stays usable
            // and a later submit is reported through the error listener.
            if (!GeneralFunctions.isNetworkAvailable(this.getActivity())) {
                GeneralFunctions.showException(view, "NO_INTERNET", getActivity());
            }

        } catch (Exception ex) {
        }
        // Makes the root fill its parent whatever parameters the layout declares.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // Remember the code of the selected query type
        try {
            // Only the query type spinner updates state; the cast assumes the adapter holds
            // DropdownList items, and a failed cast is swallowed, keeping the previous code.
            if (parent.getId() == R.id.ddlQueryType) {

                DropdownList selectedFruit = (DropdownList) spinner.getSelectedItem();
                selectedQueryType = selectedFruit.code;

            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    private boolean validateFields() {
        boolean result = true;
        return result;
    }

    @Override
    public void onClick(final View view) {
        // The current date is read on every click, whichever view was pressed, and seeds the date
        // picker with today.
        Bundle bundle = new Bundle();
        Calendar mcurrentDate = Calendar.getInstance();
        int mYear = mcurrentDate.get(Calendar.YEAR);
        int mMonth = mcurrentDate.get(Calendar.MONTH);

        int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);
        try {

            switch (view.getId()) {
                // Pops the current entry, then commits a list fragment carrying the category and
                // item; both are queued on the fragment manager, so the pop runs first and the
                // list lands on top of the stack.
                case R.id.btnCancel:
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    fm.popBackStack();
                    Fragment f = new MyEpsf80CAccruedNSCListFragment();
                    bundle.putString("itdfCategory", itdfCategory);
                    bundle.putSerializable("eightyCItem",eightyCItem);
                    f.setArguments(bundle);
                    ft.replace(R.id.container, f);
                    ft.addToBackStack(null);
                    ft.commit();
                    break;
                case R.id.btnSubmit:
                    // Only the Yes button of the confirmation dialog triggers the network call; No
                    // just dismisses it.
                    if (validateFields()) {
                        AlertDialog.Builder builder;
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                            builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                        }else{
                            builder = new AlertDialog.Builder(getActivity());
                        }
                        builder.setIcon(R.drawable.ic_checkbox_checked)
                                .setTitle("Confirmation")
                                .setMessage("Are you sure you want to submit?")
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Passes the fragment's current root view, which
                                        // submitQuery hands to its listeners for snackbars and
                                        // exception screens.
                                        submitQuery(getView());
                                    }

                                })
                                .setNegativeButton("No", null).show();
                    }
                    break;
                case R.id.txtPaidDate:
                    // The clicked view is the date field itself, and View.findViewById returns a
                    // view whose own id matches, so this is the same EditText.
                    final EditText txtPaidAmount = (EditText) view.findViewById(R.id.txtPaidDate);
                    DatePickerDialog mDatePicker;

                    // From Lollipop the picker uses the app's dialog theme; older versions get the
                    // default style.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                        mDatePicker = new DatePickerDialog(getActivity(), R.style.MyDialogTheme, new DatePickerDialog.OnDateSetListener() {
                            public void onDateSet(DatePicker datePicker, int selectedyear, int selectedmonth, int selectedday) {
                                // DatePicker months are zero based, so day 7 of month index 0
                                // shows as 7/1/ followed by the year; day and month are not zero
                                // padded.
                                txtPaidAmount.setText(selectedday + "/" + (selectedmonth + 1) + "/" + selectedyear);
                            }
                        }, mYear, mMonth, mDay);
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        mDatePicker = new DatePickerDialog(getActivity(), R.style.MyDialogTheme, new DatePickerDialog.OnDateSetListener() {
                            public void onDateSet(DatePicker datePicker, int selectedyear, int selectedmonth, int selectedday) {
                                txtPaidAmount.setText(selectedday + "/" + (selectedmonth + 1) + "/" + selectedyear);
                            }
                        }, mYear, mMonth, mDay);

                    } else {
                        mDatePicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                            public void onDateSet(DatePicker datePicker, int selectedyear, int selectedmonth, int selectedday) {
                                txtPaidAmount.setText(selectedday + "/" + (selectedmonth + 1) + "/" + selectedyear);
                            }
                        }, mYear, mMonth, mDay);
                    }

                    mDatePicker.setTitle("Select date");
                    mDatePicker.show();
                    break;
            }

        } catch (Exception ex) {
        }
    }

    /**
     * Builds and queues the POST; vw is used only by the listeners to place snackbars and
     * exception screens.
     */
    private void submitQuery(final View vw) {
        EditText txtMsg;
        EditText txtSub;
        try {
            // Text is read once here and captured in final locals, so edits made after pressing
            // Yes do not change what getParams sends.
            txtMsg = (EditText) getView().findViewById(R.id.txtRemarks);
            final String message = txtMsg.getText().toString();

            txtSub = (EditText) getView().findViewById(R.id.txtSubject);
            final String subject = txtSub.getText().toString();

            // Volley delivers this callback on the main thread, so the fragment transaction below
            // runs there; the fragment must still be attached for getActivity() to work.
            StringRequest request = new StringRequest(Request.Method.POST, WEB_SERVICE_URL, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {

                    try {
                        GeneralFunctions.hideLoader(progressDialog);

                        // The auth result is lower-cased before the switch; any value other than
                        // the three cases does nothing beyond hiding the loader.
                        String authStatus = GeneralFunctions.isAuthenticated(response).toLowerCase();
                        switch (authStatus) {
                            case "success":
                                JSONObject jsonObj = new JSONObject(response);
                                String message = (String) jsonObj.get("message");
                                // Only a JSON message equal to success, ignoring case, counts as
                                // saved; any other message shows the retry snackbar and leaves the
                                // form open.
                                if (message.equalsIgnoreCase("success")) {
                                    FragmentManager fm = getActivity().getSupportFragmentManager();
                                    FragmentTransaction ft = fm.beginTransaction();
                                    fm.popBackStack();
                                    Fragment f = new MyQueryFragment();
                                    addBundle.putString("category","");
                                    f.setArguments(addBundle);
                                    ft.replace(R.id.container, f);
                                    ft.addToBackStack("myquery");
                                    ft.commit();
                                    GeneralFunctions.showSnackbar("Record saved successfully.", getView());
                                } else {
                                    GeneralFunctions.showSnackbar("Problem while saving the record. Try again", getView());
                                }
                                break;
                            case "failed":
                            case "unauthorized":
                                GeneralFunctions.hideLoader(progressDialog);
                                GeneralFunctions.showException(vw, "INVALID_USER", getActivity());
                                break;
                        }

                    } catch (Exception ex) {

                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        // No network response means no HTTP reply arrived, for example on a
                        // timeout or a lost connection, so only a generic snackbar is shown.
                        if (error.networkResponse == null) {
                            GeneralFunctions.hideLoader(progressDialog);
                            GeneralFunctions.showSnackbar("Problem while saving the record. Try again", vw);
                            return;
                        }
                        // The error body is decoded as UTF-8 and checked twice, once for a failed
                        // login and once for a status listed in Config.EXCEPTTIONS whose
                        // upper-cased name picks the exception screen; both checks can fire for
                        // one response.
                        String str = new String(error.networkResponse.data, "utf-8");
                        GeneralFunctions.hideLoader(progressDialog);
                        String authStatus = GeneralFunctions.isAuthenticated(str);
                        if (authStatus.equalsIgnoreCase("failed")) {
                            GeneralFunctions.showException(vw, "INVALID_USER", getActivity());
                        }
                        String status = GeneralFunctions.getResponseStatus(str);

                        if (Config.EXCEPTTIONS.contains(status)) {
                            GeneralFunctions.showException(vw, status.toUpperCase(), getActivity());
                        }
                    } catch (Exception ex) {

                    }

                }
            }) {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> parameters = new HashMap<>();
                    MySession ms = new MySession(getActivity().getApplicationContext());
                    parameters.put("userid", ms.getUniqueId());
                    parameters.put("username", ms.getUserName());
                    parameters.put("passwd", ms.getPassword());
                    // paramN is the stored unique id passed through aes_decrypt and then
                    // getSha2Hash.
                    String paramN = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(ms.getUniqueId()));
                    parameters.put("query_type_id", selectedQueryType);
                    parameters.put("subject", subject);
                    parameters.put("message", message);
                    parameters.put("paramN", paramN);
                    parameters.put("version", Config.MVERSION);
                    return parameters;
                }
            };
            // A 30000 ms timeout with zero retries means one attempt waits up to 30 seconds, and
            // any failure goes straight to the error listener.
            int timeout = 30000;
            request.setRetryPolicy(new DefaultRetryPolicy(timeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Uses the shared queue from VolleySingleton rather than creating a queue for each
            // request.
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(request);
        } catch (Exception ex) {
        }
    }

    /**
     * Shows a status dialog with a single button; only a status of exactly "error" keeps the
     * delete icon, and any other value, including a different case, uses the checked box icon.
     */
    private void showStatusMessage(String msg, String status) {
        Integer icon = android.R.drawable.ic_delete;
        if (status.equals("error")) {
            icon = android.R.drawable.ic_delete;
        } else
            icon = R.drawable.ic_checkbox_checked;
        AlertDialog.Builder builder;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
        }else{
            builder = new AlertDialog.Builder(getActivity());
        }
        builder.setIcon(icon)
                .setTitle("Status")
                .setMessage(msg)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    // The OK handler is empty because an AlertDialog button press already
                    // dismisses the dialog.
                    public void onClick(DialogInterface dialog, int which) {
                    }

                })
                .show();


    }
}
