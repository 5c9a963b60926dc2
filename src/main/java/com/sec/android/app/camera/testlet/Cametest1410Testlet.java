/*
 * Waits with lock(400), runs the inherited preview and posts the brightness value from the capture
 * result, shifted and rounded to two decimals, with result 2. A failed preview gives -2.
 */
package com.sec.android.app.camera.testlet;

import android.content.Intent;
import android.view.ViewGroup;

import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;

public class Cametest1410Testlet extends PreviewTestlet {

    public Cametest1410Testlet(Camera camera, ViewGroup parentViewGroup, TestletListener testletListener, Intent intent) {
        super(camera, parentViewGroup, testletListener, intent);
        TAG = "FACAM/Cametest1410Testlet";
    }

    @Override
    protected int executeImpl() throws InterruptedException {

        lock(400);

        if(super.executeImpl() < 0) {
            putResult(-2);
            return -2;
        }

        // Divides the brightness by 256, adds 5 and rounds to two decimals: 300 gives 1.171875 + 5
        // = 6.171875, then 617 / 100 = "6.17"; 512 gives "7.0".
        String temp = "" + Math.round(((mCaptureResult.get(SemCaptureResult.CONTROL_BRIGHTNESS_VALUE).intValue() / 256.0f) + 5.0f) * 100) / 100.0f;

        putResult(2, temp);

        return 2 ;
    }
}
