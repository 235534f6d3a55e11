/*
 * Part of the stand-in backend (see BackendServer): road signals that drivers report (add_signal.php),
 * the votes on them (signal_vote.php) and the signals around a point (get_signal.php). They are the data
 * file's list "signals" [{id, type, latitude, longitude, created_at, reject_count, sender_name, speed_limit}]
 * (BackendServer.seedData), which reports add to and votes take from; a camera report may name one of its
 * "camera_zones" [{id, latitude, longitude, capture_radius}].
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

final class Signals {
    /** A signal goes away once this many drivers rejected it. */
    static final int REJECTS_TO_REMOVE = 3;
    /** A report of a type that already stands this close is the same report. */
    static final double SAME_PLACE_METRES = 100;
    /** get_signal.php answers the signals within this distance of the asked point. */
    static final double AREA_METRES = 30_000;

    private final BackendServer s;
    private final Map<String, JsonObject> reportsByRequest = new HashMap<>();
    private final Map<String, JsonObject> votesByRequest = new HashMap<>();
    /** Per signal id: driver id -> "confirm" | "reject". */
    private final Map<Integer, Map<String, String>> votes = new HashMap<>();
    /** Ids are never given twice, also after a signal went away. */
    private int lastId;

    private Signals(BackendServer s) {
        this.s = s;
    }

    static void register(BackendServer s) {
        Signals signals = new Signals(s);
        // Bearer, form {type, latitude, longitude, request_id, camera_zone_id?} -> success with the stored
        // point, duplicate (the request id or the same type at the same place), or an error code
        s.on("add_signal.php", call -> {
            synchronized (signals) {
                return signals.add(call);
            }
        });
        // Bearer, JSON {request_id, id, action: confirm|reject} -> ok, deleted, remaining
        s.on("signal_vote.php", call -> {
            synchronized (signals) {
                return signals.vote(call);
            }
        });
        // ?latitude&longitude -> the standing signals around the point
        s.on("get_signal.php", call -> {
            synchronized (signals) {
                return signals.around(call);
            }
        });
    }

    /** The stored signals: the data file's "signals", which reports add to and votes take from. */
    private JsonArray signals() {
        if (!s.seedData.has("signals")) s.seedData.add("signals", new JsonArray());
        return s.seedData.getAsJsonArray("signals");
    }

    private static int count(JsonObject signal, String name) {
        return signal.has(name) ? signal.get(name).getAsInt() : 0;
    }

    private BackendServer.Reply add(BackendServer.Call call) {
        JsonObject driver = s.driverOf(call);
        if (driver == null) return BackendServer.sessionError(call);
        String type = call.str("type").trim();
        String requestId = call.str("request_id");
        double lat = call.num("latitude");
        double lon = call.num("longitude");
        if (type.isEmpty() || requestId.isEmpty() || !valid(lat, lon) || (lat == 0 && lon == 0)) {
            return BackendServer.error(400, "invalid_request", "Непълен сигнал.");
        }
        JsonObject earlier = reportsByRequest.get(requestId);
        if (earlier != null) {
            return duplicate(earlier, "Сигналът вече е получен.");
        }
        if (type.equalsIgnoreCase("camera") && !call.str("camera_zone_id").isEmpty()) {
            JsonObject zone = zone(call.str("camera_zone_id"));
            // 200 with a code: the app reads these from the reply body
            if (zone == null) {
                return new BackendServer.Reply(200, code("camera_zone_unknown", "Няма такава зона на камера."));
            }
            int radius = zone.has("capture_radius") ? zone.get("capture_radius").getAsInt() : 300;
            double zoneLat = zone.get("latitude").getAsDouble();
            double zoneLon = zone.get("longitude").getAsDouble();
            if (BackendServer.meters(lat, lon, zoneLat, zoneLon) > radius) {
                return new BackendServer.Reply(200, code("camera_zone_stale", "Зоната на камерата е променена."));
            }
            lat = zoneLat;
            lon = zoneLon;
        }
        for (JsonElement e : signals()) {
            JsonObject other = e.getAsJsonObject();
            lastId = Math.max(lastId, other.get("id").getAsInt());
            if (other.get("type").getAsString().equalsIgnoreCase(type)
                    && BackendServer.meters(lat, lon, other.get("latitude").getAsDouble(), other.get("longitude").getAsDouble()) <= SAME_PLACE_METRES) {
                reportsByRequest.put(requestId, other);
                return duplicate(other, "Този сигнал вече е подаден.");
            }
        }
        int id = ++lastId;
        JsonObject signal = new JsonObject();
        signal.addProperty("id", id);
        signal.addProperty("type", type);
        signal.addProperty("latitude", lat);
        signal.addProperty("longitude", lon);
        signal.addProperty("created_at", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.ROOT)));
        signal.addProperty("reject_count", 0);
        signal.addProperty("confirm_count", 0);
        signal.addProperty("sender_name", driver.has("nickname") ? driver.get("nickname").getAsString() : "");
        signal.addProperty("speed_limit", 0);
        signals().add(signal);
        reportsByRequest.put(requestId, signal);
        JsonObject body = new JsonObject();
        body.addProperty("id", id);
        body.addProperty("latitude", lat);
        body.addProperty("longitude", lon);
        body.addProperty("message", "Сигналът е публикуван.");
        return BackendServer.ok(body);
    }

    private BackendServer.Reply vote(BackendServer.Call call) {
        JsonObject driver = s.driverOf(call);
        if (driver == null) return BackendServer.sessionError(call);
        String action = call.str("action");
        String requestId = call.str("request_id");
        if (!action.equals("confirm") && !action.equals("reject") || requestId.isEmpty()) {
            return BackendServer.error(400, "invalid_request", "Невалиден глас.");
        }
        JsonObject earlier = votesByRequest.get(requestId);
        if (earlier != null) {
            return new BackendServer.Reply(200, earlier);
        }
        int id = (int) call.num("id");
        JsonObject signal = null;
        for (JsonElement e : signals()) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) signal = e.getAsJsonObject();
        }
        if (signal == null) {
            return BackendServer.error(404, "not_found", "Сигналът вече го няма.");
        }
        // One vote per driver and signal: a later vote replaces the earlier one.
        Map<String, String> byDriver = votes.computeIfAbsent(id, k -> new HashMap<>());
        String previous = byDriver.put(driver.get("id").getAsString(), action);
        if (previous != null) {
            signal.addProperty(previous + "_count", count(signal, previous + "_count") - 1);
        }
        signal.addProperty(action + "_count", count(signal, action + "_count") + 1);
        int rejects = count(signal, "reject_count");
        boolean deleted = rejects >= REJECTS_TO_REMOVE;
        if (deleted) {
            signals().remove(signal);
        }
        JsonObject body = new JsonObject();
        body.addProperty("status", "ok");
        body.addProperty("deleted", deleted);
        body.addProperty("remaining", deleted ? 0 : REJECTS_TO_REMOVE - rejects);
        votesByRequest.put(requestId, body);
        return new BackendServer.Reply(200, body);
    }

    private BackendServer.Reply around(BackendServer.Call call) {
        double lat = call.num("latitude");
        double lon = call.num("longitude");
        if (!valid(lat, lon)) {
            return BackendServer.error(400, "invalid_request", "Няма позиция.");
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : signals()) {
            JsonObject signal = e.getAsJsonObject();
            if (BackendServer.meters(lat, lon, signal.get("latitude").getAsDouble(), signal.get("longitude").getAsDouble()) <= AREA_METRES) {
                list.add(signal.deepCopy());
            }
        }
        JsonObject body = new JsonObject();
        body.add("signals", list);
        return BackendServer.ok(body);
    }

    private JsonObject zone(String id) {
        JsonArray zones = s.seedData.has("camera_zones") ? s.seedData.getAsJsonArray("camera_zones") : new JsonArray();
        for (JsonElement e : zones) {
            if (id.equals(e.getAsJsonObject().get("id").getAsString())) return e.getAsJsonObject();
        }
        return null;
    }

    private static BackendServer.Reply duplicate(JsonObject signal, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("status", "duplicate");
        body.addProperty("id", signal.get("id").getAsInt());
        body.addProperty("latitude", signal.get("latitude").getAsDouble());
        body.addProperty("longitude", signal.get("longitude").getAsDouble());
        body.addProperty("message", message);
        return new BackendServer.Reply(200, body);
    }

    private static JsonObject code(String code, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("status", "error");
        body.addProperty("code", code);
        body.addProperty("message", message);
        return body;
    }

    private static boolean valid(double lat, double lon) {
        return Double.isFinite(lat) && Double.isFinite(lon) && Math.abs(lat) <= 90 && Math.abs(lon) <= 180;
    }

}
