/*
 * Runs the super slow motion check by delegating to a Cametest0512Testlet with auto-capture on,
 * then hides the preview and capture button and shows PASS or FAIL. Any negative result from the
 * delegate becomes -1 and anything else becomes 1; a pass is held with lock(1000), while a fail
 * waits in an untimed lock().
 */
package com.sec.android.app.camera.testlet;

import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

public class T15SuperSlowTestlet extends Testlet {

    protected int mResult;
    public String MODE_SSMTEST = "ssmtest";
    Cametest0512Testlet m0512Test;
    final float LINE_NOISE_THRESOLD_SPEC = 5.0f;

    public T15SuperSlowTestlet(Camera camera, ViewGroup parentViewGroup, TestletListener testletListener, Intent intent) {
        super(camera, parentViewGroup, testletListener, intent);
        m0512Test = new Cametest0512Testlet(mCamera, mParentViewGroup, mTestletListener, mIncommingIntent);
        TAG = "FACAM/Cametest0512Testlet";
    }

    @Override
    public void hidePreview() {
        // Uses INVISIBLE, so the preview keeps its layout space.
        runOnUiThread(() -> mPreviewView.setVisibility(View.INVISIBLE));
    }

    @Override
    protected int executeImpl() throws InterruptedException {
        // Auto-capture lets the delegate shoot without a press; the capture button is hidden
        // before and after its run.
        m0512Test.setAutoCapture(true);
        if (mCaptureButton != null)
            runOnUiThread(() -> {
                mCaptureButton.hide();
            });
        mResult = m0512Test.execute();
        if (mPreviewView != null) {
            runOnUiThread(() -> mPreviewView.hide());
        }
        if (mCaptureButton != null)
            runOnUiThread(() -> mCaptureButton.hide());
        setTitle("Camera Super Slow Mode Test");
        // Reports before waiting, so the result is sent even while FAIL stays on screen.
        if (mResult < 0) {
            putResult(-1);
            setCenterText("FAIL", Color.RED);
            mResult = -1;
            lock();
        } else {
            putResult(1);
            mResult = 1;
            setCenterText("PASS", Color.BLUE);
            Log.d(TAG, "executeImpl: passed");
            lock(1000);
        }
        return mResult;
    }
}
