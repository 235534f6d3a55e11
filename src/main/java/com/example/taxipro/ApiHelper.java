package com.example.taxipro;

import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

import org.json.JSONObject;

public abstract class ApiHelper {

    // Constants
    public static final J3.u_2 JSON_MEDIA_TYPE = J3.C_2.k("application/json; charset=utf-8");
    public static final J3.y_2 HTTP_CLIENT = ConfigDefaults.DEFAULT_CONFIG;

    // Helper methods
    public static void runOnMainThread(Runnable action) {
        // A new Handler is made per call. The action always runs later on the main thread, never
        // inline.
        new Handler(Looper.getMainLooper()).post(action);
    }

    // Public API methods

    public static void sendSignalVote(int id, String action, ResultCallback callback) {
        String token = ApiSecrets.token;
        // A missing or empty token fails through the callback before any request is built.
        if (token == null || token.isEmpty()) {
            callback.onError("Нужен е вход в профила.");
            return;
        }

        try {
            JSONObject body = new JSONObject();
            // A fresh random request_id goes with every call, so two votes never share one.
            body.put("request_id", UUID.randomUUID().toString());
            body.put("id", id);
            body.put("action", action);

            G.d_2 requestBuilder = new G.d_2();
            requestBuilder.w("https://203.0.113.10/taxi_api/signal_vote.php");
            requestBuilder.q("Authorization", "Bearer " + token);
            String bodyStr = body.toString();
            requestBuilder.r("POST", J3.b_2.c(bodyStr, JSON_MEDIA_TYPE));
            y2.r_2 request = requestBuilder.j();

            J3.y_2 client = HTTP_CLIENT;
            new N3.j_2(client, request).e(new RouteSessionHolder(2, callback, token));
        } catch (Exception e) {
            // Only failures while building the body or request land here.
            callback.onError("Грешка при заявката");
        }
    }
}
