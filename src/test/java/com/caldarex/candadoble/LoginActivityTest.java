/*
 * Drives LoginActivity under Robolectric against a ServerStandIn server on a local port. Each test
 * checks what a login leaves behind: the started MainActivity intent and its extras, the values in
 * MyPrefs, the scheduled daily sync, and the failure count and lockouts. Every test first resets
 * LoginActivity's static fields through freshProcess, then writes the server profile before any
 * activity is built. The screen tests reuse the static helpers in a fixed order: startLogin waits
 * out the start-up lockout, then logIn answers the permission request so that the next started
 * activity is the one the login opens.
 */
package com.caldarex.candadoble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.WorkManagerTestInitHelper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import app.ui.whatsnew.ConfirmDialogFragment;
import com.caldarex.vo.estacionbase.OrdenTrabajoAppVO;

import host.AppProcess;
import server.ServerStandIn;
import storage.crypto.WorkOrderStorage;
import work.DailySyncScheduler;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Started anew for every test with port 0, and the profile below records the port it reports;
     * stopped in tearDown so it does not carry over into the next test.
     */
    private ServerStandIn server;
    /**
     * MyPrefs is where the login keeps the server profile, session, token and counters; onboarding
     * lives apart in the "prefs" file.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // Must run before the server and the preferences are set up: it resets the static state
        // and WorkManager, and AppProcess.start runs against the application before any activity
        // exists.
        freshProcess();
        server = ServerStandIn.start(0);
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("prefs", 0).edit().putBoolean("onboarding_done", true).commit();
        prefs = app.getSharedPreferences("MyPrefs", 0);
        // The server profile as ConfigWebServiceActivity stores it.
        prefs.edit().putLong("newIdProfile", 1L).putString("newNameProfile", "Local").putString("newHost", "127.0.0.1")
                .putInt("newPort", server.port()).putBoolean("isSecureConnection", false).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void rightPasswordStoresSessionSchedulesSyncAndStartsMain() throws Exception {
        LoginActivity login = startLogin();
        logIn(login, "tecnico1", "clave1");

        // logIn already took the permission request off the started-activity queue, so the next
        // intent is the screen the login opened.
        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        String session = main.getStringExtra("sesion");
        // The session is the user name in upper case followed by -TR; passing session as the
        // message shows the actual value if the check fails.
        assertTrue(session, session.startsWith("TECNICO1-TR"));
        // True with the server's default version; the older-server test below takes the other
        // login path.
        assertTrue(main.getBooleanExtra("VersionServidor", false));
        assertEquals(session, prefs.getString("sesion", ""));
        // The stored token must split into three dot-separated parts; the dot is escaped because
        // split takes a regular expression.
        assertEquals(3, prefs.getString("tokenConnection", "").split("\\.").length);
        // Key validity is 24 × 3,600,000 ms = 86,400,000 ms, one day.
        assertEquals(24L * 3600000, prefs.getLong("validezLlavesKey", 0));
        // isSessionValid reads static state, which is why freshProcess resets the statics before
        // each test.
        assertTrue(LoginActivity.isSessionValid());
        // A successful login enqueues the unique daily sync; the test WorkManager leaves it
        // ENQUEUED until a test driver marks its delay as met.
        List<WorkInfo> work = WorkManager.getInstance(login).getWorkInfosForUniqueWork(DailySyncScheduler.WORK_NAME).get();
        assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());
    }

    @Test
    public void offlineSwitchStartsMainOffline() {
        LoginActivity login = startLogin();
        ((Switch) login.findViewById(R.id.offlineSwitch)).setChecked(true);
        // With the offline switch on, a click alone is enough: no credentials or permission
        // request come before MainActivity starts with the session "offline".
        login.findViewById(R.id.loginButton).performClick();

        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("offline", main.getStringExtra("sesion"));
    }

    @Test
    public void wrongPasswordIsRefusedAndCounted() throws Exception {
        LoginActivity login = startLogin();
        logIn(login, "tecnico1", "mala");

        // logIn took the permission request, and after the refusal nothing else was started.
        assertNull(shadowOf(login).getNextStartedActivity());
        // One failure of the three allowed: the counter reads 1 and the status text reports 2
        // attempts left.
        assertEquals(1, prefs.getInt("cuentaIntentosFallidos", 0));
        assertEquals("Quedan 2 intentos.", ((TextView) login.findViewById(R.id.statusText)).getText().toString());
        // Below the third failure the button stays usable.
        assertTrue(login.findViewById(R.id.loginButton).isEnabled());
    }

    @Test
    public void threeFailuresLockTheButtonForAGrowingTime() throws Exception {
        // getBlockDurationMillis is static: for 3 it gives 90,000 ms, which is 90 s.
        assertEquals(90000, LoginActivity.getBlockDurationMillis(3));
        LoginActivity login = startLogin();
        // logIn waits for each server answer, so the three failures are counted one after another.
        for (int i = 0; i < 3; i++) logIn(login, "tecnico1", "mala");
        Button button = login.findViewById(R.id.loginButton);
        assertFalse(button.isEnabled());
        assertTrue(((TextView) login.findViewById(R.id.statusText)).getText().toString().startsWith("Acceso bloqueado"));

        // The lockout after the third failure ends between 29 and 31 s of main-looper time: the
        // button is still off after 29 s and back on after 2 s more.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertFalse(button.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(button.isEnabled());
    }

    @Test
    public void lockoutStoredBeforeARebootWaitsItsFullTimeFromNow() {
        // The uptime clock starts again at a reboot, so the stored attempt lies ahead of it.
        prefs.edit().putLong("milisUltimoIntentoConexion", SystemClock.elapsedRealtime() + 3600000)
                .putInt("bloqueoAppNVeces", 2).commit();
        // Built without startLogin, because that helper expects the button back after 10 s, while
        // the stored lockout keeps it off longer.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Button button = login.findViewById(R.id.loginButton);
        // The wait is about 30 s counted from this start, not the hour up to the stored stamp: the
        // button is off at 29 s and on by 31 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertFalse(button.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(button.isEnabled());
    }

    @Test
    public void olderServerIsLoggedInThroughTheFirstLogin() throws Exception {
        // A server version older than the default, which the login handles through its first-login
        // path.
        server.setServerVersion("V08.00.00");
        LoginActivity login = startLogin();
        logIn(login, "tecnico1", "clave1");

        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The first login's session carries the phone's IMEI after the timestamp.
        assertTrue(main.getStringExtra("sesion").matches("TECNICO1-TR\\d{12}imei356938035643809"));
    }

    @Test
    public void mandatoryUpdateLeadsToTheStoreNotToTheMainScreen() throws Exception {
        // A minimum app version of 99.0 is expected to be above the installed one, so the login
        // demands an update.
        server.setMinAppVersion("99.0");
        LoginActivity login = startLogin();
        logIn(login, "tecnico1", "clave1");

        // The update notice is the latest alert, and it is shown instead of MainActivity starting.
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(login.getString(ResourceIds.mandatoryUpdate), shadowOf(update).getMessage().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
        // The positive button opens the store page for the app's package; the idle lets the
        // click's work run before the intent is read.
        update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.caldarex.candadoble",
                shadowOf(login).getNextStartedActivity().getDataString());
    }

    @Test
    public void whatsNewDialogIsRecreatedAfterARotation() {
        // setup takes the activity through create, start and resume, so the fragment manager can
        // show the dialog at once.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        new ConfirmDialogFragment("Novedades", null).show(controller.get().getSupportFragmentManager(), "whats_new");
        shadowOf(Looper.getMainLooper()).idle();
        // recreate saves state, destroys the activity and builds a new one; the fragment manager
        // restores the tagged dialog into the new instance, which is why controller.get() is
        // called again.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("whats_new");
        // The restored fragment must have a showing dialog, not merely exist.
        assertTrue(dialog.getDialog().isShowing());
    }

    @Test
    public void earlierOrdersFileIsMovedPastAnOrderLineCutShort() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String header = "77|1234|0|1|Revision|01/04/2024 08:00:00|01/04/2024 08:00:00|30/04/2024 20:00:00|0|5|Estacion Norte|3|Tecnico Uno|9|Comunidad Norte";
        // The file has two lines: the bare fifteen-field header, then the same header with two
        // zero fields added; numOrden is the second field, 1234.
        Files.write(new File(app.getFilesDir(), "ordenestrabajo.dat").toPath(),
                Arrays.asList(header, header + "|0|0"), StandardCharsets.UTF_8);   // the first line ends before its station count
        prefs.edit().putLong("ticksDesdeEncendido", 1L).commit();   // no reboot since the last session: stored orders stay

        // Starting the login screen moves the older file's orders into WorkOrderStorage; only the
        // line that is cut short is expected to be dropped.
        startLogin();

        List<OrdenTrabajoAppVO> orders = WorkOrderStorage.loadOrders(app);
        assertEquals(1, orders.size());
        assertEquals(Long.valueOf(1234L), orders.get(0).getOrdenTrabajoVO().getNumOrden());
    }

    /** A new process: LoginActivity's static state as the class loader first sets it. */
    static void freshProcess() throws Exception {
        // Each pair is a static field name and its starting value; 10,000 ms of remaining block is
        // the start-up lockout that startLogin waits out. If a field is renamed, getDeclaredField
        // throws NoSuchFieldException and every test using this helper fails.
        Object[][] values = {{"failedAttempts", 0}, {"blockCount", 1}, {"remainingBlockMillis", 10000L},
                {"lastConnectionAttemptMillis", 0L}, {"sessionStartMillis", 0L}, {"bootElapsedTicks", 0L},
                {"token", ""}, {"prefs", null}, {"keyValidityMillis", null}};
        for (Object[] v : values) {
            Field f = LoginActivity.class.getDeclaredField((String) v[0]);
            // The fields are private statics, so access is opened and set is called with a null
            // instance.
            f.setAccessible(true);
            f.set(null, v[1]);
        }
        Application app = RuntimeEnvironment.getApplication();
        // A fresh test WorkManager for the app; MainActivityTest and OrdenSeleccionadaActivityTest
        // initialize it again with a background executor after this call.
        WorkManagerTestInitHelper.initializeTestWorkManager(app);
        AppProcess.start(app);
        // The phone's user granted these when asked; WRITE_SETTINGS is never granted by a dialog.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.POST_NOTIFICATIONS);
    }

    /** Starts the launcher activity and waits out the lockout of the first start (10 s). */
    static LoginActivity startLogin() {
        return startLogin(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
    }

    static LoginActivity startLogin(Intent intent) {
        // setup runs create, start and resume; the button starts disabled because of the start-up
        // lockout.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        assertFalse(login.findViewById(R.id.loginButton).isEnabled());
        // Advances the main looper's clock by 10 s, which runs the delayed task that ends the
        // lockout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(login.findViewById(R.id.loginButton).isEnabled());
        return login;
    }

    /** The system's permission screen: answers the app's request with what is granted. */
    static void answerPermissionRequest(Activity activity) {
        // Robolectric records a permission request as a started activity with this action; if none
        // was started, request is null and getAction throws NullPointerException.
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", request.getAction());
        String[] names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[names.length];
        // Each permission is answered with its current state, so one granted by freshProcess reads
        // PERMISSION_GRANTED and one a test denied reads PERMISSION_DENIED.
        for (int i = 0; i < names.length; i++) results[i] = activity.checkSelfPermission(names[i]);
        // Delivered as the result of the request intent, with the names and results under the same
        // extras the platform uses.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    /** Types the credentials, presses the login button, accepts the permission notice and waits for the answer. */
    static void logIn(LoginActivity login, String user, String password) throws Exception {
        ((EditText) login.findViewById(R.id.userInput)).setText(user);
        ((EditText) login.findViewById(R.id.passwordInput)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
        // The permission notice may not appear; it is accepted only when the latest alert is
        // showing with the permissionsConfirm text, and any other dialog is left alone.
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        if (notice != null && notice.isShowing()
                && login.getString(R.string.permissionsConfirm).equals(shadowOf(notice).getMessage().toString())) {
            notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Idling runs the work the accepted notice posts, which starts the permission request.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Always expected: a login click that starts no permission request makes this call fail.
        answerPermissionRequest(login);
        // Polls in real time every 20 ms for up to 10 s; each idle runs callbacks that network
        // threads posted to the main looper. The loop ends once the latest dialog is no longer a
        // showing ProgressDialog, and it returns at once if none is showing at the first check.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing())) return;
        }
        throw new AssertionError("no answer from the server stand-in");
    }
}
