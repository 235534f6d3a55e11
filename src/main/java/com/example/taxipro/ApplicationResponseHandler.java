/*
 * Turns both outcomes of a Volley JSON request into onSuccess or onFailure calls on a
 * ResponseCallback. Each path first checks TaxiUtils2.isSessionValid with the key and token fixed
 * at construction, and drops the reply when that check fails. HTTP 401, or a session code in the
 * body, goes to ApiErrorHelper.handleSessionError, and then no callback runs.
 */
package com.example.taxipro;

import android.content.Context;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class ApplicationResponseHandler implements Response.Listener<JSONObject>, Response.ErrorListener {

    public final Context context;

    public final String userKey;

    public final String sessionToken;

    public final ResponseCallback callback;

    public ApplicationResponseHandler(Context context, String userKey, String sessionToken, ResponseCallback callback) {

        this.context = context;
        this.userKey = userKey;
        this.sessionToken = sessionToken;
        this.callback = callback;
    }

    @Override
    public void onErrorResponse(VolleyError error) {

        Context context = this.context;
        String userKey = this.userKey;
        String sessionToken = this.sessionToken;

        if (!TaxiUtils2.isSessionValid(context, userKey, sessionToken)) return;

        String message = "Няма актуални данни. Проверете връзката и опитайте отново.";
        String code = "unavailable";

        NetworkResponse response = error.networkResponse;

        // A null networkResponse means no HTTP reply arrived, so the default message and the code
        // unavailable go straight to onFailure.
        if (response != null) {

            int statusCode = response.statusCode;

            if (statusCode == 404) {

                message = "Модулът „Приятели“ още не е включен на сървъра.";
            }

            // The 404 text is set before parsing, so a message in the body still replaces it. A
            // null or non-JSON body throws inside the try and keeps the earlier message and code.
            try {

                JSONObject root = new JSONObject(new String(response.data, StandardCharsets.UTF_8));

                message = root.optString("message", message);

                code = root.optString("code", "unavailable");

            } catch (Exception ignored) {

            }

            if (statusCode == 401 || ApiErrorHelper.isSessionError(code)) {

                ApiErrorHelper.handleSessionError(context, sessionToken);

                return;
            }
        }

        callback.onFailure(message, code);
    }

    @Override
    public void onResponse(JSONObject root) {

        Context context = this.context;
        String userKey = this.userKey;
        String sessionToken = this.sessionToken;

        if (!TaxiUtils2.isSessionValid(context, userKey, sessionToken)) return;

        String code = root.optString("code", "");

        if (ApiErrorHelper.isSessionError(code)) {

            ApiErrorHelper.handleSessionError(context, sessionToken);

            return;
        }

        // The session-code check above runs first, so a session code wins even when status is
        // success. Any other status is a failure carrying the body's message or a generic one.
        if ("success".equals(root.optString("status"))) {

            callback.onSuccess(root);

        } else {

            callback.onFailure(root.optString("message", "Неуспешна заявка."), code);
        }
    }
}
