/*
 * Runs one camera's capture check inside the hardware test. executeImpl, on a worker thread, picks
 * the AE mode from whether flash may fire for the camera, opens it, builds the session, starts
 * preview and then blocks in waitForResume. The aperture button, tapped on the UI thread, sets
 * apertureRequested and wakes that thread through resumeTest for an aperture sweep. resultCode is
 * shared with onTestletExecuted, which helper testlets call, and is read under this object's lock
 * after each wait. setFlashEnable and flashEnabled hold the flash choice made by the host.
 */
package app.hwtest;

import com.sec.android.app.camera.R;

import app.log.LogHelper;

import app.camera.CameraController;
import app.camera.UiActionTask;
import app.camera.service.CaptureMode;
import app.camera.ui.ButtonPanel;
import app.camera2.CalibrationInfoSource;
import app.camera2.CameraInfo;
import app.camera2.DeviceTotalInfo;
import app.factory.test.ActionRunnable;

import camera.testlet.BaseTestlet;
import camera.testlet.CaptureAction;
import camera.testlet.CaptureTestlet;
import camera.testlet.CreateSessionTestlet;
import camera.testlet.JpegCaptureTestlet;
import camera.testlet.PreviewTestlet;

import callback.FlashControl;
import app.listener.TestletListener;

import text.StringUtils;

import android.app.Activity;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

public final class FlashApertureSubTestlet extends JpegCaptureTestlet implements TestletListener, FlashControl {
    /**
     * Set by the aperture button on the UI thread and cleared by executeImpl after each sweep; the
     * sweep loop runs while it is true.
     */
    public boolean apertureRequested;
    /**
     * Last value accepted by setFlashEnable; onClick shows a warning toast for any non-aperture
     * tap while it is false.
     */
    public boolean flashEnabled;
    /**
     * Facing letter from the host: "R" gives the REAR label without " AP", and any other value
     * gives FRONT with " AP".
     */
    public String facing;
    public ButtonPanel statusListener;

    /**
     * Returns false for an empty id and for a camera whose calibration mode is "M"; otherwise it
     * returns whether the device info reports a flash for the id. A null CameraInfo skips the
     * calibration check.
     */
    public final boolean isFlashOnAllowed(String cameraId) {
        if (TextUtils.isEmpty(cameraId)) {
            LogHelper.logWarning("isAllowFlashOn invalid request for cam id : ", cameraId, this.tag);
            return false;
        }
        CameraInfo info = this.cameraManager.getInfo(cameraId);
        if (info != null && "M".equals(CalibrationInfoSource.getCalibrationMode(info.id))) {
            return false;
        }
        this.mediaHelper.getClass();
        return DeviceTotalInfo.hasFlash(cameraId);
    }

    @Override // callback.FlashControl
    public final void setFlashEnable(boolean enabled) {
        Log.i(this.tag, "setFlashEnable " + enabled);
        // When flash may not fire, both the AE mode and flashEnabled keep their old values.
        if (!isFlashOnAllowed(this.lastName)) {
            return;
        }
        // Camera2 AE modes: 3 is ON_ALWAYS_FLASH and 1 is ON. aeMode is never negative here, so
        // the setting is always put, never removed.
        int aeMode = enabled ? 3 : 1;
        this.aeState.setAeMode(aeMode);
        CaptureTestlet captureTestlet = this.sessionHelper;
        CaptureRequest.Key<Integer> key = CaptureRequest.CONTROL_AE_MODE;
        captureTestlet.getClass();
        if (key != null) {
            if (aeMode >= 0) {
                captureTestlet.extraRequestSettings.put(key, Integer.valueOf(aeMode));
            } else {
                captureTestlet.extraRequestSettings.remove(key);
            }
        }
        this.flashEnabled = enabled;
    }

    @Override
    public final void onTestletExecuted(BaseTestlet baseTestlet, int status) {
        // Called by helper testlets that take this object as their listener, such as the
        // OpenTestlet the host creates as burstController.
        Log.i(this.tag, "onTestletExecuted: " + baseTestlet.tag + ", status: " + status);
        // resultCode carries the outcome: -4 after a failure, 4 otherwise. It is guarded by this
        // because executeImpl reads it after each wait. Only failures notify the listener.
        synchronized (this) {
            this.resultCode = status < 0 ? -4 : 4;
        }
        if (status < 0) {
            notifyListener(status);
        }
    }

    public FlashApertureSubTestlet(CameraController cameraController, ViewGroup viewGroup, TestletListener testletListener, Intent intent) {
        super(cameraController, viewGroup, testletListener, intent);
    }

