/*
 * Supplies a Request to its caller through getHistoryRequest.
 */
package com.app.restclient.interfaces;

import com.app.restclient.models.Request;

public interface HistoryHelper {
    Request getHistoryRequest();
}
