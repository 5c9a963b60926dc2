/*
 * Switches AE lock from the mode in "arg4", then reruns the preview with a wait of 300. 0 gives AE
 * with the lock off, and 1 gives AE with the lock on. 2 runs one preview to read the current
 * exposure time and sensitivity, then fixes both manually with setAe(0). Any other value returns
 * -2 before anything is applied.
 */
package com.sec.android.app.camera.testlet;

import android.content.Intent;
import android.hardware.camera2.CaptureResult;
import android.view.ViewGroup;

public class Scampara081xTestlet extends PreviewTestlet {
    public Scampara081xTestlet(Camera camera, ViewGroup parent,
            TestletListener listener, Intent intent) {
        super(camera, parent, listener, intent);
        TAG = "FACAM/Scampara081xTestlet";
    }

    @Override
    protected int executeImpl() throws InterruptedException {
        if (mCamera.isRepeating() == false) {
            putResult(-3);
            return -3;
        }

        int value = Integer.parseInt(getIntent().getStringExtra("arg4"));

        switch (value) {
            case 0:
                setAe(1);
                setAeLock(false);
                break;
            case 1:
                setAe(1);
                setAeLock(true);
                break;
            case 2:
                // This first preview run only supplies the values that case 2 freezes; the second
                // run below applies them.
                if (super.executeImpl() < 0) {
                    putResult(-2);
                    return -2;
                }
                setShutterSpeed(getCaptureResult().get(CaptureResult.SENSOR_EXPOSURE_TIME)
                        .longValue());
                // Values come from the latest capture result, so the frozen exposure matches what
                // auto exposure last chose.
                setIso(getCaptureResult().get(CaptureResult.SENSOR_SENSITIVITY).intValue());
                setAe(0);
                break;
            default:
                putResult(-2);
                return -2;
        }

        setWaitTime(300);

        if (super.executeImpl() < 0) {
            putResult(-2);
            setWaitTime(0);
            return -2;
        }

        setWaitTime(0);
        putResult(2);
        return 2;
    }
}
