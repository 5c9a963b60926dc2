/*
 * Runs a multi-camera calibration sequence by driving the shared NorritraManager instance and two
 * child testlets. executeImpl checks that the activity is active, then initializes the manager,
 * optionally checks calibration files, and starts calibration. It then shows each camera's capture
 * size, runs one capture testlet per camera group in order, and finishes with a calibration
 * testlet. Any failed step sets the result detail from FactoryUtil.lastErrorCode and returns -2,
 * and full success returns 2. stopTest and release forward to whichever child testlets were
 * created before handling the base class.
 */
package app.norritra.testlet;

import app.camera.CameraController;
import app.camera.sysfs.CameraUtils;
import app.camera.sysfs.FactoryUtil;
import app.camera2.CalibrationInfoSource;
import app.listener.TestletListener;
import camera.testlet.BaseTestlet;
import camera.testlet.FactoryCameraTestlet;
import camera.testlet.TextStyleTask;
import com.sec.android.app.camera.processor.norritra.NorritraManager;

import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.util.Size;
import android.view.ViewGroup;

import java.util.List;

public class NorritraTestlet extends BaseTestlet {
    /**
     * Replaced on every loop pass in executeImpl, so stopTest and release reach only the most
     * recently created capture testlet.
     */
    public NorritraCaptureMultiTestlet cameraTestlet;
    /**
     * True unless the intent extra "keep_cal_file" is exactly "1". When it is true, checkCalFiles
     * must pass before calibration starts.
     */
    public boolean keepCalFile = true;
    public final boolean isLastRun;
    /**
     * Field initializers run after the superclass constructor, so statusIntent is read here only
     * once BaseTestlet has set it up.
     */
    public String extraArg = statusIntent.getStringExtra("arg4");
    public FactoryCameraTestlet calibrationTestlet;

    public NorritraTestlet(CameraController controller, ViewGroup view, TestletListener listener, Intent intent, boolean isLastRun) {
        super(controller, view, listener, intent);
        this.isLastRun = isLastRun;
        // Static and shared, so it affects every later FactoryUtil user, not just this testlet.
        FactoryUtil.moduleId = 901;
        this.tag = "GARLEVEL/NorritraTestlet";
        this.keepCalFile = !"1".equals(this.statusIntent.getStringExtra("keep_cal_file"));
        Log.i(this.tag, "Need to delete cal files: " + this.keepCalFile);
    }

    @Override
    public void stopTest() {
        if (this.cameraTestlet != null) {
            this.cameraTestlet.stopTest();
        }

        if (this.calibrationTestlet != null) {
            this.calibrationTestlet.stopTest();
        }

        super.stopTest();
    }

    @Override
    public int executeImpl() throws InterruptedException {
        // A paused activity gives -2 through setResultCode rather than setResultDetail, so no
        // error code is attached.
        if (CameraUtils.isActivityPaused(cameraContext.getContext())) {
            setResultCode(-2);
            return -2;
        }

        // The static instance is checked again before each manager call, and a missing instance
        // counts as that step failing.
        if (NorritraManager.instance == null || !NorritraManager.instance.initialize(this.extraArg, this.isLastRun, false, null)) {
            setResultDetail(FactoryUtil.lastErrorCode, -2);
            return -2;
        }

        if (this.keepCalFile && (NorritraManager.instance == null || !NorritraManager.instance.checkCalFiles(new CalibrationInfoSource(8, this)))) {
            setResultDetail(FactoryUtil.lastErrorCode, -2);
            return -2;
        }

        if (NorritraManager.instance == null || !NorritraManager.instance.startCalibration(this.extraArg, 0)) {
            setResultDetail(FactoryUtil.lastErrorCode, -2);
            return -2;
        }

        // Camera IDs arrive grouped, one inner list per capture run, and are filled in by the
        // manager once startCalibration succeeds.
        List<List<String>> cameras = NorritraManager.instance != null ? NorritraManager.instance.cameras : null;

        if (cameras == null) {
            FactoryUtil.reportError("A", 10001);
            setResultDetail(FactoryUtil.lastErrorCode, -2);
            return -2;
        }

        // Displaying sizes is informational only, so any exception here is printed and the test
        // still continues to the capture runs.
        try {
            StringBuilder sizeSb = new StringBuilder();

            for (List<String> cameraId : cameras)
                for (String id : cameraId) {
                    // Falls back to the full sensor size when no multi-calibration capture size is
                    // reported. The text joins "id = WxH" pairs with CRLF, for example "0 =
                    // 4000x3000\r\n2 = 1920x1080".
                    Size size = android.support.v4.media.session.CameraTestUtils.getMultiCalibrationCaptureSize(cameraContext.cameraManager, id);

                    if (size == null) {
                        size = android.support.v4.media.session.CameraTestUtils.getSensorSize(cameraContext.cameraManager, id);
                    }

                    if (sizeSb.length() > 0) {
                        sizeSb.append("\r\n");
                    }

                    sizeSb.append(id + " = " + size);
                }

            runOnUi(new TextStyleTask(this, Color.GREEN, 15));
            setStatusText(sizeSb.toString(), 0);
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        for (List<String> cameraId : cameras) {
            // A group such as ["0","2"] becomes "0,2" and replaces arg4 in a copied intent, so
            // each child testlet sees only its own group.
            String arg4 = String.join(",", cameraId);
            Log.i(this.tag, "###START CAMERA: " + arg4);
            this.cameraTestlet = new NorritraCaptureMultiTestlet(this.cameraContext, this.container, this.listener, copyIntentWithExtra("arg4", arg4));
            this.cameraTestlet.mode = this.extraArg;
            // The first group that fails stops the remaining groups, and the status text style and
            // text are reset before returning.
            if (this.cameraTestlet.execute2() < 0) {
                runOnUi(new TextStyleTask(this, Color.WHITE, 24));
                setStatusText("", 0);
                setResultDetail(FactoryUtil.lastErrorCode, -2);
                return -2;
            }
        }

        this.calibrationTestlet = new FactoryCameraTestlet(this.cameraContext, this.container, this.listener, this.statusIntent, 12);
        int finalResult;
        // In the background case the calibration testlet is only started, and the non-negative
        // placeholder 4 lets the method report success (2) now.
        if (NorritraManager.instance != null && NorritraManager.instance.backgroundResultUsed) {
            // result is delivered later by the background run
            this.calibrationTestlet.startTest();
            finalResult = 4;
        } else {
            finalResult = this.calibrationTestlet.execute2();
        }

        runOnUi(new TextStyleTask(this, Color.WHITE, 24));
        setStatusText("", 0);

        if (finalResult < 0) {
            setResultDetail(FactoryUtil.lastErrorCode, -2);
            return -2;
        }

        setResultCode(2);

        return 2;
    }

    @Override
    public void release() {
        if (this.cameraTestlet != null) {
            this.cameraTestlet.release();
        }

        if (this.calibrationTestlet != null) {
            this.calibrationTestlet.release();
        }

        super.release();
    }
}
