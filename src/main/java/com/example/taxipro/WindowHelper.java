package com.example.taxipro;

import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/** Window set-up shared by every screen on resume. */
public abstract class WindowHelper {
    public static void setup(Window window) {
        // Screens may draw into a display cut-out along the short edges, so hiding the status bar in
        // landscape leaves no black band.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams attrs = window.getAttributes();
            if (attrs.layoutInDisplayCutoutMode != WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES) {
                attrs.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                window.setAttributes(attrs);
            }
        }
    }
}
