/*
 * Runs a repeating preview request and waits until the vendor result key
 * CONTROL_FACTORY_DRAM_TEST_STATE reports a final state, which it turns into a pass or fail
 * result. The callback and executeImpl share mNeedLock and mResult. The callback records the
 * result, clears mNeedLock and unlocks; executeImpl locks only while mNeedLock is still set.
 */
package com.sec.android.app.camera.testlet;

import android.content.Intent;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.ViewGroup;

import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;

public class PreviewFrsTestlet extends PreviewTestlet {
    /**
     * Separate from PreviewTestlet's private mResult; only this class's callback writes it, and it
     * starts at 0.
     */
    private int mResult;

    PreviewFrsTestlet(Camera camera, ViewGroup parent, TestletListener listener, Intent intent) {
        super(camera, parent, listener, intent);
        TAG = "GARLEVEL/PreviewFrsTestlet";
    }

    @Override
    protected int executeImpl() throws InterruptedException {
        CaptureRequest.Builder mPreviewBuilder = mCamera.getPreviewRequestBuilder();

        CameraCaptureSession.CaptureCallback captureCallback = new CameraCaptureSession.CaptureCallback() {
            @Override
            public void onCaptureCompleted(@NonNull CameraCaptureSession session,
                    @NonNull CaptureRequest request,
                    @NonNull TotalCaptureResult mCaptureResult) {
                if (mCaptureResult.get(SemCaptureResult.CONTROL_FACTORY_DRAM_TEST_STATE) != null) {
                    int testResult = SemCaptureResult.get(mCaptureResult,
                            SemCaptureResult.CONTROL_FACTORY_DRAM_TEST_STATE);

                    // Going by the log lines, state 3 becomes 1 (pass) and state 2 becomes -1
                    // (fail); other states leave mResult as it is and keep waiting.
                    if (testResult == 3 || testResult == 2) {
                        if (testResult == 3) {
                            mResult = 1;
                            Log.d(TAG, "PASSED_FINISH");
                        } else if (testResult == 2) {
                            mResult = -1;
                            Log.d(TAG, "FAILED");
                        }

                        // Acts only while executeImpl is blocked: it replaces the repeating
                        // request with one that has no callback, so no further states are checked,
                        // then releases the wait.
                        if (mIsLocked) {
                            PreviewFrsTestlet.this.mCaptureResult = mCaptureResult;
                            mCamera.repeat(request, null);
                            mNeedLock = false;
                            unlock();
                        }
                    }
                }
                super.onCaptureCompleted(session, request, mCaptureResult);
            }
        };

        // Uses the preview builder as it stands; none of PreviewTestlet's stored settings are
        // applied here.
        mCamera.repeat(mPreviewBuilder.build(), captureCallback);

        // Synchronization for lock
        if (mNeedLock) {
            lock();
        }

        // Reset so that a later run waits again.
        mNeedLock = true;
        putResult(mResult);

        return mResult;
    }
}
