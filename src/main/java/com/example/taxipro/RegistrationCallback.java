package com.example.taxipro;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Volley listener of UserSettingsActivity's profile.php request (ApiRequest mode 4), for both the
 * reply and the error. A result is used only while the driver id and token captured for the
 * request are still current. The holder is RouteSessionHolder kind 16: the activity and the
 * payload that was sent.
 */
public final class RegistrationCallback implements Response.Listener<JSONObject>, Response.ErrorListener {
    public final Context context;
    public final String userId;
    public final String key;
    public final RouteSessionHolder holder;

    public RegistrationCallback(Context context, String userId, String key, RouteSessionHolder holder) {
        this.context = context;
        this.userId = userId;
        this.key = key;
        this.holder = holder;
    }

    @Override
    public void onResponse(JSONObject response) {
        if (!TaxiUtils.isCurrentDriver(context, userId, key)) return;
        // The server no longer accepts this session: the driver is logged out.
        if (ApiErrorHelper.isSessionError(response.optString("code"))) {
            ApiErrorHelper.handleSessionError(context, key);
            return;
        }
        if (!"success".equals(response.optString("status"))) {
            holder.showLoadError(response.optString("message", "Профилът не е зареден."));
            return;
        }
        UserSettingsActivity activity = (UserSettingsActivity) holder.secondary;
        if (!activity.started || !activity.isSessionMatching()) return;
        try {
            UserSettingsActivity.applyProfile(activity, response);
        } catch (JSONException e) {
            holder.showLoadError("Сървърът върна непълен профил.");
            return;
        }
        // The form is unlocked only after a complete profile was applied.
        activity.ready = true;
        activity.setSaving(false);
        activity.statusView.setText("");
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (!TaxiUtils.isCurrentDriver(context, userId, key)) return;
        NetworkResponse networkResponse = error.networkResponse;
        String body = networkResponse == null || networkResponse.data == null
                ? null : new String(networkResponse.data, StandardCharsets.UTF_8);
        if ((networkResponse != null && networkResponse.statusCode == 401)
                || ApiErrorHelper.isSessionErrorBody(body)) {
            ApiErrorHelper.handleSessionError(context, key);
            return;
        }
        holder.showLoadError(ApiErrorHelper.errorMessage(error, "Няма връзка. Опитайте отново."));
    }
}
