/*
 * A single Room database for the app, opened from the file REST_CLIENT_DATABASE and shared
 * process-wide through getInstance. The migrations declared here bring an installed database step
 * by step from schema version 1 up to 13 by adding columns, creating tables or rebuilding one.
 * getInstance registers all of them on the builder before the first open. Every table is reached
 * through restClientDao, which settingsDao and collectionDao simply return. Because the builder
 * allows main-thread queries, callers such as SyncJobService run DAO calls on whatever thread they
 * are on.
 */
package com.app.restclient.storage;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public abstract class AppDatabase extends RoomDatabase {
    /**
     * volatile makes the instance built inside the synchronized block visible to threads that read
     * it in the unsynchronized first check of getInstance.
     */
    private static volatile AppDatabase instance;
    /**
     * All six additions are nullable TEXT columns, so rows that already exist read back NULL in
     * each new column until the app writes them.
     */
    private static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // SQLite adds one column per ALTER TABLE statement, so each column gets its own statement
            database.execSQL("ALTER TABLE request_table ADD COLUMN request_state TEXT");
            database.execSQL("ALTER TABLE request_table ADD COLUMN request_firebase_key TEXT");
            database.execSQL("ALTER TABLE collection_table ADD COLUMN collection_firebase_key TEXT");
            database.execSQL("ALTER TABLE collection_table ADD COLUMN collection_state TEXT");
            database.execSQL("ALTER TABLE collection_table ADD COLUMN collection_request_state TEXT");
            database.execSQL("ALTER TABLE collection_table ADD COLUMN collection_request_firebase_key TEXT");
        }
    };

    /**
     * Adds the same nullable column to request_table and collection_table; upgraded rows hold NULL
     * there.
     */
    private static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Add notification_serviceAccountJson column to request_table
            database.execSQL("ALTER TABLE request_table ADD COLUMN notification_serviceAccountJson TEXT");
            
            // Add collection_notification_serviceAccountJson column to collection_table
            database.execSQL("ALTER TABLE collection_table ADD COLUMN collection_notification_serviceAccountJson TEXT");
        }
    };

    /**
     * SQLite requires a default when ALTER TABLE adds a NOT NULL column, so every existing
     * settings row gets 0 here.
     */
    private static final Migration MIGRATION_3_4 = new Migration(3, 4) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Add settings_toggle_ssl column to settings_table
            database.execSQL("ALTER TABLE settings_table ADD COLUMN settings_toggle_ssl INTEGER NOT NULL default 0");
        }
    };

    /**
     * IF NOT EXISTS lets this step run without error on a database where either table is already
     * present; both tables start empty.
     */
    private static final Migration MIGRATION_4_5 = new Migration(4, 5) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Create user_info_table
            database.execSQL("CREATE TABLE IF NOT EXISTS user_info_table ( " +
                    "user_info_uuid TEXT NOT NULL PRIMARY KEY, " +
                    " user_info_name TEXT, " +
                    "user_info_email TEXT, " +
                    "user_info_image_url TEXT, " +
                    "user_info_push_tokens TEXT, " +
                    "user_info_notification_count TEXT) ");

            // Create notification_table
            database.execSQL("CREATE TABLE IF NOT EXISTS notification_table ( " +
                    "notification_firebase_key TEXT NOT NULL PRIMARY KEY, " +
                    " notification_timestamp INTEGER NOT NULL default 0, " +
                    "notification_status TEXT, " +
                    "notification_message TEXT, " +
                    "notification_collection_name TEXT, " +
                    "notification_user_name TEXT, " +
                    "notification_user_email TEXT, " +
                    "notification_user_image_url TEXT, " +
                    "notification_user_notification_count TEXT, " +
                    "notification_user_push_tokens TEXT, " +
                    "notification_collection TEXT) ");
        }
    };

    /**
     * Mixes column additions on three existing tables with two new tables. Each INTEGER NOT NULL
     * column carries default 0 so existing rows satisfy the constraint.
     */
    private static final Migration MIGRATION_5_6 = new Migration(5, 6) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Add columns to settings_table
            database.execSQL("ALTER TABLE settings_table ADD COLUMN settings_toggle_api_response INTEGER NOT NULL default 0");
            database.execSQL("ALTER TABLE settings_table ADD COLUMN settings_validation TEXT");
            
            // Add device_id to user_info_table
            database.execSQL("ALTER TABLE user_info_table ADD COLUMN user_info_device_id TEXT");
            
            // Add referral_code to user_info_table
            database.execSQL("ALTER TABLE user_info_table ADD COLUMN user_info_referral_code TEXT");
            
            // Add title to notification_table
            database.execSQL("ALTER TABLE notification_table ADD COLUMN notification_title TEXT");
            
            // Create feature_table
            database.execSQL("CREATE TABLE IF NOT EXISTS feature_table (" +
                    "feature_device_id TEXT, " +
                    "feature_referral_code TEXT NOT NULL PRIMARY KEY, " +
                    "feature_total_installs INTEGER NOT NULL default 0, " +
                    "feature_referral_enable INTEGER NOT NULL default 0, " +
                    "feature_total_points INTEGER NOT NULL default 0, " +
                    "feature_map TEXT) ");
            
            // Create premium_feature_table
            database.execSQL("CREATE TABLE IF NOT EXISTS premium_feature_table (" +
                    "premium_feature_title TEXT, " +
                    "premium_feature_description TEXT, " +
                    "premium_feature_imageUrl TEXT, " +
                    "premium_feature_points INTEGER NOT NULL default 0, " +
                    "premium_feature_premium INTEGER NOT NULL default 0, " +
                    "premium_feature_id TEXT NOT NULL PRIMARY KEY, " +
                    "premium_feature_state TEXT, " +
                    "premium_feature_free_count INTEGER NOT NULL default 0) ");
        }
    };

    /**
     * Adds a nullable header_map column; settings rows written before version 7 read it back as
     * NULL.
     */
    private static final Migration MIGRATION_6_7 = new Migration(6, 7) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Add header_map column to settings_table
            database.execSQL("ALTER TABLE settings_table ADD COLUMN header_map TEXT");
        }
    };

    /**
     * Follows the same pattern as the SSL toggle: NOT NULL with default 0, so every existing
     * settings row starts at 0.
     */
    private static final Migration MIGRATION_7_8 = new Migration(7, 8) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Add settings_request_redirect column to settings_table
            database.execSQL("ALTER TABLE settings_table ADD COLUMN settings_request_redirect INTEGER NOT NULL default 0");
        }
    };

    /**
     * Request and collection rows both gain a nullable name column, holding NULL for rows that
     * predate version 9.
     */
    private static final Migration MIGRATION_8_9 = new Migration(8, 9) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Add request_name to request_table
            database.execSQL("ALTER TABLE request_table ADD COLUMN request_name TEXT");

            // Add collection_request_name to collection_table
            database.execSQL("ALTER TABLE collection_table ADD COLUMN collection_request_name TEXT");
        }
    };

    /**
     * In environment_variable_table, the name, environment, value and timestamp columns are NOT
     * NULL, while env_firebase_key and env_state are nullable, so a row can be stored before it
     * has a Firebase key.
     */
    private static final Migration MIGRATION_9_10 = new Migration(9, 10) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Create environment_variable_table
            database.execSQL("CREATE TABLE IF NOT EXISTS environment_variable_table ( " +
                    "id INTEGER NOT NULL PRIMARY KEY, " +
                    "env_variable_name TEXT NOT NULL, " +
                    "env_name TEXT NOT NULL, " +
                    "env_variable_value TEXT NOT NULL, " +
                    "env_variable_timestamp INTEGER NOT NULL, " +
                    "env_firebase_key TEXT, " +
                    "env_state TEXT)");

            // Add premium_feature_premium_count to premium_feature_table
            database.execSQL("ALTER TABLE premium_feature_table ADD COLUMN premium_feature_premium_count INTERGER NOT NULL default 0");
        }
    };

    /**
     * SQLite's ALTER TABLE cannot change an existing column's definition, so this step builds a
     * new table with the full column list, copies rows over, drops the old table and then renames
     * the new one. The drop must come before the rename because the name is still taken until
     * then. The copy lists seven columns, so premium_feature_free_count and
     * premium_feature_premium_count take their default 0 in every copied row.
     */
    private static final Migration MIGRATION_10_11 = new Migration(10, 11) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Update premium_feature_table
            database.execSQL("CREATE TABLE IF NOT EXISTS premium_feature_table_dummy (" +
                    "premium_feature_title TEXT, " +
                    "premium_feature_description TEXT, " +
                    "premium_feature_imageUrl TEXT, " +
                    "premium_feature_points INTEGER NOT NULL default 0, " +
                    "premium_feature_premium INTEGER NOT NULL default 0, " +
                    "premium_feature_id TEXT NOT NULL PRIMARY KEY, " +
                    "premium_feature_state TEXT, " +
                    "premium_feature_free_count INTEGER NOT NULL default 0, " +
                    "premium_feature_premium_count INTEGER NOT NULL default 0)");

            // Copy data from old table to new table
            database.execSQL("INSERT INTO premium_feature_table_dummy " +
                    "(premium_feature_title, premium_feature_description, premium_feature_imageUrl, " +
                    "premium_feature_points, premium_feature_premium, premium_feature_id, premium_feature_state) " +
                    "SELECT premium_feature_title, premium_feature_description, premium_feature_imageUrl, " +
                    "premium_feature_points, premium_feature_premium, premium_feature_id, premium_feature_state " +
                    "FROM premium_feature_table");

            // Drop old table
            database.execSQL("DROP TABLE premium_feature_table");

            // Rename dummy table to original table name
            database.execSQL("ALTER TABLE premium_feature_table_dummy RENAME TO premium_feature_table");
        }
    };

    /**
     * Unlike the other toggles this column defaults to 7, so every settings row present at upgrade
     * gets a limit of 7 rather than 0.
     */
    private static final Migration MIGRATION_11_12 = new Migration(11, 12) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Add settings_max_tab_limit column to settings_table
            database.execSQL("ALTER TABLE settings_table ADD COLUMN settings_max_tab_limit INTEGER NOT NULL default 7");
        }
    };

    /**
     * Only rows keyed 'REST' with a limit of exactly 0 change. A REST row at 0 becomes 7, a REST
     * row at 5 stays 5, and rows under any other key keep their value.
     */
    private static final Migration MIGRATION_12_13 = new Migration(12, 13) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Update existing REST settings with default max tab limit (7) if it's 0
            database.execSQL("UPDATE settings_table SET settings_max_tab_limit = 7 WHERE settings_key = 'REST' AND settings_max_tab_limit = 0");
        }
    };

    /**
     * Uses double-checked locking: the first null test skips the lock once the database exists,
     * and the second, inside the lock, stops two threads that both saw null from building two
     * instances.
     */
    public static AppDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (AppDatabase.class) {
                if (instance == null) {
                    // Room applies the registered steps in order from the stored version, so a
                    // version 3 database runs 3_4 through 12_13 on open. Later calls ignore their
                    // context argument because instance is already set.
                    instance = Room.databaseBuilder(
                            context,
                            AppDatabase.class,
                            "REST_CLIENT_DATABASE")
                            .addMigrations(MIGRATION_1_2, MIGRATION_2_3, MIGRATION_3_4, MIGRATION_4_5, MIGRATION_5_6, MIGRATION_6_7, MIGRATION_7_8, MIGRATION_8_9, MIGRATION_9_10, MIGRATION_10_11, MIGRATION_11_12, MIGRATION_12_13)
                            .allowMainThreadQueries()
                            .build();
                }
            }
        }
        return instance;
    }

    /**
     * Room generates the implementation of this abstract method; both other DAO accessors here
     * delegate to it.
     */
    public abstract RestClientDao restClientDao();

    /**
     * Settings and collection screens ask for their own DAO; all tables share the one RestClientDao.
     */
    public RestClientDao settingsDao() {
        return restClientDao();
    }

    public RestClientDao collectionDao() {
        return restClientDao();
    }
}
