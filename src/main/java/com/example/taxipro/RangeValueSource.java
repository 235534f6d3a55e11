/*
 * Yields a value within a range; camera updates are ignored by default.
 */
package com.example.taxipro;

public interface RangeValueSource {
    double randomInRange(double min, double max);

    default void onCameraUpdate(double latitude, double longitude, double zoom, double bearing, double[] padding) {
    }
}
