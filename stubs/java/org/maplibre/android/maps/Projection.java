// Stand-in for MapLibre's Projection: screen pixels to and from LatLng with the Web Mercator
// projection (512 px tiles) of the current camera, its bearing and padding; tilt is not drawn.
package org.maplibre.android.maps;

import android.graphics.PointF;

import org.maplibre.android.camera.CameraPosition;
import org.maplibre.android.geometry.LatLng;

/**
 * Only the two point conversions are imitated here; MapLibre's Projection also answers
 * visible-region and meters-per-pixel queries, which this class does not offer.
 */
public class Projection {
    static final double TILE_SIZE = 512.0;
    static final double MAX_LATITUDE = 85.051128779806604;

    private final MapLibreMap map;

    Projection(MapLibreMap map) {
        this.map = map;
    }

    static double worldSize(double zoom) {
        return TILE_SIZE * Math.pow(2.0, zoom);
    }

    static double mercatorX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    static double mercatorY(double latitude) {
        double lat = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude));
        double sin = Math.sin(Math.toRadians(lat));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double longitude(double mercatorX) {
        return mercatorX * 360.0 - 180.0;
    }

    static double latitude(double mercatorY) {
        double n = Math.PI - 2.0 * Math.PI * mercatorY;
        return Math.toDegrees(Math.atan(Math.sinh(n)));
    }

    /** The screen point the camera target sits on: the middle of the padded area. */
    PointF focalPoint(CameraPosition camera) {
        double[] p = camera.padding == null ? new double[4] : camera.padding;
        float width = map.getWidth(), height = map.getHeight();
        return new PointF((float) (p[0] + (width - p[0] - p[2]) / 2.0), (float) (p[1] + (height - p[1] - p[3]) / 2.0));
    }

    public PointF toScreenLocation(LatLng location) {
        CameraPosition camera = map.getCameraPosition();
        double size = worldSize(camera.zoom);
        double dx = (mercatorX(location.getLongitude()) - mercatorX(camera.target.getLongitude())) * size;
        double dy = (mercatorY(location.getLatitude()) - mercatorY(camera.target.getLatitude())) * size;
        double angle = Math.toRadians(-camera.bearing);
        double sx = dx * Math.cos(angle) - dy * Math.sin(angle);
        double sy = dx * Math.sin(angle) + dy * Math.cos(angle);
        PointF focal = focalPoint(camera);
        return new PointF((float) (focal.x + sx), (float) (focal.y + sy));
    }

    public LatLng fromScreenLocation(PointF point) {
        CameraPosition camera = map.getCameraPosition();
        PointF focal = focalPoint(camera);
        double sx = point.x - focal.x, sy = point.y - focal.y;
        double angle = Math.toRadians(camera.bearing);
        double dx = sx * Math.cos(angle) - sy * Math.sin(angle);
        double dy = sx * Math.sin(angle) + sy * Math.cos(angle);
        double size = worldSize(camera.zoom);
        double mx = mercatorX(camera.target.getLongitude()) + dx / size;
        double my = Math.max(0.0, Math.min(1.0, mercatorY(camera.target.getLatitude()) + dy / size));
        return new LatLng(latitude(my), longitude(mx));
    }

}
