/*
 * Declares the queries and writes the app makes against its local tables, grouped by requests,
 * collections, environment variables, settings, user info, notifications, features and premium
 * features. AppDatabase exposes it through restClientDao, and settingsDao and collectionDao return
 * the same object. Many list methods use a raw List, so element types are not checked at compile
 * time. Callers cast each row, as SyncJobService does when it walks the NOT_SYNCED rows and writes
 * each back through the matching insert method.
 */
package com.app.restclient.storage;

import com.app.restclient.models.Collection;
import com.app.restclient.models.EnvironmentVariable;
import com.app.restclient.models.Feature;
import com.app.restclient.models.Request;
import com.app.restclient.models.Settings;
import com.app.restclient.models.UserInfo;

import java.util.List;

public interface RestClientDao {

    // Request operations
    void insertRequest(Request request);

    /**
     * Callers must pass Request objects; the raw List type leaves that unchecked.
     */
    void insertRequests(List requests);

    void updateRequests(List requests);

    /**
     * Newest first.
     */
    List getAllRequests();

    Request getRequestByName(String request_name);

    void deleteAllRequests();

    void deleteRequest(String request_name);

    List getRequestsByCollectionName(String request_collection_name);

    List getRequestsByCollectionId(String id);

    /**
     * Requests whose URL contains the given text, newest first like getAllRequests.
     */
    List searchHistory(String request_url);

    /**
     * Request timestamps are passed as a String here, while collection timestamps at
     * getCollectionByTimestamp are a long, so callers convert differently for each.
     */
    Request getRequestByTimestamp(String request_timestamp);

    void deleteRequestByTimestamp(String request_timestamp);

    // Collection operations
    void insertCollection(Collection collection);

    void updateRequestState(String request_name, int state, String firebase_key);

    void insertCollections(List collections);

    List getAllCollections();

    Collection getCollectionById(long uniqueId);

    void deleteAllCollections();

    void deleteCollection(String request_collection_name);

    /**
     * The arguments are state, Firebase key and collection name, in that order. All three are
     * Strings, so a swap is not caught at compile time.
     */
    int countRequestsByFirebaseKey(String request_state, String request_firebase_key, String request_collection_name);

    List getCollectionsByName(String request_collection_name);

    int countCollections(String request_collection_name);

    void updateRequestFirebaseKey(String request_name, String request_firebase_key);

    int countAllCollections();

    int countRequests(String request_collection_name);

    int countRequestsByCollection(String request_collection_name);

    /**
     * SyncJobService passes NOT_SYNCED and casts every element to Request, so the rows returned
     * must be Request objects.
     */
    List getRequestsByState(String request_state);

    /**
     * SyncJobService likewise casts each element to Collection for every NOT_SYNCED row.
     */
    List getCollectionsByState(String collection_state);

    List getCollectionNames();

    /**
     * Collection entries whose collection name contains the given text.
     */
    List searchCollections(String collection_collection_name);

    /**
     * Takes the new name first, then the old one: the same order as renameEnvironment but the
     * reverse of renameVariable.
     */
    void renameCollection(String newName, String oldName);

    void updateRequestTitle(String collection_request_title, int id);

    Collection getCollectionByTimestamp(long collection_timestamp);

    void deleteCollectionByTimestamp(long collection_timestamp);

    // Environment Variable operations
    void insertEnvironmentVariable(EnvironmentVariable variable);

    void insertEnvironmentVariables(List variables);

    List getAllEnvironmentVariables();

    List getEnvironmentVariablesByName(String env_variable_name);

    List getEnvironmentVariables(String env_name);

    /**
     * Environment variables are addressed by an int id, while getCollectionById takes a long.
     */
    EnvironmentVariable getEnvironmentVariableById(int id);

    void deleteEnvironmentVariableById(int id);

    void deleteAllEnvironmentVariables();

    void deleteEnvironmentVariable(String env_variable_name);

    void updateEnvironmentVariableTimestamp(String env_variable_name, long timestamp);

    int countEnvironmentVariables(String env_variable_name, String env_name);

    List getEnvironmentNames();

    /**
     * SyncJobService reads this with NOT_SYNCED and casts each element to EnvironmentVariable.
     */
    List getEnvironmentVariablesByState(String env_state);

    /**
     * The environment of the oldest stored variable, or null when there is none.
     */
    String getSelectedEnvironment();

    int getEnvironmentCount(String env_name);

    int getVariableCount(String env_variable_name);

    void deleteEnvironment(String env_name);

    void renameEnvironment(String newName, String oldName, String env_state);

    /**
     * Takes the old name first, then the new one: the opposite order from renameEnvironment and
     * renameCollection. Swapped arguments still compile but rename the wrong way.
     */
    void renameVariable(String oldName, String newName, String env_state);

    /**
     * All four arguments are Strings, with the environment name first and the state last. Their
     * order must match exactly because the compiler cannot tell them apart.
     */
    void updateVariableValue(String env_name, String env_variable_name, String env_variable_value, String env_state);

    /**
     * The id that selects the row comes fourth, after the new name, value and timestamp.
     */
    void updateVariableById(String env_variable_name, String env_variable_value, long env_variable_timestamp, int id, String env_state);

    // Settings operations
    /**
     * Replaces the row with the same settings_key, or adds it when there is none.
     */
    void insertSettings(Settings settings);

    List getAllSettings();

    Settings getSettings(String settings_key);

    void updateSettingsToggle(String settings_key, String settings_toggle_ssl, int isOn);

    void updateSettingsMaxTabLimit(String settings_key, int maxTabLimit);

    int countSettings();

    /**
     * 0 when no row has this key.
     */
    int getTabLimit(String settings_key);

    // User Info operations
    void saveUserInfo(UserInfo userInfo);

    List getAllUserInfos();

    UserInfo getUserInfoByUuid(String user_info_uuid);

    UserInfo getUserInfo(String user_info_uuid);

    String getCurrentUserUuid();

    void updateUserPushTokens(String user_info_uuid, String user_info_device_id, String user_info_push_tokens);

    void deleteAllUserInfo();

    void deleteUserInfo(String user_info_uuid);

    // Notification operations
    List getAllNotifications();

    List getNotificationsByCollection(String notification_collection_name);

    int countNotifications(String notification_collection_name);

    void insertNotification(String notification_firebase_key, String notification_status, long notification_timestamp, int notification_collection_name, String notification_user_name);

    void updateNotificationTimestamp(String notification_firebase_key, long notification_timestamp, String notification_status);

    void updateNotificationStatus(String notification_firebase_key, String notification_status, String notification_collection_name);

    void deleteNotificationsBefore(long notification_timestamp);

    int countNotificationsByStatus(String notification_status, String notification_collection_name, String notification_user_name, String notification_user_email);

    void deleteAllNotifications();

    // Feature operations
    /**
     * Replaces the row with the same referral code, or adds it.
     */
    void insertFeature(Feature feature);

    Feature getFeature();

    // Premium Feature operations
    void insertPremiumFeatures(List features);

    List getAllPremiumFeatures();

    List getPremiumFeaturesByState(String premium_feature_state);

    int countPremiumFeatures(String premium_feature_id);

    /**
     * Drops what belongs to the account signed in before: its collections, environment variables,
     * notifications, coins and features.
     */
    void deleteAll();

    void deleteAllSettings();
}
