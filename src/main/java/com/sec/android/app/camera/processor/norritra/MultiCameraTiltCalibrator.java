/*
 * Runs a multi-camera tilt calibration or verification through a native library. Frames are pushed
 * one at a time, the native result is fetched, and it is merged into per-pair calibration byte
 * arrays. Those arrays come from the EEPROM, or from EFS files in self-repair mode 2, and are
 * written back through TiltCalWriter. loadEeprom must run first: it fills mCalDataMap, picks a
 * compensator by EEPROM version and builds the OIS hall checker, and all three share that map.
 * Each pair value is split as pair / 10 and pair % 10 into two camera indexes, so 21 gives cameras
 * 2 and 1. With mBGResult set, results are consumed internally on a background thread instead of
 * being returned.
 */
package com.sec.android.app.camera.processor.norritra;

import app.camera.DispatchTask;
import app.camera.service.StoragePaths;
import app.camera.sysfs.CameraUtils;
import app.camera.sysfs.FactoryUtil;
import app.camera.sysfs.AppLog;
import app.camera2.CalibrationInfoSource;
import app.log.LogHelper;
import app.norritra.BackgroundExceptionHandler;
import app.norritra.CalibrationField;
import app.norritra.EepromItem;
import app.norritra.OisHallPositionChecker;
import app.norritra.SensorCropCompensatorV4;
import app.norritra.TiltCalWriter;
import app.norritra.TiltCalibrationUtils;
import app.norritra.ZeroDisparitySensorCropCompensator;
import text.StringUtils;
import app.thread.BackgroundThread;

import com.sec.android.app.camera.feature.Feature;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.imgcodecs.Imgcodecs;

public final class MultiCameraTiltCalibrator {
    /**
     * getErrorPosition returns 1 for these commands. Index 0 alone selects the direct OIS-to-EFS
     * write in processResultInternally.
     */
    public static final String[] supportedCommands = {"NORRITRA_OIS", "NORRITRA_520"};

    /**
     * Static, so every instance shares it. loadEeprom clears it on each run and, in mode 2, adds
     * the info file name of each pair whose EFS data was valid.
     */
    public static final ArrayList<String> repairedCalNames = new ArrayList();

    public byte[] mCalResult;
    /**
     * Maps a pair value to its calibration byte array. loadEeprom replaces it, and the same map
     * object is handed to the compensator and the hall checker, so in-place edits here are seen by
     * both.
     */
    public HashMap mCalDataMap;
    public NorritraSensorCropCompensator mDisparityCompensator;
    public final HashMap mAfPositionMap;
    /**
     * Maps a camera index to a string whose bytes loadEeprom copies into each pair's data. A
     * missing index copies nothing.
     */
    public final HashMap mCalMapByIndex;
    public EepromItem mEepromItem;
    /**
     * Value 2 selects self-repair: reference data comes from EFS files,
     * NorritraSelfRepairProcessor is used, and writeToEfs gets the self-repair flag.
     */
    public int mEepromVersionMode;
    public float[] mFloatValues;
    public OisHallPositionChecker mHallPositionChecker;
    public final Context mContext;
    /**
     * The feature flag sets exactly one of these two fields, so every context lookup tries the
     * weak reference first and falls back to the strong field.
     */
    public final WeakReference<Context> mContextRef;
    public String mCommand;
    /**
     * Divides the mock counter to pick a mock image number, so consecutive pushes reuse one file.
     * With 3, counter values 0 to 2 give image 0.
     */
    public int mMockFramesPerImage;
    public int mMockImageCounter;
    public int mMockImageIndexX;
    /**
     * Pair values to process, in the order that result blocks are laid out by the native library.
     */
    public int[] mPairs;
    /**
     * 0 makes pushImage fail, 1 is calibration and 2 is verification. getResultInContext and
     * uninit treat any value other than 1 or 2 respectively as the other mode.
     */
    public int mProcessingMode;
    public int mSyncImageCount;
    public int mTotalImageCount;
    public byte[] mVerificationResult;
    /**
     * When true, results are fetched on mBGThread and applied through processResultInternally
     * rather than returned.
     */
    public boolean mBGResult;
    public final BackgroundThread mBGThread;

    public MultiCameraTiltCalibrator(Context context) {
        // Priority and daemon flag are set before the thread is started in getResultInContext.
        BackgroundThread backgroundThread = new BackgroundThread();
        backgroundThread.priority = 10;
        backgroundThread.daemon = false;
        this.mBGThread = backgroundThread;
        this.mCalMapByIndex = new HashMap();
        new HashMap();
        new HashMap();
        this.mProcessingMode = 0;
        this.mTotalImageCount = 0;
        this.mSyncImageCount = 0;
        this.mFloatValues = new float[0];
        this.mCommand = null;
        this.mBGResult = false;
        this.mDisparityCompensator = null;
        this.mMockImageIndexX = 0;
        this.mMockImageCounter = 0;
        this.mMockFramesPerImage = 0;
        this.mEepromVersionMode = 0;
        this.mHallPositionChecker = null;
        this.mEepromItem = null;
        this.mAfPositionMap = new HashMap();
        this.mContextRef = Feature.FEATURE_SUPPORT_ENHANCE_MEMORY_USAGE ? new WeakReference<>(context) : null;
        this.mContext = Feature.FEATURE_SUPPORT_ENHANCE_MEMORY_USAGE ? null : context;
        if (Feature.FEATURE_SUPPORT_MEMORY_DEBUG) {
            Log.d("GARLEVEL/MultiCameraTiltCal", "create: " + Integer.toHexString(System.identityHashCode(this)));
        }
    }

