/*
 * Shows a fixed HTML answer about submitting house rent allowance in a dialog without a title bar.
 * The answer is rendered into a TextView, and the dialog is closed by its own close button, which
 * dismisses the fragment.
 */
package com.ixrano.mStoHRM.fragments.epsf;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.ixrano.mStoHRM.R;

public class MyEpsfFaqDetailsFragment extends DialogFragment {


    public MyEpsfFaqDetailsFragment() {
        // Required empty public constructor
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog comes from the base DialogFragment and is returned unchanged except for the
        // title feature. That feature has to be requested before the dialog's content is set.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // request a window without the title
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        String descriptionData = "<h3>How to submit House Rent Allowance?</h3>" + "<ul><li><p>Update your Tax Savings Details with the projected investments for the Financial Year 2018 - 2019</p></li>" +
                "<li><p>Please fill the <b>Declared</b> column. Edit / Update can be done only to input fields which are not in grey colour.</p></li>" +
                "<li><p>Tax would be deducted till Dec / Jan on the basis of Investment declarations updated under this section. Failure to update the Investment details within the cutoff date would attract higher tax deductions depending upon your taxable income / tax slabs.</p></li>" +
                "<li><p>Please note that Copy of the Rental agreement needs to be submitted to Example HR in the year end if the rent paid is more than or equal to Rs. 8,333 p.m.</p></li>" +
                "<li><p>Rent details needs to be filled for the entire financial year.</li>" +
                "<li><p>If you have joined in the current financial year (ie after 1st Apr 2018), needs to update their income earned from previous employment in the current year.</p></li></ul>";


        // descriptionData is built in code, not loaded, so the dialog always shows the same
        // answer. Html.fromHtml below renders its heading, list items and bold text into styled
        // text for txtGuidelines.
        View rootView = inflater.inflate(R.layout.fragment_myitdf_faq_details, container, false);
        TextView guidelinesView = (TextView) rootView.findViewById(R.id.txtGuidelines);
        // Listen for close button click
        rootView.findViewById(R.id.button_close)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // dismiss() closes the dialog and removes this fragment, which is the only
                        // way out offered by the layout besides Back.
                        dismiss();
                    }

                });

        guidelinesView.setText(Html.fromHtml(descriptionData));
        return rootView;
    }
}
