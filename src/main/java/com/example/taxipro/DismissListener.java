/*
 * Stops the countdown ticker's pending runs on its handler, marks the hold-button view as
 * detached, and drops the dialog's entry from the shared weak map of tutorial dialogs when the
 * dialog closes.
 */
package com.example.taxipro;

import android.content.DialogInterface;

import java.util.WeakHashMap;

public final class DismissListener implements DialogInterface.OnDismissListener {
    public final CountdownTicker task;
    public final PressHoldButtonView state;
    public final menu dialog;
    public final AlertDialogView entry;

    public DismissListener(CountdownTicker task, PressHoldButtonView state, menu dialog, AlertDialogView entry) {
        this.task = task;
        this.state = state;
        this.dialog = dialog;
        this.entry = entry;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        task.handler.removeCallbacks(task);
        state.detached = true;
        WeakHashMap overlays = ButtonHoldTutorial2.dialogs;
        menu currentDialog = dialog;
        // The mapping is removed only while it still points to this listener's entry, so a newer
        // entry stored under the same dialog survives a late dismissal of an older one.
        if (overlays.get(currentDialog) == entry) {
            overlays.remove(currentDialog);
        }
    }
}