    /**
     * Returns 1 for a command listed in supportedCommands or ending in "_2", and 0 otherwise,
     * including null or empty. For example "X_2" gives 1 and "X" gives 0. The logged value is one
     * more than the returned one.
     */
    public static int getErrorPosition(String command) {
        if (TextUtils.isEmpty(command) || (!command.endsWith("_2") && !Arrays.asList(supportedCommands).contains(command))) {
            AppLog.info("GARLEVEL/MultiCameraTiltCal", "getErrorPosition " + command + "=1");
            return 0;
        }
        AppLog.info("GARLEVEL/MultiCameraTiltCal", "getErrorPosition " + command + "=2");
        return 1;
    }

    /**
     * Returns null if the file is missing or decodes to an empty Mat. Flag 0 makes imread decode
     * as single-channel grayscale.
     */
    public static Mat loadImage(String path) {
        if (!FactoryUtil.checkFileExists(path)) {
            AppLog.error("GARLEVEL/MultiCameraTiltCal", "loadImage no image file exists : " + path);
            return null;
        }
        AppLog.info("GARLEVEL/MultiCameraTiltCal", "loadImage : " + path);
        Mat readMat = Imgcodecs.imread(path, 0);
        if (readMat.empty()) {
            AppLog.error("GARLEVEL/MultiCameraTiltCal", "loadImage failed to load image");
            return null;
        }
        AppLog.info("GARLEVEL/MultiCameraTiltCal", "loadImage : " + readMat.width() + "x" + readMat.height());
        return readMat;
    }

    /**
     * Hands the checker the current mPairs and mCalDataMap references, so it must run after both
     * are assigned; loadEeprom calls it last. Index 4 and sample count 517 are fixed here.
     */
    public final void createOisHallPositionChecker() {
        AppLog.info("GARLEVEL/MultiCameraTiltCal", "createOisHallPositionChecker " + Arrays.toString(this.mPairs));
        OisHallPositionChecker hallPositionChecker = new OisHallPositionChecker();
        hallPositionChecker.index = 4;
        hallPositionChecker.sampleCount = 517;
        this.mHallPositionChecker = hallPositionChecker;
        hallPositionChecker.calIndexes = this.mPairs;
        hallPositionChecker.calMaps = this.mCalDataMap;
    }

    /**
     * Fetches the native calibration result and returns it directly unless background mode is on.
     * In background mode a 4-byte result is treated as an error code, logged and returned. Any
     * other length is applied through processResultInternally, and the method returns null.
     */
    public final byte[] getCalibrationResult() {
        if (this.mBGResult) {
            FactoryUtil.setNorritraStateOnGoing("144", getErrorPosition(this.mCommand));
        }
        this.mCalResult = NorritraLibraryManager.nativeGetCalibrationResult();
        LogHelper.logValue(new StringBuilder("getCalibrationResult : mCalResult.length "), this.mCalResult.length, "GARLEVEL/MultiCameraTiltCal");
        if (this.mBGResult && this.mCalResult.length == 4) {
            AppLog.error("GARLEVEL/MultiCameraTiltCal", "getCalibrationResult : error : " + CameraUtils.readLittleEndianInt(this.mCalResult));
            return this.mCalResult;
        } else if (!this.mBGResult) {
            return this.mCalResult;
        } else {
            processResultInternally(this.mCalResult);
            return null;
        }
    }

    /**
     * Zero when no EEPROM item has been loaded. loadEeprom uses this value to choose the
     * compensator class.
     */
    public final int getEepromVersion() {
        if (this.mEepromItem != null) {
            return this.mEepromItem.version;
        }
        return 0;
    }

    /**
     * In background mode, starts mBGThread with a BackgroundExceptionHandler as its task, posts a
     * DispatchTask for this instance and returns null at once. Otherwise fetches synchronously:
     * mode 1 reads the calibration result and any other mode reads the verification result.
     */
    public final byte[] getResultInContext() {
        if (this.mBGResult) {
            BackgroundExceptionHandler backgroundExceptionHandler = new BackgroundExceptionHandler(this);
            BackgroundThread backgroundThread = this.mBGThread;
            backgroundThread.task = backgroundExceptionHandler;
            backgroundThread.start("CalResultThread");
            // handler is used only after start(), which the thread needs before it can accept
            // posted work.
            this.mBGThread.handler.post(new DispatchTask(2, this));
            return null;
        }
        LogHelper.logValue(new StringBuilder("getResultInContext mode : "), this.mProcessingMode, "GARLEVEL/MultiCameraTiltCal");
        if (this.mProcessingMode == 1) {
            return getCalibrationResult();
        }
        return getVerificationResult();
    }

