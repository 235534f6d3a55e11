/*
 * A plain mutable holder for one alert's signal, texts, position, timestamp, state and active
 * flag.
 */
package com.example.taxipro;

public final class PendingAlert {
    public TrafficSignal signal;
    public String title;
    public String subtitle;
    public String note;
    public double latitude;
    public double longitude;
    public long timestamp;
    public int state;
    public boolean active;
}
