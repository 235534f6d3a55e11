// Stand-in for MapLibre's ColorUtils: colour ints as the style's "rgba(r, g, b, a)" strings.
package org.maplibre.android.utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public final class ColorUtils {
    private ColorUtils() {
    }

    public static String colorToRgbaString(int color) {
        String alpha = new DecimalFormat("#.###", new DecimalFormatSymbols(Locale.US))
                .format(((float) ((color >> 24) & 0xFF)) / 255.0f);
        return String.format(Locale.US, "rgba(%d, %d, %d, %s)",
                (color >> 16) & 0xFF, (color >> 8) & 0xFF, color & 0xFF, alpha);
    }
}
