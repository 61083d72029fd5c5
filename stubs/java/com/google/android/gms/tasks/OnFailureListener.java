package com.google.android.gms.tasks;

import android.support.annotation.NonNull;

/**
 * Stand-in for Google Play services (com.google.android.gms), which needs the Play services app this host lacks; written from its callers in this app:
 * told the exception of a task that failed.
 */
public interface OnFailureListener {
    void onFailure(@NonNull Exception e);
}
