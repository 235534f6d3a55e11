package com.example.taxipro;

import java.util.function.Consumer;

/**
 * Takes a String and discards it. A non-String argument throws ClassCastException.
 */
public final class PanicActivateConsumer implements Consumer {
    @Override
    public final void accept(Object obj) {
        // The value is not used.
        String str = (String) obj;
    }
}
