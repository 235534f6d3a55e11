package com.example.taxipro;

/**
 * A taxi stand zone from zones_stand_list.php: where it is, how far the driver is, how many taxis
 * queue there and the driver's own place in that queue (0 when not queued there).
 */
public final class StandItem {
    public final int id;
    public final String name;
    public final double latitude;
    public final double longitude;
    public final int radius;
    public final double distance;
    public final int total;
    public final int myPosition;
    public boolean favorite;

    public StandItem(int id, String name, double latitude, double longitude, int radius, double distance,
                     int total, int myPosition) {
        this.id = id;
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.distance = distance;
        this.total = total;
        this.myPosition = myPosition;
    }
}
