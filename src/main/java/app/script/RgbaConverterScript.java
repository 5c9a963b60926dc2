package app.script;

import android.renderscript.Allocation;
import android.renderscript.RenderScript;

/**
 * Converts allocations of the formats listed in LogHelper.describeFormat to an RGBA_8888
 * allocation of the same size. This class computes in Java what the missing RenderScript kernels
 * computed; their bitcode is not available, so nothing runs on the RenderScript context. Each
 * method reads the whole input with copyTo and writes the whole output with copyFrom.
 *
 * As in the older engine's common script, values are 8-bit levels: scalar inputs become grey
 * pixels with alpha 255, four-component inputs fill r, g, b and a in order, and every value is
 * clamped to 0..255 and truncated.
 */
public final class RgbaConverterScript {

    public RgbaConverterScript(RenderScript rs) {
        // No kernel is loaded; the conversions run in Java.
    }

    /**
     * The older engine set the common script's region to 1440x1080 at the origin here. That
     * region is not used by the per-pixel conversions below, which always cover the whole
     * allocation, so nothing needs to be set.
     */
    public void prepare() {
    }

    /** F32 input: one float per pixel becomes a grey pixel. */
    public void convertF32ToRgba(Allocation in, Allocation out) {
        int count = pixelCount(in);
        float[] src = new float[count];
        in.copyTo(src);
        byte[] dst = new byte[count * 4];
        for (int i = 0; i < count; i++) {
            putGrey(dst, i, toLevel(src[i]));
        }
        out.copyFrom(dst);
    }

    /** F32_4 input: the four floats of a pixel become r, g, b and a. */
    public void convertF32x4ToRgba(Allocation in, Allocation out) {
        int count = pixelCount(in);
        float[] src = new float[count * 4];
        in.copyTo(src);
        byte[] dst = new byte[count * 4];
        for (int i = 0; i < count * 4; i++) {
            dst[i] = (byte) toLevel(src[i]);
        }
        out.copyFrom(dst);
    }

    /** U8 input (format code 8): one byte per pixel becomes a grey pixel. */
    public void convertFormat7ToRgba(Allocation in, Allocation out) {
        int count = pixelCount(in);
        byte[] src = new byte[count];
        in.copyTo(src);
        byte[] dst = new byte[count * 4];
        for (int i = 0; i < count; i++) {
            putGrey(dst, i, src[i] & 0xff);
        }
        out.copyFrom(dst);
    }

    /** U8_4 and RGBA input (format codes 10 and 14): the four bytes of a pixel are copied as they are. */
    public void convertFormat9ToRgba(Allocation in, Allocation out) {
        byte[] pixels = new byte[pixelCount(in) * 4];
        in.copyTo(pixels);
        out.copyFrom(pixels);
    }

    /** I32 input (format code 11): one int per pixel becomes a grey pixel. */
    public void convertFormat10ToRgba(Allocation in, Allocation out) {
        int count = pixelCount(in);
        int[] src = new int[count];
        in.copyTo(src);
        byte[] dst = new byte[count * 4];
        for (int i = 0; i < count; i++) {
            putGrey(dst, i, Math.min(255, Math.max(0, src[i])));
        }
        out.copyFrom(dst);
    }

    /** I32_4 input (format code 13): the four ints of a pixel become r, g, b and a. */
    public void convertFormat12ToRgba(Allocation in, Allocation out) {
        int count = pixelCount(in);
        int[] src = new int[count * 4];
        in.copyTo(src);
        byte[] dst = new byte[count * 4];
        for (int i = 0; i < count * 4; i++) {
            dst[i] = (byte) Math.min(255, Math.max(0, src[i]));
        }
        out.copyFrom(dst);
    }

    /**
     * YUV input (format code 15). The readable data of a YUV allocation is its Y plane (X*Y
     * bytes); the chroma planes cannot be read with copyTo, so each pixel is converted with
     * neutral chroma (U = V = 128) using the BT.601 video-range integer conversion, which gives a
     * grey picture.
     */
    public void convertFormat14ToRgba(Allocation in, Allocation out) {
        int count = pixelCount(in);
        byte[] src = new byte[count];
        in.copyTo(src);
        byte[] dst = new byte[count * 4];
        for (int i = 0; i < count; i++) {
            int level = ((src[i] & 0xff) - 16) * 298 + 128 >> 8;
            putGrey(dst, i, Math.min(255, Math.max(0, level)));
        }
        out.copyFrom(dst);
    }

    /** A one-dimensional allocation reports Y as 0 and holds X pixels. */
    private static int pixelCount(Allocation allocation) {
        return allocation.getType().getX() * Math.max(1, allocation.getType().getY());
    }

    private static int toLevel(float value) {
        return (int) Math.min(255.0f, Math.max(0.0f, value));
    }

    private static void putGrey(byte[] rgba, int pixel, int level) {
        int offset = pixel * 4;
        rgba[offset] = (byte) level;
        rgba[offset + 1] = (byte) level;
        rgba[offset + 2] = (byte) level;
        rgba[offset + 3] = (byte) 255;
    }
}
