/*
 * Runs one camera's calibration capture as a chain of child testlets, each kept in a field so that
 * stopTest and release can reach whichever ones were created. The chain stops with -2 at the first
 * failing step. The camera id comes from arg4. NorritraManager's calCommand and chart code decide
 * whether exposure compensation is lowered and whether the AF region is placed in sensor pixels.
 * The af_hall reading and the captured JPEG are handed to NorritraManager's tilt calibrator and to
 * pushImage. The image is written to disk only when pushImage accepts it.
 */
package app.norritra.testlet;

import com.sec.android.app.camera.R;

import app.norritra.TiltCalibrationUtils;
import app.camera2.CalibrationInfoSource;
import app.camera.CameraController;
import app.camera.sysfs.FactoryUtil;
import app.camera.service.CaptureMode;
import app.capture.CaptureFrame;
import app.camera4.ImageFrame;
import com.sec.android.app.camera.processor.norritra.MultiCameraTiltCalibrator;
import com.sec.android.app.camera.processor.norritra.NorritraManager;
import app.listener.TestletListener;
import camera.testlet.AeAfTestlet;
import camera.testlet.BaseTestlet;
import camera.testlet.CaptureTestlet;
import camera.testlet.FactoryCameraTestlet;
import camera.testlet.PreviewAtCommandTestlet;
import camera.testlet.SysfsReadTestlet;

import android.content.Intent;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.media.Image;
import android.util.Log;
import android.util.Size;
import android.util.SizeF;
import android.view.View;
import android.view.ViewGroup;

/**
 * This is the per-camera capture sequence: optional preview, autofocus, measurement, af_hall read,
 * JPEG capture, then the image goes to NorritraManager and is saved.
 */
public class NorritraCaptureTestlet extends BaseTestlet implements View.OnClickListener {
    /**
     * This is the preview stage and is created only when enabled is true.
     */
    public PreviewAtCommandTestlet captureTestlet;
    public FactoryCameraTestlet measureTestlet;
    public CaptureTestlet jpegTestlet;
    public AeAfTestlet afRegionTestlet;
    /**
     * When true, executeImpl first opens a preview and onClick ignores the capture button. The
     * multi testlet sets it from its checkCalibration flag.
     */
    public boolean enabled = true;
    /**
     * Milliseconds already spent, subtracted from the 500 ms wait before autofocus.
     */
    public int elapsed = 0;
    /**
     * Passed to pushImage and used as the prefix of the saved file name.
     */
    public String mode = "NORRITRA";
    /**
     * Field initializers run after the superclass constructor returns, so this reads the intent as
     * that constructor left it.
     */
    public final String argument = this.statusIntent.getStringExtra("arg4");

    public NorritraCaptureTestlet(CameraController controller, ViewGroup container, TestletListener listener, Intent intent) {
        super(controller, container, listener, intent);
        this.tag = "GARLEVEL/NorritraCaptureTestlet";
        Log.i("GARLEVEL/NorritraCaptureTestlet", Integer.toHexString(System.identityHashCode(this)));
    }

    @Override
    public final void stopTest() {
        if (this.captureTestlet != null) {
            this.captureTestlet.stopTest();
        }

        if (this.measureTestlet != null) {
            this.measureTestlet.stopTest();
        }

        if (this.afRegionTestlet != null) {
            this.afRegionTestlet.stopTest();
        }

        if (this.jpegTestlet != null) {
            this.jpegTestlet.stopTest();
        }

        super.stopTest();
    }

