/*
 * Runs as a foreground location service. It takes fixes from the fused provider, with a
 * LocationManager fallback, and filters them in handleLocation. Each accepted fix then goes to
 * stand-zone reporting, local location broadcasts, speed-adaptive request rates, road-event
 * banners, reported-signal alerts and fixed speed-camera overlays. Most of that shared state lives
 * in this instance's fields and is touched on the main looper: fused callbacks are delivered
 * there, and handleSignal and initSignals re-post themselves to it. onCreate must run first: it
 * starts the notification, sets created once the foreground and login checks pass, builds the
 * helpers, registers the local receivers and requests updates. onDestroy raises shuttingDown
 * before tearing the same pieces down, so late callbacks return early.
 */
package com.example.taxipro;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.os.WorkSource;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.Button;

import com.google.android.gms.location.LocationRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;

import okhttp3.OkHttpClient;

public class LocationService extends Service {
    /**
     * Latest LocationState accepted by handleLocation for stand requests. It is static and
     * volatile so getActiveCandidate can read it with only a Context. onDestroy sets it to null,
     * so a stopped service leaves no candidate behind.
     */
    public static volatile LocationState currentState;
    public WindowManager.LayoutParams floatingParams;
    public FusedLocationProviderClient locationClient;
    public LocationCallbackRelay locationCallback;
    public LocationManager locationManager;
    public ServiceLocationListener legacyListener;
    public JourneyTracker roadEventTracker;
    /**
     * Raised by onDestroy, and by onStartCommand on an instance that was never created or whose
     * user is logged out. handleLocation, the fetch methods, initSignals and handleSignal test it
     * first and return, so work queued before teardown does nothing.
     */
    public volatile boolean shuttingDown;
    public SignalAlertController cameraMonitor;
    /**
     * Set in onCreate only after the foreground notification started and the login check passed.
     * onDestroy and onStartCommand use it to tell a fully built instance from one that stopped
     * itself early.
     */
    public boolean created;
    public MessageNoticeManager wakeLockHelper;
    public ClientInfoProvider watchdog;
    /**
     * Incremented by each initSignals call that reaches the main looper, and again by onDestroy.
     * The value taken by initSignals travels with its request into BackgroundJob.
     */
    public int sessionCounter;
    public SharedPreferences signalsPrefs;
    public com.android.volley.RequestQueue requestQueue;
    /**
     * True from the moment fetchFixedCameras starts a job. While it is set, neither that method
     * nor the periodic camera check in handleLocation starts another camera fetch.
     */
    public boolean cameraFetchPending;
    /**
     * Incremented once per camera fetch and handed to CameraFetchJob together with its request.
     */
    public volatile int fetchSequence;
    /**
     * Elapsed-realtime nanoseconds of the last fix handleLocation accepted. A fix stamped at or
     * before this value is rejected as a duplicate or out of order. It starts at 0, and any fix
     * that passes the positive-stamp test is later than that.
     */
    public long lastFixNanos;
    public long lastCameraFetchMillis;
    public long lastNoticeMillis;
    public boolean standFetchPending;
    public boolean checkinPending;
    /**
     * Compared with the detected zone in reportStandZone to choose between heartbeat, check-in and
     * check-out. handleLocation resets it to null when the location context changes.
     */
    public Integer currentZoneId;
    /**
     * Zone id sent by the last stand report, set just before the request is queued. Together with
     * lastHeartbeatMillis it limits unforced repeats for the same zone to one per
     * ZONE_HEARTBEAT_INTERVAL_MS.
     */
    public Integer lastReportedZoneId;
    public SpeedCameraMonitor floatingBubble;
    public long lastHeartbeatMillis;
    public StatusPoller overlayController;
    public long lastStandUpdateMillis;
    public CameraOverlayController signalNotifier;
    /**
     * Highest observation sequence recorded for stand reports. reportStandZone sends nothing whose
     * sequence is not above it, and handleLocation resets it to 0 when the location context
     * changes.
     */
    public long lastObservationSeq;
    public boolean cameraRefreshScheduled;
    /**
     * Elapsed-realtime nanoseconds at onCreate. reportStandZone counts a fix's offset from this
     * moment into the low bits of its observation sequence.
     */
    public long serviceStartNanos;
    /**
     * Generation reserved from the stand_observations preferences for this instance. It is 0 until
     * reportStandZone reserves one, and it stays 0 if the stored value is out of range or the
     * commit fails.
     */
    public long observationGeneration;
    /**
     * Bumped on a driver-key change, on each camera-zone request and in onDestroy. Each
     * CameraZoneCallback receives the value current when its request was made.
     */
    public int configEpoch;
    public Location lastStandLocation;
    /**
     * Earliest elapsed-realtime millisecond at which fetchCameraZones may issue another request.
     * Each request sets it 30 s ahead, and a driver-key change resets it to 0.
     */
    public long nextSignalFetchTime;
    public boolean initialized;
    public long lastSyncMillis;
    public SharedPreferences bubblePrefs;
    /**
     * Set to dp(12) in onCreate. clampPosition keeps the bubble this many pixels from the screen
     * edges.
     */
    public int bubbleMarginPx;
    public boolean panicShown;
    public int driverId;
    /**
     * Volley tag for stand list and stand report requests. A context change or onDestroy can then
     * cancel all of them with one cancelAll call.
     */
    public final Object stateLock = new Object();
    public final LocationServiceTask cameraTask = new LocationServiceTask(this, 1);
    public boolean bubbleRequested = false;
    /**
     * signalKey values whose alerts are held back. checkSignals considers them only within 50 m
     * (1000 m for long-range types) and re-arms them once the driver is past their exit radius.
     */
    public final HashSet suppressedKeys = new HashSet<>();
    /**
     * signalKey values whose near alert must not reopen while the driver is still close. They are
     * cleared when the driver leaves the active signal's far radius or its zone.
     */
    public final HashSet exitedKeys = new HashSet<>();
    public volatile boolean foregroundStarted = false;
    public TrafficSignal activeSignal = null;
    public boolean activeSignalShown = false;
    /**
     * StandItem list that reportStandZone scans to detect a zone. It is cleared on a context
     * change and read only while standZonesReady is true.
     */
    public final ArrayList standZones = new ArrayList<>();
    public boolean hasStandFix = false;
    /** When LocationServiceTask 0 last refreshed the camera zones (elapsed ms). */
    public long lastRecoveryTime;
    /** The next time LocationServiceTask 1 may run the resume watchdog (elapsed ms). */
    public long lastRejectTime;
    /**
     * True once startLegacyLocationUpdates has registered its listener. handleLocation unregisters
     * that listener and clears this flag on the first usable fused fix.
     */
    public boolean legacyUpdatesActive = false;
    /**
     * Previous fix passed through handleLocation. It is used to derive a bearing when a new fix
     * carries none.
     */
    public Location previousLocation = null;
    public Location lastLocation = null;
    /**
     * One-shot flag: signals that were loaded before the first fix are replayed through
     * handleSignal once lastLocation exists.
     */
    public boolean initialSignalsProcessed = false;
    public final ArrayList signals = new ArrayList<>();
    /**
     * One-shot flag for the first initSignals call, which is made on the first fix that finds a
     * network.
     */
    public boolean initialSignalsRequested = false;
    /**
     * A Handler built without a looper argument binds to the thread that constructs the service.
     * onDestroy clears its whole queue.
     */
    public final Handler handler = new Handler();
    public final HashSet dismissedSet = new HashSet<>();
    public final HashMap dismissedMap = new HashMap<>();
    public final HashSet dismissedKeys = new HashSet<>();
    /**
     * Point where signals were last requested. handleLocation calls initSignals again once the
     * driver is 300 m or more away from it.
     */
    public Location lastSignalCheckLocation = null;
    /**
     * Camera candidates for checkFixedCameras. That method copies them while holding this list's
     * monitor and then scans the snapshot outside the lock.
     */
    public final ArrayList fixedCameras = new ArrayList<>();
    public boolean initialCameraLoaded = false;
    public final LocationServiceReceiver settingsReceiver = new LocationServiceReceiver(this, 7);
    public Location lastCameraFetchLocation = null;
    /**
     * Id of the camera whose drawer overlay is open, or null. clearActiveCamera removes the
     * overlay before it clears this id.
     */
    public Integer activeCameraId = null;
    /**
     * Per-key direction state for reported signals, keyed by signalKey. Its state map is pruned on
     * each checkSignals pass to the keys within their exit radius.
     */
    public final DriverServiceHelper farTracker = new DriverServiceHelper(3);
    /**
     * The same kind of direction state for fixed cameras, keyed by id@lat,lon. It is pruned on
     * each pass to cameras within their exit radius.
     */
    public final DriverServiceHelper cameraTracker = new DriverServiceHelper(3);
    /**
     * Ids of cameras the driver reached within 10 m; consulted for live cameras only. An id leaves
     * this set when the driver is beyond the camera's exit radius or the camera drops out of the
     * list.
     */
    public final HashSet dismissedCameraIds = new HashSet<>();
    /**
     * Ids of verification cameras that were closed because a live camera took over. It is
     * consulted for verification cameras only and cleared the same way as dismissedCameraIds.
     */
    public final HashSet verifyDismissedIds = new HashSet<>();
    /**
     * Last measured distance per camera id. A camera becomes a candidate only if it was measured
     * on the previous pass and is now no more than 2 m farther away.
     */
    public final HashMap cameraDistances = new HashMap<>();
    /**
     * Last known speed in m/s, kept from earlier fixes when a fix has no speed. checkFixedCameras
     * treats 1.5 m/s or more as moving.
     */
    public float currentSpeed = 0.0F;
    public final Handler retryHandler = new Handler();
    /**
     * SessionGate key the camera zones were last requested for. A different key in
     * fetchCameraZones cancels pending zone requests and lifts the 30 s wait.
     */
    public String currentDriverKey = "";
    /**
     * Zone list searched by TaxiUtils2.findNearestStation to derive a camera's speed limit. It
     * starts as the shared immutable empty list.
     */
    public List cameraZones = Collections.EMPTY_LIST;
    /**
     * Volley tag for camera-zone requests, which are cancelled on a driver-key change and in
     * onDestroy.
     */
    public final Object requestLock = new Object();
    public View floatingView = null;
    public final LocationServiceTask bubbleTask = new LocationServiceTask(this, 2);
    public WindowManager windowManager = null;
    public final Handler postHandler = new Handler();
    /**
     * Current fused request parameters. The defaults equal the first request made in onCreate, and
     * handleLocation compares against these values to skip identical re-requests.
     */
    public long locationIntervalMs = 1000L;
    public long minIntervalMs = 300L;
    public float minDistanceMeters = 0.0F;
    /**
     * Speed band of the last rate decision. Because -1 matches no band, the first fix always runs
     * the rate logic.
     */
    public int speedBand = -1;
    /**
     * Elapsed-realtime ms of the last fused request. Once it is 5 s old, handleLocation
     * re-evaluates the rate even when the band has not changed.
     */
    public long lastRequestMillis = 0L;
    public boolean standZonesReady = false;
    /**
     * Signals waiting for pendingAlertTask, keyed by RouteSessionHolder.signalKey. Insertion order
     * is kept, and a repeated key replaces its value without moving its position.
     */
    public final LinkedHashMap pendingAlerts = new LinkedHashMap<>();
    public volatile Set cachedKeys = Collections.EMPTY_SET;
    public final LocationServiceTask2 pendingAlertTask = new LocationServiceTask2(this, 2);
    /**
     * Zones checked by isNearTrackedZone. checkSignals removes any zone that the driver is farther
     * from than its alert radius plus 10 m.
     */
    public final ArrayList trackedZones = new ArrayList<>();
    /**
     * Camera-warning sound state for checkSignals: the playing player and its key, plus one
     * ThresholdChecker per signal key in entries.
     */
    public final SearchIndex nearAlertState = new SearchIndex(28);
    public final LocationServiceReceiver accessPauseReceiver = new LocationServiceReceiver(this, 8);
    public long lastStateChange = 0L;
    public final HashSet activeZoneKeys = new HashSet<>();
    public final LocationServiceReceiver signalClosedReceiver = new LocationServiceReceiver(this, 9);
    public final LocationServiceReceiver bubbleReceiver = new LocationServiceReceiver(this, 10);
    public final LocationServiceReceiver selfSignalReceiver = new LocationServiceReceiver(this, 11);
    public final LocationServiceReceiver cameraDismissedReceiver = new LocationServiceReceiver(this, 0);
    public final LocationServiceReceiver nearForceCloseReceiver = new LocationServiceReceiver(this, 1);
    public final LocationServiceReceiver farClosedReceiver = new LocationServiceReceiver(this, 2);
    public final LocationServiceReceiver signalVotedReceiver = new LocationServiceReceiver(this, 3);
    public final LocationServiceReceiver farHiddenReceiver = new LocationServiceReceiver(this, 4);
    public final ModeChangeReceiver signalModeReceiver = new ModeChangeReceiver();
    public final Handler startDelayHandler = new Handler();
    public final LocationServiceTask delayedStartTask = new LocationServiceTask(this, 0);
    public final LocationServiceReceiver appStateReceiver = new LocationServiceReceiver(this, 5);
    public final LocationServiceReceiver nearHiddenReceiver = new LocationServiceReceiver(this, 6);

    /**
     * Stand list refresh rules used by fetchStandZones: requests are at least 5 s apart, and then
     * need either 30 s elapsed or 1000 m moved. reportStandZone repeats an unforced report for the
     * same zone at most once per 5 s heartbeat.
     */
    private static final double STAND_UPDATE_DISTANCE_METERS = 1000.0;
    private static final long STAND_UPDATE_MIN_INTERVAL_MS = 5000;
    private static final long STAND_UPDATE_MAX_INTERVAL_MS = 30000;
    private static final long ZONE_HEARTBEAT_INTERVAL_MS = 5000;

