/*
 * Keeps a single favorite flight and raises alerts when it departs, changes its ETA, lands or is
 * diverted. Three preference files hold the state: favorite ids in "arrivals_live_osl_favorites",
 * a JSON snapshot per flight in "flight_alert_state", and notification ids in
 * "flight_notification_ids". toggleFavorite writes the first snapshot and then calls
 * syncFavorites. syncFavorites compares fresh flight data with each snapshot, updates the
 * SessionUtils2 schedule state, posts notifications through postFlightNotification, and may open a
 * banner or start the shared static alarm player, which stopAlarmSound releases. The remaining
 * methods are small helpers for text size, grid slots, transliteration, place types and search
 * radius.
 */
package com.example.taxipro;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.PowerManager;
import android.widget.TextView;

import androidx.core.widget.AutoSizeableTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so no instance is needed; the only mutable shared state is the player
 * field.
 */
public abstract class FlightAlerts {

    /**
     * Only landscape layouts use this table: the position of a slot number in the array becomes
     * its grid index. For example, slot 2 sits at position 3, so it lands in column 3 of row 0.
     */
    public static final int[] slotOrder = {1, 3, 4, 2, 7, 5, 6, 8};
    /**
     * Holds the one alarm sound player. syncFavorites creates a player only while this is null,
     * and stopAlarmSound releases it and sets it back to null.
     */
    public static MediaPlayer player;

    /**
     * Auto-sizing is switched off first (type 0 is none) so that it cannot override the fixed
     * size. setTextSize unit 0 means pixels, so the result is scale times the base; for example,
     * 0.5 gives about 26.88 px.
     */
    public static void setScaledTextSize(TextView textView, float scale) {
        // API 27 and later expose the call on TextView itself. Older views are handled only if
        // they implement the AndroidX interface; otherwise their auto-size setting is left
        // unchanged.
        if (Build.VERSION.SDK_INT >= 27) {
            textView.setAutoSizeTextTypeWithDefaults(0);
        } else if (textView instanceof AutoSizeableTextView) {
            ((AutoSizeableTextView) textView).setAutoSizeTextTypeWithDefaults(0);
        }
        textView.setTextSize(0, scale * 53.760002f);
    }

    // Keeps at most one favorite: the one tracked by the flight state, else the smallest id.
    public static synchronized HashSet loadFavoriteIds(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("arrivals_live_osl_favorites", 0);
        // Copies the stored set because the instance returned by getStringSet must not be modified
        // in place.
        HashSet<String> ids = new HashSet<>(sharedPreferences.getStringSet("ids", Collections.EMPTY_SET));
        if (ids.size() > 1) {
            // The key of the flight currently tracked in the SessionUtils2 state wins when it is
            // among the ids.
            String keepId = SessionUtils2.loadFlightState(context).key;
            if (!ids.contains(keepId)) {
                // Otherwise the lexicographically smallest id is kept; for example,
                // {"SOF:FB1","BOJ:W6"} keeps "BOJ:W6".
                keepId = new TreeSet<>(ids).first();
            }
            // Loops over a copy because ids shrinks inside the loop. removeFavorite also cancels
            // each dropped id's notification and deletes its snapshot.
            for (String id : new HashSet<>(ids)) {
                if (!id.equals(keepId)) {
                    removeFavorite(context, id);
                    ids.remove(id);
                }
            }
            sharedPreferences.edit().putStringSet("ids", ids).apply();
        }
        return ids;
    }

    // Translates Bulgarian place types to English when a non-zero language is given.
    public static String translatePlaceType(int language, String type) {
        // With language 0, and for any type not listed here (including null), the input is
        // returned unchanged.
        if (language != 0) {
            if ("\u0433\u043a\u043f\u043f".equals(type)) {
                return "border crossing";
            }
            if ("\u043b\u0435\u0442\u0438\u0449\u0435".equals(type)) {
                return "airport";
            }
            if ("\u043f\u043e\u043b\u0438\u0433\u043e\u043d".equals(type)) {
                return "military range";
            }
            if ("\u0445\u043e\u0442\u0435\u043b".equals(type)) {
                return "hotel";
            }
            if ("\u0433\u0440\u0430\u0434".equals(type)) {
                return "city";
            }
            if ("\u0441\u0435\u043b\u043e".equals(type)) {
                return "village";
            }
            if ("\u043a\u0443\u0440\u043e\u0440\u0442".equals(type)) {
                return "resort";
            }
            if ("\u043c\u0430\u043d\u0430\u0441\u0442\u0438\u0440".equals(type)) {
                return "monastery";
            }
        }
        return type;
    }

