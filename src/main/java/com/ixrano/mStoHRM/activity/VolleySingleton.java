package com.ixrano.mStoHRM.activity;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * One Volley request queue shared by every screen, tied to the application context.
 */
public class VolleySingleton {

    private static VolleySingleton mInstance;
    private final Context mContext;
    private final RequestQueue mRequestQueue;

    private VolleySingleton(Context context) {
        mContext = context.getApplicationContext();
        mRequestQueue = Volley.newRequestQueue(mContext);
    }

    /**
     * A new application context (a restarted process) gets a new queue; the old one is stopped.
     */
    public static synchronized VolleySingleton getInstance(Context context) {
        if (mInstance == null || mInstance.mContext != context.getApplicationContext()) {
            if (mInstance != null) {
                mInstance.mRequestQueue.stop();
            }
            mInstance = new VolleySingleton(context);
        }
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        mRequestQueue.add(request);
    }
}
