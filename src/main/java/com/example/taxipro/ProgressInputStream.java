/*
 * Wraps an HTTP response stream and counts the bytes of every read. It posts progress to the
 * owning MapController's main handler about every 250 ms at most, and throws an IOException once
 * any limit is crossed. Closing disconnects the connection and clears it as the owner's active
 * connection if it still is.
 */
package com.example.taxipro;

import android.os.SystemClock;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public final class ProgressInputStream extends FilterInputStream implements AutoCloseable {

    public long bytesRead;

    public final long totalBytes;

    public final String tag;

    public final int requestId;

    public final String key;

    public final long deadline;

    public final HttpURLConnection connection;

    public final MapController owner;

    public ProgressInputStream(MapController roadEventsMapController, InputStream inputStream, int requestId, long totalBytes, String tag, String key, long deadline, HttpURLConnection httpURLConnection) {

        super(inputStream);

        this.owner = roadEventsMapController;

        this.requestId = requestId;

        this.totalBytes = totalBytes;

        this.tag = tag;

        this.key = key;

        this.deadline = deadline;

        this.connection = httpURLConnection;

    }

    /**
     * n is the count just read, and an end-of-stream result of -1 adds nothing.
     */
    public void onBytesRead(int n) throws IOException {

        this.bytesRead += Math.max(0, n);

        long now = SystemClock.elapsedRealtime();

        // The throttle time lives on the owner, so all streams of one controller share the 250 ms
        // spacing.
        if (now - this.owner.lastRequestTime > 250) {

            this.owner.lastRequestTime = now;

            MapController o = this.owner;

            int id = this.requestId;

            long b = this.bytesRead;

            long total = this.totalBytes;

            // The percent is capped at 99 and is -1 when the total is unknown. For example, 3000
            // of 4000 bytes gives 75.
            int percent = (total <= 0 || b < 0) ? -1 : (int) Math.min(99, Math.min(b, total) * 100.0 / total);

            String label = this.tag;

            o.mainHandler.post(new ApiStatusUpdate(o, id, percent, label));

        }

        // Reading stops past 16777216 bytes, when the token differs from the key captured at
        // creation, when the thread is interrupted, or after the System.nanoTime deadline.
        if (this.bytesRead > 16777216 || !this.key.equals(ApiSecrets.token) || Thread.currentThread().isInterrupted() || System.nanoTime() > this.deadline) {

            throw new IOException("request limit");
        }

    }

    @Override
    public void close() throws IOException {

        try {

            super.close();

        } finally {

            // Runs in finally, so the connection is dropped even when closing the stream throws.
            this.connection.disconnect();

            MapController owner = this.owner;

            if (owner.activeConnection == this.connection) {

                owner.activeConnection = null;

            }

        }

    }

    @Override
    public int read() throws IOException {

        int b = super.read();

        this.onBytesRead(b < 0 ? 0 : 1);

        return b;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {

        // Reads from the wrapped stream, and onBytesRead then counts the result, throttles
        // progress and applies the limits.
        int read = this.in.read(buffer, offset, length);

        this.onBytesRead(read);

        return read;
    }
}
