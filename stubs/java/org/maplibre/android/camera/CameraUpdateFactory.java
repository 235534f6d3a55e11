// Stand-in for MapLibre's CameraUpdateFactory: camera moves to a position, a point, a zoom or a box.
// As in MapLibre, -1 for zoom, tilt or bearing and null for target or padding keep the current value.
package org.maplibre.android.camera;

import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.geometry.LatLngBounds;
import org.maplibre.android.maps.MapLibreMap;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        return map -> cameraPosition;
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, double zoom) {
        return map -> new CameraPosition(latLng, zoom, -1, -1, null);
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int paddingLeft, int paddingTop,
                                               int paddingRight, int paddingBottom) {
        return map -> map.getCameraForLatLngBounds(bounds,
                new int[]{paddingLeft, paddingTop, paddingRight, paddingBottom});
    }

    public static CameraUpdate bearingTo(double bearing) {
        return map -> new CameraPosition(null, -1, -1, bearing, null);
    }

}
