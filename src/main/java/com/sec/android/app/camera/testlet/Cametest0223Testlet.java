/*
 * Records at step 1 with autofocus turned off, then reports 2 for a positive recording result and
 * -2 otherwise. Focus is set on the sub-testlet before execute so the recording runs with AF off.
 */
package com.sec.android.app.camera.testlet;

import android.content.Intent;
import android.hardware.camera2.CameraMetadata;
import android.view.ViewGroup;

public class Cametest0223Testlet extends Testlet {

    public Cametest0223Testlet(Camera camera, ViewGroup parentViewGroup, TestletListener testletListener, Intent intent) {
        super(camera, parentViewGroup, testletListener, intent);
        TAG = "FACAM/Cametest0223Testlet";
    }

    @Override
    protected int executeImpl() throws InterruptedException {
        int result = -1;
        RecordingTestlet tl = new RecordingTestlet(mCamera, mParentViewGroup, mTestletListener, mIncommingIntent);
        // Must precede execute so the recording uses a fixed focus.
        tl.setFocus(CameraMetadata.CONTROL_AF_MODE_OFF);
        tl.setStep(1);
        result = tl.execute();
        // Zero counts as failure here, as does any negative value.
        result = result > 0 ? 2 : -2;
        putResult(result);
        return result;
    }
}
