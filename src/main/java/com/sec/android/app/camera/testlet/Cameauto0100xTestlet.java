/*
 * Captures a JPEG into the AT-command directory under the file name taken from the intent extra
 * "arg5". A name containing a ".." path segment is rejected with -3 before anything is captured. A
 * positive result from the nested capture testlet is reported as 2, and any other result as -3.
 */
package com.sec.android.app.camera.testlet;

import android.content.Intent;
import android.view.ViewGroup;

public class Cameauto0100xTestlet extends Testlet {

    public Cameauto0100xTestlet(Camera camera, ViewGroup parentViewGroup, TestletListener listener,
            Intent incommingIntent) {
        super(camera, parentViewGroup, listener, incommingIntent);
        TAG = "GARLEVEL/" + Cameauto0100xTestlet.class.getSimpleName();
    }

    /**
     * The split handles both separators. Example: "a/../b" and "a\..\b" return true, while "a..b"
     * and "..x" return false. A null name returns false and is passed on unchanged to setFilename.
     */
    private static boolean hasParentReference(String filename) {
        if (filename == null) {
            return false;
        }
        for (String part : filename.split("[/\\\\]")) {
            if ("..".equals(part)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected int executeImpl() throws InterruptedException {
        JpegCaptureBaseAtcmdTestlet testlet = new JpegCaptureBaseAtcmdTestlet(mCamera, mParentViewGroup, mTestletListener,
                mIncommingIntent);

        String filename = getIntent().getStringExtra("arg5");
        if (hasParentReference(filename)) {
            putResult(-3);
            return -3;
        }
        testlet.setFilename(DIRECTORY_CAMERA_SDCARD_ATCMD, filename);

        int res = testlet.execute();
        res = (res > 0) ? 2 : -3;

        putResult(res);
        return res;
    }
}
