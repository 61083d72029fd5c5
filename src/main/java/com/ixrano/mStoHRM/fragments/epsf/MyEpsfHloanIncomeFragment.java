/*
 * Shows a form for a self-occupied-property housing-loan interest entry and sends it as a query.
 * onCreateView reads the "housingItem" argument, wires the completion-date field and both buttons
 * to onClick, and fills the query-type spinner from JSON text embedded in populateQueryType.
 * Picking a spinner item stores its code in selectedQueryType, which a confirmed submit passes to
 * SessionRequest.addQuery with the fragment's view. Cancel swaps the container back to the
 * housing-loan list fragment. The setup, click and selection handlers catch and drop their
 * exceptions, so a failure leaves the screen as it was.
 */
package com.ixrano.mStoHRM.fragments.epsf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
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

import com.ixrano.mStoHRM.R;
import com.ixrano.mStoHRM.config.Config;
import com.ixrano.mStoHRM.objects.CityList;
import com.ixrano.mStoHRM.objects.DropdownList;
import com.ixrano.mStoHRM.objects.Housing;
import com.ixrano.mStoHRM.utils.GeneralFunctions;
import com.ixrano.mStoHRM.utils.SessionRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class MyEpsfHloanIncomeFragment extends Fragment implements AdapterView.OnItemSelectedListener, View.OnClickListener
{
    public String itdfCategory;
    public static String WEB_SERVICE_URL = Config.BASE_URL + "queryApp/add_query";
    public EditText txtCompletionDate;
    public EditText txtSubject;
    public EditText txtRemarks;
    public TextView txtHeader;
    public Spinner spinner = null;
    public Spinner spinnerSubQuery = null;
    /**
     * Starts at "0", the same code as the placeholder entry, so a submit before any selection
     * sends "0".
     */
    public String selectedQueryType = "0";
    public ArrayList<CityList> cities = new ArrayList<>();
    public List<DropdownList> dropdownItems = new ArrayList<>();
    /**
     * populateQueryType reassigns this for every entry it adds, so afterwards it holds the last
     * city, not the spinner's selection.
     */
    public DropdownList selectedItem = new DropdownList();
    public Housing housingItem;
    public final Bundle addBundle = new Bundle();
    public MyEpsfHloanIncomeFragment()
    {
    }
    /**
     * Rebuilds the spinner items: a placeholder at position 0 with code "0", then one entry per
     * city whose position is its index plus one and whose code is the city id. With the four
     * cities in the embedded text the spinner holds five items, positions 0 to 4. A parse failure
     * leaves the spinner without an adapter.
     */
    private void populateQueryType(View rootView)
    {
        try {
            dropdownItems = new ArrayList<>();
            dropdownItems.add(selectedItem = new DropdownList(0, "Please select", "0"));

            JSONObject jsonObject = new JSONObject("{\"message\":\"success\",\"result\":[{\"id\":\"1\",\"name\":\"Delhi\"},{\"id\":\"2\",\"name\":\"Mumbai\"},{\"id\":\"3\",\"name\":\"Chennai\"},{\"id\":\"4\",\"name\":\"Kolkata\"}]}");
            cities = CityList.fromJson(jsonObject.getJSONArray("result"));
            Integer position = 0;

            for (int i = 0; i < cities.size(); i++)
            {
                position += 1;
                CityList query = cities.get(i);
                dropdownItems.add(selectedItem = new DropdownList(position, query.getName(), query.getId()));
            }
            ArrayAdapter<DropdownList> spinnerArrayAdapter = new ArrayAdapter<>(getActivity().getBaseContext(), R.layout.dropdown_item, dropdownItems);
            spinnerArrayAdapter.setDropDownViewResource(R.layout.dropdown_item);
            spinner.setAdapter(spinnerArrayAdapter);
        } catch (Exception ignored) {}
    }
    private void showStatusMessage(String message, String messageType)
    {
        // Any messageType other than "error" gets the checkbox icon; a null messageType throws
        // here.
        Integer icon = messageType.equals("error") ? android.R.drawable.ic_delete : R.drawable.ic_checkbox_checked;

        AlertDialog.Builder alertDialog;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alertDialog = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
        } else
            alertDialog = new AlertDialog.Builder(getActivity());

        // The OK button only closes the dialog.
        alertDialog.setIcon(icon)
                .setTitle("Status")
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }
    @Override
    public void onClick(final View v)
    {
        // An empty bundle, given as the list fragment's arguments on cancel.
        Bundle bundle = new Bundle();
        // Today's date seeds the picker; the values are final so the picker setup below can use
        // them.
        Calendar cal = Calendar.getInstance();
        final int year = cal.get(Calendar.YEAR);
        final int month = cal.get(Calendar.MONTH);
        final int day = cal.get(Calendar.DAY_OF_MONTH);

        int viewId;
        try
        {
            viewId = v.getId();
            switch (viewId)
            {
                case R.id.btnCancel:
                    Fragment fragment2 = new MyEpsfHloanListFragment();
                    FragmentManager fragmentManager2 = getActivity().getSupportFragmentManager();
                    FragmentTransaction transaction2 = fragmentManager2.beginTransaction();
                    // The pop is queued before this transaction commits, so it runs first and
                    // removes the current back-stack entry; the list fragment then replaces
                    // R.id.container and is recorded under the name "hloanlist".
                    fragmentManager2.popBackStack();
                    fragment2.setArguments(bundle);
                    transaction2.replace(R.id.container, fragment2);
                    transaction2.addToBackStack("hloanlist");
                    transaction2.commit();
                    break;

                case R.id.btnSubmit:

                    // The confirmation appears only when validateFields passes, and the query is
                    // sent only on Yes; No just closes the dialog.
                    if (validateFields()) {

                        AlertDialog.Builder alertDialog;

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            alertDialog = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                        } else
                            alertDialog = new AlertDialog.Builder(getActivity());

                        alertDialog.setIcon(R.drawable.ic_checkbox_checked)
                                .setTitle("Confirmation")
                                .setMessage("Are you sure you want to submit?")
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // getView() and selectedQueryType are read when Yes is
                                        // pressed, so the latest spinner choice is sent.
                                        SessionRequest.addQuery(getActivity(), getView(), selectedQueryType);
                                    }
                                })
                                .setNegativeButton("No", null)
                                .show();
                    }
                    break;

                case R.id.txtCompletionDate:
                    // v is the clicked date field itself, and View.findViewById returns the view
                    // when its own id matches, so dateField is that field.
                    final EditText dateField = (EditText) v.findViewById(R.id.txtCompletionDate);

                    DatePickerDialog datePickerDialog;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        datePickerDialog = new DatePickerDialog(getActivity(), R.style.DatePickerTransparent, new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int month, int day) {
                                // The picker's month is zero-based, so it is shifted by one and
                                // the day is dropped: month index 2 in year Y is written as "3/Y",
                                // without zero padding.
                                String selectedDate = (month + 1) + "/" + year;
                                dateField.setText(selectedDate);
                            }
                        }, year, month, day);

                    } else {
                        datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int month, int day) {
                                String selectedDate = (month + 1) + "/" + year;
                                dateField.setText(selectedDate);
                            }
                        }, year, month, day);
                    }

                    datePickerDialog.setTitle(null);

                    // This hides the day column through the platform's "day" id, where the
                    // picker has that view. The picker is shown either way.
                    View dayView = datePickerDialog.getDatePicker().findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
                    if (dayView != null) dayView.setVisibility(View.GONE);

                    datePickerDialog.show();

                    break;

            }
        } catch (Exception ignored) {}
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        boolean isNetworkAvailable = false;

        // The activity title is set before the try, so it changes even if setup later fails.
        getActivity().setTitle("Self Occupied Property");

        final View rootView = inflater.inflate(R.layout.fragment_myitdf_hloan_income, container, false);
        try
        {
            // Missing arguments make getSerializable throw before any listener is attached,
            // leaving the form unwired; the exception is dropped below.
            final Bundle arguments = getArguments();
            housingItem = (Housing) arguments.getSerializable("housingItem");

            txtCompletionDate = (EditText) rootView.findViewById(R.id.txtCompletionDate);
            txtCompletionDate.setOnClickListener(this);

            rootView.findViewById(R.id.btnSubmit).setOnClickListener(this);
            rootView.findViewById(R.id.btnCancel).setOnClickListener(this);
            txtRemarks = (EditText) rootView.findViewById(R.id.txtRemarks);
            txtSubject = (EditText) rootView.findViewById(R.id.txtSubject);
            spinner = (Spinner) rootView.findViewById(R.id.ddlQueryType);
            spinner.setOnItemSelectedListener(this);
            populateQueryType(rootView);
            txtHeader = (TextView) rootView.findViewById(R.id.txtHeader);

            txtHeader.setText("Interest on Housing Loan-Self Occupied Property (Sec 24(b))");

            // Without a network the no-internet exception is shown, but the form is still
            // returned.
            isNetworkAvailable = GeneralFunctions.isNetworkAvailable(getActivity());
            if (!isNetworkAvailable)
                GeneralFunctions.showException(rootView, "NO_INTERNET", getActivity());

        } catch (Exception ignored) {}
        // Set outside the try so the root fills its parent even when setup fails.
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return rootView;
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        try {
            int viewId = parent.getId();
            switch (viewId) {
                case R.id.ddlQueryType:
                    // The code of the chosen DropdownList is kept; choosing the placeholder resets
                    // it to "0".
                    selectedQueryType = ((DropdownList) spinner.getSelectedItem()).code;

                    String[] codeParts = selectedQueryType.split("#");
                    break;
            }
        } catch (Exception ignored) {}
    }

    private boolean validateFields()
    {
        boolean result = true;
        return result;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
