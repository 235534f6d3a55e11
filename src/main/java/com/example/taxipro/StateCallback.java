/*
 * Callback for a boolean state change, with an optional no-op reset hook.
 */
package com.example.taxipro;

public interface StateCallback {
    void onStateChanged(boolean booleanValue);

    default void onReset() {
    }
}
