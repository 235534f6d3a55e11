package com.example.taxipro;

import android.view.View;

// При повторно закачане на изгледа към прозореца го предава на PendingView,
// ако той все още е текущият и PendingView не е зает.
public final class ViewAttachListener implements View.OnAttachStateChangeListener {
    public final View view;

    // Запазва View.
    public ViewAttachListener(View view) {
        this.view = view;
    }

    @Override
    public final void onViewAttachedToWindow(View view) {
        // Compared by reference, so a view that has since been replaced in PendingView.current is
        // ignored.
        if (PendingView.current == this.view && !PendingView.busy) {
            PendingView.attach(this.view);
        }
    }

    /**
     * Detaching needs no action.
     */
    @Override
    public final void onViewDetachedFromWindow(View view) {
    }
}
