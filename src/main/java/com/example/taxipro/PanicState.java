/*
 * Holds one process-wide copy of the client panic-alert state for the current driver id and API
 * token: a server snapshot cached in per-driver preferences, the last usable location fix, and
 * flags for the in-flight request. Nearly every public method first calls refreshSnapshot, which
 * notices a change of driver or token and wipes the session, cancels queued requests and clears
 * panic notifications. updateState decides from the stored flags and app state whether the
 * periodic refresh task runs. syncWithServer picks one action (stop, arm, resolve, confirm or
 * sync) from those flags and sends it tagged with a fresh requestSeq, so isCurrent can reject
 * responses that arrive after a later send or reset.
 */
package com.example.taxipro;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.alert.PanicAlertHandler;
import app.auth.AuthSession;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PanicState {
    /**
     * Created lazily by getInstance or configure, both synchronized on the class.
     */
    public static PanicState instance;

    public final Context context;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Used as the tag for every request sent here, so cancelAll(lock) drops them all at once on
     * reset.
     */
    public final Object lock = new Object();
    public SharedPreferences prefs;
    public String userKey = "";
    public String buildId = "";
    /**
     * wasActive keeps the previous alerting result from updateState, active tells whether
     * refreshTask is scheduled, and forceActive is set by configure.
     */
    public boolean requestPending, wasActive, active, forceActive;
    /**
     * requestSeq rises on every send and every reset; stateVersion rises only on resets and is
     * handed to the location callback to spot stale results.
     */
    public int requestSeq, stateVersion;
    public String statusMessage = "";
    public String armedRequestId = "";
    /**
     * elapsedRealtime instant before which a stored arm request may still be resent as "arm".
     */
    public long deadlineElapsed;
    public String pin = "";
    public Location lastLocation;
    public String ownRequestId = "";
    public String rejectedRequestId = "";
    public JSONObject snapshot = new JSONObject();
    /**
     * elapsedRealtime at the last server sync; 0 means none, and getServerNowMillis then falls
     * back to the device clock.
     */
    public long syncElapsedMs;
    public final LongPressRunnable refreshTask = new LongPressRunnable(15, this);

    public PanicState(Context context) {
        // Keeps the application context so the long-lived singleton holds no shorter-lived one.
        this.context = context.getApplicationContext();
    }

    public static boolean isCurrent(PanicState state, int expectedSeq) {
        // A response sent with seq 5 is rejected once another send or reset has raised requestSeq
        // to 6, or when the driver id or token no longer matches.
        return expectedSeq == state.requestSeq && Objects.equals(state.userKey, TaxiUtils2.getDriverId(state.context))
                && Objects.equals(state.buildId, ApiSecrets.token);
    }

    public static synchronized PanicState getInstance(final Context context) {
        // Every call also reruns updateState, so polling starts or stops as app state changes.
        if (instance == null) instance = new PanicState(context);
        instance.updateState();
        return instance;
    }

    public static synchronized void configure(final LocationService context, boolean enabled) {
        if (instance == null) {
            // Disabling before any instance exists creates nothing.
            if (!enabled) return;
            instance = new PanicState(context);
        }
        instance.forceActive = enabled;
        instance.updateState();
    }

    public final void addLocationFields(JSONObject body) throws JSONException {
        // Location is left out silently when there is no fix, no accuracy, or isValidFix rejects
        // it; the age is converted from nanoseconds, so 2_500_000_000 ns gives 2500 ms.
        if (lastLocation == null || !lastLocation.hasAccuracy()) return;
        long ageMs = (SystemClock.elapsedRealtimeNanos() - lastLocation.getElapsedRealtimeNanos()) / 1_000_000L;
        if (!ApiErrorHelper.isValidFix(
                lastLocation.getLatitude(), lastLocation.getLongitude(),
                lastLocation.getAccuracy(), ageMs))
            return;
        body.put("latitude", lastLocation.getLatitude()).put("longitude", lastLocation.getLongitude())
                .put("accuracy_m", lastLocation.getAccuracy()).put("fix_age_ms", ageMs);
    }

    public final boolean hasArmed() {
        refreshSnapshot();
        return !prefs.getString("arm", "").isEmpty();
    }

    public final boolean isStopped() {
        refreshSnapshot();
        return prefs.getBoolean("stop", false);
    }

    public final boolean isActive() {
        refreshSnapshot();
        final JSONObject request = getOwnRequest();
        // Requires an own request that is not closed, plus one of: server state "active", the id
        // this device created, or server time at or past active_at (e.g. active_at 1000 with
        // server now 999 fails this last test).
        return request != null && !"closed".equals(request.optString("state"))
                && ("active".equals(request.optString("state"))
                || request.optString("request_id").equals(ownRequestId)
                || getServerNowSeconds() >= request.optLong("active_at"));
    }

    public final long getServerNowSeconds() {
        return getServerNowMillis() / 1000L;
    }

    public final long getServerNowMillis() {

        // After a sync the base is server_now_ms (or server_now seconds × 1000) plus time elapsed
        // since the sync, never negative: 1_000_000 synced 3000 ms ago gives 1_003_000. Without a
        // sync it is the device clock plus clock_offset_ms (or clock_offset seconds × 1000).
        return (syncElapsedMs > 0L ? snapshot.optLong("server_now_ms",
                snapshot.optLong("server_now") * 1000L) : System.currentTimeMillis())
                + (syncElapsedMs > 0L
                ? Math.max(0L, SystemClock.elapsedRealtime() - syncElapsedMs)
                : snapshot.optLong("clock_offset_ms",
                snapshot.optLong("clock_offset", 0L) * 1000L));
    }

    public final JSONArray getAlerts() {
        refreshSnapshot();
        JSONArray source = snapshot.optJSONArray("alerts"), result = new JSONArray();
        if (source == null) return result;
        for (int i = 0; i < source.length(); i++) {
            JSONObject alert = source.optJSONObject(i);
            if (alert == null) continue;
            // Non-test alerts always pass; a test alert passes only near a fresh, accurate fix.
            if (!alert.optBoolean("is_test")) {
                result.put(alert);
                continue;
            }
            long ageMs = lastLocation == null ? Long.MAX_VALUE
                    : (SystemClock.elapsedRealtimeNanos()
                    - lastLocation.getElapsedRealtimeNanos()) / 1_000_000L;
            // Needs accuracy of 100 m or better and a fix 0 to 120 s old; this check is separate
            // from isValidFix.
            if (lastLocation == null || !lastLocation.hasAccuracy()
                    || lastLocation.getAccuracy() > 100.0F
                    || ageMs < 0L || ageMs > 120_000L) continue;
            double fromLatitude = lastLocation.getLatitude(), fromLongitude =
                    lastLocation.getLongitude(), toLatitude = alert.optDouble(
                            "latitude", Double.NaN), toLongitude =
                    alert.optDouble("longitude", Double.NaN);
            if (!Double.isFinite(fromLatitude) || !Double.isFinite(fromLongitude)
                    || !Double.isFinite(toLatitude) || !Double.isFinite(toLongitude)
                    || Math.abs(fromLatitude) > 90 || Math.abs(toLatitude) > 90
                    || Math.abs(fromLongitude) > 180 || Math.abs(toLongitude) > 180)
                continue;
            // Haversine distance with Earth radius 6,371 km; clamping to [0,1] keeps asin defined
            // despite rounding. Two points 0.0009° of latitude apart are about 100.08 m apart and
            // are excluded.
            double dLat = Math.toRadians(toLatitude - fromLatitude), dLon =
                    Math.toRadians(toLongitude - fromLongitude), distance =
                    6_371_000d * 2d * Math.asin(Math.sqrt(Math.min(1d, Math.max(0d,
                            Math.pow(Math.sin(dLat / 2d), 2d) + Math.cos(Math.toRadians(fromLatitude))
                                    * Math.cos(Math.toRadians(toLatitude))
                                    * Math.pow(Math.sin(dLon / 2d), 2d)))));
            if (distance <= 100.0) result.put(alert);
        }
        return result;
    }

    public final JSONObject getOwnRequest() {
        refreshSnapshot();
        return snapshot.optJSONObject("own");
    }

    public final void refreshSnapshot() {
        final String newUser = TaxiUtils2.getDriverId(context), newBuild = ApiSecrets.token;
        // Only returns early once prefs are open for the same driver and token; otherwise the
        // whole session below is reset.
        if (prefs != null && Objects.equals(newUser, userKey) && Objects.equals(newBuild, buildId))
            return;
        // Raising both counters makes isCurrent and the location callback discard every response
        // sent for the previous account.
        ++requestSeq;
        ++stateVersion;
        armedRequestId = "";
        deadlineElapsed = 0L;
        pin = "";
        ownRequestId = "";
        rejectedRequestId = "";
        RequestQueueHolder.getRequestQueue(context).cancelAll(lock);
        requestPending = false;
        lastLocation = null;
        statusMessage = "";
        syncElapsedMs = 0L;
        PanicNotifier.dismissOverlay();
        final NotificationManager manager = (NotificationManager)
                context.getSystemService("notification");
        if (manager != null)
            for (StatusBarNotification entry : manager.getActiveNotifications()) {
                if ("panic_v1".equals(entry.getTag()))
                    manager.cancel(entry.getTag(), entry.getId());
            }
        PanicNotifier.updatePanicNotification(context, null);
        userKey = newUser;
        buildId = newBuild;
        // Each driver gets its own preferences file, with the id percent-encoded into the file
        // name.
        prefs = context.getSharedPreferences("panic_v1_" + Uri.encode(newUser),
                android.content.Context.MODE_PRIVATE);
        // Without both a driver id and a token the snapshot stays empty and nothing is read.
        if (newUser == null || newUser.isEmpty() || newBuild == null || newBuild.isEmpty()) {
            snapshot = new JSONObject();
            return;
        }
        try {
            snapshot = new JSONObject(prefs.getString("snapshot", "{}"));
        } catch (Exception e) {
            snapshot = new JSONObject();
        }
    }

    public final void broadcastUpdate() {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(
                "com.example.taxipro.PANIC_UPDATED"));
    }

    public final void notifyChanged() {
        broadcastUpdate();
        mainHandler.post(new RouteSaveTask(this, 0));
    }

    public final void onLocation(Location location) {
        refreshSnapshot();
        // Fixes without accuracy or timestamp, rejected by isValidFix, or not newer than the
        // stored one are dropped, so a duplicate or out-of-order fix never replaces a newer one.
        if (location == null || !location.hasAccuracy()
                || location.getElapsedRealtimeNanos() <= 0L) return;
        long ageMs = (SystemClock.elapsedRealtimeNanos() - location.getElapsedRealtimeNanos()) / 1_000_000L;
        if (!ApiErrorHelper.isValidFix(location.getLatitude(), location.getLongitude(),
                location.getAccuracy(), ageMs)) return;
        if (lastLocation != null && location.getElapsedRealtimeNanos()
                <= lastLocation.getElapsedRealtimeNanos()) return;
        // The copy keeps later changes to the caller's object from touching the stored fix.
        lastLocation = new Location(location);
        JSONArray alerts = snapshot.optJSONArray("alerts");
        if (alerts == null) return;
        for (int i = 0; i < alerts.length(); ++i) {
            JSONObject alert = alerts.optJSONObject(i);
            // One test alert is enough to post the task once; a test alert's visibility in
            // getAlerts depends on the new position.
            if (alert != null && alert.optBoolean("is_test")) {
                mainHandler.post(new RouteSaveTask(this, 1));
                return;
            }
        }
    }

    public final void stopWithPin(final String code) {
        refreshSnapshot();
        JSONObject own = getOwnRequest();
        // While the own request is active the code must be exactly four digits matching the end of
        // the stored phone: phone "0888123456" accepts "3456". Otherwise the request id is marked
        // rejected and nothing is written.
        if (isActive()) {
            String phone = context.getSharedPreferences("driver_prefs",
                            0).getString("phone", "");
            if (phone == null || phone.length() < 4 || code == null
                    || !code.matches("[0-9]{4}") || !phone.endsWith(code)) {
                rejectedRequestId = own == null ? "" : own.optString("request_id");
                statusMessage = "";
                broadcastUpdate();
                return;
            }
        }
        // Targets the open own request, or else the locally armed request id.
        String requestId = own == null || "closed".equals(own.optString("state"))
                ? prefs.getString("arm", "") : own.optString("request_id");
        if (requestId.isEmpty()) {
            statusMessage = "Няма активна заявка за спиране.";
            broadcastUpdate();
            return;
        }
        rejectedRequestId = "";
        // With no active request no code is checked, and pin keeps a value only if it is four
        // digits.
        pin = code == null || !code.matches("[0-9]{4}") ? "" : code;
        // commit writes synchronously and drops any pending confirm, so the sync started by
        // notifyChanged already sends "stop".
        prefs.edit().putBoolean("stop", true).putString("stop_target", requestId)
                .remove("stop_pin").remove("confirm").remove("confirm_target").commit();
        notifyChanged();
    }

    public final void updateState() {
        refreshSnapshot();
        JSONObject own = snapshot.optJSONObject("own");
        // Alerting means a stored arm id, a confirm or stop flag, or an own request that is not
        // closed.
        boolean alerting = !prefs.getString("arm", "").isEmpty()
                || prefs.getBoolean("confirm", false) || prefs.getBoolean("stop", false)
                || own != null && !"closed".equals(own.optString("state"));
        // Refreshes the service only on the step from alerting to not alerting while forced on and
        // running.
        if (wasActive && !alerting && forceActive && ServiceController.serviceRunning)
            ServiceController.refreshStateAsync(context, true);
        wasActive = alerting;
        final boolean running = userKey != null && !userKey.isEmpty() && buildId != null
                && !buildId.isEmpty() && (GlobalClass.isAppInForeground() || forceActive || alerting);
        // Only a change of the running flag acts: starting posts the refresh task; stopping
        // removes it and invalidates and cancels everything in flight.
        if (running == active) return;
        active = running;
        if (running) {
            mainHandler.post(refreshTask);
        } else {
            mainHandler.removeCallbacks(refreshTask);
            ++requestSeq;
            ++stateVersion;
            requestPending = false;
            lastLocation = null;
            RequestQueueHolder.getRequestQueue(context).cancelAll(lock);
        }
    }

    public static void sendAck(final PanicState state, final String id) {
        // Fire-and-forget: failures while building or sending are swallowed, and the shared lock
        // tag lets a reset cancel it.
        try {
            JSONObject body = new JSONObject().put("action", "ack").put("panic_id", id);
            state.addLocationFields(body);
            DriverJourneyUtils.sendJsonRequest(state.context, state.lock, body,
                    new AuthSession(8));
        } catch (Exception ignored) {
        }
    }

    public final void syncWithServer() {
        updateState();
        // At most one sync request is in flight at a time.
        if (!active || requestPending) return;
        if (ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION")
                == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_COARSE_LOCATION")
                == PackageManager.PERMISSION_GRANTED) {
            // The location callback gets the version and account captured now so it can ignore a
            // result that arrives after a reset.
            int expectedVersion = stateVersion;
            String expectedUser = userKey, expectedBuild = buildId;
            RouteSessionHolder listener = new RouteSessionHolder(expectedUser, expectedBuild);
            try {
                Task<Location> task = LocationServices.getFusedLocationProviderClient(context).getLastLocation();
                task.addOnSuccessListener(TaskExecutors.MAIN_THREAD, new ActionCallback(expectedVersion, 1,
                        this, listener));
            } catch (SecurityException ignored) {
            }
        }
        String armRequestId = prefs.getString("arm", "");
        String action;
        // Priority: a stop flag first, then an armed id, then confirm, else a plain sync.
        if (prefs.getBoolean("stop", false)) {
            action = "stop";
        } else if (!armRequestId.isEmpty()) {
            // the arm request is only resent while its local confirmation window is still open
            long nowElapsed = SystemClock.elapsedRealtime();
            long now = System.currentTimeMillis();
            long armStarted = prefs.getLong("arm_started", 0L);
            // E.g. armed 60 s ago with matching id and deadline not passed gives "arm"; after 120
            // s, after the deadline, after a reset cleared armedRequestId, or if the clock moved
            // back before arm_started, it becomes "resolve".
            action = armRequestId.equals(armedRequestId) && nowElapsed < deadlineElapsed
                    && now >= armStarted && now - armStarted < 120_000L ? "arm" : "resolve";
        } else {
            action = prefs.getBoolean("confirm", false) ? "confirm" : "sync";
        }
        JSONObject body = new JSONObject();
        try {
            body.put("action", action);
            if ("stop".equals(action)) {
                body.put("request_id", prefs.getString("stop_target", ""));
                if (!pin.isEmpty()) body.put("pin", pin);
            } else if ("arm".equals(action)) {
                body.put("request_id", armRequestId).put("expires_at",
                        prefs.getLong("arm_deadline", 0L));
                addLocationFields(body);
            } else if ("resolve".equals(action)) {
                body.put("request_id", armRequestId);
            } else if ("confirm".equals(action)) {
                JSONObject own = getOwnRequest();
                String target = prefs.getString("confirm_target", "");
                // A confirm whose own request is gone, closed or different is dropped locally and
                // nothing is sent, leaving requestPending unset.
                if (own == null || "closed".equals(own.optString("state")) || !target.isEmpty()
                        && !target.equals(own.optString("request_id"))) {
                    prefs.edit().remove("confirm").remove("confirm_target").commit();
                    return;
                }
                body.put("request_id", own.optString("request_id"));
            } else {
                addLocationFields(body);
            }
        } catch (Exception e) {
            // If the body cannot be built nothing is sent and requestPending stays false.
            return;
        }
        // Set before sending so later calls return early until it is cleared again.
        requestPending = true;
        final int sequence = ++requestSeq;
        final boolean withPin = "stop".equals(action) && !pin.isEmpty();
        DriverJourneyUtils.sendJsonRequest(context, lock, body,
                new PanicAlertHandler(this, sequence, action, withPin));
    }
}
