/*
 * Drives auto-focus and auto-exposure for one test step and returns 1 only when a frame reports a
 * focused lock, otherwise -1. executeImpl picks one of three paths from mFocusMode. TRIGGER_CANCEL
 * sends a single AE precapture cancel. Continuous-picture mode restarts the repeating preview and
 * fires an AF start. Any other value attaches a capture callback, fires the AF/AE triggers, then
 * blocks in lock() until the callback calls unlock() or 3.5 s pass. The callback runs on result
 * frames and shares mResult, mAfCallbackReached, mNeedLock and mCaptureResult with the waiting
 * thread; the final code goes to the listener through putResult.
 */
package com.sec.android.app.camera.testlet;

import android.content.Intent;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.ViewGroup;

public class AeAfTestlet extends Testlet {
    /**
     * These three are the camera2 AF mode values that callers pass to setFocus. TRIGGER_CANCEL is
     * a separate value outside them that selects the cancel path instead of being written as a
     * mode.
     */
    public static int AUTO = CaptureRequest.CONTROL_AF_MODE_AUTO;
    public static int OFF = CaptureRequest.CONTROL_AF_MODE_OFF;
    public static int CAF = CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE;
    /**
     * The frame that ended the AF wait, stored by the callback and read back through
     * getCaptureResult after execute.
     */
    CaptureResult mCaptureResult;
    String mCameraId = "0";
    /**
     * -1 leaves the AF mode of both builders untouched; any value of 0 or more other than
     * TRIGGER_CANCEL is written into them.
     */
    int mFocusMode = -1;
    public static int TRIGGER_CANCEL = 10002;
    /**
     * While true, executeImpl must block for the callback. The callback clears it once a locked AF
     * state is handled, so a check made after that point skips the wait. It is set back to true at
     * both the start and the end of executeImpl.
     */
    boolean mNeedLock = true;
    /**
     * Set only by the callback on a locked AF state. After the wait it decides whether the preview
     * is restarted from the trigger-free builder.
     */
    boolean mAfCallbackReached = false;
    /**
     * Stays -1 unless the callback sees FOCUSED_LOCKED. It then becomes 1, or drops back to -1 if
     * re-issuing the repeating request fails.
     */
    private int mResult = -1;

    AeAfTestlet(Camera camera, ViewGroup parentViewGroup, TestletListener listener, Intent incommingIntent) {
        super(camera, parentViewGroup, listener, incommingIntent);
        TAG = "GARLEVEL/" + AeAfTestlet.class.getSimpleName();
    }

    public CaptureResult getCaptureResult() {
        return mCaptureResult;
    }

    /**
     * Read once at the start of executeImpl, so it must be set before execute for the chosen path
     * and AF mode to apply.
     */
    public void setFocus(int ms) {
        mFocusMode = ms;
    }

