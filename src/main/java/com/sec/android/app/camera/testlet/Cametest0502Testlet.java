/*
 * Runs an LnModeTestlet on camera id "0" and returns its result unchanged. The intent held by this
 * testlet is replaced by the sub-testlet's own before execution.
 */
package com.sec.android.app.camera.testlet;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

public class Cametest0502Testlet extends Testlet {
    protected int mResult;

    public Cametest0502Testlet(Camera camera, ViewGroup parentViewGroup, TestletListener testletListener, Intent intent) {
        super(camera, parentViewGroup, testletListener, intent);
        TAG = "FACAM/Cametest0502Testlet";
    }

    @Override
    public void hidePreview() {
        // Hides the preview by posting the visibility change to the UI thread.
        runOnUiThread(() -> mPreviewView.setVisibility(View.INVISIBLE));
    }

    @Override
    protected int executeImpl() throws InterruptedException {
        LnModeTestlet tl = new LnModeTestlet(mCamera, mParentViewGroup, mTestletListener, mIncommingIntent);
        tl.setCameraId("0");

        // Copies the sub-testlet's intent field into this testlet.
        mIncommingIntent = tl.mIncommingIntent;

        // No putResult here; whatever the sub-testlet returns is the result.
        return tl.execute();
    }

}
