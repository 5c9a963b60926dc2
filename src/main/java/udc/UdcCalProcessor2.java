/*
 * Runs one of three UDC calibration sub-commands, chosen once by mode: check equipment IDs, dump a
 * stored cal map as Base64, or write a dummy cal map file per supported temperature. The int
 * constructor picks check (0) or dump (1); the String constructor always picks empty cal (2) and
 * presets command, temperature, camera type and the static FactoryUtil.moduleId. parseParameters
 * validates and stores cameraType and temperature for check and dump, while empty cal accepts only
 * a null parameter array. Every overridden method switches on mode, and values other than 0 or 1
 * fall to the empty-cal branch.
 */
package udc;

import android.text.TextUtils;
import android.util.Log;

import app.camera.sysfs.FactoryUtil;
import com.sec.android.app.camera.processor.udccal.UdcSubProcessorBase;
import app.log.LogHelper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Base64;

public class UdcCalProcessor2 extends UdcSubProcessorBase {
    /**
     * Fixed at construction; any value other than 0 and 1 behaves as empty cal, since each switch
     * routes it to the default branch.
     */
    public final int mode; // 0: cal check, 1: cal dump, 2: empty cal

    public UdcCalProcessor2(int type) {
        this.mode = type;
    }

    /**
     * Always empty-cal mode; it also sets the shared static FactoryUtil.moduleId, which other
     * readers of that field will see.
     */
    public UdcCalProcessor2(String command) {
        this.mode = 2;
        this.command = command;
        temperature = 0;
        cameraType = "FW1";
        FactoryUtil.moduleId = 808;
        LogHelper.appendAndLogInfo(new StringBuilder("UdcSubProcessorUdcEmptyCal : "), this.command,
                "GARLEVEL/UdcSubProcessorUdcEmptyCal");
    }

    @Override
    public int[] getTemperatures() {
        // Empty cal covers every supported temperature, while check and dump use the base class's
        // list.
        switch (this.mode) {
            case 2: // empty cal
                return supportedTemperatures;
            default: // cal check, cal dump
                return super.getTemperatures();
        }
    }

    /**
     * Returns 0 whatever the mode.
     */
    @Override
    public final int initCalibration() {
        switch (this.mode) {
            case 0: // cal check
                return 0;
            case 1: // cal dump
                return 0;
            default: // empty cal
                return 0;
        }
    }

    /**
     * Returns false whatever the mode.
     */
    @Override
    public final boolean isNotSpecialMode() {
        switch (this.mode) {
            case 0: // cal check
                return false;
            case 1: // cal dump
                return false;
            default: // empty cal
                return false;
        }
    }

    @Override
    public String processCommand(String commandPrefix, String commandName, String commandVar) {
        switch (this.mode) {
            case 0: { // cal check
                // Every failure path in this method returns null, with details only in the log
                // and, on some paths, a code passed to FactoryUtil.reportError.
                return !checkEquipmentIDs(commandVar) ? null : "OK";
            }
            case 1: { // cal dump
                Log.i("GARLEVEL/UdcSubProcessorUdcDump", "processCommand for " + this.command);
                // All three arguments must be non-empty, though only commandVar, the file name
                // under /efs/FactoryApp/, is used to read the map.
                if(TextUtils.isEmpty(commandPrefix) || TextUtils.isEmpty(commandName) || TextUtils.isEmpty(commandVar)){
                    LogHelper.appendAndLogError(new StringBuilder("processCommand result file path has null : ")
                            .append(commandPrefix).append(", ").append(commandName).append(", "), commandVar,
                            "GARLEVEL/UdcSubProcessorUdcDump");
                    return null;
                }
                // read cal map to calibrationBuffer first
                byte[] fileBuffer = FactoryUtil.readBytesFromDir("/efs/FactoryApp/", commandVar);
                // calibrationBuffer is replaced only after checkCalMapBuffer accepts the bytes, so
                // a bad file leaves any earlier buffer in place.
                if (!checkCalMapBuffer(fileBuffer)) {
                    Log.e("GARLEVEL/UdcSubProcessorUdcDump", "processCommand fail to read cal map from " + commandVar);
                    FactoryUtil.reportError("H", 10009);
                    return null;
                }
                this.calibrationBuffer = fileBuffer;
                // Standard Base64 text lets the binary map travel in a string reply.
                return Base64.getEncoder().encodeToString(this.calibrationBuffer);
            }
            default: { // empty cal
                // Equipment IDs go in first and no file is written if that fails; the same buffer
                // is then reused and saved once per temperature.
                byte[] result = new byte[1921];
                if(!writeEquipmentIDsToData(result)){
                    Log.e("GARLEVEL/UdcSubProcessorUdcEmptyCal", "processCommand failed to make dummy cal map");
                    return null;
                }
                for (int i = 0; i < supportedTemperatures.length; i++) {
                    // put dummy value 1.3f at offset 77
                    ByteBuffer byteBuffer = ByteBuffer.wrap(result, 77, 4);
                    byteBuffer.order(ByteOrder.LITTLE_ENDIAN).putFloat(1.3f);
                    // Old files matching "_<temperature>_" in calDir are removed before the new
                    // file is saved.
                    deleteLogFiles(supportedTemperatures[i]);
                    String fileName;
                    // Example: cameraType "FW1" and temperature 5000 give
                    // camera_udc_calibration_info_FW1_5000; an empty type or negative temperature
                    // gives no name and ends the loop with code 50008.
                    if (!TextUtils.isEmpty(cameraType) && supportedTemperatures[i] >= 0) {
                        fileName = "camera_udc_calibration_info_" + cameraType + "_" + supportedTemperatures[i];
                    } else {
                        Log.e("GARLEVEL/UdcSubProcessorUdcEmptyCal",
                                "getCalibrationFileName invalid parameter input " + cameraType + ", " + supportedTemperatures[i]);
                        fileName = null;
                    }
                    // save to cal map file directly
                    if (TextUtils.isEmpty(fileName) || !FactoryUtil.saveCalibrationBytes(fileName, result, false)) {
                        Log.e("GARLEVEL/UdcSubProcessorUdcEmptyCal", "processCommand failed to make dummy cal map for " + supportedTemperatures[i]);
                        FactoryUtil.reportError("H", 50008);
                        return null;
                    }
                }
                return  "OK";
            }
        }
    }

