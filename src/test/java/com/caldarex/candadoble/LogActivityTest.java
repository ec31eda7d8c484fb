/*
 * Robolectric tests of the app log screen. Entries are written through an AppLogStore on the app's
 * files directory, which the screen reads. The first test checks the coloured text, the export
 * through a share chooser, and clearing after confirmation. The second shows the menu button
 * hidden when the log is empty. The third stores session times as a login would, advances the
 * clock, and expects the screen to close on resume.
 */
package com.caldarex.candadoble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.caldarex.candadoble.objects.MiLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import app.logtype.LogEntryType;
import app.storage.AppLogStore;

/** The app log screen shows, shares and clears what the app logged. */
@RunWith(RobolectricTestRunner.class)
public class LogActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The store is rooted at the app's files directory, the same place the screen reads from.
     */
    private final AppLogStore store = new AppLogStore(app.getFilesDir().getPath());

    /**
     * This adds one entry with the given type and text to the store the screen reads.
     */
    private void log(LogEntryType type, String text) {
        MiLog entry = new MiLog();
        entry.setTipoLog(type);
        entry.setDescripcion(text);
        store.addLog(entry);
    }

    @Test
    public void showsSharesAndClearsTheLog() throws Exception {
        log(LogEntryType.INFO, "Sesión iniciada");
        log(LogEntryType.ERROR, "Fallo de conexión");
        LogActivity activity = Robolectric.buildActivity(LogActivity.class).setup().get();
        TextView text = activity.findViewById(R.id.log_text);
        String shown = text.getText().toString();
        // Each entry is shown as its type, a colon, its text and a newline.
        assertTrue(shown, shown.contains("INFO: Sesión iniciada\n") && shown.contains("ERROR: Fallo de conexión\n"));
        Spanned spanned = (Spanned) text.getText();
        int at = shown.indexOf("ERROR");
        // The span over the first character of "ERROR" must carry the colour that the ERROR type
        // defines.
        ForegroundColorSpan[] spans = spanned.getSpans(at, at + 1, ForegroundColorSpan.class);
        assertEquals(LogEntryType.ERROR.getColor(), spans[0].getForegroundColor());

        // main_fab opens the menu first. export_fab then starts the share chooser.
        activity.findViewById(R.id.main_fab).performClick();
        activity.findViewById(R.id.export_fab).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is exactly what the screen shows.
        assertEquals(shown, send.getStringExtra(Intent.EXTRA_TEXT));

        // The menu is opened again before share_fab, which here asks to clear the log.
        activity.findViewById(R.id.main_fab).performClick();
        activity.findViewById(R.id.share_fab).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the clear and the screen refresh run after the confirmation.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(store.readAllLogs().isEmpty());
        assertEquals("", text.getText().toString());
        // Once the log is empty, the menu button is hidden, as in the empty-log test.
        assertEquals(View.GONE, activity.findViewById(R.id.main_fab).getVisibility());
    }

    @Test
    public void emptyLogHidesTheMenuButton() {
        LogActivity activity = Robolectric.buildActivity(LogActivity.class).setup().get();
        // With no entries, the text is empty and the menu button is hidden from the start.
        assertEquals("", ((TextView) activity.findViewById(R.id.log_text)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.main_fab).getVisibility());
    }

    @Test
    public void closesWhenTheSessionHasExpired() {
        // the session times as LoginActivity stores them after a login
        app.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit()
                .putLong("milisUltimaConexion", SystemClock.elapsedRealtime())
                .putLong("ticksDesdeEncendido", SystemClock.elapsedRealtime())
                .putLong("milisIniSesionServ", System.currentTimeMillis()).commit();
        // Right after the stored login times, the screen stays open.
        ActivityController<LogActivity> controller = Robolectric.buildActivity(LogActivity.class).setup();
        assertTrue(!controller.get().isFinishing());
        controller.pause();
        // 25 hours of looper time pass while the screen is paused. The test expects that to exceed
        // the session lifetime.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(25));
        controller.resume();
        // The expiry is noticed on resume, which finishes the screen.
        assertTrue(controller.get().isFinishing());
    }
}
