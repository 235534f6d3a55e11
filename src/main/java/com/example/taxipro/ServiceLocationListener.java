/*
 * Forwards every location update to LocationService.handleLocation for the owning service, always
 * passing false as the flag.
 */
package com.example.taxipro;

import android.location.Location;
import android.location.LocationListener;

public final class ServiceLocationListener implements LocationListener {
    public final LocationService service;

    public ServiceLocationListener(LocationService service) {
        this.service = service;
    }

    @Override
    public void onLocationChanged(Location location) {
        LocationService.handleLocation(service, location, false);
    }
}
