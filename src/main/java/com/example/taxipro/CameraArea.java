package com.example.taxipro;

/**
 * One latitude/longitude box of the fixed-camera download (TaxiUtils.fetchFixedCameras) and how
 * many times it has been split into quadrants.
 */
public final class CameraArea {
    public final double latMin;
    public final double latMax;
    public final double lngMin;
    public final double lngMax;
    public final int depth;

    public CameraArea(double latMin, double latMax, double lngMin, double lngMax, int depth) {
        this.latMin = latMin;
        this.latMax = latMax;
        this.lngMin = lngMin;
        this.lngMax = lngMax;
        this.depth = depth;
    }
}
