/*
 * One shared callback object whose four methods serve four unrelated asynchronous results. Each
 * method casts the generic owner and payload fields to the types it expects. onResponse handles a
 * login JSON reply for a MainActivity and a phone string, and onComplete takes a location task
 * result for a ReportDialogActivity checked against a session key. onFailure clears a Map's
 * location callback when the GPS subscription fails, and onSuccess rebroadcasts a LocationService
 * fix inside the app. An instance works only for the callback whose casts match how it was built;
 * any other pairing throws ClassCastException.
 */
package com.example.taxipro;

import android.location.Location;

import com.android.volley.Response;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import org.json.JSONObject;

public final class AppCallbacks implements OnSuccessListener, Response.Listener<JSONObject>, OnFailureListener, OnCompleteListener {
    /**
     * Receiver of the callback. Its runtime type depends on which interface method will fire.
     */
    public final Object owner;
    public final Object payload;

    public AppCallbacks(Object owner, Object payload) {
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public void onResponse(JSONObject response) {
        MainActivity activity = (MainActivity) owner;
        String phone = (String) payload;
        
        int defaultState = MainActivity.DEFAULT_STATE;
        // A reply that arrives after the login screen has closed is dropped, so no UI work or
        // navigation runs on a dead activity.
        if (activity.isFinishing() || activity.isDestroyed()) return;
        activity.setLoading(false);
        android.util.Log.d("LoginResponse", "Login response received");
        try {
            // getString throws JSONException when status is missing, which lands in the catch and
            // shows the generic error.
            if (response.getString("status").equals("success")) {
                ApiErrorHelper.saveToken(response);
                JSONObject driver = response.getJSONObject("driver");
                // id, f_name and l_name are required. A missing one aborts before anything is
                // stored, because apply only runs at the end.
                String id = driver.getString("id");
                String fName = driver.getString("f_name");
                String lName = driver.getString("l_name");
                String role = driver.optString("role", "USER");
                String city = driver.optString("city", "");
                android.content.SharedPreferences.Editor edit = activity.getSharedPreferences("driver_prefs", 0).edit();
                edit.putString("id", id);
                edit.putString("f_name", fName);
                edit.putString("l_name", lName);
                // The phone as the server keeps it, as whoami stores it later (saveDriverPrefs).
                edit.putString("phone", driver.optString("phone", phone));
                edit.putBoolean("isLoggedIn", true);
                edit.putString("role", role);
                edit.putString("city", city);
                edit.apply();
                KeyUtils.syncPendingNickname(activity);
                activity.startActivity(new android.content.Intent(activity, WelcomeActivity.class));
                // finish takes the login screen off the back stack, so pressing back from
                // WelcomeActivity does not return to it.
                activity.finish();
            } else {
                String msg = response.optString("message", "Неуспешен вход");
                activity.showError(msg);
            }
        } catch (org.json.JSONException e) {
            e.printStackTrace();
            activity.showError("Сървърът върна неочакван отговор. Опитайте отново.");
        }
    }

    @Override
    public void onComplete(Task task) {
        ReportDialogActivity activity = (ReportDialogActivity) owner;
        String key = (String) payload;
        // Cleared before any early return, so the field never keeps pointing at a finished
        // request.
        activity.pendingRequest = null;
        // The result is ignored if the screen is gone, if the key saved when the request began no
        // longer equals SessionGate.computeKey, or if the task failed or gave no location.
        if (activity.isFinishing() || activity.isDestroyed() || !key.equals(SessionGate.computeKey(activity)) || !task.isSuccessful() || task.getResult() == null) {
            return;
        }
        Location location = (Location) task.getResult();
        // The check and the store run under one class-wide lock, so two results racing in cannot
        // both pass isRecentFix and both call onLocation.
        synchronized (SessionGate.class) {
            if (SessionGate.isRecentFix(activity)) return;
            SessionGate.onLocation(activity, location);
        }
    }

    @Override
    public void onFailure(Exception e) {
        Map map = (Map) owner;
        LocationCallbackRelay relay = (LocationCallbackRelay) payload;
        // Only clears the field if it still holds this relay, so a newer callback registered since
        // then is left in place.
        if (map.locationCallback == relay) {
            map.locationCallback = null;
        }
        android.util.Log.w("TaxiProMap", "GPS subscription failed", e);
    }

    @Override
    public void onSuccess(Object result) {
        LocationService service = (LocationService) owner;
        RouteSessionHolder session = (RouteSessionHolder) payload;
        Location loc = (Location) result;
        // Results that arrive after shutdown has begun are dropped.
        if (service.shuttingDown) return;
        // A 0.0 in either coordinate counts as no fix. For example, a fix at (0.0, 23.3) is
        // discarded.
        if (session.checkSession() && loc != null && loc.getLatitude() != 0.0 && loc.getLongitude() != 0.0) {
            android.content.Intent intent = new android.content.Intent("com.example.taxipro.LOC_UPDATE");
            intent.putExtra("lat", loc.getLatitude());
            intent.putExtra("lon", loc.getLongitude());
            intent.putExtra("accuracy", loc.getAccuracy());
            intent.putExtra("time", loc.getTime());
            // LocalBroadcastManager delivers only to receivers inside this app's process.
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(service).sendBroadcast(intent);
        }
    }
}
