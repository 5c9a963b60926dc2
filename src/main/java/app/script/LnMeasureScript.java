package app.script;

import android.renderscript.Allocation;
import android.renderscript.Float4;
import android.renderscript.RenderScript;
import android.util.Log;

/**
 * Line (stripe) noise measurement of a captured frame. This class computes in Java what the
 * missing RenderScript kernel computed; the kernel's bitcode is not available, so nothing runs on
 * the RenderScript context.
 *
 * The measurement follows the stripe-noise script of the older engine: the frame is projected
 * onto its columns (one mean per column) and onto its rows (one mean per row), and for each
 * projection the largest step between neighbouring entries and its position are kept. A column
 * that is brighter or darker than its neighbour over the whole frame height shows up as a
 * vertical stripe, a row as a horizontal stripe.
 *
 * The frame is read as one luminance byte per pixel: the capture allocation is a YUV allocation
 * whose readable data is the Y plane (X*Y bytes).
 */
public final class LnMeasureScript {
    private static final String TAG = "GARLEVEL/LnMeasureScript";

    /**
     * Set by measure. x is the vertical stripe value (largest difference between the means of two
     * neighbouring columns) and y its column; z is the horizontal stripe value (largest difference
     * between the means of two neighbouring rows) and w its row. Values are in 8-bit luminance
     * levels, positions are the index of the second entry of the pair, stored as floats.
     */
    public Float4 result;

    public LnMeasureScript(RenderScript rs) {
        // No kernel is loaded; the computation runs in Java.
    }

    public void measure(Allocation allocation) {
        int width = allocation.getType().getX();
        // A one-dimensional allocation reports Y as 0 and holds a single row.
        int height = Math.max(1, allocation.getType().getY());
        byte[] luma = new byte[width * height];
        allocation.copyTo(luma);

        double[] columnMeans = new double[width];
        double[] rowMeans = new double[height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            long rowSum = 0;
            for (int x = 0; x < width; x++) {
                int v = luma[offset + x] & 0xff;
                columnMeans[x] += v;
                rowSum += v;
            }
            rowMeans[y] = (double) rowSum / width;
        }
        for (int x = 0; x < width; x++) {
            columnMeans[x] /= height;
        }

        float[] vertical = largestStep(columnMeans);
        float[] horizontal = largestStep(rowMeans);
        result = new Float4(vertical[0], vertical[1], horizontal[0], horizontal[1]);
        Log.d(TAG, "measure: w,h " + width + " " + height + " ver value & position " + result.x + " " + result.y
                + " hor value & position " + result.z + " " + result.w);
    }

    /**
     * Returns {largest absolute difference between neighbouring entries, index of the second entry}.
     * A projection with a single entry gives {0, 0}.
     */
    private static float[] largestStep(double[] projection) {
        double maxValue = 0.0;
        int maxPosition = 0;
        for (int i = 1; i < projection.length; i++) {
            double step = Math.abs(projection[i] - projection[i - 1]);
            if (step > maxValue) {
                maxValue = step;
                maxPosition = i;
            }
        }
        return new float[] {(float) maxValue, maxPosition};
    }
}
