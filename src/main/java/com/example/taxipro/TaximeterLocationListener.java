/*
 * Location listener shared by two owners and selected by mode. In mode 0 it forwards location and
 * provider events to the taximeter service, but only while it is still that service's registered
 * callback. In any other mode, each location or provider event makes the signal locator poll.
 * Status changes are ignored in both modes.
 */
package com.example.taxipro;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

public final class TaximeterLocationListener implements LocationListener {

    public final int mode;
    /**
     * Must be a TaximeterService in mode 0 and a SignalLocator otherwise, or the casts in the
     * callbacks fail.
     */
    public final Object holder;

    public TaximeterLocationListener(int mode, Object holder) {
        this.mode = mode;
        this.holder = holder;
    }

    @Override
    public final void onLocationChanged(Location location) {
        switch (this.mode) {

            case 0:
                TaximeterService taximeterService = (TaximeterService) holder;
                // The identity check drops late updates from a listener the service has already
                // replaced.
                if (taximeterService.locationCallback == this) {
                    taximeterService.onLocationChanged(location);
                }
                break;

            default:
                SignalLocator signalLocator = (SignalLocator) holder;
                // The new location itself is not passed on; the locator polls again instead.
                SignalLocator.poll(signalLocator);
                break;
        }
    }

    @Override
    public final void onProviderDisabled(final String provider) {
        switch (this.mode) {
            case 0:
                TaximeterService taximeterService = (TaximeterService) holder;
                if (taximeterService.locationCallback == this) {
                    taximeterService.onProviderDisabled(provider);
                }
                break;
            default:
                SignalLocator signalLocator = (SignalLocator) holder;
                // Provider changes are handled the same way as a location update: the locator
                // polls again.
                SignalLocator.poll(signalLocator);
                break;
        }
    }

    @Override
    public final void onProviderEnabled(final String provider) {

        switch (this.mode) {
            case 0:

                TaximeterService taximeterService = (TaximeterService) holder;
                if (taximeterService.locationCallback == this) {
                    taximeterService.onProviderEnabled(provider);
                }
                break;

            default:

                SignalLocator signalLocator = (SignalLocator) holder;
                SignalLocator.poll(signalLocator);
                break;
        }
    }

    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {

        switch (this.mode) {

            case 0:
                break;

            default:
                break;
        }
    }

    private void handleStatus(String provider, int status, Bundle extras) {

    }

    private void handleStatusChange(String provider, int status, Bundle extras) {

    }
}
