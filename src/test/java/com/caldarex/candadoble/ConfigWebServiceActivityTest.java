/*
 * Robolectric tests of the server profiles screen. With no server set, the login screen opens it.
 * The first test saves two profiles, chooses one, deletes it and goes back. It then checks that
 * the login shows the remaining profile and can log in through it. The second test checks that
 * back does nothing while no profile has been saved.
 */
package com.caldarex.candadoble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.ServerStandIn;

/**
 * Profiles are saved through the form's fields, and the chosen one's port ends up in the "MyPrefs"
 * preferences.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigWebServiceActivityTest {

    @Test
    public void chosenProfileIsWhatTheAppConnectsTo() throws Exception {
        // This server belongs to the first test only and is stopped at its end.
        ServerStandIn server = ServerStandIn.start(0);
        LoginActivityTest.freshProcess();
        Application app = RuntimeEnvironment.getApplication();
        // Marking onboarding done skips the intro, so the login goes straight to the
        // missing-server check.
        app.getSharedPreferences("prefs", 0).edit().putBoolean("onboarding_done", true).commit();
        // No server set: the login screen opens the profiles screen.
        LoginActivity first = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent intent = shadowOf(first).getNextStartedActivity();
        assertEquals(ConfigWebServiceActivity.class.getName(), intent.getComponent().getClassName());
        ConfigWebServiceActivity config = Robolectric.buildActivity(ConfigWebServiceActivity.class, intent).setup().get();

        // Port 1 marks "Otro" so that choosing it can be seen in the stored port.
        fill(config, "Otro", "1");
        // The new-profile menu item clears the form, so the second save creates a profile instead
        // of overwriting "Otro".
        shadowOf(config).clickMenuItem(R.id.menuNewProfile);
        // "Local" points at the running server.
        fill(config, "Local", String.valueOf(server.port()));
        // Choose "Otro" in the chooser, then delete it: the remaining "Local" becomes the chosen one.
        shadowOf(config).clickMenuItem(R.id.menuChooseProfile);
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 0 of the chooser is "Otro", which the stored port of 1 then confirms.
        chooser.getListView().performItemClick(null, 0, 0);
        chooser.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, app.getSharedPreferences("MyPrefs", 0).getInt("newPort", 0));
        // Deleting the chosen "Otro" and confirming leaves "Local", which the later login connects
        // through.
        config.findViewById(R.id.configDeleteButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With a profile saved, back returns to the login screen.
        config.onBackPressed();

        Intent back = shadowOf(config).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
        LoginActivity login = LoginActivityTest.startLogin(back);
        assertEquals("Servidor: Local", ((TextView) login.findViewById(R.id.profileText)).getText().toString());
        LoginActivityTest.logIn(login, "tecnico1", "clave1");
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        server.stop();
    }

    @Test
    public void backWithoutASavedProfileStaysOnTheScreen() throws Exception {
        LoginActivityTest.freshProcess();
        ConfigWebServiceActivity config = Robolectric.buildActivity(ConfigWebServiceActivity.class).setup().get();
        config.onBackPressed();

        assertFalse(config.isFinishing());
        assertNull(shadowOf(config).getNextStartedActivity());
    }

    private static void fill(ConfigWebServiceActivity config, String name, String port) {
        ((EditText) config.findViewById(R.id.configNameInput)).setText(name);
        ((EditText) config.findViewById(R.id.configHostInput)).setText("127.0.0.1");
        ((EditText) config.findViewById(R.id.configPortInput)).setText(port);
        ((CheckBox) config.findViewById(R.id.configSecureCheck)).setChecked(false);
        config.findViewById(R.id.configSaveButton).performClick();
    }
}
