/*
 * Builds one shared OkHttpClient once, on class load, with response caching off, retry on
 * connection failure off, and a ConfigInterceptor applied to every call.
 */
package com.example.taxipro;

import interceptor.ConfigInterceptor;
import okhttp3.OkHttpClient;

public abstract class ConfigDefaults {
    public static final OkHttpClient DEFAULT_CONFIG;

    static {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.cache(null);
        builder.retryOnConnectionFailure(false);
        ConfigInterceptor interceptor = new ConfigInterceptor(1);
        builder.addInterceptor(interceptor);
        OkHttpClient builtClient = builder.build();
        DEFAULT_CONFIG = builtClient;
    }
}
