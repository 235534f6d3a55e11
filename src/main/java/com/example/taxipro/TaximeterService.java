/*
 * The static helpers derive a session id from the device id and token. `startMeter` sends START or
 * RESUME Intents that carry the id in their data URI. `onStartCommand` checks that URI, or the id
 * saved in `taximeter_local` after a null restart, then handles STOP, starts or resumes the
 * `MeterEngine`, enters the foreground, subscribes to GPS and posts the tick task.
 * `onLocationChanged` filters each fix, feeds it to the engine under the engine's lock, accrues
 * time, saves and refreshes the notification. `stopMeter` and `onDestroy` save the engine state
 * and release the GPS listener and handler through the shared static `instance`.
 */
package com.example.taxipro;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.UUID;
import java.util.function.Supplier;

/**
 * Foreground service that runs the taximeter: it feeds GPS fixes into the meter engine,
 * keeps the running/finished notifications up to date and restarts itself (START_STICKY)
 * only for the session persisted locally.
 */
public final class TaximeterService extends Service implements LocationListener {

    /**
     * These are the three accepted commands; `onStartCommand` treats any other action, or a data
     * URI for another session, as stale.
     */
    private static final String ACTION_START  = "com.example.taxipro.taximeter.START";
    private static final String ACTION_RESUME = "com.example.taxipro.taximeter.RESUME";
    private static final String ACTION_STOP   = "com.example.taxipro.taximeter.STOP";
    /** Broadcast sent within the app once a running meter is stopped from the notification. */
    private static final String ACTION_STOPPED = "com.example.taxipro.taximeter.STOPPED";

    /**
     * Separate ids let the running and finished notifications be cancelled independently. The stop
     * action's PendingIntent uses request code 95.
     */
    private static final int RUNNING_NOTIFICATION_ID = 94;
    private static final int FINISHED_NOTIFICATION_ID = 96;
    /**
     * This is the minimum interval requested from the GPS provider; the `0f` distance argument
     * means updates are not filtered by movement.
     */
    private static final long LOCATION_MIN_TIME_MS = 1000L;
    /**
     * This key in the `taximeter_local` preferences holds the session id that a null-Intent
     * restart may resume.
     */
    private static final String PREF_SESSION = "running_session";

    /**
     * The session id travels in the Intent data. PendingIntents for different sessions therefore
     * differ, and `onStartCommand` can compare the URI with the current id.
     */
    public static Uri buildDataUri(String sessionId) {
        return Uri.parse("dabg-meter:" + sessionId);
    }

    public static void cancelNotifications(Context context) {
        final NotificationManager mgr = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        mgr.cancel(RUNNING_NOTIFICATION_ID);
        mgr.cancel(FINISHED_NOTIFICATION_ID);
    }

