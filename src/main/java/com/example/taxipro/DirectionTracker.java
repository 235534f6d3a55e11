package com.example.taxipro;

/**
 * Per-route state of DriverServiceHelper.detectDirectionChange: the distance range and accuracy
 * radius seen since the last reseed, the current drift trend and whether the route runs reversed.
 */
public final class DirectionTracker {
    /** Index (time) of the last sample; -1 before the first. */
    public long lastTime = -1L;
    public float lastDistance = Float.NaN;
    public float minDistance = Float.NaN;
    public float maxDistance = Float.NaN;
    public float lastAccuracy;
    public float peakAccuracy;
    public int trendCount;
    public long trendStartTime;
    public boolean reversed;
}
