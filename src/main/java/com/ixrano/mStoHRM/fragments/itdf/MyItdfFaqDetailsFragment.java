/*
 * Shows a title-less dialog with fixed HTML guidance on submitting House Rent Allowance
 * declarations, which its close button dismisses.
 */
package com.ixrano.mStoHRM.fragments.itdf;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.ixrano.mStoHRM.R;

public class MyItdfFaqDetailsFragment extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_myitdf_faq_details, container, false);
        TextView txtGuideLines = (TextView) rootView.findViewById(R.id.txtGuidelines);
        rootView.findViewById(R.id.button_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dismiss closes the dialog and removes this fragment from its manager.
                dismiss();
            }
        });
        // The guidance is a fixed HTML string rendered into styled text by Html.fromHtml, rather
        // than text fetched from the server like the dashboard's guidelines.
        Spanned sp = Html.fromHtml("<h3>How to submit House Rent Allowance?</h3>" +
                "<ul>" +
                "<li><p>Update your Tax Savings Details with the projected investments for the Financial Year 2018 - 2019</p></li>" +
                "<li><p>Please fill the <b>Declared</b> column. Edit / Update can be done only to input fields which are not in grey colour.</p></li>" +
                "<li><p>Tax would be deducted till Dec / Jan on the basis of Investment declarations updated under this section. Failure to update the Investment details within the cutoff date would attract higher tax deductions depending upon your taxable income / tax slabs.</p></li>" +
                "<li><p>Please note that Copy of the Rental agreement needs to be submitted to Northwind in the year end if the rent paid is more than or equal to Rs. 8,333 p.m.</p></li>" +
                "<li><p>Rent details needs to be filled for the entire financial year.</li>" +
                "<li><p>If you have joined in the current financial year (ie after 1st Apr 2018), needs to update their income earned from previous employment in the current year.</p></li>" +
                "</ul>");

        txtGuideLines.setText(sp);
        return rootView;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title bar must be removed before the dialog's content is set, so this is done on the
        // newly created dialog before the framework attaches the view from onCreateView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

}
