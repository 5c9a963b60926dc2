package app.camera.testlet;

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
     * Raw map keyed by boxed failure codes. A code with no entry gets the default message chosen
     * in finishWithCode.
     */
    public static final HashMap ERROR_MESSAGES = new HashMap();
    public PreviewAtCommandTestlet cameraTestlet;
    public String calStepName;
    public AutoFocusTestlet captureTestlet;
    public NorritraCalSpecTestlet specCheckTestlet;
    public CalibrationInfoSource calListener;
    public int calOption;
    /**
     * Set to -4 at every capture step and then replaced by the spec-check result. Its last value
     * becomes the final result.
     */
    public int status;
    public FactoryCameraTestlet calibrationTestlet;
    /**
     * Reset at the start of each capture step. It is checked once all groups of a
     * capture step have run.
     */
    public boolean captureFailed;
    public ResourceHolder infoBinding;

    // Maps failure codes to message string resources
    static {
        ERROR_MESSAGES.put(-12, 2131624004);
        ERROR_MESSAGES.put(-13, 2131623996);
        ERROR_MESSAGES.put(-17, 2131624001);
        ERROR_MESSAGES.put(-18, 2131624002);
        ERROR_MESSAGES.put(-19, 2131624000);
        ERROR_MESSAGES.put(-20, 2131623998);
        ERROR_MESSAGES.put(-14, 2131623999);
        ERROR_MESSAGES.put(-15, 2131623992);
        ERROR_MESSAGES.put(-16, 2131623991);
        ERROR_MESSAGES.put(-21, 2131623993);
        ERROR_MESSAGES.put(-22, 2131623974);
        ERROR_MESSAGES.put(-23, 2131623997);
        ERROR_MESSAGES.put(-24, 2131623994);
        ERROR_MESSAGES.put(-1, 2131623966);
    }

    public NorritraCaptureTestlet(CameraController cameraController, ViewGroup viewGroup, TestletListener testletListener, Intent intent) {
        super(cameraController, viewGroup, testletListener, intent);
    }

    @Override
    public final void stopTest() {
        PreviewAtCommandTestlet previewAtCommandTestlet = this.cameraTestlet;
        if (previewAtCommandTestlet != null) {
            previewAtCommandTestlet.stopTest();
        }
        app.norritra.testlet.NorritraCaptureTestlet norritraCaptureTestlet = this.captureTestlet;
        if (norritraCaptureTestlet != null) {
            norritraCaptureTestlet.stopTest();
        }
        BaseTestlet baseTestlet = this.calibrationTestlet;
        if (baseTestlet != null) {
            baseTestlet.stopTest();
        }
        NorritraCalSpecTestlet norritraCalSpecTestlet = this.specCheckTestlet;
        if (norritraCalSpecTestlet != null) {
            norritraCalSpecTestlet.stopTest();
        }
        super.stopTest();
    }

    /**
     * Runs four capture steps. Each step captures on every camera of every group in
     * NorritraManager.cameras. Returns 4 on success, or -4 after finishWithCode has already run.
     */
    public final int captureNorritra(int i) throws InterruptedException {
        for (int i3 = 0; i3 < 4; i3++) {
            Log.i(tag, "###CAPTURE STEP: " + (i3 + 1));
            this.status = -4;
            this.captureFailed = false;
            NorritraManager norritraManager = NorritraManager.instance;
            List<List<String>> list = null;
            if (norritraManager != null) {
                list = norritraManager.cameras;
            }
            // A missing manager or camera list ends with code -14.
            if (list == null) {
                finishWithCode(-4, -14);
                return -4;
            }
            for (List<String> list2 : list) {
                // Counts cameras within one group. The view update below happens once per
                // group, not once per step.
                int i5 = 0;
                for (String str : list2) {
                    Log.i(tag, "###START CAMERA: " + str);
                    Intent copyIntentWithExtra = copyIntentWithExtra("arg4", str);
                    CameraController cameraController = this.cameraContext;
                    ViewGroup viewGroup = this.container;
                    // A new preview testlet replaces the field for every camera, so stopTest and
                    // release reach only the last one.
                    this.cameraTestlet = new PreviewAtCommandTestlet(cameraController, viewGroup, this, copyIntentWithExtra, 0);
                    this.cameraTestlet.isRecording = true;
                    CameraManager cameraManager = cameraController.cameraManager;
                    Size size = android.support.v4.media.session.CameraTestUtils.getMultiCalibrationCaptureSize(cameraManager, str);
                    if (size != null) {
                        this.cameraTestlet.setStillSize(size);
                    }
                    // TOF cameras also use the still size for preview. All other cameras capture
                    // in binning mode.
                    if (this.cameraManager.isTOFCamera(str)) {
                        this.cameraTestlet.captureMode = CaptureMode.DEPTH;
                        if (size != null) {
                            this.cameraTestlet.setPreviewSize(size);
                        }
                    } else {
                        this.cameraTestlet.captureMode = CaptureMode.BINNING;
                    }
                    PreviewAtCommandTestlet previewAtCommandTestlet = this.cameraTestlet;
                    previewAtCommandTestlet.setCameraId(previewAtCommandTestlet.cameraManager.getCameraId(str));
                    // 0 is LENS_OPTICAL_STABILIZATION_MODE_OFF.
                    this.cameraTestlet.previewTestlet.putIntParam(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE, 0);
                    this.cameraTestlet.extraArg = "norritra_mode";
                    // A preview start failure maps to -22.
                    if (this.cameraTestlet.execute2() < 0) {
                        finishWithCode(-4, -22);
                        return -4;
                    }
                    Intent copyIntentWithExtra2 = copyIntentWithExtra("arg4", str);
                    this.captureTestlet = new AutoFocusTestlet(cameraController, viewGroup, this, copyIntentWithExtra2);
                    app.norritra.testlet.NorritraCaptureTestlet norritraCaptureTestlet = this.captureTestlet;
                    norritraCaptureTestlet.tag = "GARLEVEL/CSNorritraCaptureTestlet";
                    // The identity hash tells the per-camera capture testlet instances apart in
                    // the log.
                    Log.i("GARLEVEL/CSNorritraCaptureTestlet", Integer.toHexString(System.identityHashCode(norritraCaptureTestlet)));
                    if (i5 == 0) {
                        this.captureTestlet.aborted = false;
                        runOnUi(new ViewUpdateTask(this, i3, 3));
                    }
                    try {
                        // Falls back from one size query to the other. Any exception here,
                        // including an unset infoBinding, is only printed, so the capture still
                        // runs.
                        Size size2 = android.support.v4.media.session.CameraTestUtils.getMultiCalibrationCaptureSize(cameraManager, str);
                        if (size2 == null) {
                            size2 = android.support.v4.media.session.CameraTestUtils.getSensorSize(cameraManager, str);
                        }
                        ((TextView) this.infoBinding.extra).setText(str + "\r\n" + size2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // For example, cal step 1 and capture step 2 give "NORRITRA_1_2".
                    this.captureTestlet.mode = "NORRITRA_" + i + "_" + i3;
                    // -13 is refined later in finishWithCode from FactoryUtil.lastErrorCode.
                    if (this.captureTestlet.execute2() < 0) {
                        finishWithCode(-4, -13);
                        return -4;
                    }
                    i5++;
                }
            }
            if (ShockDetector.getInstance() != null) {
                ShockDetector.getInstance().stop();
            }
            // Reported as -12 only after every camera of the step has captured.
            if (this.captureFailed) {
                finishWithCode(-4, -12);
                return -4;
            }
        }
        return 4;
    }

    /**
     * i is the overall status: negative shows the red banner, otherwise green. i2 is the result
     * code stored via setResult and mapped to a message. The FactoryCameraTestlet runs before
     * release() and the shock detector release.
     */
    public final void finishWithCode(int i, int i2) {
        CameraController cameraController = this.cameraContext;
        Log.i(tag, "finish E - " + i + ", " + i2);
        try {
            new FactoryCameraTestlet(cameraController, this.container, this, this.statusIntent, 0).execute2();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        release();
        if (ShockDetector.getInstance() != null) {
            ShockDetector.getInstance().release();
        }
        CameraUtils.isActivityPaused(cameraController.getContext());
        if (i < 0) {
            // -65536 is Color.RED and -16711936 is Color.GREEN.
            showStatusError(cameraController.getContext().getString(2131624009), -65536, 90);
        } else {
            showStatusError(cameraController.getContext().getString(2131623966), -16711936, 90);
        }
        // The message is chosen from the incoming code before any refinement below. So a -16 that
        // is replaced by a parsed code still shows the -16 message.
        int intValue = ((Integer) ERROR_MESSAGES.getOrDefault(Integer.valueOf(i2), Integer.valueOf(2131624009))).intValue();
        if (i2 == -16) {
            try {
                // A null or non-numeric error string keeps -16.
                String str = FactoryUtil.getNorritraError(NorritraManager.isCal2Type(this.calStepName));
                Log.e(tag, "Cal error : " + FactoryUtil.lastErrorCode + " " + str);
                i2 = Integer.parseInt(str);
            } catch (NumberFormatException | NullPointerException e2) {
                e2.printStackTrace();
                i2 = -16;
            }
        } else if (i2 == -13) {
            // Refine the capture error from the last reported error code
            String str2 = FactoryUtil.lastErrorCode;
            Log.e(tag, "Capture error : " + str2);
            if (!TextUtils.isEmpty(str2)) {
                // "10005" is tested first, so a string holding both patterns maps to -10.
                if (str2.contains(String.valueOf(10005))) {
                    i2 = -10;
                    intValue = 2131624003;
                } else if (str2.contains(String.valueOf(80100).substring(0, 3))) {
                    i2 = -11;
                    intValue = 2131623963;
                }
            }
        }
        // The result is recorded before any dialog. Code 0 means success, and no dialog is shown.
        setResult(String.valueOf(i2));
        if (i2 == 0) {
            Log.i(tag, "finish X - " + i + ", " + i2);
            return;
        }
        // Code -1 gets its own dialog title. All other nonzero codes share one.
        if (i2 == -1) {
            showErrorDialog(2131624066, intValue, 1, true, null);
        } else {
            showErrorDialog(2131624128, intValue, 1, true, null);
        }
        Log.i(tag, "finish X - " + i + ", " + i2 + ", " + cameraController.getContext().getString(intValue));
    }

    /**
     * Logs every spec listed in readPairs. If calSpecs or a pair's spec is missing, it finishes
     * with -21 and returns false, and the caller must then just return.
     */
    public final boolean dumpCalSpecs() {
        NorritraManager norritraManager = NorritraManager.instance;
        if ((norritraManager != null ? norritraManager.calSpecs : null) != null) {
            for (String str : (List<String>) (norritraManager != null ? norritraManager.readPairs : null)) {
                NorritraManager norritraManager2 = NorritraManager.instance;
                CameraFeature.CAL_SPEC cal_spec = (CameraFeature.CAL_SPEC) (norritraManager2 != null ? norritraManager2.calSpecs : null).get(str);
                LogHelper.logInfo("dumpCalSpec: pair - #", str, tag);
                if (cal_spec == null) {
                    LogHelper.logError("dumpCalSpec can't find cal spec for pair ", str, tag);
                    finishWithCode(-4, -21);
                    return false;
                }
                // The spec text is read as name,value,value triples. For example "A,1.0,2.0" logs
                // "dumpCalSpec: A = 1.0 , 2.0". The field count must be a multiple of 3.
                String[] split = cal_spec.toString().split(",");
                for (int i2 = 0; i2 < split.length; i2 += 3) {
                    int i3 = i2 + 1;
                    if (CameraUtils.isFloatString(split[i3])) {
                        int i4 = i2 + 2;
                        if (CameraUtils.isFloatString(split[i4])) {
                            String str2 = tag;
                            StringBuilder sb = new StringBuilder();
                            sb.append("dumpCalSpec: ");
                            sb.append(split[i2]);
                            sb.append(" = ");
                            sb.append(split[i3]);
                            sb.append(" , ");
                            LogHelper.logAppended(sb, split[i4], str2);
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

    @Override
    public final void onTestletExecuted(BaseTestlet baseTestlet, int i) {
        Log.i(tag, "onTestletExecuted: " + baseTestlet.tag + ", status: " + i);
        if (i < 0) {
            this.status = -4;
            finishWithCode(-4, -22);
        }
        TestletListener testletListener = this.listener;
        if (testletListener != null) {
            testletListener.onTestletExecuted(baseTestlet, i);
        }
    }

    @Override
    public final int executeImpl() {
        ViewGroup viewGroup = this.container;
        CameraController cameraController = this.cameraContext;
        if (CameraUtils.isActivityPaused(cameraController.getContext())) {
            setResultCode(-2);
            return -2;
        }
        if (ShockDetector.getInstance() != null) {
            // Thresholds are set before this testlet registers for shock events.
            ShockDetector.getInstance().thresholdIntensity = 50;
            ShockDetector.getInstance().minIntervalMs = 500;
            // Register this testlet for shock events from the gyroscope
            ShockDetector shockDetector = ShockDetector.getInstance();
            Context context = cameraController.getContext();
            shockDetector.release();
            if (context == null) {
                Log.e("GARLEVEL/ShockDetector", "registerListener: null context");
            } else {
                shockDetector.accelerometer = (shockDetector.sensorManager = (SensorManager) context.getSystemService("sensor")).getDefaultSensor(4);
                CopyOnWriteArrayList listeners = shockDetector.listeners;
                // The contains check keeps a single registration when execute runs again.
                if (!listeners.contains(this)) {
                    listeners.add(this);
                }
            }
        }
        runOnUi(new UiActionTask(this, 17, this));
        int i3 = 0;
        while (true) {
            try {
                Log.i(tag, "getTotalCalStep norritra manager");
                // The count is re-read on every pass. A count of 0 skips the loop, so the existing
                // status is passed to finishWithCode.
                if (i3 >= NorritraManager.getCalCameraCount(cameraController.getContext())) {
                    break;
                }
                // Cleared per step so the lastErrorCode read in finishWithCode belongs to this
                // step.
                FactoryUtil.resetErrorState();
                Log.i(tag, "###CAL STEP: " + (i3 + 1));
                Log.i(tag, "getNextCalStep " + (i3 + 1));
                // Step names are 1-based: i3 = 0 gives "CS_NORRITRA_1".
                this.calStepName = "CS_NORRITRA_" + (i3 + 1);
                NorritraManager norritraManager = NorritraManager.instance;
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
                    if (!NorritraManager.instance.startCalibration(this.calStepName, this.calOption)) {
                        finishWithCode(-4, -14);
                        return -4;
                    }
                    // captureNorritra has already called finishWithCode on failure, so only the
                    // code is passed up.
                    int captureNorritra = captureNorritra(i3);
                    if (captureNorritra < 0) {
                        return captureNorritra;
                    }
                    this.calibrationTestlet = new FactoryCameraTestlet(cameraController, viewGroup, this, this.statusIntent, 12);
                    if (this.calibrationTestlet.execute2() < 0) {
                        finishWithCode(-4, -16);
                        return -4;
                    }
                    this.specCheckTestlet = new NorritraCalSpecTestlet(cameraController, viewGroup, this, copyIntentWithExtra("arg4", this.calStepName));
                    NorritraCalSpecTestlet norritraCalSpecTestlet = this.specCheckTestlet;
                    norritraCalSpecTestlet.resultTestlet = null;
                    norritraCalSpecTestlet.tag = "GARLEVEL/NorritraSpecCheckTestlet";
                    // A nonnegative result is kept as the status that executeImpl finally reports.
                    this.status = norritraCalSpecTestlet.execute2();
                    if (this.status < 0) {
                        finishWithCode(-4, -15);
                        return -4;
                    }
                    i3++;
                } else {
                    finishWithCode(-4, -14);
                    return -4;
                }
            } catch (InterruptedException e) {
                // An interrupt ends the loop, and finishWithCode still runs with the current
                // status.
                e.printStackTrace();
                break;
            }
        }
        int i = this.status;
        // A positive status is reported as -1, with a dialog. A status of 0 or below is reported
        // as 0, with no dialog.
        finishWithCode(i, i > 0 ? -1 : 0);
        return this.status;
    }

    @Override
    public final void onDialogDismissed() {
        // Expects the status message to hold a numeric code. Null or non-numeric text becomes -22.
        int i;
        try {
            i = Integer.parseInt(getStatusMessage());
        } catch (NumberFormatException | NullPointerException e) {
            e.printStackTrace();
            i = -22;
        }
        Log.i(tag, "onDialogDismissed " + i);
        TestResultUtils.finishWithResult(this.cameraContext.getContext(), i);
    }

    @Override
    public final void onClick(View view) {
        Log.d(tag, "onClick");
        // Only this view id resumes the test. Other clicks are only logged.
        if (view.getId() == 2131230847) {
            Log.i(tag, "onClick: captureButton");
            resumeTest();
        }
    }

    @Override
    public final void release() {
        PreviewAtCommandTestlet previewAtCommandTestlet = this.cameraTestlet;
        if (previewAtCommandTestlet != null) {
            previewAtCommandTestlet.release();
        }
        app.norritra.testlet.NorritraCaptureTestlet norritraCaptureTestlet = this.captureTestlet;
        if (norritraCaptureTestlet != null) {
            norritraCaptureTestlet.release();
        }
        BaseTestlet baseTestlet = this.calibrationTestlet;
        if (baseTestlet != null) {
            baseTestlet.release();
        }
        NorritraCalSpecTestlet norritraCalSpecTestlet = this.specCheckTestlet;
        if (norritraCalSpecTestlet != null) {
            norritraCalSpecTestlet.release();
        }
        super.release();
    }
}
