/*
 * Supplies a Request and a long timestamp, the same shape as CloudHelper.
 */
package com.app.restclient.interfaces;

import com.app.restclient.models.Request;

public interface RestHelper {
    Request getRestRequest();
    long getCollectionTimestamp();
}
