/*
 * Specialises CaptureTestlet by a mode fixed at construction: mode 0 uses camera type RM1 and
 * gates the base capture on brightness, while other modes use RT1 and RT2, fix focus, retry AE/AF
 * and save the frame themselves. Mode 1 alone also changes the extra camera ids, the capture mode,
 * the short-focus test and the after-capture step, which runs a CaptureBurstTestlet. Every
 * brightness gate scales the reported value as raw / 256 + 5 and aborts with -1 below zero.
 */
package app.calibration;

import camera.testlet.CaptureBurstTestlet;

import app.camera.CameraController;
import app.camera.service.CaptureMode;
import app.camera.constants.SamsungCaptureResultKeys;
import app.camera2.DeviceTotalInfo;

import app.listener.TestletListener;

import app.capture.CaptureFrame;

import android.content.Intent;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

public final class ModeCaptureController extends CaptureTestlet {
    public final int mode;

    public ModeCaptureController(CameraController context, ViewGroup view, TestletListener listener, Intent intent, int mode) {
        super(context, view, listener, intent);
        this.mode = mode;
    }

    @Override
    public final String[] getCameraIds() {
        String[] arr;
        switch (mode) {
            case 0:
                arr = new String[]{"RM1"};
                break;
            default:
                String[] arr2 = new String[2];
                arr2[0] = "RT1";
                arr2[1] = "RT2";
                arr = arr2;
                break;
        }

        return arr;
    }

    @Override
    public final String[] getPreviewCameraIds() {
        String[] arr;
        switch (mode) {
            case 0:
                arr = new String[0];
                break;
            default:
                arr = new String[0];
                break;
        }

        return arr;
    }

    /**
     * Module ids that are empty or hold anything besides letters, digits and underscore become
     * UNDEFINED, e.g. AB-12 fails on the dash. A type RM1 with id AB12 gives
     * RM1_Resolution_AB12.jpg.
     */
    @Override
    public final void generateFileName() {
        String cameraId;
        StringBuilder sb;
        switch (mode) {
            case 0:
                cameraId = getCameraDevice().getId();
                String moduleId = DeviceTotalInfo.readModuleId(cameraId);
                if (TextUtils.isEmpty(moduleId) || moduleId.matches(".*[^a-zA-Z0-9_].*")) {
                    moduleId = "UNDEFINED";
                }
                Log.d(tag, "setImageFilename: moduleId is " + moduleId);
                sb = new StringBuilder();
                imageName = sb.append(cameraManager.getCameraType(cameraId)).append("_Resolution_").append(moduleId).append(".jpg").toString();
                break;
            default:
                cameraId = getCameraDevice().getId();
                // In non-zero modes a burst session gets a fixed name per camera type with no
                // module id; any other session gets the same Resolution name as mode 0.
                if (cameraContext.sessionChecker == CaptureMode.BURST_CAPTURE) {
                    sb = new StringBuilder();
                    imageName = sb.append(cameraManager.getCameraType(cameraId)).append("_BURSTSHOT_5.jpg").toString();
                } else {
                    String moduleId2 = DeviceTotalInfo.readModuleId(cameraId);
                    if (TextUtils.isEmpty(moduleId2) || moduleId2.matches(".*[^a-zA-Z0-9_].*")) {
                        moduleId2 = "UNDEFINED";
                    }
                    Log.d(tag, "setImageFilename: moduleId is " + moduleId2);
                    sb = new StringBuilder();
                    imageName = sb.append(cameraManager.getCameraType(cameraId)).append("_Resolution_").append(moduleId2).append(".jpg").toString();
                }
                break;
        }
    }

    /**
     * Only mode 1 adds RT2 as an extra camera; mode 0 and modes above 1 keep the base class list.
     */
    @Override
    public String[] getExtraCameraIds() {
        String[] arr;
        switch (mode) {
            case 1:
                String[] arr2 = new String[1];
                arr2[0] = "RT2";
                arr = arr2;
                break;
            default:
                arr = super.getExtraCameraIds();
                break;
        }

        return arr;
    }

    @Override
    public CaptureMode getCaptureMode(String cameraType) {
        CaptureMode captureMode;
        switch (mode) {
            case 1:
                captureMode = CaptureMode.BINNING;
                break;
            default:
                captureMode = super.getCaptureMode(cameraType);
                break;
        }

        return captureMode;
    }

    /**
     * In mode 1 a camera counts as short-focus when its minimum focus distance is 2.0 or more;
     * other modes defer to the base class.
     */
    @Override
    public boolean isFocusDistanceShort(String cameraType) {
        boolean bool;
        switch (mode) {
            case 1:
                if (DeviceTotalInfo.getMinFocusDistance(cameraType) >= 2.0f) {
                    bool = true;
                    break;
                } else {
                    bool = false;
                    break;
                }

            default:
                bool = super.isFocusDistanceShort(cameraType);
                break;
        }

        return bool;
    }

