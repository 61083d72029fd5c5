/*
 * Shows an 80C entry form with a city dropdown, then submits the selected city id through
 * SessionRequest.addQuery after the user confirms. onCreateView reads the item from the arguments.
 * It fills the spinner only when a network is available and a logged-in user is present. Submit
 * works out the id from the spinner position and the parsed cities list. Cancel returns to
 * MyEpsf80CListFragment with the same item.
 */
package com.ixrano.mStoHRM.fragments.epsf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.ixrano.mStoHRM.objects.EightyCItem;
import com.ixrano.mStoHRM.objects.MySession;
import com.ixrano.mStoHRM.utils.GeneralFunctions;
import com.ixrano.mStoHRM.utils.SessionRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyEpsf80cEnpsAddFragment extends Fragment implements View.OnClickListener {
    public Spinner spinner = null;
    public Spinner spinnerSubQuery = null;
    public TextView txtHeader;
    public String selectedQueryType = "0";
    public ProgressDialog progressDialog = null;

    public static String WEB_SERVICE_URL = Config.BASE_URL + "queryApp/add_query";

    public ArrayList<CityList> cities = new ArrayList<CityList>();
    public List<DropdownList> dropdownItems = new ArrayList<DropdownList>();
    public DropdownList lastDropdown = new DropdownList();

    public EditText txtSubject, txtRemarks;
    public EightyCItem eightyCItem;
    public String itdfCategory;


    public MyEpsf80cEnpsAddFragment() {
        // Required empty public constructor
    }
    public final Bundle addBundle = new Bundle();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This title stays only if reading the eightyCItem argument fails; otherwise the item's
        // title replaces it.
        getActivity().setTitle("Rent Paid Details");

        MySession session = new MySession(getActivity().getApplicationContext());
        View rootView = inflater.inflate(R.layout.fragment_myepsf_80c_enps_add, container, false);

        try {

            eightyCItem = (EightyCItem) getArguments().getSerializable("eightyCItem");
            getActivity().setTitle(eightyCItem.getTitle());

            rootView.findViewById(R.id.btnSubmit).setOnClickListener(this);
            rootView.findViewById(R.id.btnCancel).setOnClickListener(this);

            String sessionUserName = GeneralFunctions.aes_decrypt(session.getLoggedInUser());

            if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
                GeneralFunctions.showException(rootView, "NO_INTERNET", getActivity());
            } else {
                if (sessionUserName != null) {
                    // The spinner is looked up and assigned inside populateQueryType, so it stays
                    // null when this call is skipped.
                    populateQueryType(rootView);
                }
            }
        } catch (Exception ignore) {
        }
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return rootView;
    }
    /**
     * Parses a fixed JSON list of cities into the cities field and builds matching dropdown
     * entries, with a "Please select" placeholder at position 0 with code "0".
     */
    private void populateQueryType(View rootView) {

        try {
            dropdownItems = new ArrayList<DropdownList>();

            DropdownList dl = new DropdownList(0, "Please select", "0");

            lastDropdown = dl;

            dropdownItems.add(dl);
            String responseData = "{\"message\":\"success\",\"result\":[{\"id\":\"1\",\"name\":\"Delhi\"},{\"id\":\"2\",\"name\":\"Mumbai\"},{\"id\":\"3\",\"name\":\"Chennai\"},{\"id\":\"4\",\"name\":\"Kolkata\"}]}";
            JSONObject jObj = new JSONObject(responseData);
            JSONArray jsonArray = jObj.getJSONArray("result");

            cities = CityList.fromJson(jsonArray);

            Integer indexId = 0;
            // Entry i of cities becomes spinner position i + 1, and the Submit handler relies on
            // that offset.
            for (int i = 0; i < cities.size(); i++) {
                indexId = indexId + 1;
                CityList f1 = cities.get(i);
                String _id = f1.getId();
                String _name = f1.getName();

                DropdownList item = new DropdownList(indexId, _name, _id);

                lastDropdown = item;

                dropdownItems.add(item);
            }

            // The adapter is set only after all entries are built, so an exception during parsing
            // leaves the spinner without an adapter.
            ArrayAdapter<DropdownList> adapter = new ArrayAdapter<DropdownList>(getActivity().getBaseContext(), R.layout.dropdown_item, dropdownItems);

            adapter.setDropDownViewResource(R.layout.dropdown_item);

            spinner = (Spinner) rootView.findViewById(R.id.ddlQueryType);
            spinner.setAdapter(adapter);

        } catch (Exception ignore) {

        }

    }

    private boolean validateFields() {
        boolean validate = true;


        return validate;
    }


    @Override
    public void onClick(View view) {
        final Bundle myBundle = new Bundle();

        try {
            switch (view.getId()) {


                // Pops this form and opens MyEpsf80CListFragment for the same eightyCItem, under
                // the back-stack name "eightClist".
                case R.id.btnCancel: {
                    android.support.v4.app.FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    android.support.v4.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentManager.popBackStack();
                    Fragment fragment = new MyEpsf80CListFragment();
                    myBundle.putSerializable("eightyCItem", eightyCItem);
                    fragment.setArguments(myBundle);
                    fragmentTransaction.replace(R.id.container, fragment);
                    fragmentTransaction.addToBackStack("eightClist");
                    fragmentTransaction.commit();
                    break;
                }
                case R.id.btnSubmit: {
                    if (validateFields()) {
                        AlertDialog.Builder builder = null;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                        } else {
                            builder = new AlertDialog.Builder(getActivity());
                        }
                        builder.setIcon(R.drawable.ic_checkbox_checked)
                                .setTitle("Confirmation")
                                .setMessage("Are you sure you want to submit?")
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // A null spinner counts as position 0, the placeholder.
                                        // Position p above 0 maps to cities.get(p - 1), so with
                                        // the parsed list position 2 sends id "2".
                                        int pos = spinner != null ? spinner.getSelectedItemPosition() : 0;
                                        selectedQueryType = pos > 0 ? cities.get(pos - 1).getId() : "0";
                                        // The id is read from the spinner when Yes is tapped, not
                                        // from a selection listener, and the request work is
                                        // handed to SessionRequest.
                                        SessionRequest.addQuery(getActivity(), getView(), selectedQueryType);
                                    }
                                })
                                .setNegativeButton("No", null)
                                .show();
                    }
                    break;
                }
            }
        } catch (Exception e) {
        }
    }
}
