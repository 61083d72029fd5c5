/*
 * Shows a read-only view for one 80C item, taken from the "eightyCItem" argument, whose title
 * becomes the activity title. Only the Cancel button has a listener; it pops this screen and opens
 * MyEpsf80CListFragment for the same item. When no network is available, the NO_INTERNET exception
 * is shown on the inflated view, and no data is loaded here.
 */
package com.ixrano.mStoHRM.fragments.epsf;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import java.util.ArrayList;
import java.util.List;

public class MyEpsf80cEpfViewFragment extends Fragment implements View.OnClickListener {

    public Spinner spinner = null;

    public Spinner spinnerSubQuery = null;
    public TextView txtHeader;
    public String selectedQueryType = "0";
    public ProgressDialog progressDialog = null;

    public static String WEB_SERVICE_URL = Config.BASE_URL + "queryApp/add_query";

    public ArrayList<CityList> cities = new ArrayList<CityList>();
    List<DropdownList> dropdownItems = new ArrayList<DropdownList>();
    DropdownList lastDropdown = new DropdownList();

    public EditText txtSubject, txtRemarks;
    public EightyCItem eightyCItem;
    public String itdfCategory;

    public MyEpsf80cEpfViewFragment() {
        // Required empty public constructor
    }

    public final Bundle addBundle = new Bundle();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        MySession session = new MySession(getActivity().getApplicationContext());
        View rootView = inflater.inflate(R.layout.fragment_myepsf_80c_epf_view, container, false);

        try {

            // Missing arguments make this line throw. The exception is caught, so the title, the
            // Cancel listener and the network check are all skipped, but the view is still
            // returned.
            eightyCItem = (EightyCItem) getArguments().getSerializable("eightyCItem");
            getActivity().setTitle(eightyCItem.getTitle());

            rootView.findViewById(R.id.btnCancel).setOnClickListener(this);

            // The network check runs only to show the no-internet screen; the rest of the layout
            // is shown either way.
            if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
                GeneralFunctions.showException(rootView, "NO_INTERNET", getActivity());
            }
        } catch (Exception ignore) {
        }
        // Runs after the try block, so the view fills its parent even when setup ended early.
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return rootView;
    }

    @Override
    public void onClick(View view) {
        final Bundle myBundle = new Bundle();

        try {
            switch (view.getId()) {

                // Creates a new Bundle on each click and passes only eightyCItem, so the list
                // opens for the same item. The back-stack name "eightClist" matches the one used
                // by the other 80C forms.
                case R.id.btnCancel: {
                    android.support.v4.app.FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    android.support.v4.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    // Pops before replacing, so this view does not remain on the back stack
                    // beneath the list.
                    fragmentManager.popBackStack();
                    Fragment fragment = new MyEpsf80CListFragment();
                    myBundle.putSerializable("eightyCItem", eightyCItem);
                    fragment.setArguments(myBundle);
                    fragmentTransaction.replace(R.id.container, fragment);
                    fragmentTransaction.addToBackStack("eightClist");
                    fragmentTransaction.commit();
                    break;
                }

            }
        } catch (Exception e) {
        }
    }
}
