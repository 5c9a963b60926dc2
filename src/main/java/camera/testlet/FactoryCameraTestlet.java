/*
 * Runs one factory camera test step, picked by stepId, against the shared CameraController and
 * returns a result code; wherever a nested step's result is checked here, a negative value counts
 * as failure. executeImpl dispatches on stepId. The steps close the camera, start and finish a
 * recording, take a JPEG, read or write check_pd sysfs nodes, check TOF error flags, update OIS
 * compensation, check the OIS hall position, reload the EEPROM, push and process calibration
 * images, and collect camera info. Most steps take their single argument from the statusIntent
 * extra "arg4". Several steps build other testlets and run them through execute2, including new
 * FactoryCameraTestlet instances for steps 7 and 11. The calibration steps share state through
 * NorritraManager.instance and its tiltCal.
 */
package camera.testlet;

import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.media.MediaRecorder;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.ViewGroup;

import com.sec.android.app.camera.feature.Feature;
import com.sec.android.app.camera.processor.norritra.NorritraDisparityCompensator;
import com.sec.android.app.camera.processor.norritra.NorritraManager;
import com.sec.android.app.camera.processor.norritra.MultiCameraTiltCalibrator;

import app.camera.CameraController;
import app.camera.DispatchTask;
import app.camera.VideoRecorder;
import app.camera.service.StoragePaths;
import app.camera.sysfs.CameraUtils;
import app.camera.sysfs.FactoryUtil;
import app.camera.sysfs.AppLog;
import app.camera2.CameraIdManager;
import app.camera2.CameraInfo;
import app.camera2.CodeFilter;
import app.camera2.DeviceTotalInfo;
import app.listener.TestletListener;
import app.log.LogHelper;
import app.norritra.EepromItem;
import app.norritra.OisDisparityCompensator;
import app.norritra.OisHallPositionChecker;
import app.norritra.TiltCalibrationUtils;
import app.test.view.FailCheckTestlet;
import app.factory.test.ActionRunnable;
import text.StringUtils;
import camera.testlet3.BinningTestlet;
import camera.testlet3.RecorderInfoListener;
import camera.testlet3.TakePhotoTestlet;
import garlevel.hardware.CameraDvfsManager;

import java.io.File;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Set;
import java.util.stream.IntStream;

import org.opencv.core.Mat;

/**
 * Holds a step number fixed at construction, so every call to executeImpl on an instance runs the
 * same branch.
 */
public final class FactoryCameraTestlet extends BaseTestlet {
    /**
     * Chooses the branch executeImpl takes; values 0 to 14 have their own cases and any other
     * value runs the binning-and-photo default.
     */
    public final int stepId;
    /**
     * Prefix for the per-step tag that the five-argument constructor builds.
     */
    private static final String TAG_CAMERA_STEP = "GARLEVEL/";
    /**
     * Tag given to the FailCheckTestlet that step 13 wraps around a step 7 run.
     */
    private static final String GUIDE_CAMERA_ID = "GARLEVEL/PreUpperCheckIdTestlet";

    /**
     * Sets only stepId and passes the rest to BaseTestlet; unlike the five-argument constructor it
     * picks no step-specific tag.
     */
    public FactoryCameraTestlet(CameraController cameraContext, ViewGroup container, TestletListener listener,
            Intent statusIntent, int stepId, boolean isPreUpper) {
        super(cameraContext, container, listener, statusIntent);
        this.stepId = stepId;
    }

    /**
     * Also derives the log tag from stepId. Steps 3, 7, 8, 11 and 12 get their own guide name and
     * every other step gets "Close", so step 11 yields "GARLEVEL/NorritraOisHallPositionTestlet"
     * and step 0 yields "GARLEVEL/CloseTestlet".
     */
    public FactoryCameraTestlet(CameraController cameraContext, ViewGroup container, TestletListener listener,
            Intent statusIntent, int stepId) {
        super(cameraContext, container, listener, statusIntent);
        String openGuideFileName;
        this.stepId = stepId;
        switch (stepId) {
            case 3:
                openGuideFileName = "Ncamtest1320";
                break;
            case 7:
                openGuideFileName = "Ncamtest5320";
                break;
            case 8:
                openGuideFileName = "Ncamtest600X";
                break;
            case 11:
                openGuideFileName = "NorritraOisHallPosition";
                break;
            case 12:
                openGuideFileName = "NorritraProcessResult";
                break;
            default:
                openGuideFileName = "Close";
                break;
        }
        this.tag = TAG_CAMERA_STEP + openGuideFileName + "Testlet";
    }

    /**
     * Finishes the tilt calibration held by NorritraManager.instance for step 12. It fetches the
     * result bytes for the current calCommand and treats a 4-byte result as an error code;
     * otherwise it writes the data through tiltCal or the manager, then releases tiltCal with
     * uninit. Returns 2 when no error code was seen. Returns -2, with FactoryUtil.lastErrorCode as
     * detail, when the manager is missing or the calibration reported an error.
     */
    private int processNorritraResult() {
        NorritraManager processor = NorritraManager.instance;
        if (processor != null) {
            // Stays false when the result is null, so a null result also ends with code 2.
            boolean calFailed = false;
            // Locks tiltCal so that reading the result, writing it and calling uninit happen as
            // one unit against other code that synchronizes on the same object.
            synchronized (processor.tiltCal) {
                Log.i("GARLEVEL/NorritraManager", "processResult : " + processor.calCommand);

                byte[] values;
                // Commands starting with "CS_NORRITRA" read a finished calibration result; any
                // other command first calls CameraDvfsManager.acquireDvfs with 10000 and then
                // reads the in-context result.
                if (processor.calCommand.startsWith("CS_NORRITRA")) {
                    values = processor.tiltCal.getCalibrationResult();
                } else {
                    CameraDvfsManager.acquireDvfs(processor.getContext(), 10000);
                    values = processor.tiltCal.getResultInContext();
                }
                if (values != null) {
                    Log.i("GARLEVEL/NorritraManager", "No background processing");

                    // A 4-byte result carries an error code instead of calibration data
                    if (values.length == 4) {
                        // On the error path uninit runs before the error code is stored and
                        // reported.
                        processor.tiltCal.uninit();
                        // The error code is decoded twice with readLittleEndianInt: once as a
                        // decimal string saved under the cal2Type of the command, once as the int
                        // passed to reportError with "M".
                        int cal2Type = NorritraManager.isCal2Type(processor.calCommand);
                        FactoryUtil.setNorritraError(
                                Integer.toString(CameraUtils.readLittleEndianInt(values)),
                                cal2Type);
                        FactoryUtil.reportError("M", CameraUtils.readLittleEndianInt(values));
                        Log.e("GARLEVEL/NorritraManager", "Cal error : [" + processor.calCommand + "] : "
                               + FactoryUtil.getNorritraError(NorritraManager.isCal2Type(processor.calCommand)));
                        calFailed = true;
                    } else {
                        // The success path picks the writer by command. CS_NORRITRA commands store
                        // AF positions, calibration and verification data for all pairs;
                        // NORRITRA_OIS goes through updateCalResultToEfs; any other command goes
                        // through tiltCal.processResult.
                        if (processor.calCommand.startsWith("CS_NORRITRA")) {
                            MultiCameraTiltCalibrator tiltCal = processor.tiltCal;
                            byte[] verificationValues = tiltCal.getVerificationResult();

                            // Updates the AF position map for each pair in mPairs, in pair order,
                            // before the calibration and verification results are stored and
                            // written.
                            for (int i = 0; i < tiltCal.mPairs.length; i++) {
                                tiltCal.updateAfPositionToMap(tiltCal.mPairs[i]);
                            }
                            tiltCal.updateCalibrationResult(values);
                            tiltCal.updateVerificationResult(verificationValues);
                            tiltCal.writeToEfs(tiltCal.mPairs, false);
                        } else if (processor.calCommand.equals("NORRITRA_OIS")) {
                            processor.updateCalResultToEfs(values);
                        } else {
                            processor.tiltCal.processResult(values);
                        }
                        // Runs only on the non-error path, since the error path already called
                        // uninit.
                        processor.tiltCal.uninit();
                    }
                }
            }
            if (!calFailed) {
                setResultCode(2);
                return 2;
            }
        }
        // Reached when NorritraManager.instance is null or calFailed is set.
        setResultDetail(FactoryUtil.lastErrorCode, -2);
        return -2;
    }

