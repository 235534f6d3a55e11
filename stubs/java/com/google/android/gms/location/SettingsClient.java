// Stand-in for Play services location's SettingsClient: checks a LocationSettingsRequest against the state of
// Android's LocationManager providers; the Task fails when no provider that the requests need is on.
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SettingsClient {
    private final Context context;

    SettingsClient(Context context) {
        this.context = context;
    }

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = lm != null && lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean needGps = false;
        for (LocationRequest r : request.getLocationRequests()) {
            needGps |= r.getPriority() == Priority.PRIORITY_HIGH_ACCURACY;
        }
        boolean usable = needGps ? gps : (gps || network);
        LocationSettingsStates states = new LocationSettingsStates(gps, network);
        if (!usable) {
            return Tasks.forException(new LocationSettingsException(states));
        }
        return Tasks.forResult(new LocationSettingsResponse(states));
    }

    /** The failure of a check: the location settings don't satisfy the requests. */
    public static final class LocationSettingsException extends Exception {
        private final LocationSettingsStates states;

        LocationSettingsException(LocationSettingsStates states) {
            super("Location settings are not satisfied");
            this.states = states;
        }

        public LocationSettingsStates getLocationSettingsStates() {
            return states;
        }
    }
}
