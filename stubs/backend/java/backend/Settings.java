/*
 * Part of the stand-in backend (see BackendServer): the driver's profile as the settings screen edits it
 * (profile.php, with revisions and pending changes, and partner access, not active for any driver), the usage counters (usage.php), and the app's update
 * manifest and APKs (updates.json and the files it names) from a data file the run gives:
 * -Dbackend.updates=FILE, {"packages": [{"apk": "path", "packageName", "versionCode", "versionName",
 * "notes", "mandatory"}]}; the server works out each APK's SHA-256 and address.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Profile requests work under a lock on the driver's record, and applyDue runs first, so any
 * pending phone or area change whose apply_at has passed is written to the record before it is
 * read or changed. A change must carry the current revision, which counts from 1 and goes up by
 * one for each stored change, each cancel and each pending change applied, so a stale form gets
 * 409. A cancel drops one pending field, and any other action is handed to AccountModule. Usage
 * keeps, per driver id and installation, the highest count seen for each page. The manifest and
 * the APK file lookup both read the -Dbackend.updates file again on each request.
 */
final class Settings {
    /** A change of phone or area takes effect after this many seconds. */
    static final long PENDING_SECONDS = 24L * 3600;

    /** Usage counters by driver and installation: the highest count each page reached. */
    static final Map<String, JsonObject> usage = new ConcurrentHashMap<>();
    /** Pending changes by driver id: phone {value, apply_at}, area {region, municipality, apply_at}. */
    static final Map<String, JsonObject> pendingChanges = new ConcurrentHashMap<>();

    private Settings() {
    }

    static void register(BackendServer s) {
        // GET -> the profile, its revision and pending changes; POST {revision, phone, region, municipality,
        // last_name, nickname, current_password, new_password} or {revision, action: cancel, field}
        s.on("profile.php", call -> {
            JsonObject driver = s.driverOf(call);
            if (driver == null) return BackendServer.sessionError(call);
            synchronized (driver) {
                applyDue(driver);
                if (call.params.has("action") && !"cancel".equals(call.str("action"))) return AccountModule.profileAction(s, driver, call);
                if (!call.method.equals("GET") && !call.params.entrySet().isEmpty()) {
                    BackendServer.Reply refused = change(s, driver, call);
                    if (refused != null) return refused;
                }
                return BackendServer.ok(profileReply(driver));
            }
        });
        // {action: collect, installation, counters{page: count}} -> the counts are kept
        s.on("usage.php", call -> {
            JsonObject driver = s.driverOf(call);
            if (driver == null) return BackendServer.sessionError(call);
            if (!"collect".equals(call.str("action")) || call.str("installation").isEmpty()
                    || !call.params.has("counters") || !call.params.get("counters").isJsonObject()) {
                return BackendServer.error(400, "bad_request", "Невалидна заявка.");
            }
            JsonObject kept = usage.computeIfAbsent(driver.get("id").getAsString() + "/" + call.str("installation"),
                    k -> new JsonObject());
            synchronized (kept) {
                for (Map.Entry<String, JsonElement> e : call.params.getAsJsonObject("counters").entrySet()) {
                    long count = e.getValue().getAsLong();
                    if (!kept.has(e.getKey()) || kept.get(e.getKey()).getAsLong() < count) {
                        kept.addProperty(e.getKey(), count);
                    }
                }
            }
            JsonObject body = new JsonObject();
            body.add("counters", kept.deepCopy());
            return BackendServer.ok(body);
        });
        // The update manifest: {packages{<package>{latest{...}}}}, each APK served from this server
        s.on("updates.json", call -> {
            JsonObject packages = new JsonObject();
            for (JsonElement e : updates()) {
                JsonObject u = e.getAsJsonObject();
                File apk = new File(u.get("apk").getAsString());
                JsonObject latest = u.deepCopy();
                latest.remove("apk");
                latest.addProperty("apkUrl", s.origin() + "/updates/" + apk.getName());
                latest.addProperty("sha256", sha256(apk));
                JsonObject entry = new JsonObject();
                entry.add("latest", latest);
                packages.add(u.get("packageName").getAsString(), entry);
            }
            JsonObject body = new JsonObject();
            body.add("packages", packages);
            return new BackendServer.Reply(200, body);
        });
        s.onFile(name -> {
            for (JsonElement e : updates()) {
                File apk = new File(e.getAsJsonObject().get("apk").getAsString());
                if (apk.getName().equals(name)) return apk;
            }
            return null;
        });
    }