    /**
     * Builds a stand API request. With no body it becomes a GET with driver_id, lat and lng in the
     * query; otherwise the JSON body is sent. Caching is off, and the retry policy allows one 10 s
     * attempt with no retries. For a GET the state's location must be non-null; the endpoint is
     * appended to BackendConfig.API unchanged.
     */
    public static StandFavoritesRequest buildApiRequest(Context context, LocationState state, String endpoint,
            JSONObject body, Response.Listener<JSONObject> onResponse, Response.ErrorListener onError) {
        int isGet;
        if (body == null) {
            isGet = 1;
        } else {
            isGet = 0;
        }
        String url = BackendConfig.API.concat(endpoint);
        if (isGet != 0) {
            String driverId = state.driverId;
            Location location = state.location;
            url = url + "?driver_id=" + driverId + "&lat=" + location.getLatitude() + "&lng="
                    + location.getLongitude();
        }
        // isGet ^ 1 maps 1 to 0 and 0 to 1, which are Volley's GET and POST method codes.
        StandFavoritesRequest request = new StandFavoritesRequest(isGet ^ 1, url, body, onError, onResponse, state, context);
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f));
        return request;
    }

    /**
     * Rejects NaN or infinite values, latitudes beyond ±90, longitudes beyond ±180, and the exact
     * pair 0,0. Example: (42.7, 23.3) passes, and (0.0, 23.3) passes because only the pair with
     * both values zero is refused. (0.0, 0.0) and (91.0, 10.0) fail.
     */
    public static boolean isValidCoordinate(double latitude, double longitude) {
        if (!Double.isFinite(latitude) || !Double.isFinite(longitude)) return false;
        if (Math.abs(latitude) > 90.0 || Math.abs(longitude) > 180.0) return false;
        return !(latitude == 0.0 && longitude == 0.0);
    }

    /**
     * Entry point for every fix; fromFused marks the fused source. Each accepted fix goes through
     * the ordering checks, session and stand handling, broadcasts and rate adaptation. Only fixes
     * with an accuracy between 0 and 25 m go on to the signal, camera and road-event checks and
     * the periodic signal and camera re-fetches at the end.
     */
    public static void handleLocation(LocationService service, Location location, boolean fromFused) {
        if (service.shuttingDown || location == null || !ServiceController.isLoggedIn(service)) {
            return;
        }
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        long fixNanos = location.getElapsedRealtimeNanos();
        long nowNanos = SystemClock.elapsedRealtimeNanos();
        long lastFixNanos = service.lastFixNanos;
        // Reject invalid, stale (over two minutes) or out-of-order fixes
        if (!isValidCoordinate(latitude, longitude) || fixNanos <= 0L || fixNanos <= lastFixNanos
                || fixNanos > nowNanos || nowNanos - fixNanos > 120000000000L) {
            return;
        }
        // Example of the age test: with now at 500 s, a fix stamped 370 s is 130 s old, over 120
        // s, so it is dropped. A fix stamped 450 s passes if it is later than lastFixNanos. The
        // stamp is stored only after these tests, so a rejected fix never moves the ordering
        // guard.
        Location fix = new Location(location);
        service.lastFixNanos = fix.getElapsedRealtimeNanos();
        SessionGate.onLocation(service, fix);
        // If the session is not ready with its zones loaded, a camera-zone fetch is attempted on
        // each fix. fetchCameraZones throttles itself, so this sends at most one request per 30 s
        // unless the driver key changes.
        boolean zonesReady;
        synchronized (SessionGate.class) {
            zonesReady = SessionGate.ensureSession(service) && SessionGate.state.loaded;
        }
        if (!zonesReady && service.isNetworkAvailable()) {
            service.fetchCameraZones();
        }
        if (LocationState.isUsableFix(fix)) {
            service.hasStandFix = true;
            // A fused fix arrived: the legacy fallback is no longer needed
            if (fromFused && service.legacyUpdatesActive) {
                LocationManager manager = service.locationManager;
                if (manager != null) {
                    ServiceLocationListener listener = service.legacyListener;
                    if (listener != null) {
                        try {
                            manager.removeUpdates(listener);
                        } catch (Exception ignored) {
                        }
                    }
                }
                service.legacyUpdatesActive = false;
            }
        }
        // Stand handling needs a driver id and an API token. Without them this fix changes nothing
        // stand-related, but the rest of the method still runs.
        if (!service.shuttingDown && LocationState.isUsableFix(fix)) {
            String driverId = TaxiUtils2.getDriverId(service);
            String token = ApiSecrets.token;
            if (!driverId.isEmpty() && token != null && !token.isEmpty()) {
                LocationState state = new LocationState(fix, driverId, token, service);
                LocationState previous = LocationService.currentState;
                // A previous state from another context (matchesContext false) invalidates all
                // stand bookkeeping. Pending stand requests are cancelled by tag, and the zone,
                // sequence and timing fields are reset. Only then is the new state adopted,
                // fetched for and reported with force set.
                if (previous != null && !previous.matchesContext(service)) {
                    com.android.volley.RequestQueue queue = service.requestQueue;
                    if (queue != null) {
                        queue.cancelAll(service.stateLock);
                    }
                    service.standZonesReady = false;
                    service.checkinPending = false;
                    service.standFetchPending = false;
                    service.lastReportedZoneId = null;
                    service.currentZoneId = null;
                    service.lastStandLocation = null;
                    service.lastObservationSeq = 0L;
                    service.lastStandUpdateMillis = 0L;
                    service.lastHeartbeatMillis = 0L;
                    service.standZones.clear();
                    LocationService.currentState = state;
                    service.fetchStandZones(state);
                    service.reportStandZone(state, previous == null || !previous.matchesContext(service));
                } else if (previous == null
                        || previous.location.getElapsedRealtimeNanos() < fix.getElapsedRealtimeNanos()) {
                    // In the same context, only a strictly newer fix replaces the stored state.
                    // The force flag is true here only when there was no previous state at all.
                    LocationService.currentState = state;
                    service.fetchStandZones(state);
                    service.reportStandZone(state, previous == null || !previous.matchesContext(service));
                }
            }
        }
        // lastLocation is the point that handleSignal, initSignals and the signal replay below
        // measure from.
        service.lastLocation = new Location(fix);
        PanicState.getInstance(service).onLocation(fix);
        SpeedCameraMonitor bubble = service.floatingBubble;
        if (bubble != null) {
            bubble.onLocation(fix);
        }
        // handleSignal returns early while lastLocation is null, so signals that arrived before
        // the first fix are replayed once here.
        if (!service.initialSignalsProcessed && service.lastLocation != null && !service.signals.isEmpty()) {
            service.initialSignalsProcessed = true;
            ArrayList list = service.signals;
            int size = list.size();
            for (int index = 0; index < size; index++) {
                service.handleSignal((TrafficSignal) list.get(index));
            }
        }
        double latitude1 = fix.getLatitude();
        double longitude1 = fix.getLongitude();
        // The application object keeps the latest coordinates for code that reads them directly
        // instead of listening for broadcasts.
        GlobalClass applicationContext = (GlobalClass) service.getApplicationContext();
        double latitude2 = fix.getLatitude();
        double longitude2 = fix.getLongitude();
        applicationContext.latitude = latitude2;
        applicationContext.longitude = longitude2;
        // Two local broadcasts go out for each accepted fix. LOCATION_UPDATE carries lat and lng.
        // LOC_UPDATE carries lat, lon, accuracy, time, an optional bearing, and speed, which is -1
        // when the fix has none.
        Intent intent = new Intent("LOCATION_UPDATE");
        intent.putExtra("lat", fix.getLatitude());
        intent.putExtra("lng", fix.getLongitude());
        LocalBroadcastManager.getInstance(service).sendBroadcast(intent);
        // The bearing comes from the fix; failing that, from the previous fix toward this one;
        // otherwise it is NaN and the bearing extra is left out.
        float bearing;
        if (fix.hasBearing()) {
            bearing = fix.getBearing();
        } else {
            Location previousFix = service.previousLocation;
            if (previousFix != null) {
                bearing = previousFix.bearingTo(fix);
            } else {
                bearing = Float.NaN;
            }
        }
        service.previousLocation = fix;
        Intent update = new Intent("com.example.taxipro.LOC_UPDATE");
        update.putExtra("lat", latitude1);
        update.putExtra("lon", longitude1);
        update.putExtra("accuracy", fix.getAccuracy());
        update.putExtra("time", fix.getTime());
        if (!Float.isNaN(bearing)) {
            update.putExtra("bearing", bearing);
        }
        update.putExtra("speed", fix.hasSpeed() ? fix.getSpeed() : -1.0F);
        LocalBroadcastManager.getInstance(service).sendBroadcast(update);

        // Adapt the request rate to the current speed band
        float speed = Math.max(0.0F, fix.hasSpeed() ? fix.getSpeed() : -1.0F);
        // An absent speed (-1) clamps to 0. The bands in m/s are: under 1, under 5, under 15,
        // under 30, and 30 or more. Example: 12 m/s is band 2, which gives an 800 ms interval, a
        // 400 ms minimum interval and a 5 m minimum distance.
        int band;
        if (speed < 1.0F) {
            band = 0;
        } else if (speed < 5.0F) {
            band = 1;
        } else if (speed < 15.0F) {
            band = 2;
        } else if (speed < 30.0F) {
            band = 3;
        } else {
            band = 4;
        }
        // Rates are re-evaluated when the band changes or 5 s after the last request. If the new
        // values equal the current ones, with distance within 0.5 m, only the band is recorded.
        // lastRequestMillis then stays old, so the check repeats on each fix until a request is
        // actually made.
        if (band != service.speedBand || SystemClock.elapsedRealtime() - service.lastRequestMillis >= 5000L) {
            long interval;
            long minInterval;
            float minDistance;
            switch (band) {
                case 0:
                    interval = 3000L;
                    minInterval = 1500L;
                    minDistance = 0.0F;
                    break;
                case 1:
                    interval = 1200L;
                    minInterval = 600L;
                    minDistance = 6.0F;
                    break;
                case 2:
                    interval = 800L;
                    minInterval = 400L;
                    minDistance = 5.0F;
                    break;
                case 3:
                    interval = 500L;
                    minInterval = 300L;
                    minDistance = 4.0F;
                    break;
                default:
                    interval = 300L;
                    minInterval = 200L;
                    minDistance = 3.0F;
                    break;
            }
            // Drivers with the TAXI role always get a 0 m minimum distance, so their updates are
            // never held back by the distance filter.
            if ("TAXI".equals(service.getSharedPreferences("driver_prefs", 0).getString("driving_role", ""))) {
                minDistance = 0.0F;
            }
            if (interval == service.locationIntervalMs && minInterval == service.minIntervalMs
                    && Math.abs(minDistance - service.minDistanceMeters) < 0.5F) {
                service.speedBand = band;
            } else {
                service.requestLocationUpdates(interval, minInterval, minDistance);
                service.speedBand = band;
                Log.d("LocationService",
                        "Adaptive rate -> band=" + band + " interval=" + interval + "ms minDist=" + minDistance + "m");
            }
        }
        // The first signal fetch is made on the first fix that finds a network. Later fetches come
        // from the 300 m rule below and from the refresh action in onStartCommand.
        if (!service.initialSignalsRequested && service.isNetworkAvailable()) {
            service.initialSignalsRequested = true;
            service.initSignals();
        }
        // Fixes without an accuracy, or with an accuracy outside 0–25 m, stop here, after the
        // broadcasts and stand work above.
        if (!fix.hasAccuracy() || !Float.isFinite(fix.getAccuracy()) || fix.getAccuracy() < 0.0F
                || fix.getAccuracy() > 25.0F) {
            Log.d("GPS", "Ignoring inaccurate fix: " + fix.getAccuracy());
            return;
        }
        service.checkSignals(fix);
        service.checkFixedCameras(fix);

        SignalAlertController monitor = service.cameraMonitor;
        if (monitor != null && !monitor.disabled && fix.hasAccuracy() && Float.isFinite(fix.getAccuracy())
                && !(fix.getAccuracy() > 25.0F) && !(fix.getAccuracy() < 0.0F)) {
            // Age is elapsed-realtime millis minus the fix time converted from nanos. Only fixes
            // between 0 and 15 s old update the route monitor.
            // Each is matched to the journey's route; tick measures the alerts along it from there.
            long age = SystemClock.elapsedRealtime() - fix.getElapsedRealtimeNanos() / 1000000L;
            if (age >= 0L && age <= 15000L) {
                monitor.lastLocation = new Location(fix);
                // The route position is updated only when a route index exists; tick still runs
                // without one.
                if (monitor.routeIndex != null) monitor.routeMatcher = monitor.routeIndex.nearestPoint(fix.getLatitude(), fix.getLongitude());
                monitor.tick();
            }
        }

        JourneyTracker tracker = service.roadEventTracker;
        // The road-event banner needs an open tracker, road alerts enabled and a stored phone;
        // otherwise its banner, cache and event state are cleared. A changed phone resets all
        // tracked event state before it is used.
        if (tracker != null && !tracker.closed) {
            Context trackerContext = tracker.context;
            boolean enabled = RoadAlertSettings.isEnabled(trackerContext);
            RouteSessionHolder approach = tracker.queue;
            if (enabled && !tracker.context.getSharedPreferences("driver_prefs", 0).getString("phone", "").isEmpty()) {
                String phone = tracker.context.getSharedPreferences("driver_prefs", 0).getString("phone", "");
                if (!phone.equals(tracker.lastProvider)) {
                    tracker.reset();
                    ((HashSet) approach.primary).clear();
                    ((HashMap) ((DriverServiceHelper) approach.secondary).state).clear();
                    tracker.points = Collections.EMPTY_LIST;
                    tracker.lastLocationTime = -1L;
                    tracker.lastProvider = phone;
                }
                long elapsedRealtime = SystemClock.elapsedRealtime();
                long currentTimeMillis = System.currentTimeMillis();
                // Fix time in elapsed ms. Fixes older than 15 s, or with an accuracy over 25 m,
                // reset the banner instead of updating it.
                long fixMillis = fix.getElapsedRealtimeNanos() / 1000000L;
                long fixAge = elapsedRealtime - fixMillis;
                if (fixAge >= 0L && fixAge <= 15000L && fix.hasAccuracy() && !(fix.getAccuracy() > 25.0F)) {
                    tracker.lastSentTime = fixMillis;
                    long lastLoad = tracker.lastLocationTime;
                    // The event cache is reloaded at most every 5 s. lastLocationTime is -1 after
                    // a reset, which forces a load on the next qualifying fix.
                    if (lastLoad < 0L || elapsedRealtime - lastLoad >= 5000L) {
                        tracker.points = new RoadEventCache(trackerContext, false).loadEvents(currentTimeMillis);
                        tracker.lastLocationTime = elapsedRealtime;
                    }
                    List events = tracker.points;
                    double eventLatitude = fix.getLatitude();
                    double eventLongitude = fix.getLongitude();
                    float accuracy = fix.getAccuracy();
                    float fixSpeed = fix.hasSpeed() ? fix.getSpeed() : Float.NaN;
                    RoadEventItem candidate;
                    // Only unexpired Maintenance and ClosedRoads events with valid coordinates
                    // count. Past 900 m an event's state is forgotten, and within 15 m it is
                    // marked passed. Otherwise it is a candidate if detectDirectionChange returns
                    // false, it is not passed, it is within 800 m and it is the nearest so far.
                    // detectDirectionChange runs for every event between 15 and 900 m. Example:
                    // unpassed events at 600 m and 300 m yield the 300 m one.
                    if (isValidCoordinate(eventLatitude, eventLongitude) && Float.isFinite(accuracy)
                            && !(accuracy < 0.0F) && !(accuracy > 25.0F)) {
                        HashSet seen = new HashSet<>();
                        Iterator iterator = events.iterator();
                        candidate = null;
                        HashSet passed;
                        DriverServiceHelper eventTracker;
                        while (true) {
                            boolean hasNext = iterator.hasNext();
                            passed = (HashSet) approach.primary;
                            eventTracker = (DriverServiceHelper) approach.secondary;
                            if (!hasNext) {
                                break;
                            }
                            ApiRoadData.Event event = (ApiRoadData.Event) iterator.next();
                            if (event != null && event.expires > currentTimeMillis
                                    && (isValidCoordinate(event.lat, event.lon)
                                    && ("Maintenance".equals(event.kind) || "ClosedRoads".equals(event.kind)))) {
                                String key = RouteSessionHolder.eventKey(event);
                                seen.add(key);
                                float distance = (float) RoadSignalParser.haversineDistance(event.lat, event.lon,
                                        eventLatitude, eventLongitude);
                                if (distance > 900.0F) {
                                    passed.remove(key);
                                    ((HashMap) eventTracker.state).remove(key);
                                } else if (distance <= 15.0F) {
                                    passed.add(key);
                                } else if (!((DriverServiceHelper) approach.secondary).detectDirectionChange(key,
                                        fixMillis, distance, accuracy, fixSpeed) && !passed.contains(key)
                                        && !(distance > 800.0F) && (candidate == null || distance < candidate.distance)) {
                                    candidate = new RoadEventItem(event, distance);
                                }
                            }
                        }
                        // State for events that were not counted in this pass, such as expired
                        // ones, is dropped.
                        passed.retainAll(seen);
                        ((HashMap) eventTracker.state).keySet().retainAll(seen);
                    } else {
                        candidate = null;
                    }
                    if (candidate != null) {
                        // While another banner view is shown, the road banner is reset and not
                        // shown.
                        if (!BannerOverlays.hasOtherView(RoadBanner.view)) {
                            tracker.lastUploadTime = candidate.event.expires;
                            String shownKey = tracker.provider;
                            String key = candidate.label;
                            // The candidate's label identifies the banner on screen. The same
                            // label only updates the distance; a new label replaces the banner
                            // with a fresh view and click handler.
                            boolean sameBanner = key.equals(shownKey);
                            float distance = candidate.distance;
                            SpeedSignView shownView;
                            if (sameBanner && (shownView = RoadBanner.view) != null) {
                                if (shownView != null) {
                                    shownView.setSpeed(distance);
                                }
                            } else {
                                tracker.reset();
                                tracker.provider = key;
                                TaskRunnable onClick = new TaskRunnable(2, tracker, candidate);
                                RoadBanner.hide();
                                Context appContext = trackerContext.getApplicationContext();
                                RoadBanner.windowManager = (WindowManager) appContext.getSystemService("window");
                                SpeedSignView bannerView = RoadBanner.view = new SpeedSignView(appContext);
                                String kind = candidate.status;
                                bannerView.setData(kind, 0, distance, false);
                                SpeedSignView labelled = RoadBanner.view;
                                labelled.source = "\u0410\u041f\u0418";
                                labelled.setSpeed(labelled.speed);
                                RoadBanner.view.setOnClickListener(new RunnableClickListener(1, onClick));
                                // The window type depends on API level 26. If the view cannot be
                                // added, the banner is hidden and the failure is logged.
                                int overlayType = Build.VERSION.SDK_INT >= 26 ? 2038 : 2002;
                                WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                                        SpeedSignView.getIconSize(appContext, kind), -2, overlayType, 808, -3);
                                params.gravity = 49;
                                params.y = SpeedSignView.getRowHeight(appContext);
                                try {
                                    BannerOverlays.show(appContext, RoadBanner.windowManager, RoadBanner.view, params);
                                    AppUtils.acquireScreenWake(appContext);
                                } catch (RuntimeException e) {
                                    RoadBanner.hide();
                                    Log.w("ApiRoadApproach", "Banner unavailable", e);
                                }
                            }
                            // The timeout task is removed and re-posted 1 s ahead on each update,
                            // so it runs only after a full second passes without one.
                            Handler bannerHandler = tracker.mainHandler;
                            TaskRunnable3 ticker = tracker.timeoutTask;
                            bannerHandler.removeCallbacks(ticker);
                            if (RoadBanner.view != null) {
                                bannerHandler.postDelayed(ticker, 1000L);
                            }
                        } else {
                            tracker.reset();
                        }
                    } else {
                        tracker.reset();
                    }
                } else {
                    tracker.reset();
                }
            } else {
                tracker.reset();
                tracker.points = Collections.EMPTY_LIST;
                ((HashSet) approach.primary).clear();
                ((HashMap) ((DriverServiceHelper) approach.secondary).state).clear();
                tracker.lastLocationTime = -1L;
            }
        }

        // The first accurate fix only records this point. After that, signals are re-fetched each
        // time the driver is 300 m or more from the recorded point, which then moves.
        Location lastCheck = service.lastSignalCheckLocation;
        if (lastCheck == null) {
            service.lastSignalCheckLocation = new Location(fix);
        } else if (lastCheck.distanceTo(fix) >= 300.0F) {
            service.initSignals();
            service.lastSignalCheckLocation = new Location(fix);
        }
        // Fixed cameras load the first time a network is seen. After that they reload when the
        // driver is 5 km or more from the last fetch point or 60 s have passed, provided no fetch
        // is pending. Example: 2 km moved after 70 s triggers a fetch by time, and 6 km after 20 s
        // triggers one by distance.
        if (!service.initialCameraLoaded && service.isNetworkAvailable()) {
            service.initialCameraLoaded = true;
            service.fetchFixedCameras(fix.getLatitude(), fix.getLongitude());
            service.lastCameraFetchLocation = new Location(fix);
        } else if (!service.cameraFetchPending && service.isNetworkAvailable()) {
            Location lastFetch = service.lastCameraFetchLocation;
            if (lastFetch != null && lastFetch.distanceTo(fix) >= 5000.0F
                    || SystemClock.elapsedRealtime() - service.lastCameraFetchMillis >= 60000L) {
                service.fetchFixedCameras(fix.getLatitude(), fix.getLongitude());
                service.lastCameraFetchLocation = new Location(fix);
            }
        }
    }

    /**
     * Returns the fix's speed in km/h. The result is NaN when the speed is absent, negative or not
     * finite, when the accuracy is absent or outside 0–25 m, or when the fix is stamped in the
     * future or is older than 15 s. Example: 10 m/s on a fresh fix with 8 m accuracy gives 36
     * km/h.
     */
    public static float speedKmh(Location location) {
        float speedMps = location.hasSpeed()
                ? location.getSpeed()
                : Float.NaN;
        float accuracy = location.hasAccuracy()
                ? location.getAccuracy()
                : Float.NaN;
        long fixMillis = location.getElapsedRealtimeNanos() / 1_000_000L;
        long nowMillis = SystemClock.elapsedRealtime();

        if (!Float.isFinite(speedMps) || speedMps < 0f || !Float.isFinite(accuracy)
                || accuracy < 0f || accuracy > 25f || fixMillis <= 0L || fixMillis > nowMillis
                || nowMillis - fixMillis > 15000L) {
            return Float.NaN;
        }

        return speedMps * 3.6f;
    }

    /**
     * Returns currentState only when it matches this context and holds a valid fix; otherwise
     * null.
     */
    public static LocationState getActiveCandidate(Context context) {
        LocationState candidate =
                currentState;
        if (candidate == null
                || !candidate.matchesContext(context)
                || !LocationState.isValidFix(candidate.location))
            return null;
        return candidate;
    }

    /**
     * Matches substrings in a fixed order, so the first hit wins. 'daimov' matches 'dai' and gets
     * 300 m; 'police camera' matches 'camera' before 'police' and gets 400 m. Any type containing
     * 'hail' gets 10 km. Null or unmatched types get 400 m.
     */
    public static float alertRadiusForType(String type) {
        String t = type == null ? "" : type.trim().toLowerCase(Locale.US);

        if (t.contains("ptp")) return 300.0F;
        if (t.contains("dai")) return 300.0F;
        if (t.contains("camera")) return 400.0F;
        if (t.contains("police")) return 150.0F;
        if (t.contains("closed")) return 220.0F;
        if (t.contains("danger")) return 250.0F;
        if (t.contains("fire")) return 300.0F;
        if (t.contains("led")) return 300.0F;
        if (t.contains("repair")) return 300.0F;
        if (t.contains("flood")) return 300.0F;
        if (t.contains("hail")) return 10000.0F;
        if (t.contains("strike")) return 300.0F;

        return 400.0F;
    }

    /**
     * Throws JSONException unless status is 'ok'. A zone that lacks any required field also
     * throws, which fails the whole list. entered_at is read and ignored. favorite takes the
     * explicit boolean when present, and otherwise whether favorite_position is above 0.
     */
    public static ArrayList parseStandZones(JSONObject response)
            throws JSONException {
        if (!"ok".equals(response.getString("status")))
            throw new JSONException("Stand list unavailable");

        JSONArray zonesArray = response.getJSONArray("zones");
        ArrayList zones = new ArrayList(zonesArray.length());

        for (int i = 0; i < zonesArray.length(); i++) {
            JSONObject item = zonesArray.getJSONObject(i);
            int id = item.getInt("id");
            String name = item.getString("name");
            double lat = item.getDouble("lat");
            double lng = item.getDouble("lng");
            int radius = item.getInt("radius");
            double distance = item.getDouble("distance");
            int total = item.getInt("total");
            int myPosition = item.getInt("my_position");
            item.optString(
                    "entered_at",
                    null
            );

            StandItem zone = new StandItem(id, name, lat, lng, radius, distance, total, myPosition);
            zone.favorite = item.optBoolean(
                    "favorite",
                    item.optInt(
                            "favorite_position",
                            0
                    ) > 0
            );

            zones.add(zone);
        }

        return zones;
    }

    /**
     * Returns the tracker's verdict for key; checkSignals treats true as passed. A fix 0–15 s old
     * feeds detectDirectionChange. A stale fix clears the stored distance and trend count but
     * returns the last reversed flag, and an unknown key gives false.
     */
    public static boolean trackSignalAtLocation(DriverServiceHelper tracker, String key, float distanceMeters, Location location) {
        long fixMillis = location.getElapsedRealtimeNanos() / 1_000_000L;
        long fixAgeMillis = SystemClock.elapsedRealtime() - fixMillis;
        float noValue = Float.NaN;
        if (fixAgeMillis >= 0L && fixAgeMillis <= 15000L) {
            return tracker.detectDirectionChange(
                    key,
                    fixMillis,
                    distanceMeters,
                    location.hasAccuracy() ? location.getAccuracy() : Float.NaN,
                    location.hasSpeed() ? location.getSpeed() : noValue
            );
        }
        // Stale fix: forget the last distance and keep the previous inside state
        DirectionTracker state = (DirectionTracker) ((HashMap) tracker.state).get(key);
        if (state == null) {
            return false;
        }
        state.lastDistance = Float.NaN;
        state.trendCount = 0;
        return state.reversed;
    }

    public static String signalKey(TrafficSignal s) {
        if (s == null) return null;
        return s.getType().toLowerCase(Locale.US) + "@"
                + String.format(Locale.US, "%.5f", s.getLatitude()) + ","
                + String.format(Locale.US, "%.5f", s.getLongitude());
    }

    /**
     * Does nothing once foregroundStarted is set. It uses notification id 1, the same id onCreate
     * passes to startForeground, so later calls replace one notification. The content intent opens
     * the menu activity and is immutable.
     */
    public final void startForegroundNotification() {
        if (foregroundStarted) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel("location_channel", "TaxiPro", NotificationManager.IMPORTANCE_LOW);

            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(channel);
        }

        PendingIntent pendingIntent = PendingIntent.getActivity(
                this,
                0,
                new Intent(this, menu.class),
                PendingIntent.FLAG_UPDATE_CURRENT
                        | PendingIntent.FLAG_IMMUTABLE
        );

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this, "location_channel");

        builder.setSmallIcon(R.drawable.combo);
        builder.setPriority(2);
        builder.setContentTitle(
                "TaxiPro \u043f\u0440\u043e\u0441\u043b\u0435\u0434\u044f\u0432\u0430 \u043c\u0435\u0441\u0442\u043e\u043f\u043e\u043b\u043e\u0436\u0435\u043d\u0438\u0435\u0442\u043e"
        );
        builder.setContentText("\u0421\u0442\u0430\u0440\u0442\u0438\u0440\u0430\u043d\u0435\u2026");
        builder.setContentIntent(pendingIntent);
        startForeground(1, builder.build());
        foregroundStarted = true;
        Log.d("LocationService", "startForegroundNow()");
    }

    /**
     * Registers one listener for GPS, when fine permission is granted and the provider is on, and
     * for the network provider, when it is on. Both deliver every 2 s with no distance filter.
     * legacyUpdatesActive becomes true even if neither provider was registered. An exception
     * leaves the flag false, so a later call tries again.
     */
    public final void startLegacyLocationUpdates() {
        if (legacyUpdatesActive) return;

        locationManager = (LocationManager)
                getSystemService(LOCATION_SERVICE);

        if (locationManager == null) return;

        legacyListener = new ServiceLocationListener(this);

        try {
            if (ContextCompat.checkSelfPermission(
                    this,
                    "android.permission.ACCESS_FINE_LOCATION"
            ) == 0
                    && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                locationManager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER,
                        2000L,
                        0f,
                        legacyListener
                );
            }

            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                locationManager.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER,
                        2000L,
                        0f,
                        legacyListener
                );
            }

            legacyUpdatesActive = true;
            Log.d("LocationService", "LEGACY fallback started");
        } catch (Exception e) {
            Log.e("LocationService", "LEGACY fallback failed", e);
        }
    }

    /**
     * The camera test uses the normalized type, while other signals pass the raw type to
     * alertRadiusForType.
     */
    public final float signalAlertRadius(TrafficSignal signal) {

        String type = TaxiUtils.normalizeType(signal.getType());

        // CAMERA = speed dependent radius
        if ("camera".equals(type)) {

            int speedLimit = signalSpeedLimit(signal);

            return FlightAlerts.getSearchRadius(
                    speedLimit,
                    "extraurban"
            );
        }

        // All other events = static radius
        return alertRadiusForType(signal.getType());
    }

    /**
     * The previous registration is removed first, so only one callback is active. The builder
     * checks the values, and the minimum interval is capped at the interval. Callbacks run on the
     * main looper.
     */
    public final void requestLocationUpdates(long intervalMillis, long minIntervalMillis, float minDistance) {
        try {
            locationClient.removeLocationUpdates(locationCallback);
        } catch (Exception ignored) {
        }
        LocationRequest request = new LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, intervalMillis)
                .setMinUpdateIntervalMillis(minIntervalMillis)
                .setMaxUpdateDelayMillis(intervalMillis)
                .setMinUpdateDistanceMeters(minDistance)
                .setWaitForAccurateLocation(true)
                .build();
        locationClient.requestLocationUpdates(request, locationCallback, getMainLooper());
        // Stored so handleLocation can detect an unchanged request. These assignments are skipped
        // if the request call throws.
        locationIntervalMs = intervalMillis;
        minIntervalMs = minIntervalMillis;
        minDistanceMeters = minDistance;
        lastRequestMillis = SystemClock.elapsedRealtime();
    }

    public final void checkFixedCameras(Location location) {
        ArrayList candidates;
        // The list is copied under its lock and scanned outside it. An empty list drops all camera
        // tracking and any open camera overlay.
        synchronized (this.fixedCameras) {
            if (this.fixedCameras.isEmpty()) {
                ((HashMap) this.cameraTracker.state).clear();
                clearActiveCamera();
                return;
            }
            candidates = new ArrayList<>(this.fixedCameras);
        }
        double latFix = location.getLatitude();
        double lonFix = location.getLongitude();
        if (location.hasSpeed()) {
            this.currentSpeed = location.getSpeed();
        }
        // isMoving uses currentSpeed, which may come from an earlier fix when this one has no
        // speed.
        boolean isMoving = this.currentSpeed >= 1.5F;

        // speedKmh gives NaN for stale or inaccurate fixes, and NaN blocks every live-camera
        // candidate below.
        float accuracyProxySpeed = speedKmh(location);

        HashSet seenIds = new HashSet<>();
        HashSet seenKeys = new HashSet<>();
        float[] distanceBuf = new float[1];
        int size = candidates.size();
        float bestDistance = Float.MAX_VALUE;
        Float activeDistance = null;
        float activeExitRadius = Float.POSITIVE_INFINITY;
        boolean activeInsideRadius = false;
        FixedCamera bestCamera = null;

        for (int index = 0; index < size; index++) {
            FixedCamera camera = (FixedCamera) candidates.get(index);
            // Cameras that are neither active nor awaiting verification are skipped and left out
            // of seenIds, so their stored state is pruned after the loop.
            if (!camera.isActive() && !camera.needsVerification())
                continue;

            int id = camera.getId();
            seenIds.add(id);

            Location.distanceBetween(
                    latFix, lonFix,
                    camera.getLatitude(), camera.getLongitude(),
                    distanceBuf
            );

            float distance = distanceBuf[0];

            // put returns the distance from the previous pass, or null for a camera measured for
            // the first time.
            Float previousDistance = (Float) this.cameraDistances.put(id, distance);

            String trackerKey =
                    id + "@" + camera.getLatitude() + "," + camera.getLongitude();

            float alertRadius =
                    FlightAlerts.getSearchRadius(camera.getSpeedLimit(), camera.getWarningMode());

            // The exit radius adds 20 m to the alert radius. Example: a 300 m alert radius exits
            // at 320 m. At 330 m the camera's dismissals and tracker state are cleared; at 310 m
            // it is still tracked.
            float exitRadius =
                    FlightAlerts.getSearchRadius(camera.getSpeedLimit(), camera.getWarningMode()) + 20.0F;

            boolean insideRadius;
            if (distance > exitRadius) {
                this.dismissedCameraIds.remove(id);
                this.verifyDismissedIds.remove(id);
                ((HashMap) this.cameraTracker.state).remove(trackerKey);
                insideRadius = false;
            } else {
                seenKeys.add(trackerKey);
                insideRadius = trackSignalAtLocation(this.cameraTracker, trackerKey, distance, location);
            }

            // The active camera only records its figures here. Another camera becomes a candidate
            // when all of these hold: the tracker has not flagged it, the driver is moving, it is
            // not dismissed, it is within its alert radius, and it was measured last pass and is
            // no more than 2 m farther now.
            Integer currentId = this.activeCameraId;
            if (currentId != null && currentId.intValue() == id) {
                activeDistance = distance;
                activeInsideRadius = insideRadius;
                activeExitRadius = exitRadius;
            } else if (!insideRadius && isMoving
                    && !(camera.needsVerification() ? this.verifyDismissedIds : this.dismissedCameraIds).contains(id)
                    && !(distance > alertRadius)
                    && previousDistance != null && !(distance > previousDistance + 2.0F)) {

                // live cameras need traffic evidence
                if (!camera.needsVerification()) {
                    // Live cameras also need a finite speed of at least 85% of a positive limit.
                    // Example: limit 50 needs 4250 / 100.0 = 42.5 km/h, so 40 km/h skips the
                    // camera. A limit of 0 drops the ratio test but still needs a finite speed.
                    int radarLimit = camera.getSpeedLimit();
                    if (!Float.isFinite(accuracyProxySpeed) || !(accuracyProxySpeed >= 0.0F)
                            || radarLimit > 0 && !(accuracyProxySpeed >= radarLimit * 85 / 100.0F)) {
                        continue;
                    }
                }

                // verification cameras win over live ones
                if (bestCamera == null
                        || bestCamera.needsVerification() && !camera.needsVerification()
                        || bestCamera.needsVerification() == camera.needsVerification()
                        && distance < bestDistance) {
                    // Reached when there is no best yet, when the best so far awaits verification
                    // and this camera is live, or when both are the same kind and this one is
                    // nearer. So after the loop a live candidate ranks ahead of any verification
                    // one.
                    bestDistance = distance;
                    bestCamera = camera;
                }
            }
        }

        // Per-camera distances and dismissals are kept only for cameras seen this pass, and
        // tracker state only for cameras within their exit radius.
        this.cameraDistances.keySet().retainAll(seenIds);
        this.dismissedCameraIds.retainAll(seenIds);
        this.verifyDismissedIds.retainAll(seenIds);
        ((HashMap) this.cameraTracker.state).keySet().retainAll(seenKeys);
        // When a verification prompt is shown and a different live camera qualifies, the prompt's
        // camera is marked dismissed and closed so the live camera can be shown below.
        if (this.activeCameraId != null) {
            boolean verificationShown = DrawerController.verifying;

            boolean replacementAvailable = bestCamera != null;

            boolean nextIsVerification =
                    bestCamera != null && bestCamera.needsVerification();

            boolean replacingSameCamera =
                    bestCamera != null && this.activeCameraId.intValue() == bestCamera.getId();

            if (verificationShown
                    && replacementAvailable
                    && !nextIsVerification
                    && !replacingSameCamera) {

                this.verifyDismissedIds.add(this.activeCameraId);
                clearActiveCamera();
            }
        }
        // An active camera that has left the list is closed. Otherwise it keeps updating, and the
        // method returns, while its drawer is shown, while a verification prompt is up, or while
        // it is still ahead within its exit radius. Reaching 10 m marks it dismissed before it
        // closes. Being flagged by the tracker or leaving the exit radius just closes it.
        if (this.activeCameraId != null) {
            if (activeDistance == null) {
                clearActiveCamera();
            } else {
                boolean nearCamera = activeDistance <= 10.0F;
                int activeId = this.activeCameraId;

                if (DrawerController.view != null && DrawerController.cameraId == activeId && DrawerController.shown
                        || (DrawerController.verifying
                        || !nearCamera && !activeInsideRadius && !(activeDistance > activeExitRadius))) {
                    DrawerController.update(activeDistance, accuracyProxySpeed);
                    return;
                }

                if (nearCamera) {
                    this.dismissedCameraIds.add(this.activeCameraId);
                }
                clearActiveCamera();
            }
        }

        // If the drawer already shows this id, only the distance is updated. Otherwise the old
        // drawer is removed, and its static state and warning thresholds are reset to this
        // camera's id and limit.
        if (bestCamera != null) {
            this.activeCameraId = bestCamera.getId();
            int id = bestCamera.getId();
            int speedLimit = bestCamera.getSpeedLimit();
            boolean axis = bestCamera.axis;
            boolean needsVerification = bestCamera.needsVerification();
            boolean legacy = bestCamera.legacy;
            if (DrawerController.view != null && DrawerController.cameraId == id) {
                DrawerController.update(bestDistance, accuracyProxySpeed);
                return;
            }
            DrawerController.remove();
            DrawerController.sessionHolder = new RouteSessionHolder(this);
            DrawerController.cameraId = id;
            DrawerController.verifying = needsVerification;
            DrawerController.speedLimit = speedLimit;
            ThresholdChecker warning = DrawerController.warning;
            warning.baseline = speedLimit;
            warning.warned95 = false;
            warning.warned120 = false;
            Context applicationContext = getApplicationContext();
            DrawerController.context = applicationContext;
            DrawerController.windowManager = (WindowManager) applicationContext.getSystemService("window");
            int overlayType = Build.VERSION.SDK_INT >= 26 ? 2038 : 2002;
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    SpeedSignView.getIconSize(applicationContext, "fixed_camera"), -2, overlayType, 262952, -3);
            params.gravity = 49;
            params.y = SpeedSignView.getRowHeight(applicationContext);
            boolean showLabel;
            if (needsVerification) {
                // Fit the verification card into the free height below the top offset
                DisplayMetrics metrics = new DisplayMetrics();
                DrawerController.windowManager.getDefaultDisplay().getRealMetrics(metrics);
                int width = params.width;
                int heightPixels = metrics.heightPixels;
                int top = params.y;
                int bottomInset = DrawerController.dp(applicationContext, 24);
                int freeHeight = heightPixels - Math.max(0, top) - Math.max(0, bottomInset);
                showLabel = true;
                // The width is the free height minus 4 px, scaled by 1556/2297, capped by the icon
                // width and kept at least 1. Example: a 2400 px height, a 150 px top offset and a
                // 72 px inset leave 2178 px; (2178 - 4) * 1556 / 2297 floors to 1472.
                params.width = Math.max(1,
                        Math.min(width, (int) Math.floor(Math.max(1, Math.max(1, freeHeight) - 4) * 1556.0 / 2297.0)));
            } else {
                showLabel = true;
            }
            SpeedSignView bannerView = new SpeedSignView(applicationContext);
            DrawerController.banner = bannerView;
            // showLabel is true on both branches, so the label appears exactly for axis or legacy
            // cameras.
            bannerView.setData("fixed_camera", speedLimit, bestDistance, !axis && !legacy ? false : showLabel);
            if (legacy) {
                bannerView.icon = bannerView.decodeIcon(R.drawable.legacy_camera_icon, 2);
                bannerView.invalidate();
            }
            View view = DrawerController.view = DrawerController.banner;
            Context context;
            // Verification cameras show a yes/no view in place of the banner. Each button gets its
            // own random 32-hex-character token, and PendingView keeps references to the prompt
            // and the camera id.
            if (needsVerification) {
                CameraActivationView verifyView = new CameraActivationView(applicationContext, legacy);
                DrawerController.verifyView = verifyView;
                Button confirmButton = verifyView.yesButton;
                Button rejectButton = verifyView.noButton;
                DrawerController.view = verifyView;
                PendingView.shownLayout = PendingView.activePrompt = verifyView;
                PendingView.activeIndex = PendingView.activeId = id;
                String confirmToken = UUID.randomUUID().toString().replace("-", "");
                String rejectToken = UUID.randomUUID().toString().replace("-", "");
                context = applicationContext;
                confirmButton.setOnClickListener(new CameraActivationClickListener(context, id, confirmToken, verifyView,
                        confirmButton, rejectButton, 0));
                rejectButton.setOnClickListener(new CameraActivationClickListener(context, id, rejectToken, verifyView,
                        confirmButton, rejectButton, 1));
            } else {
                context = applicationContext;
                view.setOnTouchListener(new BannerTouchListener());
            }
            // If adding the view fails, the drawer is removed and no distance update is sent.
            // Verification views also get attach tracking, and onAttached is called at once if the
            // view is already attached.
            try {
                BannerOverlays.show(context, DrawerController.windowManager, DrawerController.view, params);
                if (needsVerification) {
                    View shownView = DrawerController.view;
                    DrawerController.attached = false;
                    DrawerController.layoutWatcher = new LayoutWatcher(shownView);
                    shownView.addOnAttachStateChangeListener(new ViewAttachListener(shownView));
                    if (shownView.isAttachedToWindow()) {
                        DrawerController.onAttached(shownView);
                    }
                }
                AppUtils.acquireScreenWake(context);
            } catch (Exception e) {
                DrawerController.remove();
                return;
            }
            DrawerController.update(bestDistance, accuracyProxySpeed);
        }
    }

    public final void checkSignals(Location location) {
        // Tracked zones beyond their alert radius plus 10 m are removed. Camera zones take their
        // radius from the nearest zone's speed limit, with a negative result treated as 0.
        ArrayList zones = trackedZones;
        if (!zones.isEmpty()) {
            float[] zoneDistance = new float[1];
            Iterator iterator = zones.iterator();
            while (iterator.hasNext()) {
                TrackedZone zone = (TrackedZone) iterator.next();
                Location.distanceBetween(location.getLatitude(), location.getLongitude(), zone.latitude,
                        zone.longitude, zoneDistance);
                String zoneType = zone.type;
                float radius = alertRadiusForType(zoneType);
                if ("camera".equals(zoneType)) {
                    int zoneLimit = TaxiUtils2.findNearestStation(cameraZones, zone.latitude, zone.longitude);
                    if (zoneLimit < 0) {
                        zoneLimit = 0;
                    } else if (zoneLimit <= 0) {
                        zoneLimit = Math.max(0, 0);
                    }
                    radius = FlightAlerts.getSearchRadius(zoneLimit, "extraurban");
                }
                if (zoneDistance[0] > radius + 10.0F) {
                    iterator.remove();
                }
            }
        }
        // Each signal goes through handleSignal on every accurate fix, before the overlay choice
        // below.
        ArrayList signalList = signals;
        int size = signalList.size();
        for (int index = 0; index < size; index++) {
            handleSignal((TrafficSignal) signalList.get(index));
        }
        boolean empty = signalList.isEmpty();
        DriverServiceHelper farTracker = this.farTracker;
        SearchIndex sound = nearAlertState;
        // With no signals, all direction, sound and overlay state is released.
        if (empty) {
            ((HashMap) farTracker.state).clear();
            sound.reset();
            ((HashMap) sound.entries).clear();
            FlightUtils.releaseResources();
            ApiSecrets.dismissOverlay(this);
            activeSignal = null;
            activeSignalShown = false;
            return;
        }
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        float currentKmh = speedKmh(location);
        HashSet suppressedKeys = this.suppressedKeys;
        HashSet exitedKeys = this.exitedKeys;
        // Long-range signal types exit at 1080 m; other types exit at their alert radius plus 10
        // m.
        float longRangeExit = 1080.0F;

        // Re-arm suppressed signals once the driver has left their zone
        Iterator keyIterator = new HashSet<>(suppressedKeys).iterator();
        while (keyIterator.hasNext()) {
            String key = (String) keyIterator.next();
            TrafficSignal match = null;
            int count = signalList.size();
            for (int index = 0; index < count; index++) {
                TrafficSignal candidate = (TrafficSignal) signalList.get(index);
                if (signalKey(candidate).equals(key)) {
                    match = candidate;
                    break;
                }
            }
            if (match == null) {
                continue;
            }
            float[] fs = new float[1];
            Location.distanceBetween(latitude, longitude, match.getLatitude(), match.getLongitude(), fs);
            String type = match.getType();
            float radius = signalAlertRadius(match);
            float exitRadius = longRangeExit;
            if (!SignalRadius.isLongRange(type)) {
                exitRadius = radius + 10.0F;
            }
            // Example: a police signal with a 150 m radius exits at 160 m, so at 170 m it is
            // re-armed and may alert again.
            if (fs[0] > exitRadius) {
                suppressedKeys.remove(key);
                exitedKeys.remove(key);
                Log.d("RESET", "Re-armed after exit: " + key);
            }
        }
        // Once the driver is beyond the active signal's far radius, its exited mark is cleared, so
        // its near alert can show again on a later approach.
        TrafficSignal current = activeSignal;
        if (current != null) {
            float[] fs = new float[1];
            Location.distanceBetween(latitude, longitude, current.getLatitude(), activeSignal.getLongitude(), fs);
            if (fs[0] > SignalRadius.farRadius(activeSignal.getType())) {
                String key = signalKey(activeSignal);
                if (key != null) {
                    exitedKeys.remove(key);
                    Log.d("NEAR", "Re-armed after exit: ".concat(key));
                }
            }
        }

        HashSet seenKeys = new HashSet<>();
        int count = signalList.size();
        float bestDistance = Float.MAX_VALUE;
        TrafficSignal best = null;
        int bestLimit = 0;
        // Only long-range or alert types that are not restricted are candidates. showRadius is
        // 1000 m for long-range types and the alert radius otherwise; a camera whose near overlay
        // is showing widens it to the far radius.
        for (int index = 0; index < count; index++) {
            float longRangeRadius = 1000.0F;
            TrafficSignal candidate = (TrafficSignal) signalList.get(index);
            String type = candidate.getType();
            if ((SignalRadius.isLongRange(type) || TaxiUtils.isAlertType(type))
                    && !DriverAccessGuard.isSignalRestricted(this, candidate.getType())) {
                float[] fs = new float[1];
                Location.distanceBetween(latitude, longitude, candidate.getLatitude(), candidate.getLongitude(), fs);
                int limit = signalSpeedLimit(candidate);
                float radius;
                if ("camera".equals(TaxiUtils.normalizeType(candidate.getType()))) {
                    radius = FlightAlerts.getSearchRadius(limit, "extraurban");
                } else {
                    radius = alertRadiusForType(candidate.getType());
                }
                float showRadius;
                if (SignalRadius.isLongRange(candidate.getType())) {
                    showRadius = 1000.0F;
                } else {
                    showRadius = radius;
                }
                if ("camera".equals(TaxiUtils.normalizeType(candidate.getType()))
                        && ApiSecrets.isShowingSignal(candidate.getId())) {
                    showRadius = Math.max(showRadius, SignalRadius.farRadius(candidate.getType()));
                }
                int id = candidate.getId();
                String key = signalKey(candidate);
                float exitRadius = SignalRadius.isLongRange(candidate.getType()) ? 1080.0F : radius + 10.0F;
                // Within the exit radius the signal is tracked. When the tracker flags it, its far
                // and near overlays are closed if they belong to it, and the signal is skipped.
                if (fs[0] <= exitRadius) {
                    seenKeys.add(key);
                    if (trackSignalAtLocation(farTracker, key, fs[0], location)) {
                        // Driver passed the signal: close its alerts
                        if (FlightUtils.overlayView != null && FlightUtils.playbackId == id) {
                            FlightUtils.releaseResources();
                        }
                        if (ApiSecrets.isShowingSignal(id)) {
                            ApiSecrets.dismissOverlay(this);
                        }
                        TrafficSignal shown = activeSignal;
                        if (shown != null && shown.getId() == id) {
                            activeSignal = null;
                            activeSignalShown = false;
                        }
                        continue;
                    }
                }
                // A signal is skipped when it is near a tracked zone of the same type, or when it
                // is marked exited and still within 50 m (1000 m for long-range types). A
                // suppressed key is considered only within that same distance.
                if (!isNearTrackedZone(candidate.getType(), candidate.getLatitude(), candidate.getLongitude())
                        && (!exitedKeys.contains(key)
                        || !(fs[0] <= (SignalRadius.isLongRange(candidate.getType()) ? 1000.0F : 50.0F)))) {
                    if (suppressedKeys.contains(key)) {
                        float suppressedDistance = fs[0];
                        if (!SignalRadius.isLongRange(candidate.getType())) {
                            longRangeRadius = 50.0F;
                        }
                        if (suppressedDistance > longRangeRadius) {
                            continue;
                        }
                    }
                    if (SignalRadius.isLongRange(candidate.getType()) && ApiSecrets.isShowingSignal(candidate.getId())) {
                        showRadius = SignalRadius.farRadius(candidate.getType());
                    }
                    // A camera stays a candidate if its near overlay is showing and it is under 80
                    // m away. It also stays if it is within its search radius and either within 50
                    // m or the speed is at least 85% of a positive limit. Example: limit 50 at 200
                    // m and 40 km/h is skipped unless it is already shown under 80 m.
                    if ("camera".equals(TaxiUtils.normalizeType(candidate.getType()))) {
                        float cameraDistance = fs[0];
                        if ((!ApiSecrets.isShowingSignal(id) || !Float.isFinite(cameraDistance) || !(cameraDistance >= 0.0F)
                                || !(cameraDistance < 80.0F))
                                && (!Float.isFinite(cameraDistance) || !(cameraDistance >= 0.0F)
                                || !(cameraDistance <= FlightAlerts.getSearchRadius(limit, "extraurban"))
                                || !(cameraDistance <= 50.0F)
                                && (!Float.isFinite(currentKmh) || !(currentKmh >= 0.0F)
                                || limit > 0 && !(currentKmh >= limit * 85 / 100.0F)))) {
                            continue;
                        }
                    }
                    // Among the remaining signals, the nearest one inside its showRadius wins. Its
                    // limit is kept for the camera sound and the far banner.
                    float distance = fs[0];
                    if (distance <= showRadius && distance < bestDistance) {
                        bestLimit = limit;
                        bestDistance = distance;
                        best = candidate;
                    }
                }
            }
        }
        // nearRadius starts at 50 m for the near test below. Tracker and sound entries for keys
        // not seen this pass are dropped, and a sound playing for a vanished key is stopped.
        float nearRadius = 50.0F;
        ((HashMap) farTracker.state).keySet().retainAll(seenKeys);
        ((HashMap) sound.entries).keySet().retainAll(seenKeys);
        String playingKey = (String) sound.activeKey;
        if (playingKey != null && !seenKeys.contains(playingKey)) {
            sound.reset();
        }
        // With no winner, every alert is closed.
        if (best == null) {
            sound.reset();
            FlightUtils.releaseResources();
            ApiSecrets.dismissOverlay(this);
            activeSignal = null;
            activeSignalShown = false;
            return;
        }
        // If the active signal is now beyond its close radius, its overlays close and its
        // suppressed and exited marks are cleared. The close radius is the exit radius, or the far
        // radius for a shown camera when that is larger.
        TrafficSignal shown = activeSignal;
        if (shown != null) {
            float[] fs = new float[1];
            Location.distanceBetween(latitude, longitude, shown.getLatitude(), activeSignal.getLongitude(), fs);
            String type = activeSignal.getType();
            float radius = signalAlertRadius(activeSignal);
            float exitRadius = !SignalRadius.isLongRange(type) ? radius + 10.0F : longRangeExit;
            float closeRadius = "camera".equals(TaxiUtils.normalizeType(activeSignal.getType()))
                    && ApiSecrets.isShowingSignal(activeSignal.getId())
                    ? Math.max(exitRadius, SignalRadius.farRadius(activeSignal.getType())) : exitRadius;
            if (fs[0] > closeRadius) {
                Log.d("FAR", "Exited zone \u2192 closing FAR");
                FlightUtils.releaseResources();
                ApiSecrets.dismissOverlay(this);
                String key = signalKey(activeSignal);
                if (key != null) {
                    suppressedKeys.remove(key);
                    exitedKeys.remove(key);
                }
                activeSignal = null;
                activeSignalShown = false;
            }
        }
        String key = signalKey(best);
        // Camera warnings keep one ThresholdChecker per key. A level of 0 plays nothing, and levels 2
        // and above use a different sound from level 1. Any earlier sound is reset first.
        if ("camera".equals(TaxiUtils.normalizeType(best.getType()))
                && bestDistance <= FlightAlerts.getSearchRadius(bestLimit, "extraurban")) {
            if (DriverAccessGuard.isSignalRestricted(this, "camera")) {
                sound.reset();
            } else {
                String currentKey = (String) sound.activeKey;
                if (currentKey != null && !currentKey.equals(key)) {
                    sound.reset();
                }
                HashMap warnings = (HashMap) sound.entries;
                ThresholdChecker warning = (ThresholdChecker) warnings.get(key);
                if (warning == null) {
                    warning = new ThresholdChecker();
                    warning.baseline = bestLimit;
                    warning.warned95 = false;
                    warning.warned120 = false;
                    warnings.put(key, warning);
                } else {
                    warning.baseline = bestLimit;
                }
                // The new player and its key are stored in the sound state, so a later reset or a
                // vanished key can stop it. A creation failure resets that state.
                int level = warning.checkThreshold(currentKmh);
                if (level != 0) {
                    sound.reset();
                    int soundRes = level >= 2 ? R.raw.camera_overspeed : R.raw.camera_warning;
                    try {
                        MediaPlayer player = MediaPlayer.create(this, soundRes, ApiErrorHelper.alertAttributes(), 0);
                        if (player != null) {
                            sound.player = player;
                            sound.activeKey = key;
                            player.setVolume(1.0F, 1.0F);
                            player.setOnCompletionListener(new SoundCompletionListener(1, sound));
                            player.start();
                        }
                    } catch (Exception e) {
                        sound.reset();
                    }
                }
            }
        } else {
            sound.reset();
        }
        // The near overlay shows within 50 m, or 1000 m for long-range types, unless the key is
        // marked exited; in that case nothing more happens on this fix.
        if (SignalRadius.isLongRange(best.getType())) {
            nearRadius = 1000.0F;
        }
        if (bestDistance <= nearRadius) {
            if (!exitedKeys.contains(key)) {
                FlightUtils.releaseResources();
                ApiSecrets.showOverlay(this, best.getId(), best.getType(), signalKey(best));
                activeSignal = best;
                return;
            }
        } else {
            if (bestDistance <= nearRadius) {
                FlightUtils.releaseResources();
                ApiSecrets.showOverlay(this, best.getId(), best.getType(), signalKey(best));
                activeSignal = best;
                return;
            }
            // The far path runs when the best signal is not inside its far radius, or when it is a
            // camera without a shown near overlay. It closes the near overlay first and stops
            // there for suppressed keys.
            if (!(bestDistance < SignalRadius.farRadius(best.getType()))
                    || "camera".equals(TaxiUtils.normalizeType(best.getType())) && !ApiSecrets.isShowingSignal(best.getId())) {
                ApiSecrets.dismissOverlay(this);
                if (suppressedKeys.contains(key)) {
                    Log.d("FAR", "Suppressed FAR for key=" + key);
                    return;
                }
                // A far banner already showing this id only gets its limit and distance refreshed.
                if (FlightUtils.overlayView != null) {
                    int id = best.getId();
                    if (FlightUtils.overlayView != null && FlightUtils.playbackId == id) {
                        SpeedSignView farBanner = FlightUtils.secondaryOverlay;
                        if (farBanner != null) {
                            if (farBanner.limitKm != bestLimit) {
                                farBanner.limitKm = bestLimit;
                                farBanner.setSpeed(farBanner.speed);
                            }
                            FlightUtils.secondaryOverlay.setSpeed(bestDistance);
                        }
                        return;
                    }
                }
                int id = best.getId();
                String type = best.getType();
                // Restricted types show nothing, and an addView failure breaks out before the
                // sound and vibration. In both cases the signal is still recorded as active and
                // shown.
                showFar:
                {
                    if (!DriverAccessGuard.isSignalRestricted(this, type)) {
                        FlightUtils.type = type;
                        if (TaxiUtils.isAlertType(type)) {
                            Log.d("FAR", "SHOW called id=" + id + " dist=" + bestDistance);
                            if (FlightUtils.overlayView != null && FlightUtils.playbackId == id) {
                                SpeedSignView farBanner = FlightUtils.secondaryOverlay;
                                if (farBanner != null) {
                                    if (farBanner.limitKm != bestLimit) {
                                        farBanner.limitKm = bestLimit;
                                        farBanner.setSpeed(farBanner.speed);
                                    }
                                    FlightUtils.secondaryOverlay.setSpeed(bestDistance);
                                }
                            } else {
                                FlightUtils.releaseResources();
                                FlightUtils.playbackId = id;
                                FlightUtils.airportIata = key;
                                Context applicationContext = getApplicationContext();
                                FlightUtils.windowManager = (WindowManager) applicationContext.getSystemService("window");
                                int overlayType = Build.VERSION.SDK_INT >= 26 ? 2038 : 2002;
                                WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                                        SpeedSignView.getIconSize(applicationContext, type), -2, overlayType, 808, -3);
                                params.gravity = 49;
                                params.y = SpeedSignView.getRowHeight(applicationContext);
                                FlightUtils.secondaryOverlay = new SpeedSignView(applicationContext);
                                FlightUtils.secondaryOverlay.setData(type, bestLimit, bestDistance, false);
                                FlightUtils.overlayView = FlightUtils.secondaryOverlay;
                                FlightUtils.overlayView.setOnClickListener(new ClickAction2(11, this));
                                try {
                                    BannerOverlays.show(applicationContext, FlightUtils.windowManager, FlightUtils.overlayView,
                                            params);
                                    AppUtils.acquireScreenWake(applicationContext);
                                    Log.d("FAR", "Overlay ADDED to window");
                                } catch (Exception e) {
                                    Log.e("FAR", "addView failed", e);
                                    FlightUtils.releaseResources();
                                    break showFar;
                                }
                                // Non-camera far alerts play the warning sound once, after any
                                // previous far player is released; cameras get their sound from
                                // the threshold logic above.
                                if (!"camera".equals(TaxiUtils.normalizeType(type))) {
                                    try {
                                        MediaPlayer oldPlayer = FlightUtils.mediaPlayer;
                                        if (oldPlayer != null) {
                                            oldPlayer.release();
                                        }
                                    } catch (Exception ignored) {
                                    }
                                    FlightUtils.mediaPlayer = null;
                                    try {
                                        MediaPlayer player = MediaPlayer.create(applicationContext, R.raw.camera_warning,
                                                ApiErrorHelper.alertAttributes(), 0);
                                        FlightUtils.mediaPlayer = player;
                                        if (player != null) {
                                            player.setOnCompletionListener(new SoundCompletionListener(2, null));
                                            FlightUtils.mediaPlayer.start();
                                        }
                                    } catch (Exception ignored) {
                                    }
                                }
                                // Each new far banner comes with a 300 ms vibration, using
                                // VibrationEffect from API 26.
                                try {
                                    Vibrator vibrator = (Vibrator) applicationContext.getSystemService("vibrator");
                                    if (vibrator != null && vibrator.hasVibrator()) {
                                        if (Build.VERSION.SDK_INT >= 26) {
                                            vibrator.vibrate(android.os.VibrationEffect.createOneShot(300L, android.os.VibrationEffect.DEFAULT_AMPLITUDE));
                                        } else {
                                            vibrator.vibrate(300L);
                                        }
                                    }
                                } catch (Exception ignored) {
                                }
                            }
                        }
                    }
                }
                activeSignalShown = true;
                activeSignal = best;
            }
        }
    }

    /**
     * Clamps a bubble position to the screen. x runs from the margin to width minus view width
     * minus margin. y runs from status bar height plus margin to height minus view height minus
     * margin. An unmeasured view counts as 72 dp. Example: 1080 px wide at density 3, with a 36 px
     * margin and a 216 px view, gives x in 36–828.
     */
    public final Point clampPosition(int x, int y) {
        int[] screenSize = new int[2];
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        screenSize[0] = displayMetrics.widthPixels;
        screenSize[1] = displayMetrics.heightPixels;
        int screenWidth = screenSize[0];
        int screenHeight = screenSize[1];
        View view = this.floatingView;
        int viewWidth = view != null && view.getWidth() > 0 ? this.floatingView.getWidth() : dp(72);
        View sameView = this.floatingView;
        int viewHeight = sameView != null && sameView.getHeight() > 0 ? this.floatingView.getHeight() : dp(72);
        int margin = bubbleMarginPx;
        int identifier = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int topLimit = (identifier > 0 ? getResources().getDimensionPixelSize(identifier) : dp(24)) + margin;
        int clampedX = Math.max(margin, Math.min(screenWidth - viewWidth - margin, x));
        int clampedY = Math.max(topLimit, Math.min(screenHeight - viewHeight - margin, y));
        return new Point(clampedX, clampedY);
    }

    /**
     * The drawer is removed only when a camera is active; the id is cleared either way.
     */
    public final void clearActiveCamera() {
        if (this.activeCameraId != null) {
            DrawerController.remove();
        }
        this.activeCameraId = null;
    }

    /**
     * Rounds density times dp. Example: density 2.75 and 12 dp give 33 px.
     */
    public final int dp(int dp) {
        return Math.round(getResources().getDisplayMetrics().density * dp);
    }

    /**
     * Removes the dim overlay and then the bubble. A failed removeView is ignored, and
     * floatingView is cleared so showFloatingBubble can add a new one.
     */
    public final void removeFloatingBubble() {
        if (windowManager != null && floatingView != null) {
            DimOverlayManager.removeDim(floatingView);
            try {
                windowManager.removeView(floatingView);
            } catch (Exception ignored) {
            }
            floatingView = null;
        }
    }

    /**
     * Skipped while shutting down, while a fetch is pending or when logged out. Otherwise it marks
     * the fetch pending, stamps its time and sequence, and runs CameraFetchJob on a new thread for
     * candidates within 30 km of the point.
     */
    public final void fetchFixedCameras(double lat, double lon) {
        if (shuttingDown || cameraFetchPending) return;
        if (!ServiceController.isLoggedIn(this)) return;

        RouteSessionHolder holder = new RouteSessionHolder(this);

        cameraFetchPending = true;
        lastCameraFetchMillis = SystemClock.elapsedRealtime();
        int currentFetchSequence =
                ++fetchSequence;

        final OkHttpClient httpClient = ConfigDefaults.DEFAULT_CONFIG;
        final String fixedCameraUrl =
                BackendConfig.API + "get_fixed_camera_candidates.php"
                        + "?latitude=" + lat
                        + "&longitude=" + lon
                        + "&radius_km=30";
        new Thread(new CameraFetchJob(
                this,
                httpClient,
                fixedCameraUrl,
                holder,
                currentFetchSequence
        )).start();
    }

    /**
     * Called off the main looper, it re-posts itself and returns. The counter is incremented
     * before the token, driver and location checks, so a skipped call still advances it. The
     * request carries the token as a Bearer header and runs in a BackgroundJob on a new thread.
     */
    public final void initSignals() {
        if (Looper.myLooper() != getMainLooper()) {
            postHandler.post(new LocationServiceTask2(this, 1));
            return;
        }

        if (shuttingDown) return;

        int currentSessionCounter =
                ++sessionCounter;

        Log.e("INIT_SIGNALS", "initSignals() CALLED");

        final OkHttpClient httpClient =
                ConfigDefaults.DEFAULT_CONFIG;

        String token = ApiSecrets.token;
        String driverId = TaxiUtils2.getDriverId(this);

        if (token == null
                || token.isEmpty()
                || driverId.isEmpty()) {
            return;
        }

        Location location = lastLocation;
        if (location == null) {
            return;
        }

        double latitude = location.getLatitude();
        double longitude = lastLocation.getLongitude();

        if (!isValidCoordinate(latitude, longitude)) {
            return;
        }

        String url =
                BackendConfig.API + "get_signal.php"
                        + "?latitude=" + latitude
                        + "&longitude=" + longitude;

        okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
        builder.url(url);
        builder.header("Authorization", "Bearer ".concat(token));
        final okhttp3.Request request = builder.build();
        new Thread(new BackgroundJob(
                this,
                httpClient,
                request,
                currentSessionCounter,
                token,
                driverId,
                1
        )).start();
    }

    /**
     * True only when an active network reports itself connected; no ConnectivityManager gives
     * false.
     */
    public final boolean isNetworkAvailable() {
        ConnectivityManager connMgr =
                (ConnectivityManager)
                        getSystemService(CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork =
                connMgr != null ? connMgr.getActiveNetworkInfo() : null;

        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * True when a tracked zone with the same normalized type lies within 100 m. A null type or no
     * zones gives false.
     */
    public final boolean isNearTrackedZone(String type, double lat, double lon) {
        if (trackedZones.isEmpty() || type == null) return false;

        type = TaxiUtils.normalizeType(type);

        float[] results = new float[1];

        int size = trackedZones.size();
        for (int index = 0; index < size; index++) {
            TrackedZone zone = (TrackedZone) trackedZones.get(index);
            if (zone.type.equals(type)) {
                Location.distanceBetween(
                        lat,
                        lon,
                        zone.latitude,
                        zone.longitude,
                        results
                );

                if (results[0] <= 100.0F) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * After a configuration change, an attached bubble is re-clamped to the new screen size, moved
     * and its position saved. A bubble without a window token is left alone.
     */
    @Override
    public final void onConfigurationChanged(
            Configuration newConfig
    ) {
        super.onConfigurationChanged(
                newConfig
        );
        if (floatingView == null
                || floatingView.getWindowToken() == null)
            return;
        Point clamped =
                clampPosition(
                        floatingParams.x,
                        floatingParams.y
                );
        floatingParams.x =
                clamped.x;
        floatingParams.y =
                clamped.y;
        windowManager.updateViewLayout(
                floatingView, floatingParams);
        saveBubblePosition(
                floatingParams.x,
                floatingParams.y
        );
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // The foreground notification goes up before anything else. If that is refused, the
        // service stops without setting created.
        try {
            startForegroundNotification();
        } catch (SecurityException | IllegalStateException e) {
            stopSelf();
            return;
        }
        // A logged-out user stops the service. created stays false, so onDestroy only clears the
        // running flag.
        if (!ServiceController.isLoggedIn(this)) {
            stopForeground(true);
            stopSelf();
            return;
        }
        created = true;
        serviceStartNanos = SystemClock.elapsedRealtimeNanos();
        SessionUtils.startSession(this);
        // ServiceController.paused is set here and cleared in onDestroy.
        ServiceController.paused = true;
        Log.d("LocationService", "onCreate()");
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= 26) {
            NotificationChannel channel = new NotificationChannel("location_channel", "TaxiPro", NotificationManager.IMPORTANCE_LOW);

            NotificationManager manager =
                    getSystemService(NotificationManager.class);

            manager.createNotificationChannel(channel);
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this,
                0,
                new Intent(this, menu.class),
                PendingIntent.FLAG_UPDATE_CURRENT
                        | PendingIntent.FLAG_IMMUTABLE
        );

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this, "location_channel");

        builder.setSmallIcon(R.drawable.combo);
        builder.setPriority(2);
        builder.setContentTitle(
                "TaxiPro \u043f\u0440\u043e\u0441\u043b\u0435\u0434\u044f\u0432\u0430 \u043c\u0435\u0441\u0442\u043e\u043f\u043e\u043b\u043e\u0436\u0435\u043d\u0438\u0435\u0442\u043e"
        );
        builder.setContentText(
                "\u0420\u0430\u0431\u043e\u0442\u0438 \u0432\u044a\u0432 \u0444\u043e\u043d\u043e\u0432 \u0440\u0435\u0436\u0438\u043c"
        );
        builder.setContentIntent(pendingIntent);

        // This second notification uses the same id 1 and replaces the first one's text. On API
        // 34+ with a location permission it is posted again with the location service type. A
        // SecurityException stops the service.
        try {
            startForeground(1, builder.build());

            if (sdk >= 34) {
                boolean hasFine =
                        ContextCompat.checkSelfPermission(
                                this,
                                "android.permission.ACCESS_FINE_LOCATION"
                        ) == 0;

                boolean hasCoarse =
                        ContextCompat.checkSelfPermission(
                                this,
                                "android.permission.ACCESS_COARSE_LOCATION"
                        ) == 0;

                if (hasFine || hasCoarse) {
                    startForeground(1, builder.build(), android.content.pm.ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
                }
            }
        } catch (SecurityException e) {
            Log.e("LocationService",
                    "startForeground failed. Missing runtime permission?",
                    e);
            stopSelf();
        }
        // The info poller is started once; onDestroy stops it and cancels its notification.
        MessageNoticeManager noticeManager = wakeLockHelper = new MessageNoticeManager(this);
        ClientInfoProvider provider = new ClientInfoProvider(this, noticeManager);
        watchdog = provider;
        if (!provider.running) {
            provider.running = true;
            ((Handler) provider.handler).post((InfoPollTask) provider.task);
        }
        // delayedStartTask runs 30 s later unless onDestroy clears startDelayHandler first.
        startDelayHandler.postDelayed(delayedStartTask, 30_000L);
        // Every receiver onCreate registers is unregistered in onDestroy. signalClosedReceiver and
        // farClosedReceiver both listen for SIGNAL_ALERT_CLOSED.
        LocalBroadcastManager.getInstance(this).registerReceiver(signalClosedReceiver, new IntentFilter(
                "com.example.taxipro.SIGNAL_ALERT_CLOSED"
        ));
        LocalBroadcastManager.getInstance(this).registerReceiver(selfSignalReceiver, new IntentFilter("com.example.taxipro.SELF_SIGNAL_POSTED"));
        LocalBroadcastManager.getInstance(this).registerReceiver(accessPauseReceiver, new IntentFilter("com.example.taxipro.ACCESS_PAUSE_CHANGED"));
        IntentFilter filter = new IntentFilter();

        filter.addAction("com.example.taxipro.ACTION_SHOW_BUBBLE");
        filter.addAction("com.example.taxipro.ACTION_HIDE_BUBBLE");
        filter.addAction("com.example.taxipro.REFRESH_FLOATING");
        LocalBroadcastManager.getInstance(this).registerReceiver(bubbleReceiver, filter);

        // handleLocation checks floatingBubble, cameraMonitor and roadEventTracker for null, so a
        // fix arriving before these are built skips them.
        floatingBubble = new SpeedCameraMonitor(
                this,
                new LocationServiceTask2(this, 3)
        );
        bubblePrefs = getSharedPreferences("bubble_prefs", MODE_PRIVATE);
        bubbleMarginPx = dp(12);
        // Paired with configure(this, false) in onDestroy.
        PanicState.configure(this, true);
        postHandler.post(bubbleTask);
        signalNotifier = new CameraOverlayController(this);
        ActionListener actionListener = new ActionListener(8, this);
        LocationServiceTask2 showRunnable = new LocationServiceTask2(this, 4);
        overlayController = new StatusPoller(
                this,
                actionListener,
                showRunnable
        );
        roadEventTracker = new JourneyTracker(this);
        cameraMonitor = new SignalAlertController(this);
        locationClient = LocationServices.getFusedLocationProviderClient(this);
        locationCallback = new LocationCallbackRelay(this, 0);
        SharedPreferences prefs = getSharedPreferences("driver_prefs", MODE_PRIVATE);
        requestQueue = RequestQueueHolder.getRequestQueue(getApplicationContext());
        // cameraTask is posted once per instance, guarded by the initialized flag.
        if (!initialized && !shuttingDown) {
            initialized = true;
            postHandler.post(cameraTask);
        }
        ServiceWatchdog.schedule(this);
        // First camera-zone request. Later ones come from handleLocation while the session is not
        // ready, subject to the 30 s throttle.
        fetchCameraZones();
        // A stored id that is absent or not numeric yields 0.
        String id = prefs.getString("id", "0");
        try {
            driverId = Integer.parseInt(id);
        } catch (Exception e) {
            driverId = 0;
        }
        Log.d("DRIVER_ID_TEST", "Loaded driverId=" + driverId);
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(nearHiddenReceiver,
                        new IntentFilter("com.example.taxipro.ACTION_NEAR_HIDDEN")
                );
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(cameraDismissedReceiver,
                        new IntentFilter("com.example.taxipro.FIXED_CAMERA_DISMISSED")
                );
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(settingsReceiver,
                        new IntentFilter("com.example.taxipro.FIXED_CAMERA_SETTINGS_CHANGED")
                );
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(signalVotedReceiver,
                        new IntentFilter("com.example.taxipro.ACTION_SIGNAL_VOTED")
                );
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(this.nearForceCloseReceiver,
                        new IntentFilter("com.example.taxipro.NEAR_ALERT_FORCE_CLOSE")
                );
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(this.farClosedReceiver,
                        new IntentFilter(
                                "com.example.taxipro.SIGNAL_ALERT_CLOSED"
                        )
                );
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(signalModeReceiver,
                        new IntentFilter("com.example.taxipro.ACTION_SIGNAL_MODE")
                );
        LocalBroadcastManager.getInstance(this).registerReceiver(
                farHiddenReceiver,
                new IntentFilter("com.example.taxipro.ACTION_FAR_HIDDEN")
        );
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            AlarmManager alarmManager = (AlarmManager)
                    getSystemService(Context.ALARM_SERVICE);

            if (alarmManager != null && !alarmManager.canScheduleExactAlarms()) {
                try {
                    new Intent(
                            "android.settings.REQUEST_SCHEDULE_EXACT_ALARM"
                    ).setData(Uri.parse("package:" + getPackageName()));
                } catch (Exception ignored) {
                }
            }
        }
        // Dismissed signals are restored from preferences: the set as stored, and the map with
        // expiry times.
        signalsPrefs = getSharedPreferences("signals_prefs", MODE_PRIVATE);
        dismissedSet.clear();
        dismissedSet.addAll(
                signalsPrefs.getStringSet("dismissed_set", new HashSet<>())
        );
        HashMap map = dismissedMap;
        map.clear();
        Set<String> stored =
                signalsPrefs.getStringSet("dismissed_map", new HashSet<>());
        long now = System.currentTimeMillis();
        boolean cleaned = false;

        // Entries are stored as "key|expiresAtMillis"; expired ones are dropped
        for (String entry : stored) {
            // An entry with no separator or an empty key is skipped, and so is one whose expiry is
            // not a number. Example: with now at 4000, 'k|5000' is kept and 'k|3000' is dropped.
            int sep = entry.lastIndexOf('|');
            if (sep <= 0) continue;
            String key = entry.substring(0, sep);
            long until;
            try {
                until = Long.parseLong(entry.substring(sep + 1));
            } catch (NumberFormatException e) {
                continue;
            }
            if (until > now) {
                map.put(key, until);
            } else {
                cleaned = true;
            }
        }
        // Preferences are rewritten only when an expired entry was dropped; malformed entries
        // alone do not trigger a rewrite.
        if (cleaned) {
            HashSet renewed = new HashSet<>();
            for (java.util.Map.Entry e : (Set<java.util.Map.Entry>) map.entrySet()) {
                renewed.add((String) e.getKey() + "|" + e.getValue());
            }
            signalsPrefs.edit()
                    .putStringSet("dismissed_map", renewed)
                    .apply();
        }
        // With both providers off, the service keeps running without updates and only logs. With a
        // location permission it requests 1 s updates (300 ms minimum, no distance filter) and
        // reads the last known location. With neither permission it stops.
        LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);

        if (lm == null || (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                && !lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
            Log.w("LocationService",
                    "GPS \u0435 \u0438\u0437\u043a\u043b\u044e\u0447\u0435\u043d \u2013 \u043d\u044f\u043c\u0430 \u0434\u0430 \u0441\u0435 \u0441\u043b\u0435\u0434\u0438.");
        } else if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") == 0
                || ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") == 0) {
            requestLocationUpdates(1000L, 300L, 0.0F);
            RouteSessionHolder holder = new RouteSessionHolder(this);
            Task<Location> lastLocationTask = locationClient.getLastLocation();
            AppCallbacks callbacks = new AppCallbacks(this, holder);
            lastLocationTask.addOnSuccessListener(TaskExecutors.MAIN_THREAD, callbacks);
            if (Build.VERSION.SDK_INT >= 34) {
                boolean hasFine = ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") == 0;
                boolean hasCoarse = ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") == 0;

                if (!hasFine && !hasCoarse) {
                    Log.w("LocationService", "upgrade skipped: no location runtime permission yet");
                } else {
                    NotificationCompat.Builder upgradeBuilder =
                            new NotificationCompat.Builder(this, "location_channel");

                    upgradeBuilder.setSmallIcon(R.drawable.combo);
                    upgradeBuilder.setPriority(2);
                    upgradeBuilder.setContentTitle(
                            "TaxiPro \u043f\u0440\u043e\u0441\u043b\u0435\u0434\u044f\u0432\u0430 \u043c\u0435\u0441\u0442\u043e\u043f\u043e\u043b\u043e\u0436\u0435\u043d\u0438\u0435\u0442\u043e"
                    );
                    upgradeBuilder.setContentText(
                            "\u0420\u0430\u0431\u043e\u0442\u0438 \u0432\u044a\u0432 \u0444\u043e\u043d\u043e\u0432 \u0440\u0435\u0436\u0438\u043c"
                    );
                    upgradeBuilder.setContentIntent(pendingIntent);

                    startForeground(1, upgradeBuilder.build(), android.content.pm.ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
                    Log.d("LocationService", "upgraded to FOREGROUND_SERVICE_TYPE_LOCATION");
                }
            }
        } else {
            stopSelf();
        }
        IntentFilter appFilter = new IntentFilter();

        appFilter.addAction("com.example.taxipro.ACTION_APP_FOREGROUND");
        appFilter.addAction("com.example.taxipro.ACTION_APP_BACKGROUND");

        LocalBroadcastManager.getInstance(this).registerReceiver(
                appStateReceiver,
                appFilter
        );
        Log.d("APP_STATE", "appStateReceiver registered");
        // LocationServiceTask2 variant 5 runs 8 s after creation, unless onDestroy clears
        // postHandler first.
        postHandler.postDelayed(new LocationServiceTask2(this, 5), 8000L);

        Log.d("DRIVER_ID_TEST", "Loaded driverId=" + driverId);
    }

    /**
     * An instance that never finished onCreate only clears the running flag. Otherwise
     * shuttingDown is raised first and the session counter bumped, so callbacks still queued see
     * the service as stopping.
     */
    @Override
    public final void onDestroy() {
        if (!created) {
            ServiceController.serviceRunning = false;
            super.onDestroy();
            return;
        }

        shuttingDown = true;
        sessionCounter++;

        PanicState.configure(this, false);

        SignalAlertController monitor = cameraMonitor;
        if (monitor != null) {
            monitor.disabled = true;
            Context monitorContext = monitor.context;
            LocalBroadcastManager.getInstance(monitorContext).unregisterReceiver(monitor.pauseReceiver);
            PrefChangeListener listener = monitor.prefsListener;
            monitor.prefs.unregisterOnSharedPreferenceChangeListener(listener);
            monitor.mainHandler.removeCallbacksAndMessages(null);
            monitor.reset();
            monitor.executor.shutdownNow();
            cameraMonitor = null;
        }

        // The road-event tracker is closed before its state is cleared, and the field is then set
        // to null, so a late fix skips it.
        JourneyTracker tracker = roadEventTracker;
        if (tracker != null) {
            tracker.closed = true;
            tracker.reset();
            tracker.points = Collections.EMPTY_LIST;
            RouteSessionHolder approach = tracker.queue;
            ((HashSet) approach.primary).clear();
            ((HashMap) ((DriverServiceHelper) approach.secondary).state).clear();
            roadEventTracker = null;
        }

        handler.removeCallbacksAndMessages(null);

        // Stand requests are cancelled by their stateLock tag, and the shared state is dropped so
        // getActiveCandidate returns null.
        com.android.volley.RequestQueue queue = requestQueue;
        if (queue != null) {
            queue.cancelAll(stateLock);
        }

        currentState = null;

        ApiSecrets.dismissOverlay(this);
        FlightUtils.releaseResources();

        BroadcastReceiver[] receivers = {
                accessPauseReceiver,
                nearHiddenReceiver,
                signalVotedReceiver,
                nearForceCloseReceiver,
                farClosedReceiver,
                farHiddenReceiver
        };

        // These six receivers are unregistered here; the rest follow after super.onDestroy, each
        // in its own try.
        for (BroadcastReceiver receiver : receivers) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        }

        postHandler.removeCallbacksAndMessages(null);
        pendingAlerts.clear();
        ((HashMap) farTracker.state).clear();
        SearchIndex sound = nearAlertState;
        sound.reset();
        ((HashMap) sound.entries).clear();
        ((HashMap) cameraTracker.state).clear();
        MessageSender.hide();

        ClientInfoProvider provider = watchdog;
        if (provider != null) {
            provider.running = false;
            ((Handler) provider.handler).removeCallbacks((InfoPollTask) provider.task);
            InfoNotifier.cancel(provider.activity);
            watchdog = null;
        }

        MessageNoticeManager noticeManager = wakeLockHelper;
        if (noticeManager != null) {
            noticeManager.reset();
            wakeLockHelper = null;
        }

        com.android.volley.RequestQueue cameraQueue = requestQueue;
        if (cameraQueue != null) {
            cameraQueue.cancelAll(requestLock);
        }

        // configEpoch moves past the value given to any earlier CameraZoneCallback.
        configEpoch++;
        SessionGate.clearSession(this);
        StatusPoller session = this.overlayController;
        if (session != null) {
            session.close();
            this.overlayController = null;
        }

        CameraOverlayController notifier = this.signalNotifier;
        if (notifier != null) {
            notifier.reset();
            this.signalNotifier = null;
        }
        SpeedCameraMonitor bubble = this.floatingBubble;
        if (bubble != null) {
            bubble.close();
        }

        // Both controller flags are cleared, and any session alarms are cancelled under the
        // SessionUtils lock.
        ServiceController.paused = false;
        ServiceController.serviceRunning = false;

        synchronized (SessionUtils.class) {
            FlightAlarmScheduler manager = SessionUtils.sessionManager;
            if (manager != null) {
                manager.cancelAll();
                SessionUtils.sessionManager = null;
            }
        }

        super.onDestroy();

        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(appStateReceiver);
        } catch (Exception ignored) {
        }
        Log.d("APP_STATE", "appStateReceiver unregistered");

        // A SIGNAL_ALERT_CLOSED broadcast now, and a NEAR_ALERT_FORCE_CLOSE broadcast later, go
        // out to local listeners.
        LocalBroadcastManager.getInstance(this)
                .sendBroadcast(new Intent("com.example.taxipro.SIGNAL_ALERT_CLOSED"));

        // Fused and legacy location updates are removed, and failures are ignored.
        try {
            locationClient.removeLocationUpdates(locationCallback);
        } catch (Exception ignored) {
        }

        LocationManager manager = locationManager;
        if (manager != null) {
            ServiceLocationListener listener = legacyListener;
            if (listener != null) {
                try {
                    manager.removeUpdates(listener);
                } catch (Exception ignored) {
                }
            }
        }

        legacyUpdatesActive = false;

        startDelayHandler.removeCallbacksAndMessages(null);

        try {
            LocalBroadcastManager.getInstance(this)
                    .unregisterReceiver(selfSignalReceiver);
        } catch (Exception ignored) {
        }

        try {
            LocalBroadcastManager.getInstance(this)
                    .unregisterReceiver(signalClosedReceiver);
        } catch (Exception ignored) {
        }

        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(bubbleReceiver);
        } catch (Exception ignored) {
        }

        try {
            LocalBroadcastManager.getInstance(this)
                    .unregisterReceiver(cameraDismissedReceiver);
        } catch (Exception ignored) {
        }

        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(settingsReceiver);
        } catch (Exception ignored) {
        }

        clearActiveCamera();

        try {
            Intent closeIntent = new Intent(
                    "com.example.taxipro.NEAR_ALERT_FORCE_CLOSE"
            );

            LocalBroadcastManager.getInstance(this)
                    .sendBroadcast(closeIntent);
        } catch (Exception ignored) {
        }

        try {
            LocalBroadcastManager.getInstance(this)
                    .unregisterReceiver(signalModeReceiver);
        } catch (Exception ignored) {
        }

        try {
            JSONObject payload = new JSONObject();

            payload.put("type", "offline");
            payload.put("driver_id", driverId);
        } catch (Exception ignored) {
        }

        // Retry callbacks and the floating bubble are cleared last.
        retryHandler.removeCallbacksAndMessages(null);

        removeFloatingBubble();
    }

    /**
     * An uncreated or logged-out instance stops and returns START_NOT_STICKY, so the system does
     * not restart it. An intent with device_automatic_start shows the bubble when the app is not
     * in the foreground; any other non-null intent clears ServiceController.serviceRunning.
     * ACTION_REFRESH_SIGNALS re-ensures the notification and re-fetches signals when online.
     */
    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        if (!created || !ServiceController.isLoggedIn(this)) {
            shuttingDown = true;
            stopSelf();
            return START_NOT_STICKY;
        }

        Log.d("LocationService", "onStartCommand");

        if (intent != null && intent.getBooleanExtra("device_automatic_start", false)) {
            if (!GlobalClass.isAppInForeground()) {
                showFloatingBubble();
            }
        } else if (intent != null) {
            ServiceController.serviceRunning = false;
        }

        if (intent != null
                && "com.example.taxipro.ACTION_REFRESH_SIGNALS".equals(intent.getAction())) {

            startForegroundNotification();

            Log.d("LocationService",
                    "\u041e\u0431\u043d\u043e\u0432\u044f\u0432\u0430\u043d\u0435 \u043d\u0430 \u0441\u0438\u0433\u043d\u0430\u043b\u0438\u0442\u0435 \u043f\u043e \u0437\u0430\u044f\u0432\u043a\u0430");

            if (isNetworkAvailable()) {
                initSignals();
            }
        }

        return START_STICKY;
    }

    /**
     * While the instance is created and logged in, removing the task schedules this service to
     * start again 1 s later through a one-shot immutable intent. The alarm is exact and allowed
     * while idle, unless API 31+ denies exact alarms, in which case an inexact alarm is used.
     */
    @Override
    public final void onTaskRemoved(Intent rootIntent) {
        if (created && ServiceController.isLoggedIn(this)) {
            Intent restart = new Intent(getApplicationContext(), LocationService.class);
            restart.setPackage(getPackageName());

            PendingIntent pendingIntent = PendingIntent.getService(
                this, 1001, restart, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE
            );

            AlarmManager alarmService = (AlarmManager) getSystemService(ALARM_SERVICE);
            long triggerTime = SystemClock.elapsedRealtime() + 1000;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (alarmService.canScheduleExactAlarms()) {
                    alarmService.setExactAndAllowWhileIdle(
                        AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime, pendingIntent
                    );
                } else {
                    alarmService.set(
                        AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime, pendingIntent
                    );
                }
            } else {
                alarmService.setExactAndAllowWhileIdle(
                    AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerTime, pendingIntent
                );
            }

            super.onTaskRemoved(rootIntent);
            return;
        }

        super.onTaskRemoved(rootIntent);
    }

    /**
     * Always runs on the main looper. Unknown, restricted or null types drop the signal, and so
     * does the absence of any fix. Signals near a tracked zone are entered in the ledger and
     * removed from pending. Otherwise the ledger may retire the signal, seen signals leave
     * pending, and the camera monitor may take it. Anything within 10 km is queued, and
     * pendingAlertTask is removed and re-posted so at most one copy is waiting.
     */
    public final void handleSignal(TrafficSignal signal) {
        if (Looper.myLooper() != getMainLooper()) {
            postHandler.post(new TaskRunnable(9, this, signal));
            return;
        }

        if (shuttingDown) return;
        if (DriverAccessGuard.isSignalRestricted(this, signal.getType())) return;
        String type = signal.getType();
        double lat = signal.getLatitude();
        double lon = signal.getLongitude();
        if (type == null) return;
        if (lastLocation == null) return;
        type = TaxiUtils.normalizeType(type);
        switch (TaxiUtils.normalizeType(type)) {
            case "camera":
            case "closed":
            case "daimov":
            case "danger":
            case "repair":
            case "strike":
            case "dai":
            case "led":
            case "ptp":
            case "sos":
            case "fire":
            case "hail":
            case "test":
            case "flood":
            case "panic":
                break;
            default:
                return;
        }

        // Pending alerts are keyed by RouteSessionHolder.signalKey, not by this class's signalKey.
        String key = RouteSessionHolder.signalKey(signal);
        if (isNearTrackedZone(type, lat, lon)) {
            synchronized (RoadSignalParser.class) {
                if (RoadSignalParser.getLedger(this).shouldNotifyEntry(
                        signal,
                        true
                )) {
                    RoadSignalParser.saveLedger(this);
                }
            }

            pendingAlerts.remove(key);
            return;
        }
        float[] results = new float[1];
        Location.distanceBetween(
                lastLocation.getLatitude(),
                lastLocation.getLongitude(),
                lat,
                lon,
                results
        );
        float distanceMeters = results[0];
        double driverDistanceMeters = distanceMeters;
        Location currentLoc = lastLocation;

        synchronized (RoadSignalParser.class) {
            long now = SystemClock.elapsedRealtime();
            long fixAgeMillis = currentLoc == null
                    ? -1L
                    : now - currentLoc.getElapsedRealtimeNanos() / 1_000_000L;
            // A fix counts as current with an accuracy of 0–25 m and an age of 0–15 s; the ledger
            // receives that flag together with the driver's distance.
            boolean currentFix = currentLoc != null
                    && currentLoc.hasAccuracy()
                    && Float.isFinite(currentLoc.getAccuracy())
                    && currentLoc.getAccuracy() >= 0f
                    && currentLoc.getAccuracy() <= 25f
                    && fixAgeMillis >= 0L
                    && fixAgeMillis <= 15_000L;

            if (RoadSignalParser.getLedger(this).shouldRetire(
                    signal,
                    driverDistanceMeters,
                    currentFix,
                    now
            )) {
                RoadSignalParser.saveLedger(this);
            }
        }
        // Signals the ledger reports as already seen leave the pending queue, and processing
        // stops.
        if (!RoadSignalParser.isUnseenSignal(this, signal)) {
            pendingAlerts.remove(key);
            return;
        }
        // If the camera monitor shows the signal itself, the signal is not queued here.
        if (cameraMonitor != null
                && cameraMonitor.show(
                signal,
                signalSpeedLimit(signal)
        )) {
            return;
        }
        // A NaN distance or one over 10 km queues nothing.
        if (!Float.isFinite(distanceMeters) || distanceMeters > 10_000f) {
            return;
        }

        pendingAlerts.put(key, signal);
        postHandler.removeCallbacks(pendingAlertTask);
        postHandler.post(pendingAlertTask);
    }

    /**
     * True when the driver's own panic request is active, or when it is arming with a positive
     * active_at that server time has reached. Example: arming with active_at 1000 gives false at
     * 999 and true at 1000. No request gives false.
     */
    public final boolean isDriverActive() {
        JSONObject request = PanicState.getInstance(this)
                .getOwnRequest();
        if (request == null) {
            return false;
        }
        String state = request.optString("state");
        long now =
                PanicState.getInstance(this)
                        .getServerNowSeconds();

        long activeAt = request.optLong("active_at");
        return "active".equals(state)
                || "arming".equals(state)
                && activeAt > 0
                && now >= activeAt;
    }

    /**
     * Requests the camera zone list through Volley, with at most one request in flight and at
     * least 30 s between requests. An empty SessionGate key blocks it. A new key cancels in-flight
     * zone requests, bumps the epoch and lifts the 30 s wait. cameraRefreshScheduled stays set
     * until something outside this method clears it.
     */
    public final void fetchCameraZones() {

        if (shuttingDown) return;
        if (requestQueue == null) return;

        String key =
                SessionGate.computeKey(this);

        if (key.isEmpty()) return;

        if (!key.equals(currentDriverKey)) {

            requestQueue.cancelAll(requestLock);

            cameraRefreshScheduled = false;

            configEpoch++;

            currentDriverKey = key;

            nextSignalFetchTime = 0L;
        }

        long now =
                SystemClock.elapsedRealtime();

        if (cameraRefreshScheduled) return;
        if (now < nextSignalFetchTime) return;

        // The 30 s window starts when the request is made, not when it completes.
        nextSignalFetchTime =
                now + 30000L;
        cameraRefreshScheduled = true;
        int epoch = ++configEpoch;
        JsonArrayRequest request = new JsonArrayRequest(0, BackendConfig.API + "get_camera_zones.php", null,
                new CameraZoneCallback(this, epoch, key), new CameraZoneCallback(this, epoch, key));
        request.setShouldCache(false);
        request.setTag(requestLock);

        requestQueue.add(request);
    }

    /**
     * Fetches the stand list for TAXI drivers only, one request at a time. The first fetch, with
     * no lastStandLocation, goes out at once. After that it needs 5 s and then either 30 s or 1000
     * m of movement. Example: 10 s and 1200 m fetches, 10 s and 200 m waits, and 35 s fetches
     * regardless of movement.
     */
    public final void fetchStandZones(LocationState state) {

        if (standFetchPending) return;
        if (requestQueue == null) return;

        SharedPreferences prefs =
                getSharedPreferences("driver_prefs", MODE_PRIVATE);

        String role =
                prefs.getString("driving_role", "");

        if (!"TAXI".equals(role)) return;
        long now =
                SystemClock.elapsedRealtime();
        long elapsed =
                now - lastStandUpdateMillis;

        Location currentLocation =
                state.location;

        if (lastStandLocation != null) {

            boolean enoughTime =
                    elapsed >= STAND_UPDATE_MIN_INTERVAL_MS;

            boolean forcedRefresh =
                    elapsed >= STAND_UPDATE_MAX_INTERVAL_MS;

            float movedDistance =
                    lastStandLocation.distanceTo(
                            currentLocation
                    );

            boolean movedEnough =
                    movedDistance >= STAND_UPDATE_DISTANCE_METERS;

            // Skips while under 5 s, or while under 30 s without 1000 m of movement.
            if (!enoughTime
                    || !forcedRefresh && !movedEnough) {

                return;
            }
        }
        standFetchPending = true;
        lastStandUpdateMillis = now;
        lastStandLocation =
                new Location(currentLocation);
        StandFavoritesRequest request =
                buildApiRequest(this, state, "zones_stand_list.php", null, new StandFetchCallback(this, state, 0), new StandFetchCallback(this, state, 1)
                );
        request.setTag(
                stateLock);

        requestQueue.add(request);
    }

    /**
     * The detected zone is the first zone, in list order, whose radius contains the fix; none is
     * detected until standZonesReady. An unchanged zone is reported only when forced. An unforced
     * report of the last reported zone waits 5 s after the previous one. Same zone goes to
     * heartbeat, no zone to checkout, and a new zone to checkin.
     */
    public final void reportStandZone(
            LocationState state,
            boolean force
    ) {

        if (checkinPending) return;
        if (requestQueue == null) return;
        if (!state.matchesContext(this)) return;

        Location location =
                state.location;

        if (!LocationState.isValidFix(location)) return;
        Integer detectedZoneId = null;
        if (standZonesReady) {
            int size = standZones.size();
            for (int index = 0; index < size; index++) {
                StandItem zone = (StandItem) standZones.get(index);
                float[] distanceResult =
                        new float[1];

                Location.distanceBetween(
                        location.getLatitude(),
                        location.getLongitude(),
                        zone.latitude,
                        zone.longitude,
                        distanceResult
                );

                boolean insideZone =
                        distanceResult[0] <= zone.radius;

                if (insideZone) {
                    detectedZoneId = zone.id;
                    break;
                }
            }
        }
        boolean sameZone =
                Objects.equals(detectedZoneId, currentZoneId);
        if (sameZone && !force) return;
        long now =
                SystemClock.elapsedRealtime();

        if (!force
                && Objects.equals(detectedZoneId, lastReportedZoneId)
                && now - lastHeartbeatMillis < ZONE_HEARTBEAT_INTERVAL_MS) {

            return;
        }
        String endpoint =
                sameZone
                        ? "driver_heartbeat.php"
                        : detectedZoneId == null
                        ? "zones_checkout.php"
                        : "zones_checkin.php";
        // Sequence = (persisted generation << 40) + millis since service start + 1
        long observationSeq = 0L;
        long fixNanos = location.getElapsedRealtimeNanos();
        long startedAtNanos = serviceStartNanos;
        if (fixNanos > startedAtNanos) {
            if (observationGeneration == 0L) {
                SharedPreferences observationStore =
                        getSharedPreferences("stand_observations",
                                MODE_PRIVATE);
                long stored =
                        observationStore.getLong("generation", 0L);
                // A generation is reserved once per instance with a synchronous commit, so the
                // next instance gets a higher one. Keeping it below 8388607 with an offset under
                // 2^40 keeps the sum under 2^63. Example: generation 3 and a fix 2.5 s after start
                // give 3 × 2^40 + 2501 = 3298534885829.
                if (stored >= 0L && stored < 8388607L) {
                    long candidate = stored + 1L;
                    boolean reserved =
                            observationStore.edit()
                                    .putLong("generation",
                                            candidate)
                                    .commit();
                    if (reserved) {
                        observationGeneration = candidate;
                    }
                }
            }
            long boot = observationGeneration;
            long started = serviceStartNanos;
            long fixNow = location.getElapsedRealtimeNanos();
            if (boot >= 1L
                    && boot <= 8388607L
                    && fixNow > started) {
                long elapsedMillis =
                        (fixNow - started) / 1_000_000L;
                if (elapsedMillis < 1099511627775L) {
                    observationSeq =
                            (boot << 40)
                                    + elapsedMillis + 1L;
                }
            }
        }
        // A sequence of 0, from a fix not after service start or from no generation, is never
        // above the recorded value, so nothing is sent. Neither is a report older than the last
        // recorded one.
        if (observationSeq <= lastObservationSeq) {

            return;
        }
        JSONObject body;
        try {
            body = new JSONObject();
            body.put("observation_seq", observationSeq);

            body.put("driver_id", state.driverId)
                    .put("lat", location.getLatitude())
                    .put("lng", location.getLongitude());

            // zone_id is sent only for a check-in.
            if (!sameZone && detectedZoneId != null) {
                body.put("zone_id", detectedZoneId);
            }
        } catch (JSONException e) {

            return;
        }
        // checkinPending blocks further reports while it is set. The heartbeat time and the
        // reported zone are recorded before the request is queued.
        checkinPending = true;
        lastHeartbeatMillis = now;
        lastReportedZoneId = detectedZoneId;
        StandFavoritesRequest request =
                buildApiRequest(this, state, endpoint, body, new ReportCallback(this, state, detectedZoneId, observationSeq), new StandFetchCallback(this, state, 2));
        request.setTag(
                stateLock);

        requestQueue.add(request);
    }

    /**
     * apply writes the position asynchronously.
     */
    public final void saveBubblePosition(int x, int y) {
        bubblePrefs.edit()
                .putInt(
                        "x", x
                )
                .putInt(
                        "y", y
                )
                .apply();
    }

    /**
     * Adds the bubble overlay unless the size setting is 4, a bubble already exists or overlay
     * permission is absent. The view is a panic icon when the driver's panic request is active,
     * and a speed badge when the speed sign is enabled and alerting; otherwise it is a
     * ColorPicker. The badge size is the table entry for the clamped size index times 1.2: index 1
     * gives round(57.6) = 58 dp. Other views are 72 dp.
     */
    public final void showFloatingBubble() {
        if (getSharedPreferences("floating", 0).getInt("size", 1) == 4
                || floatingView != null
                || !Settings.canDrawOverlays(this)) {
            return;
        }

        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        int overlayType = Build.VERSION.SDK_INT >= 26 ? 2038 : 2002;

        int sizeIndex = getSharedPreferences("floating", 0).getInt("size", 1);

        boolean panicActive = isDriverActive();

        panicShown = panicActive;

        SpeedCameraMonitor bubble;
        boolean showAlertBadge =
                !panicActive
                        && (bubble = floatingBubble) != null
                        && bubble.isSpeedSignEnabled()
                        && floatingBubble.alerting;

        int size = showAlertBadge
                ? dp(Math.round((new int[]{64, 48, 32, 24})[Math.max(0, Math.min(3, sizeIndex))] * 1.2F))
                : dp(72);

        floatingParams = new WindowManager.LayoutParams(size, size, overlayType, 296, -3);
        floatingParams.gravity = 8388659;

        int[] screenSize = new int[2];
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        screenSize[0] = displayMetrics.widthPixels;
        screenSize[1] = displayMetrics.heightPixels;

        // The default spot is 72 dp from the right edge and a third of the way down. The saved
        // position is clamped both before and after the view is created.
        int defaultX = screenSize[0] - dp(72);
        int defaultY = screenSize[1] / 3;

        Point startPoint = clampPosition(bubblePrefs.getInt("x", defaultX), bubblePrefs.getInt("y", defaultY));

        floatingParams.x = startPoint.x;
        floatingParams.y = startPoint.y;

        View view;
        if (panicActive) {
            view = new PanicIconView(this, sizeIndex);
        } else if (showAlertBadge) {
            view = new SpeedLimitBadgeView(this, this.floatingBubble.warningSpeed);
        } else {
            view = new ColorPicker(this, sizeIndex);
        }

        view.setAlpha(1.0f);
        if (!showAlertBadge && !panicActive) {
            view.setContentDescription("\u041e\u0442\u0432\u043e\u0440\u0438 TaxiPro");
        }

        final int touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();

        view.setOnTouchListener(new BubbleTouchListener(this, touchSlop, view));
        floatingView = view;

        Point clampedStart = clampPosition(floatingParams.x, floatingParams.y);

        floatingParams.x = clampedStart.x;
        floatingParams.y = clampedStart.y;

        // If addView fails, floatingView is cleared so a later call can try again.
        try {
            windowManager.addView(floatingView, floatingParams);
        } catch (RuntimeException e) {
            floatingView = null;
            Log.w("BUBBLE", "Cannot attach floating button", e);
        }
    }

    /**
     * Non-camera signals use their own limit. For cameras the nearest zone decides: a negative
     * result gives 0 and a positive one is used. A zero result falls back to the signal's own
     * limit, floored at 0. Example: zone 60 with signal 50 gives 60, and zone 0 with signal -10
     * gives 0.
     */
    public final int signalSpeedLimit(TrafficSignal signal) {
        if (!"camera".equals(TaxiUtils.normalizeType(signal.getType()))) {
            return signal.getSpeedLimit();
        }
        List zones = this.cameraZones;
        double latitude = signal.getLatitude();
        double longitude = signal.getLongitude();
        int speedLimit = signal.getSpeedLimit();
        int zoneLimit = TaxiUtils2.findNearestStation(zones, latitude, longitude);
        if (zoneLimit < 0) {
            return 0;
        }
        if (zoneLimit > 0) {
            return zoneLimit;
        }
        return Math.max(0, speedLimit);
    }

    /**
     * Returns null, so the service cannot be bound.
     */
    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }
}
