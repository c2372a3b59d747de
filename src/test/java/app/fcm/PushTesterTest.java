/*
 * Drives the push-message tester screen of MainActivity end to end under Robolectric, against a
 * local PushServer started before each test and stopped after it. Each test opens the tabbed FCM
 * screen and fills the request form through its views: the paste icons, radio buttons, the data
 * dialog and the file picker result. It then presses send or saves, and checks the response tab,
 * the messages the server recorded, or the form as rebuilt from a history entry or a saved
 * collection. The open, form, responsePage and page helpers find the tab pages by type among the
 * tabs screen's child fragments.
 */
package app.fcm;

import static app.ui.fragments.EnvironmentTest.idle;
import static app.ui.fragments.EnvironmentTest.text;
import static app.ui.fragments.EnvironmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.app.restclient.R;
import com.app.restclient.app.RestController;
import com.app.restclient.models.Collection;
import com.app.restclient.models.Request;
import com.app.restclient.storage.AppDatabase;
import com.app.restclient.storage.RestClientDao;
import com.app.restclient.ui.main.MainActivity;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import pushserver.PushServer;

@RunWith(RobolectricTestRunner.class)
public class PushTesterTest {
    /**
     * Local push endpoint; the keys and service accounts it issues and the messages it records are
     * what the assertions compare against.
     */
    private PushServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = PushServer.start();
        // setup() runs the activity through create, start and resume and makes it visible, so the
        // drawer and fragment manager are usable at once.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() throws Exception {
        // The activity is destroyed before the server stops and the database closes, so its
        // lifecycle callbacks still run while both exist.
        controller.pause().stop().destroy();
        server.stop();
        AppDatabase.getInstance(activity).close();
        // AppDatabase holds its singleton in a private static field named instance; nulling it
        // through reflection keeps a later getInstance call from handing back the database closed
        // just above.
        Field instance = AppDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The first null is the target object, which a static field ignores.
        instance.set(null, null);
    }

    @Test
    public void legacySendWithNotificationAndDataReachesServer_showsAnswer_andReopensFromHistory() {
        // Choosing the FCM drawer entry puts the tabs screen in the content frame, where it is
        // then looked up by the frame's id.
        activity.onNavigationItemSelected(activity.navigationView.getMenu().findItem(R.id.nav_fcm));
        idle();
        FcmTabsFragment tabs = (FcmTabsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
        View form = form(tabs).getView();
        // The key and the token reach the form only through the paste icons, which read the
        // primary clip, so each value goes on the clipboard just before its own paste click.
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        String key = server.issueServerKey();
        clipboard.setPrimaryClip(ClipData.newPlainText("key", key));
        form.findViewById(R.id.imageViewPaste).performClick();
        clipboard.setPrimaryClip(ClipData.newPlainText("token", "device-token-1"));
        form.findViewById(R.id.imageViewPasteToken).performClick();
        // Both notification and data parts are chosen, which the notification and data checks on
        // the server message rely on.
        form.findViewById(R.id.radioButtonBoth).performClick();
        // The data dialog opens in the tabs screen's child manager, tagged with
        // FcmGcmRequestFragment's simple name; idle lets that transaction commit before the
        // lookup.
        form.findViewById(R.id.buttonData).performClick();
        idle();
        DialogFragment dialog = (DialogFragment) tabs.getChildFragmentManager().findFragmentByTag(FcmGcmRequestFragment.class.getSimpleName());
        ((EditText) dialog.getView().findViewById(R.id.editTextHeaderKey)).setText("score");
        ((EditText) dialog.getView().findViewById(R.id.editTextHeaderValue)).setText("42");
        // Applying adds one data entry, score=42; the reopened form later shows exactly this one
        // data row.
        dialog.getView().findViewById(R.id.buttonApply).performClick();
        idle();
        form.findViewById(R.id.buttonSend).performClick();

        // The answer arrives after the click returns, so the test waits for message_id to appear
        // in the response body instead of asserting at once.
        TextView body = responsePage(tabs).getView().findViewById(R.id.textViewResponseBody);
        waitFor(() -> body.getText().toString().contains("message_id"));
        // A send switches the tabs to position 1, the response page.
        assertEquals(1, tabs.getTabLayout().getSelectedTabPosition());
        // Only one message is sent in this test, so the first one recorded is it.
        JsonObject message = server.getMessages().get(0);
        assertEquals("device-token-1", message.get("to").getAsString());
        // The title and body were never typed, so the app's default strings are what was sent.
        assertEquals(activity.getString(R.string.notification_title), message.getAsJsonObject("notification").get("title").getAsString());
        assertEquals(activity.getString(R.string.notification_body), message.getAsJsonObject("notification").get("body").getAsString());
        assertEquals("42", message.getAsJsonObject("data").get("score").getAsString());

        RestClientDao dao = AppDatabase.getInstance(activity).restClientDao();
        // The history row is written after the send, so the test waits until the DAO returns at
        // least one request.
        waitFor(() -> !dao.getAllRequests().isEmpty());
        Bundle history = new Bundle();
        // Opening the tabs screen with bundle_key set to a history request's timestamp loads that
        // request into the form.
        history.putString("bundle_key", ((Request) dao.getAllRequests().get(0)).getTimestamp());
        View reopened = form(open(history)).getView();
        // The reopened form fills in asynchronously; once its one data row shows, the other fields
        // are checked.
        waitFor(() -> count(reopened, R.id.recyclerViewData) == 1);
        assertEquals(key, text(reopened, R.id.editTextApiKey));
        assertEquals("device-token-1", text(reopened, R.id.editTextTo));
        assertTrue(checked(reopened, R.id.radioButtonBoth));
        // Two notification rows, matching the title and body sent above.
        assertEquals(2, count(reopened, R.id.recyclerViewNotification));
    }

    @Test
    public void missingKeyOrTokenIsRefusedBeforeSending_andResetClearsTheForm() {
        FcmTabsFragment tabs = open(null);
        View form = form(tabs).getView();
        ((EditText) form.findViewById(R.id.editTextTo)).setText("device-token-1");
        form.findViewById(R.id.buttonSend).performClick();
        // With a token but no key, the error lands on the key's wrapper.
        assertEquals("Please Enter Api Key", String.valueOf(((TextInputLayout) form.findViewById(R.id.apiKeyWrapper)).getError()));
        ((EditText) form.findViewById(R.id.editTextTo)).setText("");
        ((EditText) form.findViewById(R.id.editTextApiKey)).setText(server.issueServerKey());
        form.findViewById(R.id.buttonSend).performClick();
        assertEquals("Please Enter Token Id", String.valueOf(((TextInputLayout) form.findViewById(R.id.toWrapper)).getError()));
        // Each send shows its progress dialog first: none was started.
        assertNull(ShadowDialog.getLatestDialog());

        // GCM is chosen first so the reset can be seen to restore the FCM default.
        form.findViewById(R.id.radioButtonGCM).performClick();
        shadowOf(activity).clickMenuItem(R.id.action_reset);
        idle();
        assertEquals("", text(form, R.id.editTextApiKey));
        assertTrue(checked(form, R.id.radioButtonFCM));
    }

    @Test
    public void v1SendsToTheFilesProjectWithItsTokenAndTheTypedTarget() throws Exception {
        FcmTabsFragment tabs = open(null);
        FcmGcmRequestFragment request = form(tabs);
        View form = request.getView();
        pickServiceAccount(request);
        // After a valid file is picked, the file row shows and the file error stays hidden.
        assertEquals(View.VISIBLE, form.findViewById(R.id.linearLayoutFile).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.textViewFileError).getVisibility());
        ((EditText) form.findViewById(R.id.editTextTo)).setText("device-token-1");
        form.findViewById(R.id.buttonSend).performClick();

        TextView body = responsePage(tabs).getView().findViewById(R.id.textViewResponseBody);
        // The answer names the message in the file's project.
        waitFor(() -> body.getText().toString().contains("\"name\": \"projects\\/push-test\\/messages"));
        // A v1 body wraps the payload in a message object that addresses the device with token,
        // not the legacy to field.
        JsonObject message = server.getMessages().get(0).getAsJsonObject("message");
        assertEquals("device-token-1", message.get("token").getAsString());
        assertTrue(message.has("notification"));
    }

    @Test
    public void v1FormSavedToCollectionReopensWithItsFields() throws Exception {
        FcmGcmRequestFragment request = form(open(null));
        View form = request.getView();
        ((EditText) form.findViewById(R.id.editTextApiKey)).setText("saved-key");
        ((EditText) form.findViewById(R.id.editTextTo)).setText("device-token-2");
        String account = pickServiceAccount(request);
        Collection collection = new Collection();
        collection.setCollectionName("Push");
        // The timestamp 1234 stored here is the key passed later as bundle_data to reopen this
        // collection.
        collection.setTimestamp(1234L);
        // The saved request is what RestController's cloud helper holds after the form was filled;
        // the checks on the reopened form show it carries the form's fields.
        collection.setRequest(RestController.getInstance().getCloudHelper().getCloudRequest());
        AppDatabase.getInstance(activity).restClientDao().insertCollection(collection);

        Bundle saved = new Bundle();
        saved.putLong("bundle_data", 1234L);
        View reopened = form(open(saved)).getView();
        // The saved collection loads into the form asynchronously, so the test waits for the token
        // field before checking the rest.
        waitFor(() -> "device-token-2".equals(text(reopened, R.id.editTextTo)));
        assertEquals("saved-key", text(reopened, R.id.editTextApiKey));
        assertTrue(checked(reopened, R.id.radioButtonFCMv1));
        // The path shown names a file whose bytes equal the service-account JSON picked earlier.
        assertEquals(account, new String(Files.readAllBytes(new File(text(reopened, R.id.textViewFilePath)).toPath())));
        assertEquals(2, count(reopened, R.id.recyclerViewNotification));
    }

    @Test
    public void v1FileOfferedAsJsonAndPickedThroughAContentUriIsRead() throws Exception {
        FcmGcmRequestFragment request = form(open(null));
        View form = request.getView();
        form.findViewById(R.id.radioButtonFCMv1).performClick();
        // Granting the storage permission lets the select-file click go on to start the picker
        // activity asserted next.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        form.findViewById(R.id.buttonSelectFile).performClick();
        // The started intent carries the actual picker intent, with its MIME type list, under
        // EXTRA_INTENT.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(Arrays.asList(picker.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)).contains("application/json"));

        // A document provider's answer: a content Uri, its display name and its bytes.
        Uri uri = Uri.parse("content://com.android.providers.downloads.documents/document/42");
        String account = server.createServiceAccount("push-test");
        // Opening this Uri through the resolver yields the service-account bytes.
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(account.getBytes()));
        // The cursor answers every column lookup with index 0 and every string with the display
        // name, so any column the app asks for gives service-account.json.
        shadowOf(activity.getContentResolver()).setCursor(uri, new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                // Reports a first row so the display name is read.
                return true;
            }

            @Override
            public int getColumnIndex(String columnName) {
                return 0;
            }

            @Override
            public String getString(int columnIndex) {
                return "service-account.json";
            }

            @Override
            public void close() {
            }
        });
        // The picker's result is delivered by calling onActivityResult directly, with the same
        // request code pickServiceAccount passes.
        request.onActivityResult(100, Activity.RESULT_OK, new Intent().setData(uri));
        // The path shown is a file, not the content Uri, and its bytes match the service-account
        // JSON.
        assertEquals(account, new String(Files.readAllBytes(new File(text(form, R.id.textViewFilePath)).toPath())));
        assertEquals(View.GONE, form.findViewById(R.id.textViewFileError).getVisibility());
    }

    /** Picks FCM v1 and a service-account file of project "push-test"; returns the file's JSON. */
    private String pickServiceAccount(FcmGcmRequestFragment request) throws Exception {
        View form = request.getView();
        form.findViewById(R.id.radioButtonFCMv1).performClick();
        String account = server.createServiceAccount("push-test");
        // The JSON is written into the app's files directory so a file Uri can point at it.
        File file = new File(activity.getFilesDir(), "service-account.json");
        Files.write(file.toPath(), account.getBytes());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        form.findViewById(R.id.buttonSelectFile).performClick();
        // The picker's answer is delivered by calling onActivityResult directly with a file Uri.
        request.onActivityResult(100, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        return account;
    }

    /**
     * Shows a new tabs screen with the given arguments, null for an empty form, and runs idle so
     * its pages exist before it returns.
     */
    private FcmTabsFragment open(Bundle arguments) {
        FcmTabsFragment fragment = new FcmTabsFragment();
        fragment.setArguments(arguments);
        activity.openFragment(fragment, false, false);
        idle();
        return fragment;
    }

    private FcmGcmRequestFragment form(FcmTabsFragment tabs) {
        return (FcmGcmRequestFragment) page(tabs, FcmGcmRequestFragment.class);
    }

    private Fragment responsePage(FcmTabsFragment tabs) {
        return page(tabs, app.request.ResponseFragment.class);
    }

    /**
     * Returns the first child fragment of the tabs screen that is an instance of type, and fails
     * the test with an AssertionError when none is attached.
     */
    private Fragment page(FcmTabsFragment tabs, Class<?> type) {
        List<Fragment> pages = tabs.getChildFragmentManager().getFragments();
        for (Fragment page : pages) {
            if (type.isInstance(page)) {
                return page;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static int count(View form, int id) {
        // Assumes the RecyclerView already has an adapter.
        return ((RecyclerView) form.findViewById(id)).getAdapter().getItemCount();
    }

    private static boolean checked(View form, int id) {
        return ((RadioButton) form.findViewById(id)).isChecked();
    }

}
