/*
 * Runs the inherited preview with a wait time of 300, then posts the SENSOR_MULTILUMINANCES array
 * from the capture result as comma-separated text with result 2. A failed preview gives -3; a
 * missing array gives -2. The wait time is reset to 0 on both paths after the preview.
 */
package com.sec.android.app.camera.testlet;

import android.content.Intent;
import android.view.ViewGroup;

import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;

public class Cametest1309Testlet extends PreviewTestlet {

    public Cametest1309Testlet(Camera camera, ViewGroup parentViewGroup, TestletListener testletListener, Intent intent) {
        super(camera, parentViewGroup, testletListener, intent);
        TAG = "FACAM/Cametest1309Testlet";
    }

    @Override
    protected int executeImpl() throws InterruptedException {

        setWaitTime(300);

        // The capture result read below comes from this preview run, so the preview must succeed
        // first.
        if(super.executeImpl() < 0) {
            putResult(-3);
            setWaitTime(0);
            return -3;
        }

        setWaitTime(0);

        int result = 2;

        int l[] = mCaptureResult.get(SemCaptureResult.SENSOR_MULTILUMINANCES);

        // On null, mResultDetail is posted with whatever value it already holds.
        if(l == null) {
            result = -2;
            putResult(result, mResultDetail);
            return result;
        }
        mResultDetail=""+l[0];
        // Joins values with commas and no trailing separator: [10, 20, 30] becomes "10,20,30".
        for(int i=1; i < l.length; i++){
            mResultDetail+=("," + l[i]);
        }

        putResult(result, mResultDetail);
        return result;
    }
}
