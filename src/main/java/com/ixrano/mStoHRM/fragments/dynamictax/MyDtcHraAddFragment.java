/*
 * Shows the rent-paid form for an HRAItem passed in the arguments, with a city dropdown built from
 * the same inline JSON list the gross-salary form uses. On Submit, then Yes, the spinner position
 * is mapped back to a city id and handed to SessionRequest.addQuery along with this fragment's
 * view. Cancel returns to MyDtcHraListFragment and passes back the hraItem and itdfCategory this
 * form received.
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
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixrano.mStoHRM.R;
import com.ixrano.mStoHRM.config.Config;
import com.ixrano.mStoHRM.objects.CityList;
import com.ixrano.mStoHRM.objects.DropdownList;
import com.ixrano.mStoHRM.objects.HRAItem;
import com.ixrano.mStoHRM.objects.MySession;
import com.ixrano.mStoHRM.utils.GeneralFunctions;
import com.ixrano.mStoHRM.utils.SessionRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Registers no item-selection listener; the dropdown's choice is read only when Yes is tapped.
 */
public class MyDtcHraAddFragment extends Fragment implements  View.OnClickListener {
    public Spinner spinner = null, spinnerSubQuery = null;
    /**
     * Written only in the Yes handler, so it stays "0" until the first confirmation.
     */
    public String selectedQueryType = "0";
    public ProgressDialog progressDialog = null;
    public ArrayList<CityList> cities = new ArrayList<CityList>();
    List<DropdownList> dropdownItems = new ArrayList<DropdownList>();
    DropdownList lastDropdownItem = new DropdownList();
    public TextView txtHeader;
    public EditText txtSubject, txtRemarks;
    public HRAItem hraItem;
    public String itdfCategory;
    public final Bundle addBundle = new Bundle();
    public static String WEB_SERVICE_URL = Config.BASE_URL+ "queryApp/add_query";


    public MyDtcHraAddFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        getActivity().setTitle("Rent Paid Details");
        MySession mySession = new MySession(getActivity().getApplicationContext());
        final View rootView = inflater.inflate(R.layout.fragment_mydtc_hra_add, container, false);


        // The arguments must hold a serializable hraItem. With no arguments the first line throws
        // and all setup is skipped. A missing hraItem fails at the header, after the dropdown is
        // built, and skips the network check.
        try {
            Bundle extras = getArguments();
            hraItem =  (HRAItem) extras.getSerializable("hraItem");
            itdfCategory = extras.getString("itdfCategory");
            rootView.findViewById(R.id.btnSubmit).setOnClickListener(this);
            rootView.findViewById(R.id.btnCancel).setOnClickListener(this);
            txtRemarks = (EditText) rootView.findViewById(R.id.txtRemarks);
            txtSubject = (EditText) rootView.findViewById(R.id.txtSubject);
            spinner = (Spinner) rootView.findViewById(R.id.ddlQueryType);
            // The sibling rent forms' dropdown: "Please select" (code "0"), then the cities.
            dropdownItems.add(new DropdownList(0, "Please select", "0"));
            cities = CityList.fromJson(new JSONObject("{\"message\":\"success\",\"result\":[{\"id\":\"1\",\"name\":\"Delhi\"},{\"id\":\"2\",\"name\":\"Mumbai\"},{\"id\":\"3\",\"name\":\"Chennai\"},{\"id\":\"4\",\"name\":\"Kolkata\"}]}").getJSONArray("result"));
            for (int i = 0; i < cities.size(); i++) {
                // Using i + 1 keeps positions aligned: any spinner position p above 0 matches
                // cities entry p - 1.
                dropdownItems.add(new DropdownList(i + 1, cities.get(i).getName(), cities.get(i).getId()));
            }
            // No separate drop-down resource is set, so the open list uses the same dropdown_item
            // layout.
            spinner.setAdapter(new ArrayAdapter<DropdownList>(getActivity().getBaseContext(), R.layout.dropdown_item, dropdownItems));


            txtHeader = (TextView) rootView.findViewById(R.id.txtHeader);
            txtHeader.setText(hraItem.getTitle());

            if (!GeneralFunctions.isNetworkAvailable(getActivity()))
            {
                GeneralFunctions.showException(rootView, "NO_INTERNET", getActivity());
            }

        } catch (Exception e) {
        }
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return rootView;
    }

    @Override
    public void onClick(View view) {
        Bundle args = new Bundle();
        try {

            switch (view.getId()) {
                case R.id.btnSubmit:
                    if(validateFields()) {
                        AlertDialog.Builder alert = null;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            alert = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                        }
                        else{
                            alert = new AlertDialog.Builder(getActivity());
                        }
                        alert.setIcon(R.drawable.ic_checkbox_checked)
                                .setTitle("Confirmation").setMessage("Are you sure you want to submit?")
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        int pos = spinner.getSelectedItemPosition();
                                        // Position 0 is the placeholder and sends "0". Position 3,
                                        // for example, reads cities.get(2) and sends "3".
                                        selectedQueryType = pos > 0 ? cities.get(pos - 1).getId() : "0";
                                        SessionRequest.addQuery(getActivity(), getView(), selectedQueryType);
                                    }
                                }).setNegativeButton("No", null).show();
                    }
                    break;
                case R.id.btnCancel:
                    // Pops the current entry and pushes MyDtcHraListFragment under the name
                    // "hralist", passing back the itdfCategory and hraItem this form was opened
                    // with.
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    fm.popBackStack();
                    Fragment nextFragment = new MyDtcHraListFragment();
                    args.putString("itdfCategory", itdfCategory);
                    args.putSerializable("hraItem", hraItem);
                    nextFragment.setArguments(args);
                    ft.replace(R.id.container, nextFragment);
                    ft.addToBackStack("hralist");
                    ft.commit();
                    break;
            }
        }
        catch (Exception ex) {
        }
    }



    /**
     * Performs no checks, so every Submit tap reaches the confirmation dialog.
     */
    private boolean validateFields() {
        return true;
    }



}
