/*
 * Runs one factory UDC calibration request from start to finish. initialize parses the command
 * text into a name and parameters, picks a sub-processor for that name, derives the master SPL and
 * calibration file names, and asks the sub-processor whether the request is allowed given the
 * master SPL record. It then deletes earlier calibration files. Next it either lets the processor
 * handle the command without frames, or captures frames through a nested
 * CalibrationPreviewTestlet, pushes RAW frames into the sub-processor and writes its buffer,
 * master SPL entry and binary result. Every exit after the pause check goes through finishTest,
 * which, depending on type, either sets a plain result code or runs reportError to turn
 * FactoryUtil.lastErrorCode into a status message. State is shared through the processor's fields
 * and the static FactoryUtil error and module-id fields.
 */
package camera.testlet3;

import com.sec.android.app.camera.R;

import app.camera2.CameraIdManager;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.media.Image;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import org.opencv.core.Mat;

import app.camera.service.ImageFormats;
import app.camera.sysfs.FactoryUtil;
import app.camera.sysfs.CameraUtils;
import app.camera2.DeviceTotalInfo;
import app.camera4.ImageFrame;
import app.capture.CaptureFrame;
import app.camera.CameraController;
import app.camera.DispatchTask;
import app.log.LogHelper;
import text.StringUtils;
import app.listener.TestletListener;
import camera.testlet.BaseTestlet;
import camera.testlet.FactoryCameraTestlet;
import camera.testlet.PreviewAtCommandTestlet;
import cameratest.CalibrationPreviewTestlet;
import udc.UdcCalProcessor;
import udc.UdcCsProcessor;
import udc.UdcCalProcessor2;
import udc.UdcEraseCalFilesProcessor;
import udc.UdcMCalProcessor;
import com.sec.android.app.camera.processor.udccal.UdcOffsetProcessor;
import com.sec.android.app.camera.processor.udccal.UdcSubProcessorBase;
import com.sec.android.app.camera.processor.udccal.UdcVerificationProcessor;

/**
 * Each instance holds one command text and one processor, and the type chosen by the constructor
 * decides how executeImpl prepares and how finishTest reports.
 */
public final class UdcCalTestlet extends BaseTestlet {
    /**
     * Raw command text of the form NAME or NAME(p1,p2,...); initialize reads it once and fails
     * when it is null or empty.
     */
    public String command;
    /**
     * Created in the byte constructor with every command field cleared; initialize fills
     * commandName, parameters, subProcessor, moduleName and calFileName, and finishTest or
     * reportError calls unInitialize on it.
     */
    public final UdcCalProcessor processor;
    /**
     * Set only when initialize reaches the capture path; stopTest forwards to it so the nested
     * preview is stopped before this testlet.
     */
    public CalibrationPreviewTestlet cameraTestlet;
    /**
     * A value of 3 makes finishTest report the bare error code, and any other value routes through
     * reportError; values 0 to 2 also make executeImpl check for pause, reset errors and set
     * module id 800 before calling initialize.
     */
    public int type;

    /**
     * Sets type without choosing a command or a tag, so command stays null unless assigned from
     * outside, and initialize then fails on the empty command; the boolean argument is not read.
     */
    public UdcCalTestlet(CameraController controller, ViewGroup container, TestletListener listener, Intent intent, int type, boolean dummy) {
        this(controller, container, listener, intent, (byte) 0);
        this.type = type;
    }

    /**
     * Type 1 fixes the command to eraseUdcCalFile; any other type takes it from the intent's arg4
     * extra with double quotes stripped, so an extra holding the quoted text "UDC_VERI(a,b)"
     * yields UDC_VERI(a,b). Both branches replace the tag set by the delegated constructor.
     */
    public UdcCalTestlet(CameraController controller, ViewGroup container, TestletListener listener, Intent intent, int type) {
        this(controller, container, listener, intent, (byte) 0);
        this.type = type;
        switch (type) {
            case 1:
                this.tag = "FACAM/Ncamtest7040Testlet";
                Log.i(this.tag, Integer.toHexString(System.identityHashCode(this)));
                this.command = "eraseUdcCalFile";
                break;
            default:
                this.tag = "FACAM/Ncamtest501XUdcCalTestlet";
                Log.i(this.tag, Integer.toHexString(System.identityHashCode(this)));
                this.command = this.statusIntent.getStringExtra("arg4").replace("\"", "");
                break;
        }
    }

    /**
     * Base constructor that the other constructors delegate to; the byte argument only tells the
     * signatures apart. It builds the processor with every command field nulled and increments the
     * static UdcCalProcessor.callCount, which all instances share and which is logged as the
     * processor id.
     */
    public UdcCalTestlet(CameraController controller, ViewGroup container, TestletListener listener, Intent intent, byte dummy) {
        super(controller, container, listener, intent);
        this.tag = "GARLEVEL/UdcCalTestlet";
        Log.i(this.tag, Integer.toHexString(System.identityHashCode(this)));
        UdcCalProcessor udcCalProcessor = new UdcCalProcessor();
        udcCalProcessor.calFileName = null;
        udcCalProcessor.moduleName = null;
        udcCalProcessor.commandName = null;
        udcCalProcessor.parameters = null;
        udcCalProcessor.subProcessor = null;
        UdcCalProcessor.callCount++;
        Log.i("GARLEVEL/UdcCalProcessor", "processor id : " + UdcCalProcessor.callCount);
        this.processor = udcCalProcessor;
    }

    /**
     * Stops the nested calibration preview first, if one was created, and only then lets the base
     * class stop this testlet.
     */
    @Override
    public final void stopTest() {
        Log.i(this.tag, "stopTest");
        if (this.cameraTestlet != null) {
            this.cameraTestlet.stopTest();
        }
        super.stopTest();
    }

