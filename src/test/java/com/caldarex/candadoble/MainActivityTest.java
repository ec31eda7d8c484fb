/*
 * Exercises MainActivity after a real login against a ServerStandIn server. The sync menu item
 * fills the order list, a station row starts OrdenSeleccionadaActivity, and the register item
 * starts IdentificacionActivity with the login's session. A second test starts the screen without
 * logging in and checks that the offline session hides the sync item and is stored for a later
 * start without extras. setUp reuses LoginActivityTest.freshProcess, then replaces its WorkManager
 * with one running on a single background thread.
 */
package com.caldarex.candadoble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ExpandableListView;

import androidx.work.Configuration;
import androidx.work.testing.WorkManagerTestInitHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import java.util.concurrent.Executors;

import server.ServerStandIn;

/** Main screen: after a login, the refresh lists the server's orders, a station opens its order. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ServerStandIn server;

    @Before
    public void setUp() throws Exception {
        // Resets the static state and initializes WorkManager; the background-executor setup below
        // comes after it.
        LoginActivityTest.freshProcess();
        Application app = RuntimeEnvironment.getApplication();
        // As on a phone: the sync runs on a background thread, Retrofit's callbacks on the main looper.
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
                new Configuration.Builder().setExecutor(Executors.newSingleThreadExecutor()).build());
        server = ServerStandIn.start(0);
        app.getSharedPreferences("prefs", 0).edit().putBoolean("onboarding_done", true).commit();
        app.getSharedPreferences("MyPrefs", 0).edit().putLong("newIdProfile", 1L).putString("newNameProfile", "Local")
                .putString("newHost", "127.0.0.1").putInt("newPort", server.port())
                .putBoolean("isSecureConnection", false).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void refreshListsOrdersStationOpensOrderAndMenuStartsScreens() throws Exception {
        LoginActivity login = LoginActivityTest.startLogin();
        LoginActivityTest.logIn(login, "tecnico1", "clave1");
        // logIn took the permission request intent, so this is the MainActivity intent carrying
        // the session.
        Intent start = shadowOf(login).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        ExpandableListView list = main.findViewById(R.id.ordersList);
        // Nothing is listed before the refresh.
        assertEquals(0, list.getExpandableListAdapter().getGroupCount());

        // The refresh runs on other threads, so the loop idles the main looper every 20 ms for up
        // to 10 s until groups appear; the server's orders must then make exactly four groups.
        shadowOf(main).clickMenuItem(R.id.menuSync);
        for (long end = System.currentTimeMillis() + 10000;
             list.getExpandableListAdapter().getGroupCount() == 0 && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(4, list.getExpandableListAdapter().getGroupCount());

        // Builds and clicks the first station row of the first order; the click starts the order
        // screen with the order and station as serializable values in the "bundle" extra.
        list.getExpandableListAdapter().getChildView(0, 0, false, null, list).performClick();
        Intent orden = shadowOf(main).getNextStartedActivity();
        assertEquals(OrdenSeleccionadaActivity.class.getName(), orden.getComponent().getClassName());
        Bundle bundle = orden.getBundleExtra("bundle");
        assertNotNull(bundle.getSerializable("orden"));
        assertNotNull(bundle.getSerializable("estacion"));

        shadowOf(main).clickMenuItem(R.id.menuRegister);
        Intent alta = shadowOf(main).getNextStartedActivity();
        assertEquals(IdentificacionActivity.class.getName(), alta.getComponent().getClassName());
        assertTrue(alta.getBundleExtra("bundle").getBoolean("esAlta"));
        // The register screen gets the same session string that the login put on the MainActivity
        // intent.
        assertEquals(start.getStringExtra("sesion"), alta.getBundleExtra("bundle").getString("idSesion"));
    }

    @Test
    public void withoutExtrasTheStoredSessionServes() {
        Application app = RuntimeEnvironment.getApplication();
        // Started with the offline session and no login; onCreateOptionsMenu is called by hand on
        // a RoboMenu so the sync item's visibility can be read.
        MainActivity offline = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("sesion", "offline")).setup().get();
        RoboMenu menu = new RoboMenu(offline);
        offline.onCreateOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.menuSync).isVisible());

        // Up navigation recreates the screen without extras: still offline.
        MainActivity up = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        // menu is replaced by a fresh RoboMenu so the first screen's items do not answer for this
        // one.
        up.onCreateOptionsMenu(menu = new RoboMenu(up));
        assertFalse(menu.findItem(R.id.menuSync).isVisible());
        // The first start stored the offline session under sesionKey, so the start without extras
        // still counts as offline.
        assertEquals("offline", app.getSharedPreferences("MyPrefs", 0).getString("sesionKey", ""));
    }
}
