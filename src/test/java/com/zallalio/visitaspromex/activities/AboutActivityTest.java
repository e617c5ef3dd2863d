/*
 * Opens the about screen and checks its name and version texts. Then its back button must finish
 * the screen and start the home screen.
 */
package com.zallalio.visitaspromex.activities;

import static com.zallalio.visitaspromex.activities.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zallalio.visitaspromex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's name and version; back returns home.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void showsTheNameAndVersion() {
        realm().close();
        AboutActivity screen = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("Visitas Promex", text(screen, R.id.txtNameApp));
        assertEquals("Versión 1.0", text(screen, R.id.txtVersion));

        screen.findViewById(R.id.fbtnBack).performClick();
        assertTrue(screen.isFinishing());
        // started() returns the intent the screen launched, here the home screen.
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
    }
}