    /**
     * Returns true only when the chart code is "0", calCommand is none of the three NORRITRA_VERI
     * commands, and the cal type is either cal1 with argument RS1 or cal2 with argument RW1 or
     * RT2. A missing manager gives an empty command. When it returns true, executeImpl sets
     * exposure compensation to -10.
     */
    public boolean needEvControl(String arg) {
        NorritraManager manager = NorritraManager.instance;
        String command = manager == null ? "" : manager.calCommand;
        String chartCode = NorritraManager.getChartCode(this.cameraContext.getContext(), NorritraManager.toCalType(command));
        boolean isModuleCal = "0".equals(chartCode);
        if (isModuleCal) {
            NorritraManager manager2 = NorritraManager.instance;
            String command2 = manager2 == null ? "" : manager2.calCommand;
            // XOR with true is a plain negation, so this is true when the command is not one of
            // the verification commands.
            boolean needVerification = true ^ ("NORRITRA_VERI".equals(command2) || "NORRITRA_VERI_1".equals(command2) || "NORRITRA_VERI_2".equals(command2));
            if (needVerification) {
                String str = NorritraManager.toCalType(command);
                if (!str.equals("cal1")) {
                    if (str.equals("cal2") && ("RW1".equals(arg) || "RT2".equals(arg))) {
                        Log.i(this.tag, "needEvControl " + arg + " " + command);
                        return true;
                    }
                } else if ("RS1".equals(arg)) {
                    Log.i(this.tag, "needEvControl " + arg + " " + command);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * This is true only for module calibration with the command exactly "NORRITRA_2" and the
     * argument RW1.
     */
    public boolean needAfAdjust(String arg) {
        NorritraManager manager = NorritraManager.instance;
        String command = manager == null ? "" : manager.calCommand;
        String chartCode = NorritraManager.getChartCode(this.cameraContext.getContext(), NorritraManager.toCalType(command));
        boolean isModuleCal = "0".equals(chartCode);
        boolean hasCaptureProcess = command.equals("NORRITRA_2");
        boolean isRear = "RW1".equals(arg);
        if (isModuleCal && hasCaptureProcess && isRear) {
            Log.i(this.tag, "needAdjustAfPosition " + arg + " " + command);
            return true;
        }
        return false;
    }

    public final int runAutoFocus() throws InterruptedException {
        TestletListener listener = this.listener;
        Intent intent = this.statusIntent;
        CameraController controller = this.cameraContext;
        ViewGroup container = this.container;
        this.afRegionTestlet = new AeAfTestlet(controller, container, listener, intent);
        // A camera without autofocus still runs the AeAfTestlet, but with afMode 0 and no region
        // or wait.
        if (CalibrationInfoSource.supportsAutoFocus(controller.characteristics)) {
            this.afRegionTestlet.afMode = 1;
            if (this.needAfAdjust(this.argument)) {
                // AF region in sensor pixels, placed up-left of the sensor center
                CameraCharacteristics characteristics = controller.characteristics;
                // For example, a 4000x3000 active array gives regionSize 640 (4000 × 0.16). The x
                // position is (int)(2000 − 64) − 640 = 1296, and the y position is (int)(1500 −
                // 64) − 640 = 796.
                Rect rect = characteristics == null ? null : (Rect) characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
                float regionRatio = 0.16F;
                int regionSize = (int) ((float) Math.max(rect.width(), rect.height()) * regionRatio);
                SizeF afRegionSize = new SizeF((float) regionSize, (float) regionSize);
                double afRegionRatio = (double) regionSize;
                double afRegionSize2 = (double) ((float) regionSize);
                double offsetRatio = 0.1;
                PointF afPoint = new PointF((float) ((int) ((double) (rect.width() / 2) - afRegionSize2 * offsetRatio) - regionSize), (float) ((int) ((double) (rect.height() / 2) - offsetRatio * afRegionRatio) - regionSize));
                this.afRegionTestlet.afPoint = afPoint;
                this.afRegionTestlet.afRegionSize = afRegionSize;
                this.afRegionTestlet.regionMode = 1;
            } else {
                // Here the point and size are fractions with regionMode 0, while the branch
                // above uses sensor pixels with mode 1.
                PointF afPoint = new PointF(0.3F, 0.3F);
                SizeF afRegionSize = new SizeF(0.16F, 0.16F);
                this.afRegionTestlet.afPoint = afPoint;
                this.afRegionTestlet.afRegionSize = afRegionSize;
                this.afRegionTestlet.regionMode = 0;
            }

            // The wait is 500 ms less what the caller already spent. For example, elapsed 200
            // leaves 300 ms, and elapsed 500 or more skips the wait.
            byte delayMs = 5;
            int remainTime = delayMs * 100 - this.elapsed;
            if (remainTime > 0) {
                this.waitForResume(remainTime);
            }
        } else {
            this.afRegionTestlet.afMode = 0;
        }

        // Set on both branches, so AE lock is requested whether or not the camera supports
        // autofocus.
        this.afRegionTestlet.aeLockSupported = true;
        int result = 1;

        // Up to three attempts, stopping at the first positive result. If all three fail, the last
        // result is returned. An interrupt checked before an attempt returns -1 at once.
        for (int i = 0; i < 3; ++i) {
            if (interruptRequested) {
                return -1;
            }

            result = this.afRegionTestlet.execute2();
            if (result > 0) {
                break;
            }
        }

        return result;
    }

    @Override
    public int executeImpl() throws InterruptedException {
        Intent intent;
        // The preview stage runs only when enabled is true. When it is false, an earlier preview
        // is expected to have left the camera device open, which the null check below requires.
        if (this.enabled) {
            TestletListener listener = this.listener;
            intent = this.statusIntent;
            CameraController controller = this.cameraContext;
            ViewGroup container = this.container;
            this.captureTestlet = new PreviewAtCommandTestlet(controller, container, listener, intent, 0);
            // A null size leaves the preview testlet's default still size in place.
            Size stillSize = android.support.v4.media.session.CameraTestUtils.getMultiCalibrationCaptureSize(controller.cameraManager, this.argument);
            if (stillSize != null) {
                this.captureTestlet.setStillSize(stillSize);
            }

            // A TOF camera uses DEPTH mode with the preview size equal to the still size, and
            // other cameras use BINNING.
            if (this.cameraManager.isTOFCamera(this.argument)) {
                this.captureTestlet.captureMode = CaptureMode.DEPTH;
                if (stillSize != null) {
                    this.captureTestlet.setPreviewSize(stillSize);
                }
            } else {
                this.captureTestlet.captureMode = CaptureMode.BINNING;
            }

            this.captureTestlet.setCameraId(this.captureTestlet.cameraManager.getCameraId(this.argument));
            // Optical stabilization is switched off (mode 0 is OFF in camera2) for the calibration
            // frames.
            this.captureTestlet.previewTestlet.putIntParam(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE, 0);
            if (this.needEvControl(this.argument)) {
                this.captureTestlet.previewTestlet.requestParams.put(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, -10);
            }
            this.captureTestlet.extraArg = "norritra_mode";
            int rc = this.captureTestlet.execute2();
            if (rc < 0) {
                this.setResultDetail(FactoryUtil.lastErrorCode, -2);
                return -2;
            }
        }

        // Without an open device the result code is set to -2 directly, and no error code detail
        // is recorded.
        if (this.getCameraDevice() == null) {
            this.setResultCode(-2);
            return -2;
        } else if (this.runAutoFocus() < 0) {
            if (this.getCameraDevice() != null) {
                Log.e(this.tag, "###AF FAILED : " + this.cameraManager.getCameraType(this.getCameraDevice().getId()));
                // The error code includes the camera id. For example, camera "2" reports Q 80102.
                FactoryUtil.reportError("Q", 80100 + Integer.parseInt(this.getCameraDevice().getId()));
            }
            this.setResultDetail(FactoryUtil.lastErrorCode, -2);
            return -2;
        } else {
            intent = this.statusIntent;
            // This is the measurement step, FactoryCameraTestlet type 11. It must succeed before
            // the af_hall read and the capture.
            this.measureTestlet = new FactoryCameraTestlet(this.cameraContext, this.container, this.listener, intent, 11);
            if (this.measureTestlet.execute2() < 0) {
                this.setResultDetail(FactoryUtil.lastErrorCode, -2);
                return -2;
            } else {
                // The af_hall read runs only on autofocus cameras. A failed read or a missing
                // manager is ignored and does not fail the capture.
                if (CalibrationInfoSource.supportsAutoFocus(this.cameraContext.characteristics)) {
                    intent = this.statusIntent;
                    CameraController controller = this.cameraContext;
                    ViewGroup container = this.container;
                    SysfsReadTestlet t = new SysfsReadTestlet(controller, container, (TestletListener) null, intent, "af_hall");
                    if (NorritraManager.instance != null && t.execute2() > 0) {
                        MultiCameraTiltCalibrator tiltCal = NorritraManager.instance.tiltCal;
                        int cameraIndex = TiltCalibrationUtils.parseCameraId(this.argument);
                        String afPosition = t.getStatusMessage();
                        // Stored under the numeric camera index parsed from the argument, so a
                        // later read for the same camera replaces the earlier one.
                        tiltCal.mAfPositionMap.put(cameraIndex, afPosition);
                    }
                }

                TestletListener listener = this.listener;
                intent = this.statusIntent;
                CameraController controller = this.cameraContext;
                ViewGroup container = this.container;
                this.jpegTestlet = new CaptureTestlet(controller, container, listener, intent);
                if (this.jpegTestlet.execute2() < 0) {
                    this.setResultDetail(FactoryUtil.lastErrorCode, -2);
                    return -2;
                } else {
                    // Takes the frame produced by the JPEG capture. A null frame fails with -2.
                    CaptureFrame frame = this.cameraContext.popImage();
                    if (frame == null) {
                        this.setResultDetail(FactoryUtil.lastErrorCode, -2);
                        return -2;
                    } else {
                        NorritraManager manager = NorritraManager.instance;
                        if (manager != null) {
                            Image img = frame.image;
                            ImageFrame captureImage = new ImageFrame(img);
                            // Only an image accepted by the manager is saved, as
                            // "<mode>_<argument>.jpg" (e.g. "NORRITRA_RW1.jpg"), and yields 2. The
                            // other paths close the frame and return -2.
                            if (manager.pushImage(captureImage, this.argument, this.mode)) {
                                this.saveImage(frame.image, TiltCalibrationUtils.calDataDir, this.mode + "_" + this.argument + ".jpg", true);
                                this.setResultCode(2);
                                return 2;
                            }
                        }

                        frame.close();
                        this.setResultDetail(FactoryUtil.lastErrorCode, -2);
                        return -2;
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        Log.d(this.tag, "onClick");
        // The capture button resumes this testlet only when the preview stage is disabled.
        if (view.getId() == R.id.capture_button) {
            Log.i(this.tag, "onClick: captureButton");
            if (this.enabled) {
                Log.e(this.tag, "onClick: ignore captureButton");
                return;
            }

            this.resumeTest();
        }

    }

    @Override
    public final void release() {
        // Only the children that executeImpl actually created are released, because a failed early
        // step leaves later fields null.
        if (this.captureTestlet != null) {
            this.captureTestlet.release();
        }

        if (this.measureTestlet != null) {
            this.measureTestlet.release();
        }

        if (this.afRegionTestlet != null) {
            this.afRegionTestlet.release();
        }

        if (this.jpegTestlet != null) {
            this.jpegTestlet.release();
        }

        super.release();
    }
}
