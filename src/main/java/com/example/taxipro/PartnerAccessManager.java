/*
 * Keeps a per-driver partner access record: applyPartnerAccess validates a server response, stores
 * it in "partner_access_<driver id>" preferences and broadcasts an update, and isAccessRestricted
 * reads that record back. The other static helpers stand alone: copying ads with usable images
 * into a slot-keyed map, testing ad URLs, checking the hail type, great-circle distance, and a
 * Waze navigation link.
 */
package com.example.taxipro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.TreeMap;

import org.json.JSONObject;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public abstract class PartnerAccessManager {
    public static SharedPreferences getPartnerPrefs(Context context, String driverId) {
        return context.getSharedPreferences("partner_access_" + driverId, 0);
    }

    public static boolean isAccessRestricted(Context context) {
        String driverId = TaxiUtils2.getDriverId(context);
        // An empty driver id skips the record and counts as restricted. Because && binds tighter
        // than ||, a known record passes only when active with an until time, in epoch
        // milliseconds, still ahead.
        if (!driverId.isEmpty()) {
            SharedPreferences prefs = getPartnerPrefs(context, driverId);
            // Not restricted while nothing is known yet or while an active access is still valid
            if (!prefs.getBoolean("known", false) || prefs.getBoolean("active", false)
                    && prefs.getLong("until", 0L) > System.currentTimeMillis()) {
                return false;
            }
        }
        return true;
    }

    public static Long optPositiveLong(String key, JSONObject json) {
        try {
            Object value = json.get(key);
            // Only all-digit values above zero yield a number: booleans, "-5", "1.5", "0", a
            // missing key and digit strings too long for a long all return null, the last two
            // through the caught exception.
            if (!(value instanceof Boolean) && value.toString().matches("[0-9]+")) {
                long parsed = Long.parseLong(value.toString());
                if (parsed > 0) {
                    return Long.valueOf(parsed);
                }
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Synchronized on the class so two responses cannot both pass the evaluated check below before
     * either writes.
     */
    public static synchronized void applyPartnerAccess(Context context, String driverId, JSONObject response) {
        // The id must be all digits and equal the current driver's, so a late reply for another
        // driver is dropped.
        if (driverId != null && driverId.matches("[0-9]+") && driverId.equals(TaxiUtils2.getDriverId(context))) {
            String status = response.optString("status", "");
            if (!"success".equals(status) && !"ok".equals(status)) {
                return;
            }
            JSONObject access = response.optJSONObject("partner_access");
            if (access == null) {
                return;
            }
            Object active = access.opt("active");
            if (active instanceof Boolean) {
                boolean isActive = ((Boolean) active).booleanValue();
                String role = access.optString("role", "");
                if (!isActive || "TAXI".equals(role) || "DELIVERY".equals(role)) {
                    Long evaluatedAt = optPositiveLong("evaluated_at_ms", access);
                    Long validUntil = optPositiveLong("valid_until_ms", access);
                    // evaluated_at_ms is always required, valid_until_ms only for an active grant;
                    // an inactive grant is stored with until 0.
                    if (evaluatedAt != null && (!isActive || validUntil != null)) {
                        SharedPreferences prefs = getPartnerPrefs(context, driverId);
                        // Only a newer evaluation replaces the stored one
                        if (evaluatedAt.longValue() <= prefs.getLong("evaluated", -1L)) {
                            return;
                        }
                        prefs.edit().putBoolean("known", true).putBoolean("active", isActive).putLong("until", validUntil == null ? 0L : validUntil.longValue()).putLong("evaluated", evaluatedAt.longValue()).apply();
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.example.taxipro.PARTNER_ACCESS_UPDATED"));
                    }
                    return;
                }
                return;
            }
        }
    }

    /**
     * Keeps ads with at least one real image and a slot in the inclusive range, filling a missing
     * image from the other: a placeholder portrait with a real landscape URL gets that URL for
     * both. Entries sharing a slot overwrite, the last one winning.
     */
    public static void copyInRange(TreeMap target, ArrayList source, int minPosition, int maxPosition) {
        Iterator it = source.iterator();
        while (it.hasNext()) {
            AdCallback adCallback = (AdCallback) it.next();
            if (adCallback != null && (isRealAdUrl(adCallback.portraitImage) || isRealAdUrl(adCallback.landscapeImage))) {
                int position = adCallback.slot;
                if (position >= minPosition && position <= maxPosition) {
                    AdCallback copy = new AdCallback(adCallback.id, adCallback.title, adCallback.link);
                    copy.slot = position;
                    copy.portraitImage = isRealAdUrl(adCallback.portraitImage) ? adCallback.portraitImage : adCallback.landscapeImage;
                    copy.landscapeImage = isRealAdUrl(adCallback.landscapeImage) ? adCallback.landscapeImage : adCallback.portraitImage;
                    target.put(Integer.valueOf(adCallback.slot), copy);
                }
            }
        }
    }

    public static boolean isRealAdUrl(String str) {
        return (str == null || str.trim().isEmpty() || str.contains("/drawable/ad_placeholder_")) ? false : true;
    }

    public static boolean isHail(String str) {
        return "hail".equals(TaxiUtils.normalizeType(str));
    }

    /**
     * Returns NaN for non-finite input or a latitude beyond ±90; longitude is not range-checked.
     * The sum is clamped to [0, 1] so rounding cannot push asin out of its domain. Example: one
     * degree of latitude along a meridian gives about 111,195 m.
     */
    public static double haversineMeters(double lat1, double lon1, double lat2, double lon2) {
        if (!Double.isFinite(lat1) || !Double.isFinite(lon1) || !Double.isFinite(lat2) || !Double.isFinite(lon2)) {
            return Double.NaN;
        }
        if (Math.abs(lat1) > 90.0d || Math.abs(lat2) > 90.0d) {
            return Double.NaN;
        }
        double lat1Rad = Math.toRadians(lat1);
        double lat2Rad = Math.toRadians(lat2);
        double latTerm = Math.sin((lat2Rad - lat1Rad) / 2.0d) * Math.sin((lat2Rad - lat1Rad) / 2.0d);
        double lonTerm = Math.cos(lat1Rad) * Math.cos(lat2Rad) * Math.sin(Math.toRadians(lon2 - lon1) / 2.0d) * Math.sin(Math.toRadians(lon2 - lon1) / 2.0d);
        // Earth's mean diameter in meters
        return Math.asin(Math.sqrt(Math.max(0.0d, Math.min(1.0d, latTerm + lonTerm)))) * 1.27420176E07;
    }

    public static float getHeightForMode(String str) {
        return isHail(str) ? 1080.0f : 80.0f;
    }

    public static String buildWazeUrl(double lat, double lon) {
        if (Double.isNaN(lat) || Double.isInfinite(lat) || Double.isNaN(lon) || Double.isInfinite(lon) || Math.abs(lat) > 90.0d || Math.abs(lon) > 180.0d) {
            throw new IllegalArgumentException("Invalid coordinates");
        }
        // Locale.ROOT keeps a dot as decimal separator whatever the device locale; e.g. 1.5, -2.25
        // becomes ll=1.5000000,-2.2500000.
        return String.format(Locale.ROOT, "waze://?ll=%.7f,%.7f&navigate=yes&utm_source=taxipro", Double.valueOf(lat), Double.valueOf(lon));
    }
}
