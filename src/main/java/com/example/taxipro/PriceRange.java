/*
 * Immutable pair of doubles. Besides per-role price bounds, RouteIndex also uses it to carry
 * distance along a route and distance off it.
 */
package com.example.taxipro;

import java.util.Locale;

public final class PriceRange {
    public final double minValue;
    public final double maxValue;

    public PriceRange(double minValue, double maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }


    /**
     * The role is trimmed and uppercased, and spaces become underscores, so " super admin " gets
     * 9–17. A null role or any unlisted role gets 10–14.
     */
    public static PriceRange forRole(String role) {
        String normalized = role == null ? "" : role.trim().toUpperCase(Locale.ROOT).replace(' ', '_');
        return normalized.equals("PRO") || normalized.equals("ADMIN") || normalized.equals("SUPER_ADMIN") ? new PriceRange(9d, 17d) : new PriceRange(10d, 14d);
    }

    public double clampPrice(double p) {
        // NaN or infinite input returns 11 without clamping. With the default range, 20 becomes 14
        // and 8 becomes 10.
        return Double.isFinite(p) ? Math.max(minValue, Math.min(maxValue, p)) : 11d;
    }

}
