/*
 * Reruns the preview with a wait of 300 and reports the auto-exposure lock status as "OFF",
 * "LOCKED" or "NOT_LOCKED". It returns -3 without a repeating request, -2 on preview failure, and
 * 2 with the status otherwise.
 */
package com.sec.android.app.camera.testlet;

import android.content.Intent;
import android.hardware.camera2.CaptureResult;
import android.view.ViewGroup;

public class Scampara1004Testlet extends PreviewTestlet {
    public Scampara1004Testlet(Camera camera, ViewGroup parent,
            TestletListener listener, Intent intent) {
        super(camera, parent, listener, intent);
        TAG = "FACAM/Scampara1004Testlet";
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
            return -2;
        }

        setWaitTime(0);

        // AE mode 0 is CONTROL_AE_MODE_OFF, and it is checked first, so with AE off the state is
        // not read.
        if (mCaptureResult.get(CaptureResult.CONTROL_AE_MODE) == 0) {
            mResultDetail = "OFF";
        } else if (mCaptureResult.get(CaptureResult.CONTROL_AE_STATE) == 3) {
            mResultDetail = "LOCKED";
        } else {
            mResultDetail = "NOT_LOCKED";
        }

        putResult(2, mResultDetail);

        return 2;
    }
}
