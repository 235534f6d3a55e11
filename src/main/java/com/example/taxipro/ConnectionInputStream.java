/*
 * Wraps an HTTP connection's response stream so that closing the stream also disconnects the
 * connection. One constructor takes a stream that is already open; the other opens it itself and
 * falls back to the error stream when the response fails, so an error body can be read through the
 * same wrapper.
 */
package com.example.taxipro;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public final class ConnectionInputStream extends FilterInputStream implements AutoCloseable {
    public final HttpURLConnection connection;

    public final int mode;

    public ConnectionInputStream(InputStream in, HttpURLConnection connection) {
        super(in);
        mode = 0;
        this.connection = connection;
    }

    @Override
    public final void close() throws IOException {
        // Both modes close the same way: the stream first, then disconnect in a finally block, so
        // the connection is released even when closing the stream throws.
        switch (mode) {
            case 0: {
                HttpURLConnection c = connection;
                try {
                    super.close();
                } finally {
                    c.disconnect();
                }
                break;
            }
            default: {
                try {
                    super.close();
                } finally {
                    connection.disconnect();
                }
                break;
            }
        }
    }

    public ConnectionInputStream(HttpURLConnection c) throws IOException {
        super(openStream(c));
        mode = 1;
        this.connection = c;
    }
    private static InputStream openStream(HttpURLConnection c) {
        try {
            return c.getInputStream();
        } catch (IOException e) {
            return c.getErrorStream();
        }
    }
}
