/*
 * Gathers the app's shared helpers behind one lazily created instance: preference reads and
 * writes, display formatting, Postman conversion, Firebase sync of collections, features and
 * environments, chat notifications and the clearing steps. Firebase work goes through
 * RestController's database root under users/<uid>, and local writes made from Firebase listeners
 * are handed to BackgroundHelper.executeCode. onSignedIn ties several helpers together: it writes
 * the user record, then runs syncFeature and syncCollections and schedules the sync job.
 * Preference calls work before initialize by opening the same file from a given context.
 */
package com.app.restclient.utils;

import android.app.Activity;
import android.text.TextUtils;
import com.app.restclient.interfaces.BackgroundHelper;
import com.app.restclient.interfaces.ThreadHelper;
import com.app.restclient.models.EnvironmentVariable;
import com.app.restclient.models.Feature;
import com.app.restclient.models.FirebaseConfigurations;
import com.app.restclient.storage.AppDatabase;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;
import androidx.core.content.ContextCompat;

import com.app.restclient.R;
import com.app.restclient.app.RestController;
import com.app.restclient.models.Header;
import com.app.restclient.models.PostFormData;
import com.app.restclient.models.Request;
import com.app.restclient.models.Tab;
import com.app.restclient.models.User;
import com.app.restclient.receivers.NotificationReceiver;
import com.app.restclient.services.SyncJobService;
import com.app.restclient.ui.chat.ChatActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import java.io.File;
import java.text.SimpleDateFormat;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.apache.http.impl.EnglishReasonPhraseCatalog;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import com.google.auth.oauth2.GoogleCredentials;
import com.google.auth.oauth2.ServiceAccountCredentials;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import android.graphics.Color;
import android.util.Base64;
import android.webkit.URLUtil;
import app.request.ImportCollectionDialog;
import com.app.restclient.models.Collection;
import com.app.restclient.models.FormBody;
import com.app.restclient.models.NotificationShareCollection;
import com.app.restclient.models.TextBody;
import com.app.restclient.models.postman.Auth;
import com.app.restclient.models.postman.HeaderData;
import com.app.restclient.models.postman.Postman;
import com.app.restclient.models.postman.PostmanRequest;
import com.app.restclient.models.postman.QueryParams;
import com.app.restclient.retrofit.services.Api;
import com.google.android.material.textfield.TextInputEditText;
import java.io.IOException;
import java.text.DateFormat;
import network.ApiClient;
import okhttp3.HttpUrl;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import android.os.Handler;
import android.os.Looper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.app.restclient.interfaces.BitmapHelper;
import com.app.restclient.models.Event;
import com.app.restclient.storage.RestClientDao;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import java.util.HashSet;
import java.util.Set;
import org.greenrobot.eventbus.EventBus;
import retrofit2.Retrofit;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * App-wide helpers: preferences, messages, analytics, the default headers and the one-time set up.
 */
public class Utility {

    /**
     * Name of the single SharedPreferences file that every read and write here uses.
     */
    private static final String PREFERENCES = "rest_client_preferences";

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static Utility instance;

    /**
     * Null until initialize runs; preferences(Context) covers that gap.
     */
    private SharedPreferences preferences;

