package com.example.taxipro;

/**
 * A fixed speed camera from get_fixed_cameras.php as the location service keeps it.
 * warningMode is the server's warning mode ("extraurban" by default); axis and legacy tell its
 * sign style.
 */
public final class FixedCamera {
    private final int id;
    private final double latitude;
    private final double longitude;
    private final int speedLimit;
    public final boolean axis;
    private final boolean active;
    private final boolean verificationRequired;
    private final String warningMode;
    public final boolean legacy;

    public FixedCamera(int id, double latitude, double longitude, int speedLimit, boolean axis, boolean active,
                       boolean verificationRequired, String warningMode, boolean legacy) {
        this.id = id;
        this.latitude = latitude;
        this.longitude = longitude;
        this.speedLimit = speedLimit;
        this.axis = axis;
        this.active = active;
        this.verificationRequired = verificationRequired;
        this.warningMode = warningMode;
        this.legacy = legacy;
    }

    public int getId() { return id; }

    public double getLatitude() { return latitude; }

    public double getLongitude() { return longitude; }

    public int getSpeedLimit() { return speedLimit; }

    public boolean isActive() { return active; }

    public boolean needsVerification() { return verificationRequired; }

    public String getWarningMode() { return warningMode; }
}
