package com.example.taxipro;

/**
 * Task selected by kind; owner is the object that posts it. Kind 1 hides a stale road-event
 * banner of a JourneyTracker. Kind 6 is StatusPoller's friends poll. Kind 8 redraws a ViewRevealDrawable
 * frame (posted through scheduleSelf). Kind 10 shows MessageNoticeManager's queued notices.
 * Kind 13 refreshes the PanicOverlay cards and points and re-posts itself while the overlay is
 * attached. Kind 19 rebinds the taximeter panel of a
 * RoadEventCache every second; kind 20 is the long press of a MediaButton. Kind 22 polls
 * UpdateActivity's download, kind 24 refreshes WelcomeActivity while it is resumed.
 * Kind 9 ticks a SignalAlertController once, 25 polls a SignalLocator and 26 refreshes a
 * WeatherFetcher.
 */
public final class TaskRunnable3 implements Runnable {
    public final int kind;
    public final Object owner;

    public TaskRunnable3(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 1 -> {
                JourneyTracker tracker = (JourneyTracker) owner;
                // The road-event banner stays only while fixes keep coming (15 s) and its event
                // has not expired; the ticker runs 1 s after each fix.
                if (tracker.closed || RoadBanner.view == null) return;
                long sinceFix = android.os.SystemClock.elapsedRealtime() - tracker.lastSentTime;
                if (System.currentTimeMillis() >= tracker.lastUploadTime || sinceFix > 15_000L) {
                    tracker.reset();
                } else {
                    tracker.mainHandler.postDelayed(this, 1000L);
                }
            }
            case 6 -> {
                // StatusPoller's friends poll: friends.php now and every 30 s while the poller is
                // open, one request at a time. Another driver or session starts a new generation
                // and snapshot (no friend of the old driver is announced to the new one) and the
                // poller's callback clears the friends card.
                StatusPoller poller = (StatusPoller) owner;
                if (poller.closed) return;
                String driverId = TaxiUtils2.getDriverId(poller.context);
                String appKey = ApiSecrets.token;
                if (!java.util.Objects.equals(poller.userId, driverId) || !java.util.Objects.equals(poller.appKey, appKey)) {
                    poller.generation++;
                    poller.active = false;
                    poller.userId = driverId;
                    poller.appKey = appKey;
                    poller.listeners = new DriverServiceHelper(new java.util.HashSet());
                    poller.callback.run();
                }
                if (!poller.active && !driverId.isEmpty() && appKey != null && !appKey.isEmpty()) {
                    poller.active = true;
                    poller.lastUpdate = android.os.SystemClock.elapsedRealtime();
                    TaxiUtils2.sendAuthorizedRequest(poller.context, poller.lock, null,
                            new app.builder.MultiModeHandler(poller.generation, poller, 5));
                }
                poller.handler.postDelayed(this, 30_000L);
            }
            case 8 -> {
                // draw schedules the next frame again while the reveal is not complete.
                ((ViewRevealDrawable) owner).invalidateSelf();
            }
            case 10 -> {
                // MessageNoticeManager's queue: one new-message card at a time. While another
                // notice is on screen the queue waits and looks again a second later.
                MessageNoticeManager manager = (MessageNoticeManager) owner;
                if (!manager.isSessionValid()) return;
                if (manager.pendingNotices.isEmpty()) return;
                if (MessageSender.overlayView != null) {
                    manager.mainHandler.postDelayed(this, 1000L);
                    return;
                }
                String[] notice = (String[]) manager.pendingNotices.poll();
                MessageSender.show(manager.appContext, "message", Float.NaN, notice[1], true,
                        Integer.parseInt(notice[2]));
                // Seen once handed to the overlay (or refused by it), so it never comes back; the
                // unread flag was already stored when it was queued. The last 200 ids are kept.
                manager.seenIds.add(notice[0]);
                org.json.JSONArray seen = new org.json.JSONArray();
                java.util.ArrayList ids = new java.util.ArrayList(manager.seenIds);
                for (int i = Math.max(0, ids.size() - 200); i < ids.size(); i++) seen.put(ids.get(i));
                manager.prefs.edit().putString("seen", seen.toString()).apply();
                if (!manager.pendingNotices.isEmpty()) manager.mainHandler.postDelayed(this, 1000L);
            }
            case 13 -> {
                PanicOverlay overlay = (PanicOverlay) owner;
                // detach clears the handler, so the loop stops with the overlay.
                if (!overlay.active || overlay.destroyed) return;
                overlay.updatePanics();
                overlay.handler.postDelayed(this, 10_000L);
            }
            case 9 -> {
                // The journey overlay's first look at the stored journey.
                ((SignalAlertController) owner).tick();
            }
            case 25 -> {
                // SignalLocator's poll: one nearby-signals request now, again every 30 s while it
                // runs.
                SignalLocator locator = (SignalLocator) owner;
                SignalLocator.poll(locator);
                if (locator.running) ((android.os.Handler) locator.handler).postDelayed(this, 30_000L);
            }
            case 26 -> {
                // WeatherFetcher's refresh while updates run: a cached forecast for the current
                // place (about 1 km) is shown until it expires; otherwise one download starts,
                // unless a failure holds it back. It looks again every minute.
                WeatherFetcher fetcher = (WeatherFetcher) owner;
                if (!fetcher.requesting) return;
                fetcher.handler.removeCallbacks(this);
                fetcher.handler.postDelayed(this, 60_000L);
                android.location.Location location = fetcher.getLastKnownLocation();
                if (location == null) return;
                String coordinates = String.format(java.util.Locale.ROOT, "%.2f,%.2f",
                        location.getLatitude(), location.getLongitude());
                android.content.SharedPreferences prefs = fetcher.welcomeActivity
                        .getSharedPreferences("weather_cache", android.content.Context.MODE_PRIVATE);
                String cached = prefs.getString(coordinates + ".json", "");
                long now = System.currentTimeMillis();
                if (!cached.isEmpty() && now < prefs.getLong(coordinates + ".expires", 0L)) {
                    fetcher.applyForecast(cached, prefs.getString(coordinates + ".place", ""));
                } else if (!fetcher.active && now >= fetcher.nextFetchTime) {
                    fetcher.active = true;
                    new Thread(new WeatherFetchTask(fetcher, cached, prefs, coordinates, location), "weather").start();
                }
            }
            case 19 -> {
                RoadEventCache cache = (RoadEventCache) owner;
                TextPanelView panel = (TextPanelView) cache.cachePrefs;
                panel.bindState(MeterStore.getInstance(cache.context).getState());
                panel.removeCallbacks(this);
                if (panel.isAttachedToWindow()) panel.postDelayed(this, 1000L);
            }
            case 20 -> {
                MediaButton button = (MediaButton) owner;
                // The press became a long press: lifting the finger fires no click.
                if (!button.pendingPress) return;
                button.moved = true;
                if (button.longClickListener != null) button.longClickListener.onLongClick(button);
            }
            case 22 -> {
                // UpdateActivity's download poll: once a second while the download runs.
                UpdateActivity activity = (UpdateActivity) owner;
                activity.pollDownload();
            }
            case 24 -> {
                // WelcomeActivity's poll while resumed: the reminder button and the unread dot
                // follow date changes and stored flags every 30 s.
                WelcomeActivity activity = (WelcomeActivity) owner;
                if (activity.isFinishing() || activity.isDestroyed() || activity.reminderButtonView == null) return;
                activity.refreshExpiryReminders();
                activity.updateButtonState();
                activity.handler.postDelayed(this, 30_000L);
            }
            default -> throw new IllegalStateException("TaskRunnable3 kind " + kind);
        }
    }
}