    @Override
    public final boolean parseParameters(String[] parameters) {
        boolean result = false;
        switch (this.mode) {
            case 0: { // cal check
                if (parameters == null || parameters.length < 2) {
                    LogHelper.appendAndLogError(new StringBuilder("parseParameters unsupported params : "),
                            Arrays.toString(parameters), "GARLEVEL/UdcSubProcessorUdcCalCheck");
                    return result;
                }
                if (TextUtils.isEmpty(parameters[0])) {
                    Log.e("GARLEVEL/UdcSubProcessorUdcCalCheck", "parseParameters invalid camera type");
                } else {
                    cameraType = parameters[0];
                    if (TextUtils.isEmpty(parameters[1])) {
                        Log.e("GARLEVEL/UdcSubProcessorUdcCalCheck", "parseParameters no data for light temperature");
                    } else {
                        try {
                            temperature = Integer.parseInt(parameters[1]);
                        } catch (NumberFormatException e) {
                            Log.e("GARLEVEL/UdcSubProcessorUdcCalCheck", "parseParameters invalid light temperature");
                            return result;
                        }
                        if (!checkAllowedTemperature(temperature)) {
                            Log.e("GARLEVEL/UdcSubProcessorUdcCalCheck", "parseParameters invalid light temperature");
                        } else {
                            result = true;
                        }
                    }
                }
                return result;
            }
            case 1: { // cal dump
                // Same rules as check mode; only the log tag differs.
                if (parameters == null || parameters.length < 2) {
                    LogHelper.appendAndLogError(new StringBuilder("parseParameters unsupported params : "),
                            Arrays.toString(parameters), "GARLEVEL/UdcSubProcessorUdcDump");
                    return result;
                }
                if (TextUtils.isEmpty(parameters[0])) {
                    Log.e("GARLEVEL/UdcSubProcessorUdcDump", "parseParameters invalid camera type");
                } else {
                    cameraType = parameters[0];
                    if (TextUtils.isEmpty(parameters[1])) {
                        Log.e("GARLEVEL/UdcSubProcessorUdcDump", "parseParameters no data for light temperature");
                    } else {
                        try {
                            temperature = Integer.parseInt(parameters[1]);
                        } catch (NumberFormatException e) {
                            Log.e("GARLEVEL/UdcSubProcessorUdcDump", "parseParameters invalid light temperature");
                            return result;
                        }
                        if (!checkAllowedTemperature(temperature)) {
                            Log.e("GARLEVEL/UdcSubProcessorUdcDump", "parseParameters invalid light temperature");
                        } else {
                            result = true;
                        }
                    }
                }
                return result;
            }
            default: { // empty cal
                // Empty cal takes no parameters: only a null array passes, and even an empty array
                // is rejected.
                if (parameters == null) {
                    result = true;
                } else {
                    LogHelper.appendAndLogError(new StringBuilder("parseParameters not allowed params : "),
                            Arrays.toString(parameters), "GARLEVEL/UdcSubProcessorUdcEmptyCal");
                }
                return result;
            }
        }
    }

    /**
     * Deletes files in UdcCalProcessor.calDir that match a filter built around one temperature.
     */
    public static void deleteLogFiles(int iTemp) {
        // For 5000 the finished filter is "_5000_".
        StringBuilder deleteFileFilter = new StringBuilder();
        if(!TextUtils.isEmpty("")){
            deleteFileFilter.append("".replace("_",""));
        }
        if(!TextUtils.isEmpty("")){
            deleteFileFilter.append("_");
        }
        deleteFileFilter.append("_").append(iTemp).append("_");
        Log.i("GARLEVEL/UdcSubProcessorUdcEmptyCal", "deleteLogFiles deleteFileFilter " + deleteFileFilter);
        FactoryUtil.removeAllFiles(UdcCalProcessor.calDir, deleteFileFilter.toString());
    }
}
