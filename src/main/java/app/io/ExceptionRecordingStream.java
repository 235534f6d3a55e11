/*
 * Wraps a StreamSource as an InputStream and forwards every call to delegate. When a read or skip
 * fails, its IOException is stored in lastException before it is rethrown, so the failure can
 * still be read from this object after a caller has caught it. delegate must be set before the
 * first call.
 */
package app.io;

import text.StreamSource;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;

public final class ExceptionRecordingStream extends InputStream implements AutoCloseable {
    public static final ArrayDeque pool = new ArrayDeque<>(0);
    public StreamSource delegate;
    /**
     * Holds only the most recent failure, and a later successful read does not clear it.
     */
    public IOException lastException;

    @Override
    public final int available() {
        return delegate.available();
    }

    @Override
    public final void close() throws IOException {
        delegate.close();
    }

    @Override
    public final void mark(int limit) {
        delegate.mark(limit);
    }

    @Override
    public final boolean markSupported() {
        // Reports mark support without asking delegate; mark and reset are passed through
        // unchanged.
        return true;
    }

    @Override
    public final int read() throws IOException {
        try {
            return delegate.read();
        } catch (IOException e) {
            lastException = e;
            throw e;
        }
    }

    @Override
    public final synchronized void reset() {
        delegate.reset();
    }

    @Override
    public final long skip(long byteCount) throws IOException {
        try {
            return delegate.skip(byteCount);
        } catch (IOException e) {
            lastException = e;
            throw e;
        }
    }

    @Override
    public final int read(byte[] buffer) throws IOException {
        try {
            return delegate.read(buffer);
        } catch (IOException e) {
            lastException = e;
            throw e;
        }
    }

    @Override
    public final int read(byte[] buffer, int offset, int length) throws IOException {
        try {
            return delegate.read(buffer, offset, length);
        } catch (IOException e) {
            lastException = e;
            throw e;
        }
    }
}
