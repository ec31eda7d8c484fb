/*
 * Robolectric test of the about screen. It checks the version and date texts, then clicks each of
 * the three links in turn and checks the browser intent each one starts.
 */
package com.caldarex.candadoble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The about screen shows version and date; each link opens its page in a browser. */
@RunWith(RobolectricTestRunner.class)
public class AcercaDeActivityTest {

    @Test
    public void showsVersionAndDateAndLinksOpenBrowser() {
        // setup() takes the activity through create, start and resume, so its views are filled
        // before they are read.
        AcercaDeActivity activity = Robolectric.buildActivity(AcercaDeActivity.class).setup().get();
        String version = ((TextView) activity.findViewById(R.id.versionText)).getText().toString();
        assertEquals("Versión 1.0", version);
        String date = ((TextView) activity.findViewById(R.id.dateText)).getText().toString();
        // The date text is only checked for two substrings, so its exact format can change without
        // failing this assertion.
        assertTrue(date, date.contains("2025") && date.contains("12"));

        // links and pages are parallel arrays. Entry i of one must match entry i of the other.
        int[] links = {R.id.privacyLink, R.id.termsLink, R.id.cookiesLink};
        String[] pages = {"/privacidad/", "/privacidad/terms.html", "/privacidad/cookies.html"};
        for (int i = 0; i < links.length; i++) {
            activity.findViewById(links[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // intent from its own click.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            String url = intent.getDataString();
            // Only the scheme and the ending path are checked, so the host can change freely.
            assertTrue(url, url.startsWith("https://") && url.endsWith(pages[i]));
        }
    }
}
