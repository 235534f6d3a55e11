/*
 * Single-method callback that receives whether connectivity is now online.
 */
package com.example.taxipro;

public interface ConnectivityCallback {
    void onStateChanged(boolean online);
}
