/*
 * Dialog button handler for AdSlotsActivity that acts on a SignalLocator request through the
 * activity's ReloadAction store. Both actions require three things: the store's account key equals
 * the currently provided account, it also equals the request's listener, and the request matches
 * the stored pair in the store's directory. Action 0 then schedules the request as pending. Any
 * other action commits the pair unless the request is already pending, and always reloads the pair
 * afterwards.
 */
package com.example.taxipro;

import android.content.DialogInterface;

import java.io.IOException;

public final class ConfirmDialogListener implements DialogInterface.OnClickListener {
    public final AdSlotsActivity activity;
    public final SignalLocator request;

    public final int action;

    public ConfirmDialogListener(AdSlotsActivity activity, SignalLocator request, int action) {
        this.action = action;
        this.activity = activity;
        this.request = request;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AdSlotsActivity activity = this.activity;
        SignalLocator request = this.request;
        switch (action) {
            case 0:
                int i = AdSlotsActivity.ZERO_SLOT;
                try {
                    ReloadAction slotStore = activity.slotStore;
                    // The active account is read at click time, so the check compares it with the
                    // account the store was built for.
                    Object active = slotStore.accountProvider.get();
                    if (slotStore.accountKey.equals(active)
                            && slotStore.accountKey.equals(request.listener)
                            && ReloadAction.matchesStoredPair(slotStore.directory, request))
                        slotStore.schedulePending(request);
                } catch (IOException e) {
                    // Fail-safe при I/O грешка е reload, не optimistic redraw.
                    activity.reloadPair();
                }
                break;
            default:
                i = AdSlotsActivity.ZERO_SLOT;
                try {
                    ReloadAction slotStore1 = activity.slotStore;
                    slotStore1.getClass();
                    // A request that is already pending is not committed; the reload below still
                    // runs.
                    if (!ReloadAction.isPending(request)) {
                        Object active1 = slotStore1.accountProvider.get();
                        if (slotStore1.accountKey.equals(active1)
                                && slotStore1.accountKey.equals(request.listener)
                                && ReloadAction.matchesStoredPair(slotStore1.directory, request))
                            slotStore1.commitPair(request);
                    }
                } catch (IOException ignored) {
                }
                // Reloading after every outcome redraws from stored data, whether the commit ran,
                // was skipped or failed.
                activity.reloadPair();
                break;
        }
    }

}
