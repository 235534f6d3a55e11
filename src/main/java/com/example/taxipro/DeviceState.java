package com.example.taxipro;

/**
 * The last reading kept per device id (ArrayListFactory kind 5 makes a fresh one): when it was
 * taken and its value. -1 and NaN mean no reading yet.
 */
public final class DeviceState {
    public long timestamp;
    public float value;
}
