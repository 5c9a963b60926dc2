/*
 * Computes master-offset values from a stored calibration map and runs only for commands from the
 * master Spl. parseParameters reads camera type, temperature and exposure time. processCommand
 * loads the map file from /efs/FactoryApp/, validates its size and extracts the four center
 * values. It passes them with calPath to the native master-cal query and returns the first two
 * floats, truncated to three decimals, as Base64 text.
 */
package com.sec.android.app.camera.processor.udccal;

import android.text.TextUtils;
import android.util.Log;

import app.log.LogHelper;
import app.camera.sysfs.CameraUtils;
import app.camera.sysfs.FactoryUtil;

import java.util.Arrays;
import java.util.Base64;

public final class UdcOffsetProcessor extends UdcSubProcessorBase {

    @Override
    public final int initCalibration() {
        return UdcCalLibraryManager.nativeInitUDCCalibration(temperature);
    }

    @Override
    public final int uninitCalibration() {
        return UdcCalLibraryManager.nativeUninitUDCCalibration();
    }

    /**
     * The base version would stamp ids into calibrationBuffer, which this class never fills, so
     * returning true skips both the write and the 40001 size report it would raise.
     */
    @Override
    public final boolean processForEquipmentIDs(String calibrationFile) {
        return true;
    }

    @Override
    public final boolean checkAllowProcessing2(boolean isFromMasterSpl) {
        if (!isFromMasterSpl) {
            Log.e("GARLEVEL/UdcSubProcessorUdcOffset", "checkAllowProcessing reject this command, because this is not a Master Spl");
            FactoryUtil.reportError("A", 20002);
        }

        return isFromMasterSpl;
    }

    @Override
    public final String processCommand(String calPath, String resultPath, String calibrationFile) {
        Log.i("GARLEVEL/UdcSubProcessorUdcOffset", "processCommand for " + command);

        // All three paths must be non-empty, even though only calPath and calibrationFile are read
        // further down.
        if (TextUtils.isEmpty(calPath) || TextUtils.isEmpty(resultPath) || TextUtils.isEmpty(calibrationFile)) {
            LogHelper.appendAndLogError(new StringBuilder("processCommand result file path has null : ").append(calPath)
                    .append(", ").append(resultPath).append(", "), calibrationFile, "GARLEVEL/UdcSubProcessorUdcOffset");
            return null;
        }

        // The file name is resolved inside /efs/FactoryApp/; a missing or wrongly sized read
        // reports 10009 on top of checkCalMapBuffer's own 40001.
        byte[] buffer = FactoryUtil.readBytesFromDir("/efs/FactoryApp/", calibrationFile);
        if (!checkCalMapBuffer(buffer)) {
            Log.e("GARLEVEL/UdcSubProcessorUdcOffset", "processCommand fail to read cal map from " + calibrationFile);
            FactoryUtil.reportError("H", 10009);
            return null;
        }

        // Order R, G odd, G even, B follows the byte offsets 52, 54, 56 and 58 defined in
        // UdcCalProcessor.
        int[] centerData = new int[4];
        centerData[0] = CameraUtils.readLittleEndianShort(buffer, UdcCalProcessor.RAW_R_MEAN_DATA_INDEX);
        centerData[1] = CameraUtils.readLittleEndianShort(buffer, UdcCalProcessor.RAW_G_ODD_DATA_INDEX);
        centerData[2] = CameraUtils.readLittleEndianShort(buffer, UdcCalProcessor.RAW_G_EVEN_DATA_INDEX);
        centerData[3] = CameraUtils.readLittleEndianShort(buffer, UdcCalProcessor.RAW_B_DATA_INDEX);
        Log.e("GARLEVEL/UdcSubProcessorUdcOffset", "processCommand - " + centerData[0] + ", " + centerData[1] + ", " + centerData[2] + ", " + centerData[3]);

        // Only entries 0 and 1 are read, so a non-null array needs at least two entries.
        float[] masterCalResult = UdcCalLibraryManager.nativeGetMasterCalResult(centerData, calPath);
        String result = null;

        if (masterCalResult != null) {
            float rgb_avg = masterCalResult[0];
            float rStrength = masterCalResult[1];
            // Each value is floored at three decimals, e.g. 1.23456 becomes 1.234 and 0.9999
            // becomes 0.999, then joined as "avg,strength".
            result = (float) Math.floor(rgb_avg * 1000) / 1000.0f
                    + "," + (float) Math.floor(rStrength * 1000) / 1000.0f;
        } else {
            Log.e("GARLEVEL/UdcSubProcessorUdcOffset", "processCommand master cal result is null");
            FactoryUtil.reportError("Q", 40500);
        }

        Log.i("GARLEVEL/UdcSubProcessorUdcOffset", "processCommand - " + result);

        // When the native call returned null, this branch reports 40500 a second time before
        // returning null.
        if (TextUtils.isEmpty(result)) {
            Log.e("GARLEVEL/UdcSubProcessorUdcOffset", "processCommand fail to make result");
            FactoryUtil.reportError("Q", 40500);
            return null;
        }

        resultString = result;

        // resultString keeps the plain text, while the caller gets its Base64 form encoded from
        // the platform default charset bytes.
        return Base64.getEncoder().encodeToString(resultString.getBytes());
    }

    @Override
    public final boolean parseParameters(String[] params) {
        // Expects camera type, temperature and exposure time at indices 0 to 2, unlike
        // UdcCalProcessor's six-entry layout; the light offsets keep their defaults of -1.
        if (params == null || params.length < 3) {
            LogHelper.appendAndLogError(new StringBuilder("parseParameters unsupported params : "), Arrays.toString(params),
                    "GARLEVEL/UdcSubProcessorUdcOffset");
            return false;
        }

        if (!TextUtils.isEmpty(params[0])) {
            cameraType = params[0];
        } else {
            Log.e("GARLEVEL/UdcSubProcessorUdcOffset", "parseParameters invalid camera type");
            return false;
        }

        // Exposure time is checked before temperature, and non-numeric exposure text throws
        // NumberFormatException out of this method.
        if (!TextUtils.isEmpty(params[2])) {
            exposureTime = Double.parseDouble(params[2]);
        } else {
            Log.e("GARLEVEL/UdcSubProcessorUdcOffset", "parseParameters invalid exposure time");
            return false;
        }

        if (!TextUtils.isEmpty(params[1])) {
            try {
                temperature = Integer.parseInt(params[1]);
            } catch (NumberFormatException e) {
                Log.e("GARLEVEL/UdcSubProcessorUdcOffset", "parseParameters invalid light temperature");
                return false;
            }
            if (!checkAllowedTemperature(temperature)) {
                Log.e("GARLEVEL/UdcSubProcessorUdcOffset", "parseParameters invalid light temperature");
                return false;
            }
        } else {
            Log.e("GARLEVEL/UdcSubProcessorUdcOffset", "parseParameters no data for light temperature");
            return false;
        }

        return true;
    }
}
