/*
 * A multi-role holder: kind, set by the constructor used, decides what primary and secondary hold
 * and which methods apply. Kind 1 keeps a signal notice ledger plus exit timers for
 * shouldNotifyEntry, shouldRetire and restoreLedger. Kind 12 snapshots a driver id and token, and
 * kind 13 pairs the app context with such a snapshot for checkSession and buildAuthHeaders. Kind
 * 11 holds label layers for applyLanguage, and kind 7 posts Volley deliveries to the main thread.
 * As an OkHttp callback it forwards results to a ResultCallback on the main thread, and static
 * helpers build signal keys and persist one cached route.
 */
package com.example.taxipro;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;
import org.maplibre.android.annotations.Marker;
import org.maplibre.android.maps.MapLibreMap;
import org.maplibre.android.maps.Style;
import org.maplibre.android.style.expressions.Expression;
import org.maplibre.android.style.layers.Layer;
import org.maplibre.android.style.layers.LayoutPropertyValue;
import org.maplibre.android.style.layers.SymbolLayer;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.AuthFailureError;
import com.android.volley.ExecutorDelivery;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ResponseDelivery;
import com.android.volley.VolleyError;
import okhttp3.Call;
import okhttp3.Callback;

public final class RouteSessionHolder implements Callback, ResponseDelivery, ResultCallback {
    /**
     * Role tag; primary and secondary are cast according to it, so calling a method meant for
     * another kind fails with ClassCastException.
     */
    public final int kind;
    public final Object primary;
    /**
     * Not final: applyLanguage overwrites it with the last applied language.
     */
    public Object secondary;

    public RouteSessionHolder(int kind, Object primary, Object secondary) {
        this.kind = kind;
        this.primary = primary;
        this.secondary = secondary;
    }

    /**
     * Takes its values in reverse order; the flag only tells this constructor apart.
     */
    public RouteSessionHolder(Object secondary, Object primary, int kind, boolean swapped) {
        this.kind = kind;
        this.secondary = secondary;
        this.primary = primary;
    }

    /**
     * Kind 1 gets two insertion-ordered maps: the ledger (key to Entry) and the pending-exit times
     * (key to first out-of-range timestamp). Kind 7 gets a main-looper Handler; every other value
     * gets a HashSet and a DriverServiceHelper.
     */
    public RouteSessionHolder(int kind) {
        this.kind = kind;
        switch (kind) {
            case 1:
                this.primary = new LinkedHashMap();
                this.secondary = new LinkedHashMap();
                break;
            case 7:
                this.primary = new Handler(Looper.getMainLooper());
                // Volley delivery that runs on the thread that posts to it (the handler above).
                this.secondary = new ExecutorDelivery(Runnable::run);
                break;
            default:
                this.primary = new HashSet();
                this.secondary = new DriverServiceHelper(3);
                break;
        }
    }

    /**
     * Kind 13: the inner kind 12 holder freezes the driver id and token as they are now, so
     * checkSession can later detect that either changed.
     */
    public RouteSessionHolder(ContextWrapper wrapper) {
        this.kind = 13;
        this.primary = wrapper.getApplicationContext();
        this.secondary = new RouteSessionHolder(
                TaxiUtils2.getDriverId((Context) this.primary),
                ApiSecrets.token
        );
    }

    public RouteSessionHolder(String owner, String token) {
        this.kind = 12;
        // A null owner is stored as "" so matchesOwner can compare with equals; matchesOwner maps
        // a null argument to "" the same way.
        this.primary = owner == null ? "" : owner;
        this.secondary = token;
    }

    public RouteSessionHolder(ArrayList list) {
        this.kind = 15;
        // Collections.unmodifiableList is a read-only view, so later changes to the passed list
        // still show through to the search index.
        this.primary = Collections.unmodifiableList(list);
        this.secondary = new AuthManager.SearchIndex((List) this.primary);
    }

    /**
     * Collects the road and place label layers whose text follows the app language.
     */
    public RouteSessionHolder(Style style) {
        this.kind = 11;
        this.primary = new ArrayList();
        // Only SymbolLayers with one of the seven listed ids are kept; secondary stays null, so
        // the first applyLanguage call always applies.
        for (Layer layer : style.getLayers()) {
            if (layer instanceof SymbolLayer) {
                String layerId = layer.getId();
                if ("highway-name-path".equals(layerId)
                        || "highway-name-minor".equals(layerId)
                        || "highway-name-major".equals(layerId)
                        || "label_village".equals(layerId)
                        || "label_town".equals(layerId)
                        || "label_city".equals(layerId)
                        || "label_city_capital".equals(layerId)) {
                    ((ArrayList) this.primary).add((SymbolLayer) layer);
                }
            }
        }
    }