    /**
     * Used for both states. An enabled meter gets a СТОП action that sends ACTION_STOP with the
     * same data URI; a stopped one shows the paused text instead. Tapping reopens
     * `TaximeterActivity` with SINGLE_TOP and CLEAR_TOP.
     */
    public static Notification buildNotification(Context context, Fare m, String sid) {
        final Uri dataUri = buildDataUri(sid);
        final PendingIntent content = PendingIntent.getActivity(context, RUNNING_NOTIFICATION_ID,
                new Intent(context, TaximeterActivity.class)
                        .setData(dataUri)
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Before API 26 notifications have no channels, so the channel-less builder is used.
        final Notification.Builder b = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, METER_CHANNEL_ID)
                : new Notification.Builder(context);
        if (m.enabled) {
            final PendingIntent stop = PendingIntent.getService(context, RUNNING_NOTIFICATION_ID + 1,
                    new Intent(context, TaximeterService.class)
                            .setAction(ACTION_STOP)
                            .setData(dataUri),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            b.addAction(new Notification.Action.Builder(R.drawable.ic_taxometer, "СТОП", stop).build());
        }
        return b
                .setSmallIcon(R.drawable.ic_taxometer)
                .setContentTitle("ТАКСИМЕТРОВ АПАРАТ · " + m.formatAmount() + " €")
                .setContentText(m.enabled ? m.status : "ПАУЗА · СМЕТКАТА Е ЗАПАЗЕНА")
                .setContentIntent(content)
                .setOnlyAlertOnce(true)
                .setOngoing(true)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();
    }

    private static final String METER_CHANNEL_ID = "taximeter_channel";

    /** The quiet channel of the meter notifications. */
    public static android.app.NotificationChannel meterChannel() {
        // Low importance means no sound, which matters because `onLocationChanged` refreshes the
        // notification on every fix.
        return new android.app.NotificationChannel(METER_CHANNEL_ID, "Таксиметров апарат",
                NotificationManager.IMPORTANCE_LOW);
    }

    /** sessionId = UUID(deviceId + "\n" + machine key); empty when either part is missing. */
    public static String computeSessionId(Context context) {
        final String deviceId = MeterStore.getDeviceId(context);
        final String key = ApiSecrets.token;
        // The same device id and token always give the same name-based UUID, so the id is stable
        // across restarts and changes when either input changes. Callers treat an empty id as no
        // session.
        return deviceId.isEmpty() || key == null || key.isEmpty()
                ? "" : UUID.nameUUIDFromBytes(
                        (deviceId + "\n" + key).getBytes(StandardCharsets.UTF_8)).toString();
    }

    /**
     * Set in `onCreate` and cleared in `onDestroy` only by the same object. `stopMeter` uses it to
     * stop GPS and the handler directly rather than waiting for `onDestroy`.
     */
    public static TaximeterService instance;

    /** Стопира сметката и услугата. */
    public static void stopMeter(Context context) {
        // Without a device id nothing stored is stopped, but the running service, the saved
        // session and the notifications are still cleared.
        if (!MeterStore.getDeviceId(context).isEmpty()) {
            final MeterStore s = MeterStore.getInstance(context);
            if (s.getState().enabled) {
                s.engine.stop(System.currentTimeMillis(),
                        SystemClock.elapsedRealtime());
                s.save(true);
            }
        }
        // Спри GPS подписката и тиковете на работещата услуга.
        if (instance != null) {
            // An empty key makes `isRunning` false, so a location callback that is already queued
            // is ignored.
            instance.sessionKey = "";
            instance.handler.removeCallbacksAndMessages(null);
            instance.stopLocationUpdates();
        }
        // `commit` writes synchronously, so the saved id is gone before `stopService`; a later
        // null restart then finds no match and stops.
        context.getSharedPreferences("taximeter_local", Context.MODE_PRIVATE)
                .edit().remove(PREF_SESSION).commit();
        cancelNotifications(context);
        context.stopService(new Intent(context, TaximeterService.class));
    }

    public static void startMeter(BaseActivity activity, boolean force) {
        final String sessionKey = computeSessionId(activity);
        // Only a forced start checks the `taxi_meter` feature; a resume skips that check.
        if (sessionKey.isEmpty() || (force && !CurrentActivityHolder.isFeatureAllowed(activity, "taxi_meter"))) {
            return;
        }
        final Intent service = new Intent(activity, TaximeterService.class)
                .setAction(force ? ACTION_START : ACTION_RESUME)
                .setData(buildDataUri(sessionKey));
        // From API 26 the service must be started with `startForegroundService`; `onStartCommand`
        // calls `startForeground` on its running path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            androidx.core.content.ContextCompat.startForegroundService(activity, service);
        } else {
            activity.startService(service);
        }
    }

