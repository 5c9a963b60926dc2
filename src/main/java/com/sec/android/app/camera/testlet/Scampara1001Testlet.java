/*
 * Reruns the preview with a wait of 300 and reports the exposure compensation applied in the
 * capture result. It returns -3 when no repeating request runs, -2 on preview failure, and 2 with
 * the value on success.
 */
package com.sec.android.app.camera.testlet;

import android.content.Intent;
import android.hardware.camera2.CaptureResult;
import android.view.ViewGroup;

public class Scampara1001Testlet extends PreviewTestlet {
    public Scampara1001Testlet(Camera camera, ViewGroup parent,
            TestletListener listener, Intent intent) {
        super(camera, parent, listener, intent);
        TAG = "FACAM/Scampara1001Testlet";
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
        // The detail is the integer compensation step that the capture result reports, turned into
        // a string.
        mResultDetail = mCaptureResult.get(CaptureResult.CONTROL_AE_EXPOSURE_COMPENSATION)
                .toString();
        putResult(2, mResultDetail);
        return 2;
    }
}
