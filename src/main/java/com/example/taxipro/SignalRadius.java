package com.example.taxipro;

/**
 * Distances of the traffic-signal alerts. Long-range signals (hail) are shown from 1000 m; the
 * others from their type's alert radius, which is also where their far alert ends.
 */
public abstract class SignalRadius {
    public static final float LONG_RANGE_METERS = 1000.0F;

    public static boolean isLongRange(String type) {
        return "hail".equals(TaxiUtils.normalizeType(type));
    }

    /** Beyond this distance the far alert of the type closes. */
    public static float farRadius(String type) {
        return isLongRange(type) ? LONG_RANGE_METERS : LocationService.alertRadiusForType(type);
    }
}
