/*
 * Builds a form for adding an entry against an EightyCItem, with a spinner that holds a "Please
 * select" placeholder followed by a fixed city list. onCreateView reads the item from the
 * arguments, titles the activity with it and wires the submit and cancel buttons. It fills the
 * spinner only when the network is up and the logged-in user decrypts to a non-null value. Submit
 * asks for confirmation, maps the spinner position back to a city id and passes it to
 * SessionRequest.addQuery. Cancel returns to MyEpsf80CListFragment with the same item.
 */
package com.ixrano.mStoHRM.fragments.epsf;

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
import com.ixrano.mStoHRM.objects.EightyCItem;
import com.ixrano.mStoHRM.objects.MySession;
import com.ixrano.mStoHRM.utils.GeneralFunctions;
import com.ixrano.mStoHRM.utils.SessionRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyEpsf80CPostAddFragment extends Fragment implements
        View.OnClickListener {

    private TextView txtHeader;
    private Spinner spinner = null, spinnerSubQuery = null;
    /**
     * "0" stands for no city chosen; it is sent as is when the placeholder stays selected.
     */
    private String selectedQueryType = "0";
    private ProgressDialog progressDialog = null;
    private EditText txtSubject, txtRemarks;
    private String itdfCategory;
    private EightyCItem eightyCItem;

    /**
     * Kept in the same order as the spinner rows, offset by one for the placeholder, so spinner
     * position p maps to cities.get(p - 1).
     */
    private ArrayList<CityList> cities = new ArrayList<>();
    List<DropdownList> dropdownItems = new ArrayList<>();
    private DropdownList selectedDropdown = new DropdownList();
    private final Bundle addBundle = new Bundle();
    private static String WEB_SERVICE_URL = Config.BASE_URL + "queryApp/add_query";

    /**
     * Rebuilds the dropdown from scratch, so a second call does not duplicate entries.
     */
    private void populateQueryType(final View rootView) {
        try {
            dropdownItems = new ArrayList<>();
            selectedDropdown = new DropdownList(0, "Please select", "0");
            dropdownItems.add(selectedDropdown);
            // Sample city list
            JSONObject jsonObject = new JSONObject("{\"message\":\"success\",\"result\":[{\"id\":\"1\",\"name\":\"Delhi\"},{\"id\":\"2\",\"name\":\"Mumbai\"},{\"id\":\"3\",\"name\":\"Chennai\"},{\"id\":\"4\",\"name\":\"Kolkata\"}]}");

            JSONArray jsonArray = jsonObject.getJSONArray("result");
            cities = CityList.fromJson(jsonArray);
            // Numbering starts after the placeholder's 0: with four cities the entries get indices
            // 1 to 4 and the spinner holds five rows.
            Integer i = 0;
            for (int m = 0; m < cities.size(); m++) {
                i = i + 1;
                CityList item = cities.get(m);
                String id = item.getId();
                String name = item.getName();
                selectedDropdown = new DropdownList(i, name, id);
                dropdownItems.add(selectedDropdown);
            }

            ArrayAdapter<DropdownList> dataAdapter = new ArrayAdapter<DropdownList>(getActivity().getBaseContext(), R.layout.dropdown_item, dropdownItems);
            dataAdapter.setDropDownViewResource(R.layout.dropdown_item);
            spinner = (Spinner) rootView.findViewById(R.id.ddlQueryType);
            spinner.setAdapter(dataAdapter);
        } catch (Exception ex) {
        }
    }

    private boolean validateFields() {
        boolean flag = true;
        return flag;
    }

    @Override
    public void onClick(View v) {
        final Bundle arguments = new Bundle();

        try {
            switch (v.getId()) {
                // The back-stack entry is popped first and the list screen replaces it under the
                // name "eightClist", carrying the same item back.
                case R.id.btnCancel:
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentManager.popBackStack();
                    Fragment fragment = new MyEpsf80CListFragment();
                    arguments.putSerializable("eightyCItem", eightyCItem);
                    fragment.setArguments(arguments);
                    fragmentTransaction.replace(R.id.container, fragment);
                    fragmentTransaction.addToBackStack("eightClist");
                    fragmentTransaction.commit();
                    break;
                case R.id.btnSubmit:
                    boolean validateFlag = validateFields();
                    if (validateFlag) {
                        AlertDialog.Builder builder;
                        // The themed builder is used on Lollipop and later.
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
                                        // The position is read when the user confirms, not when
                                        // the dialog opens; position 0 gives "0", position 3 gives
                                        // cities.get(2).getId().
                                        if (spinner != null) {
                                            int position = spinner.getSelectedItemPosition();
                                            selectedQueryType = position > 0 ? cities.get(position - 1).getId() : "0";
                                        }
                                        // getView() is taken at confirmation time, so it is the
                                        // view that is current when the dialog is answered.
                                        SessionRequest.addQuery(getActivity(), getView(), selectedQueryType);
                                    }
                                })
                                .setNegativeButton("No", null)
                                .show();
                    }
                    break;
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A placeholder title, replaced by the item's title a few lines below when the arguments
        // can be read.
        getActivity().setTitle("Rent Paid Details");
        MySession mySession = new MySession(getActivity().getApplicationContext());
        View rootView = inflater.inflate(R.layout.fragment_myepsf_80c_post_add, container, false);
        try {
            // Missing arguments or a null item throw into the empty catch, leaving the buttons
            // unwired and the spinner empty.
            eightyCItem = (EightyCItem) getArguments().getSerializable("eightyCItem");
            getActivity().setTitle(eightyCItem.getTitle());
            View btnSubmit = rootView.findViewById(R.id.btnSubmit);
            btnSubmit.setOnClickListener(this);

            View btnCancel = rootView.findViewById(R.id.btnCancel);
            btnCancel.setOnClickListener(this);

            // The decrypted logged-in user gates the spinner fill; a null result leaves the
            // spinner without entries.
            final String userId = GeneralFunctions.aes_decrypt(mySession.getLoggedInUser());

            boolean isNetworkAvailable = GeneralFunctions.isNetworkAvailable(getActivity());
            if (!isNetworkAvailable) {
                GeneralFunctions.showException(rootView, "NO_INTERNET", getActivity());
            } else if (userId != null) {
                populateQueryType(rootView);
            }
        } catch (Exception ex) {
        }

        // The root view fills its parent in both directions.
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return rootView;
    }
}
