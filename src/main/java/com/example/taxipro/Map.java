/*
 * Runs the driver map screen: it starts MapLibre, restores the last camera, loads a remote style
 * and tracks the driver's position from fused location updates. It moves a car marker and a
 * following camera whose tilt and zoom respond to speed. Road signals are fetched over HTTP around
 * a known position one request at a time, and a counter plus a pending flag keep late replies and
 * queued refreshes in order. The lifecycle methods share the started, resumed, generation and
 * requestCounter fields: onStart and onResume turn work on, while onPause, onStop and onDestroy
 * bump counters, cancel requests and remove callbacks so work begun earlier is ignored.
 */
package com.example.taxipro;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PointF;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.os.WorkSource;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Task;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.maplibre.android.MapLibre;
import org.maplibre.android.WellKnownTileServer;
import org.maplibre.android.camera.CameraPosition;
import org.maplibre.android.camera.CameraUpdateFactory;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.maps.MapLibreMap;
import org.maplibre.android.maps.MapView;
import org.maplibre.android.maps.OnMapReadyCallback;
import org.maplibre.android.maps.Projection;
import org.maplibre.android.maps.Style;
import org.maplibre.android.offline.OfflineManager;
import org.maplibre.android.style.sources.GeoJsonSource;
import org.maplibre.android.utils.MathUtils;
import org.maplibre.geojson.Feature;
import org.maplibre.geojson.FeatureCollection;
import org.maplibre.geojson.Point;

/**
 * Serves as the callback for getMapAsync in onCreate and as a connectivity callback whose online
 * flag is passed to the last style applier.
 */
public class Map extends BaseActivity implements OnMapReadyCallback, ConnectivityCallback {
    public static final int DEFAULT_MODE = 0;
    public MapController mapController;
    public MapView mapView;
    public PanicOverlay panicOverlay;
    public app.cronet.PollTimer pollTimer;
    public MapLibreMap mapLibre;
    public MapStyleApplier styleApplier;
    public FusedLocationProviderClient locationApi;
    public LocationCallbackRelay locationCallback;
    public boolean freshLaunch;
    public boolean started;
    public boolean resumed;
    public boolean permissionRequested;
    public boolean locationPending;
    public boolean gpsFix;
    public Location lastLocation;
    /**
     * Elapsed realtime of the previous moveCamera frame; 0 means none yet, so the next frame
     * assumes a 16 ms step.
     */
    public long lastFrameTime;
    /**
     * The signal call in flight, or null; while it is set, requestSignals only raises
     * pendingRefresh instead of starting another call.
     */
    public Call httpRequest;
    /**
     * Identifies the newest signal request; onStop and onDestroy increment it so
     * finishSignalRequest drops replies to requests started before.
     */
    public int requestCounter;
    public boolean pendingRefresh;
    /**
     * Incremented by startFixedCamera, onStop and onDestroy; it is volatile because its value is
     * handed to a worker thread, and a value captured earlier stops matching once the activity
     * stops.
     */
    public volatile int generation;
    public MapStyleApplier lastStyleApplier;
    public RouteSessionHolder routeSession;
    /**
     * Stays true until the first camera move, so that move goes through buildCameraPosition with a
     * flat pitch instead of the speed-driven path.
     */
    public boolean initialCamera = true;
    public double bearing = 0.0d;
    public boolean carVisible = false;
    public final double defaultZoom = 11.0d;
    /**
     * When false, moveCamera returns at once and the camera stays where the user left it.
     */
    public boolean cameraFollowing = true;
    /**
     * Elapsed realtime of the last move, or -1 when unknown; moveCamera treats speed-driven tilt
     * and zoom as live only within 20 s of it.
     */
    public long lastMoveTime = -1L;
    public LatLng cachedCenter = null;
    public LatLng fallbackCenter = null;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final MapTicker refreshTask = new MapTicker(this, 0);
    public final androidx.appcompat.app.AppBroadcastReceiver receiver = new androidx.appcompat.app.AppBroadcastReceiver(3, this);
    public boolean fixedCameraPending = false;
    /**
     * Set in onDestroy and read by startFixedCamera; volatile so the flag is visible across
     * threads.
     */
    public volatile boolean destroying = false;
    public long fixedCameraDeadline = 0L;
    public LatLng lastTarget = null;
    /**
     * Speed in metres per second; moveCamera tilts only above 16.666668 m/s, which is 60 km/h.
     */
    public float speedMps = 0.0f;
    /**
     * Zoom limits for the driver's role; onMapReady replaces this with the range for the role read
     * at that point.
     */
    public PriceRange priceRange = PriceRange.forRole(null);
    public final TrackingState trackingState = new TrackingState();
    public double storedBearing = 0.0;
    public final ArrayDeque<LocationSample> pendingActions = new ArrayDeque<>();
    public boolean cameraTaskScheduled = false;
    public final Handler cameraHandler = new Handler(Looper.getMainLooper());
    public final HashSet seenSignals = new HashSet<>();
    public ArrayList signalList = new ArrayList<>();
    public final MapTicker cameraTask = new MapTicker(this, 1);

    private static final String LcatMsg = "TaxiProSignals";
    /**
     * Added to the current elapsed realtime to form fixedCameraDeadline, giving a 60 s window.
     */
    static final long FIXED_CAMERA_COALESCE_WINDOW_MS = 60_000;

