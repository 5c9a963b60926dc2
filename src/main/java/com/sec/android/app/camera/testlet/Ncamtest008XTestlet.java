/*
 * Runs a preview check in capture mode 9 with ranging sensor mode 2, through a separately built
 * PreviewBaseAtcmdTestlet aimed at the camera type code in "arg4". An "arg4" of "0" closes the
 * camera and reports 3 instead. Otherwise the delegate's positive result reports 2, and any other
 * result reports -2.
 */
package com.sec.android.app.camera.testlet;

import android.content.Intent;
import android.util.Log;
import android.view.ViewGroup;

public class Ncamtest008XTestlet extends Testlet {
    public Ncamtest008XTestlet(Camera camera, ViewGroup parentView, TestletListener listener, Intent incomingIntent) {
        super(camera, parentView, listener, incomingIntent);
        TAG = "FACAM/Ncamtest008XTestlet";
    }

    @Override
    protected int executeImpl() throws InterruptedException {
        int resultCode = 0;
        PreviewBaseAtcmdTestlet previewBaseAtcmdTestlet = new PreviewBaseAtcmdTestlet(mCamera, mParentViewGroup, mTestletListener, mIncommingIntent);
        previewBaseAtcmdTestlet.setCaptureMode(9);

        String cameraId = mIncommingIntent.getStringExtra("arg4");

        if ("0".equals(cameraId)) {
            lock(30);
            mCamera.close();
            Log.i(TAG, "close camera ");
            resultCode = 3;
            putResult(resultCode);
            return resultCode;
        }
        // The ranging mode and camera id are applied only after the close check, so the "0" path
        // leaves the delegate unconfigured.
        previewBaseAtcmdTestlet.setRangingSensorMode(2);
        previewBaseAtcmdTestlet.setCameraId(mCameraIdInfo.getId(cameraId));

        if (previewBaseAtcmdTestlet.execute() > 0) {
            resultCode = 2;
        } else {
            resultCode = -2;
        }
        putResult(resultCode);
        return resultCode;
    }
}
