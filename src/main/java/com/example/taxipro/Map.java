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

import com.google.android.gms.location.LocationRequest;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

import org.maplibre.android.MapLibre;
import org.maplibre.android.camera.CameraPosition;
import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.maps.MapView;
import org.maplibre.android.maps.renderer.MapRenderer;
import org.maplibre.android.offline.OfflineManager;
import org.maplibre.android.style.sources.GeoJsonSource;
import org.maplibre.geojson.Feature;
import org.maplibre.geojson.FeatureCollection;
import org.maplibre.geojson.Point;

public class Map extends BaseActivity implements org.maplibre.android.maps.F_2, StateListener {
    public static final int DEFAULT_MODE = 0;
    public RoadEventsMapController mapController;
    public MapView mapView;
    public PanicOverlay panicOverlay;
    public app.cronet.PollTimer pollTimer;
    public org.maplibre.android.maps.v_2 mapLibre;
    public MapStyleApplier styleApplier;
    public LocationApis.LocationApi locationApi;
    public LocationCallbackRelay locationCallback;
    public boolean freshLaunch;
    public boolean started;
    public boolean resumed;
    public boolean permissionRequested;
    public boolean locationPending;
    public boolean gpsFix;
    public Location lastLocation;
    public long lastFrameTime;
    public HttpNet.HttpRequest httpRequest;
    public int requestCounter;
    public boolean pendingRefresh;
    /**
     * Volatile because a background worker compares it against the value it was started with.
     */
    public volatile int generation;
    public MapStyleApplier lastStyleApplier;
    public RouteSessionHolder routeSession;
    public boolean initialCamera = true;
    public double bearing = 0.0d;
    public boolean carVisible = false;
    public final double defaultZoom = 11.0d;
    public boolean cameraFollowing = true;
    public long lastMoveTime = -1L;
    public LatLng cachedCenter = null;
    public LatLng fallbackCenter = null;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final MapTask refreshTask = new MapTask(this, 0);
    public final androidx.appcompat.app.C_2 receiver = new androidx.appcompat.app.C_2(3, this);
    public boolean fixedCameraPending = false;
    /**
     * Volatile because background workers read it.
     */
    public volatile boolean destroying = false;
    public long fixedCameraDeadline = 0L;
    public LatLng lastTarget = null;
    public float speedMps = 0.0f;
    public PriceRange priceRange = PriceRange.forRole(null);
    public final TrackingState trackingState = new TrackingState();
    public double storedBearing = 0.0;
    public final ArrayDeque pendingActions = new ArrayDeque<>();
    public boolean cameraTaskScheduled = false;
    public final Handler cameraHandler = new Handler(Looper.getMainLooper());
    public final HashSet seenSignals = new HashSet<>();
    public ArrayList signalList = new ArrayList<>();
    public final MapTask cameraTask = new MapTask(this, 1);

    private static final String LcatMsg = "TaxiProSignals";
    static final long FIXED_CAMERA_COALESCE_WINDOW_MS = 60_000;

