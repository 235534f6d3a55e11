/*
 * Sends the app version and package name to the server, at most once per driver-and-token pair
 * within a cooldown. Static state shared by all callers does the throttling. Both entry points are
 * synchronized on the class, so checking and updating lastReportedKey, lastReportTime and
 * pendingReport happen as one step.
 */
package com.example.taxipro;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AppVersionReporter {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static final app.cronet.StartupTask reportLock = new app.cronet.StartupTask(4);
    public static Activity currentActivity;
    /**
     * Token object for the in-flight request. It is also the Volley tag and is handed to both
     * result listeners.
     */
    public static Object pendingReport;
    public static long lastReportTime;
    public static String lastReportedKey = "";

    public static synchronized void report(Context context) {
        sendAppInfo(context, false);
    }

    /**
     * allowRepeat shortens the cooldown from 15 s to 2 s. For example, a second call 5 s after the
     * first is sent only when allowRepeat is true and no request is pending.
     */
    public static synchronized void sendAppInfo(Context context, boolean allowRepeat) {
        Context appContext = context.getApplicationContext();
        String driverId = TaxiUtils2.getDriverId(appContext);
        String apiKey = ApiSecrets.token;
        if (driverId.isEmpty() || apiKey == null || apiKey.isEmpty()) {
            return;
        }
        String requestKey = driverId + ":" + apiKey;
        // elapsedRealtime is monotonic, so wall-clock changes cannot shorten or stretch the
        // cooldown.
        long now = SystemClock.elapsedRealtime();
        // Skips the report while one is pending or the same key was sent recently.
        if (requestKey.equals(lastReportedKey) && (pendingReport != null || now - lastReportTime < (allowRepeat ? 2000 : 15000))) {
            return;
        }
        lastReportedKey = requestKey;
        lastReportTime = now;
        Object request = new Object();
        pendingReport = request;
        JSONObject requestData = new JSONObject();
        try {
            requestData.put("app_version", "0.132.1").put("app_version_code", 142).put("app_package", appContext.getPackageName());
        } catch (JSONException ignored) {
        }
        AuthHeaderRequest apiRequest = new AuthHeaderRequest(requestData, new CallbackTask(request, apiKey, appContext), new ActionListener(17, request), apiKey);
        apiRequest.setTag(request);
        // Caching is off, so each report really reaches the server.
        apiRequest.setShouldCache(false);
        RequestQueueHolder.getRequestQueue(appContext).add(apiRequest);
    }
}
