/*
 * Callback contract: implementers receive a Bitmap through showNotification.
 */
package com.app.restclient.interfaces;

import android.graphics.Bitmap;

public interface BitmapHelper {
    void showNotification(Bitmap bitmap);
}
