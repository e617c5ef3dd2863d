/*
 * Exercises the client list screen for the list number passed as the 'nList' extra. setUp saves
 * four clients, three in list 1 and one in list 2, and each test builds the screen and reads its
 * RecyclerView rows. The visit test grants location permissions, enables the GPS provider on the
 * shadow LocationManager and feeds a simulated fix. It then checks the stored VisitClient, the
 * visit preferences, the ongoing notification and the ClientActivity intent. It ends by checking
 * that pausing drops the location listener and that destroying the screen leaves no task scheduled
 * on the main looper.
 */
package com.zallalio.visitaspromex.activities;

import static com.zallalio.visitaspromex.activities.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.SearchView;

import androidx.recyclerview.widget.RecyclerView;

import com.zallalio.visitaspromex.R;
import com.zallalio.visitaspromex.application.SPClass;
import com.zallalio.visitaspromex.models.VisitClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import android.os.Looper;
import java.time.Duration;
import org.robolectric.android.controller.ActivityController;

/**
 * A list's clients (route order, search, today's visits, the empty panel, back home), and
 * starting a visit where the seller is.
 */
@RunWith(RobolectricTestRunner.class)
public class ListClientsActivityTest extends Screens {

    @Before
    public void setUp() {
        // Android's "today" (DateUtils) reads the emulated clock: put it at the real time.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        SPClass.intSetSP("user", 101);
        // These are saved out of screen order. The expected list 1 order is El Sol, Esperanza, Don
        // Beto, which follows the number after each name (1, 2, 3). The second argument is the
        // list and the third the address, as the visit assertions show for 5003. Client 5004 is in
        // list 2 and must not appear.
        save(client(5001, 1, 1, "Abarrotes La Esperanza", 2, false), client(5003, 1, 2, "Comercializadora El Sol", 1, true),
                client(5002, 1, 1, "Miscelánea Don Beto", 3, false), client(5004, 2, 1, "Tienda La Palma", 1, false));
    }

    /**
     * Returns the controller rather than the activity, so a test can later drive pause, stop and
     * destroy itself.
     */
    private ActivityController<ListClientsActivity> open(int list) {
        Intent intent = new Intent(app(), ListClientsActivity.class).putExtra("nList", list);
        return Robolectric.buildActivity(ListClientsActivity.class, intent).setup();
    }

    /**
     * Reduces rows to their displayed names, so a whole order can be compared in one assertion.
     */
    private static List<String> names(List<View> rows) {
        List<String> names = new ArrayList<>();
        for (View row : rows) names.add(text(row, R.id.txtClientName));
        return names;
    }

    @Test
    public void listsTheClientsInRouteOrderMarksTodaysVisitsAndSearches() {
        // A visit to client 5001 thirty minutes ago is expected to count as today. That row, the
        // second, shows the visited marker and the first does not.
        save(visit(1, 5001, 1, 1, minutesAgo(30)));
        ListClientsActivity screen = open(1).get();
        RecyclerView clients = screen.findViewById(R.id.recyclerListClients);

        List<View> rows = rows(clients);
        assertEquals(Arrays.asList("Comercializadora El Sol", "Abarrotes La Esperanza", "Miscelánea Don Beto"), names(rows));
        assertEquals("Juárez 10 Centro, Monterrey", text(rows.get(0), R.id.txtDirection));
        assertEquals(View.GONE, rows.get(0).findViewById(R.id.layoutVisited).getVisibility());
        assertEquals(View.VISIBLE, rows.get(1).findViewById(R.id.layoutVisited).getVisibility());

        SearchView search = screen.findViewById(R.id.searchClients);
        // The uppercase query still finds 'Esperanza', so matching ignores case.
        search.setQuery("ESPERANZA", false);
        assertEquals(Arrays.asList("Abarrotes La Esperanza"), names(rows(clients)));
        // A query matching nothing swaps the list for the empty panel, and clearing the query
        // restores all three rows.
        search.setQuery("zapatería", false);
        assertEquals(View.GONE, visibility(screen, R.id.layoutListClients));
        assertEquals(View.VISIBLE, visibility(screen, R.id.layoutNotData));
        search.setQuery("", false);
        assertEquals(View.VISIBLE, visibility(screen, R.id.layoutListClients));
        assertEquals(3, rows(clients).size());
    }

    @Test
    public void anEmptyListShowsThePanelAndBackGoesHome() {
        ListClientsActivity screen = open(7).get();
        assertEquals(View.VISIBLE, visibility(screen, R.id.layoutNotData));

        // Clears earlier started intents, so the next started() is the one fired by the back
        // button.
        started();
        screen.findViewById(R.id.fbtnBack).performClick();
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void startsAVisitWhereTheSellerIsAndRefusesASecondOne() {
        // Both permissions and an enabled GPS provider are in place before the screen opens; the
        // test later expects exactly one GPS listener registered by the screen.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ActivityController<ListClientsActivity> controller = open(1);
        ListClientsActivity screen = controller.get();
        RecyclerView clients = screen.findViewById(R.id.recyclerListClients);

        // No position yet: no visit. One request for positions however often they are asked for.
        rows(clients).get(0).findViewById(R.id.btnVisit).performClick();
        // Accepts the confirmation dialog the visit button raises; without a position the visit is
        // still refused after confirming.
        confirmSweet();
        assertEquals(1, shadowOf(locations).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        assertEquals("No se pudo obtener tu ubicación actual, inténtalo de nuevo.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, realm.where(VisitClient.class).findAll().size());

        // A fix stamped with the current time, fed through the shadow manager. idle(100) lets the
        // main looper deliver it before the next click.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(19.0501);
        here.setLongitude(-98.2203);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(here);
        idle(100);

        // Clears intents started so far, so visitScreen is the one this visit opens.
        started();
        rows(clients).get(0).findViewById(R.id.btnVisit).performClick();
        confirmSweet();
        // The first row is 5003, route position 1; list 1 and address 2 match its fixture. The end
        // time stays null while the visit is open.
        VisitClient visit = realm.where(VisitClient.class).findFirst();
        assertEquals(5003, visit.getCliente());
        assertEquals(1, visit.getLista());
        assertEquals(2, visit.getDomicilio());
        assertNull(visit.getFecha_visita_fin());
        // Preferences record the open visit: the flag, plus the visit's id, client and list.
        assertTrue(SPClass.boolGetSP("inVisit"));
        assertEquals(visit.getId(), SPClass.intGetSP("nVisit"));
        assertEquals(5003, SPClass.intGetSP("nClient"));
        assertEquals(1, SPClass.intGetSP("nList"));
        Notification ongoing = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals("Estás actualmente en una visita.", shadowOf(ongoing).getContentText().toString());
        Intent visitScreen = started();
        assertEquals(ClientActivity.class.getName(), visitScreen.getComponent().getClassName());
        assertEquals(5003, visitScreen.getIntExtra("nClient", 0));

        // A second visit while one is open is refused: a toast, no new VisitClient row, and
        // MainActivity is started instead of the client screen.
        rows(clients).get(1).findViewById(R.id.btnVisit).performClick();
        confirmSweet();
        assertEquals("Ya te encuentras en una Visita, para iniciar otra, por favor, termina la actual.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, realm.where(VisitClient.class).findAll().size());
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());

        // None once the screen is left, and its timer ends with it.
        controller.pause();
        assertEquals(0, shadowOf(locations).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        // Advances 1.1 s after destroy. A task still rescheduling itself would leave a next
        // scheduled time other than zero.
        controller.stop().destroy();
        idle(1100);
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}
