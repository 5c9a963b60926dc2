/*
 * Captures a JPEG with auto-focus off into the AT-command directory, named by the intent extra
 * "arg5". A name containing a ".." path segment is rejected with -3 before capture. A positive
 * result from the nested capture testlet becomes 2, and any other result becomes -3.
 */
package com.sec.android.app.camera.testlet;

import android.content.Intent;
import android.view.ViewGroup;

public class Cameauto0101xTestlet extends Testlet {

    public Cameauto0101xTestlet(Camera camera, ViewGroup parentViewGroup, TestletListener listener,
            Intent incommingIntent) {
        super(camera, parentViewGroup, listener, incommingIntent);
        TAG = "GARLEVEL/" + Cameauto0101xTestlet.class.getSimpleName();
    }

    /**
     * The split handles both separators. Example: "x/../y" or "x\..\y" is rejected, but "x..y" is
     * accepted. A null name returns false and goes on to setFilename.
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
        // AF mode OFF is set on the nested testlet before execute reads it.
        testlet.setFocus(AeAfTestlet.OFF);

        int res = testlet.execute();
        res = (res > 0) ? 2 : -3;

        putResult(res);
        return res;
    }
}
