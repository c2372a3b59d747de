/*
 * Receives a file location, overloaded to take either a Uri or a String.
 */
package com.app.restclient.interfaces;

import android.net.Uri;

public interface FileHelper {
    void filePath(Uri uri);
    void filePath(String value);
}
