/*
 * Sets a MapToggleButton's active state from a proximity lookup. The button turns on when at least
 * one signal in a successful reply, other than one of type fixed_camera, lies within 10 km of the
 * locator's recent location. A request error or an unusable reply turns it off. Either way the
 * locator's pending flag is cleared first.
 */
package com.example.taxipro;

import android.location.Location;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Only the request whose requestId equals locator.generation, while the locator runs, may
 * report. Older replies are ignored.
 */
public final class SignalProximityHandler implements Response.Listener<JSONObject>, Response.ErrorListener {

    public final SignalLocator locator;
    /**
     * Compared with locator.generation. The reply is acted on only while the two are still equal.
     */
    public final int requestId;

    public SignalProximityHandler(SignalLocator locator, int requestId) {
        this.locator = locator;
        this.requestId = requestId;
    }

    @Override
    public void onErrorResponse(VolleyError requestError) {
        // Stale errors are ignored just like stale responses.
        if (locator.running
                && requestId == locator.generation) {
            // The locator is marked as no longer waiting. The cast below requires the locator's
            // listener to be a MapToggleButton.
            locator.requestPending = false;
            ((MapToggleButton) locator.listener).setActiveState(false);
        }
    }

    @Override
    public void onResponse(JSONObject response) {
        // Ignore responses that belong to an outdated request.
        if (locator.running
                && requestId == locator.generation) {
            // Cleared before any parsing, so the flag is reset even when the reply turns out
            // unusable.
            locator.requestPending = false;
            // Stays false, switching the button off, when there is no recent location, the
            // location is invalid, the status is not success, or no signal qualifies.
            boolean visible = false;
            Location location = locator.getRecentLocation();
            if (location != null) {
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                if (SignalLocator.isValidCoordinate(latitude, longitude)
                        && response != null
                        && "success".equalsIgnoreCase(response.optString("status"))) {
                    // A missing or non-array signals field gives null, and visible stays false.
                    JSONArray signals = response.optJSONArray("signals");
                    if (signals != null) {
                        for (int i = 0; i < signals.length(); i++) {
                            JSONObject signal = signals.optJSONObject(i);
                            // The type is trimmed and compared ignoring case. An element with no
                            // type reads as an empty string and is still counted.
                            if (signal != null
                                    && !"fixed_camera".equalsIgnoreCase(signal.optString("type").trim())) {
                                // Missing or non-numeric coordinates default to NaN before they
                                // reach isValidCoordinate.
                                double signalLatitude = signal.optDouble("latitude", Double.NaN);
                                double signalLongitude = signal.optDouble("longitude", Double.NaN);
                                if (SignalLocator.isValidCoordinate(signalLatitude, signalLongitude)) {
                                    // distanceBetween writes the distance in meters into
                                    // result[0].
                                    float[] result = new float[1];
                                    Location.distanceBetween(latitude, longitude, signalLatitude, signalLongitude, result);
                                    // Example: a signal 9,500 m away passes this test, and the
                                    // loop stops at the first such signal.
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
            ((MapToggleButton) locator.listener).setActiveState(visible);
        }
    }
}
