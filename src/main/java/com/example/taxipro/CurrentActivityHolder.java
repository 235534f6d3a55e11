/*
 * Gates features per driver profile. isFeatureAllowed parses the JSON in access_settings into a
 * string map, cached in static fields until the stored id or settings text changes, then applies
 * role and driving-role rules to a feature id. featureForActivity maps a screen's simple class
 * name to the feature it needs, and checkActivityAccess and blockDisabledIntent use that mapping
 * to close an open screen or refuse an intent before it starts, each showing a toast. Screens that
 * map to null are never gated.
 */
package com.example.taxipro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Decides which features the current driver profile may use, from the stored driving role
 * and the access settings sent for the driver.
 */
public abstract class CurrentActivityHolder {
    public static WeakReference lastActivity = new WeakReference<Activity>(null);
    /**
     * Cache key and parsed map; all three are written together under the class lock, so a reader
     * never pairs a map with another profile's settings.
     */
    public static String cachedUserId = "";
    public static String cachedAccessSettings = "";
    public static Map cachedCapabilities = Collections.emptyMap();

    public static boolean isFeatureAllowed(Context context, String id) {
        SharedPreferences prefs = context.getSharedPreferences("driver_prefs", 0);
        String role = DriverJourneyUtils.getRole(context);
        String drivingRole = prefs.getString("driving_role", "TAXI");
        String userId = prefs.getString("id", "");
        String accessSettings = prefs.getString("access_settings", "{}");
        Map<String, String> capabilities;
        synchronized (CurrentActivityHolder.class) {
            // Reparsed only when the user id or the raw settings text differs from the cache, so
            // repeated checks for one profile parse once.
            if (!userId.equals(cachedUserId) || !accessSettings.equals(cachedAccessSettings)) {
                Map<String, String> map = new HashMap<>();
                try {
                    JSONObject json = new JSONObject(accessSettings);
                    for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                        String key = it.next();
                        // optString stores non-string values as their text, so a JSON boolean
                        // false becomes "false" and matches the checks below.
                        map.put(key, json.optString(key));
                    }
                } catch (Exception ignored) {}
                // Invalid JSON throws before any key is read, so an empty map is cached and every
                // feature falls back to its default.
                cachedUserId = userId;
                cachedAccessSettings = accessSettings;
                cachedCapabilities = Collections.unmodifiableMap(map);
            }
            capabilities = cachedCapabilities;
        }
        // server_dashboard is refused for every profile before any other rule.
        if ("server_dashboard".equals(id)) {
            return false;
        }
        if (id.isEmpty()) {
            return true;
        }
        // right.* ids need a PRO, ADMIN or ADMIN_PRO role and are then on unless their own key is
        // "false"; e.g. role PRO with {"right.x":"false"} denies right.x.
        if (id.startsWith("right.")) {
            if (!"PRO".equals(role) && !"ADMIN".equals(role) && !"ADMIN_PRO".equals(role)) {
                return false;
            }
            return !"false".equals(capabilities.get(id));
        }
        // BUSINESS drivers may use only these four ids; any other id is refused whatever the
        // settings say.
        if ("BUSINESS".equals(drivingRole) && !Arrays.asList("write_dabg", "signals_1", "signals_2", "route_check").contains(id)) {
            return false;
        }
        // Flight arrivals are opt-in: only an explicit "true" under
        // capability.<drivingRole>.arrivals_flight enables them, while other features are on
        // unless set to "false", e.g. TAXI with no capability.TAXI.friends key allows friends.
        if ("arrivals_flight".equals(id)) {
            return "true".equals(capabilities.get("capability." + drivingRole + "." + id));
        }
        return !"false".equals(capabilities.get("capability." + drivingRole + "." + id));
    }

    public static void checkActivityAccess(Activity activity) {
        String feature = featureForActivity(activity, activity.getClass().getSimpleName());
        // A screen with no feature, or an allowed one, stays open; a screen already finishing gets
        // no toast.
        if (feature == null || isFeatureAllowed(activity, feature)) return;
        if (activity.isFinishing()) {
            return;
        }
        Toast.makeText(activity, "Достъпът до тази функция е изключен.", 0).show();
        activity.finish();
    }

    public static String featureForActivity(Activity activity, String name) {
        switch (name) {
            // While the taximeter runs, the meter and stand screens skip the gate.
            case "TaximeterActivity": return MeterStore.getInstance(activity).getState().enabled ? null : "taxi_meter";
            case "StandListActivity": return MeterStore.getInstance(activity).getState().enabled ? null : featureForRole(activity);
            case "FriendsActivity": return "friends";
            case "PanicActivateActivity": return "panic";
            case "FlightsMenuActivity":
            case "ArrivalsBoardActivity":
            case "ArrivalsFeatureActivity":
            case "ImportantFlightActivity": return "arrivals_flight";
            // The price list is gated as price_list for TAXI drivers and as route_check otherwise,
            // which BUSINESS drivers are allowed above.
            case "PriceListActivity": return "TAXI".equals(activity.getSharedPreferences("driver_prefs", 0).getString("driving_role", "TAXI")) ? "price_list" : "route_check";
            case "SignalRadar":
            case "SignalDanger":
            case "SignalDai":
            case "SignalPtp":
            case "SignalPolice":
            case "SignalDaiMove": return "signals_1";
            case "SignalFlood":
            case "SignalPojar":
            case "SignalClosed":
            case "SignalLed":
            case "SignalRepair":
            case "SignalStrike":
            case "SignalActivity2":
            case "SignalHail": return "signals_2";
            default: return null;
        }
    }

    public static boolean blockDisabledIntent(BaseActivity activity, Intent intent) {
        // Intents without an explicit component are never blocked.
        if (intent.getComponent() == null) return false;
        String name = intent.getComponent().getClassName();
        // Taking the part after the last dot gives the bare class name, so the same switch keys
        // work for intents as for running activities; a name without a dot is used whole.
        String feature = featureForActivity(activity, name.substring(name.lastIndexOf('.') + 1));
        if (feature == null || isFeatureAllowed(activity, feature)) return false;
        Toast.makeText(activity, "Функцията е изключена за този профил.", 0).show();
        // Returning true tells the caller to drop the intent; the toast is the only feedback.
        return true;
    }

    public static String featureForRole(Context activity) {
        String role = activity.getSharedPreferences("driver_prefs", 0).getString("driving_role", "TAXI");
        // DELIVERY and TRUCK get their own stand features; every other role, the TAXI default
        // included, needs taxi_stands.
        if ("DELIVERY".equals(role)) return "delivery_stand";
        if ("TRUCK".equals(role)) return "truck_objects";
        return "taxi_stands";
    }
}
