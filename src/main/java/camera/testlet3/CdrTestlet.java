/*
 * Runs a CDR test on one camera through sysfs files. executeImpl parses the arg4 fields, writes
 * the CDR value and this camera's fast AEC entry, resets the result file to "none" and records the
 * hardware parameters, then starts a preview with this object as its listener. A Timer running
 * TimerCallbackTask type 0 polls the result file every 200 ms. readCdrResult sets cdrMode and
 * cdrStatus from that file, and stopTimer wakes the waiting executeImpl, which also stops waiting
 * after running_time. The test passes only while cdrMode stays empty; otherwise the detail is
 * "<cdrStatus>_<cdrMode>" with -3, and a failing preview reports the same way through
 * onTestletExecuted.
 */
package camera.testlet3;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.util.Range;
import android.view.ViewGroup;

import app.camera.CameraController;
import app.camera.MultiCameraManager;
import app.camera.service.CaptureMode;
import app.camera.sysfs.FactoryUtil;
import app.util.AtCommandParameterParser;
import app.listener.TestletListener;
import camera.testlet.BaseTestlet;
import camera.testlet.PreviewAtCommandTestlet;
import camera.testlet.SettingsApplier;
import app.log.LogHelper;

import com.sec.android.app.camera.feature.Feature;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CdrTestlet extends BaseTestlet implements TestletListener {
    /**
     * Static, so concurrent instances do not interleave their read-modify-write of the shared fast
     * AEC file.
     */
    public static final Object cdrLock = new Object();
    public String cameraType;
    public String fastAecMode;
    public Timer pollTimer;
    public String cdrValue = null;
    /**
     * Both ends inclusive: cdr_value must parse as hex to 0 through 255.
     */
    public Range valueRange = new Range(Integer.valueOf(0), Integer.valueOf(255));
    public int runningTime = 0;
    /**
     * Written from the timer thread and read by executeImpl, hence volatile; it stays "0" unless a
     * result is read.
     */
    public volatile String cdrStatus = "0";
    /**
     * Null means no CDR result was seen; any non-empty mode is a failure label.
     */
    public volatile String cdrMode = null;
    /**
     * Hardware parameter values read before the preview; when the result reports I2C, each entry
     * goes to SettingsApplier along with freshly read values.
     */
    public final LinkedHashMap hwParams = new LinkedHashMap<>();
    public String hwParamPath = null;
    public final List parameterNames;
    public String defaultCdrValues;

    public CdrTestlet(CameraController cameraContext, ViewGroup container, TestletListener listener, Intent statusIntent, ArrayList parameterNames) {
        super(cameraContext, container, listener, statusIntent);
        this.tag = "GARLEVEL/CDRTestlet:" + Integer.toHexString(System.identityHashCode(this));
        this.parameterNames = parameterNames.subList(1, parameterNames.size());
        // Template used when the per-camera cam1 result file is absent; every "0x8" in it is
        // replaced by the requested value.
        this.defaultCdrValues = "0x278,0x8,0x00,0x678,0x8,0x00,0xa78,0x8,0x00";
    }

    @Override
    public final void stopTest() {
        // Cancels polling first; stopTimer also resumes any wait in executeImpl.
        Log.i(this.tag, "stopTest");
        stopTimer();
        super.stopTest();
    }

    /**
     * Reads each field by its position in parameterNames; a NumberFormatException from any numeric
     * field returns false.
     */
    public boolean parseArguments(List params) {
        boolean valid = true;
        this.fastAecMode = (String) params.get(this.parameterNames.indexOf("fast_aec"));
        // fast_aec must be exactly "ON" or "OFF", case-sensitive.
        if (!"ON".equals(this.fastAecMode)) {
            if (!"OFF".equals(this.fastAecMode)) {
                return false;
            }
        }
        this.cameraType = (String) params.get(this.parameterNames.indexOf("camera_type"));
        this.hwParamPath = this.cameraManager.getSysfsPath(this.cameraType, "hwparam");
        try {
            String rawCdrValue = (String) params.get(this.parameterNames.indexOf("cdr_value"));
            // "NA" skips the range check. Otherwise an optional 0x prefix in either case is
            // dropped and the rest parsed as hex: "0x1F" gives 31 and passes, while "0x100" gives
            // 256 and fails.
            if ("NA".equals(rawCdrValue)) {
                this.cdrValue = "NA";
            } else {
                this.cdrValue = rawCdrValue.replaceFirst("(?i)^0x", "");
                Log.d(this.tag, "ValueRange " + this.valueRange + ", " + this.cdrValue + ", " + Integer.parseInt(this.cdrValue, 16));
                if (!this.valueRange.contains(Integer.valueOf(Integer.parseInt(this.cdrValue, 16)))) {
                    return false;
                }
            }
            // running_time must be 0 to 100000; it is the wait passed to waitForResume while
            // polling.
            this.runningTime = Integer.parseInt((String) params.get(this.parameterNames.indexOf("running_time")));
            if (this.runningTime < 0) {
                valid = false;
            } else if (this.runningTime > 100000) {
                valid = false;
            } else if (this.parameterNames.indexOf("mode_index") >= 0) {
                String idx = (String) params.get(this.parameterNames.indexOf("mode_index"));
                if (Integer.parseInt(idx) < 0) {
                    valid = false;
                } else {
                    Log.d(this.tag, "mode index=" + idx);
                }
            }
            return valid;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Position of cameraType in the multi-camera holder list, or 0 when there is no manager or the
     * type is absent.
     */
    public final int getCameraIndex() {
        int cameraIndex = 0;
        if (MultiCameraManager.instance != null) {
            MultiCameraManager mcm = MultiCameraManager.instance;
            String str = this.cameraType;
            CopyOnWriteArrayList holder = (CopyOnWriteArrayList) mcm.holder;
            if (holder.contains(str)) {
                cameraIndex = holder.indexOf(str);
            }
        }
        Log.d(this.tag, "cameraIndex: " + cameraIndex);
        return cameraIndex;
    }

    /**
     * Builds the comma-joined fast AEC file content, with this camera's slot set to status and the
     * other slots kept from the file.
     */
    public final String buildFastAecSetting(String status) {
        String[] fastAecSettings;
        String str;
        int cameraIdx;
        LogHelper.logWithTag(new StringBuilder("getFastAecSetting E "), this.cameraType, this.tag);
        if (MultiCameraManager.instance != null) {
            fastAecSettings = new String[((CopyOnWriteArrayList) MultiCameraManager.instance.holder).size()];
        } else {
            fastAecSettings = new String[1];
        }
        // With several cameras the file's entries are padded or cut to the camera count: 3
        // cameras, file "on,off", index 2 and status "off" give "on,off,off", and missing entries
        // become "".
        if (fastAecSettings.length > 1) {
            String fastAecStatus = FactoryUtil.readLine("/sys/class/camera/rear/cam_cdr_fastaec");
            Log.i(this.tag, "getFastAecSetting: " + fastAecStatus);
            String[] fastAecStatusArray;
            if (TextUtils.isEmpty(fastAecStatus)) {
                fastAecStatusArray = new String[0];
            } else {
                fastAecStatusArray = fastAecStatus.split(",");
            }
            for (cameraIdx = 0; cameraIdx < fastAecSettings.length; cameraIdx++) {
                if (fastAecStatusArray.length <= cameraIdx) {
                    str = "";
                } else {
                    str = fastAecStatusArray[cameraIdx];
                }
                fastAecSettings[cameraIdx] = str;
            }
            fastAecSettings[getCameraIndex()] = status;
        } else {
            fastAecSettings[0] = status;
        }
        LogHelper.logWithTag(new StringBuilder("getFastAecSetting X ").append(this.cameraType).append(", ").append(status).append(" : "), Arrays.toString(fastAecSettings), this.tag);
        return TextUtils.join(",", fastAecSettings);
    }

    /**
     * Uses the shared cam_cdr_result file when it exists, else the per-camera file numbered from
     * 1, so camera index 1 gives cam2_cdr_result; cdrValuePath follows the same rule for the value
     * file.
     */
    public final String cdrResultPath() {
        return "/sys/class/camera/rear/".concat("cam" + (FactoryUtil.checkFileExists("/sys/class/camera/rear/cam_cdr_result") ? "" : String.valueOf(getCameraIndex() + 1)) + "_cdr_result");
    }

    public final String cdrValuePath() {
        return "/sys/class/camera/rear/".concat("cam" + (FactoryUtil.checkFileExists("/sys/class/camera/rear/cam_cdr_value") ? "" : String.valueOf(getCameraIndex() + 1)) + "_cdr_value");
    }

    /**
     * Returns null for an empty value and "NA" unchanged; otherwise fills a template with the
     * value and strips every "0x".
     */
    public String buildCdrSetting() {
        String newCdrValue;
        if (TextUtils.isEmpty(this.cdrValue)) {
            LogHelper.logWithTagValue(new StringBuilder("cdr value: "), this.cdrValue, this.tag);
            return null;
        } else if ("NA".equals(this.cdrValue)) {
            newCdrValue = "NA";
            return newCdrValue;
        } else {
            // Without cam1_cdr_result the default template is used, else "<camera id>,0x8". Value
            // "1F" on camera id "2" gives "2,1F", and the default gives
            // "278,1F,00,678,1F,00,a78,1F,00".
            if (!FactoryUtil.checkFileExists("/sys/class/camera/rear/cam1_cdr_result")) {
                newCdrValue = this.defaultCdrValues;
            } else {
                newCdrValue = this.cameraManager.getCameraId(this.cameraType) + ",0x8";
            }
            newCdrValue = newCdrValue.replace("0x8", this.cdrValue);
            newCdrValue = newCdrValue.replace("0x", "");
            LogHelper.logPair("cdr value: ", newCdrValue, this.tag);
            return newCdrValue;
        }
    }

    /**
     * Synchronized so the timer thread and executeImpl cannot both cancel; only the call that
     * finds a timer resumes the test, so repeated calls do nothing.
     */
    public final synchronized void stopTimer() {
        if (this.pollTimer != null) {
            Log.d(this.tag, "timer stopped");
            this.pollTimer.cancel();
            this.pollTimer = null;
            resumeTest();
        }
    }

    /**
     * Called on each timer tick and on preview failure; an empty or "none" result leaves the timer
     * running.
     */
    public final void readCdrResult() {
        try {
            String status = FactoryUtil.readLine(cdrResultPath());
            Log.d(this.tag, "cdrResult : " + status);
            if (!(TextUtils.isEmpty(status) || "none".equals(status))) {
                // The first field selects the mode ("0" MIPI, "1" I2C, any other value leaves
                // cdrMode empty) and the second is the status, so "1,3" gives I2C with status "3".
                // A single-field line throws and ends as FORMAT.
                String[] cdrResult = status.split(",");
                if ("0".equals(cdrResult[0])) {
                    this.cdrMode = "MIPI";
                } else if ("1".equals(cdrResult[0])) {
                    this.cdrMode = "I2C";
                    HashMap previousHwParams = new HashMap();
                    // For I2C, the current hardware parameters are read, and each recorded
                    // baseline entry is handed to SettingsApplier along with them.
                    readHwParams(previousHwParams);
                    this.hwParams.forEach(new SettingsApplier(this, previousHwParams, 2));
                }
                this.cdrStatus = cdrResult[1];
                stopTimer();
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.cdrMode = "FORMAT";
            stopTimer();
        }
    }

    /**
     * Parses "key":"value" pairs from the hwparam file and keeps keys that contain "I2C" and whose
     * second "_" segment is not "COM", stored as an int under that segment: "I2C_X_N":"5" puts
     * X=5.
     */
    public final void readHwParams(HashMap previousHwParams) {
        String fullHwParam = FactoryUtil.readLine(this.hwParamPath);
        Log.i(this.tag, "getHwParam: " + fullHwParam);
        Pattern pattern = Pattern.compile("\"(\\w+)\":\"(\\w+)\"[,]?");
        try {
            String sensor;
            String hwParamValue;
            Matcher matcher = pattern.matcher(fullHwParam);
            while (matcher.find()) {
                sensor = matcher.group(1);
                hwParamValue = matcher.group(2);
                boolean I2CSensor = sensor.contains("I2C") && !sensor.split("_")[1].equals("COM");
                if (I2CSensor) {
                    previousHwParams.put(sensor.split("_")[1], Integer.parseInt(hwParamValue));
                }
            }
        } catch (NullPointerException e) {
            Log.e(this.tag, e.toString());
        }
        Log.i(this.tag, "getHwParam: " + previousHwParams);
    }

    @Override
    public final int executeImpl() throws InterruptedException {
        // Proceeds only with no multi-camera manager, a single camera, or an existing
        // cam2_cdr_result file; otherwise it returns -3 without a detail.
        if (MultiCameraManager.instance == null || ((CopyOnWriteArrayList) MultiCameraManager.instance.holder).size() <= 1 || FactoryUtil.checkFileExists("/sys/class/camera/rear/cam2_cdr_result")) {
            String nArg = AtCommandParameterParser.normalize(this.statusIntent.getStringExtra("arg4"));
            List paramList = null;
            if (!TextUtils.isEmpty(nArg)) {
                Log.i(this.tag, "arg4 = " + nArg);
                String[] nArg2 = nArg.split(",");
                Log.d(this.tag, "ParameterNames " + this.parameterNames);
                // The field count must be the parameterNames size plus one, and the first field is
                // dropped; a wrong count, an empty arg4 or a failed parse ends with the SETTING
                // detail.
                if (nArg2.length == 1 + this.parameterNames.size()) {
                    paramList = Arrays.asList(nArg2).subList(1, nArg2.length);
                }
            }
            if (paramList != null) {
                if (parseArguments(paramList)) {
                    // The result file must exist before anything is written.
                    if (!FactoryUtil.checkFileExists(cdrResultPath())) {
                        setResultCode(-3);
                        return -3;
                    }
                    String newCdrValue = buildCdrSetting();
                    if (TextUtils.isEmpty(newCdrValue)) {
                        Log.e(this.tag, "wrong CDR value!!");
                    } else if (!FactoryUtil.checkFileExists(cdrValuePath()) || "NA".equals(this.cdrValue) || FactoryUtil.writeSysfsTestValue(cdrValuePath(), newCdrValue)) {
                        boolean fastAecWritten = true;
                        synchronized (cdrLock) {
                            if (FactoryUtil.checkFileExists("/sys/class/camera/rear/cam_cdr_fastaec")) {
                                // The fast AEC file is written only if present, with the mode
                                // lower-cased to "on" or "off"; a failed write also ends with
                                // SETTING.
                                if (!FactoryUtil.writeSysfsTestValue("/sys/class/camera/rear/cam_cdr_fastaec", buildFastAecSetting(this.fastAecMode.toLowerCase()))) {
                                    Log.e(this.tag, "failed to write Fast AEC Setting!!");
                                    fastAecWritten = false;
                                }
                            }
                        }
                        if (fastAecWritten) {
                            // Clears the previous result so polling sees only this run's; a failed
                            // reset is only logged.
                            if (!FactoryUtil.writeSysfsTestValue(cdrResultPath(), "none")) {
                                Log.e(this.tag, "failed to write init cdr result!!");
                            }
                            // Baseline later handed to SettingsApplier when the result reports
                            // I2C.
                            readHwParams(this.hwParams);
                            // This object is the preview's listener, so a later preview failure
                            // arrives in onTestletExecuted.
                            PreviewAtCommandTestlet previewTestlet = new PreviewAtCommandTestlet(this.cameraContext, this.container, this, copyIntentWithExtra("arg4", this.cameraType), 0);
                            previewTestlet.setCameraId(this.cameraManager.getCameraId(this.cameraType));
                            previewTestlet.extraArg = "cdr_test";
                            if (Feature.isVstProduct()) {
                                previewTestlet.subTestlet.focusDistance = 0;
                                if (Feature.FEATURE_SUPPORT_SPLIT_PREVIEW) {
                                    this.cameraContext.updatePreview(this.cameraManager.getCameraId(this.cameraType), Integer.parseInt(this.cameraManager.getCameraId(this.cameraType)) % 2);
                                }
                                if (this.cameraManager.isTOFCamera(this.cameraManager.getCameraId(this.cameraType))) {
                                    previewTestlet.captureMode = CaptureMode.DEPTH;
                                    previewTestlet.targetMode = 1;
                                }
                            }
                            // A failed preview start still reads the result; if nothing is found,
                            // the mode defaults to ON.
                            if (previewTestlet.execute2() < 0) {
                                readCdrResult();
                                if (TextUtils.isEmpty(this.cdrMode)) {
                                    this.cdrMode = "ON";
                                }
                                setResultDetail(this.cdrStatus + "_" + this.cdrMode, -3);
                                return -3;
                            }
                            // Drops any timer left from a previous run so only one timer polls.
                            if (this.pollTimer != null) {
                                this.pollTimer.cancel();
                                this.pollTimer = null;
                            }
                            // Poll the CDR result while the preview runs
                            this.pollTimer = new Timer();
                            // Type 0 calls readCdrResult every 200 ms, starting at once; stopTimer
                            // inside it resumes the wait below before running_time ends.
                            this.pollTimer.scheduleAtFixedRate(new TimerCallbackTask(this, 0), 0, 200);
                            Log.d(this.tag, "timer started");
                            waitForResume(this.runningTime);
                            stopTimer();
                            // An empty cdrMode after the wait means no result was found, or one
                            // with an unrecognised first field, so the test passes with 3.
                            if (TextUtils.isEmpty(this.cdrMode)) {
                                setResultCode(3);
                                return 3;
                            }
                            setResultDetail(this.cdrStatus + "_" + this.cdrMode, -3);
                            return -3;
                        }
                    } else {
                        Log.e(this.tag, "failed to write CDR Setting!!");
                    }
                    this.cdrMode = "SETTING";
                    setResultDetail(this.cdrStatus + "_" + this.cdrMode, -3);
                    return -3;
                }
                this.cdrMode = "SETTING";
                setResultDetail(this.cdrStatus + "_" + this.cdrMode, -3);
                return -3;
            }
            this.cdrMode = "SETTING";
            setResultDetail(this.cdrStatus + "_" + this.cdrMode, -3);
            return -3;
        }
        setResultCode(-3);
        return -3;
    }

    @Override
    public final void onTestletExecuted(BaseTestlet testlet, int resultCode) {
        Log.i(this.tag, "onTestletExecuted: " + testlet.tag + ", status: " + resultCode);
        if (resultCode < 0) {
            synchronized (this) {
                readCdrResult();
                if (TextUtils.isEmpty(this.cdrMode)) {
                    this.cdrMode = "ON";
                }
                stopTimer();
                setResultDetail(this.cdrStatus + "_" + this.cdrMode, -3);
                notifyListener(-3);
                resumeTest();
            }
        }
    }
}
