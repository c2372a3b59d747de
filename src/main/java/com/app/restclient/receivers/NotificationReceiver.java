/*
 * Handles an inline reply typed into a chat notification and writes it to the Firebase Realtime
 * Database. onReceive sets the chat key from the intent's EMAIL_ID extra. It then sends the text
 * as an ADMIN message when the signed-in email equals AppConstants.ADMIN_EMAIL, and as a USER
 * message otherwise, logs an event and dismisses the notification. Messages live under
 * chats/chat-threads/<chatKey> keyed by push key, while chats/users/<chatKey> holds a ChatThread
 * with a user and a message list. A user reply is added to both places; an admin reply marks that
 * list seen and then clears it.
 */
package com.app.restclient.receivers;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.RemoteInput;

import com.app.restclient.app.RestController;
import com.app.restclient.models.ChatThread;
import com.app.restclient.models.Message;
import com.app.restclient.models.User;
import com.app.restclient.utils.Utility;
import com.app.restclient.utils.AppConstants;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotificationReceiver extends BroadcastReceiver {

    /**
     * Root reference, set in onReceive before any send. The send methods use it only to generate
     * push keys.
     */
    private DatabaseReference databaseReference;
    /**
     * One per receiver, so a later reply cannot change it under a read still pending. It is set
     * from the intent's email before either send method runs, and both methods build every path
     * from it.
     */
    public String chatKey = "";
    /**
     * Set in onReceive and read later in sendUserMessage's database callback to build the thread's
     * user.
     */
    FirebaseUser currentUser = null;

    @Override
    public void onReceive(Context context, Intent intent) {

        // This is null when the intent carries no inline-reply results, so other broadcasts to
        // this receiver do nothing.
        Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);

        if (remoteInput != null) {
            currentUser = FirebaseAuth.getInstance().getCurrentUser();
            databaseReference = RestController.getInstance().getDatabase().getReference();

            // Both extras and a signed-in user are required. Without them the reply is dropped and
            // the notification stays.
            if (intent != null && intent.hasExtra("EMAIL_ID") && intent.hasExtra("NOTIFICATION_ID") && currentUser != null) {
                String emailId = intent.getStringExtra("EMAIL_ID");
                setChatKeyFromEmail(emailId);

                CharSequence replyText = remoteInput.getCharSequence("notification_reply");

                if (AppConstants.ADMIN_EMAIL.equalsIgnoreCase(currentUser.getEmail())) {
                    sendAdminMessage(replyText.toString());
                } else {
                    sendUserMessage(replyText.toString());
                }
                Utility.getInstance().logEvent("NOTIFICATION_CHAT_REPLY", "CHAT_SEND", new HashMap<>());
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                // The id must match the one the notification was posted with, or the cancel has no
                // effect.
                notificationManager.cancel(intent.getIntExtra("NOTIFICATION_ID", 0));
                //Collapse the notification bar!
                Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                context.sendBroadcast(it);
            }
        }
    }

    /**
     * Reads the thread under chats/users once and marks every message in its list seen. It copies
     * those messages over their entries in chat-threads and stores the thread back with an empty
     * list.
     */
    private void markMessagesAsSeen() {
        RestController.getInstance().getDatabase().getReference().child("chats").child("users").child(chatKey).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                ChatThread chatThread = dataSnapshot.getValue(ChatThread.class);
                // With no thread yet there are no waiting messages to mark.
                if (chatThread == null) {
                    return;
                }

                Map<String, Object> stringObjectMap = new HashMap<>();
                for (Message message : chatThread.getMessageList()) {
                    message.setSeen(true);
                    // Entries are keyed by each message's firebaseKey, so updateChildren
                    // overwrites exactly those entries in chat-threads and leaves the others
                    // alone.
                    stringObjectMap.put(message.getFirebaseKey(), message);
                }
                // Clearing the list does not empty the map, which still holds the same Message
                // objects for the write below.
                chatThread.getMessageList().clear();

                RestController.getInstance().getDatabase().getReference().child("chats").child("users").child(chatKey).setValue(chatThread);
                RestController.getInstance().getDatabase().getReference().child("chats").child("chat-threads").child(chatKey).updateChildren(stringObjectMap);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }


    private void setChatKeyFromEmail(String emailId) {
        chatKey = String.format("admin-%s", emailId.replace("@", "-").replace(".", "-"));

    }


    private void sendUserMessage(String message) {
        Message msg = new Message();
        msg.setMessage(message);
        msg.setType("USER");
        msg.setSeen(false);
        msg.setTimestamp(Calendar.getInstance().getTimeInMillis());
        // push().getKey() makes a unique, time-ordered key on the client without writing anything.
        // The same key names the message in chat-threads and is stored inside the message.
        String key = databaseReference.child("chats").child("chat-threads").child(chatKey).push().getKey();
        msg.setFirebaseKey(key);

        final DatabaseReference currentKey = RestController.getInstance().getDatabase().getReference().child("chats").child("users").child(chatKey);
        ValueEventListener postListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                ChatThread chatThread = dataSnapshot.getValue(ChatThread.class);
                // On the first reply in this chat, a new thread is built from the signed-in user's
                // name, email and photo, holding this single message.
                if (chatThread == null) {
                    User user = new User();
                    user.setName(currentUser.getDisplayName());
                    user.setEmail(currentUser.getEmail());
                    user.setImageUrl(currentUser.getPhotoUrl() != null ? currentUser.getPhotoUrl().toString() : null);
                    List<Message> messageList = new ArrayList<>();
                    messageList.add(msg);
                    chatThread = new ChatThread();
                    chatThread.setUser(user);
                    chatThread.setMessageList(messageList);

                } else {
                    chatThread.getMessageList().add(msg);
                }


                // Adds this install's current token to the thread user's push tokens only if
                // missing, so repeated replies add no duplicates.
                if (!chatThread.getUser().getPushTokens().contains(FirebaseInstanceId.getInstance().getToken())) {
                    chatThread.getUser().getPushTokens().add(FirebaseInstanceId.getInstance().getToken());

                }
                currentKey.setValue(chatThread);
                currentKey.removeEventListener(this);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };
        // keepSynced keeps this node cached and updated locally, so the single read can be
        // answered from the local copy.
        currentKey.keepSynced(true);
        currentKey.addListenerForSingleValueEvent(postListener);

        Map<String, Object> postValues = new HashMap<String, Object>();
        postValues.put(key, msg);
        // This write is issued at once and does not wait for the thread read above, so the two
        // stores are updated independently.
        RestController.getInstance().getDatabase().getReference().child("chats").child("chat-threads").child(chatKey).updateChildren(postValues);


    }

    private void sendAdminMessage(String message) {

        Message msg = new Message();
        msg.setMessage(message);
        msg.setType("ADMIN");
        msg.setSeen(false);
        msg.setTimestamp(Calendar.getInstance().getTimeInMillis());
        String key = databaseReference.child("chats").child("chat-threads").child(chatKey).push().getKey();
        msg.setFirebaseKey(key);
        Map<String, Object> postValues = new HashMap<String, Object>();
        postValues.put(key, msg);


        RestController.getInstance().getDatabase().getReference().child("chats").child("chat-threads").child(chatKey).updateChildren(postValues);
        markMessagesAsSeen();
    }
}
