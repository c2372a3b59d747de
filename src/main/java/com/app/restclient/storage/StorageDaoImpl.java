/*
 * Turns each RestClientDao call into one SQL statement and passes it to a few private helpers:
 * execute for writes, insert for an INSERT OR REPLACE built from a column array, and list, first
 * and count for reads that map each cursor row through a Reader. Insert methods give their values
 * in the order of a column array, while the read methods look columns up by name, so both have to
 * stay in step with the tables. A collection row carries a full copy of its request under
 * "collection_"-prefixed columns, and readRequest serves both tables through that prefix. Batch
 * inserts share one Room transaction.
 */
package com.app.restclient.storage;

import android.database.Cursor;
import android.text.TextUtils;

import com.app.restclient.models.Collection;
import com.app.restclient.models.EnvironmentVariable;
import com.app.restclient.models.Feature;
import com.app.restclient.models.FileBody;
import com.app.restclient.models.FormBody;
import com.app.restclient.models.Notification;
import com.app.restclient.models.NotificationShareCollection;
import com.app.restclient.models.PremiumFeature;
import com.app.restclient.models.Request;
import com.app.restclient.models.Response;
import com.app.restclient.models.Settings;
import com.app.restclient.models.TextBody;
import com.app.restclient.models.User;
import com.app.restclient.models.UserInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * RestClientDao over the version 13 tables that AppDatabase_Impl creates. List, map and object
 * fields go through the converters of this package as JSON text. An embedded object (a request's
 * bodies, response and notification, a collection's request, a notification's user) whose columns
 * are all NULL reads back as null. An id of 0 is stored as NULL, so the table assigns the next one.
 */
public class StorageDaoImpl implements RestClientDao {
    /**
     * Holds 25 names, in the order requestValues returns its values, so a column added here needs
     * a value at the same position there. It has no id, because insertRequest puts "id" in front,
     * giving 26 columns. insertCollection reuses it with the "collection_" prefix.
     */
    private static final String[] REQUEST_COLUMNS = {"request_timestamp", "request_url", "request_method", "request_headers", "request_query", "request_state", "request_firebase_key", "request_name", "text_body_type", "text_raw_text", "file_body_type", "form_body_type", "form_form_data", "response_response_code", "response_response_time", "response_response_headers", "response_response_body", "response_content_type", "notification_api_key", "notification_token", "notification_endPoint", "notification_sendAs", "notification_notification", "notification_data", "notification_serviceAccountJson"};
    /**
     * id is the collection row's own key, while collection_id holds the embedded request's id,
     * which readRequest reads back as prefix "collection_" plus "id". These seven names come
     * before the 25 prefixed request columns, 32 in all.
     */
    private static final String[] COLLECTION_COLUMNS = {"id", "collection_collection_name", "collection_request_title", "collection_timestamp", "collection_firebase_key", "collection_state", "collection_id"};
    /**
     * Order must match the values insertSettings passes; header_map is the one column without the
     * settings_ prefix.
     */
    private static final String[] SETTINGS_COLUMNS = {"settings_key", "settings_connection_timeout", "settings_read_timeout", "settings_write_timeout", "settings_delete_history", "settings_toggle_ssl", "settings_toggle_api_response", "settings_validation", "header_map", "settings_request_redirect", "settings_max_tab_limit"};
    /**
     * Order must match the value list in saveUserInfo, with the converted push tokens last.
     */
    private static final String[] USER_INFO_COLUMNS = {"user_info_uuid", "user_info_device_id", "user_info_referral_code", "user_info_name", "user_info_email", "user_info_image_url", "user_info_notification_count", "user_info_push_tokens"};
    private static final String[] NOTIFICATION_COLUMNS = {"notification_firebase_key", "notification_timestamp", "notification_status", "notification_message", "notification_collection_name", "notification_collection", "notification_title", "notification_user_name", "notification_user_email", "notification_user_image_url", "notification_user_notification_count", "notification_user_push_tokens"};
    /**
     * Order must match insertFeature; feature_map holds the status map as converter text.
     */
    private static final String[] FEATURE_COLUMNS = {"feature_device_id", "feature_referral_code", "feature_total_installs", "feature_referral_enable", "feature_total_points", "feature_map"};
    /**
     * Order must match the per-item values in insertPremiumFeatures; there is no integer row id
     * here, premium_feature_id is text taken from the feature.
     */
    private static final String[] PREMIUM_FEATURE_COLUMNS = {"premium_feature_title", "premium_feature_description", "premium_feature_imageUrl", "premium_feature_points", "premium_feature_premium", "premium_feature_id", "premium_feature_state", "premium_feature_free_count", "premium_feature_premium_count"};
    /**
     * Order must match insertEnvironmentVariable; id comes first so rowId can turn 0 into NULL.
     */
    private static final String[] ENVIRONMENT_COLUMNS = {"id", "env_variable_value", "env_variable_timestamp", "env_variable_name", "env_name", "env_firebase_key", "env_state"};

    /**
     * Every helper goes through this: writes through its open helper's writable database, reads
     * through query, batches through runInTransaction.
     */
    private final AppDatabase database;

    public StorageDaoImpl(AppDatabase database) {
        this.database = database;
    }

    // Request operations
    @Override
    public void insertRequest(Request request) {
        // Puts the id ahead of requestValues so the 26 values line up with "id" plus
        // REQUEST_COLUMNS; with OR REPLACE a request whose id already exists overwrites that row.
        insert("request_table", concat(new String[]{"id"}, REQUEST_COLUMNS), concat(new Object[]{rowId(request.getId())}, requestValues(request)));
    }

