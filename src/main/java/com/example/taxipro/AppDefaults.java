/*
 * Defines a shared zero constant, set once when the class initializes.
 */
package com.example.taxipro;

import java.util.TimeZone;

public abstract class AppDefaults {
    public static final int defaultValue;

    static {
        defaultValue = 0;
        TimeZone.getTimeZone("Europe/Sofia");
    }
}
