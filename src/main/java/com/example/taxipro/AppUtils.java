/*
 * Holds shared helpers for the app: the button-frame colour and label tables, the stored frame
 * choice, a hashed credential pair, a time-progress fraction and a screen wake lock. The wake lock
 * lives in one static field that only the two synchronized methods touch, so acquiring always
 * drops any earlier lock first. The other helpers keep no state and can be called in any order.
 */
package com.example.taxipro;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public abstract class AppUtils {
    /** Button-frame colours, in the same order as their labels. */
    public static final int[] buttonColors = {
            0xFF165A35, 0xFF801B20, 0xFFFFBF00, 0xFFB69A00, 0xFF666060, 0xFF163F63
    };
    public static final String[] labels = {
            "ТЪМНОЗЕЛЕНА", "ТЪМНОЧЕРВЕНА", "АМБЪР", "ТЪМНОЖЪЛТА", "СИВА", "ТЪМНОСИНЯ"
    };

    /**
     * Returns "" when either part is null or empty. Otherwise it joins the two parts with a
     * newline, encodes them as UTF-8 and passes the bytes to AppHelpers.sha256Hex. The checked
     * IOException is rethrown unchecked, so callers need no handler.
     */
    public static String hashPair(String code, String password) {
        if (code == null || code.isEmpty() || password == null || password.isEmpty()) return "";
        try {
            return AppHelpers.sha256Hex((code + "\n" + password).getBytes(StandardCharsets.UTF_8));
        } catch (IOException unlikely) {
            throw new IllegalStateException(unlikely);
        }
    }

    /**
     * The units are mixed: nowMs is in milliseconds, while the start and expiry are in seconds.
     * Example: start 100, expiry 160 and nowMs 130000 give 30000 / 60000 = 0.5. A window of zero
     * or less gives 1, and the result is clamped to 0..1.
     */
    public static float progressFraction(long nowMs, long startedAtSeconds, long expiresAtSeconds) {
        if (expiresAtSeconds <= startedAtSeconds) return 1f;
        long elapsedMs = nowMs - startedAtSeconds * 1000L;
        float fraction = elapsedMs / ((expiresAtSeconds - startedAtSeconds) * 1000f);
        return Math.max(0f, Math.min(1f, fraction));
    }

    /**
     * Shared between acquireScreenWake and releaseWakeLock; both are synchronized on the class.
     */
    public static PowerManager.WakeLock wakeLock;

    public static synchronized void releaseWakeLock() {
        if (wakeLock != null) {
            try {
                // A failed release is swallowed and the field is still cleared, so the next
                // acquire starts fresh.
                if (wakeLock.isHeld()) wakeLock.release();
            } catch (RuntimeException ignored) {
            }
            wakeLock = null;
        }
    }

    public static synchronized void acquireScreenWake(Context appContext) {
        PowerManager powerManager = (PowerManager) appContext.getApplicationContext().getSystemService(Context.POWER_SERVICE);
        // Does nothing when the screen is already on.
        if (powerManager == null || powerManager.isInteractive()) return;
        releaseWakeLock();
        try {
            wakeLock = powerManager.newWakeLock(
                    PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                            | PowerManager.ACQUIRE_CAUSES_WAKEUP
                            | PowerManager.ON_AFTER_RELEASE,
                    "TaxiPro:AlertScreen");
            // The lock is not reference-counted, so a single release frees it. The 15 s timeout
            // lets it lapse even if it is never released.
            wakeLock.setReferenceCounted(false);
            wakeLock.acquire(15_000L);
        } catch (RuntimeException wakeError) {
            // Clears a lock that may have been created before the failure.
            releaseWakeLock();
            Log.w("TaxiProWake", "Screen wake unavailable", wakeError);
        }
    }

    /** Returns the stored button-frame index, or 4 when it is out of range or 2. */
    public static int getSelectedButtonStyle(Context context) {
        int selected = context.getSharedPreferences("button_frames", Context.MODE_PRIVATE)
                .getInt("selected", 4);
        return selected < 0 || selected >= buttonColors.length || selected == 2 ? 4 : selected;
    }

    public static void setViewHidden(BaseActivity activity, int viewId, boolean hidden) {
        View view = activity.findViewById(viewId);
        // INVISIBLE keeps the view's layout space. A missing view is ignored.
        if (view != null) view.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
    }
}
