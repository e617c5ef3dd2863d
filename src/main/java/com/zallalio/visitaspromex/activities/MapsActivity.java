/*
 * Reads the client number from the intent extras and asks the map fragment for its map
 * asynchronously. Once onMapReady fires, it places one marker for the matching Realm client and
 * zooms to it. A client that is missing or has no coordinates leaves the map empty and shows a
 * toast.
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
import com.zallalio.visitaspromex.models.Client;

import io.realm.Realm;

/**
 * The client's location ("nClient") as a marker on the map.
 */
public class MapsActivity extends AppCompatActivity implements OnMapReadyCallback {

    int nClient;
    private Realm realm;

    BaseApp baseApp = new BaseApp(this);
    FunctionsApp functionsApp = new FunctionsApp(this);
    SPClass spClass = new SPClass(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        realm = Realm.getDefaultInstance();
        if (getIntent().getExtras() != null) {
            // Without extras nClient keeps its default of 0, and Bundle.getInt also gives 0 when
            // the key is absent, so the query then looks for client 0.
            nClient = getIntent().getExtras().getInt("nClient");
        }

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The marker is added in onMapReady, which runs once the map is ready; Realm is opened
        // earlier in onCreate, so it is available by then.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The query runs on the UI thread with the instance opened in onCreate.
        Client client = realm.where(Client.class).equalTo("cliente", nClient).findFirst();
        // Clients without coordinates have 0, 0.
        if (client == null || (client.getLatitud() == 0 && client.getLongitud() == 0)) {
            baseApp.showToast("El cliente no tiene una ubicación registrada.");
            return;
        }
        LatLng position = new LatLng(client.getLatitud(), client.getLongitud());
        googleMap.addMarker(new MarkerOptions().position(position).title(client.getNombre_cliente()));
        // Zoom 16 frames a street-level view around the single marker.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 16));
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
        baseApp.saveLog("Mapa del cliente " + nClient);
    }
}