    /**
     * Maps a signal type to a style image name, ignoring case and surrounding spaces, so " Police
     * " gives "signal-police". A null type returns null without logging; an unknown type logs a
     * warning and also returns null.
     */
    public static String signalIconName(String type) {
        if (type == null) return null;
        switch (type.toLowerCase().trim()) {
            case "danger":  return "signal-danger";
            case "strike": return "signal-strike";
            case "flood":  return "signal-flood";
            case "fire":   return "signal-fire";
            case "repair": return "signal-rep";
            case "closed": return "signal-closed";
            case "police": return "signal-police";
            case "ptp":    return "signal-ptp";
            case "dai":    return "signal-dai";
            case "camera": return "signal-camera";
            case "daimov": return "signal-dai-mov";
            case "hail":   return "signal-hail";
            case "led":    return "signal-led";
            default:
                Log.w(LcatMsg, "Unknown signal type: " + type);
                return null;
        }
    }

    /**
     * Called when a signal request ends. Only the newest request id clears httpRequest, so a reply
     * to a request that onStop or onDestroy already superseded changes nothing. A refresh queued
     * while the call ran is then replayed through centerOnKnownLocation.
     */
    public static void finishSignalRequest(Map map, int requestId) {
        if (requestId == map.requestCounter) {
            map.httpRequest = null;
            if (map.pendingRefresh) {
                map.pendingRefresh = false;
                map.centerOnKnownLocation();
            }
        }
    }

    /**
     * Puts the camera back into follow mode. It clears the tracking state and the frame time so
     * zoom easing and tilt restart cleanly, and it restores the role's minimum zoom and the 20
     * maximum, which undoes the higher limit stopFollowing may have set. It then moves to the last
     * target, or to the cached GPS center when no target is known.
     */
    public final void recenter() {
        cameraFollowing = true;
        trackingState.reset();
        lastFrameTime = 0L;
        MapLibreMap map = mapLibre;
        if (map != null) {
            map.cancelTransitions();
            MapLibreMap current = mapLibre;
            double minZoom = priceRange.minValue;
            current.setMinZoomPreference(minZoom);
            mapLibre.setMaxZoomPreference(20.0d);
            LatLng target = lastTarget;
            if (target == null) {
                target = cachedCenter;
            }
            if (target != null) {
                moveCamera(target);
            }
        }
    }

    /**
     * Starts the fixed camera work at most once at a time. It does nothing while a run is pending,
     * during destruction or before onStart; onStop and onDestroy clear fixedCameraPending so a
     * later start can run.
     */
    public final void startFixedCamera(){
        if(fixedCameraPending || destroying || !started) return;
        final RouteSessionHolder session = new RouteSessionHolder(this);
        // The new generation goes to the worker thread; any later onStop or onDestroy increments
        // the field, so the captured number no longer equals the current one.
        int targetVersion = ++generation;
        fixedCameraPending = true;
        fixedCameraDeadline = SystemClock.elapsedRealtime() + FIXED_CAMERA_COALESCE_WINDOW_MS;

        Thread t = new Thread(new androidx.activity.l_2(targetVersion, 4, this, session), "fixed-camera-map");
        t.start();
    }

    /**
     * Fetches signals near a point. It works only while the activity is started, resumed and not
     * finishing. A call made while another request is in flight is folded into a single pending
     * refresh.
     */
    public final void requestSignals(double lat, double lon) {
        if (!started || !resumed || isFinishing() || isDestroyed()) return;
        if (httpRequest != null) {
            pendingRefresh = true;
            return;
        }

        // The id is tied to this call so finishSignalRequest can tell whether the reply is still
        // the newest.
        int reqId = ++requestCounter;

        OkHttpClient client = ConfigDefaults.DEFAULT_CONFIG;

        Request.Builder builder = new Request.Builder();
        // Coordinates are appended with Java's default double formatting, for example
        // latitude=50.45&longitude=30.52.
        builder.url(BackendConfig.API + "get_signal.php?latitude=" + lat + "&longitude=" + lon);

        // Signals are always fetched fresh ("Cache-Control: no-cache").
        builder.cacheControl(CacheControl.FORCE_NETWORK);

        Request coreRequest = builder.build();

        final Call req = client.newCall(coreRequest);
        httpRequest = req;
        // The blocking call runs on its own thread, with the request id passed along for matching.
        new Thread(new androidx.activity.l_2(this, req, reqId, 5)).start();
    }

    /**
     * Decodes a resource at its raw pixel size, because inScaled is off, and scales it to 96 by 96
     * pixels. Density 160 marks the result as a baseline-density bitmap, so Android scales it up
     * when drawing on denser screens.
     */
    public final Bitmap loadScaledBitmap(int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        Bitmap original = BitmapFactory.decodeResource(getResources(), resId, options);
        Bitmap scaled = Bitmap.createScaledBitmap(original, 96, 96, true);
        scaled.setDensity(160);
        // createScaledBitmap can return the source itself when it is already 96 by 96, so the
        // original is recycled only when a new bitmap was made.
        if (scaled != original) {
            original.recycle();
        }
        return scaled;
    }

    /**
     * Stops follow mode and resets zoom tracking. The maximum zoom becomes the larger of the
     * role's maximum and the current zoom, so a camera already zoomed past the role's limit is not
     * pulled back; at zoom 18 with a maximum of 16, the limit becomes 18.
     */
    public final void stopFollowing() {
        cameraFollowing = false;
        trackingState.reset();
        MapLibreMap map = mapLibre;
        if (map != null && !cameraFollowing) {
            double maxZoom = priceRange.maxValue;
            map.setMaxZoomPreference(Math.max(maxZoom, map.getCameraPosition().zoom));
        }
    }

    public final void subscribeLocation(){
        // checkSelfPermission returns 0 for PERMISSION_GRANTED, so without fine location
        // permission this returns silently.
        if(ActivityCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != 0) return;

        // The last known location, if any, is delivered to the listener on this activity's
        // lifecycle.
        Task<Location> task = locationApi.getLastLocation();
        ActionListener listener = new ActionListener(9, this);
        task.addOnSuccessListener(this, listener);
    }

