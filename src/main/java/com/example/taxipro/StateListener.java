package com.example.taxipro;

/**
 * A screen told by BatteryMonitor when the screen dimming changes (dimmed = a level other than 0).
 */
public interface StateListener {
    void onStateChanged(boolean dimmed);
}
