/*
 * Holds course and timing values in which NaN, Long.MIN_VALUE and -1 mark a value not yet set;
 * both the constructor and reset() set the window index and count to -1. reset() also clears the
 * anchor flag and the window timestamp, while the two PointF fields keep their values.
 */
package com.example.taxipro;

import android.graphics.PointF;

/** Course and timing state; reset() restores the initial values. */
public final class TrackingState {
    public final PointF recentCourseSinCos = new PointF();
    public final PointF recentCourseOldCos = new PointF();
    public double recentCourseBrg = Double.NaN;
    public final ThresholdConfig recentCourseWindow = new ThresholdConfig();
    public final LocationFix recentCourseAnchor = new LocationFix();
    public double lastPositiveSpeed = Double.NaN;
    public long firstStartUptime = Long.MIN_VALUE;
    public long lastRouteUptime = Long.MIN_VALUE;

    public TrackingState() {
        recentCourseWindow.index = -1;
        recentCourseWindow.count = -1;
    }

    public final void reset() {
        firstStartUptime = Long.MIN_VALUE;
        recentCourseAnchor.active = false;
        recentCourseWindow.count = -1;
        recentCourseWindow.index = -1;
        recentCourseWindow.timestamp = 0L;
        recentCourseBrg = Double.NaN;
        lastRouteUptime = Long.MIN_VALUE;
        lastPositiveSpeed = Double.NaN;
    }
}