    /**
     * Runs the whole request and returns the result of finishTest, except for the early -2 on a
     * paused activity. Labeled blocks act as early exits: breaking out of init or buildNames falls
     * into the shared failure tail at the end, which reports 10001.
     */
    public final int initialize() throws InterruptedException {
        CameraController controller = this.cameraContext;
        // A paused activity returns -2 at once without finishTest, so the processor is not
        // uninitialized and no error text is shown.
        if (CameraUtils.isActivityPaused(controller.getContext())) {
            setResultCode(-2);
            return -2;
        }
        // Reset happens before any step below can report an error.
        FactoryUtil.resetErrorState();
        runOnUi(new DispatchTask(4, this));
        showStatusText(controller.getContext().getString(R.string.udc_calibrating), -65536);
        String str = this.command;
        UdcCalProcessor udcCalProcessor = this.processor;
        Log.i("GARLEVEL/UdcCalProcessor", "initialize " + str);
        init:
        {
            // A null or empty command, such as the one left by the boolean constructor, ends
            // initialization here.
            if (TextUtils.isEmpty(str)) {
                Log.e("GARLEVEL/UdcCalProcessor", "initialize null command input");
                break init;
            }
            // command format: NAME or NAME(param1,param2,...)
            int paramStart = str.indexOf("(");
            // Without parentheses only three bare commands are accepted (writeEmptyUdcCal,
            // eraseUdcCalFile and CS_UDC_CAL), and parameters stay null; any other bare name, such
            // as UDC_CAL, fails here.
            if (paramStart < 0) {
                if (!"writeEmptyUdcCal".equals(str) && !"eraseUdcCalFile".equals(str) && !"CS_UDC_CAL".equals(str)) {
                    Log.e("GARLEVEL/UdcCalProcessor", "parseCommand invalid command input : ".concat(str));
                    Log.e("GARLEVEL/UdcCalProcessor", "initialize failed to initialize command : ".concat(str));
                    break init;
                }
                udcCalProcessor.commandName = str;
                udcCalProcessor.parameters = null;
            } else {
                // The name is everything before the first "(", so text like "(a,b)" with nothing
                // in front yields an empty name and fails.
                String mainCommand = str.substring(0, paramStart);
                Log.i("GARLEVEL/UdcCalProcessor", "parseCommand cmd : " + mainCommand);
                if (TextUtils.isEmpty(mainCommand)) {
                    Log.e("GARLEVEL/UdcCalProcessor", "parseCommand failed to find main command");
                    Log.e("GARLEVEL/UdcCalProcessor", "initialize failed to initialize command : ".concat(str));
                    break init;
                }
                udcCalProcessor.commandName = mainCommand;
                // Every parenthesis is removed, not only the outer pair: UDC_VERI(a,b) gives
                // "a,b", and text after the closing parenthesis joins the last parameter, so N(a)b
                // gives "ab".
                String paramStr = str.substring(paramStart).replace("(", "").replace(")", "");
                Log.i("GARLEVEL/UdcCalProcessor", "parseCommand params : " + paramStr);
                if (TextUtils.isEmpty(paramStr)) {
                    Log.e("GARLEVEL/UdcCalProcessor", "parseCommand error to find innerCmd");
                    Log.e("GARLEVEL/UdcCalProcessor", "initialize failed to initialize command : ".concat(str));
                    break init;
                }
                // String.split drops trailing empty strings, so N(,) leaves paramStr "," and an
                // empty array, which the next check rejects; N(a,,b) keeps the empty middle entry.
                String[] params = paramStr.split(",");
                if (params.length == 0) {
                    Log.e("GARLEVEL/UdcCalProcessor", "parseCommand invalid command format");
                    Log.e("GARLEVEL/UdcCalProcessor", "initialize failed to initialize command : ".concat(str));
                    break init;
                }
                udcCalProcessor.parameters = params;
            }
            // Maps the command name to its sub-processor. Several branches also write the static
            // FactoryUtil.moduleId, replacing the 800 that executeImpl sets for types 0 to 2;
            // UDC_CAL, writeEmptyUdcCal and CS_UDC_CAL leave it unchanged here.
            UdcSubProcessorBase subProcessor;
            if (!TextUtils.isEmpty(udcCalProcessor.commandName)) {
                if ("UDC_CAL".equals(udcCalProcessor.commandName)) {
                    subProcessor = new com.sec.android.app.camera.processor.udccal.UdcCalProcessor("UDC_CAL");
                } else if ("UDC_VERI".equals(udcCalProcessor.commandName)) {
                    UdcVerificationProcessor verificationProcessor = new UdcVerificationProcessor("UDC_VERI");
                    subProcessor = verificationProcessor;
                    verificationProcessor.logTag = "GARLEVEL/UdcSubProcessorUdcVeri";
                    subProcessor.calibrationBuffer = null;
                    // FactoryUtil.moduleId is static, so this value stays visible to later
                    // reporting in the same process until something overwrites it.
                    FactoryUtil.moduleId = 802;
                } else if ("UDC_OFFSET".equals(udcCalProcessor.commandName)) {
                    subProcessor = new UdcOffsetProcessor();
                    subProcessor.command = "UDC_OFFSET";
                    FactoryUtil.moduleId = 804;
                    LogHelper.logInfo(new StringBuilder("UdcSubProcessorUdcOffset : "), subProcessor.command, "GARLEVEL/UdcSubProcessorUdcOffset");
                } else if ("UDC_MCAL".equals(udcCalProcessor.commandName)) {
                    UdcMCalProcessor mCalProcessor = new UdcMCalProcessor("UDC_MCAL");
                    subProcessor = mCalProcessor;
                    mCalProcessor.logTag = "GARLEVEL/UdcSubProcessorUdcMCal";
                    FactoryUtil.moduleId = 805;
                } else if ("UDC_DUMP".equals(udcCalProcessor.commandName)) {
                    subProcessor = new UdcCalProcessor2(1);
                    subProcessor.command = "UDC_DUMP";
                    FactoryUtil.moduleId = 807;
                    LogHelper.logInfo(new StringBuilder("command="), subProcessor.command, "GARLEVEL/UdcSubProcessorUdcDump");
                } else if ("UDC_CAL_CHECK".equals(udcCalProcessor.commandName)) {
                    subProcessor = new UdcCalProcessor2(0);
                    subProcessor.command = "UDC_CAL_CHECK";
                    FactoryUtil.moduleId = 803;
                    LogHelper.logInfo(new StringBuilder("UdcSubProcessorUdcCalCheck : "), subProcessor.command, "GARLEVEL/UdcSubProcessorUdcCalCheck");
                } else if ("writeEmptyUdcCal".equals(udcCalProcessor.commandName)) {
                    subProcessor = new UdcCalProcessor2("writeEmptyUdcCal");
                } else if ("eraseUdcCalFile".equals(udcCalProcessor.commandName)) {
                    subProcessor = new UdcEraseCalFilesProcessor("eraseUdcCalFile");
                    subProcessor.command = "eraseUdcCalFile";
                    FactoryUtil.moduleId = 806;
                    LogHelper.logInfo(new StringBuilder("UdcSubProcessorUdcEraseCalFiles : "), subProcessor.command, "GARLEVEL/UdcSubProcessorUdcEraseCalFiles");
                } else if ("CS_UDC_CAL".equals(udcCalProcessor.commandName)) {
                    // CS_UDC_CAL is the only branch that fixes cameraType and temperature here
                    // (FW1 and 0); the other branches leave both to the sub-processor.
                    subProcessor = new UdcCsProcessor();
                    subProcessor.command = "CS_UDC_CAL";
                    subProcessor.temperature = 0;
                    subProcessor.cameraType = "FW1";
                    LogHelper.logInfo(new StringBuilder("UdcSubProcessorCsUdcCal : "), subProcessor.command, "GARLEVEL/UdcSubProcessorCsUdcCal");
                } else {
                    // An unrecognized name yields a null sub-processor, which fails initialization
                    // just below.
                    LogHelper.logError(new StringBuilder("createSubProcessor unsupported command : "), udcCalProcessor.commandName, "GARLEVEL/UdcCalProcessor");
                    subProcessor = null;
                }
            } else {
                Log.e("GARLEVEL/UdcCalProcessor", "createSubProcessor no udc command is not stored");
                subProcessor = null;
            }
            udcCalProcessor.subProcessor = subProcessor;
            if (subProcessor == null) {
                Log.e("GARLEVEL/UdcCalProcessor", "initialize failed to create sub processor : ".concat(str));
                break init;
            }
            // Bare commands pass a null parameter array here; a false result from parseParameters
            // fails initialization.
            if (!subProcessor.parseParameters(udcCalProcessor.parameters)) {
                Log.e("GARLEVEL/UdcCalProcessor", "initialize failed to parse parameters : ".concat(str));
                break init;
            }
            // Derives the file names from the sub-processor's cameraType and temperature. Any
            // break out of this block logs a file-name failure and then reaches the generic
            // failure tail.
            buildNames:
            {
                if (TextUtils.isEmpty(udcCalProcessor.subProcessor.cameraType)) {
                    Log.e("GARLEVEL/UdcCalProcessor", "buildCalibrationFileName no camera type return");
                    break buildNames;
                }
                // An empty master SPL name is only logged here; the permission check below rejects
                // it.
                udcCalProcessor.moduleName = UdcCalProcessor.getMasterSplFileName(udcCalProcessor.subProcessor.cameraType);
                if (TextUtils.isEmpty(udcCalProcessor.moduleName)) {
                    Log.e("GARLEVEL/UdcCalProcessor", "build master spl file name fail");
                }
                int temperature = udcCalProcessor.subProcessor.temperature;
                // A negative temperature means none was set and fails; zero is accepted.
                if (temperature < 0) {
                    Log.e("GARLEVEL/UdcCalProcessor", "buildCalibrationFileName no light temperature return");
                    break buildNames;
                }
                // Only writeEmptyUdcCal and eraseUdcCalFile at temperature 0 skip the calibration
                // file name and leave calFileName null; any other combination needs a non-empty
                // name or fails.
                if (temperature == 0 && ("writeEmptyUdcCal".equals(udcCalProcessor.subProcessor.command) || "eraseUdcCalFile".equals(udcCalProcessor.subProcessor.command))) {
                    Log.i("GARLEVEL/UdcCalProcessor", "buildCalibrationFileName skip to make a cal file because no temperature info input");
                } else {
                    udcCalProcessor.calFileName = UdcCalProcessor.getCalibrationFileName(udcCalProcessor.subProcessor.cameraType, udcCalProcessor.subProcessor.temperature);
                    if (TextUtils.isEmpty(udcCalProcessor.calFileName)) {
                        Log.e("GARLEVEL/UdcCalProcessor", "build master spl file name fail");
                        break buildNames;
                    }
                }
                // The module id for this camera type is stored under key 0 of the sub-processor's
                // moduleIdMap before the permission check runs.
                String idInfo = DeviceTotalInfo.getCameraModuleId(udcCalProcessor.subProcessor.cameraType);
                Log.i("GARLEVEL/UdcSubProcessorBase", "setIdInfo " + idInfo);
                udcCalProcessor.subProcessor.moduleIdMap.put(0, idInfo);

                // A request is allowed only when a master SPL file name exists, no error code is
                // pending, and the sub-processor's checkAllowProcessing2 accepts the master SPL
                // result computed below.
                boolean allowed;
                if (udcCalProcessor.subProcessor == null) {
                    Log.e("GARLEVEL/UdcCalProcessor", "checkAllowedRequest sub processor is not initiated");
                    allowed = false;
                } else if (TextUtils.isEmpty(udcCalProcessor.moduleName)) {
                    Log.e("GARLEVEL/UdcCalProcessor", "checkAllowedRequest no master spl file name was created");
                    allowed = false;
                } else {
                    boolean hasMasterSpl;
                    if (TextUtils.isEmpty(udcCalProcessor.moduleName)) {
                        Log.e("GARLEVEL/UdcCalProcessor", "checkMasterSpl no master spl file name created");
                        FactoryUtil.reportError("A", 10001);
                        hasMasterSpl = false;
                    } else if (udcCalProcessor.subProcessor.temperature < 0) {
                        Log.e("GARLEVEL/UdcCalProcessor", "checkMasterSpl test temperature is not set");
                        FactoryUtil.reportError("A", 10001);
                        hasMasterSpl = false;
                    } else {
                        // The master SPL file is read as one line; an empty read gives
                        // hasMasterSpl false without reporting an error, leaving the decision to
                        // the sub-processor.
                        String splData = FactoryUtil.readEfsLine(udcCalProcessor.moduleName);
                        if (TextUtils.isEmpty(splData)) {
                            LogHelper.logError(new StringBuilder("checkMasterSpl no data returned from : "), udcCalProcessor.moduleName, "GARLEVEL/UdcCalProcessor");
                            hasMasterSpl = false;
                        } else {
                            // master spl file holds "temperature,flag" pairs
                            String[] splValues = splData.split(",");
                            // The line holds temperature,flag pairs, so an odd number of fields is
                            // malformed and reports 50002.
                            if (splValues.length % 2 == 1) {
                                Log.e("GARLEVEL/UdcCalProcessor", "checkMasterSpl master spl has invalid data : ".concat(splData));
                                FactoryUtil.reportError("A", 50002);
                                hasMasterSpl = false;
                            } else {
                                List<String> splList = Arrays.asList(splValues);
                                int splIndex = -1;
                                // Only even indices, the keys, are compared, and the first match
                                // wins. For "25,1,50,0", temperature 50 finds index 2 with flag
                                // "0", so false; temperature 25 finds index 0 with flag "1", so
                                // true; temperature 30 finds nothing, so false.
                                for (int k = 0; k < splValues.length; k += 2) {
                                    if (splValues[k].equals(String.valueOf(udcCalProcessor.subProcessor.temperature))) {
                                        splIndex = k;
                                        break;
                                    }
                                }
                                if (splIndex >= 0 && splIndex + 1 < splList.size() && splList.get(splIndex + 1).equals(String.valueOf(1))) {
                                    hasMasterSpl = true;
                                } else {
                                    Log.i("GARLEVEL/UdcCalProcessor", LogHelper.concatBuilder("checkMasterSpl no master cal data found in ", splData, " for ").append(udcCalProcessor.subProcessor.temperature).toString());
                                    hasMasterSpl = false;
                                }
                            }
                        }
                    }
                    // Any error code already present rejects the request without consulting the
                    // sub-processor.
                    if (TextUtils.isEmpty(FactoryUtil.lastErrorCode)) {
                        allowed = udcCalProcessor.subProcessor.checkAllowProcessing2(hasMasterSpl);
                    } else {
                        Log.e("GARLEVEL/UdcCalProcessor", "checkAllowedRequest has error in previous status");
                        allowed = false;
                    }
                }
                // A rejection finishes with -2 before any file is deleted or any capture starts.
                if (!allowed) {
                    Log.e(this.tag, "Request is rejected for this device");
                    return finishTest(-2);
                }

                Log.d("GARLEVEL/UdcCalProcessor", "deleteCalFile");
                // Removes calibration files left by earlier runs; deleteCalFile is then reused as
                // the overall success flag for the rest of initialize.
                boolean deleteCalFile;
                deleteCal:
                {
                    if (udcCalProcessor.subProcessor != null) {
                        int[] temperatures = udcCalProcessor.subProcessor.getTemperatures();
                        // A null temperature list deletes nothing and still counts as success.
                        if (temperatures == null) {
                            Log.e("GARLEVEL/UdcCalProcessor", "deleteCalFile no cal file is selected to be deleted");
                            deleteCalFile = true;
                        } else {
                            deleteCalFile = true;
                            for (int calTemperature : temperatures) {
                                String calFile = UdcCalProcessor.getCalibrationFileName(udcCalProcessor.subProcessor.cameraType, calTemperature);
                                if (TextUtils.isEmpty(calFile)) {
                                    Log.e("GARLEVEL/UdcCalProcessor", "deleteCalFile no cal file was built");
                                    deleteCalFile = false;
                                    break deleteCal;
                                }
                                // Each pass overwrites the flag, so after the loop it holds the
                                // outcome of the last file deleted.
                                deleteCalFile = FactoryUtil.deleteCalibrationInfo(calFile);
                                Log.i("GARLEVEL/UdcCalProcessor", "deleteCalFile : " + calFile + ", " + deleteCalFile);
                            }
                            // When the sub-processor reports alternative temperatures, the master
                            // SPL file is deleted as well, and that result replaces the flag.
                            if (udcCalProcessor.subProcessor.getAlternativeTemperatures() != null) {
                                String splFile = UdcCalProcessor.getMasterSplFileName(udcCalProcessor.subProcessor.cameraType);
                                if (TextUtils.isEmpty(splFile)) {
                                    Log.e("GARLEVEL/UdcCalProcessor", "deleteCalFile no master spl file was built");
                                    deleteCalFile = false;
                                    break deleteCal;
                                }
                                deleteCalFile = FactoryUtil.deleteCalibrationInfo(splFile);
                                if (!deleteCalFile) {
                                    Log.e("GARLEVEL/UdcCalProcessor", "deleteCalFile failed to delete master spl file ".concat(splFile));
                                }
                            }
                        }
                    } else {
                        Log.e("GARLEVEL/UdcCalProcessor", "deleteCalFile mSubProcessor is not initialized");
                        deleteCalFile = false;
                    }
                }
                // A failed deletion is only logged; the flag is reassigned below before it decides
                // anything.
                if (!deleteCalFile) {
                    Log.e(this.tag, "failed to delete previous cal file");
                }

                boolean needCalibration;
                if (udcCalProcessor.subProcessor == null) {
                    Log.e("GARLEVEL/UdcCalProcessor", "needCalibration sub processor is not initiated");
                    needCalibration = false;
                } else {
                    // isNotSpecialMode selects the capture path; when it returns false, the
                    // processor handles the command without frames and its binary result decides
                    // success.
                    needCalibration = udcCalProcessor.subProcessor.isNotSpecialMode();
                }
                if (!needCalibration) {
                    // An empty processCommand result counts as failure; otherwise writeResultAsBin
                    // supplies the flag.
                    if (TextUtils.isEmpty(udcCalProcessor.processCommand())) {
                        deleteCalFile = false;
                    } else {
                        deleteCalFile = udcCalProcessor.writeResultAsBin();
                    }
                } else {
                    // Builds the log-file prefix from the command without underscores plus the
                    // temperature, so UDC_VERI at 50 gives "UDCVERI_50_", and removes matching
                    // files in calDir before new images are saved there.
                    StringBuilder stringBuilder2 = new StringBuilder();
                    if (!TextUtils.isEmpty(udcCalProcessor.subProcessor.command)) {
                        stringBuilder2.append(udcCalProcessor.subProcessor.command.replace("_", ""));
                    }
                    stringBuilder2.append("_");
                    stringBuilder2.append(udcCalProcessor.subProcessor.temperature);
                    stringBuilder2.append("_");
                    Log.i("GARLEVEL/UdcCalProcessor", "deleteLogFiles " + stringBuilder2);
                    FactoryUtil.removeAllFiles(UdcCalProcessor.calDir, stringBuilder2.toString());
                    // The nested preview receives a copy of this testlet's intent with arg4 set to
                    // the sub-processor's camera type.
                    Intent intent = copyIntentWithExtra("arg4", udcCalProcessor.subProcessor.cameraType);
                    CalibrationPreviewTestlet previewTestlet = new CalibrationPreviewTestlet(controller, this.container, this.listener, intent);
                    // Exposure starts at -1 and is then overwritten with the sub-processor's
                    // exposureTime, or with -1 when no sub-processor exists.
                    previewTestlet.exposureSeconds = -1.0F;
                    previewTestlet.tag = "GARLEVEL/UdcCalCameraTestlet";
                    Log.i("GARLEVEL/UdcCalCameraTestlet", Integer.toHexString(System.identityHashCode(previewTestlet)));
                    this.cameraTestlet = previewTestlet;
                    double exposureTime;
                    if (udcCalProcessor.subProcessor == null) {
                        Log.e("GARLEVEL/UdcCalProcessor", "getExposureTime sub processor is not initiated");
                        exposureTime = -1.0;
                    } else {
                        exposureTime = udcCalProcessor.subProcessor.exposureTime;
                    }
                    previewTestlet.exposureSeconds = (float) exposureTime;
                    // The preview must return a non-negative result and leave a status message; a
                    // negative result or an empty message fails the request.
                    if (this.cameraTestlet.execute2() < 0 || TextUtils.isEmpty(this.cameraTestlet.getStatusMessage())) {
                        deleteCalFile = false;
                    } else {
                        String[] resultValues = this.cameraTestlet.getStatusMessage().split(",");
                        // Exactly two comma-separated fields are needed: "512,0.033" sets
                        // extraLightOffset to 512 and extraExposureTime to 0.033 on the
                        // sub-processor, and any other field count fails.
                        if (resultValues.length == 2) {
                            int targetG = Integer.parseInt(resultValues[0]);
                            float targetExposure = Float.parseFloat(resultValues[1]);
                            UdcSubProcessorBase aeSubProcessor = udcCalProcessor.subProcessor;
                            Log.i("GARLEVEL/UdcSubProcessorBase", "updateTargetAEInfo G : " + targetG + ", Exposure : " + targetExposure);
                            aeSubProcessor.extraLightOffset = targetG;
                            aeSubProcessor.extraExposureTime = targetExposure;
                            prepare:
                            {
                                // A return of -1 from initCalibration reports 40300 and skips
                                // capture entirely.
                                if (-1 == udcCalProcessor.subProcessor.initCalibration()) {
                                    FactoryUtil.reportError("Q", 40300);
                                    Log.e("GARLEVEL/UdcCalProcessor", "prepareCalibration init calibration library fail");
                                    deleteCalFile = false;
                                    break prepare;
                                }
                                int colorArrangement;
                                try {
                                    // The sensor's colour filter arrangement goes with each pushed
                                    // frame; a missing key or a failed read ends with failure
                                    // before any image is popped.
                                    colorArrangement = controller.characteristics.get(CameraCharacteristics.SENSOR_INFO_COLOR_FILTER_ARRANGEMENT).intValue();
                                    Log.i(this.tag, "colorArrangement : " + colorArrangement);
                                } catch (Throwable th) {
                                    th.printStackTrace();
                                    deleteCalFile = false;
                                    break prepare;
                                }
                                // Two images are popped from the controller, and only RAW_SENSOR
                                // frames are pushed, but every frame is saved to calDir. A failure
                                // clears calibrated, yet the loop still pops and saves the second
                                // frame.
                                boolean calibrated = true;
                                for (int i = 0; i < 2; i++) {
                                    CaptureFrame frame = controller.popImage();
                                    // 32 is ImageFormat.RAW_SENSOR
                                    if (frame.format == 32) {
                                        ImageFrame imageFrame = new ImageFrame(frame.image);
                                        if (udcCalProcessor.subProcessor == null) {
                                            Log.e("GARLEVEL/UdcCalProcessor", "pushImage sub processor is not initialized");
                                            Log.e(this.tag, "doCalibration false");
                                            calibrated = false;
                                        } else {
                                            Log.e("GARLEVEL/UdcCalProcessor", "pushImage: " + udcCalProcessor.subProcessor.temperature);
                                            Image image = imageFrame.image;
                                            // A frame without an image, or with zero width or
                                            // height, reports 10004 and is not pushed.
                                            if (image != null && image.getWidth() > 0 && imageFrame.image.getHeight() > 0) {
                                                Mat mat = imageFrame.getMat();
                                                // If the udccal/ storage directory exists, a file
                                                // named from the command name plus _FW1.raw is read
                                                // and its bytes are passed along as test image data;
                                                // otherwise null is passed. The first Mat serves
                                                // only for the size in the log.
                                                String testDir = CameraUtils.buildStoragePath("udccal/");
                                                Log.e("GARLEVEL/UdcCalProcessor", "load image from directory: " + testDir);
                                                byte[] testImage;
                                                if (!FactoryUtil.checkDirectoryExists(testDir)) {
                                                    testImage = null;
                                                } else {
                                                    String testFile = LogHelper.appendString(new StringBuilder(testDir), udcCalProcessor.commandName, "_FW1.raw");
                                                    testImage = FactoryUtil.readBytes(new File(testFile).getPath());
                                                    if (testImage != null && testImage.length != 0) {
                                                        Log.i("GARLEVEL/UdcCalProcessor", LogHelper.concatBuilder("loadImageFromTestDirectory: ", testFile, ", ").append(mat.width()).append("x").append(mat.height()).toString());
                                                    } else {
                                                        LogHelper.logErrorConcat("loadImageFromTestDirectory: failed to read : ", testFile, "GARLEVEL/UdcCalProcessor");
                                                    }
                                                }
                                                // A second Mat is taken for the push, and an image
                                                // whose own format reports JPEG is refused here.
                                                Mat rawMat = imageFrame.getMat();
                                                // 256 is ImageFormat.JPEG
                                                if (imageFrame.image.getFormat() == 256) {
                                                    Log.e("GARLEVEL/UdcCalProcessor", "pushImage: Jpeg is not processed.");
                                                    Log.e(this.tag, "doCalibration false");
                                                    calibrated = false;
                                                } else {
                                                    Log.e("GARLEVEL/UdcCalProcessor", "pushImage(" + colorArrangement + "): " + imageFrame);
                                                    UdcSubProcessorBase pushSubProcessor = udcCalProcessor.subProcessor;
                                                    long nativeObj = rawMat.nativeObj;
                                                    Log.i("GARLEVEL/UdcSubProcessorBase", "pushCommandImage");
                                                    // The sub-processor receives the native Mat address,
                                                    // the colour arrangement and the optional test image
                                                    // bytes.
                                                    int pushResult = pushSubProcessor.pushCalibrationImage(nativeObj, colorArrangement, testImage);
                                                    if (pushResult < 0) {
                                                        Log.e("GARLEVEL/UdcSubProcessorBase", "pushCommandImage fail to push image");
                                                        // A negative push result becomes a positive code:
                                                        // -23 gives 23 + 40500 = 40523.
                                                        FactoryUtil.reportError("Q", pushResult * -1 + 40500);
                                                        Log.e(this.tag, "doCalibration false");
                                                        calibrated = false;
                                                    }
                                                }
                                            } else {
                                                FactoryUtil.reportError("H", 10004);
                                                Log.e(this.tag, "doCalibration false");
                                                calibrated = false;
                                            }
                                        }
                                    }
                                    // The saved file name is the processor's result log name plus
                                    // an extension chosen from the frame's format.
                                    String imageFileName = StringUtils.builderOf(udcCalProcessor.buildCalResultLogFileName("")).append(ImageFormats.extensionFor(frame.format)).toString();
                                    saveImage(frame.image, UdcCalProcessor.calDir, imageFileName, true);
                                }
                                // Results are written only when every frame pushed cleanly and
                                // processCommand returns non-empty text. The order is equipment
                                // ids, then the EFS calibration file, then the binary result, each
                                // step gated on the one before.
                                if (calibrated && !TextUtils.isEmpty(udcCalProcessor.processCommand())) {
                                    deleteCalFile = udcCalProcessor.subProcessor.processForEquipmentIDs(udcCalProcessor.calFileName);
                                    Log.i(this.tag, "Write equipment id : " + deleteCalFile);
                                    if (deleteCalFile) {
                                        UdcSubProcessorBase efsSubProcessor = udcCalProcessor.subProcessor;
                                        if (efsSubProcessor == null) {
                                            Log.e("GARLEVEL/UdcCalProcessor", "writeResultToEfs sub processor is not initialized");
                                            deleteCalFile = false;
                                        } else {
                                            // A non-empty calibration buffer is written to
                                            // calFileName, and an empty calFileName fails instead.
                                            byte[] calData = efsSubProcessor.calibrationBuffer;
                                            if (calData != null && calData.length != 0) {
                                                if (TextUtils.isEmpty(udcCalProcessor.calFileName)) {
                                                    Log.e("GARLEVEL/UdcCalProcessor", "writeResultToEfs cal file name is not initialized");
                                                    deleteCalFile = false;
                                                } else {
                                                    // A failed write reports 50008 and skips the master
                                                    // SPL update.
                                                    deleteCalFile = FactoryUtil.saveCalibrationBytes(udcCalProcessor.calFileName, calData, false);
                                                    Log.d("GARLEVEL/UdcCalProcessor", "writeResultToEfs: saved " + deleteCalFile);
                                                    if (!deleteCalFile) {
                                                        Log.e("GARLEVEL/UdcCalProcessor", "writeResultToEfs: write error " + deleteCalFile);
                                                        FactoryUtil.reportError("A", 50008);
                                                        deleteCalFile = false;
                                                    } else if ("UDC_MCAL".equals(udcCalProcessor.subProcessor.command)) {
                                                        Log.d("GARLEVEL/UdcCalProcessor", "writeResultToEfs: write master spl value");
                                                        int splTemperature = udcCalProcessor.subProcessor.temperature;
                                                        if (TextUtils.isEmpty(udcCalProcessor.moduleName)) {
                                                            Log.e("GARLEVEL/UdcCalProcessor", "writeMasterSplValue no master spl file name created");
                                                            FactoryUtil.reportError("A", 10001);
                                                            deleteCalFile = false;
                                                        } else {
                                                            Log.i("GARLEVEL/UdcCalProcessor", "writeMasterSplValue params - " + splTemperature + ", 1");
                                                            // Only a negative temperature reaches the
                                                            // invalid-params branch, since the flag text is the
                                                            // literal 1.
                                                            if (splTemperature >= 0 && !TextUtils.isEmpty("1")) {
                                                                String splKey = Integer.toString(splTemperature);
                                                                String currentSpl = FactoryUtil.readEfsLine(udcCalProcessor.moduleName);
                                                                String updatedSpl;
                                                                if (TextUtils.isEmpty(currentSpl)) {
                                                                    // An empty master SPL file becomes a single pair, so
                                                                    // temperature 50 writes "50,1".
                                                                    updatedSpl = "".concat(splKey).concat(",").concat("1");
                                                                    LogHelper.logInfoConcat("writeMasterSplValue write updated master spl ", updatedSpl, "GARLEVEL/UdcCalProcessor");
                                                                    deleteCalFile = FactoryUtil.saveCalibrationBytes(udcCalProcessor.moduleName, updatedSpl.getBytes(), false);
                                                                } else {
                                                                    String[] splEntries = currentSpl.split(",");
                                                                    // An odd field count is malformed, as in the earlier
                                                                    // check, and reports 50002 without writing.
                                                                    if (splEntries.length % 2 == 1) {
                                                                        Log.e("GARLEVEL/UdcCalProcessor", "writeMasterSplValue master spl has invalid data : ".concat(currentSpl));
                                                                        FactoryUtil.reportError("A", 50002);
                                                                        deleteCalFile = false;
                                                                    } else {
                                                                        int splEntryIndex = -1;
                                                                        for (int k = 0; k < splEntries.length; k += 2) {
                                                                            if (splEntries[k].equals(splKey)) {
                                                                                splEntryIndex = k;
                                                                                break;
                                                                            }
                                                                        }
                                                                        // An existing key has its flag set to 1 in place, so
                                                                        // "25,0,50,0" at 25 becomes "25,1,50,0"; a new key
                                                                        // is appended, so "25,0" at 50 becomes "25,0,50,1".
                                                                        if (splEntryIndex >= 0) {
                                                                            splEntries[splEntryIndex + 1] = "1";
                                                                            updatedSpl = TextUtils.join(",", splEntries);
                                                                        } else {
                                                                            updatedSpl = currentSpl.concat(",").concat(splKey).concat(",").concat("1");
                                                                        }
                                                                        LogHelper.logInfoConcat("writeMasterSplValue write updated master spl ", updatedSpl, "GARLEVEL/UdcCalProcessor");
                                                                        deleteCalFile = FactoryUtil.saveCalibrationBytes(udcCalProcessor.moduleName, updatedSpl.getBytes(), false);
                                                                    }
                                                                }
                                                            } else {
                                                                Log.e("GARLEVEL/UdcCalProcessor", "writeMasterSplValue invalid params : " + splTemperature + ", 1");
                                                                FactoryUtil.reportError("A", 10001);
                                                                deleteCalFile = false;
                                                            }
                                                        }
                                                    }
                                                }
                                            } else if (!"UDC_CAL".equals(efsSubProcessor.command)
                                                    && !"UDC_MCAL".equals(udcCalProcessor.subProcessor.command)
                                                    && !"UDC_DUMP".equals(udcCalProcessor.subProcessor.command)) {
                                                // With an empty buffer, commands other than UDC_CAL,
                                                // UDC_MCAL and UDC_DUMP need no calibration file and
                                                // succeed; those three report 40001.
                                                Log.i("GARLEVEL/UdcCalProcessor", "writeResultToEfs not need to write cal result");
                                                deleteCalFile = true;
                                            } else {
                                                Log.e("GARLEVEL/UdcCalProcessor", "writeResultToEfs there is no cal data : " + udcCalProcessor.subProcessor.command + ", " + udcCalProcessor.subProcessor.temperature);
                                                FactoryUtil.reportError("Q", 40001);
                                                deleteCalFile = false;
                                            }
                                        }
                                        Log.i(this.tag, "Write to efs : " + deleteCalFile);
                                    }
                                    if (deleteCalFile) {
                                        // The binary result is written last, and only after the
                                        // earlier writes succeeded.
                                        deleteCalFile = udcCalProcessor.writeResultAsBin();
                                        Log.i(this.tag, "Write to bin : " + deleteCalFile);
                                    }
                                } else {
                                    deleteCalFile = false;
                                }
                            }
                            // On success the sub-processor's resultString becomes the detail that
                            // reportError later sends with result 2.
                            if (deleteCalFile) {
                                UdcSubProcessorBase resultSubProcessor = udcCalProcessor.subProcessor;
                                LogHelper.logInfo(new StringBuilder("getCommandResult: "), resultSubProcessor.resultString, "GARLEVEL/UdcSubProcessorBase");
                                this.detail = resultSubProcessor.resultString;
                                LogHelper.logInfo(new StringBuilder("Send: result - "), this.detail, this.tag);
                                deleteCalFile = true;
                            } else {
                                deleteCalFile = false;
                            }
                        } else {
                            Log.e(this.tag, "invalid result detail : " + this.cameraTestlet.getStatusMessage());
                            deleteCalFile = false;
                        }
                    }
                }
                // Even when the flag is true, any error code recorded during the run turns the
                // outcome into failure.
                if (!deleteCalFile || !TextUtils.isEmpty(FactoryUtil.lastErrorCode)) {
                    return finishTest(-2);
                }
                // After success, special-mode sub-processors also need an EEPROM reload cycle.
                // Reload is enabled, a recording preview runs on the camera id for cameraType,
                // then a FactoryCameraTestlet runs and reload is disabled; whether disabling
                // succeeds decides the result.
                if (udcCalProcessor.subProcessor.isSpecialMode()) {
                    showStatusText(controller.getContext().getString(R.string.udc_special_mode), -65536);
                    boolean isSpecialMode;
                    reload:
                    {
                        try {
                            if (!CameraUtils.setEepromReload(true)) {
                                isSpecialMode = false;
                                break reload;
                            }
                            Intent previewIntent = copyIntentWithExtra("arg4", udcCalProcessor.subProcessor.cameraType);
                            PreviewAtCommandTestlet previewAtCommandTestlet = new PreviewAtCommandTestlet(controller, this.container, null, previewIntent, 0);
                            previewAtCommandTestlet.isRecording = true;
                            previewAtCommandTestlet.setCameraId(this.cameraManager.getCameraId(udcCalProcessor.subProcessor.cameraType));
                            // The preview's return value is ignored; only an exception fails this
                            // phase.
                            previewAtCommandTestlet.execute2();
                        } catch (Throwable th) {
                            th.printStackTrace();
                            // If the first phase throws, reload is switched back off before
                            // failing, so it is not left enabled.
                            try {
                                CameraUtils.setEepromReload(false);
                            } catch (Throwable th2) {
                                th2.printStackTrace();
                            }
                            isSpecialMode = false;
                            break reload;
                        }
                        showStatusText(controller.getContext().getString(R.string.udc_reloading), -65536);
                        try {
                            // This run reuses the testlet's own status intent rather than the copy
                            // with arg4 changed.
                            new FactoryCameraTestlet(controller, this.container, null, this.statusIntent, 0).execute2();
                            isSpecialMode = CameraUtils.setEepromReload(false);
                        } catch (Throwable th) {
                            th.printStackTrace();
                            isSpecialMode = false;
                        }
                    }
                    if (!isSpecialMode) {
                        return finishTest(-2);
                    }
                }
                // Reaching this point means the direct or capture path succeeded and any reload
                // cycle completed.
                return finishTest(2);
            }
            // Reached only by breaking out of buildNames; execution then continues into the
            // generic failure tail below.
            Log.e("GARLEVEL/UdcCalProcessor", "initialize failed to build cal file names : ".concat(str));
        }
        // Every break out of init or buildNames ends here, reporting 10001 before finishing with
        // -2.
        Log.e(this.tag, "failed initialize");
        FactoryUtil.reportError("A", 10001);
        return finishTest(-2);
    }

