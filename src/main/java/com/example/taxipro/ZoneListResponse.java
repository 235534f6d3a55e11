package com.example.taxipro;

import org.json.JSONArray;
import org.json.JSONObject;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

/**
 * Response callback for zone-list requests. Mode 0 refills the activity's zone lists, and any
 * other mode requests the list again after a call succeeds.
 */
public final class ZoneListResponse implements Response.Listener<JSONObject> {
    public final int mode;
    public final ZoneListActivity activity;

    public ZoneListResponse(ZoneListActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onResponse(JSONObject response) {
        ZoneListActivity activity = this.activity;
        int mode = this.mode;
        switch (mode) {
            case 0:
                // Both lists are cleared together so that index i in extras matches index i in
                // items. A missing "zones" array leaves them empty and the adapter is still
                // notified.
                activity.items.clear();
                activity.extras.clear();
                JSONArray zones = response.optJSONArray("zones");
                if (zones != null) {
                    for (int index = 0; index < zones.length(); index++) {
                        JSONObject zone = zones.optJSONObject(index);
                        activity.extras.add(Integer.valueOf(zone.optInt("id")));
                        // Example: name "Center" with radius 500 becomes "Center (500m)".
                        activity.items.add(zone.optString("name") + " (" + zone.optInt("radius") + "m)");
                    }
                }
                activity.adapter.notifyDataSetChanged();
                return;
            default:
                // Reload the zone list when the response carries no error
                if (ApiErrorHelper.errorText(response) == null) {
                    // The follow-up request uses mode 0, so its response refills the lists.
                    JsonObjectRequest jsonPostRequest = new JsonObjectRequest(0, BackendConfig.API + "zones_list.php", null, new ZoneListResponse(activity, 0), new InsetsListener(29));
                    RequestQueueHolder.getRequestQueue(activity).add(jsonPostRequest);
                    return;
                }
                return;
        }
    }
}
