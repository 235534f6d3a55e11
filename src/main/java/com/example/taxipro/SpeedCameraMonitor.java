/*
 * Turns location fixes into a speed-limit alert state (alerting, warningSpeed) and calls listener
 * whenever that state changes. onLocation checks each fix, keeps a copy and arms stopTask for when
 * the fix will be 20 seconds old. It debounces a moving flag in speedFilter, so the flag flips
 * only after a new reading has held for 1.5 seconds, and posts cameraTask for the remaining wait.
 * updateAlert then combines the findNearestStation value from allCameras with the nearby cameras
 * that are in range. close stops both tasks, and later fixes are ignored.
 */
package com.example.taxipro;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.Collections;
import java.util.List;

/**
 * Изчислява текущия лимит по зоните (allCameras) и по близките камери и го
 * показва само при движение, с подавяне на дребни колебания и гаснене при
 * неточен сигнал.
 */
public final class SpeedCameraMonitor implements AutoCloseable {

    public final LocationService service;
    public final LocationServiceTask2 listener;
    public final Handler handler = new Handler(Looper.getMainLooper());

    public List allCameras = Collections.emptyList();
    public List nearbyCameras = Collections.emptyList();

    /**
     * pending is the latest moving reading, timestamp is when that reading last changed, and
     * active is the value accepted after the hold.
     */
    public final SyncState speedFilter = new SyncState();
    public Location lastLocation;
    public boolean alerting;
    public int speedLimit;
    public int warningSpeed;
    public boolean closed;
    public final DebouncedStateRunnable stopTask = new DebouncedStateRunnable(this, 0);
    public final DebouncedStateRunnable cameraTask = new DebouncedStateRunnable(this, 1);

    public SpeedCameraMonitor(LocationService service, LocationServiceTask2 listener) {
        this.service = service;
        this.listener = listener;
    }

    /**
     * Clears the location, the limit and the debounce state, and cancels cameraTask. stopTask is
     * not removed here; onLocation removes it before calling reset.
     */
    public final void reset() {
        handler.removeCallbacks(cameraTask);
        speedFilter.active = false;
        speedFilter.pending = false;
        speedFilter.timestamp = 0L;
        lastLocation = null;
        speedLimit = 0;
        // Слушателят се уведомява само ако знакът е бил показан.
        if (!alerting && warningSpeed == 0) {
            return;
        }
        alerting = false;
        warningSpeed = 0;
        listener.run();
    }

    public final boolean isSpeedSignEnabled() {
        // Read on every fix, so turning speed_sign off takes effect on the next location. The sign
        // is on by default.
        return service.getSharedPreferences("floating", Context.MODE_PRIVATE).getBoolean("speed_sign", true);
    }

