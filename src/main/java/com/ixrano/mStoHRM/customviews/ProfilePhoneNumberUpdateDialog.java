/*
 * Shows a full-screen, non-cancelable dialog prefilled with a phone number, lets the user edit it,
 * and hands the trimmed result to an UpdateMobileInterface callback. The Update handler validates
 * the text first. Invalid text shows an alert through GeneralFunctions, and the dialog stays open.
 * The close icon only dismisses.
 */
package com.ixrano.mStoHRM.customviews;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.ixrano.mStoHRM.R;
import com.ixrano.mStoHRM.utils.GeneralFunctions;

public class ProfilePhoneNumberUpdateDialog extends Dialog {

    public Dialog dialog;
    public ImageView ivCloseTermsDialog;
    public Button btnUpdate;

    public Context mContext;
    public EditText etUpdatePhone;
    public UpdateMobileInterface updateMobileInterface;


    // constructor
    public ProfilePhoneNumberUpdateDialog(Context context, UpdateMobileInterface updateMobileInterface) {
        super(context);
        this.mContext = context;
        this.updateMobileInterface = updateMobileInterface;

    }

    public static EditText getUpdatePhoneField(ProfilePhoneNumberUpdateDialog phoneDialog) {
        return phoneDialog.etUpdatePhone;
    }

    public static Context getDialogContext(ProfilePhoneNumberUpdateDialog phoneDialog) {
        return phoneDialog.mContext;
    }

    public static UpdateMobileInterface getUpdateMobileInterface(ProfilePhoneNumberUpdateDialog phoneDialog) {
        return phoneDialog.updateMobileInterface;
    }

    public static Dialog getDialog(ProfilePhoneNumberUpdateDialog phoneDialog) {
        return phoneDialog.dialog;
    }

    /**
     * The context given to the constructor must be an Activity, since the validation alert casts
     * it.
     */
    public void showUpdatePhoneDialog(String phoneNumber) {

        dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.profile_phone_update_dialog);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;

        ivCloseTermsDialog = (ImageView) dialog.findViewById(R.id.ivCloseTermsDialog);

        etUpdatePhone = (EditText) dialog.findViewById(R.id.etUpdatePhone);
        etUpdatePhone.setText(phoneNumber);

        btnUpdate = (Button) dialog.findViewById(R.id.btnUpdate);

        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check counts every character after trimming, including inner spaces or
                // dashes, so "12345 67890" (length 11) passes and "98765" fails.
                if(!etUpdatePhone.getText().toString().trim().isEmpty() && etUpdatePhone.getText().toString().trim().length() >= 10){
                    if(getUpdateMobileInterface(ProfilePhoneNumberUpdateDialog.this)!=null){
                        // The dialog closes before the callback runs, so the callback sees it
                        // already dismissed; if no callback was given, the tap does nothing and
                        // the dialog stays open.
                        getDialog(ProfilePhoneNumberUpdateDialog.this).dismiss();
                        getUpdateMobileInterface(ProfilePhoneNumberUpdateDialog.this).updateMobileNumberMethod(etUpdatePhone.getText().toString().trim());
                    }
                }else{
                    // The message comes from the mobile_validation string resource.
                    GeneralFunctions.showAlert((Activity) getDialogContext(ProfilePhoneNumberUpdateDialog.this),getDialogContext(ProfilePhoneNumberUpdateDialog.this).getResources().getString(R.string.mobile_validation));
                }
            }
        });

        ivCloseTermsDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog(ProfilePhoneNumberUpdateDialog.this).dismiss();
            }
        });
        // Back press and outside taps are ignored, so the close icon or a valid update are the
        // only exits.
        dialog.setCancelable(false);
        dialog.show();
    }


    public interface UpdateMobileInterface {
        /**
         * Receives the trimmed text exactly as typed, with no reformatting.
         */
        void updateMobileNumberMethod(String upatedPhone);
    }

}