    /**
     * Builds a summary of the cameras that are standalone and have offset unset, one
     * "id/typeCode/type," entry per camera. It then waits for the testlet to resume, saves the
     * summary under "CameraInfo" with TestResultUtils.saveResult and reports code 4. A camera with
     * id 0 adds "0/<typeCode>/<type>," to the summary.
     */
    private int collectCameraInfo() {
        // Posts DispatchTask 13 through runOnUi ahead of the camera scan.
        runOnUi(new DispatchTask(13, this));
        CameraController cameraContext = this.cameraContext;
        int result = 4;
        // Queried from the feature table and logged before the camera list is built.
        int norritraSupported = Feature.isFeatureSupported(cameraContext.getContext(), "norritra");
        Log.i(this.tag, "norritraSupported " + norritraSupported);

        ArrayList<String> collectedCameras = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        // Iterates the keys of cameraManager.cameras; the cast to Set<String> treats every key as
        // a camera id string.
        for (String cameraId : (Set<String>) cameraManager.cameras.keySet()) {
            CameraInfo cameraInfo = cameraManager.getInfo(cameraId);
            // Cameras without info are logged and skipped; ones that aren't standalone or have
            // offset set are skipped without a log.
            if (cameraInfo == null) {
                Log.d("GARLEVEL/CameraId", "Get info fail : " + cameraId);
            } else if (cameraInfo.standalone && !cameraInfo.offset) {
                sb.append(
                        cameraId + "/" +
                        cameraManager.getTypeCode(cameraId) + "/" +
                        cameraManager.getCameraType(cameraId) + ",");
            }
        }
        // With no qualifying camera the summary is an empty string, and that empty string is still
        // saved.
        String collectedInfo = sb.toString();
        collectedCameras.add(collectedInfo);
        collectedCameras.add(String.valueOf(norritraSupported));

        // An interrupt during the wait is printed and ignored, so the result is still saved.
        try {
            waitForResume(2000);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
        kotlinx.coroutines.scheduling.TestResultUtils.saveResult(cameraContext.getContext(), true, "CameraInfo", collectedInfo);
        setResultCode(result);
        return result;
    }

    /**
     * Runs the branch for stepId and returns its code. Each case records its outcome through
     * setResultCode, setResultDetail or setResult before returning, except step 13, which only
     * returns its code.
     */
    @Override
    public final int executeImpl() throws InterruptedException {
        // Stays empty unless step 4 reads a non-empty error flag.
        String errorDetail = "";
        // Starting value returned by steps 9 and 13 and by the default when they fail.
        int resultCode = -1;
        CameraController cameraContext = this.cameraContext;
        switch (this.stepId) {
            // Step 0 closes the camera through close2 and always reports 1.
            case 0:
                cameraContext.close2();
                setResultCode(1);
                return 1;
            case 1: {
                // Step 1 ends a running recording; it needs an open device and
                // videoRecorder.recording set, otherwise it fails with -2.
                if (getCameraDevice() == null) {
                    setResultCode(-2);
                    return -2;
                }
                if (!cameraContext.videoRecorder.recording) {
                    setResultCode(-2);
                    return -2;
                }
                String outputPath = StoragePaths.fImageDir;
                // The file name is the camera type, then "_MOVIE_", then the current time as
                // yyyyMMddkkmmss, where Android's DateFormat writes kk as the hour from 1 to 24.
                String finalPath = cameraManager.getCameraType(getCameraDevice().getId())
                        + "_MOVIE_"
                        + DateFormat.format("yyyyMMddkkmmss", System.currentTimeMillis());
                boolean saved = true;
                try {
                    outputPath = cameraContext.videoRecorder.finishRecording(
                            cameraContext.getContext(), outputPath, finalPath);
                    cameraContext.getContext().sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE",
                            Uri.parse("file://" + outputPath)));
                } catch (Exception ex) {
                    // Any failure while finishing or broadcasting marks the step as failed, but
                    // re-preparing the recorder still follows.
                    ex.printStackTrace();
                    saved = false;
                }
                // Prepares the recorder for the next recording and posts ActionRunnable 6 to the
                // UI whether or not saving worked.
                cameraContext.prepareRecording();
                runOnUi(new ActionRunnable(6));
                int recordResult = saved ? 2 : -2;
                setResultCode(recordResult);
                return recordResult;
            }
            case 2: {
                // Step 2 takes a JPEG through JpegCaptureAtCommandTestlet. Its last constructor
                // argument is 1 unless sessionChecker's ordinal is 8; in that case the value is
                // parsed from "arg4", and parseInt throws on a non-numeric value.
                JpegCaptureAtCommandTestlet jpegCaptureTestlet;
                if (cameraContext.sessionChecker.ordinal() != 8) {
                    jpegCaptureTestlet = new JpegCaptureAtCommandTestlet(cameraContext, this.container,
                            this.listener, this.statusIntent, 1);
                } else {
                    int fps = Integer.parseInt(statusIntent.getStringExtra("arg4"));
                    jpegCaptureTestlet = new JpegCaptureAtCommandTestlet(cameraContext, this.container,
                            this.listener, this.statusIntent, fps);
                }
                // The capture writes to StoragePaths.fImageDir using the name callback currently
                // reports, such as one stored by step 5.
                jpegCaptureTestlet.setFileNameParts(StoragePaths.fImageDir, cameraContext.callback.getFileName());
                jpegCaptureTestlet.abort = true;
                jpegCaptureTestlet.focusMode = 1;
                int result = 2;
                int res = jpegCaptureTestlet.execute2();
                // Any result of 0 or below counts as failure.
                if (res <= 0) {
                    result = -2;
                }
                setResultCode(result);
                return result;
            }
            case 3: {
                // Reads the TOF check value from sysfs
                if (getCameraDevice() == null) {
                    setResultCode(-2);
                    return -2;
                }
                // Builds the node name "check_pd", suffixed with the sensor mode when it is above
                // 1; sensorMode 2 gives "check_pd_2".
                String cameraType = cameraManager.getCameraType(getCameraDevice().getId());
                StringBuilder sb = new StringBuilder();
                sb.append("check_pd");
                if (cameraContext.sensorMode > 1) {
                    sb.append("_" + cameraContext.sensorMode);
                }
                String pdPath = cameraManager.getSysfsPath(cameraType, sb.toString());

                // Falls back to plain "check_pd" only when the mode-specific node is missing. With
                // sensorMode 1 or less the path is kept even if absent, and the read below decides
                // the outcome.
                if (!FactoryUtil.checkFileExists(pdPath)) {
                    if (cameraContext.sensorMode > 1) {
                        Log.i(this.tag, "read check_pd");
                        pdPath = cameraManager.getSysfsPath(cameraType, "check_pd");
                    }
                }
                String pdValue = FactoryUtil.readLine(pdPath);
                // A non-empty line is handed to setResult as the step's output, and the step
                // returns 2 with no separate setResultCode call.
                if (!TextUtils.isEmpty(pdValue)) {
                    setResult(pdValue);
                    return 2;
                }
                // An empty or failed read is reported with "H", 1 and -8 before the step fails.
                FactoryUtil.reportError("H", 1, -8, " Failed to get the ADC value of TOF camera. This should be checked by CameraSystem.");
                setResultCode(-2);
                return -2;
            }
            case 4: {
                // Checks the TOF error flag
                if (getCameraDevice() == null) {
                    setResultCode(-2);
                    return -2;
                }
                // Step 4 only accepts a camera that cameraManager reports as TOF.
                if (!cameraManager.isTOFCamera(getCameraDevice().getId())) {
                    setResultCode(-2);
                    return -2;
                }
                String errorPath = cameraManager.getSysfsPath(getCameraDevice().getId(), "laser_error_flag");
                String errorFlag;
                boolean isNoError;
                // When laser_error_flag exists, its hex text is turned into binary digits and
                // zero-padded to 14 places. "0" becomes "00000000000000" and passes, while "1A"
                // becomes 26, then "11010", then "00000000011010" and fails.
                if (FactoryUtil.checkFileExists(errorPath)) {
                    try {
                        DecimalFormat df = new DecimalFormat("00000000000000", new DecimalFormatSymbols(Locale.US));
                        errorFlag = df.format(new BigInteger(
                                Integer.toBinaryString(Integer.parseInt(FactoryUtil.readLine(errorPath), 16))));
                    } catch (Exception ex) {
                        // A missing, empty or non-hex value throws and leaves errorFlag null,
                        // which counts as an error.
                        ex.printStackTrace();
                        errorFlag = null;
                    }
                    isNoError = "00000000000000".equals(errorFlag);
                } else {
                    // Without laser_error_flag the plain error_flag node is read, and only a
                    // non-empty string made entirely of '0' characters counts as no error.
                    errorFlag = FactoryUtil.readLine(cameraManager.getSysfsPath(getCameraDevice().getId(), "error_flag"));
                    isNoError = !TextUtils.isEmpty(errorFlag) && errorFlag.matches("0+");
                }

                Log.d(this.tag, "Tof error flag: " + errorFlag);
                if (isNoError) {
                    setResultCode(2);
                } else {
                    // The raw flag text becomes the failure detail; with no flag text the detail
                    // stays empty.
                    errorDetail = TextUtils.isEmpty(errorFlag) ? errorDetail : errorFlag;
                    setResultDetail(errorDetail, -2);
                }
                if (isNoError) {
                    return 2;
                }
                return -2;
            }
            case 5: {
                // Step 5 takes a capture file name from "arg4", removes its double quotes and
                // stores it in both callback.auxiliary and callback.extra.
                String fileName = statusIntent.getStringExtra("arg4");
                // Refuses when callback already reports a non-empty name, so an existing name is
                // never overwritten here.
                if (!TextUtils.isEmpty(cameraContext.callback.getFileName())) {
                    Log.e(this.tag, "camera already has a file name : " + cameraContext.callback.getFileName());
                    setResultCode(-2);
                    return -2;
                }
                cameraContext.callback.auxiliary = cameraContext.callback.extra = fileName.replaceAll("\"", "");
                setResultCode(2);
                return 2;
            }
            case 6: {
                // Updates the OIS compensation code in the calibration files when the result is out of spec
                String data = statusIntent.getStringExtra("arg4");
                // Step 6 expects "arg4" as comma-separated groups of 11 entries: a pair name such
                // as "RW1_RT1" followed by ten spec values.
                if (TextUtils.isEmpty(data)) {
                    Log.e(this.tag, "executeImpl no arguments");
                    setResultCode(-2);
                    return -2;
                }
                data = data.replace("\"", "");
                // Proceeds only when the entry count is a multiple of 11; 22 entries give two
                // groups, while 21 end with the "invalid spec" log.
                if (data.split(",").length % 11 <= 0) {
                    MultiCameraTiltCalibrator calibrator = new MultiCameraTiltCalibrator(cameraContext.getContext());
                    // The calibrator is new, so it has no OIS center compensator yet: one is made here
                    EepromItem eepromItem = calibrator.mEepromItem;
                    // Loads the EEPROM only when the calibrator's item has no data yet; a failed
                    // load ends the step with -2.
                    if ((eepromItem != null ? eepromItem.data : null) == null && !calibrator.loadEeprom()) {
                        AppLog.error("GARLEVEL/MultiCameraTiltCal", "updateOisCompensation failed to load eeprom data");
                        setResultCode(-2);
                        return -2;
                    }
                    // The compensator gets its pairs, item flags, calibration map and disparity
                    // parameters from the calibrator instead of loading them again.
                    int eepromVersion = calibrator.getEepromVersion();
                    OisDisparityCompensator compensator = new OisDisparityCompensator(eepromVersion);
                    compensator.logTag = "GARLEVEL/NorritraOisCenterCompensator";
                    compensator.mapIds = calibrator.mPairs;
                    eepromItem = calibrator.mEepromItem;
                    compensator.indices = (eepromItem != null ? eepromItem.itemFlags : null);
                    compensator.calMaps = calibrator.mCalDataMap;
                    compensator.calParams = eepromItem != null ? eepromItem.disparityParams : null;

                    String[] calibrationSet = data.split(",");
                    LogHelper.appendAndLog(new StringBuilder("updateOisCompensation: "),
                            Arrays.toString(calibrationSet), compensator.logTag);
                    // EEPROM versions below 3 are only logged; the step fails with -2 without
                    // touching any file.
                    if (compensator.romVersion < 3) {
                        Log.i(compensator.logTag, "updateOisCompensation: eeprom version : " + compensator.romVersion);
                    } else {
                        float[] params = compensator.calParams;
                        // A null or empty calParams also fails the step, after the "not initiated"
                        // log.
                        if (params != null && params.length != 0) {
                            int i = 0;
                            // Walks the groups eleven entries at a time, so i always lands on the
                            // next group's pair name.
                            while (i < calibrationSet.length) {
                                String pairName = calibrationSet[i];
                                // A first entry that parses as a float means the groups are out of
                                // step, so the whole step fails.
                                if (CameraUtils.isFloatString(pairName)) {
                                    LogHelper.appendAndLogError(
                                            LogHelper.startBuilder("updateOisCompensation: spec data is invalid pair - ",
                                                    pairName, ", spec - "),
                                            Arrays.toString(calibrationSet), compensator.logTag);
                                    setResultCode(-2);
                                    return -2;
                                }

                                int specStart = i + 1;
                                i += 11;
                                String[] spec = Arrays.copyOfRange(calibrationSet, specStart, i);
                                // The ten spec values split into two halves of five; spec[j] and
                                // spec[j + 5] are the two bounds for result j, in either order.
                                int halfLength = spec.length / 2;
                                LogHelper.appendAndLog(LogHelper.startBuilder("updateOisCompensation: ", pairName, " : "),
                                        Arrays.toString(spec), compensator.logTag);

                                // Maps the tokens RD1, RW1, RS1, RT1, RB1 and RT2 to the digits 0
                                // to 5 and splits on "_". "RW1_RT1" becomes ids 1 and 3, which
                                // orderCameraIds orders before the info file name is built.
                                String[] cameraPair = pairName
                                        .replace("RD1", "0").replace("RW1", "1").replace("RS1", "2")
                                        .replace("RT1", "3").replace("RB1", "4").replace("RT2", "5").split("_");
                                int[] orderedSensorIds = TiltCalibrationUtils.orderCameraIds(
                                        Integer.parseInt(cameraPair[0]), Integer.parseInt(cameraPair[1]));
                                String outFilePath = TiltCalibrationUtils.buildInfoFileName(orderedSensorIds[0], orderedSensorIds[1]);
                                byte[] fileBytes = FactoryUtil.readCalibrationInfo(outFilePath);
                                // An invalid info file is logged and its group skipped; the loop
                                // goes on with the next group and the step can still end with 2.
                                if (TiltCalibrationUtils.isValidCalData(fileBytes)) {
                                    // The five checked values are three from convertRvToRa rounded
                                    // to three decimals and two little-endian floats at byte
                                    // offsets 220 and 224 rounded to two decimals. For example,
                                    // 0.12345 becomes Math.round(123.45) / 1000 = 0.123.
                                    float[] rvValues = NorritraDisparityCompensator.convertRvToRa(fileBytes, 0);
                                    float[] deRa = new float[5];
                                    deRa[0] = Math.round(rvValues[0] * 1000.0f) / 1000.0f;
                                    deRa[1] = Math.round(rvValues[1] * 1000.0f) / 1000.0f;
                                    deRa[2] = Math.round(rvValues[2] * 1000.0f) / 1000.0f;
                                    deRa[3] = Math.round(CameraUtils.readLittleEndianFloat(fileBytes, 220) * 100.0f) / 100.0f;
                                    deRa[4] = Math.round(CameraUtils.readLittleEndianFloat(fileBytes, 224) * 100.0f) / 100.0f;

                                    // Checks the results in order and stops at the first one
                                    // outside its range, so each group rewrites its file at most
                                    // once.
                                    for (int j = 0; j < halfLength; j++) {
                                        // A non-numeric bound fails the whole step, even when
                                        // earlier groups were already written.
                                        if (!CameraUtils.isFloatString(spec[j + halfLength])
                                                || !CameraUtils.isFloatString(spec[j])) {
                                            LogHelper.appendAndLogError(
                                                    new StringBuilder("updateOisCompensation: spec data is invalid spec - "),
                                                    Arrays.toString(spec), compensator.logTag);
                                            setResultCode(-2);
                                            return -2;
                                        }

                                        float min = Math.min(Float.parseFloat(spec[j]), Float.parseFloat(spec[j + halfLength]));
                                        float max = Math.max(Float.parseFloat(spec[j]), Float.parseFloat(spec[j + halfLength]));
                                        float value = deRa[j];
                                        // The bounds are inclusive: a value equal to min or max is
                                        // in range.
                                        boolean isOutOfRange = value < min || value > max;

                                        Log.i(compensator.logTag,
                                                LogHelper.startIndexedBuilder("updateOisCompensation: cal result[", j, "] : ")
                                                        .append(deRa[j]).append(", ").append(min).append(" ~ ")
                                                        .append(max).toString());
                                        if (isOutOfRange) {
                                            // Each pair owns 26 floats in calParams, so pair index
                                            // 1 starts at 26 and its slots 14 to 25 are entries 40
                                            // to 51.
                                            int ordinal = compensator.getOisCenterPairIndex(eepromItem) * 26;
                                            LogHelper.appendAndLog(new StringBuilder("getOisCompensationCode: calResult ")
                                                            .append(Arrays.toString(deRa)).append(", spec "),
                                                    Arrays.toString(spec), compensator.logTag);

                                            float dr1 = deRa[0];
                                            float dr3 = deRa[4];
                                            float dr1_2 = Float.parseFloat(spec[5]);
                                            float dr4 = Float.parseFloat(spec[0]);
                                            float dr9 = Float.parseFloat(spec[9]);
                                            float dr2 = Float.parseFloat(spec[4]);
                                            float mX = compensator.calParams[ordinal + 14];
                                            float mY = compensator.calParams[ordinal + 15];
                                            float angleX = compensator.calParams[ordinal + 16];
                                            float angleY = compensator.calParams[ordinal + 17];
                                            float dx = compensator.calParams[ordinal + 18];
                                            float dy = compensator.calParams[ordinal + 19];
                                            float slope = compensator.calParams[ordinal + 20];
                                            float intercept = compensator.calParams[ordinal + 21];
                                            float dx1 = compensator.calParams[ordinal + 22];
                                            float dy1 = compensator.calParams[ordinal + 23];
                                            float sx = compensator.calParams[ordinal + 24];
                                            float sy = compensator.calParams[ordinal + 25];

                                            // The first shift comes from result 0, result 4 and
                                            // spec values 5, 0, 9 and 4 together with slots 14 to
                                            // 18; it stays 0 when slot 14 is 0.
                                            short ois3 = 0;
                                            if (mX != 0.0f) {
                                                ois3 = OisDisparityCompensator.computeOisShift(
                                                        dr1, dr3, dr1_2, dr4, dr9, dr2,
                                                        mX, mY, angleX, angleY, dx);
                                            }

                                            float dr5 = deRa[1];
                                            float dr7 = deRa[3];
                                            float dr1_3 = Float.parseFloat(spec[6]);
                                            float dr4_2 = Float.parseFloat(spec[1]);
                                            float dr9_2 = Float.parseFloat(spec[8]);
                                            float dr2_2 = Float.parseFloat(spec[3]);
                                            float dr9_3 = deRa[2];
                                            float dr10 = Float.parseFloat(spec[7]);
                                            float dr4_3 = Float.parseFloat(spec[2]);
                                            // The second shift uses results 1 and 3 with slots 20
                                            // to 24 when slot 20 is non-zero. If that gives 0, it
                                            // is retried with result 2, spec values 7 and 2, the
                                            // intercept negated and 0 in place of slot 24.
                                            short ois4 = 0;
                                            if (slope != 0.0f) {
                                                ois4 = OisDisparityCompensator.computeOisShift(
                                                        dr5, dr7, dr1_3, dr4_2, dr9_2, dr2_2,
                                                        slope, intercept, dx1, dy1, sx);
                                                if (ois4 == 0) {
                                                    ois4 = OisDisparityCompensator.computeOisShift(
                                                            dr9_3, dr7, dr10, dr4_3, dr9_2, dr2_2,
                                                            slope, intercept * -1.0f, dx1, dy1, 0.0f);
                                                }
                                            }

                                            short[] oisShifts = { ois3, ois4 };

                                            int ordinal2 = compensator.getOisCenterPairIndex(eepromItem) * 26;
                                            // Slots 19 and 25 are not passed to computeOisShift;
                                            // their raw float bits are read as int byte offsets
                                            // into the file, where the two shifts are written as
                                            // little-endian shorts.
                                            int slaveAddr = Float.floatToIntBits(compensator.calParams[ordinal2 + 19]);
                                            int masterAddr = Float.floatToIntBits(compensator.calParams[ordinal2 + 25]);

                                            Log.i(compensator.logTag, "updateOisCompensation: eeprom addr " + slaveAddr + ", " + masterAddr);
                                            Log.i(compensator.logTag, "updateOisCompensation: values " + oisShifts[0] + ", " + oisShifts[1]);

                                            CameraUtils.writeLittleEndianShort(fileBytes, slaveAddr, oisShifts[0]);
                                            CameraUtils.writeLittleEndianShort(fileBytes, masterAddr, oisShifts[1]);

                                            // The rewritten bytes go back to the same info file
                                            // with the flag true, and the outcome is logged.
                                            boolean isWriteSuccess = FactoryUtil.saveCalibrationBytes(outFilePath, fileBytes, true);
                                            Log.i(compensator.logTag, "updateOisCompensation isWriteSuccess = " + isWriteSuccess);
                                            break;
                                        }
                                    }
                                } else {
                                    Log.i(compensator.logTag, "updateOisCompensation: efs file is invalid : ".concat(outFilePath));
                                }
                            }
                            // Reached after every group has been processed.
                            setResultCode(2);
                            return 2;
                        }
                        Log.e(compensator.logTag, "updateOisCompensation: mDisparityParams is not initiated");
                    }
                    setResultCode(-2);
                    return -2;
                }

                // Entry counts that are not a multiple of 11 end here.
                Log.e(this.tag, "executeImpl invalid spec : ".concat(data));
                setResultCode(-2);
                return -2;
            }
            case 7: {
                // Reloads the EEPROM and waits until the camera provider is available again
                int result = -3;
                // Stays -3 unless a provider check sees characteristics for camera "0". The step
                // returns 3 only when that happens and the reload flag is also cleared.
                int reloadResult = -3;
                try {
                    // Fails with -3 at once when the reload flag can't be set, and no clearing
                    // call follows in that case.
                    if (!CameraUtils.setEepromReload(true)) {
                        setResultCode(-3);
                        return result;
                    }
                    waitForResume(10);
                    // Opens camera "R1" in "reload" mode with no listener, then polls
                    // getCameraCharacteristics("0") up to 20 times, each time after
                    // waitForResume(500).
                    OpenTestlet openTestlet = new OpenTestlet(cameraContext, this.container, null, statusIntent);
                    openTestlet.setCameraId("R1");
                    openTestlet.mode = "reload";
                    openTestlet.execute2();
                    for (int i = 0; i < 20; i++) {
                        waitForResume(500);
                        try {
                            if (cameraContext.cameraManager.getCameraCharacteristics("0") != null) {
                                reloadResult = 3;
                                break;
                            }
                        } catch (Throwable t) {
                            // A lookup that throws is logged and counted as not ready, and polling
                            // continues.
                            Log.e(this.tag, "isCameraProviderAvailable " + t);
                        }
                    }
                    cameraContext.close2();
                } catch (Throwable t) {
                    // Any other failure is logged and falls through to clearing the reload flag.
                    Log.e(this.tag, "executeImpl " + t);
                }
                // Clearing the flag runs on every path past the first check; if it fails, the step
                // reports -3 even when the provider came back.
                if (CameraUtils.setEepromReload(false)) {
                    result = reloadResult;
                }
                setResultCode(result);
                return result;
            }
            case 8: {
                // Step 8 writes "arg4" into the same check_pd node that step 3 reads, with the
                // same sensor-mode suffix and fallback.
                if (getCameraDevice() == null) {
                    setResultCode(-2);
                    return -2;
                }
                String cameraType = cameraManager.getCameraType(getCameraDevice().getId());
                String inputData = statusIntent.getStringExtra("arg4");

                StringBuilder sb = new StringBuilder();
                sb.append("check_pd");
                if (cameraContext.sensorMode > 1) {
                    sb.append("_" + cameraContext.sensorMode);
                }
                String targetPath = cameraManager.getSysfsPath(cameraType, sb.toString());

                if (!FactoryUtil.checkFileExists(targetPath)) {
                    if (cameraContext.sensorMode > 1) {
                        Log.i(this.tag, "read check_pd");
                        targetPath = cameraManager.getSysfsPath(cameraType, "check_pd");
                    }
                }

                // The result depends only on whether writeSysfsTestValue reports success.
                if (FactoryUtil.writeSysfsTestValue(targetPath, inputData)) {
                    setResultCode(2);
                    return 2;
                }
                setResultCode(-2);
                return -2;
            }
            case 9: {
                // Step 9 starts a recording; it needs an open device and no recording in progress,
                // otherwise it reports -1.
                if (this.getCameraDevice() == null) {
                    Log.e(this.tag, "Camera not opened");
                    this.setResultCode(-1);
                    return resultCode;
                }
                if (cameraContext.videoRecorder.recording) {
                    this.setResultCode(-1);
                    return resultCode;
                }
                RecorderInfoListener recorderInfoListener = new RecorderInfoListener(this, 0);
                Context context = cameraContext.getContext();
                VideoRecorder videoRecorder = cameraContext.videoRecorder;
                // Plays sound 0 and sleeps 350 ms before starting; an interrupted sleep is printed
                // and the start goes ahead.
                videoRecorder.listener.playSound(context, 0);
                try {
                    Thread.sleep(350L);
                } catch (InterruptedException interruptedException) {
                    interruptedException.printStackTrace();
                }
                MediaRecorder recorder = videoRecorder.recorder;
                if (recorder != null) {
                    // The info listener is attached and recording set to true before start is
                    // called, so step 1 later sees the flag.
                    recorder.setOnInfoListener(recorderInfoListener);
                    videoRecorder.recording = true;
                    videoRecorder.recorder.start();
                } else {
                    // A null recorder is only logged, and the step still reports 1.
                    Log.e("GARLEVEL/VideoRecorder", "startRecording mMediaRecorder is not initiated");
                }
                this.setResultCode(1);
                resultCode = 1;
                return resultCode;
            }
            case 10: {
                // Step 10 first runs step 11 on a new instance with the same intent, so "arg4" is
                // both the camera id for the hall check and the suffix of the image name. A
                // negative hall result stops the step here.
                if (new FactoryCameraTestlet(cameraContext, this.container, this.listener, this.statusIntent, 11).execute2() < 0) {
                    this.setResultDetail(FactoryUtil.lastErrorCode, -2);
                    return -2;
                }
                String str = this.statusIntent.getStringExtra("arg4");
                Log.i(this.tag, "loadImage " + str);
                // For arg4 "RW1" the image is NORRITRA_ALIGN_RW1.jpg under
                // TiltCalibrationUtils.calDataDir.
                String imageFileName = "NORRITRA_ALIGN_" + str + ".jpg";
                String imagePath = TiltCalibrationUtils.calDataDir + File.separator + imageFileName;
                boolean pushed = false;
                NorritraManager norritraManager = NorritraManager.instance;
                // Rejects names containing path parts. For arg4 "../x" the name is
                // "NORRITRA_ALIGN_../x.jpg", whose File.getName() is "x.jpg", so the comparison
                // fails and nothing is loaded.
                if (!imageFileName.equals(new File(imageFileName).getName())) {
                    Log.e(this.tag, "loadImage invalid name " + str);
                } else if (norritraManager != null) {
                    int id = TiltCalibrationUtils.parseCameraId(str);
                    MultiCameraTiltCalibrator tiltCal = norritraManager.tiltCal;
                    AppLog.debug("GARLEVEL/MultiCameraTiltCal", "pushImageFile " + imagePath);
                    // The image is pushed only when the loaded Mat is non-null and not empty;
                    // pushImage, given 256 and the id parsed from arg4, decides the result.
                    Mat mat = MultiCameraTiltCalibrator.loadImage(CameraUtils.buildStoragePath(imagePath));
                    if (mat != null && !mat.empty()) {
                        pushed = tiltCal.pushImage(mat, 256, id, imagePath);
                    }
                }
                if (pushed) {
                    this.setResultCode(2);
                    return 2;
                }
                this.setResultDetail(FactoryUtil.lastErrorCode, -2);
                return -2;
            }
            case 11: {
                // Checks the OIS hall position against the spec and stores it into the calibration data
                String cameraId = statusIntent.getStringExtra("arg4");
                // Step 11 needs NorritraManager.instance; without it the step fails with the last
                // error code.
                NorritraManager norritraProcessor = NorritraManager.instance;
                if (norritraProcessor == null) {
                    setResultDetail(FactoryUtil.lastErrorCode, -2);
                    return -2;
                }
                String physicalId = cameraManager.getCameraId(cameraId);
                boolean isOisAvailable;
                // OIS counts as available when any mode in
                // LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION matches CodeFilter(6). A lookup that
                // throws, including on a null mode array, counts as unavailable.
                try {
                    isOisAvailable = IntStream.of(DeviceTotalInfo.getCharacteristics(DeviceTotalInfo.resolver.getCameraId(physicalId))
                                    .get(CameraCharacteristics.LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION))
                            .anyMatch(new CodeFilter(6));
                } catch (Exception ex) {
                    Log.e("GARLEVEL/DeviceTotalInfo", ex.toString());
                    isOisAvailable = false;
                }
                Log.i("GARLEVEL/DeviceTotalInfo", "isOisAvailable: " + physicalId + " " + isOisAvailable);
                // Decides the hall data source below: when needsCameraOpen is false the copy under
                // calDataDir is read, otherwise the sysfs node.
                boolean isLiveOis = !norritraProcessor.needsCameraOpen(cameraId);
                MultiCameraTiltCalibrator tiltCal = norritraProcessor.tiltCal;
                // Creates the hall checker once, then refreshes its pairs, calibration map and
                // sampleCount on every run; sampleCount is 517 when mProcessingMode is 1 and 533
                // otherwise.
                if (tiltCal.mHallPositionChecker == null) {
                    tiltCal.createOisHallPositionChecker();
                }
                OisHallPositionChecker oisChecker = tiltCal.mHallPositionChecker;
                oisChecker.calIndexes = tiltCal.mPairs;
                oisChecker.calMaps = tiltCal.mCalDataMap;
                oisChecker.sampleCount = tiltCal.mProcessingMode == 1 ? 517 : 533;
                // A missing OIS sysfs directory or ois_hall_position node is logged, and the step
                // passes with 2.
                if (!FactoryUtil.checkDirectoryExists("/sys/class/camera/ois")) {
                    Log.e("GARLEVEL/NorritraOisHallPositionChecker", "isOisSupported: unsupported");
                } else if (FactoryUtil.checkFileExists("/sys/class/camera/ois/ois_hall_position")) {
                    int[] hallRegisters = OisHallPositionChecker.hallRegisters;
                    // Only the first of the four hall registers found in calMaps matters: it
                    // starts the check, and the step returns from inside this loop. If none is
                    // present, "isOisSupported false" is logged and the step passes.
                    for (int regIndex = 0; regIndex < 4; regIndex++) {
                        if (!oisChecker.calMaps.containsKey(hallRegisters[regIndex])) {
                            continue;
                        }
                        Log.i("GARLEVEL/NorritraOisHallPositionChecker", "isOisSupported true " + Arrays.toString(hallRegisters));
                        // When the camera reports no matching OIS mode, the check is skipped and
                        // the step passes.
                        if (!isOisAvailable) {
                            setResultCode(2);
                            return 2;
                        }
                        int camIndex1 = TiltCalibrationUtils.parseCameraId(cameraId);
                        // Looks for a pair that is also a hall register and involves this camera,
                        // reading the pair as two digits, so pair 13 involves cameras 1 and 3. A
                        // hall-register pair without the camera breaks the inner loop and the
                        // search moves on; if no pair matches, the step passes.
                        for (int pattern = 0; pattern < oisChecker.calIndexes.length; pattern++) {
                            int pairId = oisChecker.calIndexes[pattern];
                            for (int regId2 = 0; regId2 < 4; regId2++) {
                                if (hallRegisters[regId2] != pairId) {
                                    continue;
                                }
                                int calIndex = oisChecker.calIndexes[pattern];
                                if (calIndex / 10 == camIndex1 || calIndex % 10 == camIndex1) {
                                    String oisData;
                                    try {
                                        if (isLiveOis) {
                                            oisData = FactoryUtil.readLine(TiltCalibrationUtils.calDataDir + File.separator + "ois_hall_position");
                                        } else {
                                            oisData = FactoryUtil.readLine("/sys/class/camera/ois/ois_hall_position");
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        oisData = null;
                                    }
                                    Short[] oisValue;
                                    // An empty read, or any entry that is not a short, gives null;
                                    // this is reported as "H" 10005 and the step fails.
                                    if (TextUtils.isEmpty(oisData)) {
                                        Log.e("GARLEVEL/NorritraOisHallPositionChecker", "readHallPosition fail");
                                        oisValue = null;
                                    } else {
                                        Log.i("GARLEVEL/NorritraOisHallPositionChecker",
                                                LogHelper.startBuilder("readHallPosition oisValue ", oisData, " ")
                                                        .append(oisData.length()).toString());
                                        String[] split = oisData.split(",");
                                        oisValue = new Short[split.length];
                                        try {
                                            for (int i = 0; i < split.length; i++) {
                                                oisValue[i] = Short.parseShort(split[i]);
                                            }
                                        } catch (Exception ex) {
                                            oisValue = null;
                                        }
                                    }
                                    if (oisValue != null && oisValue.length != 0) {
                                        // Sets how many leading values are compared. More than
                                        // eight values set index 6, fewer than eight set 2, and
                                        // exactly eight keep the previous index. With twelve
                                        // values, entries 0 to 5 are compared with entries 6 to
                                        // 11.
                                        if (oisValue.length / 2 > 4) {
                                            oisChecker.index = 6;
                                        } else if (oisValue.length / 2 < 4) {
                                            oisChecker.index = 2;
                                        }
                                        // Only the tested camera's own axes get a limit of 30;
                                        // others use 9999999, which no difference of two shorts
                                        // reaches. For "RT1", entries 2 and 3 must differ from
                                        // their partners by less than 30.
                                        int wideLimit = cameraId.startsWith("RW") ? 30 : 9999999;
                                        int tele1Limit = "RT1".equals(cameraId) ? 30 : 9999999;
                                        int tele2Limit = "RT2".equals(cameraId) ? 30 : 9999999;
                                        int[] limits = new int[] { wideLimit, wideLimit, tele1Limit, tele1Limit, tele2Limit, tele2Limit };
                                        boolean isOisSpecOK = true;
                                        for (int i = 0; i < oisChecker.index; i++) {
                                            // The first check compares each of the first index
                                            // values with the value index places later; a
                                            // difference at or above the limit fails and logs all
                                            // compared pairs.
                                            if (Math.abs(oisValue[i].shortValue() - oisValue[oisChecker.index + i].shortValue()) >= limits[i]) {
                                                isOisSpecOK = false;
                                                for (int logIndex = 0; logIndex < oisChecker.index; logIndex++) {
                                                    Log.e("GARLEVEL/NorritraOisHallPositionChecker",
                                                            LogHelper.startIndexedBuilder("OIS Spec Out 1 ois[", logIndex, "] : ")
                                                                    .append(oisValue[logIndex]).append(", mOisValue[")
                                                                    .append(oisChecker.index + logIndex).append("] : ")
                                                                    .append(oisValue[oisChecker.index + logIndex]).toString());
                                                }
                                                break;
                                            }
                                        }
                                        if (isOisSpecOK) {
                                            int checkCount;
                                            // The second check requires values within 1148 to 2948
                                            // inclusive; without an RT1 camera type only the first
                                            // two are checked.
                                            if (TextUtils.isEmpty(CameraIdManager.INSTANCE.getCameraType("RT1"))) {
                                                checkCount = 2;
                                            } else {
                                                checkCount = oisChecker.index;
                                            }
                                            if (checkCount == 2) {
                                                Log.i("GARLEVEL/NorritraOisHallPositionChecker", "No tele camera");
                                            }
                                            for (int i = 0; i < checkCount; i++) {
                                                if (oisValue[i].shortValue() > 2948 || oisValue[i].shortValue() < 1148) {
                                                    isOisSpecOK = false;
                                                    for (int logIndex = 0; logIndex < checkCount; logIndex++) {
                                                        Log.e("GARLEVEL/NorritraOisHallPositionChecker",
                                                                LogHelper.startIndexedBuilder("OIS Spec Out 2 ois[", logIndex, "] : ")
                                                                        .append(oisValue[logIndex]).toString());
                                                    }
                                                    break;
                                                }
                                            }
                                        }
                                        // On a pass, stores four values into each hall-register
                                        // pair where the camera is the main (tens digit) or sub
                                        // (units digit) camera. Main uses sampleCount plus 0, 2, 8
                                        // and 10, sub uses plus 4, 6, 12 and 14, taken from
                                        // entries channel, channel + 1, index + channel and index
                                        // + channel + 1.
                                        if (isOisSpecOK) {
                                            int camIndex1_2 = TiltCalibrationUtils.parseCameraId(cameraId);
                                            for (int mainCam = 0; mainCam < oisChecker.calIndexes.length; mainCam++) {
                                                int mainPairId = oisChecker.calIndexes[mainCam];
                                                for (int regId4 = 0; regId4 < 4; regId4++) {
                                                    if (hallRegisters[regId4] != mainPairId) {
                                                        continue;
                                                    }
                                                    int pair = oisChecker.calIndexes[mainCam];
                                                    int[] channelMap = OisHallPositionChecker.channelMap;
                                                    if (pair / 10 == camIndex1_2) {
                                                        int channel = channelMap[camIndex1_2];
                                                        Log.i("GARLEVEL/NorritraOisHallPositionChecker", "setMainCameraOis pair = " + pair);
                                                        oisChecker.setCalValue(pair, oisChecker.sampleCount, channel, oisValue);
                                                        oisChecker.setCalValue(pair, oisChecker.sampleCount + 2, channel + 1, oisValue);
                                                        oisChecker.setCalValue(pair, oisChecker.sampleCount + 8, oisChecker.index + channel, oisValue);
                                                        oisChecker.setCalValue(pair, oisChecker.sampleCount + 10, oisChecker.index + channel + 1, oisValue);
                                                    } else if (pair % 10 == camIndex1_2) {
                                                        int channel2 = channelMap[camIndex1_2];
                                                        Log.i("GARLEVEL/NorritraOisHallPositionChecker", "setSubCameraOis pair = " + pair);
                                                        oisChecker.setCalValue(pair, oisChecker.sampleCount + 4, channel2, oisValue);
                                                        oisChecker.setCalValue(pair, oisChecker.sampleCount + 6, channel2 + 1, oisValue);
                                                        oisChecker.setCalValue(pair, oisChecker.sampleCount + 12, oisChecker.index + channel2, oisValue);
                                                        oisChecker.setCalValue(pair, oisChecker.sampleCount + 14, oisChecker.index + channel2 + 1, oisValue);
                                                    }
                                                    break;
                                                }
                                            }
                                            setResultCode(2);
                                            return 2;
                                        }
                                        // Spec failures report "F" 10005 and read failures report
                                        // "H" 10005; both then fail with the last error code.
                                        FactoryUtil.reportError("F", 10005);
                                    } else {
                                        FactoryUtil.reportError("H", 10005);
                                    }
                                    setResultDetail(FactoryUtil.lastErrorCode, -2);
                                    return -2;
                                }
                                break;
                            }
                        }
                        setResultCode(2);
                        return 2;
                    }
                    Log.i("GARLEVEL/NorritraOisHallPositionChecker", "isOisSupported false " + Arrays.toString(hallRegisters));
                } else {
                    Log.e("GARLEVEL/NorritraOisHallPositionChecker", "isOisSupported: this project doesn't support ois_hall_position.");
                }
                setResultCode(2);
                return 2;
            }
            case 12:
                // Step 12 finishes the calibration through processNorritraResult.
                return processNorritraResult();
            case 13: {
                // Step 13 wraps a step 7 EEPROM reload in a FailCheckTestlet with checkResult 1
                // and message "PASS". A non-negative result yields 1 and anything else -1, with no
                // code set here.
                FailCheckTestlet idCheckTestlet = new FailCheckTestlet(cameraContext, container, listener, statusIntent);
                idCheckTestlet.checkResult = 1;
                idCheckTestlet.failMessage = "PASS";
                idCheckTestlet.tag = GUIDE_CAMERA_ID;
                idCheckTestlet.factoryTestlet = new FactoryCameraTestlet(cameraContext, container, null, statusIntent, 7);
                int idCheckResult = idCheckTestlet.execute2();
                if (idCheckResult >= 0) {
                    resultCode = 1;
                }
                return resultCode;
            }
            case 14: {
                // Step 14 collects the camera list and reports 4.
                return collectCameraInfo();
            }
            default: {
                // Any other step runs a binning test with argument 2 and then a photo without
                // default capture. The detail is built from the type code of arg4 with ",NG" and
                // is rebuilt with ",OK" only after both pass.
                BinningTestlet binningTestlet = new BinningTestlet(cameraContext, container, listener, statusIntent, 2);
                String cameraType600x = cameraManager.getTypeCode(statusIntent.getStringExtra("arg4"));
                this.detail = StringUtils.appendSuffix(cameraType600x, ",NG");
                if (binningTestlet.execute2() < 0) {
                    setResultDetail(this.detail, -1);
                    return resultCode;
                }
                TakePhotoTestlet testlet = new TakePhotoTestlet(cameraContext, container, listener, statusIntent);
                testlet.useDefaultCapture = false;
                int photoResult = testlet.execute2();
                if (photoResult < 0) {
                    setResultDetail(this.detail, -1);
                    return resultCode;
                }
                this.detail = StringUtils.appendSuffix(cameraType600x, ",OK");
                // After both pass, the step waits, closes the camera and reports 4 with the OK
                // detail.
                waitForResume(30);
                cameraContext.close2();
                setResultDetail(this.detail, 4);
                resultCode = 4;
                return resultCode;
            }
        }
    }
}
