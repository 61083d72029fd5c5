/*
 * Shows a form with one dropdown filled from an inline JSON list, asks for confirmation on Submit,
 * then passes the chosen id to SessionRequest.addQuery; Cancel returns to MyEpsf80CListFragment.
 * onCreateView reads the EightyCItem argument and wires both buttons to onClick. It fills the
 * dropdown only when a network is available and the decrypted logged-in user is not null. The
 * parsed entries in cities are shared between populateQueryType and the confirmation handler,
 * which maps a spinner position back to an entry by skipping the placeholder row.
 */
package com.ixrano.mStoHRM.fragments.epsf;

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

public class MyEpsf80cHloanPrincAddFragment extends Fragment implements View.OnClickListener {

    public TextView txtHeader;
    public EditText txtRemarks, txtSubject;
    public static String WEB_SERVICE_URL = Config.BASE_URL + "queryApp/add_query";
    public EightyCItem eightyCItem;
    public String itdfCategory;
    public Spinner spinner = null;
    public Spinner spinnerSubQuery = null;
    /**
     * Holds the id sent to addQuery; it stays "0" until the Yes button of the confirmation dialog
     * recomputes it from the spinner.
     */
    public String selectedQueryType = "0";
    public ProgressDialog progressDialog = null;
    /**
     * Parsed entries in the same order as the spinner rows after the placeholder, so spinner
     * position p matches cities.get(p - 1).
     */
    public ArrayList<CityList> cities = new ArrayList<>();
    public List<DropdownList> dropdownItems = new ArrayList<>();
    public DropdownList currentDropdownItem = new DropdownList();
    public final Bundle addBundle = new Bundle();

    /**
     * Fills the ddlQueryType spinner with a "Please select" row at index 0, followed by one row
     * per parsed entry. Any parse or view error is swallowed, which leaves the spinner without
     * this adapter.
     */
    private void populateQueryType(final View v) {
        try {
            dropdownItems = new ArrayList<>();
            DropdownList dropdownItem = new DropdownList(0, "Please select", "0");
            currentDropdownItem = dropdownItem;
            dropdownItems.add(dropdownItem);
            String result = "{\"message\":\"success\",\"result\":[{\"id\":\"1\",\"name\":\"Delhi\"},{\"id\":\"2\",\"name\":\"Mumbai\"},{\"id\":\"3\",\"name\":\"Chennai\"},{\"id\":\"4\",\"name\":\"Kolkata\"}]}";

            JSONObject jsonObject = new JSONObject(result);
            JSONArray jsonArray = jsonObject.getJSONArray("result");
            cities = CityList.fromJson(jsonArray);
            // x numbers the rows from 1, so the first parsed entry gets display index 1 and the
            // placeholder keeps 0.
            Integer x = 0;
            for (int i = 0; i < cities.size(); i++) {
                x++;
                CityList cityList = cities.get(i);
                String id = cityList.getId();
                String name = cityList.getName();
                DropdownList dd = new DropdownList(x, name, id);
                currentDropdownItem = dd;
                dropdownItems.add(currentDropdownItem);
            }

            ArrayAdapter adapter = new ArrayAdapter(getActivity().getBaseContext(), R.layout.dropdown_item, dropdownItems);
            adapter.setDropDownViewResource(R.layout.dropdown_item);
            // The spinner field is assigned only here, so it stays null when the dropdown is not
            // populated; the submit handler checks for that.
            spinner = (Spinner) v.findViewById(R.id.ddlQueryType);
            spinner.setAdapter(adapter);
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View view) {
        Bundle b = new Bundle();
        try {
            int id = view.getId();
            switch (id) {
                case R.id.btnCancel:
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    Fragment fragment = null;
                    // The back stack is popped before the list fragment replaces the container.
                    // The EightyCItem is passed back so the list screen receives the item this
                    // form was opened with.
                    fragmentManager.popBackStack();
                    fragment = new MyEpsf80CListFragment();
                    b.putSerializable("eightyCItem", eightyCItem);
                    fragment.setArguments(b);
                    ft.replace(R.id.container, fragment);
                    ft.addToBackStack("eightClist");
                    ft.commit();
                    break;
                case R.id.btnSubmit:
                    // validateFields returns true, so each Submit tap shows the confirmation
                    // dialog.
                    if (validateFields()) {
                        android.app.AlertDialog.Builder alertDialog;
                        if (Build.VERSION.SDK_INT >= 21) {
                            alertDialog = new android.app.AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                        } else {
                            alertDialog = new android.app.AlertDialog.Builder(getActivity());
                        }
                        alertDialog.setIcon(R.drawable.ic_checkbox_checked)
                                .setTitle("Confirmation")
                                .setMessage("Are you sure you want to submit?")
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // With a null spinner or the placeholder selected, pos is
                                        // 0 and the id sent is "0". For example, pos 2 reads
                                        // cities.get(1), whose id is "2".
                                        int pos = spinner != null ? spinner.getSelectedItemPosition() : 0;
                                        selectedQueryType = pos > 0 ? cities.get(pos - 1).getId() : "0";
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
        // This fixed title is replaced by the item title below; it remains only if reading the
        // arguments fails.
        getActivity().setTitle("Rent Paid Details");
        MySession session = new MySession(getActivity().getApplicationContext());
        View rootView = inflater.inflate(
                R.layout.fragment_myepsf_80c_hloan_add, container, false);
        try {
            // A missing argument bundle or item throws here. The catch then skips wiring the
            // buttons and filling the dropdown, but the view is still returned.
            eightyCItem = (EightyCItem) getArguments().getSerializable("eightyCItem");
            getActivity().setTitle(eightyCItem.getTitle());
            View btnSubmit = rootView.findViewById(R.id.btnSubmit);
            btnSubmit.setOnClickListener(this);
            View btnCancel = rootView.findViewById(R.id.btnCancel);
            btnCancel.setOnClickListener(this);
            String loggedInUser = GeneralFunctions.aes_decrypt(session.getLoggedInUser());
            // Without network the error view is shown and the dropdown is never filled. With a
            // null decrypted user nothing is shown, and the dropdown is not filled either.
            if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
                GeneralFunctions.showException(rootView, "NO_INTERNET", getActivity());
            } else if (loggedInUser != null) {
                populateQueryType(rootView);
            }
        } catch (Exception ex) {
        }
        // Forces the root to fill its parent in both dimensions, whatever params the inflater gave
        // it with attachToRoot false.
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return rootView;
    }

    private boolean validateFields() {
        return true;
    }
}
