/*
 * Resolves a picked Uri to a File: a file Uri by its path, and a content Uri by the DATA column
 * the media store reports for it.
 */
package com.app.restclient.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Turns a picked Uri into the File it stands for.
 */
public class FileUtils {

    /**
     * A file Uri gives its path. A content Uri gives the path the media store holds for it, or
     * null when it holds none.
     */
    public static File getFile(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // Any scheme other than content, such as a file Uri or one with no scheme, is taken as a
        // plain path.
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            // A null cursor or an empty result gives null.
            if (cursor != null && cursor.moveToFirst()) {
                return new File(cursor.getString(0));
            }
        }
        return null;
    }
}
