/*
 * Lazily builds one process-wide Volley queue on the first call, backed by a disk cache in the
 * app's cache directory and a network layer, registers a finished-request listener on it and
 * starts it. Every later call returns that same queue; synchronized keeps concurrent first calls
 * from building two.
 */
package com.example.taxipro;

import android.content.Context;

import java.io.File;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;

public abstract class RequestQueueHolder extends Object {
    public static ProtectedRequestInterceptor requestQueue;
    public static Context appContext;
    public static final Map weakCache = Collections.synchronizedMap(new WeakHashMap<>());

    public static synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            // Only the application context is stored, so this static field does not keep the
            // caller's activity alive.
            appContext = context.getApplicationContext();
            ProtectedRequestInterceptor queue = new ProtectedRequestInterceptor(new DiskBasedCache(new File(appContext.getCacheDir(), "owned-volley")), new BasicNetwork(new AccountAwareHttpStack()), new RouteSessionHolder(7));
            requestQueue = queue;
            EmptyStub listener = new EmptyStub();
            queue.addRequestFinishedListener(listener);
            requestQueue.start();
        }
        return requestQueue;
    }
}
