/*
 * Runs a preview test on the camera id that mCameraIdInfo maps to "F1" through a new preview
 * testlet on each call. A positive result is reported as 2 and any other result as -2.
 */
package com.sec.android.app.camera.testlet;

import android.content.Intent;
import android.view.ViewGroup;

public class Cametest0100Testlet extends Testlet {

    public Cametest0100Testlet(Camera camera, ViewGroup parentViewGroup, TestletListener listener, Intent incommingIntent) {
        super(camera, parentViewGroup, listener, incommingIntent);
        TAG = "GARLEVEL/" + Cametest0100Testlet.class.getSimpleName();
    }

    @Override
    protected int executeImpl() throws InterruptedException {
        PreviewBaseAtcmdTestlet testlet = new PreviewBaseAtcmdTestlet(mCamera, mParentViewGroup, mTestletListener, mIncommingIntent);
        testlet.setCameraId(mCameraIdInfo.getId("F1"));

        int res = testlet.execute();
        res = (res > 0) ? 2 : -2;

        putResult(res);
        return res;
    }
}
