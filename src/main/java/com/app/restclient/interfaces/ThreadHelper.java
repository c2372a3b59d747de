/*
 * Single no-argument callback, threadCode, returning nothing.
 */
package com.app.restclient.interfaces;

public interface ThreadHelper {
    void threadCode();
}
