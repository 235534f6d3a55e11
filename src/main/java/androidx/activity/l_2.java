/*
 * Runs one deferred action, with i choosing the action, j its target, k a request number and l its
 * data. Some cases deliver activity results or launch an intent. Others download fixed cameras or
 * traffic signals off the UI thread and post parsed map features back with runOnUiThread. Case 5
 * feeds its results to case 3, and cases 2, 3 and 7 drop work whose request number no longer
 * matches the target's current request.
 */
package androidx.activity;

import android.content.Intent;
import android.content.IntentSender;
import android.util.Log;

import com.example.taxipro.ConfigDefaults;
import com.example.taxipro.TaxiUtils;
import com.example.taxipro.Map;
import com.example.taxipro.ConditionCheck;
import com.example.taxipro.RouteSessionHolder;
import com.example.taxipro.RoadEventUpdateTask;
import com.example.taxipro.MapController;
import com.example.taxipro.BaseActivity;
import com.example.taxipro.DeferredActionRunnable2;
import com.google.android.gms.internal.firebase_auth_api.StoredSession;

import eu.lanlenor.authtest.ReminderManager;
import eu.lanlenor.authtest.SessionStore;
import eu.lanlenor.authtest.SmsRegistrationActivity;

import androidx.activity.result.ActivityResultRegistry;
import androidx.activity.result.contract.ActivityResultContract;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.maplibre.geojson.Feature;
import org.maplibre.geojson.Point;

public final class l_2 implements Runnable {
    public final int i;
    public final Object j;
    public final int k;
    public final Object l;

    /**
     * Argument order differs from the fields: the first int becomes the request number k and the
     * second the action i, so new l_2(k, 3, map, list) schedules case 3.
     */
    public l_2(int i, int i2, Object obj, Object obj2) {
        this.i = i2;
        this.j = obj;
        this.k = i;
        this.l = obj2;
    }

    /**
     * Here the last int is the action i, the other the request number k, and the Cloneable becomes
     * the payload l.
     */
    public l_2(BaseActivity activity, Cloneable cloneable, int i, int i2) {
        this.i = i2;
        this.j = activity;
        this.l = cloneable;
        this.k = i;
    }

