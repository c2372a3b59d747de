package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Firebase JobDispatcher's JobService (the library is not served): the base of a
 * service that a dispatcher runs jobs on. A start with the dispatcher's execute action runs the
 * job through onStartJob.
 */
public abstract class JobService extends Service {

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && FirebaseJobDispatcher.ACTION_EXECUTE.equals(intent.getAction())) {
            // The result of onStartJob is ignored here; in JobDispatcher, true keeps the job open
            // until jobFinished.
            onStartJob(new Job(getClass(), intent.getStringExtra("tag")));
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
