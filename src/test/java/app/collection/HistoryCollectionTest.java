/*
 * Robolectric tests that drive MainActivity through its drawer to the request form, history and
 * collections screens. Each test checks both the rows on screen and what the Room DAO stored. A
 * MockWebServer on the loopback address answers sends and Postman imports, and background results
 * are awaited by polling a condition with waitFor. row lays a list out so that a position's view
 * exists. setUp builds a fresh activity and server for each test, and tearDown closes the database
 * and clears its singleton.
 */
package app.collection;

import static app.ui.fragments.EnvironmentTest.idle;
import static app.ui.fragments.EnvironmentTest.text;
import static app.ui.fragments.EnvironmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.app.restclient.R;
import com.app.restclient.app.RestController;
import com.app.restclient.models.Collection;
import com.app.restclient.models.Event;
import com.app.restclient.models.Request;
import com.app.restclient.models.Response;
import com.app.restclient.storage.AppDatabase;
import com.app.restclient.storage.RestClientDao;
import com.app.restclient.ui.main.MainActivity;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.request.HistoryFragment;
import app.request.RequestFragment;
import app.request.RequestResponseFragment;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class HistoryCollectionTest {
    /**
     * Milliseconds in a day, 24 × 60 × 60 × 1000 = 86,400,000; used to place history rows on
     * earlier days.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private MockWebServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private RestClientDao dao;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        // Port 0 lets the system pick a free port, so URLs are built from getPort rather than a
        // fixed number.
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        // setup takes the activity through create, start and resume, so the drawer and home screen
        // exist before a test starts.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        dao = AppDatabase.getInstance(activity).restClientDao();
    }

    @After
    public void tearDown() throws Exception {
        controller.pause().stop().destroy();
        // Undoes the sign-in the renaming test makes, since FirebaseAuth's shared instance
        // outlives the activity.
        FirebaseAuth.getInstance().signOut();
        server.shutdown();
        // The database is closed first, and then the private instance field is set to null so the
        // next test's getInstance does not hand back this closed database.
        AppDatabase.getInstance(activity).close();
        Field instance = AppDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void sentRequestShowsInHistory_isSavedToACollection_andOpensFromCollections() {
        server.enqueue(new MockResponse().setBody("{\"ok\":true}"));
        String url = "http://127.0.0.1:" + server.getPort() + "/items";
        View form = requestForm().getView();
        ((EditText) form.findViewById(R.id.editTextUrl)).setText(url);
        form.findViewById(R.id.buttonSend).performClick();
        // The save ends after the click returns, so the test polls until the DAO sees the request
        // before opening history.
        waitFor(() -> !dao.getAllRequests().isEmpty());

        RecyclerView history = open(R.id.nav_history).getView().findViewById(R.id.recyclerView);
        // Two rows: a Today date header at position 0 and the sent request at position 1.
        waitFor(() -> history.getAdapter().getItemCount() == 2);
        assertEquals("Today", text(row(history, 0), R.id.textViewDate));
        assertEquals(url, text(row(history, 1), R.id.textViewUrl));
        row(history, 1).findViewById(R.id.imageViewSave).performClick();
        // The save dialog is the last fragment added to the activity's manager.
        View dialog = dialogView();
        ((EditText) dialog.findViewById(R.id.editTextRequestTitle)).setText("Items");
        ((EditText) dialog.findViewById(R.id.editTextCollectionName)).setText("Shop");
        dialog.findViewById(R.id.buttonSave).performClick();
        waitFor(() -> dao.getAllCollections().size() == 1);

        RecyclerView collections = open(R.id.nav_collection).getView().findViewById(R.id.recyclerView);
        // The adapter is null until the collections list has loaded, hence the null check.
        waitFor(() -> collections.getAdapter() != null && collections.getAdapter().getItemCount() == 1);
        View shop = row(collections, 0);
        assertEquals("Shop", text(shop, R.id.textViewCollectionName));
        // Tapping a collection row expands its own nested list of saved requests.
        shop.performClick();
        RecyclerView entries = shop.findViewById(R.id.recyclerView);
        waitFor(() -> entries.getAdapter() != null);
        assertEquals(View.VISIBLE, entries.getVisibility());
        View entry = row(entries, 0);
        assertEquals("Items", text(entry, R.id.textViewRequestName));
        // Tapping an entry must load its request back into the form; the URL field is polled
        // because the form fills in after navigation.
        entry.performClick();
        idle();
        View reopened = requestForm().getView();
        waitFor(() -> url.equals(text(reopened, R.id.editTextUrl)));
    }

    @Test
    public void historyIsGroupedByDay() throws Exception {
        long now = System.currentTimeMillis();
        long old = now - 3 * DAY;
        // Four requests on three days give 7 rows, newest first: 0 Today header, 1 now, 2
        // Yesterday header, 3 now − DAY, 4 header dated three days back, 5 old + 1, 6 old.
        for (long time : new long[]{old, old + 1, now - DAY, now}) {
            insertRequest(time);
        }
        RecyclerView history = open(R.id.nav_history).getView().findViewById(R.id.recyclerView);
        waitFor(() -> history.getAdapter().getItemCount() == 7);
        assertEquals("Today", text(row(history, 0), R.id.textViewDate));
        assertEquals("Yesterday", text(row(history, 2), R.id.textViewDate));
        assertEquals(new SimpleDateFormat("MMM dd, yyyy").format(old), text(row(history, 4), R.id.textViewDate));
        assertEquals("http://127.0.0.1/" + (old + 1), text(row(history, 5), R.id.textViewUrl));
    }

    @Test
    public void renamingACollectionKeepsItsRequests_alsoInTheSignedInUsersCopy() {
        // Signs in through the Auth stand-in as a Google sign-in would.
        String claims = "{\"sub\":\"uid1\",\"email\":\"jane@example.com\",\"name\":\"Jane\"}";
        // The token has three dot-separated parts, and its middle part is the URL-safe Base64
        // claims. Its sub, uid1, is the user whose remote path the test reads below.
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(
                "h." + Base64.encodeToString(claims.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP) + ".s", null));
        for (long timestamp : new long[]{1, 2}) {
            // Two entries sharing one collection name appear as a single collection row.
            insertEntry("Old", "Entry", timestamp);
        }
        RecyclerView collections = open(R.id.nav_collection).getView().findViewById(R.id.recyclerView);
        waitFor(() -> collections.getAdapter() != null && collections.getAdapter().getItemCount() == 1);
        row(collections, 0).findViewById(R.id.linearLayoutEdit).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextName)).setText("New");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A rename must update every stored entry of the collection: both rows carry the new name
        // and none keeps the old one.
        waitFor(() -> dao.getCollectionsByName("New").size() == 2);
        assertTrue(dao.getCollectionsByName("Old").isEmpty());
        waitFor(() -> "New".equals(text(row(collections, 0), R.id.textViewCollectionName)));
        List<String> remote = new java.util.ArrayList<>();
        // The listener rebuilds the list on every change, and the test waits until it holds two
        // children, one per entry.
        RestController.getInstance().getDatabase().getReference().child("users/uid1/collection")
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        remote.clear();
                        for (DataSnapshot entry : snapshot.getChildren()) {
                            remote.add(entry.getValue(Collection.class).getCollectionName());
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
        waitFor(() -> remote.size() == 2);
        // Both remote entries must carry the new name, matching the local rename.
        assertEquals(java.util.Arrays.asList("New", "New"), remote);
    }

    @Test
    public void aReloadLeavesTheShownListWholeUntilItsNewListArrives() throws Exception {
        for (long timestamp : new long[]{1, 2}) {
            insertEntry("Shop" + timestamp, "Entry", timestamp);
        }
        RecyclerView collections = open(R.id.nav_collection).getView().findViewById(R.id.recyclerView);
        // Two collections, Shop1 and Shop2, so two rows.
        waitFor(() -> collections.getAdapter() != null && collections.getAdapter().getItemCount() == 2);
        Event update = new Event();
        update.setCode("FIREBASE_UPDATE_COLLECTION");
        EventBus.getDefault().post(update);
        // The reload reads the database on a worker, then posts its list to the UI thread.
        for (long end = System.currentTimeMillis() + 20000; shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        assertEquals(2, collections.getAdapter().getItemCount());
    }

    @Test
    public void postmanV1DocumentBecomesOneCollectionWithItsRequests() {
        // A Postman v1 document: a name and a requests array whose methods, URLs, query params,
        // headers, raw body and bearer auth the import maps onto Request fields.
        server.enqueue(new MockResponse().setBody("{\"name\":\"Shop API\",\"requests\":["
                + "{\"name\":\"List items\",\"method\":\"get\",\"url\":\"http://127.0.0.1/items?page=2\","
                + "\"queryParams\":[{\"key\":\"page\",\"value\":\"2\"}],"
                + "\"headerData\":[{\"key\":\"Accept\",\"value\":\"application/json\"}]},"
                + "{\"name\":\"Add item\",\"method\":\"POST\",\"url\":\"http://127.0.0.1/items\","
                + "\"dataMode\":\"raw\",\"rawModeData\":\"{\\\"name\\\":\\\"pen\\\"}\","
                + "\"auth\":{\"type\":\"bearer\",\"bearer\":[{\"key\":\"token\",\"value\":\"t1\"}]}}]}"));
        RecyclerView collections = open(R.id.nav_collection).getView().findViewById(R.id.recyclerView);
        shadowOf(activity).clickMenuItem(R.id.action_postman);
        View dialog = dialogView();
        ((EditText) dialog.findViewById(R.id.editTextLink)).setText("http://127.0.0.1:" + server.getPort() + "/collection");
        ((CheckBox) dialog.findViewById(R.id.checkboxAgree)).setChecked(true);
        dialog.findViewById(R.id.buttonImport).performClick();
        waitFor(() -> collections.getAdapter() != null && collections.getAdapter().getItemCount() == 1);

        List entries = dao.getCollectionsByName("Shop API");
        assertEquals(2, entries.size());
        Request list = ((Collection) entries.get(0)).getRequest();
        assertEquals("List items", ((Collection) entries.get(0)).getRequestTitle());
        // A lower-case get is stored as GET.
        assertEquals("GET", list.getMethod());
        // The query string is split off the URL: items?page=2 is stored as the URL …/items with a
        // query parameter named page.
        assertEquals("http://127.0.0.1/items", list.getUrl());
        assertEquals("page", list.getQueryParameters().get(0).getKey());
        assertEquals("application/json", list.getHeaderList().get(0).getValue());
        Request add = ((Collection) entries.get(1)).getRequest();
        assertEquals("{\"name\":\"pen\"}", add.getTextBody().getRawText());
        // Bearer auth with token t1 becomes the first header, with the value Bearer t1.
        assertEquals("Bearer t1", add.getHeaderList().get(0).getValue());
    }

    @Test
    public void importEndingAfterItsDialogClosedIsStillStored() {
        // The headers arrive a second late, so both dialogs are closed before the import can
        // finish.
        server.enqueue(new MockResponse().setHeadersDelay(1, TimeUnit.SECONDS).setBody("{\"name\":\"Late\",\"requests\":["
                + "{\"name\":\"One\",\"method\":\"get\",\"url\":\"http://127.0.0.1/one\"}]}"));
        open(R.id.nav_collection);
        shadowOf(activity).clickMenuItem(R.id.action_postman);
        View dialog = dialogView();
        ((EditText) dialog.findViewById(R.id.editTextLink)).setText("http://127.0.0.1:" + server.getPort() + "/late");
        ((CheckBox) dialog.findViewById(R.id.checkboxAgree)).setChecked(true);
        dialog.findViewById(R.id.buttonImport).performClick();
        // Cancels the latest dialog shown after the import starts, then closes the import dialog
        // as well.
        ShadowDialog.getLatestDialog().cancel();
        dialog.findViewById(R.id.buttonCancel).performClick();
        // The entry must still be saved once the delayed answer arrives.
        waitFor(() -> dao.getCollectionsByName("Late").size() == 1);
        // The stored import is not reported as an error by the closed dialog.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEmptyCollectionNameIsRefused() {
        Request request = new Request();
        request.setUrl("http://127.0.0.1/items");
        request.setMethod("GET");
        request.setTimestamp(String.valueOf(System.currentTimeMillis()));
        dao.insertRequest(request);
        RecyclerView history = open(R.id.nav_history).getView().findViewById(R.id.recyclerView);
        waitFor(() -> history.getAdapter().getItemCount() == 2);
        row(history, 1).findViewById(R.id.imageViewSave).performClick();
        View dialog = dialogView();
        ((EditText) dialog.findViewById(R.id.editTextRequestTitle)).setText("Items");
        ((EditText) dialog.findViewById(R.id.editTextCollectionName)).setText("  ");
        dialog.findViewById(R.id.buttonSave).performClick();
        idle();
        assertEquals("Enter Collection Name", String.valueOf(((TextInputLayout) dialog.findViewById(R.id.collectionWrapper)).getError()));
        assertTrue(dao.getAllCollections().isEmpty());
    }

    @Test
    public void deletingTwoHistoryRowsQuicklyDeletesTheTappedRequests() {
        long now = System.currentTimeMillis();
        // Three requests give 4 rows: the header, now at 1, now − 1 at 2 and now − 2 at 3.
        for (long time : new long[]{now - 2, now - 1, now}) {
            insertRequest(time);
        }
        RecyclerView history = open(R.id.nav_history).getView().findViewById(R.id.recyclerView);
        waitFor(() -> history.getAdapter().getItemCount() == 4);
        // Keeps the view of row 2, the now − 1 request, before row 1 is deleted.
        View second = row(history, 2);
        row(history, 1).findViewById(R.id.imageViewDelete).performClick();
        waitFor(() -> history.getAdapter().getItemCount() == 3);
        // Before the list is laid out again, the row below keeps its view.
        second.findViewById(R.id.imageViewDelete).performClick();
        // Each tap must delete the request its row showed when tapped, first now and then now − 1,
        // leaving only now − 2.
        waitFor(() -> dao.getAllRequests().size() == 1);
        assertEquals("http://127.0.0.1/" + (now - 2), ((Request) dao.getAllRequests().get(0)).getUrl());
    }

    @Test
    public void aSavedResponseWithoutACodeShowsInHistory() {
        Request request = new Request();
        request.setUrl("http://127.0.0.1/failed");
        request.setMethod("GET");
        request.setTimestamp(String.valueOf(System.currentTimeMillis()));
        Response response = new Response();
        // A response whose code is empty must not keep the row from being shown.
        response.setResponseCode("");
        request.setResponse(response);
        dao.insertRequest(request);
        RecyclerView history = open(R.id.nav_history).getView().findViewById(R.id.recyclerView);
        waitFor(() -> history.getAdapter().getItemCount() == 2);
        assertEquals("http://127.0.0.1/failed", text(row(history, 1), R.id.textViewUrl));
    }

    @Test
    public void tappingAnEntrysDeleteTwiceDeletesOnlyThatEntry() throws Exception {
        for (long timestamp : new long[]{1, 2}) {
            // Two entries in one collection, Shop, titled Entry1 and Entry2.
            insertEntry("Shop", "Entry" + timestamp, timestamp);
        }
        RecyclerView collections = open(R.id.nav_collection).getView().findViewById(R.id.recyclerView);
        waitFor(() -> collections.getAdapter() != null && collections.getAdapter().getItemCount() == 1);
        RecyclerView entries = row(collections, 0).findViewById(R.id.recyclerView);
        waitFor(() -> entries.getAdapter() != null && entries.getAdapter().getItemCount() == 2);
        View delete = row(entries, 0).findViewById(R.id.imageViewDelete);
        delete.performClick();
        // The second click comes before the first delete has run in the background, and together
        // they must remove just one entry.
        delete.performClick();
        // Both deletes have run in the background once this queued task has.
        CountDownLatch queued = new CountDownLatch(1);
        AsyncTask.execute(queued::countDown);
        // Waits at most 10 s; idle is then called so the nested list reflects the deletes.
        queued.await(10, TimeUnit.SECONDS);
        idle();
        assertEquals(1, dao.getAllCollections().size());
        assertEquals(1, entries.getAdapter().getItemCount());
        // Which entry survives is not fixed; the shown title must match whichever one is stored.
        assertEquals(((Collection) dao.getAllCollections().get(0)).getRequestTitle(), text(row(entries, 0), R.id.textViewRequestName));
    }

    /**
     * Stores a GET request to 127.0.0.1 sent at time, as a history row.
     */
    private void insertRequest(long time) {
        Request request = new Request();
        // The URL ends in the timestamp, so assertions can tell rows apart by URL.
        request.setUrl("http://127.0.0.1/" + time);
        request.setMethod("GET");
        request.setTimestamp(String.valueOf(time));
        dao.insertRequest(request);
    }

    /**
     * Stores an entry with an empty request in the named collection.
     */
    private void insertEntry(String collectionName, String title, long timestamp) {
        Collection collection = new Collection();
        collection.setCollectionName(collectionName);
        collection.setRequestTitle(title);
        collection.setTimestamp(timestamp);
        // A bare Request is enough for entries that the tests only list, rename or delete.
        collection.setRequest(new Request());
        dao.insertCollection(collection);
    }

    private RequestFragment requestForm() {
        // The fragment at frameLayout must be a RequestResponseFragment. Its child fragments are
        // searched for the request page, and the test fails if none is there.
        Fragment home = activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
        assertTrue(home instanceof RequestResponseFragment);
        for (Fragment page : home.getChildFragmentManager().getFragments()) {
            if (page instanceof RequestFragment) {
                return (RequestFragment) page;
            }
        }
        throw new AssertionError("no request page");
    }

    private Fragment open(int drawerItem) {
        activity.onNavigationItemSelected(activity.navigationView.getMenu().findItem(drawerItem));
        // Idling lets the fragment change from navigation take effect before frameLayout's
        // fragment is read.
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
    }

    private View dialogView() {
        idle();
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // The most recently added fragment is taken to be the dialog that was just opened.
        return fragments.get(fragments.size() - 1).getView();
    }

    /**
     * Lays the list out so that the row at position has a view.
     */
    private static View row(RecyclerView list, int position) {
        // Measures 1080 px wide and up to 1920 px tall. A position whose row falls below that
        // height has no view holder, and the call below then throws NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

}