    /**
     * All inserts run in one transaction and become visible together; an exception partway,
     * including a ClassCastException from an element that is not a Request, rolls back the earlier
     * inserts of the batch as well.
     */
    @Override
    public void insertRequests(List requests) {
        database.runInTransaction(() -> {
            for (Object request : requests) {
                insertRequest((Request) request);
            }
        });
    }

    /**
     * Each request replaces the row with its id.
     */
    @Override
    public void updateRequests(List requests) {
        // A request whose id is 0 is not an update: rowId binds NULL and it is added as a new row.
        insertRequests(requests);
    }

    /**
     * Highest id first.
     */
    @Override
    public List getAllRequests() {
        return list(c -> readRequest(c, ""), "SELECT * FROM request_table ORDER BY id DESC");
    }

    /**
     * Names are not required to be unique here; with no ORDER BY, which match comes back is left
     * to SQLite, and null comes back when none matches. A null name matches nothing, since = never
     * holds against NULL in SQL.
     */
    @Override
    public Request getRequestByName(String request_name) {
        return first(c -> readRequest(c, ""), "SELECT * FROM request_table WHERE request_name = ?", request_name);
    }

    @Override
    public void deleteAllRequests() {
        execute("DELETE FROM request_table");
    }

    /**
     * This statement touches only request_table; collections keep their own copies of the request.
     */
    @Override
    public void deleteRequest(String request_name) {
        execute("DELETE FROM request_table WHERE request_name = ?", request_name);
    }

    /**
     * The requests saved in the named collection.
     */
    @Override
    public List getRequestsByCollectionName(String request_collection_name) {
        // Reads the request copy stored in each matching collection row, not rows of
        // request_table; a collection row saved without a request yields a null element in the
        // list.
        return list(c -> readRequest(c, "collection_"), "SELECT * FROM collection_table WHERE collection_collection_name = ?", request_collection_name);
    }

    @Override
    public List getRequestsByCollectionId(String id) {
        // Matched on the collection row's own id column, not on collection_id, which holds the
        // request's id.
        return list(c -> readRequest(c, "collection_"), "SELECT * FROM collection_table WHERE id = ?", id);
    }

    @Override
    public List searchHistory(String request_url) {
        // Substring match: the argument is wrapped in % on both sides, so "api" finds any url
        // containing it. An empty string matches every non-NULL url, a null argument makes the
        // pattern NULL and matches nothing, and a % or _ inside the argument acts as a wildcard.
        // SQLite's LIKE ignores case for ASCII letters.
        return list(c -> readRequest(c, ""), "SELECT * FROM request_table WHERE request_url LIKE '%' || ? || '%' ORDER BY id DESC", request_url);
    }

    @Override
    public Request getRequestByTimestamp(String request_timestamp) {
        // The timestamp is compared as stored text; the first match or null is returned.
        return first(c -> readRequest(c, ""), "SELECT * FROM request_table WHERE request_timestamp = ?", request_timestamp);
    }

    @Override
    public void deleteRequestByTimestamp(String request_timestamp) {
        // Removes every row with this timestamp, not just the first.
        execute("DELETE FROM request_table WHERE request_timestamp = ?", request_timestamp);
    }

    // Collection operations
    @Override
    public void insertCollection(Collection collection) {
        // Read once, so the null checks and the values below all see the same request.
        Request request = collection.getRequest();
        // Writes the collection's seven columns, then the 25 request columns under the
        // "collection_" prefix. With no request, collection_id and all 25 are NULL, which is what
        // makes readRequest return null for this row. Example: a collection holding request id 7
        // stores 7 in collection_id and rowId of its own id in id.
        insert("collection_table", concat(COLLECTION_COLUMNS, prefixed("collection_", REQUEST_COLUMNS)), concat(new Object[]{rowId(collection.getId()), collection.getCollectionName(), collection.getRequestTitle(), collection.getTimestamp(), collection.getFirebaseKey(), collection.getState(), request == null ? null : request.getId()}, request == null ? new Object[REQUEST_COLUMNS.length] : requestValues(request)));
    }

    /**
     * Changes every request_table row with this name; collection copies of the request keep their
     * old state and key.
     */
    @Override
    public void updateRequestState(String request_name, int state, String firebase_key) {
        execute("UPDATE request_table SET request_state = ?, request_firebase_key = ? WHERE request_name = ?", state, firebase_key, request_name);
    }

    @Override
    public void insertCollections(List collections) {
        // One transaction for the whole list, as in insertRequests.
        database.runInTransaction(() -> {
            for (Object collection : collections) {
                insertCollection((Collection) collection);
            }
        });
    }

    /**
     * No ORDER BY, so rows come in whatever order SQLite returns them.
     */
    @Override
    public List getAllCollections() {
        return list(this::readCollection, "SELECT * FROM collection_table");
    }

    /**
     * Matches the collection row's id, not the embedded request's id; null when absent.
     */
    @Override
    public Collection getCollectionById(long uniqueId) {
        return first(this::readCollection, "SELECT * FROM collection_table WHERE id = ?", uniqueId);
    }

    @Override
    public void deleteAllCollections() {
        execute("DELETE FROM collection_table");
    }

    /**
     * Removes every row with this name, so the whole collection goes, since each saved request is
     * its own row.
     */
    @Override
    public void deleteCollection(String request_collection_name) {
        execute("DELETE FROM collection_table WHERE collection_collection_name = ?", request_collection_name);
    }

