package com.example.taxipro;

import java.math.BigDecimal;

/**
 * An idle interval charged while the position is frozen, kept so it can be repriced as distance
 * once motion is confirmed.
 */
public final class FareSegment {
    public final long start;
    public long end;
    public final int tariff;
    public BigDecimal fare;

    public FareSegment(long start, long end, int tariff, BigDecimal fare) {
        this.start = start;
        this.end = end;
        this.tariff = tariff;
        this.fare = fare;
    }
}
