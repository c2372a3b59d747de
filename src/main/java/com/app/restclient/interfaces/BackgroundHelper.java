/*
 * Runs a ThreadHelper's threadCode either on AsyncTask's shared serial executor or posted to an
 * activity's UI thread. Callers use the first to load data and the second to update views.
 */
package com.app.restclient.interfaces;

import android.app.Activity;
import android.os.AsyncTask;

/**
 * Runs a ThreadHelper's code off the UI thread (executeCode) or on it (executeCodeUi).
 */
public class BackgroundHelper {

    public void executeCode(final ThreadHelper threadHelper) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                threadHelper.threadCode();
            }
        });
    }

    public void executeCodeUi(Activity activity, final ThreadHelper threadHelper) {
        // A screen that has gone away has no UI left to update.
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                threadHelper.threadCode();
            }
        });
    }
}
