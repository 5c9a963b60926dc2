/*
 * Runs a multi-camera tilt calibration or verification and manages the per-pair calibration info
 * files behind it. The static helpers read feature-configured camera pairs, which are flat lists
 * read in steps of three with two camera ids at the start of each triple, and check or delete the
 * info file for each pair. initialize() loads the settings for a command's cal type into the
 * fields, records each camera's module id in tiltCal and counts the captures. startCalibration()
 * then passes those fields to tiltCal and the native library, and updateCalResultToEfs() writes
 * the results back, so initialize() must run first. tiltCal must already be set before
 * initialize(), because initialize() writes into it.
 */
package com.sec.android.app.camera.processor.norritra;

import app.camera2.CalibrationInfoSource;
import app.camera2.DeviceTotalInfo;

import app.norritra.IntegerUnboxer;
import app.norritra.TiltCalibrationUtils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import app.camera.sysfs.CameraUtils;
import app.camera.sysfs.FactoryUtil;
import app.camera.sysfs.AppLog;

import app.camera4.ImageFrame;

import com.sec.android.app.camera.feature.Feature;

import app.log.LogHelper;

import text.StringUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.opencv.core.Mat;

public final class NorritraManager {
    /**
     * Shared handle; setGuideBoxPoints does nothing while this is null.
     */
    public static NorritraManager instance;
    public Context context;
    /**
     * When set, getContext() uses this reference instead of the strong context field.
     */
    public WeakReference contextRef;
    public String calCommand; // passed command string.
    public String calType; // command-specific string
    public String chartInfo;
    /**
     * Set by initialize() to the number of distinct cameras, multiplied by 4 for the as_cal types;
     * startCalibration() passes it on as the total image count.
     */
    public int numCaptures;
    public Map calSpecs; // command-specific settings
    public List cameras;
    /**
     * A flat list of triples; only the first two entries of each triple are read as camera ids.
     */
    public List calPairs;
    public List readPairs;
    public MultiCameraTiltCalibrator tiltCal;
    public boolean alignResultUsed;
    public boolean backgroundResultUsed;

