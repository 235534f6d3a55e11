/*
 * Dialog dismiss listener whose type picks the cleanup. Type 0 cancels the pending auto-dismiss
 * callback and frees the shared dialog slot; any other type removes the target from the view
 * cache. The target must match its type, or the cast fails.
 */
package com.example.taxipro;

import android.content.DialogInterface;

public final class DismissHandler implements DialogInterface.OnDismissListener {
    public final int type;
    public final Object target;

    public DismissHandler(int i, Object obj) {
        this.type = i;
        this.target = obj;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        switch (this.type) {
            case 0:
                ActivityDialogManager.mainHandler.removeCallbacks(ActivityDialogManager.dismissRunnable);
                // Clears the slot only if it still holds this dialog, so a newer dialog stored
                // there is kept.
                if (ActivityDialogManager.dialog == ((AlertDialogView) this.target)) {
                    ActivityDialogManager.dialog = null;
                    return;
                }
                return;
            default:
                SharedConfig.viewCache.remove((menu) this.target);
                return;
        }
    }
}
