package com.app.restclient.services;

import com.firebase.jobdispatcher.p_2;

import v2.d_2;

public class SyncJobService extends p_2 {

    /**
     * Runs runSync on the calling thread, then always returns true.
     */
    @Override
    public boolean q(d_2 job) {
        runSync();
        return true;
    }

    @Override
    public boolean r(d_2 job) {
        return true;
    }

    private void runSync() {
    }
}
