/*
 * Exercises sharing a collection between two accounts over Firebase, with a local
 * NotificationServer recording the share pushes. Tests sign in through the drawer's login and the
 * account picker, write records under users/ in the realtime database and open the share dialog.
 * They then follow a push into RestFirebaseMessagingService, its notification and the
 * notifications screen where a share is accepted or denied. setUp points
 * AppConstants.SHARE_NOTIFICATION_URL at the server; tearDown stops it and blanks that URL and
 * ADMIN_EMAIL, because these static settings outlive a single test.
 */
package app.notifications;

import static app.ui.fragments.EnvironmentTest.idle;
import static app.ui.fragments.EnvironmentTest.waitFor;
import static com.app.restclient.ui.chat.ChatTest.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.app.restclient.R;
import com.app.restclient.models.Collection;
import com.app.restclient.models.Feature;
import com.app.restclient.models.FeatureStatus;
import com.app.restclient.models.NotificationShareCollection;
import com.app.restclient.models.Request;
import com.app.restclient.models.User;
import com.app.restclient.notifications.RestFirebaseMessagingService;
import com.app.restclient.storage.AppDatabase;
import com.app.restclient.storage.RestClientDao;
import com.app.restclient.ui.login.LoginActivity;
import com.app.restclient.ui.main.MainActivity;
import com.app.restclient.utils.AppConstants;
import com.app.restclient.utils.Utility;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import app.collection.CollectionFragment;
import app.request.ShareCollectionDialog;
import app.ui.fragments.EnvironmentTest;
import notificationserver.NotificationServer;