    /**
     * Tries the LatinNameTable lookup first, then splits compound names, and only then falls back
     * to letter-by-letter transliteration. The result is always upper case.
     */
    public static String transliterate(String name) {
        // The lookup key is trimmed and lower-cased, so parts produced by the split below also
        // match when they carry stray spaces.
        String latinName = LatinNameTable.latinByName.get(name.trim().toLowerCase(Locale.ROOT));
        if (latinName != null) {
            return latinName.toUpperCase(Locale.ROOT);
        }
        // Compound names are transliterated part by part, and the " / " separator is kept between
        // the parts.
        if (name.contains(" / ")) {
            StringBuilder sb = new StringBuilder();
            for (String part : name.split(" / ")) {
                if (sb.length() > 0) {
                    sb.append(" / ");
                }
                sb.append(transliterate(part));
            }
            return sb.toString();
        }
        // The whole word is swapped for "Sofia" before letter mapping. Otherwise the letter table
        // would spell it differently.
        String normalized = name.replaceAll("(?iu)\\bсофия\\b", "Sofia");
        // This array runs parallel to the 30-letter string below: the letter at index i maps to
        // latinLetters[i]. Both hold 30 entries.
        String[] latinLetters = {"a", "b", "v", "g", "d", "e", "zh", "z", "i", "y", "k", "l", "m", "n", "o", "p", "r", "s", "t", "u", "f", "h", "ts", "ch", "sh", "sht", "a", "y", "yu", "ya"};
        StringBuilder latin = new StringBuilder();
        for (char c : normalized.toLowerCase(new Locale("bg", "BG")).toCharArray()) {
            int indexOf = "абвгдежзийклмнопрстуфхцчшщъьюя".indexOf(c);
            // Characters outside the table, such as digits, spaces and Latin letters, are copied
            // unchanged. For example, "Бургас" becomes b-u-r-g-a-s and then "BURGAS".
            latin.append(indexOf < 0 ? String.valueOf(c) : latinLetters[indexOf]);
        }
        return latin.toString().toUpperCase(Locale.ROOT);
    }

    /**
     * Gives each key a stable id. A stored 0 means none has been assigned yet, so a new key takes
     * the counter, which starts at 1000. The first two keys get 1000 and 1001, and later calls
     * return the same number for the same key.
     */
    public static int getNotificationId(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("flight_notification_ids", 0);
        int id = sharedPreferences.getInt(key, 0);
        if (id != 0) {
            return id;
        }
        int nextId = sharedPreferences.getInt("next", 1000);
        // The key and the advanced counter are written in one edit, so the next new key never
        // reuses this id.
        sharedPreferences.edit().putInt(key, nextId).putInt("next", nextId + 1).apply();
        return nextId;
    }

    // Returns {left, top, size} of a slot in a 4x2 (landscape) or 2x4 (portrait) grid.
    public static int[] computeSlotPosition(int width, int height, int slot) {
        // Slots outside 1..8 throw an exception rather than being clamped.
        if (slot < 1 || slot > 8) {
            throw new IllegalArgumentException("Slot must be 1..8");
        }
        // A square area counts as portrait, giving 2 columns and 4 rows.
        boolean landscape = width > height;
        int cols = landscape ? 4 : 2;
        int rows = landscape ? 2 : 4;
        // Portrait uses the slot number directly: slot 3 becomes index 2, which is column 0, row
        // 1.
        int index = slot - 1;
        if (landscape) {
            for (int i = 0; i < 8; i++) {
                if (slotOrder[i] == slot) {
                    index = i;
                    break;
                }
            }
        }
        int maxSizeW = landscape ? width / 4 : width / 2;

        // The tile side is the largest square that fits both a column's width and a row's height.
        int size = Math.max(0, Math.min(maxSizeW, height / rows));
        int col = index % cols;
        int row = index / cols;

        // A single gap is used both across and down. It is the smaller of the leftover space per
        // horizontal gap and per vertical gap, so the grid never overflows either way.
        int colGap = Math.max(0, Math.min((width - cols * size) / (cols - 1), (height - rows * size) / (rows - 1)));

        // Centers the whole block. For example, 1000x500 with slot 2 gives size 250, gap 0, index
        // 3, and the result {750, 0, 250}.
        int leftLimit = (width - (cols * size + (cols - 1) * colGap)) / 2;
        int topLimit = (height - (rows * size + (rows - 1) * colGap)) / 2;

        return new int[]{leftLimit + col * (colGap + size), topLimit + row * (colGap + size), size};
    }

