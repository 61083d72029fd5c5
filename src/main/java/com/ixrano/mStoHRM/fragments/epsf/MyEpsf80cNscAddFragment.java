/*
 * Shows the add form for one 80C entry (NSC layout), using an EightyCItem from the fragment
 * arguments as the screen title. On creation it wires Submit and Cancel to onClick. When the
 * device is online and the session holds a user, populateQueryType fills the ddlQueryType spinner
 * from a fixed JSON list. Submit asks for confirmation, maps the spinner position back into the
 * cities list and passes the chosen id to SessionRequest.addQuery. Cancel pops the back stack and
 * opens MyEpsf80CListFragment with the same EightyCItem, so the spinner order and the cities list
 * must stay aligned.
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

public class MyEpsf80cNscAddFragment extends Fragment implements View.OnClickListener {
    public static String WEB_SERVICE_URL = Config.BASE_URL + "queryApp/add_query";

    public EditText txtSubject, txtRemarks;
    public TextView txtHeader;
    public Spinner spinner = null;
    public Spinner spinnerSubQuery = null;
    /**
     * Id sent with the query; it stays "0" unless the Yes handler finds a real entry selected, and
     * it is recomputed on every confirmation.
     */
    public String selectedQueryType = "0";

    public ProgressDialog progressDialog = null;
    /**
     * Parsed entries in JSON order; entry i is shown at spinner position i + 1 because position 0
     * holds the placeholder, and the Yes handler depends on that offset.
     */
    public ArrayList<CityList> cities = new ArrayList<>();
    public List<DropdownList> dropdownItems = new ArrayList<>();
    public DropdownList lastDropdownItem = new DropdownList();
    public final Bundle addBundle = new Bundle();
    public String itdfCategory;
    /**
     * Read from the "eightyCItem" argument in onCreateView and handed on unchanged to the list
     * fragment when Cancel is pressed.
     */
    public EightyCItem eightyCItem;
    public MyEpsf80cNscAddFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Interim title, replaced by the item's title as soon as the argument is read, so it
        // remains only if reading the argument fails.
        getActivity().setTitle("Rent Paid Details");
        MySession session = new MySession(getActivity().getApplicationContext());
        View eightyCAddView = inflater.inflate(R.layout.fragment_myepsf_80c_nsc_add, container, false);
        try {
            // Throws if the fragment was created without arguments; the catch below then skips all
            // remaining setup, leaving both buttons without listeners and the spinner empty.
            eightyCItem = (EightyCItem)getArguments().getSerializable("eightyCItem");
            getActivity().setTitle(eightyCItem.getTitle());

            int viewId = 0;

            viewId = R.id.btnSubmit;
            View btnSubmit = eightyCAddView.findViewById(viewId);
            btnSubmit.setOnClickListener(this);

            viewId = R.id.btnCancel;
            View btnCancel = eightyCAddView.findViewById(viewId);
            btnCancel.setOnClickListener(this);

            String username = session.getLoggedInUser();
            // A null result is treated as no logged-in user, and in that case the spinner is never
            // filled.
            final String decryptedUsername = GeneralFunctions.aes_decrypt(username);
            boolean isConnected = GeneralFunctions.isNetworkAvailable(getActivity());
            // When offline the spinner field stays null, so a later submit sends "0".
            if (!isConnected) {
                GeneralFunctions.showException(eightyCAddView, "NO_INTERNET", getActivity());
            } else {
                if (decryptedUsername != null) { // If the User is Logged in.
                    populateQueryType(eightyCAddView);
                }
            }
        }
        catch(Exception e) {}
        // Runs whether or not the setup in the try block completed, so a view is always returned.
        eightyCAddView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return eightyCAddView;
    }

    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        try {
            switch (v.getId()) {
                case R.id.btnSubmit:
                    // validateFields returns true, so every Submit press reaches the confirmation
                    // dialog.
                    boolean result = validateFields();
                    if(result) {
                        final AlertDialog.Builder builder;
                        // Lollipop and later get the MyDialogTheme style; older versions use the
                        // default dialog theme.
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
                                        // Read when Yes is tapped, not when Submit was pressed.
                                        // Example: the second entry sits at position 2, giving
                                        // cities.get(1) and id "2". The placeholder at 0, or a
                                        // null spinner, yields "0".
                                        int position = spinner != null ? spinner.getSelectedItemPosition() : 0;
                                        selectedQueryType = position > 0 ? cities.get(position - 1).getId() : "0";
                                        // Passes the root view and the chosen id; nothing is read
                                        // back here.
                                        SessionRequest.addQuery(getActivity(), getView(), selectedQueryType);
                                    }
                                })
                                .setNegativeButton("No", null)
                                .show();
                    }
                    break;
                case R.id.btnCancel:
                    // Pops the current entry, then replaces the container with a fresh list
                    // fragment carrying the same EightyCItem, recorded under the "eightClist"
                    // back-stack name.
                    FragmentManager myQueriesFragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction myQueiesFragmentTransaction = myQueriesFragmentManager.beginTransaction();
                    // The pop is queued before the replace committed below, so it is processed
                    // first.
                    myQueriesFragmentManager.popBackStack();
                    Fragment myQueriesListFragment = new MyEpsf80CListFragment();
                    bundle.putSerializable("eightyCItem", eightyCItem);
                    myQueriesListFragment.setArguments(bundle);
                    myQueiesFragmentTransaction.replace(R.id.container, myQueriesListFragment);
                    myQueiesFragmentTransaction.addToBackStack("eightClist");
                    myQueiesFragmentTransaction.commit();
                    break;
                default:
            }
        }
        catch(Exception e) {}
    }

    private boolean validateFields() {
       return true;
    }

    /**
     * Builds the spinner items: a placeholder at position 0, then one DropdownList per parsed
     * entry, numbered from 1, all bound through an ArrayAdapter. The cities field is replaced
     * here, which keeps it aligned with the positions the Yes handler reads.
     */
    private void populateQueryType(View eightyCAddView) {
        try {
            dropdownItems = new ArrayList<>();
            // Placeholder with id "0", the same value submitted when nothing is chosen.
            lastDropdownItem = new DropdownList(0,"Please select","0");
            dropdownItems.add(lastDropdownItem);

            // Fixed response with four entries under "result"; the list comes from this literal,
            // not from a request.
            String jsonString = "{\"message\":\"success\",\"result\":[{\"id\":\"1\",\"name\":\"Delhi\"},{\"id\":\"2\",\"name\":\"Mumbai\"},{\"id\":\"3\",\"name\":\"Chennai\"},{\"id\":\"4\",\"name\":\"Kolkata\"}]}";
            JSONObject jsonObject = new JSONObject(jsonString);

            JSONArray queryTypesJSONObjects = jsonObject.getJSONArray("result");
            cities = CityList.fromJson(queryTypesJSONObjects);

            // Counter runs in step with the loop, so each item's number equals its spinner
            // position; with four entries the items are numbered 1 to 4.
            Integer counter = 0;
            for(int i = 0; i < cities.size(); i++) {
                counter++;
                CityList cityListElement = cities.get(i);
                String queryCategoryId = cityListElement.getId();
                String queryCategoryDesc = cityListElement.getName();
                lastDropdownItem = new DropdownList(counter,queryCategoryDesc, queryCategoryId);
                dropdownItems.add(lastDropdownItem);
            }

            // The same row layout serves the closed spinner and its dropdown rows.
            ArrayAdapter<DropdownList> spinnerAdapter = new ArrayAdapter<DropdownList>(getActivity().getBaseContext(), R.layout.dropdown_item, dropdownItems);
            spinnerAdapter.setDropDownViewResource(R.layout.dropdown_item);
            // Reached only if parsing succeeded; otherwise the spinner field stays null.
            spinner = (Spinner) eightyCAddView.findViewById(R.id.ddlQueryType);
            spinner.setAdapter(spinnerAdapter);

        } catch (Exception e) {
        }
    }
}
