package com.example.taxipro;

import java.util.Collections;

import org.json.JSONObject;

public final class ApiRequest extends w0.f_2 {

    /**
     * kind picks the headers in i(): 0 to 2 use the activity's auth headers, and 3 sends the token
     * as a Bearer header.
     */
    public final int kind;
    public final Object payload;

    public ApiRequest(JSONObject json, CallbackTask callback, ActionListener errorListener, String token) {
        super(1, "https://203.0.113.10/taxi_api/whoami.php", json, callback, errorListener);
        kind = 3;
        payload = token;
    }

    @Override
    public final java.util.Map i() throws v0.a_2 {
        String authHeader;
        switch (kind) {
            case 0:
                return ((ZoneCreateDetailsActivity) payload).auth.getAuthHeaders();
            case 1:
                return ((ZoneCreateDetailsActivity) payload).auth.getAuthHeaders();
            case 2:
                return ((ZoneCreateDetailsActivity) payload).auth.getAuthHeaders();
            default:
                authHeader = (String) payload;
                return Collections.singletonMap("Authorization", "Bearer " + authHeader);
        }
    }

    public ApiRequest(ZoneCreateDetailsActivity activity, String appName, ZoneCallback success, ZoneCallback error) {
        super(0, appName, null, success, error, 1);
        kind = 0;
        payload = activity;
    }

    public ApiRequest(ZoneCreateDetailsActivity activity, JSONObject json, ZoneCallback success, ZoneCallback error) {
        super(1, "https://203.0.113.10/taxi_api/zones_create.php", json, success, error);
        kind = 1;
        payload = activity;
    }

    /**
     * The unused byte only gives this constructor a different signature from the create one.
     */
    public ApiRequest(ZoneCreateDetailsActivity activity, JSONObject json, ZoneCallback success, ZoneCallback error, byte unused) {
        super(1, "https://203.0.113.10/taxi_api/zones_update.php", json, success, error);
        kind = 2;
        payload = activity;
    }
}
