package com.firebase.jobdispatcher;

import android.content.Intent;

/**
 * Stand-in for Firebase JobDispatcher's dispatcher (the library is not served): a scheduled job
 * runs at once, by starting its service with the execute action and the job's tag, as the
 * scheduler would; the service's onStartCommand (JobService) hands it to onStartJob.
 */
public class FirebaseJobDispatcher {

    static final String ACTION_EXECUTE = "com.firebase.jobdispatcher.ACTION_EXECUTE";

    private final GooglePlayDriver driver;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        this.driver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    public void mustSchedule(Job job) {
        driver.context.startService(new Intent(ACTION_EXECUTE).setClass(driver.context, job.service).putExtra("tag", job.tag));
    }
}
