/*
 * Takes the list number "nList" from the intent extras, puts it in the title and waits for the map
 * fragment. onMapReady walks the list's MapRoute rows sorted by "orden", skips those at 0, 0, adds
 * a numbered marker for each of the rest and centers the camera on the first one placed.
 */
package com.zallalio.visitaspromex.activities;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zallalio.visitaspromex.R;
import com.zallalio.visitaspromex.application.BaseApp;
import com.zallalio.visitaspromex.application.FunctionsApp;
import com.zallalio.visitaspromex.application.SPClass;
import com.zallalio.visitaspromex.models.MapRoute;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

/**
 * The route of list "nList": its clients' MapRoute points as markers in "orden" order.
 */
public class MapsRouteActivity extends AppCompatActivity implements OnMapReadyCallback {

    int nList;
    private Realm realm;

    BaseApp baseApp = new BaseApp(this);
    FunctionsApp functionsApp = new FunctionsApp(this);
    SPClass spClass = new SPClass(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps_route);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        realm = Realm.getDefaultInstance();
        if (getIntent().getExtras() != null) {
            // Missing extras leave nList at 0, which then also shows in the title as "Ruta de la
            // lista 0".
            nList = getIntent().getExtras().getInt("nList");
        }
        setTitle("Ruta de la lista " + nList);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        RealmResults<MapRoute> routes = realm.where(MapRoute.class).equalTo("lista", nList).sort("orden", Sort.ASCENDING).findAll();
        LatLng first = null;
        for (MapRoute route : routes) {
            // Clients without coordinates (0, 0) are left off the map.
            if (route.getLatitud() == 0 && route.getLongitud() == 0) continue;
            LatLng position = new LatLng(route.getLatitud(), route.getLongitud());
            // The title puts the stop number first, e.g. orden 3 gives "3. " before the client
            // name, so each marker can be matched to the list order.
            googleMap.addMarker(new MarkerOptions().position(position).title(route.getOrden() + ". " + route.getNombre_cliente()));
            // Only the first placed point is kept: with orden 1 at 0, 0 and orden 2 valid, the
            // camera goes to stop 2.
            if (first == null) first = position;
        }
        if (first == null) {
            baseApp.showToast("La lista no tiene clientes con ubicación registrada.");
        } else {
            // Zoom 13 is wider than the single-client map's 16, so more of the stops around the
            // first one are in view; the camera is not fitted to all markers.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(first, 13));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        baseApp.saveLog("Mapa de la ruta de la lista " + nList);
    }
}
