/*
 * Part of the stand-in backend (see BackendServer): airport arrivals.
 * - flights.php?airport=BOJ|VAR|SOF (the app's own endpoint, AirLabs-shaped rows) for a signed-in driver whose
 *   access settings opt in to arrivals_flight: {fetched_at, request{has_more}, response[{flight_iata, cs_flight_iata,
 *   arr_iata, dep_iata, arr_terminal, status, arr_time_ts, arr_estimated_ts, arr_actual_ts, dep_time_ts}]}; 401 without
 *   a session, 403 without the feature, 429 past 30 requests a minute, 409 flights_refreshing (Retry-After 1) while the
 *   airport's data says it is refreshing ("refreshing": {airport: how many requests of this data get it}).
 * - Avinor's public feeds (/airportNames/v1.0 and /XmlFeed/v1.0?airport=OSL&direction=A&TimeFrom=&TimeTo=, XML).
 * The data is the run's: the "flights" list and "airport_names" of the file named by the system property
 * backend.flights, read again at every request (so a run can change a flight's state), else of the seed file.
 * A flight: {"airport", "flight", "codeshares": [...], "from", "terminal", "status" (AirLabs' landed|active|cancelled|
 * diverted; for OSL Avinor's code A|E|D|C|N), "arrives", "estimated", "actual", "departed", "status_at" (minutes
 * from the data's "start" in epoch seconds, else from the server's start), "lands" (from then on the flight is landed, A for OSL,
 * at that time), "id" (OSL's uniqueID)}.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class Flights {
    private static final int REQUESTS_PER_MINUTE = 30;

    private Flights() {
    }

    static void register(BackendServer s) {
        Map<String, Deque<Long>> requests = new ConcurrentHashMap<>();
        Map<String, Integer> refreshesServed = new ConcurrentHashMap<>();
        s.on("flights.php", call -> {
            JsonObject driver = s.driverOf(call);
            if (driver == null) return BackendServer.sessionError(call);
            String role = driver.has("driving_role") ? driver.get("driving_role").getAsString() : "TAXI";
            JsonObject access = driver.has("access_settings") && driver.get("access_settings").isJsonObject()
                    ? driver.getAsJsonObject("access_settings") : new JsonObject();
            JsonElement allowed = access.get("capability." + role + ".arrivals_flight");
            if (allowed == null || !"true".equals(allowed.getAsString())) {
                return BackendServer.error(403, "forbidden", "Полетите не са разрешени за този профил.");
            }
            String airport = call.str("airport");
            if (!airport.equals("BOJ") && !airport.equals("VAR") && !airport.equals("SOF")) {
                return BackendServer.error(400, "bad_airport", "Непознато летище.");
            }
            long now = System.currentTimeMillis();
            Deque<Long> recent = requests.computeIfAbsent(driver.get("id").getAsString(), k -> new ArrayDeque<>());
            synchronized (recent) {
                while (!recent.isEmpty() && recent.peekFirst() < now - 60000L) recent.pollFirst();
                if (recent.size() >= REQUESTS_PER_MINUTE) {
                    BackendServer.Reply reply = BackendServer.error(429, "rate_limited", "Твърде много заявки.");
                    reply.headers.put("Retry-After", "60");
                    return reply;
                }
                recent.addLast(now);
            }
            JsonObject data = data(s);
            int refreshing = data.has("refreshing") && data.getAsJsonObject("refreshing").has(airport)
                    ? data.getAsJsonObject("refreshing").get(airport).getAsInt() : 0;
            // Counted per data set (its file and "start"), so new data starts a new refresh.
            if (refreshesServed.merge(airport + "@" + System.getProperty("backend.flights", "") + "@" + data.get("start"), 1, Integer::sum) <= refreshing) {
                BackendServer.Reply reply = BackendServer.error(409, "flights_refreshing", "Летището се обновява.");
                reply.headers.put("Retry-After", "1");
                return reply;
            }
            JsonArray rows = new JsonArray();
            for (JsonElement e : flights(s, data)) {
                JsonObject f = e.getAsJsonObject();
                if (!airport.equals(BackendServer.text(f, "airport"))) continue;
                JsonObject row = new JsonObject();
                row.addProperty("flight_iata", BackendServer.text(f, "flight"));
                row.addProperty("arr_iata", airport);
                row.addProperty("dep_iata", BackendServer.text(f, "from"));
                row.addProperty("arr_terminal", BackendServer.text(f, "terminal"));
                row.addProperty("status", f.has("status") ? BackendServer.text(f, "status") : "scheduled");
                row.addProperty("arr_time_ts", at(s, f, "arrives"));
                if (f.has("estimated")) row.addProperty("arr_estimated_ts", at(s, f, "estimated"));
                if (f.has("actual")) row.addProperty("arr_actual_ts", at(s, f, "actual"));
                if (f.has("departed")) row.addProperty("dep_time_ts", at(s, f, "departed"));
                rows.add(row);
                // A codeshare number is a row of its own that names the operating flight.
                if (f.has("codeshares")) {
                    for (JsonElement cs : f.getAsJsonArray("codeshares")) {
                        JsonObject share = row.deepCopy();
                        share.addProperty("flight_iata", cs.getAsString());
                        share.addProperty("cs_flight_iata", BackendServer.text(f, "flight"));
                        rows.add(share);
                    }
                }
            }
            JsonObject request = new JsonObject();
            request.addProperty("has_more", false);
            JsonObject body = new JsonObject();
            body.addProperty("fetched_at", now / 1000L);
            body.add("request", request);
            body.add("response", rows);
            return BackendServer.ok(body);
        });
        // Avinor's airportNames/v1.0 and XmlFeed/v1.0 share their last path segment; the feed has a query.
        s.on("v1.0", call -> {
            JsonObject data = data(s);
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
            if (call.str("airport").isEmpty()) {
                xml.append("<airportNames>\n");
                JsonObject names = data.has("airport_names") ? data.getAsJsonObject("airport_names") : new JsonObject();
                for (Map.Entry<String, JsonElement> e : names.entrySet()) {
                    xml.append("  <airportName code=\"").append(esc(e.getKey())).append("\" name=\"")
                            .append(esc(e.getValue().getAsString())).append("\"/>\n");
                }
                xml.append("</airportNames>\n");
            } else {
                String airport = call.str("airport");
                boolean arrivals = !"D".equals(call.str("direction"));
                long now = System.currentTimeMillis() / 1000L;
                long from = now - 3600L * (call.str("TimeFrom").isEmpty() ? 1 : Long.parseLong(call.str("TimeFrom")));
                long to = now + 3600L * (call.str("TimeTo").isEmpty() ? 7 : Long.parseLong(call.str("TimeTo")));
                xml.append("<airport name=\"").append(esc(airport)).append("\">\n  <flights lastUpdate=\"")
                        .append(Instant.ofEpochSecond(now)).append("\">\n");
                for (JsonElement e : flights(s, data)) {
                    JsonObject f = e.getAsJsonObject();
                    long scheduled = at(s, f, "arrives");
                    if (!airport.equals(BackendServer.text(f, "airport")) || !arrivals || scheduled < from || scheduled > to) continue;
                    xml.append("    <flight uniqueID=\"").append(esc(BackendServer.text(f, "id"))).append("\">\n")
                            .append("      <airline>").append(esc(BackendServer.text(f, "flight").replaceAll("\\d.*", ""))).append("</airline>\n")
                            .append("      <flight_id>").append(esc(BackendServer.text(f, "flight"))).append("</flight_id>\n")
                            .append("      <schedule_time>").append(Instant.ofEpochSecond(scheduled)).append("</schedule_time>\n")
                            .append("      <arr_dep>A</arr_dep>\n")
                            .append("      <airport>").append(esc(BackendServer.text(f, "from"))).append("</airport>\n");
                    if (f.has("status")) {
                        xml.append("      <status code=\"").append(esc(BackendServer.text(f, "status"))).append("\"");
                        if (f.has("status_at")) xml.append(" time=\"").append(Instant.ofEpochSecond(at(s, f, "status_at"))).append("\"");
                        xml.append("/>\n");
                    }
                    xml.append("    </flight>\n");
                }
                xml.append("  </flights>\n</airport>\n");
            }
            return BackendServer.bytes("text/xml; charset=utf-8", xml.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        });
    }

    /** The run's flight data: the backend.flights file as it is now, else the seed file. */
    private static JsonObject data(BackendServer s) {
        String file = System.getProperty("backend.flights", "");
        if (file.isEmpty()) return s.seedData;
        try {
            return JsonParser.parseString(Files.readString(Path.of(file))).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("flight data " + file + ": " + e);
        }
    }

    /** The flights as they are now: one whose "lands" time has come is landed then. */
    private static JsonArray flights(BackendServer s, JsonObject data) {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.has("flights") ? data.getAsJsonArray("flights") : new JsonArray()) {
            JsonObject f = e.getAsJsonObject().deepCopy();
            if (data.has("start")) f.add("start", data.get("start"));
            if (f.has("lands") && System.currentTimeMillis() / 1000L >= at(s, f, "lands")) {
                boolean osl = "OSL".equals(BackendServer.text(f, "airport"));
                f.addProperty("status", osl ? "A" : "landed");
                f.add(osl ? "status_at" : "actual", f.get("lands"));
            }
            list.add(f);
        }
        return list;
    }

    /** A time of the data (minutes from the data's "start", epoch seconds, else from the server's start) in epoch seconds. */
    private static long at(BackendServer s, JsonObject f, String name) {
        return (f.has("start") ? f.get("start").getAsLong() : s.startedAt / 1000L)
                + Math.round(f.get(name).getAsDouble() * 60);
    }

    private static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