@RunWith(RobolectricTestRunner.class)
public class ShareCollectionTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Taken from the shared AppDatabase instance when the test object is built, before any
     * activity exists.
     */
    private final RestClientDao dao = AppDatabase.getInstance(app).restClientDao();
    private NotificationServer server;

    @Before
    public void setUp() throws Exception {
        server = NotificationServer.start();
        // Share pushes go to the local server, whose recorded messages the tests check.
        AppConstants.SHARE_NOTIFICATION_URL = server.getUrl();
    }

    @After
    public void tearDown() {
        server.stop();
        // Static constants keep their values across tests in one run, so both are blanked here.
        AppConstants.SHARE_NOTIFICATION_URL = "";
        AppConstants.ADMIN_EMAIL = "";
    }

    @Test
    public void sharedCollectionReachesTheOtherAccountsCollections() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The recipient signs in first so a user record exists for its email before the share
        // looks it up.
        signIn(main, "zoe@example.com", "Zoe");
        // Amy, the admin, unlocked sharing earlier (users/amy/feature); the app's configuration
        // names the admin and offers sharing.
        EnvironmentTest.configure("amy@example.com", EnvironmentTest.premium("SHARE_COLLECTION", "Share collections", 40));
        // The admin's feature record turns SHARE_COLLECTION on with one free use and is written
        // before the admin signs in.
        FeatureStatus unlocked = new FeatureStatus();
        unlocked.setEnable(true);
        unlocked.setFreeCount(1);
        Feature feature = new Feature();
        feature.setReferralCode("AMY");
        feature.setFeatureStatusMap(Collections.singletonMap("SHARE_COLLECTION", unlocked));
        db("users/amy/feature").setValue(feature);
        signIn(main, "amy@example.com", "Amy");
        // Signing in with the configured admin email registers that account under chats/admin.
        assertEquals("amy@example.com", read("chats/admin/email").getValue(String.class));
        // Waits until the feature record has been copied into the local DAO.
        waitFor(() -> dao.getFeature() != null);
        Collection entry = new Collection();
        entry.setCollectionName("Pets");
        entry.setRequestTitle("List pets");
        entry.setTimestamp(1L);
        Request request = new Request();
        request.setUrl("https://example.com/pets");
        request.setMethod("GET");
        entry.setRequest(request);
        // The entry is passed to syncCollection and stored in the DAO so the collection list has a
        // row to share.
        Utility.getInstance().syncCollection(entry);
        dao.insertCollection(entry);

        main.onNavigationItemSelected(main.navigationView.getMenu().findItem(R.id.nav_collection));
        RecyclerView collections = list(main, CollectionFragment.class);
        // The row at position 0 is null until the list has bound it, hence the wait.
        waitFor(() -> row(collections) != null);
        row(collections).findViewById(R.id.imageViewShare).performClick();
        // The dialog is tagged with its class name in the activity's fragment manager.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(ShareCollectionDialog.class.getName()) != null);
        View dialog = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(ShareCollectionDialog.class.getName())).getView();
        ((EditText) dialog.findViewById(R.id.editTextEmail)).setText("zoe@example.com");
        ((EditText) dialog.findViewById(R.id.editTextMessage)).setText("Try these");
        // The services started so far are the sign-ins' sync jobs; the push comes next.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        dialog.findViewById(R.id.buttonShare).performClick();
        // The dialog's removal marks the share as finished.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(ShareCollectionDialog.class.getName()) == null);
        assertEquals("SHARE_COLLECTION", server.getMessages().get(0).get("messageType"));
        // The next started service carries the push the app was sent; it is replayed below as the
        // recipient.
        Intent push = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();

        // The recipient must be signed in when the push is delivered.
        signIn(main, "zoe@example.com", "Zoe");
        // The messaging host hands the push to the service; its notification opens the notifications screen.
        Robolectric.buildService(RestFirebaseMessagingService.class, push).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Try these", notification.extras.getString(Notification.EXTRA_TEXT));
        // A fresh MainActivity is started from the notification's content intent, as a tap would.
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, shadowOf(notification.contentIntent).getSavedIntent()).setup().get();
        RecyclerView notifications = list(opened, NotificationFragment.class);
        // The statement shows the sender's name and the collection name in capitals.
        assertEquals("Amy is shared PETS collection with you.", ((TextView) row(notifications).findViewById(R.id.textViewStatement)).getText().toString());
        row(notifications).findViewById(R.id.linearLayoutAccept).performClick();
        // Accepting stores the shared collection locally; the test waits for exactly one Pets
        // collection.
        waitFor(() -> dao.getCollectionsByName("Pets").size() == 1);
        // The recipient's notification record now has status ACCEPTED.
        assertEquals("ACCEPTED", read("users/zoe/notifications").getChildren().iterator().next().child("status").getValue(String.class));

        // The shared collection also shows in the recipient's collection list.
        opened.onNavigationItemSelected(opened.navigationView.getMenu().findItem(R.id.nav_collection));
        RecyclerView zoesCollections = list(opened, CollectionFragment.class);
        waitFor(() -> row(zoesCollections) != null);
        assertEquals("Pets", ((TextView) row(zoesCollections).findViewById(R.id.textViewCollectionName)).getText().toString());
    }

    @Test
    public void cancelledLoginAndUnknownEmail() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onNavigationItemSelected(main.navigationView.getMenu().findItem(R.id.nav_login));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        login.findViewById(R.id.imageViewCancel).performClick();
        // Cancel finishes the login screen with result code 4 and leaves nobody signed in.
        assertEquals(4, shadowOf(login).getResultCode());
        assertTrue(login.isFinishing());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        signIn(main, "amy@example.com", "Amy");
        // Only the admin-named account has signed in during this test, so no user has this email.
        share(main, "nobody@example.com");
        idle();
        // The missing user is reported by a toast and no push reaches the server.
        assertEquals(app.getString(R.string.no_user_with_this_email), ShadowToast.getTextOfLatestToast());
        assertTrue(server.getMessages().isEmpty());
    }

    @Test
    public void shareEndingAfterItsDialogClosedIsStillSent() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        signIn(main, "zoe@example.com", "Zoe");
        signIn(main, "amy@example.com", "Amy");
        ShareCollectionDialog share = share(main, "zoe@example.com");
        // The user backs out while the share is saved; its answer then reaches the closed dialog.
        for (long end = System.currentTimeMillis() + 20000; server.getMessages().isEmpty() && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        Thread.sleep(300);
        share.dismiss();
        // Makes the dismissal take effect before idle runs the remaining queued work.
        main.getSupportFragmentManager().executePendingTransactions();
        idle();
        // The recorded message is still the share push once the dialog is gone.
        assertEquals("SHARE_COLLECTION", server.getMessages().get(0).get("messageType"));
    }

    @Test
    public void denyMarksTheShareRejected() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        signIn(main, "zoe@example.com", "Zoe");
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_notification));
        idle();
        // The screen is found by its class-name tag and read through EmptyStateHost for its empty
        // view.
        EmptyStateHost screen = (EmptyStateHost) main.getSupportFragmentManager().findFragmentByTag(NotificationFragment.class.getName());
        assertEquals(View.VISIBLE, screen.emptyView.getVisibility());

        User amy = new User();
        amy.setName("Amy");
        NotificationShareCollection shared = new NotificationShareCollection();
        shared.setUser(amy);
        shared.setCollectionName("Pets");
        shared.setStatus("PENDING");
        Collection entry = new Collection();
        entry.setCollectionName("Pets");
        entry.setFirebaseKey("pets-1");
        shared.setCollectionList(Collections.singletonList(entry));
        // A PENDING share written under the recipient's notifications appears in the list and
        // hides the empty view.
        db("users/zoe/notifications/n1").setValue(shared);
        idle();
        assertEquals(View.GONE, screen.emptyView.getVisibility());
        row(list(main, NotificationFragment.class)).findViewById(R.id.linearLayoutDeny).performClick();
        idle();
        // Deny writes REJECTED to the record's status and leaves the recipient's collection node
        // empty.
        assertEquals("REJECTED", read("users/zoe/notifications/n1/status").getValue(String.class));
        assertNull(read("users/zoe/collection").getValue(Object.class));
    }

    @Test
    public void rowsReusedForOtherNotificationsShowThem() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        signIn(main, "zoe@example.com", "Zoe");
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_notification));
        idle();
        RecyclerView list = list(main, NotificationFragment.class);
        // Newer notifications come first, each taking the row the one before it had.
        NotificationShareCollection unknown = new NotificationShareCollection();
        // EXPIRED is a status with no share behind it.
        unknown.setStatus("EXPIRED");
        db("users/zoe/notifications/n1").setValue(unknown);
        idle();
        NotificationShareCollection reward = new NotificationShareCollection();
        reward.setStatus("EARNED");
        reward.setNotificationTitle("Coins earned");
        db("users/zoe/notifications/n2").setValue(reward);
        idle();
        // After the EARNED notification arrives, the top row is still visible.
        assertEquals(View.VISIBLE, row(list).getVisibility());
        User amy = new User();
        amy.setName("Amy");
        NotificationShareCollection shared = new NotificationShareCollection();
        shared.setUser(amy);
        shared.setCollectionName("Pets");
        shared.setStatus("PENDING");
        db("users/zoe/notifications/n3").setValue(shared);
        idle();
        // A PENDING share in that top row shows its statement again.
        assertEquals(View.VISIBLE, row(list).findViewById(R.id.textViewStatement).getVisibility());
    }

    @Test
    public void refreshedTokenIsWhereOthersReachTheUser() throws Exception {
        signIn(Robolectric.buildActivity(MainActivity.class).setup().get(), "zoe@example.com", "Zoe");
        // NEW_TOKEN with a token extra is the form in which a refreshed token reaches the service.
        Intent newToken = new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "token-2");
        Robolectric.buildService(RestFirebaseMessagingService.class, newToken).create().startCommand(0, 1);
        // The new token is stored at index 0 of the user's pushTokens, where shares to this user
        // are addressed.
        assertEquals("token-2", read("users/zoe/user-info/pushTokens/0").getValue(String.class));
    }

    /** Through the drawer's Login and the account picker, as a user signs in. */
    private void signIn(MainActivity main, String email, String name) throws Exception {
        main.onNavigationItemSelected(main.navigationView.getMenu().findItem(R.id.nav_login));
        // Login is started for a result; its intent is kept to route that result back to main.
        Intent loginIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup();
        LoginActivity login = controller.get();
        login.findViewById(R.id.loginButton).performClick();
        Intent picker = shadowOf(login).getNextStartedActivityForResult().intent;
        // The account picker's answer carries email, display name and id; the id is the
        // lower-cased name, which becomes the users/ path key checked below.
        shadowOf(login).receiveResult(picker, Activity.RESULT_OK, new Intent()
                .putExtra("email", email).putExtra("displayName", name).putExtra("id", name.toLowerCase()));
        idle();
        assertTrue(login.isFinishing());
        // Hands the login's result code back to main as the answer to its login request.
        shadowOf(main).receiveResult(loginIntent, shadowOf(login).getResultCode(), null);
        // The login activity is destroyed so it does not outlive the sign-in.
        controller.pause().stop().destroy();
        // Waits until the user's email is written under users/<id>/user-info, which marks the
        // sign-in as complete.
        waitFor(() -> read("users/" + name.toLowerCase() + "/user-info/email").getValue(String.class) != null);
        assertEquals(email, FirebaseAuth.getInstance().getCurrentUser().getEmail());
    }

    /**
     * Opens the share dialog for the Pets collection and shares it with email.
     */
    private static ShareCollectionDialog share(MainActivity main, String email) {
        ShareCollectionDialog share = new ShareCollectionDialog();
        // bundle_key carries the collection name the dialog shares.
        share.setArguments(bundle("Pets"));
        share.show(main.getSupportFragmentManager(), "share");
        idle();
        ((EditText) share.getView().findViewById(R.id.editTextEmail)).setText(email);
        ((EditText) share.getView().findViewById(R.id.editTextMessage)).setText("Try these");
        share.getView().findViewById(R.id.buttonShare).performClick();
        // Returned while still open, so a caller can dismiss it mid-share.
        return share;
    }

    private static android.os.Bundle bundle(String collectionName) {
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putString("bundle_key", collectionName);
        return bundle;
    }

    private static RecyclerView list(MainActivity activity, Class<?> screen) {
        // Runs idle first so pending fragment transactions commit before the screen is looked up
        // by its class-name tag.
        idle();
        return activity.getSupportFragmentManager().findFragmentByTag(screen.getName()).getView().findViewById(R.id.recyclerView);
    }

    private static View row(RecyclerView list) {
        // Null when no row is bound at position 0 yet, which callers use as a wait condition.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(0);
        return holder == null ? null : holder.itemView;
    }

    private static DatabaseReference db(String path) {
        return FirebaseDatabase.getInstance().getReference().child(path);
    }

}
