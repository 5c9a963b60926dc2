/*
 * A concrete subclass of ByteBufferReader that adds no behavior of its own.
 */
package app.exif;

public final class LittleEndianReader extends ByteBufferReader {
}