    public final void run() {
        // i selects the action, j is its target, k a request code and l the payload
        switch (this.i) {
            case 0:
                // A synchronous result goes straight to the registry. An unknown request code drops
                // it; with no callback it is parked until one registers.
                Object obj = ((ActivityResultContract.SynchronousResult) this.l).getValue();
                ((ActivityResultRegistry) this.j).dispatchResult(this.k, obj);
                break;
            case 1:
                // A failed IntentSender launch is reported as a result with code 0
                // (Activity.RESULT_CANCELED) whose intent carries the exception under the
                // contract's extra key.
                Intent intent = new Intent().setAction("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST").putExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION", (IntentSender.SendIntentException)this.l);
                ((ActivityResultRegistry) this.j).dispatchResult(this.k, 0, intent);
                break;
            case 2:
                MapController roadEventsMapController = (MapController) this.j;
                // Replies to an older request are dropped so a slow response cannot overwrite
                // newer road events.
                if (roadEventsMapController.isCurrentRequest(this.k)) {
                    roadEventsMapController.events = (ArrayList) this.l;
                    roadEventsMapController.updateButtonStatus();
                    roadEventsMapController.updateMarkers();
                }
                break;
            case 3:
                Map map = (Map) this.j;
                // Signals are applied only while the map is started, the reply belongs to the
                // latest request number and the activity is neither finishing nor destroyed.
                if (map.started && this.k == map.requestCounter && !map.isFinishing() && !map.isDestroyed()) {
                    map.updateSignals((ArrayList) this.l);
                }
                break;
            case 4:
                final int i2 = this.k;
                RouteSessionHolder routeSessionHolder = (RouteSessionHolder) this.l;
                final Map map2 = (Map) this.j;
                map2.getClass();
                final ArrayList arrayList = new ArrayList();
                Exception error = null;

                try {
                    JSONArray jSONArrayFetchFixedCameras = TaxiUtils.fetchFixedCameras(ConfigDefaults.DEFAULT_CONFIG, new ConditionCheck(map2, i2, routeSessionHolder, 0));

                    for (int i4 = 0; i4 < jSONArrayFetchFixedCameras.length(); i4++) {
                        JSONObject jSONObject = jSONArrayFetchFixedCameras.getJSONObject(i4);
                        // The JSON gives latitude then longitude, but Point.fromLngLat takes
                        // longitude first, hence the swapped order below.
                        double d = jSONObject.getDouble("latitude");
                        double d2 = jSONObject.getDouble("longitude");
                        int iOptInt = jSONObject.optInt("speed_limit", 0);
                        Feature featureFromGeometry = Feature.fromGeometry(Point.fromLngLat(d2, d));
                        featureFromGeometry.addNumberProperty("speed_limit", iOptInt);
                        // camera_style is used when present, with icon_kind as its fallback for
                        // the legacy test.
                        String string = jSONObject.optString("camera_style", jSONObject.optString("icon_kind"));
                        // Icon choice, for example: camera_style legacy gives legacy-fixed-camera;
                        // else icon_kind axis gives axis-fixed-camera; else speed_limit 50 gives
                        // fixed-camera-sign-50, and a missing limit gives fixed-camera-sign-0.
                        featureFromGeometry.addStringProperty("icon",
                                "legacy".equals(string) ? "legacy-fixed-camera" :
                                "axis".equals(jSONObject.optString("icon_kind")) ? "axis-fixed-camera" :
                                "fixed-camera-sign-" + iOptInt);

                        if (jSONObject.has("id")) {
                            featureFromGeometry.addNumberProperty("camera_id", jSONObject.optLong("id"));
                        }

                        arrayList.add(featureFromGeometry);
                    }
                } catch (Exception e) {
                    // A failure midway keeps the features already added, so the UI task can
                    // receive both a partial list and the error, which stays null on success.
                    error = e;
                    Log.e("TaxiProFixedCameras", "Fixed camera download failed", e);
                }

                final Exception finalError = error;
                // Posted on every path, success or failure, so the map always hears back for
                // request i2.
                map2.runOnUiThread(new RoadEventUpdateTask(map2, i2, routeSessionHolder, finalError, arrayList, 3));
                break;
            case 5:
                Call signalRequest = (Call) this.l;
                Map map3 = (Map) this.j;
                map3.getClass();
                // Call.execute blocks, so this case must run off the UI thread; try-with-resources
                // closes the response on each path.
                try (Response response = signalRequest.execute()) {
                    ResponseBody body;
                    if (response.isSuccessful() && (body = response.body()) != null) {
                        JSONObject jSONObject2 = new JSONObject(body.string());
                        // Only a status of success, in any letter case, together with a signals
                        // array leads to an update; any other reply posts nothing for case 3.
                        if ("success".equalsIgnoreCase(jSONObject2.optString("status"))) {
                            JSONArray signals = jSONObject2.optJSONArray("signals");
                            if (signals != null) {
                                ArrayList arrayList2 = new ArrayList();

                                for (int i6 = 0; i6 < signals.length(); i6++) {
                                    JSONObject jSONObject3 = signals.getJSONObject(i6);
                                    double d3 = jSONObject3.getDouble("latitude");
                                    double d4 = jSONObject3.getDouble("longitude");
                                    // A missing type becomes an empty string before normalization,
                                    // and signals whose type gets no icon from signalIconName are
                                    // skipped.
                                    String strNormalizeType = TaxiUtils.normalizeType(jSONObject3.optString("type", ""));
                                    String icon = Map.signalIconName(strNormalizeType);

                                    if (icon != null) {
                                        Feature featureFromGeometry2 = Feature.fromGeometry(Point.fromLngLat(d4, d3));
                                        featureFromGeometry2.addStringProperty("icon", icon);
                                        featureFromGeometry2.addStringProperty("type", strNormalizeType);

                                        if (jSONObject3.has("id")) {
                                            featureFromGeometry2.addNumberProperty("signal_id", jSONObject3.optLong("id"));
                                        }

                                        arrayList2.add(featureFromGeometry2);
                                    }
                                }

                                // Passes the features to case 3 with the same request number,
                                // which rejects stale replies there; it is posted before the
                                // completion task in finally, so the UI thread applies the signals
                                // first.
                                map3.runOnUiThread(new l_2(this.k, 3, map3, arrayList2));
                            }
                        }
                    }
                } catch (Exception e2) {
                    // Network, body and JSON errors are logged and swallowed, and no partial list
                    // is posted.
                    Log.e("TaxiProSignals", "Signal download failed", e2);
                } finally {
                    // The map is told the request finished on every path
                    map3.runOnUiThread(new DeferredActionRunnable2(map3, this.k, 3));
                }
                break;
            case 6:
                // Delegates to BaseActivity.launchForResult with l as the intent and k as the
                // request code.
                BaseActivity.launchForResult((BaseActivity) this.j, (Intent) this.l, this.k);
                break;
            case 7:
                com.google.android.recaptcha.internal.v_2 verification = (com.google.android.recaptcha.internal.v_2) this.l;
                int i7 = SmsRegistrationActivity.INITIAL_STATE;
                SmsRegistrationActivity smsRegistrationActivity = (SmsRegistrationActivity) this.j;
                if (smsRegistrationActivity.isCurrentRequest(this.k)) {
                    try {
                        StoredSession firebaseUser = new StoredSession((String) verification.l, (String) verification.j);
                        SessionStore sessionStore = new SessionStore(smsRegistrationActivity);
                        StoredSession currentUser = smsRegistrationActivity.registeredUser;

                        // The current user's token is passed, or null when no user is registered
                        // yet; a false return is turned into an IOException so it reaches the same
                        // dialog as other errors.
                        if (sessionStore.updateIfToken(currentUser == null ? null : currentUser.token, firebaseUser)) {
                            smsRegistrationActivity.recaptchaClient = verification;
                            // The verification is kept on the activity and its fields saved as
                            // account data before verifyCaptcha runs.
                            ReminderManager.saveAccountData(smsRegistrationActivity, new StoredSession((String) verification.l, (String) verification.j), (JSONObject) verification.k);
                            smsRegistrationActivity.verifyCaptcha();
                        } else {
                            throw new IOException("Входът е променен. Продължи към профила си.");
                        }
                    } catch (Exception e3) {
                        // Every failure in this block, including a rejected update, ends in
                        // showReadyDialog with the exception's message.
                        smsRegistrationActivity.showReadyDialog(e3.getMessage());
                    }
                }
                break;
            default:
                // The library's own result forwarding (the forwarder's handler.deliver(k, l)) has no
                // counterpart in the androidx.activity served here, and no app code builds it.
                throw new IllegalStateException("l_2 action " + this.i);
        }
    }
}
