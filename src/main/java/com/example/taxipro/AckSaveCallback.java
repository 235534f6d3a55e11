/*
 * Handles a successful Volley reply for a usage-ack upload. Under the UsageTracker class lock it
 * clears installIdChecked, stores each acknowledged value in SharedPreferences when the reply's
 * status is "success", and, if a token exists, schedules the next flush. The constructor captures
 * the preferences, the ack map and the session identity at request time, so the reply can be
 * compared with the identity that is current when it arrives.
 */
package com.example.taxipro;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

import com.android.volley.Response;

public final class AckSaveCallback implements Response.Listener<JSONObject> {
    public final SharedPreferences prefs;
    public final HashMap<String, Long> acks;
    public final Context context;
    public final String sessionKey;
    public final String deviceId;

    public AckSaveCallback(SharedPreferences prefs, HashMap<String, Long> acks,
                    Context context, String sessionKey, String deviceId) {
        this.prefs = prefs;
        this.acks = acks;
        this.context = context;
        this.sessionKey = sessionKey;
        this.deviceId = deviceId;
    }

    @Override
    public final void onResponse(JSONObject json) {
        SharedPreferences prefs = this.prefs;
        HashMap<String, Long> acks = this.acks;
        Context context = this.context;
        String sessionKey = this.sessionKey;
        String deviceId = this.deviceId;
        // Locking on UsageTracker.class serialises this update with other code that takes the same
        // lock on the tracker's static state.
        synchronized (UsageTracker.class) {
            UsageTracker.installIdChecked = false;
            if ("success".equals(json.optString("status"))) {
                SharedPreferences.Editor ed = prefs.edit();
                // Each entry is stored as "ack_" plus its key: key "trip" with value 1700 becomes
                // the long "ack_trip" = 1700. commit writes synchronously, before the flush is
                // scheduled.
                for (Map.Entry<String, Long> e : acks.entrySet())
                    ed.putLong("ack_" + e.getKey(), e.getValue());
                ed.commit();
            }
            if (ApiSecrets.hasToken()) {
                // If both the token and the driver id still match the ones captured for the
                // request, the next flush waits 60 000 ms; any change shortens the wait to 5 000
                // ms.
                long delay = Objects.equals(sessionKey, ApiSecrets.token)
                        && deviceId.equals(TaxiUtils2.getDriverId(context))
                        ? 60_000L : 5_000L;
                UsageTracker.scheduleFlush(context, delay);
            }
        }
    }


}
