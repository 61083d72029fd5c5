/*
 * Shows a form for an other-income query: a spinner whose options come from a fixed JSON city
 * list, subject and remarks fields, and a month-and-year picker, with submit and cancel buttons.
 * Every click arrives at one onClick, which dispatches on the view id; submit asks for
 * confirmation and then posts the form through Volley to the query endpoint. The spinner listener
 * keeps the chosen option's code in selectedQueryType, which getParams reads only when Volley
 * builds the request body. On a success reply the fragment replaces itself with the query list,
 * and cancel replaces it with the home-loan list.
 */
package com.ixrano.mStoHRM.fragments.epsf;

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

public class MyEpsfOtherIncomeFragment extends android.support.v4.app.Fragment implements AdapterView.OnItemSelectedListener, View.OnClickListener {


  public Spinner spinner = null;
  public Spinner spinnerSubQuery = null;
  /**
   * Code of the selected option; it starts at "0", the same code populateQueryType gives the
   * "Please select" entry, so an untouched spinner sends "0".
   */
  public String selectedQueryType = "0";

  public TextView txtHeader;
  public EditText txtSubject;
  public EditText txtRemarks;
  public EditText txtCompletionDate;

  public ProgressDialog progressDialog = null;

  public ArrayList<CityList> cities = new ArrayList<>();
  public List<DropdownList> dropdownItems = new ArrayList<DropdownList>();
  public DropdownList currentDropdownItem = new DropdownList();

  public String itdfCategory;
  /**
   * Set once at class load from Config.BASE_URL; every submission posts to this address.
   */
  public static String WEB_SERVICE_URL;
  public Housing housingItem;

  /**
   * One bundle kept across submissions; each success sets its category key to an empty string
   * before handing it to the new query list fragment.
   */
  public final Bundle addBundle = new Bundle();

  static {
    WEB_SERVICE_URL = Config.BASE_URL + "queryApp/add_query";
  }

  @Override
  public View onCreateView(LayoutInflater inflater,
                           ViewGroup container,
                           Bundle savedInstanceState) {

    getActivity().setTitle("Other Income");
    MySession session = new MySession(getActivity().getApplicationContext());
    View rootView = inflater.inflate(R.layout.fragment_myepsf_other_income, container, false);

    try {
      this.getArguments();
      View btnSubmit = rootView.findViewById(R.id.btnSubmit);
      btnSubmit.setOnClickListener(this);
      View btnCancel = rootView.findViewById(R.id.btnCancel);
      btnCancel.setOnClickListener(this);
      // Routes taps on the date field to onClick, which opens the month-and-year picker.
      rootView.findViewById(R.id.txtCompletionDate).setOnClickListener(this);
      spinner = (Spinner) rootView.findViewById(R.id.ddlQueryType);
      spinner.setOnItemSelectedListener(this);
      // Must come after the spinner lookup, because populateQueryType sets its adapter on the
      // spinner field; an exception here goes to the empty catch and skips the rest of the try,
      // including the header text.
      populateQueryType(rootView);

      txtHeader = (TextView) rootView.findViewById(R.id.txtHeader);
      txtHeader.setText("Other Income (Bank Interest, etc.)");

      GeneralFunctions.aes_decrypt(session.getLoggedInUser());

      // A missing connection only shows a message; the form is still returned and shown.
      if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
        GeneralFunctions.showException(rootView, "NO_INTERNET", getActivity());
      }
    } catch (Exception e) {
    }

