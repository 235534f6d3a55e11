/*
 * Holds shared HTTP settings, a helper that posts work to the Android main thread, and a request
 * that sends a signal vote. sendSignalVote first needs a non-empty ApiSecrets.token. It then
 * builds a JSON POST carrying a fresh request id and sends it asynchronously through the shared
 * OkHttp client. Failures before the request is queued reach the callback directly, on the
 * caller's thread.
 */
package com.example.taxipro;

import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

public abstract class ApiHelper {

    // Constants
    public static final MediaType JSON_MEDIA_TYPE = MediaType.get("application/json; charset=utf-8");
    /**
     * One client instance shared by every request made through this class.
     */
    public static final OkHttpClient HTTP_CLIENT = ConfigDefaults.DEFAULT_CONFIG;

    // Helper methods
    public static void runOnMainThread(Runnable action) {
        // A new Handler is built for each call. The action is queued on the main looper, so it
        // runs later even when the caller is already on the main thread.
        new Handler(Looper.getMainLooper()).post(action);
    }

    // Public API methods

    public static void sendSignalVote(int id, String action, ResultCallback callback) {
        String token = ApiSecrets.token;
        // With no token, onError runs at once on the calling thread and no request is made.
        if (token == null || token.isEmpty()) {
            callback.onError("Нужен е вход в профила.");
            return;
        }

        try {
            JSONObject body = new JSONObject();
            // Each call gets a new random UUID, so two votes with the same id and action still
            // carry different request ids.
            body.put("request_id", UUID.randomUUID().toString());
            body.put("id", id);
            body.put("action", action);

            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(BackendConfig.API + "signal_vote.php");
            requestBuilder.header("Authorization", "Bearer " + token);
            String bodyStr = body.toString();
            // The body is sent as UTF-8 JSON using the shared media type.
            requestBuilder.method("POST", RequestBody.create(bodyStr, JSON_MEDIA_TYPE));
            Request request = requestBuilder.build();

            OkHttpClient client = HTTP_CLIENT;
            // enqueue returns at once and the reply is handled on an OkHttp thread by a
            // RouteSessionHolder built with mode 2, the callback and the token.
            client.newCall(request).enqueue(new RouteSessionHolder(2, callback, token));
        } catch (Exception e) {
            // Catches any failure while building the request, such as a JSONException from put or
            // an invalid URL rejected by Request.Builder.url. The call is then never queued.
            callback.onError("Грешка при заявката");
        }
    }
}
