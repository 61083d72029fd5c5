/*
 * Shows the form for interest on a housing loan on a self-occupied property. onCreateView reads a
 * Housing item from the arguments, wires the date field and the buttons to this fragment's
 * onClick, and fills the query-type spinner from a fixed JSON literal. onItemSelected stores the
 * picked item's code in selectedQueryType. On submit, after a Yes confirmation,
 * SessionRequest.addQuery sends that code. The completion-date field opens a date picker whose day
 * column is hidden and which writes "month/year". Cancel returns to MyItdfHloanListFragment.
 */
package com.ixrano.mStoHRM.fragments.itdf;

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

import org.json.JSONArray;
import org.json.JSONObject;

public class MyItdfHloanIncomeFragment extends Fragment implements AdapterView.OnItemSelectedListener, View.OnClickListener {
    /**
     * Built once when the class loads, from Config.BASE_URL.
     */
    public static String WEB_SERVICE_URL = Config.BASE_URL + "queryApp/add_query";
    public Spinner spinner = null;
    public Spinner spinnerSubQuery = null;
    /**
     * Starts as "0", the placeholder's code, so submitting before any real pick sends "0".
     */
    public String selectedQueryType = "0";
    public ArrayList<CityList> cities = new ArrayList<>();
    public EditText txtCompletionDate, txtRemarks, txtSubject;
    public TextView txtHeader;
    public String itdfCategory;
    public List<DropdownList> dropdownItems = new ArrayList<>();
    /**
     * Reused as a scratch variable while the dropdown list is built; afterwards it holds the last
     * entry added.
     */
    public DropdownList currentDropdown = new DropdownList();
    public Housing housingItem;
    public final Bundle addBundle = new Bundle();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        getActivity().setTitle("Self Occupied Property");


