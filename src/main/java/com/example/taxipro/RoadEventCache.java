/*
 * Serves three roles chosen by the constructor, reusing the same Object fields with different
 * types. It can be a SharedPreferences-backed road-event cache tied to the current driver, a
 * controller for the taximeter TextPanelView, or a holder of a main-looper Handler task and a
 * dialog for the report screen. In the cache role, writeCache stamps filtered events with driver
 * id, phone and scope, and readCache returns them only while those stamps still match and canUse
 * passes; both run under AppUtils2.SYNC_LOCK. loadEvents merges the general, route and journey
 * stores into one list. Each other method casts the fields to one role's types, so calling it on
 * an instance built for another role throws ClassCastException.
 */
package com.example.taxipro;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public final class RoadEventCache {
    /**
     * Report-dialog role: cachePrefs is a main-looper Handler, and cacheName is the ActionRunnable
     * that cancelPending removes from it.
     */
    public RoadEventCache(ReportDialogActivity activity) {
        this.cachePrefs = new Handler(Looper.getMainLooper());
        this.cacheName = new ActionRunnable(14, this);
        this.context = activity;
    }
    /**
     * Panel role: cachedPhone holds the device id read at construction, which isOwner compares
     * with the current one, and cachePrefs is the TextPanelView, whose state is bound at once.
     */
    public RoadEventCache(BaseActivity context, Runnable onIconClick) {
        this.cacheName = new TaskRunnable3(19, this);
        this.context = context;
        this.cachedPhone = MeterStore.getDeviceId(context);
        TextPanelView meter = new TextPanelView(
                context,
                new TaxiButtonListener(this, 0),
                new TaxiButtonListener(this, 1),
                new ActionLongClickListener(this, context, 1)
        );
        this.cachePrefs = meter;
        meter.setClickable(true);
        meter.iconButton.setOnClickListener(new RunnableClickListener(5, onIconClick));
        ((TextPanelView) cachePrefs).bindState(MeterStore.getInstance(context).getState());
    }
    /**
     * Cache role: isJourney picks the journey or route store name, while the general store is
     * always "api_road_cache". Phone and driver id are captured here, so isCurrentDriver can later
     * detect a change.
     */
    public RoadEventCache(Context context, boolean isJourney) {
        String name = isJourney ? "api_road_journey_cache" : "api_road_route_cache";
        this.cacheName = name;
        this.context = context.getApplicationContext();
        this.cachePrefs = this.context.getSharedPreferences("api_road_cache", Context.MODE_PRIVATE);
        this.cachedPhone = this.context.getSharedPreferences("driver_prefs", Context.MODE_PRIVATE).getString("phone", "");
        this.cachedDriverId = TaxiUtils2.getDriverId(this.context);
    }

    // В другите конструктори полетата държат задача, Handler или изглед, и диалог.
    public final Object cacheName;
    public final Context context;
    public final Object cachePrefs;
    public Object cachedPhone;
    public Object cachedDriverId;

    /**
     * Keeps only maintenance or closed-road events with finite coordinates within latitude 41–45
     * and longitude 22–29, not yet expired, and with a publish time at most 5 minutes (300,000 ms)
     * past now; e.g. with now = 1,000,000, a publish time of 1,200,000 passes but 1,400,000 fails.
     * An empty end is accepted only when expires is Long.MAX_VALUE; otherwise the parsed end must
     * not be earlier than expires.
     */
    public static boolean isRelevantEvent(ApiRoadData.Event event, long now) {
        return event != null
                && ("Maintenance".equals(event.kind) || "ClosedRoads".equals(event.kind))
                && Double.isFinite(event.lat)
                && Double.isFinite(event.lon)
                && event.lat >= 41 && event.lat <= 45
                && event.lon >= 22 && event.lon <= 29
                && event.expires > now
                && event.description != null
                && event.end != null
                && RoadSignalParser.parseTimestamp(event.published) >= 0
                && RoadSignalParser.parseTimestamp(event.published) <= now + 300_000L
                && (event.end.isEmpty()
                ? event.expires == Long.MAX_VALUE
                : RoadSignalParser.parseTimestamp(event.end) >= event.expires);
    }

    /**
     * Cache reads and writes need an API token, a non-empty phone, the same driver and phone as at
     * construction, and stand access.
     */
    public boolean canUse() {
        return ApiSecrets.hasToken() && !((String) this.cachedPhone).isEmpty() && isCurrentDriver() && TaxiStandUtils.hasStandAccess(context);
    }

    /**
     * Removes the pending task, drops the pending session and dismisses the dialog kept in
     * cachedPhone, then clears that reference so a second call skips the dismiss.
     */
    public void cancelPending() {
        ((Handler) this.cachePrefs).removeCallbacks((ActionRunnable) this.cacheName);
        this.cachedDriverId = null;
        Dialog alert = (AlertDialogView) this.cachedPhone;
        if (alert != null) {
            alert.dismiss();
            this.cachedPhone = null;
        }
    }

    /**
     * True when a device id was captured and still equals the current one; an empty id never
     * counts as owner.
     */
    public boolean isOwner() {
        return !((String) this.cachedPhone).isEmpty() && ((String) this.cachedPhone).equals(MeterStore.getDeviceId((BaseActivity) this.context));
    }

    public ArrayList loadEvents(long now) {
        LinkedHashMap<String, ApiRoadData.Event> result = new LinkedHashMap<>();
        // Обединява общия кеш с кешовете за маршрут и пътуване; при еднакъв ключ остава по-новото събитие.
        P3.RoadEventSnapshot general = readCache(now, "");
        String routeScope = this.context.getSharedPreferences("api_road_route_cache", Context.MODE_PRIVATE).getString("scope", "");
        // A missing scope gives an empty snapshot instead of a read, because readCache with an
        // empty scope would read the general store.
        P3.RoadEventSnapshot route = routeScope.isEmpty() ? new P3.RoadEventSnapshot(2) : readCache(now, routeScope);
        // Journey events are read through a separate journey-role instance so that its cacheName
        // names the journey store.
        RoadEventCache journeyCache = new RoadEventCache(this.context, true);
        String journeyScope = this.context.getSharedPreferences("api_road_journey_cache", Context.MODE_PRIVATE).getString("scope", "");
        P3.RoadEventSnapshot[] caches = {
                general,
                route,
                journeyScope.isEmpty() ? new P3.RoadEventSnapshot(2) : journeyCache.readCache(now, journeyScope)
        };
        for (P3.RoadEventSnapshot cache : caches)
            for (ApiRoadData.Event event : (ArrayList<ApiRoadData.Event>) cache.events) {
                String key = RouteSessionHolder.eventKey(event);
                ApiRoadData.Event old = result.get(key);
                // On equal publish times the first event seen is kept, so general beats route and
                // route beats journey. A replacement keeps the key's original position in the
                // LinkedHashMap.
                if (old == null || RoadSignalParser.parseTimestamp(event.published) > RoadSignalParser.parseTimestamp(old.published))
                    result.put(key, event);
            }
        return new ArrayList<>(result.values());
    }

    /**
     * One-shot: the pending session id is cleared before any check, so a repeated callback cannot
     * start the meter twice.
     */
    public void onLocationPermissionResult(int requestCode) {
        if (requestCode == 7701 && this.cachedDriverId != null) {
            String wantedSession = (String) this.cachedDriverId;
            this.cachedDriverId = null;
            if (isOwner()) {
                BaseActivity activity = (BaseActivity) this.context;
                // The meter starts only if the session is still the one that asked and fine
                // location was actually granted.
                if (wantedSession.equals(TaximeterService.computeSessionId(activity)) && activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                    activateTaximeter();
            }
        }
    }

    public P3.RoadEventSnapshot readCache(long now, String scope) {
        synchronized (AppUtils2.SYNC_LOCK) {
            SharedPreferences prefs = scope.isEmpty() ? (SharedPreferences) this.cachePrefs : this.context.getSharedPreferences((String) this.cacheName, Context.MODE_PRIVATE);
            P3.RoadEventSnapshot result = new P3.RoadEventSnapshot(2);
            // An entry that has an owner but no owner id is wiped synchronously with commit and
            // treated as empty.
            if (prefs.contains("owner") && !prefs.contains("owner_id")) { prefs.edit().clear().commit(); return result; }
            // A failed canUse, or any mismatch of driver id, phone or scope, returns an empty
            // snapshot and leaves the stored data untouched.
            if (!canUse() || !((String) this.cachedDriverId).equals(prefs.getString("owner_id", "")) || !((String) this.cachedPhone).equals(prefs.getString("owner", "")) || !scope.equals(prefs.getString("scope", "")))
                return result;
            prefs.getString("scope", "");
            try {
                String data = prefs.getString("events", "");
                // Size guards: data over 2 << 20 = 2,097,152 characters is ignored, and so is an
                // array of more than 1000 events.
                if (data.isEmpty() || data.length() > 2 << 20) return result;
                ApiRoadData.Event[] events = new com.google.gson.Gson().fromJson(data, ApiRoadData.Event[].class);
                if (events == null || events.length > 1000) return result;
                for (ApiRoadData.Event event : events) if (isRelevantEvent(event, now)) ((ArrayList) result.events).add(event);
                long loadedAt = prefs.getLong("loadedAt", 0);
                // loadedAt is passed on only if it lies in (0, now] and either the stored list was
                // empty or at least one event survived filtering, so a store whose events have all
                // expired reports no load time.
                if ((events.length == 0 || !((ArrayList<ApiRoadData.Event>) result.events).isEmpty()) && loadedAt > 0 && loadedAt <= now) result.loadedAt = loadedAt;
            } catch (RuntimeException ignored) { }
            return result;
        }
    }

    /**
     * Hides the panel for a non-owner. For the owner it re-posts the update task, removing any
     * queued copy first so only one is pending. It then starts the meter when it is enabled and
     * permitted, ignoring failures, and refreshes the notification.
     */
    public void refreshVisibility() {
        View hud = (TextPanelView) this.cachePrefs;
        if (!isOwner()) { hud.setVisibility(View.GONE); return; }
        TaskRunnable3 update = (TaskRunnable3) this.cacheName;
        hud.removeCallbacks(update);
        hud.post(update);
        BaseActivity context = (BaseActivity) this.context;
        if (MeterStore.getInstance(context).getState().enabled && context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            try { TaximeterService.startMeter(context, false); } catch (RuntimeException ignored) { }
        TaximeterService.updateNotification(context);
    }

    /**
     * Compares the captured driver id and phone with the current ones; an empty driver id always
     * fails.
     */
    public boolean isCurrentDriver() {
        return !((String) this.cachedDriverId).isEmpty() && ((String) this.cachedDriverId).equals(TaxiUtils2.getDriverId(this.context))
                && ((String) this.cachedPhone).equals(this.context.getSharedPreferences("driver_prefs", Context.MODE_PRIVATE).getString("phone", ""));
    }

    /**
     * Writes nothing unless canUse holds. It keeps at most the first 1000 relevant events, and
     * when the JSON exceeds 2,097,152 characters it drops the whole write, leaving the old entry
     * in place.
     */
    public void writeCache(ArrayList<ApiRoadData.Event> events, long updatedAt, long now, String scope) {
        synchronized (AppUtils2.SYNC_LOCK) {
            if (canUse()) {
                SharedPreferences prefs = scope.isEmpty() ? (SharedPreferences) this.cachePrefs : this.context.getSharedPreferences((String) this.cacheName, Context.MODE_PRIVATE);
                ArrayList<ApiRoadData.Event> stored = new ArrayList<>();
                for (ApiRoadData.Event event : events) if (isRelevantEvent(event, now) && stored.size() < 1000) stored.add(event);
                String data = new com.google.gson.Gson().toJson(stored);
                if (data.length() > 2 << 20) return;
                // Owner stamps, events, load time and scope are stored in one edit so readCache
                // can match them later; apply completes the write asynchronously.
                prefs.edit().putString("owner_id", (String) this.cachedDriverId).putString("owner", (String) this.cachedPhone)
                        .putString("events", data).putLong("loadedAt", updatedAt).putString("scope", scope).apply();
            }
        }
    }

    /**
     * Gated on the "taxi_meter" feature. If starting the meter throws, the exception is ignored
     * and the panel is not rebound.
     */
    public void activateTaximeter() {
        BaseActivity activity = (BaseActivity) this.context;
        if (CurrentActivityHolder.isFeatureAllowed(activity, "taxi_meter")) try {
            TaximeterService.startMeter(activity, true);
            ((TextPanelView) this.cachePrefs).bindState(MeterStore.getInstance(activity).getState());
        } catch (RuntimeException ignored) { }
    }

}
