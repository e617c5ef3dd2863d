/*
 * Checks that the update screen's button starts a view intent on the store page of the app's
 * package.
 */
package com.zallalio.visitaspromex.activities;

import static com.zallalio.visitaspromex.activities.Screens.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.zallalio.visitaspromex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The update screen: its button opens the app's page in the store.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateAppActivityTest {

    @Test
    public void theButtonOpensTheAppsStorePage() {
        // Opening and closing the Realm once sets up the settings store and the Realm
        // configuration before the screen is built.
        realm().close();
        UpdateAppActivity screen = Robolectric.buildActivity(UpdateAppActivity.class).setup().get();
        screen.findViewById(R.id.btnUpdate).performClick();
        Intent store = started();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.zallalio.visitaspromex", store.getDataString());
    }
}
