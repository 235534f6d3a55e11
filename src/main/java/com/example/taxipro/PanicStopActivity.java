package com.example.taxipro;

import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONObject;

/**
 * Stops the driver's own PANIC request (opened from the ongoing notification 899999 and from the
 * settings menu). An active request needs the PIN, the last four digits of the driver's phone
 * (PanicStopCallback); a request that is only armed or still in its pause window stops with the
 * fingerprint button alone (DelayedActionRunnable 1).
 */
public class PanicStopActivity extends BaseActivity {
    public static final int NONE = 0;

    public PanicState panicState;
    public PinKeypadView binding;
    public ViewRevealDrawable revealDrawable;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final androidx.appcompat.app.AppBroadcastReceiver receiver = new androidx.appcompat.app.AppBroadcastReceiver(9, this);
    public boolean resumed;
    public boolean stopping;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        panicState = PanicState.getInstance(this);
        binding = new PinKeypadView(this, false, new DelayedActionRunnable(this, 0),
                new DelayedActionRunnable(this, 1), new PanicStopCallback(this));
        // The keys take input only once the screen enables them.
        binding.dirty = true;
        for (TextView key : binding.keyViews) key.setEnabled(true);
        binding.actionButton.addOnLayoutChangeListener(new OverlayLayoutListener(3, this));
        setContentView(binding);
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("com.example.taxipro.PANIC_UPDATED"));
        updateUi();
    }

    /** True while the screen is in front and not closing. */
    public final boolean isActive() {
        return resumed && !isFinishing() && !isDestroyed();
    }

    /** A stop can be asked for only on an active screen with a signed-in driver. */
    public final boolean canAct() {
        return isActive() && panicState.userKey != null && !panicState.userKey.isEmpty();
    }

    /** Runs after every PIN entry: tells the driver whether the PIN was taken. */
    public final void continueStop() {
        stopping = panicState.isStopped();
        updateUi();
    }

    public final void updateUi() {
        if (binding == null) return;
        JSONObject own = panicState.getOwnRequest();
        boolean open = own != null && !"closed".equals(own.optString("state"));
        String status = panicState.statusMessage;
        if (panicState.isStopped()) stopping = true;
        if (status.isEmpty()) {
            // A PIN refused here or by the server (pin_required) is recorded against the request.
            if (own != null && !panicState.rejectedRequestId.isEmpty()
                    && panicState.rejectedRequestId.equals(own.optString("request_id")))
                status = "Грешен ПИН. Опитай отново.";
            else if (panicState.isStopped()) status = "Спиране…";
            else if (!open && !panicState.hasArmed()) status = "Няма активна PANIC заявка.";
        }
        binding.setStatusText(status);
        // The PIN prompt shows while the request is active, the only time a PIN is needed.
        binding.hintLabel.setVisibility(panicState.isActive() ? TextView.VISIBLE : TextView.INVISIBLE);
        if (revealDrawable != null) revealDrawable.invalidateSelf();
        // Once a requested stop has gone through, the screen closes itself.
        if (stopping && !open && !panicState.isStopped()) {
            stopping = false;
            handler.postDelayed(new DelayedActionRunnable(this, 0), 1500L);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        resumed = true;
        updateUi();
    }

    @Override
    public final void onPause() {
        resumed = false;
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
