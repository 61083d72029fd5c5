package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services (com.google.android.gms), which needs the Play services app this host lacks; written from its callers in this app:
 * the failure of a call, with its status code.
 */
public class ApiException extends Exception {
    private final int statusCode;

    public ApiException(int statusCode, String message) {
        super(statusCode + ": " + message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
