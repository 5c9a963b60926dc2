/*
 * Runs a preview test on camera id "0", reporting 2 for a positive result and -2 otherwise. Unlike
 * the other preview tests, the nested preview testlet is built once in the constructor and reused
 * on every execute.
 */
package com.sec.android.app.camera.testlet;

import android.content.Intent;
import android.view.ViewGroup;

public class Cametest0101Testlet extends Testlet {

    PreviewBaseAtcmdTestlet testlet;

    public Cametest0101Testlet(Camera camera, ViewGroup parentViewGroup, TestletListener listener, Intent incommingIntent) {
        super(camera, parentViewGroup, listener, incommingIntent);
        TAG = "GARLEVEL/" + Cametest0101Testlet.class.getSimpleName();
        testlet = new PreviewBaseAtcmdTestlet(mCamera, mParentViewGroup, mTestletListener, mIncommingIntent);
    }

    @Override
    protected int executeImpl() throws InterruptedException {
        testlet.setCameraId("0");

        int res = testlet.execute();
        res = (res > 0) ? 2 : -2;

        putResult(res);
        return res;
    }
}
