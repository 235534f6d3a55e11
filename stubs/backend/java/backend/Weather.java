/*
 * Part of the stand-in backend (see BackendServer): the weather service's forecast
 * (/weatherapi/locationforecast/2.0/compact?lat=&lon=, MET Norway's compact JSON), answered from the
 * forecasts of the run's data file: {"forecasts": [{"lat", "lon", "series": [{"minutes" (from the
 * server's start), "air_temperature", "wind_speed", "symbol_code", "precipitation_amount"}]}]}. The place
 * nearest the asked position answers; the forecast counts as issued when the server started, which is its
 * Last-Modified, and a request whose If-Modified-Since is not older gets 304.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;

final class Weather {
    private Weather() {
    }

    static void register(BackendServer s) {
        s.on("compact", call -> {
            double lat = Double.parseDouble(call.str("lat"));
            double lon = Double.parseDouble(call.str("lon"));
            JsonObject place = null;
            double best = Double.MAX_VALUE;
            JsonArray forecasts = s.seedData.has("forecasts") ? s.seedData.getAsJsonArray("forecasts") : new JsonArray();
            // The answer comes from the nearest stored place, whereas MET Norway computes a
            // forecast for the asked point itself.
            for (JsonElement e : forecasts) {
                JsonObject f = e.getAsJsonObject();
                double d = Math.hypot(f.get("lat").getAsDouble() - lat,
                        (f.get("lon").getAsDouble() - lon) * Math.cos(Math.toRadians(lat)));
                if (d < best) {
                    best = d;
                    place = f;
                }
            }
            if (place == null) {
                return BackendServer.error(404, "no_forecast", "No forecast for this position.");
            }
            Instant issued = Instant.ofEpochMilli(s.startedAt).truncatedTo(ChronoUnit.SECONDS);
            String since = call.headers.getFirst("If-Modified-Since");
            if (since != null && !Instant.from(DateTimeFormatter.RFC_1123_DATE_TIME.parse(since)).isBefore(issued)) {
                return new BackendServer.Reply(304, null);
            }
            JsonArray series = new JsonArray();
            // Entries keep only temperature and wind speed as instant details plus next_1_hours;
            // MET Norway's compact series also has humidity, pressure, cloud, wind direction,
            // next_6_hours and next_12_hours.
            for (JsonElement e : place.getAsJsonArray("series")) {
                JsonObject entry = e.getAsJsonObject();
                JsonObject details = new JsonObject();
                details.add("air_temperature", entry.get("air_temperature"));
                details.add("wind_speed", entry.get("wind_speed"));
                JsonObject summary = new JsonObject();
                summary.add("symbol_code", entry.get("symbol_code"));
                JsonObject nextHour = new JsonObject();
                nextHour.add("summary", summary);
                JsonObject amount = new JsonObject();
                amount.add("precipitation_amount", entry.get("precipitation_amount"));
                nextHour.add("details", amount);
                JsonObject instant = new JsonObject();
                instant.add("details", details);
                JsonObject data = new JsonObject();
                data.add("instant", instant);
                data.add("next_1_hours", nextHour);
                JsonObject item = new JsonObject();
                item.addProperty("time", issued.plusSeconds(60L * entry.get("minutes").getAsLong()).toString());
                item.add("data", data);
                series.add(item);
            }
            JsonObject properties = new JsonObject();
            properties.add("timeseries", series);
            // No geometry or properties.meta here, unlike MET Norway's response.
            JsonObject body = new JsonObject();
            body.addProperty("type", "Feature");
            body.add("properties", properties);
            BackendServer.Reply reply = new BackendServer.Reply(200, body);
            reply.headers.put("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME.format(issued.atOffset(ZoneOffset.UTC)));
            return reply;
        });
    }
}
