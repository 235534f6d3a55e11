/*
 * Part of the stand-in backend (see BackendServer): the account module's endpoints (eu.lanlenor.authtest):
 * signup (register_driver.php, with the captcha that security_config.php asks for), the car (vehicle.php),
 * document reminders with their revision (reminders.php), password recovery (recovery.php), account
 * deletion (delete_account.php), Google sign-in and link (google_auth.php) and the health check (/healthz).
 * It also answers the Firebase Auth stand-in's calls to Identity Toolkit: phone sign-in
 * (accounts:sendVerificationCode, accounts:signInWithPhoneNumber; the SMS code it would send is written
 * to its log (System.out) and to the property backend.sms, where a run reads it) and Google sign-in
 * (accounts:signInWithIdp, with the Google ID token that the Credential Manager stand-in gives).
 */
package backend;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class AccountModule {
    /** The site key the stand-in reCAPTCHA client is started with; its tokens name it and the action. */
    static final String SITE_KEY = "standin-recaptcha-site-key";
    private static final SecureRandom RANDOM = new SecureRandom();

    /** Recovery requests by request_id: phone; Firebase phone sign-ins: session -> phone and code. */
    static final Map<String, String> recoveryRequests = new ConcurrentHashMap<>();
    static final Map<String, String[]> smsSessions = new ConcurrentHashMap<>();
    /** Firebase ID tokens of phone sign-ins -> phone ("+359..."); reset tickets -> driver id. */
    static final Map<String, String> phoneTokens = new ConcurrentHashMap<>();
    /** Firebase ID tokens of Google sign-ins -> the Google account's id. */
    static final Map<String, String> googleTokens = new ConcurrentHashMap<>();
    static final Map<String, String> resetTickets = new ConcurrentHashMap<>();
    /** Deletions by request_token: the deleted driver's id. */
    static final Map<String, String> deletions = new ConcurrentHashMap<>();

    private AccountModule() {
    }

    static void register(BackendServer s) {
        s.on("healthz", call -> {
            JsonObject body = new JsonObject();
            body.addProperty("status", "ok");
            body.addProperty("database", "ok");
            body.addProperty("stage", "auth");
            body.addProperty("version", "standin-1 (" + s.drivers.size() + " drivers)");
            return new BackendServer.Reply(200, body);
        });
        // {} -> whether signup and recovery can ask for a captcha, and its site key
        s.on("security_config.php", call -> {
            JsonObject body = new JsonObject();
            body.addProperty("status", "ok");
            body.addProperty("captcha_ready", true);
            body.addProperty("recovery_sms_ready", true);
            body.addProperty("captcha_site_key", SITE_KEY);
            return new BackendServer.Reply(200, body);
        });
        // {phone, f_name, l_name, nickname, state, city, password, car_make, car_plate, driving_role,
        // reminders{...}, device_id, request_id, captcha_token} -> driver{id, phone, role, level, driving_role}
        s.on("register_driver.php", call -> {
            if (!captchaOk(call, "signup")) {
                return BackendServer.error(403, "captcha_required", "Нужна е нова проверка.");
            }
            String phone = call.str("phone");
            if (!phone.matches("[0-9]{9,15}") || call.str("password").length() < 4 || call.str("f_name").isEmpty()) {
                return BackendServer.error(422, "invalid_request", "Невалидни данни за регистрация.");
            }
            synchronized (s.drivers) {
                JsonObject existing = s.driverByPhone(phone);
                if (existing != null) {
                    if (call.str("request_id").equals(BackendServer.text(existing, "request_id"))) {
                        return registered(existing);
                    }
                    return BackendServer.error(409, "phone_taken", "Този телефон вече има профил.");
                }
                int id = 1000;
                for (String key : s.drivers.keySet()) {
                    id = Math.max(id, Integer.parseInt(key.replaceAll("[^0-9]", "0")) + 1);
                }
                JsonObject d = new JsonObject();
                d.addProperty("id", String.valueOf(id));
                d.addProperty("phone", phone);
                for (String f : new String[]{"f_name", "l_name", "nickname", "state", "city", "car_make", "car_plate",
                        "request_id"}) {
                    d.addProperty(f, call.str(f));
                }
                d.addProperty("driving_role", call.str("driving_role").isEmpty() ? "TAXI" : call.str("driving_role"));
                d.addProperty("role", "USER");
                d.addProperty("level", "USER");
                d.add("reminders", call.params.has("reminders") && call.params.get("reminders").isJsonObject()
                        ? call.params.getAsJsonObject("reminders") : new JsonObject());
                d.addProperty("reminders_supported", true);
                d.addProperty("reminders_revision", 1);
                d.addProperty("self_delete_supported", true);
                d.addProperty("phone_change_without_sms", true);
                d.addProperty("google_linked", false);
                d.add("profile_changes", new JsonObject());
                d.add("access_settings", new JsonObject());
                d.add("capabilities", new com.google.gson.JsonArray());
                s.drivers.put(String.valueOf(id), d);
                s.passwords.put(String.valueOf(id), call.str("password"));
                return registered(d);
            }
        });
        // Bearer, {car_make, car_plate} -> driver
        s.on("vehicle.php", call -> {
            JsonObject driver = s.driverOf(call);
            if (driver == null) return BackendServer.sessionError(call);
            if (call.str("car_make").isEmpty() || call.str("car_plate").isEmpty()) {
                return BackendServer.error(422, "invalid_request", "Попълни марка и номер.");
            }
            driver.addProperty("car_make", call.str("car_make"));
            driver.addProperty("car_plate", call.str("car_plate"));
            return driverReply(driver);
        });
        // Bearer, {reminders{...}, expected_revision} -> driver with the next revision; another revision ->
        // 409 reminders_conflict with the server's driver
        s.on("reminders.php", call -> {
            JsonObject driver = s.driverOf(call);
            if (driver == null) return BackendServer.sessionError(call);
            synchronized (driver) {
                long revision = driver.has("reminders_revision") ? driver.get("reminders_revision").getAsLong() : 0;
                if (!String.valueOf(revision).equals(call.str("expected_revision"))) {
                    BackendServer.Reply conflict = BackendServer.error(409, "reminders_conflict",
                            "Напомнянията са променени от друго устройство. Заредих последните.");
                    conflict.body.getAsJsonObject().add("driver", BackendServer.publicDriver(driver));
                    return conflict;
                }
                if (!call.params.has("reminders") || !call.params.get("reminders").isJsonObject()) {
                    return BackendServer.error(422, "invalid_request", "Липсват напомнянията.");
                }
                driver.add("reminders", call.params.getAsJsonObject("reminders"));
                driver.addProperty("reminders_revision", revision + 1);
                return driverReply(driver);
            }
        });
        // {action: request, phone, device_id, captcha_token} -> request_id; {action: verify, request_id,
        // id_token} (a phone sign-in's token for that phone) -> reset_ticket; {action: reset, reset_ticket,
        // new_password} -> the new password, every session of the driver ends
        s.on("recovery.php", call -> {
            switch (call.str("action")) {
                case "request": {
                    if (!captchaOk(call, "password_reset")) {
                        return BackendServer.error(403, "captcha_required", "Нужна е нова проверка.");
                    }
                    if (s.driverByPhone(call.str("phone")) == null) {
                        return BackendServer.error(404, "invalid_request", "Няма профил с този телефон.");
                    }
                    String id = hex(32);
                    recoveryRequests.put(id, call.str("phone"));
                    JsonObject body = new JsonObject();
                    body.addProperty("request_id", id);
                    return BackendServer.ok(body);
                }
                case "verify": {
                    String phone = recoveryRequests.get(call.str("request_id"));
                    String verified = phoneTokens.get(call.str("id_token"));
                    if (phone == null || verified == null || !verified.replaceAll("[^0-9]", "").equals(phone)) {
                        return BackendServer.error(403, "verification_unavailable", "Кодът не е потвърден.");
                    }
                    recoveryRequests.remove(call.str("request_id"));
                    String ticket = "rec1_" + hex(32);
                    JsonObject driver = s.driverByPhone(phone);
                    resetTickets.put(ticket, driver.get("id").getAsString());
                    JsonObject body = new JsonObject();
                    body.addProperty("reset_ticket", ticket);
                    body.addProperty("password_numeric_only",
                            s.passwords.get(driver.get("id").getAsString()).matches("[0-9]*"));
                    return BackendServer.ok(body);
                }
                case "reset": {
                    String id = resetTickets.remove(call.str("reset_ticket"));
                    if (id == null || call.str("new_password").length() < 4) {
                        return BackendServer.error(403, "invalid_request", "Заявката за нова парола е невалидна.");
                    }
                    s.passwords.put(id, call.str("new_password"));
                    s.sessions.values().removeIf(id::equals);
                    return BackendServer.ok(new JsonObject());
                }
                default:
                    return BackendServer.error(400, "invalid_request", "Невалидна заявка.");
            }
        });
        // Bearer, {confirm: DELETE_MY_ACCOUNT, request_token, expected_id, current_password} -> deleted_id;
        // {action: status, request_token, expected_id} -> how an earlier deletion ended
        s.on("delete_account.php", call -> {
            if ("status".equals(call.str("action"))) {
                String deleted = deletions.get(call.str("request_token"));
                JsonObject body = new JsonObject();
                body.addProperty("deleted", call.str("expected_id").equals(deleted));
                if (deleted != null) body.addProperty("deleted_id", deleted);
                return BackendServer.ok(body);
            }
            JsonObject driver = s.driverOf(call);
            if (driver == null) return BackendServer.sessionError(call);
            String id = driver.get("id").getAsString();
            if (!"DELETE_MY_ACCOUNT".equals(call.str("confirm")) || !id.equals(call.str("expected_id"))
                    || call.str("request_token").isEmpty()) {
                return BackendServer.error(400, "invalid_request", "Невалидна заявка за изтриване.");
            }
            if (!s.passwordMatches(driver, call.str("current_password"))) {
                return BackendServer.error(403, "wrong_password", "Грешна текуща парола.");
            }
            s.drivers.remove(id);
            s.passwords.remove(id);
            s.sessions.values().removeIf(id::equals);
            deletions.put(call.str("request_token"), id);
            JsonObject body = new JsonObject();
            body.addProperty("deleted_id", id);
            return BackendServer.ok(body);
        });
        // {action: login, id_token (Firebase's, of a Google sign-in), device_name} -> a new session of the
        // driver linked to that Google account; Bearer, {action: link, id_token, current_password} -> the
        // Google account is linked to the signed-in driver
        s.on("google_auth.php", call -> {
            String googleId = googleTokens.get(call.str("id_token"));
            if (googleId == null) {
                return BackendServer.error(401, "invalid_google_token", "Google профилът не е потвърден.");
            }
            JsonObject linked = null;
            for (JsonObject d : s.drivers.values()) {
                if (d.has("google_id") && googleId.equals(d.get("google_id").getAsString())) linked = d;
            }
            switch (call.str("action")) {
                case "login":
                    if (linked == null) {
                        return BackendServer.error(404, "google_not_linked",
                                "Този Google профил не е свързан. Влез с телефон и парола и го свържи от профила.");
                    }
                    return BackendServer.ok(s.newSession(linked));
                case "link": {
                    JsonObject driver = s.driverOf(call);
                    if (driver == null) return BackendServer.sessionError(call);
                    if (!s.passwordMatches(driver, call.str("current_password"))) {
                        return BackendServer.error(403, "wrong_password", "Грешна текуща парола.");
                    }
                    if (linked != null && linked != driver) {
                        return BackendServer.error(409, "google_taken", "Този Google профил е свързан с друг профил.");
                    }
                    driver.addProperty("google_id", googleId);
                    return driverReply(driver);
                }
                default:
                    return BackendServer.error(400, "invalid_request", "Невалидна заявка.");
            }
        });
        // Firebase Auth's Google sign-in: {postBody: "id_token=<Google ID token>&providerId=google.com"} ->
        // idToken, localId. A Google ID token of the stand-in names the OAuth client it was issued for and
        // the account's id.
        s.on("accounts:signInWithIdp", call -> {
            java.util.regex.Matcher m = java.util.regex.Pattern
                    .compile("(?:^|&)id_token=[^:&]+\\.apps\\.googleusercontent\\.com:([0-9]+)(?:&|$)").matcher(call.str("postBody"));
            if (!m.find() || !call.str("postBody").contains("providerId=google.com")) {
                return BackendServer.error(400, "INVALID_IDP_RESPONSE", "Invalid Idp Response: the Google id_token is not allowed to be used with this application.");
            }
            String token = "fid_" + hex(32);
            googleTokens.put(token, m.group(1));
            JsonObject body = new JsonObject();
            body.addProperty("idToken", token);
            body.addProperty("localId", "google-" + m.group(1));
            body.addProperty("providerId", "google.com");
            return new BackendServer.Reply(200, body);
        });
        // Firebase Auth's phone sign-in, as its stand-in asks for it: {phoneNumber} -> sessionInfo (the code
        // goes to the log); {sessionInfo, code} -> idToken, phoneNumber, or INVALID_CODE
        s.on("accounts:sendVerificationCode", call -> {
            String session = hex(16);
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            smsSessions.put(session, new String[]{call.str("phoneNumber"), code});
            System.out.println("SMS to " + call.str("phoneNumber") + ": code " + code);
            System.setProperty("backend.sms", code);
            JsonObject body = new JsonObject();
            body.addProperty("sessionInfo", session);
            return new BackendServer.Reply(200, body);
        });
        s.on("accounts:signInWithPhoneNumber", call -> {
            String[] sent = smsSessions.get(call.str("sessionInfo"));
            if (sent == null || !sent[1].equals(call.str("code"))) {
                return BackendServer.error(400, "INVALID_CODE", "The SMS verification code is invalid.");
            }
            smsSessions.remove(call.str("sessionInfo"));
            String token = "fid_" + hex(32);
            phoneTokens.put(token, sent[0]);
            JsonObject body = new JsonObject();
            body.addProperty("idToken", token);
            body.addProperty("phoneNumber", sent[0]);
            body.addProperty("localId", "phone-" + sent[0].replaceAll("[^0-9]", ""));
            return new BackendServer.Reply(200, body);
        });
    }

    /**
     * profile.php as the account module sends it, {action: names|region|password|phone|cancel_phone|cancel_region}:
     * names {l_name, nickname}; region {state, city} waits Settings.PENDING_SECONDS in profile_changes.region;
     * password {current_password, new_password} and phone {phone, current_password} (at once, no SMS) end
     * the driver's sessions and open a new one (token).
     */
    static BackendServer.Reply profileAction(BackendServer s, JsonObject driver, BackendServer.Call call) {
        JsonObject changes = driver.has("profile_changes") ? driver.getAsJsonObject("profile_changes") : new JsonObject();
        driver.add("profile_changes", changes);
        JsonObject body = new JsonObject();
        switch (call.str("action")) {
            case "names":
                if (call.str("l_name").isEmpty()) return BackendServer.error(422, "invalid_request", "Попълни фамилия.");
                driver.addProperty("l_name", call.str("l_name"));
                driver.addProperty("nickname", call.str("nickname"));
                break;
            case "region": {
                if (call.str("state").isEmpty() || call.str("city").isEmpty()) {
                    return BackendServer.error(422, "invalid_request", "Избери област и община.");
                }
                JsonObject region = new JsonObject();
                region.addProperty("state", call.str("state"));
                region.addProperty("city", call.str("city"));
                region.addProperty("available_at", System.currentTimeMillis() / 1000L + Settings.PENDING_SECONDS);
                changes.add("region", region);
                break;
            }
            case "password": {
                if (!s.passwordMatches(driver, call.str("current_password"))) {
                    return BackendServer.error(403, "wrong_password", "Грешна текуща парола.");
                }
                if (call.str("new_password").length() < 4) {
                    return BackendServer.error(422, "invalid_password", "Паролата трябва да е от 4 до 64 знака.");
                }
                String id = driver.get("id").getAsString();
                s.passwords.put(id, call.str("new_password"));
                s.sessions.values().removeIf(id::equals);
                body = s.newSession(driver);
                break;
            }
            case "phone": {
                // Without an SMS: the new phone holds at once, with a new session in place of the others.
                if (!s.passwordMatches(driver, call.str("current_password"))) {
                    return BackendServer.error(403, "wrong_password", "Грешна текуща парола.");
                }
                String phone = call.str("phone");
                if (!phone.matches("[0-9]{9,15}")) {
                    return BackendServer.error(422, "invalid_phone", "Телефонът трябва да е от 9 до 15 цифри.");
                }
                JsonObject other = s.driverByPhone(phone);
                if (other != null && other != driver) {
                    return BackendServer.error(409, "phone_taken", "Този телефон вече има профил.");
                }
                String id = driver.get("id").getAsString();
                driver.addProperty("phone", phone);
                changes.remove("phone");
                s.sessions.values().removeIf(id::equals);
                body = s.newSession(driver);
                break;
            }
            case "cancel_phone":
            case "cancel_region": {
                String kind = call.str("action").substring("cancel_".length());
                if (!changes.has(kind)) return BackendServer.error(404, "no_pending_change", "Няма чакаща промяна.");
                changes.remove(kind);
                break;
            }
            default:
                return BackendServer.error(400, "invalid_request", "Невалидна заявка.");
        }
        body.add("driver", BackendServer.publicDriver(driver));
        return BackendServer.ok(body);
    }

    /**
     * A stand-in reCAPTCHA token names the site key and the action it was asked for. The run can give
     * the next N tokens a low score, as the real assessment gives a client it distrusts:
     * -Dbackend.captcha.lowScore=N (counted down as tokens are refused).
     */
    private static boolean captchaOk(BackendServer.Call call, String action) {
        if (!call.str("captcha_token").startsWith(SITE_KEY + "." + action + ".")) return false;
        synchronized (AccountModule.class) {
            int lowScore = Integer.getInteger("backend.captcha.lowScore", 0);
            if (lowScore > 0) System.setProperty("backend.captcha.lowScore", String.valueOf(lowScore - 1));
            return lowScore <= 0;
        }
    }

    private static BackendServer.Reply registered(JsonObject d) {
        JsonObject driver = new JsonObject();
        for (String f : new String[]{"id", "phone", "role", "level", "driving_role"}) {
            driver.add(f, d.get(f));
        }
        JsonObject body = new JsonObject();
        body.add("driver", driver);
        return BackendServer.ok(body);
    }

    private static BackendServer.Reply driverReply(JsonObject driver) {
        JsonObject body = new JsonObject();
        body.add("driver", BackendServer.publicDriver(driver));
        return BackendServer.ok(body);
    }

    private static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder out = new StringBuilder();
        for (byte x : b) out.append(String.format("%02x", x));
        return out.toString();
    }
}
