/*
 * Collects a query type, subject and remarks on an income screen and posts them as form fields to
 * a query web service, with a month-and-year picker and a popup for previous-employment amounts.
 * onCreateView inflates the layout, wires the click listeners and fills the spinner from a fixed
 * JSON list; onItemSelected then keeps the chosen entry's code in selectedQueryType. On submit,
 * onClick asks for confirmation, and its Yes button calls submitQuery, which reads the text fields
 * and queues a Volley POST. The response callbacks hide progressDialog and then either replace the
 * screen with MyQueryFragment or show an error; Cancel replaces it with MyEpsfDashboard.
 */
package com.ixrano.mStoHRM.fragments.epsf;

import android.app.AlertDialog;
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

public class MyEpsfIncomePrevEmployerFragment extends Fragment implements AdapterView.OnItemSelectedListener, View.OnClickListener {

    /**
     * Built once from Config.BASE_URL when the class loads; submitQuery posts every query to this
     * address.
     */
    public static String WEB_SERVICE_URL = Config.BASE_URL + "queryApp/add_query";

    //UI elements
    public TextView txtHeader;
    public EditText txtCompletionDate;
    public Spinner spinner = null;
    public Spinner spinnerSubQuery = null;
    /**
     * Starts as "0", the same code the placeholder entry carries, and is sent as query_type_id
     * when the request body is built.
     */
    public String selectedQueryType = "0";
    /**
     * Handed to GeneralFunctions.hideLoader from both response listeners.
     */
    public ProgressDialog progressDialog = null;

    public EditText txtRemarks, txtSubject;

    //objects
    public Housing housingItem;

    /**
     * Replaced wholesale by populateQueryType with the cities parsed from the result array.
     */
    public ArrayList<CityList> cities = new ArrayList<>();

    /**
     * Spinner entries: index 0 is the "Please select" placeholder, followed by one entry per
     * parsed city in array order.
     */
    public List<DropdownList> dropdownItems = new ArrayList<DropdownList>();
    public DropdownList lastDropdownItem = new DropdownList();
    public String itdfCategory;
    /**
     * Reused on each successful submit; its "category" key is overwritten with an empty string
     * before it is set as MyQueryFragment's arguments.
     */
    public final Bundle addBundle = new Bundle();

    /**
     * Rebuilds dropdownItems and binds them to spinner, so spinner must already be assigned, as
     * onCreateView does first. Example: the four-entry JSON gives five items with ids 0 to 4, the
     * placeholder with code "0" and each city with its id string as code. Any parse failure is
     * swallowed, leaving the spinner without a new adapter.
     */
    private void populateQueryType(View themedView) {
        try {
            int counter = 0;
            dropdownItems = new ArrayList<DropdownList>();
            lastDropdownItem = new DropdownList(counter, "Please select", "0");
            dropdownItems.add(lastDropdownItem);

            String jsonResponse = "{\"message\":\"success\",\"result\":[{\"id\":\"1\",\"name\":\"Delhi\"},{\"id\":\"2\",\"name\":\"Mumbai\"},{\"id\":\"3\",\"name\":\"Chennai\"},{\"id\":\"4\",\"name\":\"Kolkata\"}]}";
            JSONObject queryJSON = new JSONObject(jsonResponse);

            // dropdownId is incremented before each use, so cities get ids starting at 1 and the
            // placeholder alone keeps id 0.
            cities = CityList.fromJson(queryJSON.getJSONArray("result"));
            int dropdownId = 0;
            for (int i = 0; i < cities.size(); i++) {
                dropdownId++;
                CityList tmp = cities.get(i);
                String dropdownCode = tmp.getId();
                String dropdownName = tmp.getName();
                lastDropdownItem = new DropdownList(dropdownId, dropdownName, dropdownCode);
                dropdownItems.add(lastDropdownItem);
            }

            // One dropdown_item layout serves both the closed spinner and the rows of its open
            // list.
            ArrayAdapter<DropdownList> adapter = new ArrayAdapter<DropdownList>(getActivity().getBaseContext(), R.layout.dropdown_item, dropdownItems);
            adapter.setDropDownViewResource(R.layout.dropdown_item);
            spinner.setAdapter(adapter);

        } catch (Exception ex) {
        }
    }

