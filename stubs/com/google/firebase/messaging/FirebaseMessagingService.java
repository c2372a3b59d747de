package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Firebase Cloud Messaging's service (Google's servers and Play services cannot be
 * had). Android's messaging host starts the app's service with an Intent: action
 * com.google.firebase.MESSAGING_EVENT, whose extras are the message data, or
 * com.google.firebase.messaging.NEW_TOKEN, whose "token" extra is the new token.
 */
public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "com.google.firebase.MESSAGING_EVENT".equals(intent.getAction())) {
            onMessageReceived(new RemoteMessage(intent.getExtras()));
        } else if (intent != null && "com.google.firebase.messaging.NEW_TOKEN".equals(intent.getAction())) {
            // The new token is this install's from now on, as FirebaseInstanceId gives it.
            getSharedPreferences("firebase_instance_id", MODE_PRIVATE).edit()
                    .putString("token", intent.getStringExtra("token")).commit();
            onNewToken(intent.getStringExtra("token"));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }
}
