/*
 * Runs a recording sub-testlet at step 1 and reports 2 when it returns a positive value, otherwise
 * -2. The same value is posted through putResult and returned.
 */
package com.sec.android.app.camera.testlet;

import android.content.Intent;
import android.view.ViewGroup;

public class Cametest0220Testlet extends Testlet {
    public Cametest0220Testlet(Camera camera, ViewGroup parentViewGroup, TestletListener testletListener, Intent intent) {
        super(camera, parentViewGroup, testletListener, intent);
        TAG = "FACAM/Cametest0220Testlet";
    }

    @Override
    protected int executeImpl() throws InterruptedException {
        int result = 0;
        RecordingTestlet tl = new RecordingTestlet(mCamera, mParentViewGroup, mTestletListener, mIncommingIntent);
        // Step 1 is selected here; the sibling testlet with step 2 shares the same flow.
        tl.setStep(1);
        result = tl.execute();
        result = result > 0 ? 2 : -2;
        putResult(result);
        return result;
    }
}
