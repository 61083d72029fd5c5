package com.firebase.jobdispatcher;

/**
 * Stand-in for the Firebase JobDispatcher scheduler (com.firebase.jobdispatcher), written from its
 * callers in this app: the description of a job handed to a JobService.
 */
public interface JobParameters {
}
