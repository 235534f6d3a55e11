/*
 * Part of the stand-in backend (see BackendServer): the PANIC alarm, panic.php. Each driver has at most one
 * open request of their own (arming -> active -> closed) and sees the active alerts of the other drivers.
 * A request is armed with a client-made request_id; the driver must confirm it before pause_until, or it
 * closes; at active_at a confirmed request becomes active, and from then on stopping it needs the PIN, the
 * last four digits of the driver's phone. Times are server seconds.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Handles each panic.php call under a lock on the one Panic instance, in three steps. First it
 * moves every stored request on by the clock. Then it applies the action to the caller's own
 * request in latestOf, which is keyed by driver id, so arming anew replaces that driver's closed
 * request. Last it replies with that request and with the other drivers' requests that reached
 * active. A closed request drops out of that list CLOSED_SHOWN_SECONDS after stopped_at. Alert ids
 * come from a counter that starts at 1, and ack looks them up by their decimal text.
 */
final class Panic {
    /** Seconds from arm to pause_until (the window for the confirmation), and on to active_at. */
    static final long PAUSE_SECONDS = 5, HOLD_SECONDS = 5;
    /** Closed alerts are still listed this long after stopped_at. */
    static final long CLOSED_SHOWN_SECONDS = 1800;
    static final int MAX_PIN_ATTEMPTS = 5;

    /** One request: its owner, the numeric alert id others see, the client's request_id, times and state. */
    static final class Request {
        int id;
        String driverId, requestId, state = "arming";
        long createdAt, pauseUntil, activeAt, stoppedAt, positionAt;
        boolean confirmed, wasActive, isTest;
        double latitude = Double.NaN, longitude = Double.NaN;
        int wrongPins;
        final Set<String> acknowledgedBy = new HashSet<>();
    }

    private final BackendServer server;
    private final Map<String, Request> latestOf = new HashMap<>();
    private int nextId = 1;

    private Panic(BackendServer server) {
        this.server = server;
    }

    static void register(BackendServer s) {
        Panic panic = new Panic(s);
        s.on("panic.php", call -> {
            synchronized (panic) {
                return panic.handle(call);
            }
        });
    }

    private BackendServer.Reply handle(BackendServer.Call call) {
        JsonObject driver = server.driverOf(call);
        if (driver == null) return BackendServer.sessionError(call);
        String me = driver.get("id").getAsString();
        long now = System.currentTimeMillis() / 1000L;
        for (Request r : latestOf.values()) advance(r, now);
        Request own = latestOf.get(me);
        String action = call.str("action"), requestId = call.str("request_id");
        JsonObject extra = new JsonObject();
        switch (action) {
            case "arm": {
                if (requestId.isEmpty()) return BackendServer.error(400, "invalid_request", "Липсва request_id.");
                boolean open = own != null && !"closed".equals(own.state);
                if (open && !own.requestId.equals(requestId)) {
                    return BackendServer.error(409, "invalid_request", "Има друга отворена PANIC заявка.");
                }
                if (!open && own != null && own.requestId.equals(requestId)) {
                    return BackendServer.error(409, "cancelled", "Тази PANIC заявка е затворена.");
                }
                if (!open) {
                    long expiresAt = parseLong(call.str("expires_at"));
                    if (expiresAt <= 0 || expiresAt < now) {
                        return BackendServer.error(409, "request_expired", "Заявката е изтекла. Натисни отново.");
                    }
                    own = new Request();
                    own.id = nextId++;
                    own.driverId = me;
                    own.requestId = requestId;
                    own.createdAt = now;
                    own.pauseUntil = now + PAUSE_SECONDS;
                    own.activeAt = own.pauseUntil + HOLD_SECONDS;
                    own.isTest = driver.has("is_test") && driver.get("is_test").getAsBoolean();
                    latestOf.put(me, own);
                }
                position(own, call, now);
                break;
            }
            case "resolve":
                extra.addProperty("request_found", own != null && own.requestId.equals(requestId));
                break;
            case "confirm": {
                if (own == null || !own.requestId.equals(requestId)) {
                    return BackendServer.error(404, "not_found", "Няма такава PANIC заявка.");
                }
                if ("closed".equals(own.state)) {
                    return BackendServer.error(409, "cancelled", "Тази PANIC заявка е затворена.");
                }
                if (now >= own.pauseUntil && !own.confirmed) {
                    return BackendServer.error(409, "request_expired", "Потвърждението закъсня.");
                }
                own.confirmed = true;
                break;
            }
            case "stop": {
                if (own == null || !own.requestId.equals(requestId)) {
                    return BackendServer.error(404, "not_found", "Няма такава PANIC заявка.");
                }
                if ("active".equals(own.state)) {
                    if (own.wrongPins >= MAX_PIN_ATTEMPTS) {
                        return BackendServer.error(429, "too_many_attempts", "Твърде много грешни опити.");
                    }
                    String phone = driver.has("phone") ? driver.get("phone").getAsString().replaceAll("[^0-9]", "") : "";
                    String pin = call.str("pin");
                    if (phone.length() < 4 || !pin.equals(phone.substring(phone.length() - 4))) {
                        own.wrongPins++;
                        return BackendServer.error(403, own.wrongPins >= MAX_PIN_ATTEMPTS ? "too_many_attempts"
                                : "pin_required", "Нужен е верният ПИН.");
                    }
                }
                if (!"closed".equals(own.state)) {
                    own.state = "closed";
                    own.stoppedAt = now;
                }
                break;
            }
            case "sync":
                if (own != null && !"closed".equals(own.state)) position(own, call, now);
                break;
            case "ack": {
                Request alert = byId(call.str("panic_id"));
                if (alert == null) return BackendServer.error(404, "not_found", "Няма такава PANIC аларма.");
                alert.acknowledgedBy.add(me);
                break;
            }
            default:
                return BackendServer.error(400, "invalid_request", "Непознато действие: " + action);
        }
        JsonObject body = extra;
        body.add("own", own == null ? com.google.gson.JsonNull.INSTANCE : ownJson(own));
        JsonArray alerts = new JsonArray();
        for (Request r : latestOf.values()) {
            if (r.driverId.equals(me) || !r.wasActive) continue;
            if ("closed".equals(r.state) && now - r.stoppedAt > CLOSED_SHOWN_SECONDS) continue;
            alerts.add(alertJson(r, me, now));
        }
        body.add("alerts", alerts);
        body.addProperty("server_now", now);
        body.addProperty("server_now_ms", System.currentTimeMillis());
        return BackendServer.ok(body);
    }