    /**
     * Same three outcomes as getCalibrationResult, but for the native verification result: raw
     * return outside background mode, a 4-byte error code logged and returned, or internal
     * processing with null returned.
     */
    public final byte[] getVerificationResult() {
        if (this.mBGResult) {
            FactoryUtil.setNorritraStateOnGoing("144", getErrorPosition(this.mCommand));
        }
        this.mVerificationResult = NorritraLibraryManager.nativeGetVerificationResult();
        AppLog.debug("GARLEVEL/MultiCameraTiltCal", "getVerificationResult: push Verification DONE");
        if (this.mBGResult && this.mVerificationResult.length == 4) {
            AppLog.debug("GARLEVEL/MultiCameraTiltCal", "getVerificationResult : error : " + CameraUtils.readLittleEndianInt(this.mVerificationResult));
            return this.mVerificationResult;
        } else if (!this.mBGResult) {
            return this.mVerificationResult;
        } else {
            processResultInternally(this.mVerificationResult);
            return null;
        }
    }

    @Override
    public final void finalize() throws Throwable {
        super.finalize();
        if (Feature.FEATURE_SUPPORT_MEMORY_DEBUG) {
            Log.d("GARLEVEL/MultiCameraTiltCal", "finalize: " + Integer.toHexString(System.identityHashCode(this)));
        }
    }

