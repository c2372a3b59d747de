package com.firebase.jobdispatcher;

import android.content.Context;

/** Stand-in for Firebase JobDispatcher's Play services driver: the context its jobs start in. */
public class GooglePlayDriver {

    final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context.getApplicationContext();
    }
}