    /**
     * synchronized, so two threads calling it first at the same moment cannot create two
     * instances.
     */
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
        // Before initialize, the file is opened from the caller's context under the same name, so
        // both paths see the same values.
        return preferences != null ? preferences : context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    @SuppressWarnings("unchecked")
    public <T> T readPreference(Context context, String key, T defaultValue) {
        // getAll returns the stored value whatever its type, and the cast to T is unchecked, so a
        // key must be read with a default of the type it was written as, e.g. set_up as a Boolean.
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
            // Any other type is stored as text, so a Float 1.5f becomes "1.5". A null value clears
            // the key, because putString with null removes it.
            editor.putString(key, value != null ? value.toString() : null);
        }
        // apply changes the in-memory values at once and writes to disk in the background.
        editor.apply();
    }

    public boolean isSetUp(Context context) {
        // False until setUp has completed.
        return readPreference(context, "set_up", false);
    }

    /**
     * One-time set up: the app's own folder for the files it writes.
     */
    public void setUp(String appName) {
        // The folder is made first, then the default environment is inserted, and the set_up flag
        // is written last, so if an earlier step throws, isSetUp stays false and set up runs
        // again.
        new File(RestController.getInstance().getFilesDir(), appName).mkdirs();
        insertDefaultEnvironment();
        writePreference(RestController.getInstance(), "set_up", true);
    }

    /**
     * Logs an analytics event named after the action, with its category and params.
     */
    public void logEvent(String category, String action, Map<String, ?> params) {
        Bundle bundle = new Bundle();
        bundle.putString("category", category);
        // Every param value goes in as a String through String.valueOf, so 3 becomes "3" and null
        // becomes "null"; a param named category overwrites the category put above.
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
        // Requires a signed-in Firebase user; with none, getEmail is called on null and throws.
        FirebaseUser firebaseUser = getCurrentUser();
        User user = new User();
        user.setEmail(firebaseUser.getEmail());
        user.setName(firebaseUser.getDisplayName());
        user.setImageUrl(firebaseUser.getPhotoUrl() != null ? firebaseUser.getPhotoUrl().toString() : null);
        user.getPushTokens().add(FirebaseInstanceId.getInstance().getToken());
        // setValue replaces the whole user-info node with this freshly built User.
        RestController.getInstance().getDatabase().getReference().child("users").child(firebaseUser.getUid()).child("user-info").setValue(user);
        syncFeature(firebaseUser);
        // The account's collections too.
        syncCollections();
        // SyncJobService writes the account's unsynced rows.
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(context));
        // mustSchedule throws when the job cannot be scheduled instead of returning a result code.
        dispatcher.mustSchedule(dispatcher.newJobBuilder().setService(SyncJobService.class).setTag("sync").build());
    }

    public void showToast(String message, Context context) {
        // A null context falls back to the application context from RestController.
        Toast.makeText(context != null ? context : RestController.getInstance(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The built-in header names with the values offered for each; a new map on every call.
     */
    public Map<String, List<String>> getDefaultHeaders() {
        Map<String, List<String>> headers = new HashMap<>();
        // Each list is a new ArrayList, so a caller may add or remove values without affecting
        // later calls; the map is a HashMap and keeps no key order.
        headers.put("Content-Type", new ArrayList<>(Arrays.asList("application/json", "application/xml",
                "application/x-www-form-urlencoded", "multipart/form-data", "text/plain", "text/html")));
        headers.put("Accept", new ArrayList<>(Arrays.asList("*/*", "application/json", "application/xml", "text/plain", "text/html")));
        headers.put("Accept-Encoding", new ArrayList<>(Arrays.asList("gzip", "deflate", "identity")));
        headers.put("Cache-Control", new ArrayList<>(Arrays.asList("no-cache", "no-store", "max-age=0")));
        headers.put("Connection", new ArrayList<>(Arrays.asList("keep-alive", "close")));
        // The header dialog's own entries: a free key and value, and the three auth forms.
        headers.put("Custom header", new ArrayList<>());
        headers.put("Authorization (Basic)", new ArrayList<>());
        headers.put("Authorization (Bearer)", new ArrayList<>());
        headers.put("Authorization (Hawk Auth)", new ArrayList<>());
        return headers;
    }

    /**
     * Puts a "MMM dd, yyyy" date String before each day's requests, the form HistoryAdapter
     * compares with today and yesterday. The requests keep their order.
     */
    public List groupRequestsByDate(List requests) {
        List items = new ArrayList();
        // The formatter uses the default locale, so the label text follows the device language.
        DateFormat formatter = new SimpleDateFormat("MMM dd, yyyy");
        for (Object request : requests) {
            // Timestamps are epoch milliseconds stored as text; one that is not a number throws
            // NumberFormatException.
            String date = formatter.format(Long.parseLong(((Request) request).getTimestamp()));
            // A date already in the list is not added again, so requests must arrive grouped by
            // day. Days A, A, B give A, r1, r2, B, r3, but A, B, A puts the third request under B.
            if (!items.contains(date)) {
                items.add(date);
            }
            items.add(request);
        }
        return items;
    }

    /**
     * One row per collection name, the first stored entry standing for its collection.
     */
    public List<Collection> toCollectionList(List rows) {
        Map<String, Collection> collections = new LinkedHashMap<>();
        for (Object row : rows) {
            // putIfAbsent keeps the first row for each name, and LinkedHashMap keeps names in
            // first-seen order: rows X1, Y1, X2 give X1, Y1.
            collections.putIfAbsent(((Collection) row).getCollectionName(), (Collection) row);
        }
        return new ArrayList<>(collections.values());
    }

    /**
     * Green for 2xx, blue for 3xx, orange for 4xx, red for 5xx, grey otherwise.
     */
    public int getResponseCodeColor(int code) {
        // Integer division picks out the hundreds: 404 gives 4 (orange), while 1000 gives 10 and
        // -1 gives 0, both grey.
        switch (code / 100) {
            case 2:
                return Color.parseColor("#43A047");
            case 3:
                return Color.parseColor("#1E88E5");
            case 4:
                return Color.parseColor("#FB8C00");
            case 5:
                return Color.parseColor("#E53935");
            default:
                return Color.GRAY;
        }
    }

    /**
     * The signed-in user's collections in the database, or null when nobody is signed in.
     */
    private DatabaseReference remoteCollections() {
        FirebaseUser user = getCurrentUser();
        return user == null ? null : RestController.getInstance().getDatabase().getReference()
                .child("users").child(user.getUid()).child("collection");
    }

    /**
     * Writes the entry under users/<uid>/collection. An entry without a key gets a new one, which
     * a stored entry keeps locally too.
     */
    public void syncCollection(Collection collection) {
        DatabaseReference collections = remoteCollections();
        if (collections == null) {
            return;
        }
        if (TextUtils.isEmpty(collection.getFirebaseKey())) {
            // push() makes a unique key locally without a network call; the key is set before any
            // write so the local and remote copies share it.
            collection.setFirebaseKey(collections.push().getKey());
            // An entry with id 0 has no row yet; importCollection stores it after this call, and
            // by then it carries the key.
            if (collection.getId() != 0) {
                // Passes the row back to insertCollection so the stored copy gets the new key too.
                AppDatabase.getInstance(RestController.getInstance()).restClientDao().insertCollection(collection);
            }
        }
        // setValue replaces whatever is under the key with this entry.
        collections.child(collection.getFirebaseKey()).setValue(collection);
    }

    public void deleteRemoteCollection(String firebaseKey) {
        DatabaseReference collections = remoteCollections();
        if (collections != null && !TextUtils.isEmpty(firebaseKey)) {
            // With a missing key or nobody signed in there is nothing remote to remove.
            collections.child(firebaseKey).removeValue();
        }
    }

    /**
     * Writes every entry of the renamed collection again, under its new name.
     */
    public void notifyCollectionRenamed(String collectionName) {
        // The local rows already have the new name; syncCollection rewrites each one under its
        // existing key, or gives it a key.
        for (Object collection : AppDatabase.getInstance(RestController.getInstance()).restClientDao().getCollectionsByName(collectionName)) {
            syncCollection((Collection) collection);
        }
    }

    /**
     * Removes a history entry's copy under users/<uid>/history; an entry without a key has none.
     */
    public void deleteFirebaseRequest(String firebaseKey) {
        FirebaseUser user = getCurrentUser();
        if (user != null && !TextUtils.isEmpty(firebaseKey)) {
            RestController.getInstance().getDatabase().getReference().child("users").child(user.getUid())
                    .child("history").child(firebaseKey).removeValue();
        }
    }

    /**
     * Fetches a Postman v1 collection from the link and stores its requests as one collection
     * (synced for a signed-in user). The callback runs on the UI thread: dismiss on success,
     * onError with the reason otherwise.
     */
    public void importCollection(TextInputEditText linkInput, String link,
            final ImportCollectionDialog.ImportCallback callback, final Activity activity) {
        // guessUrl adds a scheme to a bare link; HttpUrl.get throws IllegalArgumentException for
        // text that is still not a URL, before any request is made.
        HttpUrl url = HttpUrl.get(URLUtil.guessUrl(link));
        // Retrofit needs a base URL, so the client is built on the link's root, and the full link
        // is passed to getDataFromPostman.
        ApiClient.getClient(url.resolve("/").toString()).create(Api.class).getDataFromPostman(url.toString())
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                        try {
                            if (!response.isSuccessful()) {
                                // A non-2xx reply becomes an IOException carrying code and
                                // message, e.g. "404 Not Found", and goes to onFailure like a
                                // network error.
                                throw new IOException(response.code() + " " + response.message());
                            }
                            // body().string() reads the whole body and closes it.
                            Postman postman = new Gson().fromJson(response.body().string(), Postman.class);
                            if (postman == null || TextUtils.isEmpty(postman.getName())) {
                                throw new IOException("Not a Postman collection");
                            }
                            long timestamp = System.currentTimeMillis();
                            for (PostmanRequest postmanRequest : postman.getRequests()) {
                                Collection collection = new Collection();
                                collection.setCollectionName(postman.getName());
                                collection.setRequestTitle(postmanRequest.getName());
                                // Entries are deleted by timestamp, so each gets its own.
                                collection.setTimestamp(timestamp++);
                                // The request shares its entry's timestamp; three requests
                                // starting at time t get t, t+1 and t+2.
                                collection.setRequest(toRequest(postmanRequest, collection.getTimestamp()));
                                // The entry is synced before it is inserted, so it is stored with
                                // its remote key; with nobody signed in syncCollection returns and
                                // the row is stored without a key.
                                syncCollection(collection);
                                AppDatabase.getInstance(RestController.getInstance()).restClientDao().insertCollection(collection);
                            }
                            new BackgroundHelper().executeCodeUi(activity, callback::dismiss);
                        } catch (Exception e) {
                            // Any exception from parsing or storing, a null body included, is
                            // reported through the same onFailure path.
                            onFailure(call, e);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // The error text is the exception's message, e.g. "Not a Postman
                        // collection".
                        new BackgroundHelper().executeCodeUi(activity, () -> callback.onError(t.getMessage()));
                    }
                });
    }

    private Request toRequest(PostmanRequest postmanRequest, long timestamp) {
        Request request = new Request();
        request.setTimestamp(String.valueOf(timestamp));
        // The method is upper-cased, so "get" becomes "GET".
        request.setMethod(postmanRequest.getMethod().toUpperCase());
        String url = postmanRequest.getUrl();
        // A v1 url also carries its query, which queryParams lists again.
        if (!postmanRequest.getQueryParams().isEmpty() && url.contains("?")) {
            // Only the part before the first '?' is kept: "/users?page=2" with a page param
            // becomes "/users" plus a page row, so the query is not sent twice. With no listed
            // params the query stays in the URL.
            url = url.substring(0, url.indexOf('?'));
        }
        request.setUrl(url);
        for (QueryParams param : postmanRequest.getQueryParams()) {
            request.getQueryParameters().add(new Header(param.getKey(), param.getValue()));
        }
        for (HeaderData header : postmanRequest.getHeaderData()) {
            request.getHeaderList().add(new Header(header.getKey(), header.getValue()));
        }
        Auth auth = postmanRequest.getAuth();
        // Basic auth fields are collected by key; username u and password p become "Basic "
        // followed by the base64 of "u:p", without line wrapping.
        if (auth != null && "basic".equalsIgnoreCase(auth.getType())) {
            Map<String, String> fields = new HashMap<>();
            for (HeaderData field : auth.getBasic()) {
                fields.put(field.getKey(), field.getValue());
            }
            request.getHeaderList().add(new Header("Authorization", "Basic " + Base64.encodeToString(
                    (fields.get("username") + ":" + fields.get("password")).getBytes(), Base64.NO_WRAP)));
        } else if (auth != null && "bearer".equalsIgnoreCase(auth.getType()) && !auth.getBearer().isEmpty()) {
            // Only the first bearer entry's value is used; an empty bearer list adds no header.
            request.getHeaderList().add(new Header("Authorization", "Bearer " + auth.getBearer().get(0).getValue()));
        }
        // Raw mode takes precedence: its text becomes a TEXT body and any form data is ignored.
        if ("raw".equalsIgnoreCase(postmanRequest.getDataMode())) {
            TextBody textBody = new TextBody();
            textBody.setBodyType("TEXT");
            textBody.setRawText(postmanRequest.getRawModeData());
            request.setTextBody(textBody);
        } else if (!postmanRequest.getData().isEmpty()) {
            FormBody formBody = new FormBody();
            formBody.setBodyType("FORM");
            for (HeaderData field : postmanRequest.getData()) {
                // Every field becomes a TEXT row.
                PostFormData formData = new PostFormData();
                formData.setKey(field.getKey());
                formData.setValue(field.getValue());
                formData.setType("TEXT");
                formBody.getFormDataList().add(formData);
            }
            request.setFormBody(formBody);
        }
        return request;
    }

    public FirebaseUser getCurrentUser() {
        // Null when nobody is signed in; saveSharedCollection and onSignedIn require a signed-in
        // user.
        return FirebaseAuth.getInstance().getCurrentUser();
    }

    /**
     * Leaves the collection's entries in the recipient's notifications (users/<key>/notifications)
     * as PENDING, from the signed-in user, for the recipient to accept.
     */
    public void saveSharedCollection(List items, String message, String collectionName, User targetUser,
            Activity activity, String targetUserKey) {
        // Only the sender's email and name go into the notification.
        User sender = new User();
        sender.setEmail(getCurrentUser().getEmail());
        sender.setName(getCurrentUser().getDisplayName());
        DatabaseReference notification = RestController.getInstance().getDatabase().getReference()
                .child("users").child(targetUserKey).child("notifications").push();
        NotificationShareCollection shareCollection = new NotificationShareCollection();
        shareCollection.setFirebaseKey(notification.getKey());
        shareCollection.setUser(sender);
        shareCollection.setCollectionName(collectionName);
        shareCollection.setMessage(message);
        shareCollection.setCollectionList(items);
        shareCollection.setStatus("PENDING");
        shareCollection.setTimestamp(System.currentTimeMillis());
        // The record is written before the push message is attempted, so a failed send still
        // leaves the share waiting in the recipient's notifications.
        notification.setValue(shareCollection);
        // The recipient's devices hear of it through the app's notification service.
        if (!TextUtils.isEmpty(AppConstants.SHARE_NOTIFICATION_URL) && !targetUser.getPushTokens().isEmpty()) {
            Map<String, String> fields = new HashMap<>();
            // All of the recipient's tokens go in one comma-separated field, e.g. "t1,t2".
            fields.put("tokens", TextUtils.join(",", targetUser.getPushTokens()));
            fields.put("messageType", "SHARE_COLLECTION");
            fields.put("title", RestController.getInstance().getString(R.string.shared_a_collection_with_you, sender.getName(), collectionName.toUpperCase()));
            fields.put("body", message);
            if (getCurrentUser().getPhotoUrl() != null) {
                fields.put("imageUrl", getCurrentUser().getPhotoUrl().toString());
            }
            try {
                // execute() blocks until the reply arrives, so this method must run off the main
                // thread; a send error is only logged.
                new Retrofit.Builder().baseUrl(HttpUrl.get(AppConstants.SHARE_NOTIFICATION_URL).resolve("/")).build().create(Api.class)
                        .sendCollectionShareNotification(AppConstants.SHARE_NOTIFICATION_URL, fields).execute();
            } catch (IOException e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Reloads the "REST" settings row into AppConstants once a screen has saved it.
     */
    public void onSettingsChanged() {
        RestController.getInstance().loadSettings();
    }

    /**
     * A filled, rounded background with a thin outline, both from colour resources.
     */
    public Drawable createBackgroundDrawable(Context context, int colorRes, int strokeColorRes) {
        // Sizes scale with screen density: at density 2.0 the outline is 2 px wide and the corner
        // radius is 8 px.
        float density = context.getResources().getDisplayMetrics().density;
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(ContextCompat.getColor(context, colorRes));
        drawable.setStroke(Math.round(density), ContextCompat.getColor(context, strokeColorRes));
        drawable.setCornerRadius(4 * density);
        return drawable;
    }

    public void showSnackbar(String message, Activity activity) {
        // Skipped for a null or finishing activity, whose content view may be gone.
        if (activity != null && !activity.isFinishing()) {
            Snackbar.make(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_SHORT).show();
        }
    }

    // Chat notifications and time stamps.

    /**
     * A CHAT_NOTIFICATION push (data "title", "body", and "emailId", the user whose thread it is):
     * tapping opens Chat; its Reply action hands the typed text to NotificationReceiver under the
     * RemoteInput key "notification_reply", with EMAIL_ID and NOTIFICATION_ID.
     */
    public void showChatNotification(Context context, RemoteMessage remoteMessage, boolean silent) {
        Map<String, String> data = remoteMessage.getData();
        // Millisecond time cut to int gives each notification its own id. The id is also the
        // request code of both PendingIntents, so FLAG_UPDATE_CURRENT does not make one
        // notification's intents overwrite another's.
        int notificationId = (int) System.currentTimeMillis();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist from Android 8.0; creating an existing channel again does not make a
        // second one, so it is done on every call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel("com.app.restclient",
                    context.getString(R.string.chat_channel), NotificationManager.IMPORTANCE_HIGH));
        }
        Intent intent = new Intent(context, ChatActivity.class);
        // NEW_TASK is needed to start an activity from a non-activity context; CLEAR_TOP removes
        // activities above an existing ChatActivity.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, intent, pendingFlags());

        Intent replyIntent = new Intent(context, NotificationReceiver.class);
        replyIntent.putExtra("EMAIL_ID", data.get("emailId"));
        replyIntent.putExtra("NOTIFICATION_ID", notificationId);
        // The reply intent must be mutable so the system can add the typed RemoteInput text.
        PendingIntent replyPendingIntent = PendingIntent.getBroadcast(context, notificationId, replyIntent, pendingFlags(true));
        RemoteInput remoteInput = new RemoteInput.Builder("notification_reply")
                .setLabel(context.getString(R.string.chat_reply)).build();
        NotificationCompat.Action replyAction = new NotificationCompat.Action.Builder(R.drawable.ic_chat_start,
                context.getString(R.string.chat_reply), replyPendingIntent).addRemoteInput(remoteInput).build();

        // The channel id matches the one created above; silent true posts without sound or
        // vibration.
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
        // Below Android 12 no mutability flag is needed.
        return PendingIntent.FLAG_UPDATE_CURRENT;
    }

    public String formatTimestamp(long timestamp) {
        // A new formatter is made on each call, since SimpleDateFormat is not thread-safe; the
        // text has the short month, two-digit day, year and 12-hour time with AM/PM.
        return new SimpleDateFormat("MMM dd, yyyy hh:mm a", Locale.getDefault()).format(new Date(timestamp));
    }

    /**
     * Header or query rows as name to value, in row order. The header dialog's auth labels
     * ("Authorization (Basic)", "(Bearer)", "(Hawk Auth)") are sent under the name Authorization.
     */
    public Map<String, String> convertToMap(List<Header> list) {
        Map<String, String> map = new LinkedHashMap<>();
        for (Header header : list) {
            // A repeated name keeps its first position but takes the later value: rows Accept=a
            // and Accept=b give Accept=b.
            map.put(header.getKey().startsWith("Authorization (") ? "Authorization" : header.getKey(), header.getValue());
        }
        return map;
    }

    public boolean hasFiles(List<PostFormData> list) {
        for (PostFormData data : list) {
            // Case is ignored, so "file" and "FILE" both count.
            if ("FILE".equalsIgnoreCase(data.getType())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The TEXT rows of a form as key to value.
     */
    public Map<String, String> getFormParams(List<PostFormData> list) {
        Map<String, String> map = new LinkedHashMap<>();
        for (PostFormData data : list) {
            // FILE rows are left out, and a later row with the same key replaces the earlier
            // value.
            if ("TEXT".equalsIgnoreCase(data.getType())) {
                map.put(data.getKey(), data.getValue());
            }
        }
        return map;
    }

    /**
     * Copies the picked file into the cache folder and gives the copy's file Uri. An image wider or
     * taller than max pixels is scaled down to fit max first.
     */
    public Uri getFileUri(Uri uri, int max, Activity activity) throws Exception {
        // The copy takes the Uri's last path segment as its name; a later pick with the same
        // segment replaces it.
        File file = new File(activity.getCacheDir(), uri.getLastPathSegment());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the size without allocating pixels; for a file that is not
        // an image both sizes stay -1, so it is copied unchanged.
        bounds.inJustDecodeBounds = true;
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        // The stream is opened again because the bounds pass used up the first one.
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (bounds.outWidth > max || bounds.outHeight > max) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                // The longer side is scaled down to max: 4000x3000 with max 1024 gives scale 0.256
                // and 1024x768, which is then written as JPEG at quality 90.
                float scale = (float) max / Math.max(bitmap.getWidth(), bitmap.getHeight());
                Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true)
                        .compress(Bitmap.CompressFormat.JPEG, 90, out);
            } else {
                // Small images and other files are copied byte for byte in 8 KB chunks.
                byte[] buffer = new byte[8192];
                for (int read; (read = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, read);
                }
            }
        }
        return Uri.fromFile(file);
    }

    public void updateCursor(EditText editText) {
        // Moves the cursor after the last character.
        editText.setSelection(editText.getText().length());
    }

    /**
     * JSON indented by four spaces; text that is not a JSON object or array comes back as it is.
     */
    public String formatJson(String json) {
        try {
            // nextValue reads one value; a bare string or number is neither an object nor an array
            // and comes back unchanged, as does text that fails to parse.
            Object value = new JSONTokener(json).nextValue();
            if (value instanceof JSONObject) {
                return ((JSONObject) value).toString(4);
            } else if (value instanceof JSONArray) {
                return ((JSONArray) value).toString(4);
            }
        } catch (JSONException e) {
            Logger.log("formatJson", e.getMessage());
        }
        return json;
    }

    /**
     * XML indented by four spaces; text that does not parse comes back as it is.
     */
    public String formatXml(String xml) {
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // This property sets the indent width to four spaces; INDENT alone turns on the line
            // breaks.
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
            StringWriter writer = new StringWriter();
            transformer.transform(new StreamSource(new StringReader(xml)), new StreamResult(writer));
            return writer.toString();
        } catch (Exception e) {
            return xml;
        }
    }

    /**
     * The code with its reason phrase, e.g. 200 gives "200 OK". A code with no phrase, such as
     * the app's own 1000 and 2000 failure codes, is given alone.
     */
    public String getStatusText(int code) {
        // Only codes from 100 to 599 are looked up, and the catalog also gives null for unknown
        // codes inside that range, so 299 gives "299".
        String reason = code >= 100 && code < 600 ? EnglishReasonPhraseCatalog.INSTANCE.getReason(code, Locale.ENGLISH) : null;
        return reason == null ? String.valueOf(code) : code + " " + reason;
    }

    /**
     * The open tabs (Request and Tab entries, told apart by their value field) saved by saveTabs;
     * the trailing add item is left out.
     */
    public List getSavedTabs() {
        List tabs = new ArrayList();
        String json = readPreference(RestController.getInstance(), "saved_tabs", "");
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            // The saved JSON is a mixed list, so each element's value field picks the class it is
            // read as, and the list keeps the saved order.
            for (JsonElement element : JsonParser.parseString(json).getAsJsonArray()) {
                JsonElement value = element.getAsJsonObject().get("value");
                if (value != null && "Request".equals(value.getAsString())) {
                    tabs.add(gson.fromJson(element, Request.class));
                } else if (value != null && "Tab".equals(value.getAsString())) {
                    tabs.add(gson.fromJson(element, Tab.class));
                }
            }
        }
        return tabs;
    }

    public void saveTabs(List tabs) {
        // getSavedTabs reads this back and keeps only the entries whose value field is Request or
        // Tab.
        writePreference(RestController.getInstance(), "saved_tabs", new Gson().toJson(tabs));
    }

    // Push tester: the service-account file for FCM v1 and its access token.

    /**
     * Writes the text to a file of that name in the app's folder and returns the file.
     */
    public File writeFile(String name, String content) {
        // The folder name is fixed here as "Rest Client", independent of the name passed to setUp.
        File folder = new File(RestController.getInstance().getFilesDir(), "Rest Client");
        folder.mkdirs();
        File file = new File(folder, name);
        // An existing file is overwritten; on an I/O error the error is logged and the same File
        // is still returned.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Logger.logException(e);
        }
        return file;
    }

    public String readFile(File file) throws IOException {
        try (FileInputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            // The whole file is held in memory and decoded as UTF-8.
            return out.toString("UTF-8");
        }
    }

    /**
     * An empty message when the text is a service-account key with the fields a send needs;
     * otherwise what is wrong with it.
     */
    public String validateServiceAccountJson(String json) {
        try {
            JSONObject object = new JSONObject(json);
            // optString gives an empty string for a missing key, so a missing type and a wrong
            // type are both refused here.
            if (!"service_account".equals(object.optString("type"))) {
                return "Not a service account JSON file";
            }
            // Fields are checked in this order and the first missing one is named, e.g. "The JSON
            // file has no private_key".
            for (String field : new String[]{"project_id", "private_key", "client_email", "token_uri"}) {
                if (TextUtils.isEmpty(object.optString(field))) {
                    return String.format("The JSON file has no %s", field);
                }
            }
            return "";
        } catch (JSONException e) {
            return "Invalid JSON file";
        }
    }

    /**
     * An OAuth access token for sending messages, asked from the token server that the
     * service-account file names, with a token signed by the file's key.
     */
    public String getAccessToken(File serviceAccountJson) throws IOException {
        try (FileInputStream in = new FileInputStream(serviceAccountJson)) {
            GoogleCredentials credentials = ServiceAccountCredentials.fromStream(in)
                    .createScoped(Collections.singletonList("https://www.googleapis.com/auth/firebase.messaging"));
            // refresh makes a blocking network call to the token server, so this must run off the
            // main thread; failures come out as IOException.
            credentials.refresh();
            return credentials.getAccessToken().getTokenValue();
        }
    }

    /**
     * The user's referral code: the letters and digits of the email's name part, in capitals.
     */
    public String getReferralCode(String email) {
        // With no '@' the whole text is used, so "a.b-c9@mail" gives "ABC9". The ROOT locale keeps
        // upper-casing the same on every device.
        return email.substring(0, email.indexOf('@') < 0 ? email.length() : email.indexOf('@'))
                .replaceAll("[^A-Za-z0-9]", "").toUpperCase(Locale.ROOT);
    }

    /**
     * Reads the app's configuration once and applies it: the admin's email, the UPI address, the
     * share flag and the premium features' rows. RestController calls it once at start.
     */
    public void loadConfigurations() {
        // The configuration is the database's "configurations" node.
        RestController.getInstance().getDatabase().getReference().child("configurations").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A missing node gives null, and nothing is changed.
                final FirebaseConfigurations configurations = dataSnapshot.getValue(FirebaseConfigurations.class);
                if (configurations == null) {
                    return;
                }
                // These static values change only when the read completes, so code that reads them
                // earlier sees their previous values.
                AppConstants.ADMIN_EMAIL = configurations.getAdmin_email();
                AppConstants.UPI_ID = configurations.getUpi_address();
                AppConstants.shareEnabled = configurations.isShare_collection();
                // The DAO write is handed to BackgroundHelper.executeCode instead of running
                // inside the database callback.
                new BackgroundHelper().executeCode(new ThreadHelper() {
                    @Override
                    public void threadCode() {
                        AppDatabase.getInstance(RestController.getInstance()).restClientDao().insertPremiumFeatures(configurations.getPremium_features());
                    }
                });
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Logger.log("Utility", "loadConfigurations: " + databaseError.getMessage());
            }
        });
    }

    /**
     * The environment the app starts with: the REST home offers its variables and creates new
     * environments from it, and the Environments screen always keeps one environment and one
     * variable. It is laid only while there is no environment: at the first run, and after a
     * sign-in has cleared the local ones.
     */
    private void insertDefaultEnvironment() {
        // Any stored environment name, not only Default, stops the insert.
        if (!AppDatabase.getInstance(RestController.getInstance()).restClientDao().getEnvironmentNames().isEmpty()) {
            return;
        }
        EnvironmentVariable variable = new EnvironmentVariable();
        variable.setEnvironmentName("Default");
        variable.setName("host");
        variable.setValue("localhost");
        variable.setTimeStamp(System.currentTimeMillis());
        variable.setState("NOT_SYNCED");
        AppDatabase.getInstance(RestController.getInstance()).restClientDao().insertEnvironmentVariable(variable);
    }

    /**
     * Keeps the signed-in user's feature row (free uses and unlocks, under users/<uid>/feature) as
     * the local row. A user who has none gets a new one, keyed by their referral code.
     */
    public void syncFeature(final FirebaseUser firebaseUser) {
        // Needs a signed-in user, whose email seeds the referral code of a new row.
        final DatabaseReference reference = RestController.getInstance().getDatabase().getReference().child("users").child(firebaseUser.getUid()).child("feature");
        reference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Feature value = dataSnapshot.getValue(Feature.class);
                // A user with no remote row gets a new Feature, which is written remotely first
                // and then stored locally like a fetched one.
                if (value == null) {
                    value = new Feature();
                    value.setReferralCode(getReferralCode(firebaseUser.getEmail()));
                    reference.setValue(value);
                }
                final Feature feature = value;
                new BackgroundHelper().executeCode(new ThreadHelper() {
                    @Override
                    public void threadCode() {
                        AppDatabase.getInstance(RestController.getInstance()).restClientDao().insertFeature(feature);
                        // The sign-in clears the local environments; the user starts again from the first run's.
                        insertDefaultEnvironment();
                    }
                });
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Logger.log("Utility", "syncFeature: " + databaseError.getMessage());
            }
        });
    }

    /**
     * Removes the remote copies (users/<uid>/environment) of environment variables whose rows
     * have been deleted.
     */
    public void handleDeletedItems(List items) {
        FirebaseUser user = getCurrentUser();
        for (Object item : items) {
            // Items of other types and variables without a key are skipped; with nobody signed in
            // nothing is removed.
            if (user != null && item instanceof EnvironmentVariable && !TextUtils.isEmpty(((EnvironmentVariable) item).getFirebaseKey())) {
                RestController.getInstance().getDatabase().getReference().child("users").child(user.getUid())
                        .child("environment").child(((EnvironmentVariable) item).getFirebaseKey()).removeValue();
            }
        }
    }

    /**
     * Records the session on RestController and, once signed in, brings the account's data here
     * (onSignedIn). The count the caller passes (-1) is not used.
     */
    public void updateSession(boolean loggedIn, int count, GoogleSignInAccount account) {
        RestController.getInstance().setLoggedIn(loggedIn);
        // The user is read from FirebaseAuth again, so after sign-out RestController receives
        // null.
        RestController.getInstance().setCurrentUser(getCurrentUser());
        // A signed-out session is only recorded; nothing is fetched.
        if (loggedIn) {
            onSignedIn(RestController.getInstance(), account, false);
        }
    }

    /**
     * The account's collections (users/<uid>/collection) that are not stored here yet become new
     * rows, and the collections screen reloads.
     */
    public void syncCollections() {
        DatabaseReference collections = remoteCollections();
        if (collections == null) {
            return;
        }
        collections.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull final DataSnapshot dataSnapshot) {
                new BackgroundHelper().executeCode(() -> {
                    RestClientDao dao = AppDatabase.getInstance(RestController.getInstance()).restClientDao();
                    Set<String> stored = new HashSet<>();
                    // The keys of all local rows are collected once, so each remote child is
                    // checked against a set; rows without a key add null, which matches no child.
                    for (Object row : dao.getAllCollections()) {
                        stored.add(((Collection) row).getFirebaseKey());
                    }
                    for (DataSnapshot child : dataSnapshot.getChildren()) {
                        Collection collection = child.getValue(Collection.class);
                        // Only children missing locally are added; an entry already stored is not
                        // updated from its remote copy.
                        if (collection != null && !stored.contains(child.getKey())) {
                            // Ids are per device: a shared entry carries the sender's.
                            collection.setId(0);
                            collection.setFirebaseKey(child.getKey());
                            dao.insertCollection(collection);
                        }
                    }
                    // The event is posted even when nothing was added, so the screen reloads after
                    // every fetch.
                    Event event = new Event();
                    event.setCode("FIREBASE_UPDATE_COLLECTION");
                    EventBus.getDefault().post(event);
                });
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    public void clearUserData() {
        // History, tabs, settings and preferences are cleared by the separate methods below.
        AppDatabase.getInstance(RestController.getInstance()).restClientDao().deleteAllUserInfo();
    }

    /**
     * The preferences that belong to an account: the chosen environment and the referral link.
     */
    public void clearPreferences() {
        // Other keys, such as set_up, stay.
        preferences(RestController.getInstance()).edit().remove("selected_environment").remove("referral_link").apply();
    }

    public void clearCache() {
        File[] files = RestController.getInstance().getCacheDir().listFiles();
        // listFiles gives null when the folder cannot be read, which is treated as empty;
        // File.delete does not remove a folder that still holds files.
        for (File file : files != null ? files : new File[0]) {
            file.delete();
        }
    }

    /**
     * The app keeps no favourites, bookmarks or drafts of its own; nothing to clear.
     */
    public void clearFavorites() {
    }

    public void clearBookmarks() {
    }

    public void clearDrafts() {
    }

    public void clearHistory() {
        AppDatabase.getInstance(RestController.getInstance()).restClientDao().deleteAllRequests();
    }

    public void clearTabs() {
        // Both the in-memory tab list and the saved copy are cleared, so the tabs do not come back
        // at the next start.
        if (RestController.getInstance().getItems() != null) {
            RestController.getInstance().getItems().clear();
        }
        preferences(RestController.getInstance()).edit().remove("saved_tabs").apply();
    }

    /**
     * Back to the default settings: loadSettings writes them when there is no row.
     */
    public void clearSettings() {
        AppDatabase.getInstance(RestController.getInstance()).restClientDao().deleteAllSettings();
        // Deleting first and then reloading makes loadSettings write the defaults into
        // AppConstants.
        onSettingsChanged();
    }

    /**
     * Loads the image through Glide (on the main thread, as Glide asks) and hands the bitmap to the
     * helper, or null when it cannot be loaded.
     */
    public void loadBitmap(final Context context, final String url, final BitmapHelper helper) {
        // Posting to the main looper lets callers on any thread use this; the application context
        // keeps the load from being tied to an activity's lifecycle.
        new Handler(Looper.getMainLooper()).post(() -> Glide.with(context.getApplicationContext()).asBitmap().load(url)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        helper.showNotification(resource);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        // A failed load still calls the helper, with null, so the helper is called
                        // on failure as well.
                        helper.showNotification(null);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                }));
    }
}
