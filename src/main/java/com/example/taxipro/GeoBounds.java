/*
 * Holds a latitude, a longitude and a flag, and offers a static check for usable coordinates.
 */
package com.example.taxipro;

public final class GeoBounds {

    public final double latitude;
    public final double longitude;
    public final boolean flag;

    public GeoBounds(double latitude, double longitude, boolean flag) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.flag = flag;
    }

    public static boolean isValidCoordinate(double latitude, double longitude) {
        // Rejects NaN and infinite values, latitudes beyond ±90 and longitudes beyond ±180, and
        // exactly (0, 0). For example, (0, 0) is false while (0, 10) is true.
        return Double.isFinite(latitude)
                && Double.isFinite(longitude)
                && Math.abs(latitude) <= 90.0d
                && Math.abs(longitude) <= 180.0d
                && !(latitude == 0.0d && longitude == 0.0d);
    }
}
