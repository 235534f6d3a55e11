/*
 * Volley string request that POSTs a signal of a given type at a latitude and longitude to the
 * add_signal.php endpoint. It captures the account ID and token when built and checks both again
 * when Volley asks for headers. A request queued before a logout or account switch therefore fails
 * with AuthFailureError instead of being sent. The form parameters carry the type, the coordinates
 * and a request ID, and a camera zone only for camera signals.
 */
package com.example.taxipro;

import java.util.HashMap;
import java.util.Objects;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

/** Authenticated request that posts a signal, optionally with a camera zone ID. */
public final class AddSignalRequest extends StringRequest {
    public final ReportDialogActivity activity;
    public final String expectedAccountId;
    public final String token;
    public final String signalType;
    public final double latitude;
    public final double longitude;
    public final String requestId;
    public final int cameraZoneId;

    public AddSignalRequest(ReportDialogActivity activity, SignalPostCallback successListener,
                     Response.ErrorListener errorListener, String expectedAccountId,
                     String token, String signalType, double latitude, double longitude,
                     String requestId, int cameraZoneId) {
        // Method 1 is Volley's POST, so the map from getParams below is sent as the form body.
        super(1, BackendConfig.API + "add_signal.php", successListener, errorListener);
        this.activity = activity;
        this.expectedAccountId = expectedAccountId;
        this.token = token;
        this.signalType = signalType;
        this.latitude = latitude;
        this.longitude = longitude;
        this.requestId = requestId;
        this.cameraZoneId = cameraZoneId;
    }

    @Override public final java.util.Map getHeaders() throws AuthFailureError {
        // The stored driver ID and the live token must both still match the values captured at
        // construction. Either mismatch aborts the request through the error listener.
        if (!expectedAccountId.equals(TaxiUtils2.getDriverId(activity))
                || !Objects.equals(token, ApiSecrets.token)) {
            throw new AuthFailureError("Account changed");
        }
        java.util.Map headers = new HashMap();
        headers.put("Authorization", "Bearer " + token);
        headers.put("X-DABG-Installation", UsageTracker.getInstallId(activity));
        return headers;
    }

    @Override public final java.util.Map getParams() {
        java.util.Map params = new HashMap();
        params.put("type", signalType);
        params.put("latitude", Double.toString(latitude));
        params.put("longitude", Double.toString(longitude));
        params.put("request_id", requestId);
        // A negative zone ID means no zone, so the zone is sent only for "camera" signals whose ID
        // is zero or more.
        if ("camera".equals(signalType) && cameraZoneId >= 0) {
            params.put("camera_zone_id", Integer.toString(cameraZoneId));
        }
        return params;
    }
}
