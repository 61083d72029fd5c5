/*
 * Shows an income-from-house form built from a Housing argument and, after confirmation, posts the
 * entered text to the query web service. onCreateView wires the submit and cancel buttons and the
 * query-type spinner. onItemSelected keeps selectedQueryType in step with the spinner. onClick
 * either returns to MyDtcFragment or asks for confirmation before calling submitQuery. submitQuery
 * reads the two text fields and posts them with the session credentials through the shared Volley
 * queue. On a success message it swaps to MyQueryFragment, and failures are reported through
 * GeneralFunctions or a status dialog.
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
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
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
import java.util.Map;

import org.json.JSONObject;

public class MyDtcIncomeFromHouseFragment extends Fragment  implements AdapterView.OnItemSelectedListener, View.OnClickListener {

    public Spinner spinner = null;
    public Spinner spinnerSubQuery = null;
    /**
     * "0" is sent as query_type_id until the spinner reports a selection.
     */
    public String selectedQueryType = "0";

    public TextView txtHeader;
    public EditText txtSubject;
    public EditText txtRemarks;
    public EditText txtCompletionDate;

    /**
     * Read from the "housingItem" argument, and only when arguments are present.
     */
    public Housing housingItem;
    public ProgressDialog progressDialog = null;
    private ArrayList<JSONObject> queryCatList = new ArrayList<>();
    public ArrayList<CityList> cities = new ArrayList<>();
    private DropdownList dropdownList = new DropdownList();

    public String itdfCategory;
    /**
     * Static, so it is shared by every instance and built from Config.BASE_URL when the class is
     * first loaded.
     */
    public static String WEB_SERVICE_URL = Config.BASE_URL + "queryApp/add_query";
    /**
     * Reused across submissions. Its "category" key is set to the empty string before each
     * navigation to MyQueryFragment.
     */
    public final Bundle addBundle = new Bundle();

    public MyDtcIncomeFromHouseFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getActivity().setTitle("Income from House");
        MySession session = new MySession(getActivity().getApplicationContext());

        View rootView = inflater.inflate(R.layout.fragment_mydtc_income_house, container, false);

        try {

            // Without arguments this throws. The empty catch then skips all the wiring below, so
            // the buttons and spinner get no listeners.
            housingItem = (Housing) getArguments().getSerializable("housingItem");

            View btnSubmit = rootView.findViewById(R.id.btnSubmit);
            // The submit and cancel views must exist in the layout. A missing one throws here and
            // leaves the later wiring undone.
            btnSubmit.setOnClickListener(this);

            View btnCancel = rootView.findViewById(R.id.btnCancel);
            btnCancel.setOnClickListener(this);
            spinner = (Spinner) rootView.findViewById(R.id.ddlQueryType);
            spinner.setOnItemSelectedListener(this);

            txtRemarks = (EditText) rootView.findViewById(R.id.txtRemarks);
            txtSubject = (EditText) rootView.findViewById(R.id.txtSubject);

            txtHeader = (TextView) rootView.findViewById(R.id.txtHeader);
            txtHeader.setText("Particulars");

            // The decrypted value is discarded. Only an exception it throws has an effect, which
            // is skipping the network check.
            GeneralFunctions.aes_decrypt(session.getLoggedInUser());
            // With no network, only the message is shown. The form remains on screen and the
            // buttons still work.
            if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
                GeneralFunctions.showException(rootView, "NO_INTERNET", getActivity());
            }
        } catch (Exception ex) {
        }
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return rootView;
    }

    /**
     * The "error" type gets the platform delete icon and any other type the checked-box icon. OK
     * only closes the dialog.
     */
    private void showStatusMessage(String message, String type){
        Integer messageIcon = (type.equals("error")) ? android.R.drawable.ic_delete : R.drawable.ic_checkbox_checked;
        AlertDialog.Builder builder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
        } else {
            builder = new AlertDialog.Builder(getActivity());
        }
        builder.setIcon(messageIcon)
                .setTitle("Status")
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    /**
     * Sends the form in one POST and reacts to the reply. The local subject holds the txtRemarks
     * text and is sent as "message", while remarks holds the txtSubject text and is sent as
     * "subject".
     */
    private void submitQuery(final View view) {

        try {
            // Fields are looked up through getView() rather than the view parameter. If the view
            // is gone, this throws into the outer catch and nothing is sent.
            EditText txtRemarks = (EditText) (getView().findViewById(R.id.txtRemarks));
            final String subject = txtRemarks.getText().toString();

            EditText txtSubject = (EditText) (getView().findViewById(R.id.txtSubject));
            final String remarks = txtSubject.getText().toString();

            StringRequest stringRequest = new StringRequest(Request.Method.POST,
                    WEB_SERVICE_URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            try {
                                // The loader is hidden before the status is inspected, so every
                                // branch starts with it dismissed.
                                GeneralFunctions.hideLoader(progressDialog);
                                switch (GeneralFunctions.isAuthenticated(response).toLowerCase()) {
                                    case "success":
                                        JSONObject jsonObject = new JSONObject(response);

                                        // The cast needs "message" to be a string. Otherwise the
                                        // ClassCastException ends the callback in the catch below.
                                        String status = (String) jsonObject.get("message");

                                        if (status.equalsIgnoreCase("success")) {
                                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                            // popBackStack removes the top entry once pending
                                            // transactions run. The replace below then adds
                                            // MyQueryFragment under the "myquery" back-stack name.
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

                                    // Failed and unauthorized share the INVALID_USER screen.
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
                                // With no HTTP response, a generic status dialog is used instead
                                // of the exception screen.
                                if (error.networkResponse == null) {
                                    GeneralFunctions.hideLoader(progressDialog);
                                    showStatusMessage("Problem while saving the record. Try again", "error");
                                    return;
                                }
                                // The error body is decoded as UTF-8 before the authentication and
                                // status helpers read it.
                                String response = new String(error.networkResponse.data, "utf-8");
                                GeneralFunctions.hideLoader(progressDialog);
                                if (GeneralFunctions.isAuthenticated(response).equalsIgnoreCase("failed")) {
                                    GeneralFunctions.showException(view, "INVALID_USER", getActivity());
                                }
                                String responseStatus = GeneralFunctions.getResponseStatus(response);
                                if (Config.EXCEPTTIONS.contains(responseStatus)) {
                                    GeneralFunctions.showException(view, responseStatus.toUpperCase(), getActivity());
                                }
                            } catch (Exception ex) {
                            }
                        }
                    }
            ) {

                @Override
                public Map<String, String> getParams() {

                    Map<String, String> params = new HashMap<>();
                    MySession session = new MySession(getActivity().getApplicationContext());

                    String username = session.getUniqueId();
                    String emailId = session.getUserName();
                    String password = session.getPassword();
                    // paramN is the SHA-2 hash of the decrypted unique id, while userid sends the
                    // stored value as it is.
                    String paramN = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(session.getUniqueId()));

                    params.put("userid", username);
                    params.put("username", emailId);
                    params.put("passwd", password);
                    params.put("query_type_id", selectedQueryType);
                    params.put("subject", remarks);
                    params.put("message", subject);
                    params.put("paramN", paramN);
                    params.put("version", Config.MVERSION);
                    return params;
                }
            };

            // With 30000 ms and zero retries, one attempt is made before the error listener runs.
            int socketTimeout = 30000;
            RetryPolicy retryPolicy = new DefaultRetryPolicy(
                    socketTimeout,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

            stringRequest.setRetryPolicy(retryPolicy);
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(stringRequest);

        } catch (Exception ex) {

        }
    }
    /**
     * Returns true for any input, so submit always reaches the confirmation dialog.
     */
    private boolean validateFields() {
        return true;
    }

    @Override
    public void onClick(View v) {

        // The empty bundle is what MyDtcFragment receives as its arguments on cancel.
        Bundle bundle = new Bundle();
        final Calendar calendar = Calendar.getInstance();

        int day = calendar.get(Calendar.DATE);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);

        try {
            switch (v.getId()) {

                case R.id.btnCancel:
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    // The current entry is popped, then MyDtcFragment replaces the container under
                    // the "letoutlist" back-stack name.
                    fragmentManager.popBackStack();
                    Fragment fragment = new MyDtcFragment();
                    fragment.setArguments(bundle);
                    fragmentTransaction.replace(R.id.container, fragment);
                    fragmentTransaction.addToBackStack("letoutlist");
                    fragmentTransaction.commit();
                    break;

                case R.id.btnSubmit:
                    // The request is sent only when Yes is tapped in the dialog, using the current
                    // root view. No simply dismisses the dialog.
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
                                        submitQuery(getView());
                                    }
                                })
                                .setNegativeButton("No", null)
                                .show();
                    }
                    break;
            }
        }catch (Exception ex){
            //Do nothing
        }
    }
    //Spinner click event
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        try {
            // Only the query-type spinner is handled. Selections from other adapter views are
            // ignored.
            if (parent.getId() == R.id.ddlQueryType) {
                // The spinner items must be DropdownList. Any other type throws, the exception is
                // swallowed, and the previous selectedQueryType is kept.
                DropdownList dropdownList = (DropdownList) spinner.getSelectedItem();
                selectedQueryType = dropdownList.code;
                String[] arr = selectedQueryType.split("#");
            }
        }catch (Exception ex){
            /* Do nothing*/
        }
    }
    /**
     * With nothing selected, selectedQueryType keeps its last value, or "0" if no selection was
     * ever made.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
