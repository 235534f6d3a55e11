/*
 * Returns a View's `getZ` value as a double; a non-View argument throws ClassCastException.
 */
package com.example.taxipro;

import android.view.View;

import java.util.function.ToDoubleFunction;

public final class ViewZFunction implements ToDoubleFunction {

    @Override
    public final double applyAsDouble(Object value) {
        return ((View) value).getZ();
    }
}
