/*
 * Watches each completed preview frame for an autofocus calibration result and reports it back to
 * the owning AfCalTestlet. The owner's executeImpl registers this callback on its repeating
 * preview and then blocks in waitForResume. The first well-formed result sets owner.result,
 * owner.detail and, on success, owner.calReady, then calls resumeTest to wake the owner.
 */
package camera.testlet2;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.util.Log;

import java.util.Arrays;

import app.camera.constants.SamsungCaptureResultKeys;

public final class AfCalCaptureCallback extends CameraCaptureSession.CaptureCallback {
    public final AfCalTestlet owner;
    /**
     * Set once the first well-shaped result is handled, so later frames never overwrite the
     * owner's outcome.
     */
    public boolean calDone;
    public int frameCount;

    public AfCalCaptureCallback(AfCalTestlet afCalTestlet) {
        calDone = false;
        frameCount = 0;
        owner = afCalTestlet;
    }

    @Override
    public final void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
        int[] calData = (int[]) SamsungCaptureResultKeys.getCaptureResultValue(result, SamsungCaptureResultKeys.afCalibrationResultKey);

        // The post-increment limits debug logging to frames 0, 10, 20 and so on.
        if (frameCount++%10 == 0) {
            Log.d(owner.tag, "onCaptureCompleted " + SamsungCaptureResultKeys.getCaptureResultValue(result, CaptureResult.CONTROL_AE_STATE) + ", "
                    + SamsungCaptureResultKeys.getCaptureResultValue(result, CaptureResult.CONTROL_AF_MODE) + ", "
                    + SamsungCaptureResultKeys.getCaptureResultValue(result, SamsungCaptureResultKeys.afCalibrationTriggerKey) + ", "
                    + Arrays.toString(calData));
        }

        if (!calDone && calData != null) {
            // A result that is not three entries led by 1 marks failure but neither resumes the
            // owner nor sets calDone, so a later frame may still succeed; otherwise the owner
            // waits out its timeout.
            if (calData.length != 3 || calData[0] != 1) {
                owner.result = -1;
                return;
            }

            Log.i(owner.tag, "onCaptureCompleted: Cal result=" + Arrays.toString(calData));
            calDone = true;

            // Only a second entry strictly between 0 and 4096 counts as success.
            if (calData[1] <= 0 || calData[1] >= 4096) {
                owner.result = -1;
                owner.resumeTest();
            } else {
                owner.calReady = true;
                owner.result = 1;
                // Restarts the repeat with the request that produced this result and with no
                // callback, so this callback stops receiving frames.
                if (!owner.cameraContext.startRepeating(request, null)) {
                    owner.result = -1;
                }
                // The detail is the second entry, then the third divided by 1000 and rounded to
                // one decimal: {1, 500, 12345} gives "500 12.3".
                owner.detail = calData[1] + " " + (float) Math.round(((float) calData[2] / 1.0E3F) * 10.0F) / 10.0F;
                owner.resumeTest();
            }
        }
    }
}
