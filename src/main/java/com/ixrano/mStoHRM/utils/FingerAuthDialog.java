/*
 * Collects a title, buttons and a fingerprint callback through chained setters. show() then builds
 * and displays an AlertDialog and, when fingerprint use is on and a callback was given, starts a
 * FingerAuthentication whose results it relays. The dialog and the sensor session are tied
 * together. Dismissing the dialog for any reason stops listening, and a success or error from the
 * sensor dismisses the dialog before the caller hears of it.
 */
package com.ixrano.mStoHRM.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.ixrano.mStoHRM.R;

/**
 * Sign-in dialog of a protected screen. With fingerprint support it listens to the sensor while
 * shown; the buttons offer the device credential (positive) or leave (negative).
 */
public class FingerAuthDialog {

    private final Context context;
    /**
     * A Boolean, so null is allowed; show() treats null the same as false.
     */
    private final Boolean fingerprintEnabled;
    private String title = "";
    private boolean cancelable = true;
    private String positiveText, negativeText;
    private DialogInterface.OnClickListener positiveListener, negativeListener;
    private FingerAuthentication.OnFingerAuthListener onFingerAuthListener;
    private FingerAuthentication fingerAuthentication;
    private AlertDialog dialog;

    public FingerAuthDialog(Context context, Boolean fingerprintEnabled) {
        this.context = context;
        this.fingerprintEnabled = fingerprintEnabled;
    }

    public FingerAuthDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public FingerAuthDialog setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public FingerAuthDialog setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        this.positiveText = text;
        this.positiveListener = listener;
        return this;
    }

    public FingerAuthDialog setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        this.negativeText = text;
        this.negativeListener = listener;
        return this;
    }

    public FingerAuthDialog setOnFingerAuthListener(FingerAuthentication.OnFingerAuthListener listener) {
        this.onFingerAuthListener = listener;
        return this;
    }

    public void show() {
        boolean useFinger = fingerprintEnabled != null && fingerprintEnabled;
        dialog = new AlertDialog.Builder(context, R.style.MyDialogTheme)
                .setTitle(title)
                .setMessage(useFinger ? "Touch the fingerprint sensor" : "Confirm your Pin/Pattern to continue")
                .setCancelable(cancelable)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener)
                .create();
        // Set before the dialog is shown, so every dismissal, whether by button, back key or the
        // sensor callbacks below, cancels the sensor session and listening does not outlive the
        // dialog.
        dialog.setOnDismissListener(d -> {
            if (fingerAuthentication != null) {
                fingerAuthentication.stopListening();
            }
        });
        dialog.show();
        // Without a callback no sensor session starts, so the dialog still asks for a touch on the
        // sensor but only its buttons act.
        if (useFinger && onFingerAuthListener != null) {
            fingerAuthentication = new FingerAuthentication(context, new FingerAuthentication.OnFingerAuthListener() {
                @Override
                public void onSuccess() {
                    // Dismissing first runs the dismiss listener, which stops listening and clears
                    // the signal, so any error that cancel produces is not relayed as well.
                    dialog.dismiss();
                    onFingerAuthListener.onSuccess();
                }

                @Override
                public void onError() {
                    dialog.dismiss();
                    onFingerAuthListener.onError();
                }

                @Override
                public void onFailure() {
                    // A finger that does not match leaves the dialog open and the sensor
                    // listening, so the user can try again.
                    onFingerAuthListener.onFailure();
                }
            });
            fingerAuthentication.startListening();
        }
    }
}
