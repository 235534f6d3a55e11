/*
 * Holds a fixed center and answers each randomInRange query with
 * RoadSignalParser.haversineDistance from the given point to that center.
 */
package com.example.taxipro;

public final class CenterDistanceFunction implements RangeValueSource {
    public final double cLat, cLon;

    public CenterDistanceFunction(double lat, double lon) {
        cLat = lat;
        cLon = lon;
    }

    @Override
    public final double randomInRange(double lat, double lon) {
        return RoadSignalParser.haversineDistance(lat, lon, cLat, cLon);
    }
}
