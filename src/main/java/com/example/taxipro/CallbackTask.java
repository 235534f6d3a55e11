/*
 * Serves several network and I/O callbacks, and what the three Object fields hold depends on which
 * callback runs. onErrorResponse uses mode: mode 1 restores a report screen after a failed send,
 * and every other mode reschedules a usage flush. onResponse accepts only the response to the
 * currently pending version report and then stores the returned driver data. run executes a
 * wrapped IoAction only while the stored selection still matches. Each path casts the fields to
 * fixed types, so callers must fill them to match.
 */
package com.example.taxipro;

import android.content.Context;

import java.io.IOException;
import java.util.Objects;

import org.json.JSONObject;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class CallbackTask implements Response.Listener<JSONObject>, IoAction, Response.ErrorListener {
    /**
     * Only onErrorResponse switches on mode; onResponse and run read the fields the same way
     * whatever mode holds.
     */
    public final int mode;
    public final Object host;
    public final Object payload;
    public final Object task;

    public CallbackTask(Object host, Object payload, Object task, int mode) {
        this.mode = mode;
        this.host = host;
        this.payload = payload;
        this.task = task;
    }

    /**
     * Mode 4, used by onResponse: host is the app key, payload the context, task the request.
     */
    public CallbackTask(Object task, String host, Context payload) {
        this.mode = 4;
        this.task = task;
        this.host = host;
        this.payload = payload;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        switch (mode) {
            case 1: {
                ReportDialogActivity activity = (ReportDialogActivity) host;
                String requestDriverId = (String) payload;
                String requestAppKey = (String) task;
                // Errors for a closed activity, or for a request made under a different driver id
                // or app key than the current ones, are dropped so an old request cannot change
                // the current screen.
                if (activity.isFinishing() || activity.isDestroyed()
                        || !requestDriverId.equals(TaxiUtils2.getDriverId(activity))
                        || !requestAppKey.equals(ApiSecrets.token)) {
                    return;
                }
                // Resets the shown flag and re-enables the close button so the user can send the
                // same signal again.
                activity.dialogShown = false;
                activity.findViewById(activity.getCloseButtonId()).setEnabled(true);
                ApiErrorHelper.showError(error, "Няма връзка. Опитай отново със същия сигнал.");
                activity.showDialog(false, false);
                break;
            }
            default: {
                Context context = (Context) host;
                String requestAppKey = (String) payload;
                String requestDriverId = (String) task;
                synchronized (UsageTracker.class) {
                    UsageTracker.installIdChecked = false;
                    if (ApiSecrets.hasToken()) {
                        // With a token present, the next flush is in 60000 ms when the request's
                        // key and driver still match the current ones, and otherwise in 5000 ms;
                        // without a token nothing is scheduled.
                        UsageTracker.scheduleFlush(context, Objects.equals(requestAppKey, ApiSecrets.token)
                                && requestDriverId.equals(TaxiUtils2.getDriverId(context))
                                ? 60000L : 5000L);
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onResponse(JSONObject response) {
        Object request = task;
        String requestAppKey = (String) host;
        Context appContext = (Context) payload;
        // Checking and clearing pendingReport under one lock lets only one response claim the
        // pending request.
        synchronized (AppVersionReporter.class) {
            // Drop responses to a request that is no longer the pending one
            if (AppVersionReporter.pendingReport != request) {
                return;
            }
            AppVersionReporter.pendingReport = null;
        }
        // Driver data is saved only when the key still matches the token and status is "success";
        // a RuntimeException while saving is swallowed.
        if (requestAppKey.equals(ApiSecrets.token) && "success".equals(response.optString("status"))) {
            JSONObject driverJson = response.optJSONObject("driver");
            if (driverJson != null) {
                synchronized (KeyUtils.SYNC_LOCK) {
                    try {
                        ApiErrorHelper.saveDriverPrefs(appContext, DriverJourneyUtils.getDriverPhone(appContext), driverJson);
                    } catch (RuntimeException ignored) {
                    }
                }
            }
        }
    }

    @Override
    public void run() throws IOException {
        AdSlotsAdapter adapter = (AdSlotsAdapter) host;
        SignalLocator selection = (SignalLocator) payload;
        IoAction action = (IoAction) task;
        // The check and the action run under the same lock, so other code locking
        // ApiErrorHelper.class cannot run between them; a mismatch throws IOException and the
        // action is skipped.
        synchronized (ApiErrorHelper.class) {
            if (!ReloadAction.matchesStoredPair(adapter.activity.getFilesDir(), selection)) {
                throw new IOException("Selection changed");
            }
            action.run();
        }
    }
}
