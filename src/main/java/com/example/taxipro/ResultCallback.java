/*
 * Success or error callback; by default, reportError forwards a status to onError.
 */
package com.example.taxipro;

public interface ResultCallback {
    void onSuccess();
    void onError(String message);
    default void reportError(String status) {
        onError(status);
    }
}
