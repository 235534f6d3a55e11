/*
 * Runs one deferred action chosen by kind, casting payload to the type that kind expects, so every
 * poster must pair a kind with a matching payload or run throws ClassCastException. Kinds 0 to 16
 * each act on one helper, screen or request. Any other kind, negative values included, falls to
 * the default branch, which treats the payload as an UpdateActivity and prepares its downloaded
 * update. The object holds no mutable state of its own; everything it changes lives in the
 * payload, and the default branch reports back by posting to the owner's main handler.
 */
package com.example.taxipro;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.IOException;

/**
 * Runnable that performs one of several small deferred actions on its payload, chosen by {@code kind}.
 */
public final class ActionRunnable implements Runnable {
    /**
     * Selects the branch in run; values outside 0..16 reach the default update-preparation branch.
     */
    public final int kind;
    /**
     * Its runtime type must match kind, since each branch casts it without checking.
     */
    public final Object payload;

    public ActionRunnable(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                MapController map = (MapController) payload;
                // The null check makes a repeated run harmless: the dialog is dismissed once and
                // the field cleared, so later runs skip it.
                if (map.dialog != null) {
                    map.dialog.dismiss();
                    map.dialog = null;
                }
                return;
            }
            case 1: {
                SearchBaseActivity activity = (SearchBaseActivity) payload;
                int style = AppUtils.getSelectedButtonStyle(activity);
                // The tint for the chosen button style is applied starting from the window's decor
                // view.
                ImageTintHelper.applyTint(activity.getWindow().getDecorView(), style);
                return;
            }
            case 2: {
                SharedPreferences prefs = (SharedPreferences) payload;
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, without blocking the calling thread.
                prefs.edit().putInt("practice_version", 142).apply();
                return;
            }
            case 3: {
                HoldToConfirmView.performDelayedClick((HoldToConfirmView) payload);
                return;
            }
            case 4: {
                // No app code posts this kind. The payload is an OkHttp request; its obfuscated m()
                // is taken as cacheControl(), which parses and caches the Cache-Control directives.
                okhttp3.Request request = (okhttp3.Request) payload;
                request.cacheControl();
                return;
            }
            case 5: {
                SignalAlertController controller = (SignalAlertController) payload;
                controller.tick();
                return;
            }
            case 6: {
                ActivityMenuHelper feedback = (ActivityMenuHelper) payload;
                // Only a press that is still held, has not moved or been cancelled, and that
                // canStartPress allows goes further; otherwise the run ends silently.
                if (feedback.pressActive && !feedback.pressMoved && !feedback.pressCancelled && feedback.canStartPress()) {
                    long pressedMs = SystemClock.uptimeMillis() - feedback.pressStartTime;
                    View target = feedback.button;
                    // A long press needs 1500 ms of holding; if this runs early, longPressRunnable
                    // is reposted for the remainder, e.g. pressed 400 ms ago means a repost after
                    // 1100 ms.
                    if (pressedMs < 1500L) {
                        target.postDelayed(feedback.longPressRunnable, 1500L - pressedMs);
                    } else {
                        // Setting pressMoved makes the first check above fail on any later run, so
                        // the action fires once per press.
                        feedback.pressMoved = true;
                        feedback.cancelHighlight();
                        // alertStyle decides whether the held button clicks itself or only shows
                        // its content description as a hint.
                        if (feedback.alertStyle) {
                            target.performClick();
                        } else {
                            ActivityCleanup.showHint(feedback.host, target, feedback.contentDescription);
                        }
                    }
                }
                return;
            }
            case 7: {
                // One round of LocationService's message watchdog (ClientInfoProvider + InfoPollTask).
                ClientInfoProvider provider = (ClientInfoProvider) payload;
                // A provider that is not running ignores the round.
                if (provider.running) {
                    android.content.Context context = (android.content.Context) provider.activity;
                    // Without a stored driver id there is nothing to poll, so the provider is
                    // cleared instead of sending a request.
                    if (!UpdateUtils.hasDriverId(context)) {
                        provider.clear();
                    } else {
                        String driverId = TaxiUtils2.getDriverId(context);
                        String appKey = ApiSecrets.token;
                        // Sends the poll with the ?summary=1 query and InfoPollTask.TAG, passing
                        // the provider, driver id and key along with it.
                        UiHelpers.sendRequest(context, InfoPollTask.TAG, null,
                                new B0.e_2(27, provider, driverId, appKey, false), "?summary=1");
                    }
                }
                return;
            }
            case 8: {
                ((ClientInfoProvider) payload).refresh();
                return;
            }
            case 9: {
                ((PartnerList) payload).reload();
                return;
            }
            case 10: {
                PhoneInputWatcher task = (PhoneInputWatcher) payload;
                // The check is skipped while task.checking is set.
                if (!task.checking) {
                    String phone = task.phoneField.getText().toString().trim();
                    // task.version is captured at send time and handed to ActionCallback together
                    // with the trimmed phone.
                    final int generation = task.version;
                    ActionCallback stale = new ActionCallback(generation, 2, task, phone);
                    com.android.volley.Request request = new CheckPhoneRequest(0, phone,
                            new InsetsListener(10), stale);
                    // Tagging with task.lock lets the Volley queue cancel every request carrying
                    // that tag in one call.
                    request.setTag(task.lock);
                    // 8000 ms timeout, zero retries and backoff multiplier 1: a slow server fails
                    // after a single attempt instead of being asked again.
                    request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(8000, 0, 1f));
                    RequestQueueHolder.getRequestQueue(task.activity).add(request);
                }
                return;
            }
            case 11: {
                ((PressHighlightTouchListener) payload).tryPerformClick();
                return;
            }
            case 12: {
                // Scroll the focused text field into view with a 12dp margin above and below.
                OverlayPanel panel = (OverlayPanel) payload;
                View focused = panel.findFocus();
                // Only text editors are scrolled; with no focus or a non-editor view the run does
                // nothing.
                if (focused == null || !focused.onCheckIsTextEditor()) return;
                // The rectangle is in the focused view's own coordinates: for a 40px field with
                // dp(12) = 36 it spans -36 to 76, and false allows a non-immediate scroll.
                int top = -panel.dp(12);
                int bottom = focused.getHeight() + panel.dp(12);
                focused.requestRectangleOnScreen(new Rect(0, top, focused.getWidth(), bottom), false);
                return;
            }
            case 13: {
                ((SignalBannerActivity) payload).closeBanner();
                return;
            }
            case 14: {
                RoadEventCache task = (RoadEventCache) payload;
                // The callback is taken before cancelPending runs, so whatever cancelPending does
                // to the task's fields, the captured value is the one invoked below.
                TaskRunnable callback = (TaskRunnable) task.cachedDriverId;
                task.cancelPending();
                if (callback == null) return;
                Activity owner = (ReportDialogActivity) task.context;
                // The callback is skipped once the owning screen is finishing or destroyed, so it
                // never acts on a dead activity.
                if (owner.isFinishing() || owner.isDestroyed()) return;
                callback.run();
                return;
            }
            case 15: {
                ((LongPressTouchListener) payload).tryFireLongPress();
                return;
            }
            case 16: {
                ((TariffSettingsActivity) payload).finish();
                return;
            }
            default: {
                // Prepares the downloaded update off the main thread, then hands the file or the error text back.
                UpdateActivity owner = (UpdateActivity) payload;
                File apk = null;
                String failure = null;
                try {
                    File cacheDir = owner.getCacheDir();
                    File updateCache = new File(cacheDir, "updates");
                    // Old files in the updates folder are pruned against the current time before
                    // the new file is staged there.
                    UpdateUtils.deleteStaleFiles(updateCache, System.currentTimeMillis());
                    apk = UpdateUtils.stageVerifiedApk(owner.targetFile, updateCache);
                    // verifyApk may throw for an unacceptable file; such non-IO exceptions land in
                    // the second catch with the rejection message.
                    owner.verifyApk(apk);
                } catch (IOException e) {
                    // IOException is caught first, so storage and read failures get the free-space
                    // message, while any other exception means the file was rejected.
                    Log.w("UPD", "Update could not be prepared", e);
                    failure = "Актуализацията не може да се подготви или провери. "
                            + "Проверете свободното място и опитайте отново.";
                } catch (Exception e) {
                    Log.w("UPD", "Downloaded APK rejected", e);
                    failure = "Файлът не е подходяща актуализация за това приложение. Опитайте по-късно.";
                }
                // A result is always posted to the main thread: on success failure stays null; if
                // staging itself threw, apk stays null too.
                owner.mainHandler.post(new androidx.emoji2.text.k_2(owner, apk, failure, 10));
                return;
            }
        }
    }
}
