/*
 * Thin wrapper over android.util.Log: log and debug both write at debug level, and error and
 * logException write at error level.
 */
package com.app.restclient.utils;

import android.util.Log;

/**
 * Writes the app's log lines.
 */
public class Logger {

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void logException(Exception e) {
        // The exception is passed as the throwable, so its stack trace is logged too.
        Log.e("Logger", "logException: " + e.getMessage(), e);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}
