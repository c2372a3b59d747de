/*
 * Robolectric tests of the support chat carried over the app's realtime database reference from
 * RestController. Users send through ChatActivity, and the admin sees a list of threads, opens one
 * and answers in the same activity. There are also inline notification replies through
 * NotificationReceiver, search and delete in the admin list, and a chat started from the feedback
 * list. Thread data lives under chats/users/<key> and chats/chat-threads/<key>/<push key>, where
 * the key is admin- followed by the email with @ and dots turned into dashes. The single
 * controller field holds the one live ChatActivity: open closes it before building a new one, and
 * tearDown closes it and blanks ADMIN_EMAIL. signIn replaces the current user before each role's
 * steps, and read fetches nodes synchronously for the assertions.
 */
package com.app.restclient.ui.chat;

import static app.ui.fragments.EnvironmentTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;
import androidx.recyclerview.widget.RecyclerView;

import com.app.restclient.R;
import com.app.restclient.app.RestController;
import com.app.restclient.models.ChatThread;
import com.app.restclient.models.Feedback;
import com.app.restclient.models.Message;
import com.app.restclient.models.User;
import com.app.restclient.receivers.NotificationReceiver;
import com.app.restclient.ui.main.MainActivity;
import com.app.restclient.utils.AppConstants;
import com.app.restclient.utils.Utility;
import com.google.android.gms.auth.api.Auth;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.ui.fragments.EnvironmentTest;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Holds the ChatActivity currently running, or null. open and close keep at most one alive, so
     * an older activity's listeners do not act on later steps.
     */
    private ActivityController<ChatActivity> controller;

    @Before
    public void setUp() throws Exception {
        // The tests then sign in as the admin using AppConstants.ADMIN_EMAIL.
        EnvironmentTest.configure("support@example.com");
    }

    @After
    public void tearDown() {
        close();
        AppConstants.ADMIN_EMAIL = "";
    }

    @Test
    public void userAndAdminChat() throws Exception {
        signIn("amy@example.com", "Amy");
        send(open(), "Hi from Amy");
        close();
        // The short sleep gives Zoe's messages later timestamps than Amy's, and the admin list
        // below expects Zoe's thread first.
        Thread.sleep(5);
        signIn("zoe@example.com", "Zoe");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onNavigationItemSelected(main.navigationView.getMenu().findItem(R.id.nav_chat));
        // Zoe reaches the chat through the drawer item. The intent that MainActivity started is
        // what builds the activity.
        controller = Robolectric.buildActivity(ChatActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        idle();
        ChatActivity chat = controller.get();
        send(chat, "Hello");
        send(chat, "Need help");

        signIn(AppConstants.ADMIN_EMAIL, "Admin");
        RecyclerView list = open().findViewById(R.id.recyclerView);
        // Two threads, Amy's and Zoe's. Zoe's row shows her latest message.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Zoe", text(list, 0, R.id.textViewName));
        assertEquals("Need help", text(list, 0, R.id.textViewMessage));
        // The click switches the same ChatActivity from the list to Zoe's conversation, so the
        // reply is typed into controller's activity.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        send(controller.get(), "How can I help?");
        // The answered thread's list is emptied, so Zoe's row shows no message and sorts last.
        RecyclerView answered = open().findViewById(R.id.recyclerView);
        assertEquals("Zoe", text(answered, 1, R.id.textViewName));
        assertEquals("", text(answered, 1, R.id.textViewMessage));

        signIn("zoe@example.com", "Zoe");
        RecyclerView messages = open().findViewById(R.id.recyclerView);
        // Hello, Need help and the admin's answer, in that order.
        assertEquals(3, messages.getAdapter().getItemCount());
        assertEquals("How can I help?", text(messages, 2, R.id.textViewMessage));
        // The admin has shown Zoe's messages, so they carry the seen mark.
        assertTrue(text(messages, 1, R.id.textViewTimeStamp).endsWith(app.getString(R.string.chat_seen)));
    }

    @Test
    public void inlineReplyLandsInTheNotifiedUsersThread() throws Exception {
        seed("amy@example.com", "Amy", 100);
        seed("zoe@example.com", "Zoe", 200);
        signIn(AppConstants.ADMIN_EMAIL, "Admin");
        // As RestFirebaseMessagingService hands on a CHAT_NOTIFICATION push.
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("messageType", "CHAT_NOTIFICATION")
                .putExtra("title", "Zoe").putExtra("body", "Need help").putExtra("emailId", "zoe@example.com");
        // The push's extras become the RemoteMessage data. emailId names the thread that the
        // notification's reply goes to.
        Utility.getInstance().showChatNotification(app, new RemoteMessage(push.getExtras()), false);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // Takes the first notification's first action and attaches the typed text under
        // notification_reply, the key of its RemoteInput. Sending the pending intent with that
        // fill-in plays the part of the system after the user replies inline.
        NotificationCompat.Action action = NotificationCompat.getAction(notification, 0);
        Bundle results = new Bundle();
        results.putCharSequence("notification_reply", "On it");
        Intent fillIn = new Intent();
        RemoteInput.addResultsToIntent(action.getRemoteInputs(), fillIn, results);
        action.getActionIntent().send(app, 0, fillIn);
        // Lets the receiver's database writes and their callbacks run on the main looper before
        // the threads are read.
        idle();

        List<Message> zoe = messages("admin-zoe-example-com");
        // Index 0 is Zoe's seeded message and index 1 is the reply, typed ADMIN. Her message is
        // now marked seen, Amy's thread keeps its single message, and the notification has been
        // cancelled.
        assertEquals("On it", zoe.get(1).getMessage());
        assertEquals("ADMIN", zoe.get(1).getType());
        assertTrue(zoe.get(0).isSeen());
        assertEquals(1, messages("admin-amy-example-com").size());
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }

    @Test
    public void inlineReplyBeforeTheUsersThreadExists() {
        signIn(AppConstants.ADMIN_EMAIL, "Admin");
        // Zoe has no thread yet, so the admin's reply becomes the first message under her key.
        new NotificationReceiver().onReceive(app, reply("zoe@example.com", "On it"));
        assertEquals("On it", messages("admin-zoe-example-com").get(0).getMessage());

        // Signed in without a profile photo, the user's reply starts their thread.
        signIn("amy@example.com", "Amy");
        new NotificationReceiver().onReceive(app, reply("amy@example.com", "Thanks"));
        // read returns the node synchronously, and getValue maps it to a ChatThread holding the
        // signing-in user's name.
        ChatThread amy = read("chats/users/admin-amy-example-com").getValue(ChatThread.class);
        assertEquals("Amy", amy.getUser().getName());
        assertEquals("Thanks", amy.getMessageList().get(0).getMessage());
    }

    @Test
    public void inlineRepliesToTwoUsersEachMarkTheirOwnThreadSeen() throws Exception {
        seed("amy@example.com", "Amy", 100);
        seed("zoe@example.com", "Zoe", 200);
        signIn(AppConstants.ADMIN_EMAIL, "Admin");
        // Off the main thread the database's callbacks wait on the main looper, as the server's answers do.
        Thread replies = new Thread(new Runnable() {
            @Override
            public void run() {
                new NotificationReceiver().onReceive(app, reply("zoe@example.com", "On it"));
                new NotificationReceiver().onReceive(app, reply("amy@example.com", "Sure"));
            }
        });
        replies.start();
        replies.join();
        idle();

        assertTrue(messages("admin-zoe-example-com").get(0).isSeen());
        assertEquals(2, messages("admin-amy-example-com").size());
        assertTrue(messages("admin-amy-example-com").get(0).isSeen());
    }

    @Test
    public void searchFiltersByNameAndDeleteRemovesOnlyTheSelectedThread() {
        seed("amy@example.com", "Amy", 100);
        seed("bob@example.com", "Bob", 200);
        seed("zoe@example.com", "Zoe", 300);
        signIn(AppConstants.ADMIN_EMAIL, "Admin");
        ChatActivity chat = open();
        RecyclerView list = chat.findViewById(R.id.recyclerView);
        // Seeded with timestamps 100, 200 and 300, the list puts Zoe, the latest, first.
        assertEquals("Zoe", text(list, 0, R.id.textViewName));

        // The options menu is built into a standalone MenuBuilder to reach the search action's
        // SearchView.
        Menu menu = new MenuBuilder(chat);
        chat.onCreateOptionsMenu(menu);
        SearchView search = (SearchView) menu.findItem(R.id.action_search).getActionView();
        // The query AM in capitals still matches Amy, so the name filter ignores case.
        search.setQuery("AM", false);
        idle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Amy", text(list, 0, R.id.textViewName));

        longPress(list, list.getChildAt(0));
        ArrayList<View> delete = new ArrayList<>();
        // Finds the view whose text is the delete string anywhere in the window that the long
        // press opened, and clicks the first one found.
        chat.getWindow().getDecorView().findViewsWithText(delete, app.getString(R.string.delete), View.FIND_VIEWS_WITH_TEXT);
        delete.get(0).performClick();
        idle();

        List<String> users = new ArrayList<>();
        for (DataSnapshot child : read("chats/users").getChildren()) {
            users.add(child.getKey());
        }
        // Only Amy's node is gone from chats/users, and her messages are gone from
        // chats/chat-threads too. The keys are read in snapshot order.
        assertEquals(Arrays.asList("admin-bob-example-com", "admin-zoe-example-com"), users);
        assertTrue(messages("admin-amy-example-com").isEmpty());
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void feedbackListChatButtonOpensThatUsersThread() {
        User user = new User();
        user.setName("Zoe");
        user.setEmail("zoe@example.com");
        Feedback feedback = new Feedback(4, 5, "Great app", 1000L, "zoe@example.com");
        feedback.setUser(user);
        // push gives the feedback entry its own generated key under feedback.
        RestController.getInstance().getDatabase().getReference().child("feedback").push().setValue(feedback);
        signIn(AppConstants.ADMIN_EMAIL, "Admin");
        Intent notified = new Intent(app, MainActivity.class).putExtra("intent_key", "APP_FEEDBACK");
        // The intent_key extra APP_FEEDBACK makes MainActivity open with the feedback list that
        // the admin reads below.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, notified).setup().get();
        idle();

        RecyclerView list = main.findViewById(R.id.recyclerView);
        assertEquals("Great app", text(list, 0, R.id.textViewFeedback));
        // The chat icon in the row starts a ChatActivity for that user. The intent it started
        // builds the controller.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageViewStartChat).performClick();
        controller = Robolectric.buildActivity(ChatActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        idle();
        send(controller.get(), "Thanks!");

        List<Message> zoe = messages("admin-zoe-example-com");
        assertEquals("Thanks!", zoe.get(0).getMessage());
        assertEquals("ADMIN", zoe.get(0).getType());
    }

    /** Signs in the way LoginActivity does: the picked Google account's id token, then Firebase Auth. */
    private static void signIn(String email, String name) {
        // Signing out first makes sure the credential below replaces whoever the previous step
        // signed in.
        FirebaseAuth.getInstance().signOut();
        Intent picked = new Intent().putExtra("email", email).putExtra("displayName", name);
        String idToken = Auth.GoogleSignInApi.getSignInResultFromIntent(picked).getSignInAccount().getIdToken();
        // The returned task is not awaited, and the steps that follow rely on the sign-in being
        // done by then.
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(idToken, null));
    }

    private ChatActivity open() {
        close();
        // setup runs create through resume. idle then lets the database listeners deliver before
        // the activity is returned.
        controller = Robolectric.buildActivity(ChatActivity.class).setup();
        idle();
        return controller.get();
    }

    private void close() {
        if (controller != null) {
            // Running pause, stop and destroy gives the activity its full teardown. Clearing the
            // field makes a second call, as from tearDown after a test's own close, do nothing.
            controller.pause().stop().destroy();
            controller = null;
        }
    }

    private static void send(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.editTextMessage)).setText(text);
        chat.findViewById(R.id.buttonSend).performClick();
        // Idling lets the send's database write and the list refresh finish before the next step.
        idle();
    }

    /** The notification's reply intent as it reaches NotificationReceiver, with the typed text. */
    private Intent reply(String emailId, String text) {
        Intent intent = new Intent(app, NotificationReceiver.class).putExtra("EMAIL_ID", emailId).putExtra("NOTIFICATION_ID", 1);
        Bundle results = new Bundle();
        results.putCharSequence("notification_reply", text);
        // The text is stored under notification_reply, the same key that the notification built by
        // showChatNotification uses.
        RemoteInput.addResultsToIntent(new RemoteInput[]{new RemoteInput.Builder("notification_reply").build()}, intent, results);
        return intent;
    }

    private static String text(RecyclerView list, int position, int id) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, which would
        // throw here.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    private static void longPress(View list, View row) {
        // The row's centre in the list's coordinates, where both touch events land.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advancing the main looper by one second passes the platform's long-press timeout while
        // the finger is down. The up event then ends the press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** A user's thread as their first message leaves it: under chats/users and chats/chat-threads. */
    private static void seed(String email, String name, long timestamp) {
        String key = "admin-" + email.replace("@", "-").replace(".", "-");
        Message message = new Message();
        message.setMessage("from " + name);
        message.setType("USER");
        message.setTimestamp(timestamp);
        // A fresh push key makes each seeded message's firebaseKey unique, and the same key names
        // its node under chats/chat-threads.
        message.setFirebaseKey(RestController.getInstance().getDatabase().getReference().push().getKey());
        User user = new User();
        user.setName(name);
        user.setEmail(email);
        ChatThread thread = new ChatThread();
        thread.setUser(user);
        thread.getMessageList().add(message);
        RestController.getInstance().getDatabase().getReference().child("chats/users").child(key).setValue(thread);
        RestController.getInstance().getDatabase().getReference().child("chats/chat-threads").child(key)
                .child(message.getFirebaseKey()).setValue(message);
    }

    private static List<Message> messages(String key) {
        List<Message> messages = new ArrayList<>();
        // Messages come back in the snapshot's child order.
        for (DataSnapshot child : read("chats/chat-threads/" + key).getChildren()) {
            messages.add(child.getValue(Message.class));
        }
        return messages;
    }

    public static DataSnapshot read(String path) {
        // The one-element array lets the anonymous listener store the snapshot for the enclosing
        // method to return.
        final DataSnapshot[] value = new DataSnapshot[1];
        RestController.getInstance().getDatabase().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        // Returns whatever the listener stored before addListenerForSingleValueEvent returned. So
        // it gives a snapshot only when the callback runs synchronously, which is why the tests
        // call it on the main thread. Otherwise, or after onCancelled, it returns null.
        return value[0];
    }
}
