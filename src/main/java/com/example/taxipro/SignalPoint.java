/*
 * Immutable circular zone defined by an id, a centre and a radius in metres, with a haversine
 * containment test and an exact field-by-field comparison.
 */
package com.example.taxipro;

public final class SignalPoint {
    public final int id;
    public final double latitude;
    public final double longitude;
    public final int radius;

    public SignalPoint(int id, double latitude, double longitude, int radius) {
        this.id = id;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
    }

    public boolean isWithin(double lat, double lon) {
        double dLat = Math.toRadians(lat - this.latitude);
        double dLon = Math.toRadians(lon - this.longitude);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(this.latitude)) * Math.cos(Math.toRadians(lat))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // 12742000 m is Earth's mean diameter, so this is the haversine great-circle distance.
        // Clamping a to [0, 1] keeps asin defined despite rounding. About 0.009° of latitude comes
        // to roughly 1000 m.
        double dist = 12742000 * Math.asin(Math.sqrt(Math.min(1.0, Math.max(0.0, a))));
        return dist <= this.radius;
    }

    public boolean sameAs(SignalPoint other) {
        // Compares doubles exactly, so two points match only with identical coordinates, id and
        // radius.
        return other != null && id == other.id && radius == other.radius
                && latitude == other.latitude && longitude == other.longitude;
    }
}
