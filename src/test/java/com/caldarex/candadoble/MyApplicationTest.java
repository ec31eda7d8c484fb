/*
 * Checks that starting the application creates the "general" notification channel.
 */
package com.caldarex.candadoble;

import static org.junit.Assert.assertNotNull;

import android.app.NotificationManager;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {
    @Test
    public void startCreatesGeneralChannel() {
        // Robolectric builds the manifest's application class and runs its onCreate before the
        // test, so the cast holds and the channel already exists.
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        assertNotNull(manager.getNotificationChannel("general"));
    }
}
