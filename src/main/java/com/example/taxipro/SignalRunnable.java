package com.example.taxipro;

/**
 * A stale token does nothing; only the current token releases the handle.
 */
public final class SignalRunnable implements Runnable {
    public final int mode;

    public SignalRunnable(int mode) {
        this.mode = mode;
    }

    @Override
    public final void run() {
        if (AppConfig.isCurrentToken(this.mode)) {
            AppConfig.release(AppConfig.currentHandle);
        }
    }
}
