// Stand-in for the Google Maps SDK's SupportMapFragment: the map is a renderer of Google Play
// services, so this fragment shows, as plain text, where the camera looks and the title and
// position of each marker put on its map.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.Marker;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap(this::showMap);
    private TextView mapView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mapView = new TextView(inflater.getContext());
        showMap();
        return mapView;
    }

    /** The map is handed over on the main thread once it is ready, as the SDK does. */
    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    private void showMap() {
        if (mapView == null) return;
        StringBuilder text = new StringBuilder();
        CameraUpdate camera = map.getCamera();
        if (camera != null) text.append("Centro: ").append(camera.target.latitude).append(", ").append(camera.target.longitude).append("\n");
        for (Marker marker : map.getMarkers()) {
            text.append(marker.getTitle()).append(" (").append(marker.getPosition().latitude).append(", ")
                    .append(marker.getPosition().longitude).append(")\n");
        }
        mapView.setText(text.toString().trim());
    }
}
