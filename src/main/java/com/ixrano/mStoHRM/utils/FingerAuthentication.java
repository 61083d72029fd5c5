/*
 * Wraps one FingerprintManager authentication session. startListening opens it with a fresh
 * CancellationSignal, stopListening cancels it, and the platform callbacks map to the three
 * listener methods. The signal field also marks whether a session is live, and
 * onAuthenticationError uses it to keep errors caused by its own cancel from reaching the
 * listener.
 */
package com.ixrano.mStoHRM.utils;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

/**
 * Listens to the fingerprint sensor and hands the outcome to an OnFingerAuthListener.
 */
public class FingerAuthentication extends FingerprintManager.AuthenticationCallback {

    private final FingerprintManager fingerprintManager;
    private final OnFingerAuthListener listener;
    private CancellationSignal cancellationSignal;

    public FingerAuthentication(Context context, OnFingerAuthListener listener) {
        this.fingerprintManager = getManager(context);
        this.listener = listener;
    }

    /**
     * Returns null below API 23, where FingerprintManager does not exist; callers must cope with a
     * null manager.
     */
    private static FingerprintManager getManager(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return null;
        }
        return (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
    }

    /**
     * True when the device has a fingerprint sensor and at least one enrolled finger.
     */
    public static boolean hasFingerprintSupport(Context context) {
        try {
            FingerprintManager manager = getManager(context);
            return manager != null && manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
        } catch (SecurityException e) {
            return false;
        }
    }

    /**
     * Needs a non-null manager, which hasFingerprintSupport checks; a missing fingerprint
     * permission surfaces as SecurityException and is reported through onError.
     */
    public void startListening() {
        cancellationSignal = new CancellationSignal();
        try {
            fingerprintManager.authenticate(null, cancellationSignal, 0, this, null);
        } catch (SecurityException e) {
            listener.onError();
        }
    }

    /**
     * Safe to call twice or before starting, since the null check makes later calls do nothing.
     */
    public void stopListening() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        listener.onSuccess();
    }

    @Override
    public void onAuthenticationFailed() {
        listener.onFailure();
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        // stopListening clears the signal before the cancellation error is delivered, so only
        // errors raised while still listening, such as a lockout after too many tries, are
        // forwarded.
        if (cancellationSignal != null) {
            listener.onError();
        }
    }

    public interface OnFingerAuthListener {
        void onSuccess();

        void onError();

        void onFailure();
    }
}
