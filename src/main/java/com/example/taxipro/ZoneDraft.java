/*
 * Mutable fields for one zone, read by ZoneCreateMapActivity.refreshExistingZones.
 */
package com.example.taxipro;

public final class ZoneDraft {
    public int kind;
    public String label;
    public double latitude;
    public double longitude;
    public double radius;
}
