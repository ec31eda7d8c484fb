/*
 * Runs the daily sync from DailySyncScheduler under WorkManager's test driver against a
 * ServerStandIn. Each run starts with a real login through RestRequests, and its session id and
 * key validity are stored in MyPrefs as the worker reads them. The test executor runs work on one
 * background thread and counts finished runs. awaitMain idles the main looper, where Retrofit
 * callbacks land, until a condition holds. The tests check stored orders and keys, uploaded and
 * emptied local files, and the ACTION_SYNC_DONE broadcast. They also cover an offline session, a
 * refused upload, purging by key validity, orders re-dated older, and the GMT date sent for keys.
 */
package com.caldarex.candadoble.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import org.robolectric.RuntimeEnvironment;
import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.caldarex.candadoble.objects.LogCerradura;
import com.caldarex.candadoble.objects.Notificacion;
import com.caldarex.candadoble.objects.ResultWSExt2;
import com.caldarex.candadoble.restclient.ApiService;
import com.caldarex.candadoble.restclient.ResponseCallback;
import com.caldarex.candadoble.restclient.RestClientFactory;
import com.caldarex.candadoble.restclient.RestRequests;
import com.caldarex.vo.estacionbase.OrdenTrabajoAppVO;
import com.caldarex.vo.estacionbase.TimestampNotificacionVO;
import com.caldarex.vo.usuarios.InfoAccesoExtVO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import app.storage.LockLogStore;
import host.AppProcess;
import app.storage.NotificationFileStore;
import server.ServerStandIn;
import storage.crypto.LockKeyStorage;
import storage.crypto.WorkOrderStorage;
import work.DailySyncScheduler;

/**
 * Daily sync: DailySyncScheduler's work run by WorkManager's test driver against the server
 * stand-in, after a login through the app's own REST code.
 */
@RunWith(RobolectricTestRunner.class)
public class DailySyncWorkerTest {

