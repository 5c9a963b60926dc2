/*
 * Runs the inherited preview with OIS off and a wait time of 300, then reports 2 on success or -2
 * on failure. The wait time is reset to 0 on both paths after the preview.
 */
package com.sec.android.app.camera.testlet;

import android.content.Intent;
import android.hardware.camera2.CameraMetadata;
import android.view.ViewGroup;

public class Cametest0411Testlet extends PreviewTestlet {

    public Cametest0411Testlet(Camera camera, ViewGroup parentViewGroup, TestletListener testletListener, Intent intent) {
        super(camera, parentViewGroup, testletListener, intent);
        TAG = "FACAM/Cametest0411Testlet";
    }

    @Override
    protected int executeImpl() throws InterruptedException {
        // Set before super.executeImpl so the preview run uses it.
        setWaitTime(300);
        setOisMode(CameraMetadata.LENS_OPTICAL_STABILIZATION_MODE_OFF);

        if(super.executeImpl() < 0) {
            putResult(-2);
            // Reset on the failure path too, so the failure exit leaves the same wait time as
            // success.
            setWaitTime(0);
            return -2;
        }

        setWaitTime(0);

        putResult(2);
        return 2;
    }
}
