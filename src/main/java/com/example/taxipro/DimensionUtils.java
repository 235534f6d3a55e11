package com.example.taxipro;

/**
 * Pixel arithmetic for views drawn in code.
 */
public final class DimensionUtils {
    private DimensionUtils() {
    }

    /** dp times the display density, rounded, and never below min. */
    public static int toPixels(int dp, float density, int min) {
        return Math.max(min, Math.round(dp * density));
    }

    /** The height that keeps the artwork's proportions (artHeight x artWidth) at this width. */
    public static int computeHeight(int width, float artHeight, float artWidth) {
        return Math.round(width * artHeight / artWidth);
    }

    /**
     * Largest whole text size in px whose lines, at this line-spacing factor, fit the height. At
     * least 2, so a lower bound of half this size stays positive.
     */
    public static int fitTextSize(float height, float lineSpacing, int lines) {
        return Math.max(2, (int) Math.floor(height / (lineSpacing * lines)));
    }
}
