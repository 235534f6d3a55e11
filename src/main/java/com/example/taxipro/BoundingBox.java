package com.example.taxipro;

// Двете точки в метри: x по географска дължина, y по географска ширина.
public final class BoundingBox {
    /**
     * Latitude uses a fixed 111195.08 m per degree. Longitude uses the shared RouteDistanceIndex
     * factor, so every box is in the same flat projection.
     */
    public BoundingBox(com.example.taxipro.RoutePoint start, com.example.taxipro.RoutePoint end) {
        startX = start.longitude * RouteDistanceIndex.METERS_PER_LONGITUDE_AT_LATITUDE_43;
        startY = start.latitude * 111195.08;
        endX = end.longitude * RouteDistanceIndex.METERS_PER_LONGITUDE_AT_LATITUDE_43;
        endY = end.latitude * 111195.08;
    }
    public final double endX;
    public final double endY;
    public final double startX;
    public final double startY;
}
