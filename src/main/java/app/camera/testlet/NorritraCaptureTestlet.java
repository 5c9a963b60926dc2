/*
 * Runs a multi-camera calibration sequence. executeImpl registers this testlet with the shock
 * detector, then loops once per cal step that NorritraManager reports. In each step it initializes
 * the manager, checks specs and cal files, and starts calibration. It then runs captureNorritra, a
 * FactoryCameraTestlet calibration and a NorritraCalSpecTestlet check. captureNorritra runs four
 * capture steps and builds a preview testlet and a capture testlet for each camera in each group.
 * Once the pause check has passed, every exit goes through finishWithCode, which runs a last
 * FactoryCameraTestlet, releases the child testlets, stores a result code and may show a dialog;
 * onDialogDismissed later reports that stored code.
 */
package app.camera.testlet;

import com.sec.android.app.camera.R;

import app.camera.CameraController;
import app.camera.UiActionTask;
import app.camera.ViewUpdateTask;

import app.camera.service.CaptureMode;

import app.camera.sysfs.CameraUtils;
import app.camera.sysfs.FactoryUtil;

import app.constraint.ResourceHolder;

import app.camera2.CalibrationInfoSource;

import app.norritra.testlet.NorritraCalSpecTestlet;

import camera.testlet.BaseTestlet;
import camera.testlet.FactoryCameraTestlet;
import camera.testlet.PreviewAtCommandTestlet;

import callback.ShockListener;
import app.listener.TestletListener;

import app.log.LogHelper;

import garlevel.hardware.ShockDetector;

import com.sec.android.app.camera.feature.CameraFeature;
import com.sec.android.app.camera.processor.norritra.NorritraManager;

import android.content.Context;
import android.content.Intent;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.text.TextUtils;
import android.util.Log;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlinx.coroutines.scheduling.TestResultUtils;

/**
 * Runs the multi-camera calibration. Each cal step initializes NorritraManager, logs the specs,
 * checks the cal files, starts calibration, captures and calibrates, then checks the result
 * against spec. Any failure ends through finishWithCode(-4, code) and returns -4.
 */
public final class NorritraCaptureTestlet extends BaseTestlet implements ShockListener, View.OnClickListener, TestletListener {

    public static final int[][] OFFSETS = {{0, 0}, {0, -20}, {20, 0}, {-20, 0}};
    /**
     * Raw map from Integer result codes to string resource ids. finishWithCode falls back to
     * global_fail for any code not listed, so new codes need an entry here to get their own
     * message.
     */
    public static final HashMap ERROR_MESSAGES = new HashMap();
    /**
     * Replaced for every camera in captureNorritra, so stopTest and release only reach the most
     * recent preview testlet.
     */
    public PreviewAtCommandTestlet cameraTestlet;
    public String calStepName;
    public AutoFocusTestlet captureTestlet;
    /**
     * Replaced on each cal step, and read by stopTest and release.
     */
    public NorritraCalSpecTestlet specCheckTestlet;
    /**
     * Handed to NorritraManager.initialize and checkCalFiles on every cal step.
     */
    public CalibrationInfoSource calListener;
    /**
     * Passed unchanged to NorritraManager.startCalibration.
     */
    public int calOption;
    /**
     * Set to -4 at the start of each capture step and overwritten by the spec check result. After
     * the last cal step, a positive value makes executeImpl finish with code -1 (done); any other
     * value finishes with code 0.
     */
    public int status;
    public FactoryCameraTestlet calibrationTestlet;
    /**
     * Reset at the start of each capture step. It is checked once all groups of a
     * capture step have run.
     */
    public boolean captureFailed;
    /**
     * Its extra view is cast to TextView and shows the current camera type and capture size.
     */
    public ResourceHolder infoBinding;

