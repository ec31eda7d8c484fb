/*
 * Robolectric tests of the lock finder screen. They store work orders and keys as the sync would,
 * install a LockStandIn, and advance the main looper's clock so the scan finds the lock and the
 * app reacts. One matching order opens OrdenSeleccionadaActivity with the order, station and MAC
 * in its bundle. Several matching orders show a chooser first. Other tests check the Bluetooth-off
 * flow: asking to turn it on, scanning after a yes, closing after a no, and asking nothing without
 * the connect permission.
 */
package com.caldarex.candadoble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.caldarex.vo.estacionbase.CandadoVO;
import com.caldarex.vo.estacionbase.EstacionBaseCandadosVO;
import com.caldarex.vo.estacionbase.LlaveVirtualVO;
import com.caldarex.vo.estacionbase.OrdenTrabajoAppVO;
import com.caldarex.vo.estacionbase.OrdenTrabajoVO;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import lock.LockStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import storage.crypto.LockKeyStorage;
import storage.crypto.WorkOrderStorage;

/** A stand-in lock found by the scan opens its stored order; the chooser; Bluetooth off. */
@RunWith(RobolectricTestRunner.class)
public class IdentificacionActivityTest {
    /**
     * Orders, keys and the installed lock all use this MAC, which is what makes the lock match a
     * stored order.
     */
    static final String MAC = "AA:BB:CC:00:00:01";
    private final Context app = RuntimeEnvironment.getApplication();

    /** Stores the orders (each with station 101 holding the lock) and a key for each, as the sync does. */
    private void storeOrders(long... numOrdenes) {
        ArrayList<OrdenTrabajoAppVO> orders = new ArrayList<>();
        for (long numOrden : numOrdenes) {
            OrdenTrabajoVO vo = new OrdenTrabajoVO();
            vo.setNumOrden(numOrden);
            vo.setNombreComunidad("Comunidad Norte");
            vo.setDescripcion("Revisión " + numOrden);
            CandadoVO candado = new CandadoVO();
            candado.setMac(MAC);
            EstacionBaseCandadosVO estacion = new EstacionBaseCandadosVO();
            // Station 101 is the id the tests expect back in the started bundle.
            estacion.setIdEstacionBase(101L);
            estacion.setCandados(new ArrayList<>(Arrays.asList(candado)));
            OrdenTrabajoAppVO orden = new OrdenTrabajoAppVO();
            orden.setOrdenTrabajoVO(vo);
            orden.setCandados(new ArrayList<>(Arrays.asList(estacion)));
            orders.add(orden);
            LlaveVirtualVO llave = new LlaveVirtualVO();
            llave.setMacBLECandado(MAC);
            llave.setCodigoSite("SITE-N01");
            // The key value is only stored. No test here asserts anything about it.
            llave.setLlave("5A1C9E37B2D40F68");
            // Keys are saved per order and station. A key for the lock's MAC is what makes the
            // lock count as keyed.
            LockKeyStorage.saveKeys(numOrden, 101L, new ArrayList<>(Arrays.asList(llave)), app);
        }
        // All orders are saved in one call after the loop.
        WorkOrderStorage.saveOrders(orders, app);
    }

    /**
     * Lets the scan start (1 s after the screen shows), the lock advertise and the app react, a
     * keyed padlock being connected 2 s after it is found (the main looper's clock moves on).
     */
    static void idle() {
        // 4 s of looper time covers the 1 s before the scan and the 2 s before a keyed lock is
        // connected, with about 1 s to spare.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
    }

    /**
     * This takes the next started intent, checks that it opens the order screen, and returns its
     * "bundle" extra. Calling it when nothing was started fails with a NullPointerException.
     */
    static Bundle started(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.caldarex.candadoble.OrdenSeleccionadaActivity", intent.getComponent().getClassName());
        return intent.getBundleExtra("bundle");
    }

