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

    public static CameraUpdate newLatLng(LatLng latLng) {
        return map -> new CameraPosition(latLng, -1, -1, -1, null);
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, double zoom) {
        return map -> new CameraPosition(latLng, zoom, -1, -1, null);
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return newLatLngBounds(bounds, padding, padding, padding, padding);
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int paddingLeft, int paddingTop,
                                               int paddingRight, int paddingBottom) {
        return map -> map.getCameraForLatLngBounds(bounds,
                new int[]{paddingLeft, paddingTop, paddingRight, paddingBottom});
    }

    public static CameraUpdate zoomTo(double zoom) {
        return map -> new CameraPosition(null, zoom, -1, -1, null);
    }

    public static CameraUpdate zoomBy(double amount) {
        return map -> new CameraPosition(null, map.getCameraPosition().zoom + amount, -1, -1, null);
    }

    public static CameraUpdate zoomIn() {
        return zoomBy(1);
    }

    public static CameraUpdate zoomOut() {
        return zoomBy(-1);
    }

    public static CameraUpdate bearingTo(double bearing) {
        return map -> new CameraPosition(null, -1, -1, bearing, null);
    }

    public static CameraUpdate tiltTo(double tilt) {
        return map -> new CameraPosition(null, -1, tilt, -1, null);
    }

    public static CameraUpdate paddingTo(double[] padding) {
        return map -> new CameraPosition(null, -1, -1, -1, padding);
    }

    public static CameraUpdate paddingTo(double left, double top, double right, double bottom) {
        return paddingTo(new double[]{left, top, right, bottom});
    }
}
