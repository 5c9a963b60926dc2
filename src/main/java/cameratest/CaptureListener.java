/*
 * Receives frames of ExposureTestlet's repeating request and shares lock2 with it. Until
 * aeTargeted is set, each completed frame is stored as lastResult. The first frame wakes the
 * testlet's first wait. Each later frame updates its exposure in milliseconds and its luminance,
 * shows both, and checks for the 800 to 840 window. Reaching the window restarts the repeating
 * request without this listener, sets aeTargeted and wakes the testlet again. Repeated failures
 * set previewState to -2 and wake it.
 */
package cameratest;

import com.sec.android.app.camera.R;

import android.graphics.Color;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.util.Log;

import app.camera.constants.SamsungCaptureResultKeys;

public final class CaptureListener extends CameraCaptureSession.CaptureCallback {

    public final ExposureTestlet owner;
    public int frameCount = 0;
    /**
     * Counts failed captures; reset to 0 by the first completed frame.
     */
    public int failureCount = 0;

    public CaptureListener(ExposureTestlet owner) {
        this.owner = owner;
    }

    @Override
    public final void onCaptureCompleted(
            CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
        super.onCaptureCompleted(session, request, result);
        synchronized (owner.lock2) {
            if (!owner.aeTargeted) {
                owner.lastResult = result;
                frameCount++;
                // Frame 1 only signals that preview is running; its values are not checked.
                if (frameCount == 1) {
                    failureCount = 0;
                    owner.resumeTest();
                } else {
                    try {
                        owner.exposureTime =
                                (float) result.get(CaptureResult.SENSOR_EXPOSURE_TIME).longValue()
                                        / 1000000F;
                        owner.luminance =
                                (Integer)
                                        result.get(SamsungCaptureResultKeys.singleLuminanceKey);
                        String statusText =
                                owner.cameraContext
                                                .getContext()
                                                .getString(R.string.luminance)
                                        + owner.luminance
                                        + " "
                                        + owner.exposureTime;
                        owner.showStatusText(statusText, Color.RED);
                    } catch (Throwable ex) {
                        // After a failed read, luminance keeps its previous value, and the window
                        // check below uses it.
                        Log.e(owner.tag, "onCaptureCompleted: exception " + ex);
                    }

                    // Luminance within the target window: stop adjusting.
                    if (owner.luminance >= 800 && owner.luminance <= 840) {
                        Log.i(
                                owner.tag,
                                "AE Targeted! " + owner.luminance + " " + owner.exposureTime);
                        CaptureRequest.Builder builder =
                                owner.createRequestBuilder(owner.getCameraDevice().getId());
                        boolean success = false;
                        // A null builder or a failed restart marks preview as failed, but
                        // aeTargeted is still set and the testlet woken.
                        if (builder != null
                                && owner.cameraContext.startRepeating(builder.build(), null)) {
                            success = true;
                        }
                        if (!success) {
                            owner.previewState = -2;
                        }

                        owner.aeTargeted = true;
                        owner.resumeTest();
                    }
                }
            }
        }
    }

    @Override
    public final void onCaptureFailed(
            CameraCaptureSession session, CaptureRequest request, CaptureFailure failure) {
        Log.d(owner.tag, "onCaptureFailed: " + failure.getReason());
        synchronized (owner.lock2) {
            // The post-increment compares the old count, so the twelfth failure is the first to
            // trip this, and every later one trips it again.
            if (failureCount++ > 10) {
                owner.previewState = -2;
                owner.resumeTest();
            }
        }
        super.onCaptureFailed(session, request, failure);
    }
}
