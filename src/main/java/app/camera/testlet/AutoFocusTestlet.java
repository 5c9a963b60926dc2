/*
 * Autofocus-and-capture calibration step. It shows its UI and, unless already enabled, blocks
 * until resumed. The capture button handler in onClick starts shock-detector sampling and then
 * calls resumeTest. After the wait it runs, in turn, autofocus, a factory step with parameter 11,
 * a capture, and a handoff of the popped frame to NorritraManager. It then saves the JPEG and
 * finishes with a factory step with parameter 0. The first failing stage ends the run.
 */
package app.camera.testlet;

import app.camera.CameraController;
import app.camera2.CameraIdManager;
import app.camera.UiActionTask;

import app.camera.sysfs.CameraUtils;
import app.camera.sysfs.FactoryUtil;

import app.camera4.ImageFrame;

import app.factory.test.ActionRunnable;

import app.norritra.TiltCalibrationUtils;
import app.norritra.testlet.NorritraCaptureTestlet;

import camera.testlet.BaseTestlet;
import camera.testlet.CaptureTestlet;
import camera.testlet.FactoryCameraTestlet;

import com.sec.android.app.camera.processor.norritra.NorritraManager;

import app.listener.TestletListener;

import garlevel.hardware.ShockDetector;

import app.capture.CaptureFrame;

import android.content.Intent;
import android.hardware.SensorManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.Date;

/**
 * Runs autofocus when the operator requests a capture, captures one frame, hands it to
 * NorritraManager and saves it as a JPEG. Returns 2 on success and -2 on any failure.
 */
public final class AutoFocusTestlet extends NorritraCaptureTestlet {

    /**
     * Answers false for any argument; needEvControl below does the same.
     */
    @Override
    public boolean needAfAdjust(String arg) {
        return false;
    }

    @Override
    public boolean needEvControl(String arg) {
        return false;
    }

    @Override
    public int executeImpl() throws InterruptedException {
        CameraController cameraContext = this.cameraContext;
        // Bail out before touching the UI when the activity is paused.
        if (CameraUtils.isActivityPaused(cameraContext.getContext())) {
            setResultCode(-2);
            return -2;
        }
        // Taken before the UI action and the operator wait, so elapsed measures from here until
        // action 11 has been posted.
        long afStartTime = new Date().getTime();
        runOnUi(new UiActionTask(this, 0x10, this));
        // When enabled is already true the wait is skipped; otherwise execution blocks here until
        // the test is resumed.
        if (!this.enabled) {
            waitForResume(0);
        }
        // Re-checked after the wait: an interrupt request or a missing camera device both end the
        // test.
        if (BaseTestlet.interruptRequested || getCameraDevice() == null) {
            setResultCode(-2);
            return -2;
        }
        runOnUi(new ActionRunnable(11));
        this.elapsed = (int) (new Date().getTime() - afStartTime);

        // A negative autofocus result reports error 80100 plus the numeric camera id, e.g. id "2"
        // gives 80102. Integer.parseInt throws on a non-numeric id.
        if (runAutoFocus() < 0) {
            if (getCameraDevice() != null) {
                Log.e(this.tag, "###AF FAILED : " + this.cameraManager.getCameraType(getCameraDevice().getId()));
                FactoryUtil.reportError("Q", Integer.parseInt(getCameraDevice().getId()) + 80100);
            }
            setResultDetail(FactoryUtil.lastErrorCode, -2);
            return -2;
        }

        // Each following stage runs in turn, and any negative result stops the chain with
        // FactoryUtil's last error code and -2.
        if (new FactoryCameraTestlet(cameraContext, container, listener, statusIntent, 11).execute2() < 0) {
            setResultDetail(FactoryUtil.lastErrorCode, -2);
            return -2;
        }

        if (new CaptureTestlet(cameraContext, container, listener, statusIntent).execute2() < 0) {
            setResultDetail(FactoryUtil.lastErrorCode, -2);
            return -2;
        }

        // A null frame means nothing was captured and counts as failure.
        CaptureFrame frame = cameraContext.popImage();
        if (frame == null) {
            setResultDetail(FactoryUtil.lastErrorCode, -2);
            return -2;
        }

        NorritraManager norritraManager = NorritraManager.instance;
        // Fails when no NorritraManager instance exists or it rejects the frame; only this failure
        // path closes the frame, because the success path still reads frame.image for the save.
        if (norritraManager == null || !norritraManager.pushImage(new ImageFrame(frame.image), this.argument, this.mode)) {
            frame.close();
            setResultDetail(FactoryUtil.lastErrorCode, -2);
            return -2;
        }

        // Name is mode and argument joined by an underscore, e.g. mode "3" and argument "A" give
        // 3_A.jpg in the calibration data directory.
        saveImage(frame.image, TiltCalibrationUtils.calDataDir, this.mode + "_" + this.argument + ".jpg", true);
        // Runs after the save, so a failure here returns -2 even though the image was already
        // written.
        if (new FactoryCameraTestlet(cameraContext, container, listener, statusIntent, 0).execute2() < 0) {
            setResultDetail(FactoryUtil.lastErrorCode, -2);
            return -2;
        }

        setResultCode(2);
        return 2;
    }

    @Override
    public void onClick(View view) {
        Log.d(this.tag, "onClick");
        // Only this view id reacts; a click while enabled is true is logged and ignored, so
        // resumeTest is not reached.
        if (view.getId() == 0x7f08007f) {
            Log.i(this.tag, "onClick: captureButton");
            if (this.enabled) {
                Log.e(this.tag, "onClick: ignore captureButton");
                return;
            }
            // Before resuming, the detector's sample index is reset to 0 and it registers itself
            // for accelerometer events at rate 2 (SENSOR_DELAY_UI). Registration is skipped when
            // it has no sensor manager.
            if (ShockDetector.getInstance() != null) {
                ShockDetector detector = ShockDetector.getInstance();
                Log.i("GARLEVEL/ShockDetector", "start E " + detector.sensorManager);
                detector.sampleIndex = 0;
                SensorManager sensorManager = detector.sensorManager;
                if (sensorManager != null) {
                    sensorManager.registerListener(detector, detector.accelerometer, 2);
                }
                Log.i("GARLEVEL/ShockDetector", "start X");
            }
            resumeTest();
        }
    }

    public AutoFocusTestlet(CameraController controller, ViewGroup group, TestletListener listener, Intent intent) {
        super(controller, group, listener, intent);
    }
}
