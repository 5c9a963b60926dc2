/*
 * Extends BurstCaptureCallback with a scroll callback that also receives a consumed-size array.
 */
package R;

import android.view.View;

public interface ScrollConsumeListener extends BurstCaptureCallback {
    void onScrollWithConsumed(View captureView, int scrollX, int scrollY, int unconsumedX, int unconsumedY, int type, int[] consumedSize);
}
