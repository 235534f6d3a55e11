/*
 * Routes asynchronous results back to the screen that asked for them, and first checks that the
 * receiver still exists and that the reply answers its latest request. As an IoAction, run writes
 * a version record through LocalAdStore, using owner as the File and extra as the string. As a
 * location listener, onSuccess either starts a price lookup or passes a fix to a panic state. As a
 * Volley listener, onResponse sets a phone field's input mode from the server reply. Each path
 * compares requestId with a version counter held by the owner, so stale results are dropped
 * without touching the UI.
 */
package com.example.taxipro;

import android.location.Location;

import com.android.volley.Response;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

/**
 * Callback shared by several callers. mode chooses the branch onSuccess runs, and owner and extra are cast
 * to the types that branch's caller passed.
 */
public final class ActionCallback implements IoAction, OnSuccessListener, Response.Listener {
    /**
     * Selects the onSuccess branch: 1 runs the panic path, and any other value runs the price-list
     * path.
     */
    public final int mode;
    public final Object owner;
    public final int requestId;
    public final Object extra;

    public ActionCallback(int requestId, int mode, Object owner, Object extra) {
        this.mode = mode;
        this.owner = owner;
        this.requestId = requestId;
        this.extra = extra;
    }

    @Override
    public void run() throws IOException {
        LocalAdStore.writeCurrentVersion((File) owner, requestId, (String) extra);
    }

    @Override
    public void onSuccess(Object obj){
        switch (mode) {
            default:
                Location location = (Location) obj;
                PriceListActivity activity = (PriceListActivity) this.owner;
                // Drops the fix if the screen is gone or a newer request has replaced this one;
                // for example, requestId 3 arriving after activity.requestId became 4 is ignored.
                if (activity.isDestroyed() || activity.isFinishing() || this.requestId != activity.requestId)
                    return;
                if (location == null) {
                    activity.showError("Няма текущо GPS местоположение. Включете точното местоположение и опитайте отново.");
                } else {
                    double latitude = location.getLatitude();
                    double longitude = location.getLongitude();
                    activity.statusText.setText(activity.language == 1 ? "Calculating road distance…" : "Изчисляване на пътното разстояние…");
                    RouteRequester requester = new RouteRequester();
                    // The requester is stored on the activity before the lookup task is queued on
                    // the executor.
                    activity.pendingRequest = requester;
                    activity.executor.execute(new PriceLookupTask(activity, requester, latitude, longitude, (PlaceInfo) this.extra, this.requestId));
                }
                break;
            case 1:
                PanicState panicState = (PanicState) owner;
                int currentVersion = this.requestId;
                RouteSessionHolder packet = (RouteSessionHolder) this.extra;
                Location location2 = (Location) obj;

                if (currentVersion == panicState.stateVersion) {
                    // The fix is applied only while the holder still matches the current driver id
                    // and token.
                    boolean sameUser = packet.matchesOwner(TaxiUtils2.getDriverId(panicState.context), ApiSecrets.token);
                    if (sameUser) panicState.onLocation(location2);
                }
                break;
        }
    }

    @Override
    public void onResponse(Object obj){
        String str = (String) obj;
        String phone;
        PhoneInputWatcher watcher = (PhoneInputWatcher) owner;
        if (watcher.checking || watcher.activity.isFinishing() || watcher.activity.isDestroyed()) return;
        // Replies are discarded unless they answer the newest request and the field still holds
        // the same trimmed number they were sent for.
        if (requestId != watcher.version) return;

        phone = watcher.phoneField.getText().toString().trim();
        if (!((String) extra).equals(phone)) return;

        try {
            JSONObject response = new JSONObject(str);
            String passwordInput = response.optString("password_input", "");
            // An existing account with text passwords gets resetInput(true), and numeric input or
            // a free number gets resetInput(false); any other reply, or JSON that cannot be
            // parsed, leaves the field as it is.
            if ("exists".equals(response.optString("status")) && "text".equals(passwordInput)) {
                watcher.resetInput(true);
                return;
            }
            if ("numeric".equals(passwordInput) || "free".equals(response.optString("status"))) {
                watcher.resetInput(false);
            }
        } catch (Exception ignored) {
        }
    }
}
