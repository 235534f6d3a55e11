/*
 * Sends a profile change to profile.php with the session token and turns the outcome into a
 * RegistrationState. The operation string picks the success message and whether a new session
 * token is expected. A password change must return a token of tp1_ plus 64 lowercase hex digits,
 * which replaces the stored session. Session errors escape as SessionEndedException; every other
 * exception becomes a failure result carrying the previous profile JSON.
 */
package eu.lanlenor.authtest;

import org.json.JSONObject;

public final class ProfileUpdateTask implements RequestCall {
    public final AuthTestActivity activity;
    public final com.google.android.gms.internal.firebase_auth_api.StoredSession session;
    public final JSONObject profile;
    /**
     * Compared with "names", "password", "region" and the "cancel_" prefix; any other value gets
     * the generic confirmation message.
     */
    public final String operation;
    /**
     * Copied to the result's cancelled field on success only.
     */
    public final boolean flag;
    /**
     * Attached to the failure result in place of a driver object from the server.
     */
    public final JSONObject profileJson;

    public ProfileUpdateTask(AuthTestActivity activity, com.google.android.gms.internal.firebase_auth_api.StoredSession session, JSONObject profile, String operation, boolean flag, JSONObject profileJson) {
        this.activity = activity;
        this.session = session;
        this.profile = profile;
        this.operation = operation;
        this.flag = flag;
        this.profileJson = profileJson;
    }

    @Override
    public RegistrationState run() throws AuthException {
        com.google.android.gms.internal.firebase_auth_api.StoredSession session = this.session;
        JSONObject p = this.profile;
        String op = this.operation;
        boolean c = this.flag;
        RegistrationState result;
        try {
            ApiResponse res = AuthTestActivity.sendRequest("/taxi_api/profile.php", session.token, p);
            try {
                AuthTestActivity.validateResponse(res, session.phone);
            } catch (SessionEndedException | SessionRejectedException e) {
                // Both session errors are reported as SessionEndedException with the old token,
                // and the outer catch rethrows it unchanged instead of folding it into a failure.
                throw new SessionEndedException(session.token);
            }
            JSONObject body = (JSONObject) res.body;
            com.google.android.gms.internal.firebase_auth_api.StoredSession updated;
            if ("password".equals(op)) {
                // A password change must return a new session token.
                String token = body.optString("token");
                // A missing token gives an empty string from optString, which fails this check
                // too.
                if (!token.matches("tp1_[a-f0-9]{64}")) {
                    throw new AuthException("Паролата може да е променена. Влез с новата парола.");
                }
                // Only a password change builds a new StoredSession from the phone and the returned token.
                // Other operations keep the old session.
                updated = new com.google.android.gms.internal.firebase_auth_api.StoredSession(session.phone, token);
            } else {
                updated = session;
            }
            String message = "names".equals(op) ? "✓ Фамилията и прякорът са запазени." : ("password".equals(op) ? "✓ Паролата е променена." : (op.startsWith("cancel_") ? "✓ Заявката е отказана." : "✓ Промяната е потвърдена от сървъра."));
            // For region, a pending region entry in the driver's profile_changes switches to
            // another message; a body without driver throws JSONException, caught below as a
            // failure.
            message = ("region".equals(op) && body.getJSONObject("driver").optJSONObject("profile_changes") != null && body.getJSONObject("driver").getJSONObject("profile_changes").has("region")) ? "✓ Заявката е записана. Виж оставащото време в профила." : message;
            RegistrationState state = new RegistrationState(message, updated, true, "password".equals(op), true);
            state.responseJson = body.getJSONObject("driver");
            state.cancelled = c;
            state.finished = true;
            state.verified = true;
            result = state;
        } catch (SessionEndedException ended) {
            throw ended;
        } catch (Exception e) {
            // AuthException messages are shown as they are; other errors get a fixed text, with a
            // separate one for password operations.
            RegistrationState failed = new RegistrationState(e instanceof AuthException ? e.getMessage() : ("password".equals(op) ? "Отговорът е прекъснат. Паролата може вече да е променена. При нужда влез с новата парола." : "Няма потвърден отговор. Провери профила и опитай отново."), session, true, false, false);
            failed.responseJson = this.profileJson;
            failed.active = false;
            failed.verified = true;
            result = failed;
        }
        return result;
    }
}
