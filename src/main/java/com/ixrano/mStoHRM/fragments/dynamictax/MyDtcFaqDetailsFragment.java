/*
 * Shows a tax calculator disclaimer and an income slab table as HTML in a WebView, with a close
 * button that dismisses the fragment. onCreateView builds two HTML strings, joins them with the
 * disclaimer first, and loads the result straight into the WebView, so nothing is fetched from the
 * network. onCreateDialog only takes effect when the fragment is shown as a dialog, where it
 * removes the title bar.
 */
package com.ixrano.mStoHRM.fragments.dynamictax;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;

import com.ixrano.mStoHRM.R;

public class MyDtcFaqDetailsFragment extends DialogFragment {

    public MyDtcFaqDetailsFragment() {
        // Required empty public constructor
    }

    /**
     * requestWindowFeature must be called before the dialog's content view is set, so it is
     * applied to the dialog returned by super right away, before the DialogFragment attaches the
     * inflated view.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // disable title bar - requests a window without a title
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_dtc_faq_details, container, false);
        WebView txtGuidelines = (WebView) v.findViewById(R.id.txtGuidelines);
        // dismiss() removes this fragment whether it was shown as a dialog or added to a container
        // by a fragment transaction.
        v.findViewById(R.id.button_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        String copyPhrase="<h3>" + "<p>Disclaimer:</p>" + "</h3>" +
                "<p>This tax calculator can be used to calculate the approximate income tax payable by salaried individuals" +
                " Any update on this calculator will not impact the tax computations." +
                "</p>" +
                "<p>For getting exemptions, investments should be declared using income tax declaration option and actual tax computation will be seen in Tax computation sheet.</p>";
        // The slab rows are static text, so each base amount must agree with the band before it:
        // 12,500 is 5% of the 2,50,000 between 2,50,000 and 5,00,000, and 1,12,500 is 12,500 plus
        // 20% of the 5,00,000 between 5,00,000 and 10,00,000. Each cell repeats the same inline
        // border style because the markup carries no stylesheet.
        String copyPhrase2="<h3>" + "<p>Income Slab</p>" + "</h3>" +
                    "<table width=\"100%\" style=\"border:1px solid #999999;\">"
                            + "<tr>"
                                    +"<td style=\"border:1px solid #999999;\" width=\"40%\">"
                                        +"<p>"+"<strong>"+ "Taxable Income"+"</strong>"+"</p>"
                                    +"</td>"
                                    +"<td style=\"border:1px solid #999999;\">"
                                        +"<p>"+"<strong>"+ "Tax Rate"+"</strong>"+"</p>"
                                    +"</td>"
                            +"</tr>"
                             +"<tr>"
                                +"<td style=\"border:1px solid #999999;\">"
                                    +"<p>"+"<span>"+ "Up to Rs. 2,50,000"+"</span>"+"</p>"
                                +"</td>"
                                +"<td style=\"border:1px solid #999999;\">"
                                    +"<p>"+"<span>"+ "Nil"+"</span>"+"</p>"
                                +"</td>"
                            +"</tr>"
                            +"<tr>"
                                    +"<td style=\"border:1px solid #999999;\">"
                                    +"<p>"+"<span>"+ "Rs. 2,50,000 to Rs. 5,00,000"+"</span>"+"</p>"
                                    +"</td>"
                                    +"<td style=\"border:1px solid #999999;\">"
                                    +"<p>"+"<span>"+ "5% of amount in excess of Rs. 2,50,000/-"+"</span>"+"</p>"
                                    +"</td>"
                            +"</tr>"
                            +"<tr>"
                                    +"<td style=\"border:1px solid #999999;\">"
                                    +"<p>"+"<span>"+ "Rs. 5,00,000 to Rs. 10,00,000"+"</span>"+"</p>"
                                    +"</td>"
                                    +"<td style=\"border:1px solid #999999;\">"
                                    +"<p>"+"<span>"+  "Rs. 12,500/-+20% of the amount in excess of Rs. 5,00,000/-"+"</span>"+"</p>"
                                    +"</td>"
                            +"</tr>"
                            +"<tr>"
                                    +"<td style=\"border:1px solid #999999;\">"
                                    +"<p>"+"<span>"+ "Above Rs. 10,00,000"+"</span>"+"</p>"
                                    +"</td>"
                                    +"<td style=\"border:1px solid #999999;\">"
                                    +"<p>"+"<span>"+  "Rs. 1,12,500/- + 30% of the amount in excess of Rs. 10,00,000/-"+"</span>"+"</p>"
                                    +"</td>"
                            +"</tr>"
                            +"</table>"+"<BR>";
        //Joining the disclaimer and the income slab table into one string
        copyPhrase = copyPhrase + copyPhrase2;
        // With a null base URL the joined string is loaded as inline HTML, and the "utf-8"
        // argument sets how any non-ASCII text placed in these strings is read.
        txtGuidelines.loadDataWithBaseURL(null,copyPhrase, "text/html", "utf-8", null);
        return v;
    }


}