    /**
     * Counts collection_table rows, not request_table rows, that match all three values; a null in
     * any argument gives 0.
     */
    @Override
    public int countRequestsByFirebaseKey(String request_state, String request_firebase_key, String request_collection_name) {
        return count("SELECT COUNT(*) FROM collection_table WHERE collection_state = ? AND collection_firebase_key = ? AND collection_collection_name = ?", request_state, request_firebase_key, request_collection_name);
    }

    @Override
    public List getCollectionsByName(String request_collection_name) {
        return list(this::readCollection, "SELECT * FROM collection_table WHERE collection_collection_name = ?", request_collection_name);
    }

    /**
     * One row per saved request, so this is the number of requests in the collection, rows saved
     * without a request included.
     */
    @Override
    public int countCollections(String request_collection_name) {
        return count("SELECT COUNT(*) FROM collection_table WHERE collection_collection_name = ?", request_collection_name);
    }

    @Override
    public void updateRequestFirebaseKey(String request_name, String request_firebase_key) {
        // Like updateRequestState, this changes request_table only, not the copies held by
        // collections.
        execute("UPDATE request_table SET request_firebase_key = ? WHERE request_name = ?", request_firebase_key, request_name);
    }

    @Override
    public int countAllCollections() {
        return count("SELECT COUNT(*) FROM collection_table");
    }

    /**
     * Delegates to countCollections, so this counts collection_table rows with the name, not
     * request_table rows.
     */
    @Override
    public int countRequests(String request_collection_name) {
        return countCollections(request_collection_name);
    }

    @Override
    public int countRequestsByCollection(String request_collection_name) {
        // Same count as countRequests and countCollections.
        return countCollections(request_collection_name);
    }

    @Override
    public List getRequestsByState(String request_state) {
        return list(c -> readRequest(c, ""), "SELECT * FROM request_table WHERE request_state = ?", request_state);
    }

    @Override
    public List getCollectionsByState(String collection_state) {
        return list(this::readCollection, "SELECT * FROM collection_table WHERE collection_state = ?", collection_state);
    }

    @Override
    public List getCollectionNames() {
        // Read by position because only one column is selected; each name appears once, in no
        // fixed order.
        return list(c -> c.getString(0), "SELECT DISTINCT collection_collection_name FROM collection_table");
    }

    @Override
    public List searchCollections(String collection_collection_name) {
        // LIKE substring match as in searchHistory, returning whole rows, so a collection with
        // five requests appears five times.
        return list(this::readCollection, "SELECT * FROM collection_table WHERE collection_collection_name LIKE '%' || ? || '%'", collection_collection_name);
    }

    @Override
    public void renameCollection(String newName, String oldName) {
        // Renames every row of the collection at once; newName comes first in the parameters, the
        // reverse of renameVariable.
        execute("UPDATE collection_table SET collection_collection_name = ? WHERE collection_collection_name = ?", newName, oldName);
    }

    @Override
    public void updateRequestTitle(String collection_request_title, int id) {
        // The id is the collection row's id; only its title column changes, not the embedded
        // request's name.
        execute("UPDATE collection_table SET collection_request_title = ? WHERE id = ?", collection_request_title, id);
    }

    @Override
    public Collection getCollectionByTimestamp(long collection_timestamp) {
        // First collection row with exactly this timestamp, or null.
        return first(this::readCollection, "SELECT * FROM collection_table WHERE collection_timestamp = ?", collection_timestamp);
    }

    @Override
    public void deleteCollectionByTimestamp(long collection_timestamp) {
        execute("DELETE FROM collection_table WHERE collection_timestamp = ?", collection_timestamp);
    }

    // Environment Variable operations
    @Override
    public void insertEnvironmentVariable(EnvironmentVariable variable) {
        // A variable with id 0 gets the next id through rowId, and one with an existing id
        // overwrites that row; the timestamp goes in third place, between value and name, as in
        // ENVIRONMENT_COLUMNS.
        insert("environment_variable_table", ENVIRONMENT_COLUMNS, rowId(variable.getId()), variable.getValue(), variable.getTimeStamp(), variable.getName(), variable.getEnvironmentName(), variable.getFirebaseKey(), variable.getState());
    }

    @Override
    public void insertEnvironmentVariables(List variables) {
        // One transaction for the whole list, so a failed cast or insert rolls back every variable
        // of the batch.
        database.runInTransaction(() -> {
            for (Object variable : variables) {
                insertEnvironmentVariable((EnvironmentVariable) variable);
            }
        });
    }

    @Override
    public List getAllEnvironmentVariables() {
        return list(this::readEnvironmentVariable, "SELECT * FROM environment_variable_table");
    }

    @Override
    public List getEnvironmentVariablesByName(String env_variable_name) {
        // Matches the variable name in every environment.
        return list(this::readEnvironmentVariable, "SELECT * FROM environment_variable_table WHERE env_variable_name = ?", env_variable_name);
    }

    @Override
    public List getEnvironmentVariables(String env_name) {
        return list(this::readEnvironmentVariable, "SELECT * FROM environment_variable_table WHERE env_name = ?", env_name);
    }

    @Override
    public EnvironmentVariable getEnvironmentVariableById(int id) {
        // Null when no row has this id.
        return first(this::readEnvironmentVariable, "SELECT * FROM environment_variable_table WHERE id = ?", id);
    }

    @Override
    public void deleteEnvironmentVariableById(int id) {
        execute("DELETE FROM environment_variable_table WHERE id = ?", id);
    }

    @Override
    public void deleteAllEnvironmentVariables() {
        execute("DELETE FROM environment_variable_table");
    }

