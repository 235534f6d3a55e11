/*
 * Relays fused location callbacks to one of two hosts, chosen by mode. Mode 0 hands every fix to
 * LocationService and switches it to legacy updates when location becomes unavailable. Any other
 * mode drives a Map screen from the newest fix. That path filters out unusable fixes and appends a
 * timed sample to a short history. It also updates heading and speed, schedules the camera task
 * once, refetches signals after 300m of travel and reloads fixed cameras after a deadline.
 */
package com.example.taxipro;

import android.content.ContextWrapper;
import android.location.Location;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

import java.util.ArrayDeque;
import java.util.List;

import org.maplibre.android.geometry.LatLng;

public final class LocationCallbackRelay extends LocationCallback {
    public final ContextWrapper host;
    /**
     * 0 means host is a LocationService; any other value means host is a Map. Each callback casts
     * host by this value.
     */
    public final int mode;

    public LocationCallbackRelay(ContextWrapper ctx, int i) {
        this.mode = i;
        this.host = ctx;
    }

    @Override
    public final void onLocationResult(LocationResult locationResult) {
        List list;
        switch (this.mode) {
            case 0:
                Log.e("LOC_CB", "onLocationResult CALLED, count=" + locationResult.getLocations().size());
                // Every location in the batch is forwarded in order, each with true as the third
                // argument.
                list = locationResult.getLocations();
                for (int i = 0; i < list.size(); i++) {
                    LocationService.handleLocation((LocationService) this.host, (Location) list.get(i), true);
                }
                return;
            default:
                // Only the newest (last) location in the batch is used; an empty batch does
                // nothing.
                list = locationResult.getLocations();
                int size = list.size();
                Location location = null;
                if (size != 0) {
                    location = (Location) list.get(size - 1);
                }
                if (location == null) {
                    return;
                }
                Map localController = (Map) this.host;
                // The fix is ignored unless the map is set, the screen is started, this relay is
                // still the Map's location callback, and the coordinates are valid. Any reported
                // accuracy must also be within 35 m; fixes without accuracy pass.
                if (localController.mapLibre == null
                        || !localController.started
                        || localController.locationCallback != this
                        || !GeoBounds.isValidCoordinate(location.getLatitude(), location.getLongitude())
                        || (location.hasAccuracy() && location.getAccuracy() > 35.0f)) break;
                localController.gpsFix = true;
                if (localController.mapLibre == null) break;
                if (location.hasAccuracy() && location.getAccuracy() > 35.0f) break;
                LatLng currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                localController.cachedCenter = currentLatLng;
                ArrayDeque<LocationSample> history = localController.pendingActions;
                // The first sample seeds the shown position, the car and the camera.
                if (history.isEmpty()) {
                    localController.lastTarget = currentLatLng;
                    localController.updateCarSource(currentLatLng);
                    localController.moveCamera(currentLatLng);
                }
                // Converts to milliseconds on the elapsed-realtime clock, the same clock as the
                // fixed-camera deadline check below.
                long timeNowMs = location.getElapsedRealtimeNanos() / 1_000_000L;
                // Keep the previous heading unless the fix is moving fast enough to trust its bearing
                double heading = localController.storedBearing;
                // The bearing is used only at 2 m/s or more; a fix at 1.5 m/s keeps the previous
                // heading.
                if (location.hasBearing() && location.hasSpeed() && location.getSpeed() >= 2.0f) {
                    heading = location.getBearing();
                }
                // newZoom carries the fix's speed in m/s. It ends up as NaN when the fix has no
                // speed, and it feeds both speedMps and applyZoom.
                float newZoom;
                if (location.hasSpeed()) newZoom = location.getSpeed();
                else newZoom = 0.0F;

                LocationSample locSample = new LocationSample();
                locSample.position = currentLatLng;
                // The sample's speed field receives the heading chosen above.
                locSample.speed = heading;
                locSample.timestamp = timeNowMs;

                history.addLast(locSample);
                localController.storedBearing = heading;
                if (!location.hasSpeed()) newZoom = Float.NaN;
                localController.speedMps = newZoom;
                if (localController.styleApplier != null) {
                    localController.styleApplier.applyZoom(newZoom);
                }
                localController.lastMoveTime = timeNowMs;

                // Drop samples older than five seconds, always keeping at least two
                while (history.size() > 2) {
                    LocationSample locSampleOld = history.peekFirst();
                    if (locSampleOld == null || timeNowMs - locSampleOld.timestamp <= 5000L) break;
                    history.removeFirst();
                }
                // The handler is posted only when cameraTaskScheduled changes from false to true.
                if (!localController.cameraTaskScheduled) {
                    localController.cameraTaskScheduled = true;
                    SystemClock.elapsedRealtime();
                    localController.cameraHandler.post(localController.cameraTask);
                }
                LatLng farTracker = localController.fallbackCenter;
                // Signals are refetched only after moving at least 300 m from the last fetch
                // point. The first accepted fix always fetches.
                if (farTracker != null) {
                    // A fix 299m from the last fetch point fetches nothing; at 300m it moves the
                    // fetch point and fetches.
                    float[] distance = new float[1];
                    Location.distanceBetween(currentLatLng.getLatitude(), currentLatLng.getLongitude(), farTracker.getLatitude(), farTracker.getLongitude(), distance);
                    if (distance[0] >= 300.0F) {
                        localController.fallbackCenter = currentLatLng;
                        localController.requestSignals(currentLatLng.getLatitude(), currentLatLng.getLongitude());
                    }
                } else {
                    localController.fallbackCenter = currentLatLng;
                    localController.requestSignals(currentLatLng.getLatitude(), currentLatLng.getLongitude());
                }
                // Once elapsed realtime reaches the deadline, the fixed cameras are loaded again.
                if (SystemClock.elapsedRealtime() >= localController.fixedCameraDeadline) {
                    localController.startFixedCamera();
                }
                break;
        }
    }

    @Override
    public void onLocationAvailability(LocationAvailability locationAvailability) {
        switch (this.mode) {
            case 0:
                // An unavailable report switches to legacy updates only if the service had a stand
                // fix and is not shutting down. hasStandFix is cleared first, so later unavailable
                // reports do not start them again until it is set again.
                boolean available = locationAvailability.isLocationAvailable();
                Log.d("LocationService", "availability=" + available);
                if (!available) {
                    LocationService locationService = (LocationService) this.host;
                    if (locationService.hasStandFix && !locationService.shuttingDown) {
                        ((LocationService) this.host).hasStandFix = false;
                        ((LocationService) this.host).startLegacyLocationUpdates();
                    }
                }
                return;
            // Map relays ignore availability changes.
            default:
                return;
        }
    }
}
