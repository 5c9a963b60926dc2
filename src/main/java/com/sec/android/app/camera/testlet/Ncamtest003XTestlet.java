/*
 * Always runs a PreviewBaseAtcmdTestlet in "bittest" mode on the camera id derived from the arg4
 * extra, with AE 0, ISO 400 and a shutter speed chosen by the argument. A positive result returns
 * 2 and anything else -2. Unlike the two sibling testlets, it has no "0" close path.
 */
package com.sec.android.app.camera.testlet;

import android.content.Intent;
import android.view.ViewGroup;

public class Ncamtest003XTestlet extends Testlet {
    public Ncamtest003XTestlet(Camera camera, ViewGroup parentViewGroup, TestletListener testletListener, Intent incommingIntent) {
        super(camera, parentViewGroup, testletListener, incommingIntent);
        TAG = "FACAM/Ncamtest003XTestlet";
    }

    @Override
    protected int executeImpl() throws InterruptedException {
        PreviewBaseAtcmdTestlet previewBaseAtcmdTestlet = new PreviewBaseAtcmdTestlet(mCamera, mParentViewGroup, mTestletListener, mIncommingIntent);
        String arg = mIncommingIntent.getStringExtra("arg4");
        previewBaseAtcmdTestlet.setCameraId(mCameraIdInfo.getId(arg));

        previewBaseAtcmdTestlet.setOperationMode("bittest");
        previewBaseAtcmdTestlet.mPreviewTl.setAe(0);
        previewBaseAtcmdTestlet.mPreviewTl.setIso(400);
        // Only the exact string "RS1" selects 2500000; any other argument gets 1400000.
        previewBaseAtcmdTestlet.mPreviewTl.setShutterSpeed("RS1".equals(arg) ? 2500000L : 1400000L);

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
