/*
 * Closes the camera through mCamera.close() and reports 1 as its result.
 */
package com.sec.android.app.camera.testlet;

import android.content.Intent;
import android.view.ViewGroup;

public class CloseTestlet extends Testlet {
    String mCameraId = "0";
    private int mResult;

    CloseTestlet(Camera camera, ViewGroup viewGroup, TestletListener listener, Intent intent) {
        super(camera, viewGroup, listener, intent);
        TAG = "GARLEVEL/CloseTestlet";
    }

    @Override
    protected int executeImpl() {
        // Nothing is checked after close(), so this testlet returns 1 whatever the outcome of
        // close().
        mCamera.close();
        putResult(1);
        return 1;
    }
}
