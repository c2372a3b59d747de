/*
 * Checks the REST settings screen. Read timeout and header values must survive a restart, and the
 * timeout dialog must stop at its limits and keep its setting when recreated. The response switch,
 * header reset and rename, and daily history cleanup are covered too. Each test starts
 * MainActivity through startApp, which keeps the controller for later lifecycle calls and waits
 * for the REST settings row. Changes made through the UI are awaited both in the settings table
 * and in the AppConstants statics the app reads when sending. tearDown returns the database and
 * those statics to a newly started state, so the next test begins as a new process would.
 */
package app.ui.fragments;

import static app.ui.fragments.EnvironmentTest.idle;
import static app.ui.fragments.EnvironmentTest.text;
import static app.ui.fragments.EnvironmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.app.restclient.R;
import com.app.restclient.app.RestController;
import com.app.restclient.models.Request;
import com.app.restclient.models.Response;
import com.app.restclient.models.Settings;
import com.app.restclient.storage.AppDatabase;
import com.app.restclient.storage.RestClientDao;
import com.app.restclient.ui.main.MainActivity;
import com.app.restclient.utils.AppConstants;
import com.app.restclient.utils.Utility;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.request.HeaderDialogFragment;
import app.request.TimeoutDialogFragment;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The Accept value the tests add and then look for in storage, in the spinner and after a
     * reset.
     */
    private static final String VALUE = "application/vnd.settings+json";

    private final MockWebServer server = new MockWebServer();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /**
     * Lets the queued background work end, then drops the database and the statics this app set,
     * as a new process would start without them.
     */
    @After
    public void tearDown() throws Exception {
        server.shutdown();
        controller.pause().stop().destroy();
        // AsyncTask.execute uses the serial executor, so this task runs only after work queued
        // before it. Waiting on the latch, for up to 10 s, lets that work finish before the
        // database is closed.
        CountDownLatch queued = new CountDownLatch(1);
        AsyncTask.execute(queued::countDown);
        queued.await(10, TimeUnit.SECONDS);
        AppDatabase.getInstance(RestController.getInstance()).close();
        // Clearing the private static instance field keeps the closed database from being handed
        // to the next test.
        Field instance = AppDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // 60 is the read timeout the app starts with, shown as "60 seconds" in the first test's
        // dialog.
        AppConstants.readTimeout = 60;
        AppConstants.toggleApiResponse = false;
        AppConstants.headerMap = new HashMap<>();
    }

    @Test
    public void readTimeoutAndHeaderValueOutliveRestart_slowServerTimesOut_valueOffered() throws Exception {
        startApp();
        openSettings();
        click(R.id.linearLayoutReadTimeout);
        View timeout = dialog(TimeoutDialogFragment.class.getName()).getView();
        waitFor(() -> "60 seconds".equals(text(timeout, R.id.textViewTimeout)));
        // Each minus press takes one second, so 58 presses from 60 leave 2.
        for (int i = 0; i < 58; i++) {
            timeout.findViewById(R.id.textViewMinus).performClick();
        }
        timeout.findViewById(R.id.buttonSave).performClick();
        waitFor(() -> dao().getSettings("REST").getReadTimeout() == 2);

        click(R.id.linearLayoutChangeHeader);
        addHeaderValue("Accept", VALUE);
        waitFor(() -> dao().getSettings("REST").getHeaderMap().get("Accept").contains(VALUE));

        // Restart: the app's statics back to their first values, then the load the app starts with.
        controller.pause().stop().destroy();
        // Only the statics this test changed are put back to their first values. loadSettings then
        // refills them from the stored row, and the wait shows that 2 and the Accept entry came
        // from storage.
        AppConstants.readTimeout = 60;
        AppConstants.headerMap = new HashMap<>();
        RestController.getInstance().loadSettings();
        waitFor(() -> AppConstants.readTimeout == 2 && AppConstants.headerMap.get("Accept") != null);
        startApp();
        openSettings();
        // The stored 2 seconds appear on the settings screen as "After 2 Seconds".
        assertEquals("After 2 Seconds", text(activity.getWindow().getDecorView(), R.id.textViewReadTimeout));
        click(R.id.linearLayoutChangeHeader);
        shadowOf(activity).clickMenuItem(R.id.action_add);
        View header = selectHeaderKey("Accept");
        Spinner values = header.findViewById(R.id.spinnerValue);
        // After the restart, the value spinner for Accept still offers the added value.
        waitFor(() -> values.getAdapter() != null && contains(values, VALUE));

        // Headers are held back 4 s, longer than the 2 s read timeout, so the request ends with
        // the timeout toast. The response is queued before start, which MockWebServer allows.
        server.enqueue(new MockResponse().setBody("late").setHeadersDelay(4, TimeUnit.SECONDS));
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        openHome();
        send("127.0.0.1:" + server.getPort() + "/slow");
        String message = activity.getString(R.string.timeout_error);
        waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void timeoutDialogStopsAtItsLimits() {
        startApp();
        Settings settings = dao().getSettings("REST");
        // Each value is one step from its limit, and step presses twice, so the second press must
        // be ignored: 599 reaches 600 and stops, 3 reaches 2 and stops, 29 reaches 30 and stops.
        settings.setConnectionTimeout(599);
        settings.setReadTimeout(3);
        settings.setMaxTabLimit(29);
        dao().insertSettings(settings);
        assertEquals("600 seconds", step("CONNECTION", "599 seconds", R.id.textViewPlus));
        assertEquals("2 seconds", step("READ", "3 seconds", R.id.textViewMinus));
        assertEquals("30 Tabs", step("MAX_TAB_LIMIT", "29 Tabs", R.id.textViewPlus));
    }

    @Test
    public void timeoutDialogKeepsItsSettingWhenRecreated() {
        startApp();
        openSettings();
        click(R.id.linearLayoutReadTimeout);
        // recreate destroys and rebuilds the activity, so the field is taken again from the
        // controller.
        controller.recreate();
        activity = controller.get();
        View timeout = dialog(TimeoutDialogFragment.class.getName()).getView();
        waitFor(() -> "60 seconds".equals(text(timeout, R.id.textViewTimeout)));
        // The restored dialog keeps its read type: the title and the 60-second value are still
        // shown.
        assertEquals("Read Timeout", text(timeout, R.id.textViewTitle));
    }

    @Test
    public void responseSwitchDecidesWhetherHistoryKeepsTheBody() throws Exception {
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        startApp();
        openSettings();
        click(R.id.responseSwitch);
        // The wait covers both the stored flag and the static, so the send below sees the new
        // setting.
        waitFor(() -> dao().getSettings("REST").isToggleApiResponse() && AppConstants.toggleApiResponse);
        openHome();
        // With the switch on, the saved history keeps the response body "kept"; with it off, the
        // stored body is empty.
        assertEquals("kept", sendAndSave());

        openSettings();
        click(R.id.responseSwitch);
        waitFor(() -> !dao().getSettings("REST").isToggleApiResponse() && !AppConstants.toggleApiResponse);
        openHome();
        assertEquals("", sendAndSave());
    }

    @Test
    public void resetRestoresTheDefaultHeaders() {
        startApp();
        openSettings();
        click(R.id.linearLayoutChangeHeader);
        addHeaderValue("Accept", VALUE);
        addHeaderValue("X-Custom", "one");
        waitFor(() -> dao().getSettings("REST").getHeaderMap().containsKey("X-Custom"));

        shadowOf(activity).clickMenuItem(R.id.action_reset_header);
        // Reset replaces both the stored map and the static map with getDefaultHeaders, dropping
        // X-Custom and the added Accept value.
        waitFor(() -> Utility.getInstance().getDefaultHeaders().equals(dao().getSettings("REST").getHeaderMap()));
        assertEquals(Utility.getInstance().getDefaultHeaders(), AppConstants.headerMap);
    }

    @Test
    public void renamingAHeaderToAnotherNameKeepsTheValuesOfBoth() {
        startApp();
        openSettings();
        click(R.id.linearLayoutChangeHeader);
        addHeaderValue("X-Custom", "one");
        addHeaderValue("X-Other", "two");
        waitFor(() -> dao().getSettings("REST").getHeaderMap().containsKey("X-Other"));
        RecyclerView names = activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout).getView().findViewById(R.id.recyclerView);
        // An AT_MOST height of up to 20000 lets the list measure to its content, so every header
        // row is bound before the search.
        names.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        names.layout(0, 0, 1080, names.getMeasuredHeight());
        for (int i = 0; i < names.getAdapter().getItemCount(); i++) {
            View row = names.findViewHolderForAdapterPosition(i).itemView;
            if ("X-Other".equals(text(row, R.id.textViewKey))) {
                // Edit on the X-Other row opens the rename AlertDialog read below.
                row.findViewById(R.id.imageViewEdit).performClick();
            }
        }
        idle();
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.editTextName)).setText("X-Custom");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Renaming X-Other to the existing X-Custom merges them: X-Other disappears and X-Custom
        // holds both one and two.
        waitFor(() -> !dao().getSettings("REST").getHeaderMap().containsKey("X-Other"));
        List values = (List) dao().getSettings("REST").getHeaderMap().get("X-Custom");
        assertTrue(String.valueOf(values), values.contains("one") && values.contains("two"));
    }

    @Test
    public void dailyHistoryDeletesRequestsOlderThanADay() {
        startApp();
        // One request from two days ago and one from now; choosing Daily deletes only the older,
        // leaving one.
        saveRequest(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(2));
        saveRequest(System.currentTimeMillis());
        openSettings();
        click(R.id.radioButtonDaily);
        waitFor(() -> dao().getAllRequests().size() == 1);
        assertEquals("DAILY", dao().getSettings("REST").getDeleteHistory());
    }

    private void startApp() {
        // setup runs create through resume. The controller is kept for the later pause, stop,
        // destroy and recreate calls.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        waitFor(() -> dao().getSettings("REST") != null);
    }

    private void openHome() {
        activity.onNavigationItemSelected(activity.navigationView.getMenu().findItem(R.id.nav_rest));
        idle();
    }

    private void openSettings() {
        activity.onNavigationItemSelected(activity.navigationView.getMenu().findItem(R.id.nav_settings));
        // The screen shows the stored row once its load has run.
        waitFor(() -> text(activity.getWindow().getDecorView(), R.id.textViewTimeout).startsWith("After"));
    }

    private void click(int id) {
        // Idles after the click so the resulting fragment or dialog exists before the next step.
        activity.findViewById(id).performClick();
        idle();
    }

    private void addHeaderValue(String key, String value) {
        shadowOf(activity).clickMenuItem(R.id.action_add);
        // The key is typed as well as selected, so keys the spinner does not list still get a
        // name.
        View dialog = selectHeaderKey(key);
        ((EditText) dialog.findViewById(R.id.editTextHeaderKey)).setText(key);
        ((EditText) dialog.findViewById(R.id.editTextHeaderValue)).setText(value);
        dialog.findViewById(R.id.buttonApply).performClick();
        idle();
    }

    /**
     * Picks the key in the header dialog's spinner when it lists it.
     */
    private View selectHeaderKey(String key) {
        // This dialog is tagged with the simple class name, unlike TimeoutDialogFragment, which is
        // tagged with its full name.
        View dialog = dialog(HeaderDialogFragment.class.getSimpleName()).getView();
        Spinner keys = dialog.findViewById(R.id.spinnerKey);
        // When no item matches, the spinner's selection is left unchanged.
        for (int i = 0; i < keys.getCount(); i++) {
            if (key.equals(keys.getItemAtPosition(i))) {
                keys.setSelection(i);
            }
        }
        idle();
        return dialog;
    }

    private String step(String type, String loaded, int button) {
        // A new dialog is shown for each type and dismissed at the end, so each call reads its own
        // dialog's view.
        TimeoutDialogFragment dialog = new TimeoutDialogFragment();
        dialog.setType(type);
        dialog.show(activity.getSupportFragmentManager(), type);
        idle();
        View view = dialog.getView();
        // Presses count only once the stored value has loaded into the dialog.
        waitFor(() -> loaded.equals(text(view, R.id.textViewTimeout)));
        view.findViewById(button).performClick();
        view.findViewById(button).performClick();
        String shown = text(view, R.id.textViewTimeout);
        dialog.dismiss();
        idle();
        return shown;
    }

    private void send(String url) {
        ((EditText) activity.findViewById(R.id.editTextUrl)).setText(url);
        activity.findViewById(R.id.buttonSend).performClick();
        idle();
    }

    /**
     * Sends a GET answered with the body "kept" and returns the body history saved for it.
     */
    private String sendAndSave() {
        // Waits for exactly one more saved request, then reads the first row of getAllRequests.
        // The test relies on the newest request being listed first.
        int saved = dao().getAllRequests().size();
        server.enqueue(new MockResponse().setBody("kept"));
        send("127.0.0.1:" + server.getPort() + "/body");
        waitFor(() -> dao().getAllRequests().size() == saved + 1);
        return ((Request) dao().getAllRequests().get(0)).getResponse().getResponseBody();
    }

    private void saveRequest(long timestamp) {
        Request request = new Request();
        request.setUrl("http://127.0.0.1/");
        request.setMethod("GET");
        // The timestamp is stored as milliseconds, written as a string.
        request.setTimestamp(String.valueOf(timestamp));
        request.setResponse(new Response());
        dao().insertRequest(request);
    }

    private DialogFragment dialog(String tag) {
        idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        // Fails at once, with the tag in the message, when the dialog or its view is missing.
        assertTrue(tag + " shown", dialog != null && dialog.getView() != null);
        return dialog;
    }

    private static boolean contains(Spinner spinner, String value) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (value.equals(spinner.getItemAtPosition(i))) {
                return true;
            }
        }
        return false;
    }

    private static RestClientDao dao() {
        // Returns settingsDao, while EnvironmentTest's dao returns restClientDao; both come from
        // the same database instance.
        return AppDatabase.getInstance(RestController.getInstance()).settingsDao();
    }

}
