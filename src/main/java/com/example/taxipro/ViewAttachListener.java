package com.example.taxipro;

import android.view.View;

// При повторно закачане на изгледа към прозореца го предава на DrawerController,
// ако той все още е текущият изглед на камерата и още не е закачен.
public final class ViewAttachListener implements View.OnAttachStateChangeListener {
    public final View view;

    // Запазва View.
    public ViewAttachListener(View view) {
        this.view = view;
    }

    @Override
    public final void onViewAttachedToWindow(View view) {
        // Compared by reference, so a view that has since been replaced in DrawerController.view is
        // ignored.
        if (DrawerController.view == this.view && !DrawerController.attached) {
            DrawerController.onAttached(this.view);
        }
    }

    /**
     * Detaching needs no action.
     */
    @Override
    public final void onViewDetachedFromWindow(View view) {
    }
}
