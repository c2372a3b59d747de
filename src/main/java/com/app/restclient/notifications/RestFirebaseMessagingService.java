/*
 * Receives Firebase Cloud Messaging data messages and turns them into system notifications.
 * onMessageReceived reads the "messageType" data entry and dispatches on it. Chat messages go to
 * Utility.showChatNotification, and share and feedback messages go to the private builders here;
 * all three require a signed-in Firebase user, while image messages are shown to anyone. Each
 * builder registers the same channel id on Android O and later, wraps a MainActivity intent tagged
 * with an "intent_key" extra in a PendingIntent, and posts under an id taken from the clock.
 * onNewToken re-registers a signed-in user so the new token is stored.
 */
package com.app.restclient.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.app.restclient.R;
import com.app.restclient.interfaces.BitmapHelper;
import com.app.restclient.ui.main.MainActivity;
import com.app.restclient.utils.Utility;
import com.app.restclient.utils.Logger;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Calendar;
import java.util.Map;

public class RestFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Wall-clock time in milliseconds at which a builder last set up a notification. It starts at
     * zero and all three builders write it.
     */
    private long lastNotificationTime = 0;

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from FCM.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Logger.log("RestFirebaseMessagingSe", "From: GOT MSG FROM CLOUD");

        // This is null when no one is signed in, which blocks every branch below except the image
        // one.
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();

        // The branches are tested in order and compared case-insensitively. A message whose
        // messageType is missing or matches none produces no notification.
        if (currentUser != null && remoteMessage != null && remoteMessage.getData() != null && "CHAT_NOTIFICATION".equalsIgnoreCase(remoteMessage.getData().get("messageType"))) {
            Utility.getInstance().showChatNotification(this, remoteMessage, false);
        } else if (currentUser != null && remoteMessage != null && remoteMessage.getData() != null && "SHARE_COLLECTION".equalsIgnoreCase(remoteMessage.getData().get("messageType"))) {
            Map<String, String> data = remoteMessage.getData();
            // The id casts the millisecond clock to int, keeping only its low 32 bits. It serves
            // as both notification id and PendingIntent request code, so each message posts a new
            // notification instead of replacing the previous one.
            showShareNotification(data.get("body"), data.get("imageUrl"), data.get("title"), (int) System.currentTimeMillis());
        } else if (currentUser != null && remoteMessage != null && remoteMessage.getData() != null && "APP_FEEDBACK_NOTIFICATION".equalsIgnoreCase(remoteMessage.getData().get("messageType"))) {
            Map<String, String> data = remoteMessage.getData();
            showFeedbackNotification(data.get("body"), data.get("title"), (int) System.currentTimeMillis());
        } else if (remoteMessage != null && remoteMessage.getData() != null && "IMAGE_NOTIFICATION".equalsIgnoreCase(remoteMessage.getData().get("messageType"))) {
            Map<String, String> data = remoteMessage.getData();
            // The data title is passed as author and the body as message. actionType becomes the
            // intent_key extra that MainActivity receives.
            showImageNotification(data.get("title"), data.get("body"), data.get("imageUrl"), (int) System.currentTimeMillis(), data.get("actionType"));
        }


    }

    /**
     * Called whenever a new token is generated
     *
     * @param token The new token.
     */
    @Override
    public void onNewToken(String token) {
        Logger.log("RestFirebaseMessagingSe", "Refreshed token: " + token);
        // Other users reach this device through the tokens in users/<uid>/user-info, which
        // onSignedIn writes with this install's token.
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            Utility.getInstance().onSignedIn(this, null, false);
        }

    }


    /**
     * Posts a share notification whose tap opens MainActivity with intent_key NOTIFICATION. With
     * an image URL, the large icon is the bitmap loaded through Utility.loadBitmap, and the
     * notification is posted later from its callback. Otherwise the app logo is used and the
     * notification is posted at once.
     */
    private void showShareNotification(final String body, String imageUrl, final String title, final int notificationId) {
        final NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O on. Creating a channel whose id already exists
        // updates that channel rather than adding one, so every builder here shares
        // "com.app.restclient" and its name follows the last registration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // IMPORTANCE_HIGH lets the notification appear as a heads-up banner on Android O and
            // later.
            NotificationChannel notificationChannel = new NotificationChannel("com.app.restclient", "Share Collection", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.GREEN);
            notificationChannel.setShowBadge(true);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP brings an existing MainActivity forward and closes activities above it instead
        // of stacking a new one. NEW_TASK lets the activity start from a service context.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("intent_key", "NOTIFICATION");
        // Using notificationId as the request code keeps the PendingIntents of separate
        // notifications distinct, so each keeps its own extras.
        final PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), notificationId, intent, Utility.getInstance().pendingFlags());

        lastNotificationTime = Calendar.getInstance().getTimeInMillis();
        if (!TextUtils.isEmpty(imageUrl)) {
            // The builder and notify call sit inside the callback because the bitmap arrives only
            // after loading. Locals used there must be final or effectively final for the
            // anonymous class.
            Utility.getInstance().loadBitmap(this, imageUrl, new BitmapHelper() {
                @Override
                public void showNotification(Bitmap resource) {
                    // On Android O and later the channel's importance decides how the notification
                    // alerts, and setPriority applies only to older versions. setOnlyAlertOnce
                    // limits sound and vibration to the first post under this id.
                    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(RestFirebaseMessagingService.this, "com.app.restclient")
                            .setLargeIcon(resource)
                            .setSmallIcon(R.drawable.ic_rest_logo)
                            .setColor(ContextCompat.getColor(RestFirebaseMessagingService.this, R.color.colorPrimary))
                            .setContentTitle(title)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                            .setContentText(body)
                            .setOnlyAlertOnce(true)
                            .setAutoCancel(true)
                            .setDefaults(NotificationCompat.DEFAULT_ALL)
                            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                            .setPriority(NotificationCompat.PRIORITY_LOW)
                            .setContentIntent(pendingIntent);
                    // notificationManager is final so the callback can still use it after this
                    // method has returned.
                    notificationManager.notify(notificationId, notificationBuilder.build());

                }
            });

        } else {
            // Without an image, the app logo drawable is decoded to serve as the large icon.
            Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_rest_logo);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "com.app.restclient")
                    .setLargeIcon(bitmap)
                    .setSmallIcon(R.drawable.ic_rest_logo)
                    .setColor(ContextCompat.getColor(this, R.color.colorPrimary))
                    .setContentTitle(title)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                    .setContentText(body)
                    .setOnlyAlertOnce(true)
                    .setAutoCancel(true)
                    .setDefaults(NotificationCompat.DEFAULT_ALL)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setPriority(NotificationCompat.PRIORITY_LOW)
                    .setContentIntent(pendingIntent);

            notificationManager.notify(notificationId, notificationBuilder.build());
        }

    }

    /**
     * Posts a feedback notification that always uses the app logo and opens MainActivity with
     * intent_key APP_FEEDBACK. It never loads an image, so it posts synchronously.
     */
    private void showFeedbackNotification(final String body, String title, final int notificationId) {
        final NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel notificationChannel = new NotificationChannel("com.app.restclient", "App Feedback", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.GREEN);
            notificationChannel.setShowBadge(true);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("intent_key", "APP_FEEDBACK");
        final PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), notificationId, intent, Utility.getInstance().pendingFlags());
        lastNotificationTime = Calendar.getInstance().getTimeInMillis();

        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_rest_logo);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "com.app.restclient")
                .setLargeIcon(bitmap)
                .setSmallIcon(R.drawable.ic_rest_logo)
                .setColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setContentText(body)
                .setOnlyAlertOnce(true)
                .setAutoCancel(true)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setContentIntent(pendingIntent);

        notificationManager.notify(notificationId, notificationBuilder.build());

    }

    /**
     * Posts a picture notification: the loaded image fills the expanded BigPictureStyle view,
     * while the large icon stays the app logo. Nothing is posted when imageUrl is empty.
     */
    private void showImageNotification(final String author, String message, String imageUrl, final int notificationId, String actionType) {
        final NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel notificationChannel = new NotificationChannel("com.app.restclient", "General", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.GREEN);
            notificationChannel.setShowBadge(true);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // actionType comes straight from the message data and may be null, in which case this
        // extra is null too.
        intent.putExtra("intent_key", actionType);
        final PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), notificationId, intent, Utility.getInstance().pendingFlags(true));
        lastNotificationTime = Calendar.getInstance().getTimeInMillis();

        if (!TextUtils.isEmpty(imageUrl)) {
            Utility.getInstance().loadBitmap(this, imageUrl, new BitmapHelper() {
                @Override
                public void showNotification(Bitmap resource) {

                    // A load that delivers a null bitmap yields no notification at all, rather
                    // than one without a picture.
                    if (resource != null) {

                        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(RestFirebaseMessagingService.this, "com.app.restclient")
                                .setLargeIcon(BitmapFactory.decodeResource(RestFirebaseMessagingService.this.getResources(), R.drawable.ic_rest_logo))
                                .setSmallIcon(R.drawable.ic_rest_logo)
                                .setColor(ContextCompat.getColor(RestFirebaseMessagingService.this, R.color.colorPrimary))
                                .setContentTitle(author)
                                .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(resource))
                                .setContentText(message)
                                .setOnlyAlertOnce(true)
                                .setAutoCancel(true)
                                .setDefaults(NotificationCompat.DEFAULT_ALL)
                                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                                .setPriority(NotificationCompat.PRIORITY_LOW)
                                .setContentIntent(pendingIntent);
                        notificationManager.notify(notificationId, notificationBuilder.build());

                    }
                }
            });

        }


    }
}
