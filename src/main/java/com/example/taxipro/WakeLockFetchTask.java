/*
 * Runs one of two jobs depending on kind. Kind 0 checks flights under a partial wake lock and
 * hands the results to the scheduler's handler. Every other kind delivers a finished weather fetch
 * to its fetcher. The boolean flag means include flights for kind 0 and fetch succeeded otherwise.
 */
package com.example.taxipro;

import android.content.Context;
import android.os.PowerManager;

public final class WakeLockFetchTask implements Runnable {
    public final int kind;
    public final Object target, data, extra;
    public final boolean flag;

    public WakeLockFetchTask(int kind, Object target, Object data, Object extra, boolean flag) {
        this.kind = kind;
        this.target = target;
        this.flag = flag;
        this.data = data;
        this.extra = extra;
    }

    @Override
    public final void run() {
        // Arrow cases match by value, so kind 0 takes its own case even though default is written
        // first.
        switch (kind) {
            default -> {
                WeatherFetchTask task = (WeatherFetchTask) target;
                WeatherFetcher f = task.owner;
                f.active = false;
                // The fetcher is marked idle first; if it is no longer requesting, the result is
                // dropped.
                if (!f.requesting) return;
                if (flag) {
                    f.applyForecast((String) data, (String) extra);
                } else {
                    // The error message shown depends on whether a cached body exists.
                    f.showError(task.cachedBody.isEmpty() ? "Времето не е достъпно" : "Запазена прогноза • без връзка");
                }
            }
            case 0 -> {
                RouteSessionHolder task = (RouteSessionHolder) extra;
                FlightAlarmScheduler pool = (FlightAlarmScheduler) target;
                final Context ctx = pool.context;
                PowerManager.WakeLock w = null;
                try {
                    PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
                    // The 60-second timeout ends the lock even if the work hangs; without a
                    // PowerManager the checks run with no lock.
                    if (pm != null) { w = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "TaxiPro:important-flight-check"); w.acquire(60_000L); }
                    boolean includeFlights = flag;
                    RouteInfo airborne = null;
                    if (includeFlights) {
                        try { airborne = FlightFeedLoader.loadFlights(); }
                        catch (Exception e) { airborne = null; }
                    }
                    Object response = null;
                    SyncSchedule state = (SyncSchedule) data;
                    if (state != null) {
                        // The account part is the state key up to its first colon; a key without
                        // one throws inside this try and is handled like a failed fetch. On HTTP
                        // 401, 403 or 429 with a still-valid session, the key is marked done
                        // through SessionUtils2.markFlightDone.
                        try { response = FlightRepository.fetchFlights(ctx, state.key.substring(0, state.key.indexOf(':')), task); }
                        catch (Exception e) { final String msg = e.getMessage(); if (FlightRepository.isSessionValid(ctx, task) && msg != null && (msg.contains("HTTP 401") || msg.contains("HTTP 403") || msg.contains("HTTP 429"))) SessionUtils2.markFlightDone(ctx, state.key); }
                    }
                    // The lock is released before posting so it is not held while the handler
                    // runs; the finally block covers exits by exception.
                    if (w != null && w.isHeld()) { w.release(); w = null; }
                    pool.handler.post(new app.builder.TaskRunner(this, airborne, response, 7));
                } finally {
                    if (w != null && w.isHeld()) w.release();
                }
            }
        }
    }
}
