package com.example.taxipro;

import android.location.Location;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Only the request whose requestId equals locator.attempts, while the locator is active, may
 * report. Older replies are ignored.
 */
public final class SignalProximityHandler implements v0.n_2, v0.m_2 {

    public final SignalLocator locator;
    public final int requestId;

    public SignalProximityHandler(SignalLocator locator, int requestId) {
        this.locator = locator;
        this.requestId = requestId;
    }

    @Override
    public void a(v0.p_2 requestError) {
        // A stale or inactive reply leaves requestPending set and does not call the listener.
        if (locator.active
                && requestId == locator.attempts) {
            // A failed current request always reports false.
            locator.requestPending = false;
            ((ProximityListener) locator.listener).onProximityResult(false);
        }
    }

    @Override
    public void b(Object response2) {
        JSONObject response = (JSONObject) response2;
        // Ignore responses that belong to an outdated request.
        if (locator.active
                && requestId == locator.attempts) {
            locator.requestPending = false;
            boolean visible = false;
            // No location, an invalid own coordinate, a non-"success" status, or no signals all
            // end in false. The listener is called once either way.
            Location location = locator.findBestLocation();
            if (location != null) {
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                if (SignalLocator.isValidCoordinate(latitude, longitude)
                        && response != null
                        && "success".equalsIgnoreCase(response.optString("status"))) {
                    JSONArray signals = response.optJSONArray("signals");
                    if (signals != null) {
                        for (int i = 0; i < signals.length(); i++) {
                            JSONObject signal = signals.optJSONObject(i);
                            if (signal != null
                                    && !"fixed_camera".equalsIgnoreCase(signal.optString("type").trim())) {
                                // Missing coordinates become NaN and must still pass
                                // isValidCoordinate.
                                double signalLatitude = signal.optDouble("latitude", Double.NaN);
                                double signalLongitude = signal.optDouble("longitude", Double.NaN);
                                if (SignalLocator.isValidCoordinate(signalLatitude, signalLongitude)) {
                                    float[] result = new float[1];
                                    Location.distanceBetween(latitude, longitude, signalLatitude, signalLongitude, result);
                                    // distanceBetween gives metres, so any signal within 10 km
                                    // ends the search with true.
                                    if (result[0] <= 10000.0f) {
                                        visible = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            ((ProximityListener) locator.listener).onProximityResult(visible);
        }
    }
}
