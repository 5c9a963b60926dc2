/*
 * Checks the rear aperture hall sensor after a preview pass. The preview must already be
 * repeating, or the result is -3. The preview runs with a wait time of 600, and the wait time is
 * reset to 0 afterwards. A preview failure reports -2. The sysfs hall-test node is then parsed. If
 * its "valid" key is "1", the result is 2 with the detail "<lens aperture>,<hallvalue>"; otherwise
 * it is -2 with an empty detail.
 */
package com.sec.android.app.camera.testlet;

import android.content.Intent;
import android.hardware.camera2.CaptureResult;
import android.util.Log;
import android.view.ViewGroup;

import com.sec.android.app.camera.firmware.FirmwareReader.HallSensorReader;

public class Ncamtest5160Testlet extends PreviewTestlet {
    public Ncamtest5160Testlet(Camera camera, ViewGroup parentView, TestletListener listener, Intent incomingIntent) {
        super(camera, parentView, listener, incomingIntent);
        TAG = "FACAM/Ncamtest5160Testlet";
    }

    @Override
    protected int executeImpl() throws InterruptedException {
        int resultCode = 2;

        if (!mCamera.isRepeating()) {
            resultCode = -3;
            putResult(resultCode);
            return resultCode;
        }
        setWaitTime(600);
        if (super.executeImpl() < 0) {
            resultCode = -2;
            putResult(resultCode);
            // The wait time is reset on the failure path as well, so the 600 does not carry over
            // to later runs.
            setWaitTime(0);
            return resultCode;
        }
        setWaitTime(0);

        HallSensorReader hall = new HallSensorReader("/sys/class/camera/rear/rear_aperture_halltest");
        Log.d(TAG, "executeImpl: "+hall.getAllKeyValues());

        resultCode = "1".equals(hall.get("valid")) ? 2 : -2;
        // Example: a lens aperture of 1.5 and a hallvalue of 123 give "1.5,123". On failure, an
        // empty string is still posted as the result.
        mResultDetail = "1".equals(hall.get("valid")) ? mCaptureResult.get(CaptureResult.LENS_APERTURE).toString() + "," + hall.get("hallvalue") : "";
        putResult(mResultDetail);
        return resultCode;
    }

}
