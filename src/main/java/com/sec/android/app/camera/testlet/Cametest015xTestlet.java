/*
 * Drives the lens to a position taken from the intent's "arg4" extra, on top of a running preview.
 * The sub-preview's result must succeed before the lens data is read, because the lens resolution
 * comes from its last capture result. Resolutions under 4 * 1024 rescale the requested code by
 * resolution / 512 before it is applied. The outcome collapses to 2 or -2.
 */
package com.sec.android.app.camera.testlet;

import android.content.Intent;
import android.hardware.camera2.CameraMetadata;
import android.util.Log;
import android.view.ViewGroup;

import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;

public class Cametest015xTestlet extends Testlet {
    /*
    * Lens resolutions below 12 bit (4 * 1024) are normalized to a 9 bit base
     */
    private static final int CAPTURE_RESULT_RESOLUTION_PADDING_BIT      = 1;
    /**
     * Divisor that turns the lens resolution into a count of 1024-step units for the 12 bit check.
     */
    private static final int CAPTURE_RESULT_RESOLUTION_BASE_10_BIT      = 1 << 10;
    /**
     * Four 1024-step units, so only resolutions below 4096 are rescaled.
     */
    private static final int CAPTURE_RESULT_RESOLUTION_CHECK_12_BIT     = 4;
    /**
     * Normalization base: a requested code is scaled relative to 512 steps.
     */
    private static final int CAPTURE_RESULT_ADJUST_FOR_9_BIT = (1<<9);

    public Cametest015xTestlet(Camera camera, ViewGroup parentViewGroup, TestletListener testletListener, Intent intent) {
        super(camera, parentViewGroup, testletListener, intent);
        TAG = "FACAM/Cametest015xTestlet";
    }

    @Override
    protected int executeImpl() throws InterruptedException {
        int                     result = 0;
        PreviewTestlet tl = new PreviewTestlet(mCamera, mParentViewGroup,
                mTestletListener, mIncommingIntent);

        // Calls the sub-testlet's executeImpl directly, so its own result is not posted; only this
        // testlet's putResult is.
        result = tl.executeImpl();
        if ( result < 0 ) {
            putResult(-2);
            return -2;
        }

        // Integer.parseInt throws NumberFormatException when the trimmed extra is not a plain
        // integer.
        int data = Integer.parseInt(getIntent().getStringExtra("arg4").trim());

        // Autofocus is switched off before the manual lens position is set.
        tl.setFocus(CameraMetadata.CONTROL_AF_MODE_OFF);
        // Element 0 plus one gives the resolution; for example a reported 1023 becomes 1024.
        int resolution = tl.getCaptureResult().get(SemCaptureResult.LENS_INFO_CURRENT_INFO)[0]+1;

        // Example: resolution 1024 gives 1024 / 1024 = 1, below 4, so the data is rescaled;
        // resolution 4096 gives 4, so the data is used as given.
        if( (resolution/CAPTURE_RESULT_RESOLUTION_BASE_10_BIT) < CAPTURE_RESULT_RESOLUTION_CHECK_12_BIT ) {
            Log.d(TAG, "normalize a data : " + data);
            // Multiplies before dividing to keep integer precision: data 100 at resolution 1024
            // becomes 100 * 1024 / 512 = 200.
            data = data * resolution / CAPTURE_RESULT_ADJUST_FOR_9_BIT;
        }

        Log.d(TAG, "executeImpl: normalized Data " + data + " resolution" + resolution );

        tl.setLensPositionCode(data);

        result = tl.execute();

        // Any positive sub-result maps to 2; zero or negative maps to -2.
        result = result > 0 ? 2 : -2;

        putResult(result);
        return result;
    }
}
