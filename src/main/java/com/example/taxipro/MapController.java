/*
 * Fetches road maintenance and closure events over authenticated HTTP, keeps them per route in a
 * cache, and shows them as clustered map markers, info dialogs and a status on a toolbar button;
 * it also draws the selected route as a line layer. requestEvents runs on the main thread, checks
 * its gates, bumps requestId and submits a BackgroundJob to a single-thread executor.
 * openEventStream blocks on network I/O and posts status back through mainHandler. Late work is
 * checked against requestId through isCurrentRequest, and cancelLoading bumps that id so in-flight
 * results go stale. updateMarkers turns the visible events into markers, reusing entries in
 * markerCache keyed by sorted event ids.
 */
package com.example.taxipro;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.Future;
import java.util.zip.GZIPInputStream;

import org.maplibre.android.annotations.MarkerOptions;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.geometry.LatLngBounds;
import org.maplibre.android.style.layers.Layer;
import org.maplibre.android.style.layers.LineLayer;
import org.maplibre.android.style.sources.GeoJsonSource;
import org.maplibre.geojson.Feature;
import org.maplibre.geojson.LineString;
import org.maplibre.geojson.Point;

import org.maplibre.android.annotations.Icon;
import org.maplibre.android.annotations.IconFactory;
import org.maplibre.android.annotations.Marker;
import org.maplibre.android.camera.CameraUpdateFactory;
import org.maplibre.android.maps.MapLibreMap;
import org.maplibre.android.maps.Style;
import org.maplibre.android.style.layers.PaintPropertyValue;
import org.maplibre.android.style.layers.PropertyFactory;

public final class MapController {
    public final Map activity;
    public final ImageButton button;
    public final EventClusterView overlayView;
    /**
     * Bound to the main looper, so runnables posted here from the loading thread run on the UI
     * thread; it also schedules refreshTask.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single worker thread, so submitted loads run one after another in submission order and
     * never overlap.
     */
    public final java.util.concurrent.ExecutorService executor = java.util.concurrent.Executors.newSingleThreadExecutor();
    public final HashMap extras = new HashMap<>();
    /**
     * Holds Icon objects built in updateMarkers, keyed by size, kind flags and event count, so
     * clusters that look the same share one bitmap.
     */
    public final LruMap bitmapCache = new LruMap(32, 0.75f, true);
    public final LoadTaskHandle refreshTask = new LoadTaskHandle(0, this);
    public volatile String lastModified = "";
    public androidx.appcompat.app.AlertDialog dialog;
    public androidx.appcompat.app.AlertDialog loadingDialog;
    public LoadingView loader;
    public RouteSessionHolder routeCache;
    public RouteSessionHolder markerCache;
    /**
     * events is the full loaded list; lastEvents is the visible subset last turned into markers,
     * and comparing the two lets updateMarkers skip a rebuild.
     */
    public ArrayList<ApiRoadData.Event> events = new ArrayList<>();
    public List<ApiRoadData.Event> lastEvents = Collections.emptyList();
    public final RoadEventCache eventStore;
    /**
     * Kept so cancelLoading can interrupt the running job and disconnect its socket.
     */
    public Future pendingRequest;
    public volatile java.net.HttpURLConnection activeConnection;
    public long lastLoadTime;
    /**
     * Incremented for each new load and on cancel; a job carries the value it started with, and
     * isCurrentRequest rejects it once they differ.
     */
    public int requestId;
    public boolean active;
    public boolean eventsVisible;
    public boolean routeDrawn;
    public boolean initialized;
    public MapLibreMap map;
    public Style style;
    /**
     * Reset at the start of each request and OR-ed with a response header, so one stale response
     * keeps it true for that load.
     */
    public volatile boolean cacheStale;
    public volatile long lastRequestTime;
    /**
     * The token captured when the current load started; isCurrentRequest compares it with
     * ApiSecrets.token to detect an account change.
     */
    public volatile String sessionToken;
    public MapReadyListener clusterHelper;
    public MapMoveListener eventListener;

