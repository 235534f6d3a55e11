package com.example.taxipro;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

/**
 * Finished-request listener of the protected queue: once a request is done, its snapshot of
 * headers and token is dropped from RequestQueueHolder.weakCache.
 */
public final class EmptyStub implements RequestQueue.RequestFinishedListener<Object> {
    @Override
    public void onRequestFinished(Request<Object> request) {
        RequestQueueHolder.weakCache.remove(request);
    }
}
