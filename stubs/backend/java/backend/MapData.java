/*
 * Part of the stand-in backend (see BackendServer): what the map reads besides the signals (Signals):
 * fixed speed cameras in a circle (get_fixed_cameras.php) and the road agency's (АПИ) road works and
 * closed roads as DATEX II JSON (api_roads.php). The data are the lists "fixed_cameras" and
 * "road_events" of the data file (BackendServer.seedData).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.temporal.ChronoUnit;

final class MapData {
    /** A circle with more cameras than this is answered as truncated (the app splits its box); the seed's "fixed_camera_page" overrides it. */
    static final int CAMERA_PAGE = 50;

    private MapData() {
    }

    static void register(BackendServer s) {
        // ?latitude&longitude&radius_km -> cameras in the circle, or truncated when there are too many
        s.on("get_fixed_cameras.php", call -> {
            double lat = call.num("latitude");
            double lon = call.num("longitude");
            double radius = call.num("radius_km");
            if (Double.isNaN(lat) || Double.isNaN(lon) || !(radius > 0)) {
                return BackendServer.error(400, "missing_fields", "Липсва позиция или радиус.");
            }
            JsonArray out = new JsonArray();
            for (JsonElement e : s.list("fixed_cameras")) {
                JsonObject cam = e.getAsJsonObject();
                if (BackendServer.meters(lat, lon, cam.get("latitude").getAsDouble(), cam.get("longitude").getAsDouble()) / 1000 <= radius) {
                    out.add(cam.deepCopy());
                }
            }
            JsonObject body = new JsonObject();
            int pageSize = s.seedData.has("fixed_camera_page") ? s.seedData.get("fixed_camera_page").getAsInt() : CAMERA_PAGE;
            boolean truncated = out.size() > pageSize;
            body.addProperty("truncated", truncated);
            JsonArray page = new JsonArray();
            for (int i = 0; i < Math.min(out.size(), pageSize); i++) page.add(out.get(i));
            body.add("cameras", page);
            return BackendServer.ok(body);
        });
        // ?kind=Maintenance|ClosedRoads with a session -> DATEX II JSON of that kind's road events
        s.on("api_roads.php", call -> {
            if (s.driverOf(call) == null) return BackendServer.sessionError(call);
            String kind = call.str("kind");
            if (!kind.equals("Maintenance") && !kind.equals("ClosedRoads")) {
                return BackendServer.error(400, "bad_kind", "Непознат вид: " + kind);
            }
            JsonArray situations = new JsonArray();
            for (JsonElement e : s.list("road_events")) {
                JsonObject ev = e.getAsJsonObject();
                if (kind.equals(BackendServer.text(ev, "kind"))) situations.add(situation(ev, kind));
            }
            JsonObject publication = new JsonObject();
            publication.addProperty("publicationTime", Instant.now().truncatedTo(ChronoUnit.SECONDS).toString());
            publication.add("situation", situations);
            JsonObject body = new JsonObject();
            body.add("sitSituationPublication", publication);
            return new BackendServer.Reply(200, body);
        });
    }

    /**
     * One seeded event {id, kind, status, start, end, management, latitude, longitude | points
     * [[lat, lon], ...], comments {lang: text}, for_vehicles} as a DATEX situation with one record.
     */
    private static JsonObject situation(JsonObject ev, String kind) {
        JsonObject rec = new JsonObject();
        rec.addProperty("idG", BackendServer.text(ev, "id"));
        JsonObject validity = new JsonObject();
        JsonObject status = new JsonObject();
        status.addProperty("value", ev.has("status") ? BackendServer.text(ev, "status") : "active");
        validity.add("validityStatus", status);
        JsonObject time = new JsonObject();
        time.addProperty("overallStartTime", BackendServer.text(ev, "start"));
        if (ev.has("end")) time.addProperty("overallEndTime", BackendServer.text(ev, "end"));
        validity.add("validityTimeSpecification", time);
        rec.add("validity", validity);
        if (ev.has("management")) {
            JsonObject type = new JsonObject();
            type.addProperty("value", BackendServer.text(ev, "management"));
            rec.add("roadOrCarriagewayOrLaneManagementType", type);
        }
        JsonArray values = new JsonArray();
        if (ev.has("comments")) {
            for (java.util.Map.Entry<String, JsonElement> c : ev.getAsJsonObject("comments").entrySet()) {
                JsonObject v = new JsonObject();
                v.addProperty("lang", c.getKey());
                v.addProperty("value", c.getValue().getAsString());
                values.add(v);
            }
        }
        JsonObject comment = new JsonObject();
        comment.add("values", values);
        JsonObject general = new JsonObject();
        general.add("comment", comment);
        JsonArray comments = new JsonArray();
        comments.add(general);
        rec.add("generalPublicComment", comments);
        JsonObject location = new JsonObject();
        if (ev.has("points")) {
            StringBuilder pos = new StringBuilder();
            for (JsonElement p : ev.getAsJsonArray("points")) {
                JsonArray ll = p.getAsJsonArray();
                pos.append(pos.length() == 0 ? "" : " ").append(ll.get(0).getAsDouble()).append(' ').append(ll.get(1).getAsDouble());
            }
            JsonObject line = new JsonObject();
            line.addProperty("srsName", "EPSG:4326");
            line.addProperty("posList", pos.toString());
            location.add("gmlLineString", line);
        } else {
            JsonObject point = new JsonObject();
            point.addProperty("latitude", ev.get("latitude").getAsDouble());
            point.addProperty("longitude", ev.get("longitude").getAsDouble());
            location.add("pointCoordinates", point);
        }
        rec.add("locationReference", location);
        if (ev.has("for_vehicles")) rec.add("forVehiclesWithCharacteristicsOf", ev.get("for_vehicles"));
        JsonObject record = new JsonObject();
        record.add(kind.equals("Maintenance") ? "sitMaintenanceWorks" : "sitRoadOrCarriagewayOrLaneManagement", rec);
        JsonArray records = new JsonArray();
        records.add(record);
        JsonObject situation = new JsonObject();
        situation.addProperty("id", BackendServer.text(ev, "id"));
        situation.add("situationRecord", records);
        return situation;
    }

}
