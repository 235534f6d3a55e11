/*
 * Plain holder pairing a map position with its timestamp and speed.
 */
package com.example.taxipro;

import org.maplibre.android.geometry.LatLng;

public final class LocationSample {
    public long timestamp;
    public LatLng position;
    public double speed;
}
