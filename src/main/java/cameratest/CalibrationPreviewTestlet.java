/*
 * Runs one calibration capture in fixed steps, each only after the previous one succeeds. It opens
 * the camera whose id comes from intent extra arg4, creates a RAW session, and runs an
 * ExposureTestlet with manual settings until luminance settles. It then takes a capture. The
 * outcome goes to setResult as luminance and exposure in milliseconds joined by a comma; the
 * method returns 2 on success and -2 when any step fails. calibration is kept in a field so
 * stopTest can stop it mid-run.
 */
package cameratest;

import app.listener.TestletListener;

import camera.testlet.BaseTestlet;
import camera.testlet.CaptureTestlet;
import camera.testlet.CreateSessionTestlet;
import camera.testlet.OpenTestlet;
import camera.testlet.PreviewTestlet;

import android.content.Intent;
import android.hardware.camera2.CaptureResult;
import android.util.Log;
import android.view.ViewGroup;

import app.camera.CameraController;
import app.camera.constants.SamsungCaptureResultKeys;
import app.camera.service.CaptureMode;
import app.camera.sysfs.FactoryUtil;

public final class CalibrationPreviewTestlet extends BaseTestlet {

    public ExposureTestlet calibration;
    public float exposureSeconds;

    @Override
    public final void stopTest() {
        Log.i(tag, "stopTest");
        // Stops the running ExposureTestlet first, so its timer and wait end before the base stop.
        if (calibration != null) {
            calibration.stopTest();
        }
        super.stopTest();
    }

    @Override
    public final int executeImpl() throws InterruptedException {
        OpenTestlet openTestlet = new OpenTestlet(cameraContext, container, listener, statusIntent);
        openTestlet.setCameraId(statusIntent.getStringExtra("arg4"));
        if (openTestlet.execute2() < 0) {
            setResultCode(-2);
            return -2;
        } else {
            CreateSessionTestlet createSession =
                    new CreateSessionTestlet(cameraContext, container, statusIntent);
            createSession.captureMode = CaptureMode.RAW;
            if (createSession.execute2() < 0) {
                setResultCode(-2);
                return -2;
            } else {
                calibration = new ExposureTestlet(cameraContext, container, null, statusIntent);
                calibration.setAeMode(0);
                PreviewTestlet preview = calibration;
                preview.sensitivity = 100;
                // The field is multiplied by 1,000,000, so 33.0 becomes 33000000 before it reaches
                // setExposureTime.
                preview.setExposureTime((long) (exposureSeconds * 1000000F));
                if (calibration.execute2() < 0) {
                    // Steps after session setup report FactoryUtil.lastErrorCode as the detail.
                    setResultDetail(FactoryUtil.lastErrorCode, -2);
                    return -2;
                } else if (new CaptureTestlet(cameraContext, container, null, statusIntent).execute2()
                        < 0) {
                    setResultDetail(FactoryUtil.lastErrorCode, -2);
                    return -2;
                } else {
                    // Both stay at -1 if reading the result fails, which gives the result
                    // "-1,-1.0".
                    float exposureTime = -1.0F;
                    int lumI = -1;
                    try {
                        // SENSOR_EXPOSURE_TIME is in nanoseconds, so dividing by 1,000,000 gives
                        // milliseconds: 33000000 becomes 33.0.
                        exposureTime =
                                (float) calibration.lastResult
                                                .get(CaptureResult.SENSOR_EXPOSURE_TIME)
                                                .longValue()
                                        / 1000000F;
                        lumI = (Integer) calibration.lastResult.get(SamsungCaptureResultKeys.singleLuminanceKey);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                    setResult(lumI + "," + exposureTime);
                    return 2;
                }
            }
        }
    }

    public CalibrationPreviewTestlet(
            CameraController cameraContext,
            ViewGroup container,
            TestletListener listener,
            Intent intent) {
        super(cameraContext, container, listener, intent);
    }
}
