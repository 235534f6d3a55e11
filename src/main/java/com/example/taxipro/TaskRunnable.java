/*
 * Runs one of many small deferred actions, chosen by kind, on a target object with one argument.
 * Each case casts both objects to the types it expects, so a wrongly typed pair throws
 * ClassCastException. Several kinds chain together: kind 15 loads local ad files and posts kind 14
 * to the UI thread. Kind 14 runs kind 13 only while the activity is alive, and kind 13 runs its
 * Runnable only while the account is valid. The extra constructor builds kind 7 for a drawer view
 * and a session holder.
 */
package com.example.taxipro;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;

import org.json.JSONObject;

import eu.lanlenor.authtest.ReminderManager;

public final class TaskRunnable implements Runnable {

    public final int kind;

    public final Object target;
    public final Object argument;

    public TaskRunnable(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }
    @Override
    public final void run() {
        switch (kind) {

            case 0: {
                ResultCallback listener = (ResultCallback) target;
                // Reports the response status as text, for example "HTTP 500".
                listener.onError("HTTP " + ((okhttp3.Response) argument).code());
                break;
            }
            // Uses the JSON status field, or "грешка" when the key is missing.
            case 1: {
                ((ResultCallback) target).reportError(((JSONObject) argument).optString("status", "грешка"));
                break;
            }
            case 2: {
                // A tap on the road-event banner marks that event passed and hides the banner.
                JourneyTracker svc = (JourneyTracker) target;
                RoadEventItem cand = (RoadEventItem) argument;

                ((HashSet) svc.queue.primary).add(cand.label);
                // reset() runs after the event's label has been added to the HashSet held in
                // queue.primary.
                svc.reset();
                break;
            }
            case 3: {
                MapController mapper = (MapController) target;
                String statusMessage = (String) argument;

                if (statusMessage.equals(ApiSecrets.token))
                    ApiErrorHelper.handleSessionError(mapper.activity, statusMessage);

                break;
            }
            case 4: {
                // Locking the ApiSecrets class object keeps the token check and clear from
                // interleaving with other code that locks the same object.
                synchronized (ApiSecrets.class) {
                    String before = (String) target;
                    Context ctx = (Context) argument;
                    String current = ApiSecrets.token;
                    // Acts only while the token captured earlier is non-empty and still current,
                    // so a token that has since changed is left in place.
                    if (before != null && !before.isEmpty() && before.equals(current)) {
                        // When ReminderManager is not ready, the account-data step is skipped.
                        // When it is ready, a false result from clearAccountData stops the logout
                        // and leaves everything as it was.
                        if (!ReminderManager.isReady() || ReminderManager.clearAccountData(ctx, before)) {
                            ApiSecrets.clearToken();
                            ctx.getSharedPreferences("driver_prefs", Context.MODE_PRIVATE)
                                    .edit()
                                    .putBoolean("isLoggedIn", false)
                                    .putBoolean("session_reauthentication_required", true)
                                    .apply();
                            try {
                                // Stopping the location service is best effort: a failure is
                                // logged and the logout goes on.
                                ctx.stopService(new Intent(ctx, LocationService.class));
                            } catch (Exception e) {
                                Log.e("AuthSession", "stopService failed", e);
                            }
                            // In the foreground, the reauthentication flag is removed again and
                            // MainActivity starts as a fresh task. In the background, the flag
                            // stays set.
                            if (GlobalClass.isAppInForeground()) {
                                ctx.getSharedPreferences("driver_prefs", Context.MODE_PRIVATE)
                                        .edit()
                                        .remove("session_reauthentication_required")
                                        .apply();
                                Intent i = new Intent(ctx, MainActivity.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                ctx.startActivity(i);
                            }
                            break;
                        }
                        break;
                    } else {
                        break;
                    }
                }
            }
            case 5: {
                Context app = ((Context) target).getApplicationContext();
                BroadcastReceiver.PendingResult pr = (BroadcastReceiver.PendingResult) argument;
                try {
                    ServiceController.updateActiveState(app, true);

                } finally {
                    // finish() runs in a finally block, so the broadcast's pending result is
                    // released even if updateActiveState throws.
                    pr.finish();
                }
                break;
            }
            case 6: {
                DeviceSettingsActivity activity = (DeviceSettingsActivity) target;
                int[] data = (int[]) argument;
                int idx = data[0];

                // Because of short-circuiting, nothing is written for an index outside 0 to 5 or
                // equal to 2; for example, 2 or 6 reports the failure message. commit() is used
                // because its boolean result decides which message is shown.
                boolean saved = idx >= 0 && idx < 6 && idx != 2
                        && activity.getSharedPreferences("button_frames", Context.MODE_PRIVATE)
                        .edit()
                        .putInt("selected", idx)
                        .commit();

                if (saved) {
                    activity.pickLocalized("Запаметено", "Saved");
                    activity.showMainMenu();
                } else {
                    activity.pickLocalized("Цветът не може да се запамети", "Could not save colour");
                }
                break;
            }
            case 7: {
                // Acts only if the view is still the one DrawerController currently holds;
                // checkSession then picks the valid or invalid handler.
                if (DrawerController.view == ((View) target)) {
                    RouteSessionHolder holder = (RouteSessionHolder) argument;
                    if (!holder.checkSession()) {
                        DrawerController.onSessionInvalid();
                    } else
                        DrawerController.onSessionValid();
                }
                break;
            }
            case 8: {
                FriendsActivity act = (FriendsActivity) target;
                JSONObject row = (JSONObject) argument;

                String fid = row.optString("id");

                // Skipped unless the screen is started, not in settings mode, not busy, has a
                // valid session and is not finishing.
                if (!act.started || act.settingsMode || act.busy || !act.isSessionValid() || act.isFinishing()) break;

                // The row timers and the pending refresh stop before the request, and setting busy
                // makes later taps return at the guard above.
                act.stopRowTimers();
                act.handler.removeCallbacks(act.refreshRunnable);
                act.busy = true;
                // The incremented requestId is handed to the response callback along with the
                // friend id.
                final int req = ++act.requestId;
                JSONObject dialData = new JSONObject();
                try {
                    dialData.put("action", "dial").put("friend_id", fid);
                } catch (Exception e) {
                    // If building the body fails, busy is cleared again so that later taps are not
                    // skipped.
                    act.busy = false;
                    break;
                }
                TaxiUtils2.sendAuthorizedRequest(act, act.lock, dialData, new d4.e_2(act, req, fid, 6));
                break;
            }
            case 9: {
                ((LocationService) target).handleSignal((TrafficSignal) argument);
                break;
            }

            case 10: {
                ReportDialogActivity act = (ReportDialogActivity) target;
                // The dialog flag is always cleared and the passed Runnable always runs, but the
                // close button is re-enabled only while the activity is alive.
                act.dialogShown = false;
                if (!act.isFinishing() && !act.isDestroyed()) {
                    act.findViewById(act.getCloseButtonId()).setEnabled(true);
                }
                Runnable resetPostCallback = (Runnable) argument;
                resetPostCallback.run();
                break;
            }
            case 11: {
                BaseActivity act = (BaseActivity) target;
                if (act.isFinishing() || act.isDestroyed())
                    break;
                ViewGroup root = (ViewGroup) argument;
                // With no child there is nothing to inset. Otherwise the current root insets are
                // dispatched to the first child at once, and a new insets pass is also requested.
                if (root.getChildCount() == 0)
                    break;
                View child = root.getChildAt(0);
                androidx.core.view.WindowInsetsCompat insets = androidx.core.view.ViewCompat.getRootWindowInsets(child);
                if (insets != null)
                    androidx.core.view.ViewCompat.dispatchApplyWindowInsets(child, insets);
                androidx.core.view.ViewCompat.requestApplyInsets(child);
                break;
            }
            case 12: {
                BaseActivity.launch((BaseActivity) target, (Intent) argument);
                break;
            }
            case 13: {
                AdSlotsAdapter r = (AdSlotsAdapter) target;
                // The Runnable runs only while the adapter's driver id and session token still
                // pass isAccountValid.
                if (r.isAccountValid(r.driverId, r.sessionToken)) {
                    Runnable onComplete = (Runnable) argument;
                    onComplete.run();
                }
                break;
            }
            case 14: {
                AdSlotsActivity act = (AdSlotsActivity) target;
                // Skips the Runnable once the activity is finishing or destroyed, so UI work does
                // not land on a closed screen.
                if (act.isFinishing() || act.isDestroyed()) break;
                ((Runnable) argument).run();
                break;
            }
            case 15: {
                AdSlotsTask request = (AdSlotsTask) argument;
                AdSlotsAdapter r = (AdSlotsAdapter) target;
                try {
                    File dir = r.imageCacheDir;
                    // A missing cache directory goes down the same path as a read failure.
                    if (dir == null) throw new IOException("Storage unavailable");
                    // Loads ad slots 1 through 4 from the cache directory; any IOException stops
                    // the loop.
                    for (int i = 1; i <= 4; i++) {
                        LocalAdStore.loadLocalAd(dir, i);
                    }
                    Runnable applyRunnable = new TaskRunnable(13, r, request);
                    Activity activity = r.activity;
                    Runnable uiTask = new TaskRunnable(14, activity, applyRunnable);
                    activity.runOnUiThread(uiTask);
                } catch (IOException e) {
                    // On failure, the same UI-thread and account checks guard a StateResetTask
                    // instead of the request.
                    Runnable resetTask = new StateResetTask(r, 0);
                    Runnable applyRunnable = new TaskRunnable(13, r, resetTask);
                    Activity activity = r.activity;
                    Runnable uiTask = new TaskRunnable(14, activity, applyRunnable);
                    activity.runOnUiThread(uiTask);
                }
                break;
            }
            default: {
                Exception exception = (Exception) argument;
                final int RC_CHECK_LOCATION = 9001;
                menu parent = (menu) target;
                try {
                    // A resolvable settings error starts the system resolution flow with request
                    // code 9001. On Android 14 and later, the options let the PendingIntent start
                    // an activity from the background.
                    if (exception instanceof com.google.android.gms.common.api.ResolvableApiException) {
                        com.google.android.gms.common.api.ResolvableApiException apiException = (com.google.android.gms.common.api.ResolvableApiException) exception;
                        if (apiException.getResolution() != null) {
                            Bundle options = Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
                                    ? ActivityOptions.makeBasic().setPendingIntentBackgroundActivityStartMode(
                                            ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED).toBundle()
                                    : null;
                            parent.startIntentSenderForResult(
                                    apiException.getResolution().getIntentSender(),
                                    RC_CHECK_LOCATION,
                                    null, 0, 0, 0,
                                    options
                            );
                        }
                        // waitingForLocation is set for any resolvable error, whether or not a
                        // resolution was started.
                        parent.waitingForLocation = true;
                    } else {
                        // Any other error, or any exception while starting the resolution, falls
                        // back to starting the location service directly.
                        parent.startLocationService();
                    }
                } catch (Exception ex) {
                    parent.startLocationService();
                }
                break;
            }
        }
    }

    /**
     * Builds kind 7; the context argument is not stored.
     */
    public TaskRunnable(View view, RouteSessionHolder holder, Context context) {
        this.kind = 7;
        this.target = view;
        this.argument = holder;
    }
}
