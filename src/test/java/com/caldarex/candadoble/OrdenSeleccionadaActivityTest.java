/*
 * Exercises OrdenSeleccionadaActivity end to end. Each test logs in, lets the daily sync store
 * orders and keys, and opens a station from MainActivity. It then drives a LockStandIn lock and
 * checks what reaches the ServerStandIn server, the stored lock state and the files kept for a
 * later sync. Workers and network callbacks run on other threads, so the tests poll with waitFor,
 * which also moves the main looper's clock forward for the screen's delayed timeouts. The helpers
 * logInAndSync, runSync and openStation are called in that order and rely on freshProcess having
 * reset the static state.
 */
package com.caldarex.candadoble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.caldarex.candadoble.objects.Notificacion;
import com.caldarex.candadoble.sync.DailySyncWorkerTest;
import com.caldarex.vo.estacionbase.CandadoVO;
import com.caldarex.vo.estacionbase.EstacionBaseCandadosVO;
import com.caldarex.vo.estacionbase.LlaveVirtualVO;
import com.caldarex.vo.estacionbase.OrdenTrabajoAppVO;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import adapters.LockKeyAdapter;
import app.lock.status.LockEvent;
import app.ble.LockConnectionState;
import app.model.LockType;
import app.model.OpenStatus;
import app.model.RequestStatus;
import app.protocol.NotificationParser;
import app.storage.AppLogStore;
import app.storage.LockLogStore;
import app.storage.NotificationFileStore;
import lock.LockStandIn;
import server.ServerStandIn;
import storage.crypto.WorkOrderStorage;
import work.DailySyncScheduler;

/**
 * The order screen: after the login and the daily sync against the server stand-in, a
 * station of a stored order is opened from the main screen's list; its key opens and closes the
 * lock stand-in, and the keys menu finishes the order.
 */
