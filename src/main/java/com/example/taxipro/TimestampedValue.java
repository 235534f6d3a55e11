/*
 * Immutable pair of an int value and a long timestamp. The constructor takes the timestamp first.
 */
package com.example.taxipro;

public final class TimestampedValue {
    public final int value;
    public final long timestamp;

    public TimestampedValue(long timestamp, int value) {

        this.timestamp = timestamp;

        this.value = value;
    }
}
