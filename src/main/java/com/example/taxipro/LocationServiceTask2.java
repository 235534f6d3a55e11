/*
 * Runs one of several LocationService jobs, selected by the mode given at construction. Mode 0
 * clears every pending callback and message on service.handler and schedules mode 1 (initSignals)
 * 30 seconds later, unless the service is shutting down. Mode 2 drains pendingAlerts and posts
 * s.pendingAlertTask after one second while entries remain. Mode 3 rebuilds the floating bubble,
 * mode 4 resets signalNotifier, and any other mode starts legacy location updates while
 * hasStandFix is false. All modes read and write the service's fields directly.
 */
package com.example.taxipro;

import android.location.Location;
import android.os.SystemClock;
import android.view.View;

import java.util.Iterator;

public final class LocationServiceTask2 implements Runnable {
    public final int mode;
    public final LocationService service;

    public LocationServiceTask2(LocationService service, int mode) {
        this.mode = mode;
        this.service = service;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                LocationService service = this.service;
                if (!service.shuttingDown) {
                    // Clearing first means repeated mode 0 runs restart the 30 s countdown instead
                    // of stacking several initSignals calls; it also cancels anything else queued
                    // on this handler.
                    service.handler.removeCallbacksAndMessages(null);
                    service.handler.postDelayed(new LocationServiceTask2(service, 1), 30000L);
                    return;
                }
                return;
            }
            case 1: {
                service.initSignals();
                return;
            }
            case 2: {
                LocationService s = this.service;
                if (s.shuttingDown || s.pendingAlerts.isEmpty()) {
                    return;
                }
                Iterator<java.util.Map.Entry<String, TrafficSignal>> iterator = s.pendingAlerts.entrySet().iterator();
                // At most one alert is shown per pass; the remaining ones wait for the next run.
                scan:
                while (iterator.hasNext()) {
                    java.util.Map.Entry<String, TrafficSignal> entry = iterator.next();
                    TrafficSignal targetSignal = entry.getValue();
                    String key = entry.getKey();
                    String type = targetSignal.getType();
                    // Restriction is checked with the raw type, while the case labels match the
                    // normalized type. An entry that is restricted, has an unlisted type, or fails
                    // the test below falls through to the removal at the loop's end and is
                    // discarded.
                    if (!DriverAccessGuard.isSignalRestricted(s, type)) {
                        String normalizedType = TaxiUtils.normalizeType(type);
                        switch (normalizedType) {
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
                                // All three must hold: the signal's key is in cachedKeys,
                                // RoadSignalParser reports it unseen, and it is not near a tracked
                                // zone of the same type.
                                if (s.cachedKeys.contains(RouteSessionHolder.signalKey(targetSignal)) && RoadSignalParser.isUnseenSignal(s, targetSignal) && !s.isNearTrackedZone(type, targetSignal.getLatitude(), targetSignal.getLongitude())) {
                                    Location lastLocation = s.lastLocation;
                                    // Without a location fix the scan stops and this entry stays
                                    // queued for the retry after the loop.
                                    if (lastLocation == null) {
                                        break scan;
                                    }
                                    SignalAlertController cameraMonitor = s.cameraMonitor;
                                    // When cameraMonitor accepts the signal, the entry is removed
                                    // and the scan moves on to the next one.
                                    if (cameraMonitor != null && cameraMonitor.show(targetSignal, s.signalSpeedLimit(targetSignal))) {
                                        iterator.remove();
                                        continue;
                                    }
                                    float[] results = new float[1];
                                    Location.distanceBetween(lastLocation.getLatitude(), lastLocation.getLongitude(), targetSignal.getLatitude(), targetSignal.getLongitude(), results);
                                    // Only signals within 10000 m go on to the overlay; a farther
                                    // or non-finite distance drops the entry.
                                    if (Float.isFinite(results[0]) && results[0] <= 10000.0f) {
                                        long now = SystemClock.elapsedRealtime();
                                        long lastShown = s.lastStateChange;
                                        // A zero lastStateChange means nothing was shown yet.
                                        // Otherwise overlays are spaced at least 15 s apart: after
                                        // one at 100000 ms elapsed, a check at 110000 ms gives
                                        // 10000 < 15000, so the scan stops and the entry is kept.
                                        if (lastShown != 0 && now - lastShown < 15000L) {
                                            break scan;
                                        }
                                        String displayedType = targetSignal.getType();
                                        float displayedDistance = results[0];
                                        targetSignal.getLatitude();
                                        targetSignal.getLongitude();
                                        String sender = targetSignal.getSenderName();
                                        View overlayView = MessageSender.overlayView;
                                        // If MessageSender does not show the overlay, the entry
                                        // stays queued and the scan stops.
                                        boolean shown = !DriverAccessGuard.isSignalRestricted(s, displayedType) ? MessageSender.show(s, displayedType, displayedDistance, sender, false, -1) : false;
                                        if (!shown) {
                                            break scan;
                                        }
                                        synchronized (RoadSignalParser.class) {
                                            synchronized (RoadSignalParser.class) {
                                                // The ledger is saved only when shouldNotifyEntry reports a
                                                // change, under the RoadSignalParser class lock.
                                                if (RoadSignalParser.getLedger(s).shouldNotifyEntry(targetSignal, true)) {
                                                    RoadSignalParser.saveLedger(s);
                                                }
                                            }
                                        }
                                        // The time is recorded only after a successful display,
                                        // which feeds the 15 s spacing check above.
                                        s.lastStateChange = now;
                                        iterator.remove();
                                        break scan;
                                    }
                                    iterator.remove();
                                    continue;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    iterator.remove();
                }
                // Entries kept because of a missing fix, the spacing window or a failed display
                // are retried one second later.
                if (!s.pendingAlerts.isEmpty()) {
                    s.postHandler.postDelayed(s.pendingAlertTask, 1000L);
                    return;
                }
                return;
            }
            case 3: {
                LocationService s = this.service;
                // The flag records whether a bubble existed before removal, so a new bubble is
                // created only when one was already on screen.
                boolean removed = s.floatingView != null;
                s.removeFloatingBubble();
                if (removed) {
                    s.showFloatingBubble();
                }
                return;
            }
            case 4: {
                CameraOverlayController signalNotifier = this.service.signalNotifier;
                if (signalNotifier != null) {
                    signalNotifier.reset();
                    return;
                }
                return;
            }
            default: {
                LocationService s = this.service;
                if (!s.hasStandFix) {
                    s.startLegacyLocationUpdates();
                    return;
                }
                return;
            }
        }
    }
}
