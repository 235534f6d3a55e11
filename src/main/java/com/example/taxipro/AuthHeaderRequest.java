/*
 * Builds JSON Volley requests whose headers depend on kind, which each constructor sets. There is
 * a POST to whoami.php that carries a token, a GET to a URL the caller gives, and POSTs to
 * zones_create.php and zones_update.php. getHeaders reads payload back as either the zone activity
 * or the token string, as kind says.
 */
package com.example.taxipro;

import java.util.Collections;

import org.json.JSONObject;

import com.android.volley.AuthFailureError;
import com.android.volley.toolbox.JsonObjectRequest;

/**
 * The whoami request (Bearer token) and the zone get, create and update requests (the zone
 * screen's auth headers).
 */
public final class AuthHeaderRequest extends JsonObjectRequest {

    /**
     * kind picks the headers in getHeaders(): 0 to 2 use the activity's auth headers, and 3 sends the token
     * as a Bearer header.
     */
    public final int kind;
    /**
     * Holds the ZoneCreateDetailsActivity for kinds 0 to 2 or the token String for kind 3.
     * getHeaders casts it by kind, so the two must stay paired.
     */
    public final Object payload;

    public AuthHeaderRequest(JSONObject json, CallbackTask callback, ActionListener errorListener, String token) {
        super(1, BackendConfig.API + "whoami.php", json, callback, errorListener);
        kind = 3;
        payload = token;
    }

    @Override
    public final java.util.Map<String, String> getHeaders() throws AuthFailureError {
        String authHeader;
        switch (kind) {
            // The activity's headers are built when Volley asks for them, not when the request is
            // made.
            case 0:
                return ((ZoneCreateDetailsActivity) payload).auth.buildAuthHeaders();
            case 1:
                return ((ZoneCreateDetailsActivity) payload).auth.buildAuthHeaders();
            case 2:
                return ((ZoneCreateDetailsActivity) payload).auth.buildAuthHeaders();
            // Any kind outside 0 to 2 is read as the token, so token "abc" gives Authorization:
            // Bearer abc.
            default:
                authHeader = (String) payload;
                return Collections.singletonMap("Authorization", "Bearer " + authHeader);
        }
    }

    /**
     * Method 0 is a GET with no body, sent to the URL passed in appName.
     */
    public AuthHeaderRequest(ZoneCreateDetailsActivity activity, String appName, ZoneCallback success, ZoneCallback error) {
        super(0, appName, null, success, error);
        kind = 0;
        payload = activity;
    }

    public AuthHeaderRequest(ZoneCreateDetailsActivity activity, JSONObject json, ZoneCallback success, ZoneCallback error) {
        super(1, BackendConfig.API + "zones_create.php", json, success, error);
        kind = 1;
        payload = activity;
    }

    /**
     * The trailing byte only tells this overload apart from the create constructor, whose other
     * parameters are the same.
     */
    public AuthHeaderRequest(ZoneCreateDetailsActivity activity, JSONObject json, ZoneCallback success, ZoneCallback error, byte unused) {
        super(1, BackendConfig.API + "zones_update.php", json, success, error);
        kind = 2;
        payload = activity;
    }
}