    /**
     * Keeps only the notification that fits the stored state. While enabled, it clears the
     * finished notification and leaves the running one to the service. When stopped, it clears the
     * running notification and shows the finished one unless `startTime` is 0.
     */
    public static void updateNotification(Context context) {
        final String sessionKey = computeSessionId(context);
        if (sessionKey.isEmpty()) {
            cancelNotifications(context);
            return;
        }
        final Fare m = MeterStore.getInstance(context).getState();
        final NotificationManager manager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (m.enabled) {
            manager.cancel(FINISHED_NOTIFICATION_ID);
            return;
        }
        manager.cancel(RUNNING_NOTIFICATION_ID);
        // Известие за приключена сметка се показва само ако има край на сметката.
        if (m.startTime == 0L) {
            manager.cancel(FINISHED_NOTIFICATION_ID);
            return;
        }
        // This can run outside the service, so the channel is created here too; creating an
        // existing channel again does not duplicate it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationManager mgr = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);
            mgr.createNotificationChannel(meterChannel());
        }
        // With `enabled` false, `buildNotification` adds no stop action and shows the paused text,
        // but the notification is still ongoing.
        manager.notify(FINISHED_NOTIFICATION_ID, buildNotification(context, m, sessionKey));
    }

    /**
     * This main-looper handler carries the tick task; stop and destroy clear everything queued on
     * it at once.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final LongPressRunnable tickTask = new LongPressRunnable(21, this);
    private static final long LOCATION_MAX_AGE_MS = 2000L;

    /**
     * `sessionKey` is the id this instance was started for. It stays empty until a valid start
     * command and is cleared again by `stopMeter`.
     */
    public String deviceId = "", sessionKey = "";
    public MeterStore session;
    public LocationManager locationManager;
    public TaximeterLocationListener locationCallback;

    /**
     * It also compares against a freshly computed id, so if the device id or token changes while
     * the service lives, fixes and provider changes stop being processed.
     */
    public final boolean isRunning() {
        return session != null
                && !sessionKey.isEmpty()
                && sessionKey.equals(computeSessionId(this));
    }

    /**
     * `updateNotification` alone only clears the finished notification while the meter is enabled,
     * so the running one is posted here.
     */
    public final void refreshNotification() {
        if (isRunning()) {
            updateNotification(this);
            if (session.getState().enabled) {
                ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
                        .notify(RUNNING_NOTIFICATION_ID, buildNotification(this, session.getState(), sessionKey));
            }
        }
    }

    /**
     * The field is cleared first, so a later start registers a new listener even if removal fails.
     * A SecurityException is swallowed because the permission can be revoked while the meter runs.
     */
    public final void stopLocationUpdates() {
        final TaximeterLocationListener callback = locationCallback;
        locationCallback = null;
        if (locationManager != null && callback != null) {
            try {
                locationManager.removeUpdates(callback);
            } catch (SecurityException ignored) {
            }
        }
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        instance = this;
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationManager mgr = (NotificationManager)
                    getSystemService(Context.NOTIFICATION_SERVICE);
            mgr.createNotificationChannel(meterChannel());
        }
    }

    @Override
    public final void onDestroy() {
        // Everything is cleaned up before the instance reference is cleared.
        handler.removeCallbacksAndMessages(null);
        stopLocationUpdates();
        // An instance that is no longer the registered one only releases its own handler and
        // listener; saving and notification work stay with the current instance.
        if (instance != this) {
            super.onDestroy();
            return;
        }
        // Accruing up to now before saving keeps the time between the last fix and destruction.
        final boolean runningSession = isRunning();
        if (runningSession && session.getState().enabled) {
            final MeterEngine engine = session.engine;
            final long now = SystemClock.elapsedRealtime();
            synchronized (engine) {
                engine.accrueUpTo(now, false);
            }
            session.save(true);
        }
        // This removes the running notification; `updateNotification` then decides whether a
        // finished one is shown.
        stopForeground(true);
        if (runningSession) {
            updateNotification(this);
        } else if (MeterStore.getDeviceId(this).isEmpty()) {
            cancelNotifications(this);
        }
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final void onLocationChanged(Location location) {
        // Only a stopped or foreign session returns early; a rejected fix still reaches the
        // accrual and save below.
        if (!isRunning()) {
            return;
        }
        final Fare m = session.getState();
        if (!m.enabled) {
            return;
        }
        final long receivedAt = SystemClock.elapsedRealtime();
        // Missing speed becomes NaN and missing speed accuracy becomes -1. The plausibility check
        // below rejects the first, because NaN is not finite, and accepts the second, because -1
        // is not above 1.5.
        final double speed = location.hasSpeed() ? location.getSpeed() : Double.NaN;
        final double speedAccuracy = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && location.hasSpeedAccuracy()
                ? location.getSpeedAccuracyMetersPerSecond()
                : -1.0;
        final MeterEngine engine = session.engine;
        // The fix time is converted to the same elapsed-realtime milliseconds as `receivedAt` and
        // `engine.minTime`. For example, a fix stamped 10,000 ms and received at 12,500 ms is
        // 2,500 ms old, exceeds the 2,000 ms limit and is skipped.
        final long fixTime = location.getElapsedRealtimeNanos() / 1_000_000L;
        final double latitude = location.getLatitude();
        final double longitude = location.getLongitude();
        final double accuracy = location.hasAccuracy() ? location.getAccuracy() : Double.NaN;
        final GpsFix sample = new GpsFix(fixTime, latitude, longitude, accuracy, speed, speedAccuracy);
        synchronized (engine) {
            // Only fresh fixes from this run that are newer than the last accepted one are considered.
            if (engine.running && fixTime >= engine.minTime && fixTime > 0L
                    && fixTime <= receivedAt && receivedAt - fixTime <= LOCATION_MAX_AGE_MS
                    && (engine.lastPoint == null || fixTime > engine.lastPoint.time)
                    && (engine.pendingPoint == null || fixTime > engine.pendingPoint.time)) {
                // The bounds are accuracy in (0, 25] m, speed in [0, 60] m/s and speed accuracy at
                // most 1.5 m/s. A fresh fix that fails any of them is recorded as signal loss
                // rather than dropped silently.
                final boolean plausible = MeterEngine.isFinite(latitude) && MeterEngine.isFinite(longitude)
                        && !(Math.abs(latitude) > 90.0) && !(Math.abs(longitude) > 180.0)
                        && MeterEngine.isFinite(accuracy) && !(accuracy <= 0.0) && !(accuracy > 25.0)
                        && MeterEngine.isFinite(speed) && !(speed < 0.0) && !(speed > 60.0)
                        && MeterEngine.isFinite(speedAccuracy) && !(speedAccuracy > 1.5);
                if (!plausible) {
                    engine.markSignalLost(receivedAt);
                } else if (engine.lastPoint == null) {
                    // The first fix of a run: the wait for GPS is charged as idle time up to the
                    // fix, which then becomes the first checkpoint.
                    engine.accrueUpTo(fixTime, false);
                    if (engine.frozen) {
                        engine.accrueUntil(fixTime);
                        engine.tariffCode = engine.currentTariff;
                    }
                    // The run restarts from this fix with no segments and not moving.
                    engine.clearSegments();
                    engine.applyCheckpoint(sample);
                    engine.moving = false;
                    engine.status = "GPS ГОТОВ";
                } else {
                    // Later fixes are confirmed, charged by distance or as idle time, or rejected
                    // by the engine.
                    engine.processPoint(sample, receivedAt);
                }
            }
        }
        // This runs for every fix, accepted or not, so time keeps accruing up to `receivedAt`
        // between samples.
        synchronized (engine) {
            engine.accrueUpTo(receivedAt, false);
        }
        session.save(false);
        refreshNotification();
    }

    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public final void onProviderEnabled(String provider) {
        // Enabling and disabling the provider are handled the same way, as a signal loss at the
        // current time.
        if (isRunning()) {
            session.engine.markSignalLost(SystemClock.elapsedRealtime());
            refreshNotification();
        }
    }

    @Override
    public final void onProviderDisabled(String provider) {
        if (isRunning()) {
            session.engine.markSignalLost(SystemClock.elapsedRealtime());
            refreshNotification();
        }
    }

    @Override
    public final int onStartCommand(final Intent intent, int flags, int startId) {
        // Without a session id the service cannot run, and START_NOT_STICKY keeps the system from
        // restarting it.
        final String sid = computeSessionId(this);
        if (sid.isEmpty()) {
            cancelNotifications(this);
            stopSelf();
            return START_NOT_STICKY;
        }
        // A null restart has no action; resume only the exact session persisted locally.
        final String action = intent == null ? ACTION_RESUME : intent.getAction();
        // A real Intent must carry exactly the URI for the current id, so an Intent built for an
        // earlier id is rejected.
        final boolean expectedSession = intent == null
                ? sid.equals(getSharedPreferences("taximeter_local", MODE_PRIVATE)
                        .getString(PREF_SESSION, ""))
                : buildDataUri(sid).equals(intent.getData());
        if (!expectedSession || (!ACTION_START.equals(action)
                && !ACTION_RESUME.equals(action)
                && !ACTION_STOP.equals(action))) {
            // A stale or forged Intent must not stop the currently running meter; if this
            // service instance is idle, the wrong restart is harmless and terminates it.
            if (!isRunning() || !session.getState().enabled) {
                stopSelf();
            }
            // The service stays sticky only while this instance still runs an enabled meter, so a
            // bad Intent does not cancel that meter's restart.
            return isRunning() && session.getState().enabled ? START_STICKY : START_NOT_STICKY;
        }
        // A different id means the listener belongs to another session, so it is removed here and
        // registered again further down.
        if (!sid.equals(sessionKey)) {
            stopLocationUpdates();
        }
        session = MeterStore.getInstance(this);
        sessionKey = sid;
        deviceId = MeterStore.getDeviceId(this);
        if (ACTION_STOP.equals(action)) {
            if (session.getState().enabled) {
                session.engine.stop(System.currentTimeMillis(),
                        SystemClock.elapsedRealtime());
                session.save(true);
                getSharedPreferences("floating", MODE_PRIVATE)
                        .edit().putBoolean("return_meter", false).apply();
                sendBroadcast(new Intent(ACTION_STOPPED).setPackage(getPackageName()));
            }
            // This also runs when the meter was already stopped, so a repeated STOP still leaves
            // the foreground state and refreshes the notifications.
            stopForeground(true);
            updateNotification(this);
            stopSelf();
            return START_NOT_STICKY;
        }
        final boolean wasEnabled = session.getState().enabled;
        // The feature check applies only to a new start; a START for an already enabled meter
        // skips it.
        if (ACTION_START.equals(action) && !wasEnabled
                && !CurrentActivityHolder.isFeatureAllowed(this, "taxi_meter")) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // Without fine location the meter is not started; the engine position is reset with a
        // pause status and saved.
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            session.engine.resetPosition("НЯМА РАЗРЕШЕНИЕ ЗА GPS — ПАУЗА");
            session.save(true);
            stopSelf();
            return START_NOT_STICKY;
        }
        try {
            final Notification notification = buildNotification(this, session.getState(), sessionKey);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startForeground(RUNNING_NOTIFICATION_ID, notification,
                        android.content.pm.ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
            } else {
                startForeground(RUNNING_NOTIFICATION_ID, notification);
            }
        } catch (RuntimeException error) {
            session.engine.resetPosition("ОТВОРЕТЕ АПАРАТА ЗА ВЪЗСТАНОВЯВАНЕ");
            session.save(true);
            stopSelf();
            return START_NOT_STICKY;
        }
        if (ACTION_START.equals(action) && !wasEnabled) {
            final MeterStore store = session;
            boolean started = false;
            // The meter starts only when the store is open and its owner id is non-empty and still
            // equals the supplier's current value; otherwise `started` stays false and the meter
            // is stopped below.
            if (!store.closed && !store.ownerId.isEmpty()
                    && store.ownerId.equals(((Supplier) store.ownerIdSupplier).get())) {
                final long now = System.currentTimeMillis();
                final boolean night = MeterEngine.isNightTime(now);
                final int[] rates = new int[8];
                for (int index = 0; index < 8; index++) {
                    rates[index] = store.prefs
                            .getInt(MeterStore.TARIFF_KEYS[index], MeterStore.TARIFF_DEFAULTS[index]);
                }
                // Day rates start at index 0, night rates at index 3; indices 6 and 7 are per tariff.
                final int offset = night ? 3 : 0;
                final MeterEngine engine = store.engine;
                // At night the offset is 3, so the plan gets rates[3], rates[4], rates[5] and
                // rates[7]; by day it gets rates[0], rates[1], rates[2] and rates[6]. Keys that
                // are missing fall back to TARIFF_DEFAULTS.
                final MeterSettings plan = new MeterSettings(night, rates[offset], rates[offset + 1],
                        rates[offset + 2], rates[night ? 7 : 6]);
                final long elapsed = SystemClock.elapsedRealtime();
                // The lock is held because `onLocationChanged` and `onDestroy` change the same
                // engine fields under it.
                synchronized (engine) {
                    if (!engine.running) {
                        // A `pauseStart` of 0 means there is no paused trip, so a new bill starts;
                        // otherwise the paused trip continues.
                        if (engine.pauseStart == 0L) {
                            started = engine.start(plan, now);
                            // Fixes from before this start are ignored; waiting for GPS counts from now.
                            engine.minTime = elapsed;
                            engine.firstFixTime = elapsed;
                        } else {
                            // Continue a paused trip.
                            engine.running = true;
                            engine.endTime = 0L;
                            // A null lastPoint routes the next fix through the first-fix
                            // branch; pending tariff changes from before the pause are dropped.
                            engine.lastPoint = null;
                            engine.tariffCode = engine.initialTariff;
                            engine.tariffChanges.clear();
                            engine.minTime = elapsed;
                            engine.firstFixTime = elapsed;
                            engine.clearSegments();
                            engine.moving = false;
                            engine.status = "ИЗЧАКВАНЕ НА GPS";
                            started = true;
                        }
                    }
                }
            }
            // A failed start and a failed save are both undone by stopping the engine, so no meter
            // runs without a stored state.
            if (!started || !session.save(true)) {
                session.engine.stop(System.currentTimeMillis(),
                        SystemClock.elapsedRealtime());
                stopSelf();
                return START_NOT_STICKY;
            }
            // Usage is recorded only after a start that succeeded and was saved.
            UsageTracker.recordUsage(this, "taximeter");
        }
        // A RESUME for a meter that is no longer enabled ends here.
        if (!session.getState().enabled) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // This stored id is what the null-Intent restart check compares against.
        getSharedPreferences("taximeter_local", MODE_PRIVATE)
                .edit().putString(PREF_SESSION, sessionKey).apply();
        refreshNotification();
        try {
            // A non-null `locationCallback` means a listener is already registered, so repeated
            // RESUME commands do not add a second subscription.
            if (locationCallback == null
                    && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                final TaximeterLocationListener callback = new TaximeterLocationListener(0, this);
                // Updates arrive on the main looper, the same thread as `handler`, so location
                // callbacks and ticks never run at the same time.
                locationManager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER,
                        LOCATION_MIN_TIME_MS,
                        0f, callback, Looper.getMainLooper());
                locationCallback = callback;
            }
            // A GPS provider that is already off is reported as signal loss at once instead of
            // waiting for `onProviderDisabled`.
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                session.engine.markSignalLost(SystemClock.elapsedRealtime());
            }
        } catch (RuntimeException error) {
            session.engine.markSignalLost(SystemClock.elapsedRealtime());
        }
        // Removing the tick first keeps a single one queued even when start commands repeat.
        handler.removeCallbacks(tickTask);
        handler.post(tickTask);
        return START_STICKY;
    }
}
