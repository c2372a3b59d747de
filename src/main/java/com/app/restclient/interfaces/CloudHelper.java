/*
 * Supplies a Request and a long timestamp, the same shape as RestHelper.
 */
package com.app.restclient.interfaces;

import com.app.restclient.models.Request;

public interface CloudHelper {
    Request getCloudRequest();
    long getCollectionTimestamp();
}