    public static void stopAlarmSound() {
        // Copies the field to a local so that the null check and release act on the same object.
        // Release errors are ignored, and the field is cleared so that a new alarm can be created.
        MediaPlayer p = player;
        if (p != null) {
            try { p.release(); } catch (RuntimeException e) {}
            player = null;
        }
    }

    /**
     * Removes the snapshot and notification for one key but leaves the favorite id set alone.
     * Callers remove the id themselves.
     */
    public static void removeFavorite(Context context, String key) {
        context.getSharedPreferences("flight_alert_state", 0)
               .edit().remove(key).apply();

        NotificationManager nm = (NotificationManager) context.getSystemService(
                "notification");

        // The tag and id must match those used by postFlightNotification, or the notification
        // stays visible. A key that never had an id is given a new one here.
        nm.cancel("TaxiPro-favorite-flight", getNotificationId(context, key));

        SessionUtils2.markFlightDone(context, key);
    }

    /**
     * Rebuilds Flight objects from the stored snapshots of the favorite ids. It reads the same
     * JSON keys that toggleFavorite and syncFavorites write.
     */
    public static ArrayList getAlertFlights(Context context) {
        ArrayList list = new ArrayList<>();

        HashSet<String> ids = loadFavoriteIds(context);

        for (String key : ids) {
            try {
                // A missing snapshot parses as "{}", leaving every field at its default; the
                // startTime check below then skips it. A snapshot that fails to parse is skipped
                // silently.
                JSONObject stateJson = new JSONObject(
                    context.getSharedPreferences("flight_alert_state", 0)
                           .getString(key, "{}")
                );

                Flight flight = new Flight();

                flight.code        = key;
                flight.plate       = stateJson.optString("number");
                flight.searchWords = stateJson.optString("aliases", "");
                flight.driverName  = stateJson.optString("origin");
                flight.status      = stateJson.optString("status");
                flight.message     = stateJson.optString("diversion");

                flight.startTime     = stateJson.optLong("scheduled");
                flight.expiresAt     = stateJson.optLong("departureAt");
                flight.scheduledTime = stateJson.optLong("changed");
                flight.createdTime   = stateJson.optLong("fetched");
                flight.updatedTime   = stateJson.optLong("observedLandingAt");

                // Entries without a scheduled time are left out, so the list holds only snapshots
                // that record one.
                if (flight.startTime > 0L) {
                    list.add(flight);
                }
            } catch (JSONException e) {}
        }

        return list;
    }

    /**
     * Returns whether the flight is a favorite once the call ends. Adding one replaces any earlier
     * favorite.
     */
    public static boolean toggleFavorite(Context context, Flight flight) {
        HashSet<String> ids = loadFavoriteIds(context);

        // A flight that is already a favorite is removed, which also clears its snapshot and
        // notification.
        if (ids.remove(flight.code)) {
            removeFavorite(context, flight.code);
        } else {
            // A flight whose status is "A" cannot be added. The method returns false without
            // writing anything.
            if ("A".equals(flight.status)) {
                return false;
            }

            // Only one favorite is allowed, so every other id is removed first.
            for (String favKey : new HashSet<>(ids)) {
                removeFavorite(context, favKey);
            }

            ids.clear();
            ids.add(flight.code);

            JSONObject stateJson = new JSONObject();
            try {
                // The baseline ETA is the changed time if known, else the scheduled time.
                // syncFavorites measures later ETA shifts against this value.
                stateJson.put("eta",
                        flight.scheduledTime > 0L ? flight.scheduledTime : flight.startTime);

                // The departed flag is seeded from the current status, so a flight that has
                // already departed does not raise a departure alert on the first sync.
                stateJson.put("departed", "D".equals(flight.status));
                stateJson.put("landed", false);
                stateJson.put("status", flight.status);
                stateJson.put("number", flight.plate);
                stateJson.put("aliases", flight.searchWords);
                stateJson.put("origin", flight.driverName);
                stateJson.put("scheduled", flight.startTime);
                stateJson.put("departureAt", flight.expiresAt);
                stateJson.put("changed", flight.scheduledTime);
                stateJson.put("fetched", flight.createdTime);
                stateJson.put("diversion", flight.message);
            } catch (JSONException e) {}

            context.getSharedPreferences("flight_alert_state", 0)
                   .edit()
                   .putString(flight.code, stateJson.toString())
                   .apply();
        }

        // The set is saved before syncFavorites runs, because that method reloads the ids from
        // preferences.
        context.getSharedPreferences("arrivals_live_osl_favorites", 0)
               .edit()
               .putStringSet("ids", ids)
               .apply();

        // Reconciles right away against the full current flight list with active set to true. This
        // may post the notification, open the banner or play the alarm for the new favorite.
        syncFavorites(context, FlightRepository.getAllFlights(context), true);

        boolean isFavorite = ids.contains(flight.code);

        synchronized (SessionUtils2.class) {
            // Only codes with these three prefixes drive the SessionUtils2 schedule state. The
            // whole read-modify-write holds the SessionUtils2 lock.
            if (flight.code.startsWith("BOJ:")
                    || flight.code.startsWith("VAR:")
                    || flight.code.startsWith("SOF:")) {

                SyncSchedule state = SessionUtils2.loadFlightState(context);

                if (isFavorite) {
                    // A new favorite replaces the tracked schedule. It passes the current time,
                    // the planned time (changed time, else scheduled), whether the flight has
                    // departed, and the departure time.
                    SessionUtils2.saveFlightState(context,
                            SyncSchedule.create(
                                    flight.code,
                                    System.currentTimeMillis(),
                                    flight.scheduledTime > 0L ? flight.scheduledTime : flight.startTime,
                                    "D".equals(flight.status),
                                    flight.expiresAt
                            ));
                } else if (state.key.equals(flight.code)) {
                    // When the removed flight is the one being tracked, the state is kept but
                    // marked consumed instead of being deleted.
                    state.consumed = true;
                    SessionUtils2.saveFlightState(context, state);
                }
            }
        }

        synchronized (SessionUtils.class) {
            // Refreshes the scheduler, if one exists, so that it acts on the new state; this is
            // done under the SessionUtils lock.
            FlightAlarmScheduler sessionManager = SessionUtils.sessionManager;
            if (sessionManager != null) {
                sessionManager.refresh();
            }
        }

        return ids.contains(flight.code);
    }