    /**
     * Matching ignores case and surrounding spaces. Null and unknown types give null, and unknown
     * types are logged.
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
            default:
                Log.w(LcatMsg, "Unknown signal type: " + type);
                return null;
        }
    }

    /**
     * Only the newest request may clear httpRequest. onStop and onDestroy bump requestCounter, so
     * a result arriving after them is ignored. A refresh queued while the request was in flight is
     * replayed once.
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
     * The reset makes the next frame count as 16 ms and restarts the ten-second speed-zoom wait.
     * The target is lastTarget, falling back to cachedCenter.
     */
    public final void recenter() {
        cameraFollowing = true;
        trackingState.reset();
        lastFrameTime = 0L;
        org.maplibre.android.maps.v_2 map = mapLibre;
        if (map != null) {
            map.d.b();
            org.maplibre.android.maps.v_2 current = mapLibre;
            double minZoom = priceRange.minValue;
            current.d.k(minZoom);
            mapLibre.d.j(20.0d);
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
     * Only one fixed-camera worker runs at a time. The worker gets the generation number, and
     * onStop or onDestroy increment it, so the worker can see it has gone stale.
     */
    public final void startFixedCamera(){
        if(fixedCameraPending || destroying || !started) return;
        final RouteSessionHolder session = new RouteSessionHolder(this);
        int targetVersion = ++generation;
        fixedCameraPending = true;
        // The deadline is set 60 000 ms after the start.
        fixedCameraDeadline = SystemClock.elapsedRealtime() + FIXED_CAMERA_COALESCE_WINDOW_MS;

        Thread t = new Thread(new androidx.activity.l_2(targetVersion, 4, this, session), "fixed-camera-map");
        t.start();
    }

    /**
     * At most one request is in flight. Calls made meanwhile collapse into a single
     * pendingRefresh, which is handled when the current request finishes.
     */
    public final void requestSignals(double lat, double lon) {
        if (!started || !resumed || isFinishing() || isDestroyed()) return;
        if (httpRequest != null) {
            pendingRefresh = true;
            return;
        }

        int reqId = ++requestCounter;

        HttpConfig.HttpClient client = ConfigDefaults.DEFAULT_CONFIG;

        ApiClient.RequestBuilder builder = new ApiClient.RequestBuilder();
        builder.url("https://203.0.113.10/taxi_api/get_signal.php?latitude=" + lat + "&longitude=" + lon);

        // An empty cache setting removes the header instead of sending an empty value.
        String finalCache = HttpConfig.CacheConfig.cacheControl.toString();
        if (finalCache.length() == 0) {
            ((HttpConfig.HeaderMap) builder.headers).removeHeader("Cache-Control");
        } else {
            builder.setHeader("Cache-Control", finalCache);
        }

        Requests.HttpRequest coreRequest = builder.build();

        final HttpNet.HttpRequest req = new HttpNet.HttpRequest(client, coreRequest);
        httpRequest = req;
        new Thread(new androidx.activity.l_2(this, req, reqId, 5)).start();
    }

    /**
     * inScaled=false decodes at source pixel size, so the result is exactly 96x96 px, tagged as
     * 160 dpi.
     */
    public final Bitmap loadScaledBitmap(int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        Bitmap original = BitmapFactory.decodeResource(getResources(), resId, options);
        Bitmap scaled = Bitmap.createScaledBitmap(original, 96, 96, true);
        scaled.setDensity(160);
        // createScaledBitmap may return its input unchanged. Recycling it then would destroy the
        // result.
        if (scaled != original) {
            original.recycle();
        }
        return scaled;
    }

    public final void stopFollowing() {
        cameraFollowing = false;
        trackingState.reset();
        org.maplibre.android.maps.v_2 map = mapLibre;
        if (map != null && !cameraFollowing) {
            double maxZoom = priceRange.maxValue;
            org.maplibre.android.maps.K_2 transform = map.d;
            // The value passed is never below the current camera zoom.
            transform.j(Math.max(maxZoom, transform.c().zoom));
        }
    }

    public final void subscribeLocation(){
        if(ActivityCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != 0) return;

        Tasks.Task task = locationApi.getLastLocation();
        GeoPoint listener = new GeoPoint(9, this);
        Tasks.ListenerTask helper = new Tasks.ListenerTask(Tasks.TaskExecutor.MAIN_EXECUTOR, listener);
        task.listeners.add(helper);
        Tasks.TaskRegistry registry = Tasks.TaskRegistry.get(this);
        registry.register(helper);
        task.execute();
    }

    /**
     * Center fallback order is cachedCenter, then the app-wide pair if valid, then lastLocation.
     * With none of them, no request is made.
     */
    public final void centerOnKnownLocation(){
        if(!started || !resumed || isFinishing() || isDestroyed()) return;
        LatLng center = cachedCenter;
        if(center==null){
            GlobalClass app = (GlobalClass) getApplicationContext();
            if(GeoPoint2.isValidCoordinate(app.speed, app.accuracy)){
                center = new LatLng(app.speed, app.accuracy);
            } else if(lastLocation!=null){
                center = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
            }
        }
        if(center!=null){
            requestSignals(center.a(), center.c());
        }
    }

    /**
     * Sources are tried in order: the app-wide pair, then the last fix, then the stored view. Only
     * the first two set the flag that makes them cachedCenter and move the car.
     */
    public final void restoreCameraPosition(){
        SharedPreferences prefs = getSharedPreferences("local_user_map_view", 0);
        GlobalClass app = (GlobalClass) getApplicationContext();
        double lat1 = app.speed, lon1 = app.accuracy;
        double lat2 = lastLocation==null? 0.0 : lastLocation.getLatitude();
        double lon2 = lastLocation==null? 0.0 : lastLocation.getLongitude();
        // Coordinates are stored as raw double bits in long prefs, and saveCameraPosition writes
        // them the same way.
        double lat3 = Double.longBitsToDouble(prefs.getLong("latitude", Double.doubleToLongBits(0.0)));
        double lon3 = Double.longBitsToDouble(prefs.getLong("longitude", Double.doubleToLongBits(0.0)));

        GeoPoint2 location = null;
        if(GeoPoint2.isValidCoordinate(lat1,lon1)){
            location = new GeoPoint2(lat1,lon1,true);
        } else if(GeoPoint2.isValidCoordinate(lat2,lon2)){
            location = new GeoPoint2(lat2,lon2,true);
        } else if(GeoPoint2.isValidCoordinate(lat3,lon3)){
            location = new GeoPoint2(lat3,lon3,false);
        }

        if(location!=null){
            LatLng latLng = new LatLng(location.latitude, location.longitude);
            org.maplibre.android.maps.v_2 map = mapLibre;
            CameraPosition pos = buildCameraPosition(latLng, 0.0d);
            map.e(com.bumptech.glide.c_2.u(pos));
            initialCamera = false;
            gpsFix = location.flag;
            if(gpsFix){
                cachedCenter = latLng;
                if(carVisible) updateCarSource(latLng);
            }
        }
    }

    /**
     * Nothing is written unless the camera target passes isValidCoordinate.
     */
    public final void saveCameraPosition(){
        if(mapLibre==null) return;
        CameraPosition pos = mapLibre.d.c();
        if(pos.target!=null && GeoPoint2.isValidCoordinate(pos.target.a(), pos.target.c())){
            getSharedPreferences("local_user_map_view", 0)
                    .edit()
                    .putLong("latitude", Double.doubleToLongBits(pos.target.a()))
                    .putLong("longitude", Double.doubleToLongBits(pos.target.c()))
                    .putLong("zoom", Double.doubleToLongBits(pos.zoom))
                    .apply();
        }
    }

    /**
     * The non-null locationCallback guard prevents a second subscription. Permission is requested
     * only once until onRequestPermissionsResult clears permissionRequested.
     */
    public final void startLocationUpdates(){
        if(!started || !resumed || locationCallback!=null || isFinishing() || isDestroyed()) return;
        if(ActivityCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != 0){
            if(!permissionRequested){
                permissionRequested=true;
                ActivityCompat.requestPermissions(this,new String[]{"android.permission.ACCESS_FINE_LOCATION"},1001);
            }
        } else {
            long intervalMillis = 500L;

            validation.Preconditions.checkArgument("intervalMillis must be greater than or equal to 0", intervalMillis >= 0L);
            // 100 is the fused location high-accuracy priority.
            int priorityInt = 100;
            LocationUtils.LocationLogger.logPriority(priorityInt);
            long minUpdateIntervalMillis = 250L;
            validation.Preconditions.checkArgument("minUpdateIntervalMillis must be greater than or equal to 0, or IMPLICIT_MIN_UPDATE_INTERVAL",
                    minUpdateIntervalMillis == -1L || minUpdateIntervalMillis >= 0L);
            long maxUpdateAgeMillis = -1L;

            // The fastest interval is held to the 500 ms interval, here 250 ms. A
            // maxUpdateAgeMillis of -1 becomes the interval.
            LocationRequest locationRequest = new LocationRequest(
                    priorityInt, intervalMillis,
                    minUpdateIntervalMillis == -1L ? intervalMillis : Math.min(minUpdateIntervalMillis, intervalMillis),
                    Math.max(0L, intervalMillis), Long.MAX_VALUE, Long.MAX_VALUE, Integer.MAX_VALUE, 0.0f, false,
                    maxUpdateAgeMillis == -1L ? intervalMillis : maxUpdateAgeMillis, 0, 0, false,
                    new WorkSource(null), // workSource
                    null // impersonation
            );
            final LocationCallbackRelay callbackRelay = new LocationCallbackRelay(this, 1);

            // The callback is stored before the request resolves, so repeated calls return at the
            // guard. It is also the handle removed in onStop and onDestroy.
            locationCallback = callbackRelay;
            Tasks.Task task = locationApi.requestLocationUpdates(locationRequest, callbackRelay, getMainLooper());

            AppCallbacks listener = new AppCallbacks(this, callbackRelay);
            Tasks.ListenerTask helper = new Tasks.ListenerTask((Executor) Tasks.TaskExecutor.MAIN_EXECUTOR, (Tasks.OnResult) listener);
            task.listeners.add(helper);
            Tasks.TaskRegistry registry = Tasks.TaskRegistry.get(this);
            registry.register(helper);
            task.execute();
        }
    }

    /**
     * The bearing is brought into [0, 360): 725 becomes 5 and -30 becomes 330.
     */
    public final CameraPosition buildCameraPosition(LatLng latLng, double targetBearing) {
        double zoom = priceRange.clampPrice(mapLibre.d.c().zoom);
        double usedBearing;
        for (usedBearing = targetBearing; usedBearing >= 360.0d; usedBearing -= 360.0d) {
        }
        while (usedBearing < 0.0d) {
            usedBearing += 360.0d;
        }
        double clampedPitch = helpers.JsonElements.clamp(0.0d, 60.0d);
        View view = mapView;
        // MapLibre padding is left, top, right, bottom. While following, a top padding of one
        // third of the height shifts the target down; a 1200 px view gets 400 px.
        double[] paddings = {0.0d, cameraFollowing ? view.getHeight() / 3.0d : 0.0d, 0.0d, 0.0d};
        return new CameraPosition(latLng, zoom, clampedPitch, usedBearing, paddings);
    }

    /**
     * Plates are upper-cased, Cyrillic U+0415 and U+0410 are mapped to Latin E and A, and spaces,
     * separators and hyphens are removed. For example, "ea 12-34" becomes "EA1234", which matches
     * because a digit follows "EA".
     */
    public final void addCarImage(org.maplibre.android.maps.I_2 style) {
        SharedPreferences prefs = getSharedPreferences("driver_prefs", 0);
        String carPlate = prefs.getString("car_plate", "");
        boolean isEArea = false;
        if (carPlate != null) {
            String cleaned = carPlate.toUpperCase(Locale.ROOT)
                .replace('\u0415', 'E')
                .replace('\u0410', 'A');
            cleaned = cleaned.replaceAll("[\\s\\p{Z}-]", "");
            if (cleaned.length() > 2 && cleaned.startsWith("EA")) {
                char afterProvince = cleaned.charAt(2);
                if (afterProvince >= '0' && afterProvince <= '9') isEArea = true;
            }
        }
        Bitmap carBitmap = BitmapFactory.decodeResource(getResources(), 2131165814);
        // If the base image fails to decode, no car image is added.
        if (carBitmap == null) return;

        String drivingRole = DriverJourneyUtils.getDrivingRole(this);
        // The delivery role takes precedence over the tint, and its image is scaled to the base
        // image size.
        if ("DELIVERY".equals(drivingRole)) {
            Bitmap deliveryBitmap = BitmapFactory.decodeResource(getResources(), 2131165398);
            if (deliveryBitmap != null) {
                carBitmap = Bitmap.createScaledBitmap(deliveryBitmap, carBitmap.getWidth(), carBitmap.getHeight(), true);
                if (carBitmap != deliveryBitmap) {
                    deliveryBitmap.recycle();
                }
            }
        } else if (isEArea) {
            Bitmap bitmapEArea = Bitmap.createBitmap(carBitmap.getWidth(), carBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            // 1 is Paint.ANTI_ALIAS_FLAG.
            Paint paint = new Paint(1);
            // Light green tint taken from the red channel
            float[] matrix = {0.5647059f, 0.0f, 0.0f, 0.0f, 0.0f, 0.93333334f, 0.0f, 0.0f, 0.0f, 0.0f, 0.5647059f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f};
            paint.setColorFilter(new ColorMatrixColorFilter(matrix));
            Canvas canvas = new Canvas(bitmapEArea);
            canvas.drawBitmap(carBitmap, 0.0f, 0.0f, paint);
            carBitmap = bitmapEArea;
        }

        style.a("taxipro-car-image", carBitmap);
    }

    public final void updateCarSource(LatLng latLng){
        if(mapLibre==null || !carVisible) return;
        org.maplibre.android.maps.I_2 style = mapLibre.d();
        if(style!=null){
            GeoJsonSource source = (GeoJsonSource) style.i("taxipro-car-source");
            if(source!=null){
                // fromLngLat takes longitude first, so the getters are passed in the reverse of
                // requestSignals' order.
                source.a(Feature.fromGeometry(Point.fromLngLat(latLng.c(), latLng.a())));
            }
        }
    }

    public final void moveCamera(final LatLng latLng) {
        org.maplibre.android.maps.v_2 v2 = mapLibre;
        if (v2 == null) {
            return;
        }
        if (!cameraFollowing) {
            return;
        }
        CameraPosition current = v2.d.c();
        long now = SystemClock.elapsedRealtime();
        // The first frame after a reset (lastFrameTime == 0) is treated as a 16 ms frame.
        long elapsedMillis = lastFrameTime == 0L ? 16L : now - lastFrameTime;
        lastFrameTime = now;
        final double currentTilt = current.tilt;

        long timeSinceLastMove = (lastMoveTime < 0L) ? -1L : now - lastMoveTime;
        // 16.666668 m/s is 60 km/h. Tilt rises only above that speed, and only if the last move
        // was within 20 s.
        boolean drivingRecently = Float.isFinite(speedMps) && speedMps > 16.666668f && timeSinceLastMove >= 0L
                && timeSinceLastMove <= 20000L;

        double targetTilt = drivingRecently ? 45.0d : 0.0d;
        // The elapsed time is held to 0..100 ms and tilt moves at 45 degrees per second. A 16 ms
        // frame moves 0.72 degrees, and no call moves more than 4.5.
        double maxStep = Math.max(0L, Math.min(100L, elapsedMillis)) * 45L / 1000.0d;
        final double computedTilt;
        if (currentTilt < targetTilt) {
            computedTilt = Math.min(targetTilt, currentTilt + maxStep);
        } else {
            computedTilt = Math.max(targetTilt, currentTilt - maxStep);
        }
        CameraPosition updated;
        // The first placement uses buildCameraPosition, which clamps the current zoom and skips
        // speed zoom and tilt easing.
        if (initialCamera) {
            updated = buildCameraPosition(latLng, bearing);
        } else {
            org.maplibre.android.maps.v_2 currentMap = mapLibre;
            View view = mapView;
            float currentSpeed = speedMps;
            long movementWindow = -1L;
            if (lastMoveTime >= 0L) {
                movementWindow = now - lastMoveTime;
            }
            double minZoom = priceRange.minValue;
            TrackingState state = trackingState;
            org.maplibre.android.maps.K_2 transform = currentMap.d;
            org.maplibre.android.maps.G_2 projection = currentMap.c;
            double zoom = transform.c().zoom;
            if (Float.isFinite(currentSpeed) && currentSpeed >= 0.0f && movementWindow >= 0L && movementWindow <= 20000L
                    && view.getWidth() > 0 && view.getHeight() > 0) {
                long frameTime = SystemClock.elapsedRealtime();
                long trackingStart = state.trackingStartTime;
                // The start time is reset when it is unset or when the clock reads earlier than
                // it, so the elapsed time below is never negative.
                if (trackingStart == Long.MIN_VALUE || frameTime < trackingStart) {
                    state.trackingStartTime = frameTime;
                }
                // Speed-based zoom only after ten seconds of steady tracking
                if (frameTime - state.trackingStartTime >= 10000L) {
                    double speedKmh = currentSpeed * 3.6;
                    SpeedBands bands = state.speedBands;
                    double measuredMeters = Double.NaN;
                    double targetMeters;
                    if (Double.isFinite(speedKmh) && !(speedKmh < 0.0)) {
                        double[] thresholds = SpeedBands.THRESHOLDS;
                        // A fresh band (band < 0) is picked straight from the thresholds with no
                        // hysteresis, so the first estimate can land in any band from 0 to 4.
                        if (bands.band < 0) {
                            bands.band = 0;
                            while (bands.band < 4 && speedKmh > thresholds[bands.band]) {
                                bands.band++;
                            }
                        }
                        // 5 km/h hysteresis around each band threshold
                        int band;
                        // The candidate band moves up only when speed is more than 5 km/h over a
                        // threshold, and down only when it is more than 5 km/h under one. With a
                        // threshold of 50 km/h, 52 km/h keeps the current band and 56 km/h moves
                        // up.
                        for (band = bands.band; band < 4 && speedKmh > thresholds[band] + 5.0; band++) {
                        }
                        for (; band > 0 && speedKmh < thresholds[band - 1] - 5.0; band--) {
                        }
                        if (band == bands.band) {
                            bands.pendingBand = -1;
                        } else if (bands.pendingBand == band) {
                            long pendingSince = bands.pendingSince;
                            if (frameTime >= pendingSince) {
                                // A new band is adopted only after holding for ten seconds
                                if (frameTime - pendingSince >= 10000L) {
                                    bands.band = bands.pendingBand;
                                    bands.pendingBand = -1;
                                }
                            } else {
                                bands.pendingBand = band;
                                bands.pendingSince = frameTime;
                            }
                        } else {
                            bands.pendingBand = band;
                            bands.pendingSince = frameTime;
                        }
                        targetMeters = SpeedBands.SPANS[bands.band];
                    } else {
                        bands.pendingBand = -1;
                        bands.band = -1;
                        bands.pendingSince = 0L;
                        targetMeters = Double.NaN;
                    }
                    // When targetMeters is NaN this comparison is always true, because NaN never
                    // equals itself. Every such frame then counts as a band change.
                    boolean bandChanged = targetMeters != state.targetSpan;
                    state.targetSpan = targetMeters;
                    long lastUpdate;
                    // The zoom is measured again at most every 250 ms unless the band changed.
                    if (bandChanged || (lastUpdate = state.lastZoomUpdate) == Long.MIN_VALUE || frameTime - lastUpdate >= 250L) {
                        state.lastZoomUpdate = frameTime;
                        float density = view.getResources().getDisplayMetrics().density;
                        int width = view.getWidth();
                        // The measured segment is width/2 - 36dp, held between 96dp and 144dp,
                        // minus the 24dp inset. For example, density 2 and width 1080 px give
                        // min(288, max(192, 468)) = 288, so the two points sit at x = 48 and x =
                        // 288, a 240 px span at y = 96.
                        int span = Math.min(Math.round(144.0f * density),
                                Math.max(Math.round(96.0f * density), width / 2 - Math.round(36.0f * density)));
                        PointF left = state.leftPoint;
                        float inset = 24.0f * density;
                        left.set(Math.round(inset), Math.round(density * 48.0f));
                        PointF right = state.rightPoint;
                        right.set(left.x + span - Math.round(inset), left.y);
                        try {
                            LatLng leftLatLng = projection.a(left);
                            LatLng rightLatLng = projection.a(right);
                            if (leftLatLng != null && rightLatLng != null) {
                                measuredMeters = GeoUtils.distanceMeters(leftLatLng.a(), leftLatLng.c(), rightLatLng.a(), rightLatLng.c());
                            }
                            // The wanted span is 5% wider than the band span. Each zoom step
                            // halves the ground distance on screen, so zoom + log2(measured /
                            // wanted) fits the segment. For example, 400 m measured against 210 m
                            // wanted adds about 0.93, and the result is held to [minZoom, 20].
                            double wantedMeters = state.targetSpan * 1.05;
                            state.targetZoom = Double.isFinite(zoom) && Double.isFinite(measuredMeters) && !(measuredMeters <= 0.0)
                                    && Double.isFinite(wantedMeters) && !(wantedMeters <= 0.0)
                                    ? Math.max(minZoom, Math.min(20.0, Math.log(measuredMeters / wantedMeters) / Math.log(2.0) + zoom)) : zoom;
                        } catch (RuntimeException e) {
                            state.targetZoom = zoom;
                        }
                    }
                    double targetZoom = state.targetZoom;
                    ZoomEasing easing = state.zoomEasing;
                    if (Double.isFinite(zoom) && Double.isFinite(targetZoom)) {
                        // An ease starts on a band change, or when idle and the target is more
                        // than 0.02 zoom levels away. The target is read on every frame, so a
                        // moving target redirects a running ease without restarting it.
                        if (bandChanged || !easing.animating && Math.abs(targetZoom - zoom) > 0.02) {
                            easing.startZoom = zoom;
                            easing.startTime = frameTime;
                            easing.animating = true;
                        }
                        if (easing.animating) {
                            if (frameTime < easing.startTime) {
                                easing.startZoom = zoom;
                                easing.startTime = frameTime;
                            }
                            double progress = Math.min(1.0, Math.max(0.0, (frameTime - easing.startTime) / 3000.0));
                            double startZoom = easing.startZoom;
                            // Smoothstep easing over three seconds
                            zoom = (3.0 - progress * 2.0) * ((targetZoom - startZoom) * progress * progress) + startZoom;
                            if (progress >= 1.0) {
                                easing.animating = false;
                            }
                        }
                    } else {
                        easing.animating = false;
                    }
                }
            } else {
                state.reset();
            }

            double drivingAngle;
            for (drivingAngle = this.bearing; drivingAngle >= 360.0d; drivingAngle -= 360.0d) {
            }
            while (drivingAngle < 0.0d) {
                drivingAngle += 360.0d;
            }
            double clampedTilt = helpers.JsonElements.clamp(computedTilt, 60.0d);
            // The top padding is always a third of the map height here. This matches
            // buildCameraPosition because this method returns early when not following.
            double[] padding = {0.0d, mapView.getHeight() / 3.0d, 0.0d, 0.0d};
            updated = new CameraPosition(latLng, zoom, clampedTilt, drivingAngle, padding);
        }
        org.maplibre.android.maps.v_2 target = mapLibre;
        target.e(com.bumptech.glide.c_2.u(updated));
        initialCamera = false;
    }

    /**
     * signalList keeps every signal; only the filtered copy is drawn. If there is no map, style or
     * source, nothing is drawn.
     */
    public final void updateSignals(ArrayList signals) {
        signalList = new ArrayList<>(signals);
        ArrayList features = new ArrayList<>(signals);
        features.removeIf(new FilterPredicate(2, this));

        if (mapLibre != null) {
            org.maplibre.android.maps.I_2 style = mapLibre.d();
            if (style != null) {
                GeoJsonSource source = (GeoJsonSource) style.i("taxipro-signals-source");
                if (source != null) {
                    source.b(FeatureCollection.fromFeatures(features));
                }
            }
        }
    }

    @Override
    public final void j(final org.maplibre.android.maps.v_2 map) {
        this.mapLibre = map;
        int configFlags = MapConfig.DEFAULT_FLAGS;
        // priceRange is rebuilt from the role before restoreCameraPosition, which clamps zoom with
        // it.
        PriceRange range = priceRange = PriceRange.forRole(DriverJourneyUtils.getRole(this));
        this.mapLibre.d.k(range.minValue);
        org.maplibre.android.maps.v_2 current = this.mapLibre;
        double zoom = cameraFollowing ? 20.0d : priceRange.maxValue;
        current.d.j(zoom);
        if(this.freshLaunch) {
            this.mapLibre.e(new camera.CompassTracking());
        }
        restoreCameraPosition();
        final double noticeLatitude = getIntent().getDoubleExtra("taxipro.notice.latitude", Double.NaN);
        final double noticeLongitude = getIntent().getDoubleExtra("taxipro.notice.longitude", Double.NaN);
        // A valid notice location overrides the restored camera and turns following off. A fresh
        // launch uses zoom 11, otherwise the clamped current zoom.
        if(GeoPoint2.isValidCoordinate(noticeLatitude, noticeLongitude)){
            cameraFollowing = false;
            org.maplibre.android.maps.v_2 target = this.mapLibre;
            LatLng noticeLatLng = new LatLng(noticeLatitude, noticeLongitude);
            double noticeZoom = freshLaunch ? 11.0d : priceRange.clampPrice(this.mapLibre.d.c().zoom);
            double noticeTilt = helpers.JsonElements.clamp(0.0d, 60.0d);
            CameraPosition noticePosition = new CameraPosition(noticeLatLng, noticeZoom, noticeTilt, 0.0d,
                    new double[]{0.0d, 0.0d, 0.0d, 0.0d});
            target.e(com.bumptech.glide.c_2.u(noticePosition));
        }

        org.maplibre.android.maps.p_2 styleLite = new org.maplibre.android.maps.p_2();
        styleLite.d = "https://tiles.openfreemap.org/styles/positron";
        map.j(styleLite, new StyleLoadedHandler(this, 0));

        org.maplibre.android.maps.v_2 cameraMap = this.mapLibre;
        ParamsHolder paramsHolder = new ParamsHolder(this);
        ((MapView) cameraMap.f.a).x.k.add(paramsHolder);
        org.maplibre.android.maps.v_2 holderMap = this.mapLibre;
        MapHolder mapHolder = new MapHolder(this);
        ((MapView) holderMap.f.a).x.i.add(mapHolder);
    }

    @Override
    public final void onStateChanged(boolean online){
        if(styleApplier!=null && !isFinishing() && !isDestroyed()) styleApplier.setActive(online);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // A null saved state means this is a new launch, not a restore.
        freshLaunch = (savedInstanceState==null);
        MapLibre.getInstance(this,"",tiles.TelemetryMode.MapLibre);
        // 100 MiB, that is 104 857 600 bytes.
        OfflineManager.a(this).b(100L * 1024L * 1024L,new MapCacheCallback());
        setContentView(2131492906);
        pollTimer = new app.cronet.PollTimer(this);
        ImageButton locationButton = (ImageButton) findViewById(2131296461);
        mapController = new RoadEventsMapController(this,locationButton);
        ((ImageButton) findViewById(2131296464)).setOnClickListener(new NavClickListener(this,0));
        View textButton = (ImageButton) findViewById(2131296475);
        textButton.setVisibility(View.GONE);
        textButton.setOnClickListener(null);
        mapView = (MapView) findViewById(2131296700);

        ImageButton settingsButton = (ImageButton) findViewById(2131296467);
        settingsButton.setImageDrawable(new WheelIconDrawable(this));
        settingsButton.setImageTintList(null);
        settingsButton.setOnClickListener(new NavClickListener(this,1));
        int locationMode = LocationUtils.LocationDefaults.MODE;
        api.ApiOptions options = api.NoOptions.INSTANCE;
        api.ApiSettings settings = api.ApiSettings.DEFAULT;
        androidx.appcompat.app.v_2 locationApiKey = LocationApis.LocationApi.API;
        locationApi = new LocationApis.LocationApi(this, this, locationApiKey, options, settings);
        subscribeLocation();
        MapView view = mapView;
        if(savedInstanceState!=null && savedInstanceState.getBoolean("maplibre_savedState")){
            view.z = savedInstanceState;
        }
        // A panic intent starts with following off, before the map is ready.
        if(getIntent().hasExtra("panic_id")) cameraFollowing=false;
        mapView.a(this);
    }

    @Override
    public final void onDestroy(){
        mainHandler.removeCallbacksAndMessages(null);
        // Bumping the counter makes finishSignalRequest ignore any request still completing.
        requestCounter++;
        pendingRefresh = false;
        HttpNet.HttpRequest request = httpRequest;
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
        // Bumping generation invalidates a running fixed-camera worker.
        generation++;
        fixedCameraPending = false;
        trackingState.reset();
        lastFrameTime = 0L;
        lastMoveTime = -1L;
        LocationCallbackRelay callback = locationCallback;
        locationCallback = null;
        LocationApis.LocationApi api = locationApi;
        if(api!=null && callback!=null){
            api.removeLocationUpdates(callback);
        }
        cameraTaskScheduled = false;
        cameraHandler.removeCallbacks(cameraTask);
        styleApplier = null;
        PanicOverlay overlay = panicOverlay;
        if(overlay!=null){
            overlay.release();
        }
        mapView.f();
        super.onDestroy();
        RoadEventsMapController controller = mapController;
        if(controller!=null){
            controller.stopUpdates();
            org.maplibre.android.maps.v_2 controllerMap = controller.map;
            if(controllerMap!=null){
                MapMoveListener moveListener = controller.moveListener;
                if(moveListener!=null){
                    CopyOnWriteArrayList moveListeners = controllerMap.e.g;
                    if(moveListeners.contains(moveListener)){
                        moveListeners.remove(moveListener);
                    }
                }
                MapClickListener clickListener = controller.clickListener;
                if(clickListener!=null){
                    CopyOnWriteArrayList clickListeners = controller.map.e.d;
                    if(clickListeners.contains(clickListener)){
                        clickListeners.remove(clickListener);
                    }
                }
                controller.map.k.g = null;
            }
            controller.items.clear();
            controller.executor.shutdownNow();
        }
    }

    @Override
    public final void onLowMemory(){ super.onLowMemory(); mapView.g(); }

    @Override
    public final void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        setIntent(intent);
        String panicId = intent.getStringExtra("panic_id");
        if(panicId!=null && !panicId.isEmpty()){
            stopFollowing();
            if(panicOverlay!=null) panicOverlay.selectPanic(panicId);
        }
    }

    @Override
    public final void onPause(){
        app.cronet.PollTimer timer = pollTimer;
        if(timer!=null){
            timer.running = false;
            timer.update();
        }
        if(panicOverlay!=null) panicOverlay.detach();

        MapRenderer renderer = mapView.q;
        if(renderer!=null){
            renderer.onPause();
        }
        super.onPause();

        if (mapController != null) mapController.stopUpdates();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults){
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        if(requestCode==1001){
            // Cleared so a later startLocationUpdates may ask again after a denial.
            permissionRequested=false;
            if(ActivityCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION")==0){
                subscribeLocation();
                startLocationUpdates();
            }
        }
    }

    @Override
    public final void onResume(){
        super.onResume();
        RoadEventsMapController controller = mapController;
        if(controller!=null){
            controller.resumed = true;
            controller.routeLoaded = false;
            controller.routeShown = false;
            Activity activity = controller.activity;
            RouteSessionHolder route = RouteSessionHolder.parse(activity, activity.getIntent().getStringExtra("api_road_route"));
            controller.route = route;
            String routeKey = route == null ? "" : (String) route.routeKey;
            roadevents.EventSnapshot snapshot = controller.eventStore.snapshot(System.currentTimeMillis(), routeKey);
            controller.events = (ArrayList) snapshot.events;
            controller.status = snapshot.status;
            controller.refreshEvents();
            controller.updateMarkers();
            int visibility = RoadEventsSettings.isEnabled(activity) ? View.VISIBLE : View.GONE;
            controller.button.setVisibility(visibility);
            controller.updateButtons();
            controller.render();
            Handler handler = controller.handler;
            RefreshRunnable refresh = controller.refreshTask;
            handler.removeCallbacks(refresh);
            handler.post(refresh);
            if(controller.route!=null){
                controller.routeShown = true;
                controller.render();
                if(controller.map!=null){
                    controller.focusRoute();
                }
            }
        }
        MapRenderer renderer = mapView.q;
        if(renderer!=null){
            renderer.onResume();
        }
        if(panicOverlay!=null) panicOverlay.attach();
        if(routeSession!=null){
            routeSession.applyLanguage(LocaleHelper.getLocale(this));
        }
        if(resumed && mapLibre!=null && mapLibre.d()!=null){
            addCarImage(mapLibre.d());
        }
        if(resumed) startFixedCamera();
        app.cronet.PollTimer timer = pollTimer;
        if(timer!=null){
            timer.running = true;
            View content = ((Map) timer.activity).findViewById(android.R.id.content);
            if(content!=null){
                content.post(new PollTimerTask(timer, 0));
            }
        }
        onStateChanged(BatteryMonitor.state!=0);
        findViewById(2131296475).setVisibility(View.GONE);
    }

    /**
     * The camera is saved before the superclass and map view write their state.
     */
    @Override
    public final void onSaveInstanceState(Bundle outState){ saveCameraPosition(); super.onSaveInstanceState(outState); mapView.h(outState); }

    @Override
    public final void onStart(){
        super.onStart();
        started = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.example.taxipro.ACCESS_PAUSE_CHANGED");
        filter.addAction("com.example.taxipro.SIGNALS_UPDATED");
        filter.addAction("com.example.taxipro.SIGNALS_REFRESH");
        filter.addAction("com.example.taxipro.SELF_SIGNAL_POSTED");
        filter.addAction("com.example.taxipro.FIXED_CAMERA_SETTINGS_CHANGED");
        broadcast.LocalBroadcasts.getInstance(this).registerReceiver(receiver, filter);
        mainHandler.post(refreshTask);
        mapView.i();
        startLocationUpdates();
    }

    @Override
    public final void onStop(){
        // The camera is saved first, while the map still holds its position.
        saveCameraPosition();
        started = false;
        generation++;
        fixedCameraPending = false;
        trackingState.reset();
        lastFrameTime = 0L;
        lastMoveTime = -1L;
        broadcast.LocalBroadcasts.getInstance(this).unregisterReceiver(receiver);
        mainHandler.removeCallbacksAndMessages(null);
        // Same invalidation as onDestroy: late signal results are dropped and pending refreshes
        // cancelled.
        requestCounter++;
        pendingRefresh = false;
        HttpNet.HttpRequest request = httpRequest;
        if(request!=null){
            request.cancel();
        }
        httpRequest = null;
        LocationCallbackRelay callback = locationCallback;
        locationCallback = null;
        LocationApis.LocationApi api = locationApi;
        if(api!=null && callback!=null){
            api.removeLocationUpdates(callback);
        }
        cameraTaskScheduled = false;
        cameraHandler.removeCallbacks(cameraTask);
        pendingActions.clear();
        mapView.j();
        super.onStop();
    }
}
