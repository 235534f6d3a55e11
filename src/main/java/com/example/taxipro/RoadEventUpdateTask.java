/*
 * Carries out several unrelated steps chosen by kind, with owner, key, payload and result holding
 * different objects for each kind. Kind 1 runs off the main thread and fetches the maintenance and
 * closed-road feeds. It posts one kind 0 task per feed to the main handler, which merges that
 * feed's events into the alert store. Kind 2 downloads fixed cameras and posts them through the
 * service's handler. Kind 3 turns camera features into map sign images and source data, and any
 * other kind applies a price list selection. Kinds 0, 1 and 3 and the default branch compare the
 * captured generation or request id with the owner's current one and drop superseded results.
 */
package com.example.taxipro;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;
import org.maplibre.android.maps.MapLibreMap;
import org.maplibre.android.maps.Style;
import org.maplibre.android.style.sources.GeoJsonSource;
import org.maplibre.geojson.Feature;
import org.maplibre.geojson.FeatureCollection;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public final class RoadEventUpdateTask implements Runnable {
    public final int kind;
    public final int generation;
    /**
     * What these hold depends on kind. For kind 0: journey, feed id and fetched data. For kind 1:
     * cursor map and route index. For kind 2: client, URL and session. For kind 3: map activity,
     * session, error and features. For the default: price list activity, request, place and
     * destination.
     */
    public final Object owner, payload, key, result;

    public RoadEventUpdateTask(SignalAlertController parent, int generation, HashMap keys, RouteDistanceIndex probes, String key) {
        this.kind = 1;
        this.owner = parent;
        this.generation = generation;
        this.payload = keys;
        this.result = probes;
        this.key = key;
    }

    public RoadEventUpdateTask(LocationService service, OkHttpClient client, String url, RouteSessionHolder session, int generation) {
        this.kind = 2;
        this.owner = service;
        this.payload = client;
        this.key = url;
        this.result = session;
        this.generation = generation;
    }

    /**
     * The argument order is key, payload, result, and each kind casts them to its own types, so
     * callers must pass the objects that kind expects.
     */
    public RoadEventUpdateTask(Object owner, int generation, Object key, Object payload, Object result, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.generation = generation;
        this.key = key;
        this.payload = payload;
        this.result = result;
    }

    @Override
    public final void run() {
        // Arrow cases do not fall through, so each kind runs only its own block.
        switch (kind) {
            case 0 -> { SignalAlertController store = (SignalAlertController) owner;
                String currentJourney = (String) key;
                String feedId = (String) payload;
                RouteSessionHolder repairs = (RouteSessionHolder) result;
                // A newer generation, a different journey or lost stand access makes this result
                // stale, so nothing is applied.
                if (generation != store.generation
                        || !store.isCurrentJourney(currentJourney)
                        || !TaxiStandUtils.hasStandAccess(store.context)) return;
                store.pendingUpdates.put(feedId, (String) repairs.primary);
                // Without secondary data only the primary value is recorded for this feed; the
                // alert and cache updates below need the parsed events.
                if (repairs.secondary == null) return;
                // Keys of every event in this fetch. The shown alert for this feed is dismissed
                // below when its title is missing from this set.
                HashSet identifiers = new HashSet();
                for (ApiRoadData.Event event : ((LoadTask) repairs.secondary).items) identifiers.add(RouteSessionHolder.eventKey(event));
                store.pendingAlerts.values().removeIf(new PrefixExclusionFilter(feedId, identifiers));
                // An active alert whose title carries this feed's prefix but is absent from the
                // new keys is taken off screen and cleared.
                if (store.activeAlert != null && store.activeAlert.active
                        && store.activeAlert.title.startsWith(feedId + ":")
                        && !identifiers.contains(store.activeAlert.title)) {
                    store.overlay.dismissAlert();
                    store.activeAlert = null;
                }
                store.eventCache.removeIf(new EventKindPredicate(1, feedId));
                store.eventCache.addAll((ArrayList) ((LoadTask) repairs.secondary).items);
                for (ApiRoadData.Event event : ((LoadTask) repairs.secondary).items) {
                    // Events that have already expired (expires at or before now) get no alert,
                    // although they were added to the event cache above.
                    if (event.expires <= System.currentTimeMillis()) continue;
                    PendingAlert alert = new PendingAlert();
                    alert.title = RouteSessionHolder.eventKey(event);
                    alert.subtitle = LruStringCache.computeEventHash(event);
                    alert.active = true;
                    // Any kind other than Maintenance is labelled closed.
                    alert.note = "Maintenance".equals(event.kind) ? "repair" : "closed";
                    alert.latitude = event.lat;
                    alert.longitude = event.lon;
                    alert.timestamp = event.expires;
                    // Queue only events whose content hash differs from the one already seen.
                    if (!alert.subtitle.equals(store.seenTracker.entries.get(alert.title))
                            && store.pendingAlerts.size() < 1000) {
                        // The 1000-entry cap bounds the queue. Once it is reached, new or changed
                        // events are skipped rather than replacing queued ones.
                        store.pendingAlerts.put(alert.title, alert);
                    }
                }
                // The merged cache is written with the current time as both timestamps and tagged
                // with the journey, and tick then runs on the store.
                new RoadEventCache(store.context, true).writeCache(store.eventCache,
                        System.currentTimeMillis(), System.currentTimeMillis(), currentJourney);
                store.tick(); }
            case 1 -> { SignalAlertController store = (SignalAlertController) owner;
                @SuppressWarnings("unchecked")
                HashMap<String,String> cursors = (HashMap<String,String>) payload;
                RouteDistanceIndex route = (RouteDistanceIndex) result;
                String provenance = (String) key;
                // The feeds are fetched in this order. Each one posts its own kind 0 result, so a
                // failure in one feed does not hold back the other.
                final String[] feeds = {"Maintenance", "ClosedRoads"};
                for (String feed : feeds) {
                    // Stops between feeds when the thread is interrupted or a newer generation has
                    // started.
                    if (Thread.currentThread().isInterrupted() || generation != store.generation) break;
                    try {
                        // A feed with no stored cursor is requested with an empty string.
                        final String request = cursors.getOrDefault(feed, "");
                        RouteSessionHolder repairs = store.pendingAlertsCache.fetchAndParse(feed, request, route);
                        store.mainHandler.post(new RoadEventUpdateTask(store, generation, provenance, feed, repairs, 0));
                    } catch (Exception exception) {
                        Log.w("JourneyWatch", "Public road feed unavailable; retaining unexpired data");
                    }
                }
                // Posted after the loop whether the feeds succeeded, failed or were skipped by the
                // break, so the store gets a completion call for this generation.
                store.mainHandler.post(new DeferredActionRunnable2(store, generation, 1)); }
            case 2 -> {
                OkHttpClient client = (OkHttpClient) payload;
                String url = (String) key;
                RouteSessionHolder session = (RouteSessionHolder) result;
                LocationService service = (LocationService) owner;
                Handler handler = service.handler;
                try {
                    Request.Builder builder = new Request.Builder();
                    builder.url(url);
                    // The Authorization header is taken from the session's auth header map.
                    builder.header("Authorization", session.buildAuthHeaders().get("Authorization"));
                    Request request = builder.build();
                    try (okhttp3.Response response = client.newCall(request).execute()) {
                        if (response.isSuccessful() && response.body() != null) {
                            JSONObject object = new JSONObject(response.body().string());
                            // Cameras are read only from a successful HTTP response whose JSON
                            // status is success; anything else yields no list.
                            if ("success".equals(object.optString("status"))) {
                                JSONArray cameras = object.getJSONArray("cameras");
                                ArrayList<FixedCamera> list = new ArrayList<>();
                                for (int i = 0; i < cameras.length(); i++) {
                                    JSONObject camera = cameras.getJSONObject(i);
                                    // Missing optional fields default to speed limit 0, active, no
                                    // verification and extraurban warning mode. The axis flag
                                    // needs icon_kind to be axis. The legacy flag reads
                                    // camera_style and falls back to icon_kind when that key is
                                    // absent.
                                    list.add(new FixedCamera(camera.getInt("id"),
                                            camera.getDouble("latitude"),
                                            camera.getDouble("longitude"),
                                            camera.optInt("speed_limit", 0),
                                            "axis".equals(camera.optString("icon_kind")),
                                            camera.optBoolean("active", true),
                                            camera.optBoolean("verification_required", false),
                                            camera.optString("warning_mode", "extraurban"),
                                            "legacy".equals(camera.optString("camera_style", camera.optString("icon_kind")))));
                                }
                                handler.post(new DeferredActionRunnable(service, generation, session, list, 0));
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e("LocationService", "initFixedCameras error", e);
                } finally {
                    // The finally block posts the completion task for this generation after a
                    // success, an empty result or any caught error.
                    handler.post(new DeferredActionRunnable2(service, generation, 2));
                }
            }
            case 3 -> {
                Map activity = (Map) owner;
                int g = generation;
                RouteSessionHolder sess = (RouteSessionHolder) key;
                Exception error = (Exception) payload;
                @SuppressWarnings("unchecked")
                ArrayList<Feature> features = (ArrayList<Feature>) result;
                    // A stale generation returns before the pending flag is touched, so only the
                    // latest request clears it.
                    if (g != activity.generation) return;
                    activity.fixedCameraPending = false;
                    // The map may have been hidden, the session ended or the activity torn down
                    // while the work ran; any of these discards the features.
                    if (!activity.carVisible || !sess.checkSession() || activity.destroying || activity.isFinishing() || activity.isDestroyed()) return;
                    // A failed fetch changes nothing on the map.
                    if (error != null) { error.getMessage(); return; }
                    MapLibreMap map = activity.mapLibre; if (map == null) return; Style style = map.getStyle(); if (style == null) return;
                    GeoJsonSource source = (GeoJsonSource) style.getSource("taxipro-fixed-camera-source");
                    if (source == null) return;
                    for (Feature feature : features) {
                        int limit = feature.getNumberProperty("speed_limit") == null ? 0 : feature.getNumberProperty("speed_limit").intValue();
                        // seenSignals holds the limits whose sign image was already added, so each
                        // speed limit value gets one image no matter how many cameras share it.
                        if (activity.seenSignals.contains(limit)) continue; activity.seenSignals.add(limit);
                        String image = "fixed-camera-sign-" + limit;
                        // Example: at density 2.0 the bitmap is 180 px, with center 90 and outer
                        // radius 88. Removing 22 percent gives an inner radius of about 68.6,
                        // which is also the base text size.
                        int bitmapSize = (int) (90 * activity.getResources().getDisplayMetrics().density);
                        Bitmap bitmap = Bitmap.createBitmap(bitmapSize, bitmapSize, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap); float center = bitmapSize / 2f, radius = center - 2f;
                        Paint circle = new Paint(Paint.ANTI_ALIAS_FLAG); circle.setColor(0xFF168CFF); circle.setStyle(Paint.Style.FILL);
                        canvas.drawCircle(center, center, radius, circle);
                        Paint hole = new Paint(Paint.ANTI_ALIAS_FLAG); hole.setColor(0xFFFFFFFF); hole.setStyle(Paint.Style.FILL);
                        radius -= radius * 0.22f; canvas.drawCircle(center, center, radius, hole);
                        // Limits of 0 or below, including cameras with no speed_limit, show a
                        // question mark.
                        String text = limit > 0 ? String.valueOf(limit) : "?";
                        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG); paint.setColor(0xFF000000);
                        paint.setTextAlign(Paint.Align.CENTER); paint.setFakeBoldText(true);
                        // Text of three or more characters is sized to the inner radius and
                        // shorter text to 1.25 times it, so longer numbers are drawn smaller.
                        paint.setTextSize(radius * (text.length() >= 3 ? 1.0f : 1.25f)); Paint.FontMetrics m = paint.getFontMetrics();
                        // Subtracting half of ascent plus descent from the center puts the text's
                        // vertical middle on the circle's center.
                        canvas.drawText(text, center, center - (m.ascent + m.descent) / 2f, paint);
                        style.addImage(image, bitmap);
                    }
                    // All features are published, including those whose sign image already
                    // existed.
                    source.setGeoJson(FeatureCollection.fromFeatures(features));
                }
            default -> {
                    PriceListActivity activity = (PriceListActivity) owner;
                    // The result is applied only if the activity is alive, this is still the
                    // latest request id and the same request object, and the request's token
                    // matches the current one.
                    if (activity.isFinishing() || activity.isDestroyed()
                            || generation != activity.requestId
                            || key != activity.pendingRequest
                            || !Objects.equals(((RouteRequester) key).authToken, ApiSecrets.token)) return;
                    // Clearing the pending request makes any later post for the same request fail
                    // the identity check above.
                    activity.pendingRequest = null;
                    activity.selectedPlace = (PlaceInfo) payload;
                    activity.selectedDestination = (DestinationItem) result;
                    String favoriteKey = activity.selectedPlace.key;
                    SharedPreferences favorites = activity.getSharedPreferences("tariff_favorites", Context.MODE_PRIVATE);
                    long previous = favorites.getLong(favoriteKey, 0L);
                    favorites.edit()
                            .putLong(favoriteKey, previous == Long.MAX_VALUE ? previous : previous + 1L)
                            .apply();
                    activity.refreshUi();
                }
        }
    }
}
