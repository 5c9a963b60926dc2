/*
 * Calibration sub processor that, for each entry in supportedTemperatures, loads the UDC
 * calibration file for cameraType from /efs/FactoryApp/, or starts from 1921 zero bytes when it is
 * absent or too short. It stamps equipment IDs via writeEquipmentIDsToData, sets a flag byte and a
 * float value, and saves the result back. It accepts no parameters and needs no initialization;
 * processCommand ignores its path arguments and returns "OK" only after every temperature was
 * saved.
 */
package udc;

import android.text.TextUtils;
import android.util.Log;

import app.log.LogHelper;

import app.camera.sysfs.FactoryUtil;

import com.sec.android.app.camera.processor.udccal.UdcSubProcessorBase;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public final class UdcCsProcessor extends UdcSubProcessorBase {
    @Override
    public final int initCalibration() {
        return 0;
    }

    @Override
    public final boolean parseParameters(String[] strArr) {
        // Only a null array is accepted; any array, even an empty one, is rejected and logged.
        if (strArr == null) {
            return true;
        }
        LogHelper.logAppended(new StringBuilder("parseParameters not allowed params : "), Arrays.toString(strArr), "GARLEVEL/UdcSubProcessorCsUdcCal");
        return false;
    }

    @Override
    public final String processCommand(String str, String str2, String str3) {
        boolean saveCalibrationBytes;
        int i = 0;
        while (true) {
            int[] temperatures = this.supportedTemperatures;
            if (i < temperatures.length) {
                Log.i("GARLEVEL/UdcSubProcessorCsUdcCal", "processCommand  + " + temperatures[i]);
                String str4 = this.cameraType;
                int i2 = temperatures[i];
                String calibrationFileName;
                // Same name rule as UdcCalProcessor.getCalibrationFileName, e.g. camera type
                // "rear" at 25 gives "camera_udc_calibration_info_rear_25".
                if (!TextUtils.isEmpty(str4) && i2 >= 0) {
                    calibrationFileName = "camera_udc_calibration_info_" + str4 + "_" + i2;
                } else {
                    Log.e("GARLEVEL/UdcSubProcessorCsUdcCal", "getCalibrationFileName invalid parameter input " + str4 + ", " + i2);
                    calibrationFileName = null;
                }
                byte[] readBytesFromDir = FactoryUtil.readBytesFromDir("/efs/FactoryApp/", calibrationFileName);
                // A missing or shorter file is replaced by a zero-filled 1921-byte buffer,
                // discarding whatever was read.
                if (readBytesFromDir == null || readBytesFromDir.length < 1921) {
                    LogHelper.logDetail("processCommand: efs file is invalid : ", calibrationFileName, "GARLEVEL/UdcSubProcessorCsUdcCal");
                    readBytesFromDir = new byte[1921];
                }
                if (!writeEquipmentIDsToData(readBytesFromDir)) {
                    Log.e("GARLEVEL/UdcSubProcessorCsUdcCal", "writeEquipmentIDsToData failed");
                    saveCalibrationBytes = false;
                } else {
                    // Byte 76 is set to 1 and bytes 77 to 80 receive 1.3f as a little-endian
                    // float; the one-byte write is unaffected by byte order.
                    ByteBuffer wrap = ByteBuffer.wrap(readBytesFromDir, 76, 1);
                    ByteOrder byteOrder = ByteOrder.LITTLE_ENDIAN;
                    wrap.order(byteOrder).put((byte) 1);
                    ByteBuffer.wrap(readBytesFromDir, 77, 4).order(byteOrder).putFloat(1.3f);
                    saveCalibrationBytes = FactoryUtil.saveCalibrationBytes(calibrationFileName, readBytesFromDir, false);
                }
                // The index advances only after a successful save; the first failure reports H
                // 50008 and returns null, leaving earlier temperatures already saved.
                if (saveCalibrationBytes) {
                    i++;
                } else {
                    Log.e("GARLEVEL/UdcSubProcessorCsUdcCal", "processCommand failed to make cs udc cal map for " + temperatures[i]);
                    FactoryUtil.reportError("H", 50008);
                    return null;
                }
            } else {
                return "OK";
            }
        }
    }
}
