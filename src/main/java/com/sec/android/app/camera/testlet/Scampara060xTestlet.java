/*
 * Applies an aperture from "arg4" only if it matches one of the lens's available apertures. The
 * preview then reruns with a wait of 400 and the applied aperture is read back from the capture
 * result. It returns -3 without a repeating request, -2 when no aperture matches or the preview
 * fails, and 2 on success.
 */
package com.sec.android.app.camera.testlet;

import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureResult;
import android.view.ViewGroup;

public class Scampara060xTestlet extends PreviewTestlet {
    public Scampara060xTestlet(Camera camera, ViewGroup parent,
            TestletListener listener, Intent intent) {
        super(camera, parent, listener, intent);
        TAG = "FACAM/Scampara060xTestlet";
    }

    @Override
    protected int executeImpl() throws InterruptedException {
        if (mCamera.isRepeating() == false) {
            putResult(-3);
            return -3;
        }

        float fnumber = Float.parseFloat(getIntent().getStringExtra("arg4"));
        float[] apertures = mCamera.getCharacteristics()
                .get(CameraCharacteristics.LENS_INFO_AVAILABLE_APERTURES);

        setWaitTime(400);

        // An empty aperture array skips the loop and ends in -2.
        for (float iter : apertures) {
            // Floats are compared with a tolerance of 0.001: "1.5" matches 1.5f, while "1.6" does
            // not match 1.5 or 2.4.
            if (Math.abs(fnumber - iter) < 0.001) {
                setAperture(fnumber);
                if (super.executeImpl() < 0) {
                    putResult(-2);
                    setWaitTime(0);
                    return -2;
                }

                // The detail holds the aperture the device reports, which can differ from the
                // requested one.
                mResultDetail = mCaptureResult.get(CaptureResult.LENS_APERTURE).toString();
                putResult(2);
                return 2;
            }
        }

        setWaitTime(0);
        putResult(-2);
        return -2;
    }
}
