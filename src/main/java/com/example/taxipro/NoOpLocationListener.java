/*
 * Gives all four LocationListener callbacks empty bodies, so registering it receives location
 * updates and provider changes without acting on them.
 */
package com.example.taxipro;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/// Location listener that ignores every callback.
public final class NoOpLocationListener implements LocationListener{
    @Override public final void onLocationChanged(Location location) {}

    @Override public final void onStatusChanged(String provider, int status, Bundle extras) {}

    @Override public final void onProviderEnabled(String provider) {}

    @Override public final void onProviderDisabled(String provider) {}
}
