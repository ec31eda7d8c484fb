/*
 * Feeds RECEIVE intents straight into MyFirebaseMessagingService.handleIntent and reads back what
 * the shadowed NotificationManager holds. One test carries title and body as plain data extras,
 * and the other carries them under notification-payload keys. Both must give exactly one
 * notification with that title and text. The first test also checks the channel and that tapping
 * the notification starts MainActivity.
 */
package com.caldarex.candadoble.fcm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.caldarex.candadoble.MainActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A push message gives a notification that opens MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    @Test
    public void pushMessageShowsNotificationOpeningMainActivity() {
        Application app = RuntimeEnvironment.getApplication();
        // Granting POST_NOTIFICATIONS first means an empty notification list cannot come from a
        // missing permission alone.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // create() runs the service's onCreate, as the system would before any message is handed
        // over.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();

        // A data message as the messaging library hands it to the service.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("title", "Aviso").putExtra("body", "Nueva orden asignada");
        service.handleIntent(message);

        List<Notification> shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        // Exactly one notification is expected, so a message that posted twice would fail here.
        assertEquals(1, shown.size());
        Notification n = shown.get(0);
        assertEquals("general", n.getChannelId());
        assertEquals("Aviso", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Nueva orden asignada", n.extras.getString(Notification.EXTRA_TEXT));
        // getSavedIntent reads the Intent inside the PendingIntent, so its target class can be
        // checked without firing it.
        Intent opens = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void notificationMessageShowsItsTitleAndBody() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();

        // A message with only a notification payload, as the messaging library hands it to the service.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("gcm.n.e", "1").putExtra("gcm.n.title", "Aviso").putExtra("gcm.n.body", "Nueva orden asignada");
        service.handleIntent(message);

        List<Notification> shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Aviso", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Nueva orden asignada", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
    }
}
