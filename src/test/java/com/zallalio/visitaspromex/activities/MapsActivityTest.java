/*
 * Checks what the two map screens put into their map fragment, read as the text of the fragment's
 * view. MapsActivity is opened for one client through 'nClient'. MapsRouteActivity is opened for
 * list 1 and is expected to number its stops by route position and centre on the first.
 */
package com.zallalio.visitaspromex.activities;

import static com.zallalio.visitaspromex.activities.Screens.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zallalio.visitaspromex.R;
import com.zallalio.visitaspromex.models.MapRoute;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A client's location and a list's route on the map.
 */
@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {

    /**
     * The fragment's view here is a TextView that lists the centre and the markers, so a whole map
     * compares as one string.
     */
    private static String map(AppCompatActivity screen) {
        return ((TextView) screen.getSupportFragmentManager().findFragmentById(R.id.map).getView()).getText().toString();
    }

    @Test
    public void showsTheClientWhereItIs() {
        realm().close();
        save(client(5001, 1, 1, "Abarrotes La Esperanza", 1, false));
        Intent intent = new Intent(app(), MapsActivity.class).putExtra("nClient", 5001);
        MapsActivity screen = Robolectric.buildActivity(MapsActivity.class, intent).setup().get();
        // The centre equals the single marker, client 5001's saved coordinates.
        assertEquals("Centro: 25.67, -100.31\nAbarrotes La Esperanza (25.67, -100.31)", map(screen));
    }

    @Test
    public void showsTheListsRouteInOrder() {
        realm().close();
        // Saved out of order and mixed with list 2. The expected text keeps only list 1, sorts it
        // by the position argument (1, 2, 3) and leaves out 5006, whose coordinates are 0, 0.
        save(new MapRoute(1, 5002, "Miscelánea Don Beto", "Don Beto", 19.0461, -98.1925, 3, 101),
                new MapRoute(1, 5003, "Comercializadora El Sol", "El Sol", 19.0501, -98.2203, 1, 101),
                new MapRoute(1, 5006, "Sin ubicación", "", 0, 0, 4, 101),
                new MapRoute(2, 5004, "Tienda La Palma", "La Palma", 19.0633, -98.3064, 1, 101),
                new MapRoute(1, 5001, "Abarrotes La Esperanza", "La Esperanza", 19.0433, -98.1981, 2, 101));
        Intent intent = new Intent(app(), MapsRouteActivity.class).putExtra("nList", 1);
        MapsRouteActivity screen = Robolectric.buildActivity(MapsRouteActivity.class, intent).setup().get();
        assertEquals("Centro: 19.0501, -98.2203\n1. Comercializadora El Sol (19.0501, -98.2203)\n"
                + "2. Abarrotes La Esperanza (19.0433, -98.1981)\n3. Miscelánea Don Beto (19.0461, -98.1925)", map(screen));
    }
}