    @Override
    public void deleteEnvironmentVariable(String env_variable_name) {
        // Deletes the variable of this name from every environment, not only one.
        execute("DELETE FROM environment_variable_table WHERE env_variable_name = ?", env_variable_name);
    }

    @Override
    public void updateEnvironmentVariableTimestamp(String env_variable_name, long timestamp) {
        // Also spans all environments: every row with this variable name gets the new timestamp.
        execute("UPDATE environment_variable_table SET env_variable_timestamp = ? WHERE env_variable_name = ?", timestamp, env_variable_name);
    }

    /**
     * Counts the variables with this name (first argument) in this environment (second argument).
     */
    @Override
    public int countEnvironmentVariables(String env_variable_name, String env_name) {
        return count("SELECT COUNT(*) FROM environment_variable_table WHERE env_variable_name = ? AND env_name = ?", env_variable_name, env_name);
    }

    @Override
    public List getEnvironmentNames() {
        // Distinct env_name values, read by position since only one column is selected.
        return list(c -> c.getString(0), "SELECT DISTINCT env_name FROM environment_variable_table");
    }

    @Override
    public List getEnvironmentVariablesByState(String env_state) {
        return list(this::readEnvironmentVariable, "SELECT * FROM environment_variable_table WHERE env_state = ?", env_state);
    }

    @Override
    public String getSelectedEnvironment() {
        // first adds LIMIT 1 after the ORDER BY, so this is the env_name of the row with the
        // lowest id, or null when the table is empty.
        return first(c -> c.getString(0), "SELECT env_name FROM environment_variable_table ORDER BY id");
    }

    @Override
    public int getEnvironmentCount(String env_name) {
        // 0 both when the environment has no variables and when it does not exist.
        return count("SELECT COUNT(*) FROM environment_variable_table WHERE env_name = ?", env_name);
    }

    @Override
    public int getVariableCount(String env_variable_name) {
        return count("SELECT COUNT(*) FROM environment_variable_table WHERE env_variable_name = ?", env_variable_name);
    }

    @Override
    public void deleteEnvironment(String env_name) {
        // With all its variables gone, the name also drops out of getEnvironmentNames.
        execute("DELETE FROM environment_variable_table WHERE env_name = ?", env_name);
    }

    @Override
    public void renameEnvironment(String newName, String oldName, String env_state) {
        // Bind order follows the SQL, not the parameters: newName, then env_state, then oldName
        // for the WHERE. Every variable of the old environment moves and gets the same state.
        execute("UPDATE environment_variable_table SET env_name = ?, env_state = ? WHERE env_name = ?", newName, env_state, oldName);
    }

    @Override
    public void renameVariable(String oldName, String newName, String env_state) {
        // Parameters come old then new, unlike renameEnvironment and renameCollection, and the
        // bindings put them back in SQL order; the variable is renamed in every environment.
        execute("UPDATE environment_variable_table SET env_variable_name = ?, env_state = ? WHERE env_variable_name = ?", newName, env_state, oldName);
    }

    @Override
    public void updateVariableValue(String env_name, String env_variable_name, String env_variable_value, String env_state) {
        // Only the variable in the given environment changes; a variable of the same name
        // elsewhere keeps its value.
        execute("UPDATE environment_variable_table SET env_variable_value = ?, env_state = ? WHERE env_name = ? AND env_variable_name = ?", env_variable_value, env_state, env_name, env_variable_name);
    }

    @Override
    public void updateVariableById(String env_variable_name, String env_variable_value, long env_variable_timestamp, int id, String env_state) {
        // Rewrites four columns of one row by id; bind order is name, value, timestamp, state,
        // then id.
        execute("UPDATE environment_variable_table SET env_variable_name = ?, env_variable_value = ?, env_variable_timestamp = ?, env_state = ? WHERE id = ?", env_variable_name, env_variable_value, env_variable_timestamp, env_state, id);
    }

    // Settings operations
    @Override
    public void insertSettings(Settings settings) {
        // Values follow SETTINGS_COLUMNS; the three booleans are bound as Java Booleans, and
        // readSettings turns them back with != 0, while validation and the header map go through
        // their converters as text.
        insert("settings_table", SETTINGS_COLUMNS, settings.getKey(), settings.getConnectionTimeout(), settings.getReadTimeout(), settings.getWriteTimeout(), settings.getDeleteHistory(), settings.isToggleSSL(), settings.isToggleApiResponse(), ValidationConverter.serialize(settings.getValidation()), UserHeaderConverter.serialize(settings.getHeaderMap()), settings.isRequestRedirect(), settings.getMaxTabLimit());
    }

    @Override
    public List getAllSettings() {
        return list(this::readSettings, "SELECT * FROM settings_table");
    }

    @Override
    public Settings getSettings(String settings_key) {
        // Null when no row has this key.
        return first(this::readSettings, "SELECT * FROM settings_table WHERE settings_key = ?", settings_key);
    }

    /**
     * Sets the SSL toggle of the row; the middle argument is not used.
     */
    @Override
    public void updateSettingsToggle(String settings_key, String settings_toggle_ssl, int isOn) {
        // readSettings treats any nonzero isOn as on.
        execute("UPDATE settings_table SET settings_toggle_ssl = ? WHERE settings_key = ?", isOn, settings_key);
    }

    @Override
    public void updateSettingsMaxTabLimit(String settings_key, int maxTabLimit) {
        execute("UPDATE settings_table SET settings_max_tab_limit = ? WHERE settings_key = ?", maxTabLimit, settings_key);
    }

    @Override
    public int countSettings() {
        return count("SELECT COUNT(*) FROM settings_table");
    }

