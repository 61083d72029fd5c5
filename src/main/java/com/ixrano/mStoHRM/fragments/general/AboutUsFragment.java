/*
 * Shows the about screen. It sets the activity title to the app name, inflates the about layout
 * and fills four text views from string resources plus a fixed version label. Nothing is fetched
 * or stored, and each call of onCreateView rebuilds all the texts.
 */
package com.ixrano.mStoHRM.fragments.general;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrano.mStoHRM.R;

public class AboutUsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getActivity().setTitle(R.string.app_name);

        String productName  = getResources().getString(R.string.app_name);
        String productCompanyName = getResources().getString(R.string.company_name);
        String productDescription = getResources().getString(R.string.product_brief);

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_aboutus, container, false);

        try {
            TextView txtProductName = (TextView) rootView.findViewById(R.id.txtProductName);
            TextView txtProductVersion = (TextView) rootView.findViewById(R.id.txtProductVersion);
            TextView txtProductDescription = (TextView) rootView.findViewById(R.id.txtProductDescription);
            TextView txtProductCopyright = (TextView) rootView.findViewById(R.id.txtProductCopyright);

            // The version is a literal rather than a value read from the package, so changing the
            // shown version means editing this line; with the leading space the label reads "
            // Version: 3.9".
            String productVersion = " Version: " + "3.9";

            txtProductName.setText(productName);
            txtProductVersion.setText(productVersion);
            // The description is the product name, a space, then the brief; for a brief of "is an
            // HR app" it shows "<app name> is an HR app".
            txtProductDescription.setText(productName + " " + productDescription);
            txtProductCopyright.setText(productCompanyName);
        }
        catch (Exception exp){

        }
        return rootView;
    }
}
