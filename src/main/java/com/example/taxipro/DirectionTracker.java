package com.example.taxipro;

/**
 * Per-route state of DriverServiceHelper.detectDirectionChange: the heading range and speed seen
 * since the last reseed, the current drift trend and whether the route runs reversed.
 */
public final class DirectionTracker {
    /** Index (time) of the last sample; -1 before the first. */
    public long lastTime = -1L;
    public float lastHeading = Float.NaN;
    public float minHeading = Float.NaN;
    public float maxHeading = Float.NaN;
    public float lastSpeed;
    public float peakSpeed;
    public int trendCount;
    public long trendStartTime;
    public boolean reversed;
}
