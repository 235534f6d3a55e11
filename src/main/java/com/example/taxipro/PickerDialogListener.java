/*
 * Handles dialog buttons for the pending ad slot. Kind 0 opens the system document picker for one
 * image. Every other path drops the draft through discardPending.
 */
package com.example.taxipro;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;

public final class PickerDialogListener implements DialogInterface.OnClickListener {

    public final AdSlotsActivity activity;
    public final int kind;

    public PickerDialogListener(AdSlotsActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AdSlotsActivity activity = this.activity;
        switch (this.kind) {
            case 0:
                if (activity.pendingSlot != null && activity.isSessionValid()) {
                    adpairs.AdPairDraft pending = activity.pendingSlot;
                    HintKind currentKind = pending.phase;
                    // Only a draft in one of the two hint phases may move on. Any other phase
                    // throws, so a second click on a draft that is already in a picker phase opens
                    // no second picker.
                    if (currentKind != HintKind.PORTRAIT_HINT && currentKind != HintKind.LANDSCAPE_HINT) {
                        throw new IllegalStateException("Picker already open");
                    }
                    // isLandscape() chooses LANDSCAPE_PICKER over PORTRAIT_PICKER.
                    pending.phase = pending.isLandscape() ? HintKind.LANDSCAPE_PICKER : HintKind.PORTRAIT_PICKER;
                    // Asks for any openable image with read and persistable grants, so the
                    // returned URI can be kept with takePersistableUriPermission. The result comes
                    // back to onActivityResult with request code 100.
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT)
                        .setType("image/*")
                        .addCategory(Intent.CATEGORY_OPENABLE)
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                    // If no app can handle the picker, the draft is discarded rather than left in
                    // a picker phase.
                    try {
                        activity.startActivityForResult(intent, 100);
                    } catch (ActivityNotFoundException exception) {
                        activity.discardPending();
                    }
                    break;
                }
                // Reached when there is no pending draft or the session is no longer valid.
                activity.discardPending();
                break;
            default:
                int defaultSlot = AdSlotsActivity.ZERO_SLOT;
                activity.discardPending();
                break;
        }
    }
}
