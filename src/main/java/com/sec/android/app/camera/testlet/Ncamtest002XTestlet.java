/*
 * Runs a PreviewBaseAtcmdTestlet in capture mode 6 on the camera id that mCameraIdInfo gives for
 * the arg4 extra, returning 2 on a positive result and -2 otherwise. An arg4 of "0" instead closes
 * the camera and returns 3.
 */
package com.sec.android.app.camera.testlet;

import android.content.Intent;
import android.util.Log;
import android.view.ViewGroup;

public class Ncamtest002XTestlet extends Testlet {

    public Ncamtest002XTestlet(Camera camera, ViewGroup parentViewGroup, TestletListener testletListener, Intent incommingIntent) {
        super(camera, parentViewGroup, testletListener, incommingIntent);
        TAG = "FACAM/Ncamtest002XTestlet";
    }

    @Override
    protected int executeImpl() throws InterruptedException {
        PreviewBaseAtcmdTestlet previewBaseAtcmdTestlet = new PreviewBaseAtcmdTestlet(mCamera, mParentViewGroup, mTestletListener, mIncommingIntent);

        // Capture mode is set before the arg4 check, but the close path never executes the preview
        // testlet.
        previewBaseAtcmdTestlet.setCaptureMode(6);
        String arg = mIncommingIntent.getStringExtra("arg4");

        if ("0".equals(arg)) {
            lock(30);
            mCamera.close();
            Log.i(TAG, "close camera ");
            putResult(3);
            return 3;
        }

        previewBaseAtcmdTestlet.setCameraId(mCameraIdInfo.getId(arg));

        int result;
        if (previewBaseAtcmdTestlet.execute() <= 0) {
            result = -2;
        } else {
            result = 2;
        }
        putResult(result);

        return result;
    }
}