    // Makes the root fill its parent whatever container was passed in.
    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    rootView.setLayoutParams(params);
    return rootView;
  }

  private void populateQueryType(View rootView) {

    try {

      // Rebuilt on each call, so populating again does not append duplicate entries.
      dropdownItems = new ArrayList<DropdownList>();

      //This is Please select option
      currentDropdownItem = new DropdownList(0, "Please select", "0");
      dropdownItems.add(currentDropdownItem);

      // The options come from this fixed string in a message/result shape, not from a request;
      // changing the choices means editing it.
      String json = "{\"message\":\"success\",\"result\":[{\"id\":\"1\",\"name\":\"Delhi\"},{\"id\":\"2\",\"name\":\"Mumbai\"},{\"id\":\"3\",\"name\":\"Chennai\"},{\"id\":\"4\",\"name\":\"Kolkata\"}]}";

      JSONObject cityRes = new JSONObject(json);
      JSONArray cityArray = cityRes.getJSONArray("result");

      cities = CityList.fromJson(cityArray);
      // index is incremented before use, so cities take positions 1 to n behind the placeholder at
      // 0; the first city (i = 0) gets index 1 and its own id as code.
      Integer index = 0;

      for (int i = 0; i < cities.size(); ++i) {
        index += 1;
        CityList cityItem = cities.get(i);

        String id = cityItem.getId();
        String name = cityItem.getName();
        currentDropdownItem = new DropdownList(index, name, id);
        dropdownItems.add(currentDropdownItem);
      }

      // ArrayAdapter shows each item's toString() as the visible text, in both the closed spinner
      // and its drop-down.
      ArrayAdapter<DropdownList> dataAdapter = new ArrayAdapter<>(getActivity().getBaseContext(),
              R.layout.dropdown_item, dropdownItems);
      dataAdapter.setDropDownViewResource(R.layout.dropdown_item);
      spinner.setAdapter(dataAdapter);

    } catch (Exception err) {
    }
  }

  @Override
  public void onClick(View view) {

    FragmentManager fragmentManager = null;
    FragmentTransaction fragmentTransaction = null;
    Fragment fragment = null;

    Bundle bundle = new Bundle();
    final EditText txtDate;

    // Today's date seeds the picker's initial selection.
    final Calendar cal = Calendar.getInstance();
    int year = cal.get(Calendar.YEAR);
    int month = cal.get(Calendar.MONTH);
    int day = cal.get(Calendar.DAY_OF_MONTH);

    try {

      switch (view.getId()) {

        case R.id.txtCompletionDate:

          // view is the tapped field itself, and findViewById on a view returns that view when its
          // own id matches.
          txtDate = (EditText) view.findViewById(R.id.txtCompletionDate);
          DatePickerDialog datePickerDialog;

          // The themed constructor is used only from Lollipop on; both branches install the same
          // date listener.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            DatePickerDialog.OnDateSetListener onDateSet = new DatePickerDialog.OnDateSetListener() {
              @Override
              public void onDateSet(DatePicker view, int year, int month, int day) {
                // DatePicker months are zero-based, hence the + 1: picking the third month writes
                // "3/" followed by the year, and the day is dropped.
                txtDate.setText(month + 1 + "/" + year);
              }
            };
            datePickerDialog = new DatePickerDialog(getActivity(), R.style.DatePickerTransparent, onDateSet, year, month, day);

          } else {
            DatePickerDialog.OnDateSetListener onDateSet = new DatePickerDialog.OnDateSetListener() {
              @Override
              public void onDateSet(DatePicker view, int year, int month, int day) {
                txtDate.setText(month + 1 + "/" + year);
              }
            };
            datePickerDialog = new DatePickerDialog(getActivity(), onDateSet, year, month, day);
          }

          datePickerDialog.setTitle(null);

          // Hide the day field so only month and year can be picked
          int daySpinnerId = Resources.getSystem().getIdentifier("day", "id", "android");
          View daySpinner = datePickerDialog.getDatePicker().findViewById(daySpinnerId);
          // If the picker layout has no view with that system id, as in a calendar-style picker,
          // the lookup gives null and the day stays visible.
          if (daySpinner != null) daySpinner.setVisibility(View.GONE);

          datePickerDialog.show();
          break;


        case R.id.btnSubmit:

          // validateFields returns true for every input, so the confirmation dialog always
          // appears.
          if (validateFields()) {

            AlertDialog.Builder confirmDialog;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
              confirmDialog = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
            } else {
              confirmDialog = new AlertDialog.Builder(getActivity());
            }

            confirmDialog.setIcon(R.drawable.ic_checkbox_checked)
                    .setTitle("Confirmation")
                    .setMessage("Are you sure you want to submit?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialog, int which) {
                        // getView() is the fragment's root; submitQuery later uses it to show
                        // exceptions and snackbars.
                        submitQuery(getView());
                      }
                    })
                    .setNegativeButton("No", null)
                    .show();
          }

          break;

        case R.id.btnCancel:

          fragmentManager = getActivity().getSupportFragmentManager();

          fragmentTransaction = fragmentManager.beginTransaction();
          // The pop is queued rather than run at once, so this fragment leaves the stack and the
          // home-loan list then replaces it in the container under the back-stack name
          // "hloanlist".
          fragmentManager.popBackStack();

          fragment = new MyEpsfHloanListFragment();
          fragment.setArguments(bundle);
          fragmentTransaction.replace(R.id.container, fragment);
          fragmentTransaction.addToBackStack("hloanlist");
          fragmentTransaction.commit();

          break;
      }


    } catch (Exception e) {

    }
  }

  @Override
  public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {

    try {

      switch (parent.getId()) {

        case R.id.ddlQueryType:
          DropdownList dropdownItem = (DropdownList) spinner.getSelectedItem();
          // Stores the chosen entry's code: the city id for real entries, "0" for the placeholder.
          selectedQueryType = dropdownItem.code;
          selectedQueryType.split("#");
          break;

      }

    } catch (Exception err) {

    }
  }

  @Override
  public void onNothingSelected(AdapterView<?> parent) {
  }

  /**
   * Accepts every form; no field is checked before the confirmation dialog.
   */
  private boolean validateFields() {

    boolean isFormValid = true;

    return isFormValid;
  }

  private void showStatusMessage(String message, String type) {

    AlertDialog.Builder statusDialog;

    // Only the exact string "error" gets the delete icon; any other value, including other
    // casings, gets the checkbox icon, and a null type throws.
    Integer iconid = type.equals("error") ? android.R.drawable.ic_delete : R.drawable.ic_checkbox_checked;

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      statusDialog = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
    } else {
      statusDialog = new AlertDialog.Builder(getActivity());
    }

    statusDialog.setIcon(iconid)
            .setTitle("Status")
            .setMessage(message)
            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
              // The OK button only dismisses the dialog.
              @Override
              public void onClick(DialogInterface dialog, int which) {
              }
            })
            .show();

  }

  private void submitQuery(final View v) {

    try {

      // Subject and remarks are read once when submitQuery runs and captured for getParams, so
      // edits made after confirming are not sent.
      final TextView txtRemarks = (TextView) getView().findViewById(R.id.txtRemarks);
      String remarks = txtRemarks.getText().toString();

      final TextView txtSubject = (TextView) getView().findViewById(R.id.txtSubject);
      String subject = txtSubject.getText().toString();

      Request<String> request = new StringRequest(Request.Method.POST, WEB_SERVICE_URL, new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {

          try {

            JSONObject jsonObject = null;
            GeneralFunctions.hideLoader(progressDialog);
            // isAuthenticated turns the raw reply into a status word; switching on its lower-cased
            // form lets "Failed" or "SUCCESS" match too.
            String authStatus = GeneralFunctions.isAuthenticated(response);

            switch (authStatus.toLowerCase()) {

              case "failed":
              case "unauthorized":
                GeneralFunctions.hideLoader(progressDialog);
                GeneralFunctions.showException(v, "INVALID_USER", getActivity());
                break;

              case "success":

                jsonObject = new JSONObject(response);

                // If "message" is missing or is not a string, the exception lands in the catch
                // below, which shows a failure message.
                String message = (String) jsonObject.get("message");

                // Only a "success" message navigates: the pop and replace swap this fragment for
                // the query list under "myquery", then a snackbar confirms the save.
                if (message.equalsIgnoreCase("success")) {

                  FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                  FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                  fragmentManager.popBackStack();

                  Fragment fragment = new MyQueryFragment();
                  addBundle.putString("category", "");
                  fragment.setArguments(addBundle);
                  fragmentTransaction.replace(R.id.container, fragment);
                  fragmentTransaction.addToBackStack("myquery");
                  fragmentTransaction.commit();

                  final String dialogMessage = "Record saved successfully.";
                  GeneralFunctions.showSnackbar(dialogMessage, getView());

                } else {
                  GeneralFunctions.showSnackbar("Problem while saving the record. Try again", getView());
                }

                break;

              // Any other status gets no feedback beyond the loader being hidden above.
              default:
            }

          } catch (Exception jsonErr) {
            GeneralFunctions.hideLoader(progressDialog);
            GeneralFunctions.showSnackbar("Problem while saving the record. Try again", getView());
            return;
          }
        }
      }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {

          try {

            // Volley leaves networkResponse null when no reply arrived, as on a timeout. The catch
            // below then hides the loader and shows a failure message.
            String errData = new String(volleyError.networkResponse.data, "utf-8");

            GeneralFunctions.hideLoader(progressDialog);
            String errVal = GeneralFunctions.isAuthenticated(errData);

            // The auth check and the exception-status check are independent, so both messages can
            // appear for one error reply.
            if (errVal.equalsIgnoreCase("failed")) {
              GeneralFunctions.showException(v, "INVALID_USER", getActivity());
            }

            String responseStatus = GeneralFunctions.getResponseStatus(errData);
            // Only statuses listed in Config.EXCEPTTIONS produce a message; any other error body
            // ends silently once the loader is hidden.
            if (Config.EXCEPTTIONS.contains(responseStatus)) {
              GeneralFunctions.showException(v, responseStatus.toUpperCase(), getActivity());
            }

          } catch (Exception err) {
            GeneralFunctions.hideLoader(progressDialog);
            GeneralFunctions.showSnackbar("Problem while saving the record. Try again", getView());
          }
        }
      }

      ) {
        @Override
        public Map<String, String> getParams() {
          Map<String, String> params = new HashMap<String, String>();
          MySession session = new MySession(getActivity().getApplicationContext());
          params.put("userid", session.getUniqueId());
          params.put("username", session.getUserName());
          params.put("passwd", session.getPassword());
          // The stored unique id goes out unchanged under userid, while its decrypted form is only
          // hashed into paramN.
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

      // A 30-second timeout with zero retries, so a slow submission is reported once to the error
      // listener rather than posted again.
      request.setRetryPolicy(new DefaultRetryPolicy(30000,
              0,
              DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

      // The shared queue from VolleySingleton runs the request, and one of the two listeners above
      // handles the outcome.
      VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(request);

    } catch (Exception err) {
    }
  }
}
