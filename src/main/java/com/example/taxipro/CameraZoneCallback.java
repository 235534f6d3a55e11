/*
 * Receives the camera-zone list from a Volley request made by LocationService. It applies the list
 * only if requestId still equals configEpoch and the session key from SessionGate still equals the
 * key captured at request time. Each JSON object becomes an alert circle carrying the radius as
 * sent, plus a GeoPoint with a resolved radius and speed limit. Valid points replace cameraZones,
 * the circles go to SessionGate state under its class lock, and then the floating bubble and the
 * last location are rechecked. On error the last snapshot is kept and only the refresh flag is
 * cleared.
 */
package com.example.taxipro;

import android.location.Location;
import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CameraZoneCallback implements Response.Listener<JSONArray>, Response.ErrorListener {
    public final LocationService service;
    public final int requestId;
    public final String zoneKey;

    public CameraZoneCallback(LocationService service, int requestId, String zoneKey) {
        this.service = service;
        this.requestId = requestId;
        this.zoneKey = zoneKey;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // A reply from an older epoch or for another session key returns before
        // cameraRefreshScheduled is cleared, so stale replies leave that flag alone.
        if (requestId != service.configEpoch) return;
        String activeKey = SessionGate.computeKey(service);
        if (!zoneKey.equals(activeKey)) return;
        service.cameraRefreshScheduled = false;
        Log.w("SpeedLimit", "Saved camera zones unavailable; retaining last snapshot");
    }

    @Override
    public void onResponse(JSONArray array) {
        // Async camera response не trust-ва само token. Validate
        // lifetime, result identity и current session key.
        if (service.shuttingDown || requestId != service.configEpoch) return;
        String activeKey = SessionGate.computeKey(service);
        if (!zoneKey.equals(activeKey)) return;
        service.cameraRefreshScheduled = false;

        ArrayList<GeoPoint> list = new ArrayList<>();
        ArrayList<SignalPoint> alertCircles = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o == null) continue;
            // Missing coordinates become NaN, and a missing capture_radius becomes -1 in the alert
            // circle. Only the GeoPoint is filtered by isValid.
            int zoneId = o.optInt("id", 0);
            double lat = o.optDouble("latitude", Double.NaN);
            double lon = o.optDouble("longitude", Double.NaN);
            int serverRadius = o.optInt("capture_radius", -1);
            alertCircles.add(new SignalPoint(zoneId, lat, lon, serverRadius));
            // The radius comes from capture_radius when it is present and not null, with 300 if it
            // can't be parsed; otherwise it comes from the stored setting, which falls back to
            // 300.
            int radius = o.has("capture_radius") && !o.isNull("capture_radius")
                    ? o.optInt("capture_radius", 300)
                    : AppHelpers.loadCameraSetting(zoneId, 300, service, "capture_radius");
            // The limit tries speed_limit, then speed, then the stored "speed" setting with
            // fallback 0. For example, {"speed":50} gives 50.
            int limit = o.has("speed_limit") && !o.isNull("speed_limit")
                    ? o.optInt("speed_limit", 0)
                    : o.has("speed") && !o.isNull("speed")
                    ? o.optInt("speed", 0)
                    : AppHelpers.loadCameraSetting(zoneId, 0, service, "speed");
            GeoPoint z = new GeoPoint(radius, lat, lon, limit);
            if (z.isValid()) list.add(z);
        }

        synchronized (SessionGate.class) {
            // Signals are updated only when ensureSession returns true, while the SessionGate
            // class lock is held.
            if (SessionGate.ensureSession(service)) {
                SessionGate.state.updateSignals(alertCircles, SystemClock.elapsedRealtime());
            }
        }
        service.cameraZones = list;
        SpeedCameraMonitor bubble = service.floatingBubble;
        if (bubble != null && !bubble.closed) {
            // When the speed sign is off, the bubble's alert state is reset before its cameras are
            // replaced.
            if (!bubble.isSpeedSignEnabled()) {
                bubble.reset();
            }
            // The bubble gets its own copy, so later changes to its list don't alter cameraZones.
            bubble.allCameras = new ArrayList<>(list);
            if (bubble.lastLocation != null) {
                // Location older than 20 s resets the alert state.
                long age = SystemClock.elapsedRealtimeNanos()
                        - bubble.lastLocation.getElapsedRealtimeNanos();
                if (age > 20_000_000_000L) bubble.reset();
                else bubble.updateAlert();
            }
        }
        Location location = service.lastLocation;
        // Reruns the signal check against the new zones using the last known location, if there is
        // one.
        if (location != null) service.checkSignals(location);
    }

}
