/*
 * Part of the stand-in backend (see BackendServer): what the location service reads and reports while the
 * driver drives. Signals, fixed cameras, camera zones and taxi stands come from the data file ("signals",
 * "fixed_cameras", "camera_zones", "stands"); the drivers' camera answers and their stand check-ins are kept.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class Alerts {
    private Alerts() {
    }

    static JsonArray list(BackendServer s, String name) {
        synchronized (s.seedData) {
            if (!s.seedData.has(name)) s.seedData.add(name, new JsonArray());
            return s.seedData.getAsJsonArray(name);
        }
    }

    static double num(JsonObject o, String... names) {
        for (String n : names) if (o.has(n) && !o.get(n).isJsonNull()) return o.get(n).getAsDouble();
        return Double.NaN;
    }

    static double meters(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371000.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static double param(BackendServer.Call call, String name) {
        try {
            return Double.parseDouble(call.str(name));
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    static JsonArray ids(JsonObject o, String name) {
        if (!o.has(name)) o.add(name, new JsonArray());
        return o.getAsJsonArray(name);
    }

    static void register(BackendServer s) {
        // get_signal.php is the Signals group's.
        // Bearer, latitude, longitude, radius_km -> the cameras there; one that is not active yet needs this
        // driver's verification until the driver answers it
        s.on("get_fixed_camera_candidates.php", call -> {
            JsonObject driver = s.driverOf(call);
            if (driver == null) return BackendServer.sessionError(call);
            String me = driver.get("id").getAsString();
            double lat = param(call, "latitude"), lng = param(call, "longitude");
            double radius = call.str("radius_km").isEmpty() ? 30000 : param(call, "radius_km") * 1000;
            JsonArray out = new JsonArray();
            synchronized (s.seedData) {
                for (JsonElement e : list(s, "fixed_cameras")) {
                    JsonObject cam = e.getAsJsonObject();
                    if (!(meters(lat, lng, num(cam, "latitude"), num(cam, "longitude")) <= radius)) continue;
                    JsonObject c = new JsonObject();
                    for (String f : new String[]{"id", "latitude", "longitude", "speed_limit", "warning_mode", "camera_style"}) {
                        if (cam.has(f)) c.add(f, cam.get(f));
                    }
                    boolean active = cam.has("active") && cam.get("active").getAsBoolean();
                    c.addProperty("active", active);
                    c.addProperty("needs_verification", !active && !ids(cam, "answered_by").contains(new com.google.gson.JsonPrimitive(me)));
                    out.add(c);
                }
            }
            JsonObject body = new JsonObject();
            body.add("cameras", out);
            return BackendServer.ok(body);
        });
        // Bearer, camera_id, answer yes|no, request_id, speed_limit? -> the answer is kept once per request_id;
        // three "yes" make the camera active, with the limit most given
        s.on("confirm_fixed_camera.php", call -> {
            JsonObject driver = s.driverOf(call);
            if (driver == null) return BackendServer.sessionError(call);
            String answer = call.str("answer");
            if (!answer.equals("yes") && !answer.equals("no")) return BackendServer.error(400, "bad_answer", "Невалиден отговор.");
            synchronized (s.seedData) {
                for (JsonElement e : list(s, "fixed_cameras")) {
                    JsonObject cam = e.getAsJsonObject();
                    if (!cam.get("id").getAsString().equals(call.str("camera_id"))) continue;
                    JsonArray answers = ids(cam, "answers");
                    for (JsonElement a : answers) {
                        if (a.getAsJsonObject().get("request_id").getAsString().equals(call.str("request_id"))) {
                            return BackendServer.ok(status("ok"));
                        }
                    }
                    JsonObject a = new JsonObject();
                    a.addProperty("driver_id", driver.get("id").getAsString());
                    a.addProperty("answer", answer);
                    a.addProperty("request_id", call.str("request_id"));
                    if (!call.str("speed_limit").isEmpty()) a.addProperty("speed_limit", Integer.parseInt(call.str("speed_limit")));
                    answers.add(a);
                    ids(cam, "answered_by").add(driver.get("id").getAsString());
                    int yes = 0;
                    for (JsonElement x : answers) if ("yes".equals(x.getAsJsonObject().get("answer").getAsString())) yes++;
                    if (yes >= 3) cam.addProperty("active", true);
                    if (a.has("speed_limit") && !cam.has("speed_limit")) cam.add("speed_limit", a.get("speed_limit"));
                    return BackendServer.ok(status("ok"));
                }
            }
            return BackendServer.error(404, "not_found", "Няма такава камера.");
        });
        // -> all camera zones, as a JSON array
        s.on("get_camera_zones.php", call -> {
            synchronized (s.seedData) {
                return new BackendServer.Reply(200, list(s, "camera_zones").deepCopy());
            }
        });
        // Bearer, driver_id, lat, lng -> the stands with their distance, queue length and the driver's place
        s.on("zones_stand_list.php", call -> {
            JsonObject driver = s.driverOf(call);
            if (driver == null) return BackendServer.sessionError(call);
            String me = driver.get("id").getAsString();
            double lat = param(call, "lat"), lng = param(call, "lng");
            JsonArray zones = new JsonArray();
            JsonObject current = null;
            synchronized (s.seedData) {
                for (JsonElement e : list(s, "stands")) {
                    JsonObject st = e.getAsJsonObject();
                    JsonArray queue = ids(st, "queue");
                    JsonObject z = new JsonObject();
                    z.add("id", st.get("id"));
                    z.add("name", st.get("name"));
                    z.add("lat", st.get("lat"));
                    z.add("lng", st.get("lng"));
                    z.add("radius", st.get("radius"));
                    z.addProperty("distance", Math.round(meters(lat, lng, num(st, "lat"), num(st, "lng"))));
                    z.addProperty("total", queue.size());
                    int position = 0;
                    for (int i = 0; i < queue.size(); i++) if (queue.get(i).getAsString().equals(me)) position = i + 1;
                    z.addProperty("my_position", position);
                    z.addProperty("favorite", false);
                    if (position > 0) current = z;
                    zones.add(z);
                }
            }
            JsonObject body = status("ok");
            body.add("zones", zones);
            body.add("current_stand", current);
            return BackendServer.ok(body);
        });
        // Bearer, observation_seq, driver_id, lat, lng, zone_id -> the driver queues at that stand (and leaves others)
        s.on("zones_checkin.php", call -> standReport(s, call, true));
        // Bearer, observation_seq, driver_id, lat, lng -> the driver leaves every stand queue
        s.on("zones_checkout.php", call -> standReport(s, call, false));
        // Bearer, observation_seq, driver_id, lat, lng -> the driver is still there
        s.on("driver_heartbeat.php", call -> standReport(s, call, null));
    }

    static JsonObject status(String status) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        return o;
    }

    /** Check-in (true), check-out (false) or heartbeat (null); an observation older than the last is ignored. */
    static BackendServer.Reply standReport(BackendServer s, BackendServer.Call call, Boolean checkin) {
        JsonObject driver = s.driverOf(call);
        if (driver == null) return BackendServer.sessionError(call);
        String me = driver.get("id").getAsString();
        long seq;
        try {
            seq = Long.parseLong(call.str("observation_seq"));
        } catch (NumberFormatException e) {
            return BackendServer.error(400, "bad_sequence", "Липсва observation_seq.");
        }
        synchronized (s.seedData) {
            // The sequence is (generation << 40) + ms since the service started: within one generation an
            // older observation than the last one kept is stale.
            long last = driver.has("observation_seq") ? driver.get("observation_seq").getAsLong() : 0L;
            if (seq >> 40 == last >> 40 && seq <= last) return BackendServer.ok(status("stale"));
            driver.addProperty("observation_seq", seq);
            driver.addProperty("last_seen", System.currentTimeMillis() / 1000L);
            driver.addProperty("last_lat", param(call, "lat"));
            driver.addProperty("last_lng", param(call, "lng"));
            if (checkin == null) return BackendServer.ok(status("ok"));
            JsonObject target = null;
            for (JsonElement e : list(s, "stands")) {
                JsonObject st = e.getAsJsonObject();
                if (checkin && st.get("id").getAsString().equals(call.str("zone_id"))) target = st;
            }
            if (checkin && target == null) return BackendServer.error(404, "not_found", "Няма такава стоянка.");
            for (JsonElement e : list(s, "stands")) {
                JsonArray queue = ids(e.getAsJsonObject(), "queue");
                List<JsonElement> keep = new ArrayList<>();
                for (JsonElement q : queue) if (!q.getAsString().equals(me)) keep.add(q);
                if (keep.size() != queue.size() && e != target) {
                    JsonArray fresh = new JsonArray();
                    keep.forEach(fresh::add);
                    e.getAsJsonObject().add("queue", fresh);
                }
            }
            if (target != null && !ids(target, "queue").contains(new com.google.gson.JsonPrimitive(me))) {
                ids(target, "queue").add(me);
            }
        }
        return BackendServer.ok(status("ok"));
    }
}
