/*
 * Exposes the bytes between a ByteBuffer's position and limit as an InputStream. It reads straight
 * from the shared buffer, so each read, skip or reset moves the buffer's own position. mark stores
 * that position in markPosition and reset returns to it; because the buffer keeps every byte, the
 * readLimit given to mark is not used.
 */
package app.io;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Read a {@code ByteBuffer} as an {@code InputStream}.
 */
public final class ByteBufferInputStream extends InputStream {
    public final ByteBuffer buffer;
    /**
     * -1 means no mark has been set, and reset throws until mark has been called.
     */
    public int markPosition = -1;

    public ByteBufferInputStream(ByteBuffer input) {
        buffer = input;
    }

    @Override
    public final int available() {
        return buffer.remaining();
    }

    @Override
    public final synchronized void mark(int readLimit) {
        markPosition = buffer.position();
    }

    @Override
    public final boolean markSupported() {
        return true;
    }

    @Override
    public final int read() {
        ByteBuffer bb = buffer;
        // Masking with 0xff turns a signed byte such as -1 into 255, which keeps data bytes apart
        // from the -1 end marker.
        return bb.hasRemaining() ? bb.get() & 0xff : -1;
    }

    @Override
    public final synchronized void reset() throws IOException {
        if (markPosition == -1) {
            throw new IOException("Cannot reset to unset mark position");
        }
        ((Buffer) buffer).position(markPosition);
    }

    @Override
    public final long skip(long skipped) {
        ByteBuffer bb = buffer;
        if (!bb.hasRemaining()) {
            return -1;
        }
        long numToSkip = Math.min(skipped, bb.remaining());
        ((Buffer) bb).position((int) (bb.position() + numToSkip));
        return numToSkip;
    }

    @Override
    public final int read(byte[] bytes, int offset, int len) {
        ByteBuffer bb = buffer;
        if (!bb.hasRemaining()) {
            return -1;
        }
        // Capping len at the remaining count keeps get from running past the limit; for example,
        // len 100 with 30 bytes left reads 30 and returns 30.
        len = Math.min(len, bb.remaining());
        bb.get(bytes, offset, len);
        return len;
    }
}
