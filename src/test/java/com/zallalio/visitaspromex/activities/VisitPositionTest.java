/*
 * Seeds one client, grants location permission and gives the location manager two last known
 * fixes. It then opens the clients list and starts a visit from it. The visit saved in Realm must
 * carry the coordinates of the GPS fix, the newer of the two. The network fix, a minute older,
 * must not be used. The test opens Realm by hand because the class does not extend Screens.
 */
package com.zallalio.visitaspromex.activities;

import static com.zallalio.visitaspromex.activities.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.zallalio.visitaspromex.R;
import com.zallalio.visitaspromex.application.SPClass;
import com.zallalio.visitaspromex.models.VisitClient;

import io.realm.Realm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The position of a visit: the phone's last known position is there as soon as the list opens,
 * and the visit starts at it.
 */
@RunWith(RobolectricTestRunner.class)
public class VisitPositionTest {

    @Test
    public void theVisitStartsAtTheLastKnownPosition() {
        // realm() also creates the settings store that the next line writes to.
        Realm realm = realm();
        SPClass.intSetSP("user", 101);
        save(client(5001, 1, 1, "Abarrotes La Esperanza", 1, false));
        // Both location permissions are granted so the screen may read the positions.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // The network fix is a minute older and at a different point, so the saved coordinates
        // show which fix was taken.
        Location older = new Location(LocationManager.NETWORK_PROVIDER);
        older.setLatitude(19.1);
        older.setLongitude(-98.1);
        older.setTime(System.currentTimeMillis() - 60_000);
        Location last = new Location(LocationManager.GPS_PROVIDER);
        last.setLatitude(19.0433);
        last.setLongitude(-98.1981);
        last.setTime(System.currentTimeMillis());
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, older);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, last);

        Intent intent = new Intent(app(), ListClientsActivity.class).putExtra("nList", 1);
        ListClientsActivity screen = Robolectric.buildActivity(ListClientsActivity.class, intent).setup().get();
        // Runs what the screen has posted within 1.1 s. After that the location alert must be
        // hidden.
        idle(1100);
        assertEquals(View.GONE, visibility(screen, R.id.layoutAlertUbication));

        rows(screen.findViewById(R.id.recyclerListClients)).get(0).findViewById(R.id.btnVisit).performClick();
        // The visit button asks for confirmation in a SweetAlertDialog, and confirming it saves
        // the visit.
        confirmSweet();
        VisitClient visit = realm.where(VisitClient.class).findFirst();
        assertEquals(19.0433, visit.getLat_visita(), 1e-9);
        assertEquals(-98.1981, visit.getLong_visita(), 1e-9);
        realm.close();
    }
}
