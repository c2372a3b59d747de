/*
 * Robolectric tests that run each part of the app's local DAO against an emptied database:
 * settings, request history with its headers, body and response, collections, environment
 * variables, features and user info. Before each test, setUp waits for the background work the app
 * queues at start. It then drops the AppDatabase singleton through reflection, opens it again and
 * empties every table. tearDown closes that instance and drops it again, so no test reuses
 * another's database. awaitAppStart and resetInstance are public and static so that the start
 * tests can wait on the same work.
 */
package com.app.restclient.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.AsyncTask;

import com.app.restclient.models.Collection;
import com.app.restclient.models.EnvironmentVariable;
import com.app.restclient.models.Feature;
import com.app.restclient.models.FeatureStatus;
import com.app.restclient.models.Header;
import com.app.restclient.models.PremiumFeature;
import com.app.restclient.models.Request;
import com.app.restclient.models.Response;
import com.app.restclient.models.Settings;
import com.app.restclient.models.TextBody;
import com.app.restclient.models.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StorageDaoTest {
    private Context context;
    private RestClientDao dao;

    @Before
    public void setUp() throws Exception {
        // Waiting first keeps the start work from running against the instance about to be
        // dropped, and from writing rows after clearAllTables has emptied them.
        awaitAppStart();
        resetInstance();
        context = RuntimeEnvironment.getApplication();
        dao = AppDatabase.getInstance(context).restClientDao();
        // Emptying the tables removes anything the app's start inserted, such as the settings row,
        // so countSettings can be asserted to be 0.
        AppDatabase.getInstance(context).clearAllTables();
    }

    @After
    public void tearDown() throws Exception {
        // Closing before the reset releases the open database; dropping the reference then makes
        // the next test's getInstance build a fresh one.
        AppDatabase.getInstance(context).close();
        resetInstance();
    }

    /**
     * The app's start work (settings row, first set-up) runs in the background; waits for its end.
     */
    public static void awaitAppStart() throws InterruptedException {
        // SERIAL_EXECUTOR runs one task at a time in submission order, so countDown runs only
        // after every task queued before it has finished. await gives up after 5 seconds and its
        // result is not checked, so a slow start does not fail the test here.
        CountDownLatch started = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(started::countDown);
        started.await(5, TimeUnit.SECONDS);
    }

    public static void resetInstance() throws Exception {
        // getDeclaredField throws NoSuchFieldException if AppDatabase has no field named instance;
        // setAccessible is needed because the field is private. set(null, null) clears it as a
        // static field.
        Field instance = AppDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void opensAtVersion13AndLoginClearsEveryTable() {
        // The schema version is read from the open helper's writable database, so this also opens
        // the file.
        assertEquals(13, AppDatabase.getInstance(context).getOpenHelper().getWritableDatabase().getVersion());
        dao.insertRequest(request("1"));
        AppDatabase.getInstance(context).clearAllTables();
        assertTrue(dao.getAllRequests().isEmpty());
    }

    @Test
    public void settingsAreUpsertedAndReadBack() {
        assertEquals(0, dao.countSettings());
        Settings settings = new Settings();
        settings.setKey("REST");
        settings.setDeleteHistory("NEVER");
        settings.setConnectionTimeout(60);
        settings.setMaxTabLimit(7);
        settings.getValidation().put("empty_header_value", true);
        settings.getHeaderMap().put("Accept", Arrays.asList("application/json", "text/plain"));
        // The first insert goes through settingsDao and the second through restClientDao with the
        // same key REST. The count of 1 and toggleSSL true afterwards show that the second insert
        // replaced the row instead of adding one.
        AppDatabase.getInstance(context).settingsDao().insertSettings(settings);
        settings.setToggleSSL(true);
        dao.insertSettings(settings);

        Settings loaded = dao.getSettings("REST");
        assertEquals(1, dao.countSettings());
        assertEquals(60, loaded.getConnectionTimeout());
        assertTrue(loaded.isToggleSSL());
        assertTrue(loaded.getValidation().get("empty_header_value"));
        // The header map holds lists as values, so this equality also checks that the order of the
        // list entries survives the round trip.
        assertEquals(settings.getHeaderMap(), loaded.getHeaderMap());
        assertEquals(7, dao.getTabLimit("REST"));
    }

    @Test
    public void historyKeepsRequestsWithTheirBodiesAndResponse() {
        dao.insertRequest(request("100"));
        dao.insertRequest(request("200"));

        // The raw List is cast per element. With timestamps 100 and 200 inserted, index 0 is 200,
        // so history lists the later timestamp first.
        List history = dao.getAllRequests();
        assertEquals("200", ((Request) history.get(0)).getTimestamp());
        Request loaded = dao.getRequestByTimestamp("100");
        assertEquals("Authorization", loaded.getHeaderList().get(0).getKey());
        assertEquals("{}", loaded.getTextBody().getRawText());
        assertEquals("Server", loaded.getResponse().getHeaderList().get(0).getKey());
        // Only a text body was set, so the form body stays null after loading.
        assertNull(loaded.getFormBody());
        assertEquals(2, dao.searchHistory("example").size());
        dao.deleteRequestByTimestamp("100");
        assertNull(dao.getRequestByTimestamp("100"));
    }

    @Test
    public void collectionsHoldTheirRequests() {
        // collectionDao is typed as RestClientDao, and rows written through it are read back below
        // through dao.
        RestClientDao collections = AppDatabase.getInstance(context).collectionDao();
        collections.insertCollection(collection("Work", "Login", 5L));
        collections.insertCollection(collection("Work", "Logout", 6L));

        // Two rows share the name Work, and the result holds it once.
        assertEquals(Collections.singletonList("Work"), collections.getCollectionNames());
        Collection loaded = dao.getCollectionByTimestamp(5L);
        assertEquals("https://example.com/5", loaded.getRequest().getUrl());
        dao.updateRequestTitle("Sign in", loaded.getId());
        // The new name comes first and the old one second. The title changed by id above is still
        // there after the rename.
        dao.renameCollection("Office", "Work");
        assertEquals("Sign in", ((Collection) dao.getCollectionsByName("Office").get(0)).getRequestTitle());
        // ffi matches inside Office, the name both rows now carry.
        assertEquals(2, dao.searchCollections("ffi").size());
        dao.deleteCollectionByTimestamp(6L);
        assertEquals(1, dao.getAllCollections().size());
        dao.deleteCollection("Office");
        assertTrue(dao.getAllCollections().isEmpty());
    }

    @Test
    public void environmentsAreEditedByNameAndId() {
        // One variable named host in each of two environments, dev and prod.
        dao.insertEnvironmentVariables(Arrays.asList(variable("host", "dev"), variable("host", "prod")));

        assertEquals(Arrays.asList("dev", "prod"), dao.getEnvironmentNames());
        assertEquals("dev", dao.getSelectedEnvironment());
        // getVariableCount counts host across all environments, which gives 2.
        // countEnvironmentVariables narrows it to one environment, which gives 1.
        assertEquals(2, dao.getVariableCount("host"));
        assertEquals(1, dao.countEnvironmentVariables("host", "prod"));
        // Arguments run environment, variable name, new value, then the status string.
        dao.updateVariableValue("prod", "host", "example.com", "NOT_SYNCED");
        // Unlike renameVariable below, the new environment name comes before the old one.
        dao.renameEnvironment("live", "prod", "NOT_SYNCED");
        EnvironmentVariable live = (EnvironmentVariable) dao.getEnvironmentVariables("live").get(0);
        assertEquals("example.com", live.getValue());
        dao.updateVariableById("url", "b", 9L, live.getId(), "NOT_SYNCED");
        // The old name comes first here. Only dev still holds a variable called host, because the
        // one in live was renamed to url on the line above.
        dao.renameVariable("host", "server", "NOT_SYNCED");
        assertEquals("server", ((EnvironmentVariable) dao.getEnvironmentVariables("dev").get(0)).getName());
        assertEquals(1, dao.getEnvironmentVariablesByName("url").size());
        // Deleting dev removes its rows, so its count drops to 0.
        dao.deleteEnvironment("dev");
        assertEquals(0, dao.getEnvironmentCount("dev"));
    }

    @Test
    public void featuresAndUserInfoRoundTrip() {
        Feature feature = new Feature();
        feature.setReferralCode("R1");
        feature.setTotalPoints(40);
        FeatureStatus status = new FeatureStatus();
        status.setFreeCount(2);
        feature.getFeatureStatusMap().put("ENVIRONMENT", status);
        dao.insertFeature(feature);
        feature.setTotalPoints(10);
        // Same object, inserted a second time with 10 points. getFeature then returns 10, so the
        // second insert replaced the first.
        dao.insertFeature(feature);
        PremiumFeature premium = new PremiumFeature();
        premium.setId("ENVIRONMENT");
        premium.setPoints(30);
        dao.insertPremiumFeatures(Collections.singletonList(premium));
        UserInfo user = new UserInfo();
        user.setUuid("u1");
        user.setPushTokens(Arrays.asList("t1", "t2"));
        dao.saveUserInfo(user);

        assertEquals(10, dao.getFeature().getTotalPoints());
        assertEquals(2, dao.getFeature().getFeatureStatusMap().get("ENVIRONMENT").getFreeCount());
        assertEquals(30, ((PremiumFeature) dao.getAllPremiumFeatures().get(0)).getPoints());
        assertEquals(Arrays.asList("t1", "t2"), dao.getUserInfo("u1").getPushTokens());
    }

    /**
     * Builds a request with one header, a raw text body and a response carrying one header. The
     * URL ends in the timestamp, which the search and lookup assertions rely on.
     */
    private static Request request(String timestamp) {
        Request request = new Request();
        request.setTimestamp(timestamp);
        request.setUrl("https://example.com/" + timestamp);
        request.setMethod("POST");
        request.getHeaderList().add(new Header("Authorization", "Bearer x"));
        TextBody body = new TextBody();
        body.setRawText("{}");
        request.setTextBody(body);
        Response response = new Response();
        response.setResponseCode("200");
        response.setHeaderList(Collections.singletonList(new Header("Server", "test")));
        request.setResponse(response);
        return request;
    }

    private static Collection collection(String name, String title, long timestamp) {
        Collection collection = new Collection();
        collection.setCollectionName(name);
        collection.setRequestTitle(title);
        collection.setTimestamp(timestamp);
        collection.setRequest(request(String.valueOf(timestamp)));
        return collection;
    }

    private static EnvironmentVariable variable(String name, String environment) {
        EnvironmentVariable variable = new EnvironmentVariable();
        variable.setName(name);
        variable.setEnvironmentName(environment);
        // Every variable starts with the value localhost, so only the update calls make the values
        // differ.
        variable.setValue("localhost");
        return variable;
    }
}
