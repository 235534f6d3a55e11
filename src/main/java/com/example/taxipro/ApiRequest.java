/*
 * Builds authenticated Volley JSON requests to the backend and checks the signed-in account again
 * when the request is actually sent. Each constructor fixes an endpoint and a mode. Volley calls
 * getHeaders() when it executes the request, which may be after the request has waited in the
 * queue. There a mode-specific helper decides whether the captured account and token still belong
 * to the current user. If not, it throws AuthFailureError, which Volley turns into a failed
 * request for the error callback. If the check passes, the token goes out as a bearer
 * Authorization header.
 */
package com.example.taxipro;

import android.content.Context;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

import com.android.volley.AuthFailureError;
import com.android.volley.toolbox.JsonObjectRequest;

/**
 * One request class covers several endpoints. The constructor chosen fixes mode, and mode selects
 * the account check and headers in getHeaders(). Only mode 1 takes its URL from the caller.
 */
public final class ApiRequest extends JsonObjectRequest {
    /**
     * Captured once at construction and never updated, so getHeaders() compares the account as it
     * was when the request was built with whatever the helpers treat as current.
     */
    public final String userKey;
    public final String sessionToken;
    public final Context context;

    /**
     * Always 0 to 4, set by the chosen constructor; getHeaders() would send any other value to the
     * mode 4 branch.
     */
    public final int mode;

    /**
     * Fields are stored as in the other constructors, but getHeaders() reads them the other way round for
     * mode 3. userKey is compared with ApiSecrets.token and sent as the bearer token, and
     * sessionToken is compared with the driver id.
     */
    public ApiRequest(JSONObject body, AckSaveCallback okCb, CallbackTask errCb, String account, String accessToken, Context ctx) {
        // Method 1 is Volley's POST; this is the only constructor that fixes the method instead of
        // taking it from the caller.
        super(1, BackendConfig.API + "usage.php", body, okCb, errCb);
        this.mode = 3;
        this.userKey = account;
        this.sessionToken = accessToken;
        this.context = ctx;
    }

    public ApiRequest(int method, JSONObject body, ApplicationResponseHandler okCb, ApplicationResponseHandler errCb,
                      Context ctx, String account, String accessToken) {
        super(method, BackendConfig.API + "friends.php", body, okCb, errCb);
        this.mode = 0;
        this.context = ctx;
        this.userKey = account;
        this.sessionToken = accessToken;
    }

    public ApiRequest(int method, String url, JSONObject body, SubmitResponseHandler okCb, SubmitResponseHandler errCb,
                      Context ctx, String account, String accessToken) {
        super(method, url, body, okCb, errCb);
        this.mode = 1;
        this.context = ctx;
        this.userKey = account;
        this.sessionToken = accessToken;
    }

    public ApiRequest(int method, JSONObject body, ReportRequestHandler okCb, ReportRequestHandler errCb, Context ctx,
                      String account, String accessToken) {
        super(method, BackendConfig.API + "panic.php", body, okCb, errCb);
        this.mode = 2;
        this.context = ctx;
        this.userKey = account;
        this.sessionToken = accessToken;
    }

    public ApiRequest(int method, JSONObject body, RegistrationCallback okCb, RegistrationCallback errCb, Context ctx,
                      String account, String accessToken) {
        super(method, BackendConfig.API + "profile.php", body, okCb, errCb);
        this.mode = 4;
        this.context = ctx;
        this.userKey = account;
        this.sessionToken = accessToken;
    }

    /**
     * The check runs again on every call, so a retried request is checked again too. No header map
     * is returned until the check passes, so a failed check never puts the token on the wire.
     */
    @Override
    public final Map<String, String> getHeaders() throws AuthFailureError {
        Context ctx;
        String account;
        String accessToken;
        switch (mode) {
            case 0:
                ctx = this.context;
                account = this.userKey;
                accessToken = this.sessionToken;
                if (!TaxiUtils2.isSessionValid(ctx, account, accessToken)) {
                    throw new AuthFailureError("Account changed");
                }
                // singletonMap is immutable, so an override that adds headers must copy it first;
                // mode 2 builds its own HashMap for that reason.
                return Collections.singletonMap("Authorization", "Bearer " + accessToken);
            case 1:
                ctx = this.context;
                account = this.userKey;
                accessToken = this.sessionToken;
                if (!UiHelpers.isCurrentDriver(ctx, account, accessToken)) {
                    throw new AuthFailureError("Account changed");
                }
                return Collections.singletonMap("Authorization", "Bearer " + accessToken);
            case 2:
                ctx = this.context;
                account = this.userKey;
                accessToken = this.sessionToken;
                if (!DriverJourneyUtils.isCurrentDriver(ctx, account, accessToken)) {
                    throw new AuthFailureError("Account changed");
                }
                Map<String, String> map = new HashMap<String, String>();
                map.put("Authorization", "Bearer " + accessToken);
                // The installation id is read from UsageTracker each time headers are built rather
                // than kept in the request.
                map.put("X-DABG-Installation", UsageTracker.getInstallId(ctx));
                map.put("X-DABG-Client", "public");
                return map;
            case 3:
                // Objects.equals lets a null userKey pass when ApiSecrets.token is also null,
                // instead of throwing.
                if (!Objects.equals(this.userKey, ApiSecrets.token)) {
                    throw new AuthFailureError("Account changed");
                }
                // equals is called on sessionToken, so it must be non-null in this mode or a
                // NullPointerException is thrown in place of the AuthFailureError.
                if (!this.sessionToken.equals(TaxiUtils2.getDriverId(this.context))) {
                    throw new AuthFailureError("Account changed");
                }
                return Collections.singletonMap("Authorization", "Bearer " + this.userKey);
            case 4:
            // case 4 shares the default branch, so an unexpected mode value would get the
            // TaxiUtils check and a single bearer header.
            default:
                ctx = this.context;
                account = this.userKey;
                accessToken = this.sessionToken;
                if (!TaxiUtils.isCurrentDriver(ctx, account, accessToken)) {
                    throw new AuthFailureError("Account changed");
                }
                return Collections.singletonMap("Authorization", "Bearer " + accessToken);
        }
    }
}
