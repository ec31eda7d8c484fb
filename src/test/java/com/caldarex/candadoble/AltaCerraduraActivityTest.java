/*
 * Robolectric tests of registering a new lock. The first test logs in against a ServerStandIn and
 * finds a LockStandIn through IdentificacionActivity in alta mode, which hands the lock's data to
 * AltaCerraduraActivity. It then checks the record the server received and the result the screen
 * returns. The second test starts the registration screen straight from a hand-made bundle to
 * check name validation without BLE or a login.
 */
package com.caldarex.candadoble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import lock.LockStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import server.ServerStandIn;

/** A new lock's info read over BLE in alta mode, and its registration at the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AltaCerraduraActivityTest {
    static final String MAC = "AA:BB:CC:00:00:09";
    /**
     * JUnit makes a new test instance per method, so each test gets its own server, which tearDown
     * stops.
     */
    private final ServerStandIn server = ServerStandIn.start(0);

    @After
    public void tearDown() {
        server.stop();
    }

    /** Logs in through the login screen and returns the session the main screen is given. */
    private String logIn() throws Exception {
        // The app must be pointed at this server's port before the login screen starts.
        RegenerarContrasenyaActivityTest.useServer(server.port());
        LoginActivity login = LoginActivityTest.startLogin();
        LoginActivityTest.logIn(login, "tecnico1", "clave1");
        // The activity the login started is the main screen. Its "sesion" extra is the session id
        // that later screens need.
        return shadowOf(login).getNextStartedActivity().getStringExtra("sesion");
    }

    /**
     * The server answers on another thread. This loop idles the main looper every 20 ms for up to
     * 10 s until a dialog is showing. ProgressDialog is skipped so that a loading spinner is not
     * taken for the answer. If no answer comes in time, it fails with an AssertionError.
     */
    private static AlertDialog waitForAnswer() throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.isShowing() && !(dialog instanceof android.app.ProgressDialog)) return dialog;
        }
        throw new AssertionError("no answer from the server stand-in");
    }

    @Test
    public void aNewLockIsReadAndRegistered() throws Exception {
        String sesion = logIn();
        // Bluetooth must be on before the finder starts, or it asks to turn it on instead of
        // scanning.
        LockStandIn.phoneBluetooth(true);
        LockStandIn lock = LockStandIn.install("ICAT5B2-0009", MAC);
        Bundle alta = new Bundle();
        alta.putBoolean("esAlta", true);
        alta.putString("idSesion", sesion);
        // esAlta switches the finder to alta mode, so tapping a lock opens AltaCerraduraActivity
        // instead of an order.
        IdentificacionActivity finder = Robolectric.buildActivity(IdentificacionActivity.class,
                new Intent().putExtra("bundle", alta)).setup().get();
        IdentificacionActivityTest.idle();
        RecyclerView grid = finder.findViewById(R.id.deviceList);
        grid.getChildAt(0).performClick();          // the technician taps the new lock
        // Five idles of 4 s each give 20 s of looper time for the connection and the read of the
        // lock's info.
        for (int i = 0; i < 5; i++) IdentificacionActivityTest.idle();

        Intent intent = shadowOf(finder).getNextStartedActivity();
        assertEquals(AltaCerraduraActivity.class.getName(), intent.getComponent().getClassName());
        // The lock was connected exactly once to read its info.
        assertEquals(1, lock.connections());
        AltaCerraduraActivity activity = Robolectric.buildActivity(AltaCerraduraActivity.class, intent).setup().get();
        // The firmware version shown comes from the lock, not from any field typed in.
        assertEquals("A05", ((android.widget.TextView) activity.findViewById(R.id.versionText)).getText().toString());
        ((EditText) activity.findViewById(R.id.nameInput)).setText("  Cilindro portal  ");
        activity.findViewById(R.id.registerButton).performClick();

        AlertDialog result = waitForAnswer();
        assertEquals(activity.getString(R.string.registerSuccess), shadowOf(result).getMessage().toString());
        JsonObject registered = server.registeredLocks().get(0);
        assertEquals(MAC, registered.get("mac").getAsString());
        assertEquals("Cilindro portal", registered.get("nombre").getAsString());
        // The type and battery level are not entered on this screen. They come from the lock's
        // read data.
        assertEquals("CILINDRO", registered.get("tipoEquipo").getAsString());
        assertEquals(2900, registered.get("nivelBateria").getAsInt());
        result.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button of the success dialog ends the screen with RESULT_OK for the caller.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anEmptyOrTooLongNameIsRefused() throws Exception {
        // No login or lock is needed here. The bundle supplies the MAC, device name, version and
        // session directly.
        RegenerarContrasenyaActivityTest.useServer(server.port());
        Bundle b = new Bundle();
        b.putString("macSeleccionada", MAC);
        b.putString("nombreEquipo", "ICAT5B0-0009");
        b.putString("versionFirmware", "A05");
        b.putString("idSesion", "TECNICO1-TR010126000000");
        AltaCerraduraActivity activity = Robolectric.buildActivity(AltaCerraduraActivity.class,
                new Intent().putExtra("bundle", b)).setup().get();
        EditText name = activity.findViewById(R.id.nameInput);

        // A name of only spaces counts as empty, which shows that the name is trimmed before
        // checking.
        name.setText("   ");
        activity.findViewById(R.id.registerButton).performClick();
        assertEquals(activity.getString(R.string.nameEmpty), name.getError().toString());
        // 51 characters is refused, so the length limit lies below 51.
        name.setText("x".repeat(51));
        activity.findViewById(R.id.registerButton).performClick();
        assertEquals(activity.getString(R.string.nameTooLong), name.getError().toString());
        // Refused names leave the button enabled, so the user can correct the name and try again.
        assertTrue(activity.findViewById(R.id.registerButton).isEnabled());
        // Neither refusal reached the server.
        assertTrue(server.registeredLocks().isEmpty());
    }
}
