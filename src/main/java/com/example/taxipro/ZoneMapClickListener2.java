/*
 * Sets the zone radius from map taps. The straight-line distance from the zone centre to the tap
 * becomes the radius, the tap point becomes the handle, and the handle and then the circle are
 * redrawn. Taps made before a centre exists change nothing, and every tap is consumed.
 */
package com.example.taxipro;

import android.location.Location;

import org.maplibre.android.geometry.LatLng;

public final class ZoneMapClickListener2 implements org.maplibre.android.maps.MapLibreMap.OnMapClickListener {
    public final ZoneCreateMapActivity activity;

    public ZoneMapClickListener2(ZoneCreateMapActivity zoneCreateMapActivity) {
        this.activity = zoneCreateMapActivity;
    }

    @Override
    public final boolean onMapClick(LatLng latLng) {
        ZoneCreateMapActivity zoneCreateMapActivity = this.activity;
        LatLng latLng2 = zoneCreateMapActivity.center;
        if (latLng2 != null) {
            float[] fArr = new float[1];
            Location.distanceBetween(latLng2.getLatitude(), latLng2.getLongitude(), latLng.getLatitude(), latLng.getLongitude(), fArr);
            double d = fArr[0];
            // Taps closer than 20 m to the centre are ignored
            if (!(d < 20.0d)) {
                zoneCreateMapActivity.radiusMeters = d;
                zoneCreateMapActivity.handle = latLng;
                zoneCreateMapActivity.drawHandle();
                zoneCreateMapActivity.drawCircle();
            }
        }
        return true;
    }
}
