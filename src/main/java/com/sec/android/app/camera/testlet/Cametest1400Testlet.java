/*
 * Runs the inherited preview and reports the lens current position from LENS_INFO_CURRENT_INFO,
 * rescaled to a 512-step base when the resolution is below 4096. This undoes the scaling used when
 * a lens code is written. The result is always 2 after a successful preview and -1 when the
 * preview fails.
 */
package com.sec.android.app.camera.testlet;

import android.content.Intent;
import android.util.Log;
import android.view.ViewGroup;

import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;

public class Cametest1400Testlet extends PreviewTestlet {
    /*
    * Lens resolutions below 12 bit (4 * 1024) are normalized to a 9 bit base
     */
    private static final int CAPTURE_RESULT_RESOLUTION_PADDING_BIT      = 1;
    private static final int CAPTURE_RESULT_RESOLUTION_BASE_10_BIT      = 1 << 10;
    private static final int CAPTURE_RESULT_RESOLUTION_CHECK_12_BIT     = 4;
    private static final int CAPTURE_RESULT_ADJUST_FOR_9_BIT = (1<<9);

    public Cametest1400Testlet(Camera camera, ViewGroup parentViewGroup, TestletListener testletListener, Intent intent) {
        super(camera, parentViewGroup, testletListener, intent);
        TAG = "FACAM/Cametest1400Testlet";
    }

    @Override
    protected int executeImpl() throws InterruptedException {
        int result = 2;
        int resolution = 0;
        int current_info = 0;

        if(super.executeImpl() < 0) {
            putResult(-1);
            return -1;
        }

        // Index 0 holds the resolution minus one and index 3 the current position; both come from
        // the same capture result.
        resolution = mCaptureResult.get(SemCaptureResult.LENS_INFO_CURRENT_INFO)[0];
        current_info = mCaptureResult.get(SemCaptureResult.LENS_INFO_CURRENT_INFO)[3];
        Log.d(TAG, "resolution = "+resolution);
        // Example: reported resolution 1023 gives 1024 / 1024 = 1, below 4, so position 400
        // becomes 400 * 512 / 1024 = 200.
        if( ((resolution + 1) / CAPTURE_RESULT_RESOLUTION_BASE_10_BIT) < CAPTURE_RESULT_RESOLUTION_CHECK_12_BIT)
            mResultDetail = "" + current_info * CAPTURE_RESULT_ADJUST_FOR_9_BIT / (resolution + 1);
        else {
            Log.d(TAG, "skip to adjust current position");
            // At resolution 4096 or more the raw position is reported.
            mResultDetail = "" + current_info;
        }

        putResult(result, mResultDetail);

        return result;
    }
}
