/*
 * Single callback, error(), that answers its caller with a boolean.
 */
package com.app.restclient.interfaces;

public interface ErrorHelper {
    boolean error();
}
