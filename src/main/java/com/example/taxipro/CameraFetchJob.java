package com.example.taxipro;

import android.util.Log;

import java.util.ArrayList;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Worker-thread fetch of the fixed cameras near the driver (get_fixed_camera_candidates.php).
 * The parsed list goes to the main thread through DeferredActionRunnable (0), tagged with the
 * fetch sequence; the service's pending flag is cleared when this fetch is still the latest.
 * Each camera: id, latitude, longitude, speed_limit, warning_mode (urban / extraurban), active,
 * needs_verification, camera_style or icon_kind (axis / legacy).
 */
public final class CameraFetchJob implements Runnable {
    public final LocationService service;
    public final OkHttpClient client;
    public final String url;
    public final RouteSessionHolder session;
    public final int sequence;

    public CameraFetchJob(LocationService service, OkHttpClient client, String url, RouteSessionHolder session,
                          int sequence) {
        this.service = service;
        this.client = client;
        this.url = url;
        this.session = session;
        this.sequence = sequence;
    }

    public static ArrayList<FixedCamera> parseCameras(String body) throws org.json.JSONException {
        JSONObject root = new JSONObject(body);
        if (!"success".equals(root.optString("status")) && !"ok".equals(root.optString("status"))) {
            throw new org.json.JSONException("Camera list unavailable");
        }
        JSONArray items = root.optJSONArray("cameras");
        ArrayList<FixedCamera> cameras = new ArrayList<>();
        if (items == null) return cameras;
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item == null) continue;
            double lat = item.optDouble("latitude", Double.NaN);
            double lng = item.optDouble("longitude", Double.NaN);
            if (!LocationService.isValidCoordinate(lat, lng)) continue;
            String style = item.optString("camera_style", item.optString("icon_kind", ""));
            String mode = item.optString("warning_mode", "urban");
            cameras.add(new FixedCamera(item.optInt("id"), lat, lng, Math.max(0, item.optInt("speed_limit", 0)),
                    "axis".equalsIgnoreCase(style), item.optBoolean("active", true),
                    item.optBoolean("needs_verification", false),
                    "extraurban".equals(mode) ? "extraurban" : "urban",
                    "legacy".equalsIgnoreCase(style)));
        }
        return cameras;
    }

    @Override
    public final void run() {
        try {
            Request.Builder builder = new Request.Builder().url(url);
            for (Map.Entry<String, String> header : session.buildAuthHeaders().entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }
            try (Response response = client.newCall(builder.build()).execute()) {
                ResponseBody body = response.body();
                if (response.isSuccessful() && body != null) {
                    ArrayList<FixedCamera> cameras = parseCameras(body.string());
                    service.postHandler.post(new DeferredActionRunnable(service, sequence, session, cameras, 0));
                }
            }
        } catch (Exception e) {
            Log.w("FixedCameras", "Camera fetch failed", e);
        } finally {
            // Only the latest fetch may clear the flag, so an older one finishing late cannot
            // start a second fetch while the newest still runs.
            service.postHandler.post(() -> {
                if (sequence == service.fetchSequence) {
                    service.cameraFetchPending = false;
                }
            });
        }
    }
}