    @Override
    public int getTabLimit(String settings_key) {
        // count returns column 0 of the first row as an int, so here it gives the stored tab
        // limit, or 0 when no row has this key.
        return count("SELECT settings_max_tab_limit FROM settings_table WHERE settings_key = ?", settings_key);
    }

    // User Info operations
    @Override
    public void saveUserInfo(UserInfo userInfo) {
        // Push tokens are stored as one text column through StringTypeConverter; the other fields
        // go in as they are, in USER_INFO_COLUMNS order.
        insert("user_info_table", USER_INFO_COLUMNS, userInfo.getUuid(), userInfo.getDeviceId(), userInfo.getReferralCode(), userInfo.getName(), userInfo.getEmail(), userInfo.getImageUrl(), userInfo.getNotificationCount(), StringTypeConverter.serialize(userInfo.getPushTokens()));
    }

    @Override
    public List getAllUserInfos() {
        return list(this::readUserInfo, "SELECT * FROM user_info_table");
    }

    @Override
    public UserInfo getUserInfoByUuid(String user_info_uuid) {
        return first(this::readUserInfo, "SELECT * FROM user_info_table WHERE user_info_uuid = ?", user_info_uuid);
    }

    @Override
    public UserInfo getUserInfo(String user_info_uuid) {
        // Same lookup as getUserInfoByUuid.
        return getUserInfoByUuid(user_info_uuid);
    }

    @Override
    public String getCurrentUserUuid() {
        // uuid of whichever row SQLite returns first, with no ORDER BY; null when no user is
        // saved, and with more than one row the query does not fix which one comes back.
        return first(c -> c.getString(0), "SELECT user_info_uuid FROM user_info_table");
    }

    @Override
    public void updateUserPushTokens(String user_info_uuid, String user_info_device_id, String user_info_push_tokens) {
        // The token string is written as given, not through StringTypeConverter, so the caller
        // must pass text in the format readUserInfo deserializes.
        execute("UPDATE user_info_table SET user_info_device_id = ?, user_info_push_tokens = ? WHERE user_info_uuid = ?", user_info_device_id, user_info_push_tokens, user_info_uuid);
    }

    @Override
    public void deleteAllUserInfo() {
        execute("DELETE FROM user_info_table");
    }

    @Override
    public void deleteUserInfo(String user_info_uuid) {
        execute("DELETE FROM user_info_table WHERE user_info_uuid = ?", user_info_uuid);
    }

    // Notification operations
    @Override
    public List getAllNotifications() {
        return list(this::readNotification, "SELECT * FROM notification_table");
    }

    @Override
    public List getNotificationsByCollection(String notification_collection_name) {
        return list(this::readNotification, "SELECT * FROM notification_table WHERE notification_collection_name = ?", notification_collection_name);
    }

    @Override
    public int countNotifications(String notification_collection_name) {
        return count("SELECT COUNT(*) FROM notification_table WHERE notification_collection_name = ?", notification_collection_name);
    }

    @Override
    public void insertNotification(String notification_firebase_key, String notification_status, long notification_timestamp, int notification_collection_name, String notification_user_name) {
        // Writes five columns only; OR REPLACE deletes a conflicting row before inserting, so a
        // replaced notification loses its message, title, collection list and other user columns
        // instead of keeping them.
        execute("INSERT OR REPLACE INTO notification_table (notification_firebase_key, notification_status, notification_timestamp, notification_collection_name, notification_user_name) VALUES (?, ?, ?, ?, ?)", notification_firebase_key, notification_status, notification_timestamp, notification_collection_name, notification_user_name);
    }

    @Override
    public void updateNotificationTimestamp(String notification_firebase_key, long notification_timestamp, String notification_status) {
        // Matches on firebase key alone, so every row with that key changes.
        execute("UPDATE notification_table SET notification_timestamp = ?, notification_status = ? WHERE notification_firebase_key = ?", notification_timestamp, notification_status, notification_firebase_key);
    }

    @Override
    public void updateNotificationStatus(String notification_firebase_key, String notification_status, String notification_collection_name) {
        // Both the key and the collection name must match.
        execute("UPDATE notification_table SET notification_status = ? WHERE notification_firebase_key = ? AND notification_collection_name = ?", notification_status, notification_firebase_key, notification_collection_name);
    }

    @Override
    public void deleteNotificationsBefore(long notification_timestamp) {
        // Strictly older rows only: with 1000 passed, a row stamped 1000 stays and one stamped 999
        // is deleted.
        execute("DELETE FROM notification_table WHERE notification_timestamp < ?", notification_timestamp);
    }

    @Override
    public int countNotificationsByStatus(String notification_status, String notification_collection_name, String notification_user_name, String notification_user_email) {
        // All four values must match exactly; a null user name or email matches nothing, even
        // where the column is NULL.
        return count("SELECT COUNT(*) FROM notification_table WHERE notification_status = ? AND notification_collection_name = ? AND notification_user_name = ? AND notification_user_email = ?", notification_status, notification_collection_name, notification_user_name, notification_user_email);
    }

    @Override
    public void deleteAllNotifications() {
        execute("DELETE FROM notification_table");
    }

    // Feature operations
    @Override
    public void insertFeature(Feature feature) {
        // The status map goes in as converter text; the boolean is bound as a Java Boolean and
        // read back by readFeature with != 0.
        insert("feature_table", FEATURE_COLUMNS, feature.getDeviceId(), feature.getReferralCode(), feature.getTotalInstalls(), feature.isReferralEnable(), feature.getTotalPoints(), FeatureStatusConverter.serialize(feature.getFeatureStatusMap()));
    }

