/*
 * Calls lock(30), then closes the camera and reports 3 through putResult. It always returns 3 and
 * performs no check that can fail.
 */
package com.sec.android.app.camera.testlet;

import android.content.Intent;
import android.util.Log;
import android.view.ViewGroup;

public class Multfuncf3220Testlet extends Testlet {

    public Multfuncf3220Testlet(Camera camera, ViewGroup parentViewGroup, TestletListener listener,
            Intent incommingIntent) {
        super(camera, parentViewGroup, listener, incommingIntent);

        TAG = "FACAM/Multfuncf3220Testlet";
    }

    @Override
    protected int executeImpl() throws InterruptedException {
        lock(30);
        mCamera.close();

        Log.i(TAG, "close camera ");
        putResult(3);

        return 3;
    }
}