    public final void onLocation(Location location) {
        if (closed) {
            return;
        }
        // Age of the fix on the elapsed-realtime clock. A negative age, from a fix stamped in the
        // future, fails the check below.
        long ageNs = SystemClock.elapsedRealtimeNanos() - location.getElapsedRealtimeNanos();
        boolean signEnabled = isSpeedSignEnabled();
        // A fix fails when the sign is disabled, when accuracy is above 25 m, or when speed or
        // coordinates are missing or out of range. A failed fix clears any alert shown.
        boolean valid = signEnabled
                && location.hasAccuracy() && location.getAccuracy() <= 25
                && location.hasSpeed() && Float.isFinite(location.getSpeed()) && location.getSpeed() >= 0
                && Double.isFinite(location.getLatitude()) && Math.abs(location.getLatitude()) <= 90
                && Double.isFinite(location.getLongitude()) && Math.abs(location.getLongitude()) <= 180
                && ageNs >= 0 && ageNs <= 20_000_000_000L; // до 20 сек
        // From API 26, where speed accuracy is reported, an uncertainty above 2 m/s also rejects
        // the fix.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && location.hasSpeedAccuracy()
                && location.getSpeedAccuracyMetersPerSecond() > 2f) {
            valid = false;
        }
        if (!valid) {
            handler.removeCallbacks(stopTask);
            reset();
            return;
        }
        // A copy is kept, so later changes to the caller's Location object do not affect
        // updateAlert.
        lastLocation = new Location(location);
        handler.removeCallbacks(stopTask);
        // stopTask fires when this fix reaches 20 s of age. For example, a fix 3,500 ms old posts
        // it for 16,500 ms. Each valid fix reposts it.
        handler.postDelayed(stopTask, 20000 - ageNs / 1000000);
        long now = SystemClock.elapsedRealtime();
        float speed = location.getSpeed();
        // Движение при скорост от 3 км/ч нагоре.
        boolean desired = Float.isFinite(speed) && speed >= 0.8333334f;
        // A changed reading restarts the 1.5 s hold; a repeated reading keeps the old timestamp.
        if (desired != speedFilter.pending) {
            speedFilter.pending = desired;
            speedFilter.timestamp = now;
        }
        // active follows pending only after pending has held for 1500 ms. For example, moving
        // readings at t=0 and t=1000 leave active false, and cameraTask is posted for 500 ms.
        if (speedFilter.pending != speedFilter.active && now - speedFilter.timestamp >= 1500L) {
            speedFilter.active = speedFilter.pending;
        }
        handler.removeCallbacks(cameraTask);
        // The delay is 0 once settled, so no task is posted; otherwise it is at least 1 ms.
        long delay = speedFilter.pending == speedFilter.active ? 0 : Math.max(1L, 1500L - (now - speedFilter.timestamp));
        if (delay > 0) {
            handler.postDelayed(cameraTask, delay);
        }
        updateAlert();
    }

    @Override
    public final void close() {
        // Further fixes are ignored. Every callback on this handler is dropped, and listener is
        // not called, so alerting and warningSpeed keep their last values.
        closed = true;
        handler.removeCallbacksAndMessages(null);
        lastLocation = null;
        allCameras = Collections.emptyList();
        nearbyCameras = Collections.emptyList();
    }

    public final void updateAlert() {
        if (lastLocation == null) {
            return;
        }
        int distance = TaxiUtils2.findNearestStation(allCameras, lastLocation.getLatitude(), lastLocation.getLongitude());
        int limit = 0;
        double lat = lastLocation.getLatitude();
        double lng = lastLocation.getLongitude();
        if (Double.isFinite(lat) && Double.isFinite(lng)
                && Math.abs(lat) <= 90 && Math.abs(lng) <= 180) {
            // A camera counts only if it is active, has a limit in 1..200, has valid coordinates,
            // and lies within the radius FlightAlerts gives for its limit and warning mode.
            for (FixedCamera camera : (List<FixedCamera>) nearbyCameras) {
                if (!camera.isActive()) {
                    continue;
                }
                int candidateLimit = camera.getSpeedLimit();
                if (candidateLimit <= 0 || candidateLimit > 200
                        || !Double.isFinite(camera.getLatitude())
                        || !Double.isFinite(camera.getLongitude())
                        || Math.abs(camera.getLatitude()) > 90
                        || Math.abs(camera.getLongitude()) > 180) {
                    continue;
                }
                double cameraDistance = PartnerAccessManager.haversineMeters(
                        lat, lng, camera.getLatitude(), camera.getLongitude());
                double radius = FlightAlerts.getSearchRadius(candidateLimit, camera.getWarningMode());
                if (cameraDistance > radius) {
                    continue;
                }
                if (limit != 0 && limit != candidateLimit) {
                    // Камери с различни лимити наблизо: лимитът е неопределен.
                    limit = -1;
                    break;
                }
                // The first camera in range sets limit; a later camera with the same limit leaves
                // it unchanged.
                limit = candidateLimit;
            }
        }
        // The findNearestStation result decides the final limit. A negative value gives 0. Zero
        // keeps the camera value, with the -1 marker clamped to 0. A positive value replaces the
        // camera value outright.
        if (distance < 0) {
            limit = 0;
        } else if (distance <= 0) {
            limit = Math.max(0, limit);
        } else {
            limit = distance;
        }
        speedLimit = limit;
        // An alert needs a positive limit and an active moving state. For example, limit 50 while
        // stopped gives alerting false and warningSpeed 0.
        boolean nextAlert = limit > 0 && speedFilter.active;
        int nextWarningSpeed = nextAlert ? limit : 0;
        // The listener is called only on a change, so repeated fixes that give the same result
        // cause no updates.
        if (alerting == nextAlert && warningSpeed == nextWarningSpeed) {
            return;
        }
        alerting = nextAlert;
        warningSpeed = nextWarningSpeed;
        listener.run();
    }
}