    @Override
    public Feature getFeature() {
        // First row only, with no ORDER BY; null when the table is empty.
        return first(this::readFeature, "SELECT * FROM feature_table");
    }

    @Override
    public void deleteAll() {
        // Clears these four tables one statement at a time; request_table, settings_table,
        // user_info_table and premium_feature_table keep their rows.
        execute("DELETE FROM collection_table");
        execute("DELETE FROM environment_variable_table");
        execute("DELETE FROM notification_table");
        execute("DELETE FROM feature_table");
    }

    @Override
    public void deleteAllSettings() {
        execute("DELETE FROM settings_table");
    }

    // Premium Feature operations
    @Override
    public void insertPremiumFeatures(List features) {
        // The whole list runs in one transaction, so a failed cast or insert rolls back every
        // feature of the batch.
        database.runInTransaction(() -> {
            for (Object item : features) {
                PremiumFeature feature = (PremiumFeature) item;
                insert("premium_feature_table", PREMIUM_FEATURE_COLUMNS, feature.getTitle(), feature.getDescription(), feature.getImageUrl(), feature.getPoints(), feature.isPremium(), feature.getId(), feature.getState(), feature.getFreeCount(), feature.getPremiumCount());
            }
        });
    }

    @Override
    public List getAllPremiumFeatures() {
        return list(this::readPremiumFeature, "SELECT * FROM premium_feature_table");
    }

    @Override
    public List getPremiumFeaturesByState(String premium_feature_state) {
        return list(this::readPremiumFeature, "SELECT * FROM premium_feature_table WHERE premium_feature_state = ?", premium_feature_state);
    }

    @Override
    public int countPremiumFeatures(String premium_feature_id) {
        // 0 means no feature with this id is saved.
        return count("SELECT COUNT(*) FROM premium_feature_table WHERE premium_feature_id = ?", premium_feature_id);
    }

    // Rows to objects
    private interface Reader<T> {
        /**
         * Maps the row the cursor is on to one object; list moves the cursor, so a reader only
         * reads and never moves it.
         */
        T read(Cursor cursor);
    }

    /**
     * Reads a request from columns named as in request_table, each preceded by prefix (the
     * collection table's copy uses "collection_").
     */
    private Request readRequest(Cursor c, String prefix) {
        // The id column counts too, so in a collection row only collection_id and the request
        // columns are checked, not the collection's own columns.
        if (!present(c, prefix, concat(new String[]{"id"}, REQUEST_COLUMNS))) {
            return null;
        }
        Request request = new Request();
        // With prefix "collection_" this reads collection_id, the request's own id, not the
        // collection row's id.
        request.setId((int) number(c, prefix + "id"));
        request.setTimestamp(text(c, prefix + "request_timestamp"));
        request.setUrl(text(c, prefix + "request_url"));
        request.setMethod(text(c, prefix + "request_method"));
        // Headers and query parameters are both stored as HeaderTypeConverter text.
        request.setHeaderList(HeaderTypeConverter.deserialize(text(c, prefix + "request_headers")));
        request.setQueryParameters(HeaderTypeConverter.deserialize(text(c, prefix + "request_query")));
        request.setState(text(c, prefix + "request_state"));
        request.setFirebaseKey(text(c, prefix + "request_firebase_key"));
        request.setRequestName(text(c, prefix + "request_name"));
        // A body is rebuilt only when one of its columns is non-NULL; for example, a TextBody
        // saved with both fields null reads back as no TextBody at all.
        if (present(c, prefix, "text_body_type", "text_raw_text")) {
            TextBody textBody = new TextBody();
            textBody.setBodyType(text(c, prefix + "text_body_type"));
            textBody.setRawText(text(c, prefix + "text_raw_text"));
            request.setTextBody(textBody);
        }
        // Only the body type of a FileBody is stored, so that is all that comes back.
        if (present(c, prefix, "file_body_type")) {
            FileBody fileBody = new FileBody();
            fileBody.setBodyType(text(c, prefix + "file_body_type"));
            request.setFileBody(fileBody);
        }
        if (present(c, prefix, "form_body_type", "form_form_data")) {
            FormBody formBody = new FormBody();
            formBody.setBodyType(text(c, prefix + "form_body_type"));
            formBody.setFormDataList(FormDataTypeConverter.deserialize(text(c, prefix + "form_form_data")));
            request.setFormBody(formBody);
        }
        // Response headers reuse HeaderTypeConverter, like the request headers.
        if (present(c, prefix, "response_response_code", "response_response_time", "response_response_headers", "response_response_body", "response_content_type")) {
            Response response = new Response();
            response.setResponseCode(text(c, prefix + "response_response_code"));
            response.setResponseTime(text(c, prefix + "response_response_time"));
            response.setHeaderList(HeaderTypeConverter.deserialize(text(c, prefix + "response_response_headers")));
            response.setResponseBody(text(c, prefix + "response_response_body"));
            response.setContentType(text(c, prefix + "response_content_type"));
            request.setResponse(response);
        }
        // For request_table rows the prefix is empty, so these are the request's own notification_
        // columns, not notification_table.
        if (present(c, prefix, "notification_api_key", "notification_token", "notification_endPoint", "notification_sendAs", "notification_notification", "notification_data", "notification_serviceAccountJson")) {
            Notification notification = new Notification();
            notification.setApiKey(text(c, prefix + "notification_api_key"));
            notification.setToken(text(c, prefix + "notification_token"));
            notification.setEndPoint(text(c, prefix + "notification_endPoint"));
            notification.setSendAs(text(c, prefix + "notification_sendAs"));
            notification.setNotificationList(HeaderTypeConverter.deserialize(text(c, prefix + "notification_notification")));
            notification.setDataList(HeaderTypeConverter.deserialize(text(c, prefix + "notification_data")));
            notification.setServiceAccountJson(text(c, prefix + "notification_serviceAccountJson"));
            request.setNotification(notification);
        }
        return request;
    }

