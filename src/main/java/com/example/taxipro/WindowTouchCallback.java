/*
 * Installs itself in front of a window's existing callback and hands each touch event, with the
 * window's decor view, to its touch router.
 */
package com.example.taxipro;

import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

// Window callback wrapper that routes touch events through the touch router.
public final class WindowTouchCallback extends androidx.appcompat.view.WindowCallbackWrapper {
    public final Window window;
    public final TouchRouter touchDispatcher = new TouchRouter();

    public WindowTouchCallback(Window window) {
        super(window.getCallback());
        this.window = window;
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        View decorView = window.getDecorView();
        // A new ActionListener is made for each event, and the router's boolean result is what the
        // window treats as handled.
        return touchDispatcher.dispatchTouch(decorView, event, new ActionListener(7, this));
    }
}