    /**
     * Builds mCalDataMap from the EEPROM, or from EFS files in mode 2, and wires the
     * version-specific compensator and the hall checker. Returns false on a null item, unreadable
     * data, an invalid header, or a mode 2 pair with no valid EFS file. Returns true otherwise,
     * including an unsupported version, which leaves mDisparityCompensator unchanged.
     */
    public final boolean loadEeprom() {
        boolean loaded;
        NorritraSensorCropCompensator eepromVersionProcessor;
        AppLog.debug("GARLEVEL/MultiCameraTiltCal", "loadEeprom: E");
        // The map is replaced before any early return, so a failed load leaves it empty or only
        // partly filled.
        this.mCalDataMap = new HashMap<>();
        Context context = this.mContextRef != null ? this.mContextRef.get() : this.mContext;
        this.mEepromItem = EepromItem.createInstance(EepromItem.readEepromData(context));
        EepromItem eepromItem = this.mEepromItem;
        if (eepromItem == null) {
            FactoryUtil.reportSpecOut("H", 10010);
            return false;
        }
        Context eepromContext = this.mContextRef != null ? this.mContextRef.get() : this.mContext;
        AppLog.debug("FACAM/E2pItem", "load: E");
        // The EEPROM is read a second time here to fill the item's raw data and parse its header.
        byte[] readEepromData = EepromItem.readEepromData(eepromContext);
        if (readEepromData == null) {
            FactoryUtil.reportSpecOut("H", 10010);
            loaded = false;
        } else {
            eepromItem.data = readEepromData;
            int calDataSize = eepromItem.calDataSize;
            // The header view starts at calDataSize and spans the rest of the EEPROM, in
            // little-endian order.
            ByteBuffer order = ByteBuffer.wrap(readEepromData, calDataSize, eepromItem.eepromSize - calDataSize).order(ByteOrder.LITTLE_ENDIAN);
            eepromItem.formatType = eepromItem.loadHeader(order);
            // formatType is both the header format and the number of one-byte pair entries that
            // follow. A negative value or any zero version, size or paramSize rejects the data.
            if (eepromItem.formatType < 0 || eepromItem.version == 0 || eepromItem.size == 0 || eepromItem.paramSize == 0) {
                AppLog.error("FACAM/E2pItem", "load: Eeprom header data is invalid.");
                FactoryUtil.reportSpecOut("H", 10011);
                loaded = false;
            } else {
                // Flags already on the item are kept, so the header bytes are read only once. Each
                // byte becomes one pair value such as 21.
                if (eepromItem.itemFlags == null) {
                    eepromItem.itemFlags = new int[eepromItem.formatType];
                    for (int i = 0; i < eepromItem.formatType; i++) {
                        eepromItem.itemFlags[i] = order.get();
                    }
                }
                AppLog.info("FACAM/E2pItem", "load: PAIRS - " + Arrays.toString(eepromItem.itemFlags));
                // Moves past the header and body to where the disparity parameters begin.
                order.position(eepromItem.headerEnd + eepromItem.size);
                eepromItem.loadDisparityParams(order);
                AppLog.debug("FACAM/E2pItem", "load: X");
                int[] pairs = this.mEepromItem.itemFlags;
                ArrayList<String> repairedNames = repairedCalNames;
                repairedNames.clear();
                // A null flag array gives zero iterations. Otherwise there is one calibration
                // array per pair entry.
                for (int index = 0; index < (this.mEepromItem.itemFlags != null ? this.mEepromItem.itemFlags.length : 0); index++) {
                    byte[] calData = null;
                    // Self-repair mode takes the reference calibration from EFS instead of the EEPROM.
                    if (this.mEepromVersionMode == 2) {
                        Log.i("GARLEVEL/MultiCameraTiltCal", "loadEeprom load repair cal map from efs : " + pairs[index]);
                        // Candidates are the base info name, then its "_old" copy. The "_factory"
                        // file is not a candidate; it is preferred later as the data source.
                        String[] candidateNames = new String[2];
                        int pair = pairs[index];
                        String infoFileName = TiltCalibrationUtils.buildInfoFileName(pair / 10, pair % 10);
                        candidateNames[0] = infoFileName;
                        String factoryFileName = StringUtils.concat(infoFileName, "_factory");
                        candidateNames[1] = StringUtils.concat(infoFileName, "_old");
                        byte[] efsData = null;
                        // The first candidate with valid data wins. If none is valid, efsData
                        // holds the last read, which fails the check below.
                        for (int candidate = 0; candidate < 2; candidate++) {
                            String candidateName = candidateNames[candidate];
                            efsData = FactoryUtil.readCalibrationInfo(candidateName);
                            if (TiltCalibrationUtils.isValidCalData(efsData)) {
                                Log.i("GARLEVEL/MultiCameraTiltCal", "loadReferenceCalData: load from ".concat(candidateName));
                                break;
                            }
                        }
                        if (!TiltCalibrationUtils.isValidCalData(efsData)) {
                            Log.e("GARLEVEL/MultiCameraTiltCal", "loadReferenceCalData: no efs file");
                            FactoryUtil.reportSpecOut("A", 10022);
                        } else {
                            // Valid EFS data is also saved as "_old". An existing valid "_factory"
                            // file becomes calData; otherwise that factory file is created from
                            // efsData and efsData is used.
                            repairedNames.add(infoFileName);
                            FactoryUtil.saveCalibrationBytes(infoFileName + "_old", efsData, true);
                            calData = FactoryUtil.readCalibrationInfo(factoryFileName);
                            if (!TiltCalibrationUtils.isValidCalData(calData)) {
                                Log.i("GARLEVEL/MultiCameraTiltCal", "make backup factory cal file");
                                FactoryUtil.saveCalibrationBytes(factoryFileName, efsData, true);
                                calData = efsData;
                            }
                        }
                        // One pair without usable EFS data aborts the whole load with false, with
                        // later pairs left unloaded.
                        if (calData == null) {
                            return false;
                        }
                    } else {
                        calData = eepromItem.getCalData(index);
                    }
                    int pair = pairs[index];
                    String calDataDir = TiltCalibrationUtils.calDataDir;
                    int firstIndex = pair / 10;
                    int secondIndex = pair % 10;
                    HashMap<Integer, String> hashMap = this.mCalMapByIndex;
                    // An index missing from mCalMapByIndex yields an empty array, so nothing is
                    // copied and those bytes keep their loaded values.
                    byte[] bytes = !hashMap.containsKey(firstIndex) ? new byte[0] : hashMap.get(firstIndex).getBytes();
                    byte[] bytes2 = !hashMap.containsKey(secondIndex) ? new byte[0] : hashMap.get(secondIndex).getBytes();
                    // Per-camera strings are stored in the calibration data at offsets 590 and 606.
                    System.arraycopy(bytes, 0, calData, 590, bytes.length);
                    System.arraycopy(bytes2, 0, calData, 606, bytes2.length);
                    AppLog.debug("GARLEVEL/MultiCameraTiltCal", "loadEeprom: put map " + pairs[index] + " " + calData.length);
                    this.mCalDataMap.put(pairs[index], calData);
                }
                // Selection: mode 2 gives self-repair, version 3 or below the base compensator, 4
                // the V4 class and 5 the zero-disparity class. Any other version logs, builds the
                // hall checker and returns true without a compensator.
                if (this.mEepromVersionMode == 2) {
                    NorritraSelfRepairProcessor norritraSelfRepairProcessor = new NorritraSelfRepairProcessor(getEepromVersion());
                    new LinkedHashMap<>();
                    norritraSelfRepairProcessor.pairMap = new LinkedHashMap<>();
                    eepromVersionProcessor = norritraSelfRepairProcessor;
                } else if (getEepromVersion() <= 3) {
                    eepromVersionProcessor = new NorritraSensorCropCompensator(getEepromVersion());
                } else if (getEepromVersion() == 4) {
                    eepromVersionProcessor = new SensorCropCompensatorV4(getEepromVersion());
                } else if (getEepromVersion() == 5) {
                    ZeroDisparitySensorCropCompensator zeroDisparitySensorCropCompensator = new ZeroDisparitySensorCropCompensator(getEepromVersion());
                    zeroDisparitySensorCropCompensator.logTag = "FACAM/MulticalSensorCropCompensatorV5";
                    eepromVersionProcessor = zeroDisparitySensorCropCompensator;
                } else {
                    AppLog.error("GARLEVEL/MultiCameraTiltCal", "createDisparityCompensator unsupported eeprom version : " + getEepromVersion());
                    createOisHallPositionChecker();
                    AppLog.debug("GARLEVEL/MultiCameraTiltCal", "loadEeprom: X");
                    return true;
                }
                // The compensator gets mPairs as its map ids, the EEPROM flags as its indices, the
                // shared calibration map and the EEPROM disparity parameters.
                this.mDisparityCompensator = eepromVersionProcessor;
                NorritraDisparityCompensator norritraDisparityCompensator = this.mDisparityCompensator;
                norritraDisparityCompensator.mapIds = this.mPairs;
                EepromItem currentEepromItem = this.mEepromItem;
                norritraDisparityCompensator.indices = currentEepromItem != null ? currentEepromItem.itemFlags : null;
                norritraDisparityCompensator.calMaps = this.mCalDataMap;
                norritraDisparityCompensator.calParams = currentEepromItem != null ? currentEepromItem.disparityParams : null;
                createOisHallPositionChecker();
                AppLog.debug("GARLEVEL/MultiCameraTiltCal", "loadEeprom: X");
                loaded = true;
            }
        }
        return loaded;
    }

