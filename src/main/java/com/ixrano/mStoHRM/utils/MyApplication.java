package com.ixrano.mStoHRM.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Application class. It counts the started activities to tell whether the app is in the
 * foreground.
 */
public class MyApplication extends Application implements Application.ActivityLifecycleCallbacks {

    private int startedActivities = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(this);
    }

    /**
     * True while at least one activity of the app is started (visible).
     */
    public boolean onAppForegrounded() {
        return startedActivities > 0;
    }

    /**
     * True once no activity of the app is started any more.
     */
    public boolean onAppBackgrounded() {
        return startedActivities == 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