    /** Moves a request on by the clock: unconfirmed at pause_until closes it, confirmed at active_at makes it active. */
    private static void advance(Request r, long now) {
        if (!"arming".equals(r.state)) return;
        if (!r.confirmed && now >= r.pauseUntil) {
            r.state = "closed";
            r.stoppedAt = r.pauseUntil;
        } else if (r.confirmed && now >= r.activeAt) {
            r.state = "active";
            r.wasActive = true;
        }
    }

    private static void position(Request r, BackendServer.Call call, long now) {
        if (call.str("latitude").isEmpty() || call.str("longitude").isEmpty()) return;
        r.latitude = Double.parseDouble(call.str("latitude"));
        r.longitude = Double.parseDouble(call.str("longitude"));
        r.positionAt = now;
    }

    private Request byId(String id) {
        for (Request r : latestOf.values()) {
            if (String.valueOf(r.id).equals(id)) return r;
        }
        return null;
    }

    private static JsonObject ownJson(Request r) {
        JsonObject o = new JsonObject();
        o.addProperty("request_id", r.requestId);
        o.addProperty("state", r.state);
        o.addProperty("created_at", r.createdAt);
        o.addProperty("pause_until", r.pauseUntil);
        o.addProperty("active_at", r.activeAt);
        if (r.stoppedAt > 0) o.addProperty("stopped_at", r.stoppedAt);
        return o;
    }

    private JsonObject alertJson(Request r, String viewer, long now) {
        JsonObject d = server.drivers.get(r.driverId);
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(r.id));
        o.addProperty("state", r.state);
        o.addProperty("name", (BackendServer.text(d, "f_name") + " " + BackendServer.text(d, "l_name")).trim());
        o.addProperty("nickname", BackendServer.text(d, "nickname"));
        o.addProperty("phone", BackendServer.text(d, "phone"));
        o.addProperty("car_make", BackendServer.text(d, "car_make"));
        o.addProperty("car_plate", BackendServer.text(d, "car_plate"));
        if (!Double.isNaN(r.latitude)) {
            o.addProperty("latitude", r.latitude);
            o.addProperty("longitude", r.longitude);
        }
        o.addProperty("is_test", r.isTest);
        o.addProperty("notify", "active".equals(r.state) && !r.acknowledgedBy.contains(viewer));
        if (r.stoppedAt > 0) o.addProperty("stopped_at", r.stoppedAt);
        o.addProperty("position_stale", r.positionAt == 0 || now - r.positionAt > 120);
        return o;
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
