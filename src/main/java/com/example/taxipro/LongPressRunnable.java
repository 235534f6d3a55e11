package com.example.taxipro;

import android.content.Context;

/**
 * Repeating task selected by kind; owner is the object that posts it. Kind 0 refreshes the
 * AdPlayerActivity meter overlay once a second while the player is resumed. Kind 5 starts the
 * FlightAlarmScheduler background check. Kind 6 runs a ClientInfoProvider's check once a minute
 * while it runs. Kinds 15 (PanicState) and 21 (TaximeterService meter tick) belong
 * to those owners.
 */
public final class LongPressRunnable implements Runnable {
    public final int kind;
    public final Object owner;

    public LongPressRunnable(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0 -> {
                AdPlayerActivity player = (AdPlayerActivity) owner;
                // onPause drops every pending message, so the loop stops with the player.
                if (!player.resumed || player.isFinishing()) return;
                player.updateOverlay();
                player.handler.postDelayed(this, 1000L);
            }
            case 6 -> {
                ClientInfoProvider provider = (ClientInfoProvider) owner;
                if (!provider.running) return;
                ((Runnable) provider.callback).run();
                ((android.os.Handler) provider.handler).postDelayed(this, 60_000L);
            }
            case 5 -> {
                FlightAlarmScheduler scheduler = (FlightAlarmScheduler) owner;
                // posted stays set until TaskRunner kind 7 handles the result, so only one check
                // runs at a time.
                if (!scheduler.scheduled || scheduler.posted) return;
                Context context = scheduler.context;
                if (!CurrentActivityHolder.isFeatureAllowed(context, "arrivals_flight")) return;
                boolean hasOsl = scheduler.hasOslFlight();
                long now = System.currentTimeMillis();
                SyncSchedule state = null;
                synchronized (SessionUtils2.class) {
                    SyncSchedule stored = SessionUtils2.loadFlightState(context);
                    // Only the tracked favourite whose check time has come is fetched. The next
                    // check time is stored before the fetch, so a failed fetch is not repeated at
                    // once: every 5 minutes until it has departed, then every 3 minutes once due,
                    // else halfway to the refresh window.
                    if (stored.isReady(FlightAlerts.loadFavoriteIds(context).contains(stored.key))
                            && stored.nextAt <= now) {
                        stored.attempts++;
                        if (!stored.immediate) {
                            stored.nextAt = now + 300_000L;
                        } else {
                            stored.schedule(now);
                            if (stored.due) stored.nextAt = now + 180_000L;
                        }
                        SessionUtils2.saveFlightState(context, stored);
                        state = stored;
                    }
                }
                if (state == null && !hasOsl) return;
                scheduler.posted = true;
                // The driver id and key are captured now, so the result can be checked against
                // the account that started the check.
                RouteSessionHolder session = new RouteSessionHolder(TaxiUtils2.getDriverId(context), ApiSecrets.token);
                new Thread(new WakeLockFetchTask(0, scheduler, state, session, hasOsl),
                        "TaxiPro-important-flight").start();
            }
            case 15 -> {
                PanicState state = (PanicState) owner;
                // One sync step per tick; updateState removes this task when the loop stops.
                state.syncWithServer();
                if (state.active) {
                    state.mainHandler.removeCallbacks(this);
                    state.mainHandler.postDelayed(this, 5000L);
                }
            }
            case 21 -> {
                TaximeterService service = (TaximeterService) owner;
                // The meter tick: idle time is charged up to now once a second, saved, and shown
                // in the notification, while the session runs.
                if (!service.isRunning() || !service.session.getState().enabled) return;
                MeterEngine engine = service.session.engine;
                synchronized (engine) {
                    engine.accrueUpTo(android.os.SystemClock.elapsedRealtime(), false);
                }
                service.session.save(false);
                service.refreshNotification();
                service.handler.removeCallbacks(this);
                service.handler.postDelayed(this, 1000L);
            }
            default -> throw new IllegalStateException("LongPressRunnable kind " + kind);
        }
    }
}
