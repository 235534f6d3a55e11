package com.example.taxipro;

import android.content.ContextWrapper;
import android.location.Location;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationResult;

import java.util.ArrayDeque;
import java.util.List;

import org.maplibre.android.geometry.LatLng;

/**
 * Mode 0 expects a LocationService as host; any other mode expects a Map.
 */
public final class LocationCallbackRelay extends locationcallback.LocationLogger {
    public final ContextWrapper host;
    public final int mode;

    public LocationCallbackRelay(ContextWrapper ctx, int i) {
        this.mode = i;
        this.host = ctx;
    }

    @Override
    public final void onLocationResult(LocationResult locationResult) {
        List list;
        switch (this.mode) {
            // Every fix in the batch is processed, in list order.
            case 0:
                Log.e("LOC_CB", "onLocationResult CALLED, count=" + locationResult.i.size());
                list = locationResult.i;
                for (int i = 0; i < list.size(); i++) {
                    LocationService.processLocation((LocationService) this.host, (Location) list.get(i), true);
                }
                return;
            default:
                // Only the last fix of the batch is used, and an empty batch is ignored.
                list = locationResult.i;
                int size = list.size();
                Location location = null;
                if (size != 0) {
                    location = (Location) list.get(size - 1);
                }
                if (location == null) {
                    return;
                }
                Map localController = (Map) this.host;
                // The fix is ignored unless cameraMonitor is set, signalsPrefs is true, this relay
                // is still the Map's signals callback, and the coordinates are valid. Any reported
                // accuracy must also be within 35 m; fixes without accuracy pass.
                if (localController.cameraMonitor == null
                        || !localController.signalsPrefs
                        || localController.signals != this
                        || !GeoPoint2.isValidCoordinate(location.getLatitude(), location.getLongitude())
                        || (location.hasAccuracy() && location.getAccuracy() > 35.0f)) break;
                localController.trackedKeys = true;
                if (localController.cameraMonitor == null) break;
                if (location.hasAccuracy() && location.getAccuracy() > 35.0f) break;
                LatLng currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                localController.activeCameraId = currentLatLng;
                ArrayDeque<LocationSample> history = localController.floatingView;
                // The first sample seeds the anchor, the trail and the target.
                if (history.isEmpty()) {
                    localController.anchorPosition = currentLatLng;
                    localController.resetTrail(currentLatLng);
                    localController.updateTarget(currentLatLng);
                }
                // Milliseconds on the elapsed-realtime clock, the same clock as
                // SystemClock.elapsedRealtime. For example, 12_345_678_900 ns gives 12345 ms.
                long timeNowMs = location.getElapsedRealtimeNanos() / 1_000_000L;
                // Keep the previous heading unless the fix is moving fast enough to trust its bearing
                double heading = localController.bubbleMarginPx;
                // Bearing is trusted only from 2 m/s upward.
                if (location.hasBearing() && location.hasSpeed() && location.getSpeed() >= 2.0f) {
                    heading = location.getBearing();
                }
                float newZoom;
                if (location.hasSpeed()) newZoom = location.getSpeed();
                else newZoom = 0.0F;

                LocationSample locSample = new LocationSample();
                locSample.position = currentLatLng;
                locSample.speed = heading;
                locSample.timestamp = timeNowMs;

                history.addLast(locSample);
                localController.bubbleMarginPx = heading;
                // Without a speed, the value stored and applied is NaN, not 0.
                if (!location.hasSpeed()) newZoom = Float.NaN;
                localController.configEpoch = newZoom;
                if (localController.nextSignalFetchTime != null) {
                    localController.nextSignalFetchTime.applyZoom(newZoom);
                }
                localController.lastCameraFetchMillis = timeNowMs;

                // Drop samples older than five seconds, always keeping at least two
                while (history.size() > 2) {
                    LocationSample locSampleOld = history.peekFirst();
                    // Example: with samples at 1000, 4000 and 7000 ms and now = 7000, the first is
                    // 6000 ms old and is removed. The loop then stops at two samples.
                    if (locSampleOld == null || timeNowMs - locSampleOld.timestamp <= 5000L) break;
                    history.removeFirst();
                }
                // The handler is posted only when signalModeActive changes from false to true.
                if (!localController.signalModeActive) {
                    localController.signalModeActive = true;
                    SystemClock.elapsedRealtime();
                    localController.bubbleTask.post(localController.postHandler);
                }
                LatLng farTracker = localController.farTracker;
                // Candidates are refetched only after moving at least 300 m from the last fetch
                // point. The first accepted fix always fetches.
                if (farTracker != null) {
                    float[] distance = new float[1];
                    Location.distanceBetween(currentLatLng.getLatitude(), currentLatLng.getLongitude(), farTracker.getLatitude(), farTracker.getLongitude(), distance);
                    if (distance[0] >= 300.0F) {
                        localController.farTracker = currentLatLng;
                        localController.fetchFixedCameraCandidates(currentLatLng.getLatitude(), currentLatLng.getLongitude());
                    }
                } else {
                    localController.farTracker = currentLatLng;
                    localController.fetchFixedCameraCandidates(currentLatLng.getLatitude(), currentLatLng.getLongitude());
                }
                // Once elapsed realtime reaches watchdog, the foreground notification is started.
                if (SystemClock.elapsedRealtime() >= localController.watchdog) {
                    localController.startForegroundNotification();
                }
                break;
        }
    }

    @Override
    public void onLocationAvailability(LocationAvailability locationAvailability) {
        switch (this.mode) {
            case 0:
                boolean available = locationAvailability.l < 1000;
                Log.d("LocationService", "availability=" + available);
                if (!available) {
                    LocationService locationService = (LocationService) this.host;
                    // Clearing hasStandFix first means legacy updates start once per loss, and
                    // never while shuttingDown is set.
                    if (locationService.hasStandFix && !locationService.shuttingDown) {
                        ((LocationService) this.host).hasStandFix = false;
                        ((LocationService) this.host).startLegacyLocationUpdates();
                    }
                }
                return;
            default:
                return;
        }
    }
}
