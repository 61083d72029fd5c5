/*
 * Form for adding rent-paid details for an HRA item. onCreateView reads the "hraItem" and
 * "itdfCategory" arguments, sets the header from the item title and wires Submit and Cancel. If
 * the network is up and a user is logged in, it fills the city spinner. The spinner holds a
 * "Please select" placeholder at position 0, followed by cities from an embedded JSON list, so
 * position p maps to cities.get(p - 1). Submit asks for confirmation and then passes the chosen
 * city id to SessionRequest.addQuery. Cancel replaces this screen with MyItdfHraListFragment and
 * hands back the same arguments.
 */
package com.ixrano.mStoHRM.fragments.itdf;

import android.app.Activity;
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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment to add rent paid (HRA) details
 */
public class MyItdfHraAddFragment extends Fragment implements View.OnClickListener{

    /**
     * Bound in onCreateView before populateQueryType runs, which sets its adapter.
     */
    public Spinner spinner = null;
    public Spinner spinnerSubQuery = null;

    public static String WEB_SERVICE_URL = Config.BASE_URL + "queryApp/add_query";

    public EditText txtRemarks;
    public EditText txtSubject;

    public TextView txtHeader;

    /**
     * Stays "0" when the placeholder is selected; otherwise it is set to the chosen city's id at
     * confirmation time.
     */
    public String selectedQueryType = "0";

    public HRAItem hraItem;

    public String itdfCategory;
    public ProgressDialog progressDialog = null;
    /**
     * Runs parallel to dropdownItems, shifted by one place because of the placeholder at index 0.
     */
    public ArrayList<CityList> cities = new ArrayList<CityList>();
    public List<DropdownList> dropdownItems = new ArrayList<DropdownList>();
    public DropdownList selectedDropdown = new DropdownList();
    public final Bundle addBundle = new Bundle();

    public MyItdfHraAddFragment() {
        // Required empty public constructor
    }

