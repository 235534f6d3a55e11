/*
 * Holds process-wide objects built once when the class is initialized: an OkHttp client that
 * retries failed connections and a weak-keyed map.
 */
package com.example.taxipro;

import java.util.WeakHashMap;

import okhttp3.OkHttpClient;

public abstract class SharedConfig {

    public static final OkHttpClient sharedConfig;

    public static final WeakHashMap viewCache;

    static {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.retryOnConnectionFailure(true);
        sharedConfig = builder.build();
        viewCache = new WeakHashMap<>();
    }
}
