/*
 * One request step that returns the updated registration state or throws.
 */
package eu.lanlenor.authtest;

import org.json.JSONException;

public interface RequestCall {
    RegistrationState run() throws AuthException, JSONException;
}
