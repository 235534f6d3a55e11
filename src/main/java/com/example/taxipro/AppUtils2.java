package com.example.taxipro;

/**
 * Shared helpers of the app.
 */
public final class AppUtils2 {
    /**
     * Guards the road-event, route and journey caches in shared preferences, so a reader never
     * sees another thread's half-written entry.
     */
    public static final Object SYNC_LOCK = new Object();

    private AppUtils2() {
    }
}
