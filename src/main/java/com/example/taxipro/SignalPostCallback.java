/*
 * Handles the server reply to a signal report posted from ReportDialogActivity. After checking
 * that the screen is alive, the driver id is unchanged and the token it was sent with is still
 * current, it re-enables the close button and shows a dialog whose flags depend on the status.
 * Success also broadcasts the signal with the server's coordinates, and duplicates and other
 * failures show error variants. Stale or unknown camera-zone codes clear the session and run the
 * camera location check again.
 */
package com.example.taxipro;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Response;

import org.json.JSONObject;

public final class SignalPostCallback implements Response.Listener<String> {
    public final ReportDialogActivity activity;
    public final String userId;
    public final String sourceTag;
    public final String signalType;
    public final double defaultLat;
    public final double defaultLon;

    public SignalPostCallback(ReportDialogActivity activity,
                              String userId, String sourceTag,
                              String signalType, double defaultLat, double defaultLon) {
        this.activity = activity;
        this.userId = userId;
        this.sourceTag = sourceTag;
        this.signalType = signalType;
        this.defaultLat = defaultLat;
        this.defaultLon = defaultLon;
    }

    @Override
    public final void onResponse(String str){
        ReportDialogActivity activity = this.activity;
        String userId = this.userId;
        String sourceTag = this.sourceTag;

        // Replies for a screen that is closing, or for a different driver, are ignored without
        // touching the UI.
        if (activity.isFinishing() || activity.isDestroyed() || !userId.equals(TaxiUtils2.getDriverId(activity))) {
            return;
        }
        if (!sourceTag.equals(ApiSecrets.token)) return;
        activity.dialogShown = false;
        activity.findViewById(activity.getCloseButtonId()).setEnabled(true);
        try {
            JSONObject response = new JSONObject(str);
            // Session errors are handed to ApiErrorHelper and no dialog is shown.
            if (ApiErrorHelper.isSessionError(response.optString("code"))) {
                ApiErrorHelper.handleSessionError(activity, sourceTag);
                return;
            }
            String status = response.optString("status");
            if ("success".equals(status)) {
                // Server coordinates take priority; the values captured when the report was made
                // are only fallbacks.
                LocalBroadcastManager.getInstance(activity.getApplicationContext())
                        .sendBroadcast(new Intent("com.example.taxipro.SELF_SIGNAL_POSTED")
                                .putExtra("type", this.signalType)
                                .putExtra("lat", response.optDouble("latitude", this.defaultLat))
                                .putExtra("lon", response.optDouble("longitude", this.defaultLon)));
                activity.showDialog(true, true);
            } else if ("duplicate".equals(status)) {
                response.optString("message");
                activity.showDialog(false, true);
            } else {
                if ("camera_zone_stale".equals(response.optString("code")) || "camera_zone_unknown".equals(response.optString("code"))) {
                    activity.reportRequest = null;
                    activity.reportZone = -1;
                    // The cached zone and session are cleared before the recheck, so the next
                    // report uses a fresh camera zone.
                    SessionGate.clearSession(activity);
                    activity.checkCameraLocation();
                }
                response.optString("message", "Сигналът не е записан.");
                activity.showDialog(false, false);
            }
        } catch (Exception e) {
            // A reply that cannot be parsed is treated as a report that was not saved.
            activity.showDialog(false, false);
        }
    }
}
