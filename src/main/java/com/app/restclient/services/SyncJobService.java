package com.app.restclient.services;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

public class SyncJobService extends JobService {

    /**
     * Runs runSync on the calling thread, then always returns true.
     */
    @Override
    public boolean onStartJob(JobParameters job) {
        runSync();
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        return true;
    }

    private void runSync() {
    }
}
