// Stand-in for the Google Maps SDK's OnMapReadyCallback (the map is a renderer of Google Play
// services).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
