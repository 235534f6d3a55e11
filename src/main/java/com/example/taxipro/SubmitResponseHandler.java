/*
 * Handles both the success and the error reply of one JSON request, and does nothing if the driver
 * and session the request was sent for are no longer current. Session errors, given by code or by
 * HTTP 401, go to ApiErrorHelper and end handling without calling the callback. Otherwise a
 * success goes to onJsonResult, and a failure goes to onPairResult with a message and a code.
 * Cached access for the item and signal is updated along the way: an access query sent without a
 * request stores can_write and not can_broadcast, and a send refused as forbidden stores false.
 */
package com.example.taxipro;

import android.content.Context;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class SubmitResponseHandler implements Response.Listener<JSONObject>, Response.ErrorListener {

    public final Context context;
    public final String userId;
    public final String sessionKey;
    public final JSONObject request;
    public final RouteSessionHolder item;
    public final long signalId;
    public final ResultListener callback;

    public SubmitResponseHandler(Context context, String userId, String sessionKey, JSONObject request, RouteSessionHolder item, long signalId, ResultListener callback) {
        this.context = context;
        this.userId = userId;
        this.sessionKey = sessionKey;
        this.request = request;
        this.item = item;
        this.signalId = signalId;
        this.callback = callback;
    }

    @Override
    public void onErrorResponse(VolleyError ex) {
        Context context = this.context;
        String userId = this.userId;
        String sessionKey = this.sessionKey;
        if (UiHelpers.isCurrentDriver(context, userId, sessionKey)) {
            NetworkResponse response = ex.networkResponse;
            // These defaults remain when Volley has no network response, as with a timeout or no
            // connection.
            String message = "Няма актуални данни. Проверете връзката и опитайте отново.";
            String code = "unavailable";
            if (response != null) {
                int statusCode = response.statusCode;
                if (statusCode == 404) {
                    // A 404 changes the default message, which a message field in the body can
                    // still override.
                    message = "Модулът „Съобщения“ още не е включен на сървъра.";
                }
                // The body is parsed as JSON if possible. A non-JSON body keeps the defaults, and
                // a missing code field falls back to unavailable.
                try {
                    String bodyStr = new String(response.data, StandardCharsets.UTF_8);
                    JSONObject o = new JSONObject(bodyStr);
                    message = o.optString("message", message);
                    code = o.optString("code", "unavailable");
                } catch (Exception ignored) {
                }
                // A 401 triggers session handling even when the body could not be parsed.
                if (statusCode == 401 || ApiErrorHelper.isSessionError(code)) {
                    ApiErrorHelper.handleSessionError(context, sessionKey);
                    return;
                }
            }
            JSONObject request = this.request;
            if (request != null && "send".equals(request.optString("action")) && "forbidden".equals(code)) {
                UpdateUtils.cacheAccess(context, item, signalId, false);
            }
            callback.onPairResult(message, code);
        }
    }

    @Override
    public void onResponse(JSONObject o) {
        Context context = this.context;
        String userId = this.userId;
        String sessionKey = this.sessionKey;
        if (UiHelpers.isCurrentDriver(context, userId, sessionKey)) {
            // A reply delivered as a success can still carry a session error code, so the code is
            // checked before the status.
            String code = o.optString("code", "");
            if (ApiErrorHelper.isSessionError(code)) {
                ApiErrorHelper.handleSessionError(context, sessionKey);
                return;
            }
            boolean success = "success".equals(o.optString("status"));
            RouteSessionHolder item = this.item;
            ResultListener callback = this.callback;
            JSONObject request = this.request;
            long signalId = this.signalId;
            if (success) {
                // A null request marks an access query. For example, can_write true and
                // can_broadcast false caches true, while missing fields default to false and true
                // and cache false.
                if (request == null) {
                    boolean canWrite = o.optBoolean("can_write", false);
                    boolean canBroadcast = o.optBoolean("can_broadcast", true);
                    UpdateUtils.cacheAccess(context, item, signalId, canWrite && !canBroadcast);
                }
                callback.onJsonResult(o);
                return;
            }
            if (request != null && "send".equals(request.optString("action")) && "forbidden".equals(code)) {
                UpdateUtils.cacheAccess(context, item, signalId, false);
            }
            // A reply without success falls back to a generic message when the body has none.
            callback.onPairResult(o.optString("message", "Неуспешна заявка."), code);
        }
    }
}
