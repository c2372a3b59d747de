/*
 * Single callback, onInternetUnavailable, with no arguments and no result.
 */
package com.app.restclient.interfaces;

public interface InternetConnectionListener {
    void onInternetUnavailable();
}
