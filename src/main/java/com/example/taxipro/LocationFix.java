/*
 * Mutable holder for a fix's active flag, time in milliseconds and ratio.
 */
package com.example.taxipro;

public final class LocationFix {
    public boolean active;
    public long timeMillis;
    public double ratio;
}
