/*
 * Dims the area behind the window to 0.3 when the state is on, and clears the dim otherwise.
 */
package com.example.taxipro;

import android.view.Window;
import android.view.WindowManager;

// Toggles the dimming behind the given window.
public final class WindowDimController implements StateCallback {
    public final Window window;

    public WindowDimController(Window window) {
        this.window = window;
    }

    @Override
    public void onStateChanged(boolean dim) {
        float amount = dim ? 0.3F : 0.0F;
        window.setDimAmount(amount);
        // The dim amount takes effect only while FLAG_DIM_BEHIND is set, so the flag is switched
        // together with the amount.
        if (dim) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }
}
