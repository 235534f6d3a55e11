/*
 * Handles both outcomes of a Volley JSON request tied to a RequestScope and passes results to a
 * RequestCallback. Each path first compares the scope with a fresh TaxiStandUtils.createStandQuery
 * and drops the reply when they do not match. HTTP 401, or a session code, goes to
 * ApiErrorHelper.handleSessionError with the scope's token. The code scope_changed is reported
 * through onMessage, and other failures through onError.
 */
package com.example.taxipro;

import android.content.Context;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Обработва отговора на заявка, ако сесията все още е същата.
 */
public final class ProfileResponseHandler implements Response.ErrorListener, Response.Listener<JSONObject> {

    public final Context context;
    public final RequestScope session;
    public final RequestCallback callback;

    public ProfileResponseHandler(Context context, RequestScope session, RequestCallback callback) {

        this.context = context;
        this.session = session;
        this.callback = callback;
    }

    @Override
    public void onErrorResponse(VolleyError error) {

        Context context = this.context;
        RequestScope session = this.session;

        if (!session.matches(TaxiStandUtils.createStandQuery(context))) return;

        String message = "Няма актуални данни. Опитай отново.";
        String code = "";

        NetworkResponse response = error.networkResponse;

        // Without an HTTP reply, code stays empty and the default message goes to onError.
        if (response != null) {

            // A null or non-JSON body throws inside the try, leaving the default message and an
            // empty code.
            try {

                JSONObject root = new JSONObject(new String(response.data, StandardCharsets.UTF_8));

                message = root.optString("message", "Няма актуални данни. Опитай отново.");

                code = root.optString("code", "");

            } catch (Exception ignored) {

            }

            if (response.statusCode == 401 || ApiErrorHelper.isSessionError(code)) {

                ApiErrorHelper.handleSessionError(context, session.token);

                return;
            }
        }

        if ("scope_changed".equals(code)) {

            callback.onMessage(message);

        } else {

            callback.onError(message);
        }
    }

    @Override
    public void onResponse(JSONObject root) {

        Context context = this.context;
        RequestScope session = this.session;

        if (!session.matches(TaxiStandUtils.createStandQuery(context))) return;

        String code = root.optString("code", "");

        if (ApiErrorHelper.isSessionError(code)) {

            ApiErrorHelper.handleSessionError(context, session.token);

            return;
        }

        // scope_changed is checked before status, so such a reply reaches onMessage even when
        // status is success.
        if ("scope_changed".equals(code)) {

            callback.onMessage(root.optString("message", "Профилът е променен. Обнови стоянките."));

        } else if ("success".equals(root.optString("status"))) {

            callback.onSuccess(root);

        } else {

            callback.onError(root.optString("message", "Няма актуални данни."));
        }
    }
}