    /**
     * Applies a background result. Outside background mode it only logs. A mode 1 NORRITRA_OIS
     * result is patched into each pair's EFS file; everything else goes through processResult
     * after state "244" is set.
     */
    public final void processResultInternally(byte[] result) {
        if (!this.mBGResult) {
            AppLog.error("GARLEVEL/MultiCameraTiltCal", "processResultInternally mBGResult is false");
            return;
        }
        LogHelper.logValue(new StringBuilder("processResultInternally result : "), result.length, "GARLEVEL/MultiCameraTiltCal");
        int errorPosition = getErrorPosition(this.mCommand);
        AppLog.info("GARLEVEL/MultiCameraTiltCal", "processResultInternally mProcessingMode : " + this.mProcessingMode + ", command : " + this.mCommand);
        if (this.mProcessingMode == 1 && supportedCommands[0].equals(this.mCommand)) {
            // Only a background mode-1 NORRITRA_OIS result goes to the EFS files directly.
            // Everything else is merged into mCalDataMap by processResult.
            FactoryUtil.setNorritraStateOnGoing("344", errorPosition);
            LogHelper.logValue(new StringBuilder("updateCalResultToEfs - E : "), result.length, "GARLEVEL/MultiCameraTiltCal");
            int i = 0;
            int resultIndex = 0;
            // Pairs take result blocks in mPairs order, so the second pair takes result[316] to
            // result[631]. An unreadable or too-short file stops the loop and leaves earlier pairs
            // already written.
            while (i < this.mPairs.length) {
                int pair = this.mPairs[i];
                String fileName = TiltCalibrationUtils.buildInfoFileName(pair / 10, pair % 10);
                // Only the first 316 bytes of the existing file are overwritten; the rest keeps
                // its stored content.
                byte[] readCalibrationInfo = FactoryUtil.readCalibrationInfo(fileName);
                if (readCalibrationInfo == null) {
                    AppLog.error("GARLEVEL/MultiCameraTiltCal", "updateCalResultToEfs fail to read byte ".concat(String.valueOf(fileName)));
                    return;
                }
                LogHelper.logValue(new StringBuilder("buffer length ").append(readCalibrationInfo.length).append(", data length : "), result.length, "GARLEVEL/MultiCameraTiltCal");
                if (readCalibrationInfo.length < 316) {
                    AppLog.error("GARLEVEL/MultiCameraTiltCal", "updateCalResultToEfs read data's size is smaller than ois cal result data : " + readCalibrationInfo.length);
                    return;
                }
                // Each pair owns a 316-byte block of the OIS calibration result.
                for (int offset = 0; offset < 316; offset++) {
                    readCalibrationInfo[offset] = result[(resultIndex * 316) + offset];
                }
                resultIndex++;
                AppLog.info("GARLEVEL/MultiCameraTiltCal", "filename = " + fileName + " isWriteSuccess = " + FactoryUtil.saveCalibrationBytes(fileName, readCalibrationInfo, true));
                // On a factory binary, the saved file is read back and copied into the log
                // directory under "/camera/".
                if (CameraUtils.isFactoryBinary()) {
                    byte[] savedCalibrationInfo = FactoryUtil.readCalibrationInfo(fileName);
                    FactoryUtil.saveFileData(LogHelper.buildPath(new StringBuilder(), StoragePaths.logDir, "/camera/"), fileName, null, savedCalibrationInfo, false, true);
                }
                i++;
            }
            LogHelper.logValue(new StringBuilder("updateCalResultToEfs - X : "), result.length, "GARLEVEL/MultiCameraTiltCal");
            return;
        }
        FactoryUtil.setNorritraStateOnGoing("244", errorPosition);
        processResult(result);
    }

