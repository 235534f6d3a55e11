package com.example.taxipro;

import android.view.WindowManager;

/**
 * The "АПИ" road-event banner of LocationService: the one overlay view and its window manager.
 */
public abstract class RoadBanner {
    public static SpeedSignView view;
    public static WindowManager windowManager;

    /** Takes the banner off the screen; does nothing when none is shown. */
    public static void hide() {
        SpeedSignView shown = view;
        WindowManager manager = windowManager;
        view = null;
        if (shown != null && manager != null) {
            try {
                BannerOverlays.hide(manager, shown);
            } catch (RuntimeException ignored) {
                // Already detached.
            }
        }
    }
}
