package com.example.taxipro;

import http.ConfigBuilder;
import http.HttpClient;
import interceptor.ConfigInterceptor;

/**
 * One client built at class load and shared, with response caching and retries both turned off.
 */
public abstract class ConfigDefaults {
    public static final HttpClient DEFAULT_CONFIG;

    static {
        ConfigBuilder builder = new ConfigBuilder();
        builder.cacheEnabled = false;
        builder.retryEnabled = false;
        ConfigInterceptor interceptor = new ConfigInterceptor(1);
        builder.interceptors.add(interceptor);
        HttpClient builtClient = new HttpClient(builder);
        DEFAULT_CONFIG = builtClient;
    }
}