    /**
     * Single exit for initialize outcomes. Type 3 uninitializes the processor and sets either
     * result code 1 or the pending error code as detail with -1; every other type delegates to
     * reportError, which returns 2 or -2 instead.
     */
    public int finishTest(int resultCode) {
        switch (this.type) {
            case 3:
                String detail;
                CameraUtils.isActivityPaused(this.cameraContext.getContext());
                this.processor.unInitialize();
                // Zero and negative codes both count as failure; when no error code was recorded,
                // the detail is empty and the status text is left as it was.
                if (resultCode <= 0) {
                    detail = FactoryUtil.lastErrorCode;
                    if (!TextUtils.isEmpty(detail)) {
                        showStatusText(this.cameraContext.getContext().getString(R.string.udc_cal_error) + detail, -65536);
                        Log.e(this.tag, "Error: " + resultCode + ", " + detail);
                    }
                    setResultDetail(detail, -1);
                    return -1;
                }
                setResultCode(1);
                return 1;
            default:
                return reportError(resultCode);
        }
    }

    /**
     * Uninitializes the processor and runs a FactoryCameraTestlet before reporting. A failure
     * turns the pending error code into a status message, while a success sends the stored detail
     * with result 2.
     */
    public final int reportError(int resultCode) {
        CameraUtils.isActivityPaused(this.cameraContext.getContext());
        String numStr;
        String message;
        UdcCalProcessor udcCalProcessor = this.processor;
        udcCalProcessor.unInitialize();
        try {
            // An interrupt during this run is only printed, and reporting continues.
            new FactoryCameraTestlet(this.cameraContext, this.container, null, this.statusIntent, 0).execute2();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (resultCode <= 0) {
            String errorCode = FactoryUtil.lastErrorCode;
            // Codes of eight characters or fewer, or no code at all, fall back to "00000", which
            // matches no table entry. Longer codes drop their first four and last two characters,
            // so an 11-character code leaves the five characters at indices 4 to 8.
            if (TextUtils.isEmpty(errorCode) || errorCode.length() <= 8) {
                numStr = "00000";
            } else {
                numStr = errorCode.substring(4, errorCode.length() - 2);
            }
            // cameraType is null when initialization failed before a sub-processor existed, and it
            // then prints as null in the first two messages.
            String cameraType = udcCalProcessor.subProcessor != null ? udcCalProcessor.subProcessor.cameraType : null;
            // Insertion order matters because keys are matched as prefixes of numStr and the first
            // match wins, so "80123" resolves to the 801 entry.
            LinkedHashMap<String, String> hashMap = new LinkedHashMap<>();
            hashMap.put("801", "AF FAIL(" + cameraType + ")");
            hashMap.put("802", "AE targeting timeout(" + cameraType + ")");
            hashMap.put("10001", "Invalid TX");
            hashMap.put("10002", "Module ID/Octa Cell ID mismatch");
            hashMap.put("10003", "Application initialize error");
            hashMap.put("20001", "Master SPL");
            hashMap.put("20002", "Not Master SPL");
            hashMap.put("10009", "EFS file wrong");
            hashMap.put("50001", "Init fail");
            hashMap.put("50002", "Invalid Cal/MasterSPL file");
            hashMap.put("50008", "EFS write fail");
            hashMap.put("40001", "Result buffer null");
            hashMap.put("40003", "Mode wrong");
            hashMap.put("40004", "Image size wrong");
            message = null;
            for (String str : hashMap.keySet()) {
                if (numStr.startsWith(str)) {
                    message = hashMap.get(str);
                    break;
                }
            }
            // Without a table match, the last two digits (for a 400 prefix) or the last three
            // digits (for other 40 and 50 prefixes) are taken as the library code, so "40012"
            // gives 12 and "40523" gives 523.
            if (message == null) {
                // no known prefix: derive the library error from the code's tail
                String suffix;
                try {
                    if (numStr.startsWith("400")) {
                        suffix = numStr.substring(numStr.length() - 2);
                    } else if (numStr.startsWith("40") || numStr.startsWith("50")) {
                        suffix = numStr.substring(numStr.length() - 3);
                    } else {
                        suffix = "";
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                    suffix = "";
                }
                // Fixed suffixes are checked first; 40300 has no 400 prefix, so it yields "300"
                // and the library-load message.
                switch (suffix) {
                    case "300":
                        message = "Lib load fail";
                        break;
                    case "400":
                        message = "Symbol not found";
                        break;
                    case "600":
                        message = "GValue wrong";
                        break;
                    default:
                        message = "";
                        // Other numeric suffixes map by range: 500 to 599 is a library error, 10
                        // to 99 a calibration input error, and 100 to 199 a verification input
                        // error. So 523 gives "Error from lib 523" and 12 gives "Cal input wrong
                        // 12", and anything else leaves the message empty.
                        if (CameraUtils.isFloatString(suffix)) {
                            if (Integer.parseInt(suffix) >= 500 && Integer.parseInt(suffix) < 600) {
                                message = "Error from lib ".concat(suffix);
                            } else if (Integer.parseInt(suffix) >= 10 && Integer.parseInt(suffix) < 100) {
                                message = "Cal input wrong ".concat(suffix);
                            } else if (Integer.parseInt(suffix) >= 100 && Integer.parseInt(suffix) < 200) {
                                message = "Veri input wrong ".concat(suffix);
                            }
                        }
                        break;
                }
            }
            // An empty message clears the status text, but the error code is still sent as detail
            // with -2.
            if (TextUtils.isEmpty(message)) {
                showStatusText("", -16777216);
            } else {
                showStatusText(this.cameraContext.getContext().getString(R.string.udc_cal_error) + message, -65536);
                Log.e(this.tag, "Error: " + resultCode + ", " + message);
            }
            // The full error code is sent as detail, not the trimmed numStr.
            setResultDetail(errorCode, -2);
            return -2;
        }
        // Success clears the status text and sends the detail taken from resultString, if the run
        // set one.
        showStatusText("", -16777216);
        setResultDetail(this.detail, 2);
        return 2;
    }

    /**
     * Types 0, 1 and 2 take the same route: return -2 if the activity is paused, otherwise reset
     * errors, set module id 800 and run initialize. Any other type, such as 3, calls initialize
     * directly, which repeats the pause check and the reset but leaves moduleId as it was.
     */
    @Override
    public int executeImpl() throws InterruptedException {
        int result;
        switch (this.type) {
            case 0:
                if (CameraUtils.isActivityPaused(this.cameraContext.getContext())) {
                    setResultCode(-2);
                    result = -2;
                    break;
                }
                FactoryUtil.resetErrorState();
                FactoryUtil.moduleId = 800;
                result = initialize();
                break;
            case 1:
                if (CameraUtils.isActivityPaused(this.cameraContext.getContext())) {
                    setResultCode(-2);
                    result = -2;
                    break;
                }
                FactoryUtil.resetErrorState();
                FactoryUtil.moduleId = 800;
                result = initialize();
                break;
            case 2:
                if (CameraUtils.isActivityPaused(this.cameraContext.getContext())) {
                    setResultCode(-2);
                    result = -2;
                    break;
                }
                FactoryUtil.resetErrorState();
                FactoryUtil.moduleId = 800;
                result = initialize();
                break;
            default:
                result = initialize();
                break;
        }
        return result;
    }
}
