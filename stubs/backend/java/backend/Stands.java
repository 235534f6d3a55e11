/*
 * Part of the stand-in backend (see BackendServer): taxi stands, which are the zones that admins draw.
 * Stands come from the data file ("stands": [{id, name, lat, lng, radius, night_mode, region, city,
 * queue: [driver ids already checked in]}]) and from zones_create; a driver queues at a stand by checking
 * in there and leaves by checking out or checking in elsewhere. A driver's favourite stands are kept in
 * the driver record ("favorite_stands"); the driver's region and city are its "state" and "city".
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class Stands {
    /** Stands within this distance of the driver are listed. */
    static final double NEARBY_METERS = 5000;
    /** A new zone's centre must be at least this far from every other zone's edge. */
    static final double MIN_GAP_METERS = 10;

    private Stands() {
    }

    static JsonObject stand(BackendServer s, String id) {
        for (JsonElement e : s.list("stands")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    static JsonArray queue(JsonObject stand) {
        if (!stand.has("queue")) stand.add("queue", new JsonArray());
        return stand.getAsJsonArray("queue");
    }

    static JsonArray favorites(JsonObject driver) {
        if (!driver.has("favorite_stands")) driver.add("favorite_stands", new JsonArray());
        return driver.getAsJsonArray("favorite_stands");
    }

    /** A stand as zones_stand_list gives it: distance from (lat, lng), queue length, the driver's place. */
    static JsonObject listed(JsonObject st, JsonObject driver, double lat, double lng) {
        JsonArray queue = queue(st);
        String me = driver.get("id").getAsString();
        JsonObject z = new JsonObject();
        for (String k : new String[] {"id", "name", "lat", "lng", "radius"}) z.add(k, st.get(k));
        z.addProperty("distance", Math.round(BackendServer.meters(lat, lng, st.get("lat").getAsDouble(), st.get("lng").getAsDouble())));
        z.addProperty("total", queue.size());
        z.addProperty("my_position", queue.contains(new JsonPrimitive(me)) ? indexOf(queue, me) + 1 : 0);
        int favorite = indexOf(favorites(driver), st.get("id").getAsString());
        z.addProperty("favorite_position", favorite + 1);
        return z;
    }

    static int indexOf(JsonArray ids, String id) {
        for (int i = 0; i < ids.size(); i++) if (ids.get(i).getAsString().equals(id)) return i;
        return -1;
    }

    static void register(BackendServer s) {
        // Bearer, driver_id, lat, lng -> the stands within 5 km, nearest first, and the one the driver queues at
        s.on("zones_stand_list.php", call -> {
            JsonObject driver = s.driverOf(call);
            if (driver == null) return BackendServer.sessionError(call);
            double lat = call.num("lat"), lng = call.num("lng");
            if (Double.isNaN(lat) || Double.isNaN(lng)) return BackendServer.error(400, "bad_position", "Липсва позиция.");
            List<JsonObject> near = new ArrayList<>();
            JsonObject current = null;
            synchronized (s.seedData) {
                for (JsonElement e : s.list("stands")) {
                    JsonObject z = listed(e.getAsJsonObject(), driver, lat, lng);
                    if (z.get("my_position").getAsInt() > 0) current = z;
                    if (z.get("distance").getAsDouble() <= NEARBY_METERS || current == z) near.add(z);
                }
            }
            near.sort(Comparator.comparingDouble(z -> z.get("distance").getAsDouble()));
            JsonArray zones = new JsonArray();
            near.forEach(zones::add);
            JsonObject body = BackendServer.status("ok");
            body.add("zones", zones);
            body.add("current_stand", current);
            return BackendServer.ok(body);
        });
        // Bearer, observation_seq, driver_id, lat, lng, zone_id -> the driver queues at that stand (and leaves others)
        s.on("zones_checkin.php", call -> report(s, call, true));
        // Bearer, observation_seq, driver_id, lat, lng -> the driver leaves every stand queue
        s.on("zones_checkout.php", call -> report(s, call, false));
        // Bearer, observation_seq, driver_id, lat, lng -> the driver is still there
        s.on("driver_heartbeat.php", call -> report(s, call, null));

        // Bearer; GET -> the stands of the driver's region and city with the favourites' places;
        // POST {stand_ids, expected_region, expected_city} -> keeps up to five of them as favourites
        s.on("stand_favorites.php", call -> {
            JsonObject driver = s.driverOf(call);
            if (driver == null) return BackendServer.sessionError(call);
            String region = BackendServer.text(driver, "state"), city = BackendServer.text(driver, "city");
            synchronized (s.seedData) {
                if ("POST".equals(call.method)) {
                    if (!region.equals(call.str("expected_region")) || !city.equals(call.str("expected_city"))) {
                        return BackendServer.error(409, "scope_changed", "Профилът е променен. Обнови стоянките.");
                    }
                    JsonElement ids = call.params.get("stand_ids");
                    if (ids == null || !ids.isJsonArray()) return BackendServer.error(400, "missing_fields", "Липсват стоянки.");
                    if (ids.getAsJsonArray().size() > 5) {
                        return BackendServer.error(400, "too_many", "Най-много 5 любими стоянки.");
                    }
                    JsonArray chosen = new JsonArray();
                    for (JsonElement id : ids.getAsJsonArray()) {
                        JsonObject st = stand(s, id.getAsString());
                        if (st == null || !region.equals(BackendServer.text(st, "region")) || !city.equals(BackendServer.text(st, "city"))) {
                            return BackendServer.error(400, "invalid_stand", "Стоянката не е от вашия град.");
                        }
                        if (indexOf(chosen, id.getAsString()) < 0) chosen.add(id.getAsString());
                    }
                    driver.add("favorite_stands", chosen);
                }
                JsonArray list = new JsonArray();
                for (JsonElement e : s.list("stands")) {
                    JsonObject st = e.getAsJsonObject();
                    if (!region.equals(BackendServer.text(st, "region")) || !city.equals(BackendServer.text(st, "city"))) continue;
                    JsonObject item = new JsonObject();
                    item.add("id", st.get("id"));
                    item.add("name", st.get("name"));
                    item.addProperty("favorite_position", indexOf(favorites(driver), st.get("id").getAsString()) + 1);
                    list.add(item);
                }
                JsonObject body = new JsonObject();
                body.addProperty("region", region);
                body.addProperty("city", city);
                body.add("stands", list);
                return BackendServer.ok(body);
            }
        });

        // -> every zone {id, name, lat, lng, radius, night_mode}
        s.on("zones_list.php", call -> {
            JsonArray zones = new JsonArray();
            synchronized (s.seedData) {
                for (JsonElement e : s.list("stands")) {
                    JsonObject st = e.getAsJsonObject(), z = new JsonObject();
                    for (String k : new String[] {"id", "name", "lat", "lng", "radius"}) z.add(k, st.get(k));
                    z.addProperty("night_mode", st.has("night_mode") ? st.get("night_mode").getAsInt() : 0);
                    zones.add(z);
                }
            }
            JsonObject body = BackendServer.status("ok");
            body.add("zones", zones);
            return BackendServer.ok(body);
        });
        // Bearer, id -> zone {name, radius, night_mode, region, city}
        s.on("zones_get.php", call -> {
            if (s.driverOf(call) == null) return BackendServer.sessionError(call);
            synchronized (s.seedData) {
                JsonObject st = stand(s, call.str("id"));
                if (st == null) return BackendServer.error(404, "not_found", "Няма такава зона.");
                JsonObject z = new JsonObject();
                for (String k : new String[] {"id", "name", "lat", "lng", "radius"}) z.add(k, st.get(k));
                z.addProperty("night_mode", st.has("night_mode") ? st.get("night_mode").getAsInt() : 0);
                z.addProperty("region", BackendServer.text(st, "region"));
                z.addProperty("city", BackendServer.text(st, "city"));
                JsonObject body = BackendServer.status("ok");
                body.add("zone", z);
                return BackendServer.ok(body);
            }
        });
        // Bearer, name, lat, lng, radius, night_mode, region, city -> ok with the new id, or too_close
        s.on("zones_create.php", call -> {
            if (s.driverOf(call) == null) return BackendServer.sessionError(call);
            double lat = call.num("lat"), lng = call.num("lng"), radius = call.num("radius");
            if (call.str("name").isEmpty() || Double.isNaN(lat) || Double.isNaN(lng) || !(radius > 0)) {
                return BackendServer.error(400, "missing_fields", "Липсват данни за зоната.");
            }
            synchronized (s.seedData) {
                for (JsonElement e : s.list("stands")) {
                    JsonObject st = e.getAsJsonObject();
                    double gap = BackendServer.meters(lat, lng, st.get("lat").getAsDouble(), st.get("lng").getAsDouble())
                            - radius - st.get("radius").getAsDouble();
                    if (gap < MIN_GAP_METERS) {
                        JsonObject body = BackendServer.status("too_close");
                        body.add("existing_zone", st.get("name"));
                        return BackendServer.ok(body);
                    }
                }
                int id = 1;
                for (JsonElement e : s.list("stands")) id = Math.max(id, e.getAsJsonObject().get("id").getAsInt() + 1);
                JsonObject st = new JsonObject();
                st.addProperty("id", id);
                st.addProperty("name", call.str("name"));
                st.addProperty("lat", lat);
                st.addProperty("lng", lng);
                st.addProperty("radius", (int) Math.round(radius));
                st.addProperty("night_mode", (int) call.num("night_mode") == 1 ? 1 : 0);
                st.addProperty("region", call.str("region"));
                st.addProperty("city", call.str("city"));
                st.add("queue", new JsonArray());
                s.list("stands").add(st);
                JsonObject body = BackendServer.status("ok");
                body.addProperty("id", id);
                return BackendServer.ok(body);
            }
        });
        // Bearer, id, name, radius, night_mode, region?, city? -> ok
        s.on("zones_update.php", call -> {
            if (s.driverOf(call) == null) return BackendServer.sessionError(call);
            double radius = call.num("radius");
            if (call.str("name").isEmpty() || !(radius > 0)) return BackendServer.error(400, "missing_fields", "Липсват данни за зоната.");
            synchronized (s.seedData) {
                JsonObject st = stand(s, call.str("id"));
                if (st == null) return BackendServer.error(404, "not_found", "Няма такава зона.");
                st.addProperty("name", call.str("name"));
                st.addProperty("radius", (int) Math.round(radius));
                st.addProperty("night_mode", (int) call.num("night_mode") == 1 ? 1 : 0);
                if (call.params.has("region")) st.addProperty("region", call.str("region"));
                if (call.params.has("city")) st.addProperty("city", call.str("city"));
                return BackendServer.ok(BackendServer.status("ok"));
            }
        });
        // id -> ok, the zone and its queue are gone
        s.on("zones_delete.php", call -> {
            synchronized (s.seedData) {
                JsonObject st = stand(s, call.str("id"));
                if (st == null) return BackendServer.error(404, "not_found", "Няма такава зона.");
                s.list("stands").remove(st);
                return BackendServer.ok(BackendServer.status("ok"));
            }
        });
    }

    /** Check-in (true), check-out (false) or heartbeat (null); an observation older than the last is ignored. */
    static BackendServer.Reply report(BackendServer s, BackendServer.Call call, Boolean checkin) {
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
            // observation older than the last one kept is stale.
            long last = driver.has("observation_seq") ? driver.get("observation_seq").getAsLong() : 0L;
            if (seq >> 40 == last >> 40 && seq <= last) return BackendServer.ok(BackendServer.status("stale"));
            driver.addProperty("observation_seq", seq);
            driver.addProperty("last_lat", call.num("lat"));
            driver.addProperty("last_lng", call.num("lng"));
            if (checkin == null) return BackendServer.ok(BackendServer.status("ok"));
            JsonObject target = checkin ? stand(s, call.str("zone_id")) : null;
            if (checkin && target == null) return BackendServer.error(404, "not_found", "Няма такава стоянка.");
            for (JsonElement e : s.list("stands")) {
                if (e == target) continue;
                JsonArray q = queue(e.getAsJsonObject());
                int i = indexOf(q, me);
                if (i >= 0) q.remove(i);
            }
            if (target != null && indexOf(queue(target), me) < 0) queue(target).add(me);
        }
        return BackendServer.ok(BackendServer.status("ok"));
    }
}
