/*
 * Passes the entered string to panicState.stopWithPin only while the activity and its panic state
 * are both active and no request is pending. continueStop runs in every case.
 */
package com.example.taxipro;

import java.util.function.Consumer;

public final class PanicStopCallback implements Consumer {
    public final PanicStopActivity activity;
    public PanicStopCallback(PanicStopActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void accept(Object obj) {
        String s = (String) obj;

        int i = PanicStopActivity.NONE;
        PanicStopActivity panicStopActivity = activity;

        if (panicStopActivity.isActive()) {
            if (panicStopActivity.panicState.isActive() && !panicStopActivity.panicState.requestPending) {
                panicStopActivity.panicState.stopWithPin(s);
            }
        }
        panicStopActivity.continueStop();
    }
}