    /**
     * For each configured pair, deletes the pair's info file using the ids in the order
     * orderCameraIds gives. Returns false at the first failed delete, so later pairs stay
     * untouched.
     */
    public static boolean areCalFilesPresent(Context context, String cal) {
        List norritraPair = Feature.getFeatures(context).getNorritraPair(cal);
        if (norritraPair == null) {
            Log.e("GARLEVEL/NorritraManager", "Cal pair not defined");
            return false;
        }
        for (int i = 0; i < norritraPair.size(); i += 3) {
            int[] orderedIds = TiltCalibrationUtils.orderCameraIds(((Integer) norritraPair.get(i)).intValue(), ((Integer) norritraPair.get(i + 1)).intValue());
            if (!FactoryUtil.deleteCalibrationInfo(TiltCalibrationUtils.buildInfoFileName(orderedIds[0], orderedIds[1]))) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when every pair of the cal type (same stride-3 walk as areCalFilesPresent) has valid
     * calibration data in its EFS info file.
     */
    public static boolean checkCalData(Context context, String cal) {
        List norritraPair = Feature.getFeatures(context).getNorritraPair(cal);
        if (norritraPair == null) {
            Log.e("GARLEVEL/NorritraManager", "Cal pair not defined");
            return false;
        }
        for (int i = 0; i < norritraPair.size(); i += 3) {
            int[] orderedIds = TiltCalibrationUtils.orderCameraIds(((Integer) norritraPair.get(i)).intValue(), ((Integer) norritraPair.get(i + 1)).intValue());
            String fileName = TiltCalibrationUtils.buildInfoFileName(orderedIds[0], orderedIds[1]);
            if (!TiltCalibrationUtils.isValidCalData(FactoryUtil.readCalibrationInfo(fileName))) {
                Log.e("GARLEVEL/NorritraManager", "checkCalData: invalid cal data " + fileName);
                return false;
            }
        }
        return true;
    }

    /**
     * Empty and unknown commands map to cal1. The match ignores case because the command is
     * upper-cased with Locale.US, so "cs_norritra_2" gives as_cal2.
     */
    public static String toCalType(String command) {
        if (TextUtils.isEmpty(command)) {
            return "cal1";
        }
        switch (command.toUpperCase(Locale.US)) {
            case "NORRITRA_OIS":
            case "NORRITRA_INIT_DATA_2":
            case "NORRITRA_VERI_2":
                return "cal2";
            case "CS_NORRITRA":
            case "CS_NORRITRA_1":
                return "as_cal1";
            case "CS_NORRITRA_2":
                return "as_cal2";
            case "NORRITRA_2":
            case "NORRITRA_READ_2":
                return "cal2";
            default:
                return "cal1";
        }
    }

    /**
     * Takes the fourth comma-separated field of the first chart info entry. Returns "1" when no
     * chart info is configured or the list is empty.
     */
    public static String getChartCode(Context context, String cal) {
        List norritraChartInfo = Feature.getFeatures(context).getNorritraChartInfo(cal);
        if (norritraChartInfo == null) {
            return "1";
        }
        Iterator it = norritraChartInfo.iterator();
        return it.hasNext() ? ((String) it.next()).split(",")[3] : "1";
    }


    /**
     * Returns 1 or 0 rather than a boolean, because the value is passed straight to
     * FactoryUtil.setNorritraError.
     */
    public static int isCal2Type(String command) {
        if (TextUtils.isEmpty(command)) {
            return 0;
        }
        // cal2 comes from NORRITRA_OIS, NORRITRA_INIT_DATA_2, NORRITRA_VERI_2, NORRITRA_2 and
        // NORRITRA_READ_2, and as_cal2 comes from CS_NORRITRA_2.
        if ("cal2".equalsIgnoreCase(toCalType(command)) || "as_cal2".equalsIgnoreCase(toCalType(command))) {
            return 1;
        }
        return 0;
    }

    public static int getCalCameraCount(Context context) {
        // Returns 2 when cameras are configured for cal2, otherwise 1.
        return Feature.getFeatures(context).getNorritraCameras("cal2") != null ? 2 : 1;
    }

    /**
     * Expects a name such as "<cam>_<cam>": the first two underscore-separated parts are parsed as
     * camera ids and ordered, and the matching info file is read. An empty name yields null.
     */
    public static byte[] readCalFile(String fileNameString) {
        String calFileNameByPair;
        byte[] calData;
        Log.i("GARLEVEL/NorritraManager", "readEfsFile " + fileNameString);
        if (TextUtils.isEmpty(fileNameString)) {
            Log.e("GARLEVEL/NorritraManager", "getCalFileNameByPair null pair info");
            calFileNameByPair = null;
        } else {
            String[] cameraNames = fileNameString.split("_");
            // A name without an underscore leaves cameraNames with a single element, so indexing
            // [1] throws.
            int[] orderedIds = TiltCalibrationUtils.orderCameraIds(TiltCalibrationUtils.parseCameraId(cameraNames[0]), TiltCalibrationUtils.parseCameraId(cameraNames[1]));
            calFileNameByPair = TiltCalibrationUtils.buildInfoFileName(orderedIds[0], orderedIds[1]);
        }
        if (TextUtils.isEmpty(calFileNameByPair)) {
            LogHelper.logWithValue("readEfsFile failed to get file name : ", fileNameString, "GARLEVEL/NorritraManager");
            calData = null;
        } else {
            // TextUtils.isEmpty(null) is true, so the pair's info file name is used as built.
            String verificationFileName = TextUtils.isEmpty(null) ? calFileNameByPair : StringUtils.withPrefix(calFileNameByPair, null);
            calData = FactoryUtil.readCalibrationInfo(verificationFileName);
        }
        return calData;
    }

    public static void setGuideBoxPoints(int leftX, int leftY, String strIndex, int resolutionIndex) {
        if (instance != null) {
            // strIndex is parsed into a float array before it is passed to the native call.
            NorritraLibraryManager.nativeSetGuideBoxPoints(leftX, leftY, CameraUtils.parseFloatArray(strIndex), resolutionIndex);
        }
    }

    public Context getContext() {
        WeakReference weakReference = this.contextRef;
        // Once contextRef is set, a cleared reference returns null rather than falling back to the
        // context field.
        return weakReference != null ? (Context) weakReference.get() : this.context;
    }

    /**
     * For each pair, deletes the pair's info file and then every extra file from calInfoSource.
     * Returns false at the first failed delete.
     */
    public boolean checkCalFiles(CalibrationInfoSource calInfoSource) {
        if (this.calPairs == null) {
            Log.e("GARLEVEL/NorritraManager", "Cal pair not defined");
            return false;
        }
        for (int i = 0; i < this.calPairs.size(); i += 3) {
            int[] orderedIds = TiltCalibrationUtils.orderCameraIds(((Integer) this.calPairs.get(i)).intValue(), ((Integer) this.calPairs.get(i + 1)).intValue());
            String fileName = TiltCalibrationUtils.buildInfoFileName(orderedIds[0], orderedIds[1]);
            if (!FactoryUtil.deleteCalibrationInfo(fileName)) {
                return false;
            }
            if (calInfoSource != null) {
                for (String extraFile : calInfoSource.getExtraCalFiles()) {
                    // Extra names without the tilt-calibration prefix are treated as suffixes: an
                    // extra "_x" for pair file F becomes F + "_x".
                    if (!extraFile.startsWith("camera_tilt_calibration_info_")) {
                        extraFile = fileName.concat(extraFile);
                    }
                    if (!FactoryUtil.deleteCalibrationInfo(extraFile)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
        // Only logs the identity hash, and only when memory debugging is enabled.
        if (Feature.FEATURE_SUPPORT_MEMORY_DEBUG) {
            Log.d("GARLEVEL/NorritraManager", "finalize: " + Integer.toHexString(System.identityHashCode(this)));
        }
    }

    public boolean initialize(String command, boolean skipAlign, boolean skipBackground,
                              CalibrationInfoSource calInfo) {
        if (TextUtils.isEmpty(command)) {
            return false;
        }
        int captureCount = 0;
        Log.i("GARLEVEL/NorritraManager", "initialize " + command + " " + skipAlign + " " + skipBackground);
        // Upper-casing here lets needsCameraOpen and startCalibration use plain case-sensitive
        // checks.
        this.calCommand = command.toUpperCase(Locale.US);
        this.calType = toCalType(this.calCommand);

        try {
            this.cameras = Feature.getFeatures(getContext()).getNorritraCameras(this.calType);
            this.calPairs = Feature.getFeatures(getContext()).getNorritraPair(this.calType);
            this.readPairs = Feature.getFeatures(getContext()).getNorritraReadPair(this.calType);
            // String.join throws on a null chart info list, so an unconfigured chart ends up in
            // the catch below as error 10001.
            this.chartInfo = String.join("", Feature.getFeatures(getContext()).getNorritraChartInfo(this.calType));
            // The skip flags override the feature settings: either flag set to true forces its
            // result flag to false.
            this.backgroundResultUsed = !skipBackground && Feature.getFeatures(getContext()).isNorritraBackgroundResultSupported(this.calType);
            this.alignResultUsed = !skipAlign && Feature.getFeatures(getContext()).isNorritraAlignResultUsed(this.calType);
            this.calSpecs = Feature.getFeatures(getContext()).getCalSpec(this.calType);
        } catch (Exception e) {
            Log.e("GARLEVEL/NorritraManager", "###FEATURE NOT LOADED " + e);
            FactoryUtil.reportError("A", 10001);
            return false;
        }
        // Any missing camera, pair or read-pair list makes initialization fail with the same error
        // code as a load exception.
        if (this.cameras == null || this.calPairs == null || this.readPairs == null) {
            Log.e("GARLEVEL/NorritraManager", "###FEATURE NOT DEFINED");
            FactoryUtil.reportError("A", 10001);
            return false;
        }

        HashMap<String, String> moduleIds = new HashMap<>();
        // Uses the camera groups from calInfo when given, otherwise the configured cameras. Each
        // element is itself a list of camera names.
        Iterator iterator = (calInfo == null ? this.cameras : calInfo.getCameraGroups()).iterator();
        while (iterator.hasNext()) {
            for (String cameraName : (List<String>) iterator.next()) {
                // Each name is handled once across all groups. For example, groups [[A,B],[A,C]]
                // give three module-id lookups and captureCount 3.
                if (!moduleIds.containsKey(cameraName)) {
                    int cameraId = TiltCalibrationUtils.parseCameraId(cameraName);
                    String moduleId = DeviceTotalInfo.readModuleId(cameraName);
                    // RT1 falls back to RW1's module id when its own is empty.
                    if ("RT1".equals(cameraName) && TextUtils.isEmpty(moduleId)) {
                        Log.e("GARLEVEL/NorritraManager", "No module id of " + cameraName);
                        moduleId = DeviceTotalInfo.readModuleId("RW1");
                    }
                    // Null becomes an empty string, so tiltCal's map never receives a null id.
                    if (moduleId == null) {
                        moduleId = "";
                    }
                    MultiCameraTiltCalibrator tiltCal = this.tiltCal;
                    AppLog.info("GARLEVEL/MultiCameraTiltCal", "setIdInfo: " + cameraId + ", moduleId : " + moduleId);
                    tiltCal.mCalMapByIndex.put(cameraId, moduleId);
                    moduleIds.put(cameraName, moduleId);
                    captureCount++;
                }
            }
        }

        this.numCaptures = captureCount;
        // The as_cal types take four captures per camera, so three cameras give 12.
        if (this.calType.equals("as_cal1") || this.calType.equals("as_cal2")) {
            this.numCaptures *= 4;
        }
        Log.i("GARLEVEL/NorritraManager", "initialize: cal type " + this.calType);
        Log.i("GARLEVEL/NorritraManager", "initialize: cameras " + this.cameras);
        Log.i("GARLEVEL/NorritraManager", "initialize: num of captures " + this.numCaptures);
        Log.i("GARLEVEL/NorritraManager", "initialize: cal pair " + this.calPairs);
        Log.i("GARLEVEL/NorritraManager", "initialize: read pair " + this.readPairs);
        Log.i("GARLEVEL/NorritraManager", "initialize: chart info " + this.chartInfo);
        Log.i("GARLEVEL/NorritraManager", "initialize: background result " + this.backgroundResultUsed);
        Log.i("GARLEVEL/NorritraManager", "initialize: align result used " + this.alignResultUsed);
        return true;
    }

    /**
     * The camera can be skipped only when align results are used, the command is neither a _VERI
     * nor an _OIS command, and a saved NORRITRA_ALIGN_<name>.jpg already exists.
     */
    public boolean needsCameraOpen(String cameraName) {
        if (!this.alignResultUsed) {
            return true;
        }
        if (this.calCommand.contains("_VERI") || this.calCommand.contains("_OIS")) {
            return true;
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(TiltCalibrationUtils.calDataDir);
        stringBuilder.append(File.separator);
        stringBuilder.append("NORRITRA_ALIGN_");
        stringBuilder.append(cameraName);
        stringBuilder.append(".jpg");
        String alignImgPath = stringBuilder.toString();
        AppLog.info("GARLEVEL/NorritraManager", "needToOpenCamera " + alignImgPath);
        return !FactoryUtil.checkFileExists(alignImgPath);
    }

    public boolean pushImage(ImageFrame frame, String cameraName, String logTag) {
        boolean pushed;
        // Locking on tiltCal means frames from several cameras are pushed one at a time.
        synchronized (this.tiltCal) {
            Log.i("GARLEVEL/NorritraManager", "pushImage: " + cameraName + " " + frame.tag);
            // RD1 frames go through as the raw Mat, while every other camera uses
            // getConverted(1.0f).
            Mat mat = "RD1".equals(cameraName) ? frame.getMat() : frame.getConverted(1.0f);

            pushed = this.tiltCal.pushImage(mat,
                    frame.image.getFormat(),
                    TiltCalibrationUtils.parseCameraId(cameraName), logTag);
        }
        return pushed;
    }

    /**
     * Recomputes calCommand and calType from command, but cameras, pairs, capture count and chart info
     * stay as initialize() loaded them.
     */
    public boolean startCalibration(final String command, int mode) {
        if (TextUtils.isEmpty(command)) {
            return false;
        }
        this.calCommand = command.toUpperCase(Locale.US);
        this.calType = toCalType(this.calCommand);
        // Resets the stored error to "none", flagged with whether the command is a cal2 type.
        FactoryUtil.setNorritraError("none", isCal2Type(this.calCommand));
        // A nonzero mode later switches the compensator to fixed px and sets the native Norritra
        // mode, but only in calibration mode.
        this.tiltCal.mEepromVersionMode = mode;
        AppLog.info("GARLEVEL/MultiCameraTiltCal", "setAsCenterMode " + mode);
        // Flattens the triples as they are, third entries included; the native init calls receive
        // this whole array.
        int[] pairs = this.calPairs.stream().mapToInt(new IntegerUnboxer()).toArray();
        Log.i("GARLEVEL/NorritraManager", "start: cal pair " + Arrays.toString(pairs));
        String upperCommand = this.calCommand;
        // 2: verification, 1: calibration
        int calMode = ("NORRITRA_VERI".equals(upperCommand) || "NORRITRA_VERI_1".equals(upperCommand) || "NORRITRA_VERI_2".equals(upperCommand)) ?
                2 : 1;
        MultiCameraTiltCalibrator tiltCal = this.tiltCal;
        String testCommand = this.calCommand;
        int captureCount = this.numCaptures;
        String chartInfo = this.chartInfo;
        boolean backgroundResult = this.backgroundResultUsed;
        AppLog.info("GARLEVEL/MultiCameraTiltCal", "initialize: E");
        tiltCal.mProcessingMode = calMode;
        tiltCal.mFloatValues = CameraUtils.parseFloatArray(chartInfo);
        tiltCal.mTotalImageCount = captureCount;
        tiltCal.mSyncImageCount = 0;
        tiltCal.mCommand = testCommand;
        tiltCal.mBGResult = backgroundResult;
        // Mock indexing is set up only for eight or more captures: 12 gives index 0 and any other
        // count gives 1. Frames per image is count/4, for example 12 → 3 and 8 → 2.
        if (captureCount >= 8) {
            if (captureCount == 12) {
                tiltCal.mMockImageIndexX = 0;
            } else {
                tiltCal.mMockImageIndexX = 1;
            }
            tiltCal.mMockImageCounter = 0;
            tiltCal.mMockFramesPerImage = captureCount / 4;
            LogHelper.logBuilder(new StringBuilder("initialize mCalStep : ").append(tiltCal.mMockImageIndexX).append(", stepDivider : "), tiltCal.mMockFramesPerImage, "GARLEVEL/MultiCameraTiltCal");
        }
        AppLog.info("GARLEVEL/MultiCameraTiltCal", "initialize pairs : " + Arrays.toString(pairs));
        AppLog.info("GARLEVEL/MultiCameraTiltCal", "initialize backgroundResult : " + backgroundResult);
        // Each pair is encoded as first*10+second, so (2,0) becomes 20. The verification loop
        // decodes it with /10 and %10, which only round-trips single-digit ids.
        tiltCal.mPairs = new int[pairs.length / 3];
        for (int i = 0; i < pairs.length; i += 3) {
            tiltCal.mPairs[i / 3] = (pairs[i] * 10) + pairs[i + 1];
        }
        String imageLogTag;
        // A command ending in "_2" gets tag "2", a listed supported command gets "O", and anything
        // else gets "1". The tag is passed to native init as bytes.
        if (TextUtils.isEmpty(testCommand)) {
            AppLog.error("GARLEVEL/MultiCameraTiltCal", "getImageLogTag null testCommand input");
            imageLogTag = "";
        } else if (testCommand.endsWith("_2")) {
            AppLog.info("GARLEVEL/MultiCameraTiltCal", "getImageLogTag set log tag 2 : ".concat(testCommand));
            imageLogTag = "2";
        } else if (Arrays.asList(MultiCameraTiltCalibrator.supportedCommands).contains(testCommand)) {
            AppLog.info("GARLEVEL/MultiCameraTiltCal", "getImageLogTag set log tag O : ".concat(testCommand));
            imageLogTag = "O";
        } else {
            AppLog.info("GARLEVEL/MultiCameraTiltCal", "getImageLogTag set log tag 1 : ".concat(testCommand));
            imageLogTag = "1";
        }

        // The data directory must exist before the erase writes and the native run that follow.
        FactoryUtil.makeDirectory(TiltCalibrationUtils.calDataDir, true, true, true);

        if (calMode != 1) {
            AppLog.info("GARLEVEL/MultiCameraTiltCal", "initialize: MODE_VERIFICATION");
            int[] pairIds = tiltCal.mPairs;
            AppLog.debug("GARLEVEL/MultiCameraTiltCal", "eraseEfsVerification");
            // Reserves 316 bytes per pair. The loop below fills each pair's slot from the start of
            // its info file.
            tiltCal.mCalResult = new byte[pairIds.length * 316];
            boolean erased = true;
            for (int i = 0; i < pairIds.length; i++) {
                int pairId = pairIds[i];
                String fileName = TiltCalibrationUtils.buildInfoFileName(pairId / 10, pairId % 10);
                byte[] calData = FactoryUtil.readCalibrationInfo(fileName);
                // A missing or invalid info file stops the loop with error 10007, and error 10002
                // is reported below.
                if (!TiltCalibrationUtils.isValidCalData(calData)) {
                    AppLog.error("GARLEVEL/MultiCameraTiltCal", "eraseEfsVerification: FAILED TO READ EFS DATA");
                    FactoryUtil.reportError("A", 10007);
                    erased = false;
                    break;
                }
                if (tiltCal.mCalDataMap == null) {
                    tiltCal.mCalDataMap = new HashMap<>();
                }
                // The map keeps the same array that is cleared and saved just after, so it holds
                // the cleared contents.
                tiltCal.mCalDataMap.put(pairId, calData);
                // Clears the 12 bytes at offset 722 before the data is written back
                for (int j = 0; j < 12; j++) {
                    calData[j + 722] = 0;
                }
                // Pair index 1 fills mCalResult bytes 316 to 631.
                for (int j = 0; j < 316; j++) {
                    tiltCal.mCalResult[(i * 316) + j] = calData[j];
                }
                // Writes the cleared data back to the same file; a failed write reports 10008 and
                // stops the loop.
                if (!FactoryUtil.saveCalibrationBytes(fileName, calData, true)) {
                    AppLog.error("GARLEVEL/MultiCameraTiltCal", "eraseEfsVerification: fail to write");
                    FactoryUtil.reportError("A", 10008);
                    erased = false;
                    break;
                }
            }
            if (erased) {
                // Verification starts natively only when every pair was read, cleared and saved.
                NorritraLibraryManager.nativeInitVerification(captureCount, pairs, tiltCal.mFloatValues, tiltCal.mCalResult, imageLogTag.getBytes());
            } else {
                FactoryUtil.reportError("A", 10002);
                return false;
            }
        } else {
            AppLog.info("GARLEVEL/MultiCameraTiltCal", "initialize: MODE_CALIBRATION");
            // Calibration cannot start without EEPROM data and reports "H" 10001 instead.
            if (!tiltCal.loadEeprom()) {
                FactoryUtil.reportError("H", 10001);
                return false;
            }
            if (tiltCal.mEepromVersionMode != 0) {
                LogHelper.logBuilder(new StringBuilder("initialize: setNorritraMode : "), tiltCal.mEepromVersionMode, "GARLEVEL/MultiCameraTiltCal");
                NorritraDisparityCompensator compensator = tiltCal.mDisparityCompensator;
                if (compensator != null) {
                    // Fixed px applies only when a compensator exists; the native mode is set
                    // either way.
                    compensator.useFixedPx = true;
                    AppLog.info(compensator.logTag, "setAsCenterMode " + compensator.useFixedPx);
                }
                NorritraLibraryManager.nativeSetNorritraMode(tiltCal.mEepromVersionMode);
            }
            NorritraLibraryManager.nativeInitCalibration(captureCount, pairs, tiltCal.mFloatValues, imageLogTag.getBytes());
        }
        AppLog.info("GARLEVEL/MultiCameraTiltCal", "initialize: X");

        return true;
    }

    /**
     * Copies each pair's 316-byte slice of calResult, at offset pairIndex*316, over the first 316
     * bytes of that pair's existing info file. calResult must therefore hold at least 316 bytes
     * per pair, or arraycopy throws.
     */
    public void updateCalResultToEfs(byte[] calResult) {
        for (int i = 0; i < this.calPairs.size(); i += 3) {
            int[] orderedIds = TiltCalibrationUtils.orderCameraIds(((Integer) this.calPairs.get(i)).intValue(), ((Integer) this.calPairs.get(i + 1)).intValue());
            String fileName = TiltCalibrationUtils.buildInfoFileName(orderedIds[0], orderedIds[1]);
            byte[] calData = FactoryUtil.readCalibrationInfo(fileName);
            if (calData == null || calData.length == 0) {
                Log.e("GARLEVEL/NorritraManager", "updateCalResultToEfs: fail to read file : " + fileName);
                // Returns at the first unreadable file, so pairs before it are already saved and
                // later ones are not written.
                return;
            }
            Log.i("GARLEVEL/NorritraManager", "updateCalResultToEfs: buffer length " + calData.length + ", data length : " + calResult.length);
            int pairIndex = i / 3;
            System.arraycopy(calResult, pairIndex * 316, calData, 0, 316);
            FactoryUtil.saveCalibrationBytes(fileName, calData, true);
        }
    }
}
