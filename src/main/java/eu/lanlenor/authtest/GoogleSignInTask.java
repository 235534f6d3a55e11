/*
 * Signs in with a Google ID token or links one to the current account, and returns the resulting
 * RegistrationState. For a login it validates the reply against the phone in the reply, checks the
 * token format and loads a new session. For a link it re-confirms the current password and then
 * reloads the existing account's driver data. Any reply that is not status 200 with a status of
 * success throws AuthException with the server's message or a default.
 */
package eu.lanlenor.authtest;

import eu.lanlenor.authtest.ApiResponse;

import com.google.android.gms.internal.firebase_auth_api.StoredSession;

import org.json.JSONException;
import org.json.JSONObject;

public final class GoogleSignInTask implements RequestCall {
    public final AuthTestActivity host;
    public final boolean isLink;
    public final String idToken;
    public final String password;
    public final StoredSession account;

    public GoogleSignInTask(AuthTestActivity host, boolean isLink, String idToken, String password, StoredSession account) {
        this.host = host;
        this.isLink = isLink;
        this.idToken = idToken;
        this.password = password;
        this.account = account;
    }

    @Override
    public RegistrationState run() throws AuthException, JSONException {
        AuthTestActivity activity = this.host;
        // Login sends no account.token and a fixed device_name. Link sends current_password in its
        // place.
        ApiResponse response = AuthTestActivity.sendRequest("/taxi_api/google_auth.php", (isLink ? account.token : null), new JSONObject().put("action", isLink ? "link" : "login").put("id_token", idToken).put(isLink ? "current_password" : "device_name", isLink ? password : "Sample Google Android"));
        int status = response.status;
        JSONObject body = (JSONObject) response.body;
        if (status != 200 || !"success".equals(body.optString("status"))) {
            throw new AuthException(body.optString("message", "Google входът не е потвърден."));
        }
        if (!isLink) {
            // Login has no stored phone to compare with, so the reply is validated against the
            // phone in its own driver object.
            String phone = body.getJSONObject("driver").optString("phone");
            String token = body.optString("token");
            AuthTestActivity.validateResponse(response, phone);
            // matches needs the whole string to be tp1_ followed by exactly 64 lowercase hex
            // characters; uppercase hex or any extra character fails.
            if (!token.matches("tp1_[a-f0-9]{64}")) {
                throw new AuthException("Невалидна сесия.");
            }
            StoredSession newAccount = new StoredSession(phone, token);
            RegistrationState reg = AuthTestActivity.loadDriverSession(newAccount, true);
            reg.ready = true;
            return reg;
        }
        // Only responseJson of the reloaded session is kept and wrapped in a fresh success state
        // with verified and finished set.
        RegistrationState state = AuthTestActivity.loadDriverSession(account, false);
        RegistrationState success = new RegistrationState("Google профилът е свързан. Вече можеш да влизаш с Google.", account, true, false, true);
        success.verified = true;
        success.finished = true;
        success.responseJson = state.responseJson;
        return success;
    }
}
