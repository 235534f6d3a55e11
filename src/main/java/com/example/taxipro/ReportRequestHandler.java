/*
 * Turns Volley results for one request into calls on a JsonResultCallback. Each reply is dropped
 * unless DriverJourneyUtils.isCurrentDriver still accepts the context, tag and key. Session
 * problems go to ApiErrorHelper.handleSessionError instead of the listener. Other outcomes become
 * onSuccess for a "success" status, or onFailure with a message and code.
 */
package com.example.taxipro;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Implements both Volley listener interfaces, so one instance can serve as the success and the
 * error listener of a request.
 */
public final class ReportRequestHandler implements Response.Listener<JSONObject>, Response.ErrorListener {
    public final Context context;
    public final String tag;

    public final String key;

    public final JsonResultCallback listener;

    public ReportRequestHandler(Context context, String tag, String key, JsonResultCallback listener) {
        this.context = context;
        this.tag = tag;
        this.key = key;
        this.listener = listener;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // A reply that is no longer current is dropped without calling the listener.
        if (!DriverJourneyUtils.isCurrentDriver(context, tag, key)) {
            return;
        }
        // Null when no HTTP response arrived, for example on a timeout or a connection failure.
        // The generic message and "unavailable" code below are then reported unchanged.
        NetworkResponse response = error.networkResponse;
        String message = "\u041d\u044f\u043c\u0430 \u0430\u043a\u0442\u0443\u0430\u043b\u043d\u0438 \u0434\u0430\u043d\u043d\u0438. \u041f\u0440\u043e\u0432\u0435\u0440\u0435\u0442\u0435 \u0432\u0440\u044a\u0437\u043a\u0430\u0442\u0430 \u0438 \u043e\u043f\u0438\u0442\u0430\u0439\u0442\u0435 \u043e\u0442\u043d\u043e\u0432\u043e.";
        String code = "unavailable";
        if (response != null) {
            int status = response.statusCode;
            // A 404 swaps in a different default message before the body is read.
            if (status == 404) {
                message = "\u041c\u043e\u0434\u0443\u043b\u044a\u0442 PANIC \u043e\u0449\u0435 \u043d\u0435 \u0435 \u0432\u043a\u043b\u044e\u0447\u0435\u043d \u043d\u0430 \u0441\u044a\u0440\u0432\u044a\u0440\u0430.";
            }
            try {
                // A body that is not JSON, such as an HTML error page, throws here and leaves the
                // prepared message and code unchanged.
                JSONObject body = new JSONObject(new String(response.data, StandardCharsets.UTF_8));
                message = body.optString("message", message);
                // The code falls back to "unavailable" whenever the JSON body has no code,
                // whatever value was held before.
                code = body.optString("code", "unavailable");
            } catch (Exception ignored) {
                // Use the generic message and code prepared above.
            }
            // HTTP 401 or a session error code is passed to handleSessionError, and the listener
            // is never called.
            if (status == 401
                    || ApiErrorHelper.isSessionError(code)) {
                ApiErrorHelper.handleSessionError(context, key);
                return;
            }
            // Example: a 404 with an HTML body keeps code "unavailable", so it is reported as
            // "module_unavailable" with the 404 message.
            if (status == 404
                    && "unavailable".equals(code)) {
                code = "module_unavailable";
            }
        }
        listener.onFailure(message, code);
    }

    @Override
    public void onResponse(JSONObject response) {
        if (!DriverJourneyUtils.isCurrentDriver(context, tag, key)) {
            return;
        }
        // A missing code becomes "", which is also the code sent to onFailure.
        String code = response.optString("code", "");
        // Session errors are checked before status, so they win even when status is "success".
        if (ApiErrorHelper.isSessionError(code)) {
            ApiErrorHelper.handleSessionError(context, key);
        } else if ("success".equals(response.optString("status"))) {
            listener.onSuccess(response);
        } else {
            // Any status other than "success", including a missing one, is a failure, using the
            // server message or a fallback text.
            listener.onFailure(response.optString("message", "\u041d\u0435\u0443\u0441\u043f\u0435\u0448\u043d\u0430 \u0437\u0430\u044f\u0432\u043a\u0430."), code);
        }
    }
}
