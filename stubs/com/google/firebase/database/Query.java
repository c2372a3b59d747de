package com.google.firebase.database;

import com.google.gson.JsonPrimitive;

import java.util.Arrays;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * Stand-in for the Realtime Database's Query: a location, optionally narrowed to the children whose
 * value at a child path equals a string. Matching children then hold equal values, so they come in
 * key order, as Firebase orders ties.
 */
public class Query {

    final FirebaseDatabase database;
    final String[] path;
    private final String[] orderBy;
    private final String equalTo;

    Query(FirebaseDatabase database, String[] path, String[] orderBy, String equalTo) {
        this.database = database;
        this.path = path;
        this.orderBy = orderBy;
        this.equalTo = equalTo;
    }

    public Query orderByChild(String childPath) {
        return new Query(database, path, DatabaseReference.split(childPath), equalTo);
    }

    public Query equalTo(String value) {
        return new Query(database, path, orderBy, value);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(this, listener, true);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.listen(this, listener, false);
    }

    public void removeEventListener(ValueEventListener listener) {
        database.unlisten(this, listener);
    }

    /** Every location is always in sync with this in-memory tree. */
    public void keepSynced(boolean keepSynced) {
    }

    /** The data this query sees in a tree. */
    Object view(Object root) {
        Object node = FirebaseDatabase.child(root, path, 0);
        if (orderBy == null || equalTo == null || !(node instanceof TreeMap)) {
            return node;
        }
        TreeMap<String, Object> matching = new TreeMap<>(FirebaseDatabase.KEY_ORDER);
        for (Map.Entry<?, ?> entry : ((TreeMap<?, ?>) node).entrySet()) {
            if (new JsonPrimitive(equalTo).equals(FirebaseDatabase.child(entry.getValue(), orderBy, 0))) {
                matching.put((String) entry.getKey(), entry.getValue());
            }
        }
        return matching.isEmpty() ? null : matching;
    }

    DataSnapshot snapshot(Object node) {
        return new DataSnapshot(database, path.length == 0 ? null : path[path.length - 1], node);
    }

    boolean sameAs(Query other) {
        return Arrays.equals(path, other.path) && Arrays.equals(orderBy, other.orderBy) && Objects.equals(equalTo, other.equalTo);
    }
}
