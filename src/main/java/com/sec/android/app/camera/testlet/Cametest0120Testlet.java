/*
 * Takes one auto-focus still capture into the AT-command directory, using the camera's own JPEG
 * file name. A DNG capture testlet is used when the session mode is 6 or 7, and the JPEG testlet
 * otherwise. Immediate AF-failure return is enabled before execute, and a positive result is
 * reported as 2 and any other as -2.
 */
package com.sec.android.app.camera.testlet;

import android.content.Intent;
import android.view.ViewGroup;

public class Cametest0120Testlet extends Testlet {

    public Cametest0120Testlet(Camera camera, ViewGroup parentViewGroup, TestletListener listener, Intent incommingIntent) {
        super(camera, parentViewGroup, listener, incommingIntent);
        TAG = "GARLEVEL/" + Cametest0120Testlet.class.getSimpleName();
    }

    @Override
    protected int executeImpl() throws InterruptedException {
        JpegCaptureBaseAtcmdTestlet testlet = null;
        int sessionMode = mCamera.getSessionMode();
        // session modes 6 and 7 capture DNG
        if ((sessionMode == 6) || (sessionMode == 7)) {
            testlet = new DngCaptureBaseAtcmdTestlet(mCamera, mParentViewGroup, mTestletListener, mIncommingIntent);
        } else {
            testlet = new JpegCaptureBaseAtcmdTestlet(mCamera, mParentViewGroup, mTestletListener, mIncommingIntent);
        }

        testlet.setFilename(DIRECTORY_CAMERA_SDCARD_ATCMD, mCamera.getFilenameToSaveAsJpeg());
        // Both options are set on the nested testlet before execute, which is where they are read.
        testlet.enableImmediateAfFailReturn(true);
        testlet.setFocus(AeAfTestlet.AUTO);

        int res = testlet.execute();
        res = (res > 0) ? 2 : -2;

        putResult(res);
        return res;
    }
}
