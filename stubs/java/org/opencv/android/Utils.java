// Stand-in for OpenCV's Android helper org.opencv.android.Utils, which the desktop OpenCV jar on this
// host lacks. matToBitmap copies an 8-bit Mat into an ARGB_8888 bitmap of the same size: CV_8UC1 as
// gray, CV_8UC3 as BGR and CV_8UC4 as BGRA, the channel orders that the callers' conversions produce
// (imdecode, Bayer to BGR, NV21 to BGRA).
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class Utils {

    public static void matToBitmap(Mat mat, Bitmap bitmap) {
        int width = mat.cols();
        int height = mat.rows();
        int channels = mat.channels();
        if (mat.type() != CvType.CV_8UC1 && mat.type() != CvType.CV_8UC3 && mat.type() != CvType.CV_8UC4) {
            throw new IllegalArgumentException("matToBitmap: unsupported Mat type " + CvType.typeToString(mat.type()));
        }
        byte[] row = new byte[width * channels];
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            // Read row by row, so a Mat that is a view into a larger one is copied correctly.
            mat.get(y, 0, row);
            for (int x = 0; x < width; x++) {
                int i = x * channels;
                int r, g, b, a = 0xff;
                if (channels == 1) {
                    r = g = b = row[i] & 0xff;
                } else {
                    b = row[i] & 0xff;
                    g = row[i + 1] & 0xff;
                    r = row[i + 2] & 0xff;
                    if (channels == 4) {
                        a = row[i + 3] & 0xff;
                    }
                }
                pixels[y * width + x] = (a << 24) | (r << 16) | (g << 8) | b;
            }
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }
}
