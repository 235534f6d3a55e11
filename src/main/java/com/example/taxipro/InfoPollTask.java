package com.example.taxipro;

import android.content.Context;
import android.os.Handler;

import com.android.volley.AuthFailureError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Collections;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The message watchdog of LocationService (ClientInfoProvider): every 30 s while running it reads
 * the driver's inbox from messages.php and hands each incoming DABG message to the notice manager,
 * which shows a card for the ones not seen yet.
 */
public final class InfoPollTask implements Runnable {
    /** Tag of the inbox requests, so InfoNotifier can cancel them. */
    public static final Object TAG = new Object();
    public static final long INTERVAL_MS = 30_000L;

    public final ClientInfoProvider provider;

    public InfoPollTask(ClientInfoProvider provider) {
        this.provider = provider;
    }

    @Override
    public final void run() {
        ClientInfoProvider provider = this.provider;
        if (!provider.running) return;
        final Context context = (Context) provider.activity;
        final MessageNoticeManager notices = (MessageNoticeManager) provider.callback;
        final String token = ApiSecrets.token;
        final String driverId = TaxiUtils2.getDriverId(context);
        if (token != null && !token.isEmpty() && !driverId.isEmpty()) {
            JsonObjectRequest request = new JsonObjectRequest(0, BackendConfig.API + "messages.php", null,
                    response -> deliver(notices, response, token),
                    error -> { }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return Collections.singletonMap("Authorization", "Bearer " + token);
                }
            };
            request.setShouldCache(false);
            request.setTag(TAG);
            RequestQueueHolder.getRequestQueue(context).add(request);
        }
        ((Handler) provider.handler).removeCallbacks(this);
        ((Handler) provider.handler).postDelayed(this, INTERVAL_MS);
    }

    /** Incoming messages of the inbox reply become new_message payloads for the notice manager. */
    public static void deliver(MessageNoticeManager notices, JSONObject response, String token) {
        JSONArray messages = response.optJSONArray("messages");
        if (messages == null) return;
        for (int i = 0; i < messages.length(); i++) {
            JSONObject message = messages.optJSONObject(i);
            // Only unread incoming messages are news; read ones were already seen in the inbox.
            if (message == null || message.optBoolean("outgoing", false)
                    || message.optBoolean("read", false)) continue;
            try {
                notices.handleIncomingMessage(new JSONObject()
                        .put("type", "new_message")
                        .put("message", message).toString(), token);
            } catch (JSONException ignored) {
            }
        }
    }
}
