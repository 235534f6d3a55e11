package com.example.taxipro;

/**
 * A tariff change queued in the meter engine: from time (elapsedRealtime ms) on, tariff applies
 * (0 normal, 1 extra-urban rate, 2 +20 %, 3 +50 %).
 */
public final class GpsSample {
    public final long time;
    public final int tariff;

    public GpsSample(long time, int tariff) {
        this.time = time;
        this.tariff = tariff;
    }
}
