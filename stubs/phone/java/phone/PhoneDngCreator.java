// Stand-in for the phone's DNG writer (the native half of DngCreator): writeImage, writeInputStream and
// writeByteBuffer give a TIFF/DNG file with one uncompressed 16-bit CFA strip of the image's pixels.
package phone;

import android.hardware.camera2.DngCreator;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Copies two bytes per pixel from the buffer or stream into a packed array and writes a fixed
 * 13-entry header in front of it. The framework fills the CFA pattern, colour and other tags from
 * the camera's characteristics and capture result. This header always gives RGGB and carries no
 * colour data.
 */
@Implements(DngCreator.class)
public class PhoneDngCreator {
    private static final int ENTRIES = 13;

    @Implementation
    protected void nativeWriteImage(OutputStream out, int width, int height, ByteBuffer rawBuffer, int rowStride, int pixelStride,
            long offset, boolean isDirect) throws IOException {
        byte[] pixels = new byte[width * height * 2];
        ByteBuffer source = rawBuffer.duplicate();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int at = (int) offset + y * rowStride + x * pixelStride;
                pixels[(y * width + x) * 2] = source.get(at);
                pixels[(y * width + x) * 2 + 1] = source.get(at + 1);
            }
        }
        writeDng(out, width, height, pixels);
    }

    @Implementation
    protected void nativeWriteInputStream(OutputStream out, InputStream in, int width, int height, long offset) throws IOException {
        in.skip(offset);
        byte[] pixels = in.readNBytes(width * height * 2);
        writeDng(out, width, height, pixels);
    }

    /** Little-endian TIFF: one IFD of baseline and DNG tags, then the strip. */
    private static void writeDng(OutputStream out, int width, int height, byte[] pixels) throws IOException {
        int ifdSize = 2 + ENTRIES * 12 + 4;
        int dataOffset = 8 + ifdSize;
        ByteBuffer header = ByteBuffer.allocate(dataOffset).order(ByteOrder.LITTLE_ENDIAN);
        header.put((byte) 'I').put((byte) 'I').putShort((short) 42).putInt(8);
        header.putShort((short) ENTRIES);
        entry(header, 254, 4, 1, 0);                  // NewSubfileType: main image
        entry(header, 256, 4, 1, width);              // ImageWidth
        entry(header, 257, 4, 1, height);             // ImageLength
        entry(header, 258, 3, 1, 16);                 // BitsPerSample
        entry(header, 259, 3, 1, 1);                  // Compression: none
        entry(header, 262, 3, 1, 32803);              // PhotometricInterpretation: CFA
        entry(header, 273, 4, 1, dataOffset);         // StripOffsets
        entry(header, 277, 3, 1, 1);                  // SamplesPerPixel
        entry(header, 278, 4, 1, height);             // RowsPerStrip
        entry(header, 279, 4, 1, pixels.length);      // StripByteCounts
        entry(header, 33421, 3, 2, 2 | (2 << 16));    // CFARepeatPatternDim 2x2
        entry(header, 33422, 1, 4, 0 | (1 << 8) | (1 << 16) | (2 << 24)); // CFAPattern RGGB
        entry(header, 50706, 1, 4, 1 | (4 << 8));     // DNGVersion 1.4.0.0
        header.putInt(0);
        out.write(header.array());
        out.write(pixels);
        out.flush();
    }

    private static void entry(ByteBuffer buffer, int tag, int type, int count, int value) {
        buffer.putShort((short) tag).putShort((short) type).putInt(count).putInt(value);
    }
}
