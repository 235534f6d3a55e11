// Stand-in for MapLibre's ColorUtils: colour ints to and from the style's "rgba(r, g, b, a)" strings.
package org.maplibre.android.utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ColorUtils {
    private ColorUtils() {
    }

    public static String colorToRgbaString(int color) {
        String alpha = new DecimalFormat("#.###", new DecimalFormatSymbols(Locale.US))
                .format(((float) ((color >> 24) & 0xFF)) / 255.0f);
        return String.format(Locale.US, "rgba(%d, %d, %d, %s)",
                (color >> 16) & 0xFF, (color >> 8) & 0xFF, color & 0xFF, alpha);
    }

    public static float[] colorToRgbaArray(int color) {
        return new float[]{(color >> 16) & 0xFF, (color >> 8) & 0xFF, color & 0xFF, ((color >> 24) & 0xFF) / 255.0f};
    }

    /** Reads "rgba(r, g, b, a)", "rgb(r, g, b)" or "#rrggbb"/"#aarrggbb". */
    public static int rgbaToColor(String value) {
        if (value == null) throw new ConversionException("Not a color: null");
        String s = value.trim();
        if (s.startsWith("#")) {
            try {
                return android.graphics.Color.parseColor(s);
            } catch (IllegalArgumentException e) {
                throw new ConversionException("Not a color: " + value);
            }
        }
        Matcher m = Pattern.compile("rgba?\\s*\\(\\s*(\\d+)\\s*,\\s*(\\d+)\\s*,\\s*(\\d+)\\s*(?:,\\s*([\\d.]+)\\s*)?\\)").matcher(s);
        if (!m.matches()) throw new ConversionException("Not a color: " + value);
        float a = m.group(4) == null ? 1f : Float.parseFloat(m.group(4));
        return ((Math.round(a * 255) & 0xFF) << 24) | ((Integer.parseInt(m.group(1)) & 0xFF) << 16)
                | ((Integer.parseInt(m.group(2)) & 0xFF) << 8) | (Integer.parseInt(m.group(3)) & 0xFF);
    }

    public static class ConversionException extends RuntimeException {
        public ConversionException(String message) {
            super(message);
        }
    }
}
