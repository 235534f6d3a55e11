/*
 * Passes reads through to a wrapped stream, counts the bytes in bytesRead, and turns an early end
 * of stream into an IOException. Each read hands its result to checkCount, which adds positive
 * counts and, at end of stream, compares the total with expectedLength.
 */
package app.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/** An {@link InputStream} that throws if it ends before the expected number of bytes has been read. */
public final class LimitedInputStream extends FilterInputStream {
    public final long expectedLength;
    public int bytesRead;

    public LimitedInputStream(InputStream in, long expectedLength) {
        super(in);
        this.expectedLength = expectedLength;
    }

    /**
     * A negative len marks end of stream. For example, with expectedLength 10, reaching the end
     * after 7 bytes throws, while reaching it after 10 or more just returns.
     */
    public final void checkCount(int len) throws IOException {
        if (len < 0) {
            if (expectedLength - bytesRead > 0) {
                throw new IOException("Failed to read all expected data, expected: "
                        + expectedLength
                        + ", but read: "
                        + bytesRead);
            }
            return;
        }
        bytesRead += len;
    }

    @Override
    public final synchronized int available() throws IOException {
        return (int) Math.max(expectedLength - bytesRead, in.available());
    }

    @Override
    public final synchronized int read() throws IOException {
        int result = super.read();
        // A single-byte read counts as 1, or as -1 at end of stream so that checkCount runs the
        // length check.
        checkCount(result >= 0 ? 1 : -1);
        return result;
    }

    @Override
    public final int read(byte[] buffer) throws IOException {
        // Routes through the three-argument read so the bytes are counted there exactly once.
        return read(buffer, 0, buffer.length);
    }

    @Override
    public final synchronized int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        int result = super.read(buffer, byteOffset, byteCount);
        checkCount(result);
        return result;
    }
}
