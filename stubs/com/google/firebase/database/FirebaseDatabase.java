package com.google.firebase.database;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.TreeMap;

/**
 * Stand-in for the Firebase Realtime Database (its server cannot be had here): one JSON tree for
 * the app, held in memory and, once persistence is enabled, kept in the app's files so it outlives
 * the process. Values are mapped to and from the tree through Gson. A node is null (absent), a
 * JsonPrimitive, or a TreeMap of its children in Firebase's key order; nodes are never changed in
 * place, so a snapshot keeps the data it was taken from. Value listeners hear every change at or
 * below their location until removed. Callbacks run on the main thread: at once when the caller is
 * on it, else posted to it.
 */
public class FirebaseDatabase {

    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";

    /** Integer keys first, by value, then the other keys as strings. */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Long x = index(a), y = index(b);
            if (x != null && y != null) {
                return x.compareTo(y);
            }
            return x != null ? -1 : y != null ? 1 : a.compareTo(b);
        }
    };

    private static FirebaseDatabase instance;

    final Gson gson = new Gson();
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Registration> registrations = new ArrayList<>();
    private final Random random = new Random();
    private final int[] lastPushRandom = new int[12];
    private long lastPushTime;
    private boolean persistenceEnabled;
    private Object root;

    private FirebaseDatabase(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseDatabase getInstance() {
        Context app = FirebaseApp.getInstance().getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new FirebaseDatabase(app);
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new String[0]);
    }

    /** Loads the tree kept by an earlier run, and keeps it from now on. */
    public synchronized void setPersistenceEnabled(boolean enabled) {
        persistenceEnabled = enabled;
        File file = file();
        if (enabled && root == null && file.exists()) {
            try (Reader reader = new FileReader(file)) {
                root = toNode(gson.fromJson(reader, JsonElement.class));
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read " + file, e);
            }
        }
    }

    /**
     * Writes each value at its path (null removes), all at once, then tells every listener whose
     * data changed, and the completion listener.
     */
    void write(Map<String[], Object> values, final DatabaseReference.CompletionListener completion, final DatabaseReference ref) {
        List<Runnable> calls = new ArrayList<>();
        synchronized (this) {
            Object before = root;
            for (Map.Entry<String[], Object> entry : values.entrySet()) {
                root = set(root, entry.getKey(), 0, toNode(gson.toJsonTree(entry.getValue())));
            }
            if (persistenceEnabled) {
                save();
            }
            for (Registration registration : registrations) {
                Object after = registration.query.view(root);
                if (!Objects.equals(registration.query.view(before), after)) {
                    calls.add(call(registration.listener, registration.query.snapshot(after)));
                }
            }
        }
        if (completion != null) {
            calls.add(new Runnable() {
                @Override
                public void run() {
                    completion.onComplete(null, ref);
                }
            });
        }
        deliver(calls);
    }

    void listen(Query query, ValueEventListener listener, boolean keep) {
        Runnable call;
        synchronized (this) {
            if (keep) {
                registrations.add(new Registration(query, listener));
            }
            call = call(listener, query.snapshot(query.view(root)));
        }
        List<Runnable> calls = new ArrayList<>();
        calls.add(call);
        deliver(calls);
    }

    synchronized void unlisten(Query query, ValueEventListener listener) {
        for (int i = registrations.size() - 1; i >= 0; i--) {
            if (registrations.get(i).listener == listener && registrations.get(i).query.sameAs(query)) {
                registrations.remove(i);
            }
        }
    }

    /** A unique key: 8 characters of time, then 12 random ones, counted up within the same millisecond. */
    synchronized String pushId() {
        long now = System.currentTimeMillis();
        char[] id = new char[20];
        for (int i = 0; i < 8; i++) {
            id[i] = PUSH_CHARS.charAt((int) ((now >> (6 * (7 - i))) & 63));
        }
        if (now != lastPushTime) {
            lastPushTime = now;
            for (int i = 0; i < 12; i++) {
                lastPushRandom[i] = random.nextInt(64);
            }
        } else {
            int i = 11;
            while (i > 0 && lastPushRandom[i] == 63) {
                lastPushRandom[i--] = 0;
            }
            lastPushRandom[i]++;
        }
        for (int i = 0; i < 12; i++) {
            id[8 + i] = PUSH_CHARS.charAt(lastPushRandom[i]);
        }
        return new String(id);
    }

    static Object child(Object node, String[] path, int from) {
        for (int i = from; i < path.length && node != null; i++) {
            node = node instanceof TreeMap ? ((TreeMap<?, ?>) node).get(path[i]) : null;
        }
        return node;
    }

    /** Gson's tree of a value as a node: lists become children keyed 0, 1, …; empty objects vanish. */
    static Object toNode(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (element.isJsonPrimitive()) {
            return element.getAsJsonPrimitive();
        }
        TreeMap<String, Object> children = new TreeMap<>(KEY_ORDER);
        if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                putChild(children, String.valueOf(i), toNode(array.get(i)));
            }
        } else {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                putChild(children, entry.getKey(), toNode(entry.getValue()));
            }
        }
        return children.isEmpty() ? null : children;
    }

    /** A node as Gson's tree; children keyed mostly 0…n read back as a list. */
    static JsonElement toJson(Object node) {
        if (!(node instanceof TreeMap)) {
            return (JsonElement) node;
        }
        TreeMap<?, ?> children = (TreeMap<?, ?>) node;
        Long last = index((String) children.lastKey());
        if (index((String) children.firstKey()) != null && last != null && last < 2L * children.size()) {
            JsonArray array = new JsonArray();
            for (Map.Entry<?, ?> entry : children.entrySet()) {
                while (array.size() < index((String) entry.getKey())) {
                    array.add((JsonElement) null);
                }
                array.add(toJson(entry.getValue()));
            }
            return array;
        }
        JsonObject object = new JsonObject();
        for (Map.Entry<?, ?> entry : children.entrySet()) {
            object.add((String) entry.getKey(), toJson(entry.getValue()));
        }
        return object;
    }

    private static Long index(String key) {
        return key.matches("0|[1-9][0-9]{0,9}") ? Long.valueOf(key) : null;
    }

    private static Object set(Object node, String[] path, int from, Object value) {
        if (from == path.length) {
            return value;
        }
        TreeMap<String, Object> copy = new TreeMap<>(KEY_ORDER);
        if (node instanceof TreeMap) {
            copy.putAll((TreeMap<String, Object>) node);
        }
        putChild(copy, path[from], set(copy.get(path[from]), path, from + 1, value));
        return copy.isEmpty() ? null : copy;
    }

    private static void putChild(TreeMap<String, Object> children, String key, Object value) {
        if (value == null) {
            children.remove(key);
        } else {
            children.put(key, value);
        }
    }

    private void save() {
        try (Writer writer = new FileWriter(file())) {
            gson.toJson(root == null ? new JsonObject() : toJson(root), writer);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write " + file(), e);
        }
    }

    private File file() {
        return new File(context.getFilesDir(), "firebase-database.json");
    }

    private static Runnable call(final ValueEventListener listener, final DataSnapshot snapshot) {
        return new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        };
    }

    private void deliver(List<Runnable> calls) {
        for (Runnable call : calls) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                call.run();
            } else {
                mainHandler.post(call);
            }
        }
    }

    private static final class Registration {
        final Query query;
        final ValueEventListener listener;

        Registration(Query query, ValueEventListener listener) {
            this.query = query;
            this.listener = listener;
        }
    }
}
