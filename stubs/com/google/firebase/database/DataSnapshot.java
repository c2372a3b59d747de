package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** Stand-in for the Realtime Database's DataSnapshot: the data at one location when it was read. */
public class DataSnapshot {

    private final FirebaseDatabase database;
    private final String key;
    private final Object node;

    DataSnapshot(FirebaseDatabase database, String key, Object node) {
        this.database = database;
        this.key = key;
        this.node = node;
    }

    public String getKey() {
        return key;
    }

    /** The data mapped to the given class through Gson; null where there is none. */
    public <T> T getValue(Class<T> valueType) {
        // Gson fills an object's fields directly, unlike Firebase, which maps through public
        // getters, setters and fields.
        return node == null ? null : database.gson.fromJson(FirebaseDatabase.toJson(node), valueType);
    }

    public DataSnapshot child(String path) {
        return new DataSnapshot(database, path.substring(path.lastIndexOf('/') + 1),
                FirebaseDatabase.child(node, DatabaseReference.split(path), 0));
    }

    public boolean hasChild(String path) {
        return child(path).node != null;
    }

    public long getChildrenCount() {
        return node instanceof TreeMap ? ((TreeMap<?, ?>) node).size() : 0;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (node instanceof TreeMap) {
            for (Map.Entry<?, ?> entry : ((TreeMap<?, ?>) node).entrySet()) {
                children.add(new DataSnapshot(database, (String) entry.getKey(), entry.getValue()));
            }
        }
        return children;
    }
}
