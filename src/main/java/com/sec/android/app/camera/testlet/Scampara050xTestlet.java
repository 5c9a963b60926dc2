/*
 * Sets a manual exposure time from "arg4" with setAe(0), then reruns the preview with a wait of
 * 300 once the value is inside the sensor's exposure-time range. It returns -3 without a repeating
 * request, -2 for a rejected value or a failed preview, and 2 on success.
 */
package com.sec.android.app.camera.testlet;

import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.util.Log;
import android.util.Range;
import android.view.ViewGroup;

public class Scampara050xTestlet extends PreviewTestlet {
    public Scampara050xTestlet(Camera camera, ViewGroup parent,
            TestletListener listener, Intent intent) {
        super(camera, parent, listener, intent);
        TAG = "FACAM/Scampara050xTestlet";
    }

    @Override
    protected int executeImpl() throws InterruptedException {
        if (mCamera.isRepeating() == false) {
            putResult(-3);
            return -3;
        }

        // Parsed as a long because the exposure-time range is Range<Long>; a bad or missing extra
        // throws NumberFormatException.
        long shutter = Long.parseLong(getIntent().getStringExtra("arg4"));
        // setAe(0) runs before the range check, so it is already applied when the value is then
        // rejected.
        setAe(0);

        Range<Long> range = mCamera.getCharacteristics()
                .get(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE);

        Log.i(TAG, "sensor supported shutter speed range : " + range.getLower() + " ~ " + range
                .getUpper());

        // Inclusive check against the logged bounds.
        if
            (!mCamera.getCharacteristics().get(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE)
                    .contains(shutter)) {
            putResult(-2);
            return -2;
        }

        setShutterSpeed(shutter);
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
