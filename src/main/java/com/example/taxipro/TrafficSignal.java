/*
 * Immutable record of one traffic signal: id, position, type, creation time as text, reject count,
 * sender name and speed limit. The two shorter constructors chain to the full one, passing an
 * empty sender and a speed limit of 0, so all normalization happens in one place.
 */
package com.example.taxipro;

public class TrafficSignal {

    private final int id;
    private final double latitude;
    private final double longitude;
    private final String type;
    private final String createdAt;
    private final int rejectCount;
    private final String senderName;
    private final int speedLimit;

    public TrafficSignal(int id,
                         double latitude,
                         double longitude,
                         String type,
                         String createdAt,
                         int rejectCount) {
        this(id, latitude, longitude, type, createdAt, rejectCount, "");
    }

    public TrafficSignal(int id,
                         double latitude,
                         double longitude,
                         String type,
                         String createdAt,
                         int rejectCount,
                         String senderName) {
        this(id, latitude, longitude, type, createdAt, rejectCount, senderName, 0);
    }

    public TrafficSignal(int id,
                         double latitude,
                         double longitude,
                         String type,
                         String createdAt,
                         int rejectCount,
                         String senderName,
                         int speedLimit) {
        this.id = id;
        this.latitude = latitude;
        this.longitude = longitude;
        // Only the value returned by `TaxiUtils.normalizeType` is stored, so `getType` never
        // returns the raw argument.
        this.type = TaxiUtils.normalizeType(type);
        // `createdAt` is kept as the given text, without parsing or a null check.
        this.createdAt = createdAt;
        this.rejectCount = rejectCount;
        // Null becomes empty and other names are trimmed, so `getSenderName` never returns null; "
        // A  " is stored as "A".
        this.senderName = senderName == null
                ? ""
                : senderName.trim();
        // Negative limits are clamped, so -30 becomes 0. Zero is also the value used when no limit
        // is passed.
        this.speedLimit = Math.max(0, speedLimit);
    }

    public int getId() {
        return id;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getType() {
        return type;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public int getRejectCount() {
        return rejectCount;
    }

    public String getSenderName() {
        return senderName;
    }

    public int getSpeedLimit() {
        return speedLimit;
    }
}
