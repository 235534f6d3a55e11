/*
 * Holds static helpers and shared state for flights, overlays and audio playback. parseFlights
 * turns a flight API JSON reply into Flight objects for arrivals at one airport. It reads fields
 * through optTrimmedString, parseTimestamp and parseIsoDate, and merges rows that describe the
 * same arrival under codeshare numbers. The overlay views, window manager, media player and
 * playback id are public statics that releaseResources hides, releases and resets together. The
 * remaining helpers scale sizes, cache the typeface and check session access before a flight
 * request.
 */
package com.example.taxipro;

import android.content.Context;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.view.WindowManager;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class FlightUtils {

    public static SpeedSignView overlayView;
    public static WindowManager windowManager;
    public static String airportIata = "";
    public static Typeface typeface;
    public static int playbackId = -1;
    public static SpeedSignView secondaryOverlay;
    public static MediaPlayer mediaPlayer;
    /** The type of the signal the far overlay (overlayView) shows. */
    public static String type = "";


    /**
     * Synchronized so that concurrent first calls create the asset typeface once; later calls
     * return the cached instance.
     */
    public static synchronized Typeface getTypeface(Context context) {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "montserrat_semibold.ttf");
        }
        return typeface;
    }

    /**
     * Scales by 13/500 with rounding and clamps at zero, so 100 becomes round(2.6) = 3 and any
     * negative size becomes 0.
     */
    public static int toScaledPx(int size) {
        return Math.max(0, Math.round(size * 13.0f / 500.0f));
    }

    /**
     * Returns merged arrivals in first-seen order. It throws JSONException for malformed JSON, an
     * error object, a missing response array, or when rows were skipped and none survived.
     */
    public static ArrayList parseFlights(String json, String airportIata) throws JSONException {
        JSONObject payload = new JSONObject(json);
        if (payload.optJSONObject("error") != null) {
            throw new JSONException("API error");
        }
        JSONArray data = payload.optJSONArray("response");
        if (data == null) {
            throw new JSONException("Missing response array");
        }
        LinkedHashMap<String, Flight> grouped = new LinkedHashMap<>();
        HashMap<String, String> aliases = new HashMap<>();
        HashMap<String, Integer> bestScores = new HashMap<>();
        // Codeshare flight numbers point to the operating flight
        for (int i = 0; i < data.length(); i++) {
            JSONObject item = data.optJSONObject(i);
            if (item == null) continue;
            String iata = KeyUtils.normalizeKey(optTrimmedString("flight_iata", item));
            String source = KeyUtils.normalizeKey(optTrimmedString("cs_flight_iata", item));
            if (!iata.isEmpty() && !source.isEmpty() && !iata.equals(source)) {
                aliases.put(iata, source);
            }
        }
        // Counts rows that were not objects or lacked a plate or start time; it only decides
        // whether an empty result is an error.
        int fallbackId = 0;
        for (int i = 0; i < data.length(); i++) {
            JSONObject item = data.optJSONObject(i);
            if (item == null) {
                fallbackId++;
                continue;
            }
            // Rows for other arrival airports are dropped silently and do not count as unreadable.
            if (!airportIata.equals(optTrimmedString("arr_iata", item))) {
                continue;
            }
            Flight flight = new Flight();
            flight.plate = optTrimmedString("flight_iata", item);
            // The plate falls back from the IATA number to the ICAO number, then to the airline
            // code plus the flight number.
            if (flight.plate.isEmpty()) flight.plate = optTrimmedString("flight_icao", item);
            if (flight.plate.isEmpty()) {
                flight.plate = optTrimmedString("airline_iata", item) + optTrimmedString("flight_number", item);
            }
            flight.plate = flight.plate.trim();
            flight.startTime = parseTimestamp("arr_time", item);
            flight.scheduledTime = parseTimestamp("arr_estimated", item);
            String status = optTrimmedString("status", item);
            String code = "landed".equals(status) ? "A"
                    : "active".equals(status) ? "D"
                    : "cancelled".equals(status) ? "C"
                    : "diverted".equals(status) ? "X" : "";
            flight.status = code;
            // For landed flights the actual arrival time replaces the estimate.
            if ("A".equals(code)) {
                flight.scheduledTime = parseTimestamp("arr_actual", item);
            }
            long expiresAt = 0;
            // Takes the first usable departure time, trying the estimated seconds and ISO values
            // before the scheduled ones; it stays 0 if none parse.
            for (String key : new String[]{"dep_estimated", "dep_time"}) {
                long ts = item.optLong(key + "_ts", 0);
                // The upper bound is Long.MAX_VALUE / 1000, so multiplying by 1000 cannot
                // overflow.
                if (ts > 0 && ts < 9_223_372_036_854_775L) {
                    expiresAt = ts * 1000;
                    break;
                }
                long parsed = parseIsoDate(optTrimmedString(key + "_utc", item));
                if (parsed > 0) {
                    expiresAt = parsed;
                    break;
                }
            }
            flight.expiresAt = expiresAt;
            flight.driverName = optTrimmedString("dep_iata", item);
            flight.phone = optTrimmedString("arr_terminal", item);
            if (flight.plate.isEmpty() || flight.startTime <= 0) {
                fallbackId++;
                continue;
            }
            String original = KeyUtils.normalizeKey(flight.plate);
            String canonical = original;
            HashSet<String> visited = new HashSet<>();
            // Follows alias links to the operating number. The visited set stops cycles, so A to B
            // to A ends back at A instead of looping.
            while (aliases.containsKey(canonical) && visited.add(canonical)) {
                canonical = aliases.get(canonical);
            }
            String groupCode = canonical;
            // Treats the RR and FR prefixes as one carrier, so RR123 and FR123 share a group.
            if (canonical.matches("(FR|RR)\\d+")) {
                groupCode = "FR" + canonical.substring(2);
            }
            // Rows merge only when group code, departure airport and start time all match.
            String groupKey = groupCode + ":" + flight.driverName + ":" + flight.startTime;
            flight.code = airportIata + ":" + groupCode + ":" + flight.startTime;
            flight.searchWords = original.equals(canonical) ? "" : original + " " + canonical;
            // A plate that is not an alias earns 2 and an FR prefix earns 1, so a non-aliased
            // FR123 (3) beats its aliased codeshare (0 or 1); ties keep the row seen first.
            int score = (original.equals(canonical) ? 2 : 0) + (original.startsWith("FR") ? 1 : 0);
            Flight current = grouped.get(groupKey);
            if (current == null) {
                grouped.put(groupKey, flight);
                bestScores.put(groupKey, score);
                continue;
            }
            boolean preferNew = score > bestScores.get(groupKey);
            Flight chosen = preferNew ? flight : current;
            Flight other = preferNew ? current : flight;
            // The winner collects the loser's plate and search words and borrows only the fields
            // it lacks. A scheduled time is taken on its own only when both rows share the same
            // status.
            chosen.searchWords = (chosen.searchWords + " " + other.plate + " " + other.searchWords).trim();
            if (chosen.phone.isEmpty()) chosen.phone = other.phone;
            if (chosen.expiresAt == 0) chosen.expiresAt = other.expiresAt;
            if (chosen.status.isEmpty()) {
                chosen.status = other.status;
                chosen.scheduledTime = other.scheduledTime;
            } else if (chosen.scheduledTime == 0 && chosen.status.equals(other.status)) {
                chosen.scheduledTime = other.scheduledTime;
            }
            if (preferNew) {
                // Replacing the value of an existing key keeps the group's first-seen position in
                // the LinkedHashMap.
                grouped.put(groupKey, chosen);
                bestScores.put(groupKey, score);
            }
        }
        if (grouped.isEmpty() && fallbackId > 0) {
            throw new JSONException("Unreadable flight rows");
        }
        return new ArrayList<>(grouped.values());
    }

    /**
     * Subtracts the scaled shadow plus an optional raw gap on both sides, never going below 1.
     * Width 200 and shadow 100 without a gap give 200 - 2 * 3 = 194.
     */
    public static int availableWidth(int imageWidth, int shadow, boolean addCenterGap) {
        int gap = addCenterGap ? shadow : 0;
        return Math.max(1, imageWidth - (toScaledPx(shadow) + gap) * 2);
    }

    /**
     * Maps a non-negative x to x / (2 + x), so 2 gives 0.5 and larger values approach 1; NaN,
     * infinity or negatives give 0.35.
     */
    public static float toFraction(double input) {
        if (!Double.isFinite(input) || input < 0.0) return 0.35f;
        return (float) (input / (2.0 + input));
    }

    /**
     * Each step swallows its own exception, so the static references are cleared even if hiding or
     * releasing fails.
     */
    public static void releaseResources() {
        try {
            if (windowManager != null && overlayView != null) {
                BannerOverlays.hide(windowManager, overlayView);
            }
        } catch (Exception ignored) {
        }
        overlayView = null;
        playbackId = -1;
        secondaryOverlay = null;
        try {
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
        } catch (Exception ignored) {
        }
        mediaPlayer = null;
    }

    public static String lastQuery;

    /**
     * The session is checked before the interrupt flag, so an invalid profile reports denied
     * access even on an interrupted thread.
     */
    public static void ensureFlightAccess(Context context, RouteSessionHolder active) throws IOException {
        if (!FlightRepository.isSessionValid(context, active)) {
            throw new IOException("Няма достъп до полетите за този профил.");
        }
        if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedIOException("Заявката за полетите е прекъсната.");
        }
    }

    /**
     * Missing keys, JSON null and the literal text "null" all become an empty string; other values
     * are trimmed.
     */
    public static String optTrimmedString(String key, JSONObject object) {
        if (object.isNull(key)) return "";
        String value = object.optString(key, "").trim();
        return "null".equalsIgnoreCase(value) ? "" : value;
    }

    /**
     * Tries epoch seconds in base_ts, then an ISO value in base_utc, then a local "yyyy-MM-dd
     * HH:mm[:ss]" value read as Europe/Sofia time; returns 0 when all three fail.
     */
    public static long parseTimestamp(String base, JSONObject object) {
        long seconds = object.optLong(base + "_ts", 0);
        if (seconds > 0 && seconds < 9_223_372_036_854_775L) return seconds * 1000;
        long fromIso = parseIsoDate(object.optString(base + "_utc", ""));
        if (fromIso > 0) return fromIso;
        String raw = object.optString(base, "");
        if (raw.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}(:\\d{2})?")) {
            SimpleDateFormat format = new SimpleDateFormat(
                    raw.length() == 16 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd HH:mm:ss", Locale.US);
            // Strict parsing plus the full-length position check reject out-of-range fields and
            // trailing text.
            format.setLenient(false);
            format.setTimeZone(TimeZone.getTimeZone("Europe/Sofia"));
            ParsePosition position = new ParsePosition(0);
            Date date = format.parse(raw, position);
            if (date != null && position.getIndex() == raw.length()) return date.getTime();
        }
        return 0;
    }

    /**
     * Returns epoch milliseconds for an ISO-8601 style timestamp with optional seconds, fraction
     * and zone, or 0 for anything else.
     */
    public static long parseIsoDate(String value) {
        if (value == null) return 0;
        String normalized = value.trim().replace(' ', 'T');
        if (!normalized.matches("\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}(:\\d{2}(\\.\\d+)?)?(Z|[+-]\\d{2}:?\\d{2})?")) return 0;
        // Inserts ":00" when the seconds are missing, so "T10:30Z" becomes "T10:30:00Z" and the
        // zone always starts at index 19.
        if (normalized.length() == 16 || normalized.charAt(16) != ':') {
            normalized = normalized.substring(0, 16) + ":00" + normalized.substring(16);
        }
        String datePart = normalized.substring(0, 19);
        String zonePart = normalized.substring(19);
        if (zonePart.startsWith(".")) {
            int index = 1;
            while (index < zonePart.length() && Character.isDigit(zonePart.charAt(index))) index++;
            zonePart = zonePart.substring(index);
        }
        // A timestamp without a zone is treated as UTC.
        if (zonePart.isEmpty()) zonePart = "Z";
        // The XXX pattern needs a colon in the offset, so "+0200" is rewritten as "+02:00".
        if (zonePart.matches("[+-]\\d{4}")) {
            zonePart = zonePart.substring(0, 3) + ":" + zonePart.substring(3);
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US);
            format.setLenient(false);
            ParsePosition position = new ParsePosition(0);
            String adjusted = datePart + zonePart;
            Date date = format.parse(adjusted, position);
            return date != null && position.getIndex() == adjusted.length() ? date.getTime() : 0;
        } catch (IllegalArgumentException ignored) {
            return 0;
        }
    }
}
