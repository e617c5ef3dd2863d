// Stand-in for the Google Maps SDK's GoogleMap (a renderer of Google Play services): it keeps the
// markers it is given and the last camera move; SupportMapFragment shows the markers' titles.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    private final List<Marker> markers = new ArrayList<>();
    private final Runnable onChange;
    private CameraUpdate camera;

    GoogleMap(Runnable onChange) {
        this.onChange = onChange;
    }

    public final Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options.getPosition(), options.getTitle());
        markers.add(marker);
        onChange.run();
        return marker;
    }

    public final void moveCamera(CameraUpdate update) {
        camera = update;
        onChange.run();
    }

    List<Marker> getMarkers() {
        return markers;
    }

    CameraUpdate getCamera() {
        return camera;
    }
}