    /**
     * Uses the delete icon only when status is exactly "error" and the checked-box icon otherwise;
     * the OK button merely closes the dialog. The themed builder is used on API 21 and above.
     */
    private void showStatusMessage(String message, String status) {
        Integer statusIcon = android.R.drawable.ic_delete;
        if (status.equals("error")) {
            statusIcon = android.R.drawable.ic_delete;
        } else {
            statusIcon = R.drawable.ic_checkbox_checked;
        }

        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= 21) {
            builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
        } else {
            builder = new AlertDialog.Builder(getActivity());
        }

        AlertDialog alertDialog = builder
                .setIcon(statusIcon)
                .setTitle("Status")
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        //do nothing
                    }
                })
                .show();
    }

    /**
     * Reads subject and remarks from the fragment's current view at call time and captures them as
     * finals for getParams. The request is asynchronous: this method returns once it is queued,
     * and results come back through the listeners below. Exceptions while building or queueing are
     * swallowed.
     */
    private void submitQuery(final View themedView) {
        try {
            final String queryRemarks, querySubject;
            EditText tmpRemarks = (EditText) getView().findViewById(R.id.txtRemarks);
            EditText tmpSubject = (EditText) getView().findViewById(R.id.txtSubject);
            queryRemarks = tmpRemarks.getText().toString();
            querySubject = tmpSubject.getText().toString();

            StringRequest sr = new StringRequest(Request.Method.POST, WEB_SERVICE_URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        GeneralFunctions.hideLoader(progressDialog);
                        // Lowercasing lets the switch match "success", "unauthorized" and "failed"
                        // in any case; any other status matches no case and shows nothing.
                        String isAuthenticated = GeneralFunctions.isAuthenticated(response).toLowerCase();
                        switch (isAuthenticated) {
                            case "success":
                                JSONObject responseJson = new JSONObject(response);
                                String responseMessage = (String) responseJson.get("message");
                                // A successful authentication status is not enough; the JSON
                                // message field must also read success before the screen changes.
                                if (responseMessage.equalsIgnoreCase("success")) {

                                    final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                    final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                    // The top back stack entry is popped before the new
                                    // transaction commits, so MyQueryFragment takes its place
                                    // rather than stacking above it.
                                    fragmentManager.popBackStack();
                                    Fragment fragmentToLoad = new MyQueryFragment();
                                    addBundle.putString("category", "");
                                    fragmentToLoad.setArguments(addBundle);
                                    fragmentTransaction.replace(R.id.container, fragmentToLoad);
                                    fragmentTransaction.addToBackStack("myquery");
                                    fragmentTransaction.commit();
                                    // The snackbar is attached to the fragment's view as it stands
                                    // when the callback runs.
                                    GeneralFunctions.showSnackbar("Record saved successfully.", getView());

                                } else {
                                    GeneralFunctions.showSnackbar("Problem while saving the record. Try again", getView());
                                }
                                break;

                            case "unauthorized":
                            case "failed":
                                GeneralFunctions.hideLoader(progressDialog);
                                // Both statuses lead to the same INVALID_USER handling.
                                GeneralFunctions.showException(themedView, "INVALID_USER", getActivity()); //showing session expiry message
                                break;
                        }

                    } catch (Exception ex) {
                        // A body that is not JSON or has no message field lands here with the same
                        // retry text.
                        GeneralFunctions.showSnackbar("Problem while saving the record. Try again", getView());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        String body;
                        // networkResponse is null when no HTTP response arrived, for example on a
                        // timeout. The loader is then hidden and a retry message is shown.
                        if (error.networkResponse == null) {
                            GeneralFunctions.hideLoader(progressDialog);
                            GeneralFunctions.showSnackbar("Problem while saving the record. Try again", getView());
                            return;
                        }
                        // The error body is decoded as UTF-8 and checked two ways: an auth status
                        // of failed raises INVALID_USER, and a response status found in
                        // Config.EXCEPTTIONS raises its upper-cased key, so both can fire for one
                        // body.
                        body = new String(error.networkResponse.data, "utf-8");

                        GeneralFunctions.hideLoader(progressDialog);

                        String isAuthenticated = GeneralFunctions.isAuthenticated(body);
                        if (isAuthenticated.equalsIgnoreCase("failed")) {
                            GeneralFunctions.showException(themedView, "INVALID_USER", getActivity()); //showing session expiry message
                        }

                        String responseStatus = GeneralFunctions.getResponseStatus(body);
                        if (Config.EXCEPTTIONS.contains(responseStatus)) {
                            GeneralFunctions.showException(themedView, responseStatus.toUpperCase(), getActivity());
                        }
                    } catch (Exception e) {
                    }
                }
            }) {
                // Volley calls this when it builds the POST body, so the session values and
                // selectedQueryType are read at send time, not when submitQuery runs. paramN is
                // the SHA-2 hash of the decrypted unique id, while userid carries the stored value
                // unchanged.
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    MySession mSession = new MySession(getActivity().getApplicationContext());

                    params.put("userid", mSession.getUniqueId());
                    params.put("username", mSession.getUserName());
                    params.put("passwd", mSession.getPassword());

                    String paramN = GeneralFunctions.getSha2Hash(GeneralFunctions.aes_decrypt(mSession.getUniqueId()));

                    params.put("query_type_id", selectedQueryType);
                    params.put("subject", querySubject);
                    params.put("message", queryRemarks);

                    params.put("paramN", paramN);
                    params.put("version", Config.MVERSION);
                    return params;
                }
            };
            // Thirty-second timeout with zero retries: a slow server gets a single attempt and
            // then reaches the error listener with no networkResponse.
            sr.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(sr);
        } catch (Exception ex) {
        }
    }

    /**
     * Inflates the previous-income layout into a dialog that cannot be cancelled by Back or an
     * outside touch, so it closes only through Cancel or Done. The two fields are final so the
     * Done listener can read them after the dialog is shown.
     */
    public void btnAddClicked(View view) {
        View Popupview = getLayoutInflater().inflate(R.layout.fragment_previous_income, null);
        final EditText txtBeforeExempt = (EditText) Popupview.findViewById(R.id.txtBeforeExempt);
        final EditText txtAfterExempt = (EditText) Popupview.findViewById(R.id.txtAfterExempt);

        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= 21) {
            builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
        } else {
            builder = new AlertDialog.Builder(getActivity());
        }

        builder.setTitle("Previous employment");
        builder.setView(Popupview);
        builder.setCancelable(false);

        // Set up the buttons
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        // Set up the buttons
        builder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String Str_Before = txtBeforeExempt.getText().toString();
                String Str_After = txtAfterExempt.getText().toString();
            }
        });
        // Create the AlertDialog object and show it
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public void onClick(View view) {
        // This local Bundle hides the addBundle field, so the dashboard always receives a new,
        // empty argument bundle.
        final Bundle addBundle = new Bundle();
        // Today's date seeds the picker; it is computed on every click, including clicks that do
        // not open the picker.
        final Calendar c = Calendar.getInstance();
        final int mYear = c.get(Calendar.YEAR);
        final int mMonth = c.get(Calendar.MONTH);
        final int mDay = c.get(Calendar.DAY_OF_MONTH);
        try {
            switch (view.getId()) {
                case R.id.btnSubmit:
                    // Nothing is sent until the user confirms: Yes calls submitQuery with the
                    // current view and No just closes the dialog. The two branches differ only in
                    // the dialog theme.
                    if (validateFields()) {
                        if (Build.VERSION.SDK_INT >= 21) {
                            new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme)
                                    .setIcon(R.drawable.ic_checkbox_checked)
                                    .setTitle("Confirmation")
                                    .setMessage("Are you sure you want to submit?")
                                    .setPositiveButton("Yes",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    submitQuery(getView());
                                                }
                                            }).setNegativeButton("No", null).show();
                        } else {
                            new AlertDialog.Builder(getActivity())
                                    .setIcon(R.drawable.ic_checkbox_checked)
                                    .setTitle("Confirmation")
                                    .setMessage("Are you sure you want to submit?")
                                    .setPositiveButton("Yes",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    submitQuery(getView());
                                                }
                                            }).setNegativeButton("No", null).show();
                        }
                    }
                    break;

                case R.id.btnCancel:
                    // Cancel does not pop the back stack; it replaces the container and pushes an
                    // entry named itdflist, so Back can return to this screen.
                    final FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    Fragment fragmentToLoad = new MyEpsfDashboard();
                    fragmentToLoad.setArguments(addBundle);
                    fragmentTransaction.replace(R.id.container, fragmentToLoad);
                    fragmentTransaction.addToBackStack("itdflist");
                    fragmentTransaction.commit();
                    break;

                case R.id.txtCompletionDate:
                    // view is the clicked field itself, and findViewById on a view also checks
                    // that view's own id, so this returns the same EditText.
                    final EditText txtCompletionDate = (EditText) view.findViewById(R.id.txtCompletionDate);
                    android.app.DatePickerDialog datePicker;
                    if (Build.VERSION.SDK_INT >= 21) {
                        datePicker = new android.app.DatePickerDialog(getActivity(), R.style.DatePickerTransparent, new android.app.DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int dpyear, int monthOfYear, int dpday) {
                                // DatePicker months are zero-based, so monthOfYear 0 is written as
                                // 1 followed by a slash and the year, with no zero padding.
                                txtCompletionDate.setText((monthOfYear + 1) + "/" + dpyear);
                            }

                        }, mYear, mMonth, mDay);
                    } else {
                        datePicker = new android.app.DatePickerDialog(getActivity(), new android.app.DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int dpyear, int monthOfYear, int dpday) {
                                txtCompletionDate.setText((monthOfYear + 1) + "/" + dpyear);
                            }
                        }, mYear, mMonth, mDay);
                    }
                    datePicker.setTitle(null);
                    // Hide the day field so only month and year can be picked
                    View dayView = datePicker.getDatePicker().findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
                    if (dayView != null) dayView.setVisibility(View.GONE);
                    datePicker.show();
                    break;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Reads housingItem from the arguments; if there are none, the exception skips all remaining
     * wiring, including listeners and spinner setup, yet the view is still returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle("Other Income");
        final MySession mSession = new MySession(getActivity().getApplicationContext());
        final View rootView = inflater.inflate(R.layout.fragment_myepsf_prev_employer, container, false);
        try {
            Bundle data = this.getArguments();
            housingItem = (Housing) data.getSerializable("housingItem");
            rootView.findViewById(R.id.btnSubmit).setOnClickListener(this);
            rootView.findViewById(R.id.btnCancel).setOnClickListener(this);
            rootView.findViewById(R.id.txtCompletionDate).setOnClickListener(this);
            // spinner is assigned before populateQueryType, which sets the adapter on it.
            spinner = (Spinner) rootView.findViewById(R.id.ddlQueryType);
            spinner.setOnItemSelectedListener(this);
            populateQueryType(rootView);

            txtRemarks = (EditText) rootView.findViewById(R.id.txtRemarks);
            txtSubject = (EditText) rootView.findViewById(R.id.txtSubject);

            txtHeader = (TextView) rootView.findViewById(R.id.txtHeader);
            txtHeader.setText("Income from Previous Employer");
            String userName = GeneralFunctions.aes_decrypt(mSession.getLoggedInUser());

            View addButton = rootView.findViewById(R.id.btnAdd);
            // Capture button clicks

            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    btnAddClicked(rootView);
                }
            });

            // Only warns; the screen still loads when no network is available.
            if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
                GeneralFunctions.showException(rootView, "NO_INTERNET", getActivity());
            }

        } catch (Exception ex) {
        }

        // Placed outside the try so the root fills its parent even when wiring failed part way.
        rootView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        return rootView;
    }

    /**
     * Also fires when the spinner lays out its initial selection, so selectedQueryType is first
     * set from the placeholder at position 0.
     */
    @Override
    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position,
                               long id) {
        try {
            switch (parentView.getId()) {

                case R.id.ddlQueryType:
                    DropdownList lastSelectedItem = (DropdownList) spinner.getSelectedItem();
                    // code is the id string from the city JSON, or "0" for the placeholder entry.
                    selectedQueryType = lastSelectedItem.code;
                    String[] tmpQuery = selectedQueryType.split("#");
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parentView) {
    }

    /**
     * Gate checked before the submit confirmation; returning true lets every submit reach the
     * dialog.
     */
    private boolean validateFields() {
        return true;
    }
}
