/*
 * Runs a preview check in capture mode 8 with ranging sensor mode 2, as a PreviewBaseAtcmdTestlet
 * subclass that configures itself and then runs the inherited flow. An "arg4" of "0" closes the
 * camera and reports 3 instead. Otherwise a positive inherited result reports 2, and any other
 * result reports -2.
 */
package com.sec.android.app.camera.testlet;

import android.content.Intent;
import android.util.Log;
import android.view.ViewGroup;

public class Ncamtest007XTestlet extends PreviewBaseAtcmdTestlet {
    public Ncamtest007XTestlet(Camera camera, ViewGroup parentView, TestletListener listener, Intent incomingIntent) {
        super(camera, parentView, listener, incomingIntent);
        TAG = "FACAM/Ncamtest007XTestlet";
    }

    @Override
    protected int executeImpl() throws InterruptedException {
        String cameraId = mIncommingIntent.getStringExtra("arg4");
        // This initial 2 is overwritten on every path below.
        int resultCode = 2;

        if ("0".equals(cameraId)) {
            lock(30);
            mCamera.close();
            Log.i(TAG, "close camera ");
            resultCode = 3;
            putResult(resultCode);
            return resultCode;
        }
        // The settings go on this instance before super.executeImpl(), so the inherited flow uses
        // them; the close path never sets them.
        setCaptureMode(8);
        setRangingSensorMode(2);
        setCameraId(mCameraIdInfo.getId(cameraId));

        if (super.executeImpl() > 0) {
            resultCode = 2;
        } else {
            resultCode = -2;
        }
        putResult(resultCode);
        return resultCode;
    }
}