    @Override
    public final boolean handleKey(KeyEvent keyEvent) {
        // Only a D-pad center key (23) release (action 1, ACTION_UP) counts; other keys return
        // false so the caller can handle them.
        if (keyEvent.getKeyCode() != 23 || keyEvent.getAction() != 1) {
            return false;
        }
        CameraController cameraController = this.cameraContext;
        // The key acts as a capture-button tap only while the capture button layout is VISIBLE
        // (0).
        if (((Activity) cameraController.getContext()).findViewById(R.id.capture_button_layout).getVisibility() != 0) {
            return false;
        }
        onClick(((Activity) cameraController.getContext()).findViewById(R.id.capture_button));
        return true;
    }

    @Override // camera.testlet.BaseTestlet
    public final int executeImpl() throws InterruptedException {
        this.state = 4;
        this.executing = false;
        // arg4 holds a camera name such as "R2"; it must be non-empty, because its last character
        // gives the camera index.
        String stringExtra = this.statusIntent.getStringExtra("arg4");
        // Example: "F1" gives 1, so the builder holds FRONT with no digit and the aperture sweep
        // is possible; "R2" gives 2, so the builder holds REAR2 and there is no sweep. A non-digit
        // gives -1, which adds no suffix.
        int numericValue = Character.getNumericValue(stringExtra.charAt(stringExtra.length() - 1));
        String lineSeparator = LogHelper.buildLabel(new StringBuilder()
                .append("R".equals(this.facing) ? "REAR" : "FRONT")
                .append(numericValue > 1 ? (Object) Integer.valueOf(numericValue) : ""),
                "R".equals(this.facing) ? "" : " AP", " ");
        this.lastName = this.lastName;
        // The open helper must know the camera id before its execute2 below opens the camera.
        this.burstController.setCameraId(this.lastName);
        this.mediaHelper.getClass();
        // Only HDR-capable cameras get "HDR AUTO " appended to the status label.
        if (DeviceTotalInfo.hasHdr(this.lastName)) {
            this.aeState.getClass();
            this.sessionHelper.getClass();
            lineSeparator = lineSeparator + "HDR AUTO ";
        }
        // Flash cameras run with AE mode 3 and "FLASH ON" in the label, and the others with AE
        // mode 1; the same test picks the capture mode below and the AE mode restored after a
        // sweep.
        if (isFlashOnAllowed(this.lastName)) {
            this.aeState.setAeMode(3);
            CaptureTestlet captureTestlet = this.sessionHelper;
            CaptureRequest.Key<Integer> key = CaptureRequest.CONTROL_AE_MODE;
            captureTestlet.getClass();
            if (key != null) {
                captureTestlet.extraRequestSettings.put(key, 3);
            }
            lineSeparator = StringUtils.appendWord(lineSeparator, "FLASH ON");
        } else {
            this.aeState.setAeMode(1);
            CaptureTestlet captureTestlet2 = this.sessionHelper;
            CaptureRequest.Key<Integer> key2 = CaptureRequest.CONTROL_AE_MODE;
            captureTestlet2.getClass();
            if (key2 != null) {
                captureTestlet2.extraRequestSettings.put(key2, 1);
            }
        }
        setStatusText(lineSeparator, 0);
        UiActionTask uiActionTask = new UiActionTask(this, 8, this);
        runOnUi(uiActionTask);
        runOnUi(new UiActionTask(this, 4, this));
        // Flash cameras use the BINNING capture mode, the others STILL.
        CaptureMode captureMode = isFlashOnAllowed(this.lastName) ? CaptureMode.BINNING : CaptureMode.STILL;
        CreateSessionTestlet createSessionTestlet = this.frameController;
        createSessionTestlet.captureMode = captureMode;
        // The order is needed: the camera is opened, then the session is created in the chosen
        // mode, then preview runs with continuous-picture AF (4) at the first aperture index.
        this.burstController.execute2();
        createSessionTestlet.execute2();
        PreviewTestlet previewTestlet = this.aeState;
        previewTestlet.setAfMode(4);
        previewTestlet.setApertureIndex(0);
        // A failed preview ends the test with -4.
        if (previewTestlet.execute2() < 0) {
            setResultCode(-4);
            return -4;
        }
        runOnUi(new ActionRunnable(2));
        this.restartPending = true;
        // Before and after the wait, a closed device or a failure stored by onTestletExecuted ends
        // the test with -4.
        if (getCameraDevice() == null) {
            setResultCode(-4);
            return -4;
        }
        synchronized (this) {
            if (this.resultCode < 0) {
                setResultCode(-4);
                return -4;
            }
        }
        // Blocks until resumeTest; the aperture button calls it after setting apertureRequested,
        // which lets the loop below start.
        waitForResume(0);
        // Aperture sweep, repeated while the user requests it from the auxiliary button
        while (numericValue == 1 && this.apertureRequested) {
            // Only cameras with index 1 take part; the status panel is hidden during the sweep and
            // shown again by action 3 after it.
            runOnUi(new TestletTaskRunnable(this, 2));
            try {
                runOnUi(new ActionRunnable(7));
                PreviewTestlet previewTestlet2 = this.aeState;
                // One preview run fills lastResult, whose exposure time and sensitivity are copied
                // so that, with AE mode 0 (off), the exposure stays fixed while the aperture
                // changes.
                previewTestlet2.execute2();
                previewTestlet2.setExposureTime(previewTestlet2.lastResult.get(CaptureResult.SENSOR_EXPOSURE_TIME).longValue());
                previewTestlet2.sensitivity = previewTestlet2.lastResult.get(CaptureResult.SENSOR_SENSITIVITY).intValue();
                previewTestlet2.intervalMs = 300;
                previewTestlet2.setAeMode(0);
                // Counts apertures on the opened camera; the aperture button sets
                // apertureRequested only when there are at least two.
                int length = this.cameraContext.characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_APERTURES).length;
                Log.d(this.tag, "testAperture: " + length);
                // Steps from the last aperture index down to 0, three times. With 2 apertures that
                // is 6 execute2 calls, each 300 ms apart.
                for (int i = 0; i < 3; i++) {
                    for (int i2 = length; i2 > 0; i2--) {
                        previewTestlet2.setApertureIndex(i2 - 1);
                        previewTestlet2.execute2();
                        Log.d(this.tag, "APERTURE : " + previewTestlet2.lastResult.get(CaptureResult.LENS_APERTURE));
                    }
                }
                // The sweep ends with the AE mode chosen before (3 or 1) and no interval.
                previewTestlet2.setAeMode(isFlashOnAllowed(this.lastName) ? 3 : 1);
                previewTestlet2.execute2();
                previewTestlet2.intervalMs = 0;
                runOnUi(new ActionRunnable(8));
            } catch (InterruptedException e) {
                throw e;
            }
            runOnUi(new TestletTaskRunnable(this, 3));
            // Clearing the flag and waiting again lets another aperture tap repeat the sweep; a
            // resume without that flag leaves the loop.
            this.apertureRequested = false;
            waitForResume(0);
        }
        if (getCameraDevice() == null) {
            setResultCode(-4);
            return -4;
        }
        synchronized (this) {
            if (this.resultCode < 0) {
                setResultCode(-4);
                return -4;
            }
        }
        // A failed capture or save returns -1 rather than -4.
        if (captureAndSave() < 0) {
            setResultCode(-1);
            return -1;
        }
        // After capture, the status panel and this testlet's view are hidden and CaptureAction 3
        // runs; the thread then waits once more before action 1 hides the saved image and calls
        // runOnAll on the preview manager.
        runOnUi(new TestletTaskRunnable(this, 0));
        hideView();
        runOnUi(new CaptureAction(this, 3));
        waitForResume(0);
        runOnUi(new TestletTaskRunnable(this, 1));
        // Returns the verdict: 1 from a tap on the shown image, or the last value onTestletExecuted
        // stored (-4 after a failure).
        setResultCode(this.resultCode);
        return this.resultCode;
    }

    @Override
    public final void onClick(View view) {
        int id = view.getId();
        CameraController cameraController = this.cameraContext;
        if (id == R.id.general_button1) {
            Log.d(this.tag, "onClick generalButton1");
            CameraCharacteristics cameraCharacteristics = cameraController.characteristics;
            if (cameraCharacteristics == null) {
                Log.e(this.tag, "onClick camera not opened");
                return;
            }
            // The sweep needs an opened camera and at least two apertures; otherwise the tap only
            // logs or does nothing.
            float[] apertures = (float[]) cameraCharacteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_APERTURES);
            if (apertures != null && apertures.length >= 2) {
                this.apertureRequested = true;
                resumeTest();
                return;
            }
            return;
        }
        // Any other button, including capture, shows a short toast while flash is off and then
        // passes the tap to super.onClick.
        if (!this.flashEnabled) {
            Toast.makeText(cameraController.getContext(), R.string.flash_off_warning, 0).show();
        }
        super.onClick(view);
    }
}
