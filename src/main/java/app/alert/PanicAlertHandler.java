/*
 * Receives JSON results for PANIC requests, and reuses the same four loose fields for two
 * builder-style modes. In mode 1 the handler holds a PanicState, a request token and an action
 * name. Both callbacks drop the result unless PanicState.isCurrent accepts that token. A valid
 * success saves the server snapshot with clock offsets and clears the stored pending-action keys
 * for that action. It then raises an overlay window or a system notification for each new alert,
 * marks it shown and acknowledges it. A failure clears a set of pending keys that depends on the
 * error code.
 */
package app.alert;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.example.taxipro.AppHelpers;
import com.example.taxipro.TaxiUtils;
import com.example.taxipro.AppUtils;
import com.example.taxipro.JsonResultCallback;
import com.example.taxipro.Map;
import com.example.taxipro.R;
import com.example.taxipro.SignalNoticePanel;
import com.example.taxipro.PanicNotifier;
import com.example.taxipro.ModeClickListener;
import com.example.taxipro.AcknowledgeClickListener;
import com.example.taxipro.PanicState;
import com.example.taxipro.BannerOverlays;
import com.example.taxipro.PanicIconView;
import com.example.taxipro.ActionRunnable2;
import com.example.taxipro.ApiErrorHelper;
import com.example.taxipro.RouteSaveTask;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.internal.Preconditions;

import org.json.JSONArray;
import org.json.JSONObject;


public final class PanicAlertHandler implements JsonResultCallback {
    public final int mode;
    /**
     * Holds a PanicState in mode 1, the Feature array read by build in mode 2, and the parent
     * handler in mode 3.
     */
    public Object owner;
    /**
     * Holds the action name ("arm", "resolve", "stop" or "confirm" as compared in onSuccess) in
     * mode 1, the value that build requires to be non-null in mode 2, and a Feature array in mode
     * 3.
     */
    public Object payload;
    public boolean flag;
    /**
     * In mode 1 this is the request token that both callbacks check against PanicState before
     * touching any state.
     */
    public int token;




    /**
     * Returns a mode 2 instance with flag true and token 0. Owner and payload are still null, so
     * build throws until payload has been set.
     */
    public static PanicAlertHandler createDefault() {
        PanicAlertHandler panicAlertHandler = new PanicAlertHandler();
        panicAlertHandler.flag = true;
        panicAlertHandler.token = 0;
        return panicAlertHandler;
    }

    /**
     * Preconditions.checkArgument throws IllegalArgumentException with this message when payload
     * is null. A null owner passes the cast, and the resulting mode 3 handler then has flag false.
     */
    public PanicAlertHandler build() {
        Preconditions.checkArgument(payload != null, "execute parameter required");
        return new PanicAlertHandler(this, (Feature[]) owner, flag, token);
    }

