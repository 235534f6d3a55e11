package com.example.taxipro;

import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.UUID;

import org.json.JSONObject;

/**
 * The "ПАУЗА" screen that raises the driver's own PANIC request. The first press arms a request
 * (prefs arm / arm_started / arm_deadline), which PanicState sends on its next sync. While the
 * screen is shown, PanicPollTask 1 runs once a second: inside the pause window it queues a
 * confirmation, after it it shows the confirmation dialog. PanicPollTask 0 reports a timeout when
 * the local arm window of 120 s ends without an answer.
 */
public class PanicActivateActivity extends BaseActivity {
    public static final int DEFAULT_STATE = 0;
    private static final long ARM_WINDOW_MS = 120_000L;

    public PanicState panicState;
    public PinKeypadView binding;
    public ViewRevealDrawable revealDrawable;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final PanicPollTask timeoutTask = new PanicPollTask(this, 0);
    public final PanicPollTask pollTask = new PanicPollTask(this, 1);
    public final Runnable ticker = this::tick;
    public final androidx.appcompat.app.AppBroadcastReceiver receiver = new androidx.appcompat.app.AppBroadcastReceiver(8, this);
    public AlertDialogView confirmDialog;
    public boolean resumed;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        panicState = PanicState.getInstance(this);
        binding = new PinKeypadView(this, true, this::finish, this::onPauseButton, new PanicActivateConsumer());
        binding.actionButton.addOnLayoutChangeListener(new OverlayLayoutListener(0, this));
        setContentView(binding);
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("com.example.taxipro.PANIC_UPDATED"));
        updateUi();
    }

    /**
     * The first press arms a new request; a press while one is armed or open runs the poll step
     * at once.
     */
    public final void onPauseButton() {
        panicState.refreshSnapshot();
        JSONObject own = panicState.getOwnRequest();
        boolean open = own != null && !"closed".equals(own.optString("state"));
        if (panicState.hasArmed() || open) {
            pollTask.run();
            return;
        }
        // Without a driver and a token there is nobody to raise the request for.
        if (panicState.userKey == null || panicState.userKey.isEmpty()
                || panicState.buildId == null || panicState.buildId.isEmpty()) {
            binding.setStatusText("Нужен е вход в профила.");
            return;
        }
        String requestId = UUID.randomUUID().toString();
        long now = System.currentTimeMillis();
        // expires_at is sent in server seconds, like the request times the server returns.
        long deadline = (now + ARM_WINDOW_MS) / 1000L;
        panicState.prefs.edit().putString("arm", requestId).putLong("arm_started", now)
                .putLong("arm_deadline", deadline).remove("stop").remove("stop_target")
                .remove("confirm").remove("confirm_target").commit();
        panicState.armedRequestId = requestId;
        panicState.deadlineElapsed = SystemClock.elapsedRealtime() + ARM_WINDOW_MS;
        panicState.ownRequestId = requestId;
        panicState.statusMessage = "";
        panicState.notifyChanged();
        panicState.updateState();
        handler.removeCallbacks(timeoutTask);
        handler.postDelayed(timeoutTask, ARM_WINDOW_MS);
        handler.removeCallbacks(ticker);
        handler.postDelayed(ticker, 1000L);
        updateUi();
    }

    /** Polling runs only on a resumed screen with an armed or open own request. */
    public final boolean shouldPoll() {
        if (!resumed || isFinishing() || isDestroyed() || confirmDialog != null) return false;
        JSONObject own = panicState.getOwnRequest();
        return panicState.hasArmed() || own != null && !"closed".equals(own.optString("state"));
    }

    public final void tick() {
        if (shouldPoll()) {
            pollTask.run();
            handler.postDelayed(ticker, 1000L);
        }
        updateUi();
    }

    /** The arm window ended: the request is no longer sent as new and the driver is told. */
    public final void reportTimeout() {
        JSONObject own = panicState.getOwnRequest();
        if (own != null && !"closed".equals(own.optString("state"))) return;
        binding.setStatusText(panicState.statusMessage.isEmpty()
                ? "Няма потвърждение от сървъра. Провери връзката и натисни отново."
                : panicState.statusMessage);
    }

    /** Shown once the pause has passed on an open request; closing it closes the screen. */
    public final void showConfirmDialog() {
        if (confirmDialog != null || isFinishing() || isDestroyed()) return;
        handler.removeCallbacks(timeoutTask);
        AlertDialogView dialog = new AlertDialogView(this);
        dialog.requestWindowFeature(1);
        TextView text = new TextView(this);
        text.setText("Вие активирахте режим ПАУЗА и временно няма да получавате заявки");
        text.setTextColor(Color.WHITE);
        text.setBackgroundColor(0xFF041A2E);
        text.setTextSize(20f);
        text.setGravity(Gravity.CENTER);
        int pad = Math.round(22 * getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        text.setOnClickListener(new CloseClickListener(dialog, 0));
        dialog.setContentView(text);
        dialog.setOnDismissListener(d -> finish());
        confirmDialog = dialog;
        dialog.show();
    }

    public final void updateUi() {
        if (binding == null) return;
        String status = panicState.statusMessage;
        if (status.isEmpty() && panicState.hasArmed()) status = "ПАУЗА…";
        binding.setStatusText(status);
        if (revealDrawable != null) revealDrawable.invalidateSelf();
    }

    @Override
    public final void onResume() {
        super.onResume();
        resumed = true;
        handler.removeCallbacks(ticker);
        handler.post(ticker);
    }

    @Override
    public final void onPause() {
        resumed = false;
        handler.removeCallbacks(ticker);
        super.onPause();
    }

    @Override
    public final void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        if (revealDrawable != null) revealDrawable.release();
        super.onDestroy();
    }
}
