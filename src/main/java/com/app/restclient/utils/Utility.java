package com.app.restclient.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;
import androidx.core.content.ContextCompat;

import com.app.restclient.R;
import com.app.restclient.app.RestController;
import com.app.restclient.models.User;
import com.app.restclient.receivers.NotificationReceiver;
import com.app.restclient.ui.chat.ChatActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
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

    // Chat notifications, time stamps and trackEvent (issue 12).

    /**
     * The same analytics event as logEvent, under the name NotificationReceiver calls.
     */
    public void trackEvent(String category, String action, Map<String, ?> params) {
        logEvent(category, action, params);
    }

    /**
     * A CHAT_NOTIFICATION push (data "title", "body", and "emailId", the user whose thread it is):
     * tapping opens Chat; its Reply action hands the typed text to NotificationReceiver under the
     * RemoteInput key "notification_reply", with EMAIL_ID and NOTIFICATION_ID.
     */
    public void showChatNotification(Context context, RemoteMessage remoteMessage, boolean silent) {
        Map<String, String> data = remoteMessage.getData();
        int notificationId = (int) System.currentTimeMillis();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel("com.app.restclient",
                    context.getString(R.string.chat_channel), NotificationManager.IMPORTANCE_HIGH));
        }
        Intent intent = new Intent(context, ChatActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, intent, pendingFlags());

        Intent replyIntent = new Intent(context, NotificationReceiver.class);
        replyIntent.putExtra("EMAIL_ID", data.get("emailId"));
        replyIntent.putExtra("NOTIFICATION_ID", notificationId);
        PendingIntent replyPendingIntent = PendingIntent.getBroadcast(context, notificationId, replyIntent, pendingFlags(true));
        RemoteInput remoteInput = new RemoteInput.Builder("notification_reply")
                .setLabel(context.getString(R.string.chat_reply)).build();
        NotificationCompat.Action replyAction = new NotificationCompat.Action.Builder(R.drawable.ic_chat_start,
                context.getString(R.string.chat_reply), replyPendingIntent).addRemoteInput(remoteInput).build();

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "com.app.restclient")
                .setSmallIcon(R.drawable.ic_chat_start)
                .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
                .setContentTitle(data.get("title"))
                .setContentText(data.get("body"))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(data.get("body")))
                .setAutoCancel(true)
                .setSilent(silent)
                .setContentIntent(contentIntent)
                .addAction(replyAction);
        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    public int pendingFlags() {
        return pendingFlags(false);
    }

    /**
     * FLAG_UPDATE_CURRENT, with the mutability Android 12+ asks for; an inline reply's intent must be
     * mutable so the typed text can be added to it.
     */
    public int pendingFlags(boolean mutable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return PendingIntent.FLAG_UPDATE_CURRENT | (mutable ? PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_IMMUTABLE);
        }
        return PendingIntent.FLAG_UPDATE_CURRENT;
    }

    public String formatTimestamp(long timestamp) {
        return new SimpleDateFormat("MMM dd, yyyy hh:mm a", Locale.getDefault()).format(new Date(timestamp));
    }
}
