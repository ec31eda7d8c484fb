package com.caldarex.candadoble;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.testing.WorkManagerTestInitHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.concurrent.Executors;

import lock.LockStandIn;
import server.ServerStandIn;

/** Throwaway check of the lock stand-in (helper "lock"); deleted afterwards. */
@RunWith(RobolectricTestRunner.class)
public class LockTmpCheckTest {
    @Test
    public void padlock() throws Exception {
        run("ICAT5B0-0001", "AA:BB:CC:00:00:01", 0, false, false);
    }

    @Test
    public void wrongKey() throws Exception {
        run("ICAT5B0-0001", "AA:BB:CC:00:00:01", 0, true, false);
    }

    @Test
    public void electric() throws Exception {
        run("ICAT5B6-0002", "AA:BB:CC:00:00:02", 1, false, true);
    }

    void run(String name, String mac, int keyPos, boolean wrong, boolean button) throws Exception {
        ShadowLog.stream = System.out;
        LoginActivityTest.freshProcess();
        WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication(),
                new Configuration.Builder().setExecutor(Executors.newSingleThreadExecutor()).build());
        ServerStandIn server = ServerStandIn.start(0);
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("prefs", 0).edit().putBoolean("onboarding_done", true).commit();
        app.getSharedPreferences("MyPrefs", 0).edit().putLong("newIdProfile", 1L).putString("newNameProfile", "Local")
                .putString("newHost", "127.0.0.1").putInt("newPort", server.port()).putBoolean("isSecureConnection", false).commit();
        LockStandIn.phoneBluetooth(true);
        LockStandIn lock = LockStandIn.install(name, mac);
        if (wrong) lock.llaves.set(0, "0011223344556677");
        System.out.println("CHK claveApp " + lock.claveApp + " llaves " + lock.llaves + " fw " + lock.firmware);
        OrdenSeleccionadaActivity screen = OrdenSeleccionadaActivityTest.openStation(1234L, 0);
        ListView keys = screen.findViewById(R.id.listView);
        keys.performItemClick(keys.getAdapter().getView(keyPos, null, keys), keyPos, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        System.out.println("CHK candado " + OrdenSeleccionadaActivity.getCandado().getNombre() + " " + OrdenSeleccionadaActivity.getCandado().getTipoEquipo());
        if (button) screen.findViewById(R.id.button2).performClick();
        for (int i = 0; i < 100 && lock.connections() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        lock.inRange(false);
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        System.out.println("CHK open " + lock.isOpen() + " connections " + lock.connections() + " commands " + lock.commands().size()
                + " accessLogs " + lock.accessLogs().size());
        System.out.println("CHK sabotage " + lock.sabotageLogs().size() + " notifications " + server.notifications() + " logs " + server.lockLogs());
        System.out.println("CHK dialog " + (org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() == null ? null
                : shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        System.out.println("CHK status " + ((TextView) screen.findViewById(R.id.viewLockstatus)).getText()
                + " / " + ((TextView) screen.findViewById(R.id.viewResultado)).getText());
        for (String line : java.nio.file.Files.readAllLines(new java.io.File(screen.getFilesDir(), "logsapp.dat").toPath())) System.out.println("APPLOG " + line);
        server.stop();
    }
}
