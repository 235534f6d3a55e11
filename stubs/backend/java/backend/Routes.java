/*
 * Part of the stand-in backend (see BackendServer): routes.php, the road route for the price list. The real
 * server asks a routing service; this one has no road map, so it takes the great-circle distance between the
 * two points times a road factor, a duration at an average road speed, and a route line of points on the
 * straight line between them, in the Routes API form that the app reads (routes[0]: distanceMeters, duration, polyline).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class Routes {
    /** Roads are this much longer than the straight line, on average. */
    static final double ROAD_FACTOR = 1.3;
    /** Average road speed, km/h. */
    static final double SPEED_KMH = 70.0;
    private static final int SEGMENTS = 16;

    private Routes() {
    }

    static void register(BackendServer s) {
        // Bearer; {origin: {location: {latLng: {latitude, longitude}}}, destination: the same or {address}, request_id}
        s.on("routes.php", call -> {
            if (s.driverOf(call) == null) return BackendServer.sessionError(call);
            double[] from = latLng(call.params.get("origin"));
            double[] to = latLng(call.params.get("destination"));
            if (from == null) return BackendServer.error(400, "bad_origin", "Липсва началната точка.");
            if (to == null) return BackendServer.error(404, "not_found", "Адресът не може да бъде намерен.");
            double straight = BackendServer.meters(from[0], from[1], to[0], to[1]);
            long meters = Math.round(straight * ROAD_FACTOR);
            long seconds = Math.round(meters / (SPEED_KMH / 3.6));
            JsonObject route = new JsonObject();
            route.addProperty("distanceMeters", meters);
            route.addProperty("duration", seconds + "s");
            JsonObject polyline = new JsonObject();
            polyline.addProperty("encodedPolyline", encode(from, to));
            route.add("polyline", polyline);
            JsonArray routes = new JsonArray();
            routes.add(route);
            JsonObject body = new JsonObject();
            body.addProperty("request_id", call.str("request_id"));
            body.add("routes", routes);
            return BackendServer.ok(body);
        });
    }

    /** {location: {latLng: {latitude, longitude}}} as {lat, lng}; null if absent or out of range. */
    static double[] latLng(JsonElement point) {
        try {
            JsonObject ll = point.getAsJsonObject().getAsJsonObject("location").getAsJsonObject("latLng");
            double lat = ll.get("latitude").getAsDouble();
            double lng = ll.get("longitude").getAsDouble();
            return Math.abs(lat) <= 90 && Math.abs(lng) <= 180 ? new double[] {lat, lng} : null;
        } catch (RuntimeException e) {
            return null;
        }
    }


    /** The points from a to b (linear in latitude and longitude) in the encoded-polyline format, precision 5. */
    static String encode(double[] a, double[] b) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (int i = 0; i <= SEGMENTS; i++) {
            double f = (double) i / SEGMENTS;
            long lat = Math.round((a[0] + (b[0] - a[0]) * f) * 1e5);
            long lng = Math.round((a[1] + (b[1] - a[1]) * f) * 1e5);
            put(out, lat - lastLat);
            put(out, lng - lastLng);
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    private static void put(StringBuilder out, long value) {
        long v = value < 0 ? ~(value << 1) : value << 1;
        while (v >= 0x20) {
            out.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        out.append((char) (v + 63));
    }
}
