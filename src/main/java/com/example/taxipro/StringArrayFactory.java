package com.example.taxipro;

import java.util.function.IntFunction;

/**
 * Creates a String array of the requested length, in the form that toArray(IntFunction) expects.
 */
public final class StringArrayFactory implements IntFunction {
    @Override
    public final Object apply(int i) {
        return new String[i];
    }
}
