/*
 * Arms one wake-up alarm that broadcasts to OsloFlightWatchReceiver, using the shortest of several
 * delays. The candidates are a 180000 ms poll while an un-arrived OSL flight exists, the next
 * event of the saved tracked-flight state, and each alert flight's deadline. The volatile
 * scheduled flag gates this: refresh and scheduleAlarm set an alarm only while it is true.
 * cancelAll clears the flag, removes handler callbacks, cancels the alarm and favorite-flight
 * notifications, and stops the alarm sound. The tracked-flight state is read and written under the
 * SessionUtils2 class lock.
 */
package com.example.taxipro;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Objects;

public final class FlightAlarmScheduler {
    public final Context context;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Volatile, so a write from one thread is seen by any thread that calls refresh or
     * scheduleAlarm.
     */
    public volatile boolean scheduled;
    /**
     * refresh posts a LongPressRunnable only while this is false.
     */
    public boolean posted;

    public FlightAlarmScheduler(Context context) {
        this.context = context;
    }

    /**
     * The fixed request code 813 and the same target intent match the earlier PendingIntent, so
     * cancel removes the alarm set before.
     */
    public PendingIntent createPendingIntent() {
        return PendingIntent.getBroadcast(context, 813,
                new Intent(context, OsloFlightWatchReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * True if any alert flight has a code starting "OSL:" and a status other than "A". A null
     * status counts as not arrived.
     */
    public boolean hasOslFlight() {
        for (Flight flight : (ArrayList<Flight>) FlightAlerts.getAlertFlights(context)) {
            if (flight.code.startsWith("OSL:") && !"A".equals(flight.status)) {
                return true;
            }
        }
        return false;
    }

    public void refresh() {
        if (scheduled) {
            scheduleAlarm();
            if (!posted) {
                handler.post(new LongPressRunnable(5, this));
            }
        }
    }

    public void scheduleAlarm() {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) return;
        // The previous alarm is cancelled before the scheduled check, so clearing scheduled and
        // calling this leaves no alarm.
        alarmManager.cancel(createPendingIntent());
        if (!scheduled) return;

        long now = System.currentTimeMillis();
        boolean hasOsl = hasOslFlight();
        // Long.MAX_VALUE means no candidate delay yet. If nothing below lowers it, the method
        // returns without setting an alarm.
        long delay = hasOsl ? 180000L : Long.MAX_VALUE;

        String accountId = TaxiUtils2.getDriverId(context);
        String apiKey = ApiSecrets.token;
        if (accountId == null) {
            accountId = "";
        }
        boolean enabled = false;
        // Tracked-flight handling needs a non-empty driver id, a non-empty token and the
        // "arrivals_flight" feature. Otherwise state stays null, and only the OSL poll and the
        // deadlines set the delay.
        if (!accountId.isEmpty() && apiKey != null && !apiKey.isEmpty()) {
            // Both values are read again and must still match before the feature check.
            String currentAccountId = TaxiUtils2.getDriverId(context);
            enabled = accountId.equals(currentAccountId == null ? "" : currentAccountId)
                    && Objects.equals(apiKey, ApiSecrets.token)
                    && CurrentActivityHolder.isFeatureAllowed(context, "arrivals_flight");
        }

        SyncSchedule state = null;
        if (enabled) {
            synchronized (SessionUtils2.class) {
                state = SessionUtils2.loadFlightState(context);
                // An empty saved key means no flight is tracked yet. A new one is picked and
                // saved, stamped with the current time by SyncSchedule.create.
                if (state.key.isEmpty()) {
                    // Pick the earliest BOJ, VAR or SOF flight that has not arrived
                    Flight bestOther = null;
                    for (Flight flight : (ArrayList<Flight>) FlightAlerts.getAlertFlights(context)) {
                        boolean isOther = flight.code.startsWith("BOJ:")
                                || flight.code.startsWith("VAR:")
                                || flight.code.startsWith("SOF:");
                        if (isOther && !"A".equals(flight.status)) {
                            // The earliest startTime wins, and a tie keeps the flight found first.
                            if (bestOther == null || flight.startTime < bestOther.startTime) {
                                bestOther = flight;
                            }
                        }
                    }
                    if (bestOther != null) {
                        // The departure time falls back to startTime when scheduledTime is not
                        // positive.
                        long dep = bestOther.scheduledTime > 0L ? bestOther.scheduledTime : bestOther.startTime;
                        state = SyncSchedule.create(bestOther.code, System.currentTimeMillis(), dep,
                                "D".equals(bestOther.status), bestOther.expiresAt);
                        SessionUtils2.saveFlightState(context, state);
                    }
                } else if (state.expiresAt == 0L || !context
                        .getSharedPreferences("airlabs_important_test", Context.MODE_PRIVATE)
                        .contains("departureGate")) {
                    for (Flight flight : (ArrayList<Flight>) FlightAlerts.getAlertFlights(context)) {
                        if (flight.code.equals(state.key) && !"A".equals(flight.status)) {
                            long dep = flight.scheduledTime > 0L ? flight.scheduledTime : flight.startTime;
                            state = SyncSchedule.create(flight.code, System.currentTimeMillis(), dep,
                                    "D".equals(flight.status), flight.expiresAt);
                            SessionUtils2.saveFlightState(context, state);
                            break;
                        }
                    }
                }
            }
        }

        // isReady receives whether the key is a favorite. If ready, the next event bounds the
        // delay, with a 1000 ms floor, so an event already 5 s past fires after one second.
        if (state != null && state.isReady(FlightAlerts.loadFavoriteIds(context).contains(state.key))) {
            long nextEventDelay = state.nextAt - now;
            delay = Math.min(delay, Math.max(1000L, nextEventDelay));
        }
        for (Flight flight : (ArrayList<Flight>) FlightAlerts.getAlertFlights(context)) {
            // Each positive deadline also bounds the delay, with the same 1 s floor. For example,
            // a 180000 ms OSL poll and a deadline 40000 ms away give a 40000 ms alarm.
            long deadline = flight.getDeadline();
            if (deadline > 0L) {
                long remaining = deadline - now;
                delay = Math.min(delay, Math.max(1000L, remaining));
            }
        }
        if (delay == Long.MAX_VALUE) return;
        // The delay is used as a relative interval added to elapsedRealtime. setAndAllowWhileIdle
        // lets the alarm fire during device idle.
        alarmManager.setAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + delay, createPendingIntent());
    }

    public void cancelAll() {
        scheduled = false;
        handler.removeCallbacksAndMessages(null);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) alarmManager.cancel(createPendingIntent());
        // Each favorite's notification is cancelled under the tag "TaxiPro-favorite-flight", with
        // the id that FlightAlerts.getNotificationId gives for its key.
        for (String key : (HashSet<String>) FlightAlerts.loadFavoriteIds(context)) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                    .cancel("TaxiPro-favorite-flight", FlightAlerts.getNotificationId(context, key));
        }
        FlightAlerts.stopAlarmSound();
    }
}
