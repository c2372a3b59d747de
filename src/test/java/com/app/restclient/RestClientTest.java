/*
 * Drives the app's REST home from its own views against a local MockWebServer and checks what
 * reaches the server, what the screen shows and what the app's database stores. setUp starts the
 * server and takes the DAO from the same database the app uses. Each test then calls launch, which
 * tearDown relies on to set the controller. Every send follows the same order: enqueue a response,
 * click send, take the recorded request, then wait until the response shows on screen. The helpers
 * wrap the key/value dialog, preset spinners, RecyclerView rows and view lookup, and each one
 * idles the main looper after acting so the next step sees a settled UI.
 */
package com.app.restclient;

import static app.ui.fragments.EnvironmentTest.idle;
import static app.ui.fragments.EnvironmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.restclient.app.RestController;
import com.app.restclient.models.EnvironmentVariable;
import com.app.restclient.models.Request;
import com.app.restclient.storage.AppDatabase;
import com.app.restclient.storage.RestClientDao;
import com.app.restclient.ui.main.MainActivity;
import com.app.restclient.utils.Utility;
import com.google.android.material.textfield.TextInputLayout;

import app.request.RequestResponseFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The REST home as the app opens it: requests are typed into its views and sent to a local server.
 */
@RunWith(RobolectricTestRunner.class)
public class RestClientTest {

    /**
     * Each test enqueues exactly one response before each send; takeRequest then waits up to 20
     * seconds for the matching request.
     */
    private final MockWebServer server = new MockWebServer();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * This is the app's own DAO, so rows written by the screens can be read back and settings can
     * be set before launch.
     */
    private RestClientDao dao;

    @Before
    public void setUp() throws Exception {
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        dao = AppDatabase.getInstance(RestController.getInstance()).restClientDao();
        // RestController writes the default settings row in the background at start.
        waitFor(() -> dao.countSettings() > 0);
    }

    @After
    public void tearDown() throws Exception {
        // controller is only set by launch, so every test must launch at least once before this
        // runs.
        controller.pause().stop().destroy();
        server.shutdown();
    }

