package com.google.firebase.database;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Stand-in for the Realtime Database's DatabaseReference: a location in the app's tree, and its writes. */
public class DatabaseReference extends Query {

    public interface CompletionListener {
        void onComplete(@Nullable DatabaseError error, @NonNull DatabaseReference ref);
    }

    DatabaseReference(FirebaseDatabase database, String[] path) {
        super(database, path, null, null);
    }

    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(Arrays.asList(path));
        childPath.addAll(Arrays.asList(split(pathString)));
        return new DatabaseReference(database, childPath.toArray(new String[0]));
    }

    /** A child under a new unique key; those keys sort in the order they were made. */
    public DatabaseReference push() {
        return child(database.pushId());
    }

    public String getKey() {
        return path.length == 0 ? null : path[path.length - 1];
    }

    public Task<Void> setValue(Object value) {
        setValue(value, null);
        return Tasks.forResult(null);
    }

    public void setValue(Object value, CompletionListener listener) {
        Map<String[], Object> values = new LinkedHashMap<>();
        values.put(path, value);
        database.write(values, listener, this);
    }

    public Task<Void> updateChildren(Map<String, Object> update) {
        updateChildren(update, null);
        return Tasks.forResult(null);
    }

    /** Sets each value at its path below this location (a null value removes it), all in one write. */
    public void updateChildren(Map<String, Object> update, CompletionListener listener) {
        Map<String[], Object> values = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : update.entrySet()) {
            values.put(child(entry.getKey()).path, entry.getValue());
        }
        database.write(values, listener, this);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    static String[] split(String pathString) {
        List<String> parts = new ArrayList<>();
        for (String part : pathString.split("/")) {
            if (!part.isEmpty()) {
                parts.add(part);
            }
        }
        return parts.toArray(new String[0]);
    }
}