    private Context ctx;
    private ServerStandIn server;
    /**
     * This list gathers every ACTION_SYNC_DONE broadcast, so tests can check that exactly one
     * arrived or none did.
     */
    private final List<Intent> syncDone = new ArrayList<>();
    /**
     * A single thread runs every piece of work in order, off the main looper, as on a device.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * The counter is incremented in finally, so a run that throws still counts and awaitMain does
     * not hang until its timeout.
     */
    private final AtomicInteger workerRuns = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        server = ServerStandIn.start(0);
        // As on a phone: the worker runs on a background thread, Retrofit's callbacks on the main looper.
        WorkManagerTestInitHelper.initializeTestWorkManager(ctx,
                new Configuration.Builder().setExecutor(r -> worker.execute(() -> {
                    try {
                        r.run();
                    } finally {
                        workerRuns.incrementAndGet();
                    }
                })).build());
        AppProcess.start((Application) ctx);
        // A local receiver is registered after the app process starts, so the worker's finish
        // broadcast is caught within this process.
        LocalBroadcastManager.getInstance(ctx).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                syncDone.add(intent);
            }
        }, new IntentFilter("com.caldarex.candadoble.ACTION_SYNC_DONE"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void syncStoresOrdersAndKeysUploadsPendingFilesAndBroadcasts() throws Exception {
        // 24 h of validity is 86 400 000 ms, enough to keep all four orders.
        login(24);
        // Lock 1001 is one the server accepts, unlike 9999 in refusedUploadKeepsItsFile.
        new NotificationFileStore(ctx.getFilesDir().getPath()).save(notification(1001L));
        new LockLogStore(ctx.getFilesDir().getPath()).writeAll(Collections.singletonList(lockLog()));

        runScheduledSync();

        List<OrdenTrabajoAppVO> orders = WorkOrderStorage.loadOrders(ctx);
        assertEquals(4, orders.size());
        // Order 1234 at site 101 must have two keys after the sync.
        assertEquals(2, LockKeyStorage.loadKeysByOrderAndSite(ctx, 1234L, 101L).size());
        assertEquals("2B7E151628AED2A6ABF7158809CF4F3C",
                LockKeyStorage.loadKeysByOrderAndSite(ctx, 1234L, 101L).get(0).getClaveApp());
        assertTrue(LockKeyStorage.listStoredOrderNumbers(ctx).contains(1235L));
        // Each pending item reaches the server once, and both local stores are emptied only after
        // that.
        assertEquals(1, server.notifications().size());
        assertEquals(1, server.lockLogs().size());
        assertTrue(new NotificationFileStore(ctx.getFilesDir().getPath()).loadAll().isEmpty());
        assertTrue(new LockLogStore(ctx.getFilesDir().getPath()).readAll().isEmpty());
        assertEquals(1, syncDone.size());
        // The broadcast reports the same count of orders that was stored.
        assertEquals(4, syncDone.get(0).getIntExtra("ordersCount", -1));
    }

    @Test
    public void offlineSessionDoesNothing() throws Exception {
        // No login happens; with the session set to offline the worker runs but must fetch, upload
        // and broadcast nothing.
        ctx.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().putString("LAST_IDSESION", "offline").commit();
        new NotificationFileStore(ctx.getFilesDir().getPath()).save(notification(1001L));

        runScheduledSync();

        assertTrue(WorkOrderStorage.loadOrders(ctx).isEmpty());
        assertTrue(server.notifications().isEmpty());
        // The pending notification stays on disk to be sent later.
        assertEquals(1, new NotificationFileStore(ctx.getFilesDir().getPath()).loadAll().size());
        assertTrue(syncDone.isEmpty());
    }

    @Test
    public void refusedUploadKeepsItsFile() throws Exception {
        login(24);
        new NotificationFileStore(ctx.getFilesDir().getPath()).save(notification(9999L));   // lock unknown to the server
        new LockLogStore(ctx.getFilesDir().getPath()).writeAll(Collections.singletonList(lockLog()));

        runScheduledSync();

        assertTrue(server.notifications().isEmpty());
        assertEquals(1, new NotificationFileStore(ctx.getFilesDir().getPath()).loadAll().size());
        // The lock log is still uploaded and cleared, so one refused upload does not block the
        // other.
        assertTrue(new LockLogStore(ctx.getFilesDir().getPath()).readAll().isEmpty());
    }

    @Test
    public void ordersOlderThanKeyValidityArePurgedWithTheirKeys() throws Exception {
        // 2 h is 7 200 000 ms; only 1234, at 1 hour old, is within it, and 1235 at 2 hours is
        // already past the limit when the worker compares.
        login(2);   // orders 1234, 1235, 1236, 1237 were modified 1, 2, 3 and 4 hours ago

        runScheduledSync();

        List<OrdenTrabajoAppVO> orders = WorkOrderStorage.loadOrders(ctx);
        assertEquals(1, orders.size());
        assertEquals(Long.valueOf(1234L), orders.get(0).getOrdenTrabajoVO().getNumOrden());
        // The keys of the purged orders go too, so only 1234 is listed.
        assertEquals(Collections.singletonList(1234L), LockKeyStorage.listStoredOrderNumbers(ctx));
    }

    @Test
    public void orderChangedToAnOlderDateGetsItsKeysAgain() throws Exception {
        login(24);
        runScheduledSync();
        // The server changed order 1237 (4 hours ago) after the stored copy, an hour older, was kept.
        shiftStoredOrder(1237L, -60 * 60 * 1000);
        // The run count is taken here because runScheduledSync waits only for a count above zero,
        // which the first run already met, so it would return before the second run.
        int runs = workerRuns.get();

        runScheduledSync();
        awaitMain(() -> workerRuns.get() > runs);

        // Order 1237's keys must be present after the second run.
        assertTrue(LockKeyStorage.listStoredOrderNumbers(ctx).contains(1237L));
    }

    @Test
    public void keysSinceDateIsSentInGmt() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Madrid"));
        // As in a process started in Madrid: the worker's formatter holds the zone it was made in.
        Field format = DailySyncWorker.class.getDeclaredField("compactDateFormat");
        format.setAccessible(true);
        ((SimpleDateFormat) format.get(null)).setTimeZone(TimeZone.getDefault());
        try {
            login(24);
            runScheduledSync();
            // The server changed order 1234 (1 hour ago) after the stored copy, half an hour older, was kept.
            Date since = shiftStoredOrder(1234L, -30 * 60 * 1000);
            int runs = workerRuns.get();

            runScheduledSync();
            awaitMain(() -> workerRuns.get() > runs);

            // The pattern is day, month, two-digit year, hours, minutes and seconds; at 12:00:00
            // in Madrid during summer time (UTC+2) the log must show 10:00:00.
            SimpleDateFormat gmt = new SimpleDateFormat("ddMMyyHHmmss");
            gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
            // The worker writes sync.log into the files directory, and the test reads the
            // request's parameters from it.
            String log = new String(Files.readAllBytes(new File(ctx.getFilesDir(), "sync.log").toPath()), "UTF-8");
            assertTrue(log, log.contains("fechaConsultaLlaves='" + gmt.format(since) + "'"));
        } finally {
            // Both the default zone and the formatter's zone are restored, so later tests in the
            // same process see the earlier zone.
            TimeZone.setDefault(zone);
            ((SimpleDateFormat) format.get(null)).setTimeZone(zone);
        }
    }

    /** Moves the modification date of a stored order by the given milliseconds and returns the new date. */
    private Date shiftStoredOrder(long numOrden, long millis) throws Exception {
        ArrayList<OrdenTrabajoAppVO> stored = WorkOrderStorage.loadOrders(ctx);
        Date shifted = null;
        for (OrdenTrabajoAppVO o : stored) {
            // getNumOrden is unboxed for this comparison; if no order matches, null is returned
            // and the caller's format call fails.
            if (o.getOrdenTrabajoVO().getNumOrden() == numOrden) {
                shifted = new Date(o.getOrdenTrabajoVO().getFechaModificacion().getTime() + millis);
                o.getOrdenTrabajoVO().setFechaModificacion(shifted);
            }
        }
        // The whole list is written back, changed order included.
        WorkOrderStorage.saveOrders(stored, ctx);
        return shifted;
    }

    /** Logs in as LoginActivity does and stores what it stores for the worker: session id and key validity in ms. */
    private void login(long validityHours) throws Exception {
        // The host settings are static in RestClientFactory, so the client built next targets this
        // test's server.
        RestClientFactory.setServerScheme("http://");
        RestClientFactory.setServerDomain("127.0.0.1");
        RestClientFactory.setServerPort(server.port());
        ApiService api = RestClientFactory.buildClient().create(ApiService.class);
        InfoAccesoExtVO vo = new InfoAccesoExtVO();
        vo.setUsuario("tecnico1");
        vo.setClave("clave1");
        vo.setImei("356938035643809");
        vo.setTipoApp(2);
        vo.setVersionApp("ICAT779.1.0");
        // The latch is released on a ResultWSExt2 success or on any failure; a failure leaves
        // result[0] null, and assertNotNull then stops the test.
        CountDownLatch latch = new CountDownLatch(1);
        ResultWSExt2[] result = new ResultWSExt2[1];
        new RestRequests(api, 1, new ResponseCallback() {
            @Override
            public void onSuccess(Object r) {
                // Success callbacks carrying other types are ignored and leave the latch closed.
                if (r instanceof ResultWSExt2) {
                    result[0] = (ResultWSExt2) r;
                    latch.countDown();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                latch.countDown();
            }
        }).loginExtended(vo);
        // The callback is posted to the main looper, so it only runs while awaitMain idles that
        // looper.
        awaitMain(() -> latch.getCount() == 0);
        assertNotNull(result[0]);
        // Validity is stored in ms, so 24 hours becomes 24 × 60 × 60 × 1000 = 86 400 000.
        ctx.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit()
                .putString("LAST_IDSESION", result[0].getIdSesion())
                .putLong("validezLlavesKey", validityHours * 60 * 60 * 1000)
                .commit();
    }

    /** Schedules as LoginActivity does, then lets the test driver run the daily work once. */
    private void runScheduledSync() throws Exception {
        // Scheduling runs again on every call; the next check needs exactly one unfinished entry
        // under the unique name.
        DailySyncScheduler.schedule(ctx, "ignored", "127.0.0.1", server.port(), false, "ignored", 10, 0, 17, 0);
        List<WorkInfo> infos = WorkManager.getInstance(ctx).getWorkInfosForUniqueWork(DailySyncScheduler.WORK_NAME).get();
        assertEquals(1, infos.size());
        assertFalse(infos.get(0).getState().isFinished());
        // Marking the initial delay as met makes the test driver start the work now instead of at
        // its scheduled time.
        WorkManagerTestInitHelper.getTestDriver(ctx).setInitialDelayMet(infos.get(0).getId());
        // This returns once any run has finished, so a second call needs its own wait on a higher
        // count.
        awaitMain(() -> workerRuns.get() > 0);
    }

    interface Condition {
        boolean met() throws Exception;
    }

    /** Runs the main looper (where the app's callbacks land) until the condition holds, 20 s at most. */
    static void awaitMain(Condition condition) throws Exception {
        // The condition is checked before each idle; past 20 s of wall time the assertion fails
        // with "timed out".
        for (long end = System.currentTimeMillis() + 20000; !condition.met(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One more idle runs any callbacks posted just as the condition became true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A stored opening of this lock for order 1234. */
    public static Notificacion notification(Long idCandado) {
        Notificacion n = new Notificacion();
        n.setIdOrdenTrabajo(1234L);
        // The lock id decides whether the server accepts the upload: 1001 is accepted, 9999 is
        // refused.
        n.setIdCandado(idCandado);
        n.setEvento("abrir");
        TimestampNotificacionVO ts = new TimestampNotificacionVO();
        ts.setYear(2024);
        ts.setMonth(4);
        ts.setDayOfMonth(20);
        ts.setHourOfDay(10);
        ts.setMinute(30);
        ts.setSecond(0);
        n.setTimestampNotificacionVO(ts);
        n.setNivelBateria(3);
        return n;
    }

    private static LogCerradura lockLog() {
        LogCerradura l = new LogCerradura();
        l.setIdCandado(1001L);
        l.setEvento("abrir");
        // The timestamp is the current time in the default zone, in the same pattern the worker
        // uses.
        l.setTimestamp(new SimpleDateFormat("ddMMyyHHmmss").format(new Date()));
        l.setImei("356938035643809");
        l.setNivelBateria(3);
        l.setIndice(1);
        l.setIndiceLog(1);
        // The record is marked as pending so the sync picks it up for upload.
        l.setPendienteCargarEnServidor(true);
        return l;
    }
}
