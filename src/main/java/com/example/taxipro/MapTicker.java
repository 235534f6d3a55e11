/*
 * Drives two self-reposting loops on a shared Map, and action chooses which one. With action 0 it
 * runs every 15 seconds on mainHandler while map.started holds: it recentres on the known location
 * and switches to the fixed camera once the map is resumed and fixedCameraDeadline has passed.
 * With any other action it runs every 16 ms on cameraHandler while cameraTaskScheduled holds. It
 * replays the queued LocationSample entries 950 ms behind real time, so the camera and car marker
 * glide between fixes.
 */
package com.example.taxipro;

import android.os.Handler;
import android.os.SystemClock;

import java.util.Iterator;

import org.maplibre.android.geometry.LatLng;

public final class MapTicker implements Runnable {
    public final int action;
    public final Map map;

    public MapTicker(Map map, int action) {
        super();
        this.action = action;
        this.map = map;
    }

    @Override
    public final void run() {
        Map map;
        Handler handler;
        MapTicker ticker;
        int action = this.action;
        if (action != 0) {
            map = this.map;
            if (!map.cameraTaskScheduled) return;
            // Rendering 950 ms in the past leaves a newer sample in the queue to interpolate
            // toward.
            long targetTime = SystemClock.elapsedRealtime() - 950L;
            // Drops the oldest sample while at least three remain and the second is no newer than
            // targetTime, leaving the pair that brackets it; with samples at 1000, 2000 and 3000
            // and a target of 2500, only the first is dropped.
            while (map.pendingActions.size() > 2) {
                LocationSample first = map.pendingActions.peekFirst();
                LocationSample second = null;
                if (map.pendingActions.size() >= 2) {
                    Iterator<LocationSample> iterator = map.pendingActions.iterator();
                    iterator.next();
                    second = iterator.next();
                }
                if (first == null || second == null || second.timestamp > targetTime) break;
                map.pendingActions.removeFirst();
            }

            if (map.pendingActions.size() >= 2) {
                LocationSample first = map.pendingActions.peekFirst();
                LocationSample second = null;
                if (map.pendingActions.size() >= 2) {
                    Iterator<LocationSample> iterator = map.pendingActions.iterator();
                    iterator.next();
                    second = iterator.next();
                }
                if (first != null && second != null) {
                    long span = second.timestamp - first.timestamp;
                    // Equal timestamps give a span of 0, so the move is skipped rather than
                    // dividing by zero.
                    if (span > 0L) {
                        // Clamped to 0..1, so a target past the newest sample holds the newer
                        // position; for the pair 2000 and 3000 with a target of 2500, progress is
                        // 0.5.
                        double progress = Math.max(0.0, Math.min(1.0,
                                (double) (targetTime - first.timestamp) / span));
                        LatLng startLocation = first.position;
                        double startLatitude = startLocation.getLatitude();
                        LatLng endLocation = second.position;
                        double latitude = (endLocation.getLatitude() - startLatitude) * progress;
                        double longitude = (endLocation.getLongitude() - startLocation.getLongitude()) * progress;
                        LatLng interpolatedPosition = new LatLng(
                                startLatitude + latitude, startLocation.getLongitude() + longitude);

                        double startBearing = first.speed, endBearing = second.speed;
                        map.lastTarget = interpolatedPosition;
                        // Blends the two speed values as angles along the shorter arc: from 350 to
                        // 10 at progress 0.5, (10 - 350 + 540) % 360 - 180 = 20, times 0.5 is 10,
                        // and (10 + 350 + 360) % 360 = 0; the added 540 and 360 keep both
                        // remainders non-negative.
                        map.bearing = (((endBearing - startBearing + 540.0) % 360.0
                                - 180.0) * progress + startBearing + 360.0) % 360.0;

                        map.moveCamera(interpolatedPosition);
                    }
                }
            }
            // Runs even when no new position was computed this frame, so the car source keeps
            // receiving the last interpolated point.
            if (map.lastTarget != null) {
                map.updateCarSource(map.lastTarget);
            }

            handler = map.cameraHandler;
            ticker = this;
            // Reposts itself and stops only once cameraTaskScheduled is false.
            handler.postDelayed(ticker, 16L);
            return;
        }
        map = this.map;

        if (!map.started) return;
        map.centerOnKnownLocation();
        if (map.resumed && SystemClock.elapsedRealtime() >= map.fixedCameraDeadline) {
            map.startFixedCamera();
        }

        handler = map.mainHandler;
        ticker = this;
        handler.postDelayed(ticker, 15000L);
    }
}