    // Maps failure codes to message string resources
    static {
        ERROR_MESSAGES.put(-12, R.string.tilt_shock_detected);
        ERROR_MESSAGES.put(-13, R.string.tilt_capture_fail);
        ERROR_MESSAGES.put(-17, R.string.tilt_error_17);
        ERROR_MESSAGES.put(-18, R.string.tilt_error_18);
        ERROR_MESSAGES.put(-19, R.string.tilt_error_19);
        ERROR_MESSAGES.put(-20, R.string.tilt_error_20);
        ERROR_MESSAGES.put(-14, R.string.tilt_init_fail);
        ERROR_MESSAGES.put(-15, R.string.tilt_spec_fail);
        ERROR_MESSAGES.put(-16, R.string.tilt_cal_fail);
        ERROR_MESSAGES.put(-21, R.string.tilt_spec_missing);
        ERROR_MESSAGES.put(-22, R.string.camera_error);
        ERROR_MESSAGES.put(-23, R.string.tilt_cal_files_missing);
        ERROR_MESSAGES.put(-24, R.string.tilt_error_24);
        // -1 is the success code that executeImpl passes when the final status is positive.
        ERROR_MESSAGES.put(-1, R.string.tilt_cal_done);
    }

    public NorritraCaptureTestlet(CameraController cameraController, ViewGroup parent, TestletListener listener, Intent intent) {
        super(cameraController, parent, listener, intent);
    }

    /**
     * Stops each child testlet that has been created before stopping the base testlet.
     */
    @Override
    public final void stopTest() {
        PreviewAtCommandTestlet previewTestlet = this.cameraTestlet;
        if (previewTestlet != null) {
            previewTestlet.stopTest();
        }
        app.norritra.testlet.NorritraCaptureTestlet captureTestlet = this.captureTestlet;
        if (captureTestlet != null) {
            captureTestlet.stopTest();
        }
        BaseTestlet calibrationTestlet = this.calibrationTestlet;
        if (calibrationTestlet != null) {
            calibrationTestlet.stopTest();
        }
        NorritraCalSpecTestlet specCheckTestlet = this.specCheckTestlet;
        if (specCheckTestlet != null) {
            specCheckTestlet.stopTest();
        }
        super.stopTest();
    }