    /**
     * Chooses a center for a signal request: the cached GPS center first, then the application's
     * stored coordinates if they are valid, then the last received location. With none of these,
     * no request is made.
     */
    public final void centerOnKnownLocation(){
        if(!started || !resumed || isFinishing() || isDestroyed()) return;
        LatLng center = cachedCenter;
        if(center==null){
            GlobalClass app = (GlobalClass) getApplicationContext();
            if(GeoBounds.isValidCoordinate(app.latitude, app.longitude)){
                center = new LatLng(app.latitude, app.longitude);
            } else if(lastLocation!=null){
                center = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
            }
        }
        if(center!=null){
            requestSignals(center.getLatitude(), center.getLongitude());
        }
    }

    /**
     * Places the first camera. The application's coordinates come first, then the last location,
     * then the view stored by saveCameraPosition. Only the first two count as a GPS fix; only the
     * stored view also brings back its zoom. This needs mapLibre to be set already, since
     * buildCameraPosition reads its camera.
     */
    public final void restoreCameraPosition(){
        SharedPreferences prefs = getSharedPreferences("local_user_map_view", 0);
        GlobalClass app = (GlobalClass) getApplicationContext();
        double lat1 = app.latitude, lon1 = app.longitude;
        double lat2 = lastLocation==null? 0.0 : lastLocation.getLatitude();
        double lon2 = lastLocation==null? 0.0 : lastLocation.getLongitude();
        // SharedPreferences has no double type, so doubles are stored as their raw long bits and
        // decoded back; a missing zoom decodes to NaN, which the finite check then rejects.
        double lat3 = Double.longBitsToDouble(prefs.getLong("latitude", Double.doubleToLongBits(0.0)));
        double lon3 = Double.longBitsToDouble(prefs.getLong("longitude", Double.doubleToLongBits(0.0)));
        double zoom3 = Double.longBitsToDouble(prefs.getLong("zoom", Double.doubleToLongBits(Double.NaN)));

        GeoBounds location = null;
        if(GeoBounds.isValidCoordinate(lat1,lon1)){
            location = new GeoBounds(lat1,lon1,true);
        } else if(GeoBounds.isValidCoordinate(lat2,lon2)){
            location = new GeoBounds(lat2,lon2,true);
        } else if(GeoBounds.isValidCoordinate(lat3,lon3)){
            location = new GeoBounds(lat3,lon3,false);
        }

        if(location!=null){
            LatLng latLng = new LatLng(location.latitude, location.longitude);
            MapLibreMap map = mapLibre;
            CameraPosition pos = buildCameraPosition(latLng, 0.0d);
            // The stored view also brings back its zoom, held to the role's range.
            if (!location.flag && Double.isFinite(zoom3)) {
                pos = new CameraPosition(pos.target, priceRange.clampPrice(zoom3), pos.tilt, pos.bearing, pos.padding);
            }
            map.moveCamera(CameraUpdateFactory.newCameraPosition(pos));
            initialCamera = false;
            // A GPS-backed start also seeds cachedCenter, which recenter and centerOnKnownLocation
            // use, and places the car if it is shown.
            gpsFix = location.flag;
            if(gpsFix){
                cachedCenter = latLng;
                if(carVisible) updateCarSource(latLng);
            }
        }
    }

    /**
     * Stores the camera target and zoom as raw double bits under the keys restoreCameraPosition
     * reads. Nothing is written before the map is ready or when the target is invalid, so the last
     * good view is kept.
     */
    public final void saveCameraPosition(){
        if(mapLibre==null) return;
        CameraPosition pos = mapLibre.getCameraPosition();
        if(pos.target!=null && GeoBounds.isValidCoordinate(pos.target.getLatitude(), pos.target.getLongitude())){
            getSharedPreferences("local_user_map_view", 0)
                    .edit()
                    .putLong("latitude", Double.doubleToLongBits(pos.target.getLatitude()))
                    .putLong("longitude", Double.doubleToLongBits(pos.target.getLongitude()))
                    .putLong("zoom", Double.doubleToLongBits(pos.zoom))
                    .apply();
        }
    }

    public final void startLocationUpdates(){
        if(!started || !resumed || locationCallback!=null || isFinishing() || isDestroyed()) return;
        if(ActivityCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != 0){
            // The permission dialog is shown only once until onRequestPermissionsResult clears the
            // flag, even though this method runs from several lifecycle callbacks.
            if(!permissionRequested){
                permissionRequested=true;
                ActivityCompat.requestPermissions(this,new String[]{"android.permission.ACCESS_FINE_LOCATION"},1001);
            }
        } else {
            long intervalMillis = 500L;

            // Priority 100 is the high-accuracy priority of the Play Services location API.
            int priorityInt = 100;
            long minUpdateIntervalMillis = 250L;

            // The fastest interval is held to the 500 ms interval, here 250 ms.
            LocationRequest locationRequest = new LocationRequest.Builder(priorityInt, intervalMillis)
                    .setMinUpdateIntervalMillis(minUpdateIntervalMillis)
                    .build();
            final LocationCallbackRelay callbackRelay = new LocationCallbackRelay(this, 1);

            // The relay is stored before the request completes, so a repeated call returns early
            // on the non-null check instead of registering a second callback.
            locationCallback = callbackRelay;
            Task<Void> task = locationApi.requestLocationUpdates(locationRequest, callbackRelay, getMainLooper());

            // A failed registration is reported to a listener that holds the same relay.
            AppCallbacks listener = new AppCallbacks(this, callbackRelay);
            task.addOnFailureListener(this, listener);
        }
    }

