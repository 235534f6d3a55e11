package com.example.taxipro;

import java.math.BigDecimal;
import java.math.RoundingMode;

public final class Fare {
    public final boolean enabled;
    public final Tariff tariff;
    public final double price;
    public final long drivingMillis;
    public final long waitingMillis;
    public final long totalMillis;
    public final String distance;
    public final int passengers;
    public final BigDecimal total;

    /**
     * Total is read as hundredths: 1234.5 rounds half-up to 1235, then shows as "12,35" with a
     * comma separator.
     */
    public final String formatAmount() {
        BigDecimal big = this.total.setScale(0, RoundingMode.HALF_UP);
        long longValue = big.longValue();
        BigDecimal twoDec = BigDecimal.valueOf(longValue, 2);
        return twoDec.toPlainString().replace('.', ',');
    }

    public Fare(boolean enabled, Tariff tariff, double price, long drivingMillis, long waitingMillis, long totalMillis, String distance, int passengers, BigDecimal total) {
        this.enabled = enabled;
        this.tariff = tariff;
        this.price = price;
        this.drivingMillis = drivingMillis;
        this.waitingMillis = waitingMillis;
        this.totalMillis = totalMillis;
        this.distance = distance;
        this.passengers = passengers;
        this.total = total;
    }
}
