/*
 * Mutable record of one registration attempt, built in one of two shapes. The session-based shape
 * holds a StoredSession credential plus session and auto-retrieval flags; the token-based shape
 * holds a plain token string and sets tokenBased. The final fields fix the shape at construction.
 * The public non-final flags, request id, captcha token and response JSON are left for other code
 * to update, and active starts as true.
 */
package eu.lanlenor.authtest;

import com.google.android.gms.internal.firebase_auth_api.StoredSession;

import org.json.JSONObject;

public final class RegistrationState {
    public final String phone, token;

    public final StoredSession credential;

    public final boolean hasSession, autoRetrieved, tokenBased,
            forceRefresh;

    public boolean active = true, expired, verified, finished,
            cancelled, ready, sent, captchaRequired;

    public String requestId, captchaToken;

    public JSONObject responseJson;

    public RegistrationState(String phone, StoredSession credential,
                             boolean hasSession, boolean autoRetrieved,
                             boolean forceRefresh) {
        this.phone = phone;
        token = null;
        this.credential = credential;
        this.hasSession = hasSession;
        this.autoRetrieved = autoRetrieved;
        tokenBased = false;
        this.forceRefresh = forceRefresh;
    }

    public RegistrationState(String phone, String token,
                             boolean forceRefresh) {
        this.phone = phone;
        this.token = token;
        credential = null;
        hasSession = false;
        autoRetrieved = false;
        tokenBased = true;
        this.forceRefresh = forceRefresh;
    }
}