        view = inflater.inflate(R.layout.fragment_myitdf_hloan_income, container, false);
        try {

            // The arguments must be set. If they are null, the exception goes to the empty catch,
            // and the later views in this block are never wired.
            Bundle bundle = getArguments();
            this.housingItem = (Housing) bundle.getSerializable("housingItem");

            txtCompletionDate = (EditText) view.findViewById(R.id.txtCompletionDate);
            txtCompletionDate.setOnClickListener(this);

            View btnSubmit = view.findViewById(R.id.btnSubmit);
            btnSubmit.setOnClickListener(this);

            View btnCancel = view.findViewById(R.id.btnCancel);
            btnCancel.setOnClickListener(this);
            txtRemarks = (EditText) view.findViewById(R.id.txtRemarks);
            txtSubject = (EditText) view.findViewById(R.id.txtSubject);
            spinner = (Spinner) view.findViewById(R.id.ddlQueryType);
            spinner.setOnItemSelectedListener(this);
            // Must run after spinner is assigned, because it sets the adapter on that field.
            populateQueryType(view);

            txtHeader = (TextView) view.findViewById(R.id.txtHeader);
            txtHeader.setText("Interest on Housing Loan-Self Occupied Property (Sec 24(b))");

            // The offline check only shows a message; the form stays usable.
            if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
                GeneralFunctions.showException(view, "NO_INTERNET", getActivity());
            }

        } catch (Exception ex) {
        }
        // Forces the root view to fill its parent, whatever the inflated layout declares.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        return view;
    }

    private void populateQueryType(View view) {
        try {
            dropdownItems = new ArrayList<>();
            // The placeholder takes index 0 with code "0". The cities then take indexes 1 to n in
            // array order.
            currentDropdown = new DropdownList(0, "Please select", "0");
            dropdownItems.add(currentDropdown);
            // The options come from a fixed JSON literal parsed on the device, not from a network
            // call.
            JSONObject list = new JSONObject("{\"message\":\"success\",\"result\":[{\"id\":\"1\",\"name\":\"Delhi\"},{\"id\":\"2\",\"name\":\"Mumbai\"},{\"id\":\"3\",\"name\":\"Chennai\"},{\"id\":\"4\",\"name\":\"Kolkata\"}]}");
            JSONArray taskGroups = list.getJSONArray("result");
            cities = CityList.fromJson(taskGroups);
            Integer index = 0;
            for (int i = 0; i < cities.size(); i++) {
                index = index + 1;
                CityList city = cities.get(i);
                String value = city.getId();
                String title = city.getName();
                // Each entry's code is the city's id. For example, the first city in the array
                // becomes index 1, with its id as the code.
                currentDropdown = new DropdownList(index, title, value);
                this.dropdownItems.add(currentDropdown);
            }

            // ArrayAdapter labels each row with the item's toString(). Because the placeholder is
            // at position 0, the spinner shows and selects it first.
            ArrayAdapter<DropdownList> adapter = new ArrayAdapter<DropdownList>(getActivity().getBaseContext(), R.layout.dropdown_item, dropdownItems);
            adapter.setDropDownViewResource(R.layout.dropdown_item);
            spinner.setAdapter(adapter);
        } catch (Exception ex) {

        }
    }

    private void showStatusMessage(String message, String type) {
        // Any type other than "error" gets the checkbox icon, so this initial value is always
        // overwritten.
        Integer iconId = android.R.drawable.ic_delete;
        if (type.equals("error"))
            iconId = android.R.drawable.ic_delete;
        else
            iconId = R.drawable.ic_checkbox_checked;

        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(MyItdfHloanIncomeFragment.this.getActivity(), R.style.MyDialogTheme);
        } else {
            builder = new AlertDialog.Builder(MyItdfHloanIncomeFragment.this.getActivity());
        }
        builder.setIcon(iconId)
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
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        try {
            switch (parent.getId()) {
                case R.id.ddlQueryType:
                    // The item is read from the spinner field rather than from parent. These are
                    // the same view, because this case only matches ddlQueryType.
                    DropdownList selected = (DropdownList) spinner.getSelectedItem();
                    selectedQueryType = selected.code;
                    String[] sub = selectedQueryType.split("#");

                    break;

            }
        } catch (Exception ex) {

        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onClick(View v) {
        // An empty bundle; Cancel passes it as the arguments of the list fragment.
        final Bundle data = new Bundle();
        final EditText dateField;
        // The date picker opens on the current date.
        final Calendar c = Calendar.getInstance();
        int nYear = c.get(Calendar.YEAR);
        int nMonth = c.get(Calendar.MONTH);
        int nDay = c.get(Calendar.DAY_OF_MONTH);

        try {
            switch (v.getId()) {
                case R.id.txtCompletionDate:
                    // Only the completion-date field reaches this case. View.findViewById returns
                    // the view itself when its id matches, so dateField is v.
                    dateField = (EditText) v.findViewById(R.id.txtCompletionDate);
                    DatePickerDialog datePicker;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        datePicker = new DatePickerDialog(
                                getActivity(), R.style.DatePickerTransparent,
                                new DatePickerDialog.OnDateSetListener() {
                                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                                        // DatePicker months start at zero, so 1 is added. For
                                        // example, month 0 (January) is written as "1/" followed
                                        // by the year, and the day is dropped.
                                        dateField.setText((month + 1) + "/" + year);
                                    }
                                }, nYear, nMonth, nDay);
                    } else {
                        datePicker = new DatePickerDialog(
                                getActivity(),
                                new DatePickerDialog.OnDateSetListener() {
                                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                                        dateField.setText((month + 1) + "/" + year);
                                    }
                                }, nYear, nMonth, nDay);
                    }
                    // Clears the dialog title.
                    datePicker.setTitle(null);
                    // Hide the day column so only month and year can be picked
                    View dayView = datePicker.getDatePicker().findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
                    if (dayView != null) dayView.setVisibility(View.GONE);
                    // Reached whether or not the day-column lookup above found a view.
                    datePicker.show();
                    break;

                case R.id.btnSubmit:
                    // The confirmation appears only when validateFields returns true.
                    if (validateFields()) {
                        AlertDialog.Builder builder;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            builder = new AlertDialog.Builder(MyItdfHloanIncomeFragment.this.getActivity(), R.style.MyDialogTheme);
                        } else {
                            builder = new AlertDialog.Builder(MyItdfHloanIncomeFragment.this.getActivity());
                        }
                        builder.setIcon(R.drawable.ic_checkbox_checked)
                                .setTitle("Confirmation")
                                .setMessage("Are you sure you want to submit?")
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // getView() is read when Yes is tapped, so the fragment's
                                        // view must still exist at that point.
                                        SessionRequest.addQuery(getActivity(), getView(), selectedQueryType);
                                    }
                                })
                                .setNegativeButton("No", null)
                                .show();
                    }
                    break;
                case R.id.btnCancel:
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    // popBackStack is queued on the same manager before the commit below, so the
                    // pop runs first. The new list fragment then replaces the container's content
                    // and is pushed on the stack as "hloanlist".
                    fragmentManager.popBackStack();
                    Fragment fragment = new MyItdfHloanListFragment();
                    fragment.setArguments(data);
                    transaction.replace(R.id.container, fragment);
                    transaction.addToBackStack("hloanlist");
                    transaction.commit();
                    break;
            }
        } catch (Exception ex) {

        }

    }

    /**
     * Submission is allowed only when this returns true; an exception makes it return false.
     */
    private boolean validateFields() {
        try {
            boolean isValid = true;

            return isValid;
        } catch (Exception ex) {
            return false;
        }
    }

}
