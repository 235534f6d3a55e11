/*
 * Volley callback for the zone list request. On success, it rebuilds the activity's zones list
 * from the response and asks the activity to redraw its existing zones.
 */
package com.example.taxipro;

import java.util.ArrayList;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ZoneListCallback implements Response.Listener<JSONObject>, Response.ErrorListener {
    public final ZoneCreateMapActivity activity;

    public ZoneListCallback(ZoneCreateMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError requestError) {
        int i = ZoneCreateMapActivity.UNSET;
        this.activity.getClass();
    }

    @Override
    public void onResponse(JSONObject response) {
        ZoneCreateMapActivity zoneCreateMapActivity = this.activity;
        ArrayList zones = zoneCreateMapActivity.zones;
        try {
            // zones is cleared before the status check, so a response without status "ok" leaves
            // the list empty and skips refreshExistingZones.
            zones.clear();
            if ("ok".equals(response.optString("status"))) {
                JSONArray zonesJson = response.getJSONArray("zones");
                for (int index = 0; index < zonesJson.length(); index++) {
                    JSONObject zoneJson = zonesJson.getJSONObject(index);
                    // The id value is discarded, but a missing or non-numeric id still throws and
                    // ends parsing.
                    zoneJson.getInt("id");
                    String name = zoneJson.optString("name", "Зона");
                    // lat, lng and radius are required and throw when absent, while name defaults
                    // to "Зона" and night_mode defaults to 0.
                    double lat = zoneJson.getDouble("lat");
                    double lng = zoneJson.getDouble("lng");
                    double radius = zoneJson.getDouble("radius");
                    int nightMode = zoneJson.optInt("night_mode", 0);
                    ZoneDraft zone = new ZoneDraft();
                    zone.label = name;
                    zone.latitude = lat;
                    zone.longitude = lng;
                    zone.radius = radius;
                    zone.kind = nightMode;
                    zones.add(zone);
                }
                zoneCreateMapActivity.refreshExistingZones();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
