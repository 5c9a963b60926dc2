/*
 * Hands the whole test to an LnModeTestlet aimed at the camera type code in "arg4" and returns its
 * result directly. This class adds no putResult call of its own. It overrides hidePreview() to
 * make the preview view invisible.
 */
package com.sec.android.app.camera.testlet;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

public class Ncamtest301XTestlet extends Testlet {
    protected int mResult;

    public Ncamtest301XTestlet(Camera camera, ViewGroup parentView, TestletListener listener,
            Intent incomingIntent) {
        super(camera, parentView, listener, incomingIntent);
        TAG = "FACAM/Ncamtest301XTestlet";
    }

    @Override
    public void hidePreview() {
        // The change goes through runOnUiThread because Android views may only be changed on the
        // UI thread.
        runOnUiThread(() -> mPreviewView.setVisibility(View.INVISIBLE));
    }

    @Override
    protected int executeImpl() throws InterruptedException {
        LnModeTestlet lnModeTestlet;

        lnModeTestlet = new LnModeTestlet(mCamera, mParentViewGroup, mTestletListener,
                mIncommingIntent);
        lnModeTestlet.setCameraId(mCameraIdInfo.getId(mIncommingIntent
                .getStringExtra("arg4")));
        // After setup, this testlet takes over the intent reference that the delegate holds.
        mIncommingIntent = lnModeTestlet.mIncommingIntent;
        return lnModeTestlet.executeImpl();
    }
}
