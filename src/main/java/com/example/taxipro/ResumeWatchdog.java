package com.example.taxipro;

import android.os.SystemClock;
import android.util.Log;

/**
 * Checked once a minute by LocationService: when no fix has been accepted for a minute, location
 * updates are requested again and the platform fallback is started.
 */
public abstract class ResumeWatchdog {
    public static final long STALE_FIX_NS = 60_000_000_000L;

    public static void report(LocationService service) {
        long last = service.lastFixNanos;
        if (last > 0L && SystemClock.elapsedRealtimeNanos() - last < STALE_FIX_NS) return;
        Log.w("LocationService", "No fix for a minute; requesting location updates again");
        try {
            service.requestLocationUpdates(service.locationIntervalMs, service.minIntervalMs, service.minDistanceMeters);
        } catch (RuntimeException e) {
            Log.w("LocationService", "Location updates unavailable", e);
        }
        service.startLegacyLocationUpdates();
    }
}
