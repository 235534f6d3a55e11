package com.example.taxipro;

import android.content.Context;
import android.location.Location;
import android.os.SystemClock;

/**
 * An accepted fix of the logged-in driver, with the driver id and session token it was taken
 * under. Stand requests carry it, so a reply that arrives after a logout, a change of driver or
 * a stale fix is dropped.
 */
public final class LocationState {
    /** A fix older than this (by elapsed realtime) no longer counts as current. */
    private static final long MAX_FIX_AGE_MS = 120_000L;

    public final Location location;
    public final String driverId;
    public final String token;

    public LocationState(Location location, String driverId, String token, Context context) {
        // The fix is copied, so later changes to the caller's object don't move this state.
        this.location = new Location(location);
        this.driverId = driverId;
        this.token = token;
    }

    /** True while the same driver is logged in with the same session token. */
    public boolean matchesContext(Context context) {
        return !driverId.isEmpty() && driverId.equals(TaxiUtils2.getDriverId(context))
                && token != null && token.equals(ApiSecrets.token);
    }

    /** A fix with real coordinates: finite, in range and not the 0,0 placeholder. */
    public static boolean isUsableFix(Location location) {
        if (location == null) return false;
        double lat = location.getLatitude();
        double lng = location.getLongitude();
        return !Double.isNaN(lat) && !Double.isNaN(lng) && !Double.isInfinite(lat) && !Double.isInfinite(lng)
                && Math.abs(lat) <= 90.0 && Math.abs(lng) <= 180.0 && !(lat == 0.0 && lng == 0.0);
    }

    /** A usable fix taken in the last two minutes. */
    public static boolean isValidFix(Location location) {
        if (!isUsableFix(location)) return false;
        long ageMs = (SystemClock.elapsedRealtimeNanos() - location.getElapsedRealtimeNanos()) / 1_000_000L;
        return ageMs >= 0L && ageMs <= MAX_FIX_AGE_MS;
    }
}