    private Collection readCollection(Cursor c) {
        Collection collection = new Collection();
        collection.setId((int) number(c, "id"));
        collection.setCollectionName(text(c, "collection_collection_name"));
        collection.setRequestTitle(text(c, "collection_request_title"));
        // A long here, unlike the request's text timestamp.
        collection.setTimestamp(number(c, "collection_timestamp"));
        collection.setFirebaseKey(text(c, "collection_firebase_key"));
        collection.setState(text(c, "collection_state"));
        // Null when the row was saved without a request.
        collection.setRequest(readRequest(c, "collection_"));
        return collection;
    }

    private Settings readSettings(Cursor c) {
        Settings settings = new Settings();
        settings.setKey(text(c, "settings_key"));
        // Timeouts are read as longs and narrowed back to int.
        settings.setConnectionTimeout((int) number(c, "settings_connection_timeout"));
        settings.setReadTimeout((int) number(c, "settings_read_timeout"));
        settings.setWriteTimeout((int) number(c, "settings_write_timeout"));
        settings.setDeleteHistory(text(c, "settings_delete_history"));
        // Any nonzero stored value counts as true.
        settings.setToggleSSL(number(c, "settings_toggle_ssl") != 0);
        settings.setToggleApiResponse(number(c, "settings_toggle_api_response") != 0);
        settings.setValidation(ValidationConverter.deserialize(text(c, "settings_validation")));
        settings.setHeaderMap(UserHeaderConverter.deserialize(text(c, "header_map")));
        settings.setRequestRedirect(number(c, "settings_request_redirect") != 0);
        settings.setMaxTabLimit((int) number(c, "settings_max_tab_limit"));
        return settings;
    }

    private UserInfo readUserInfo(Cursor c) {
        UserInfo userInfo = new UserInfo();
        userInfo.setUuid(text(c, "user_info_uuid"));
        userInfo.setDeviceId(text(c, "user_info_device_id"));
        userInfo.setReferralCode(text(c, "user_info_referral_code"));
        userInfo.setName(text(c, "user_info_name"));
        userInfo.setEmail(text(c, "user_info_email"));
        userInfo.setImageUrl(text(c, "user_info_image_url"));
        userInfo.setNotificationCount(text(c, "user_info_notification_count"));
        // The token list comes back through the same converter saveUserInfo used.
        userInfo.setPushTokens(StringTypeConverter.deserialize(text(c, "user_info_push_tokens")));
        return userInfo;
    }

    private NotificationShareCollection readNotification(Cursor c) {
        NotificationShareCollection notification = new NotificationShareCollection();
        notification.setFirebaseKey(text(c, "notification_firebase_key"));
        notification.setTimestamp(number(c, "notification_timestamp"));
        notification.setStatus(text(c, "notification_status"));
        notification.setMessage(text(c, "notification_message"));
        notification.setCollectionName(text(c, "notification_collection_name"));
        // The shared collections sit in one text column, read through CollectionTypeConverter.
        notification.setCollectionList(CollectionTypeConverter.deserialize(text(c, "notification_collection")));
        notification.setNotificationTitle(text(c, "notification_title"));
        // The prefix makes these notification_user_name through notification_user_push_tokens; a
        // row written by insertNotification has only a user name, which is enough to rebuild a
        // User.
        if (present(c, "notification_user_", "name", "email", "image_url", "notification_count", "push_tokens")) {
            User user = new User();
            user.setName(text(c, "notification_user_name"));
            user.setEmail(text(c, "notification_user_email"));
            user.setImageUrl(text(c, "notification_user_image_url"));
            user.setNotificationCount(text(c, "notification_user_notification_count"));
            user.setPushTokens(StringTypeConverter.deserialize(text(c, "notification_user_push_tokens")));
            notification.setUser(user);
        }
        return notification;
    }

    private Feature readFeature(Cursor c) {
        Feature feature = new Feature();
        feature.setDeviceId(text(c, "feature_device_id"));
        feature.setReferralCode(text(c, "feature_referral_code"));
        feature.setTotalInstalls((int) number(c, "feature_total_installs"));
        // Any nonzero value counts as enabled.
        feature.setReferralEnable(number(c, "feature_referral_enable") != 0);
        feature.setTotalPoints((int) number(c, "feature_total_points"));
        feature.setFeatureStatusMap(FeatureStatusConverter.deserialize(text(c, "feature_map")));
        return feature;
    }

    private PremiumFeature readPremiumFeature(Cursor c) {
        PremiumFeature feature = new PremiumFeature();
        feature.setTitle(text(c, "premium_feature_title"));
        feature.setDescription(text(c, "premium_feature_description"));
        feature.setImageUrl(text(c, "premium_feature_imageUrl"));
        feature.setPoints((int) number(c, "premium_feature_points"));
        // Any nonzero value counts as premium.
        feature.setPremium(number(c, "premium_feature_premium") != 0);
        // Read as text, unlike the integer ids of the request, collection and environment tables.
        feature.setId(text(c, "premium_feature_id"));
        feature.setState(text(c, "premium_feature_state"));
        feature.setFreeCount((int) number(c, "premium_feature_free_count"));
        feature.setPremiumCount((int) number(c, "premium_feature_premium_count"));
        return feature;
    }

