/*
 * Runs one of several small actions picked by the integer given to the constructor, so one
 * Runnable class can be posted for different jobs. Id 1 dismisses the panic overlay, id 2 closes
 * the shared dialog, and ids 3 and 4 report a confirm or reject vote.
 */
package com.example.taxipro;

import android.app.Dialog;

public final class ActionRunnable2 implements Runnable {
    public final int action;

    public ActionRunnable2(int action) {
        this.action = action;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 1:
                PanicNotifier.dismissOverlay();
                return;
            case 2:
                {
                    Dialog dialog = ActivityDialogManager.dialog;
                    // The shared dialog may not exist or may already be cleared, so it is only
                    // dismissed when present.
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    return;
                }
            case 3:
                ApiSecrets.reportVote("confirm");
                return;
            case 4:
                ApiSecrets.reportVote("reject");
                return;
            default:
                // The remaining ids have nothing to run
                return;
        }
    }
}
