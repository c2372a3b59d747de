package com.app.restclient.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import com.app.restclient.app.RestController;
import com.app.restclient.models.User;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * App-wide helpers: preferences, messages, analytics, the default headers and the one-time set up.
 */
public class Utility {

    private static final String PREFERENCES = "rest_client_preferences";

    private static Utility instance;

    private SharedPreferences preferences;

    public static synchronized Utility getInstance() {
        if (instance == null) {
            instance = new Utility();
        }
        return instance;
    }

    /**
     * Opens the app's preferences; RestController calls it once at start.
     */
    public void initialize() {
        preferences = RestController.getInstance().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private SharedPreferences preferences(Context context) {
        return preferences != null ? preferences : context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    @SuppressWarnings("unchecked")
    public <T> T readPreference(Context context, String key, T defaultValue) {
        Object value = preferences(context).getAll().get(key);
        return value != null ? (T) value : defaultValue;
    }

    public void writePreference(Context context, String key, Object value) {
        SharedPreferences.Editor editor = preferences(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, value != null ? value.toString() : null);
        }
        editor.apply();
    }

    public boolean isSetUp(Context context) {
        return readPreference(context, "set_up", false);
    }

    /**
     * One-time set up: the app's own folder for the files it writes.
     */
    public void setUp(String appName) {
        new File(RestController.getInstance().getFilesDir(), appName).mkdirs();
        writePreference(RestController.getInstance(), "set_up", true);
    }

    /**
     * Logs an analytics event named after the action, with its category and params.
     */
    public void logEvent(String category, String action, Map<String, ?> params) {
        Bundle bundle = new Bundle();
        bundle.putString("category", category);
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            bundle.putString(entry.getKey(), String.valueOf(entry.getValue()));
        }
        RestController.getInstance().getAnalytics().logEvent(action, bundle);
    }

    /**
     * For the signed-in user (at app start and after a sign-in): keeps the user's record under
     * users/{uid}/user-info, with this device's push token, where other users find them by email.
     */
    public void onSignedIn(Context context, GoogleSignInAccount account, boolean atStart) {
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        User user = new User();
        user.setEmail(firebaseUser.getEmail());
        user.setName(firebaseUser.getDisplayName());
        user.setImageUrl(firebaseUser.getPhotoUrl() != null ? firebaseUser.getPhotoUrl().toString() : null);
        user.getPushTokens().add(FirebaseInstanceId.getInstance().getToken());
        RestController.getInstance().getDatabase().getReference().child("users").child(firebaseUser.getUid()).child("user-info").setValue(user);
    }

    public void showToast(String message, Context context) {
        Toast.makeText(context != null ? context : RestController.getInstance(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The built-in header names with the values offered for each; a new map on every call.
     */
    public Map<String, List<String>> getDefaultHeaders() {
        Map<String, List<String>> headers = new HashMap<>();
        headers.put("Content-Type", new ArrayList<>(Arrays.asList("application/json", "application/xml",
                "application/x-www-form-urlencoded", "multipart/form-data", "text/plain", "text/html")));
        headers.put("Accept", new ArrayList<>(Arrays.asList("*/*", "application/json", "application/xml", "text/plain", "text/html")));
        headers.put("Accept-Encoding", new ArrayList<>(Arrays.asList("gzip", "deflate", "identity")));
        headers.put("Cache-Control", new ArrayList<>(Arrays.asList("no-cache", "no-store", "max-age=0")));
        headers.put("Connection", new ArrayList<>(Arrays.asList("keep-alive", "close")));
        return headers;
    }
}