    /**
     * Builds a camera at a point with the current zoom held to the role's range, the bearing
     * wrapped into 0 to 360 and a pitch of 0. For example, 725 degrees gives 5 and -30 gives 330.
     */
    public final CameraPosition buildCameraPosition(LatLng latLng, double targetBearing) {
        double zoom = priceRange.clampPrice(mapLibre.getCameraPosition().zoom);
        double usedBearing;
        for (usedBearing = targetBearing; usedBearing >= 360.0d; usedBearing -= 360.0d) {
        }
        while (usedBearing < 0.0d) {
            usedBearing += 360.0d;
        }
        // Clamping 0 into the range 0 to 60 always yields 0, so this path never tilts.
        double clampedPitch = MathUtils.clamp(0.0d, 0.0d, 60.0d);
        View view = mapView;
        // In follow mode the top padding is a third of the view height, which places the target
        // below center: with an 1800 px view the padding is 600 and the point lands at 600 + 1200
        // / 2 = 1200 px.
        double[] paddings = {0.0d, cameraFollowing ? view.getHeight() / 3.0d : 0.0d, 0.0d, 0.0d};
        return new CameraPosition(latLng, zoom, clampedPitch, usedBearing, paddings);
    }

    /**
     * Registers the car icon under the name the car layer uses. Delivery drivers get a delivery
     * image scaled to the taxi image's size; otherwise a plate starting with EA and a digit gets a
     * tinted taxi image.
     */
    public final void addCarImage(Style style) {
        SharedPreferences prefs = getSharedPreferences("driver_prefs", 0);
        String carPlate = prefs.getString("car_plate", "");
        boolean isEArea = false;
        if (carPlate != null) {
            // Cyrillic Е and А are mapped to Latin letters and spaces, separators and hyphens are
            // removed, so "ЕА 12-34" becomes "EA1234" and is matched.
            String cleaned = carPlate.toUpperCase(Locale.ROOT)
                .replace('\u0415', 'E')
                .replace('\u0410', 'A');
            cleaned = cleaned.replaceAll("[\\s\\p{Z}-]", "");
            if (cleaned.length() > 2 && cleaned.startsWith("EA")) {
                char afterProvince = cleaned.charAt(2);
                if (afterProvince >= '0' && afterProvince <= '9') isEArea = true;
            }
        }
        Bitmap carBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.car_taxi);
        // With no decodable taxi image, no car icon is added.
        if (carBitmap == null) return;

