package com.example.taxipro;

/**
 * A zone around a signal of one type that LocationService keeps while the driver is inside it, so
 * signals of that type in the zone are not alerted again.
 */
public final class TrackedZone {
    public final String type;
    public final double latitude;
    public final double longitude;

    public TrackedZone(String type, double latitude, double longitude) {
        this.type = TaxiUtils.normalizeType(type);
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
