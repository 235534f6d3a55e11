package com.example.taxipro;

import android.content.Context;
import android.os.PowerManager;

/**
 * Turns the screen on for a few seconds so an overlay alert is seen.
 */
public final class ScreenWaker {
    private ScreenWaker() {
    }

    @SuppressWarnings("deprecation")
    public static void wake(Context context) {
        PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (power == null || power.isInteractive()) return;
        PowerManager.WakeLock lock = power.newWakeLock(
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "taxipro:overlay");
        lock.acquire(10_000L);
    }
}