    /**
     * Kind 4 keeps a reference to the outer holder and starts with an empty map of its own.
     */
    public RouteSessionHolder(RouteSessionHolder outer) {
        this.kind = 4;
        this.secondary = new LinkedHashMap();
        this.primary = outer;
    }

    public static String eventKey(ApiRoadData.Event event) {
        // Falls back to coordinates when the id is null or empty: an event with no id at lat 42.7,
        // lon 23.3 gets the key kind followed by ":42.7,23.3".
        return event.kind + ":" + (event.id == null || event.id.isEmpty() ? event.lat + "," + event.lon : event.id);
    }

    public static String signalKey(TrafficSignal item) {
        // A positive id gives "signal:17"; otherwise it uses the normalized type and coordinates
        // rounded to four decimals with Locale.US, so 42.69771, 23.32187 becomes "42.6977,23.3219"
        // with dots even on comma locales.
        return item.getId() > 0 ? "signal:" + item.getId()
                : TaxiUtils.normalizeType(item.getType()) + "@" + String.format(Locale.US, "%.4f,%.4f", item.getLatitude(), item.getLongitude());
    }

    public static String revisionOf(TrafficSignal item) {
        // A change in either normalized type or speed limit gives a new revision, which
        // shouldNotifyEntry treats as a new signal.
        return TaxiUtils.normalizeType(item.getType()) + "|" + item.getSpeedLimit();
    }

    /**
     * Returns true for a signal that is new or whose revision changed, regardless of ageOk. For a
     * known signal it returns true once, the first time ageOk holds, by flipping entered. Later
     * calls return false.
     */
    public boolean shouldNotifyEntry(TrafficSignal signal, boolean ageOk) {
        LinkedHashMap ledger = (LinkedHashMap) this.primary;
        String key = signalKey(signal);
        String speedFp = revisionOf(signal);
        SignalNoticeLedger.Entry e = (SignalNoticeLedger.Entry) ledger.get(key);
        LinkedHashMap m3 = (LinkedHashMap) this.secondary;

        if (e == null || !speedFp.equals(e.revision)) {
            // Removing before putting moves the key to the end of insertion order; a plain put on
            // an existing key would keep its old position and make it an early eviction target.
            ledger.remove(key);
            m3.remove(key);
            ledger.put(key, new SignalNoticeLedger.Entry(speedFp, ageOk));
            int maxSize = 1500;
            // Drop the oldest entries once the ledger is full
            while (ledger.size() > maxSize) {
                String eldest = (String) ledger.keySet().iterator().next();
                ledger.remove(eldest);
                m3.remove(eldest);
            }
            return true;
        }

        if (ageOk) {
            // A fresh age confirmation cancels any pending exit timer.
            m3.remove(key);
        }
        if (ageOk && !e.entered) {
            e.entered = true;
            return true;
        }
        return false;
    }

    /**
     * Hysteresis on distance. Within 10 km a not-yet-entered signal is marked entered and returns
     * true. Between 10 and 10.5 km nothing changes. Beyond 10.5 km an entered signal starts a
     * timer and retires (removed, true) once 60 s have passed. Example: first out-of-range call at
     * now=1000 stores 1000; a call at now=61000 retires it.
     */
    public boolean shouldRetire(TrafficSignal signal, double distanceMeters, boolean bearingOk, long now) {
        String key = signalKey(signal);
        LinkedHashMap ledger = (LinkedHashMap) this.primary;
        SignalNoticeLedger.Entry e = (SignalNoticeLedger.Entry) ledger.get(key);
        if (e == null) {
            return false;
        }

        LinkedHashMap m3 = (LinkedHashMap) this.secondary;

        // A bad bearing, NaN, infinite or negative distance resets the exit timer and never
        // retires.
        if (!bearingOk || !Double.isFinite(distanceMeters) || distanceMeters < 0.0) {
            m3.remove(key);
            return false;
        }

        if (distanceMeters <= 10.0e3) {
            m3.remove(key);
            if (!e.entered) {
                e.entered = true;
                return true;
            }
            return false;
        }

        if (distanceMeters < 10.5e3 || !e.entered) {
            m3.remove(key);
            return false;
        }

        // Retire only after the signal has stayed out of range for a minute
        Long first = (Long) m3.get(key);
        // A timestamp earlier than the stored one, such as after a clock change, restarts the
        // timer rather than producing a negative wait.
        if (first == null || now < first.longValue()) {
            m3.put(key, Long.valueOf(now));
            return false;
        }

        if (now - first.longValue() >= 60000L) {
            ledger.remove(key);
            m3.remove(key);
            return true;
        }
        return false;
    }

