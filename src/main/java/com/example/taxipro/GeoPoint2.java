package com.example.taxipro;

/**
 * A place the map camera can start from. flag tells whether it is a live position (the app-wide
 * pair or the last fix) rather than the stored view.
 */
public final class GeoPoint2 {
    public final double latitude;
    public final double longitude;
    public final boolean flag;

    public GeoPoint2(double latitude, double longitude, boolean flag) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.flag = flag;
    }

    /**
     * A usable map position: finite, latitude within ±90 and longitude within ±180, and not the
     * 0,0 that unset coordinates read as.
     */
    public static boolean isValidCoordinate(double latitude, double longitude) {
        return SignalLocator.isValidCoordinate(latitude, longitude) && !(latitude == 0.0 && longitude == 0.0);
    }
}
