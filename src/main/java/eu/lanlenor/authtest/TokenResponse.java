/*
 * Holds a token string together with a JSON body as one immutable value.
 */
package eu.lanlenor.authtest;

import org.json.JSONObject;

public final class TokenResponse {
    public final String token;
    public final JSONObject body;

    public TokenResponse(String token, JSONObject body) {
        this.token = token;
        this.body = body;
    }
}
