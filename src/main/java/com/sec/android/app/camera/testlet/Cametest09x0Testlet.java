/*
 * Waits with lock(30), closes the camera and always reports 3. No condition is checked, so no
 * failure result is produced.
 */
package com.sec.android.app.camera.testlet;

import android.content.Intent;
import android.util.Log;
import android.view.ViewGroup;

public class Cametest09x0Testlet extends Testlet {

    public Cametest09x0Testlet(Camera camera, ViewGroup parentViewGroup, TestletListener testletListener, Intent intent) {
        super(camera, parentViewGroup, testletListener, intent);
        TAG = "FACAM/Cametest09x0Testlet";
    }

    @Override
    protected int executeImpl() throws InterruptedException {
        lock(30);
        // Called after lock(30) returns.
        mCamera.close();
        Log.i(TAG, "close camera ");
        putResult(3);
        return 3;
    }
}