    public static String getPhone(Context ctx) {
        // Returns "" when no phone is saved, which the route cache treats as no access.
        return ctx.getSharedPreferences("driver_prefs", 0).getString("phone", "");
    }

    /**
     * Under the shared lock, stores one route in preferences and returns its id. Without stand
     * access, phone or driver id it throws IllegalStateException; JSON over 300000 chars throws
     * IllegalArgumentException. The id is the 64-hex-character SHA-256 of the JSON, so identical
     * routes get the same id.
     */
    public static String saveRouteCache(Context ctx, DestinationItem route, String name)
            throws NoSuchAlgorithmException, JSONException {
        synchronized (AppUtils2.SYNC_LOCK) {
            if (!TaxiStandUtils.hasStandAccess(ctx)
                    || getPhone(ctx).isEmpty()
                    || TaxiUtils2.getDriverId(ctx).isEmpty()) {
                throw new IllegalStateException("Няма достъп.");
            }
            String encoded = route.toJson().toString();
            if (encoded.length() > 300000) {
                throw new IllegalArgumentException("Маршрутът е прекалено голям.");
            }
            byte[] hash = MessageDigest.getInstance("SHA-256")
                    .digest(encoded.getBytes(StandardCharsets.UTF_8));
            StringBuilder id = new StringBuilder();
            for (byte b : hash) {
                id.append(String.format(Locale.ROOT, "%02x", b & 0xff));
            }
            // clear() first means only the latest route is kept. apply() writes asynchronously,
            // and the name is cut to 120 characters.
            ctx.getSharedPreferences("api_road_route", 0).edit()
                    .clear()
                    .putString("owner_id", TaxiUtils2.getDriverId(ctx))
                    .putString("owner", getPhone(ctx))
                    .putString("id", id.toString())
                    .putString("name", name.substring(0, Math.min(120, name.length())))
                    .putString("route", encoded)
                    .apply();
            return id.toString();
        }
    }

    /**
     * Returns a kind 5 holder (primary route id, secondary parsed DestinationItem), or null on any
     * failed check or parse error; it never throws.
     */
    public static RouteSessionHolder loadRouteCache(Activity act, String routeId) {
        synchronized (AppUtils2.SYNC_LOCK) {
            if (routeId == null
                    || routeId.isEmpty()
                    || !TaxiStandUtils.hasStandAccess(act)
                    || getPhone(act).isEmpty()) {
                return null;
            }
            SharedPreferences p = act.getSharedPreferences("api_road_route", 0);
            // An entry that has an owner but no owner_id is wiped with a synchronous commit and
            // ignored.
            if (p.contains("owner") && !p.contains("owner_id")) {
                p.edit().clear().commit();
                return null;
            }
            // The stored driver id, phone and route id must all match the current ones, so another
            // driver cannot load this route.
            boolean matches = !TaxiUtils2.getDriverId(act).isEmpty()
                    && TaxiUtils2.getDriverId(act).equals(p.getString("owner_id", ""))
                    && getPhone(act).equals(p.getString("owner", ""))
                    && routeId.equals(p.getString("id", ""));
            if (!matches) {
                return null;
            }
            try {
                String encoded = p.getString("route", "");
                if (encoded.length() > 300000) {
                    return null;
                }
                p.getString("name", "");
                RouteSessionHolder entry = new RouteSessionHolder(5, routeId, DestinationItem.fromJson(encoded));
                return entry;
            } catch (Exception ignored) {
                return null;
            }
        }
    }

