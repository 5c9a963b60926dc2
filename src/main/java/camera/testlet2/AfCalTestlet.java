/*
 * Runs an autofocus calibration and returns 1 on success or -1 otherwise. It sets both preview and
 * still capture to AF mode 0, which is off in the camera2 constants. It then starts a repeating
 * preview watched by AfCalCaptureCallback, sends one trigger capture and waits for the callback to
 * fill in result, calReady and detail. A failed step or an exception returns -1.
 */
package camera.testlet2;

import app.camera.CameraController;

import app.camera.constants.SemCaptureKeys;

import app.camera2.CalibrationInfoSource;

import camera.testlet.BaseTestlet;

import app.listener.TestletListener;

import android.content.Intent;
import android.hardware.camera2.CaptureRequest;
import android.util.Log;
import android.view.ViewGroup;

public final class AfCalTestlet extends BaseTestlet {

    /**
     * calReady and result are written by the capture callback and read after waitForResume
     * returns.
     */
    public boolean calReady;
    public int result;

    public AfCalTestlet(CameraController cameraContext, ViewGroup container, TestletListener listener, Intent intent) {
        super(cameraContext, container, listener, intent);
    }

    @Override
    public final int executeImpl() {
        try {
            CameraController controller = cameraContext;
            if (!CalibrationInfoSource.isValid(controller.characteristics)) {
                setResultCode(-1);
                return -1;
            }

            calReady = false;
            // Starting at -1 means a wait that times out with no callback result reports failure.
            result = -1;

            CaptureRequest.Builder previewBuilder = controller.previewRequestBuilder;
            CaptureRequest.Builder captureBuilder = controller.captureRequestBuilder;
            SemCaptureKeys.setKeyValue(previewBuilder, null, CaptureRequest.CONTROL_AF_MODE, 0);
            SemCaptureKeys.setKeyValue(captureBuilder, null, CaptureRequest.CONTROL_AF_MODE, 0);

            // The callback is attached only to this repeating request.
            if (!controller.startRepeating(previewBuilder.build(), new AfCalCaptureCallback(this))) {
                setResultCode(-1);
                return -1;
            }

            Log.i(tag, "start af cal trigger");
            // The trigger is set only for the single capture below, not for the running repeat.
            SemCaptureKeys.setKeyValue(previewBuilder, null, SemCaptureKeys.afCalibrationTrigger, 1);

            if (!controller.capture(previewBuilder.build(), null)) {
                setResultCode(-1);
                return -1;
            }

            // Cleared in the builder so that the preview restarted after calibration does not fire
            // the trigger again.
            SemCaptureKeys.setKeyValue(previewBuilder, null, SemCaptureKeys.afCalibrationTrigger, 0);
            waitForResume(5000);

            // The preview is restarted only after success, without the callback, from the builder
            // that now carries trigger 0.
            if (calReady && !controller.startRepeating(previewBuilder.build(), null)) {
                setResultCode(-1);
                return -1;
            }
        } catch (Exception e) {
            Log.e(tag, e.toString());
            setResultCode(-1);
            return -1;
        }

        setResultDetail(detail, result);
        return result;
    }
}
