/*
 * A task with no result that may fail with an IOException.
 */
package com.example.taxipro;

import java.io.IOException;

public interface IoAction {
    void run() throws IOException;
}
