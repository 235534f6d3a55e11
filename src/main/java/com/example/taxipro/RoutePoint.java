/*
 * Immutable latitude and longitude pair that throws an IOException for NaN, infinities, latitudes
 * beyond ±90 or longitudes beyond ±180; the bounds themselves are accepted.
 */
package com.example.taxipro;

import java.io.IOException;

public final class RoutePoint {
    public final double latitude;
    public final double longitude;

    public RoutePoint(double latitude, double longitude) throws IOException {
        if (Double.isNaN(latitude)
                || Double.isInfinite(latitude)
                || Double.isNaN(longitude)
                || Double.isInfinite(longitude)
                || Math.abs(latitude) > 90
                || Math.abs(longitude) > 180) {
            throw new IOException("Невалидна точка в маршрута.");
        }
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
