/*
 * Shows a rent-paid entry form for the HRA item passed in the arguments and submits it after a
 * confirmation. onCreateView reads hraItem and itdfCategory and wires the two buttons. When online
 * with a logged-in user, it fills the spinner through populateQueryType from a city list fixed in
 * the code. Submit maps the spinner position back to a city id and passes it to
 * SessionRequest.addQuery. Cancel returns to MyEpsfHraListFragment with the same arguments.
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
import com.ixrano.mStoHRM.objects.HRAItem;
import com.ixrano.mStoHRM.objects.MySession;
import com.ixrano.mStoHRM.utils.GeneralFunctions;
import com.ixrano.mStoHRM.utils.SessionRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyEpsfHraAddFragment extends Fragment implements View.OnClickListener {
    public static String WEB_SERVICE_URL = Config.BASE_URL + "queryApp/add_query";
    public HRAItem hraItem;
    public String itdfCategory;
    public Spinner spinner = null;
    public Spinner spinnerSubQuery = null;
    public String selectedQueryType = "0";
    public EditText txtSubject;
    public EditText txtRemarks;
    public ProgressDialog progressDialog = null;
    public ArrayList<CityList> cities = new ArrayList<CityList>();
    public List<DropdownList> dropdownItems = new ArrayList<DropdownList>();
    public DropdownList lastDropdownItem = new DropdownList();
    public TextView txtHeader;
    public final Bundle addBundle = new Bundle();

    /**
     * Returns true for any input, so Submit always leads to the confirmation dialog.
     */
    private boolean validateFields() {
        return true;

    }

    @Override
    public void onClick(View v) {
        Fragment fragment = null;
        final Bundle bundle = new Bundle();

        try {
            switch (v.getId()) {

                case R.id.btnCancel:
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    // The back stack is popped, then a new MyEpsfHraListFragment with the same
                    // itdfCategory and hraItem replaces the container and is pushed under hralist.
                    fm.popBackStack();
                    fragment = new MyEpsfHraListFragment();
                    bundle.putString("itdfCategory", this.itdfCategory);
                    bundle.putSerializable("hraItem", this.hraItem);
                    fragment.setArguments(bundle);
                    ft.replace(R.id.container, fragment);
                    ft.addToBackStack("hralist");
                    ft.commit();
                    break;

                case R.id.btnSubmit:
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
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Position 0 is the Please select placeholder, so
                                        // positions shift by one: position 2 reads cities.get(1),
                                        // whose id is 2 in the fixed list, and position 0 sends 0.
                                        int pos = spinner.getSelectedItemPosition();
                                        selectedQueryType = pos > 0 ? cities.get(pos - 1).getId() : "0";
                                        // getView() is this fragment's root view at the moment Yes
                                        // is pressed.
                                        SessionRequest.addQuery(getActivity(), getView(), selectedQueryType);
                                    }

                                })
                                .setNegativeButton("No", null)
                                .show();
                    }
                    break;
            }
        } catch (Exception e) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle("Rent Paid Details");
        MySession mySession = new MySession(getActivity().getApplicationContext());
        View rootView = inflater.inflate(R.layout.fragment_myepsf_hra_add, container, false);

        try {
            Bundle bundle = this.getArguments();
            // A missing bundle throws here, before any button is wired. A missing hraItem throws
            // at getTitle below, after the buttons are wired but before the spinner is filled;
            // either way the catch returns the view as far as it got.
            hraItem = (HRAItem) bundle.getSerializable("hraItem");
            itdfCategory = bundle.getString("itdfCategory");

            View btnSubmit = rootView.findViewById(R.id.btnSubmit);
            btnSubmit.setOnClickListener(this);

            View btnCancel = rootView.findViewById(R.id.btnCancel);
            btnCancel.setOnClickListener(this);

            txtRemarks = (EditText) rootView.findViewById(R.id.txtRemarks);
            txtSubject = (EditText) rootView.findViewById(R.id.txtSubject);
            spinner = (Spinner) rootView.findViewById(R.id.ddlQueryType);

            txtHeader = (TextView) rootView.findViewById(R.id.txtHeader);
            txtHeader.setText(hraItem.getTitle());

            String userName = GeneralFunctions.aes_decrypt(mySession.getLoggedInUser());
            if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
                GeneralFunctions.showException(rootView, "NO_INTERNET", getActivity());
            } else {
                if (userName != null) {
                    populateQueryType(rootView);
                }
            }

        } catch (Exception e) {
        }
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return rootView;
    }

    private void populateQueryType(final View rootView) {
        try {
            // The list is rebuilt on each call with the placeholder first, so cities start at
            // spinner position 1.
            dropdownItems = new ArrayList<DropdownList>();

            lastDropdownItem = new DropdownList(0, "Please select", "0");
            dropdownItems.add(lastDropdownItem);

            // Cities come from this fixed JSON text of four entries with ids 1 to 4, not from a
            // server call.
            JSONObject jResponse = new JSONObject("" + "{\"message\":\"success\",\"result\":[{\"id\":\"1\",\"name\":\"Delhi\"},{\"id\":\"2\",\"name\":\"Mumbai\"},{\"id\":\"3\",\"name\":\"Chennai\"},{\"id\":\"4\",\"name\":\"Kolkata\"}]" + "}");
            JSONArray jarray = jResponse.getJSONArray("result");
            cities = CityList.fromJson(jarray);

            // ddlVal starts at 0 and is pre-incremented per city, giving the DropdownLists the
            // values 1 to 4 in list order, equal to their spinner positions.
            int j = 0;
            Integer ddlVal = j;

            for (int i = 0; i < cities.size(); i++) {
                ddlVal = new Integer(++ddlVal);
                CityList c = cities.get(i);
                String itemText = c.getName();
                String itemVal = c.getId();
                lastDropdownItem = new DropdownList(ddlVal, itemText, itemVal);
                dropdownItems.add(lastDropdownItem);
            }

            // ArrayAdapter renders each DropdownList with its toString in the dropdown_item
            // layout, for both the closed spinner and its dropdown.
            ArrayAdapter aa = new ArrayAdapter(getActivity().getBaseContext(), R.layout.dropdown_item, dropdownItems);
            aa.setDropDownViewResource(R.layout.dropdown_item);

            //Setting the ArrayAdapter data on the Spinner
            spinner.setAdapter(aa);

        } catch (Exception e) {
        }
    }
}
