package com.example.taxipro;

import android.content.Context;

import java.util.function.Supplier;

public final class LazyValueSupplier implements Supplier {
    public final int kind;

    public LazyValueSupplier(int kind, Object argument) {
        this.kind = kind;
        this.argument = argument;
    }

    public final Object argument;

    @Override
    public final Object get() {
        // kind 0 combines the driver id with the current API key, kind 1 reads the meter owner id,
        // and any other kind returns argument as a String. The value is recomputed on every get().
        switch (kind) {
            case 0: {
                Context context = (Context) argument;
                int zeroSlot = AdSlotsActivity.ZERO_SLOT;
                return AppUtils.hashPair(TaxiUtils2.getDriverId(context), ApiSecrets.token);
            }
            case 1:
                return MeterStore.getDeviceId((Context) argument);
            default:
                return (String) argument;
        }
    }
}