    /**
     * The scheduled argument is the data time shown in the expanded text. With updated false,
     * setOnlyAlertOnce keeps a repost of the same notification silent.
     */
    public static void postFlightNotification(Context context,
                                              Flight flight,
                                              long scheduled,
                                              boolean updated) {

        NotificationManager nm =
                (NotificationManager) context.getSystemService("notification");

        long now = System.currentTimeMillis();

        // Landed flights and flights no longer active get their notification cancelled rather than
        // updated.
        if ("A".equals(flight.status) || !flight.isActiveAt(now)) {
            nm.cancel("TaxiPro-favorite-flight",
                    getNotificationId(context, flight.code));
            return;
        }

        // Flights with an active diversion alert go to a separate channel from ordinary favorite
        // updates.
        boolean activeAlert = flight.isActiveAlert(System.currentTimeMillis());
        String channelId = activeAlert
                ? "diverted_flights_high_v1"
                : "favorite_flight_updates_high_v2";

        // The channel is created on every post. On API 26 and later, creating a channel with an
        // existing id does not add a duplicate.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel =
                    new NotificationChannel(
                            channelId,
                            activeAlert
                                    ? "Пренасочени полети"
                                    : "Любими полети",
                            NotificationManager.IMPORTANCE_HIGH
                    );

            channel.enableVibration(true);
            channel.setShowBadge(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            nm.createNotificationChannel(channel);
        }

        // On API 33 and later, nothing is posted without the notification permission (0 means
        // granted). The channel still exists, so the settings screens can show it.
        if (Build.VERSION.SDK_INT >= 33
                && context.checkSelfPermission("android.permission.POST_NOTIFICATIONS")
                != 0) {
            return;
        }

        Intent intent = new Intent(context, ImportantFlightActivity.class)
                .putExtra("open_favorite_flights", true)
                .addFlags(872415232);

        int notificationId = getNotificationId(context, flight.code);
        // Using the notification id as the request code gives each flight its own PendingIntent.
        PendingIntent contentIntent = PendingIntent.getActivity(
                context,
                notificationId,
                intent,
                201326592);

        String status = "A".equals(flight.status)
                ? "КАЦНАЛ"
                : "D".equals(flight.status)
                ? "ИЗЛЕТЯЛ"
                : "X".equals(flight.status)
                ? (flight.isRedirectedToBurgas()
                ? "ПРЕНАСОЧЕН КЪМ БУРГАС"
                : "ПРЕНАСОЧЕН")
                : "C".equals(flight.status)
                ? "ОТМЕНЕН"
                : "E".equals(flight.status)
                ? "НОВ ЧАС"
                : "Статус непотвърден";

        String cityCode = FlightRepository.getCityCode(flight);

        // The body reads "city • start [→ new time] • label". The arrow part appears only when a
        // changed time exists and the status is E or A; for example, 14:05 changed to 14:40 shows
        // "14:05 → 14:40".
        String body = new StringBuilder().append(FlightRepository.getCityName(cityCode)).append(" • ")
                        .append(FlightRepository.formatTime(cityCode, flight.startTime, "HH:mm"))
                .append(flight.scheduledTime > 0L
                        && ("E".equals(flight.status) || "A".equals(flight.status))
                        ? " → " + FlightRepository.formatTime(cityCode, flight.scheduledTime, "HH:mm")
                        : "")
                .append(" • ")
                .append(status).toString();

        Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(context, channelId)
                : new Notification.Builder(context);

        // The notification is ongoing with high priority and public visibility. setSound(null)
        // leaves the sound to the channel on newer releases and to the alarm player below.
        builder.setPriority(1)
                .setSmallIcon(R.drawable.ic_stat_flight)
                .setColor(-12775)
                .setContentTitle(
                        (activeAlert ? "ПРЕНАСОЧЕН • " : "★ ")
                                + flight.plate
                                + " • "
                                + flight.driverName)
                .setContentText(body)
                .setStyle(new Notification.BigTextStyle().bigText(
                        body
                                + "\nЧасове за " + FlightRepository.getCityName(cityCode)
                                + " • данни "
                                + FlightRepository.formatTime(cityCode, scheduled, "HH:mm")))
                .setVisibility(1)
                .setOngoing(true)
                .setOnlyAlertOnce(!updated)
                .setContentIntent(contentIntent)
                .setCategory("status")
                .setShowWhen(false)
                .setSound(null);

        // A SecurityException from notify is ignored, so a revoked permission does not abort the
        // caller's sync loop.
        try {
            nm.notify("TaxiPro-favorite-flight",
                    notificationId,
                    builder.build());
        } catch (SecurityException e) {
        }
    }


