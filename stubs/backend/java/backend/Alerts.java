/*
 * Part of the stand-in backend (see BackendServer): what the location service reads and reports while the
 * driver drives about fixed cameras. Fixed cameras and camera zones come from the data file ("fixed_cameras",
 * "camera_zones"); the drivers' camera answers are kept. Signals and taxi stands are the Signals and Stands
 * groups'.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;


final class Alerts {
    private Alerts() {
    }

    static double num(JsonObject o, String... names) {
        for (String n : names) if (o.has(n) && !o.get(n).isJsonNull()) return o.get(n).getAsDouble();
        return Double.NaN;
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
            double lat = call.num("latitude"), lng = call.num("longitude");
            double radius = call.str("radius_km").isEmpty() ? 30000 : call.num("radius_km") * 1000;
            JsonArray out = new JsonArray();
            synchronized (s.seedData) {
                for (JsonElement e : s.list("fixed_cameras")) {
                    JsonObject cam = e.getAsJsonObject();
                    if (!(BackendServer.meters(lat, lng, num(cam, "latitude"), num(cam, "longitude")) <= radius)) continue;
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
                for (JsonElement e : s.list("fixed_cameras")) {
                    JsonObject cam = e.getAsJsonObject();
                    if (!cam.get("id").getAsString().equals(call.str("camera_id"))) continue;
                    JsonArray answers = ids(cam, "answers");
                    for (JsonElement a : answers) {
                        if (a.getAsJsonObject().get("request_id").getAsString().equals(call.str("request_id"))) {
                            return BackendServer.ok(BackendServer.status("ok"));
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
                    return BackendServer.ok(BackendServer.status("ok"));
                }
            }
            return BackendServer.error(404, "not_found", "Няма такава камера.");
        });
        // -> all camera zones, as a JSON array
        s.on("get_camera_zones.php", call -> {
            synchronized (s.seedData) {
                return new BackendServer.Reply(200, s.list("camera_zones").deepCopy());
            }
        });
        // The taxi stands' endpoints are the Stands group's.
    }

}
