package com.example.taxipro;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The app's text face for overlay windows, loaded once from the assets.
 */
public final class AppFonts {
    private static Typeface primary;

    private AppFonts() {
    }

    public static synchronized Typeface primary(Context context) {
        if (primary == null) {
            try {
                primary = Typeface.createFromAsset(context.getAssets(), "montserrat_semibold.ttf");
            } catch (RuntimeException missing) {
                primary = Typeface.DEFAULT_BOLD;
            }
        }
        return primary;
    }
}