    public boolean checkSession() {
        // For kind 13: true only while the current driver id and ApiSecrets.token equal the
        // snapshot taken at construction.
        return ((RouteSessionHolder) this.secondary).matchesOwner(TaxiUtils2.getDriverId((Context) this.primary), ApiSecrets.token);
    }

    /**
     * Secondary is the settings activity and primary optional data. Nothing happens unless the
     * activity is started and its session still matches. With data present it also clears ready
     * and repeats the status text in a dialog.
     */
    public void showLoadError(String message) {
        UserSettingsActivity activity = (UserSettingsActivity) this.secondary;
        if (activity.started && activity.isSessionMatching()) {
            JSONObject data = (JSONObject) this.primary;
            if (data != null) {
                activity.ready = false;
            }
            activity.setSaving(false);
            activity.statusView.setText(message + "\nНатиснете тук за ново зареждане.");
            if (data != null) {
                StyledDialogBuilder builder = new StyledDialogBuilder(activity);
                CharSequence text = activity.statusView.getText();
                builder.setMessage(text);
                builder.setPositiveButton("OK", null);
                builder.show();
            }
        }
    }

    /**
     * Both maps are cleared first, so null or more than 1500 rows leaves an empty ledger. Rows
     * with a null key or a key over 160 chars, or a null revision or one over 80 chars, are
     * skipped. Exit timers are never restored.
     */
    public void restoreLedger(java.util.Map<String, SignalNoticeLedger.Entry> saved) {
        LinkedHashMap ledger = (LinkedHashMap) this.primary;
        ledger.clear();
        ((LinkedHashMap) this.secondary).clear();
        if (saved == null || saved.size() > 1500) return;

        for (java.util.Map.Entry<String, SignalNoticeLedger.Entry> row : saved.entrySet()) {
            String id      = row.getKey();
            SignalNoticeLedger.Entry entry = row.getValue();
            if (id != null && id.length() <= 160
                    && entry != null && entry.revision != null && entry.revision.length() <= 80) {
                // A new Entry is built, so flipping entered here does not touch the caller's
                // objects.
                SignalNoticeLedger.Entry copy = new SignalNoticeLedger.Entry(entry.revision, entry.entered);
                ledger.put(id, copy);
            }
        }
    }

    public boolean matchesOwner(String owner, String token) {
        if (owner == null) owner = "";
        return ((String) this.primary).equals(owner) && Objects.equals((String) this.secondary, token);
    }

    /**
     * Throws RequestOwnerChangedException if the driver or token changed since construction, and
     * AuthFailureError if there is no token.
     */
    public java.util.Map<String, String> buildAuthHeaders() throws AuthFailureError {
        // Secondary's own secondary is the token frozen at construction; the session check above
        // guarantees it still equals the current token.
        if (!checkSession()) {
            throw new RequestOwnerChangedException((RouteSessionHolder) this.secondary);
        }
        String auth = (String) ((RouteSessionHolder) this.secondary).secondary;
        if (auth == null || auth.isEmpty()) throw new AuthFailureError("Session required");
        return Collections.singletonMap("Authorization", "Bearer " + ((RouteSessionHolder) this.secondary).secondary);
    }

    /**
     * Takes the marker out of the controller's extras map and, if one was there, off the map.
     */
    public void removeMarker(String signalId) {
        MapController ctrl = (MapController) this.secondary;
        Marker m = (Marker) ctrl.extras.remove(signalId);
        if (m != null) {
            ((MapLibreMap) this.primary).removeMarker(m);
        }
    }

