/*
 * Runs an autofocus calibration from an AT-command argument. It first validates the camera and
 * module fields, prepares the calibration directory, starts a preview with exposure locked and
 * reads the sensor temperature. It then steps the lens through a table of codes around a reference
 * code. At each position it waits until the reported lens code settles, captures a raw frame and
 * saves it under a name built from the step, lens code, temperature and module. After the sweep,
 * an AfCalTestlet computes the calibration under a lock shared by all instances, and its output is
 * saved to the calibration file. Each failing stage records an error label for the camera/module
 * index and returns -3, and success returns 3.
 */
package camera.testlet3;

import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.media.Image;
import android.text.TextUtils;
import android.util.Log;
import android.util.Range;
import android.util.Size;
import android.view.ViewGroup;

import app.camera.CameraController;
import app.camera.constants.SamsungCameraKeys;
import app.camera.service.ImageFormats;
import app.camera.sysfs.CameraUtils;
import app.camera.sysfs.FactoryUtil;
import app.camera2.DeviceTotalInfo;
import app.util.AtCommandParameterParser;
import app.listener.TestletListener;
import camera.testlet.BaseTestlet;
import camera.testlet.DngCaptureAtCommandTestlet;
import camera.testlet.ResultCallback;
import camera.testlet2.AfCalTestlet;
import camera.testlet2.AtCalUtil;
import app.log.LogHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class AtCalTestlet extends BaseTestlet {
    /**
     * Offsets, in units of 32 lens codes, applied around the reference code; both ends are
     * included.
     */
    public static final Range lensRange = new Range<>(-7, 7);
    /**
     * Sweep lengths indexed by table index; the static block fills entry 0 with 7 - (-7) + 1 = 15.
     */
    public static final int[] lensTableLength = new int[1];
    /**
     * Static, so the calibration steps of all instances run one at a time.
     */
    public static final Object calLock = new Object();
    public String cameraId;
    public String moduleId;
    public BinningTestlet captureTestlet;
    public int refLensCode;
    public String temperature;
    public int status;
    public boolean stepsDone = false;
    /**
     * Installed as the controller's capture failure callback before the preview starts.
     */
    public final ResultCallback previewCallback = new ResultCallback(this, 1);
    /**
     * The constructor's list minus its first name; the arg4 fields after the first must match it
     * one for one.
     */
    public final List parameterNames;

    static {
        Range range = lensRange;
        lensTableLength[0] = ((Integer) range.getUpper()).intValue() - ((Integer) range.getLower()).intValue() + 1;
    }

    public AtCalTestlet(CameraController cameraContext, ViewGroup container, TestletListener listener, Intent statusIntent, ArrayList parameterNames) {
        super(cameraContext, container, listener, statusIntent);
        // Starts non-negative; executeImpl fails with the ON error if it is negative after the 500
        // ms wait.
        this.status = 3;
        this.tag = "GARLEVEL/ATCalTestlet:" + Integer.toHexString(System.identityHashCode(this));
        this.parameterNames = parameterNames.subList(1, parameterNames.size());
    }

    @Override
    public final void stopTest() {
        // The preview testlet exists only once executeImpl has started it, hence the null check.
        if (this.captureTestlet != null) {
            this.captureTestlet.stopTest();
        }
        super.stopTest();
    }

    // Lens positions stepping by 32 around the reference code; direction depends on the camera
    public final int[] buildLensCodeTable(int refLensCode, int tableIndex) {
        int[] lensCodeTable;
        int step = 32;
        if (cameraManager.isStereoCamera(cameraId)) {
            step = -32;
        }
        // Stereo cameras start at the upper end and step down, and others start at the lower end
        // and step up: with reference 500, others get 276, 308 … 724 and stereo cameras get 724
        // down to 276.
        int start = (((Integer) (cameraManager.isStereoCamera(cameraId) ? lensRange.getUpper() : lensRange.getLower())).intValue() * 32) + refLensCode;
        int absLength = Math.abs(lensTableLength[tableIndex]);
        lensCodeTable = new int[absLength];
        for (int i = 0; i < absLength; i++) {
            lensCodeTable[i] = (i * step) + start;
            // One negative code rejects the whole table: with reference 200 the code -24 comes
            // first for non-stereo cameras and last for stereo ones, and either way null is
            // returned.
            if (lensCodeTable[i] < 0) {
                Log.i(this.tag, LogHelper.buildLog("Invalid lens code table: ref=", refLensCode, ", ").append(lensCodeTable[i]).toString());
                return null;
            }
        }
        Log.d(this.tag, LogHelper.buildLog("Lens code table: ref=", refLensCode, ", ").append(Arrays.toString(lensCodeTable)).toString());
        return lensCodeTable;
    }

    @Override
    public final int executeImpl() throws InterruptedException {
        // arg4 holds comma-separated fields; the first is dropped, and the rest must match
        // parameterNames one for one, with the camera type first and the module second.
        String inputParam = AtCommandParameterParser.normalize(this.statusIntent.getStringExtra("arg4"));
        Log.i(this.tag, "arg4 = " + inputParam);
        String[] nArg = inputParam.split(",");
        Log.d(this.tag, "ParameterNames " + this.parameterNames);
        if (nArg.length != this.parameterNames.size() + 1) {
            setResultCode(-3);
            return -3;
        }
        List params = Arrays.asList(nArg).subList(1, nArg.length);
        this.cameraId = (String) params.get(0);
        this.moduleId = (String) params.get(1);
        if (!AtCalUtil.validTypes.contains(this.cameraId) || !AtCalUtil.validDistances.contains(this.moduleId)) {
            setResultCode(-3);
            return -3;
        }
        // Clears any earlier error recorded for this camera/module slot before the run.
        FactoryUtil.setAtCalError("none", AtCalUtil.calIndex(this.cameraId, this.moduleId));
        if (!FactoryUtil.checkDirectoryExists("/data/vendor/camera/af_set_cal")) {
            FactoryUtil.makeDirectory("/data/vendor/camera/af_set_cal", false, false, false);
        }
        // Checked again after the create attempt; a missing directory or a failed delete of the
        // old calibration file falls through to the INIT error at the end.
        if (!FactoryUtil.checkDirectoryExists("/data/vendor/camera/af_set_cal")) {
            Log.e(this.tag, "Fail to make directory /data/vendor/camera/af_set_cal");
        } else if (!FactoryUtil.deleteCalibrationInfo(AtCalUtil.calFileName(this.cameraId, this.moduleId))) {
            Log.e(this.tag, "Fail to delete cal file!");
        } else {
            String data = AtCalUtil.computeLensCode(this.cameraId, this.moduleId);
            // Only a numeric reference code lets the run continue; anything else also falls
            // through to the INIT error.
            if (CameraUtils.isFloatString(data)) {
                this.refLensCode = Integer.parseInt(data);
                try {
                    CameraCharacteristics characteristics = this.cameraContext.cameraManager.getCameraCharacteristics(cameraManager.getCameraId(this.cameraId));
                    // Removes images left by earlier sweeps of this sensor, matched by "_<sensor
                    // name>_", the same pattern that the names saved in doCapture contain.
                    FactoryUtil.removeAllFiles("/data/vendor/camera/af_set_cal", "_" + ((String[]) characteristics.get(SamsungCameraKeys.sensorName))[0] + "_");
                } catch (Throwable t) {
                    Log.e(this.tag, t.toString());
                    FactoryUtil.setAtCalError("INIT", AtCalUtil.calIndex(this.cameraId, this.moduleId));
                    setResultCode(-3);
                    return -3;
                }
                // Preview for the sweep uses AF mode 0, auto-exposure locked and a repeating
                // request; stopTest and release forward to this testlet.
                this.captureTestlet = new BinningTestlet(this.cameraContext, this.container, this.listener, copyIntentWithExtra("arg4", this.cameraId), 6);
                this.captureTestlet.setCameraId(cameraManager.getCameraId(this.cameraId));
                this.captureTestlet.extraArg = "atcal_mode";
                this.captureTestlet.previewTestlet.setAfMode(0);
                this.captureTestlet.previewTestlet.putParam(CaptureRequest.CONTROL_AE_LOCK, Boolean.TRUE);
                this.captureTestlet.previewTestlet.repeating = true;
                Log.d("GARLEVEL/PreviewCallbackManager", "setPreviewCallbackListener " + this.previewCallback);
                this.cameraContext.captureCallbacks.failureCallback = this.previewCallback;
                if (this.captureTestlet.execute2() < 0) {
                    FactoryUtil.setAtCalError("ON", AtCalUtil.calIndex(this.cameraId, this.moduleId));
                    setResultCode(-3);
                    return -3;
                }
                waitForResume(166);
                SensorTuneTestlet temperatureTestlet = new SensorTuneTestlet(this.cameraContext, this.container, this.listener, this.statusIntent, "temperature");
                temperatureTestlet.tag = "GARLEVEL/ReadCameraSensorTemperatureTestlet";
                temperatureTestlet.cameraOpened = true;
                // The temperature must come back as a number; it is stored as the reading times
                // 1000, truncated, so "36.5" becomes "36500", and it becomes part of every saved
                // file name.
                if (temperatureTestlet.execute2() < 0 || !CameraUtils.isFloatString(temperatureTestlet.getStatusMessage())) {
                    FactoryUtil.setAtCalError("TEMPERATURE", AtCalUtil.calIndex(this.cameraId, this.moduleId));
                    setResultCode(-3);
                    return -3;
                }
                this.temperature = String.valueOf((int) (Float.parseFloat(temperatureTestlet.getStatusMessage()) * 1000.0f));
                waitForResume(500);
                if (this.status < 0) {
                    FactoryUtil.setAtCalError("ON", AtCalUtil.calIndex(this.cameraId, this.moduleId));
                    setResultCode(-3);
                    return -3;
                } else if (this.cameraContext.captureCallbacks.lensResolution < 0) {
                    FactoryUtil.setAtCalError("AF", AtCalUtil.calIndex(this.cameraId, this.moduleId));
                    setResultCode(-3);
                    return -3;
                } else {
                    int i = 0;
                    boolean doCalibrationSuccess = false;
                    // Makes a single attempt with table index 0, the only entry in
                    // lensTableLength; success breaks out at once.
                    while (i < 1) {
                        if (!doCapture(this.container, this.cameraContext, i)) {
                            FactoryUtil.setAtCalError("CAPTURE", AtCalUtil.calIndex(this.cameraId, this.moduleId));
                            setResultCode(-3);
                            return -3;
                        }
                        boolean calExecuted = false;
                        String calResult = null;
                        // Only the calibration step holds the lock, so captures of other instances
                        // are not blocked by it.
                        synchronized (calLock) {
                            Log.i(this.tag, "doCalibration E");
                            AfCalTestlet calTestlet = new AfCalTestlet(this.cameraContext, this.container, this.listener, this.statusIntent);
                            calTestlet.calReady = false;
                            calTestlet.result = -1;
                            calTestlet.tag = "GARLEVEL/AtCalibrationTestlet";
                            if (calTestlet.execute2() >= 0) {
                                calExecuted = true;
                                calResult = calTestlet.getStatusMessage();
                            }
                        }
                        doCalibrationSuccess = false;
                        if (calExecuted) {
                            // The saved line is "<module> <calibration output> <sensor id>"; a
                            // failed save counts as a calibration failure.
                            String calData = this.moduleId + " " + calResult + " " + DeviceTotalInfo.getCameraSensorId(this.cameraId);
                            if (FactoryUtil.saveCalibrationString(AtCalUtil.calFileName(this.cameraId, this.moduleId), calData)) {
                                Log.i(this.tag, "doCalibration X");
                                doCalibrationSuccess = true;
                            }
                        }
                        if (doCalibrationSuccess) {
                            FactoryUtil.setAtCalError("none", AtCalUtil.calIndex(this.cameraId, this.moduleId));
                            break;
                        }
                        i++;
                    }
                    if (!doCalibrationSuccess) {
                        FactoryUtil.setAtCalError("CAL", AtCalUtil.calIndex(this.cameraId, this.moduleId));
                    }
                    int resultCode = doCalibrationSuccess ? 3 : -3;
                    setResultCode(resultCode);
                    return resultCode;
                }
            }
        }
        // Reached when the directory cannot be made, the old calibration file cannot be deleted or
        // the reference code is not numeric.
        FactoryUtil.setAtCalError("INIT", AtCalUtil.calIndex(this.cameraId, this.moduleId));
        setResultCode(-3);
        return -3;
    }

    /**
     * Sweeps the lens through every code in the table for tableIndex. At each code it waits for
     * the lens to settle, then captures and saves the images; any failure or thrown exception
     * returns false.
     */
    private boolean doCapture(ViewGroup container, CameraController cameraContext, int tableIndex) {
        try {
            Log.i(this.tag, "doCapture " + cameraContext.captureCallbacks.lensResolution);
            // Clears this sensor's earlier sweep images so the directory holds only this sweep's
            // frames.
            FactoryUtil.removeAllFiles("/data/vendor/camera/af_set_cal", "_" + ((String[]) cameraContext.characteristics.get(SamsungCameraKeys.sensorName))[0] + "_");
            int[] lensCodeTable = buildLensCodeTable(this.refLensCode, tableIndex);
            if (lensCodeTable == null) {
                return false;
            }
            for (int i = 0; i < Math.abs(lensTableLength[tableIndex]); i++) {
                Log.i(this.tag, "###CAPTURE STEP: " + (i + 1));
                // LensChartTestlet receives the target lens code as its arg4; a negative result
                // aborts the sweep.
                if (new LensChartTestlet(cameraContext, container, null, copyIntentWithExtra("arg4", String.valueOf(lensCodeTable[i])), 0).execute2() < 0) {
                    return false;
                }
                SensorTuneTestlet sensorTuneTestlet = new SensorTuneTestlet(cameraContext, container, null, this.statusIntent, 1);
                int retry = 20;
                boolean rangeCheck = false;
                // Poll the lens position until it settles near the requested code
                while (!rangeCheck && retry > 0) {
                    retry--;
                    waitForResume(50);
                    sensorTuneTestlet.execute2();
                    Range range = new Range(Integer.valueOf(lensCodeTable[i] - 10), Integer.valueOf(lensCodeTable[i] + 10));
                    Log.i(this.tag, "Lens code: " + sensorTuneTestlet.getStatusMessage() + ", range=" + range);
                    // The window is exclusive: for code 500, readings 491 to 509 pass and 490 or
                    // 510 retry. After 20 polls 50 ms apart the step fails with the AF error, and
                    // a non-numeric reading throws and ends in false through the outer catch.
                    if (Integer.parseInt(sensorTuneTestlet.getStatusMessage()) <= ((Integer) range.getLower()).intValue() || Integer.parseInt(sensorTuneTestlet.getStatusMessage()) >= ((Integer) range.getUpper()).intValue()) {
                        rangeCheck = false;
                    } else {
                        rangeCheck = true;
                    }
                }
                if (rangeCheck) {
                    DngCaptureAtCommandTestlet dngCaptureTestlet = new DngCaptureAtCommandTestlet(cameraContext, container, this.listener, this.statusIntent);
                    // With saveFiles off, the images are pulled from the controller's queue below
                    // and written under the sweep's own names.
                    dngCaptureTestlet.saveFiles = false;
                    dngCaptureTestlet.waitBeforeCapture = false;
                    dngCaptureTestlet.running = false;
                    if (dngCaptureTestlet.jpegCapture != null) {
                        dngCaptureTestlet.jpegCapture.running = false;
                    }
                    dngCaptureTestlet.focusMode = 0;
                    if (dngCaptureTestlet.execute2() < 0) {
                        return false;
                    }
                    Size sensorSize = android.support.v4.media.session.CameraTestUtils.getSensorSize(cameraContext.cameraManager, this.cameraId);
                    String sensorId = ((String[]) cameraContext.characteristics.get(SamsungCameraKeys.sensorName))[0];
                    // The file name base is joined by "_" from sensor width, height, step index,
                    // lens code, sensor name, temperature, module and camera id, e.g.
                    // "4000_3000_0_276_…", followed by the extension for the image format.
                    String[] nameParts = new String[8];
                    nameParts[0] = String.valueOf(sensorSize.getWidth());
                    nameParts[1] = String.valueOf(sensorSize.getHeight());
                    nameParts[2] = String.valueOf(i);
                    nameParts[3] = String.valueOf(lensCodeTable[i]);
                    nameParts[4] = sensorId;
                    nameParts[5] = this.temperature;
                    nameParts[6] = this.moduleId;
                    nameParts[7] = cameraManager.getCameraId(this.cameraId);
                    String format = TextUtils.join("_", nameParts);
                    // Takes one image for each image the JPEG capture reports, or one when it is
                    // absent; each must save or the sweep fails.
                    for (int j = 0; j < (dngCaptureTestlet.jpegCapture != null ? dngCaptureTestlet.jpegCapture.getTotalImageCount() : 1); j++) {
                        Image image = cameraContext.popImage().image;
                        if (!saveImage(image, "/data/vendor/camera/af_set_cal", format + ImageFormats.extensionFor(image.getFormat()), false)) {
                            return false;
                        }
                    }
                } else {
                    FactoryUtil.setAtCalError("AF", AtCalUtil.calIndex(this.cameraId, this.moduleId));
                    return false;
                }
            }
            return true;
        } catch (Throwable t) {
            Log.e(this.tag, t.toString());
            return false;
        }
    }

    @Override
    public final void release() {
        // Releases the preview testlet before the base resources.
        if (this.captureTestlet != null) {
            this.captureTestlet.release();
        }
        super.release();
    }
}