    /** The data file of -Dbackend.updates, read at each request so that a run can give it at any time. */
    private static Iterable<JsonElement> updates() {
        String file = System.getProperty("backend.updates", "");
        if (file.isEmpty()) return new com.google.gson.JsonArray();
        try {
            return JsonParser.parseString(Files.readString(new File(file).toPath()))
                    .getAsJsonObject().getAsJsonArray("packages");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String sha256(File file) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(file.toPath()))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    private static JsonObject pending(JsonObject driver) {
        return pendingChanges.computeIfAbsent(driver.get("id").getAsString(), k -> new JsonObject());
    }

    /** Pending changes whose time has come become the profile. */
    private static void applyDue(JsonObject driver) {
        JsonObject pending = pending(driver);
        JsonObject phone = pending.getAsJsonObject("phone");
        if (phone != null && phone.get("apply_at").getAsLong() <= now()) {
            driver.addProperty("phone", BackendServer.storedPhone(BackendServer.text(phone, "value")));
            pending.remove("phone");
            bump(driver);
        }
        JsonObject area = pending.getAsJsonObject("area");
        if (area != null && area.get("apply_at").getAsLong() <= now()) {
            driver.addProperty("state", BackendServer.text(area, "region"));
            driver.addProperty("city", BackendServer.text(area, "municipality"));
            pending.remove("area");
            bump(driver);
        }
    }

    private static void bump(JsonObject driver) {
        driver.addProperty("revision", revision(driver) + 1);
    }

    private static int revision(JsonObject driver) {
        return driver.has("revision") ? driver.get("revision").getAsInt() : 1;
    }

    /** Stores one change; null when it went through, else the refusal. */
    private static BackendServer.Reply change(BackendServer s, JsonObject driver, BackendServer.Call call) {
        if (!String.valueOf(revision(driver)).equals(call.str("revision"))) {
            return BackendServer.error(409, "revision_conflict", "Профилът е променен междувременно. Заредете го отново.");
        }
        JsonObject pending = pending(driver);
        if ("cancel".equals(call.str("action"))) {
            if (!pending.has(call.str("field"))) {
                return BackendServer.error(404, "no_pending_change", "Няма чакаща промяна.");
            }
            pending.remove(call.str("field"));
            bump(driver);
            return null;
        }
        String phone = call.str("phone");
        String newPassword = call.str("new_password");
        boolean phoneChanges = !phone.equals(BackendServer.text(driver, "phone"));
        if (!phone.matches("[0-9]{9,15}")) {
            return BackendServer.error(422, "invalid_phone", "Телефонът трябва да е от 9 до 15 цифри.");
        }
        if (!newPassword.isEmpty() && !newPassword.matches("[0-9]{1,64}")) {
            return BackendServer.error(422, "invalid_password", "Паролата трябва да съдържа само цифри.");
        }
        if (call.str("last_name").isEmpty() || call.str("region").isEmpty() || call.str("municipality").isEmpty()) {
            return BackendServer.error(422, "missing_fields", "Попълнете фамилия, област и община.");
        }
        if ((phoneChanges || !newPassword.isEmpty()) && !s.passwordMatches(driver, call.str("current_password"))) {
            return BackendServer.error(403, "wrong_password", "Грешна текуща парола.");
        }
        JsonObject other = s.driverByPhone(phone);
        if (phoneChanges && other != null && other != driver) {
            return BackendServer.error(409, "phone_taken", "Този телефон вече има профил.");
        }
        driver.addProperty("l_name", call.str("last_name"));
        driver.addProperty("nickname", call.str("nickname"));
        if (!newPassword.isEmpty()) s.passwords.put(driver.get("id").getAsString(), newPassword);
        if (phoneChanges) {
            JsonObject p = new JsonObject();
            p.addProperty("value", phone);
            p.addProperty("apply_at", now() + PENDING_SECONDS);
            pending.add("phone", p);
        }
        if (!call.str("region").equals(BackendServer.text(driver, "state")) || !call.str("municipality").equals(BackendServer.text(driver, "city"))) {
            JsonObject a = new JsonObject();
            a.addProperty("region", call.str("region"));
            a.addProperty("municipality", call.str("municipality"));
            a.addProperty("apply_at", now() + PENDING_SECONDS);
            pending.add("area", a);
        }
        bump(driver);
        return null;
    }

    private static JsonObject profileReply(JsonObject driver) {
        JsonObject profile = new JsonObject();
        profile.addProperty("phone", BackendServer.text(driver, "phone"));
        profile.addProperty("first_name", BackendServer.text(driver, "f_name"));
        profile.addProperty("last_name", BackendServer.text(driver, "l_name"));
        profile.addProperty("nickname", BackendServer.text(driver, "nickname"));
        profile.addProperty("region", BackendServer.text(driver, "state"));
        profile.addProperty("municipality", BackendServer.text(driver, "city"));
        JsonObject body = new JsonObject();
        body.add("profile", profile);
        body.addProperty("revision", revision(driver));
        body.add("pending", pending(driver).deepCopy());
        body.addProperty("server_time", now());
        body.add("driver", BackendServer.publicDriver(driver));
        // Partner access is the server's grant with an expiry: the stand-in grants it to no driver.
        JsonObject access = new JsonObject();
        access.addProperty("active", false);
        access.addProperty("role", BackendServer.text(driver, "driving_role"));
        access.addProperty("evaluated_at_ms", System.currentTimeMillis());
        body.add("partner_access", access);
        return body;
    }
}
