/*
 * Shows a form for asking about tax-saving investments under Section 80C and posts it to the
 * add_query service. onCreateView reads a Housing item from the arguments, wires both buttons,
 * fills the spinner through populateQueryType, and keeps references to the subject and remarks
 * fields. Choosing a spinner entry updates selectedQueryType, which getParams reads when Volley
 * sends the request. Submit asks for confirmation before submitQuery queues the POST. A successful
 * reply replaces this screen with MyQueryFragment, and Cancel returns to MyDtcFragment.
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

import org.json.JSONObject;

/**
 * A single instance handles clicks on both buttons and spinner selections, and branches on the
 * view id in each callback.
 */
public class MyDtcTax80cFragment extends Fragment implements AdapterView.OnItemSelectedListener, View.OnClickListener {

    public TextView txtHeader;
    public EditText txtRemarks, txtCompletionDate, txtSubject;
    /**
     * Taken from the "housingItem" argument in onCreateView, and nothing else here reads it.
     */
    public Housing housingItem;
    public Spinner spinner = null, spinnerSubQuery = null;
    /**
     * The spinner entry's code, starting at "0" to match the placeholder, so submitting without
     * choosing sends "0".
     */
    public String selectedQueryType = "0";
    /**
     * Handed to hideLoader by both response listeners, and null unless set from outside this
     * class.
     */
    public ProgressDialog progressDialog = null;
    public ArrayList<CityList> cities = new ArrayList<>();
    public List<DropdownList> dropdownItems = new ArrayList<>();
    public DropdownList currentDropdownItem = new DropdownList();
    /**
     * Final and reused as MyQueryFragment's arguments after each successful save, with "category"
     * overwritten with "" each time.
     */
    public final Bundle addBundle = new Bundle();
    public String itdfCategory;

