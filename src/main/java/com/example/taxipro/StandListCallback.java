/*
 * Receives the Volley result of one stand-list request, tagged with the stateVersion,
 * LocationState and cache key that were current when it was sent. Each handler first drops the
 * result if a newer request has started or the activity is no longer resumed. It then rechecks
 * that the location context and region key still match, and a mismatch shows the refreshing text.
 * A success that passes the GPS checks replaces the stand list and header, while errors and bad
 * JSON only set a status message.
 */
package com.example.taxipro;

import android.location.Location;
import android.util.Log;

import java.util.ArrayList;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

public final class StandListCallback implements Response.Listener<JSONObject>, Response.ErrorListener {
    public final StandListActivity activity;
    public final int requestId;
    public final LocationState locationState;
    public final String expectedKey;

    public StandListCallback(
            StandListActivity activity,
            int requestId,
            LocationState locationState,
            String expectedKey) {
        this.activity = activity;
        this.requestId = requestId;
        this.locationState = locationState;
        this.expectedKey = expectedKey;
    }

    @Override
    public void onResponse(JSONObject response) {
        JSONObject payload = response;
        // onResponse also gives up when the activity is finishing, destroyed or in delivery mode,
        // whereas onErrorResponse checks only resumed and stateVersion.
        if (!activity.resumed
                || requestId != activity.stateVersion
                || activity.isFinishing()
                || activity.isDestroyed()
                || activity.isDeliveryMode()) {
            // Returns here without clearing statusSubscription.
            return;
        }

        LocationState current = locationState;
        if (!current.matchesContext(activity)) {
            activity.statusSubscription = null;
            activity.setStatusText(activity.refreshingText());
            return;
        }

        String currentKey = activity.buildCacheKey();
        if (!expectedKey.equals(currentKey)) {
            activity.statusSubscription = null;
            activity.setStatusText(activity.refreshingText());
            return;
        }

        // Cleared once the response is known to belong to the current request and region, whatever
        // the GPS checks below decide.
        activity.statusSubscription = null;
        LocationState active = LocationService.getActiveCandidate(activity);
        if (active == null) {
            activity.setStatusText(
                    LocaleHelper.isEnglish(activity)
                            ? "Waiting for GPS"
                            : "Изчакване на GPS"
            );
            return;
        }
        Location responseLocation = current.location;
        // Rejected when isValidFix does not accept the location, or when it lies 1000 m or more from the
        // active candidate.
        if (!LocationState.isValidFix(responseLocation)
                || active.location.distanceTo(responseLocation) >= 1000f) {
            activity.setStatusText(activity.refreshingText());
            return;
        }

        ArrayList<StandItem> loadedStands;
        StandItem loadedStandInfo;
        try {
            // Both parses run before the list is touched, so a JSONException leaves the previous
            // stands and standInfo in place.
            loadedStands = LocationService.parseStandZones(payload);
            loadedStandInfo = SessionUtils2.parseStandSnapshot(payload, loadedStands);
        } catch (JSONException ignored) {
            Log.w("STAND", "Invalid stand list", ignored);
            activity.setStatusText(
                    LocaleHelper.isEnglish(activity)
                            ? "Stand data unavailable"
                            : "Няма актуални данни"
            );
            return;
        }

        // The same activity.stands object is cleared and refilled rather than replaced; the
        // adapter and header are then notified.
        activity.stands.clear();
        activity.stands.addAll(loadedStands);
        activity.standInfo = loadedStandInfo;
        activity.statusText = null;
        activity.standAdapter.notifyDataSetChanged();
        activity.updateHeader();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (!activity.resumed || requestId != activity.stateVersion) {
            return;
        }

        // Cleared as soon as the error belongs to the current request, before the context and key
        // checks.
        activity.statusSubscription = null;
        LocationState current = locationState;
        if (!current.matchesContext(activity)) {
            activity.setStatusText(activity.refreshingText());
            return;
        }

        String currentKey = activity.buildCacheKey();
        if (!expectedKey.equals(currentKey)) {
            activity.setStatusText(activity.refreshingText());
            return;
        }

        if (LocationService.getActiveCandidate(activity) == null) {
            activity.setStatusText(
                    LocaleHelper.isEnglish(activity)
                            ? "Waiting for GPS"
                            : "Изчакване на GPS"
            );
            return;
        }

        // Reached only when the context, the key and the GPS candidate are all current, so the
        // failure is reported as missing data.
        activity.setStatusText(
                LocaleHelper.isEnglish(activity)
                        ? "Stand data unavailable"
                        : "Няма актуални данни"
        );
    }
}