    @Test
    public void sendsGetAndPostFromTheRestHomeAndKeepsEachTab() throws Exception {
        launch();
        // A null preset leaves the query dialog's spinner untouched; only key and value are typed
        // and applied.
        addPair(R.id.buttonQueryParams, null, "q", "rest");
        addPair(R.id.buttonHeader, "Custom header", "X-Test", "yes");
        // A send without a URL is refused with an error that the next valid send clears.
        click(R.id.buttonSend);
        assertEquals(activity.getString(R.string.invalid_url), this.<TextInputLayout>view(R.id.urlWrapper).getError());
        // The URL has no scheme; the request line asserted below shows the send still reaches the
        // server.
        String url = "127.0.0.1:" + server.getPort() + "/items";
        this.<EditText>view(R.id.editTextUrl).setText(url);
        server.enqueue(new MockResponse().setBody("plain"));
        click(R.id.buttonSend);
        RecordedRequest get = server.takeRequest(20, TimeUnit.SECONDS);
        // The query pair added through the dialog is appended to the path as ?q=rest.
        assertEquals("GET /items?q=rest HTTP/1.1", get.getRequestLine());
        assertEquals("yes", get.getHeader("X-Test"));
        waitFor(() -> "200 OK".equals(this.<TextView>view(R.id.textViewResponseCode).getText().toString()));
        assertEquals("plain", this.<TextView>view(R.id.textViewResponseBody).getText().toString());
        assertNull(this.<TextInputLayout>view(R.id.urlWrapper).getError());

        // Spinner position 1 is the entry that makes the next send a POST, as the method assertion
        // below shows.
        this.<Spinner>view(R.id.spinnerRequestType).setSelection(1);
        this.<EditText>view(R.id.editTextRaw).setText("{\"name\":\"rest\"}");
        server.enqueue(new MockResponse().setResponseCode(201).setHeader("Content-Type", "application/json").setBody("{\"id\":1}"));
        click(R.id.buttonSend);
        RecordedRequest post = server.takeRequest(20, TimeUnit.SECONDS);
        assertEquals("POST", post.getMethod());
        assertEquals("{\"name\":\"rest\"}", post.getBody().readUtf8());
        assertTrue(post.getHeader("Content-Type").startsWith("application/json"));
        waitFor(() -> "201 Created".equals(this.<TextView>view(R.id.textViewResponseCode).getText().toString()));
        RecyclerView tree = view(R.id.rv_json);
        assertEquals(View.VISIBLE, tree.getVisibility());
        // The one-key answer {"id":1} fills the JSON tree with two items, and the plain body view
        // is hidden in its place.
        assertEquals(2, tree.getAdapter().getItemCount());
        assertEquals(View.GONE, view(R.id.textViewResponseBody).getVisibility());

        // Both sends are in history; bodies are not kept while the setting is off (the default).
        waitFor(() -> dao.getAllRequests().size() == 2);
        // The stored row keeps an empty response body even though the server answered with one.
        assertEquals("", ((Request) dao.getAllRequests().get(1)).getResponse().getResponseBody());

        // An HTML answer after the JSON one shows the body as text again, in place of the tree.
        server.enqueue(new MockResponse().setHeader("Content-Type", "text/html").setBody("<p>hi</p>"));
        click(R.id.buttonSend);
        server.takeRequest(20, TimeUnit.SECONDS);
        waitFor(() -> "<p>hi</p>".equals(this.<TextView>view(R.id.textViewResponseBody).getText().toString()));
        assertEquals(View.VISIBLE, view(R.id.textViewResponseBody).getVisibility());
        assertEquals(View.GONE, tree.getVisibility());

        // A new tab opens empty; going back to the first shows its last request again.
        RecyclerView tabs = view(R.id.recyclerView);
        // With one open tab, adapter position 1 is the add item; clicking its add icon opens a
        // second, empty tab.
        tabs.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imageViewAddTab).performClick();
        idle();
        assertEquals("", this.<EditText>view(R.id.editTextUrl).getText().toString());
        // Position 0 is the first tab; its URL is polled for because it comes back after the click
        // rather than at once.
        tabs.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.relativeLayout).performClick();
        waitFor(() -> url.equals(this.<EditText>view(R.id.editTextUrl).getText().toString()));
    }

    @Test
    public void formRowWithAFileSendsMultipart() throws Exception {
        launch();
        this.<EditText>view(R.id.editTextUrl).setText("127.0.0.1:" + server.getPort() + "/upload");
        this.<Spinner>view(R.id.spinnerRequestType).setSelection(1);
        click(R.id.radioButtonForm);
        // Choosing form mode shows a single empty row, which is child 0 of the form list.
        View row = this.<RecyclerView>view(R.id.recyclerViewForm).getChildAt(0);
        ((EditText) row.findViewById(R.id.editTextKey)).setText("doc");
        row.findViewById(R.id.radioButtonFile).performClick();
        File file = new File(activity.getFilesDir(), "note.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("file body".getBytes());
        }
        // The permission is granted first so that the select-file button goes on to start a picker
        // activity.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        row.findViewById(R.id.buttonSelectFile).performClick();
        idle();
        // The picker started by the button is answered with RESULT_OK and the file's Uri, which
        // attaches note.txt to the row.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
        server.enqueue(new MockResponse());
        click(R.id.buttonSend);
        RecordedRequest request = server.takeRequest(20, TimeUnit.SECONDS);
        assertTrue(request.getHeader("Content-Type").startsWith("multipart/form-data"));
        String body = request.getBody().readUtf8();
        // Passing the body as the message prints the whole multipart body if the check fails.
        assertTrue(body, body.contains("name=\"doc\"; filename=\"note.txt\"") && body.contains("file body"));
    }

    @Test
    public void headerAndFormRowsRemovedQuicklyAreTheTappedOnes() throws Exception {
        launch();
        for (String name : new String[]{"X-A", "X-B", "X-C"}) {
            addPair(R.id.buttonHeader, "Custom header", name, "1");
        }
        this.<Spinner>view(R.id.spinnerRequestType).setSelection(1);
        click(R.id.radioButtonForm);
        RecyclerView form = view(R.id.recyclerViewForm);
        for (String key : new String[]{"a", "b", "c"}) {
            // The newest row is always the last one; add-more appends an empty row, so the loop
            // ends with rows a, b and c and no trailing blank row.
            View row = row(form, form.getAdapter().getItemCount() - 1);
            ((EditText) row.findViewById(R.id.editTextKey)).setText(key);
            ((EditText) row.findViewById(R.id.editTextValue)).setText(key + "1");
            if (!"c".equals(key)) {
                click(R.id.buttonAddMore);
            }
        }
        // Each list loses its first row; before the lists are bound again, the rows below it keep
        // their views and are edited or removed.
        RecyclerView headers = view(R.id.recyclerViewHeaderParams);
        // The X-B row view is taken before row 0 is removed; clicking its cancel afterwards must
        // remove X-B, not X-C, which now sits at its old position.
        View headerB = row(headers, 1);
        row(headers, 0).findViewById(R.id.imageViewCancel).performClick();
        headerB.findViewById(R.id.imageViewCancel).performClick();
        // Both form row views are held before row 0 is deleted, so the edit and the delete below
        // go through views whose positions have shifted.
        View rowB = row(form, 1);
        View rowC = row(form, 2);
        row(form, 0).findViewById(R.id.buttonDelete).performClick();
        ((EditText) rowB.findViewById(R.id.editTextValue)).setText("b2");
        rowC.findViewById(R.id.buttonDelete).performClick();
        // Idling 500 ms lets the delayed main-looper work from the removals run before the
        // adapters are counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1, headers.getAdapter().getItemCount());
        // Only X-C is left, which shows both clicks hit the tapped rows: X-A, then X-B.
        assertEquals("X-C", ((TextView) row(headers, 0).findViewById(R.id.textViewKey)).getText().toString());
        assertEquals(1, form.getAdapter().getItemCount());
        // The single row left is b with its late edit b2, so the edit landed on b and the second
        // delete removed c.
        assertEquals("b2", ((EditText) row(form, 0).findViewById(R.id.editTextValue)).getText().toString());
    }

    @Test
    public void basicAuthAndEnvironmentVariablesReachTheRequest() throws Exception {
        // The variable and the selected environment are stored before launch, so the screen reads
        // them when it starts.
        EnvironmentVariable host = new EnvironmentVariable();
        host.setEnvironmentName("Local");
        host.setName("host");
        host.setValue("127.0.0.1:" + server.getPort());
        dao.insertEnvironmentVariable(host);
        Utility.getInstance().writePreference(RestController.getInstance(), "selected_environment", "Local");
        launch();
        // The plain entry picked after the bearer form is what Apply checks: an empty key is
        // refused. The basic form picked next submits despite that refusal.
        Dialog dialog = addPair(R.id.buttonHeader, "Authorization (Bearer)", null, null);
        pick(dialog, "Custom header");
        dialog.findViewById(R.id.buttonApply).performClick();
        idle();
        // getError returns a CharSequence, so String.valueOf turns it into text for the
        // comparison; a missing error would read as "null".
        assertEquals("Enter key", String.valueOf(((TextInputLayout) dialog.findViewById(R.id.keyWrapper)).getError()));
        pick(dialog, "Authorization (Basic)");
        ((EditText) dialog.findViewById(R.id.editTextUserName)).setText("ann");
        ((EditText) dialog.findViewById(R.id.editTextPassword)).setText("pw");
        dialog.findViewById(R.id.buttonApply).performClick();
        idle();
        this.<EditText>view(R.id.editTextUrl).setText("{{host}}/env");
        server.enqueue(new MockResponse());
        click(R.id.buttonSend);
        RecordedRequest request = server.takeRequest(20, TimeUnit.SECONDS);
        assertEquals("/env", request.getPath());
        // This is the Basic header the dialog builds from user name ann and password pw.
        assertEquals("Basic YW5uOnB3", request.getHeader("Authorization"));
    }

    @Test
    public void tabLimitRefusesOneTabMoreAndOpenTabsComeBackAfterARestart() throws Exception {
        // The limit is written to the REST settings row before launch, so the new screen reads 3.
        dao.updateSettingsMaxTabLimit("REST", 3);
        launch();
        RecyclerView tabs = view(R.id.recyclerView);
        // The limit counts the add item: one tab more fits, the next is refused.
        waitFor(() -> {
            tabs.findViewHolderForAdapterPosition(tabs.getAdapter().getItemCount() - 1).itemView.findViewById(R.id.imageViewAddTab).performClick();
            idle();
            return tabs.getAdapter().getItemCount() == 3;
        });
        // Position 2 is now the add item; clicking it is refused, so the count stays 3 and a toast
        // asks the user to raise the limit.
        tabs.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.imageViewAddTab).performClick();
        idle();
        assertEquals(3, tabs.getAdapter().getItemCount());
        assertEquals(activity.getString(R.string.please_update_tab_limit_from_settings), ShadowToast.getTextOfLatestToast());

        controller.pause().stop().destroy();
        // The controller's in-memory items are cleared, so the three entries after relaunch must
        // be restored from storage.
        RestController.getInstance().getItems().clear();
        launch();
        assertEquals(3, this.<RecyclerView>view(R.id.recyclerView).getAdapter().getItemCount());
    }

    @Test
    public void returningToTheRestHomeKeepsOneTabForThePassedRequest() {
        launch();
        Request request = new Request();
        request.setUrl("127.0.0.1/saved");
        request.setMethod("GET");
        Bundle arguments = new Bundle();
        arguments.putParcelable("bundle_request", request);
        RequestResponseFragment home = new RequestResponseFragment();
        home.setArguments(arguments);
        // The fragment gets the saved request through the "bundle_request" argument, which opens
        // it as a tab.
        activity.openFragment(home, false, false);
        idle();
        activity.onNavigationItemSelected(activity.navigationView.getMenu().findItem(R.id.nav_environment));
        idle();
        // Going to environments and back must not add the passed request a second time.
        activity.onBackPressed();
        idle();
        // The first tab, the passed request and the add item.
        assertEquals(3, this.<RecyclerView>view(R.id.recyclerView).getAdapter().getItemCount());
    }

    /**
     * setup takes the activity through create, start and resume; idling then runs the work those
     * steps posted.
     */
    private void launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    /**
     * Opens the key/value dialog with the given button, picks the preset key when one is given and
     * applies key and value when given. Returns the dialog.
     */
    private Dialog addPair(int button, String preset, String key, String value) {
        click(button);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A null preset skips the spinner, as the query-parameter dialog does.
        if (preset != null) {
            pick(dialog, preset);
        }
        // With a null key, the dialog is left open and unapplied so the caller can go on using it.
        if (key != null) {
            ((EditText) dialog.findViewById(R.id.editTextHeaderKey)).setText(key);
            ((EditText) dialog.findViewById(R.id.editTextHeaderValue)).setText(value);
            dialog.findViewById(R.id.buttonApply).performClick();
            idle();
        }
        return dialog;
    }

    /**
     * Picks the preset key in the dialog's key spinner.
     */
    private static void pick(Dialog dialog, String preset) {
        Spinner keys = dialog.findViewById(R.id.spinnerKey);
        // There is no break, so the last matching entry wins; if nothing matches, the selection
        // stays as it was.
        for (int i = 0; i < keys.getCount(); i++) {
            if (preset.equals(keys.getItemAtPosition(i))) {
                keys.setSelection(i);
            }
        }
        idle();
    }

    /**
     * Lays the list out so that the row at position has a view.
     */
    private static View row(RecyclerView list, int position) {
        // A list that has not been laid out has no view holders; measuring 1080 wide and up to
        // 5000 high lays out every row, so the lookup below does not return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The cast to T is unchecked, so a wrong type only fails where the caller uses the result.
     */
    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
        idle();
    }

}
