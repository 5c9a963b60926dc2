package app.image;

import android.renderscript.Allocation;
import android.renderscript.Float4;
import android.renderscript.RenderScript;
import android.util.Log;

import app.script.LnMeasureScript;

/**
 * Stripe gradients and block noise statistics of a captured frame. This class computes in Java
 * what the missing RenderScript kernel computed; the kernel's bitcode is not available, so nothing
 * runs on the RenderScript context.
 *
 * It follows the stripe-noise script of the older engine, which gave both figures from one frame:
 * the column/row projection gradients (the same measurement as LnMeasureScript) and the standard
 * deviation of 20x20 pixel blocks laid out every 10 pixels, so neighbouring blocks overlap by half
 * and a w x h frame has (w/20*2-1) x (h/20*2-1) blocks.
 *
 * The frame is read as one luminance byte per pixel: the capture allocation is a YUV allocation
 * whose readable data is the Y plane (X*Y bytes).
 */
public final class BlockStatsCalculator {
    private static final String TAG = "GARLEVEL/BlockStatsCalculator";
    private static final int BLOCK_SIZE = 20;

    /**
     * Set by calculate. x is the vertical and z the horizontal stripe gradient, y and w their
     * column and row (see LnMeasureScript.result).
     */
    public Float4 gradient;

    /**
     * Set by calculate. x is the ratio of the largest block standard deviation to the mean block
     * standard deviation, y the largest block standard deviation in 8-bit luminance levels. z and
     * w are 0.
     */
    public Float4 blockStats;

    private final LnMeasureScript lnMeasure;

    public BlockStatsCalculator(RenderScript rs) {
        this.lnMeasure = new LnMeasureScript(rs);
    }

    public void calculate(Allocation allocation) {
        lnMeasure.measure(allocation);
        gradient = lnMeasure.result;

        int width = allocation.getType().getX();
        int height = Math.max(1, allocation.getType().getY());
        byte[] luma = new byte[width * height];
        allocation.copyTo(luma);

        int step = BLOCK_SIZE / 2;
        int blocksX = width / BLOCK_SIZE * 2 - 1;
        int blocksY = height / BLOCK_SIZE * 2 - 1;
        double stddevSum = 0.0;
        int blockCount = 0;
        float maxStddev = 0.0f;
        for (int by = 0; by < blocksY; by++) {
            for (int bx = 0; bx < blocksX; bx++) {
                float stddev = blockStddev(luma, width, bx * step, by * step);
                stddevSum += stddev;
                blockCount++;
                if (stddev > maxStddev) {
                    maxStddev = stddev;
                }
            }
        }
        // A frame with no block, or with only flat blocks, has no ratio and reports 0.
        float meanStddev = blockCount > 0 ? (float) (stddevSum / blockCount) : 0.0f;
        float ratio = meanStddev > 0.0f ? maxStddev / meanStddev : 0.0f;
        blockStats = new Float4(ratio, maxStddev, 0.0f, 0.0f);
        Log.d(TAG, "calculate: blocks " + blocksX + "x" + blocksY + " block stddev ratio " + ratio
                + " max " + maxStddev);
    }

    /** Population standard deviation of the BLOCK_SIZE x BLOCK_SIZE block at (left, top). */
    private static float blockStddev(byte[] luma, int width, int left, int top) {
        long sum = 0;
        long sumSquares = 0;
        for (int y = top; y < top + BLOCK_SIZE; y++) {
            int offset = y * width;
            for (int x = left; x < left + BLOCK_SIZE; x++) {
                int v = luma[offset + x] & 0xff;
                sum += v;
                sumSquares += v * v;
            }
        }
        double n = BLOCK_SIZE * BLOCK_SIZE;
        double mean = sum / n;
        return (float) Math.sqrt(Math.max(0.0, sumSquares / n - mean * mean));
    }
}
