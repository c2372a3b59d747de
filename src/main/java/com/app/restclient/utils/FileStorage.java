/*
 * Saves one object as JSON to a fixed file under the app's files folder and reads it back as the
 * class fixed at construction. save creates the folder first. read returns null when no file
 * exists or the read fails.
 */
package com.app.restclient.utils;

import android.content.Context;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Keeps one object as JSON in a file named name under dir of the app's files folder. read() gives
 * back an object of type, or null when nothing was saved.
 */
public class FileStorage {

    private final File file;
    private final Class<?> type;

    public FileStorage(Context context, String name, Class<?> type, String dir) {
        // The path is fixed here; the folder itself is made only by save.
        this.file = new File(new File(context.getFilesDir(), dir), name);
        this.type = type;
    }

    public void save(Object object) {
        // FileOutputStream cannot create missing folders, so the parent is made first; an I/O
        // error is printed, not thrown.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new Gson().toJson(object).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public <T> T read() {
        if (!file.exists()) {
            return null;
        }
        try {
            // The cast is unchecked: T must be the class given at construction, or the caller gets
            // a ClassCastException when it uses the value.
            return (T) new Gson().fromJson(Utility.getInstance().readFile(file), type);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