    /**
     * Strips the button's padding, minimum size and background so the icon fills it. Visibility is
     * fixed here from the pro-user check, and clicks go to ClickAction2 with tag 2.
     */
    public MapController(Map activity, ImageButton button) {
        this.activity = activity;
        this.button = button;
        button.setPadding(0, 0, 0, 0);
        button.setMinimumWidth(0);
        button.setMinimumHeight(0);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setScaleType(ImageView.ScaleType.FIT_CENTER);
        button.setImageResource(R.drawable.ic_api_roads);
        button.setContentDescription("\u0418\u043d\u0444\u043e\u0440\u043c\u0430\u0446\u0438\u044f \u043e\u0442 \u0410\u041f\u0418");
        button.setVisibility(TaxiStandUtils.isProUser(activity) ? View.VISIBLE : View.GONE);
        overlayView = new EventClusterView(activity);
        eventStore = new RoadEventCache(activity, false);
        button.setOnClickListener(new ClickAction2(2, this));
    }

    /**
     * A result counts only if every check still holds. Example: a load started with id 5 finishes
     * after cancelLoading moved requestId to 6, and is rejected. A changed token, a finishing
     * activity or lost route access also reject it.
     */
    public final boolean isCurrentRequest(int requestId) {
        return requestId == this.requestId && active && Objects.equals(sessionToken, ApiSecrets.token) && eventStore.isCurrentDriver() && !activity.isFinishing() && !activity.isDestroyed() && TaxiStandUtils.hasRouteAccess(activity);
    }