    /**
     * Validates the frame, may swap it for a mock image named by a preference, rotates tall JPEG
     * frames, then hands the native Mat to the calibration or verification push for the current
     * mode. The logged size is that of the original frame even when a mock image is used. Returns
     * true after validation even in a mode other than 1 or 2, where nothing is pushed.
     */
    public final boolean pushImage(Mat mat, int imageFormat, int cameraType, String fileName) {
        if (this.mProcessingMode == 0) {
            FactoryUtil.reportError("A", 10003);
            return false;
        }
        int width = mat != null ? mat.width() : 0;
        int height = mat != null ? mat.height() : 0;
        AppLog.info("GARLEVEL/MultiCameraTiltCal", "pushImage: " + cameraType);
        if (mat == null || width <= 0 || height <= 0) {
            FactoryUtil.reportError("A", 10004);
            return false;
        }
        Context context = this.mContextRef != null ? this.mContextRef.get() : this.mContext;
        // An empty preference means the camera frame is used unchanged.
        String mockImageFolder = android.support.v4.media.session.CameraTestUtils.getPreference(context, "NorritraMockImageFolder", "");
        Mat mockMat = null;
        if (TextUtils.isEmpty(mockImageFolder)) {
            AppLog.info("GARLEVEL/MultiCameraTiltCal", "no test image directory");
        } else {
            String buildStoragePath = CameraUtils.buildStoragePath(mockImageFolder);
            if (!FactoryUtil.checkDirectoryExists(buildStoragePath)) {
                AppLog.info("GARLEVEL/MultiCameraTiltCal", "no test image directory exists : " + buildStoragePath);
            } else {
                AppLog.error("GARLEVEL/MultiCameraTiltCal", "load image from directory");
                StringBuilder sb = new StringBuilder(buildStoragePath);
                // From 8 expected images on, the name is "NORRITRA_x_n" with n = counter /
                // mMockFramesPerImage and the counter post-incremented. For example x = 1, counter
                // 5 and 3 frames per image give "NORRITRA_1_1". Below 8 the caller's fileName is
                // used.
                if (this.mTotalImageCount >= 8) {
                    AppLog.error("GARLEVEL/MultiCameraTiltCal", "make file name for CS norritra");
                    sb.append("NORRITRA_");
                    sb.append(this.mMockImageIndexX);
                    sb.append("_");
                    int imageCounter = this.mMockImageCounter;
                    this.mMockImageCounter = imageCounter + 1;
                    sb.append(imageCounter / this.mMockFramesPerImage);
                } else {
                    sb.append(fileName);
                }
                // The check looks at the caller's fileName even in the NORRITRA_ branch. When it
                // does not end in ".jpg", "_" plus the camera type name and ".jpg" are appended.
                // If the name lookup throws, the suffix becomes "_.jpg".
                if (TextUtils.isEmpty(fileName) || !fileName.endsWith(".jpg")) {
                    sb.append("_");
                    try {
                        sb.append(LogHelper.getCameraTypeName(cameraType));
                    } catch (Exception e) {
                        AppLog.error("GARLEVEL/MultiCameraTiltCal", "unsupported camera type number " + cameraType);
                    }
                    sb.append(".jpg");
                }
                mockMat = loadImage(sb.toString());
            }
        }
        // A missing or unreadable mock file leaves the camera frame in use.
        if (mockMat != null) {
            mat = mockMat;
        }
        // 256 is ImageFormat.JPEG
        if (imageFormat == 256) {
            int matWidth = mat.width();
            // A JPEG frame where mat.height() exceeds mat.width() is transposed in place before
            // it is pushed.
            if (mat.height() > matWidth) {
                Core.transpose(mat, mat);
            }
        }
        AppLog.info("GARLEVEL/MultiCameraTiltCal", "pushImage: " + width + "x" + height);
        // Counted before the mode check and never reset in this class, so it tracks pushes over
        // the instance's lifetime.
        this.mSyncImageCount++;
        int processingMode = this.mProcessingMode;
        // Only the native pointer crosses to the library, so mat must stay referenced until the
        // push returns.
        long nativeObj = mat.nativeObj;
        if (processingMode == 1) {
            AppLog.debug("GARLEVEL/MultiCameraTiltCal", "pushImage: push Calibration Image " + this.mSyncImageCount + " / " + this.mTotalImageCount);
            NorritraLibraryManager.nativePushCalibrationImage(nativeObj, cameraType);
        } else if (processingMode == 2) {
            AppLog.debug("GARLEVEL/MultiCameraTiltCal", "pushImage: push Verification Image " + this.mSyncImageCount + " / " + this.mTotalImageCount);
            NorritraLibraryManager.nativePushVerificationImage(nativeObj, cameraType);
        }
        return true;
    }

    /**
     * Mode 2 tears down verification. Every other mode, including 0, tears down calibration.
     */
    public final void uninit() {
        if (this.mProcessingMode == 2) {
            NorritraLibraryManager.nativeUninitVerification();
        } else {
            NorritraLibraryManager.nativeUninitCalibration();
        }
    }

