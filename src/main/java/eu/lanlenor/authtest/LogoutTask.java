/*
 * Background request that either reloads the driver session or ends it on the server, returning a
 * RegistrationState for the activity. In logout mode it sends logout.php with the session token,
 * then whoami.php with the same token. Success needs a 200 with status success, then a 401 with
 * code session_expired. Any other response raises an AuthException with a message for the user.
 */
package eu.lanlenor.authtest;

import org.json.JSONObject;

/** Mode 0 reloads the driver session; any other mode logs out on the server and
 * checks via whoami that the session has really ended.
 */
public final class LogoutTask implements RequestCall {
    public final AuthTestActivity activity;
    public final com.google.android.gms.internal.firebase_auth_api.StoredSession session;
    /**
     * 0 selects reload; every other value selects logout, as ConfirmResetClickListener passes 1.
     */
    public final int mode;

    public LogoutTask(AuthTestActivity activity, com.google.android.gms.internal.firebase_auth_api.StoredSession session, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.session = session;
    }

    @Override
    public RegistrationState run() throws AuthException {
        com.google.android.gms.internal.firebase_auth_api.StoredSession session = this.session;
        switch(mode) {
            case 0:
                return AuthTestActivity.loadDriverSession(session, false);
            default:
                ApiResponse response = AuthTestActivity.sendRequest("/taxi_api/logout.php", session.token, new JSONObject());
                if (response.status != 200 || !"success".equals(((JSONObject) response.body).optString("status"))) {
                    throw new AuthException("Изходът не е потвърден от сървъра.");
                }
                // Check via whoami that the session has ended
                ApiResponse whoami = AuthTestActivity.sendRequest("/taxi_api/whoami.php", session.token, null);
                if (whoami.status != 401 || !"session_expired".equals(((JSONObject) whoami.body).optString("code"))) {
                    throw new AuthException("Прекратяването на сесията не е потвърдено. Опитай проверката отново.");
                }
                // Reached only after both checks pass; the ended token goes into the result.
                return new RegistrationState(
                        "✓ Излезе успешно. Запомненият вход е премахнат.",
                        session.token, true);
        }
    }
}
