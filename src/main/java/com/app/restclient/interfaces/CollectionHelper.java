/*
 * Single no-argument callback, refresh, with no result for its caller.
 */
package com.app.restclient.interfaces;

public interface CollectionHelper {
    void refresh();
}
