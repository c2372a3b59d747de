/*
 * Uploads locally changed rows to the signed-in user's node in the Firebase Realtime Database.
 * onStartJob does the whole upload synchronously through runSync. runSync reads NOT_SYNCED
 * environment variables, requests and collections from the Room DAO, marks each SYNCED, writes it
 * remotely and stores it back locally through the matching insert method.
 */
package com.app.restclient.services;

import android.text.TextUtils;

import com.app.restclient.app.RestController;
import com.app.restclient.models.Collection;
import com.app.restclient.models.EnvironmentVariable;
import com.app.restclient.models.Request;
import com.app.restclient.storage.AppDatabase;
import com.app.restclient.storage.RestClientDao;
import com.app.restclient.utils.Utility;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;

public class SyncJobService extends JobService {

    /**
     * Runs runSync on the calling thread, then returns false: the job's work is done.
     */
    @Override
    public boolean onStartJob(JobParameters job) {
        runSync();
        // Returning false tells the dispatcher that no work is still running, which holds because
        // runSync has already finished all three loops before this line.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        // Returning true asks the dispatcher to reschedule the job if it is stopped before
        // finishing.
        return true;
    }

    /**
     * Writes the signed-in user's NOT_SYNCED rows under users/<uid>: environment variables under
     * environment, requests under history and collections through Utility.syncCollection; each
     * row written is marked SYNCED. Signed out, nothing is written.
     */
    private void runSync() {
        FirebaseUser user = Utility.getInstance().getCurrentUser();
        if (user == null) {
            return;
        }
        RestClientDao dao = AppDatabase.getInstance(RestController.getInstance()).restClientDao();
        // All three loops write under this one node, so every key generated below is scoped to
        // this user.
        DatabaseReference userReference = RestController.getInstance().getDatabase().getReference().child("users").child(user.getUid());
        for (Object row : dao.getEnvironmentVariablesByState("NOT_SYNCED")) {
            EnvironmentVariable variable = (EnvironmentVariable) row;
            if (TextUtils.isEmpty(variable.getFirebaseKey())) {
                // push() makes a unique key locally without a round trip. Keeping it on the row
                // means a later resync of the same variable overwrites the same node rather than
                // adding another.
                variable.setFirebaseKey(userReference.child("environment").push().getKey());
            }
            variable.setState("SYNCED");
            userReference.child("environment").child(variable.getFirebaseKey()).setValue(variable);
            dao.insertEnvironmentVariable(variable);
        }
        for (Object row : dao.getRequestsByState("NOT_SYNCED")) {
            Request request = (Request) row;
            if (TextUtils.isEmpty(request.getFirebaseKey())) {
                request.setFirebaseKey(userReference.child("history").push().getKey());
            }
            request.setState("SYNCED");
            userReference.child("history").child(request.getFirebaseKey()).setValue(request);
            dao.insertRequest(request);
        }
        for (Object row : dao.getCollectionsByState("NOT_SYNCED")) {
            Collection collection = (Collection) row;
            collection.setState("SYNCED");
            Utility.getInstance().syncCollection(collection);
            dao.insertCollection(collection);
        }
    }
}
