/*
 * Runs the T15 QR testlet with enableFailedGui(false) set on it before execute. A positive result
 * from that testlet is reported as 2, and any other result as -2.
 */
package com.sec.android.app.camera.testlet;

import android.content.Intent;
import android.view.ViewGroup;

public class Cametest0124Testlet extends Testlet {

    public Cametest0124Testlet(Camera camera, ViewGroup parentViewGroup, TestletListener listener, Intent incommingIntent) {
        super(camera, parentViewGroup, listener, incommingIntent);
        TAG = "GARLEVEL/" + Cametest0124Testlet.class.getSimpleName();
    }

    @Override
    protected int executeImpl() throws InterruptedException {
        T15QrTestlet testlet = new T15QrTestlet(mCamera, mParentViewGroup, mTestletListener, mIncommingIntent);
        testlet.enableFailedGui(false);

        int res = testlet.execute();
        res = (res > 0) ? 2 : -2;

        putResult(res);
        return res;
    }
}
