/*
 * Averages depth samples over a small square around each of the first five points in roiList and
 * returns the five averages joined by commas. Points are read as fractions of the frame when below
 * 1.0 and as pixel positions otherwise. Only DEPTH16 and RAW_SENSOR frames are read; any other
 * format, an empty list, or a window or list index out of range yields an empty string.
 */
package app.ui.bridge;

import android.content.Context;
import android.graphics.PointF;
import android.media.Image;
import android.text.TextUtils;
import android.util.Log;

import app.camera4.ImageFrame;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public final class DepthCalProcessor extends FrameProcessor {
    /**
     * Holds PointF entries; at least five are needed, since a shorter list makes get throw
     * IndexOutOfBoundsException, which the loop catches and turns into an empty result.
     */
    public ArrayList roiList;

    @Override
    public final String computeResult(Context context, ImageFrame frame) {
        Log.d("GARLEVEL/DepthCalProcessor", "compute");
        Log.d("GARLEVEL/DepthCalProcessor", "compute: " + frame.image.getWidth() + "x" + frame.image.getHeight());
        if (roiList.isEmpty()) {
            Log.e("GARLEVEL/DepthCalProcessor", "compute: empty roi list");
            return "";
        }
        StringBuilder result = new StringBuilder();
        // 1144402265 is DEPTH16, 32 is RAW_SENSOR
        if (frame.image.getFormat() == 1144402265 || frame.image.getFormat() == 32) {
            int i = 0;
            while (i < 5) {
                try {
                    Image img = frame.image;
                    double d = ((PointF) roiList.get(i)).x;
                    double d2 = ((PointF) roiList.get(i)).y;
                    // The window side is fixed here at 10, so the second branch of each size
                    // expression applies and the window is 10 by 10 pixels.
                    double pow = 10;
                    ByteBuffer buf = img.getPlanes()[0].getBuffer();
                    int w = img.getWidth();
                    int h = img.getHeight();
                    // Values below 1.0 are fractions of the image size
                    int wc = pow < 1.0d ? (int) ((w * pow) + 0.05d) : (int) pow;
                    int hc = pow < 1.0d ? (int) ((h * pow) + 0.05d) : (int) pow;
                    int cx = d < 1.0d ? (int) (d * w) : (int) d;
                    int cy = d2 < 1.0d ? (int) (d2 * h) : (int) d2;
                    // With x 0.5 on a 640-wide frame, cx is 320 and x0 is 315, so columns 315
                    // through 324 are summed.
                    int x0 = cx - (wc / 2);
                    int y0 = cy - (hc / 2);
                    double sum = 0.0d;
                    for (int y = (int) y0; y < y0 + hc; y++) {
                        for (int x = (int) x0; x < x0 + wc; x++) {
                            // Two bytes per pixel, with the row stride read from the plane. An index
                            // outside the buffer, including a negative one, throws
                            // IndexOutOfBoundsException.
                            int index = (y * img.getPlanes()[0].getRowStride()) + (x * 2);
                            ByteBuffer order = buf.order(ByteOrder.LITTLE_ENDIAN);
                            short depthIndex = order.getShort(index);
                            double depth = 0.0;
                            switch (img.getFormat()) {
                                case 32:
                                    depth = depthIndex;
                                    break;
                                case 1144402265:
                                    // DEPTH16 keeps the range in the low 13 bits, while RAW_SENSOR
                                    // samples are taken as the signed short read from the buffer.
                                    depth = depthIndex & 0x1FFF;
                                    break;
                                default:
                                    throw new IllegalArgumentException("Unsupported format");
                            }
                            sum += depth;
                        }
                    }
                    double avg = sum / (wc * hc);
                    result.append(avg + ",");
                    i++;
                } catch (IndexOutOfBoundsException e) {
                    Log.e("GARLEVEL/DepthCalProcessor", "compute invalid result " + e.getMessage());
                    return "";
                }
            }
        }
        String resultStr = result.toString();
        // Drops the trailing comma added after the last average.
        return !TextUtils.isEmpty(resultStr) ? resultStr.substring(0, resultStr.length() - 1) : "";
    }
}
