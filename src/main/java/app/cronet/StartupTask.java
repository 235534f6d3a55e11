/*
 * A single Runnable type whose behaviour is fixed at construction by taskId. The switch in run
 * picks one of several jobs. Ids 0 and 1 throw IllegalStateException. Id 2 checks once per second
 * whether the driver is paused and keeps a pause dialog in step with that. Id 3 polls every 250 ms
 * and shows a one-time image dialog for the driver's own active request. Id 4 reports the app
 * version every 15 seconds, and any other id does nothing. The repeating jobs post the same
 * instance back onto a static handler, so one object loops until its activity is gone. Their
 * shared state lives in static fields of DriverAccessGuard, ActivityDialogManager and
 * AppVersionReporter.
 */
package app.cronet;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.os.Trace;
import android.view.Window;
import android.widget.ImageView;

import com.example.taxipro.ActivityDialogManager;
import com.example.taxipro.AppVersionReporter;
import com.example.taxipro.AlertDialogView;
import com.example.taxipro.CloseClickListener;
import com.example.taxipro.DismissHandler;
import com.example.taxipro.DriverAccessGuard;
import com.example.taxipro.PanicState;
import com.example.taxipro.R;

import org.json.JSONObject;

/**
 * Runnable whose work is selected by {@code taskId}.
 */
public final class StartupTask implements Runnable {

    /**
     * Selects the branch in run(). Ids outside 0 to 4 reach the default branch and do nothing.
     */
    public final int taskId;

    public StartupTask(int taskId) {
        this.taskId = taskId;
    }