    @Override
    public void onSuccess(JSONObject json) {
        PanicState state = (PanicState) this.owner;
        // A response for a request that is no longer current is ignored, so a late reply cannot
        // overwrite newer state.
        if (!PanicState.isCurrent(state, this.token)) {
            return;
        }
        String action = (String) this.payload;
        // A usable reply needs an "own" key, an "alerts" array and a positive server_now, and an
        // arm reply also needs a non-null own object. Any other reply goes through onFailure with
        // the code invalid_response. That code matches none of onFailure's lists, so it only
        // clears requestPending and sets the message.
        if (!json.has("own")
                || json.optJSONArray("alerts") == null
                || json.optLong("server_now") <= 0
                || ("arm".equals(action) && json.optJSONObject("own") == null)) {
            onFailure("Липсва валидно сървърно потвърждение. Заявката е запазена.", "invalid_response");
            return;
        }
        state.requestPending = false;
        // The message is non-empty only when a resolve found no matching request. Every other
        // valid success clears it.
        state.statusMessage = ("resolve".equals(action) && !json.optBoolean("request_found")) ? "Старата PANIC заявка не е активирана. Ако още е нужно, натисни PANIC отново." : "";
        state.syncElapsedMs = SystemClock.elapsedRealtime();
        try {
            // The offsets are server time minus device time. With server_now 1000 and no
            // server_now_ms on a device reading 999500 ms, clock_offset is 1000 - 999 = 1 s and
            // clock_offset_ms is 1000000 - 999500 = 500. If put throws, the snapshot is kept
            // without offsets.
            json.put("clock_offset", json.optLong("server_now") - System.currentTimeMillis() / 1000);
            json.put("clock_offset_ms", json.optLong("server_now_ms", json.optLong("server_now") * 1000) - System.currentTimeMillis());
        } catch (Exception ignored) {
        }
        state.snapshot = json;
        // The snapshot is persisted with the offset fields already added, and the removals below
        // go into the same editor.
        SharedPreferences.Editor editor = state.prefs.edit().putString("snapshot", state.snapshot.toString());
        // Both arm and resolve end the pending arm and its deadline. A resolve that found no
        // request also drops any pending confirm.
        if ("arm".equals(action) || "resolve".equals(action)) {
            editor.remove("arm").remove("arm_deadline");
            state.armedRequestId = "";
            if ("resolve".equals(action) && !json.optBoolean("request_found")) {
                editor.remove("confirm").remove("confirm_target");
            }
        }
        // A completed stop forgets the in-memory PIN and request ids, and the next block clears
        // every stored pending key for stop, arm and confirm.
        if ("stop".equals(action)) {
            state.pin = "";
            state.ownRequestId = "";
            state.rejectedRequestId = "";
        }
        if ("stop".equals(action)) {
            editor.remove("stop").remove("stop_target").remove("stop_pin").remove("arm").remove("confirm").remove("confirm_target");
        }
        if ("confirm".equals(action)) {
            editor.remove("confirm").remove("confirm_target");
        }
        // commit writes synchronously, so the removed keys are gone before the broadcast and
        // before the confirm check below reads prefs.
        editor.commit();
        state.broadcastUpdate();
        // If any action other than confirm succeeded while a confirm is still stored,
        // RouteSaveTask of kind 2 is posted on the main handler.
        if (!"confirm".equals(action) && state.prefs.getBoolean("confirm", false)) {
            state.mainHandler.post(new RouteSaveTask(state, 2));
        }
        JSONObject own = state.getOwnRequest();
        Context ctx = state.context;
        // The notification for the user's own request and the set of alert notifications are
        // brought in line with the new snapshot before any per-alert handling.
        PanicNotifier.updatePanicNotification(ctx, own);
        JSONArray alerts = state.getAlerts();
        PanicNotifier.syncPanicNotifications(ctx, alerts);
        for (int j = 0; j < alerts.length(); j++) {
            JSONObject alert = alerts.optJSONObject(j);
            if (alert == null || !alert.optBoolean("notify")) {
                continue;
            }
            String id = alert.optString("id");
            // An alert already marked shown is only acknowledged again, so a repeated snapshot
            // does not alert a second time.
            if (state.prefs.getBoolean("shown_" + id, false)) {
                PanicState.sendAck(state, id);
            } else if (PanicNotifier.overlay == null) {
                String requestId = alert.optString("id");
                boolean overlayShown = false;
                // The overlay path needs the draw-over-other-apps permission. Without it the code
                // falls through to the notification path.
                if (Settings.canDrawOverlays(ctx)) {
                    PanicNotifier.windowManager = (WindowManager) ctx.getSystemService("window");
                    if (PanicNotifier.windowManager != null) {
                        View overlay = LayoutInflater.from(ctx).inflate(R.layout.panic_os_notice, null);
                        SignalNoticePanel panel = overlay.findViewById(R.id.panic_panel);
                        panel.compact = false;
                        panel.alarmStyle = true;
                        panel.title = "ACME - PANIC ON";
                        panel.accentColor = TaxiUtils.getCategoryColor("panic");
                        panel.invalidate();
                        ImageView icon = overlay.findViewById(R.id.panic_icon);
                        PanicIconView.decodeSampledBitmap(ctx);
                        icon.setImageBitmap(PanicIconView.sharedBitmap);
                        String cleanedLabel = AppHelpers.cleanLabel(alert.optString("name", ""), alert.optBoolean("is_test"));
                        TextView nameView = overlay.findViewById(R.id.panic_name);
                        View subText = overlay.findViewById(R.id.panic_subtext);
                        nameView.setText(cleanedLabel.isEmpty() ? "—" : cleanedLabel);
                        subText.setVisibility(View.GONE);
                        panel.setContentDescription("ACME - PANIC ON. " + cleanedLabel + ". Докосни за картата.");
                        DisplayMetrics metrics = new DisplayMetrics();
                        PanicNotifier.windowManager.getDefaultDisplay().getRealMetrics(metrics);
                        DisplayMetrics appMetrics = ctx.getResources().getDisplayMetrics();
                        // The panel width is the smaller of the app width and the shorter real
                        // screen side, minus 24 dp, and at least 1. For example, an app width of
                        // 1080 on a 1080x2400 screen at density 3 gives 1080 - 72 = 1008.
                        int width = Math.max(1, Math.min(appMetrics.widthPixels, Math.min(metrics.widthPixels, metrics.heightPixels)) - Math.round(appMetrics.density * 24.0F));
                        FrameLayout.LayoutParams panelParams = (FrameLayout.LayoutParams) panel.getLayoutParams();
                        panelParams.width = width;
                        panel.setLayoutParams(panelParams);
                        overlay.setOnClickListener(new ModeClickListener(1));
                        panel.setOnClickListener(new AcknowledgeClickListener(5, ctx, requestId));
                        // 2038 is TYPE_APPLICATION_OVERLAY, which API 26 and later require for
                        // overlays, and 2002 is TYPE_PHONE on older releases.
                        int type = Build.VERSION.SDK_INT >= 26 ? 2038 : 2002;
                        // The window fills the screen but is not focusable, so key input stays
                        // with the app underneath, and the translucent format lets it show
                        // through.
                        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                                WindowManager.LayoutParams.MATCH_PARENT,
                                WindowManager.LayoutParams.MATCH_PARENT,
                                type,
                                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                                PixelFormat.TRANSLUCENT);
                        params.gravity = Gravity.TOP;
                        try {
                            BannerOverlays.show(ctx, PanicNotifier.windowManager, overlay, params);
                            // The overlay and its request id are recorded only after show returns.
                            // An ActionRunnable2 of kind 1 is posted to run 15 s later.
                            PanicNotifier.overlay = overlay;
                            PanicNotifier.activeId = requestId;
                            AppUtils.acquireScreenWake(ctx);
                            ApiErrorHelper.playAlert(ctx);
                            PanicNotifier.handler.postDelayed(new ActionRunnable2(1), 15_000);
                            overlayShown = true;
                        } catch (RuntimeException ignored) {
                            try {
                                BannerOverlays.hide(PanicNotifier.windowManager, overlay);
                            } catch (RuntimeException ignored2) {
                            }
                        }
                    }
                }
                if (!overlayShown) {
                    // Fall back to a system notification
                    NotificationManager manager = (NotificationManager) ctx.getSystemService("notification");
                    // When notifications are unavailable the alert is skipped without being marked
                    // or acknowledged, so a later success tries it again.
                    if (manager == null || !NotificationManagerCompat.from(ctx).areNotificationsEnabled()) {
                        continue;
                    }
                    if (Build.VERSION.SDK_INT >= 26) {
                        // Creating a channel whose id already exists does not reset its
                        // importance. Importance 0 (IMPORTANCE_NONE) means the user has turned the
                        // channel off, so the alert is skipped unmarked.
                        NotificationChannel channel = new NotificationChannel("dabg_panic_v1", "PANIC", NotificationManager.IMPORTANCE_HIGH);
                        channel.enableVibration(true);
                        manager.createNotificationChannel(channel);
                        if (manager.getNotificationChannel("dabg_panic_v1").getImportance() == 0) {
                            continue;
                        }
                    }
                    try {
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, "dabg_panic_v1");
                        builder.setSmallIcon(android.R.drawable.ic_dialog_alert);
                        builder.setContentTitle("ACME - PANIC ON");
                        builder.setContentText(AppHelpers.cleanLabel(alert.optString("name"), alert.optBoolean("is_test")));
                        PanicIconView.decodeSampledBitmap(ctx);
                        builder.setLargeIcon(PanicIconView.sharedBitmap);
                        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
                        style.bigText(AppHelpers.cleanLabel(alert.optString("name"), alert.optBoolean("is_test")));
                        builder.setStyle(style);
                        builder.setColor(-6815744);
                        // Using requestId.hashCode as the request code gives each alert its own
                        // PendingIntent. Tapping the notification opens Map with the panic_id
                        // extra.
                        builder.setContentIntent(PendingIntent.getActivity(
                                ctx,
                                requestId.hashCode(),
                                new Intent(ctx, Map.class)
                                        .putExtra("panic_id", requestId)
                                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP),
                                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
                        builder.setPriority(NotificationCompat.PRIORITY_MAX);
                        builder.setCategory(NotificationCompat.CATEGORY_ALARM);
                        builder.setAutoCancel(true);
                        // Integer.parseInt throws NumberFormatException for a non-numeric id. The
                        // catch below then skips the alert unmarked and unacknowledged.
                        manager.notify("panic_v1", Integer.parseInt(requestId), builder.build());
                        AppUtils.acquireScreenWake(ctx);
                        ApiErrorHelper.playAlert(ctx);
                    } catch (RuntimeException ignored) {
                        continue;
                    }
                }
                // The alert is marked shown before the acknowledgement is sent, so later snapshots
                // take the acknowledge-only branch.
                state.prefs.edit().putBoolean("shown_" + id, true).commit();
                PanicState.sendAck(state, id);
            }
        }
        state.updateState();
    }

    @Override
    public void onFailure(String message, String code) {
        PanicState state = (PanicState) this.owner;
        if (!PanicState.isCurrent(state, this.token)) {
            return;
        }
        state.requestPending = false;
        state.statusMessage = message;
        // When the module is unavailable, the pending arm and confirm are dropped but a pending
        // stop is kept.
        if ("module_unavailable".equals(code)) {
            state.prefs.edit().remove("arm").remove("confirm").remove("confirm_target").commit();
        }
        // These codes drop the pending stop as well as arm and confirm.
        if ("forbidden".equals(code) || "cancelled".equals(code) || "invalid_request".equals(code) || "not_found".equals(code)) {
            state.prefs.edit().remove("arm").remove("confirm").remove("confirm_target").remove("stop").commit();
        }
        // When a PIN is needed or too many attempts were made, the stored stop target becomes the
        // own request id again. The PIN, stop and arm keys are cleared, and confirm keys are kept.
        if ("pin_required".equals(code) || "too_many_attempts".equals(code)) {
            state.ownRequestId = state.prefs.getString("stop_target", "");
            state.pin = "";
            state.prefs.edit().remove("stop").remove("stop_pin").remove("arm").commit();
        }
        // An expired request clears the armed id and its deadline, then posts RouteSaveTask of
        // kind 3 on the main handler.
        if ("request_expired".equals(code)) {
            state.armedRequestId = "";
            state.deadlineElapsed = 0L;
            state.mainHandler.post(new RouteSaveTask(state, 3));
        }
        // This must run after the block above, because it copies the ownRequestId just restored
        // from stop_target. With flag set, the request is recorded as rejected and the message is
        // cleared.
        if ("pin_required".equals(code) && this.flag) {
            state.rejectedRequestId = state.ownRequestId;
            state.statusMessage = "";
        }
        state.broadcastUpdate();
        state.updateState();
    }

    public PanicAlertHandler() {
        mode = 2;
    }

    /**
     * Builds the mode 1 callback. The third argument is the action string that onSuccess compares,
     * and the fourth becomes the flag that onFailure checks for pin_required.
     */
    public PanicAlertHandler(PanicState panicState, int panicUpdateCount, String className, boolean isStaticMethod) {
        this.mode = 1;
        this.owner = panicState;
        this.token = panicUpdateCount;
        this.payload = className;
        this.flag = isStaticMethod;
    }

    public PanicAlertHandler(PanicAlertHandler panicAlertHandler, Feature[] featureArr, boolean z, int i) {
        this.mode = 3;
        this.owner = panicAlertHandler;
        this.payload = featureArr;
        // The flag is true only when a Feature array is present and z is true.
        this.flag = featureArr != null && z;
        this.token = i;
    }

    // Modes 0 and 4 (Material BottomSheetBehavior / SideSheetBehavior settle scheduling, merged
    // here by R8) are the library's own code: the real Material library does this itself, its
    // private fields are not reachable and SideSheetBehavior is not in the Material served here.
    // No app code builds them. Kept as a record:
    /*
    public PanicAlertHandler(BottomSheetBehavior bottomSheetBehavior) {
        this.mode = 0;
        this.owner = bottomSheetBehavior;
        this.payload = new AnimationPostRunnable(3, this);
    }

    public PanicAlertHandler(SideSheetBehavior sideSheetBehavior) {
        this.mode = 4;
        this.owner = sideSheetBehavior;
        this.payload = new b_2(12, this);
    }

    public void scheduleAnimation(int i) {
        switch (this.mode) {
            case 0:
                Reference reference2 = ((BottomSheetBehavior) this.owner).U;
                if (reference2 != null) {
                    if (reference2.get() != null) {
                        this.token = i;
                        // While flag is set, repeated calls only update token, so the settle
                        // runnable is not posted twice.
                        if (!this.flag) {
                            View view = (View) ((BottomSheetBehavior) this.owner).U.get();
                            AnimationPostRunnable settleRunnable = (AnimationPostRunnable) this.payload;
                            WeakHashMap weakHashMap = T_2.a;
                            view.postOnAnimation(settleRunnable);
                            this.flag = true;
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            default:
                Reference reference3 = ((SideSheetBehavior) this.owner).p;
                if (reference3 != null && reference3.get() != null) {
                    this.token = i;
                    if (!this.flag) {
                        View view2 = (View) ((SideSheetBehavior) this.owner).p.get();
                        b_2 settleRunnable2 = (b_2) this.payload;
                        WeakHashMap weakHashMap2 = T_2.a;
                        view2.postOnAnimation(settleRunnable2);
                        this.flag = true;
                        return;
                    }
                    return;
                }
                return;
        }
    }
    */
}
