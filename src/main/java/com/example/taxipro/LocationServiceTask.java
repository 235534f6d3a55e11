/*
 * A self-rescheduling Runnable for LocationService; its mode picks one of three loops. Mode 0
 * refreshes signals every 30 s and fetches camera zones at most every 2 minutes. Mode 1 runs every
 * 15 s, reports to ResumeWatchdog at most once a minute and updates stand zones for the active
 * candidate. Mode 2 checks driver status every second and rebuilds the floating bubble when it
 * changes. Modes 1 and 2 stop by not reposting once the service is shutting down.
 */
package com.example.taxipro;

import android.content.Intent;
import android.os.SystemClock;
import android.view.WindowManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public final class LocationServiceTask implements Runnable {
    public final int mode;
    public final LocationService service;

    public LocationServiceTask(LocationService locationService, int mode) {
        this.mode = mode;
        this.service = locationService;
    }

    public final void run() {
        LocationService service = this.service;
        switch (this.mode) {
            case 0:
                try {
                    long now = SystemClock.elapsedRealtime();
                    // elapsedRealtime is monotonic, so changing the wall clock can't skip or
                    // repeat the fetch.
                    if (now - service.lastRecoveryTime >= 120000L) {
                        service.lastRecoveryTime = now;
                        service.fetchCameraZones();
                    }

                    service.initSignals();
                    LocalBroadcastManager.getInstance(service).sendBroadcast(new Intent("com.example.taxipro.SIGNALS_REFRESH"));
                } catch (Exception exception) {
                    // A failed refresh is retried on the next run.
                }
                // Reposted whether or not the refresh threw.
                service.startDelayHandler.postDelayed(this, 30000L);
                break;
            case 1:
                if (!service.shuttingDown) {
                    long now = SystemClock.elapsedRealtime();
                    // lastRejectTime holds the next allowed report time: a report at 100000 ms
                    // sets it to 160000.
                    if (now >= service.lastRejectTime) {
                        ResumeWatchdog.report(service);
                        service.lastRejectTime = now + 60000L;
                    }

                    LocationState candidate = LocationService.getActiveCandidate(service);
                    if (candidate != null) {
                        service.fetchStandZones(candidate);
                        service.reportStandZone(candidate, true);
                    }

                    service.postHandler.postDelayed(this, 15000L);
                }
                break;
            default:
                if (!service.shuttingDown) {
                    boolean driverActive = service.isDriverActive();
                    // Acts only on a change, so the bubble isn't rebuilt every second.
                    if (driverActive != service.panicShown) {
                        service.panicShown = driverActive;
                        if (service.floatingView != null) {
                            WindowManager.LayoutParams params = service.floatingParams;
                            // The bubble's x and y are saved before it is torn down and shown
                            // again.
                            service.saveBubblePosition(params.x, params.y);
                            service.removeFloatingBubble();
                            service.showFloatingBubble();
                        }
                    }

                    service.postHandler.postDelayed(this, 1000L);
                }
                break;
        }

    }
}
