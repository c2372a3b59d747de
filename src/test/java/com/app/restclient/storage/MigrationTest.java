/*
 * Builds the schema of the first version by hand with raw SQLite, fills one row per table, marks
 * the file as version 1 and then opens it through AppDatabase so its migrations run. Reading back
 * through the DAO checks that old values survive and that columns added later get their defaults.
 * tearDown closes and resets the singleton so later tests open a fresh instance.
 */
package com.app.restclient.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.app.restclient.models.Collection;
import com.app.restclient.models.Request;
import com.app.restclient.models.Settings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A version 1 file (the tables as they stood before MIGRATION_1_2) is upgraded through all twelve
 * steps and keeps its rows.
 */
@RunWith(RobolectricTestRunner.class)
public class MigrationTest {
    /**
     * The same body and response columns appear in both tables; for collection_table each name
     * gets the collection_ prefix, so "text_body_type TEXT, text_raw_text TEXT" becomes
     * "collection_text_body_type TEXT, collection_text_raw_text TEXT".
     */
    private static final String BODY_COLUMNS = "text_body_type TEXT, text_raw_text TEXT, file_body_type TEXT, form_body_type TEXT, form_form_data TEXT, response_response_code TEXT, response_response_time TEXT, response_response_headers TEXT, response_response_body TEXT, response_content_type TEXT, notification_api_key TEXT, notification_token TEXT, notification_endPoint TEXT, notification_sendAs TEXT, notification_notification TEXT, notification_data TEXT";

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        // Closing and resetting the singleton keeps this migrated instance from being reused by
        // the next test.
        AppDatabase.getInstance(context).close();
        StorageDaoTest.resetInstance();
    }

    @Test
    public void version1DatabaseUpgradesWithItsRows() throws Exception {
        // The app's start is awaited before the singleton is dropped and the file deleted, so the
        // old-format file is built only after that.
        StorageDaoTest.awaitAppStart();
        StorageDaoTest.resetInstance();
        context.deleteDatabase("REST_CLIENT_DATABASE");
        // The raw file uses the same name and path that AppDatabase opens, so getInstance below
        // finds it.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("REST_CLIENT_DATABASE"), null);
        old.execSQL("CREATE TABLE request_table (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, request_timestamp TEXT, request_url TEXT, request_method TEXT, request_headers TEXT, request_query TEXT, " + BODY_COLUMNS + ")");
        old.execSQL("CREATE TABLE collection_table (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, collection_collection_name TEXT, collection_request_title TEXT, collection_timestamp INTEGER NOT NULL, collection_id INTEGER, collection_request_timestamp TEXT, collection_request_url TEXT, collection_request_method TEXT, collection_request_headers TEXT, collection_request_query TEXT, collection_" + BODY_COLUMNS.replace(", ", ", collection_") + ")");
        old.execSQL("CREATE TABLE settings_table (settings_key TEXT NOT NULL, settings_connection_timeout INTEGER NOT NULL, settings_read_timeout INTEGER NOT NULL, settings_write_timeout INTEGER NOT NULL, settings_delete_history TEXT NOT NULL, PRIMARY KEY(settings_key))");
        old.execSQL("INSERT INTO request_table (request_timestamp, request_url, request_method, request_headers) VALUES ('1', 'https://example.com', 'GET', '[{\"key\":\"Accept\",\"value\":\"*/*\"}]')");
        old.execSQL("INSERT INTO collection_table (collection_collection_name, collection_request_title, collection_timestamp, collection_id, collection_request_url) VALUES ('Work', 'Ping', 7, 1, 'https://example.com')");
        old.execSQL("INSERT INTO settings_table VALUES ('REST', 30, 40, 50, 'NEVER')");
        // The version stamp is what makes the open below run every migration from 1 upward.
        old.setVersion(1);
        old.close();

        RestClientDao dao = AppDatabase.getInstance(context).restClientDao();

        Request request = (Request) dao.getAllRequests().get(0);
        // The headers were stored as JSON text and come back as a list whose first key is Accept.
        assertEquals("Accept", request.getHeaderList().get(0).getKey());
        Collection collection = dao.getCollectionByTimestamp(7);
        assertEquals("https://example.com", collection.getRequest().getUrl());
        Settings settings = dao.getSettings("REST");
        // 40 is the read timeout from the old row, so existing settings values carry through the
        // migrations.
        assertEquals(40, settings.getReadTimeout());
        assertFalse(settings.isToggleSSL());
        // SSL toggle and tab limit did not exist in version 1, so false and 7 are the values the
        // migrations fill in.
        assertEquals(7, settings.getMaxTabLimit());
    }
}
