package com.example.taxipro;

import android.view.View;
import android.view.Window;

/**
 * Keeps a dimmed dialog window in the overlay list while its decor view is attached, and lets it
 * go once it is detached.
 */
public final class WindowAttachListener implements View.OnAttachStateChangeListener {
    public final Window window;
    public final WindowDimController controller;

    public WindowAttachListener(Window window, WindowDimController controller) {
        this.window = window;
        this.controller = controller;
    }

    @Override
    public void onViewAttachedToWindow(View view) {
        DimOverlayManager.putOverlay(window, controller);
    }

    @Override
    public void onViewDetachedFromWindow(View view) {
        view.removeOnAttachStateChangeListener(this);
        DimOverlayManager.dimmedWindows.remove(window);
        DimOverlayManager.removeDim(window);
    }
}
