package com.example.taxipro;

/**
 * One GPS fix fed to the meter engine. time is on the elapsedRealtime clock in ms; accuracy in m,
 * speed and speedAccuracy in m/s.
 */
public final class GpsFix {
    public final long time;
    public final double latitude;
    public final double longitude;
    public final double accuracy;
    public final double speed;
    public final double speedAccuracy;

    public GpsFix(long time, double latitude, double longitude, double accuracy, double speed, double speedAccuracy) {
        this.time = time;
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        this.speed = speed;
        this.speedAccuracy = speedAccuracy;
    }
}
