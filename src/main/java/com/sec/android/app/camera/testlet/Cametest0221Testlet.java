/*
 * Runs a recording sub-testlet at step 2 and reports 2 for a positive sub-result, otherwise -2.
 */
package com.sec.android.app.camera.testlet;

import android.content.Intent;
import android.view.ViewGroup;

public class Cametest0221Testlet extends Testlet {
    public Cametest0221Testlet(Camera camera, ViewGroup parentViewGroup, TestletListener testletListener, Intent intent) {
        super(camera, parentViewGroup, testletListener, intent);
        TAG = "FACAM/Cametest0221Testlet";
    }

    @Override
    protected int executeImpl() throws InterruptedException {
        // The initial 2 is always overwritten by the mapped sub-result below.
        int result = 2;
        RecordingTestlet tl = new RecordingTestlet(mCamera, mParentViewGroup, mTestletListener, mIncommingIntent);
        tl.setStep(2);
        // Zero or a negative sub-result both map to -2.
        result = tl.execute()>0 ? 2 : -2;
        putResult(result);
        return result;
    }
}
