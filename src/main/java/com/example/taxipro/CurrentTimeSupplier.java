/*
 * Supplies System.currentTimeMillis(), wall-clock milliseconds since the Unix epoch, through the
 * LongSupplier interface.
 */
package com.example.taxipro;

import java.util.function.LongSupplier;

/**
 * Връща текущото време в милисекунди.
 */
public final class CurrentTimeSupplier implements LongSupplier {

    @Override
    public final long getAsLong() {

        return System.currentTimeMillis();
    }
}
