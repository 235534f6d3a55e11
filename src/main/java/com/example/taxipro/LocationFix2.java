package com.example.taxipro;

/**
 * A report target from SignalRouteTracker.findTarget: the driver's fix, the centre of the camera
 * zone entered first (the fix itself when there is none) and that zone's id (-1 before the zones
 * load, 0 outside every zone).
 */
public final class LocationFix2 {
    public final double lat;
    public final double lon;
    public final double centreLat;
    public final double centreLon;
    public final int signalId;

    public LocationFix2(double lat, double lon, double centreLat, double centreLon, int signalId) {
        this.lat = lat;
        this.lon = lon;
        this.centreLat = centreLat;
        this.centreLon = centreLon;
        this.signalId = signalId;
    }
}
