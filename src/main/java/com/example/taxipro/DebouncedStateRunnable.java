/*
 * Runs one of two SpeedCameraMonitor steps: mode 0 resets the monitor, and any other mode settles
 * the debounced speed filter and calls the listener only when the alert flag or the warning speed
 * actually changes.
 */
package com.example.taxipro;

import android.os.SystemClock;

public final class DebouncedStateRunnable implements Runnable{
    public final SpeedCameraMonitor owner;
    public final int mode;

    public DebouncedStateRunnable(SpeedCameraMonitor owner, int mode) {
        this.mode = mode;

        this.owner = owner;
    }

    @Override
    public final void run(){
        switch (mode) {
            case 0:
                owner.reset();
                return;
            default:
                SpeedCameraMonitor owner = this.owner;
                SyncState filter = owner.speedFilter;
                long now = SystemClock.elapsedRealtime();

                boolean pending = filter.pending;
                if (pending != filter.active) {
                    // A pending value replaces the active one only once 1500 ms have passed since
                    // filter.timestamp; a shorter flip is ignored on this run.
                    if (now - filter.timestamp >= 1500L) {
                        filter.active = pending;
                    }
                }

                boolean activationReady = owner.speedLimit > 0 && owner.speedFilter.active;
                // The warning speed is the limit while alerting and 0 otherwise, so a limit of 0
                // never alerts.
                int candidateWarning = activationReady ? owner.speedLimit : 0;

                boolean changed = owner.alerting != activationReady ||
                        owner.warningSpeed != candidateWarning;

                if (changed) {
                    owner.alerting = activationReady;
                    owner.warningSpeed = candidateWarning;
                    owner.listener.run();
                }
                break;
        }
    }
}
