/*
 * Immutable point with a zone radius and a speed; isValid accepts only finite coordinates within
 * ±90 and ±180, a positive radius, and a speed from 30 to 140 inclusive.
 */
package com.example.taxipro;

public final class GeoPoint {
    public final double latitude, longitude;
    public final int zoneRadius, speed;

    /**
     * Arguments come in the order radius, latitude, longitude, speed, which differs from the field
     * order.
     */
    public GeoPoint(int r, double lat, double lng, int s) {
        latitude = lat;
        longitude = lng;
        zoneRadius = r;
        speed = s;
    }

    public final boolean isValid() {
        return Double.isFinite(latitude)
                && Double.isFinite(longitude)
                && latitude >= -90 && latitude <= 90
                && longitude >= -180 && longitude <= 180
                && zoneRadius > 0 && speed >= 30 && speed <= 140;
    }
}
