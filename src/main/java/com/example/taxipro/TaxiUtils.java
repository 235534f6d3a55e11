/*
 * Shared helpers for signal types and camera data. The type checks run through normalizeType
 * first, so letter case, surrounding spaces and null input do not change the answer.
 * fetchFixedCameras works through a queue of latitude/longitude boxes and asks the server for the
 * cameras within a circle around each box. Any box whose answer comes back truncated is split into
 * four quadrants, until every answer is complete. Camera records from all answers are merged by
 * id, checked against each other for consistency and filtered down to the active ones.
 */
package com.example.taxipro;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import android.content.Context;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class TaxiUtils {
    /**
     * Set on the first getRecaptchaClient call and reused after that.
     */
    public static com.android.volley.RequestQueue recaptchaClient;

    /**
     * Any non-empty type except police, daimov and hail counts as regular; for example, " Camera "
     * normalizes to camera and is regular.
     */
    public static boolean isRegularType(String type) {
        String normalized = normalizeType(type);
        return !normalized.isEmpty()
                && !isPolice(normalized)
                && !"daimov".equals(normalized)
                && !"hail".equals(normalized);
    }

    /**
     * True when the token equals the current ApiSecrets token and the driver id equals the id
     * stored in driver_prefs, whose default empty string never matches a non-empty id.
     */
    public static boolean isCurrentDriver(Context context, String loadedDriverId, String requestToken) {
        return requestToken.equals(ApiSecrets.token)
                && loadedDriverId.equals(context.getSharedPreferences("driver_prefs", Context.MODE_PRIVATE)
                .getString("id", ""));
    }

    /**
     * Non-finite or non-positive prices give 0. Other prices round up to a multiple of 20: 41
     * gives 2.05, then 3, then 60, while 40 stays 40. The cap keeps the cast within int range.
     */
    public static int roundUpTo20(float price) {
        if (!Float.isFinite(price) || price <= 0f) {
            return 0;
        }
        return (int) Math.min(2.14748364E9, Math.ceil(price / 20.0) * 20.0);
    }

    /**
     * After normalization, types fall into four colour groups; unknown or empty types get the
     * default colour.
     */
    public static int getCategoryColor(String type) {
        switch (normalizeType(type)) {
            case "camera":
                return -13393944;
            case "dai":
            case "daimov":
                return -1218292;
            case "sos":
            case "panic":
            case "hail":
                return -2097115;
            default:
                return -1851648;
        }
    }

    /** Signal types that raise an alert while driving (the others are only shown on the map). */
    public static boolean isAlertType(String type) {
        switch (normalizeType(type)) {
            case "camera": case "closed": case "daimov": case "danger": case "repair": case "strike":
            case "dai": case "led": case "ptp": case "sos": case "fire": case "hail": case "test":
            case "flood": case "panic": case "police":
                return true;
            default:
                return false;
        }
    }

    /**
     * Examples: null gives an empty string, " FLOOT " gives flood, and " Police " gives police.
     */
    public static String normalizeType(String type) {
        final String normalized = type == null ? "" : type.trim().toLowerCase(Locale.ROOT);
        return "floot".equals(normalized) ? "flood" : normalized;
    }

    public static boolean isPolice(String type) {
        return "police".equals(normalizeType(type));
    }

    /**
     * Synchronized so that concurrent first calls create only one shared instance. The application
     * context is used so that the static field keeps no activity alive.
     */
    public static synchronized com.android.volley.RequestQueue getRecaptchaClient(Context context) {
        if (recaptchaClient == null) {
            recaptchaClient = RequestQueueHolder.getRequestQueue(context.getApplicationContext());
        }
        return recaptchaClient;
    }

    public static JSONArray fetchFixedCameras(
            OkHttpClient client,
            ConditionCheck shouldStop
    ) throws IOException, JSONException {
        // Two starting boxes sit side by side, sharing the edge at longitude 25.4, both at depth
        // 0.
        final ArrayDeque<CameraArea> pending = new ArrayDeque<>();
        pending.addAll(Arrays.asList(
                new CameraArea(41.0, 44.3, 22.0, 25.4, 0),
                new CameraArea(41.0, 44.3, 25.4, 28.8, 0)
        ));
        final LinkedHashMap<Integer, JSONObject> storedCameras = new LinkedHashMap<>();
        // Caps the total number of server queries at 200, on top of the depth limit, so a server
        // that keeps reporting truncation cannot keep the loop running.
        int iterations = 0;

        while (!pending.isEmpty()) {
            if (shouldStop.getAsBoolean()) {
                throw new IOException("Зареждането е прекратено");
            }
            if (++iterations > 200) {
                throw new IOException("Сървърът върна твърде много частични списъци");
            }

            final CameraArea area = pending.removeFirst();
            // The largest of the four corner distances becomes the query radius, so the circle
            // reaches every corner of the box.
            final double centerLat = (area.latMin + area.latMax) / 2.0;
            final double centerLng = (area.lngMin + area.lngMax) / 2.0;
            // Haversine distance from the centre to the farthest corner, in km
            double radiusKm = 0.0;
            for (double cornerLat : new double[]{area.latMin, area.latMax}) {
                for (double cornerLng : new double[]{area.lngMin, area.lngMax}) {
                    final double centerLatRad = Math.toRadians(centerLat);
                    final double cornerLatRad = Math.toRadians(cornerLat);
                    final double latTerm = Math.pow(Math.sin((cornerLatRad - centerLatRad) / 2.0), 2.0);
                    final double cosProduct = Math.cos(cornerLatRad) * Math.cos(centerLatRad);
                    // Clamped to the range 0..1 so that rounding cannot give either square root a
                    // negative argument.
                    final double haversine = Math.max(0.0, Math.min(1.0,
                            Math.pow(Math.sin(Math.toRadians(cornerLng - centerLng) / 2.0), 2.0) * cosProduct
                                    + latTerm));
                    radiusKm = Math.max(radiusKm,
                            Math.atan2(Math.sqrt(haversine), Math.sqrt(1.0 - haversine)) * 1.27420176E7 / 1000.0);
                }
            }
            // The radius is rounded up, padded by 5 km and kept at no less than 1; for example,
            // 170.3 km becomes 176.
            final String url = BackendConfig.API + "get_fixed_cameras.php?latitude=" + centerLat
                    + "&longitude=" + centerLng
                    + "&radius_km=" + Math.max(1, (int) Math.ceil(radiusKm) + 5);
            final Request.Builder builder = new Request.Builder();
            builder.url(url);
            final Response response = client.newCall(builder.build()).execute();
            final JSONObject root;
            // On any failure, the response is closed and any error from closing is attached as
            // suppressed before rethrowing. On success, the response is closed after its body has
            // been read.
            try {
                if (!response.isSuccessful() || response.body() == null) {
                    throw new IOException("Неуспешно зареждане на камерите");
                }
                root = new JSONObject(response.body().string());
            } catch (Throwable throwable) {
                try {
                    response.close();
                } catch (Throwable closeFailure) {
                    throwable.addSuppressed(closeFailure);
                }
                throw throwable;
            }
            response.close();

            if (!"success".equals(root.optString("status"))) {
                throw new IOException(root.optString("message", "Неуспешно зареждане на камерите"));
            }
            // A truncated answer is discarded and its box is queued again as four quadrants one
            // level deeper. A truncated answer for a box already at depth 6 fails the whole load
            // instead of returning an incomplete list.
            if (root.optBoolean("truncated", false)) {
                if (area.depth >= 6) {
                    throw new IOException("Непълен списък от сървъра");
                }
                pending.addAll(Arrays.asList(
                        new CameraArea(
                                area.latMin,
                                (area.latMin + area.latMax) / 2.0,
                                area.lngMin,
                                (area.lngMin + area.lngMax) / 2.0,
                                area.depth + 1
                        ),
                        new CameraArea(
                                area.latMin,
                                (area.latMin + area.latMax) / 2.0,
                                (area.lngMin + area.lngMax) / 2.0,
                                area.lngMax,
                                area.depth + 1
                        ),
                        new CameraArea(
                                (area.latMin + area.latMax) / 2.0,
                                area.latMax,
                                area.lngMin,
                                (area.lngMin + area.lngMax) / 2.0,
                                area.depth + 1
                        ),
                        new CameraArea(
                                (area.latMin + area.latMax) / 2.0,
                                area.latMax,
                                (area.lngMin + area.lngMax) / 2.0,
                                area.lngMax,
                                area.depth + 1
                        )
                ));
                continue;
            }

            final JSONArray items = root.getJSONArray("cameras");
            for (int index = 0; index < items.length(); index++) {
                final JSONObject item = items.getJSONObject(index);
                final int id = item.getInt("id");
                final double latitude = item.getDouble("latitude");
                final double longitude = item.getDouble("longitude");
                // A missing active field counts as active. Otherwise the value must be a boolean
                // or something whose text is "0" or "1", such as the number 1 or the string "0".
                final Object activeValue = item.has("active") ? item.get("active") : Boolean.TRUE;
                final boolean isBoolean = activeValue instanceof Boolean;
                if (!isBoolean
                        && !"0".equals(activeValue.toString())
                        && !"1".equals(activeValue.toString())) {
                    throw new IOException("Невалидно състояние на камера");
                }

                final boolean active = isBoolean
                        ? ((Boolean) activeValue).booleanValue()
                        : "1".equals(activeValue.toString());
                // The id must be positive and both coordinates finite and within world ranges; the
                // point 0,0 is rejected as well.
                final boolean valid = id > 0
                        && Double.isFinite(latitude)
                        && Double.isFinite(longitude)
                        && latitude >= -90.0
                        && latitude <= 90.0
                        && longitude >= -180.0
                        && longitude <= 180.0
                        && !(latitude == 0.0 && longitude == 0.0);
                if (!valid) {
                    throw new IOException("Невалидни данни за камера");
                }

                // The padded query circles of neighbouring boxes overlap, so the same camera can
                // arrive more than once. A repeat must match the stored copy in position, speed
                // limit, active state, icon kind and style, or the load fails as changed during
                // loading.
                final JSONObject existing = storedCameras.get(id);
                if (existing != null
                        && (existing.getDouble("latitude") != latitude
                        || existing.getDouble("longitude") != longitude
                        || existing.optInt("speed_limit", 0) != item.optInt("speed_limit", 0)
                        || existing.getBoolean("active") != active
                        || !existing.optString("icon_kind").equals(item.optString("icon_kind"))
                        || !existing.optString("camera_style").equals(item.optString("camera_style")))) {
                    throw new IOException("Камерите са променени по време на зареждането; отворете картата отново");
                }

                // Only these fields are kept; speed_limit defaults to 0 and the text fields
                // default to empty when absent.
                final JSONObject camera = new JSONObject();
                camera.put("id", id);
                camera.put("latitude", latitude);
                camera.put("longitude", longitude);
                camera.put("speed_limit", item.optInt("speed_limit", 0));
                camera.put("active", active);
                camera.put("icon_kind", item.optString("icon_kind"));
                camera.put("camera_style", item.optString("camera_style"));
                storedCameras.put(id, camera);
            }
        }

        // Inactive cameras take part in the consistency check but are left out of the result,
        // which keeps the first-seen order of the LinkedHashMap.
        final JSONArray result = new JSONArray();
        for (JSONObject camera : storedCameras.values()) {
            if (camera.getBoolean("active")) {
                result.put(camera);
            }
        }
        return result;
    }
}
