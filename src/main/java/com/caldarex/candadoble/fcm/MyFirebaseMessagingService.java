/*
 * Turns each incoming Firebase Cloud Messaging message into a local notification that opens
 * MainActivity when tapped. onMessageReceived first picks the title and body text. It then builds
 * a PendingIntent and a notification on the "general" channel, and posts it only when the
 * notification permission is granted. onNewToken does nothing beyond the superclass call and a log
 * line.
 */
package com.caldarex.candadoble.fcm;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.caldarex.candadoble.DrawableIds;
import com.caldarex.candadoble.MainActivity;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // These defaults are kept only when the data map is empty and the message has no
        // notification payload.
        String title = "Mensaje";
        String body = "Tienes una notificación";

        // When the data map is not empty, its "title" and "body" keys win, and any missing key falls
        // back to the default text (getData() is never null, so a null test would hide the
        // notification payload). Values from the notification payload may be null.
        if(!message.getData().isEmpty()) {
            title = message.getData().getOrDefault("title", "Mensaje");
            body = message.getData().getOrDefault("body", "Tienes una notificación");
        } else if (message.getNotification() != null) {
            title = message.getNotification().getTitle();
            body = message.getNotification().getBody();
        }

        // CLEAR_TOP brings an already running MainActivity to the front and closes the activities
        // above it, instead of stacking a new copy on top of them.
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // With request code 0 and FLAG_UPDATE_CURRENT, all notifications share one PendingIntent,
        // and each new one replaces its extras. An explicit mutability flag such as FLAG_IMMUTABLE
        // is required on Android 12 and later.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // BigTextStyle shows the full body when the notification is expanded. setAutoCancel
        // dismisses the notification once it is tapped, and priority 0 is the default level.
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this, "general")
                        .setSmallIcon(DrawableIds.notificationIcon)
                        .setContentTitle(title)
                        .setContentText(body)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent)
                        .setPriority(0);

        // Check permission before notify
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            // When the permission is missing, the message is dropped here with no log and no
            // retry.
            return;
        }
        // The id is the current time in milliseconds cast to int, which keeps only the low 32 bits
        // and may be negative. Messages posted in different milliseconds get different ids, so
        // they stack instead of replacing each other.
        NotificationManagerCompat.from(this)
                .notify((int) System.currentTimeMillis(), builder.build());
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // The token is only logged as an event; it is not stored or sent anywhere in this method.
        Log.d("FCM", "Nuevo token generado");
    }
}
