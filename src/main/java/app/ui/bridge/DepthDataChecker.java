/*
 * Samples five small windows of a depth or raw frame, one offset from the centre and four placed
 * diagonally around it, and reports each window's mean and standard deviation. computeMeanStd does
 * the per-window statistics and is shared with subclasses. The result lists mean then deviation
 * for each window in order, ten comma-separated values.
 */
package app.ui.bridge;

import android.content.Context;
import android.graphics.PointF;
import android.media.Image;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import app.camera4.ImageFrame;
import text.StringUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;

public class DepthDataChecker extends FrameProcessor {
    public int roiWidth = 10;
    public int roiHeight = 10;
    /**
     * Half of this ratio of the width and height is added to the centred origin to place the first
     * window.
     */
    public float roiRatio = 0.19f;

    /**
     * Population mean and standard deviation of the wc x hc window whose top-left is (x, y).
     * Samples are 16-bit little-endian, with rows spaced by the plane's row stride. A window past the buffer throws
     * IndexOutOfBoundsException.
     */
    public static Pair computeMeanStd(Image img, int x, int y, int wc, int hc) {
        ByteBuffer buf = img.getPlanes()[0].getBuffer();
        int w = img.getWidth();
        int rowStride = img.getPlanes()[0].getRowStride();
        Log.d("GARLEVEL/DepthDataChecker", "computeMeanStd: left: " + x + ", top: " + y + ", width: " + w);
        double i = 0.0d;
        double sq = 0.0d;
        for (int cy = y; cy < y + hc; cy++) {
            for (int cx = x; cx < x + wc; cx++) {
                ByteBuffer order = buf.order(ByteOrder.LITTLE_ENDIAN);
                int z = order.getShort((cy * rowStride) + (cx * 2));
                // DEPTH16 keeps the range in the low 13 bits
                if (img.getFormat() == 1144402265) {
                    z &= 8191;
                }
                double value = z;
                i += value;
                sq += value * value;
            }
        }
        double mean = i / (wc * hc);
        // Variance is the mean of squares minus the squared mean; rounding can make it slightly
        // negative, so the square root becomes NaN, which is logged and still returned.
        Float std = (float) Math.sqrt((sq / (wc * hc)) - (mean * mean));
        if (std.isNaN()) {
            Log.d("GARLEVEL/DepthDataChecker", "computeMeanStd: NAN " + sq + " " + wc + " " + hc + " " + mean);
        }
        return Pair.create((float) mean, std);
    }

    @Override
    public String computeResult(Context context, ImageFrame frame) {
        Log.d("GARLEVEL/DepthDataChecker", "compute");
        int w = frame.image.getWidth();
        int h = frame.image.getHeight();
        int dx = (int) (w * 0.3d);
        int dy = (int) (h * 0.3d);
        int cx = (w - this.roiWidth) / 2;
        int cy = (h - this.roiHeight) / 2;
        ArrayList origins = new ArrayList();
        // For a 640x480 frame with the default 10x10 window, cx and cy are 315 and 235, the first
        // origin is (375, 280), and the corner offsets of 192 and 144 give (123, 91), (507, 91),
        // (507, 379) and (123, 379).
        origins.add(new PointF(((int) (w * (this.roiRatio / 2.0f))) + cx, ((int) (h * (this.roiRatio / 2.0f))) + cy));
        origins.add(new PointF(cx - dx, cy - dy));
        origins.add(new PointF(cx + dx, cy - dy));
        origins.add(new PointF(cx + dx, cy + dy));
        origins.add(new PointF(cx - dx, cy + dy));
        float[] mean = {0.0f, 0.0f, 0.0f, 0.0f, 0.0f};
        float[] dev = {0.0f, 0.0f, 0.0f, 0.0f, 0.0f};
        for (int idx = 0; idx < origins.size(); idx++) {
            int cropX = (int) ((PointF) origins.get(idx)).x;
            int cropY = (int) ((PointF) origins.get(idx)).y;
            // Any format other than RAW_SENSOR or DEPTH16 throws IllegalArgumentException rather
            // than returning an empty string.
            if (frame.image.getFormat() == 32 || frame.image.getFormat() == 1144402265) {
                Pair res = computeMeanStd(frame.image, cropX, cropY, this.roiWidth, this.roiHeight);
                mean[idx] = ((Float) res.first).floatValue();
                dev[idx] = ((Float) res.second).floatValue();
            } else {
                throw new IllegalArgumentException();
            }
        }
        Log.d("GARLEVEL/DepthDataChecker", "DepthDataChecker: mean " + Arrays.toString(mean));
        Log.d("GARLEVEL/DepthDataChecker", "DepthDataChecker: stdDev " + Arrays.toString(dev));
        String resultStr = "";
        for (int z = 0; z < 5; z++) {
            // Each pass rebuilds the string with one mean and its deviation appended, each
            // followed by a comma; the final comma is cut below.
            resultStr = StringUtils.newBuilder(resultStr).append(mean[z]).append(",").append(dev[z]).append(",").toString();
        }
        if (!TextUtils.isEmpty(resultStr)) {
            return resultStr.substring(0, resultStr.length() - 1);
        }
        return "";
    }
}
