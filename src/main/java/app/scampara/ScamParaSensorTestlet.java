package app.scampara;

import android.content.Intent;
import android.hardware.camera2.CaptureResult;
import android.view.ViewGroup;

import app.camera.CameraController;
import app.listener.TestletListener;
import camera.testlet.PreviewTestlet;

/**
 * Reads one value of the running preview (SCAMPARA 1000 to 1004). Modes 0 to 3 report the value of
 * resultKey, which the creator sets: ISO, exposure compensation, exposure time and aperture. Mode
 * 4 reports the AE state as OFF, LOCKED or NOT_LOCKED.
 */
public final class ScamParaSensorTestlet extends PreviewTestlet {
    public final int mode;
    /**
     * The capture result key whose value becomes the detail; not used by mode 4.
     */
    public CaptureResult.Key resultKey;

    public ScamParaSensorTestlet(CameraController cameraContext, ViewGroup parent, TestletListener listener, Intent intent, int mode) {
        super(cameraContext, parent, listener, intent);
        this.mode = mode;
        // The aperture reading (1003) waits 600 ms; its creator sets that after construction.
        intervalMs = 300;
    }

    @Override
    public final int executeImpl() throws InterruptedException {
        // Needs a running repeating request. Otherwise it reports -3.
        if (!cameraContext.repeating) {
            setResultCode(-3);
            return -3;
        }
        if (super.executeImpl() < 0) {
            setResultCode(-2);
            return -2;
        }
        if (mode == 4) {
            // AE mode 0 is OFF and AE state 3 is LOCKED. OFF is checked first, so a locked state
            // with AE off still reads "OFF".
            if (lastResult.get(CaptureResult.CONTROL_AE_MODE) == CaptureResult.CONTROL_AE_MODE_OFF) {
                detail = "OFF";
            } else if (lastResult.get(CaptureResult.CONTROL_AE_STATE) == CaptureResult.CONTROL_AE_STATE_LOCKED) {
                detail = "LOCKED";
            } else {
                detail = "NOT_LOCKED";
            }
        } else {
            detail = lastResult.get(resultKey).toString();
        }
        setResultDetail(detail, 2);
        return 2;
    }
}