    @Override
    public void run() {
        switch (taskId) {
            case 0 -> {
                // Cronet's CronetLibraryLoader init. Cronet is not part of this build and no app
                // code posts task 0, so its steps are kept here only as a record:
                /*
                // Each TraceLogger.log call opens a trace section that is closed by Trace.endSection().
                TraceLogger.log("CronetLibraryLoader#initializeOnInitThread");
                try {
                    FormCallback.install(ApplicationHolder.appContext, ConfigHolder.config);
                    // Opened before the library-load wait below, so anything blocked on initGate
                    // is released first.
                    CronetLoader.initGate.open();

                    if (com.google.android.recaptcha.internal.v_2.n == null) {
                        com.google.android.recaptcha.internal.v_2.n = new com.google.android.recaptcha.internal.v_2(15);
                    }
                    com.google.android.recaptcha.internal.v_2.q(new org.chromium.net.h());

                    CronetSetup.setup();

                    int cronetLibVersion = CronetVersion.getVersion();
                    TraceLogger.log("CronetLibraryLoader#initializeOnInitThread waiting on library load");
                    try {
                        // Waits until loadedSignal is opened; only this wait is inside the
                        // "waiting on library load" section.
                        CronetLoader.loadedSignal.block();
                    } finally {
                        Trace.endSection();
                    }
                    TraceLogger.log("CronetLibraryLoader#ensureInitialized calling cronetInitOnInitThread");
                    try {
                        internal.J.N_2.MROCxiBo(cronetLibVersion);
                    } finally {
                        Trace.endSection();
                    }
                } finally {
                    // Closes the outermost section last, after both inner ones.
                    Trace.endSection();
                }
                */
                throw new IllegalStateException("task 0 is not part of this build");
            }

            case 1 -> {
                // EmojiCompat's initializer. emoji2 is not part of this build and no app code posts
                // task 1, so its steps are kept here only as a record:
                /*
                try {
                    int token = ResourceHolder.state.token;
                    // Paired with the endSection in finally, so the section is closed even if the
                    // call below throws.
                    Trace.beginSection("EmojiCompat.EmojiCompatInitializer.run");
                    if (androidx.emoji2.text.j_2.k != null) {
                        androidx.emoji2.text.j_2.a().c();
                    }
                } finally {
                    Trace.endSection();
                }
                */
                throw new IllegalStateException("task 1 is not part of this build");
            }

            case 2 -> {
                Activity activityRef = (Activity) DriverAccessGuard.activityRef.get();
                // Returning here without reposting ends the once-per-second loop. Polling only
                // resumes if something posts a task again.
                if (activityRef == null ||
                        activityRef.isFinishing() ||
                        activityRef.isDestroyed()) return;

                if (DriverAccessGuard.isPaused(activityRef)) {
                    // Mode 0 is Context.MODE_PRIVATE. A missing id reads as "" and a missing pause
                    // end reads as 0, so the key can still be built, for example ":0".
                    SharedPreferences prefs = activityRef.getSharedPreferences("driver_prefs", 0);
                    String driverId = prefs.getString("id", "");
                    long pauseUntil = activityRef.getSharedPreferences("driver_prefs", 0)
                            .getLong("access_pause_until", 0L);
                    // For example driver "7" with pause end 5000 gives "7:5000". The dialog is
                    // reopened only when this key differs from shownPauseKey.
                    String state = driverId + ":" + pauseUntil;
                    if (!state.equals(DriverAccessGuard.shownPauseKey)) {
                        DriverAccessGuard.showPauseDialog(activityRef, false);
                    }

                    // While the dialog is showing, its text is rebuilt on every tick, so the
                    // message is refreshed once a second.
                    if (DriverAccessGuard.messageView != null) {
                        Dialog dialog = DriverAccessGuard.dialog;
                        if (dialog != null && dialog.isShowing()) {
                            DriverAccessGuard.messageView.setText(DriverAccessGuard.buildPauseMessage(activityRef));
                        }
                    }
                } else {
                    // When the driver is no longer paused, the dialog is dismissed and the key is
                    // cleared. A later pause therefore opens the dialog again, even with the same
                    // driver and end time.
                    Dialog dialog = DriverAccessGuard.dialog;
                    if (dialog != null) {
                        dialog.dismiss();
                        DriverAccessGuard.dialog = null;
                        DriverAccessGuard.shownPauseKey = "";
                    }
                }

                // Reposts itself on every path that did not return early, so the check repeats
                // every 1000 ms.
                DriverAccessGuard.handler.postDelayed(this, 1000L);
            }

            case 3 -> {
                Activity activityRef = (Activity) ActivityDialogManager.activityRef.get();
                if (activityRef == null ||
                        activityRef.isFinishing() ||
                        activityRef.isDestroyed()) return;

                PanicState ps = PanicState.getInstance(activityRef);
                JSONObject ownRequest = ps.getOwnRequest();
                // While a dialog from this manager is open, or there is no own request, nothing is
                // shown and the check is retried after 250 ms.
                if (ActivityDialogManager.dialog != null || ownRequest == null) {
                    ActivityDialogManager.mainHandler.postDelayed(this, 250L);
                    return;
                }

                // optString gives "" and optLong gives 0 when the key is missing. Both cases fail
                // the test below and lead to a retry.
                String state = ownRequest.optString("state");
                long   sn    = ps.getServerNowMillis();
                long   eps   = ownRequest.optLong("active_at");
                // The sync counts as stale if it never happened (0), or if more than 20 s of
                // elapsedRealtime have passed since it. For example, a sync at 100000 checked at
                // 125000 differs by 25000, which is stale.
                boolean stale = ps.syncElapsedMs == 0L ||
                        SystemClock.elapsedRealtime() - ps.syncElapsedMs > 20000L;
                boolean stop  = ps.isStopped();
                boolean arm   = ps.hasArmed();

                // Server time is in milliseconds, while active_at is compared in seconds. With sn
                // 5000999 and active_at 5001, 5000 < 5001, so the task waits. Any failed condition
                // also leads to a retry after 250 ms.
                if (!"active".equals(state) || eps <= 0L || (sn / 1000L) < eps || stale || stop || arm) {
                    ActivityDialogManager.mainHandler.postDelayed(this, 250L);
                    return;
                }

                // A non-empty statusMessage after the refresh postpones the dialog.
                ps.refreshSnapshot();
                if (!ps.statusMessage.isEmpty()) {
                    ActivityDialogManager.mainHandler.postDelayed(this, 250L);
                    return;
                }

                // The snapshot is refreshed again and the request re-read, so the id checked below
                // comes from the latest data rather than the copy used above.
                ps.refreshSnapshot();
                ownRequest = ps.getOwnRequest();
                if (ownRequest == null) {
                    ActivityDialogManager.mainHandler.postDelayed(this, 250L);
                    return;
                }
                String requestId = ownRequest.optString("request_id");
                if (requestId.isEmpty()) {
                    ActivityDialogManager.mainHandler.postDelayed(this, 250L);
                    return;
                }

                // Once a request id is stored under sent_notice_request, that id is skipped on
                // every later tick. This limits the notice to one showing per request.
                String sentId = ps.prefs.getString("sent_notice_request", "");
                if (requestId.equals(sentId)) {
                    ActivityDialogManager.mainHandler.postDelayed(this, 250L);
                    return;
                }

                AlertDialogView dialog = new AlertDialogView(activityRef);
                // Feature 1 is Window.FEATURE_NO_TITLE. It must be requested before setContentView
                // is called.
                dialog.requestWindowFeature(1);

                ImageView imageView = new ImageView(activityRef);
                imageView.setImageResource(R.drawable.taxometar_offline);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setContentDescription("Вие активирахте режим ПАУЗА и временно няма да получавате заявки");
                imageView.setOnClickListener(new CloseClickListener(dialog, 1));
                dialog.setContentView(imageView);
                // Touches outside the image do not cancel the dialog.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setOnDismissListener(new DismissHandler(0, dialog));

                Window window = dialog.getWindow();
                // Without a window the new dialog is abandoned before it is shown. A fresh one is
                // built on the next attempt.
                if (window == null) {
                    ActivityDialogManager.mainHandler.postDelayed(this, 250L);
                    return;
                }

                // A color of 0 is fully transparent, and the zero padding lets the image fill the
                // window edge to edge.
                window.setBackgroundDrawable(new ColorDrawable(0));
                window.getDecorView().setPadding(0, 0, 0, 0);

                // Uses the visible display frame of the activity and falls back to the full
                // display metrics when a dimension comes back as 0.
                Rect usable = new Rect();
                activityRef.getWindow().getDecorView().getWindowVisibleDisplayFrame(usable);
                int w = usable.width()  > 0 ? usable.width()  : activityRef.getResources().getDisplayMetrics().widthPixels;
                int h = usable.height() > 0 ? usable.height() : activityRef.getResources().getDisplayMetrics().heightPixels;

                Drawable drawable = imageView.getDrawable();
                // The ratio is intrinsic width over intrinsic height and is used to keep the image
                // proportions.
                float ratio = (float) drawable.getIntrinsicWidth() / (float) drawable.getIntrinsicHeight();
                // Height is capped both at 85% of the usable height and at the height that fits
                // 90% of the width. For example, with w 1080, h 1920 and ratio 1.0, min(1632, 972)
                // gives 972.
                int dialogH = Math.max(1, Math.round(Math.min(h * 0.85f, (w * 0.9f) / ratio)));

                // Stored before show(), so later ticks see a non-null dialog at the first check
                // and keep waiting.
                ActivityDialogManager.dialog = dialog;
                dialog.show();

                // Width follows from the chosen height and the ratio, so 972 with ratio 1.0 gives
                // 972, and the result is never below 1. It is applied after show().
                int dialogW = Math.max(1, Math.round(dialogH * ratio));
                window.setLayout(dialogW, dialogH);

                // The request is read once more after the dialog is shown, and its id is saved so
                // the dedup check above skips it.
                ps.refreshSnapshot();
                ownRequest = ps.getOwnRequest();
                if (ownRequest != null) {
                    ps.prefs.edit().putString("sent_notice_request",
                            ownRequest.optString("request_id")).apply();
                }

                // Schedules ActivityDialogManager.dismissRunnable 3 s after the dialog is shown,
                // while this task keeps polling every 250 ms.
                ActivityDialogManager.mainHandler.postDelayed(ActivityDialogManager.dismissRunnable, 3000L);
                ActivityDialogManager.mainHandler.postDelayed(this, 250L);
            }

            case 4 -> {
                Activity activity = AppVersionReporter.currentActivity;
                // currentActivity is checked on every run. Once it is null the task is not
                // reposted and the 15 s reporting loop stops.
                if (activity != null) {
                    AppVersionReporter.report(activity);
                    AppVersionReporter.mainHandler.postDelayed(this, 15000L);
                }
            }

            default -> {
            }
        }
    }

}