    /*
    Fills the spinner with a "Please select" entry followed by the city list
     */
    private void populateQueryType(final View view) {

        try {

            JSONArray myQueryType;

            // The list is rebuilt on each call, so calling it again does not duplicate entries.
            dropdownItems = new ArrayList<>();
            // The placeholder carries id "0", the same value selectedQueryType uses for "no city
            // chosen".
            selectedDropdown = new DropdownList(0,"Please select","0");

            dropdownItems.add(selectedDropdown);


            // The cities come from this embedded JSON with four entries, not from a request.
            myQueryType = new JSONObject("{\"message\":\"success\",\"result\":[{\"id\":\"1\",\"name\":\"Delhi\"},{\"id\":\"2\",\"name\":\"Mumbai\"},{\"id\":\"3\",\"name\":\"Chennai\"},{\"id\":\"4\",\"name\":\"Kolkata\"}]}").getJSONArray("result");

            cities = CityList.fromJson(myQueryType);

            // The counter numbers the entries from 1, matching their spinner positions: Delhi gets
            // 1 and Kolkata gets 4.
            Integer myCnt = 0;
            for(int i = 0; i < cities.size(); i++) {
                myCnt +=1;
                CityList myTmpQuery = cities.get(i);

                // Each DropdownList takes the city's id as its key and its name as its label; the
                // ArrayAdapter shows each item through its toString.
                final String mmKey = myTmpQuery.getId();
                final String mmValue = myTmpQuery.getName();


                selectedDropdown = new DropdownList(myCnt,mmValue,mmKey);
                dropdownItems.add(selectedDropdown);
            }



            // Creating adapter for spinner
            final ArrayAdapter<DropdownList> dataAdapter = new ArrayAdapter<DropdownList>(getActivity().getBaseContext(),R.layout.dropdown_item ,dropdownItems);



            // Drop down layout style
            dataAdapter.setDropDownViewResource(R.layout.dropdown_item);

            // attaching data adapter to spinner
            spinner.setAdapter(dataAdapter);
        } catch (Exception ex) {
        }


    }
    @Override
    public void onClick(View v) {
        // A fresh Bundle is made on each click; only the Cancel branch fills it.
        final Bundle oBundle = new Bundle();

        try {

            int ret_item_id = v.getId();

            switch (ret_item_id) {
                case R.id.btnSubmit:
                    // validateFields returns true, so every Submit tap opens the confirmation
                    // dialog.
                    if (validateFields()) {
                        // custom dialog
                        AlertDialog.Builder dialogBuilder;

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            dialogBuilder = new AlertDialog.Builder(getActivity(),R.style.MyDialogTheme);
                        } else {
                            dialogBuilder = new AlertDialog.Builder(getActivity());
                        }
                        // The request is sent only from the "Yes" button; "No" just closes the
                        // dialog.
                        dialogBuilder.setIcon(R.drawable.ic_checkbox_checked)
                                .setTitle("Confirmation")
                                .setMessage("Are you sure you want to submit?")
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The spinner is read when the user confirms, not when
                                        // Submit was tapped.
                                        int pos = spinner.getSelectedItemPosition();
                                        // For example, position 2 gives cities.get(1), whose id is
                                        // "2" (Mumbai), and position 0 gives "0".
                                        selectedQueryType = pos > 0 ? cities.get(pos - 1).getId() : "0";
                                        // getView() returns the fragment's current root view,
                                        // which is passed so SessionRequest can report results on
                                        // it.
                                        SessionRequest.addQuery(getActivity(), getView(), selectedQueryType);
                                    }
                                })
                                .setNegativeButton("No", null)
                                .show();
                    }
                    break;
                case R.id.btnCancel:

                    FragmentManager fm = getActivity().getSupportFragmentManager();


                    final FragmentTransaction fragmentTransaction = fm.beginTransaction();
                    // Popping the top entry before adding "hralist" swaps this form for the list
                    // instead of stacking it on top.
                    fm.popBackStack();

                    Fragment targetFragment = null;

                    targetFragment = new MyItdfHraListFragment();

                    //pass hraItem to the next fragment that is being called
                    oBundle.putString("itdfCategory", itdfCategory);
                    // The same hraItem and category are passed back so the list screen can rebuild
                    // itself.
                    oBundle.putSerializable("hraItem", hraItem);
                    targetFragment.setArguments(oBundle);

                    fragmentTransaction.replace(R.id.container, targetFragment);
                    fragmentTransaction.addToBackStack("hralist");

                    fragmentTransaction.commit();
                    break;
            }

        } catch (Exception ex) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final Activity activity = getActivity();
        activity.setTitle("Rent Paid Details");

        final MySession session = new MySession(getActivity().getApplicationContext());

        final View view = inflater.inflate(R.layout.fragment_myitdf_hra_add, container, false);

        try {

            final Bundle oBundle = getArguments();

            // The "hraItem" argument is required. If it is missing, setting the header text
            // throws, and the rest of this setup, including the spinner, is skipped.
            hraItem = (HRAItem) oBundle.getSerializable("hraItem");
            itdfCategory =  oBundle.getString("itdfCategory");


            final View btnSubmit = view.findViewById(R.id.btnSubmit);
            btnSubmit.setOnClickListener(this);

            final View btnCancel = view.findViewById(R.id.btnCancel);
            btnCancel.setOnClickListener(this);

            txtRemarks = (EditText) view.findViewById(R.id.txtRemarks);
            txtSubject = (EditText) view.findViewById(R.id.txtSubject);


            // The spinner must be found here, before populateQueryType runs, because that method
            // sets its adapter.
            spinner = (Spinner) view.findViewById(R.id.ddlQueryType);


            txtHeader = (TextView) view.findViewById(R.id.txtHeader);
            txtHeader.setText(hraItem.getTitle());

            final String userNme = GeneralFunctions.aes_decrypt(session.getLoggedInUser());

            // Offline devices see NO_INTERNET, and the spinner is left empty.
            if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
                GeneralFunctions.showException(view, "NO_INTERNET", getActivity());
            } else {
                if (userNme != null) {
                    populateQueryType(view);
                }
            }
        } catch (Exception ex) {
        }

        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));


        return view;
    }

    /**
     * Returns true for any input, so the form is never blocked before confirmation.
     */
    private boolean validateFields() {
        return true;
    }

}
