/*
 * Dismisses the overlay stored in ApiSecrets.overlayContext when ApiSecrets reports the signal for
 * this runnable's mode as showing.
 */
package com.example.taxipro;

public final class SignalRunnable implements Runnable {
    public final int mode;

    public SignalRunnable(int mode) {
        this.mode = mode;
    }

    @Override
    public final void run() {
        if (ApiSecrets.isShowingSignal(this.mode)) {
            ApiSecrets.dismissOverlay(ApiSecrets.overlayContext);
        }
    }
}