@RunWith(RobolectricTestRunner.class)
public class OrdenSeleccionadaActivityTest {
    private ServerStandIn server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Resets the statics and WorkManager first; the background-executor WorkManager below
        // replaces that one.
        LoginActivityTest.freshProcess();
        // Workers run off the main thread, as on a phone (their REST answers come to the main thread).
        WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication(),
                new Configuration.Builder().setExecutor(Executors.newSingleThreadExecutor()).build());
        server = ServerStandIn.start(0);
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("prefs", 0).edit().putBoolean("onboarding_done", true).commit();
        app.getSharedPreferences("MyPrefs", 0).edit().putLong("newIdProfile", 1L).putString("newNameProfile", "Local")
                .putString("newHost", "127.0.0.1").putInt("newPort", server.port()).putBoolean("isSecureConnection", false).commit();
        // Each test starts with the phone's Bluetooth on; the Bluetooth-off test switches it off
        // after the login.
        LockStandIn.phoneBluetooth(true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void storedOrderShowsItsTimeSlotsAndKeys() throws Exception {
        OrdenSeleccionadaActivity screen = openStation(logInAndSync(), 1234L, 0);

        // The title text is checked exactly as the screen writes it.
        assertEquals("Orden 234 - Estación Norte", ((TextView) screen.findViewById(R.id.textDetail)).getText().toString());
        ListView slots = screen.findViewById(R.id.listView3);
        // A single time slot row covering every day around the clock.
        assertEquals(1, slots.getAdapter().getCount());
        TextView slot = slots.getAdapter().getView(0, null, slots).findViewById(R.id.timeSlotText);
        assertEquals("Lun-Dom de 0:00 - 24:00", slot.getText().toString());
        ListView keys = screen.findViewById(R.id.listView);
        // Two keys at this station: the tests below pick position 0 for lock 1001 and position 1
        // for lock 1002.
        assertEquals(2, keys.getAdapter().getCount());
        TextView site = keys.getAdapter().getView(0, null, keys).findViewById(R.id.siteCodeText);
        assertEquals("SITE-N01", site.getText().toString());
    }

    @Test
    public void pickedKeyOpensThePadlock() throws Exception {
        // Installed before the screen opens, under the name and MAC the lock reports when the key
        // is picked.
        LockStandIn lock = LockStandIn.install("ICAT5B0-0001", "AA:BB:CC:00:00:01");
        OrdenSeleccionadaActivity screen = openStation(logInAndSync(), 1234L, 0);

        // For this lock, picking the key alone starts the connection and no button is pressed.
        pickKey(screen, 0);
        openingStoredAsUnconfirmed(screen);
        // The confirmed opening is sent to the server once the main looper runs again.
        waitFor(() -> server.notifications().size() == 1);

        assertEquals("abrir", server.notifications().get(0).get("evento").getAsString());
        // The app log dates the notification day/month/year, the month counted from 1.
        JsonObject ts = server.notifications().get(0).getAsJsonObject("timestampNotificacionVO");
        // Rebuilt as day/month/year without zero padding; the JSON month counts from 0, so month 2
        // prints as 3.
        String date = ts.get("dayOfMonth").getAsInt() + "/" + (ts.get("month").getAsInt() + 1) + "/" + ts.get("year").getAsInt();
        // The app log must hold a line made of "abrir", one token, that date, and then anything.
        assertTrue(new AppLogStore(app.getFilesDir().getPath()).readAllLogs().stream()
                .anyMatch(log -> log.getDescripcion().matches("abrir \\S+ " + date + " .*")));
        assertEquals("Abierto", ((TextView) screen.findViewById(R.id.viewLockstatus)).getText().toString());
        assertEquals(OpenStatus.ABIERTA, storedLock(1001L).getEstadoCerradura());
        // Nothing is left in the notification file, so the sent opening is not kept for a later
        // sync.
        assertTrue(new NotificationFileStore(screen.getFilesDir().getPath()).loadAll().isEmpty());
    }

    @Test
    public void openedPadlockClosesAndItsLogReachesTheServer() throws Exception {
        LockStandIn lock = LockStandIn.install("ICAT5B0-0001", "AA:BB:CC:00:00:01");
        Intent main = logInAndSync();
        // As the opening left them: the lock open with its access entry, the stored lock ABIERTA.
        lock.setOpen(true);
        // One opening entry in the lock's access log, built with NotificationParser.build; this is
        // the log the close is expected to upload.
        lock.accessLogs().add(NotificationParser.build((byte) 0, LockEvent.EVT_ATHOPEN.getCode(), 1, Calendar.getInstance(), "356938035643809"));
        CandadoVO stored = storedLock(1001L);
        stored.setEstadoCerradura(OpenStatus.ABIERTA);
        // Written before openStation so the screen loads the lock as ABIERTA and picking the key
        // closes it.
        WorkOrderStorage.updateLockInOrders(stored, app);
        OrdenSeleccionadaActivity screen = openStation(main, 1234L, 0);

        pickKey(screen, 0);
        // Two waits in order: first the lock shuts, then its access log reaches the server.
        waitFor(() -> !lock.isOpen());
        waitFor(() -> server.lockLogs().size() == 1);

        // The uploaded entry is the opening added above, not a close.
        assertEquals("abrir", server.lockLogs().get(0).get("evento").getAsString());
        assertEquals(OpenStatus.CERRADA, storedLock(1001L).getEstadoCerradura());
        assertEquals("Candado cerrado", ((TextView) screen.findViewById(R.id.viewLockstatus)).getText().toString());
    }

    @Test
    public void openButtonOpensTheElectricLockAndWaitsForItsConfirmation() throws Exception {
        // An electric lock, reached by key position 1 and stored as lock 1002.
        LockStandIn lock = LockStandIn.install("ICAT5B6-0002", "AA:BB:CC:00:00:02");
        OrdenSeleccionadaActivity screen = openStation(logInAndSync(), 1234L, 0);

        pickKey(screen, 1);
        // For this lock, picking the key is not enough: the open button starts the opening.
        screen.findViewById(R.id.button2).performClick();
        openingStoredAsUnconfirmed(screen);
        waitFor(() -> server.notifications().size() == 1);

        // The lock's "opened" answer makes it a confirmed opening.
        assertEquals("abrir", server.notifications().get(0).get("evento").getAsString());
        assertEquals("Cerradura abierta", ((TextView) screen.findViewById(R.id.viewLockstatus)).getText().toString());
        assertEquals(OpenStatus.ABIERTA, storedLock(1002L).getEstadoCerradura());
    }

    @Test
    public void offlineOpeningKeepsLogsAndNotificationsForTheSync() throws Exception {
        LockStandIn lock = LockStandIn.install("ICAT5B0-0001", "AA:BB:CC:00:00:01");
        // A close entry already in the lock's log, to be read on connect and kept offline.
        lock.accessLogs().add(NotificationParser.build((byte) 0, LockEvent.EVT_ATHCLOSE.getCode(), 1, Calendar.getInstance(), "356938035643809"));
        // The online sync runs first, so the orders and keys are stored before the screen opens
        // offline.
        logInAndSync();
        // The login screen's offline switch opens the main screen so.
        OrdenSeleccionadaActivity screen = openStation(new Intent(app, MainActivity.class).putExtra("sesion", "offline"), 1234L, 0);

        pickKey(screen, 0);
        openingStoredAsUnconfirmed(screen);
        NotificationFileStore kept = new NotificationFileStore(app.getFilesDir().getPath());
        // The kept notification must end as a single confirmed "abrir" that has replaced the
        // unconfirmed one.
        waitFor(() -> kept.loadAll().size() == 1 && "abrir".equals(kept.loadAll().get(0).getEvento()));
        // The lock's log, read during the offline connection, is kept as one file entry.
        assertEquals(1, new LockLogStore(app.getFilesDir().getPath()).readAll().size());
        assertTrue(server.lockLogs().isEmpty() && server.notifications().isEmpty());

        runSync(false);   // online again: the daily sync sends what was kept
        // The lock log is the close added above, and the notification is the opening.
        assertEquals("cerrar", server.lockLogs().get(0).get("evento").getAsString());
        assertEquals("abrir", server.notifications().get(0).get("evento").getAsString());
        // Lock logs that were sent are removed from the file.
        assertTrue(new LockLogStore(app.getFilesDir().getPath()).readAll().isEmpty());
    }

    @Test
    public void refusedKeyLeavesThePadlockClosed() throws Exception {
        LockStandIn lock = LockStandIn.install("ICAT5B0-0001", "AA:BB:CC:00:00:01");
        lock.llaves.clear();   // the lock does not take this order's key
        OrdenSeleccionadaActivity screen = openStation(logInAndSync(), 1234L, 0);

        pickKey(screen, 0);
        // The refused key shows as one sabotage entry on the lock, which then drops the
        // connection.
        waitFor(() -> lock.sabotageLogs().size() == 1 && !lock.isConnected());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(32));   // the screen's 31.5 s limit

        assertFalse(lock.isOpen());
        // Once the screen's time limit passes, the general failure message is shown.
        assertEquals("No se pudo completar la operación", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(OpenStatus.CERRADA, storedLock(1001L).getEstadoCerradura());
    }

    @Test
    public void keysMenuFinishesTheWorkOrder() throws Exception {
        OrdenSeleccionadaActivity screen = openStation(logInAndSync(), 1234L, 0);

        // The keys menu item opens the dialog that asks for the closing remark.
        shadowOf(screen).clickMenuItem(R.id.llaves);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editClave)).setText("Revisado sin incidencias");
        dialog.findViewById(R.id.botonAceptar).performClick();
        // Waits both for the server to record order 1234 with its remark and for the screen's
        // static order to turn FINALIZADA.
        waitFor(() -> server.finishedOrders().containsKey(1234L)
                && OrdenSeleccionadaActivity.ordenTrabajo.getOrdenTrabajoVO().getEstado() == RequestStatus.FINALIZADA);

        assertEquals("Revisado sin incidencias", server.finishedOrders().get(1234L));
        // Accepting closes the dialog once the order is finished.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aReusedKeyRowWhoseLockIsNotInTheOrderShowsNoLockImage() {
        // Built without a login: a single padlock whose MAC matches the first key below and not
        // the second.
        CandadoVO padlock = new CandadoVO();
        padlock.setMac("AA:BB:CC:00:00:01");
        padlock.setTipoEquipo(LockType.CANDADO);
        padlock.setEstadoCerradura(OpenStatus.CERRADA);
        EstacionBaseCandadosVO station = new EstacionBaseCandadosVO();
        station.setCandados(new ArrayList<>(List.of(padlock)));
        // The static order holds only that padlock's station.
        OrdenSeleccionadaActivity.ordenTrabajo = new OrdenTrabajoAppVO();
        OrdenSeleccionadaActivity.ordenTrabajo.setCandados(new ArrayList<>(List.of(station)));
        LlaveVirtualVO padlockKey = new LlaveVirtualVO();
        padlockKey.setMacBLECandado("AA:BB:CC:00:00:01");
        padlockKey.setLlave("5A1C9E37B2D40F68");
        LlaveVirtualVO otherKey = new LlaveVirtualVO();
        otherKey.setMacBLECandado("AA:BB:CC:00:00:07");
        otherKey.setLlave("1E8B6C04F9A2D357");
        // Two keys in one adapter, so the row built for the first can be reused for the second.
        LockKeyAdapter keys = new LockKeyAdapter(app, R.layout.row_candado, List.of(padlockKey, otherKey));
        ListView list = new ListView(app);

        // Row 0, whose key has a lock in the order, gets a lock image.
        View row = keys.getView(0, null, list);
        assertNotNull(((ImageView) row.findViewById(R.id.lockIcon)).getDrawable());
        row = keys.getView(1, row, list);   // the list reuses the row for the next key
        // The reused row must have its image cleared rather than keep the padlock's.
        assertNull(((ImageView) row.findViewById(R.id.lockIcon)).getDrawable());
    }

    @Test
    public void refusedNotificationsKeepTheOrderOpenWithAMessage() throws Exception {
        OrdenSeleccionadaActivity screen = openStation(logInAndSync(), 1234L, 0);
        // An opening kept offline for an order the server no longer has: the server refuses it.
        Notificacion kept = DailySyncWorkerTest.notification(1001L);
        kept.setIdOrdenTrabajo(999L);
        // Saved after the sync, so it is still waiting when the order is finished.
        new NotificationFileStore(app.getFilesDir().getPath()).save(kept);

        // Finishing the order is what sends the kept notification, and its refusal stops the
        // finish.
        shadowOf(screen).clickMenuItem(R.id.llaves);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editClave)).setText("Revisado sin incidencias");
        dialog.findViewById(R.id.botonAceptar).performClick();
        String refused = app.getString(R.string.txt_send_error) + app.getString(R.string.txt_send_error_hint);
        // String.valueOf turns a missing message into "null", so the wait continues until the
        // refusal text is shown.
        waitFor(() -> refused.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));

        // The refused finish leaves no server record, and the notification stays stored for a
        // later try.
        assertFalse(server.finishedOrders().containsKey(1234L));
        assertEquals(1, new NotificationFileStore(app.getFilesDir().getPath()).loadAll().size());
    }

    @Test
    public void reminderWithUnreadableOrdersLeavesByTheBackKey() throws Exception {
        // Run first so that orders are stored and the login state is set, as it is when the
        // reminder arrives.
        openStation(logInAndSync(), 1234L, 0);
        // The stored orders file cut short, then the lock-left-open reminder opens its order.
        Files.write(new File(app.getFilesDir(), "ordenes.dat").toPath(), new byte[4]);
        // The reminder's extras carry the order, station and lock ids in the "bundleNot" bundle
        // instead of the usual "bundle".
        Bundle ids = new Bundle();
        ids.putLong("idOrden", 1234L);
        ids.putLong("idEstacion", 101L);
        ids.putLong("idCandado", 1001L);
        // setup must not throw even though the stored orders cannot be read.
        OrdenSeleccionadaActivity screen = Robolectric.buildActivity(OrdenSeleccionadaActivity.class,
                new Intent(app, OrdenSeleccionadaActivity.class).putExtra("bundleNot", ids)).setup().get();

        // The back key is taken: the screen goes up to the main screen.
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    }

    @Test
    public void screenStopsHoldingTheWakeLockOnceStopped() throws Exception {
        OrdenSeleccionadaActivity screen = openStation(logInAndSync(), 1234L, 0);
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Paused and resumed under a dialog (e.g. the Bluetooth one), then left.
        instrumentation.callActivityOnPause(screen);
        // setup had resumed the screen once already, so this is the second resume before the stop.
        instrumentation.callActivityOnResume(screen);
        instrumentation.callActivityOnPause(screen);
        instrumentation.callActivityOnStop(screen);

        // wakeLock is read directly from the screen's field.
        assertFalse(screen.wakeLock.isHeld());
    }

    @Test
    public void bluetoothOffWithoutConnectPermissionAsksNothing() throws Exception {
        Intent main = logInAndSync();
        // Denied only after the login, which needed it granted.
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        // The phone's Bluetooth is off when the screen opens.
        LockStandIn.phoneBluetooth(false);
        OrdenSeleccionadaActivity screen = openStation(main, 1234L, 0);

        Intent started = shadowOf(screen).getNextStartedActivity();
        // Either nothing was started or something other than the Bluetooth enable request; on
        // newer Android versions, starting that request needs BLUETOOTH_CONNECT.
        assertTrue(started == null || !BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(started.getAction()));
    }

    /** Logs in on the login screen and lets the daily sync it schedules store orders and keys; gives the main screen's intent. */
    static Intent logInAndSync() throws Exception {
        LoginActivity login = LoginActivityTest.startLogin();
        LoginActivityTest.logIn(login, "tecnico1", "clave1");
        // logIn took the permission request off the queue, so this is the MainActivity intent.
        Intent main = shadowOf(login).getNextStartedActivity();
        // The first run of the scheduled sync stores the orders and keys that the station screens
        // read.
        runSync(true);
        return main;
    }

    /** Runs the scheduled daily sync now (its first or a later period) and waits for its end. */
    static void runSync(boolean first) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A one-element array, so the anonymous receiver can write to it.
        boolean[] synced = {false};
        // Registered before the work is released so the done broadcast cannot be missed; local
        // broadcasts arrive through the main looper, which waitFor idles.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                synced[0] = true;
            }
        }, new IntentFilter("com.caldarex.candadoble.ACTION_SYNC_DONE"));
        // get() blocks until the list of the unique daily sync work is ready, and its first entry
        // is the scheduled work.
        List<WorkInfo> work = WorkManager.getInstance(context).getWorkInfosForUniqueWork(DailySyncScheduler.WORK_NAME).get();
        // The first run waits for the initial delay, and later runs wait for the period.
        if (first) {
            WorkManagerTestInitHelper.getTestDriver(context).setInitialDelayMet(work.get(0).getId());
        } else {
            WorkManagerTestInitHelper.getTestDriver(context).setPeriodDelayMet(work.get(0).getId());
        }
        waitFor(() -> synced[0]);
    }

    /** Opens the main screen and taps the station of the order in its list, as a technician does. */
    static OrdenSeleccionadaActivity openStation(Intent mainIntent, long numOrden, int station) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        ExpandableListAdapter orders = ((ExpandableListView) main.findViewById(R.id.ordersList)).getExpandableListAdapter();
        int group = 0;
        while (((OrdenTrabajoAppVO) orders.getGroup(group)).getOrdenTrabajoVO().getNumOrden() != numOrden) group++;
        // A station row is built outside any list and clicked; the click starts the order screen,
        // whose intent is taken from MainActivity's queue.
        orders.getChildView(group, station, false, null, null).performClick();
        return Robolectric.buildActivity(OrdenSeleccionadaActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static void pickKey(OrdenSeleccionadaActivity screen, int position) {
        ListView keys = screen.findViewById(R.id.listView);
        // performItemClick calls the list's item click listener directly with a freshly built row
        // and id 0, so no layout pass is needed.
        keys.performItemClick(keys.getAdapter().getView(position, null, keys), position, 0);
    }

    private CandadoVO storedLock(long id) throws Exception {
        List<CandadoVO> locks = new ArrayList<>();
        // Reads what is stored rather than what the screen holds, gathering every order's station
        // locks into one list.
        for (OrdenTrabajoAppVO order : WorkOrderStorage.loadOrders(app))
            for (EstacionBaseCandadosVO station : order.getCandados())
                locks.addAll(station.getCandados());
        // get() throws NoSuchElementException if no stored lock has the id.
        return locks.stream().filter(l -> l.getId() == id).findFirst().get();
    }

    /**
     * Once the lock has taken the key, its motor runs (LockStandIn.MOTOR_MS) before it can confirm
     * the opening: meanwhile, the main looper standing still, the app's own thread stores the
     * opening as unconfirmed, which the confirmation then drops.
     */
    private void openingStoredAsUnconfirmed(OrdenSeleccionadaActivity screen) throws InterruptedException {
        // waitFor idles the main looper until the screen is waiting for the lock's opened answer.
        waitFor(() -> OrdenSeleccionadaActivity.getEstadoProceso(screen) == LockConnectionState.ESPERANDO_RESPUESTA_LOCKOPENED);
        NotificationFileStore store = new NotificationFileStore(app.getFilesDir().getPath());
        // Plain sleeps without idling, at most 200 × 50 ms = 10 s, so the main looper stays still
        // meanwhile; get(0) fails if nothing was stored by then.
        for (int i = 0; i < 200 && store.loadAll().isEmpty(); i++) Thread.sleep(50);
        assertEquals("abrirSinConfirmar", store.loadAll().get(0).getEvento());
    }

    /** Lets the main looper and the app's network threads run until the condition holds (at most 10 s). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each round sleeps 50 ms of real time for the other threads, then advances the main
        // looper 50 ms and runs due tasks, delayed timeouts included; 200 rounds cap both at 10 s.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // Checked once more, so a condition still false after the limit fails the test.
        assertTrue(condition.getAsBoolean());
    }
}
