package com.caldarex.candadoble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.caldarex.vo.estacionbase.OrdenTrabajoAppVO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import app.model.RequestStatus;

import adapters.WorkOrderExpandableAdapter;
import server.ServerStandIn;
import storage.crypto.WorkOrderStorage;
import work.DailySyncScheduler;

/**
 * The order screen (issue 10): after the login and the daily sync against the server stand-in, a
 * station of a stored order opened as the main screen's list opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class OrdenSeleccionadaActivityTest {
    private ServerStandIn server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        LoginActivityTest.freshProcess();
        // Workers run off the main thread, as on a phone (their REST answers come to the main thread).
        WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication(),
                new Configuration.Builder().setExecutor(Executors.newSingleThreadExecutor()).build());
        server = ServerStandIn.start(0);
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("prefs", 0).edit().putBoolean("onboarding_done", true).commit();
        app.getSharedPreferences("MyPrefs", 0).edit().putLong("newIdProfile", 1L).putString("newNameProfile", "Local")
                .putString("newHost", "127.0.0.1").putInt("newPort", server.port()).putBoolean("isSecureConnection", false).commit();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void storedOrderShowsItsTimeSlotsAndKeys() throws Exception {
        OrdenSeleccionadaActivity screen = openStation(1234L, 0);

        assertEquals("Orden 234 - Estación Norte", ((TextView) screen.findViewById(R.id.textDetail)).getText().toString());
        ListView slots = screen.findViewById(R.id.listView3);
        assertEquals(1, slots.getAdapter().getCount());
        TextView slot = slots.getAdapter().getView(0, null, slots).findViewById(R.id.timeSlotText);
        assertEquals("Lun-Dom de 0:00 - 24:00", slot.getText().toString());
        ListView keys = screen.findViewById(R.id.listView);
        assertEquals(2, keys.getAdapter().getCount());
        TextView site = keys.getAdapter().getView(0, null, keys).findViewById(R.id.siteCodeText);
        assertEquals("SITE-N01", site.getText().toString());
    }

    @Test
    public void keysMenuFinishesTheWorkOrder() throws Exception {
        OrdenSeleccionadaActivity screen = openStation(1234L, 0);

        shadowOf(screen).clickMenuItem(R.id.llaves);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editClave)).setText("Revisado sin incidencias");
        dialog.findViewById(R.id.botonAceptar).performClick();
        waitFor(() -> server.finishedOrders().containsKey(1234L)
                && OrdenSeleccionadaActivity.ordenTrabajo.getOrdenTrabajoVO().getEstado() == RequestStatus.FINALIZADA);

        assertEquals("Revisado sin incidencias", server.finishedOrders().get(1234L));
        assertFalse(dialog.isShowing());
    }

    /** Lets the main looper and the app's network threads run until the condition holds (at most 10 s). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Logs in, lets the daily sync store orders and keys, keeps the session as the main screen does
     * and taps the station in the main screen's order list.
     */
    static OrdenSeleccionadaActivity openStation(long numOrden, int station) throws Exception {
        LoginActivity login = LoginActivityTest.startLogin();
        LoginActivityTest.logIn(login, "tecnico1", "clave1");
        String session = shadowOf(login).getNextStartedActivity().getStringExtra("sesion");
        SharedPreferences prefs = login.getSharedPreferences("MyPrefs", 0);
        prefs.edit().putString("sesionKey", session).commit();
        boolean[] synced = {false};
        LocalBroadcastManager.getInstance(login).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                synced[0] = true;
            }
        }, new IntentFilter("com.caldarex.candadoble.ACTION_SYNC_DONE"));
        List<WorkInfo> work = WorkManager.getInstance(login).getWorkInfosForUniqueWork(DailySyncScheduler.WORK_NAME).get();
        WorkManagerTestInitHelper.getTestDriver(login).setInitialDelayMet(work.get(0).getId());
        waitFor(() -> synced[0]);

        List<OrdenTrabajoAppVO> orders = WorkOrderStorage.loadOrders(login);
        int group = 0;
        while (orders.get(group).getOrdenTrabajoVO().getNumOrden() != numOrden) group++;
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        new WorkOrderExpandableAdapter(main, orders).getChildView(group, station, false, null, null).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(OrdenSeleccionadaActivity.class, intent).setup().get();
    }
}
