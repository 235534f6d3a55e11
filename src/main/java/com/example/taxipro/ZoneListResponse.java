package com.example.taxipro;

import org.json.JSONArray;
import org.json.JSONObject;

import netrequests.JsonPostRequest;
import network.ErrorCallback;

/**
 * Response callback for zone-list requests. Mode 0 refills the activity's zone lists, and any
 * other mode requests the list again after a call succeeds.
 */
public final class ZoneListResponse implements ErrorCallback {
    public final int mode;
    public final ZoneListActivity activity;

    public ZoneListResponse(ZoneListActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onResponse(Object obj) {
        ZoneListActivity activity = this.activity;
        int mode = this.mode;
        JSONObject response = (JSONObject) obj;
        switch (mode) {
            case 0:
                // Both lists are cleared together so that index i in zoneIds matches index i in
                // zoneNames. A missing "zones" array leaves them empty and the adapter is not
                // notified.
                activity.zoneNames.clear();
                activity.zoneIds.clear();
                JSONArray zones = response.optJSONArray("zones");
                if (zones != null) {
                    for (int index = 0; index < zones.length(); index++) {
                        JSONObject zone = zones.optJSONObject(index);
                        activity.zoneIds.add(Integer.valueOf(zone.optInt("id")));
                        // Example: name "Center" with radius 500 becomes "Center (500m)".
                        activity.zoneNames.add(zone.optString("name") + " (" + zone.optInt("radius") + "m)");
                    }
                    activity.zoneAdapter.notifyDataSetChanged();
                    return;
                }
                return;
            default:
                // Reload the zone list when the response carries no error
                if (ApiResponses.errorMessage(response) == null) {
                    // The follow-up request uses mode 0, so its response refills the lists.
                    JsonPostRequest jsonPostRequest = new JsonPostRequest(0, "https://203.0.113.10/taxi_api/zones_list.php", null, new ZoneListResponse(activity, 0), new InsetsListener(29), 1);
                    RequestQueueHolder.getRequestQueue(activity).add(jsonPostRequest);
                    return;
                }
                return;
        }
    }
}
