/*
 * Immutable snapshot of a taximeter fare: the tariff, timings, status and a BigDecimal total that
 * formatAmount turns into display text.
 */
package com.example.taxipro;

import java.math.BigDecimal;
import java.math.RoundingMode;

public final class Fare {
    public final boolean enabled;
    public final MeterSettings tariff;
    public final double price;
    /** Wall time the trip started; 0 while no fare exists. */
    public final long startTime;
    public final long waitingMillis;
    public final long totalMillis;
    public final String status;
    /** The selected tariff code, 0 to 3. */
    public final int count;
    /**
     * Read by formatAmount as a count of hundredths.
     */
    public final BigDecimal total;

    /**
     * Rounds total half-up to a whole number, reads that number as hundredths, and swaps the dot
     * for a comma; e.g. 1234.5 becomes 1235, then 12.35, then "12,35".
     */
    public final String formatAmount() {
        BigDecimal big = this.total.setScale(0, RoundingMode.HALF_UP);
        long longValue = big.longValue();
        BigDecimal twoDec = BigDecimal.valueOf(longValue, 2);
        return twoDec.toPlainString().replace('.', ',');
    }

    public Fare(boolean enabled, MeterSettings tariff, double price, long startTime, long waitingMillis, long totalMillis, String status, int count, BigDecimal total) {
        this.enabled = enabled;
        this.tariff = tariff;
        this.price = price;
        this.startTime = startTime;
        this.waitingMillis = waitingMillis;
        this.totalMillis = totalMillis;
        this.status = status;
        this.count = count;
        this.total = total;
    }
}