    /**
     * Reconciles the fresh flight list in info.points with the stored favorites, in this order:
     * adopt, re-key, update schedule and snapshots, notify, prune, save, sound. The active flag
     * gates the urgent alerts, the banner, the diversion-announced flag and the sound. A null info
     * does nothing.
     */
    public static void syncFavorites(Context context, RouteInfo info, boolean active) {
        if (info != null) {
            HashSet<String> ids = loadFavoriteIds(context);
            long now = System.currentTimeMillis();

            boolean changed = false;

            for (Flight park : (List<Flight>) info.points) {
                // Only an empty set adopts a flight, and the first add makes the set non-empty. At
                // most one flight is adopted: the first one in list order with an active alert.
                if (ids.isEmpty() && park.isActiveAlert(now) && ids.add(park.code)) {
                    changed = true;
                }
            }

            // Move favorites stored under an older or alias key to the flight's current key.
            for (Flight park : (List<Flight>) info.points) {
                // Loops over a copy because the loop body removes and adds keys.
                for (String key : new HashSet<>(ids)) {
                    if (!key.equals(park.code)
                            && (key.startsWith(park.code + ":") || park.matchesQuery(key))) {

                        ids.remove(key);
                        ids.add(park.code);
                        changed = true;

                        String renamed = park.code;

                        String oldState = context.getSharedPreferences(
                                "flight_alert_state",
                                0
                        ).getString(key, null);

                        // The snapshot moves to the new key in one edit, so it is never stored
                        // under both keys.
                        if (oldState != null) {
                            context.getSharedPreferences(
                                    "flight_alert_state",
                                    0
                            ).edit().putString(renamed, oldState).remove(key).apply();
                        }

                        ((NotificationManager) context.getSystemService("notification"))
                                .cancel(
                                        "TaxiPro-favorite-flight",
                                        getNotificationId(context, key)
                                );

                        synchronized (SessionUtils2.class) {
                            SyncSchedule s = SessionUtils2.loadFlightState(context);

                            // The tracked schedule follows the rename. Otherwise the
                            // schedule-state update below would no longer find the flight.
                            if (s.key.equals(key)) {
                                s.key = renamed;
                                SessionUtils2.saveFlightState(context, s);
                            }
                        }
                    }
                }
            }

            if (changed) {
                context.getSharedPreferences(
                        "arrivals_live_osl_favorites",
                        0
                ).edit().putStringSet("ids", ids).apply();
            }

            long t = System.currentTimeMillis();
            boolean highSound = false;

            for (Flight flight : (List<Flight>) info.points) {
                // Only favorites are processed; every other flight in the list is ignored.
                if (!ids.contains(flight.code)) continue;

                synchronized (SessionUtils2.class) {
                    SyncSchedule s = SessionUtils2.loadFlightState(context);

                    // Only the tracked flight's schedule is touched, and only until it is
                    // consumed.
                    if (s.key.equals(flight.code) && !s.consumed) {
                        // A landed or cancelled flight consumes the schedule, so later syncs leave
                        // it alone.
                        if ("A".equals(flight.status)
                                || "C".equals(flight.status)) {
                            s.consumed = true;
                        } else {
                            long now2 = System.currentTimeMillis();

                            long plan = flight.scheduledTime > 0L
                                    ? flight.scheduledTime
                                    : flight.startTime;

                            boolean departed = "D".equals(flight.status);
                            long departureAt = flight.expiresAt;

                            // A new planned time moves expiresAt. The schedule is rerun at once
                            // only when already in immediate mode.
                            if (plan > 0L && plan != s.expiresAt) {
                                s.expiresAt = plan;

                                if (s.immediate) {
                                    s.schedule(now2);
                                }
                            }

                            // The first sync that sees status "D" switches to immediate mode,
                            // resets the failure count and due flag, and schedules from now.
                            if (!s.immediate && departed) {
                                s.immediate = true;
                                s.failures = 0;
                                s.due = false;

                                s.schedule(now2);
                            } else if (!s.immediate
                                    && departureAt > 0L
                                    && departureAt != s.updatedAt) {

                                // Before departure, a new departure time moves nextAt to it, but
                                // never into the past: departure 10:00 seen at 10:05 gives 10:05.
                                s.updatedAt = departureAt;
                                s.nextAt = Math.max(now2, departureAt);
                            }
                        }

                        // The state is saved on every pass that reaches here, even when no field
                        // changed.
                        SessionUtils2.saveFlightState(context, s);
                    }
                }

                try {
                    JSONObject old = new JSONObject(
                            context.getSharedPreferences(
                                            "flight_alert_state",
                                            0
                                    )
                                    .getString(flight.code, "{}")
                    );

                    // For a landed flight without a changed time, the first recorded landing time
                    // is kept. The fallbacks are the flight's own value and then now, so the time
                    // stays fixed across syncs.
                    if ("A".equals(flight.status)
                            && flight.scheduledTime == 0L) {

                        long landed = old.optLong("observedLandingAt", 0L);

                        if (landed <= 0L) {
                            landed = flight.updatedTime > 0L ? flight.updatedTime : now;
                        }

                        flight.updatedTime = landed;
                    }

                    long changedTime = flight.scheduledTime > 0L
                            ? flight.scheduledTime
                            : flight.startTime;

                    // With no snapshot, the previous ETA defaults to the current one.
                    long plan = old.optLong("eta", changedTime);

                    String oldStatus = old.optString("status", flight.status);

                    // Missing flags default to the current status, so a flight seen for the first
                    // time raises no departure or landing event.
                    boolean dep = old.optBoolean(
                            "departed",
                            "D".equals(flight.status)
                    );

                    boolean land = old.optBoolean(
                            "landed",
                            "A".equals(flight.status)
                    );

                    // The reported time is the changed time, else the stored ETA, in which case no
                    // shift is detected.
                    long reported = flight.scheduledTime > 0L
                            ? flight.scheduledTime
                            : plan;

                    boolean changed2 = reported > 0L;

                    String status = flight.status;

                    // True only the first time a departure is seen. Setting dep below makes the
                    // next sync quiet.
                    boolean csort = "D".equals(status)
                            && !dep;

                    if (csort) {
                        dep = true;
                    }

                    boolean arrived = "A".equals(status)
                            && !land;

                    // Bits: 1 departed, 2 ETA moved by 10+ minutes, 4 landed.
                    int insertFavorite = 0;

                    if (csort) {
                        insertFavorite |= 1;
                    }

                    if (arrived) {
                        insertFavorite |= 4;
                        land = true;
                    }

                    // ETA moves are ignored once the flight has landed. A shift counts at 600000
                    // ms or more: ETA 14:00 reported as 14:12 sets bit 2 and stores 14:12, while
                    // 14:05 changes nothing and 14:00 stays the reference.
                    if (!"A".equals(status) && changed2) {
                        if (plan > 0L) {
                            if (Math.abs(reported - plan) >= 600000L) {
                                insertFavorite |= 2;
                                plan = reported;
                            }
                        } else {
                            // With no stored ETA, the reported time is adopted without raising an
                            // event.
                            plan = reported;
                        }
                    }

                    JSONObject next = new JSONObject();

                    next.put("eta", plan);
                    next.put("departed", dep);
                    next.put("landed", land);
                    next.put("status", flight.status);
                    next.put("number", flight.plate);
                    next.put("aliases", flight.searchWords);
                    next.put("origin", flight.driverName);
                    next.put("scheduled", flight.startTime);
                    next.put("departureAt", flight.expiresAt);
                    next.put("changed", flight.scheduledTime);
                    next.put("observedLandingAt", flight.updatedTime);
                    // Falls back to the list's own time when the flight has no fetch time.
                    next.put(
                            "fetched",
                            flight.createdTime > 0L ? flight.createdTime : info.time
                    );
                    next.put("diversion", flight.message);

                    // Reads diversionAnnounced, falling back to the burgasDiversionAnnounced key.
                    boolean diversionAnnounced =
                            old.optBoolean(
                                    "diversionAnnounced",
                                    old.optBoolean("burgasDiversionAnnounced", false)
                            );

                    boolean diversionActive =
                            flight.isActiveAlert(t) && !diversionAnnounced;

                    // The flag is set only on an active sync. A passive sync leaves the diversion
                    // unannounced, so a later active one can still raise it.
                    next.put(
                            "diversionAnnounced",
                            diversionAnnounced || (active && diversionActive)
                    );

                    // The snapshot is written before the activity check; the branch below deletes
                    // it again for inactive flights.
                    context.getSharedPreferences("flight_alert_state", 0)
                            .edit()
                            .putString(flight.code, next.toString())
                            .apply();

                    // An inactive flight stops being a favorite: its notification is cancelled,
                    // its id dropped and its snapshot deleted.
                    if (!flight.isActiveAt(t)) {
                        ((NotificationManager) context.getSystemService("notification"))
                                .cancel(
                                        "TaxiPro-favorite-flight",
                                        getNotificationId(context, flight.code)
                                );

                        ids.remove(flight.code);

                        context.getSharedPreferences("flight_alert_state", 0)
                                .edit()
                                .remove(flight.code)
                                .apply();

                        continue;
                    }

                    // Any event bit or an unannounced diversion makes the post urgent. An urgent
                    // post turns off setOnlyAlertOnce and asks for the alarm sound.
                    boolean urgent = active && (insertFavorite != 0 || diversionActive);

                    if (urgent) {
                        highSound = true;
                    }

                    postFlightNotification(
                            context,
                            flight,
                            flight.createdTime > 0L
                                    ? flight.createdTime
                                    : info.time,
                            urgent
                    );

                    // The banner opens only for a new diversion or a landing (bit 4). Departures
                    // and ETA moves only update the notification.
                    boolean foreground = active
                            && (diversionActive || (insertFavorite & 4) != 0);

                    if (!foreground) continue;

                    NotificationManager nm =
                            (NotificationManager) context.getSystemService("notification");

                    // The banner is skipped when notifications cannot show: permission missing,
                    // notifications disabled, or a channel that is absent or at importance 0.
                    if (Build.VERSION.SDK_INT >= 33
                            && context.checkSelfPermission(
                            "android.permission.POST_NOTIFICATIONS"
                    ) != 0) {
                        continue;
                    }

                    if (!nm.areNotificationsEnabled()) {
                        continue;
                    }

                    if (Build.VERSION.SDK_INT >= 26) {
                        NotificationChannel channel =
                                nm.getNotificationChannel(
                                        flight.isActiveAlert(System.currentTimeMillis())
                                                ? "diverted_flights_high_v1"
                                                : "favorite_flight_updates_high_v2"
                                );

                        if (channel == null
                                || channel.getImportance() == 0) {
                            continue;
                        }
                    }

                    PowerManager pm =
                            (PowerManager) context.getSystemService("power");

                    // An idle screen is woken with a 15-second, non-reference-counted wake lock
                    // before the banner opens. Failures to get the lock are ignored.
                    if (pm != null && !pm.isInteractive()) {
                        try {
                            PowerManager.WakeLock lock =
                                    pm.newWakeLock(
                                            268435466,
                                            "TaxiPro:important-flight"
                                    );

                            lock.setReferenceCounted(false);
                            lock.acquire(15000L);
                        } catch (SecurityException
                                 | IllegalArgumentException e) {
                        }
                    }

                    FlightBannerActivity.launch(context, flight);
                } catch (JSONException e) {
                }
            }

            // Drop favorites that landed 15+ minutes ago or were scheduled over a day ago.
            for (String key : new HashSet<>(ids)) {
                try {
                    JSONObject stateJson = new JSONObject(
                            context.getSharedPreferences("flight_alert_state", 0)
                                    .getString(key, "{}")
                    );

                    // The landing reference is the changed time, else the observed landing time.
                    // For example, a flight landed at 12:00 is dropped at the first sync from
                    // 12:15 on.
                    long scheduledTerminal = stateJson.optLong("scheduled", 0L);

                    long changedTerminal = stateJson.optLong("changed", 0L);

                    if (changedTerminal == 0L) {
                        changedTerminal =
                                stateJson.optLong("observedLandingAt", 0L);
                    }

                    if ((("A".equals(stateJson.optString("status"))
                            && changedTerminal > 0L
                            && t >= changedTerminal + 900000L)
                            || (scheduledTerminal > 0L
                            && t >= scheduledTerminal + 86400000L))) {

                        ids.remove(key);

                        context.getSharedPreferences("flight_alert_state", 0)
                                .edit()
                                .remove(key)
                                .apply();

                        ((NotificationManager) context.getSystemService("notification"))
                                .cancel(
                                        "TaxiPro-favorite-flight",
                                        getNotificationId(context, key)
                                );
                    }
                } catch (JSONException ignored) {
                }
            }

            // The set is saved unconditionally here, because the activity check and the pruning
            // above may have removed ids.
            context.getSharedPreferences(
                    "arrivals_live_osl_favorites",
                    0
            ).edit().putStringSet("ids", ids).apply();

            // The alarm plays only when the ringer is normal with a non-zero ring volume, all
            // interruptions are allowed, notifications and the favorite channel are not blocked,
            // and no player is already running.
            if (highSound) {
                AudioManager am =
                        (AudioManager) context.getSystemService("audio");

                boolean ringing =
                        am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL
                                && am.getStreamVolume(AudioManager.STREAM_RING) != 0;

                if (ringing) {
                    NotificationManager nm =
                            (NotificationManager) context.getSystemService("notification");

                    boolean interruptionsAllowed =
                            nm.getCurrentInterruptionFilter()
                                    == NotificationManager.INTERRUPTION_FILTER_ALL;

                    if (interruptionsAllowed) {
                        boolean blocked = false;

                        // Only the favorite-updates channel is checked here, even when the urgent
                        // flight used the diversion channel.
                        if (Build.VERSION.SDK_INT >= 26) {
                            NotificationChannel ch =
                                    nm.getNotificationChannel("favorite_flight_updates_high_v2");

                            blocked = ch != null
                                    && ch.getImportance()
                                    == NotificationManager.IMPORTANCE_NONE;
                        }

                        if (!blocked
                                && nm.areNotificationsEnabled()
                                && player == null) {

                            // The player is stored in the static field before setup, so the catch
                            // below can release it through stopAlarmSound.
                            player = new MediaPlayer();

                            try {
                                player.setAudioAttributes(
                                        new AudioAttributes.Builder()
                                                .setLegacyStreamType(
                                                        AudioManager.STREAM_RING
                                                )
                                                .setContentType(
                                                        AudioAttributes.CONTENT_TYPE_SONIFICATION
                                                )
                                                .build()
                                );

                                AssetFileDescriptor afd =
                                        context.getResources()
                                                .openRawResourceFd(
                                                        R.raw.alert
                                                );

                                player.setDataSource(
                                        afd.getFileDescriptor(),
                                        afd.getStartOffset(),
                                        afd.getLength()
                                );

                                // The descriptor is closed once setDataSource has received its
                                // data.
                                afd.close();

                                player.setLooping(false);

                                player.setOnCompletionListener(
                                        new MediaCompletionListener2()
                                );

                                player.setOnErrorListener(
                                        new MediaErrorListener()
                                );

                                player.setOnPreparedListener(
                                        new PlayOnPreparedListener()
                                );

                                // Preparation runs asynchronously and returns at once. Any
                                // exception during setup releases the player and clears the field.
                                player.prepareAsync();
                            } catch (Exception e) {
                                stopAlarmSound();
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Count times 4 for "urban", or times 5 otherwise; a count of zero or less gives 300. For
     * example, 10 urban gives 40.0 and 10 elsewhere gives 50.0.
     */
    public static float getSearchRadius(int count, String areaType) {
        return count > 0 ? (count * (("urban".equals(areaType) ? 4.0f : 5.0f))) : 300.0f;
    }

}
