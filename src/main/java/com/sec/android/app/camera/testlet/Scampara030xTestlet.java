/*
 * Sets a manual sensitivity taken from the intent extra "arg4", then reruns the preview with a
 * wait of 300. It returns -3 when no repeating request is running. It returns -2 when the value is
 * outside the sensor range or the preview fails, and 2 on success.
 */
package com.sec.android.app.camera.testlet;

import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.util.Range;
import android.view.ViewGroup;

public class Scampara030xTestlet extends PreviewTestlet {
    public Scampara030xTestlet(Camera camera, ViewGroup parent,
            TestletListener listener, Intent intent) {
        super(camera, parent, listener, intent);
        TAG = "FACAM/Scampara030xTestlet";
    }

    @Override
    protected int executeImpl() throws InterruptedException {
        if (mCamera.isRepeating() == false) {
            putResult(-3);
            return -3;
        }

        // A missing or non-numeric "arg4" makes parseInt throw NumberFormatException.
        int iso = Integer.parseInt(getIntent().getStringExtra("arg4"));
        Range<Integer> range = mCamera.getCharacteristics()
                .get(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE);

        // Range.contains includes both ends: with a range of 100 to 3200, "100" passes and "50"
        // returns -2.
        if (mCamera.getCharacteristics()
                .get(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE)
                .contains(iso) == false) {
            putResult(-2);
            return -2;
        }

        setAe(0);
        setIso(iso);
        setWaitTime(300);

        if (super.executeImpl() < 0) {
            putResult(-2);
            // The wait is reset on both paths so that later preview runs do not inherit the 300.
            setWaitTime(0);
            return -2;
        }

        setWaitTime(0);
        putResult(2);
        return 2;
    }
}
