/*
 * Runs a preview check in capture mode 8 by delegating to a separate PreviewBaseAtcmdTestlet, with
 * the camera type code read from the intent extra "arg4". An "arg4" of "0" skips the preview: it
 * closes the camera and reports 3. Otherwise a positive result from the delegate reports 2, and
 * any other result reports -2.
 */
package com.sec.android.app.camera.testlet;

import android.content.Intent;
import android.util.Log;
import android.view.ViewGroup;

public class Ncamtest006XTestlet extends Testlet {
    public Ncamtest006XTestlet(Camera camera, ViewGroup parentView, TestletListener listener, Intent incommingIntent) {
        super(camera, parentView, listener, incommingIntent);
        TAG = "FACAM/Ncamtest006XTestlet";
    }

    @Override
    protected int executeImpl() throws InterruptedException {
        int resultCode = 0;
        PreviewBaseAtcmdTestlet previewBaseAtcmdTestlet = new PreviewBaseAtcmdTestlet(mCamera, mParentViewGroup, mTestletListener, mIncommingIntent);
        previewBaseAtcmdTestlet.setCaptureMode(8);

        String cameraId = mIncommingIntent.getStringExtra("arg4");

        // The literal is the receiver, so a missing "arg4" (null) simply fails this test and does
        // not throw.
        if ("0".equals(cameraId)) {
            lock(30);
            mCamera.close();
            Log.i(TAG, "close camera ");
            resultCode = 3;
            putResult(resultCode);
            return resultCode;
        }
        previewBaseAtcmdTestlet.setCameraId(mCameraIdInfo.getId(cameraId));

        // A delegate result of exactly 0 is treated as failure, the same as a negative one.
        if (previewBaseAtcmdTestlet.execute() > 0) {
            resultCode = 2;
        } else {
            resultCode = -2;
        }
        putResult(resultCode);
        return resultCode;
    }
}
