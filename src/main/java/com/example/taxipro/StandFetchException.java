/*
 * Checked IOException subtype that carries only a message.
 */
package com.example.taxipro;

import java.io.IOException;

public final class StandFetchException extends IOException {
    public StandFetchException(String message) {
        super(message);
    }
}
