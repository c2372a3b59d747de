package com.google.firebase;

import android.content.Context;

/**
 * Stand-in for FirebaseApp: gives the other Firebase stand-ins the app's context. The real one gets
 * it from its init provider; this one asks the process for its application.
 */
public final class FirebaseApp {

    private static FirebaseApp instance;

    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    /**
     * A new application (a restart, or a new test) gets a new instance, and so does every
     * stand-in that keeps its state per app.
     */
    public static synchronized FirebaseApp getInstance() {
        Context application;
        try {
            application = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No application in this process", e);
        }
        if (instance == null || instance.context != application) {
            instance = new FirebaseApp(application);
        }
        return instance;
    }

    public Context getApplicationContext() {
        return context;
    }
}
