/*
 * Drives one UDC calibration command through the UdcSubProcessorBase held in subProcessor and
 * names the files it reads and writes. Callers set subProcessor, commandName and calFileName
 * first. processCommand builds .csv and .bin result paths under calDir and passes them with
 * calFileName to the sub processor. writeResultAsBin saves the sub processor's calibrationBuffer,
 * and unInitialize calls uninitCalibration and clears the command state. Failures are logged and
 * often also passed to FactoryUtil.reportError with a category letter and a numeric code.
 */
package udc;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import app.log.LogHelper;

import app.camera.service.StoragePaths;

import app.camera.sysfs.FactoryUtil;

import app.camera.sysfs.CameraUtils;

import text.StringUtils;

import com.sec.android.app.camera.processor.udccal.UdcSubProcessorBase;

public final class UdcCalProcessor {
    /**
     * Result files from processCommand and writeResultAsBin go in this directory under
     * StoragePaths.logDir; names are appended directly, so it keeps its trailing slash.
     */
    public static final String calDir = LogHelper.concat(new StringBuilder(), StoragePaths.logDir, "/fImage/UDCCAL/");
    /**
     * Only read in log messages here.
     */
    public static int callCount = 0;
    public String calFileName;
    public String moduleName;
    public String commandName;
    public String[] parameters;
    public UdcSubProcessorBase subProcessor;

    /**
     * Returns null for an empty name or a negative index; e.g. "rear" and 25 give
     * "camera_udc_calibration_info_rear_25", the same pattern UdcCsProcessor builds for each
     * temperature.
     */
    public static String getCalibrationFileName(String str, int i) {
        if (!TextUtils.isEmpty(str) && i >= 0) {
            return "camera_udc_calibration_info_" + str + "_" + i;
        }
        Log.e("GARLEVEL/UdcCalProcessor", "getCalibrationFileName invalid parameter input " + str + ", " + i);
        return null;
    }

    /**
     * Null for an empty name, otherwise the name appended to a fixed prefix.
     */
    public static String getMasterSplFileName(String str) {
        if (TextUtils.isEmpty(str)) {
            LogHelper.logMessage("getMasterSplFileName invalid parameter input ", str, "GARLEVEL/UdcCalProcessor");
            return null;
        }
        return "camera_udc_master_spl_" + str;
    }

    /**
     * Builds model_uniqueNumber_command_temperature_lightId plus the extension, e.g. model M,
     * unique number U, command "UDC_CAL", temperature 25, lightId "L1" and ".csv" give
     * "M_U_UDCCAL_25_L1.csv". Returns null when commandName is empty, when no sub processor exists
     * (temperature taken as -1), when temperature is negative, or when temperature is 0 for the
     * three listed commands; a missing extension is only logged.
     */
    public final String buildCalResultLogFileName(String str) {
        if (TextUtils.isEmpty(this.commandName)) {
            Log.e("GARLEVEL/UdcCalProcessor", "buildCalResultLogFileName command name is not defined");
            return null;
        }
        if (TextUtils.isEmpty(str)) {
            Log.e("GARLEVEL/UdcCalProcessor", "buildCalResultLogFileName extension is not passed");
        }
        int i = this.subProcessor == null ? -1 : this.subProcessor.temperature;
        if (i < 0) {
            Log.e("GARLEVEL/UdcCalProcessor", "buildCalResultLogFileName sub processor is not initialized " + this.subProcessor);
            return null;
        }
        if (i == 0) {
            if ("writeEmptyUdcCal".equals(this.subProcessor.command) || "eraseUdcCalFile".equals(this.subProcessor.command) || "CS_UDC_CAL".equals(this.subProcessor.command)) {
                Log.i("GARLEVEL/UdcCalProcessor", "buildCalResultLogFileName skip to make a log file because no temperature info input");
                return null;
            }
        }
        StringBuilder sb = new StringBuilder(Build.MODEL);
        // Underscores are removed from the command name so it stays a single underscore-separated
        // field.
        sb.append("_").append(FactoryUtil.readUniqueNumber()).append("_").append(this.commandName.replace("_", "")).append("_").append(this.subProcessor.temperature).append("_");
        // Without a light id on the sub processor, it is read from the calibration map named by
        // calFileName in /efs/FactoryApp/; if that name is empty or the buffer fails
        // checkCalMapBuffer, the placeholder "00000000" is used, and a bad buffer also reports
        // error H 10009.
        if (TextUtils.isEmpty(this.subProcessor.lightId)) {
            String calFile = this.calFileName;
            String lightSourceId = "00000000";
            if (TextUtils.isEmpty(calFile)) {
                Log.e("GARLEVEL/UdcSubProcessorBase", "getLightSourceIdFromCalData null cal file input");
            } else {
                byte[] calData = FactoryUtil.readBytesFromDir("/efs/FactoryApp/", calFile);
                if (!UdcSubProcessorBase.checkCalMapBuffer(calData)) {
                    Log.e("GARLEVEL/UdcSubProcessorBase", "getLightSourceIdFromCalData fail to read cal map from " + calFile);
                    FactoryUtil.reportError("H", 10009);
                } else {
                    // The light source id is stored as 4 bytes at offset 40 of the cal map
                    byte[] lightSourceBytes = new byte[4];
                    System.arraycopy(calData, 40, lightSourceBytes, 0, 4);
                    lightSourceId = CameraUtils.bytesToHexString(lightSourceBytes);
                    LogHelper.logMessage("getLightSourceIdFromCalData return mapped light source id : ", lightSourceId, "GARLEVEL/UdcSubProcessorBase");
                }
            }
            sb.append(lightSourceId);
        } else {
            sb.append(this.subProcessor.lightId);
        }
        if (!TextUtils.isEmpty(str)) {
            // The dot is added only when the extension lacks one, so ".csv" and "csv" give the
            // same name.
            if (!str.startsWith(".")) {
                sb.append(".");
            }
            sb.append(str);
        }
        String sb2 = sb.toString();
        LogHelper.logDetail("buildCalResultLogFileName : ", sb2, "GARLEVEL/UdcCalProcessor");
        return sb2;
    }

