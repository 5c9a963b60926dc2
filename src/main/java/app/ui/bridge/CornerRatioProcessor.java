/*
 * Measures how the mean of a cornerSizeAlt square compares with the mean of a cornerSize square at
 * each of the four image corners, and returns the smallest of the four quotients as a decimal
 * string. Both squares share each corner, and each mean is the first channel of the converted
 * frame, which is released before returning.
 */
package app.ui.bridge;

import android.content.Context;

import app.camera4.ImageFrame;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.Rect;

public final class CornerRatioProcessor extends FrameProcessor {
    public int cornerSize;
    public int cornerSizeAlt;

    // Smallest ratio, over the four corners, between the two corner region values
    @Override
    public final String computeResult(Context context, ImageFrame frame) {
        Mat srcMat = frame.getConverted(1.0f);
        int h = frame.image.getHeight();
        int w = frame.image.getWidth();
        double ratio1 = meanOf(srcMat, new Rect(0, 0, this.cornerSizeAlt, this.cornerSizeAlt)) / meanOf(srcMat, new Rect(0, 0, this.cornerSize, this.cornerSize));
        // Right and bottom squares start one pixel in from the edge: with w 640 and cornerSize 20
        // the square begins at x 619 and covers 619 to 638.
        double ratio2 = meanOf(srcMat, new Rect((w - this.cornerSizeAlt) - 1, 0, this.cornerSizeAlt, this.cornerSizeAlt)) / meanOf(srcMat, new Rect((w - this.cornerSize) - 1, 0, this.cornerSize, this.cornerSize));
        double ratio3 = meanOf(srcMat, new Rect((w - this.cornerSizeAlt) - 1, (h - this.cornerSizeAlt) - 1, this.cornerSizeAlt, this.cornerSizeAlt)) / meanOf(srcMat, new Rect((w - this.cornerSize) - 1, (h - this.cornerSize) - 1, this.cornerSize, this.cornerSize));
        double d = meanOf(srcMat, new Rect(0, (h - this.cornerSizeAlt) - 1, this.cornerSizeAlt, this.cornerSizeAlt)) / meanOf(srcMat, new Rect(0, (h - this.cornerSize) - 1, this.cornerSize, this.cornerSize));
        srcMat.release();
        // A zero denominator mean gives Infinity or NaN, and a NaN quotient makes Math.min return
        // NaN.
        return String.valueOf(Math.min(Math.min(ratio1, ratio2), Math.min(ratio3, d)));
    }

    private static double meanOf(Mat src, Rect rect) {
        Mat sub = src.submat(rect);
        double value = Core.mean(sub).val[0];
        sub.release();
        return value;
    }
}
