/*
 * Watches preview results during singleAf and decides when AF and AE have settled. Each completed
 * frame is counted, and early frames or frames still showing a different AF mode are ignored. It
 * then waits for AF to lock and AE to converge, and may ask for AE lock by rebuilding the
 * repeating request. Finally it records afResult on the testlet, stops its own callbacks and wakes
 * the waiting test thread through resumeTest.
 */
package camera.testlet;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.util.Log;

import app.camera.CameraController;
import app.camera2.CalibrationInfoSource;

public final class AfAeCaptureCallback extends CameraCaptureSession.CaptureCallback {
    public final AeAfTestlet testlet;
    /**
     * Becomes true once a frame is accepted with AF locked; every later frame is then ignored.
     */
    public boolean afLocked = false;
    /**
     * Counts frames in FOCUSED_LOCKED or NOT_FOCUSED_LOCKED state, which gives AE up to 14 such
     * frames to converge.
     */
    public int afGoodFrames = 0;
    public int frameCount = 0;

    public AfAeCaptureCallback(AeAfTestlet testlet) {
        this.testlet = testlet;
    }

    @Override
    public final void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
        int currentAfMode = result.get(CaptureResult.CONTROL_AF_MODE).intValue();
        int aeState = ((Integer) result.get(CaptureResult.CONTROL_AE_STATE)).intValue();
        int afState = result.get(CaptureResult.CONTROL_AF_STATE).intValue();
        int i = this.frameCount + 1;
        this.frameCount = i;
        AeAfTestlet testlet = this.testlet;
        // For frames 1 to 14, a result whose AF mode differs from afMode is skipped. With afMode
        // -1 no result can match, so all of those frames are skipped.
        if (i < 15 && testlet.afMode != currentAfMode) {
            Log.d(testlet.tag, "onCaptureCompleted: afMode mismatched");
            return;
        }
        // Frames 1 to 5 are only logged, giving the new settings time to take effect.
        if (i < 6) {
            Log.d(testlet.tag, "onCaptureCompleted: count " + this.frameCount + ", aeState " + aeState + ", afState " + afState + ", afMode " + currentAfMode);
            return;
        }
        if (!this.afLocked) {
            // Without autofocus, success needs only AE CONVERGED or FLASH_REQUIRED, because
            // singleAf already set afResult to 1.
            if (!CalibrationInfoSource.supportsAutoFocus(testlet.cameraContext.characteristics) && testlet.isAeStateGood(aeState)) {
                if (testlet.waiting) {
                    testlet.resumeTest();
                }
                return;
            }
            if (afState == 4 || afState == 5) {
                Log.d(testlet.tag, "isAfStateGood " + afState);
                int i2 = this.afGoodFrames + 1;
                this.afGoodFrames = i2;
                // AE states 1 (SEARCHING) and 5 (PRECAPTURE) mean exposure is still moving. The
                // frame is skipped while fewer than 15 locked frames have been seen, or
                // indefinitely in AE mode 3 (ON_ALWAYS_FLASH).
                if ((aeState == 1 || aeState == 5) && (result.get(CaptureResult.CONTROL_AE_MODE).intValue() == 3 || i2 < 15)) {
                    Log.d(testlet.tag, "AF Locked but AE not converged for " + this.afGoodFrames + " frames after AF locked");
                    return;
                }
            }
            if (testlet.aeLockSupported) {
                int aeState2 = ((Integer) result.get(CaptureResult.CONTROL_AE_STATE)).intValue();
                int afState2 = result.get(CaptureResult.CONTROL_AF_STATE).intValue();
                CameraController cameraContext = testlet.cameraContext;
                CaptureRequest.Builder builder = cameraContext.previewRequestBuilder;
                // AE lock is requested only once, on the first settled AE frame. The repeating
                // request is rebuilt with this callback so results keep arriving.
                if (!testlet.aeLockRequested && testlet.isAeStateGood(aeState2)) {
                    Log.i(testlet.tag, "AE lock requested " + aeState2 + " " + afState2);
                    testlet.aeLockRequested = true;
                    testlet.lockAe(true);
                    if (!cameraContext.startRepeating(builder.build(), this)) {
                        testlet.setResultCode(-1);
                        if (testlet.waiting) {
                            testlet.resumeTest();
                        }
                    }
                }
                // Nothing below runs until a result reports AE state 3 (LOCKED).
                if (aeState2 != 3) {
                    return;
                }
                if (!testlet.aeLocked) {
                    Log.i(testlet.tag, "AE locked " + afState2);
                    testlet.aeLocked = true;
                }
            }
            this.afLocked = afState == 4 || afState == 5;
            int afState3 = result.get(CaptureResult.CONTROL_AF_STATE).intValue();
            if (afState3 == 4 || afState3 == 5) {
                testlet.waitForAe = false;
                testlet.focusPending = true;
                Log.i(testlet.tag, "onCaptureCompleted, aeState " + result.get(CaptureResult.CONTROL_AE_STATE) + ", afState " + afState3);
                // 4 is FOCUSED_LOCKED; NOT_FOCUSED_LOCKED gives -1.
                testlet.afResult = afState3 != 4 ? -1 : 1;
                // Repeating the same request with a null callback ends the calls into this object.
                if (!testlet.cameraContext.startRepeating(request, null)) {
                    testlet.setResultCode(-1);
                }
                testlet.resumeTest();
                if (testlet.waiting) {
                    testlet.resumeTest();
                }
            }
        }
    }
}