    /**
     * Returns without a dialog when inactive or without route access. The title depends only on
     * whether kind equals "Maintenance"; every other kind gets the second title.
     */
    public final void showEventInfo(ApiRoadData.Event event) {
        if (!active || !TaxiStandUtils.hasRouteAccess(activity)) return;
        StyledDialogBuilder builder = new StyledDialogBuilder(activity);
        String title = event.kind.equals("Maintenance") ? "\u041f\u042a\u0422\u0415\u041d \u0420\u0415\u041c\u041e\u041d\u0422" : "\u0417\u0410\u0422\u0412\u041e\u0420\u0415\u041d \u041f\u042a\u0422";
        builder.setTitle(title);
        // The end date is formatted as dd.MM.yyyy HH:mm, or replaced by fixed text when end is
        // empty; the publication time is always parsed and formatted.
        builder.setMessage(event.description
            + "\n\nСрок: "
            + (event.end.isEmpty()
            ? "не е посочен"
            : new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).format(new Date(RoadSignalParser.parseTimestamp(event.end))))
            + "\nДанни към: "
            + new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).format(new Date(RoadSignalParser.parseTimestamp(event.published)))
            + "\nИзточник: АПИ\n\nТочката обозначава място от засегнатия участък, а не целия му обхват.");
        // The positive button hands the event to RoadEventClickListener with mode 1; the negative
        // button only closes the dialog.
        builder.setPositiveButton("НА КАРТАТА", new RoadEventClickListener(this, event, 1));
        builder.setNegativeButton("НАЗАД", null);
        builder.show();
    }

    public final void requestEvents() {
        if (!active || !TaxiStandUtils.hasRouteAccess(activity) || map == null) return;
        // 900000 ms is a 15-minute cooldown from lastLoadTime. Example: a load at 10:00 and a
        // press at 10:14 only show a toast.
        if (System.currentTimeMillis() - lastLoadTime < 900000L) {
            Toast.makeText(activity, "Следващо обновяване след 15 минути от последното зареждане.", Toast.LENGTH_LONG).show();
            return;
        }
        // The camera target is read here on the main thread and passed to the job as its centre.
        LatLng center = map.getCameraPosition().target;
        if (center == null) return;
        RouteSessionHolder snapshot = routeCache;
        RouteDistanceIndex routeIndex;
        try {
            // Built only when a route session exists. An IllegalArgumentException from the index
            // shows its message and aborts before any state changes.
            routeIndex = snapshot == null ? null : new RouteDistanceIndex((List) ((DestinationItem) snapshot.secondary).points);
        } catch (IllegalArgumentException error) {
            Toast.makeText(activity, error.getMessage(), Toast.LENGTH_LONG).show();
            return;
        }
        // The token is read once; a missing or empty token stops the request before requestId
        // moves.
        String token = ApiSecrets.token;
        if (token == null || token.isEmpty()) {
            Toast.makeText(activity, "Нужен е вход в профила.", Toast.LENGTH_LONG).show();
            return;
        }
        sessionToken = token;
        cacheStale = false;
        // Bumping the id before submission makes any older job fail isCurrentRequest from here on.
        int currentLoadId = ++requestId;
        button.setEnabled(false);
        button.setContentDescription("АПИ · зареждане");
        // A copy of the current events, so the job works on a fixed list that later main-thread
        // changes cannot touch.
        var cachedBeforeStart = new ArrayList<>(events);
        mainHandler.removeCallbacks(refreshTask);
        // Drops any scheduled refreshTask and runs it once now, before the loading dialog appears.
        refreshTask.run();
        loader = new LoadingView(activity, true);
        loadingDialog = LoadingView.showDialog(activity, loader);
        // Cancelling the dialog goes through CancelDispatcher with tag 0.
        loadingDialog.setOnCancelListener(new CancelDispatcher(0, this));
        pendingRequest = executor.submit(new BackgroundJob(this, cachedBeforeStart, currentLoadId, token, routeIndex, center));
    }

    /**
     * Throws IOException for cancellation, account change, unknown endpoint, bad token or a
     * non-200 status; otherwise returns a UTF-8 reader over the tracked response body.
     */
    public final java.io.InputStreamReader openEventStream(int currentLoadId, String url, String token) throws IOException {
        // Future.cancel(true) sets the interrupt flag, so a cancelled job stops here before
        // opening a connection.
        if (Thread.currentThread().isInterrupted()) throw new IOException("cancelled");
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        // Published before any blocking call, so cancelLoading can disconnect it while it waits.
        activeConnection = connection;
        connection.setConnectTimeout(15000);
        // Connecting may take 15 s and each read 20 s; the overall limit is the separate 90 s
        // deadline below.
        connection.setReadTimeout(20000);
        connection.setInstanceFollowRedirects(false);
        // A sign-out or account switch between the start of the load and this point aborts it.
        if (!token.equals(ApiSecrets.token)) {
            connection.disconnect();
            throw new IOException("account changed");
        }
        java.net.URL currentUrl = connection.getURL();
        // Only the two road endpoints from ApiSecrets.getRoadsUrl are accepted, compared as full
        // URL strings.
        if (!currentUrl.toString().equals(ApiSecrets.getRoadsUrl("Maintenance"))
            && !currentUrl.toString().equals(ApiSecrets.getRoadsUrl("ClosedRoads"))) {
            throw new IOException("invalid server");
        }
        // The token goes into a header line, so empty tokens or tokens containing CR or LF are
        // refused.
        if (token.isEmpty() || token.contains("\r") || token.contains("\n")) {
            throw new IOException("session required");
        }
        connection.setRequestProperty("Accept", "application/json");
        connection.setRequestProperty("Accept-Encoding", "gzip");
        connection.setRequestProperty("Authorization", "Bearer " + token);
        connection.setInstanceFollowRedirects(false);
        // getResponseCode sends the request and waits for the status.
        int responseCode = connection.getResponseCode();
        if (responseCode != java.net.HttpURLConnection.HTTP_OK) {
            connection.disconnect();
            // On 401, TaskRunnable mode 3 runs on the main thread with the rejected token; every
            // non-200 status ends in an IOException naming the code.
            if (responseCode == 401) mainHandler.post(new TaskRunnable(3, this, token));
            throw new IOException("HTTP " + responseCode);
        }
        cacheStale |= "1".equals(connection.getHeaderField("X-DABG-Cache-Stale"));
        // The deadline uses nanoTime, so wall-clock changes cannot stretch or shorten it.
        long deadline = System.nanoTime() + java.util.concurrent.TimeUnit.SECONDS.toNanos(90);
        // Compressed responses report no usable length, so progress stays indeterminate.
        long responseBytes = "gzip".equalsIgnoreCase(connection.getContentEncoding()) ? -1 : connection.getContentLengthLong();
        String modifiedAtStart = lastModified;
        // The first status reports -1 (indeterminate) when the length is unknown or not positive,
        // else 0.
        mainHandler.post(new ApiStatusUpdate(this, currentLoadId, responseBytes <= 0 ? -1 : 0, modifiedAtStart));
        InputStream responseStream = connection.getInputStream();
        InputStream readStream = "gzip".equalsIgnoreCase(connection.getContentEncoding()) ? new GZIPInputStream(responseStream) : responseStream;
        // ProgressInputStream gets the load id, total size, deadline and connection with the
        // stream.
        return new java.io.InputStreamReader(new ProgressInputStream(this, readStream, currentLoadId, responseBytes, modifiedAtStart, token, deadline, connection), StandardCharsets.UTF_8);
    }

    /**
     * Events are saved first, then the controller is deactivated and requestId is bumped, so any
     * result still in flight fails isCurrentRequest.
     */
    public final void cancelLoading() {
        saveEvents();
        active = false;
        eventsVisible = false;
        requestId++;
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        loader = null;
        mainHandler.removeCallbacks(refreshTask);
        refreshTask.run();
        // Interrupting the task and disconnecting the socket both matter: a read already blocked
        // may not see the interrupt until the connection closes.
        Future request = pendingRequest;
        if (request != null) request.cancel(true);
        java.net.HttpURLConnection connection = activeConnection;
        if (connection != null) connection.disconnect();
        // With active now false, updateMarkers finds no visible events and removes every marker.
        updateButtonStatus();
        updateMarkers();
    }

    public final void saveEvents() {
        // The route key is routeCache.primary as a String, or empty when no route is selected, so
        // events are stored per route.
        eventStore.writeCache(events, lastLoadTime, System.currentTimeMillis(), routeCache == null ? "" : (String) routeCache.primary);
    }

    /**
     * Takes one of three paths: no visible events removes all markers; a changed set or
     * uninitialized state rebuilds clusters; otherwise it only drops markers holding expired
     * events.
     */
    public final void updateMarkers() {
        var visibleEvents = new ArrayList<ApiRoadData.Event>();
        if (active && eventsVisible && TaxiStandUtils.hasRouteAccess(activity)) {
            // An event is visible only while active, shown and allowed, and while its expires time
            // is later than now.
            for (ApiRoadData.Event event : events) if (event.expires > System.currentTimeMillis()) visibleEvents.add(event);
        }
        boolean sameVisibleEvents = lastEvents.equals(visibleEvents);
        ArrayList<ApiRoadData.Event> sortedEvents = new ArrayList<>(visibleEvents);
        overlayView.events = sortedEvents;
        // The overlay holds this same list, so it sees it sorted by eventKey.
        sortedEvents.sort(Comparator.comparing(RouteSessionHolder::eventKey));
        overlayView.invalidate();
        // Without a marker cache only the overlay view is redrawn.
        if (markerCache == null) return;
        if (visibleEvents.isEmpty()) {
            LinkedHashMap<String, MarkerEntry> entries = (LinkedHashMap<String, MarkerEntry>) markerCache.secondary;
            for (MarkerEntry entry : entries.values()) {
                ((RouteSessionHolder) markerCache.primary).removeMarker(entry.label);
            }
            entries.clear();
            lastEvents = Collections.emptyList();
            return;
        }
        if (!initialized || !sameVisibleEvents) {
            if (map != null) {
                double zoom = map.getCameraPosition().zoom;
                // A non-finite zoom, such as NaN, falls back to 11.
                overlayView.zoom = !Double.isFinite(zoom) ? 11.0 : zoom;
                overlayView.invalidate();
            }
            List clusters = overlayView.buildClusters(false);
            // Example: if getMarkerSize gives 12 at zoom 12, with density 2 and iconScale 2, this
            // is round(12*2/2)=12, so the key is "12:false".
            String scaleKey = Integer.toString(Math.round(TaxiStandUtils.getMarkerSize(overlayView.zoom) * overlayView.density / overlayView.iconScale))
                + ":" + (overlayView.zoom >= 13.5);
            HashSet<String> activeKeys = new HashSet<>();
            LinkedHashMap<String, MarkerEntry> entries = (LinkedHashMap<String, MarkerEntry>) markerCache.secondary;
            RouteSessionHolder markerManager = (RouteSessionHolder) markerCache.primary;
            for (Object clusterObject : clusters) {
                StandCluster cluster = (StandCluster) clusterObject;
                ArrayList<String> eventKeys = new ArrayList<>();
                double latitudeSum = 0.0;
                double longitudeSum = 0.0;
                for (Object eventObject : cluster.events) {
                    ApiRoadData.Event event = (ApiRoadData.Event) eventObject;
                    String id = event.id;
                    // Events without an id are keyed by their coordinates instead.
                    if (id == null) {
                        id = event.lat + "," + event.lon;
                    }
                    eventKeys.add(event.kind + ":" + id);
                    latitudeSum += event.lat;
                    longitudeSum += event.lon;
                }
                if (eventKeys.isEmpty()) continue;
                // Sorting makes the same set of events give the same key whatever order the
                // cluster lists them in.
                Collections.sort(eventKeys);
                String clusterKey = String.join("|", eventKeys);
                activeKeys.add(clusterKey);
                // The marker sits at the mean position. Example: events at latitude 42.0 and 42.2
                // put it at 42.1.
                double latitude = latitudeSum / eventKeys.size();
                double longitude = longitudeSum / eventKeys.size();
                String iconKey = scaleKey + ":" + cluster.kindFlags + ":" + eventKeys.size();
                MarkerEntry existing = entries.get(clusterKey);
                ArrayList clusterEvents = cluster.events;
                // An unchanged icon at the same position only needs its event list refreshed.
                if (existing != null && existing.code.equals(iconKey) && existing.latitude == latitude && existing.longitude == longitude) {
                    existing.stops = new ArrayList<>(clusterEvents);
                    continue;
                }
                if (existing != null) {
                    // A changed marker is removed before a new one is added under the same cluster
                    // key.
                    markerManager.removeMarker(existing.label);
                }
                MarkerEntry entry = new MarkerEntry();
                entry.latitude = latitude;
                entry.longitude = longitude;
                entry.code = iconKey;
                entry.stops = new ArrayList<>(clusterEvents);
                MapController owner = (MapController) markerManager.secondary;
                Icon icon = (Icon) owner.bitmapCache.get(iconKey);
                if (icon == null) {
                    IconFactory iconFactory = IconFactory.getInstance(owner.activity);
                    EventClusterView ownerOverlay = owner.overlayView;
                    boolean grouped = clusterEvents.size() > 1;
                    float density = ownerOverlay.density;
                    float markerSize = TaxiStandUtils.getMarkerSize(ownerOverlay.zoom) * density;
                    float unit = ownerOverlay.iconScale;
                    // A text label is drawn only for a single event at zoom 13.5 or more.
                    float labelHeight = !grouped && ownerOverlay.zoom >= 13.5 ? 11.0F * unit : 0.0F;
                    float padding = 4.0F * unit;
                    // Example: markerSize 24 and unit 2 give padding 8, so width 32; a single
                    // event at zoom 14 adds a 22-pixel label, so height is 54.
                    int width = Math.max(1, Math.round(padding + markerSize));
                    Bitmap bitmap = Bitmap.createBitmap(width, Math.max(1, Math.round(markerSize + labelHeight + padding)),
                        Bitmap.Config.ARGB_8888);
                    // Setting the bitmap density to 160 times the display density keeps the icon
                    // from being rescaled when drawn.
                    bitmap.setDensity(Math.round(160.0F * density));
                    Canvas canvas = new Canvas(bitmap);
                    float centerX = width / 2.0F;
                    // The centre sits two units from the top, half of the padding, leaving room
                    // for the label below.
                    float centerY = markerSize / 2.0F + unit * 2.0F;
                    if (grouped) {
                        ownerOverlay.drawCluster(canvas, cluster, centerX, centerY);
                    } else {
                        ownerOverlay.drawEvent(canvas, (ApiRoadData.Event) clusterEvents.get(0), centerX, centerY);
                    }
                    icon = iconFactory.fromBitmap(bitmap);
                    owner.bitmapCache.put(iconKey, icon);
                }
                MarkerOptions options = new MarkerOptions();
                options.position(new LatLng(latitude, longitude));
                options.icon(icon);
                Marker marker = ((MapLibreMap) markerManager.primary).addMarker(options);
                Style ownerStyle = owner.style;
                if (ownerStyle != null) {
                    // The annotation point layer is forced visible after each marker is added.
                    Layer layer = ownerStyle.getLayer("org.maplibre.annotations.points");
                    if (layer != null) {
                        layer.setProperties(PropertyFactory.visibility("visible"));
                    }
                }
                // The marker id string is stored in extras and in the entry, and removeMarker
                // later uses it to find the marker.
                String markerId = Long.toString(marker.getId());
                owner.extras.put(markerId, marker);
                entry.label = markerId;
                entries.put(clusterKey, entry);
            }
            // Entries whose cluster key did not appear in this pass belong to vanished clusters
            // and are removed.
            Iterator<java.util.Map.Entry<String, MarkerEntry>> staleEntries = entries.entrySet().iterator();
            while (staleEntries.hasNext()) {
                java.util.Map.Entry<String, MarkerEntry> entry = staleEntries.next();
                if (!activeKeys.contains(entry.getKey())) {
                    markerManager.removeMarker(entry.getValue().label);
                    staleEntries.remove();
                }
            }
            lastEvents = new ArrayList<>(visibleEvents);
            return;
        }
        // Unchanged set: any entry holding an event that has expired by now is removed; break
        // stops after the first expired event.
        long now = System.currentTimeMillis();
        Iterator<MarkerEntry> iterator = ((LinkedHashMap<String, MarkerEntry>) markerCache.secondary).values().iterator();
        while (iterator.hasNext()) {
            MarkerEntry entry = iterator.next();
            for (Object eventObject : entry.stops) {
                if (((ApiRoadData.Event) eventObject).expires <= now) {
                    ((RouteSessionHolder) markerCache.primary).removeMarker(entry.label);
                    iterator.remove();
                    break;
                }
            }
        }
    }

    public final void showSelectedRoute() {
        // Draws at most once per routeDrawn reset; past the first two guards every exit sets
        // routeDrawn to true.
        if (map == null || style == null || !active || routeDrawn) {
            return;
        }
        Map act = activity;
        if (act == null) {
            return;
        }
        DestinationItem selectedDestination = routeCache == null ? null : (DestinationItem) routeCache.secondary;
        if (act.mapLibre == null || !TaxiStandUtils.hasRouteAccess(act)) {
            routeDrawn = true;
            return;
        }
        Style loadedStyle = act.mapLibre.getStyle();
        if (loadedStyle == null) {
            routeDrawn = true;
            return;
        }
        // The old layer goes before its source, because the layer references that source.
        if (loadedStyle.getLayer("api-selected-route-line") != null) loadedStyle.removeLayer("api-selected-route-line");
        if (loadedStyle.getSource("api-selected-route-source") != null) loadedStyle.removeSource("api-selected-route-source");
        ImageButton notice = act.findViewById(R.id.map_follow_button);
        View line = act.findViewById(R.id.map_text_button);
        line.setVisibility(View.GONE);
        // Without a destination the button follows the car; with one it opens Waze for that
        // destination.
        if (selectedDestination == null) {
            notice.setImageDrawable(new WheelIconDrawable(act));
            notice.setContentDescription("Следвай автомобила");
            notice.setOnClickListener(new NavClickListener(act, 2));
        } else {
            notice.setImageResource(R.drawable.ic_waze);
            notice.setContentDescription("Waze");
            notice.setOnClickListener(new ClickDispatcher2(2, act, selectedDestination));
        }
        if (selectedDestination == null) {
            // With no route, the minimum zoom goes back to priceRange.minValue and nothing is
            // drawn.
            act.mapLibre.setMinZoomPreference(act.priceRange.minValue);
            routeDrawn = true;
            return;
        }
        var coordinates = new ArrayList<Point>();
        LatLngBounds.Builder bounds = new LatLngBounds.Builder();
        for (RoutePoint routePoint : selectedDestination.points) {
            // GeoJSON points take longitude first, while LatLng for the bounds takes latitude
            // first.
            coordinates.add(Point.fromLngLat(routePoint.longitude, routePoint.latitude));
            bounds.include(new LatLng(routePoint.latitude, routePoint.longitude));
        }
        Feature feature = Feature.fromGeometry(LineString.fromLngLats(coordinates));
        GeoJsonSource routeSource = new GeoJsonSource("api-selected-route-source");
        routeSource.setGeoJson(feature);
        loadedStyle.addSource(routeSource);
        LineLayer routeLine = new LineLayer("api-selected-route-line", "api-selected-route-source");
        routeLine.setProperties(new PaintPropertyValue<>("line-color", "#008cff"), new PaintPropertyValue<>("line-width", 4.0F), new PaintPropertyValue<>("line-opacity", 0.85F));
        // The route goes below the annotation layer when present, else below taxipro-car-layer, so
        // markers stay on top.
        loadedStyle.addLayerBelow(routeLine, loadedStyle.getLayer("org.maplibre.annotations.points") == null ? "taxipro-car-layer" : "org.maplibre.annotations.points");
        act.cameraFollowing = false;
        // Minimum zoom drops to 6 so a long route can be fitted on screen.
        act.mapLibre.setMinZoomPreference(6.0);
        // Id 0 centres the destination at zoom 13; any other id fits the route bounds with 78 dp
        // padding, e.g. 156 px at density 2.0.
        if (selectedDestination.id == 0L) {
            RoutePoint destination = selectedDestination.destination;
            act.mapLibre.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(destination.latitude, destination.longitude), 13.0));
        } else {
            LatLngBounds routeBounds = bounds.build();
            int off = Math.round(act.getResources().getDisplayMetrics().density * 78.0F);
            act.mapLibre.moveCamera(CameraUpdateFactory.newLatLngBounds(routeBounds, off, off, off, off));
        }
        routeDrawn = true;
    }

    /**
     * Re-enables the button and describes the loaded count and the oldest publication time;
     * timestamps that parse below zero are skipped.
     */
    public final void updateButtonStatus() {
        button.setEnabled(true);
        if (events.isEmpty()) button.setContentDescription("АПИ · няма заредени обекти");
        else {
            long oldest = Long.MAX_VALUE;
            for (ApiRoadData.Event event : events) {
                long published = RoadSignalParser.parseTimestamp(event.published);
                if (published >= 0) oldest = Math.min(oldest, published);
            }
            button.setContentDescription("АПИ · " + events.size() + " обекта · най-стара публикация: "
                + (oldest == Long.MAX_VALUE ? "" : new SimpleDateFormat("dd.MM HH:mm", Locale.ROOT).format(new Date(oldest))));
        }
    }

}
