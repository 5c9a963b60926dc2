/*
 * Verifies an existing calibration instead of producing one. It reuses UdcCalProcessor's
 * parameters and offsets but routes init, image pushes and uninit to the native verification
 * session. processForEquipmentIDs checks that the stored map's module and cell ids match this
 * device. processCommand reads that map from /efs/FactoryApp/, feeds its four center values to the
 * native verification, and returns the resulting value, truncated to two decimals, as Base64 text.
 */
package com.sec.android.app.camera.processor.udccal;

import android.text.TextUtils;
import android.util.Log;

import app.log.LogHelper;
import app.camera.sysfs.CameraUtils;
import app.camera.sysfs.FactoryUtil;

import java.util.Base64;

public final class UdcVerificationProcessor extends UdcCalProcessor {

    public UdcVerificationProcessor(String command) {
        super(command);
    }

    @Override
    public final int initCalibration() {
        return UdcCalLibraryManager.nativeInitUDCVerification(temperature);
    }

    @Override
    public final int pushCalibrationImage(long frameId, int roiId, byte[] imageData) {
        return UdcCalLibraryManager.nativePushUDCVerificationImage(frameId, roiId, imageData);
    }

    @Override
    public final int uninitCalibration() {
        return UdcCalLibraryManager.nativeUninitUDCVerification();
    }

    @Override
    public final boolean isSpecialMode() {
        return false;
    }

    @Override
    public final boolean processForEquipmentIDs(String calibrationFile) {
        Log.i(logTag, "processForEquipmentIDs");
        return checkEquipmentIDs(calibrationFile);
    }

    @Override
    public final int[] getTemperatures() {
        // Returns null rather than the parent's one-entry array holding the parsed temperature.
        return null;
    }

    @Override
    public final boolean checkAllowProcessing2(boolean isFromMasterSpl) {
        Log.i(logTag, "checkAllowProcessing(" + isFromMasterSpl + "), always true as default");
        return true;
    }

    @Override
    public final String processCommand(String calPath, String resultPath, String calibrationFile) {
        Log.i(logTag, "processCommand for " + command);

        if (TextUtils.isEmpty(calPath) || TextUtils.isEmpty(resultPath) || TextUtils.isEmpty(calibrationFile)) {
            LogHelper.appendAndLogError(new StringBuilder("processCommand result file path has null : ").append(calPath)
                    .append(", ").append(resultPath).append(", "), calibrationFile, logTag);
            return null;
        }

        byte[] buffer = FactoryUtil.readBytesFromDir("/efs/FactoryApp/", calibrationFile);
        if (!checkCalMapBuffer(buffer)) {
            Log.e(logTag, "processCommand fail to read cal map from " + calibrationFile);
            FactoryUtil.reportError("H", 10009);
            return null;
        }

        int[] centerData = new int[4];
        centerData[0] = CameraUtils.readLittleEndianShort(buffer, RAW_R_MEAN_DATA_INDEX);
        centerData[1] = CameraUtils.readLittleEndianShort(buffer, RAW_G_ODD_DATA_INDEX);
        centerData[2] = CameraUtils.readLittleEndianShort(buffer, RAW_G_EVEN_DATA_INDEX);
        centerData[3] = CameraUtils.readLittleEndianShort(buffer, RAW_B_DATA_INDEX);

        // calPath goes to the verification run, and resultPath is used only by the result fetch
        // below.
        float result_per = UdcCalLibraryManager.nativeUDCVerification(centerData, lightOffsetRG, lightOffsetBG, extraLightOffset, extraExposureTime, calPath);

        // A negative value becomes an error code, e.g. -3.0 gives 40003, and the cast truncates
        // -2.7 to -2, giving 40002. NaN fails this comparison and is caught by the next branch.
        if (result_per < 0) {
            Log.e(logTag, "processCommand get invalid result from verification library : " + result_per);
            FactoryUtil.reportError("Q", UdcCalProcessor.LIBRARY_RESULT_ERROR_CODE_BASE + (int) result_per * -1);
            return null;
        } else if (Float.isNaN(result_per)) {
            Log.e(logTag, "processCommand get NaN result from verification library : " + result_per);
            FactoryUtil.reportError("Q", 40999);
            return null;
        }

        buffer = UdcCalLibraryManager.nativeGetUDCVerificationResult(resultPath);
        // The fetched verification map is only size-checked here, with the same 1921-byte rule as
        // checkCalMapBuffer but without its logging.
        if (buffer == null || buffer.length != UdcCalProcessor.MAP_SIZE_INCLUDING_CENTER_DATA) {
            FactoryUtil.reportError("Q", 40001);
            return null;
        }

        // Truncates to two decimals, e.g. 98.769 times 100 is 9876.9, floored to 9876, giving
        // 98.76.
        result_per = (float) Math.floor(result_per * 100) / 100.0f;
        resultString = Float.toString(result_per);

        if (TextUtils.isEmpty(resultString)) {
            Log.e(logTag, "processCommand fail to make result");
            return null;
        }

        return Base64.getEncoder().encodeToString(resultString.getBytes());
    }
}