    /**
     * Each path is calDir plus the built name, or null when that name can't be built; the sub
     * processor's result is returned even when empty, which is only logged.
     */
    public final String processCommand() {
        Log.i("GARLEVEL/UdcCalProcessor", "processCommandWorks (" + callCount + " )");
        UdcSubProcessorBase udcSubProcessorBase = this.subProcessor;
        if (udcSubProcessorBase == null) {
            Log.e("GARLEVEL/UdcCalProcessor", "processCommandWork sub processor is not initialized");
            return null;
        }
        String str = calDir;
        String csvName = buildCalResultLogFileName(".csv");
        String binName = buildCalResultLogFileName(".bin");
        String processCommand = udcSubProcessorBase.processCommand(csvName == null ? null : str + csvName, binName == null ? null : StringUtils.builderOf(str).append(binName).toString(), this.calFileName);
        if (TextUtils.isEmpty(processCommand)) {
            Log.e("GARLEVEL/UdcCalProcessor", "processCommandWork failed to process command");
        }
        return processCommand;
    }

    /**
     * A negative uninitCalibration result is reported as Q with 40500 plus its magnitude, e.g. -3
     * gives 40503, and returns before the fields are cleared; with no sub processor the fields are
     * still cleared, and subProcessor itself is never cleared here.
     */
    public final void unInitialize() {
        Log.i("GARLEVEL/UdcCalProcessor", "unInitialize (" + callCount + ")");
        if (this.subProcessor == null) {
            Log.e("GARLEVEL/UdcCalProcessor", "unInitialize no sub processor assigned");
        } else {
            int uninitCalibration = this.subProcessor.uninitCalibration();
            if (uninitCalibration < 0) {
                Log.e("GARLEVEL/UdcCalProcessor", "unInitialize library failed");
                FactoryUtil.reportError("Q", (uninitCalibration * (-1)) + 40500);
                return;
            }
        }
        this.calFileName = null;
        this.commandName = null;
        this.parameters = null;
    }

    /**
     * Returns true without writing when the buffer is null or empty and the command is not
     * UDC_CAL, UDC_MCAL or UDC_DUMP, for which empty data is an error (Q 40001); writing requires
     * a factory binary (A 10001 otherwise).
     */
    public final boolean writeResultAsBin() {
        UdcSubProcessorBase udcSubProcessorBase = this.subProcessor;
        if (udcSubProcessorBase == null) {
            Log.e("GARLEVEL/UdcCalProcessor", "writeResultAsBin sub processor is not initialized");
            return false;
        }
        if (udcSubProcessorBase.calibrationBuffer == null || udcSubProcessorBase.calibrationBuffer.length == 0) {
            if (!"UDC_CAL".equals(udcSubProcessorBase.command) && !"UDC_MCAL".equals(this.subProcessor.command) && !"UDC_DUMP".equals(this.subProcessor.command)) {
                Log.i("GARLEVEL/UdcCalProcessor", "writeResultAsBin not need to write cal result");
                return true;
            }
            Log.e("GARLEVEL/UdcCalProcessor", "writeResultAsBin there is no cal data returned : " + this.subProcessor.command + ", " + this.subProcessor.temperature);
            FactoryUtil.reportError("Q", 40001);
            return false;
        }
        if (!CameraUtils.isFactoryBinary()) {
            Log.e("GARLEVEL/UdcCalProcessor", "writeResultAsBin supports only Factory Binary");
            FactoryUtil.reportError("A", 10001);
            return false;
        }
        String buildCalResultLogFileName = buildCalResultLogFileName(".bin");
        // The outcome of saveFileData is only logged; the method returns true once the write is
        // attempted.
        Log.d("GARLEVEL/UdcCalProcessor", "writeResultAsBin: saved " + FactoryUtil.saveFileData(calDir, buildCalResultLogFileName, null, udcSubProcessorBase.calibrationBuffer, false, true));
        return true;
    }
}
