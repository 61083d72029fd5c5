/*
 * Shows a full-screen, non-cancelable dialog that renders an HTML policy text in a WebView and
 * asks the user to tick a checkbox before accepting. The checkbox listener keeps policyAccepted in
 * step with the tick, and the Accept handler reads it to decide between a toast and the
 * acceptInterceptorCondition callback. Logout goes straight to the logoutApp callback. Neither
 * button dismisses the dialog itself; the caller receives the shown Dialog and must close it.
 */
package com.ixrano.mStoHRM.customviews;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrano.mStoHRM.R;

public class InterceptorDialog extends Dialog {

    /**
     * The Dialog actually shown, separate from this Dialog subclass; it stays null until
     * showInterceptorDialog runs.
     */
    public Dialog dialog;
    public Button btnAccept,btnLogout;
    public TextView txtInterceptor;
    public WebView webView;
    /**
     * Holds "Checked" while the checkbox is ticked and "" otherwise, so emptiness is the accept
     * gate.
     */
    public String policyAccepted = "";
    public Context mContext;
    public CheckBox cbAcceptInterceptor;
    public InterceptorPageInterface interceptorPageInterface;

    public InterceptorDialog(Context context, InterceptorPageInterface interceptorPageInterface) {
        super(context);
        this.mContext = context;
        this.interceptorPageInterface = interceptorPageInterface;
    }

    /**
     * The static accessors let the anonymous listeners below read fields of the given instance.
     */
    public static String getPolicyAccepted(InterceptorDialog interceptorDialog) {
        return interceptorDialog.policyAccepted;
    }

    public static Context getDialogContext(InterceptorDialog interceptorDialog) {
        return interceptorDialog.mContext;
    }

    public static InterceptorPageInterface getInterceptorPageInterface(InterceptorDialog interceptorDialog) {
        return interceptorDialog.interceptorPageInterface;
    }

    public static Dialog getDialog(InterceptorDialog interceptorDialog) {
        return interceptorDialog.dialog;
    }

    public static CheckBox getCbAcceptInterceptor(InterceptorDialog interceptorDialog) {
        return interceptorDialog.cbAcceptInterceptor;
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void showInterceptorDialog(String cbTxt, String interceptor, final String employeeCode) {
        dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.interceptor_dialog);

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;

        btnAccept = (Button) dialog.findViewById(R.id.btnAccept);
        btnLogout = (Button) dialog.findViewById(R.id.btnLogout);
        txtInterceptor = (TextView) dialog.findViewById(R.id.txtInterceptor);
        webView = (WebView) dialog.findViewById(R.id.webView);
        cbAcceptInterceptor = (CheckBox) dialog.findViewById(R.id.cbAcceptInterceptor);

        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);

        // The null base URL means relative links and resources in the HTML have no origin to
        // resolve against.
        webView.loadDataWithBaseURL(null, interceptor, "text/html", "UTF-8", null);

        // On API 24 and up, these flags make each listed block element end with a single line
        // break rather than the legacy spacing.
        if (android.os.Build.VERSION.SDK_INT >= 24) {
            cbAcceptInterceptor.setText(Html.fromHtml(cbTxt, Html.FROM_HTML_SEPARATOR_LINE_BREAK_BLOCKQUOTE | Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV |
                    Html.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING | Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST | Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM |
                    Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH));
        } else {
            cbAcceptInterceptor.setText(Html.fromHtml(cbTxt));
        }

        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An unticked box leaves policyAccepted empty, so only a toast is shown and no
                // callback fires.
                if (policyAccepted.isEmpty()) {
                    Toast.makeText(getDialogContext(InterceptorDialog.this), "Please accept Code of Conduct", Toast.LENGTH_SHORT).show();
                } else {
                    if (getInterceptorPageInterface(InterceptorDialog.this) != null) {
                        getInterceptorPageInterface(InterceptorDialog.this).acceptInterceptorCondition(employeeCode, getDialog(InterceptorDialog.this));
                    }
                    // Unchecking fires the listener below, which resets policyAccepted to "", so a
                    // later Accept needs a fresh tick.
                    getCbAcceptInterceptor(InterceptorDialog.this).setChecked(false);
                }
            }
        });

        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getInterceptorPageInterface(InterceptorDialog.this)!=null){
                    getInterceptorPageInterface(InterceptorDialog.this).logoutApp(getDialog(InterceptorDialog.this));
                }
            }
        });

        cbAcceptInterceptor.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    policyAccepted = "Checked";
                } else {
                    policyAccepted = "";
                }
            }
        });
        // Back press and outside taps cannot close it; only the callbacks or test() can dismiss
        // the dialog.
        dialog.setCancelable(false);
        dialog.show();
    }


    /**
     * Both methods receive the shown Dialog so the implementer decides when to dismiss it.
     */
    public interface InterceptorPageInterface {
        public void acceptInterceptorCondition(String employeeCode, Dialog dialog);
        public void logoutApp(Dialog dialog);
    }

    /**
     * Dismisses the shown dialog; it must be called after showInterceptorDialog, since dialog is
     * null before that.
     */
    public void test(){
        dialog.dismiss();
    }

    /**
     * Writes the flag directly without touching the checkbox, and returns the value it was given.
     */
    public static String setPolicyAccepted(InterceptorDialog interceptorDialog, String policyAccepted) {
        interceptorDialog.policyAccepted = policyAccepted;
        return policyAccepted;
    }
}
