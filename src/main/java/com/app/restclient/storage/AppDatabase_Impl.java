/*
 * Describes an eight-table SQLite schema for a Room database and supplies the hooks Room needs to
 * create, check, open and empty it, plus one shared data-access object. createOpenHelper() wraps
 * an anonymous RoomOpenHelper.Delegate in an open helper but runs none of its methods; they are
 * called later, when the database is created, migrated or opened. onOpen() stores the handle in
 * mDatabase, starts the invalidation tracker and only then passes the event on to each registered
 * callback. clearAllTables() reaches the database through the same helper, and restClientDao()
 * hands out one DAO built around this instance. The same eight table names appear in
 * createInvalidationTracker(), createAllTables(), dropAllTables() and clearAllTables(), and the
 * column lists in validateMigration() mirror the CREATE statements, so a schema change has to be
 * made in all of these places together.
 */
package com.app.restclient.storage;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Concrete database class: it fills in the abstract hooks of AppDatabase with the fixed table set
 * below and caches the single DAO in appDao.
 */
public final class AppDatabase_Impl extends AppDatabase {
    /**
     * Null until the first restClientDao() call and never reset after that; volatile so a thread
     * that skips the lock still sees a fully built object.
     */
    private volatile RestClientDao appDao;

    /**
     * The table names given here are the ones whose changes the tracker can report to observers,
     * so a table added to createAllTables() but not to this list would never notify anyone.
     */
    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Names the same eight tables that createAllTables() creates and dropAllTables() drops, in the same order.
        // room_master_table is not among them.
        return new InvalidationTracker(this, "request_table", "collection_table", "settings_table", "user_info_table", "notification_table", "feature_table", "premium_feature_table", "environment_variable_table");
    }

    /**
     * Only builds objects here: the file is not opened, so none of the delegate's SQL runs until a
     * readable or writable database is first requested from the returned helper.
     */
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The first string passed after this callback is the same literal that createAllTables() writes into
        // room_master_table. Both copies are equal, so editing one alone makes them differ.
        RoomOpenHelper open_helper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(13) {
            // Runs on a database that has no schema yet. IF NOT EXISTS makes each statement do
            // nothing when its table is already there, so a repeat call leaves existing rows
            // untouched.
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // The id is the only NOT NULL column; the other 25 columns are nullable TEXT, so a
                // row can be stored with just an id.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `request_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `request_timestamp` TEXT, `request_url` TEXT, `request_method` TEXT, `request_headers` TEXT, `request_query` TEXT, `request_state` TEXT, `request_firebase_key` TEXT, `request_name` TEXT, `text_body_type` TEXT, `text_raw_text` TEXT, `file_body_type` TEXT, `form_body_type` TEXT, `form_form_data` TEXT, `response_response_code` TEXT, `response_response_time` TEXT, `response_response_headers` TEXT, `response_response_body` TEXT, `response_content_type` TEXT, `notification_api_key` TEXT, `notification_token` TEXT, `notification_endPoint` TEXT, `notification_sendAs` TEXT, `notification_notification` TEXT, `notification_data` TEXT, `notification_serviceAccountJson` TEXT)");
                // Besides id, only collection_timestamp is NOT NULL; collection_id is a nullable
                // INTEGER, so an insert that leaves collection_timestamp null fails while
                // collection_id may be left empty.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `collection_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `collection_collection_name` TEXT, `collection_request_title` TEXT, `collection_timestamp` INTEGER NOT NULL, `collection_firebase_key` TEXT, `collection_state` TEXT, `collection_id` INTEGER, `collection_request_timestamp` TEXT, `collection_request_url` TEXT, `collection_request_method` TEXT, `collection_request_headers` TEXT, `collection_request_query` TEXT, `collection_request_state` TEXT, `collection_request_firebase_key` TEXT, `collection_request_name` TEXT, `collection_text_body_type` TEXT, `collection_text_raw_text` TEXT, `collection_file_body_type` TEXT, `collection_form_body_type` TEXT, `collection_form_form_data` TEXT, `collection_response_response_code` TEXT, `collection_response_response_time` TEXT, `collection_response_response_headers` TEXT, `collection_response_response_body` TEXT, `collection_response_content_type` TEXT, `collection_notification_api_key` TEXT, `collection_notification_token` TEXT, `collection_notification_endPoint` TEXT, `collection_notification_sendAs` TEXT, `collection_notification_notification` TEXT, `collection_notification_data` TEXT, `collection_notification_serviceAccountJson` TEXT)");
                // Keyed by the text settings_key, so each key holds one row and a second insert
                // with the same key conflicts. Every column is NOT NULL except settings_validation
                // and header_map.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `settings_table` (`settings_key` TEXT NOT NULL, `settings_connection_timeout` INTEGER NOT NULL, `settings_read_timeout` INTEGER NOT NULL, `settings_write_timeout` INTEGER NOT NULL, `settings_delete_history` TEXT NOT NULL, `settings_toggle_ssl` INTEGER NOT NULL, `settings_toggle_api_response` INTEGER NOT NULL, `settings_validation` TEXT, `header_map` TEXT, `settings_request_redirect` INTEGER NOT NULL, `settings_max_tab_limit` INTEGER NOT NULL, PRIMARY KEY(`settings_key`))");
                // Keyed by the text user_info_uuid; every other column is nullable TEXT, including
                // user_info_notification_count.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `user_info_table` (`user_info_uuid` TEXT NOT NULL, `user_info_device_id` TEXT, `user_info_referral_code` TEXT, `user_info_name` TEXT, `user_info_email` TEXT, `user_info_image_url` TEXT, `user_info_notification_count` TEXT, `user_info_push_tokens` TEXT, PRIMARY KEY(`user_info_uuid`))");
                // Keyed by notification_firebase_key, with notification_timestamp as the only
                // other NOT NULL column.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `notification_table` (`notification_firebase_key` TEXT NOT NULL, `notification_timestamp` INTEGER NOT NULL, `notification_status` TEXT, `notification_message` TEXT, `notification_collection_name` TEXT, `notification_collection` TEXT, `notification_title` TEXT, `notification_user_name` TEXT, `notification_user_email` TEXT, `notification_user_image_url` TEXT, `notification_user_notification_count` TEXT, `notification_user_push_tokens` TEXT, PRIMARY KEY(`notification_firebase_key`))");
                // The primary key is feature_referral_code, the second column, not
                // feature_device_id, which is nullable here.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `feature_table` (`feature_device_id` TEXT, `feature_referral_code` TEXT NOT NULL, `feature_total_installs` INTEGER NOT NULL, `feature_referral_enable` INTEGER NOT NULL, `feature_total_points` INTEGER NOT NULL, `feature_map` TEXT, PRIMARY KEY(`feature_referral_code`))");
                // Keyed by premium_feature_id, the sixth column; the four INTEGER columns are all
                // NOT NULL.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `premium_feature_table` (`premium_feature_title` TEXT, `premium_feature_description` TEXT, `premium_feature_imageUrl` TEXT, `premium_feature_points` INTEGER NOT NULL, `premium_feature_premium` INTEGER NOT NULL, `premium_feature_id` TEXT NOT NULL, `premium_feature_state` TEXT, `premium_feature_free_count` INTEGER NOT NULL, `premium_feature_premium_count` INTEGER NOT NULL, PRIMARY KEY(`premium_feature_id`))");
                // Rows get an autoincrement id; the value, timestamp, variable name and env_name
                // must all be present, while env_firebase_key and env_state may be null.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `environment_variable_table` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `env_variable_value` TEXT NOT NULL, `env_variable_timestamp` INTEGER NOT NULL, `env_variable_name` TEXT NOT NULL, `env_name` TEXT NOT NULL, `env_firebase_key` TEXT, `env_state` TEXT)");
                // Holds the schema identity string written in the next statement; unlike the eight
                // data tables it is not listed in createInvalidationTracker().
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE with a fixed id keeps this table at a single row however often
                // createAllTables() runs.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"c836df1fc23fbe92f2cfeb39931e7339\")");
            }

            // Drops the eight tables that createAllTables() creates, and IF EXISTS lets this run when some were
            // never created. room_master_table, also created in createAllTables(), is left in place.
            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // No CREATE statement above declares a foreign key, so the drop order puts no
                // constraint on the result; it simply follows creation order.
                _db.execSQL("DROP TABLE IF EXISTS `request_table`");
                _db.execSQL("DROP TABLE IF EXISTS `collection_table`");
                _db.execSQL("DROP TABLE IF EXISTS `settings_table`");
                _db.execSQL("DROP TABLE IF EXISTS `user_info_table`");
                _db.execSQL("DROP TABLE IF EXISTS `notification_table`");
                _db.execSQL("DROP TABLE IF EXISTS `feature_table`");
                _db.execSQL("DROP TABLE IF EXISTS `premium_feature_table`");
                _db.execSQL("DROP TABLE IF EXISTS `environment_variable_table`");
            }

            // The if-check means nothing happens when no callback was registered or the list is
            // null.
            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                // Every registered callback hears of the new database, in the order added.
                if (AppDatabase_Impl.this.mCallbacks != null && AppDatabase_Impl.this.mCallbacks.size() > 0) {
                    // The size is read once before the loop, so a callback added while the loop
                    // runs is not called in this pass.
                    for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        AppDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            // Runs each time the helper opens the database, not only the first time.
            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The handle is stored before internalInitInvalidationTracker(_db) runs, so any read of this field during that
                // call sees the new handle.
                AppDatabase_Impl.this.mDatabase = _db;
                // Runs before the loop below, so the tracker is already set up by the time any
                // registered callback's onOpen() is called.
                AppDatabase_Impl.this.internalInitInvalidationTracker(_db);
                // Every registered callback hears of the opened database, in the order added.
                if (AppDatabase_Impl.this.mCallbacks != null && AppDatabase_Impl.this.mCallbacks.size() > 0) {
                    // As in onCreate(), the size is fixed at the start of the loop.
                    for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        AppDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            // Checks each table in turn against the shape declared in createAllTables(), in the order createAllTables()
            // creates them.
            @Override
            protected void validateMigration(SupportSQLiteDatabase _db) {
                // The expected columns mirror the CREATE statement in createAllTables(). The boolean is true
                // exactly where the column is NOT NULL, and the last number is 1 only for the
                // primary-key column. The capacity 26 equals the column count, id plus 25 others;
                // it is only a sizing hint, so a wrong count changes no result.
                HashMap<String, TableInfo.Column> _columnsRequest = new HashMap<>(26);
                // true because the CREATE statement makes id NOT NULL, and 1 because it is the
                // first and only column of the primary key.
                _columnsRequest.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsRequest.put("request_timestamp", new TableInfo.Column("request_timestamp", "TEXT", false, 0));
                _columnsRequest.put("request_url", new TableInfo.Column("request_url", "TEXT", false, 0));
                _columnsRequest.put("request_method", new TableInfo.Column("request_method", "TEXT", false, 0));
                _columnsRequest.put("request_headers", new TableInfo.Column("request_headers", "TEXT", false, 0));
                _columnsRequest.put("request_query", new TableInfo.Column("request_query", "TEXT", false, 0));
                _columnsRequest.put("request_state", new TableInfo.Column("request_state", "TEXT", false, 0));
                _columnsRequest.put("request_firebase_key", new TableInfo.Column("request_firebase_key", "TEXT", false, 0));
                _columnsRequest.put("request_name", new TableInfo.Column("request_name", "TEXT", false, 0));
                _columnsRequest.put("text_body_type", new TableInfo.Column("text_body_type", "TEXT", false, 0));
                _columnsRequest.put("text_raw_text", new TableInfo.Column("text_raw_text", "TEXT", false, 0));
                _columnsRequest.put("file_body_type", new TableInfo.Column("file_body_type", "TEXT", false, 0));
                _columnsRequest.put("form_body_type", new TableInfo.Column("form_body_type", "TEXT", false, 0));
                _columnsRequest.put("form_form_data", new TableInfo.Column("form_form_data", "TEXT", false, 0));
                _columnsRequest.put("response_response_code", new TableInfo.Column("response_response_code", "TEXT", false, 0));
                _columnsRequest.put("response_response_time", new TableInfo.Column("response_response_time", "TEXT", false, 0));
                _columnsRequest.put("response_response_headers", new TableInfo.Column("response_response_headers", "TEXT", false, 0));
                _columnsRequest.put("response_response_body", new TableInfo.Column("response_response_body", "TEXT", false, 0));
                _columnsRequest.put("response_content_type", new TableInfo.Column("response_content_type", "TEXT", false, 0));
                _columnsRequest.put("notification_api_key", new TableInfo.Column("notification_api_key", "TEXT", false, 0));
                _columnsRequest.put("notification_token", new TableInfo.Column("notification_token", "TEXT", false, 0));
                _columnsRequest.put("notification_endPoint", new TableInfo.Column("notification_endPoint", "TEXT", false, 0));
                _columnsRequest.put("notification_sendAs", new TableInfo.Column("notification_sendAs", "TEXT", false, 0));
                _columnsRequest.put("notification_notification", new TableInfo.Column("notification_notification", "TEXT", false, 0));
                _columnsRequest.put("notification_data", new TableInfo.Column("notification_data", "TEXT", false, 0));
                _columnsRequest.put("notification_serviceAccountJson", new TableInfo.Column("notification_serviceAccountJson", "TEXT", false, 0));
                // Both sets are empty because no CREATE statement declares foreign keys or
                // indices.
                HashSet _foreignKeysRequest = new HashSet<>(0);
                HashSet _indicesRequest = new HashSet<>(0);
                TableInfo _infoRequest = new TableInfo("request_table", _columnsRequest, _foreignKeysRequest, _indicesRequest);
                // Reads the table's actual columns, keys and indices from the open database. A
                // table that is absent yields no columns, so it cannot equal the expected shape
                // and the check below throws.
                TableInfo _existingRequest = TableInfo.read(_db, "request_table");
                // The first table that differs ends validateMigration() with an IllegalStateException, so the
                // tables after it are not compared. The message carries both descriptions,
                // expected then found, to show which column differs.
                if (!_infoRequest.equals(_existingRequest)) {
                    throw new IllegalStateException("Migration didn't properly handle request_table(com.app.restclient.models.Request).\n"
                            + " Expected:\n" + _infoRequest + "\n"
                            + " Found:\n" + _existingRequest);
                }

                // Expected shape of collection_table: 32 entries, the id plus 31 prefixed columns,
                // matching its CREATE statement.
                HashMap<String, TableInfo.Column> _columnsCollection = new HashMap<>(32);
                _columnsCollection.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsCollection.put("collection_collection_name", new TableInfo.Column("collection_collection_name", "TEXT", false, 0));
                _columnsCollection.put("collection_request_title", new TableInfo.Column("collection_request_title", "TEXT", false, 0));
                // The only entry with true besides id, mirroring collection_timestamp INTEGER NOT
                // NULL; a migration that leaves it nullable fails the check below.
                _columnsCollection.put("collection_timestamp", new TableInfo.Column("collection_timestamp", "INTEGER", true, 0));
                _columnsCollection.put("collection_firebase_key", new TableInfo.Column("collection_firebase_key", "TEXT", false, 0));
                _columnsCollection.put("collection_state", new TableInfo.Column("collection_state", "TEXT", false, 0));
                // An INTEGER column that is still nullable, so false here, unlike the INTEGER
                // column three lines above.
                _columnsCollection.put("collection_id", new TableInfo.Column("collection_id", "INTEGER", false, 0));
                _columnsCollection.put("collection_request_timestamp", new TableInfo.Column("collection_request_timestamp", "TEXT", false, 0));
                _columnsCollection.put("collection_request_url", new TableInfo.Column("collection_request_url", "TEXT", false, 0));
                _columnsCollection.put("collection_request_method", new TableInfo.Column("collection_request_method", "TEXT", false, 0));
                _columnsCollection.put("collection_request_headers", new TableInfo.Column("collection_request_headers", "TEXT", false, 0));
                _columnsCollection.put("collection_request_query", new TableInfo.Column("collection_request_query", "TEXT", false, 0));
                _columnsCollection.put("collection_request_state", new TableInfo.Column("collection_request_state", "TEXT", false, 0));
                _columnsCollection.put("collection_request_firebase_key", new TableInfo.Column("collection_request_firebase_key", "TEXT", false, 0));
                _columnsCollection.put("collection_request_name", new TableInfo.Column("collection_request_name", "TEXT", false, 0));
                _columnsCollection.put("collection_text_body_type", new TableInfo.Column("collection_text_body_type", "TEXT", false, 0));
                _columnsCollection.put("collection_text_raw_text", new TableInfo.Column("collection_text_raw_text", "TEXT", false, 0));
                _columnsCollection.put("collection_file_body_type", new TableInfo.Column("collection_file_body_type", "TEXT", false, 0));
                _columnsCollection.put("collection_form_body_type", new TableInfo.Column("collection_form_body_type", "TEXT", false, 0));
                _columnsCollection.put("collection_form_form_data", new TableInfo.Column("collection_form_form_data", "TEXT", false, 0));
                _columnsCollection.put("collection_response_response_code", new TableInfo.Column("collection_response_response_code", "TEXT", false, 0));
                _columnsCollection.put("collection_response_response_time", new TableInfo.Column("collection_response_response_time", "TEXT", false, 0));
                _columnsCollection.put("collection_response_response_headers", new TableInfo.Column("collection_response_response_headers", "TEXT", false, 0));
                _columnsCollection.put("collection_response_response_body", new TableInfo.Column("collection_response_response_body", "TEXT", false, 0));
                _columnsCollection.put("collection_response_content_type", new TableInfo.Column("collection_response_content_type", "TEXT", false, 0));
                _columnsCollection.put("collection_notification_api_key", new TableInfo.Column("collection_notification_api_key", "TEXT", false, 0));
                _columnsCollection.put("collection_notification_token", new TableInfo.Column("collection_notification_token", "TEXT", false, 0));
                _columnsCollection.put("collection_notification_endPoint", new TableInfo.Column("collection_notification_endPoint", "TEXT", false, 0));
                _columnsCollection.put("collection_notification_sendAs", new TableInfo.Column("collection_notification_sendAs", "TEXT", false, 0));
                _columnsCollection.put("collection_notification_notification", new TableInfo.Column("collection_notification_notification", "TEXT", false, 0));
                _columnsCollection.put("collection_notification_data", new TableInfo.Column("collection_notification_data", "TEXT", false, 0));
                _columnsCollection.put("collection_notification_serviceAccountJson", new TableInfo.Column("collection_notification_serviceAccountJson", "TEXT", false, 0));
                HashSet _foreignKeysCollection = new HashSet<>(0);
                HashSet _indicesCollection = new HashSet<>(0);
                TableInfo _infoCollection = new TableInfo("collection_table", _columnsCollection, _foreignKeysCollection, _indicesCollection);
                TableInfo _existingCollection = TableInfo.read(_db, "collection_table");
                // Reached only when request_table matched; a mismatch here stops the check before
                // settings_table.
                if (!_infoCollection.equals(_existingCollection)) {
                    throw new IllegalStateException("Migration didn't properly handle collection_table(com.app.restclient.models.Collection).\n"
                            + " Expected:\n" + _infoCollection + "\n"
                            + " Found:\n" + _existingCollection);
                }

                // Expected shape of settings_table: 11 columns, keyed by a TEXT column rather than
                // an INTEGER id.
                HashMap<String, TableInfo.Column> _columnsSettings = new HashMap<>(11);
                // true and 1 on a TEXT column: it is NOT NULL and the sole primary-key column, as
                // in the CREATE statement.
                _columnsSettings.put("settings_key", new TableInfo.Column("settings_key", "TEXT", true, 1));
                _columnsSettings.put("settings_connection_timeout", new TableInfo.Column("settings_connection_timeout", "INTEGER", true, 0));
                _columnsSettings.put("settings_read_timeout", new TableInfo.Column("settings_read_timeout", "INTEGER", true, 0));
                _columnsSettings.put("settings_write_timeout", new TableInfo.Column("settings_write_timeout", "INTEGER", true, 0));
                // A TEXT column that is also NOT NULL, so it is true here even though most TEXT
                // columns in this schema are false.
                _columnsSettings.put("settings_delete_history", new TableInfo.Column("settings_delete_history", "TEXT", true, 0));
                _columnsSettings.put("settings_toggle_ssl", new TableInfo.Column("settings_toggle_ssl", "INTEGER", true, 0));
                _columnsSettings.put("settings_toggle_api_response", new TableInfo.Column("settings_toggle_api_response", "INTEGER", true, 0));
                // Here and on the next line, the two nullable columns of settings_table.
                _columnsSettings.put("settings_validation", new TableInfo.Column("settings_validation", "TEXT", false, 0));
                _columnsSettings.put("header_map", new TableInfo.Column("header_map", "TEXT", false, 0));
                _columnsSettings.put("settings_request_redirect", new TableInfo.Column("settings_request_redirect", "INTEGER", true, 0));
                _columnsSettings.put("settings_max_tab_limit", new TableInfo.Column("settings_max_tab_limit", "INTEGER", true, 0));
                HashSet _foreignKeysSettings = new HashSet<>(0);
                HashSet _indicesSettings = new HashSet<>(0);
                TableInfo _infoSettings = new TableInfo("settings_table", _columnsSettings, _foreignKeysSettings, _indicesSettings);
                TableInfo _existingSettings = TableInfo.read(_db, "settings_table");
                if (!_infoSettings.equals(_existingSettings)) {
                    throw new IllegalStateException("Migration didn't properly handle settings_table(com.app.restclient.models.Settings).\n"
                            + " Expected:\n" + _infoSettings + "\n"
                            + " Found:\n" + _existingSettings);
                }

                // Expected shape of user_info_table: 8 columns, with only the uuid key marked
                // true.
                HashMap<String, TableInfo.Column> _columnsUserInfo = new HashMap<>(8);
                _columnsUserInfo.put("user_info_uuid", new TableInfo.Column("user_info_uuid", "TEXT", true, 1));
                _columnsUserInfo.put("user_info_device_id", new TableInfo.Column("user_info_device_id", "TEXT", false, 0));
                _columnsUserInfo.put("user_info_referral_code", new TableInfo.Column("user_info_referral_code", "TEXT", false, 0));
                _columnsUserInfo.put("user_info_name", new TableInfo.Column("user_info_name", "TEXT", false, 0));
                _columnsUserInfo.put("user_info_email", new TableInfo.Column("user_info_email", "TEXT", false, 0));
                _columnsUserInfo.put("user_info_image_url", new TableInfo.Column("user_info_image_url", "TEXT", false, 0));
                _columnsUserInfo.put("user_info_notification_count", new TableInfo.Column("user_info_notification_count", "TEXT", false, 0));
                _columnsUserInfo.put("user_info_push_tokens", new TableInfo.Column("user_info_push_tokens", "TEXT", false, 0));
                HashSet _foreignKeysUserInfo = new HashSet<>(0);
                HashSet _indicesUserInfo = new HashSet<>(0);
                TableInfo _infoUserInfo = new TableInfo("user_info_table", _columnsUserInfo, _foreignKeysUserInfo, _indicesUserInfo);
                TableInfo _existingUserInfo = TableInfo.read(_db, "user_info_table");
                if (!_infoUserInfo.equals(_existingUserInfo)) {
                    throw new IllegalStateException("Migration didn't properly handle user_info_table(com.app.restclient.models.UserInfo).\n"
                            + " Expected:\n" + _infoUserInfo + "\n"
                            + " Found:\n" + _existingUserInfo);
                }

                // Expected shape of notification_table: 12 columns; only the key and
                // notification_timestamp are marked true.
                HashMap<String, TableInfo.Column> _columnsNotification = new HashMap<>(12);
                _columnsNotification.put("notification_firebase_key", new TableInfo.Column("notification_firebase_key", "TEXT", true, 1));
                _columnsNotification.put("notification_timestamp", new TableInfo.Column("notification_timestamp", "INTEGER", true, 0));
                _columnsNotification.put("notification_status", new TableInfo.Column("notification_status", "TEXT", false, 0));
                _columnsNotification.put("notification_message", new TableInfo.Column("notification_message", "TEXT", false, 0));
                _columnsNotification.put("notification_collection_name", new TableInfo.Column("notification_collection_name", "TEXT", false, 0));
                _columnsNotification.put("notification_collection", new TableInfo.Column("notification_collection", "TEXT", false, 0));
                _columnsNotification.put("notification_title", new TableInfo.Column("notification_title", "TEXT", false, 0));
                _columnsNotification.put("notification_user_name", new TableInfo.Column("notification_user_name", "TEXT", false, 0));
                _columnsNotification.put("notification_user_email", new TableInfo.Column("notification_user_email", "TEXT", false, 0));
                _columnsNotification.put("notification_user_image_url", new TableInfo.Column("notification_user_image_url", "TEXT", false, 0));
                _columnsNotification.put("notification_user_notification_count", new TableInfo.Column("notification_user_notification_count", "TEXT", false, 0));
                _columnsNotification.put("notification_user_push_tokens", new TableInfo.Column("notification_user_push_tokens", "TEXT", false, 0));
                HashSet _foreignKeysNotification = new HashSet<>(0);
                HashSet _indicesNotification = new HashSet<>(0);
                TableInfo _infoNotification = new TableInfo("notification_table", _columnsNotification, _foreignKeysNotification, _indicesNotification);
                TableInfo _existingNotification = TableInfo.read(_db, "notification_table");
                if (!_infoNotification.equals(_existingNotification)) {
                    throw new IllegalStateException("Migration didn't properly handle notification_table(com.app.restclient.models.NotificationShareCollection).\n"
                            + " Expected:\n" + _infoNotification + "\n"
                            + " Found:\n" + _existingNotification);
                }

                // Expected shape of feature_table: 6 columns, with the key in second place.
                HashMap<String, TableInfo.Column> _columnsFeature = new HashMap<>(6);
                _columnsFeature.put("feature_device_id", new TableInfo.Column("feature_device_id", "TEXT", false, 0));
                // The last number is the column's position within the primary key, not within the
                // table, so this second column gets 1 while feature_device_id above gets 0.
                _columnsFeature.put("feature_referral_code", new TableInfo.Column("feature_referral_code", "TEXT", true, 1));
                _columnsFeature.put("feature_total_installs", new TableInfo.Column("feature_total_installs", "INTEGER", true, 0));
                _columnsFeature.put("feature_referral_enable", new TableInfo.Column("feature_referral_enable", "INTEGER", true, 0));
                _columnsFeature.put("feature_total_points", new TableInfo.Column("feature_total_points", "INTEGER", true, 0));
                _columnsFeature.put("feature_map", new TableInfo.Column("feature_map", "TEXT", false, 0));
                HashSet _foreignKeysFeature = new HashSet<>(0);
                HashSet _indicesFeature = new HashSet<>(0);
                TableInfo _infoFeature = new TableInfo("feature_table", _columnsFeature, _foreignKeysFeature, _indicesFeature);
                TableInfo _existingFeature = TableInfo.read(_db, "feature_table");
                if (!_infoFeature.equals(_existingFeature)) {
                    throw new IllegalStateException("Migration didn't properly handle feature_table(com.app.restclient.models.Feature).\n"
                            + " Expected:\n" + _infoFeature + "\n"
                            + " Found:\n" + _existingFeature);
                }

                // Expected shape of premium_feature_table: 9 columns, with the key sixth and four
                // NOT NULL integers.
                HashMap<String, TableInfo.Column> _columnsPremiumFeature = new HashMap<>(9);
                _columnsPremiumFeature.put("premium_feature_title", new TableInfo.Column("premium_feature_title", "TEXT", false, 0));
                _columnsPremiumFeature.put("premium_feature_description", new TableInfo.Column("premium_feature_description", "TEXT", false, 0));
                _columnsPremiumFeature.put("premium_feature_imageUrl", new TableInfo.Column("premium_feature_imageUrl", "TEXT", false, 0));
                _columnsPremiumFeature.put("premium_feature_points", new TableInfo.Column("premium_feature_points", "INTEGER", true, 0));
                _columnsPremiumFeature.put("premium_feature_premium", new TableInfo.Column("premium_feature_premium", "INTEGER", true, 0));
                // Sixth in the table but 1 here, since it is the only primary-key column.
                _columnsPremiumFeature.put("premium_feature_id", new TableInfo.Column("premium_feature_id", "TEXT", true, 1));
                _columnsPremiumFeature.put("premium_feature_state", new TableInfo.Column("premium_feature_state", "TEXT", false, 0));
                _columnsPremiumFeature.put("premium_feature_free_count", new TableInfo.Column("premium_feature_free_count", "INTEGER", true, 0));
                _columnsPremiumFeature.put("premium_feature_premium_count", new TableInfo.Column("premium_feature_premium_count", "INTEGER", true, 0));
                HashSet _foreignKeysPremiumFeature = new HashSet<>(0);
                HashSet _indicesPremiumFeature = new HashSet<>(0);
                TableInfo _infoPremiumFeature = new TableInfo("premium_feature_table", _columnsPremiumFeature, _foreignKeysPremiumFeature, _indicesPremiumFeature);
                TableInfo _existingPremiumFeature = TableInfo.read(_db, "premium_feature_table");
                if (!_infoPremiumFeature.equals(_existingPremiumFeature)) {
                    throw new IllegalStateException("Migration didn't properly handle premium_feature_table(com.app.restclient.models.PremiumFeature).\n"
                            + " Expected:\n" + _infoPremiumFeature + "\n"
                            + " Found:\n" + _existingPremiumFeature);
                }

                // Last table checked; if it matches too, validateMigration() returns normally and
                // the migration is accepted.
                HashMap<String, TableInfo.Column> _columnsEnvVariable = new HashMap<>(7);
                _columnsEnvVariable.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsEnvVariable.put("env_variable_value", new TableInfo.Column("env_variable_value", "TEXT", true, 0));
                _columnsEnvVariable.put("env_variable_timestamp", new TableInfo.Column("env_variable_timestamp", "INTEGER", true, 0));
                _columnsEnvVariable.put("env_variable_name", new TableInfo.Column("env_variable_name", "TEXT", true, 0));
                _columnsEnvVariable.put("env_name", new TableInfo.Column("env_name", "TEXT", true, 0));
                _columnsEnvVariable.put("env_firebase_key", new TableInfo.Column("env_firebase_key", "TEXT", false, 0));
                _columnsEnvVariable.put("env_state", new TableInfo.Column("env_state", "TEXT", false, 0));
                HashSet _foreignKeysEnvVariable = new HashSet<>(0);
                HashSet _indicesEnvVariable = new HashSet<>(0);
                TableInfo _infoEnvVariable = new TableInfo("environment_variable_table", _columnsEnvVariable, _foreignKeysEnvVariable, _indicesEnvVariable);
                TableInfo _existingEnvVariable = TableInfo.read(_db, "environment_variable_table");
                // A mismatch here is reported only after all seven earlier tables have matched.
                if (!_infoEnvVariable.equals(_existingEnvVariable)) {
                    throw new IllegalStateException("Migration didn't properly handle environment_variable_table(com.app.restclient.models.EnvironmentVariable).\n"
                            + " Expected:\n" + _infoEnvVariable + "\n"
                            + " Found:\n" + _existingEnvVariable);
                }
            }
        }, "c836df1fc23fbe92f2cfeb39931e7339", "515b1b8f06432ccc279829ec114fe14b");
        // Built from the configuration passed to createOpenHelper() and from open_helper above, which carries the
        // callback defined here.
        SupportSQLiteOpenHelper.Configuration _sqLiteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(open_helper).build();
        // The result of configuration.sqliteOpenHelperFactory is returned unchanged.
        return configuration.sqliteOpenHelperFactory.create(_sqLiteConfig);
    }

    /**
     * Empties the eight tables in one transaction; room_master_table keeps its row.
     */
    @Override
    public void clearAllTables() {
        // The base-class thread check runs before the database is opened or any transaction is
        // started.
        super.assertNotMainThread();
        // Getting the writable database may open the file and so run the delegate's create or open
        // hooks before any delete runs.
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // Every delete below runs inside this one transaction, so the eight tables are emptied
            // together or not at all.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `request_table`");
            _db.execSQL("DELETE FROM `collection_table`");
            _db.execSQL("DELETE FROM `settings_table`");
            _db.execSQL("DELETE FROM `user_info_table`");
            _db.execSQL("DELETE FROM `notification_table`");
            _db.execSQL("DELETE FROM `feature_table`");
            _db.execSQL("DELETE FROM `premium_feature_table`");
            _db.execSQL("DELETE FROM `environment_variable_table`");
            // Reached only when all eight deletes succeed; if any execSQL throws, this is skipped
            // and endTransaction() in the finally block rolls every delete back.
            super.setTransactionSuccessful();
        } finally {
            // Runs on success and on failure, so a transaction opened here is always ended,
            // whether or not it was committed.
            super.endTransaction();
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite refuses VACUUM inside a transaction, so it is skipped when a surrounding
            // transaction is still open, for example when clearAllTables() is called within one.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    /**
     * Uses double-checked locking so only one StorageDaoImpl is made per database instance, and
     * later calls take no lock.
     */
    @Override
    public RestClientDao restClientDao() {
        // Fast path without the lock; it works because appDao is volatile and is never set back to
        // null.
        if (appDao != null) {
            return appDao;
        } else {
            synchronized (this) {
                // Checked again under the lock because another thread may have set appDao between
                // the first check and acquiring the lock; without this check a second instance
                // could replace the first.
                if (appDao == null) {
                    appDao = new StorageDaoImpl(this);
                }
                return appDao;
            }
        }
    }
}
