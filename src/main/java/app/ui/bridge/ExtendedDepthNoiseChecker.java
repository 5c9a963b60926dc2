/*
 * Reports depth noise for DEPTH16 frames as 24 comma-separated standard deviations, using
 * computeMeanStd from the parent; other formats give an empty string.
 */
package app.ui.bridge;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import app.camera4.ImageFrame;

public final class ExtendedDepthNoiseChecker extends DepthDataChecker {
    @Override
    public final String computeResult(Context context, ImageFrame frame) {
        if (frame.image.getFormat() != 1144402265) {
            return "";
        }
        Log.d("GARLEVEL/ExtendedDepthNoiseChecker", "compute");
        // Standard deviation of a 6x4 grid of 40x40 blocks
        Float[] deviation = new Float[24];
        int cnt = 0;
        for (int i = 1; i < 5; i++) {
            for (int j = 1; j < 7; j++) {
                // Blocks start at x 40 to 240 and y 40 to 160, filled row by row, so the frame
                // must reach x 279 and y 199 or computeMeanStd throws.
                Pair res = DepthDataChecker.computeMeanStd(frame.image, 40 * j, i * 40, 40, 40);
                deviation[cnt] = (Float) res.second;
                cnt++;
            }
        }
        String str = TextUtils.join(",", deviation);
        Log.d("GARLEVEL/ExtendedDepthNoiseChecker", "compute: result " + str);
        return str;
    }
}