    private EnvironmentVariable readEnvironmentVariable(Cursor c) {
        EnvironmentVariable variable = new EnvironmentVariable();
        variable.setId((int) number(c, "id"));
        variable.setValue(text(c, "env_variable_value"));
        variable.setTimeStamp(number(c, "env_variable_timestamp"));
        variable.setName(text(c, "env_variable_name"));
        variable.setEnvironmentName(text(c, "env_name"));
        variable.setFirebaseKey(text(c, "env_firebase_key"));
        variable.setState(text(c, "env_state"));
        return variable;
    }

    /**
     * The request_table values of a request, in the order of REQUEST_COLUMNS.
     */
    private static Object[] requestValues(Request r) {
        // Each embedded part is fetched once; a missing part gives NULL for every one of its
        // columns below.
        TextBody text = r.getTextBody();
        FileBody file = r.getFileBody();
        FormBody form = r.getFormBody();
        Response response = r.getResponse();
        Notification n = r.getNotification();
        // Per part: 8 request fields, 2 text, 1 file, 2 form, 5 response and 7 notification, 25 in
        // all, matching REQUEST_COLUMNS position by position.
        return new Object[]{r.getTimestamp(), r.getUrl(), r.getMethod(), HeaderTypeConverter.serialize(r.getHeaderList()), HeaderTypeConverter.serialize(r.getQueryParameters()), r.getState(), r.getFirebaseKey(), r.getRequestName(),
                text == null ? null : text.getBodyType(), text == null ? null : text.getRawText(),
                file == null ? null : file.getBodyType(),
                form == null ? null : form.getBodyType(), form == null ? null : FormDataTypeConverter.serialize(form.getFormDataList()),
                response == null ? null : response.getResponseCode(), response == null ? null : response.getResponseTime(), response == null ? null : HeaderTypeConverter.serialize(response.getHeaderList()), response == null ? null : response.getResponseBody(), response == null ? null : response.getContentType(),
                n == null ? null : n.getApiKey(), n == null ? null : n.getToken(), n == null ? null : n.getEndPoint(), n == null ? null : n.getSendAs(), n == null ? null : HeaderTypeConverter.serialize(n.getNotificationList()), n == null ? null : HeaderTypeConverter.serialize(n.getDataList()), n == null ? null : n.getServiceAccountJson()};
    }

    // SQL helpers
    private void execute(String sql, Object... args) {
        // Runs a non-query statement with bound arguments; each call is its own transaction unless
        // it runs inside runInTransaction.
        database.getOpenHelper().getWritableDatabase().execSQL(sql, args);
    }

    private void insert(String table, String[] columns, Object... values) {
        // One ? per column; for example, 3 columns give "?, ?, ?".
        String marks = TextUtils.join(", ", Collections.nCopies(columns.length, "?"));
        // Table and column names go into the SQL text itself, so only the constant arrays above
        // are passed; values must match the columns in number and order, or SQLite rejects the
        // statement.
        execute("INSERT OR REPLACE INTO " + table + " (" + TextUtils.join(", ", columns) + ") VALUES (" + marks + ")", values);
    }

    private <T> List<T> list(Reader<T> reader, String sql, Object... args) {
        // try-with-resources closes the cursor even when a reader throws.
        try (Cursor cursor = database.query(sql, args)) {
            // Sized to the row count up front.
            List<T> rows = new ArrayList<>(cursor.getCount());
            // The cursor starts before the first row, so each row is visited once and an empty
            // result gives an empty list, never null.
            while (cursor.moveToNext()) {
                rows.add(reader.read(cursor));
            }
            return rows;
        }
    }

    private <T> T first(Reader<T> reader, String sql, Object... args) {
        // Appends LIMIT 1 to the given SQL, so callers must not end theirs with a LIMIT; an ORDER
        // BY still applies first. Null means no row matched.
        List<T> rows = list(reader, sql + " LIMIT 1", args);
        return rows.isEmpty() ? null : rows.get(0);
    }

    private int count(String sql, Object... args) {
        // COUNT(*) always yields one row; for other queries, no row gives 0.
        Integer value = first(c -> c.getInt(0), sql, args);
        return value == null ? 0 : value;
    }

    private static String text(Cursor c, String column) {
        // getColumnIndexOrThrow throws IllegalArgumentException when the column is not in the
        // result, so each reader needs SELECT * or every column it reads.
        return c.getString(c.getColumnIndexOrThrow(column));
    }

    /**
     * Used both for numbers and for booleans stored as integers.
     */
    private static long number(Cursor c, String column) {
        return c.getLong(c.getColumnIndexOrThrow(column));
    }

    /**
     * True as soon as one prefix+column is non-NULL; with no columns given it returns false.
     */
    private static boolean present(Cursor c, String prefix, String... columns) {
        for (String column : columns) {
            if (!c.isNull(c.getColumnIndexOrThrow(prefix + column))) {
                return true;
            }
        }
        return false;
    }

    private static Integer rowId(int id) {
        // Example: 0 binds NULL, 12 binds 12.
        return id == 0 ? null : id;
    }

    private static String[] prefixed(String prefix, String[] columns) {
        String[] result = new String[columns.length];
        for (int i = 0; i < columns.length; i++) {
            // Example: "collection_" and "request_url" give "collection_request_url".
            result[i] = prefix + columns[i];
        }
        return result;
    }

    private static <T> T[] concat(T[] first, T[] second) {
        // copyOf keeps the runtime type of first, so names come out as a String[] and values as an
        // Object[]; {"id"} plus the 25 request columns gives 26.
        T[] result = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }
}
