/*
 * Pairs an overlay view with the window manager that shows it. It keeps its own copy of the layout
 * params, so later edits to the caller's params object do not reach it.
 */
package com.example.taxipro;

import android.view.View;
import android.view.WindowManager;

public final class OverlayWindow {

    public final WindowManager windowManager;
    public final View view;
    public final WindowManager.LayoutParams layoutParams;
    public boolean attached;

    public OverlayWindow(View view, WindowManager.LayoutParams params, WindowManager manager) {
        this.view = view;
        this.windowManager = manager;
        WindowManager.LayoutParams copy = new WindowManager.LayoutParams();
        this.layoutParams = copy;
        copy.copyFrom(params);
    }
}
