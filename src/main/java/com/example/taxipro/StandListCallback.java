package com.example.taxipro;

import android.location.Location;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles both success and failure of one stand list request. Results apply only while the
 * activity is still in the state the request was made for.
 */
public final class StandListCallback implements v0.n_2, v0.m_2 {
    public final StandListActivity activity;
    public final int requestId;
    public final K2.j_2 locationState;
    public final String expectedKey;

    public StandListCallback(
            StandListActivity activity,
            int requestId,
            K2.j_2 locationState,
            String expectedKey) {
        this.activity = activity;
        this.requestId = requestId;
        this.locationState = locationState;
        this.expectedKey = expectedKey;
    }

    @Override
    public void b(Object response) {
        JSONObject payload = (JSONObject) response;
        // stateVersion is incremented on every region change, so a response from an older request
        // is dropped here.
        if (!activity.resumed
                || requestId != activity.stateVersion
                || activity.isFinishing()
                || activity.isDestroyed()
                || activity.isDeliveryMode()) {
            return;
        }

        K2.j_2 current = locationState;
        if (!current.f(activity)) {
            activity.statusSubscription = null;
            activity.setStatusText(activity.getUpdatingText());
            return;
        }

        // The key built at request time must still match. Otherwise the data belongs to another
        // area.
        String currentKey = activity.buildCacheKey();
        if (!expectedKey.equals(currentKey)) {
            activity.statusSubscription = null;
            activity.setStatusText(activity.getUpdatingText());
            return;
        }

        activity.statusSubscription = null;
        K2.j_2 active = LocationService.getActiveCandidate(activity);
        if (active == null) {
            activity.setStatusText(
                    LocaleHelper.isEnglish(activity)
                            ? "Waiting for GPS"
                            : "Изчакване на GPS"
            );
            return;
        }
        Location responseLocation = (Location) current.k;
        // Rejected when m does not accept the location, or when it lies 1000 m or more from the
        // active candidate.
        if (!K2.j_2.m(responseLocation)
                || ((Location) active.k).distanceTo(responseLocation) >= 1000f) {
            activity.setStatusText(activity.getUpdatingText());
            return;
        }

        ArrayList<StandZone> loadedStands;
        StandItem loadedStandInfo;
        // Both parses finish before any activity state changes, so a JSON error leaves the current
        // list intact.
        try {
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

        // The list is replaced in place, then the adapter and header are refreshed.
        activity.stands.clear();
        activity.stands.addAll(loadedStands);
        activity.standInfo = loadedStandInfo;
        activity.statusText = null;
        activity.standAdapter.c();
        activity.updateHeader();
    }

    @Override
    public void a(v0.p_2 error) {
        // The failure path checks only resumed and version. Finishing, destroyed and delivery-mode
        // states are not tested here.
        if (!activity.resumed || requestId != activity.stateVersion) {
            return;
        }

        activity.statusSubscription = null;
        K2.j_2 current = locationState;
        if (!current.f(activity)) {
            activity.setStatusText(activity.getUpdatingText());
            return;
        }

        String currentKey = activity.buildCacheKey();
        if (!expectedKey.equals(currentKey)) {
            activity.setStatusText(activity.getUpdatingText());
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

        // The error text is shown only after location, key and GPS checks all pass.
        activity.setStatusText(
                LocaleHelper.isEnglish(activity)
                        ? "Stand data unavailable"
                        : "Няма актуални данни"
        );
    }
}
