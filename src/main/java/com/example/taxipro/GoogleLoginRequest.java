/*
 * Volley POST request that signs a driver in with Google by sending the Google id, the id token,
 * the device model and a fixed provider tag as form fields to the login endpoint under
 * BackendConfig.API. Success goes to the result handler given first and errors to the error
 * listener.
 */
package com.example.taxipro;

import android.os.Build;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;

public final class GoogleLoginRequest extends StringRequest {
  public final String googleId;
  public final String idToken;

  public GoogleLoginRequest(androidx.credentials.playservices.GoogleDriverLoginListener resultHandler, SignInResultHandler errorListener, String googleId, String idToken) {
    super(Request.Method.POST, BackendConfig.API + "login_google_driver.php", resultHandler, errorListener);
    this.googleId = googleId;
    this.idToken = idToken;
  }

  // Form fields posted to the Google driver login endpoint.
  @Override
  public final java.util.Map<String, String> getParams() {
    HashMap<String, String> params = new HashMap<>();
    params.put("google_id", googleId);
    // A null token is sent as an empty string so the map never holds null for it; googleId is put
    // as given.
    params.put("id_token", idToken == null ? "" : idToken);
    String device = Build.MODEL;
    // Build.MODEL is used when present, with "Android" as the fallback.
    params.put("device_name", device == null ? "Android" : device);
    params.put("auth_provider", "google");
    return params;
  }
}
