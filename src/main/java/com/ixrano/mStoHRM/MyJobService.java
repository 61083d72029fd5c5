/*
 * Scheduled job that only logs. onStartJob returns false to report the work as already done, and
 * onStopJob returns false so a stopped job is not rescheduled.
 */
package com.ixrano.mStoHRM;

import android.util.Log;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

public class MyJobService extends JobService {
    public static final String TAG = "MyJobService";

    @Override
    public boolean onStartJob(JobParameters params) {
        Log.d(TAG, "Performing long running task in scheduled job");
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
