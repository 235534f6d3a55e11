// Stand-in for Play services location's LocationCallback: receives the fixes and availability changes
// that the FusedLocationProviderClient stand-in relays from Android's LocationManager.
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }

    public void onLocationAvailability(LocationAvailability availability) {
    }
}