        String drivingRole = DriverJourneyUtils.getDrivingRole(this);
        if ("DELIVERY".equals(drivingRole)) {
            Bitmap deliveryBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.car_delivery);
            if (deliveryBitmap != null) {
                // The delivery image takes the taxi image's dimensions, so the marker keeps one
                // size across roles.
                carBitmap = Bitmap.createScaledBitmap(deliveryBitmap, carBitmap.getWidth(), carBitmap.getHeight(), true);
                if (carBitmap != deliveryBitmap) {
                    deliveryBitmap.recycle();
                }
            }
        } else if (isEArea) {
            // The tinted copy is drawn through the color matrix, which scales red and blue by
            // 0.5647 and green by 0.9333 and leaves alpha unchanged: a white pixel, 255, 255, 255,
            // becomes about 144, 238, 144.
            Bitmap bitmapEArea = Bitmap.createBitmap(carBitmap.getWidth(), carBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(1);
            // Light green tint taken from the red channel
            float[] matrix = {0.5647059f, 0.0f, 0.0f, 0.0f, 0.0f, 0.93333334f, 0.0f, 0.0f, 0.0f, 0.0f, 0.5647059f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f};
            paint.setColorFilter(new ColorMatrixColorFilter(matrix));
            Canvas canvas = new Canvas(bitmapEArea);
            canvas.drawBitmap(carBitmap, 0.0f, 0.0f, paint);
            carBitmap = bitmapEArea;
        }

        style.addImage("taxipro-car-image", carBitmap);
    }

    /**
     * Moves the car marker by replacing the source's data with a single point. It does nothing
     * until the map is ready and the car is visible, or while the style or source is missing.
     */
    public final void updateCarSource(LatLng latLng){
        if(mapLibre==null || !carVisible) return;
        Style style = mapLibre.getStyle();
        if(style!=null){
            GeoJsonSource source = (GeoJsonSource) style.getSource("taxipro-car-source");
            if(source!=null){
                // GeoJSON points take longitude first, hence the argument order.
                source.setGeoJson(Feature.fromGeometry(Point.fromLngLat(latLng.getLongitude(), latLng.getLatitude())));
            }
        }
    }

    /**
     * Moves the following camera to a new fix, adjusting tilt, zoom and bearing on each call. It
     * does nothing before the map is ready or while follow mode is off.
     */
    public final void moveCamera(final LatLng latLng) {
        MapLibreMap v2 = mapLibre;
        if (v2 == null) {
            return;
        }
        if (!cameraFollowing) {
            return;
        }
        CameraPosition current = v2.getCameraPosition();
        long now = SystemClock.elapsedRealtime();
        // The frame step feeds the tilt rate; the first frame after a reset assumes 16 ms.
        long elapsedMillis = lastFrameTime == 0L ? 16L : now - lastFrameTime;
        lastFrameTime = now;
        final double currentTilt = current.tilt;

        long timeSinceLastMove = (lastMoveTime < 0L) ? -1L : now - lastMoveTime;
        // Tilt is wanted only when the speed is above 60 km/h and a move was seen within the last
        // 20 seconds.
        boolean drivingRecently = Float.isFinite(speedMps) && speedMps > 16.666668f && timeSinceLastMove >= 0L
                && timeSinceLastMove <= 20000L;

        double targetTilt = drivingRecently ? 45.0d : 0.0d;
        // Tilt changes by at most 45 degrees per second, and the step is capped at 100 ms, so one
        // frame moves at most 4.5 degrees; a 16 ms frame moves 0.72 degrees toward 45 or back
        // toward 0.
        double maxStep = Math.max(0L, Math.min(100L, elapsedMillis)) * 45L / 1000.0d;
        final double computedTilt;
        if (currentTilt < targetTilt) {
            computedTilt = Math.min(targetTilt, currentTilt + maxStep);
        } else {
            computedTilt = Math.max(targetTilt, currentTilt - maxStep);
        }
        CameraPosition updated;
        // The first move uses a flat, zoom-clamped camera; later moves use the speed-driven path,
        // which also applies the computed tilt.
        if (initialCamera) {
            updated = buildCameraPosition(latLng, bearing);
        } else {
            MapLibreMap currentMap = mapLibre;
            View view = mapView;
            float currentSpeed = speedMps;
            long movementWindow = -1L;
            if (lastMoveTime >= 0L) {
                movementWindow = now - lastMoveTime;
            }
            double minZoom = priceRange.minValue;
            TrackingState state = trackingState;
            Projection projection = currentMap.getProjection();
            double zoom = currentMap.getCameraPosition().zoom;
            // Speed-based zoom runs only with a finite, non-negative speed, a move within 20
            // seconds and a laid-out view; otherwise the tracking state is reset and the
            // ten-second warm-up starts again.
            if (Float.isFinite(currentSpeed) && currentSpeed >= 0.0f && movementWindow >= 0L && movementWindow <= 20000L
                    && view.getWidth() > 0 && view.getHeight() > 0) {
                long frameTime = SystemClock.elapsedRealtime();
                long trackingStart = state.firstStartUptime;
                // Starts the warm-up clock on first use, or restarts it if the clock appears to
                // have gone backwards.
                if (trackingStart == Long.MIN_VALUE || frameTime < trackingStart) {
                    state.firstStartUptime = frameTime;
                }
                // Speed-based zoom only after ten seconds of steady tracking
                if (frameTime - state.firstStartUptime >= 10000L) {
                    double speedKmh = currentSpeed * 3.6;
                    ThresholdConfig bands = state.recentCourseWindow;
                    double measuredMeters = Double.NaN;
                    double targetMeters;
                    if (Double.isFinite(speedKmh) && !(speedKmh < 0.0)) {
                        double[] thresholds = ThresholdConfig.speedSteps;
                        // With no band yet, the starting band is the first threshold the speed
                        // does not exceed, at most band 4, with no hysteresis.
                        if (bands.index < 0) {
                            bands.index = 0;
                            while (bands.index < 4 && speedKmh > thresholds[bands.index]) {
                                bands.index++;
                            }
                        }
                        // 5 km/h hysteresis around each band threshold
                        int band;
                        // A band rises only when the speed is more than 5 km/h above its threshold
                        // and falls only when it is more than 5 km/h below the one beneath. Say
                        // thresholds[1] is 40 and the current band is 1: 44 km/h stays in band 1
                        // and 46 km/h moves to band 2.
                        for (band = bands.index; band < 4 && speedKmh > thresholds[band] + 5.0; band++) {
                        }
                        for (; band > 0 && speedKmh < thresholds[band - 1] - 5.0; band--) {
                        }
                        // The same band cancels any pending change; a new band is first held as a
                        // candidate with its start time.
                        if (band == bands.index) {
                            bands.count = -1;
                        } else if (bands.count == band) {
                            long pendingSince = bands.timestamp;
                            if (frameTime >= pendingSince) {
                                // A new band is adopted only after holding for ten seconds
                                if (frameTime - pendingSince >= 10000L) {
                                    bands.index = bands.count;
                                    bands.count = -1;
                                }
                            } else {
                                bands.count = band;
                                bands.timestamp = frameTime;
                            }
                        } else {
                            bands.count = band;
                            bands.timestamp = frameTime;
                        }
                        // Each band maps to a distance in metres that should span the reference
                        // segment on screen.
                        targetMeters = ThresholdConfig.distanceSteps[bands.index];
                    } else {
                        bands.count = -1;
                        bands.index = -1;
                        bands.timestamp = 0L;
                        targetMeters = Double.NaN;
                    }
                    // A changed target restarts the zoom easing below and forces a new zoom
                    // calculation.
                    boolean bandChanged = targetMeters != state.recentCourseBrg;
                    state.recentCourseBrg = targetMeters;
                    long lastUpdate;
                    // The target zoom is recomputed at most every 250 ms unless the band changed.
                    if (bandChanged || (lastUpdate = state.lastRouteUptime) == Long.MIN_VALUE || frameTime - lastUpdate >= 250L) {
                        state.lastRouteUptime = frameTime;
                        float density = view.getResources().getDisplayMetrics().density;
                        int width = view.getWidth();
                        // The reference segment length is between 96 and 144 dp and otherwise half
                        // the width less 36 dp. At density 2 on a 1080 px view this is min(288,
                        // max(192, 468)) = 288 px.
                        int span = Math.min(Math.round(144.0f * density),
                                Math.max(Math.round(96.0f * density), width / 2 - Math.round(36.0f * density)));
                        PointF left = state.recentCourseSinCos;
                        float inset = 24.0f * density;
                        left.set(Math.round(inset), Math.round(density * 48.0f));
                        PointF right = state.recentCourseOldCos;
                        // Both points sit 48 dp from the top; the right one lies span minus the
                        // inset beyond the left, so in the example the segment is 240 px long.
                        right.set(left.x + span - Math.round(inset), left.y);
                        try {
                            LatLng leftLatLng = projection.fromScreenLocation(left);
                            LatLng rightLatLng = projection.fromScreenLocation(right);
                            if (leftLatLng != null && rightLatLng != null) {
                                measuredMeters = RoadSignalParser.haversineDistance(leftLatLng.getLatitude(), leftLatLng.getLongitude(), rightLatLng.getLatitude(), rightLatLng.getLongitude());
                            }
                            // Zooming in by one level halves the metres across the segment, so the
                            // target zoom is the current zoom plus log2 of measured over wanted
                            // metres, kept between the role's minimum and 20. With 1000 m measured
                            // and 500 m wanted at zoom 14, the target is 15. The wanted distance
                            // carries a 5 percent margin.
                            double wantedMeters = state.recentCourseBrg * 1.05;
                            state.lastPositiveSpeed = Double.isFinite(zoom) && Double.isFinite(measuredMeters) && !(measuredMeters <= 0.0)
                                    && Double.isFinite(wantedMeters) && !(wantedMeters <= 0.0)
                                    ? Math.max(minZoom, Math.min(20.0, Math.log(measuredMeters / wantedMeters) / Math.log(2.0) + zoom)) : zoom;
                        } catch (RuntimeException e) {
                            // If the projection throws, the current zoom is kept as the target.
                            state.lastPositiveSpeed = zoom;
                        }
                    }
                    double targetZoom = state.lastPositiveSpeed;
                    LocationFix easing = state.recentCourseAnchor;
                    if (Double.isFinite(zoom) && Double.isFinite(targetZoom)) {
                        // An easing run starts on a band change, or when idle and the target
                        // differs by more than 0.02 levels.
                        if (bandChanged || !easing.active && Math.abs(targetZoom - zoom) > 0.02) {
                            easing.ratio = zoom;
                            easing.timeMillis = frameTime;
                            easing.active = true;
                        }
                        if (easing.active) {
                            if (frameTime < easing.timeMillis) {
                                easing.ratio = zoom;
                                easing.timeMillis = frameTime;
                            }
                            // The run lasts three seconds; halfway, the smoothstep below places
                            // the zoom halfway between start and target.
                            double progress = Math.min(1.0, Math.max(0.0, (frameTime - easing.timeMillis) / 3000.0));
                            double startZoom = easing.ratio;
                            // Smoothstep easing over three seconds
                            zoom = (3.0 - progress * 2.0) * ((targetZoom - startZoom) * progress * progress) + startZoom;
                            if (progress >= 1.0) {
                                easing.active = false;
                            }
                        }
                    } else {
                        easing.active = false;
                    }
                }
            } else {
                // Leaving the tracking conditions discards the band, the warm-up and any easing.
                state.reset();
            }

            double drivingAngle;
            // The driving bearing is wrapped into 0 to 360 in the same way as in
            // buildCameraPosition.
            for (drivingAngle = this.bearing; drivingAngle >= 360.0d; drivingAngle -= 360.0d) {
            }
            while (drivingAngle < 0.0d) {
                drivingAngle += 360.0d;
            }
            double clampedTilt = MathUtils.clamp(computedTilt, 0.0d, 60.0d);
            // This path always uses the one-third top padding, because it only runs in follow
            // mode.
            double[] padding = {0.0d, mapView.getHeight() / 3.0d, 0.0d, 0.0d};
            updated = new CameraPosition(latLng, zoom, clampedTilt, drivingAngle, padding);
        }
        MapLibreMap target = mapLibre;
        target.moveCamera(CameraUpdateFactory.newCameraPosition(updated));
        initialCamera = false;
    }

    /**
     * Keeps a full copy of the signals, then filters a second copy with the activity's predicate
     * before showing it. If the style or source is not loaded yet, only the stored list changes.
     */
    public final void updateSignals(ArrayList signals) {
        signalList = new ArrayList<>(signals);
        ArrayList features = new ArrayList<>(signals);
        features.removeIf(new FilterPredicate(2, this));

        if (mapLibre != null) {
            Style style = mapLibre.getStyle();
            if (style != null) {
                GeoJsonSource source = (GeoJsonSource) style.getSource("taxipro-signals-source");
                if (source != null) {
                    source.setGeoJson(FeatureCollection.fromFeatures(features));
                }
            }
        }
    }

    @Override
    public final void onMapReady(final MapLibreMap map) {
        // The role's range fixes the minimum zoom; the maximum is 20 in follow mode and the role's
        // own limit otherwise.
        this.mapLibre = map;
        PriceRange range = priceRange = PriceRange.forRole(DriverJourneyUtils.getRole(this));
        this.mapLibre.setMinZoomPreference(range.minValue);
        MapLibreMap current = this.mapLibre;
        double zoom = cameraFollowing ? 20.0d : priceRange.maxValue;
        current.setMaxZoomPreference(zoom);
        // A fresh launch starts facing north; a restored activity keeps the bearing it had.
        if(this.freshLaunch) {
            this.mapLibre.moveCamera(CameraUpdateFactory.bearingTo(0.0d));
        }
        // Runs before the notice extras are read, so a valid notice position overrides the
        // restored camera.
        restoreCameraPosition();
        final double noticeLatitude = getIntent().getDoubleExtra("taxipro.notice.latitude", Double.NaN);
        final double noticeLongitude = getIntent().getDoubleExtra("taxipro.notice.longitude", Double.NaN);
        if(GeoBounds.isValidCoordinate(noticeLatitude, noticeLongitude)){
            cameraFollowing = false;
            MapLibreMap target = this.mapLibre;
            LatLng noticeLatLng = new LatLng(noticeLatitude, noticeLongitude);
            // A fresh launch opens the notice at zoom 11; otherwise the current zoom is kept
            // within the role's range.
            double noticeZoom = freshLaunch ? 11.0d : priceRange.clampPrice(this.mapLibre.getCameraPosition().zoom);
            double noticeTilt = MathUtils.clamp(0.0d, 0.0d, 60.0d);
            CameraPosition noticePosition = new CameraPosition(noticeLatLng, noticeZoom, noticeTilt, 0.0d,
                    new double[]{0.0d, 0.0d, 0.0d, 0.0d});
            target.moveCamera(CameraUpdateFactory.newCameraPosition(noticePosition));
        }

        // The style loads asynchronously; the handler receives it when it is ready.
        Style.Builder styleLite = new Style.Builder().fromUri("https://tiles.openfreemap.org/styles/positron");
        map.setStyle(styleLite, new StyleLoadedHandler(this, 0));

        // Scale and move gestures are reported to listeners that hold this activity.
        MapLibreMap cameraMap = this.mapLibre;
        ParamsHolder paramsHolder = new ParamsHolder(this);
        cameraMap.addOnScaleListener(paramsHolder);
        MapLibreMap holderMap = this.mapLibre;
        MapHolder mapHolder = new MapHolder(this);
        holderMap.addOnMoveListener(mapHolder);
    }

    /**
     * Passes the online flag to the last style applier unless the activity is finishing or
     * destroyed.
     */
    @Override
    public final void onStateChanged(boolean online){
        if(lastStyleApplier!=null && !isFinishing() && !isDestroyed()) lastStyleApplier.setActive(online);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        freshLaunch = (savedInstanceState==null);
        // MapLibre must be initialised before setContentView inflates the map view.
        MapLibre.getInstance(this,"",WellKnownTileServer.MapLibre);
        // Allows up to 100 MiB, 104857600 bytes, of ambient tile cache.
        OfflineManager.getInstance(this).setMaximumAmbientCacheSize(100L * 1024L * 1024L,new OfflineCallback());
        setContentView(R.layout.activity_map);
        pollTimer = new app.cronet.PollTimer(this);
        ImageButton locationButton = (ImageButton) findViewById(R.id.map_api_button);
        mapController = new MapController(this,locationButton);
        ((ImageButton) findViewById(R.id.map_back_button)).setOnClickListener(new NavClickListener(this,0));
        View textButton = (ImageButton) findViewById(R.id.map_text_button);
        textButton.setVisibility(View.GONE);
        textButton.setOnClickListener(null);
        mapView = (MapView) findViewById(R.id.map_view);

        ImageButton settingsButton = (ImageButton) findViewById(R.id.map_follow_button);
        settingsButton.setImageDrawable(new WheelIconDrawable(this));
        settingsButton.setImageTintList(null);
        settingsButton.setOnClickListener(new NavClickListener(this,1));
        locationApi = LocationServices.getFusedLocationProviderClient(this);
        subscribeLocation();
        mapView.onCreate(savedInstanceState);
        // A panic launch turns follow mode off before the map is ready, so onMapReady uses the
        // role's maximum zoom.
        if(getIntent().hasExtra("panic_id")) cameraFollowing=false;
        mapView.getMapAsync(this);
    }

    /**
     * Tears down the same work as onStop, in case it is still active, then stops the poll timer
     * for good, destroys the overlay and the map view, and releases the controller's listeners and
     * executor.
     */
    @Override
    public final void onDestroy(){
        mainHandler.removeCallbacksAndMessages(null);
        // Incrementing the counter makes finishSignalRequest ignore any reply still on its way.
        requestCounter++;
        pendingRefresh = false;
        Call request = httpRequest;
        if(request!=null){
            request.cancel();
        }
        httpRequest = null;
        destroying = true;
        app.cronet.PollTimer timer = pollTimer;
        if(timer!=null){
            timer.stopped = true;
            timer.update();
        }
        started = false;
        generation++;
        fixedCameraPending = false;
        trackingState.reset();
        lastFrameTime = 0L;
        lastMoveTime = -1L;
        LocationCallbackRelay callback = locationCallback;
        locationCallback = null;
        FusedLocationProviderClient api = locationApi;
        if(api!=null && callback!=null){
            api.removeLocationUpdates(callback);
        }
        cameraTaskScheduled = false;
        cameraHandler.removeCallbacks(cameraTask);
        styleApplier = null;
        PanicOverlay overlay = panicOverlay;
        if(overlay!=null){
            overlay.destroy();
        }
        // The map view is destroyed before super.onDestroy, as the MapView lifecycle expects.
        mapView.onDestroy();
        super.onDestroy();
        MapController controller = mapController;
        if(controller!=null){
            controller.cancelLoading();
            MapLibreMap controllerMap = controller.map;
            if(controllerMap!=null){
                MapMoveListener moveListener = controller.eventListener;
                if(moveListener!=null){
                    controllerMap.removeOnCameraMoveStartedListener(moveListener);
                }
                MapReadyListener idleListener = controller.clusterHelper;
                if(idleListener!=null){
                    controllerMap.removeOnCameraIdleListener(idleListener);
                }
                controller.map.setOnMarkerClickListener(null);
            }
            controller.extras.clear();
            controller.executor.shutdownNow();
        }
    }

    @Override
    public final void onLowMemory(){ super.onLowMemory(); mapView.onLowMemory(); }

    @Override
    public final void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        // Replacing the stored intent lets later getIntent calls, such as the route extra read in
        // onResume, see the new extras.
        setIntent(intent);
        String panicId = intent.getStringExtra("panic_id");
        if(panicId!=null && !panicId.isEmpty()){
            stopFollowing();
            if(panicOverlay!=null) panicOverlay.selectPanic(panicId);
        }
    }

    /**
     * Pauses the poll timer and the panic overlay. Clearing resumed gates signal requests and
     * location starts until onResume; location updates stay registered until onStop.
     */
    @Override
    public final void onPause(){
        app.cronet.PollTimer timer = pollTimer;
        if(timer!=null){
            timer.running = false;
            timer.update();
        }
        if(panicOverlay!=null) panicOverlay.detach();
        resumed = false;

        mapView.onPause();
        super.onPause();

        if (mapController != null) mapController.cancelLoading();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults){
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        if(requestCode==1001){
            // Clears the flag so a later denial can prompt again; on grant, the last location is
            // fetched and updates start.
            permissionRequested=false;
            if(ActivityCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION")==0){
                subscribeLocation();
                startLocationUpdates();
            }
        }
    }

    /**
     * Resets the controller, reloads the route chosen in the intent and the cached road events for
     * it, and reposts its refresh task. It then resumes the map, the overlay, the car icon,
     * location updates, the fixed camera and the poll timer.
     */
    @Override
    public final void onResume(){
        super.onResume();
        resumed = true;
        MapController controller = mapController;
        if(controller!=null){
            controller.active = true;
            controller.routeDrawn = false;
            controller.eventsVisible = false;
            Activity activity = controller.activity;
            RouteSessionHolder route = RouteSessionHolder.loadRouteCache(activity, activity.getIntent().getStringExtra("api_road_route"));
            controller.routeCache = route;
            String routeKey = route == null ? "" : (String) route.primary;
            // With no route, the cache is read under the empty key.
            P3.RoadEventSnapshot snapshot = controller.eventStore.readCache(System.currentTimeMillis(), routeKey);
            controller.events = (ArrayList) snapshot.events;
            controller.lastLoadTime = snapshot.loadedAt;
            controller.updateMarkers();
            int visibility = TaxiStandUtils.isProUser(activity) ? View.VISIBLE : View.GONE;
            controller.button.setVisibility(visibility);
            controller.updateButtonStatus();
            Handler handler = controller.mainHandler;
            LoadTaskHandle refresh = controller.refreshTask;
            // Removing before posting leaves only one queued refresh, even across repeated
            // resumes.
            handler.removeCallbacks(refresh);
            handler.post(refresh);
            if(controller.routeCache!=null){
                controller.eventsVisible = true;
                controller.updateMarkers();
                if(controller.map!=null){
                    controller.showSelectedRoute();
                }
            }
        }
        mapView.onResume();
        if(panicOverlay!=null) panicOverlay.attach();
        if(routeSession!=null){
            routeSession.applyLanguage(LocaleHelper.getLocale(this));
        }
        // Location updates start here only once a style exists, because the car image must be
        // registered in it first.
        if(resumed && mapLibre!=null && mapLibre.getStyle()!=null){
            addCarImage(mapLibre.getStyle());
            startLocationUpdates();
        }
        if(resumed) startFixedCamera();
        app.cronet.PollTimer timer = pollTimer;
        if(timer!=null){
            timer.running = true;
            timer.update();
            View content = ((Map) timer.activity).findViewById(android.R.id.content);
            if(content!=null){
                // Posting to the content view runs the presenter after the current layout pass.
                content.post(new CameraNoticePresenter(timer, 0));
            }
        }
        onStateChanged(BatteryMonitor.levelIndex!=0);
        findViewById(R.id.map_text_button).setVisibility(View.GONE);
    }

    /**
     * Saves the camera to preferences before the bundle, so a later restore can fall back to it.
     */
    @Override
    public final void onSaveInstanceState(Bundle outState){ saveCameraPosition(); super.onSaveInstanceState(outState); mapView.onSaveInstanceState(outState); }

    @Override
    public final void onStart(){
        super.onStart();
        started = true;
        // Registers for the five local broadcasts this screen handles while started; onStop
        // unregisters them.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.example.taxipro.ACCESS_PAUSE_CHANGED");
        filter.addAction("com.example.taxipro.SIGNALS_UPDATED");
        filter.addAction("com.example.taxipro.SIGNALS_REFRESH");
        filter.addAction("com.example.taxipro.SELF_SIGNAL_POSTED");
        filter.addAction("com.example.taxipro.FIXED_CAMERA_SETTINGS_CHANGED");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
        // The refresh task runs on the main handler, which onStop clears.
        mainHandler.post(refreshTask);
        mapView.onStart();
        startLocationUpdates();
    }

    /**
     * Undoes onStart and part of onResume: it saves the camera, bumps the generation and request
     * counter so late results are ignored, cancels the signal call, removes location updates and
     * queued camera work, and clears pending samples.
     */
    @Override
    public final void onStop(){
        saveCameraPosition();
        started = false;
        generation++;
        fixedCameraPending = false;
        trackingState.reset();
        lastFrameTime = 0L;
        lastMoveTime = -1L;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        mainHandler.removeCallbacksAndMessages(null);
        requestCounter++;
        pendingRefresh = false;
        Call request = httpRequest;
        if(request!=null){
            request.cancel();
        }
        httpRequest = null;
        LocationCallbackRelay callback = locationCallback;
        locationCallback = null;
        FusedLocationProviderClient api = locationApi;
        if(api!=null && callback!=null){
            api.removeLocationUpdates(callback);
        }
        cameraTaskScheduled = false;
        cameraHandler.removeCallbacks(cameraTask);
        pendingActions.clear();
        mapView.onStop();
        super.onStop();
    }
}
