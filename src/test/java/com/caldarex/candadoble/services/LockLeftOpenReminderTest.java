/*
 * Follows the left-open padlock reminder from alarm to notification. setUp stores one order with
 * an open padlock, the coordinate where it was opened, and the repeating alarm. alarmFires
 * delivers that alarm to its manifest receiver and runs the job's work on a worker thread. The
 * work blocks until fixIs feeds it one network location or until it gives up. Each test then
 * checks notifications, the stored alarm flag, the scheduled alarms and the location listeners
 * left behind. The tests cover a far fix, a near fix, a missing permission, unreadable orders,
 * disabled providers and a reboot.
 */
package com.caldarex.candadoble.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import app.model.OpenStatus;
import app.storage.CoordinateStore;

import com.caldarex.candadoble.OrdenSeleccionadaActivity;
import com.caldarex.candadoble.objects.Coordenadas;
import com.caldarex.vo.estacionbase.CandadoVO;
import com.caldarex.vo.estacionbase.EstacionBaseCandadosVO;
import com.caldarex.vo.estacionbase.OrdenTrabajoAppVO;
import com.caldarex.vo.estacionbase.OrdenTrabajoVO;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import storage.crypto.WorkOrderStorage;

/** After an opening, a fix 500 m or more from the open padlock gives a reminder that opens its order. */
@RunWith(RobolectricTestRunner.class)
public class LockLeftOpenReminderTest {
    // Where the padlock was opened.
    private static final double LAT = 40.4168, LON = -3.7038;

    private Application app;
    /**
     * The shadows are kept from setUp so tests can inspect scheduled alarms and registered
     * location listeners after the job ends.
     */
    private ShadowAlarmManager alarms;
    private ShadowLocationManager locations;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The static flag is reset so a value left by an earlier test cannot make the check in
        // alarmFires pass.
        NotificationIntentService.startRequested = false;
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        alarms = shadowOf(app.getSystemService(AlarmManager.class));
        locations = shadowOf(app.getSystemService(LocationManager.class));
        // Both providers start enabled; fixIs waits for a NETWORK_PROVIDER listener, and one test
        // disables both to reach the no-provider path.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);

        // Order 1042 (account 1000) with station 3 and padlock 11, left open.
        OrdenTrabajoVO ot = new OrdenTrabajoVO();
        // The reminder's intent must carry this id, 7, as idOrden, not the order number 1042.
        ot.setId(7L);
        ot.setNumOrden(1042L);
        // The text after the semicolon is the account, 1000; the expected reminder shows the order
        // as 42, which equals 1042 minus 1000.
        ot.setNombreComunidad("Comunidad Centro;1000");
        CandadoVO candado = new CandadoVO();
        candado.setId(11L);
        candado.setNombre("Candado portal");
        // Only a padlock whose state is ABIERTA here is one the reminder can name as still open.
        candado.setEstadoCerradura(OpenStatus.ABIERTA);
        EstacionBaseCandadosVO estacion = new EstacionBaseCandadosVO();
        estacion.setIdEstacionBase(3L);
        estacion.setNombreEstacionBase("Estación Norte");
        estacion.getCandados().add(candado);
        OrdenTrabajoAppVO orden = new OrdenTrabajoAppVO();
        orden.setOrdenTrabajoVO(ot);
        orden.getCandados().add(estacion);
        ArrayList<OrdenTrabajoAppVO> orders = new ArrayList<>();
        orders.add(orden);
        WorkOrderStorage.saveOrders(orders, app);

