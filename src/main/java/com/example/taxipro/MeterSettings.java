package com.example.taxipro;

/**
 * The tariff a trip runs with, all amounts in euro cents: start fee, per km, per idle minute and
 * per extra-urban km (tariff code 1). night tells which of the two stored sets it came from.
 */
public final class MeterSettings {
    public final boolean night;
    public final int startFee;
    public final int ratePerKm;
    public final int idleRatePerMinute;
    public final int tariff1RatePerKm;

    public MeterSettings(boolean night, int startFee, int ratePerKm, int idleRatePerMinute, int tariff1RatePerKm) {
        this.night = night;
        this.startFee = startFee;
        this.ratePerKm = ratePerKm;
        this.idleRatePerMinute = idleRatePerMinute;
        this.tariff1RatePerKm = tariff1RatePerKm;
    }
}
