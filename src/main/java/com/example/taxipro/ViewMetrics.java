package com.example.taxipro;

/**
 * Sizes of the floating-button settings panel (SignOptionsLayout), in its design units times its
 * scale.
 */
public final class ViewMetrics {
    private ViewMetrics() {
    }

    /**
     * Left and right margin of the option rows: the panel is 945 design units wide and its rows and
     * the four 785-unit colour swatches share the middle, so 80 units stay free on each side.
     */
    public static int horizontalMargin(SignOptionsLayout layout) {
        return Math.round(80 * layout.scale);
    }
}
