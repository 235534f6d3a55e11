/*
 * Static helpers for account data and app state kept in SharedPreferences. clearAccountData wipes
 * every store tied to one numeric account id. For a full logout it also wipes the global stores,
 * notifications and services, and it returns false at the first failed commit. The other methods
 * parse stand-queue snapshots, read place lists from assets, and load, save and summarise one
 * tracked flight record in airlabs_important_test. loadFlightState and markFlightDone are
 * synchronized on the class.
 */
package com.example.taxipro;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import eu.lanlenor.authtest.AccountDeletions;
import eu.lanlenor.authtest.DeletionIntentStore;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class SessionUtils2 {
    /**
     * Each of these files is cleared whole, but only when clearAccountData runs with
     * logoutFragment set.
     */
    public static final String[] accountPrefNames = { "tariff_favorites", "taxi_tariff", "arrivals_live_osl_favorites", "flight_alert_state", "flight_notification_ids", "airlabs_important_test", "signal_notice_history_v1", "signals_prefs", "stand_observations", "weather", "weather_scene", "registration_draft", "phone_change_draft", "password_recovery_progress", "MyPrefs", "local_expiry_reminders" };
    /**
     * clearAccountData walks these by index up to 5, so that bound must match this array's length.
     */
    public static final String[] routePrefNames = { "api_road_route", "api_road_cache", "api_road_journey_cache", "api_road_route_cache", "route_journey" };

    /**
     * Returns true only if every commit it attempts succeeds. logoutFragment widens the wipe to
     * shared and global state; tempPath is matched against route caches' owner field and saved as
     * the deletion marker; inviteLink is compared with the SHA-256 hex of the current token.
     */
    public static boolean clearAccountData(Context context, String secret, String tempPath, boolean logoutFragment, String inviteLink) {
        int i = 0;
        // Accepts 1 to 8 digits with no leading zero, such as "42" or "12345678". "0", "007" and
        // "123456789" return false before anything is touched.
        if (secret == null || !secret.matches("[1-9][0-9]{0,7}")) return false;
        SharedPreferences driverPrefs = context.getSharedPreferences("driver_prefs", 0);
        String oldPhone = driverPrefs.getString("phone", "");
        ArrayList<String> routePrefs = new ArrayList<>();
        ArrayList<String> userFiles = new ArrayList<>();
        // Uri.encode leaves digits and underscores as they are, so id 42 matches files starting
        // with messages_account_42_messages_v2_.
        String prefix = "messages_account_" + Uri.encode(secret + "_messages_v2_");
        for (String filename : AccountDeletions.listPreferenceFiles(context)) {
            if (filename.startsWith(prefix)) {
                userFiles.add(filename);
            }
        }
        while (i < 5) {
            String fileName = routePrefNames[i];
            SharedPreferences prefs = context.getSharedPreferences(fileName, 0);
            String ownerId = prefs.getString("owner_id", "");
            // Route caches without an owner id belong to this account when their owner is the given phone but not the driver's own
            boolean match = ownerId.isEmpty() && tempPath.equals(prefs.getString("owner", "")) && !tempPath.equals(oldPhone);
            // A route file is taken when its owner_id is this account, or when it has no owner_id
            // and either a full logout is asked for or the owner match holds.
            if (secret.equals(ownerId) || (ownerId.isEmpty() && (logoutFragment || match))) {
                routePrefs.add(fileName);
            }
            i++;
        }
        // The sets returned here, not the lists built above, decide which files are cleared
        // further down.
        HashSet<String> messageFiles = AccountDeletions.checkpointInventory(context, "drafts_".concat(secret), userFiles);
        HashSet<String> routePrefsSet = AccountDeletions.checkpointInventory(context, "routes_".concat(secret), routePrefs);
        // On full logout the marker is committed before any store is cleared; if that write fails,
        // nothing has been wiped.
        if (logoutFragment && !context.getSharedPreferences("account_deletion_work", 0).edit().putString("globals_".concat(secret), tempPath).commit()) return false;

        boolean legacyMode;
        // Clearing the account store and dropping the matching active meter store happen under
        // one lock on MeterStore.class.
        synchronized (MeterStore.class) {
            // If the account's taximeter store cannot be cleared, legacyMode stays false and the
            // method returns false just after the lock.
            if (!context.getSharedPreferences("taximeter_account_" + secret, 0).edit().clear().commit()) {
                legacyMode = false;
            } else {
                // The active meter store of this account is marked closed and dropped.
                MeterStore.closeIfOwner(secret);
                SharedPreferences localPrefs = context.getSharedPreferences("taximeter_local", 0);
                // The shared taximeter_local store is cleared whole when this account owns it or
                // on full logout; otherwise only its legacy_fare_ keys go.
                boolean owner = logoutFragment || secret.equals(localPrefs.getString("owner_id", ""));
                if (!owner) {
                    SharedPreferences.Editor editor = localPrefs.edit();
                    for (String key : localPrefs.getAll().keySet()) {
                        if (key.startsWith("legacy_fare_")) {
                            editor.remove(key);
                        }
                    }
                    legacyMode = editor.commit();
                } else {
                    legacyMode = localPrefs.edit().clear().commit();
                }
            }
        }
        if (!legacyMode) return false;

        // Each per-account store is named by prefix plus the encoded id, such as
        // vehicle_settings_42.
        for (String prefix2 : new String[]{"messages_local_", "messages_broadcast_", "messages_notice_v2_", "panic_v1_", "partner_access_", "vehicle_settings_"}) {
            if (!context.getSharedPreferences(prefix2.concat(Uri.encode(secret)), 0).edit().clear().commit()) return false;
        }

        for (String cacheFile : messageFiles) {
            if (!context.getSharedPreferences(cacheFile, 0).edit().clear().commit()) return false;
        }

        for (String cacheFile : routePrefsSet) {
            SharedPreferences prefs = context.getSharedPreferences(cacheFile, 0);
            String ownerId = prefs.getString("owner_id", "");
            // A route file owned by another id is left alone.
            if (!ownerId.isEmpty() && !ownerId.equals(secret)) {
                continue;
            }
            // An ownerless file is kept only when this is not a full logout and its owner equals
            // the non-empty driver phone read at the start; every other file reaching here is
            // cleared.
            if ((!ownerId.isEmpty() || logoutFragment || !oldPhone.equals(prefs.getString("owner", "")) || oldPhone.isEmpty()) && !prefs.edit().clear().commit()) return false;
        }

        // Only keys starting with the id and an underscore are removed, so id 4 leaves "42_..."
        // keys untouched.
        SharedPreferences usagePrefs = context.getSharedPreferences("usage_v1_" + UsageTracker.getInstallId(context), 0);
        SharedPreferences.Editor editor = usagePrefs.edit();
        for (String key : usagePrefs.getAll().keySet()) {
            if (key.startsWith(secret.concat("_"))) {
                editor.remove(key);
            }
        }
        if (!editor.commit()) return false;

        SharedPreferences draftPrefs = context.getSharedPreferences("friend_nickname_draft", 0);
        boolean draftOwner = logoutFragment || secret.equals(draftPrefs.getString("owner_id", ""));
        if (draftOwner && !draftPrefs.edit().clear().commit()) return false;
        // Without a full logout the method ends here; everything below is global cleanup.
        if (!logoutFragment) return true;

        for (String globalPref : accountPrefNames) {
            if (!context.getSharedPreferences(globalPref, 0).edit().clear().commit()) return false;
        }

        SharedPreferences interfacePrefs = context.getSharedPreferences("interface_settings", 0);
        SharedPreferences.Editor editor2 = interfacePrefs.edit();
        for (String key : interfacePrefs.getAll().keySet()) {
            if (key.startsWith("phone_change_")) {
                editor2.remove(key);
            }
        }
        if (!editor2.commit()) return false;

        ((NotificationManager) context.getSystemService("notification")).cancelAll();
        context.stopService(new Intent(context, LocationService.class));
        context.stopService(new Intent(context, TaximeterService.class));
        String secretStr = ApiSecrets.token;
        // The token is cleared only when its hash equals inviteLink; otherwise it is left as it
        // is.
        if (secretStr != null && DeletionIntentStore.sha256Hex(secretStr).equals(inviteLink)) {
            ApiSecrets.clearToken();
        }
        // driver_prefs is cleared last because its phone was needed for the route owner checks;
        // this commit's result is the return value.
        return context.getSharedPreferences("driver_prefs", 0).edit().clear().commit();
    }

    /**
     * Returns the caller's own stand and throws unless status is "ok". When the response has a
     * current_stand key, that field alone decides: a null value gives null, and an object is
     * validated into a StandItem. Without the key, the first queued item with a positive
     * myPosition is returned, or null if there is none.
     */
    public static StandItem parseStandSnapshot(JSONObject root, ArrayList<StandItem> queuedItems) throws JSONException {
        if (!"ok".equals(root.optString("status"))) {
            throw new JSONException("Stand snapshot unavailable");
        }
        boolean hasQueueState = root.has("current_stand");
        StandItem current = null;
        if (hasQueueState && !root.isNull("current_stand")) {
            JSONObject jsonCurrent = root.getJSONObject("current_stand");
            int id = jsonCurrent.getInt("id");
            String name = jsonCurrent.getString("name");
            double lat = jsonCurrent.getDouble("lat");
            double lng = jsonCurrent.getDouble("lng");
            int radius = jsonCurrent.getInt("radius");
            double distance = jsonCurrent.getDouble("distance");
            int total = jsonCurrent.getInt("total");
            int myPos = jsonCurrent.getInt("my_position");
            jsonCurrent.optString("entered_at", null);
            current = new StandItem(id, name, lat, lng, radius, distance, total, myPos);
            // Rejects an id or position below 1, or a position beyond the queue total; my_position
            // 5 with total 3 throws.
            if (id <= 0 || myPos <= 0 || total < myPos) {
                throw new JSONException("Invalid own queue summary");
            }
            // When the favorite flag is absent, favorite_position above 0 counts as a favorite.
            current.favorite = jsonCurrent.optBoolean("favorite", jsonCurrent.optInt("favorite_position", 0) > 0);
        }
        // The key being present, even with a null value, stops the fallback to queuedItems.
        if (hasQueueState) return current;
        Iterator<StandItem> it = queuedItems.iterator();
        while (it.hasNext()) {
            StandItem item = it.next();
            if (item.myPosition > 0) return item;
        }
        return null;
    }

    /**
     * Writes only when str equals the stored id; any other value leaves the record unchanged.
     */
    public static synchronized void markFlightDone(Context context, String str) {
        SyncSchedule schedule = loadFlightState(context);
        if (schedule.key.equals(str)) {
            schedule.consumed = true;
            saveFlightState(context, schedule);
        }
    }

    /**
     * Returns an empty string when no flight is stored. From an id such as "A:B:C" it shows "B".
     * The status is "спряно" when not ready, "изчакване излитане" when ready but not immediate,
     * and otherwise one of the two check texts chosen by due.
     */
    public static String buildStatusText(Context context) {
        SyncSchedule schedule = loadFlightState(context);
        if (schedule.key.isEmpty()) {
            return "";
        }
        String[] parts = schedule.key.split(":");
        String flightCode = parts.length > 1 ? parts[1] : "";
        System.currentTimeMillis();
        boolean favorite = FlightAlerts.loadFavoriteIds(context).contains(schedule.key);
        StringBuilder sb = new StringBuilder();
        sb.append("\nВАЖЕН: ");
        sb.append(flightCode);
        sb.append(" • ");
        sb.append(schedule.isReady(favorite) ? !schedule.immediate ? "изчакване излитане" : schedule.due ? "проверки през 3 мин" : "изчаква проверка" : "спряно");
        return sb.toString();
    }

    /**
     * Reads the whole asset as UTF-8 in 4096-char chunks, expects a JSON array of arrays, and
     * builds one PlaceInfo per inner array.
     */
    public static ArrayList<PlaceInfo> loadQueueEntries(Context context, String fileName) throws IOException, JSONException {
        StringBuilder sb = new StringBuilder();
        try (Reader reader = new InputStreamReader(context.getAssets().open(fileName), "UTF-8")) {
            char[] buffer = new char[4096];
            int charsRead;
            while ((charsRead = reader.read(buffer)) != -1) {
                sb.append(buffer, 0, charsRead);
            }
        }
        JSONArray array = new JSONArray(sb.toString());
        ArrayList<PlaceInfo> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(new PlaceInfo(array.getJSONArray(i)));
        }
        HashMap<String, Integer> labelCounts = new HashMap<>();
        for (PlaceInfo place : list) {
            // The newline separator keeps pairs such as "A"+"BC" and "AB"+"C" apart.
            String key = place.name + "\n" + place.province;
            int count = labelCounts.containsKey(key) ? labelCounts.get(key) + 1 : 1;
            labelCounts.put(key, count);
        }
        // Places sharing name and province get their region appended to tell them apart
        for (PlaceInfo place : list) {
            // Two places with the same name and province, each with a region, both get ", region"
            // appended; a place with an empty region keeps its label.
            if (!place.region.isEmpty() && labelCounts.get(place.name + "\n" + place.province) > 1) {
                place.flagged = true;
                place.label = place.label + ", " + place.region;
            }
        }
        return list;
    }

    /**
     * Stored keys differ from field names ("eta" is expiresAt, "done" is consumed), so
     * saveFlightState must write the same keys. Missing keys give an empty id, zeros and false.
     */
    public static synchronized SyncSchedule loadFlightState(Context prefs) {
        SharedPreferences sp = prefs.getSharedPreferences("airlabs_important_test", 0);
        SyncSchedule schedule = new SyncSchedule();
        schedule.key = sp.getString("id", "");
        schedule.expiresAt = sp.getLong("eta", 0L);
        schedule.immediate = sp.getBoolean("departed", false);
        schedule.updatedAt = sp.getLong("departureAt", 0L);
        schedule.failures = sp.getInt("preliminary", 0);
        schedule.due = sp.getBoolean("intensive", false);
        schedule.nextAt = sp.getLong("next", 0L);
        schedule.attempts = sp.getInt("attempts", 0);
        schedule.consumed = sp.getBoolean("done", false);
        return schedule;
    }

    /**
     * Not synchronized itself; markFlightDone calls it while holding the class lock. It also
     * writes departureGate = true, which loadFlightState never reads, and it ignores the commit
     * result.
     */
    public static void saveFlightState(Context context, SyncSchedule sched) {
        context.getSharedPreferences("airlabs_important_test", 0).edit()
                .putString("id", sched.key)
                .putBoolean("departureGate", true)
                .putBoolean("departed", sched.immediate)
                .putLong("departureAt", sched.updatedAt)
                .putLong("eta", sched.expiresAt)
                .putInt("preliminary", sched.failures)
                .putBoolean("intensive", sched.due)
                .putLong("next", sched.nextAt)
                .putInt("attempts", sched.attempts)
                .putBoolean("done", sched.consumed)
                .commit();
    }

    /**
     * "active" is always live. "closed" counts only with a positive timestamp less than 1800
     * before now, in the unit of both arguments: timestamp 1000 is live at now 2500 but not at
     * 2800.
     */
    public static boolean isStatusLive(String input, long timestamp, long now) {
        return "active".equals(input) || ("closed".equals(input) && timestamp > 0 && now - timestamp < 1800);
    }
}