    /**
     * Computed at class load, and the same path the other-income form posts to.
     */
    public static String WEB_SERVICE_URL = Config.BASE_URL + "queryApp/add_query";
    public MyDtcTax80cFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getActivity().setTitle("Tax Savings(80C)");
        View v =  inflater.inflate(R.layout.fragment_mydtc_tax80c_investment, container, false);
        try {
            Bundle bundle = this.getArguments();
            // Arguments must be set before the fragment is shown. With none, getArguments returns
            // null, this call throws, and the catch skips every later step, including the button
            // and spinner wiring.
            housingItem = (Housing) bundle.getSerializable("housingItem");
            View btnSubmit = v.findViewById(R.id.btnSubmit);
            btnSubmit.setOnClickListener(this);
            View btnCancel = v.findViewById(R.id.btnCancel);
            btnCancel.setOnClickListener(this);
            spinner = (Spinner) v.findViewById(R.id.ddlQueryType);
            spinner.setOnItemSelectedListener(this);
            // Needs spinner assigned just above, because populateQueryType sets the adapter on
            // that field.
            populateQueryType(v);
            // These fields point at the same views that submitQuery looks up again through
            // getView.
            txtRemarks = (EditText) v.findViewById(R.id.txtRemarks);
            txtSubject = (EditText) v.findViewById(R.id.txtSubject);
            txtHeader = (TextView) v.findViewById(R.id.txtHeader);
            txtHeader.setText("Tax saving investments under Section 80C");

            // Without a network a notice is shown, but the form is not disabled.
            if(!GeneralFunctions.isNetworkAvailable(getActivity())) {
                GeneralFunctions.showException(v, "NO_INTERNET", getActivity());
            }
        }catch (Exception ex) {

        }
        // Forces the root to match its parent in both directions, overriding the inflated params.
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return v;
    }
    private void populateQueryType(View v) {
        try {
           // Replaced rather than cleared, so repeated calls never stack entries.
           dropdownItems = new ArrayList<DropdownList>();
            // Placeholder at index 0 with code "0".
            currentDropdownItem = new DropdownList(0, "Please select", "0");
            dropdownItems.add(currentDropdownItem);
            // A fixed literal parsed on the device, so the spinner always offers the same four
            // entries from "result".
            JSONObject response = new JSONObject("{\"message\":\"success\",\"result\":[{\"id\":\"1\",\"name\":\"Delhi\"},{\"id\":\"2\",\"name\":\"Mumbai\"},{\"id\":\"3\",\"name\":\"Chennai\"},{\"id\":\"4\",\"name\":\"Kolkata\"}]}");
            cities = CityList.fromJson(response.getJSONArray("result"));
            // Incremented before each add, so entry ids run from 1 up in step with spinner
            // positions, for example the first JSON entry becomes DropdownList(1, "Delhi", "1").
            Integer incrementId = 0;

            for (int i = 0; i < cities.size(); i++) {
                incrementId++;
                CityList cl = cities.get(i);
                String id = cl.getId();
                String name = cl.getName();
                currentDropdownItem = new DropdownList(incrementId, name, id);
                dropdownItems.add(currentDropdownItem);
            }
            // Items are shown through DropdownList.toString, using dropdown_item for both the
            // closed and the dropdown views.
            ArrayAdapter<DropdownList> adapter = new ArrayAdapter<DropdownList>(getActivity().getBaseContext(),
                    R.layout.dropdown_item, dropdownItems);
            adapter.setDropDownViewResource(R.layout.dropdown_item);
            spinner.setAdapter(adapter);
        }catch (Exception ex) {

        }

    }

    private void showStatusMessage(String message, String status) {
        // Only the exact string "error" picks the delete icon. A null status throws.
        int icon = status.equals("error") ? android.R.drawable.ic_delete : R.drawable.ic_checkbox_checked;
        AlertDialog.Builder ad;
        // Themed dialogs from API 21 up, and the platform default below.
        if (Build.VERSION.SDK_INT >= 21) {
            ad = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
        } else {
            ad = new AlertDialog.Builder(getActivity());
        }
        ad.setIcon(icon)
                .setTitle("Status")
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    // Empty, because the positive button closes the dialog by itself.
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .show();
    }

    /**
     * Must run while the fragment has a view, since it reads the form through getView. The
     * response comes back on one of the two listeners built here.
     */
    private void submitQuery(final View v) {
        try {
            // Captured as final at confirm time, so later edits do not change what is sent.
            final String remarks = ((EditText) getView().findViewById(R.id.txtRemarks)).getText().toString();
            final String subject = ((EditText) getView().findViewById(R.id.txtSubject)).getText().toString();
            StringRequest stringRequest = new StringRequest(Request.Method.POST, WEB_SERVICE_URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                GeneralFunctions.hideLoader(progressDialog);
                                // Lowercased before the switch so the case of the server status
                                // does not matter.
                                String status = GeneralFunctions.isAuthenticated(response).toLowerCase();
                                switch (status) {
                                    case "success":
                                        // Also requires the "message" field to equal "success".
                                        // Any other value shows the retry snackbar and stays on
                                        // this screen.
                                        if (((String) new JSONObject(response).get("message")).equalsIgnoreCase("success")) {
                                            FragmentManager fm = MyDtcTax80cFragment.this.getActivity().getSupportFragmentManager();
                                            FragmentTransaction ft = fm.beginTransaction();
                                            // Queued before commit, so the pop runs first and
                                            // MyQueryFragment lands on the back stack under
                                            // "myquery".
                                            fm.popBackStack();
                                            Fragment fragment = new MyQueryFragment();
                                            addBundle.putString("category", "");
                                            fragment.setArguments(addBundle);
                                            ft.replace(R.id.container, fragment);
                                            ft.addToBackStack("myquery");
                                            ft.commit();
                                            GeneralFunctions.showSnackbar("Record saved successfully.",
                                                    MyDtcTax80cFragment.this.getView());
                                        } else {
                                            GeneralFunctions.showSnackbar("Problem while saving the record. Try again",
                                                    MyDtcTax80cFragment.this.getView());
                                        }
                                        break;
                                    // Either status shows the invalid-user screen, and unlisted
                                    // statuses are ignored.
                                    case "failed":
                                    case "unauthorized":
                                        GeneralFunctions.hideLoader(progressDialog);
                                        GeneralFunctions.showException(v, "INVALID_USER",
                                                MyDtcTax80cFragment.this.getActivity());
                                        break;
                                    default:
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
                                // Hidden before the branch, so the loader closes on every error
                                // path, including the early return below.
                                GeneralFunctions.hideLoader(progressDialog);
                                // A null networkResponse means there was no server reply, as with
                                // a timeout or no connection, so a generic retry message is shown.
                                if (error.networkResponse == null) {
                                    GeneralFunctions.showSnackbar("Problem while saving the record. Try again",
                                            MyDtcTax80cFragment.this.getView());
                                    return;
                                }
                                // Decoded as UTF-8 so the shared status helpers can parse the
                                // error body.
                                String body = new String(error.networkResponse.data, "utf-8");
                                // Checked separately from the exception list below, so both
                                // messages may appear for one response.
                                if (GeneralFunctions.isAuthenticated(body).equalsIgnoreCase("failed")) {
                                    GeneralFunctions.showException(v, "INVALID_USER",
                                            MyDtcTax80cFragment.this.getActivity());
                                }
                                String responseStatus = GeneralFunctions.getResponseStatus(body);
                                // Only statuses found in Config.EXCEPTTIONS produce a message,
                                // passed uppercased to showException.
                                if (Config.EXCEPTTIONS.contains(responseStatus)) {
                                    GeneralFunctions.showException(v, responseStatus.toUpperCase(),
                                            MyDtcTax80cFragment.this.getActivity());
                                }
                            } catch (Exception ex) {

                            }
                        }
                    }) {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    MySession mySession = new MySession(MyDtcTax80cFragment.this.getActivity().getApplicationContext());
                    params.put("userid", mySession.getUniqueId());
                    params.put("username", mySession.getUserName());
                    params.put("passwd", mySession.getPassword());
                    // paramN is a SHA-2 hash of the decrypted unique id, sent alongside the raw
                    // stored id.
                    String sha2Hash = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(mySession.getUniqueId()));
                    params.put("query_type_id", selectedQueryType);
                    params.put("subject", subject);
                    params.put("message", remarks);
                    params.put("paramN", sha2Hash);
                    params.put("version", Config.MVERSION);
                    return params;
                }
            };
            // Thirty seconds with no retries, so the POST is never repeated after a timeout.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Queued on the app-wide VolleySingleton queue.
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(stringRequest);
        } catch (Exception ex) {

        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // On selecting a spinner item
        try {
            // Limits the handler to the query-type spinner, the only one registered with this
            // listener here.
            if (parent.getId() == R.id.ddlQueryType) {
                DropdownList myDD = (DropdownList) spinner.getSelectedItem();
                // Takes the entry's JSON "id" as the code, for example "Kolkata" yields "4" for
                // query_type_id.
                selectedQueryType = myDD.code;
                String[] arrSplit = selectedQueryType.split("#");
            }
        }catch (Exception ex) {

        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
    @Override
    public void onClick(View v) {
        try {
            Bundle bundle = new Bundle();
            Calendar calendar = Calendar.getInstance();
            final int mYear = calendar.get(Calendar.YEAR);
            final int mMonth = calendar.get(Calendar.MONTH);
            final int mDay = calendar.get(Calendar.DAY_OF_MONTH);
            final Fragment fragment;

            Bundle args;
            FragmentManager fm;
            FragmentTransaction ft;
            switch (v.getId()) {
                case R.id.btnCancel:
                    fm = getActivity().getSupportFragmentManager();
                    ft = fm.beginTransaction();
                    // Cancel pops this entry and replaces it with MyDtcFragment, which gets an
                    // empty bundle, under the back-stack name "itdflist".
                    fm.popBackStack();
                    fragment = new MyDtcFragment();
                    args = bundle;
                    fragment.setArguments(args);
                    ft.replace(R.id.container, fragment);
                    ft.addToBackStack("itdflist");
                    ft.commit();
                    break;

                case R.id.btnSubmit:
                    // validateFields always returns true, so the confirmation dialog opens on
                    // every Submit press.
                    if(validateFields()) {
                        AlertDialog.Builder ad;
                        if (Build.VERSION.SDK_INT >= 21) {
                            ad = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                        } else {
                            ad = new AlertDialog.Builder(getActivity());
                        }
                        ad.setIcon(R.drawable.ic_checkbox_checked)
                                .setTitle("Confirmation")
                                .setMessage("Are you sure you want to submit?")
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // Sending happens only on Yes. No has no listener and just
                                        // closes the dialog.
                                        submitQuery(getView());
                                    }
                                })
                                .setNegativeButton("No", null)
                                .show();
                    }
                    break;
                default:
                    break;
            }
        }catch (Exception ex) {

        }
    }
    /**
     * The check that runs before confirmation, and it accepts every form as it stands.
     */
    private boolean validateFields() {
        return true;
    }


}
