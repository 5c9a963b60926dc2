/*
 * Takes one still capture through a capture delegate and reports 2 if the delegate returns a
 * positive value, or -2 otherwise. The delegate type depends on the camera's current session mode.
 * Whichever type is chosen, it gets the same setup before execute(): a file name under the
 * AT-command directory, the AF flags and focus mode 1.
 */
package com.sec.android.app.camera.testlet;

import android.content.Intent;
import android.view.ViewGroup;

public class Ncamtest0102Testlet extends Testlet {
    public Ncamtest0102Testlet(Camera camera, ViewGroup parentView, TestletListener listener, Intent incommingIntent) {
        super(camera, parentView, listener, incommingIntent);
        TAG = "FACAM/Ncamtest0102Testlet";
    }

    @Override
    protected int executeImpl() throws InterruptedException {
        // The variable has the JPEG type and still holds the DNG delegate, so the DNG class must
        // be a subtype of JpegCaptureBaseAtcmdTestlet; this lets one block of setup calls serve
        // both.
        JpegCaptureBaseAtcmdTestlet captureBaseAtcmdTestlet;
        int resultCode = 0;

        int sessionMode = mCamera.getSessionMode();
        // Session modes 6 and 7 capture as DNG
        if (sessionMode == 6 || sessionMode == 7) {
            captureBaseAtcmdTestlet = new DngCaptureBaseAtcmdTestlet(mCamera, mParentViewGroup, mTestletListener, mIncommingIntent);
        } else {
            captureBaseAtcmdTestlet = new JpegCaptureBaseAtcmdTestlet(mCamera, mParentViewGroup, mTestletListener, mIncommingIntent);
        }
        // The file name comes from getFilenameToSaveAsJpeg() even when the DNG delegate is chosen.
        captureBaseAtcmdTestlet.setFilename(DIRECTORY_CAMERA_SDCARD_ATCMD, mCamera.getFilenameToSaveAsJpeg());
        captureBaseAtcmdTestlet.enableImmediateAfFailReturn(true);
        captureBaseAtcmdTestlet.ignoreAfResult(true);
        captureBaseAtcmdTestlet.setFocus(1);
        // Only a positive delegate result counts as success, so a result of 0 maps to -2.
        if (captureBaseAtcmdTestlet.execute() > 0) {
            resultCode = 2;
        } else {
            resultCode = -2;
        }
        putResult(resultCode);
        return resultCode;
    }
}
