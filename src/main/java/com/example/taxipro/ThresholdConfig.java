/*
 * Holds fixed speed and distance step tables plus mutable index, count and timestamp fields.
 */
package com.example.taxipro;

public final class ThresholdConfig {
    public static final double[] speedSteps = {40, 60, 80, 100};
    public static final double[] distanceSteps = {100, 250, 500, 700, 1000};

    public int index;
    public int count;
    public long timestamp;
}