        // What the opening does (OrdenSeleccionadaActivity.saveCoordinates).
        new CoordinateStore(app.getFilesDir().getPath()).saveCoordenada(new Coordenadas(11L, false, LON, LAT));
        // Scheduling here gives alarmFires exactly one alarm to peek in every test.
        NotificationEventReceiver.scheduleAlarm(app);
    }

    @Test
    public void farFixGivesReminderOpeningTheOrder() throws Exception {
        // 0.01° of latitude is about 111 km × 0.01 ≈ 1.1 km, well past the 500 m limit.
        fixIs(alarmFires(), LAT + 0.01, LON); // about 1.1 km north

        List<Notification> shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, shown.size());
        Notification n = shown.get(0);
        assertEquals("Candado abierto", n.extras.getString(Notification.EXTRA_TITLE));
        // The message must name the padlock, the station and the order exactly as built in setUp.
        assertEquals("El candado Candado portal de la estación Estación Norte de la orden 42 sigue abierto.",
                n.extras.getString(Notification.EXTRA_TEXT));
        Intent opens = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(OrdenSeleccionadaActivity.class.getName(), opens.getComponent().getClassName());
        Bundle bundleNot = opens.getBundleExtra("bundleNot");
        assertEquals(7L, bundleNot.getLong("idOrden"));
        assertEquals(3L, bundleNot.getLong("idEstacion"));
        assertEquals(11L, bundleNot.getLong("idCandado"));
        // Marked alarmed, alarm cancelled, updates stopped.
        assertTrue(new CoordinateStore(app.getFilesDir().getPath()).readAll().get(0).getAlarmaActivada());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void nearFixGivesNoReminderAndKeepsWatching() throws Exception {
        // 0.0004° of latitude is about 111 km × 0.0004 ≈ 45 m, inside 500 m, so nothing is shown.
        fixIs(alarmFires(), LAT + 0.0004, LON); // about 45 m

        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
        assertFalse(new CoordinateStore(app.getFilesDir().getPath()).readAll().get(0).getAlarmaActivada());
        // The alarm stays scheduled, so the padlock is checked again on the next period.
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    @Test
    public void withoutLocationPermissionTheJobEnds() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // With the permission denied, the worker must finish within 10 s and must never register a
        // location listener.
        Thread worker = alarmFires();
        worker.join(10000);
        assertFalse(worker.isAlive());
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void eachFarOpenPadlockKeepsItsOwnReminder() throws Exception {
        // A second padlock, 12, left open at the same station and place.
        ArrayList<OrdenTrabajoAppVO> orders = WorkOrderStorage.loadOrders(app);
        CandadoVO candado = new CandadoVO();
        candado.setId(12L);
        candado.setNombre("Candado garaje");
        candado.setEstadoCerradura(OpenStatus.ABIERTA);
        // The new padlock is added at the path order → first station → its padlocks, next to
        // padlock 11.
        orders.get(0).getCandados().get(0).getCandados().add(candado);
        WorkOrderStorage.saveOrders(orders, app);
        new CoordinateStore(app.getFilesDir().getPath()).saveCoordenada(new Coordenadas(12L, false, LON, LAT));

        fixIs(alarmFires(), LAT + 0.01, LON);

        // Collecting ids in a set makes the check independent of notification order; both 11 and
        // 12 must appear.
        Set<Long> opened = new HashSet<>();
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            opened.add(shadowOf(n.contentIntent).getSavedIntent().getBundleExtra("bundleNot").getLong("idCandado"));
        }
        assertEquals(new HashSet<>(Arrays.asList(11L, 12L)), opened);
    }

    @Test
    public void unreadableOrdersGiveNoReminderAndTheJobEnds() throws Exception {
        // The file is replaced with plain text so that loading the stored orders fails.
        try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), "ordenes.dat"))) {
            out.write("no es un fichero de órdenes".getBytes("UTF-8"));
        }

        // A far fix is still sent; the job must end without a reminder and with its listener
        // removed.
        fixIs(alarmFires(), LAT + 0.01, LON);

        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void withoutProvidersTheJobEndsAfterOneAlarmPeriod() throws Exception {
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Thread worker = alarmFires();
        // Waits until the job's looper has its end of waiting scheduled.
        for (int i = 0; i < 100 && !waiting(worker); i++) {
            Thread.sleep(100);
        }

        // 90 000 ms is the same interval the boot test expects for the alarm, so the job's wait
        // runs out.
        ShadowSystemClock.advanceBy(Duration.ofMillis(90000));
        worker.join(10000);

        assertFalse(worker.isAlive());
        // Giving up on a fix leaves the alarm in place for the next period.
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    @Test
    public void bootSetsTheAlarmAgain() throws Exception {
        // The alarm is cancelled first, so the alarm seen after the boot broadcast can only come
        // from its receiver.
        NotificationEventReceiver.cancelAlarm(app);
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        deliver(new Intent(Intent.ACTION_BOOT_COMPLETED));

        assertEquals(90000, alarms.peekNextScheduledAlarm().getIntervalMs());
    }

    /** Hands a broadcast to the receiver the manifest declares for it, as the system does. */
    private void deliver(Intent broadcast) throws Exception {
        // The receiver is resolved from the manifest, and exactly one must match, so a missing or
        // duplicate declaration fails here.
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(broadcast, 0);
        assertEquals(1, receivers.size());
        // The receiver is built through its no-argument constructor and called on the test thread,
        // as the system would call it.
        BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name)
                .getDeclaredConstructor().newInstance();
        receiver.onReceive(app, broadcast);
    }

    /** The alarm fires, its receiver enqueues the job, and the job starts. */
    private Thread alarmFires() throws Exception {
        // peekNextScheduledAlarm leaves the alarm scheduled, which later checks on
        // getScheduledAlarms rely on.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // The PendingIntent's saved intent is broadcast, so the receiver sees the same action and
        // extras the alarm would deliver.
        deliver(shadowOf(alarm.operation).getSavedIntent());
        // The receiver found the stored coordinate and enqueued the job.
        assertTrue(NotificationIntentService.startRequested);

        // JobScheduler does not run jobs under Robolectric: run the job's work on a worker thread.
        NotificationIntentService service = Robolectric.buildService(NotificationIntentService.class).create().get();
        // onHandleWork blocks while it waits for a fix, so it runs on its own thread and the test
        // thread stays free to send the location.
        Thread worker = new Thread(() -> service.onHandleWork(
                new Intent(app, NotificationIntentService.class).setAction(NotificationIntentService.ACTION_START)));
        worker.start();
        return worker;
    }

    private static boolean waiting(Thread worker) {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            // A looper owned by the worker with a non-zero next task time has a delayed message
            // posted, which is taken as the job's wait being set.
            if (looper.getThread() == worker && !shadowOf(looper).getNextScheduledTaskTime().isZero()) {
                return true;
            }
        }
        return false;
    }

    /** The running job gets one network fix and ends. */
    private void fixIs(Thread worker, double lat, double lon) throws Exception {
        // The test polls up to 10 s until the job has registered for network updates, because a
        // location simulated earlier would reach no listener.
        for (int i = 0; i < 100 && locations.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).isEmpty(); i++) {
            Thread.sleep(100);
        }
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        // simulateLocation delivers the fix to the registered listeners, which lets the blocked
        // work continue.
        locations.simulateLocation(fix);
        // The worker must finish within 10 s after the fix, so the job ends after a single
        // location.
        worker.join(10000);
        assertFalse(worker.isAlive());
    }
}
