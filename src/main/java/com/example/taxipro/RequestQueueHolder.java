package com.example.taxipro;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.TextStyleBuilder;
import storage.DiskCache;

public abstract class RequestQueueHolder extends Object {
    public static ProtectedRequestInterceptor requestQueue;
    public static Context appContext;
    public static final Map weakMap = Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * Builds the process-wide queue once, on the first call. Synchronized so concurrent first
     * callers share one instance. It holds the application context rather than the caller's. Its
     * disk cache lives in "owned-volley" under the cache directory.
     */
    public static synchronized com.google.android.recaptcha.internal.y6 getRequestQueue(Context context) {
        if (requestQueue == null) {
            appContext = context.getApplicationContext();
            ProtectedRequestInterceptor queue = new ProtectedRequestInterceptor(new DiskCache(new File(appContext.getCacheDir(), "owned-volley")), new TextStyleBuilder(new AccountAwareHttpStack(23)), new RouteSessionHolder(7));
            requestQueue = queue;
            // The listener is added before start() so it is in place for the first finished
            // request.
            EmptyStub listener = new EmptyStub();
            synchronized ((ArrayList) queue.finishedListeners) {
                ((ArrayList) queue.finishedListeners).add(listener);
            }
            requestQueue.start();
        }
        return requestQueue;
    }
}
