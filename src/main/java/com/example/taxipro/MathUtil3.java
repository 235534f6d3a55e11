package com.example.taxipro;

/**
 * Easing helpers for the weather backdrop.
 */
public final class MathUtil3 {
    private MathUtil3() {
    }

    /** The value held to [0, 1] (NaN counts as 0), then eased: t²(3 − 2t). */
    public static float smoothstep01(double value) {
        double t = Double.isNaN(value) ? 0.0 : Math.max(0.0, Math.min(1.0, value));
        return (float) (t * t * (3.0 - 2.0 * t));
    }
}
