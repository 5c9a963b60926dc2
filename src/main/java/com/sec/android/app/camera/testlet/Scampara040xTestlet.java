/*
 * Applies an exposure compensation from "arg4" once it is checked against the device's
 * compensation range, then reruns the preview with a wait of 300. It returns -3 without a
 * repeating request, -2 for an out-of-range value or a failed preview, and 2 on success.
 */
package com.sec.android.app.camera.testlet;

import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.util.Range;
import android.view.ViewGroup;

public class Scampara040xTestlet extends PreviewTestlet {
    public Scampara040xTestlet(Camera camera, ViewGroup parent,
            TestletListener listener, Intent intent) {
        super(camera, parent, listener, intent);
        TAG = "FACAM/Scampara040xTestlet";
    }

    @Override
    protected int executeImpl() throws InterruptedException {
        if (mCamera.isRepeating() == false) {
            putResult(-3);
            return -3;
        }

        // A missing or non-numeric extra throws NumberFormatException.
        int value = Integer.parseInt(getIntent().getStringExtra("arg4"));
        Range<Integer> range = mCamera.getCharacteristics()
                .get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);

        // Both range ends count as valid: with -8 to 8, "8" is accepted and "9" returns -2.
        if (mCamera.getCharacteristics()
                .get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE)
                .contains(value) == false) {
            putResult(-2);
            return -2;
        }

        setEvLevel(value);
        setWaitTime(300);

        if (super.executeImpl() < 0) {
            putResult(-2);
            // The wait is cleared on failure as well as on success.
            setWaitTime(0);
            return -2;
        }

        setWaitTime(0);
        putResult(2);
        return 2;
    }
}
