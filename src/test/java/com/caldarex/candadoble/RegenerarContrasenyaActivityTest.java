/*
 * Drives the forgotten-password flow end to end under Robolectric. A fresh process is pointed at a
 * ServerStandIn through the stored server profile, and the login screen's link is clicked. The
 * started intent builds RegenerarContrasenyaActivity, and an e-mail is submitted. answer() pumps
 * the main looper until the progress dialog gives way to an alert. Each test then checks the
 * alert's message, the form's state and the password the server holds. useServer and answer are
 * static so other tests can call them.
 */
package com.caldarex.candadoble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

import server.ServerStandIn;

/** The login screen's link opens the regenerate screen; the server answers for a known e-mail only. */
@RunWith(RobolectricTestRunner.class)
public class RegenerarContrasenyaActivityTest {
    /**
     * Each test instance gets its own server, stopped in tearDown; request hands its port() to
     * useServer rather than the 0 given here.
     */
    private ServerStandIn server = ServerStandIn.start(0);

    @After
    public void tearDown() {
        server.stop();
    }

    /** A new process whose chosen server profile (as ConfigWebServiceActivity stores it) is the stand-in. */
    static void useServer(int port) throws Exception {
        LoginActivityTest.freshProcess();
        Application app = RuntimeEnvironment.getApplication();
        // Both preference writes use commit, which writes synchronously, so the values are stored
        // before startLogin reads them.
        app.getSharedPreferences("prefs", 0).edit().putBoolean("onboarding_done", true).commit();
        app.getSharedPreferences("MyPrefs", 0).edit().putLong("newIdProfile", 1L).putString("newNameProfile", "Local")
                .putString("newHost", "127.0.0.1").putInt("newPort", port).putBoolean("isSecureConnection", false).commit();
    }

    /** Waits until the progress dialog is gone and returns the dialog shown then. */
    static AlertDialog answer() throws Exception {
        // Polls every 20 ms for at most 10 s of wall time, because the reply arrives over a real
        // socket and its callback only runs when the main looper is idled. If no ProgressDialog is
        // the latest dialog on the first pass, it returns at once with whatever alert exists.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!(ShadowDialog.getLatestDialog() instanceof ProgressDialog)) return ShadowAlertDialog.getLatestAlertDialog();
        }
        throw new AssertionError("no answer from the server stand-in");
    }

    private RegenerarContrasenyaActivity request(String email) throws Exception {
        useServer(server.port());
        LoginActivity login = LoginActivityTest.startLogin();
        ArrayList<View> link = new ArrayList<>();
        // The link is found by its visible text from the string resource; if no view carries that
        // text, link.get(0) fails with an index error.
        login.getWindow().getDecorView().findViewsWithText(link, login.getString(R.string.loginForgotPassword), View.FIND_VIEWS_WITH_TEXT);
        link.get(0).performClick();
        // The intent the click started is reused, so the new activity gets whatever the login
        // screen put in it.
        Intent intent = shadowOf(login).getNextStartedActivity();
        RegenerarContrasenyaActivity activity = Robolectric.buildActivity(RegenerarContrasenyaActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.editEmailRegenerar)).setText(email);
        activity.findViewById(R.id.buttonSolicitarPass).performClick();
        return activity;
    }

    @Test
    public void knownEmailGetsANewPassword() throws Exception {
        RegenerarContrasenyaActivity activity = request("tecnico1@example.com");
        AlertDialog dialog = answer();
        assertEquals(activity.getString(R.string.regenerarEnviada), shadowOf(dialog).getMessage().toString());
        // A password other than clave1 for tecnico1 shows that the server really replaced it.
        assertNotEquals("clave1", server.password("tecnico1"));
    }

    @Test
    public void unknownEmailIsRefusedAndTheFormWaits() throws Exception {
        RegenerarContrasenyaActivity activity = request("nadie@example.com");
        AlertDialog dialog = answer();
        assertEquals(activity.getString(R.string.regenerarEmailNoRegistrado), shadowOf(dialog).getMessage().toString());
        // Right after the refusal the button is disabled and the info text is shown.
        assertFalse(activity.findViewById(R.id.buttonSolicitarPass).isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textInfoRegenerar).getVisibility());
        // Idling 10 s of looper time runs the delayed step that enables the button again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(activity.findViewById(R.id.buttonSolicitarPass).isEnabled());
        // A refused request must leave the known account's password unchanged.
        assertEquals("clave1", server.password("tecnico1"));
    }
}
