/*
 * Serves as the app-wide Application object, holding shared singletons and session state that
 * other components reach through the static getInstance() accessor and the getters and setters.
 * onCreate records the instance and prepares the Firebase database and analytics. It then loads
 * stored settings on a background thread into AppConstants statics and starts any pending one-time
 * setup. If a Firebase user is already signed in, it runs the sign-in handling and, for the admin
 * account, publishes an admin record. getInstance() returns null until onCreate has run.
 */
package com.app.restclient.app;

import android.content.Context;
import android.os.AsyncTask;

import com.android.billingclient.api.BillingClient;
import com.app.restclient.interfaces.CloudHelper;
import com.app.restclient.interfaces.InternetConnectionListener;
import com.app.restclient.interfaces.RestHelper;
import com.app.restclient.models.Request;
import com.app.restclient.models.Settings;
import com.app.restclient.models.User;
import com.app.restclient.storage.AppDatabase;
import com.app.restclient.storage.RestClientDao;
import com.app.restclient.utils.AppConstants;
import com.app.restclient.utils.Utility;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;

import app.base.BaseApplication;
import androidx.multidex.MultiDex;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class RestController extends BaseApplication {

    /**
     * Assigned in onCreate; every later caller of getInstance() relies on it being set there
     * first.
     */
    private static RestController instance;

    private CloudHelper cloudHelper;

    private FirebaseDatabase database;

    private FirebaseAnalytics analytics;

    private FirebaseUser currentUser;

    private InternetConnectionListener connectionListener;

    private BillingClient billingClient;

    private RestHelper restHelper;

    private boolean loggedIn;

    /**
     * setItems replaces this reference outright, so a list obtained earlier from getItems no
     * longer reflects later replacements.
     */
    private List items = new ArrayList<>();

    public static RestController getInstance() {
        return instance;
    }

    public BillingClient getBillingClient() {
        return billingClient;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext, before onCreate, so classes in secondary dex files can be
        // loaded from the start of the app's life.
        MultiDex.install(this);
    }

    public CloudHelper getCloudHelper() {
        return cloudHelper;
    }

    public FirebaseDatabase getDatabase() {
        return database;
    }

    public FirebaseAnalytics getAnalytics() {
        return analytics;
    }

    public InternetConnectionListener getConnectionListener() {
        return connectionListener;
    }

    public RestHelper getRestHelper() {
        return restHelper;
    }

    public List getItems() {
        return items;
    }

    public FirebaseUser getCurrentUser() {
        // Queries FirebaseAuth on every call and caches the result, so a value given to
        // setCurrentUser is overwritten by the next call here.
        return currentUser = FirebaseAuth.getInstance().getCurrentUser();
    }

    public void loadSettings() {
        // The work runs on AsyncTask's background executor, so when loadSettings returns the
        // AppConstants values may not be updated yet.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                int rows = AppDatabase.getInstance(RestController.getInstance()).restClientDao().countSettings();
                // No settings row means a first run: a "REST" row with defaults is built and
                // stored. In this branch the timeout values go only into the row; the AppConstants
                // timeout fields keep whatever values they already had.
                if (rows == 0) {
                    // insert into database...
                    Settings model = new Settings();
                    model.setKey("REST");
                    model.setDeleteHistory("NEVER");
                    model.setConnectionTimeout(60);
                    model.setReadTimeout(60);
                    model.setWriteTimeout(60);
                    model.setMaxTabLimit(7);
                    // validation part
                    AppConstants.validation.put("empty_body_as_text", false);
                    AppConstants.validation.put("empty_header_value", false);
                    AppConstants.validation.put("empty_query_param_value", false);
                    AppConstants.validation.put("empty_basic_auth_value", false);
                    AppConstants.validation.put("empty_bearer_auth_value", false);
                    // The five flags go into the shared static map first and are then copied into
                    // the model, so both hold the same false defaults.
                    model.getValidation().putAll(AppConstants.validation);
                    // now default header value
                    Map<String, List<String>> map = Utility.getInstance().getDefaultHeaders();
                    model.getHeaderMap().putAll(map);
                    // The static field points at the model's own map object, not a copy, so
                    // changes through either are seen by the other.
                    AppConstants.headerMap = model.getHeaderMap();
                    // put a row...
                    AppDatabase.getInstance(RestController.getInstance()).restClientDao().insertSettings(model);

                } else {
                    // just get a row and initialize connection timout
                    Settings model = AppDatabase.getInstance(RestController.getInstance()).restClientDao().getSettings("REST");
                    // Rows can exist without one keyed "REST"; then nothing is loaded and every
                    // AppConstants value stays unchanged.
                    if (model != null) {
                        AppConstants.connectionTimeout = model.getConnectionTimeout();
                        AppConstants.readTimeout = model.getReadTimeout();
                        AppConstants.writeTimeout = model.getWriteTimeout();
                        AppConstants.toggleSSL = model.isToggleSSL();
                        AppConstants.toggleApiResponse = model.isToggleApiResponse();
                        AppConstants.requestRedirect = model.isRequestRedirect();
                        // Old history is pruned on this same background thread before validation
                        // and header values are applied.
                        deleteOldHistory(model.getDeleteHistory());
                        // now check validation
                        if(!model.getValidation().isEmpty()){
                            // A saved map replaces the static map reference wholesale; the else
                            // branch instead puts the five false defaults into the existing static
                            // map.
                            AppConstants.validation = model.getValidation();
                        }else{
                            // validation part
                            AppConstants.validation.put("empty_body_as_text", false);
                            AppConstants.validation.put("empty_header_value", false);
                            AppConstants.validation.put("empty_query_param_value", false);
                            AppConstants.validation.put("empty_basic_auth_value", false);
                            AppConstants.validation.put("empty_bearer_auth_value", false);
                        }
                        // let see header values...
                        if(!model.getHeaderMap().isEmpty()){
                            AppConstants.headerMap = model.getHeaderMap();
                        }else{
                            // An empty saved header map falls back to freshly built defaults,
                            // which are not written back to the database.
                            AppConstants.headerMap = Utility.getInstance().getDefaultHeaders();
                        }

                    }
                }
            }
        });
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void clearConnectionListener(){
        this.connectionListener = null;
    }

    public void setBillingClient(BillingClient billingClient) {
        this.billingClient = billingClient;
    }

    public void setCloudHelper(CloudHelper cloudHelper) {
        this.cloudHelper = cloudHelper;
    }

    public void setConnectionListener(InternetConnectionListener connectionListener) {
        this.connectionListener = connectionListener;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before loadSettings, whose background task calls getInstance() to reach the
        // database.
        this.instance = this;
        this.database = FirebaseDatabase.getInstance();
        // Firebase requires disk persistence to be enabled before any other use of this database
        // instance, so this must stay directly after getInstance.
        this.database.setPersistenceEnabled(true);
        this.analytics = FirebaseAnalytics.getInstance(RestController.this);
        loadSettings();
        Utility.getInstance().initialize();
        // the admin's email and the premium features, before the admin check below
        Utility.getInstance().loadConfigurations();
        // one-time setup in the background if not done yet
        if(!Utility.getInstance().isSetUp(RestController.getInstance())){
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    Utility.getInstance().setUp("Rest Client");
                }
            });

        }
        // check for current user...
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            Utility.getInstance().onSignedIn(RestController.this, null, true);
            // for admin purpose...
            if (AppConstants.ADMIN_EMAIL.equalsIgnoreCase(FirebaseAuth.getInstance().getCurrentUser().getEmail())) {
                User model = new User();
                model.setEmail(FirebaseAuth.getInstance().getCurrentUser().getEmail());
                model.setName(FirebaseAuth.getInstance().getCurrentUser().getDisplayName());
                // Adds the device's current instance ID token to the admin's push token list.
                model.getPushTokens().add(FirebaseInstanceId.getInstance().getToken());
                // setValue replaces the whole chats/admin node, so each launch by the admin
                // overwrites the record written before.
                RestController.getInstance().getDatabase().getReference().child("chats").child("admin").setValue(model);
            }
        }
    }

    public void setRestHelper(RestHelper restHelper) {
        this.restHelper = restHelper;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }


    public void setItems(List items) {
        this.items = items;
    }

    public void setCurrentUser(FirebaseUser currentUser) {
        this.currentUser = currentUser;
    }

    /**
     * Deletes the saved history older than the settings' choice: a day (DAILY), a week (WEEK) or
     * a month (MONTH). NEVER keeps it all.
     */
    private void deleteOldHistory(String deleteHistory) {
        // The cutoff is the current time moved back by one period. For example, with "WEEK" a
        // request stamped eight days ago falls before the cutoff and is deleted, while one stamped
        // six days ago is kept.
        Calendar before = Calendar.getInstance();
        // A null setting throws NullPointerException here. "NEVER" and any other unmatched value
        // return through the default branch without deleting anything.
        switch (deleteHistory) {
            case "DAILY":
                before.add(Calendar.DAY_OF_YEAR, -1);
                break;
            case "WEEK":
                before.add(Calendar.WEEK_OF_YEAR, -1);
                break;
            case "MONTH":
                before.add(Calendar.MONTH, -1);
                break;
            default:
                return;
        }
        RestClientDao dao = AppDatabase.getInstance(this).restClientDao();
        for (Object item : dao.getAllRequests()) {
            String timestamp = ((Request) item).getTimestamp();
            // Timestamps are parsed as epoch milliseconds to compare with the cutoff. A
            // non-numeric timestamp throws NumberFormatException, which ends the background task
            // before the remaining settings are applied.
            if (Long.parseLong(timestamp) < before.getTimeInMillis()) {
                dao.deleteRequestByTimestamp(timestamp);
            }
        }
    }
}
