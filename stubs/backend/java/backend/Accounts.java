/*
 * Part of the stand-in backend (see BackendServer): sign-in, sessions and the driver record.
 */
package backend;

import com.google.gson.JsonObject;

final class Accounts {
    private Accounts() {
    }

    static void register(BackendServer s) {
        // {phone, password, device_name} -> token, token_expires_at, driver
        s.on("login_driver.php", call -> {
            JsonObject driver = s.driverByPhone(call.str("phone"));
            if (call.str("phone").isEmpty() || call.str("password").isEmpty()) {
                return BackendServer.error(400, "missing_fields", "Въведи телефон и парола.");
            }
            if (driver == null || !s.passwordMatches(driver, call.str("password"))) {
                return BackendServer.error(401, "invalid_credentials", "Грешен телефон или парола.");
            }
            return BackendServer.ok(s.newSession(driver));
        });
        // {google_id, id_token, device_name, auth_provider}: a driver linked to that Google account, else
        // not_registered (the app goes on into registration with the Google id)
        s.on("login_google_driver.php", call -> {
            String googleId = call.str("google_id");
            for (JsonObject d : s.drivers.values()) {
                if (!googleId.isEmpty() && d.has("google_id") && googleId.equals(d.get("google_id").getAsString())) {
                    return BackendServer.ok(s.newSession(d));
                }
            }
            JsonObject body = new JsonObject();
            body.addProperty("status", "not_registered");
            return BackendServer.ok(body);
        });
        // {phone} -> free | exists, with the kind of password the account has
        s.on("check_phone.php", call -> {
            JsonObject driver = s.driverByPhone(call.str("phone"));
            JsonObject body = new JsonObject();
            body.addProperty("status", driver == null ? "free" : "exists");
            if (driver != null) {
                String password = s.passwords.get(driver.get("id").getAsString());
                body.addProperty("password_input", password.matches("[0-9]*") ? "numeric" : "text");
                body.addProperty("has_google", driver.has("google_id"));
            }
            return new BackendServer.Reply(200, body);
        });
        // {phone, password, google_id}: links the Google account to an existing driver and signs in
        s.on("link_google.php", call -> {
            JsonObject driver = s.driverByPhone(call.str("phone"));
            if (driver == null || !s.passwordMatches(driver, call.str("password"))) {
                return BackendServer.error(401, "invalid_credentials", "Грешен телефон или парола.");
            }
            if (call.str("google_id").isEmpty()) {
                return BackendServer.error(400, "missing_fields", "Липсва Google акаунт.");
            }
            driver.addProperty("google_id", call.str("google_id"));
            return BackendServer.ok(s.newSession(driver));
        });
        // Bearer -> the session's driver; also keeps the app version that the app reports
        s.on("whoami.php", call -> {
            JsonObject driver = s.driverOf(call);
            if (driver == null) return BackendServer.sessionError(call);
            if (!call.str("app_version").isEmpty()) {
                driver.addProperty("app_version", call.str("app_version"));
                driver.addProperty("app_version_code", call.str("app_version_code"));
            }
            JsonObject body = new JsonObject();
            body.add("driver", BackendServer.publicDriver(driver));
            return BackendServer.ok(body);
        });
        // Bearer -> the session ends
        s.on("logout.php", call -> {
            if (s.driverOf(call) == null) return BackendServer.sessionError(call);
            s.sessions.remove(call.bearer);
            s.sessionExpiry.remove(call.bearer);
            return BackendServer.ok(new JsonObject());
        });
    }
}