    /**
     * Runs four capture steps. Each step captures on every camera of every group in
     * NorritraManager.cameras. Returns 4 on success, or -4 after finishWithCode has already run.
     */
    public final int captureNorritra(int calStep) throws InterruptedException {
        // The same camera groups are captured four times; captureStep feeds both the view update
        // and the capture mode string.
        for (int captureStep = 0; captureStep < 4; captureStep++) {
            Log.i(tag, "###CAPTURE STEP: " + (captureStep + 1));
            // If the run is interrupted after this reset, status stays -4, and executeImpl then
            // finishes with code 0 instead of the done code.
            this.status = -4;
            this.captureFailed = false;
            NorritraManager norritraManager = NorritraManager.instance;
            List<List<String>> groups = null;
            if (norritraManager != null) {
                groups = norritraManager.cameras;
            }
            // A missing manager or camera list is reported as an init failure (-14) before any
            // camera opens.
            if (groups == null) {
                finishWithCode(-4, -14);
                return -4;
            }
            for (List<String> group : groups) {
                // Counts cameras within one group. The view update below happens once per
                // group, not once per step.
                int cameraIndex = 0;
                for (String cameraType : group) {
                    Log.i(tag, "###START CAMERA: " + cameraType);
                    // Each child testlet gets a copy of the intent with the camera type under
                    // "arg4", so it knows which camera to open.
                    Intent previewIntent = copyIntentWithExtra("arg4", cameraType);
                    CameraController cameraController = this.cameraContext;
                    ViewGroup parent = this.container;
                    this.cameraTestlet = new PreviewAtCommandTestlet(cameraController, parent, this, previewIntent, 0);
                    this.cameraTestlet.isRecording = true;
                    CameraManager cameraManager = cameraController.cameraManager;
                    // A null size leaves the preview testlet's default still size in place.
                    Size captureSize = android.support.v4.media.session.CameraTestUtils.getMultiCalibrationCaptureSize(cameraManager, cameraType);
                    if (captureSize != null) {
                        this.cameraTestlet.setStillSize(captureSize);
                    }
                    // TOF cameras also use the still size for preview. All other cameras capture
                    // in binning mode.
                    if (this.cameraManager.isTOFCamera(cameraType)) {
                        this.cameraTestlet.captureMode = CaptureMode.DEPTH;
                        if (captureSize != null) {
                            this.cameraTestlet.setPreviewSize(captureSize);
                        }
                    } else {
                        this.cameraTestlet.captureMode = CaptureMode.BINNING;
                    }
                    PreviewAtCommandTestlet previewTestlet = this.cameraTestlet;
                    // The camera id is looked up from the type through the preview testlet's own
                    // cameraManager.
                    previewTestlet.setCameraId(previewTestlet.cameraManager.getCameraId(cameraType));
                    // 0 is the camera2 OFF value, so optical stabilization is disabled while
                    // calibration frames are captured.
                    this.cameraTestlet.previewTestlet.putIntParam(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE, 0);
                    this.cameraTestlet.extraArg = "norritra_mode";
                    // A preview that fails to start ends the whole run with the camera error code
                    // (-22).
                    if (this.cameraTestlet.execute2() < 0) {
                        finishWithCode(-4, -22);
                        return -4;
                    }
                    Intent captureIntent = copyIntentWithExtra("arg4", cameraType);
                    this.captureTestlet = new AutoFocusTestlet(cameraController, parent, this, captureIntent);
                    app.norritra.testlet.NorritraCaptureTestlet captureTestlet = this.captureTestlet;
                    captureTestlet.tag = "GARLEVEL/CSNorritraCaptureTestlet";
                    Log.i("GARLEVEL/CSNorritraCaptureTestlet", Integer.toHexString(System.identityHashCode(captureTestlet)));
                    // Only the first camera of each group clears the abort flag and posts the step
                    // view update. Later cameras in the same group reuse that display.
                    if (cameraIndex == 0) {
                        this.captureTestlet.aborted = false;
                        runOnUi(new ViewUpdateTask(this, captureStep, 3));
                    }
                    // A failure while showing the camera info is only logged and does not stop the
                    // capture.
                    try {
                        Size shownSize = android.support.v4.media.session.CameraTestUtils.getMultiCalibrationCaptureSize(cameraManager, cameraType);
                        if (shownSize == null) {
                            shownSize = android.support.v4.media.session.CameraTestUtils.getSensorSize(cameraManager, cameraType);
                        }
                        ((TextView) this.infoBinding.extra).setText(cameraType + "\r\n" + shownSize);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // For example, cal step 1 and capture step 2 give "NORRITRA_1_2".
                    this.captureTestlet.mode = "NORRITRA_" + calStep + "_" + captureStep;
                    // A capture failure is reported as -13. finishWithCode may then turn it into a
                    // more specific code from FactoryUtil.lastErrorCode.
                    if (this.captureTestlet.execute2() < 0) {
                        finishWithCode(-4, -13);
                        return -4;
                    }
                    cameraIndex++;
                }
            }
            // The detector is stopped after every group of this capture step has run, and only
            // then is captureFailed checked.
            if (ShockDetector.getInstance() != null) {
                ShockDetector.getInstance().stop();
            }
            // A failure flagged during the step ends the run with the shock code (-12), even
            // though every capture succeeded.
            if (this.captureFailed) {
                finishWithCode(-4, -12);
                return -4;
            }
        }
        // Any non-negative value counts as success; executeImpl only checks whether the result is
        // negative.
        return 4;
    }

    /**
     * overallStatus is the overall status: negative shows the red banner, otherwise green. code
     * is the result code stored via setResult and mapped to a message. The FactoryCameraTestlet
     * runs before release() and the shock detector release.
     */
    public final void finishWithCode(int overallStatus, int code) {
        // The steps run in this order: finishing FactoryCameraTestlet, release of the children,
        // detector release, then the status banner and result.
        CameraController cameraController = this.cameraContext;
        Log.i(tag, "finish E - " + overallStatus + ", " + code);
        try {
            // An interrupted run of the finishing testlet is only logged, so cleanup and reporting
            // still go ahead.
            new FactoryCameraTestlet(cameraController, this.container, this, this.statusIntent, 0).execute2();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        release();
        if (ShockDetector.getInstance() != null) {
            ShockDetector.getInstance().release();
        }
        CameraUtils.isActivityPaused(cameraController.getContext());
        if (overallStatus < 0) {
            showStatusError(cameraController.getContext().getString(R.string.global_fail), -65536, 90);
        } else {
            showStatusError(cameraController.getContext().getString(R.string.tilt_cal_done), -16711936, 90);
        }
        // The message is looked up from the original code, so a -16 keeps the tilt_cal_fail text
        // even after the code is replaced by the parsed cal error below.
        int messageId = ((Integer) ERROR_MESSAGES.getOrDefault(Integer.valueOf(code), Integer.valueOf(R.string.global_fail))).intValue();
        if (code == -16) {
            try {
                // For calibration failures the stored code becomes the numeric error FactoryUtil
                // reports for this step's cal type. If that value is not numeric, the code falls
                // back to -16.
                String calError = FactoryUtil.getNorritraError(NorritraManager.isCal2Type(this.calStepName));
                Log.e(tag, "Cal error : " + FactoryUtil.lastErrorCode + " " + calError);
                code = Integer.parseInt(calError);
            } catch (NumberFormatException | NullPointerException e) {
                e.printStackTrace();
                code = -16;
            }
        } else if (code == -13) {
            // Refine the capture error from the last reported error code
            String lastError = FactoryUtil.lastErrorCode;
            Log.e(tag, "Capture error : " + lastError);
            // 10005 is checked first, so an error string that contains both matches gives -10. The
            // second test uses the first three characters of "80100", which is "801". An empty or
            // null error leaves -13 and its message unchanged.
            if (!TextUtils.isEmpty(lastError)) {
                if (lastError.contains(String.valueOf(10005))) {
                    code = -10;
                    messageId = R.string.tilt_error_10005;
                } else if (lastError.contains(String.valueOf(80100).substring(0, 3))) {
                    code = -11;
                    messageId = R.string.af_fail;
                }
            }
        }
        // The code is stored as text; onDialogDismissed parses it back into an int.
        setResult(String.valueOf(code));
        // Code 0 stores the result but shows no dialog.
        if (code == 0) {
            Log.i(tag, "finish X - " + overallStatus + ", " + code);
            return;
        }
        // Success (-1) gets the OK title; every other code gets the warning title.
        if (code == -1) {
            showErrorDialog(R.string.ok, messageId, 1, true, null);
        } else {
            showErrorDialog(R.string.warning_msg, messageId, 1, true, null);
        }
        Log.i(tag, "finish X - " + overallStatus + ", " + code + ", " + cameraController.getContext().getString(messageId));
    }

    /**
     * Logs each spec for the pairs NorritraManager read, and returns true only when every pair has
     * one. A missing spec table or pair ends the run with -21, after finishWithCode has already
     * run.
     */
    public final boolean dumpCalSpecs() {
        NorritraManager norritraManager = NorritraManager.instance;
        if ((norritraManager != null ? norritraManager.calSpecs : null) != null) {
            // readPairs is iterated directly, so it must be non-null whenever calSpecs is.
            for (String pair : (List<String>) (norritraManager != null ? norritraManager.readPairs : null)) {
                NorritraManager norritraManager2 = NorritraManager.instance;
                CameraFeature.CAL_SPEC calSpec = (CameraFeature.CAL_SPEC) (norritraManager2 != null ? norritraManager2.calSpecs : null).get(pair);
                LogHelper.logInfo("dumpCalSpec: pair - #", pair, tag);
                if (calSpec == null) {
                    LogHelper.logError("dumpCalSpec can't find cal spec for pair ", pair, tag);
                    finishWithCode(-4, -21);
                    return false;
                }
                // The spec string is read as triples of name, value, value. For example,
                // "fov,1.5,2.5" logs "dumpCalSpec: fov = 1.5 , 2.5". Indices nameIndex+1 and +2
                // are read, so the field count must be a multiple of three. Triples whose values
                // are not both float strings are skipped.
                String[] fields = calSpec.toString().split(",");
                for (int nameIndex = 0; nameIndex < fields.length; nameIndex += 3) {
                    int firstValueIndex = nameIndex + 1;
                    if (CameraUtils.isFloatString(fields[firstValueIndex])) {
                        int secondValueIndex = nameIndex + 2;
                        if (CameraUtils.isFloatString(fields[secondValueIndex])) {
                            String logTag = tag;
                            StringBuilder sb = new StringBuilder();
                            sb.append("dumpCalSpec: ");
                            sb.append(fields[nameIndex]);
                            sb.append(" = ");
                            sb.append(fields[firstValueIndex]);
                            sb.append(" , ");
                            LogHelper.logAppended(sb, fields[secondValueIndex], logTag);
                        }
                    }
                }
            }
            return true;
        }
        Log.e(tag, "###CAL SPEC NOT DEFINED");
        finishWithCode(-4, -21);
        return false;
    }

    /**
     * Any child that reports a negative result sets status to -4 and finishes with -22. The event
     * is still forwarded to the outer listener either way.
     */
    @Override
    public final void onTestletExecuted(BaseTestlet testlet, int result) {
        Log.i(tag, "onTestletExecuted: " + testlet.tag + ", status: " + result);
        if (result < 0) {
            this.status = -4;
            finishWithCode(-4, -22);
        }
        TestletListener outerListener = this.listener;
        if (outerListener != null) {
            outerListener.onTestletExecuted(testlet, result);
        }
    }

    /**
     * If the activity is paused, the result is -2 and finishWithCode is skipped. Otherwise the
     * method sets up shock detection, shows the UI and runs the cal steps until they are all done
     * or one fails.
     */
    @Override
    public final int executeImpl() {
        ViewGroup parent = this.container;
        CameraController cameraController = this.cameraContext;
        if (CameraUtils.isActivityPaused(cameraController.getContext())) {
            setResultCode(-2);
            return -2;
        }
        if (ShockDetector.getInstance() != null) {
            // Shock detection thresholds: intensity 50, with events at least 500 ms apart.
            ShockDetector.getInstance().thresholdIntensity = 50;
            ShockDetector.getInstance().minIntervalMs = 500;
            // Register this testlet for shock events from the gyroscope
            ShockDetector shockDetector = ShockDetector.getInstance();
            Context context = cameraController.getContext();
            // The detector is released before its sensor is looked up again. The contains check
            // keeps this testlet from being added twice when it runs more than once.
            shockDetector.release();
            if (context == null) {
                Log.e("GARLEVEL/ShockDetector", "registerListener: null context");
            } else {
                shockDetector.accelerometer = (shockDetector.sensorManager = (SensorManager) context.getSystemService("sensor")).getDefaultSensor(4);
                CopyOnWriteArrayList listeners = shockDetector.listeners;
                if (!listeners.contains(this)) {
                    listeners.add(this);
                }
            }
        }
        runOnUi(new UiActionTask(this, 17, this));
        int calStep = 0;
        while (true) {
            try {
                Log.i(tag, "getTotalCalStep norritra manager");
                // The cal camera count is read again on every pass rather than cached.
                if (calStep >= NorritraManager.getCalCameraCount(cameraController.getContext())) {
                    break;
                }
                FactoryUtil.resetErrorState();
                Log.i(tag, "###CAL STEP: " + (calStep + 1));
                Log.i(tag, "getNextCalStep " + (calStep + 1));
                // Step names are 1-based: calStep = 0 gives "CS_NORRITRA_1".
                this.calStepName = "CS_NORRITRA_" + (calStep + 1);
                NorritraManager norritraManager = NorritraManager.instance;
                // Each cal step uses its own name, so initialize, calibration and the spec check
                // all work on the same step.
                if (norritraManager == null || !norritraManager.initialize(this.calStepName, true, true, this.calListener)) {
                    finishWithCode(-4, -14);
                    return -4;
                }
                if (!dumpCalSpecs()) {
                    return -4;
                }
                NorritraManager norritraManager2 = NorritraManager.instance;
                if (norritraManager2 != null) {
                    if (!norritraManager2.checkCalFiles(this.calListener)) {
                        finishWithCode(-4, -23);
                        return -4;
                    }
                    // Uses NorritraManager.instance directly, relying on the non-null check just
                    // above.
                    if (!NorritraManager.instance.startCalibration(this.calStepName, this.calOption)) {
                        finishWithCode(-4, -14);
                        return -4;
                    }
                    // captureNorritra has already called finishWithCode on failure, so only the
                    // code is passed up.
                    int captureResult = captureNorritra(calStep);
                    if (captureResult < 0) {
                        return captureResult;
                    }
                    // Runs the calibration for the captured frames; a negative result gives the
                    // cal failure code (-16).
                    this.calibrationTestlet = new FactoryCameraTestlet(cameraController, parent, this, this.statusIntent, 12);
                    if (this.calibrationTestlet.execute2() < 0) {
                        finishWithCode(-4, -16);
                        return -4;
                    }
                    this.specCheckTestlet = new NorritraCalSpecTestlet(cameraController, parent, this, copyIntentWithExtra("arg4", this.calStepName));
                    NorritraCalSpecTestlet specCheckTestlet = this.specCheckTestlet;
                    specCheckTestlet.resultTestlet = null;
                    specCheckTestlet.tag = "GARLEVEL/NorritraSpecCheckTestlet";
                    // The spec check result becomes status, which decides the done or non-done
                    // finish once the loop ends.
                    this.status = specCheckTestlet.execute2();
                    if (this.status < 0) {
                        finishWithCode(-4, -15);
                        return -4;
                    }
                    // The step advances only after capture, calibration and the spec check have
                    // all succeeded.
                    calStep++;
                } else {
                    finishWithCode(-4, -14);
                    return -4;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                break;
            }
        }
        // For example, a final status of 1 finishes with code -1 and shows the done dialog. A
        // status of -4 finishes with code 0, which stores "0" and shows no dialog.
        int finalStatus = this.status;
        finishWithCode(finalStatus, finalStatus > 0 ? -1 : 0);
        return this.status;
    }

    /**
     * Reports the stored result text as an int through TestResultUtils. Text that is null or not
     * numeric is reported as -22.
     */
    @Override
    public final void onDialogDismissed() {
        int code;
        try {
            code = Integer.parseInt(getStatusMessage());
        } catch (NumberFormatException | NullPointerException e) {
            e.printStackTrace();
            code = -22;
        }
        Log.i(tag, "onDialogDismissed " + code);
        TestResultUtils.finishWithResult(this.cameraContext.getContext(), code);
    }

    /**
     * Only the capture button resumes the test; clicks on other views are just logged.
     */
    @Override
    public final void onClick(View view) {
        Log.d(tag, "onClick");
        if (view.getId() == R.id.capture_button) {
            Log.i(tag, "onClick: captureButton");
            resumeTest();
        }
    }

    /**
     * Releases each child testlet that exists, in the same order as stopTest, before releasing the
     * base.
     */
    @Override
    public final void release() {
        PreviewAtCommandTestlet previewTestlet = this.cameraTestlet;
        if (previewTestlet != null) {
            previewTestlet.release();
        }
        app.norritra.testlet.NorritraCaptureTestlet captureTestlet = this.captureTestlet;
        if (captureTestlet != null) {
            captureTestlet.release();
        }
        BaseTestlet calibrationTestlet = this.calibrationTestlet;
        if (calibrationTestlet != null) {
            calibrationTestlet.release();
        }
        NorritraCalSpecTestlet specCheckTestlet = this.specCheckTestlet;
        if (specCheckTestlet != null) {
            specCheckTestlet.release();
        }
        super.release();
    }
}