    /**
     * Writes AF positions for both cameras of a pair as little-endian floats at 574 (first camera)
     * and 578 (second camera). A camera missing from mAfPositionMap gets "0", which parses to 0.0.
     * For example pair 21 with {2: "1.5"} writes 1.5 and 0.0. Any exception, such as a missing
     * pair array or a non-numeric string, is printed and the pair is left unchanged.
     */
    public final void updateAfPositionToMap(int pair) {
        StringBuilder sb = new StringBuilder("updateAfPositionToMap ");
        sb.append(pair);
        Log.i("GARLEVEL/MultiCameraTiltCal", sb.toString());
        try {
            byte[] calData = (byte[]) this.mCalDataMap.get(pair);
            HashMap afPositionMap = this.mAfPositionMap;
            String calDataDir = TiltCalibrationUtils.calDataDir;
            CameraUtils.writeLittleEndianFloat(calData, 574, Float.parseFloat((String) afPositionMap.getOrDefault(Integer.valueOf(pair / 10), "0")));
            CameraUtils.writeLittleEndianFloat(calData, 578, Float.parseFloat((String) afPositionMap.getOrDefault(Integer.valueOf(pair % 10), "0")));
            this.mCalDataMap.put(Integer.valueOf(pair), calData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns early on a null or empty result or when loadEeprom set no compensator. mFloatValues
     * needs at least 5 entries, since index 4 is read on both paths. Non-repair modes pass the
     * result, the raw EEPROM data and that value to the compensator.
     */
    public final void updateCalibrationResult(byte[] result) {
        if (result == null || result.length == 0) {
            AppLog.error("GARLEVEL/MultiCameraTiltCal", "updateCalibrationResult invalid result input");
            return;
        }
        NorritraSensorCropCompensator norritraDisparityCompensator = this.mDisparityCompensator;
        if (norritraDisparityCompensator == null) {
            AppLog.error("GARLEVEL/MultiCameraTiltCal", "updateCalibrationResult is not initiated");
            return;
        }
        LogHelper.logValue(new StringBuilder("updateCalibrationResult result.length "), result.length, "GARLEVEL/MultiCameraTiltCal");
        if (this.mEepromVersionMode == 2) {
            NorritraSelfRepairProcessor norritraSelfRepairProcessor = (NorritraSelfRepairProcessor) norritraDisparityCompensator;
            float f = this.mFloatValues[4];
            // Without fixed-px mode the self-repair path changes nothing.
            if (!norritraSelfRepairProcessor.useFixedPx) {
                AppLog.error("GARLEVEL/NorritraSelfRepairProcessor", "updateCalibrationResult no AS mode enabled");
                return;
            }
            // firstCalData, sourceCalData and targetCalData are all the same map entry for
            // mapIds[0], so every write below lands in one array.
            byte[] firstCalData = (byte[]) norritraSelfRepairProcessor.calMaps.get(norritraSelfRepairProcessor.mapIds[0]);
            LogHelper.logValue(new StringBuilder("updateCalibrationResult mPairs[0] : "), norritraSelfRepairProcessor.mapIds[0], "GARLEVEL/NorritraSelfRepairProcessor");
            int sourcePair = norritraSelfRepairProcessor.mapIds[0];
            AppLog.info("GARLEVEL/NorritraSelfRepairProcessor", "copyCalData E " + sourcePair);
            ArrayList<Float> arrayList = new ArrayList<>();
            byte[] sourceCalData = (byte[]) norritraSelfRepairProcessor.calMaps.get(sourcePair);
            for (CalibrationField calibrationField : CalibrationField.values()) {
                // Fields typed Float are read as little-endian floats; all others are read as
                // shorts and widened. Values follow the enum declaration order.
                arrayList.add(calibrationField.valueType.equals(Float.class) ? Float.valueOf(CameraUtils.readLittleEndianFloat(sourceCalData, calibrationField.offset)) : Float.valueOf((float) CameraUtils.readLittleEndianShort(sourceCalData, calibrationField.offset)));
                NorritraSelfRepairProcessor.logCalValue("copyCalData " + calibrationField.name() + " " + calibrationField.offset, (Float) arrayList.get(arrayList.size() - 1));
            }
            AppLog.info("GARLEVEL/NorritraSelfRepairProcessor", "copyCalData X " + arrayList.size() + " items");
            float[] calValues = new float[arrayList.size()];
            Iterator<Float> it = arrayList.iterator();
            int valueIndex = 0;
            while (it.hasNext()) {
                calValues[valueIndex] = it.next().floatValue();
                valueIndex++;
            }
            // A null native result stops with error M/10111 and leaves the calibration data
            // untouched.
            float[] nativeCalibrationSimpleCal = NorritraSelfRepairProcessor.nativeCalibrationSimpleCal(calValues);
            if (nativeCalibrationSimpleCal == null) {
                AppLog.error("GARLEVEL/NorritraSelfRepairProcessor", "updateCalibrationResult simple cal error");
                FactoryUtil.reportError("M", 10111);
                return;
            }
            int targetPair = norritraSelfRepairProcessor.mapIds[0];
            AppLog.info("GARLEVEL/NorritraSelfRepairProcessor", "writeCalData E " + targetPair);
            CalibrationInfoSource calibrationInfoSource = new CalibrationInfoSource(3);
            LinkedHashMap calValueMap = new LinkedHashMap<>();
            calibrationInfoSource.handle = calValueMap;
            calValueMap.clear();
            int fieldCount = 0;
            // The native output is read in enum declaration order, so it needs at least one value
            // per CalibrationField.
            for (CalibrationField calibrationField : CalibrationField.values()) {
                calValueMap.put(calibrationField.name(), nativeCalibrationSimpleCal[fieldCount]);
                fieldCount++;
            }
            Log.i("GARLEVEL/CalData", "CalData: " + fieldCount + " items");
            byte[] targetCalData = (byte[]) norritraSelfRepairProcessor.calMaps.get(targetPair);
            // Only the listed fields are written back. checkSimpleCalPair runs after sx and sy,
            // and again after the last field.
            NorritraSelfRepairProcessor.writeCalData(calibrationInfoSource, targetCalData, CalibrationField.sx);
            NorritraSelfRepairProcessor.writeCalData(calibrationInfoSource, targetCalData, CalibrationField.sy);
            norritraSelfRepairProcessor.checkSimpleCalPair(targetPair);
            NorritraSelfRepairProcessor.writeCalData(calibrationInfoSource, targetCalData, CalibrationField.cx_m);
            NorritraSelfRepairProcessor.writeCalData(calibrationInfoSource, targetCalData, CalibrationField.cx2_m);
            NorritraSelfRepairProcessor.writeCalData(calibrationInfoSource, targetCalData, CalibrationField.cy_m);
            NorritraSelfRepairProcessor.writeCalData(calibrationInfoSource, targetCalData, CalibrationField.cy2_m);
            NorritraSelfRepairProcessor.writeCalData(calibrationInfoSource, targetCalData, CalibrationField.cx_s);
            NorritraSelfRepairProcessor.writeCalData(calibrationInfoSource, targetCalData, CalibrationField.cx2_s);
            NorritraSelfRepairProcessor.writeCalData(calibrationInfoSource, targetCalData, CalibrationField.cy_s);
            NorritraSelfRepairProcessor.writeCalData(calibrationInfoSource, targetCalData, CalibrationField.cy2_s);
            NorritraSelfRepairProcessor.writeCalData(calibrationInfoSource, targetCalData, CalibrationField.px);
            NorritraSelfRepairProcessor.writeCalData(calibrationInfoSource, targetCalData, CalibrationField.py);
            norritraSelfRepairProcessor.checkSimpleCalPair(targetPair);
            // The one-byte view writes the value 2 at index 755.
            ByteBuffer.wrap(targetCalData, 755, 1).order(ByteOrder.LITTLE_ENDIAN).put((byte) 2);
            AppLog.info("GARLEVEL/NorritraSelfRepairProcessor", "writeCalData X");
            // mFloatValues[4] is stored at offset 582 after the simple-cal fields, in the same
            // array.
            CameraUtils.writeLittleEndianFloat(firstCalData, 582, f);
            norritraSelfRepairProcessor.calMaps.put(norritraSelfRepairProcessor.mapIds[0], firstCalData);
            return;
        }
        this.mDisparityCompensator.processUpdateCalResult(result, this.mEepromItem != null ? this.mEepromItem.data : null, this.mFloatValues[4]);
    }

    /**
     * Mode 1 writes AF positions for every pair before applying the calibration result; any other
     * mode applies a verification result. All data is then written to EFS, with the self-repair
     * flag true only in mode 2.
     */
    public final void processResult(byte[] result) {
        if (this.mProcessingMode == 1) {
            for (int pair : this.mPairs) {
                updateAfPositionToMap(pair);
            }
            updateCalibrationResult(result);
        } else {
            updateVerificationResult(result);
        }
        if (this.mEepromVersionMode != 2) {
            writeToEfs(this.mPairs, false);
        } else {
            writeToEfs(this.mPairs, true);
        }
    }

    /**
     * Splits the result evenly by pair count and copies the first 12 bytes of each share to offset
     * 722. For example 72 bytes and 3 pairs give 24 bytes each, so pair 1 copies result[24] to
     * result[35]. The three logged floats are those 12 bytes.
     */
    public final void updateVerificationResult(byte[] result) {
        LogHelper.logValue(new StringBuilder("updateVerificationResult: E "), result.length, "GARLEVEL/MultiCameraTiltCal");
        int length = result.length / this.mPairs.length;
        for (int pairIndex = 0; pairIndex < this.mPairs.length; pairIndex++) {
            LogHelper.logValue(new StringBuilder("updateVerificationResult: get map ").append(this.mPairs[pairIndex]).append(" "), result.length, "GARLEVEL/MultiCameraTiltCal");
            byte[] calData = (byte[]) this.mCalDataMap.get(this.mPairs[pairIndex]);
            // 12 bytes of verification result per pair are stored at offset 722.
            for (int offset = 0; offset < 12; offset++) {
                calData[offset + 722] = result[(pairIndex * length) + offset];
            }
            int start = pairIndex * length;
            AppLog.info("GARLEVEL/MultiCameraTiltCal", "updateVerificationResult: data " + CameraUtils.readLittleEndianFloat(result, start) + " " + CameraUtils.readLittleEndianFloat(result, start + 4) + " " + CameraUtils.readLittleEndianFloat(result, start + 8));
            this.mCalDataMap.put(this.mPairs[pairIndex], calData);
        }
    }

    /**
     * Iterates every entry in mCalDataMap, passing each pair key and its array to a TiltCalWriter
     * built from the given pairs and the flag.
     */
    public final void writeToEfs(int[] pairs, boolean selfRepair) {
        AppLog.info("GARLEVEL/MultiCameraTiltCal", "writeToEfs: " + selfRepair);
        this.mCalDataMap.forEach(new TiltCalWriter(pairs, selfRepair));
    }
}