    /**
     * Sets every held layer's text-field to a case expression that picks the first preferred name
     * field that exists and is non-empty. The result is "" if none is.
     */
    public void applyLanguage(Locale locale) {
        String lang = locale == null ? "" : locale.getLanguage();
        if (Objects.equals((String) this.secondary, lang)) return;
        java.util.List<Expression> props = new java.util.ArrayList<>();
        String lang_local = locale == null ? "" : locale.getLanguage();
        // Name fields in order of preference for the label text
        java.util.LinkedHashSet<String> keys = new java.util.LinkedHashSet<>();
        // LinkedHashSet keeps first-insertion order and drops repeats. For "bg" the order is
        // name:bg, name_bg, name:nonlatin, name, name:latin. For "en" it is name:en, name_en,
        // name:latin, name, name:nonlatin. A null locale gives name, name:nonlatin, name:latin.
        if (!lang_local.isEmpty()) {
            keys.add("name:" + lang_local);
            keys.add("name_" + lang_local);
        }
        if ("en".equals(lang_local)) keys.add("name:latin");
        if ("bg".equals(lang_local)) keys.add("name:nonlatin");
        keys.add("name");
        keys.add("name:nonlatin");
        keys.add("name:latin");
        for (String key : keys.toArray(new String[0])) {
            props.add(new Expression("all", new Expression[]{
                    new Expression("has", new Expression[]{new Expression.ExpressionLiteral(key)}),
                    new Expression("!=", new Expression[]{
                            new Expression("get", new Expression[]{new Expression.ExpressionLiteral(key)}),
                            new Expression.ExpressionLiteral("")})}));
            props.add(new Expression("get", new Expression[]{new Expression.ExpressionLiteral(key)}));
        }
        props.add(new Expression.ExpressionLiteral(""));
        Expression e = new Expression("case", props.toArray(new Expression[0]));

        for (Object layer : (ArrayList) this.primary) {
            ((SymbolLayer) layer).setProperties(new LayoutPropertyValue<>("text-field", e));
        }
        // Caching the language after the update lets repeated calls with the same language return
        // early.
        this.secondary = lang;
    }

    /**
     * Secondary holds the token the request was made with; if it has changed, the response is
     * closed and nothing is delivered. Otherwise, on the main thread: a non-2xx status gives
     * TaskRunnable 0, a status other than "ok" gives TaskRunnable 1, and success passes deleted
     * and remaining (-1 when absent). Any body or JSON error gives CallbackRunnable 2.
     */
    @Override
    public void onResponse(Call call, okhttp3.Response response) {
        // try-with-resources closes the response on every path, including the early returns.
        try (okhttp3.Response res = response) {
            if (!Objects.equals((String) this.secondary, ApiSecrets.token)) return;

            okhttp3.ResponseBody body = res.body();
            String raw = body != null ? body.string() : "";

            if (!res.isSuccessful()) {
                ResultCallback callback = (ResultCallback) this.primary;
                ApiHelper.runOnMainThread(new TaskRunnable(0, callback, res));
                return;
            }

            JSONObject json = new JSONObject(raw);
            if (!"ok".equals(json.optString("status", ""))) {
                ResultCallback callback = (ResultCallback) this.primary;
                ApiHelper.runOnMainThread(new TaskRunnable(1, callback, json));
                return;
            }

            boolean deleted = json.optBoolean("deleted", false);
            int remaining = json.optInt("remaining", -1);

            ResultCallback callback = (ResultCallback) this.primary;
            ApiHelper.runOnMainThread(new CallbackRunnable(callback, deleted, remaining));
        } catch (Exception e) {
            ResultCallback callback = (ResultCallback) this.primary;
            ApiHelper.runOnMainThread(new CallbackRunnable(callback, 2));
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        ResultCallback callback = (ResultCallback) this.primary;
        // A transport failure reports code 0 on the main thread.
        ApiHelper.runOnMainThread(new CallbackRunnable(callback, 0));
    }

    @Override
    public void postResponse(Request<?> request, Response<?> response, Runnable onComplete) {
        // Marked delivered before posting to the handler.
        request.markDelivered();
        ((Handler) this.primary).post(new MultiTaskRunnable(this, request, response, onComplete, 1));
    }

    @Override
    public void postResponse(Request<?> request, Response<?> response) {
        // The two-argument form is the same delivery with no completion callback.
        this.postResponse(request, response, null);
    }

    @Override
    public void postError(Request<?> request, VolleyError error) {
        ((Handler) this.primary).post(new androidx.emoji2.text.k_2(this, request, error, 3));
    }

    /**
     * Broadcasts SIGNAL_ALERT_CLOSED with reason "user" locally before finishing, so receivers see
     * it while the activity is closing.
     */
    @Override
    public void onSuccess() {
        String mode = (String) this.primary;
        mode.equals("confirm");
        Intent closed = new Intent("com.example.taxipro.SIGNAL_ALERT_CLOSED");
        closed.putExtra("reason", "user");
        Activity activity = (SignalAlertActivity) this.secondary;
        LocalBroadcastManager.getInstance(activity).sendBroadcast(closed);
        activity.finish();
    }

    @Override
    public void onError(String message) {
    }
}