    @Test
    public void aFoundLockOpensItsOrder() {
        LockStandIn.phoneBluetooth(true);
        LockStandIn.install("ICAT5B0-0001", MAC);
        storeOrders(1234);
        IdentificacionActivity activity = Robolectric.buildActivity(IdentificacionActivity.class).setup().get();
        idle();

        RecyclerView grid = activity.findViewById(R.id.deviceList);
        assertEquals(1, grid.getAdapter().getItemCount());
        Bundle b = started(activity);      // auto-connect (the default) opened the only matching order
        assertEquals(1234L, (long) ((OrdenTrabajoAppVO) b.getSerializable("orden")).getOrdenTrabajoVO().getNumOrden());
        assertEquals(101L, (long) ((EstacionBaseCandadosVO) b.getSerializable("estacion")).getIdEstacionBase());
        assertEquals(MAC, b.getString("macSeleccionada"));
        // "actuar" set to true marks the order as opened from a found lock.
        assertTrue(b.getBoolean("actuar"));
    }

    @Test
    public void aFoundLockIsShownWhileItsConnectionWaits() {
        LockStandIn.phoneBluetooth(true);
        LockStandIn.install("ICAT5B0-0001", MAC);
        storeOrders(1234);
        IdentificacionActivity activity = Robolectric.buildActivity(IdentificacionActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.deviceList);
        // The loop idles in 100 ms steps, at most 40 of them, so it stops as soon as the lock is
        // listed and before the 2 s connection delay can pass.
        for (int i = 0; i < 40 && grid.getAdapter().getItemCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        // the 2 s before the connection pass on the main looper, not in a sleep of it
        assertEquals(1, grid.getAdapter().getItemCount());
        // The 2 s delay has not passed yet, so no order was opened even though the lock is shown.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Moving the looper clock 2 s lets the delayed connection run and open the order.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        started(activity);
    }

    @Test
    public void severalMatchingOrdersGiveTheChooser() {
        LockStandIn.phoneBluetooth(true);
        LockStandIn.install("ICAT5B0-0001", MAC);
        // Two orders share the same lock, so the finder cannot pick one itself.
        storeOrders(1234, 1300);
        IdentificacionActivity activity = Robolectric.buildActivity(IdentificacionActivity.class).setup().get();
        idle();

        Dialog chooser = ShadowDialog.getLatestDialog();
        assertTrue(chooser.isShowing());
        // Nothing opens until the user chooses.
        assertNull(shadowOf(activity).getNextStartedActivity());
        Spinner spinner = chooser.findViewById(R.id.ordenSpinner);
        assertEquals(2, spinner.getCount());
        // Index 1 is order 1300, the second order stored.
        spinner.setSelection(1);
        chooser.findViewById(R.id.acceptButton).performClick();
        assertEquals(1300L, (long) ((OrdenTrabajoAppVO) started(activity).getSerializable("orden")).getOrdenTrabajoVO().getNumOrden());
    }

    @Test
    public void bluetoothOffAsksToTurnItOnAndScansOnceItIsOn() {
        LockStandIn.phoneBluetooth(false);
        // The permission is granted because the enable request is only made with the connect
        // permission, as the last test shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);   // as the login screen asked
        LockStandIn.install("ICAT5B0-0001", MAC);
        ActivityController<IdentificacionActivity> controller = Robolectric.buildActivity(IdentificacionActivity.class).setup();
        IdentificacionActivity activity = controller.get();
        Intent ask = shadowOf(activity).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());

        // Bluetooth is turned on before the result is delivered, so the rescan that follows finds
        // it on.
        LockStandIn.phoneBluetooth(true);    // the user said yes
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, null);
        // A pause and resume cycle the screen as a return from the system dialog would, before the
        // looper time lets the scan run.
        controller.pause().resume();
        idle();
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.deviceList)).getAdapter().getItemCount());
    }

    @Test
    public void refusingBluetoothClosesTheScreen() {
        LockStandIn.phoneBluetooth(false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);   // as the login screen asked
        IdentificacionActivity activity = Robolectric.buildActivity(IdentificacionActivity.class).setup().get();
        Intent ask = shadowOf(activity).getNextStartedActivity();
        // A refusal from the system dialog arrives as RESULT_CANCELED.
        shadowOf(activity).receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bluetoothOffWithoutConnectPermissionAsksNothing() {
        LockStandIn.phoneBluetooth(false);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        IdentificacionActivity activity = Robolectric.buildActivity(IdentificacionActivity.class).setup().get();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // Without the permission, either nothing is started or something other than the enable
        // request is.
        assertTrue(started == null || !BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(started.getAction()));
    }
}