    @Override
    protected int executeImpl() throws InterruptedException {
        try {
            boolean res;
            mNeedLock = true;
            CaptureRequest.Builder request = mCamera.getPreviewRequestBuilder();
            CaptureRequest.Builder captureBuilder = mCamera.getCaptureRequestBuilder();

            mAfCallbackReached = false;
            mResult = -1;
            if (mFocusMode >= 0 && mFocusMode != TRIGGER_CANCEL) {
                request.set(CaptureRequest.CONTROL_AF_MODE, Integer.valueOf(mFocusMode));
                // The capture builder may be null, in which case only the preview builder gets the
                // AF mode.
                if (captureBuilder != null) {
                    captureBuilder.set(CaptureRequest.CONTROL_AF_MODE, Integer.valueOf(mFocusMode));
                }
            }

            CameraCaptureSession.CaptureCallback afcallback = new CameraCaptureSession.CaptureCallback() {
                // A new callback object is built on each executeImpl, so these counters and the
                // processed flag restart with every run.
                boolean isProcessed = false;
                int isAfLockedCount = 0;
                int completedCount = 0;

                @Override
                public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request,
                        @NonNull TotalCaptureResult mCaptureResult) {
                    int afState = mCaptureResult.get(CaptureResult.CONTROL_AF_STATE);
                    // Frames 1 to 5 are always skipped. Frames 1 to 14 are also skipped while the
                    // reported AF mode differs from mFocusMode. Example: with a matching mode,
                    // evaluation starts at frame 6; with a mismatch, including the default -1 that
                    // no reported mode equals, it starts at frame 15.
                    completedCount++;
					// For now, seems there is no guarantee session.stopRepeating
					// -> session.abortCaptures -> session.setRepeatRequest
					// can bring back to previous state, so this is checking
					// safeguard for AF_MODE_CONTINUOUS_PICTURE between testlet call.
                    if ((completedCount < 15) && (mFocusMode != mCaptureResult.get(CaptureResult.CONTROL_AF_MODE))) {
                        Log.d(TAG, "onCaptureCompleted: afmode mismatched ");
                        return;
                    }
                    if (completedCount < 6) {
                        Log.d(TAG, "onCaptureCompleted: count - " + completedCount + " , state " + afState + ", mode - "
                                + mCaptureResult.get(CaptureResult.CONTROL_AF_MODE));
                        return;
                    }
                    // isProcessed lets only one locked frame settle the result; later frames from
                    // the repeating request return here without effect.
                    if (!isProcessed) {
                        int aeState = mCaptureResult.get(CaptureResult.CONTROL_AE_STATE);
                        int aeMode = mCaptureResult.get(CaptureResult.CONTROL_AE_MODE);
						// If camera does not support AF, don't check AF state
						if (!mCamera.hasAf()) {
                            // On a camera without AF, a converged or flash-required AE state
                            // releases the waiting thread and leaves mResult at -1 and
                            // mAfCallbackReached false. isProcessed is not set, so later frames
                            // may do the same.
                            if ((aeState == CaptureResult.CONTROL_AE_STATE_FLASH_REQUIRED)
                                    || (aeState == CaptureResult.CONTROL_AE_STATE_CONVERGED)) {
								// No AF, considering AE converged.  Unlock AE if
								// necessary...
								if (mIsLocked)  {
                                    unlock();
                                }
								return;
                            }
                        }

                        if ((afState == CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED)
                                || (afState == CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED)) {
                            // Example: if AF is locked but AE is still searching or in precapture,
                            // the decision is held for the first 14 locked frames. At the 15th it
                            // goes through. When AE mode is ON_ALWAYS_FLASH the decision is held
                            // for as long as AE stays in those states.
                            isAfLockedCount++;
                            if (((aeState == CaptureResult.CONTROL_AE_STATE_SEARCHING)
                                    || (aeState == CaptureResult.CONTROL_AE_STATE_PRECAPTURE))
                                    && ((aeMode == CaptureResult.CONTROL_AE_MODE_ON_ALWAYS_FLASH) || isAfLockedCount < 15)) {
                                Log.d(TAG, "AF Locked but AE not converged for " + isAfLockedCount + " frames after AF locked");
                                return;
                            }
                        }

                        if (afState == CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED) {
                            mNeedLock = false;
                            mAfCallbackReached = true;
                            isProcessed = true;
                            Log.d(TAG, "onCaptureCompleted, focus state " + afState);
                            mResult = 1;
                            // Here request is the completed frame's CaptureRequest, not the outer
                            // builder. It is re-issued as the repeating request with no callback.
                            if (!mCamera.repeat(request, null)) {
                                mResult = -1;
                                putResult(-1);
                            }
                            AeAfTestlet.this.mCaptureResult = mCaptureResult;
                            unlock();
                            if (mIsLocked) {
                                unlock();
                            }
                        } else if (CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED == afState) {
                            Log.d(TAG, "onCaptureCompleted, focus state " + afState);
                            mNeedLock = false;
                            mAfCallbackReached = true;
                            isProcessed = true;
                            mResult = -1;
                            if (!mCamera.repeat(request, null)) {
                                putResult(-1);
                            }
                            AeAfTestlet.this.mCaptureResult = mCaptureResult;
                            unlock();
                            if (mIsLocked) {
                                unlock();
                            }
                        }
                    }
                }
            };

            // The cancel path sends only an AE precapture cancel and returns 1 without waiting for
            // any frame. The trigger is then set to IDLE so later builds from the shared preview
            // builder do not repeat the cancel.
            if (mFocusMode == TRIGGER_CANCEL) /* cancel operation */{
                Log.d(TAG, "focus mode cancel");
                request.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CameraMetadata.CONTROL_AE_PRECAPTURE_TRIGGER_CANCEL);
                res = mCamera.capture(request.build(), null);
                if (!res) {
                    putResult(-1);
                    return -1;
                }

                request.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CameraMetadata.CONTROL_AE_PRECAPTURE_TRIGGER_IDLE);
                putResult(1);
                return 1;
            }

            // No callback is attached and nothing waits on this path. mResult is not touched, so
            // it ends with the -1 set above.
            if (mFocusMode == CAF) {
                Log.d(TAG, "focus mode " + mFocusMode);
                res = mCamera.repeat(request.build(), null);
                if (!res) {
                    putResult(-1);
                    return -1;
                }

                request.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_START);
                res = mCamera.capture(request.build(), null);
                if (!res) {
                    putResult(-1);
                    return -1;
                }
                // Reset to IDLE so the repeating preview built from this builder does not refire
                // the AF start.
                request.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE);
            } else {
                Log.d(TAG, "focus mode " + mFocusMode);
                // The callback is attached before the triggers are sent so it sees the frames that
                // follow them.
                res = mCamera.repeat(request.build(), afcallback);
                if (!res) {
                    putResult(-1);
                    return -1;
                }

                // capture to lock focus
                if (mCamera.hasAf()) {
                    // The AF start is sent only when the camera has AF, while the AE precapture
                    // start is always sent, so AF-less cameras still drive exposure.
                    request.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
                }
                request.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_START);

                res = mCamera.capture(request.build(), null);
                if (!res) {
                    putResult(-1);
                    return -1;
                }

                // Reset preview request trigger after successful capture.
                request.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_IDLE);
                request.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);

                // If the callback already handled a lock before this point, mNeedLock is false and
                // the wait is skipped. After a wait that the callback ended, the preview repeats
                // from the builder with IDLE triggers. On a 3.5 s timeout nothing is restarted and
                // mResult stays -1.
                if (mNeedLock) {
                    // wait up to 3.5s for the focus callback
                    lock(3500);
                    if (mAfCallbackReached) {
                        res = mCamera.repeat(request.build(), null);
                        if (!res) {
                            putResult(-1);
                            return -1;
                        }
                    }

                }
            }
        } catch (NullPointerException e) {
            // A null from the camera builders or results on this thread ends the run with -1.
            Log.e(TAG, e.getMessage());
            putResult(-1);
            return -1;
        }

        // Restored so the next run waits for the callback again.
        mNeedLock = true;

        putResult(mResult, "");
        return mResult;
    }
}
