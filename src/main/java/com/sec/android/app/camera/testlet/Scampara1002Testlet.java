/*
 * Reruns the preview with a wait of 300 and reports the sensor exposure time from the capture
 * result. It returns -3 without a repeating request, -2 on preview failure, and 2 with the detail
 * string on success.
 */
package com.sec.android.app.camera.testlet;

import android.content.Intent;
import android.hardware.camera2.CaptureResult;
import android.view.ViewGroup;

public class Scampara1002Testlet extends PreviewTestlet {
    public Scampara1002Testlet(Camera camera, ViewGroup parent,
            TestletListener listener, Intent intent) {
        super(camera, parent, listener, intent);
        TAG = "FACAM/Scampara1002Testlet";
    }

    @Override
    protected int executeImpl() throws InterruptedException {
        if (mCamera.isRepeating() == false) {
            putResult(-3);
            return -3;
        }

        setWaitTime(300);

        if (super.executeImpl() < 0) {
            putResult(-2);
            setWaitTime(0);
            return -2;
        }

        setWaitTime(0);
        // The value is the exposure time from CaptureResult, which camera2 gives in nanoseconds,
        // printed as a long.
        mResultDetail = mCaptureResult.get(CaptureResult.SENSOR_EXPOSURE_TIME).toString();
        putResult(2, mResultDetail);
        return 2;
    }
}
