// Stand-in for the phone's JPEG encoder behind YuvImage.compressToJpeg (its native half): the NV21 or
// YUY2 pixels of the rectangle become a baseline JPEG of that quality, written to the stream.
package phone;

import android.graphics.ImageFormat;
import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.MemoryCacheImageOutputStream;

@Implements(YuvImage.class)
public class PhoneYuvImage {
    @Implementation
    protected static boolean nativeCompressToJpeg(byte[] yuv, int format, int width, int height, int[] offsets,
            int[] strides, int quality, OutputStream stream, byte[] tempStorage) {
        // tempStorage is ignored. The pixels become a whole RGB image that ImageIO's JPEG writer
        // encodes, not the platform's native encoder, so the bytes need not match the phone's.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int luma, u, v;
                if (format == ImageFormat.NV21) {
                    luma = yuv[offsets[0] + y * strides[0] + x] & 0xff;
                    int chroma = offsets[1] + (y / 2) * strides[1] + (x / 2) * 2;
                    v = (yuv[chroma] & 0xff) - 128;
                    u = (yuv[chroma + 1] & 0xff) - 128;
                } else {
                    // YUY2: Y0 U Y1 V for each pair of pixels.
                    int pair = offsets[0] + y * strides[0] + (x / 2) * 4;
                    luma = yuv[pair + (x % 2) * 2] & 0xff;
                    u = (yuv[pair + 1] & 0xff) - 128;
                    v = (yuv[pair + 3] & 0xff) - 128;
                }
                int r = clamp(luma + 1.402f * v), g = clamp(luma - 0.344f * u - 0.714f * v), b = clamp(luma + 1.772f * u);
                image.setRGB(x, y, (r << 16) | (g << 8) | b);
            }
        }
        ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
        try (MemoryCacheImageOutputStream out = new MemoryCacheImageOutputStream(stream)) {
            ImageWriteParam param = writer.getDefaultWriteParam();
            param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            // Quality 0, which YuvImage accepts, becomes 1 here.
            param.setCompressionQuality(Math.max(1, Math.min(100, quality)) / 100.0f);
            writer.setOutput(out);
            writer.write(null, new IIOImage(image, null, null), param);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            writer.dispose();
        }
    }

    private static int clamp(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
    }
}
