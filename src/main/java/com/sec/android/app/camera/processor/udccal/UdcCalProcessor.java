/*
 * Runs the calibration flow for one command. parseParameters fills the inherited fields (camera
 * type, RG and BG light offsets, temperature, light id, exposure time) from a string array.
 * initCalibration then opens the native session at that temperature. processCommand runs the
 * native calibration through processUdcCalibration, which keeps the result map in
 * calibrationBuffer. From that map's center values it derives a green average and R/G and B/G
 * ratios and stores them in resultString, while the Base64 map text is what it returns.
 */
package com.sec.android.app.camera.processor.udccal;

import android.text.TextUtils;
import android.util.Log;

import app.log.LogHelper;
import app.camera.sysfs.CameraUtils;
import app.camera.sysfs.FactoryUtil;
import udc.UdcDefaultProcessor;

import java.util.Arrays;

public class UdcCalProcessor extends UdcSubProcessorBase {

    public String logTag = "GARLEVEL/UdcSubProcessorUdcCal";

    /**
     * Exact byte length every calibration map must have; checkCalMapBuffer rejects any other size.
     */
    final static int MAP_SIZE_INCLUDING_CENTER_DATA = 1921;
    /**
     * Negative native return codes are reported as this base plus their magnitude, e.g. -5 becomes
     * 40005.
     */
    final static int LIBRARY_RESULT_ERROR_CODE_BASE = 40000;

    final static int DATA_SIZE = 1921;
    /**
     * Number of bytes the light id packs into at offset 40 of the map; the id string must have
     * twice this many characters.
     */
    final static int LIGHT_ID_DATA_INDEX_SIZE = 4;
    /**
     * Byte offsets of the little-endian 16-bit center values for R, the two G channels and B
     * inside a map.
     */
    final static int RAW_R_MEAN_DATA_INDEX = 52;
    final static int RAW_G_ODD_DATA_INDEX = 54;
    final static int RAW_G_EVEN_DATA_INDEX = 56;
    final static int RAW_B_DATA_INDEX = 58;

    public UdcCalProcessor(String command) {
        this.command = command;

        // Sized as a full map; processUdcCalibration replaces it with the library's map only when
        // that map is valid.
        calibrationBuffer = new byte[DATA_SIZE];

        FactoryUtil.moduleId = 801;
        LogHelper.appendAndLogInfo(new StringBuilder("command="), this.command, "GARLEVEL/UdcSubProcessorUdcCal");
    }

    @Override
    public int initCalibration() {
        return UdcCalLibraryManager.nativeInitUDCCalibration(temperature);
    }

    @Override
    public int uninitCalibration() {
        return UdcCalLibraryManager.nativeUninitUDCCalibration();
    }

    @Override
    public boolean isSpecialMode() {
        // True for every instance that is not a UdcDefaultProcessor; UdcVerificationProcessor
        // overrides this again to return false.
        return !(this instanceof UdcDefaultProcessor);
    }

    @Override
    public int[] getTemperatures() {
        return new int[] { temperature };
    }

    @Override
    public boolean checkAllowProcessing2(boolean isFromMasterSpl) {
        // Commands from the master Spl are refused with error 20001; UdcOffsetProcessor applies
        // the opposite rule.
        if (isFromMasterSpl) {
            Log.e(logTag, "checkAllowProcessing reject this command, because this is Master Spl");
            FactoryUtil.reportError("A", 20001);
        }

        return !isFromMasterSpl;
    }

    @Override
    public String processCommand(String calPath, String resultPath, String calibrationFile) {
        LogHelper.appendAndLogInfo(new StringBuilder("processCommand for "), command, logTag);

        String result = processUdcCalibration(calPath, resultPath);

        if (calibrationBuffer != null && calibrationBuffer.length > 0) {
            // Math.floor on these integer reads changes nothing, so an odd sum keeps its .5, e.g.
            // green values 1001 and 1000 average to 1000.5.
            float rgbAverage = ((float) Math.floor(CameraUtils.readLittleEndianShort(calibrationBuffer, RAW_G_ODD_DATA_INDEX))
                    + (float) Math.floor(CameraUtils.readLittleEndianShort(calibrationBuffer, RAW_G_EVEN_DATA_INDEX))) / 2.0f;
            float rgRatio = CameraUtils.readLittleEndianShort(calibrationBuffer, RAW_R_MEAN_DATA_INDEX) / rgbAverage;
            float bgRatio = CameraUtils.readLittleEndianShort(calibrationBuffer, RAW_B_DATA_INDEX) / rgbAverage;
            // Truncates to three decimals: R 500 over 1000.5 is 0.49975, times 1000 is 499.75,
            // floored to 499, giving 0.499.
            rgRatio = (float) Math.floor(rgRatio * 1000) / 1000.0f;
            bgRatio = (float) Math.floor(bgRatio * 1000) / 1000.0f;

            // resultString holds the comma-joined average and ratios, while the caller receives
            // the Base64 map text from processUdcCalibration, which is null on failure.
            resultString = rgbAverage + "," + rgRatio + "," + bgRatio;
        }

        return result;
    }

    @Override
    public final boolean parseParameters(String[] params) {
        // The full layout is camera type, RG offset, BG offset, temperature, light id and exposure
        // time. The first three are read before the length-6 check, so a three-entry array still
        // sets them and then returns false.
        if (params == null || params.length < 3) {
            LogHelper.appendAndLogError(new StringBuilder("parseParameters unsupported params : "), Arrays.toString(params),
                    "GARLEVEL/UdcSubProcessorBase");
            LogHelper.appendAndLogError(new StringBuilder("parseParameters unsupported params : "), Arrays.toString(params), logTag);
            return false;
        }

        cameraType = params[0];

        // An empty offset is only logged and keeps its prior value, initially -1. Non-numeric text
        // makes Float.parseFloat throw NumberFormatException, which is not caught here.
        if (!TextUtils.isEmpty(params[1])) {
            lightOffsetRG = Float.parseFloat(params[1]);
        } else {
            Log.e("GARLEVEL/UdcSubProcessorBase", "parseParameters invalid light offset RG");
        }

        if (!TextUtils.isEmpty(params[2])) {
            lightOffsetBG = Float.parseFloat(params[2]);
        } else {
            Log.e("GARLEVEL/UdcSubProcessorBase", "parseParameters invalid light offset BG");
        }

        if (params == null || params.length < 6) {
            LogHelper.appendAndLogError(new StringBuilder("parseParameters unsupported params : "), Arrays.toString(params), logTag);
            return false;
        }

        // Exposure time at index 5 is read before temperature at index 3, and Double.parseDouble
        // also throws on bad text.
        if (!TextUtils.isEmpty(params[5])) {
            exposureTime = Double.parseDouble(params[5]);
        } else {
            Log.e(logTag, "parseParameters invalid exposure time");
            return false;
        }

        if (!TextUtils.isEmpty(params[3])) {
            try {
                temperature = Integer.parseInt(params[3]);
            } catch (NumberFormatException e) {
                Log.e(logTag, "parseParameters invalid light temperature");
                return false;
            }
            // Only values listed in supportedTemperatures pass, which is 5100 alone.
            if (!checkAllowedTemperature(temperature)) {
                Log.e(logTag, "parseParameters invalid light temperature");
                return false;
            }
        } else {
            Log.e(logTag, "parseParameters no data for light temperature");
            return false;
        }

        // Stored without validation; writeEquipmentIDsToData packs it into the map only when it
        // has exactly eight characters.
        lightId = params[4];

        return true;
    }
}
