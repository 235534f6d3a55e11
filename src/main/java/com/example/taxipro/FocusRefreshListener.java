/*
 * Reacts to any focus change in the watched view tree by queueing ActionRunnable kind 12 for the
 * owning OverlayPanel on its scroll view.
 */
package com.example.taxipro;

import android.view.View;
import android.view.ViewTreeObserver;

public final class FocusRefreshListener implements ViewTreeObserver.OnGlobalFocusChangeListener {

    public final OverlayPanel owner;

    public FocusRefreshListener(OverlayPanel owner) {
        this.owner = owner;
    }

    @Override
    public final void onGlobalFocusChanged(View oldFocus, View newFocus) {
        owner.scrollView.post(new ActionRunnable(12, owner));
    }

}
