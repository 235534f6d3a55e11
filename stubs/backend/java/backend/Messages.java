/*
 * Part of the stand-in backend (see BackendServer): the drivers' messages with the dispatch team (DABG)
 * (messages.php) and their friends (friends.php), kept per driver in memory. The dispatch side is the
 * stand-in's admin action dispatch.php: it reads what the drivers sent to DABG and posts DABG's answers.
 * The data file may give "friend_phones": {driver id: [up to five phones]}, the phones each driver lets
 * see their status.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class Messages {
    static final int MAX_TEXT = 10_000;
    /** New phones a driver may add to the friends list in one day. */
    static final int ADDITIONS_PER_DAY = 5;

    private final BackendServer s;
    /** All messages, oldest first: {id, sender_id, recipient_id ("dabg" or a driver id), text, created_at}. */
    private final List<JsonObject> messages = new ArrayList<>();
    /** Per driver: the ids of the messages they have read. */
    private final Map<String, Set<String>> readBy = new HashMap<>();
    /** Send request ids already stored, per driver, with the message they made. */
    private final Map<String, JsonObject> sendsByRequest = new HashMap<>();
    /** Per driver: five phones, their revision, and the phones added on which day. */
    private final Map<String, String[]> phones = new HashMap<>();
    private final Map<String, Integer> revisions = new HashMap<>();
    private final Map<String, List<LocalDate>> additions = new HashMap<>();
    /** Dial requests: {driver_id, friend_id, at}. */
    private final List<JsonObject> dials = new ArrayList<>();

    private Messages(BackendServer s) {
        this.s = s;
    }

    static void register(BackendServer s) {
        Messages m = new Messages(s);
        // Bearer. GET -> the inbox; POST {action: read, message_id} | {action: send, text, request_id, audience}
        s.on("messages.php", call -> {
            synchronized (m) {
                return m.messages(call);
            }
        });
        // Bearer. GET -> friends and own phones; POST {action: dial, friend_id} | {phones[5], revision}
        s.on("friends.php", call -> {
            synchronized (m) {
                return m.friends(call);
            }
        });
        // The dispatch team's side (no app calls it): GET -> what drivers sent to DABG and the dial
        // requests; POST {driver_id, text} -> a DABG message to that driver
        s.on("dispatch.php", call -> {
            synchronized (m) {
                return m.dispatch(call);
            }
        });
    }

    private static String id(JsonObject driver) {
        return driver.get("id").getAsString();
    }

    private static String name(JsonObject driver) {
        return (BackendServer.text(driver, "f_name") + " " + BackendServer.text(driver, "l_name")).trim();
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss", Locale.ROOT));
    }

    /** Writing to DABG is for these roles unless the driver's access settings turn write_dabg off. */
    private static boolean canWrite(JsonObject driver) {
        String role = BackendServer.text(driver, "role");
        JsonObject access = driver.has("access_settings") && driver.get("access_settings").isJsonObject()
                ? driver.getAsJsonObject("access_settings") : new JsonObject();
        String key = "capability." + (driver.has("driving_role") ? BackendServer.text(driver, "driving_role") : "TAXI") + ".write_dabg";
        return List.of("USER", "PRO", "ADMIN", "ADMIN_PRO").contains(role) && !"false".equals(BackendServer.text(access, key));
    }

    /** Admins broadcast from the dispatch side; they don't write to DABG from the app. */
    private static boolean canBroadcast(JsonObject driver) {
        return List.of("ADMIN", "ADMIN_PRO").contains(BackendServer.text(driver, "role"));
    }

    /** A message as the driver sees it. */
    private JsonObject view(JsonObject message, String driverId) {
        boolean outgoing = driverId.equals(BackendServer.text(message, "sender_id"));
        boolean fromDabg = "dabg".equals(BackendServer.text(message, "sender_id"));
        JsonObject v = new JsonObject();
        v.addProperty("id", BackendServer.text(message, "id"));
        v.addProperty("read", outgoing || readBy.getOrDefault(driverId, Set.of()).contains(BackendServer.text(message, "id")));
        v.addProperty("outgoing", outgoing);
        v.addProperty("sender_type", fromDabg ? "dabg" : "user");
        v.addProperty("sender_name", fromDabg ? "DABG" : name(s.drivers.get(BackendServer.text(message, "sender_id"))));
        v.addProperty("recipient_name", "");
        v.addProperty("audience", fromDabg ? "user" : "dabg");
        v.addProperty("created_at", BackendServer.text(message, "created_at"));
        v.addProperty("text", BackendServer.text(message, "text"));
        return v;
    }

    private BackendServer.Reply messages(BackendServer.Call call) {
        JsonObject driver = s.driverOf(call);
        if (driver == null) return BackendServer.sessionError(call);
        String me = id(driver);
        String action = call.str("action");
        if ("read".equals(action)) {
            JsonObject message = find(call.str("message_id"));
            if (message == null || !(me.equals(BackendServer.text(message, "recipient_id")) || me.equals(BackendServer.text(message, "sender_id")))) {
                return BackendServer.error(404, "not_found", "Няма такова съобщение.");
            }
            readBy.computeIfAbsent(me, k -> new HashSet<>()).add(BackendServer.text(message, "id"));
            return inbox(driver);
        }
        if ("send".equals(action)) {
            if (!canWrite(driver) || canBroadcast(driver) || !"dabg".equals(call.str("audience"))) {
                return BackendServer.error(403, "forbidden", "Изпращането до DABG е недостъпно за този профил.");
            }
            String text = call.str("text").trim();
            String requestId = call.str("request_id");
            if (text.isEmpty() || text.length() > MAX_TEXT || requestId.isEmpty()) {
                return BackendServer.error(400, "invalid_request", text.isEmpty() ? "Въведете текст." : "Непълно съобщение.");
            }
            JsonObject message = sendsByRequest.get(me + "/" + requestId);
            if (message == null) {
                message = store(me, "dabg", text);
                sendsByRequest.put(me + "/" + requestId, message);
            }
            JsonObject body = new JsonObject();
            body.addProperty("sender_name", name(driver));
            body.addProperty("message_id", BackendServer.text(message, "id"));
            return BackendServer.ok(body);
        }
        if (!action.isEmpty()) return BackendServer.error(400, "invalid_request", "Непознато действие.");
        return inbox(driver);
    }

    private JsonObject store(String from, String to, String text) {
        JsonObject message = new JsonObject();
        message.addProperty("id", String.valueOf(messages.size() + 1));
        message.addProperty("sender_id", from);
        message.addProperty("recipient_id", to);
        message.addProperty("text", text);
        message.addProperty("created_at", now());
        messages.add(message);
        return message;
    }

    private JsonObject find(String id) {
        for (JsonObject m : messages) if (BackendServer.text(m, "id").equals(id)) return m;
        return null;
    }

    /** The driver's messages, newest first, with the unread count and what the driver may do. */
    private BackendServer.Reply inbox(JsonObject driver) {
        String me = id(driver);
        JsonArray list = new JsonArray();
        int unread = 0;
        for (int i = messages.size() - 1; i >= 0; i--) {
            JsonObject m = messages.get(i);
            if (!me.equals(BackendServer.text(m, "sender_id")) && !me.equals(BackendServer.text(m, "recipient_id"))) continue;
            JsonObject v = view(m, me);
            if (!v.get("read").getAsBoolean()) unread++;
            list.add(v);
        }
        JsonObject body = new JsonObject();
        body.addProperty("can_write", canWrite(driver));
        body.addProperty("can_broadcast", canBroadcast(driver));
        body.addProperty("sender_name", name(driver));
        body.addProperty("unread_count", unread);
        body.add("messages", list);
        return BackendServer.ok(body);
    }

    private BackendServer.Reply dispatch(BackendServer.Call call) {
        if ("POST".equals(call.method)) {
            String to = call.str("driver_id");
            String text = call.str("text").trim();
            if (!s.drivers.containsKey(to) || text.isEmpty()) {
                return BackendServer.error(400, "invalid_request", "Нужни са шофьор и текст.");
            }
            JsonObject body = new JsonObject();
            body.addProperty("message_id", BackendServer.text(store("dabg", to, text), "id"));
            return BackendServer.ok(body);
        }
        JsonArray received = new JsonArray();
        for (JsonObject m : messages) {
            if ("dabg".equals(BackendServer.text(m, "recipient_id"))) received.add(m.deepCopy());
        }
        JsonArray dialed = new JsonArray();
        dials.forEach(d -> dialed.add(d.deepCopy()));
        JsonObject body = new JsonObject();
        body.add("messages", received);
        body.add("dials", dialed);
        return BackendServer.ok(body);
    }

    /** The driver's five phones: stored by saves, else the data file's, else blank. */
    private String[] phonesOf(String driverId) {
        return phones.computeIfAbsent(driverId, k -> {
            String[] p = {"", "", "", "", ""};
            JsonObject seeded = s.seedData.has("friend_phones") ? s.seedData.getAsJsonObject("friend_phones") : new JsonObject();
            if (seeded.has(k)) {
                JsonArray list = seeded.getAsJsonArray(k);
                for (int i = 0; i < Math.min(5, list.size()); i++) p[i] = list.get(i).getAsString();
            }
            return p;
        });
    }

    /** The drivers who listed this driver's phone: they let this driver see their status. */
    private List<JsonObject> friendsOf(JsonObject driver) {
        List<JsonObject> list = new ArrayList<>();
        String mine = BackendServer.lastNine(BackendServer.text(driver, "phone"));
        for (JsonObject other : s.drivers.values()) {
            if (other == driver || mine.isEmpty()) continue;
            for (String p : phonesOf(id(other))) {
                if (mine.equals(BackendServer.lastNine(p))) {
                    list.add(other);
                    break;
                }
            }
        }
        return list;
    }

    /** Online: the driver has a session that is still valid. */
    private boolean online(JsonObject driver) {
        long now = System.currentTimeMillis() / 1000L;
        for (Map.Entry<String, String> e : s.sessions.entrySet()) {
            Long until = s.sessionExpiry.get(e.getKey());
            if (id(driver).equals(e.getValue()) && until != null && until >= now) return true;
        }
        return false;
    }

    private int remaining(String driverId) {
        LocalDate today = LocalDate.now();
        long used = additions.getOrDefault(driverId, List.of()).stream().filter(today::equals).count();
        return (int) Math.max(0, ADDITIONS_PER_DAY - used);
    }

    private BackendServer.Reply friends(BackendServer.Call call) {
        JsonObject driver = s.driverOf(call);
        if (driver == null) return BackendServer.sessionError(call);
        String me = id(driver);
        if ("dial".equals(call.str("action"))) {
            for (JsonObject friend : friendsOf(driver)) {
                if (id(friend).equals(call.str("friend_id"))) {
                    JsonObject dial = new JsonObject();
                    dial.addProperty("driver_id", me);
                    dial.addProperty("friend_id", id(friend));
                    dial.addProperty("at", now());
                    dials.add(dial);
                    JsonObject body = new JsonObject();
                    body.addProperty("phone", BackendServer.text(friend, "phone"));
                    return BackendServer.ok(body);
                }
            }
            return BackendServer.error(403, "forbidden", "Този приятел не споделя номера си с Вас.");
        }
        if (call.params.has("phones")) {
            return savePhones(call, me);
        }
        JsonArray list = new JsonArray();
        for (JsonObject friend : friendsOf(driver)) {
            JsonObject f = new JsonObject();
            f.addProperty("id", id(friend));
            f.addProperty("name", name(friend));
            f.addProperty("is_online", online(friend) ? 1 : 0);
            list.add(f);
        }
        JsonObject body = phonesBody(me);
        body.add("friends", list);
        body.addProperty("friend_display_names", true);
        return BackendServer.ok(body);
    }

    private JsonObject phonesBody(String driverId) {
        JsonArray p = new JsonArray();
        for (String phone : phonesOf(driverId)) p.add(phone);
        JsonObject body = new JsonObject();
        body.add("phones", p);
        body.addProperty("revision", revisions.getOrDefault(driverId, 0));
        body.addProperty("remaining_additions", remaining(driverId));
        return body;
    }

    /** {phones[5], revision}: a revision other than the stored one is a conflict; each new phone counts against the day's additions. */
    private BackendServer.Reply savePhones(BackendServer.Call call, String me) {
        JsonElement given = call.params.get("phones");
        if (!given.isJsonArray() || given.getAsJsonArray().size() != 5) {
            return BackendServer.error(400, "invalid_request", "Нужни са пет телефона.");
        }
        if (!String.valueOf(revisions.getOrDefault(me, 0)).equals(call.str("revision"))) {
            return BackendServer.error(409, "conflict", "Списъкът е променен от друго устройство.");
        }
        String[] old = phonesOf(me);
        String[] next = new String[5];
        int added = 0;
        for (int i = 0; i < 5; i++) {
            next[i] = given.getAsJsonArray().get(i).getAsString().trim();
            if (!next[i].isEmpty() && !next[i].matches("\\+?[0-9 ]{9,15}")) {
                return BackendServer.error(400, "invalid_phone", "Невалиден телефон: " + next[i]);
            }
            boolean known = false;
            for (String o : old) known |= !o.isEmpty() && BackendServer.lastNine(o).equals(BackendServer.lastNine(next[i]));
            if (!next[i].isEmpty() && !known) added++;
        }
        if (added > remaining(me)) {
            return BackendServer.error(429, "limit", "Днес не може да добавите повече номера.");
        }
        for (int i = 0; i < added; i++) additions.computeIfAbsent(me, k -> new ArrayList<>()).add(LocalDate.now());
        phones.put(me, next);
        revisions.put(me, revisions.getOrDefault(me, 0) + 1);
        return BackendServer.ok(phonesBody(me));
    }
}
