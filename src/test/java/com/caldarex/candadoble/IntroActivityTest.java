/*
 * Robolectric test of the first start. A fresh login screen finishes at once and opens the intro.
 * The intro has three pages, its button reads "Empezar" on the last, and the last click stores
 * onboarding_done and opens the login.
 */
package com.caldarex.candadoble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    @Test
    public void firstStartShowsOnboardingAndLastButtonOpensLogin() throws Exception {
        LoginActivityTest.freshProcess();
        // Only create() is run: the login screen already finishes and starts the intro in
        // onCreate.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).create();
        assertTrue(login.get().isFinishing());
        Intent next = shadowOf(login.get()).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());

        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, next).setup().get();
        Button button = intro.findViewById(R.id.next_button);
        // Three indicator dots mean three pages. Two clicks reach the last one.
        assertEquals(3, ((LinearLayout) intro.findViewById(R.id.indicator_layout)).getChildCount());
        button.performClick();
        button.performClick();
        assertEquals("Empezar", button.getText().toString());
        // This third click stores the flag, so the next login start skips the intro.
        button.performClick();

        // The flag is read from the same "prefs" file that ConfigWebServiceActivityTest sets to
        // skip the intro.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("prefs", 0).getBoolean("onboarding_done", false));
        assertEquals(LoginActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }
}
