/*
 * Reads 16-bit values from a window of a ByteBuffer, where the window starts at start and is
 * length bytes long. Constructing any subclass also creates the shared FontMatcher cache if it
 * does not exist yet.
 */
package app.exif;

import app.constraint.FontMatcher;

import java.nio.ByteBuffer;

public abstract class ByteBufferReader {
    public ByteBuffer buffer;
    public int start;
    public int length;
    public int location;

    public ByteBufferReader() {
        if (FontMatcher.cache == null) {
            FontMatcher.cache = new FontMatcher(4);
        }
    }

    /**
     * Reads at start + idx using the buffer's own byte order. Any idx at or past length returns 0
     * instead of reading.
     */
    public final int getShort(int idx) {
        if (idx < this.length) {
            return buffer.getShort(start + idx);
        }
        return 0;
    }
}
