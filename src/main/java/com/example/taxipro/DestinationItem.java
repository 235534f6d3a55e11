/*
 * Holds a parsed road route and moves it between a routes.php reply (parse), compact JSON (toJson)
 * and back (fromJson). parse decodes the encoded polyline with decodePolyline and takes its last
 * point as the destination. toJson and fromJson must agree on the keys route_id, distance_m,
 * duration_s, destination and points, with each point a [lat, lng] pair.
 */
package com.example.taxipro;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A road route to a destination, as routes.php computes it: its id, length in metres (0 when only
 * the destination point is known), duration, the polyline points and the end point.
 */
public final class DestinationItem {
    public final String routeId;
    /** Road distance in metres; 0 means no route geometry, only the destination. */
    public final long id;
    public final long durationSeconds;
    public final List<RoutePoint> points;
    public final RoutePoint destination;

    public DestinationItem(String routeId, long id, long durationSeconds, List<RoutePoint> points, RoutePoint destination) {
        this.routeId = routeId;
        this.id = id;
        this.durationSeconds = durationSeconds;
        // The copy means later changes to the caller's list do not reach this route, and the
        // wrapper keeps points from being edited.
        this.points = Collections.unmodifiableList(new ArrayList<>(points));
        this.destination = destination;
    }

    /**
     * Parses a routes.php reply, which follows the Routes API: routes[0] with distanceMeters,
     * duration ("123s") and polyline.encodedPolyline. The last point is the destination.
     */
    public static DestinationItem parse(String raw) throws JSONException, IOException {
        JSONObject root = new JSONObject(raw);
        JSONArray routes = root.getJSONArray("routes");
        // An empty routes array becomes an IOException, as an empty polyline does, while a missing
        // routes key throws JSONException.
        if (routes.length() == 0) throw new IOException("Няма намерен маршрут.");
        JSONObject route = routes.getJSONObject(0);
        long distance = route.optLong("distanceMeters", 0L);
        String duration = route.optString("duration", "0s");
        long seconds = 0L;
        try {
            // Strips a trailing "s" before parsing, so "123.6s" becomes 123.6 and rounds to 124.
            // An unparsable value leaves seconds at 0.
            seconds = Math.round(Double.parseDouble(duration.endsWith("s") ? duration.substring(0, duration.length() - 1) : duration));
        } catch (NumberFormatException ignored) {
        }
        List<RoutePoint> points = decodePolyline(route.getJSONObject("polyline").getString("encodedPolyline"));
        if (points.isEmpty()) throw new IOException("Празен маршрут.");
        String routeId = root.optString("request_id", "");
        // Without a request_id from the server a random UUID is used, so the route id is never
        // empty.
        if (routeId.isEmpty()) routeId = UUID.randomUUID().toString();
        // Negative distance or duration is clamped to 0.
        return new DestinationItem(routeId, Math.max(0L, distance), Math.max(0L, seconds), points, points.get(points.size() - 1));
    }

    /** Decodes a polyline in the encoded-polyline format (precision 5). */
    public static List<RoutePoint> decodePolyline(String encoded) throws IOException {
        ArrayList<RoutePoint> points = new ArrayList<>();
        int index = 0, lat = 0, lng = 0;
        while (index < encoded.length()) {
            int[] delta = new int[2];
            // Each point is two values, each read as 5-bit chunks with the least significant
            // first. Every character is offset by 63, and the 0x20 bit means more chunks follow.
            for (int part = 0; part < 2; part++) {
                int result = 0, shift = 0, b;
                do {
                    // A string that ends in the middle of a value is rejected instead of giving
                    // half a point.
                    if (index >= encoded.length()) throw new IOException("Невалиден маршрут.");
                    b = encoded.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                // The low bit marks a negative value: result 3 gives ~1 = -2, and result 4 gives
                // 2.
                delta[part] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            }
            // Values are deltas from the previous point, summed and then divided by 1e5, so a
            // running lat of 4265000 becomes 42.65.
            lat += delta[0];
            lng += delta[1];
            points.add(new RoutePoint(lat / 1e5, lng / 1e5));
        }
        return points;
    }

    public JSONObject toJson() throws JSONException {
        JSONArray coords = new JSONArray();
        for (RoutePoint p : points) {
            coords.put(new JSONArray().put(p.latitude).put(p.longitude));
        }
        return new JSONObject()
                .put("route_id", routeId)
                .put("distance_m", id)
                .put("duration_s", durationSeconds)
                .put("destination", new JSONArray().put(destination.latitude).put(destination.longitude))
                .put("points", coords);
    }

    /** Reads back what toJson wrote. */
    public static DestinationItem fromJson(String json) throws JSONException, IOException {
        JSONObject root = new JSONObject(json);
        JSONArray coords = root.getJSONArray("points");
        ArrayList<RoutePoint> points = new ArrayList<>();
        for (int i = 0; i < coords.length(); i++) {
            JSONArray c = coords.getJSONArray(i);
            points.add(new RoutePoint(c.getDouble(0), c.getDouble(1)));
        }
        JSONArray end = root.getJSONArray("destination");
        // distance_m and duration_s default to 0 when absent, but route_id, points and destination
        // are required.
        return new DestinationItem(root.getString("route_id"), root.optLong("distance_m", 0L),
                root.optLong("duration_s", 0L), points, new RoutePoint(end.getDouble(0), end.getDouble(1)));
    }
}