    /**
     * Returns -1 when a brightness or AE/AF check fails and 1 after a frame is saved in non-zero
     * modes; mode 0 returns whatever the base capture returns.
     */
    @Override
    public final int captureImage() throws InterruptedException {
        int result;
        switch (mode) {
            case 0:
                captureSettings.execute2();
                String str = tag;
                StringBuilder sb = new StringBuilder();
                sb = sb.append("capture: BRIGHTNESS_VALUE is ");
                CaptureResult captureResult = captureSettings.lastResult;
                CaptureResult.Key key = SamsungCaptureResultKeys.brightnessValueKey;
                Log.d(str, sb.append((((Integer) captureResult.get(key)).intValue() / 256.0f) + 5.0f).toString());
                // Same scaling as the log line: a raw value of -1536 gives -6 + 5 = -1, which
                // aborts, while -1280 gives exactly 0 and proceeds.
                if ((((Integer) captureSettings.lastResult.get(key)).intValue() / 256.0f) + 5.0f < 0.0f) {
                    result = -1;
                    break;
                } else {
                    result = super.captureImage();
                    break;
                }

            default:
                result = focusAndCheckBrightness();
                if (result < 0) {
                    result = -1;
                    break;
                } else {
                    // Once focus and brightness pass, AE runs again, the name is built and the
                    // newest frame from cameraContext is saved under saveDir; action 3 then hides
                    // the focus indicator.
                    aeController.execute2();
                    generateFileName();
                    CaptureFrame frame = cameraContext.popImage();
                    saveImage(frame.image, saveDir, imageName, true);
                    StringBuilder sb2 = new StringBuilder();
                    sb2 = sb2.append("capture: image ");
                    Object image = frame.image;
                    Log.d(tag, sb2.append(image == null ? " null" : image).toString());
                    runOnUi(new CaptureUiTask(this, 3));
                    result = 1;
                    break;
                }

        }

        return result;
    }

    /**
     * Mode 1 replaces the base step: after the same focus check it names the file, calls
     * waitForResume(1000) and returns the burst testlet's result. Other modes use the base step.
     */
    @Override
    public int runAfterCapture() throws InterruptedException {
        int result;
        switch (mode) {
            case 1:
                result = focusAndCheckBrightness();
                if (result < 0) {
                    result = -1;
                    break;
                } else {
                    generateFileName();
                    CaptureBurstTestlet burstTestlet = new CaptureBurstTestlet(cameraContext, container, statusIntent, 5);
                    waitForResume(1000);
                    result = burstTestlet.execute2();
                    runOnUi(new CaptureUiTask(this, 3));
                    break;
                }

            default:
                result = super.runAfterCapture();
                break;
        }

        return result;
    }

    /**
     * Sets AF mode 0 and a LENS_FOCUS_DISTANCE of 0.0, which camera2 reads as infinity, runs the
     * settings once and reads brightness from the resulting lastResult. Returns -1 if brightness
     * is below zero or AE/AF fails, else 1.
     */
    public int focusAndCheckBrightness() throws InterruptedException {
        captureSettings.setAfMode(0);
        captureSettings.putParam(CaptureRequest.LENS_FOCUS_DISTANCE, 0.0f);
        captureSettings.execute2();
        String str = tag;
        StringBuilder sb = new StringBuilder();
        sb = sb.append("capture: BRIGHTNESS_VALUE is ");
        CaptureResult captureResult = captureSettings.lastResult;
        CaptureResult.Key key = SamsungCaptureResultKeys.brightnessValueKey;
        Log.d(str, sb.append((((Integer) captureResult.get(key)).intValue() / 256.0f) + 5.0f).toString());
        if ((((Integer) captureSettings.lastResult.get(key)).intValue() / 256.0f) + 5.0f < 0.0f) {
            return -1;
        } else {
            waitForResume(100);
            int aeAfResult = 0;

            // Up to three AE/AF attempts. The first result other than -1 sets the success status
            // colour and stops; each failure sets the failure colour and waits 500 ms in slowMode
            // or 0 ms otherwise. If all three fail, aeAfResult is still -1.
            for (int i = 0; i < 3; i++) {
                aeAfResult = executeAeAf();
                if (aeAfResult != -1) {
                    setStatusColor(-16711936);
                    break;
                } else {
                    setStatusColor(-65536);
                    waitForResume(slowMode ? 500 : 0);
                }
            }

            if (aeAfResult == -1) {
                return -1;
            } else {
                return 1;
            }
        }
    }
}
