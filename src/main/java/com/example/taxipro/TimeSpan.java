/*
 * Holds a time amount in nanoseconds that can also run from a start point. remainingMillis counts
 * down from baseNanos. In mode 1, toString reports baseNanos plus the running time in the largest
 * whole unit; other modes fall back to Object's toString.
 */
package com.example.taxipro;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class TimeSpan {
    /**
     * The amount held while stopped; it is added to or subtracted from the running time.
     */
    public long baseNanos;
    /**
     * The nanoTime reading when running began; it is read only while running is true.
     */
    public long startNanos;
    public boolean running;
    public final int mode;

    public TimeSpan(int mode) {
        this.mode = mode;
    }

    /**
     * Returns base minus the time since start, floored at zero; when stopped it returns baseNanos.
     * Example: with base 5000 and start 1000, now 3000 gives 3000 and now 7000 gives 0.
     */
    public long remainingMillis(long nowNanos) {
        long elapsedNanos = running ? Math.max(0L, nowNanos - startNanos) : 0L;
        return Math.max(0L, baseNanos - elapsedNanos);
    }

    @Override
    public String toString() {
        switch (mode) {
            case 1: {
                long elapsedNanos;
                if (running) {
                    elapsedNanos = System.nanoTime() - startNanos + baseNanos;
                } else {
                    elapsedNanos = baseNanos;
                }
                // Pick the largest unit in which the elapsed time is at least one.
                TimeUnit unit = TimeUnit.DAYS;
                if (unit.convert(elapsedNanos, TimeUnit.NANOSECONDS) <= 0L) {
                    unit = TimeUnit.HOURS;
                    if (unit.convert(elapsedNanos, TimeUnit.NANOSECONDS) <= 0L) {
                        unit = TimeUnit.MINUTES;
                        if (unit.convert(elapsedNanos, TimeUnit.NANOSECONDS) <= 0L) {
                            unit = TimeUnit.SECONDS;
                            if (unit.convert(elapsedNanos, TimeUnit.NANOSECONDS) <= 0L) {
                                unit = TimeUnit.MILLISECONDS;
                                if (unit.convert(elapsedNanos, TimeUnit.NANOSECONDS) <= 0L) {
                                    unit = TimeUnit.MICROSECONDS;
                                    if (unit.convert(elapsedNanos, TimeUnit.NANOSECONDS) <= 0L) {
                                        unit = TimeUnit.NANOSECONDS;
                                    }
                                }
                            }
                        }
                    }
                }
                // Example: 90 s is 0 days and 0 hours but 1 minute, so the unit is MINUTES. Then
                // 90e9 / 60e9 = 1.5, which "%.4g" prints as "1.500 min". Zero elapsed time falls
                // through to "0.000 ns".
                double nanosPerUnit = TimeUnit.NANOSECONDS.convert(1L, unit);
                String value = String.format(Locale.ROOT, "%.4g", elapsedNanos / nanosPerUnit);
                String abbreviation;
                switch (unit) {
                    case NANOSECONDS:
                        abbreviation = "ns";
                        break;
                    case MICROSECONDS:
                        abbreviation = "\u03bcs";
                        break;
                    case MILLISECONDS:
                        abbreviation = "ms";
                        break;
                    case SECONDS:
                        abbreviation = "s";
                        break;
                    case MINUTES:
                        abbreviation = "min";
                        break;
                    case HOURS:
                        abbreviation = "h";
                        break;
                    case DAYS:
                        abbreviation = "d";
                        break;
                    default:
                        // Unreachable, since every TimeUnit constant has a case.
                        throw new AssertionError();
                }
                return value + " " + abbreviation;
            }
            default:
                return super.toString();
        }
    }
}
