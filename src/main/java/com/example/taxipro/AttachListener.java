package com.example.taxipro;

import android.view.View;

/**
 * Tracks whether the camera verification card is in its window, so DrawerController keeps it
 * fitted while shown and stops when it leaves.
 */
public final class AttachListener implements View.OnAttachStateChangeListener {
    public final View view;

    public AttachListener(View view) {
        this.view = view;
    }

    @Override
    public final void onViewAttachedToWindow(View v) {
        if (DrawerController.view == view && !DrawerController.attached) {
            DrawerController.onAttached(v);
        }
    }

    @Override
    public final void onViewDetachedFromWindow(View v) {
        if (DrawerController.view == view) {
            DrawerController.attached = false;
        }
        if (DrawerController.layoutWatcher != null) {
            v.getViewTreeObserver().removeOnGlobalLayoutListener(DrawerController.layoutWatcher);
        }
        v.removeOnAttachStateChangeListener(this);
    }
}
