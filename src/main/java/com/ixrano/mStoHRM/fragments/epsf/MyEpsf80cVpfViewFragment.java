/*
 * Shows a read-only screen for one 80C item, which arrives in the "eightyCItem" argument.
 * onCreateView uses the item's title for the activity, wires only the Cancel button and warns when
 * the network is down. onClick then rebuilds MyEpsf80CListFragment with the same item.
 */
package com.ixrano.mStoHRM.fragments.epsf;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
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

public class MyEpsf80cVpfViewFragment extends Fragment implements View.OnClickListener{
    public Spinner spinner = null;
    public Spinner spinnerSubQuery = null;
    public String itdfCategory;
    public String selectedQueryType = "0";
    public ProgressDialog progressDialog = null;
    public EightyCItem eightyCItem;

    public EditText txtRemarks;
    public EditText txtSubject;
    public TextView txtHeader;
    public static String WEB_SERVICE_URL = Config.BASE_URL + "queryApp/add_query";
    public ArrayList<CityList> cities = new ArrayList<CityList>();
    public final Bundle addBundle = new Bundle();

    public MyEpsf80cVpfViewFragment() {
        new ArrayList<DropdownList>();
        new DropdownList();
    }

    @Override
    public android.view.View onCreateView(
            android.view.LayoutInflater inflater
            , android.view.ViewGroup container
            , android.os.Bundle bundle) {
        // This title shows only until the argument is read; once eightyCItem loads, its own title
        // replaces it.
        getActivity().setTitle("Rent Paid Details");
        MySession session = new MySession(getActivity().getApplicationContext());
        View v=inflater.inflate(R.layout.fragment_myepsf_80c_vpf_view,container,false);

        try {
            Bundle getBundle = this.getArguments();
            // Missing arguments or a missing key make this throw. The empty catch then skips the
            // Cancel wiring and the network check, but the view is still returned.
            eightyCItem = (EightyCItem) getBundle.getSerializable("eightyCItem");
            getActivity().setTitle(eightyCItem.getTitle());
            v.findViewById(R.id.btnCancel).setOnClickListener(this);

            // The network check only shows a message; nothing is loaded here either way.
            if(!GeneralFunctions.isNetworkAvailable(getActivity())) {
                GeneralFunctions.showException(v, "NO_INTERNET", getActivity());
            }
        } catch(Exception ex) {
        }
        v.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return  v;
    }

    @Override
    public void onClick(android.view.View v) {
        Bundle clickBundle = new Bundle();
        try {
            switch (v.getId()) {
                case R.id.btnCancel:
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    android.support.v4.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    // Pops the top back-stack entry, then pushes a new list fragment carrying the
                    // same item under the "eightClist" name. Any exception is swallowed, so a
                    // failed navigation leaves the screen as it is.
                    fragmentManager.popBackStack();
                    Fragment backfragment = new MyEpsf80CListFragment();
                    clickBundle.putSerializable("eightyCItem", eightyCItem);
                    backfragment.setArguments(clickBundle);
                    fragmentTransaction.replace(R.id.container, backfragment);
                    fragmentTransaction.addToBackStack("eightClist");
                    fragmentTransaction.commit();
                    break;
            }
        }catch(Exception ex) {

        }
    }

}
