/*
 * Volley string request whose behaviour depends on mode. Mode 0 and mode 2 check, each through its
 * own owner object, that the phone and token are still current. They then send the token as a
 * Bearer Authorization header, or fail with AuthFailureError if the account has changed. Mode 1,
 * built by the second constructor, POSTs the phone, password and Google id to the link endpoint.
 * Other combinations fall back to Volley's default headers or parameters.
 */
package com.example.taxipro;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Collections;
import java.util.HashMap;

public final class GoogleLinkRequest extends StringRequest {

    public final int mode;
    /**
     * Its runtime type must match mode: DriverServiceHelper for 0, Registration2 for 1 and
     * AdSlotsAdapter for 2, or a cast in the overrides fails.
     */
    public final Object source;
    public final String phone;
    /**
     * Mode 1 sends this as the form password; modes 0 and 2 treat it as the bearer token.
     */
    public final String password;

    public GoogleLinkRequest(Object source,
                             String url,
                             Response.Listener<String> listener,
                             Response.ErrorListener errorListener,
                             String phone, String password,
                             int mode) {
        // This constructor always issues a GET, so any mode passed to it other than 1 takes only
        // the header path below.
        super(Request.Method.GET, url, listener, errorListener);
        this.mode = mode;
        this.source = source;
        this.phone = phone;
        this.password = password;
    }

    public GoogleLinkRequest(Registration2 registration, RegistrationResponseHandler registrationResponseHandler,
                             RegistrationCallback2 registrationCallback,
                             String phone, String password) {
        super(Request.Method.POST, BackendConfig.API + "link_google.php",
                registrationResponseHandler, registrationCallback);
        // Mode is fixed at 1 so getParams supplies the body, and getHeaders falls through to the
        // Volley default.
        this.mode = 1;
        this.source = registration;
        this.phone = phone;
        this.password = password;
    }

    @Override
    public java.util.Map<String, String> getHeaders() throws AuthFailureError {
        switch (this.mode) {
            case 0: {
                DriverServiceHelper driverServiceHelper = (DriverServiceHelper) this.source;
                String accountPhone = this.phone;
                String token = this.password;

                // The check runs when Volley asks for headers, so a request queued before the
                // account changed fails then instead of sending an outdated token.
                if (!driverServiceHelper.isAuthorized(accountPhone, token)) {
                    throw new AuthFailureError("Account changed");
                }
                // A single immutable header map; any default headers from the parent class are not
                // merged in.
                return Collections.singletonMap("Authorization", "Bearer " + token);
            }
            case 2: {
                AdSlotsAdapter adSlotsAdapter = (AdSlotsAdapter) this.source;
                String accountPhone = this.phone;
                String token = this.password;

                // Same rule as mode 0, but the current account is checked through the ad slots
                // adapter.
                if (!adSlotsAdapter.isAccountValid(accountPhone, token)) {
                    throw new AuthFailureError("Account changed");
                }

                return Collections.singletonMap("Authorization", "Bearer " + token);
            }
            default:
                return super.getHeaders();
        }
    }

    @Override
    public java.util.Map<String, String> getParams() throws AuthFailureError {
        switch (this.mode) {
            case 1:
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("phone", this.phone);
                hashMap.put("password", this.password);
                // Only mode 1 supplies a body. source must be a Registration2 whose app state holds
                // the Google account id.
                hashMap.put("google_id", ((Registration2) this.source).appState.googleId);
                return hashMap;
            default:
                return super.getParams();
        }
    }
}
