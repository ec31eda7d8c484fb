/*
 * Robolectric tests of the manuals screen, opened through the login screen's menu. With the server
 * up, the list must show two manuals, the first with its title and PDF icon, and its download
 * button must open the server-given link. With the server stopped, the empty message must stay and
 * no adapter is set.
 */
package com.caldarex.candadoble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.ServerStandIn;

/** The manuals screen, opened from the login menu, lists the server's manuals; a row opens its link. */
@RunWith(RobolectricTestRunner.class)
public class DescargaManualesActivityTest {
    /**
     * There is a new server per test instance. tearDown stops it, and the second test has already
     * stopped it once.
     */
    private ServerStandIn server = ServerStandIn.start(0);

    @After
    public void tearDown() {
        server.stop();
    }

    /** The login screen's menu opens the manuals screen. */
    private DescargaManualesActivity openFromLogin() throws Exception {
        LoginActivity login = LoginActivityTest.startLogin();
        shadowOf(login).clickMenuItem(R.id.menuManuals);
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(DescargaManualesActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(DescargaManualesActivity.class, intent).setup().get();
    }

    @Test
    public void listsManualsAndARowOpensItsLink() throws Exception {
        // The server port is set before the login screen starts, so the manuals request goes to
        // this server.
        RegenerarContrasenyaActivityTest.useServer(server.port());
        DescargaManualesActivity activity = openFromLogin();
        RecyclerView list = activity.findViewById(R.id.recycler_manuales);
        // Rows arrive after the network reply. The main looper is idled every 20 ms for up to 10 s
        // until two rows exist.
        for (long end = System.currentTimeMillis() + 10000; list.getChildCount() < 2 && System.currentTimeMillis() < end; Thread.sleep(20))
            shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getChildCount());
        assertEquals(View.GONE, activity.findViewById(R.id.empty_message).getVisibility());
        View row = list.getChildAt(0);
        assertEquals("Manual del candado", ((TextView) row.findViewById(R.id.videoTitle)).getText().toString());
        // The icon is checked by the resource it was created from, which shows this row is treated
        // as a PDF.
        assertEquals(R.drawable.ic_pdf, shadowOf(((android.widget.ImageView) row.findViewById(R.id.videoThumbnail)).getDrawable()).getCreatedFromResId());

        row.findViewById(R.id.downloadButton).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The link opened is the one the server gave for this manual, passed unchanged.
        assertEquals("https://manuales.example.com/descarga?codigo=ICAT5B0", view.getDataString());
    }

    @Test
    public void unreachableServerLeavesTheEmptyMessage() throws Exception {
        // The server is stopped before the screen asks, so the request fails.
        server.stop();
        RegenerarContrasenyaActivityTest.useServer(server.port());
        DescargaManualesActivity activity = openFromLogin();
        // No rows are expected, so one second of idling only gives the failure time to be handled.
        for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; Thread.sleep(20))
            shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_message).getVisibility());
        // No adapter was ever set, so the list stayed unfilled rather than filled empty.
        assertNull(((RecyclerView) activity.findViewById(R.id.recycler_manuales)).getAdapter());
    }
}
