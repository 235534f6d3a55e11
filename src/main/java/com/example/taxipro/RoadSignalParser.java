/*
 * Streams a road-situation JSON feed into ApiRoadData.Event objects filtered by a distance
 * returned from a RangeValueSource. parseFeed walks sitSituationPublication and hands each
 * situation to parseRoadEvent, which returns at most one record after checking validity, type,
 * Bulgarian text, weight wording, vehicle restrictions and distance, the last two via recursive
 * JSON walks. A static per-driver ledger of seen signals is shared by getLedger, which loads or
 * replaces it when the driver id changes, isUnseenSignal and saveLedger, so getLedger must run
 * first. Smaller helpers parse timestamps, bound coordinates, measure distance, label kinds, check
 * endpoints and draw squashed text.
 */
package com.example.taxipro;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

public abstract class RoadSignalParser {
    /**
     * Driver id the cached ledger belongs to; it starts empty, so saveLedger writes nothing until
     * getLedger has set a non-empty id.
     */
    public static String ledgerKey = "";
    public static RouteSessionHolder ledger;

    public static LoadTask parseFeed(InputStreamReader reader, String type, long now, RangeValueSource distanceCallback, double distanceFilter) throws IOException {
        LoadTask task = new LoadTask();
        // events aliases task.items, so events added here end up in the returned task.
        ArrayList events = (ArrayList) task.items;
        try (JsonReader jsonReader = new JsonReader(reader)) {
            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
                if (!jsonReader.nextName().equals("sitSituationPublication")) {
                    jsonReader.skipValue();
                } else {
                    jsonReader.beginObject();
                    while (jsonReader.hasNext()) {
                        String name = jsonReader.nextName();
                        if (name.equals("publicationTime")) {
                            task.text = jsonReader.nextString();
                        } else if (name.equals("situation")) {
                            jsonReader.beginArray();
                            while (jsonReader.hasNext()) {
                                // Checking interruption once per situation lets a cancelled worker
                                // thread stop a long feed; the stop surfaces as an IOException.
                                if (Thread.currentThread().isInterrupted()) {
                                    throw new IOException("cancelled");
                                }
                                JsonObject situation = JsonParser.parseReader(jsonReader).getAsJsonObject();
                                // count includes every situation, kept or not; the 10001st aborts
                                // the whole parse, while events past 1000 are silently dropped but
                                // still counted.
                                task.count++;
                                if (task.count > 10000) {
                                    throw new IOException("too many records");
                                }
                                ApiRoadData.Event evt = parseRoadEvent(situation, type, now, distanceCallback, distanceFilter);
                                if (evt != null && events.size() < 1000) {
                                    events.add(evt);
                                }
                            }
                            jsonReader.endArray();
                        } else {
                            jsonReader.skipValue();
                        }
                    }
                    jsonReader.endObject();
                }
            }
            jsonReader.endObject();
        }
        // The publication time is validated only after the stream is fully read; an unparseable
        // value gives -1 and is rejected, as is anything more than 300000 ms (5 minutes) ahead of
        // now. With now = 1,000,000, a time of 1,250,000 passes and 1,400,000 fails.
        long published = parseTimestamp(task.text);
        if (published < 0 || published > 300000 + now) {
            throw new IOException("invalid publication time");
        }
        // Every kept event is stamped with the raw publication string.
        Iterator it = events.iterator();
        while (it.hasNext()) {
            ((ApiRoadData.Event) it.next()).published = task.text;
        }
        return task;
    }

    public static ApiRoadData.Event parseRoadEvent(JsonObject json, String type, long now, RangeValueSource distanceCallback, double maxDistance) {
        JsonArray records = json.getAsJsonArray("situationRecord");
        if (records == null) {
            return null;
        }
        // Only the "Maintenance" type reads maintenance-works records; every other type, including
        // "ClosedRoads", reads lane-management records.
        String recordKey = type.equals("Maintenance") ? "sitMaintenanceWorks" : "sitRoadOrCarriagewayOrLaneManagement";
        for (JsonElement recordJson : records) {
            // getJsonObject substitutes an empty object for anything missing, so the lookups below
            // never see null; a record without the expected key is empty and skipped.
            JsonObject record = getJsonObject(recordJson.getAsJsonObject(), recordKey);
            if (record.size() != 0) {
                JsonObject validity = getJsonObject(record, "validity");
                JsonObject timeSpec = getJsonObject(validity, "validityTimeSpecification");
                String status = getStringOrEmpty(getJsonObject(validity, "validityStatus"), "value");
                long start = parseTimestamp(getStringOrEmpty(timeSpec, "overallStartTime"));
                long end = parseTimestamp(getStringOrEmpty(timeSpec, "overallEndTime"));
                // A record qualifies only when its status is "active", its start parses and is not
                // after now, its end is either absent or parses to a time strictly after now, and,
                // for "ClosedRoads", its management type is "roadClosed". An end string that fails
                // to parse rejects the record, whereas a missing end is treated as open-ended; an
                // end equal to now is rejected.
                if (((getStringOrEmpty(timeSpec, "overallEndTime").isEmpty() || end >= 0) && status.equals("active") && start >= 0 && start <= now && ((end < 0 || end > now) && (!type.equals("ClosedRoads") || getStringOrEmpty(getJsonObject(record, "roadOrCarriagewayOrLaneManagementType"), "value").equals("roadClosed"))))) {
                    StringBuilder text = new StringBuilder();
                    JsonArray comments = record.getAsJsonArray("generalPublicComment");
                    if (comments != null) {
                        for (JsonElement commentJson : comments) {
                            JsonArray values = getJsonObject(commentJson.getAsJsonObject(), "comment").getAsJsonArray("values");
                            if (values != null) {
                                for (JsonElement valueJson : values) {
                                    JsonObject value = valueJson.getAsJsonObject();
                                    // Only Bulgarian ("bg") comment values are kept, joined by
                                    // blank lines.
                                    if (getStringOrEmpty(value, "lang").equals("bg")) {
                                        if (text.length() > 0) {
                                            text.append("\n\n");
                                        }
                                        text.append(getStringOrEmpty(value, "value"));
                                    }
                                }
                            }
                        }
                    }
                    String descriptionText = text.toString();
                    // Skips records with no Bulgarian text, with wording about freight or weight
                    // limits (for example "над 3,5 т" matches because т is followed by end of
                    // text), or with a forVehiclesWithCharacteristicsOf key anywhere inside; a
                    // skipped record lets the loop try the next one.
                    if (!descriptionText.isEmpty() && !Pattern.compile("(?iu)(тежкотовар|товарни|над\\s*\\d+(?:[.,]\\d+)?\\s*(?:т(?=[ .,:;]|$)|тона|тон|t\\b)|ограничение\\s+по\\s+тегло)").matcher(descriptionText).find() && !hasCharacteristicsFilter(record)) {
                        // Holds latitude, longitude and distance of the closest point found;
                        // distance starts at infinity so the first in-bounds point always replaces
                        // it.
                        double[] nearest = {Double.NaN, Double.NaN, Double.POSITIVE_INFINITY};
                        findNearestCoordinate(getJsonObject(record, "locationReference"), distanceCallback, nearest);
                        // Written as a negated comparison: with no in-bounds point the distance
                        // stays infinite and the record is dropped unless the limit is itself
                        // infinite, and a NaN limit makes the test pass for every record.
                        if (!(nearest[2] > maxDistance)) {
                            ApiRoadData.Event event = new ApiRoadData.Event();
                            event.id = getStringOrEmpty(record, "idG");
                            event.kind = type;
                            event.description = descriptionText;
                            event.end = getStringOrEmpty(timeSpec, "overallEndTime");
                            event.lat = nearest[0];
                            event.lon = nearest[1];
                            // An absent end is stored as Long.MAX_VALUE rather than the -1 that
                            // parseTimestamp returned.
                            event.expires = end < 0 ? Long.MAX_VALUE : end;
                            return event;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Depth-first search through arrays and objects for the key forVehiclesWithCharacteristicsOf
     * at any depth; primitives and null give false.
     */
    public static boolean hasCharacteristicsFilter(JsonElement value) {
        if (value == null) {
            return false;
        }
        if (value.isJsonArray()) {
            for (JsonElement item : value.getAsJsonArray()) {
                if (hasCharacteristicsFilter(item)) {
                    return true;
                }
            }
        }
        if (value.isJsonObject()) {
            for (java.util.Map.Entry<String, JsonElement> entry : value.getAsJsonObject().entrySet()) {
                if (entry.getKey().equals("forVehiclesWithCharacteristicsOf") || hasCharacteristicsFilter(entry.getValue())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * output is updated in place; a point replaces the current best only when its distance is
     * strictly smaller, so ties keep the earlier point.
     */
    public static void findNearestCoordinate(JsonElement value, RangeValueSource distanceCallback, double[] output) {
        if (value == null) {
            return;
        }
        if (value.isJsonArray()) {
            Iterator it = value.getAsJsonArray().iterator();
            while (it.hasNext()) {
                findNearestCoordinate((JsonElement) it.next(), distanceCallback, output);
            }
        } else if (value.isJsonObject()) {
            JsonObject object = value.getAsJsonObject();
            if (object.has("latitude") && object.has("longitude")) {
                // Non-numeric latitude or longitude values throw inside getAsDouble; the catch
                // drops that point and the walk continues.
                try {
                    double latitude = object.get("latitude").getAsDouble();
                    double longitude = object.get("longitude").getAsDouble();
                    if (isInCountryBounds(latitude, longitude)) {
                        double distance = distanceCallback.randomInRange(latitude, longitude);
                        if (distance < output[2]) {
                            output[0] = latitude;
                            output[1] = longitude;
                            output[2] = distance;
                        }
                    }
                } catch (RuntimeException e) {
                }
            }
            String positions = getStringOrEmpty(object, "posList");
            // posList is read only when srsName ends with "4326"; its numbers are taken in
            // latitude, longitude pairs.
            if (!positions.isEmpty() && getStringOrEmpty(object, "srsName").endsWith("4326")) {
                // The pattern takes signed decimals without exponents; a trailing unpaired number
                // ends the loop.
                Matcher numbers = Pattern.compile("[-+]?\\d+(?:\\.\\d+)?").matcher(positions);
                double previousLatitude = Double.NaN;
                double previousLongitude = Double.NaN;
                while (numbers.find()) {
                    double latitude = Double.parseDouble(numbers.group());
                    if (!numbers.find()) {
                        break;
                    }
                    double longitude = Double.parseDouble(numbers.group());
                    if (isInCountryBounds(latitude, longitude)) {
                        double distance = distanceCallback.randomInRange(latitude, longitude);
                        if (distance < output[2]) {
                            output[0] = latitude;
                            output[1] = longitude;
                            output[2] = distance;
                        }
                    }
                    // Consecutive in-bounds points also go to onCameraUpdate as a segment together
                    // with the output array; the first point has NaN predecessors, so it never
                    // forms one. For "42.1 23.3 42.2 23.4" two points are tested and one segment
                    // is passed.
                    if (isInCountryBounds(previousLatitude, previousLongitude) && isInCountryBounds(latitude, longitude)) {
                        distanceCallback.onCameraUpdate(previousLatitude, previousLongitude, latitude, longitude, output);
                    }
                    previousLatitude = latitude;
                    previousLongitude = longitude;
                }
            }
            // Recurses into every nested object or array, so coordinates and posList values at any
            // depth take part.
            for (java.util.Map.Entry<String, JsonElement> entry : object.entrySet()) {
                if (entry.getValue().isJsonObject() || entry.getValue().isJsonArray()) {
                    findNearestCoordinate(entry.getValue(), distanceCallback, output);
                }
            }
        }
    }

    public static String getStringOrEmpty(JsonObject json, String key) {
        // Null objects, missing keys, JSON null and nested objects or arrays all yield "".
        JsonElement element = json == null ? null : json.get(key);
        return element != null && element.isJsonPrimitive() ? element.getAsString() : "";
    }

    public static JsonObject getJsonObject(JsonObject json, String key) {
        JsonElement element = json == null ? null : json.get(key);
        // Returns a new detached empty object on a miss, so callers can chain lookups; writing
        // into that object changes nothing in the source JSON.
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    }

    public static boolean isInCountryBounds(double latitude, double longitude) {
        // Inclusive box of latitude 41–45 and longitude 22–29; NaN or infinite values fail, which
        // is how the NaN starting values elsewhere are excluded.
        return Double.isFinite(latitude) && Double.isFinite(longitude) && latitude >= 41.0 && latitude <= 45.0 && longitude >= 22.0 && longitude <= 29.0;
    }

    public static long parseTimestamp(String value) {
        if (value == null || value.isEmpty()) {
            return -1;
        }
        try {
            // Drops fractional seconds directly before a Z or ±hh:mm offset, because the pattern
            // has no field for them: "T10:15:30.123+02:00" becomes "T10:15:30+02:00".
            String normalized = value.replaceFirst("\\.\\d+(?=Z|[+-]\\d\\d:\\d\\d$)", "");
            // XXX accepts Z or an offset with a colon; non-lenient parsing rejects out-of-range
            // fields, and any failure returns -1.
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.ROOT);
            format.setLenient(false);
            return format.parse(normalized).getTime();
        } catch (Exception e) {
            return -1;
        }
    }

    public static double haversineDistance(double lat1, double lon1, double lat2, double lon2) {
        double deltaLatitude = Math.toRadians(lat1 - lat2);
        double deltaLongitude = Math.toRadians(lon1 - lon2);
        double half = Math.sin(deltaLatitude / 2) * Math.sin(deltaLatitude / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(deltaLongitude / 2) * Math.sin(deltaLongitude / 2);
        // 12742000 is twice the mean Earth radius of 6,371,000 m, so the result is in metres;
        // clamping to 1.0 keeps rounding error from sending asin a value above 1 and producing
        // NaN.
        return 12742000.0 * Math.asin(Math.sqrt(Math.min(1.0, half)));
    }

    public static String getKindLabel(String type, boolean english) {
        // Matching uses the normalized type; "sos" and "panic" share one label and any unmatched
        // type gets the generic signal label.
        String normalized = TaxiUtils.normalizeType(type);
        switch (normalized) {
            case "camera": {
                return english ? "MOBILE RADAR" : "МОБИЛЕН РАДАР";
            }
            case "fixed_camera": {
                return english ? "FIXED RADAR" : "СТАЦИОНАРЕН РАДАР";
            }
            case "closed": {
                return english ? "ROAD CLOSED" : "ЗАТВОРЕН ПЪТ";
            }
            case "repair": {
                return english ? "ROADWORKS" : "ПЪТЕН РЕМОНТ";
            }
            case "ptp": {
                return english ? "ACCIDENT" : "КАТАСТРОФА";
            }
            case "hail": {
                return english ? "HAIL" : "ГРАДУШКА";
            }
            case "flood": {
                return english ? "FLOOD" : "НАВОДНЕНИЕ";
            }
            case "fire": {
                return english ? "FIRE" : "ПОЖАР";
            }
            case "dai": {
                return english ? "TRANSPORT INSPECTION" : "ДАИ ПРОВЕРКА";
            }
            case "daimov": {
                return english ? "MOVING INSPECTION" : "ДАИ в ДВИЖЕНИЕ";
            }
            case "police": {
                return english ? "POLICE" : "ПОЛИЦИЯ";
            }
            case "test": {
                return english ? "TEST" : "ТЕСТ";
            }
            case "sos": 
            case "panic": {
                return english ? "PANIC ALARM" : "ПАНИК АЛАРМА";
            }
            case "strike": {
                return english ? "PROTESTS" : "ПРОТЕСТИ";
            }
            case "danger": {
                return english ? "DANGER" : "ОПАСНОСТ";
            }
            case "led": {
                return english ? "ICY ROAD" : "ЗАЛЕДЕН УЧАСТЪК";
            }
        }
        return english ? "SIGNAL" : "СИГНАЛ";
    }

    public static RouteSessionHolder getLedger(Context context) {
        String driverId = TaxiUtils2.getDriverId(context);
        // The cached ledger is replaced whenever the driver id differs from the one it was loaded
        // for.
        if (ledger == null || !driverId.equals(ledgerKey)) {
            // The key is updated before loading, so a failed or skipped load still leaves an empty
            // ledger cached for this driver with no retry.
            ledgerKey = driverId;
            ledger = new RouteSessionHolder(1);
            if (!ledgerKey.isEmpty()) {
                try {
                    String saved = context.getSharedPreferences("signal_notice_history_v1", 0).getString(ledgerKey, "{}");
                    // Stored JSON longer than 524288 characters is ignored, leaving the ledger
                    // empty; a parse failure is swallowed with the same result, and an empty
                    // driver id skips loading entirely.
                    if (saved.length() <= 524288) {
                        java.util.Map<String, SignalNoticeLedger.Entry> loaded = (java.util.Map) new Gson().fromJson(saved, new NoticeLedgerTypeToken().getType());
                        ledger.restoreLedger(loaded);
                    }
                } catch (RuntimeException e) {
                }
            }
        }
        return ledger;
    }

    public static synchronized boolean isUnseenSignal(Context context, TrafficSignal signal) {
        // A signal counts as unseen when it has no ledger entry or its current revision differs
        // from the stored one, so a revised signal is shown again.
        SignalNoticeLedger.Entry seen = (SignalNoticeLedger.Entry) ((LinkedHashMap) getLedger(context).primary).get(RouteSessionHolder.signalKey(signal));
        if (seen != null && RouteSessionHolder.revisionOf(signal).equals(seen.revision)) {
            return false;
        }
        return true;
    }

    public static void saveLedger(Context context) {
        if (!ledgerKey.isEmpty()) {
            SharedPreferences.Editor editor = context.getSharedPreferences("signal_notice_history_v1", 0).edit();
            String key = ledgerKey;
            Gson codec = new Gson();
            // Copies each entry into a new Entry with the same revision and entered values, in the
            // ledger's insertion order, before serialising it under the driver id; apply writes to
            // disk asynchronously.
            LinkedHashMap<String, SignalNoticeLedger.Entry> copy = new LinkedHashMap<>();
            for (java.util.Map.Entry entry : (Set<java.util.Map.Entry>) ((LinkedHashMap) ledger.primary).entrySet()) {
                SignalNoticeLedger.Entry value = (SignalNoticeLedger.Entry) entry.getValue();
                copy.put((String) entry.getKey(), new SignalNoticeLedger.Entry(value.revision, value.entered));
            }
            editor.putString(key, codec.toJson(copy)).apply();
        }
    }

    /**
     * Accepts only https to the backend's exact host and port (BackendConfig; the default port is
     * 443), with no user info. Malformed input returns false.
     */
    public static boolean isAllowedEndpoint(String endpoint) {
        try {
            URI uri = URI.create(endpoint);
            URI backend = URI.create(BackendConfig.ORIGIN);
            int port = backend.getPort() == -1 ? 443 : backend.getPort();
            return "https".equalsIgnoreCase(uri.getScheme()) && backend.getHost().equals(uri.getHost()) && (uri.getPort() == -1 ? 443 : uri.getPort()) == port && uri.getUserInfo() == null;
        } catch (Exception e) {
            return false;
        }
    }

    public static void drawScaledText(Canvas canvas, String text, float x, float y, Paint paint) {
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        // Text bounds are relative to the baseline, so adding the bounds' centre to y gives the
        // glyphs' visual vertical centre, the pivot for the 90% vertical squash.
        float centerY = bounds.exactCenterY() + y;
        int saved = canvas.save();
        canvas.scale(1.0f, 0.9f, x, centerY);
        // save and restoreToCount confine the scale to this one draw call, leaving the canvas
        // matrix as it was for the caller.
        canvas.drawText(text, x, y, paint);
        canvas.restoreToCount(saved);
    }

}
