/*
 * Robolectric tests of the password change screen against a ServerStandIn. The first test follows
 * the forced change that a login can demand and checks which password the next login accepts. The
 * second test opens the screen as if from the main screen, where the old password is asked for,
 * and checks the refusals and the attempt counter.
 */
package com.caldarex.candadoble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.ServerStandIn;

/** Change password with the session and jwt of the login; the server keeps the new one. */
@RunWith(RobolectricTestRunner.class)
public class CambioPassActivityTest {
    /**
     * There is a new server per test instance, stopped in tearDown.
     */
    private ServerStandIn server = ServerStandIn.start(0);

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * A null old password leaves the old-password field untouched. That field is invisible when
     * the screen is opened from the login.
     */
    private static void type(CambioPassActivity activity, String old, String nueva, String repetida) {
        if (old != null) ((EditText) activity.findViewById(R.id.editPassActual)).setText(old);
        ((EditText) activity.findViewById(R.id.editPassNueva)).setText(nueva);
        ((EditText) activity.findViewById(R.id.editPassRepetir)).setText(repetida);
        activity.findViewById(R.id.buttonCambiarPass).performClick();
    }

    @Test
    public void loginAsksForANewPasswordAndTheNextLoginNeedsIt() throws Exception {
        RegenerarContrasenyaActivityTest.useServer(server.port());
        LoginActivity login = LoginActivityTest.startLogin();
        LoginActivityTest.logIn(login, "tecnico3", "clave3");      // the server asks for a new password
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(CambioPassActivity.class.getName(), intent.getComponent().getClassName());
        CambioPassActivity activity = Robolectric.buildActivity(CambioPassActivity.class, intent).setup().get();
        // Opened from the login, the screen does not ask for the old password.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.editPassActual).getVisibility());

        type(activity, null, "nueva123", "nueva123");
        // The helper returns the dialog that shows the server's answer to the change.
        AlertDialog dialog = RegenerarContrasenyaActivityTest.answer();
        assertEquals(activity.getString(R.string.cambioPassOk), shadowOf(dialog).getMessage().toString());
        // The server now stores the new password.
        assertEquals("nueva123", server.password("tecnico3"));

        // With the old password, the login starts no activity. Only the new password reaches
        // MainActivity.
        LoginActivityTest.logIn(login, "tecnico3", "clave3");
        assertNull(shadowOf(login).getNextStartedActivity());
        LoginActivityTest.logIn(login, "tecnico3", "nueva123");
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fromTheMainScreenAWrongOldPasswordIsRefusedAndCounted() throws Exception {
        RegenerarContrasenyaActivityTest.useServer(server.port());
        LoginActivity login = LoginActivityTest.startLogin();
        LoginActivityTest.logIn(login, "tecnico1", "clave1");
        // The "activity" extra set to "MainActivity" makes the screen show the old-password field.
        Intent fromMain = new Intent(login, CambioPassActivity.class).putExtra("activity", "MainActivity");
        CambioPassActivity activity = Robolectric.buildActivity(CambioPassActivity.class, fromMain).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.editPassActual).getVisibility());

        // The two new passwords differ, so the change is refused with the no-match message.
        type(activity, "clave1", "nueva123", "otra1234");
        assertEquals(activity.getString(R.string.cambioPassNoCoinciden),
                shadowOf(RegenerarContrasenyaActivityTest.answer()).getMessage().toString());
        // A wrong old password gets a different message and uses up one attempt.
        type(activity, "mala", "nueva123", "nueva123");
        assertEquals(activity.getString(R.string.cambioPassIncorrecta),
                shadowOf(RegenerarContrasenyaActivityTest.answer()).getMessage().toString());
        // After the mismatch and one wrong old password, two attempts remain.
        assertEquals("Quedan 2 intentos.", ((TextView) activity.findViewById(R.id.textIntentosPass)).getText().toString());
        // Neither refusal changed the password on the server.
        assertEquals("clave1", server.password("tecnico1"));
    }
}
