/*
 * Removes an entry from one of three per-activity registries when a dialog closes, with kind
 * choosing which. Each removal happens only if the registry still maps the key to this exact
 * dialog, by reference, so a newer dialog registered for the same key is kept. Kind 2 also resets
 * the long-press listener stored as a tag on the hint button.
 */
package com.example.taxipro;

import android.app.Activity;
import android.content.DialogInterface;

public final class DismissListener2 implements DialogInterface.OnDismissListener {
    public final int kind;
    public final Object target;
    public final Object owner;
    public DismissListener2(int kind, Object target, Object owner) { this.kind = kind; this.target = target; this.owner = owner; }
    @Override public void onDismiss(DialogInterface d) {
        switch (kind) {
            case 0: if (WeakRegistry.dialogRegistry.get((Activity) target) == (AlertDialogView) owner)
                        WeakRegistry.dialogRegistry.remove((Activity) target); break;
            case 1: if (ActivityCleanup.activeDialogs.get((Activity) target) == (AlertDialogView) owner)
                        ActivityCleanup.activeDialogs.remove((Activity) target); break;
            // Any kind other than 0 or 1 treats target as the hint dialog and owner as the key in
            // the tutorial map.
            default: { HoldHintDialog o = (HoldHintDialog) target; Object button =
                            o.hintButton.getTag(R.id.cp_long_press_handler);
                        if (button instanceof LongPressTouchListener) ((LongPressTouchListener) button).reset();
                        if (ButtonHoldTutorial2.activeTutorials.get((menu) owner) == o)
                            ButtonHoldTutorial2.activeTutorials.remove((menu) owner); break; }
        }
    }
}
