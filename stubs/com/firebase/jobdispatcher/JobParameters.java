package com.firebase.jobdispatcher;

/** Stand-in for Firebase JobDispatcher's JobParameters: the job a JobService is asked to run. */
public interface JobParameters {
}
