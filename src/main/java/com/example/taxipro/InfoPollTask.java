package com.example.taxipro;

import android.os.Handler;

/**
 * The message watchdog of LocationService (ClientInfoProvider): every 30 s while running it runs
 * one round (ActionRunnable kind 7), which reads messages.php's summary and hands the new DABG
 * messages to the notice manager (B0.e_2 kind 27).
 */
public final class InfoPollTask implements Runnable {
    /** Tag of the watchdog's requests, so InfoNotifier can cancel them. */
    public static final Object TAG = new Object();
    public static final long INTERVAL_MS = 30_000L;

    public final ClientInfoProvider provider;

    public InfoPollTask(ClientInfoProvider provider) {
        this.provider = provider;
    }

    @Override
    public final void run() {
        ClientInfoProvider provider = this.provider;
        new ActionRunnable(7, provider).run();
        // The round stops the watchdog when no driver is signed in.
        if (!provider.running) return;
        ((Handler) provider.handler).removeCallbacks(this);
        ((Handler) provider.handler).postDelayed(this, INTERVAL_MS);
    }
}
